/*
 * Lists the screens the app can switch between; every constant reports that it animates, and none
 * asks to be placed to the right of another.
 */
package com.bradalor.hailianphone.fragments;

public enum FragmentsAvailable {
	UNKNOW, EMPTY, DIALER, ABOUT, SETTINGS,
	VOIP_HOME_LIST,VOIP_CALLGROUP_LIST,VOIP_MESSAGE_LIST,VOIP_CONTACTS_LIST,VOIP_MINE_LIST,
	VOIP_BACKPASS_LIST, VOIP_VIDEORECARD_LIST,VOIP_MAP_LIST,VOIP_PERSONAL_INFO;

	public boolean shouldAnimate() {
		return true;
	}
	public boolean shouldAddItselfToTheRightOf(FragmentsAvailable fragment) {
		return false;
	}
}
