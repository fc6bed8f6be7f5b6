/*
 * Receives a click on a swipe menu item, with position, menu and index.
 */
package com.bradalor.hailianphone.ui.pulltorefresh;

public interface OnMenuItemClickListener {
    void onMenuItemClick(int position, SwipeMenu menu, int index);
}
