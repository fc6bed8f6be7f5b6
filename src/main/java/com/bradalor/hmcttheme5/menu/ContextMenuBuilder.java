package com.bradalor.hmcttheme5.menu;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.ContextMenu;
import android.view.View;

import androidx.appcompat.view.menu.MenuBuilder;

/**
 * Context menu model filled by an OnCreateContextMenuListener and shown by MenuPopupHelper as a
 * popup at the pressed row.
 */
public class ContextMenuBuilder extends MenuBuilder implements ContextMenu {

    public ContextMenuBuilder(Context context) {
        super(context);
    }

    @Override
    public ContextMenu setHeaderTitle(int titleRes) {
        return (ContextMenu) setHeaderTitleInt(titleRes);
    }

    @Override
    public ContextMenu setHeaderTitle(CharSequence title) {
        return (ContextMenu) setHeaderTitleInt(title);
    }

    @Override
    public ContextMenu setHeaderIcon(int iconRes) {
        return (ContextMenu) setHeaderIconInt(iconRes);
    }

    @Override
    public ContextMenu setHeaderIcon(Drawable icon) {
        return (ContextMenu) setHeaderIconInt(icon);
    }

    @Override
    public ContextMenu setHeaderView(View view) {
        return (ContextMenu) setHeaderViewInt(view);
    }
}
