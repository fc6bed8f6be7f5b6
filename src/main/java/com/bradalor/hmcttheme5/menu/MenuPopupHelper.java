package com.bradalor.hmcttheme5.menu;

import android.content.Context;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;

import androidx.appcompat.view.menu.MenuBuilder;

/**
 * Shows a context menu as a popup anchored to a view. A chosen item goes to the window callback as
 * a context menu selection, so the activity's onContextItemSelected handles it as for a normal
 * context menu.
 */
public class MenuPopupHelper extends androidx.appcompat.view.menu.MenuPopupHelper {

    private final MenuBuilder mMenu;

    public MenuPopupHelper(Context context, MenuBuilder menu, View anchorView) {
        super(context, menu, anchorView);
        mMenu = menu;
    }

    public void setWindowCallBack(final Window.Callback callback) {
        mMenu.setCallback(new MenuBuilder.Callback() {
            @Override
            public boolean onMenuItemSelected(MenuBuilder menu, MenuItem item) {
                return callback != null && callback.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, item);
            }

            @Override
            public void onMenuModeChange(MenuBuilder menu) {
            }
        });
    }
}
