package com.bradalor.hmcttheme5;

import android.graphics.drawable.Drawable;

/**
 * Menu entry handed to OnHmctMenuItemClickListener by setHmctMenu.
 */
public class HmctMenuItem extends MenuItem {

    public HmctMenuItem(String title, Drawable icon, int id) {
        super(title, icon, id);
    }

    /**
     * A disabled item is drawn disabled and its slot ignores taps; takes effect when the menu is
     * set or refreshed.
     */
    public void setEnabled(boolean enabled) {
        enable = enabled;
    }
}
