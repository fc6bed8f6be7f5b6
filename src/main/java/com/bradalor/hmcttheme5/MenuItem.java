package com.bradalor.hmcttheme5;

import android.graphics.drawable.Drawable;

/**
 * One entry of a bottom bar or title bar menu. The bars read the public fields directly: only
 * visible items take part, disabled ones are drawn disabled, a non-zero color tints the label, and
 * cs items show an on/off summary from checked in the overflow list.
 */
public class MenuItem {
    public String title;
    public Drawable icon;
    public int id;
    public boolean visible = true;
    public boolean enable = true;
    public int color;
    public boolean cs;
    public boolean checked;

    public MenuItem(String title, Drawable icon, int id) {
        this.title = title;
        this.icon = icon;
        this.id = id;
    }
}
