package com.bradalor.hailianphone.im;

import android.content.Context;
import android.content.res.Resources;

public class ScreenUtil {

    /** Height of the system navigation bar in pixels, 0 when the system has none. */
    public static int getNavigationBarHeight(Context context) {
        Resources resources = context.getResources();
        int id = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }
}
