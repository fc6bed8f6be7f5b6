package com.serenegiant.utils;

import android.content.Context;

/**
 * The application Context for code that has none at hand. The Application sets it once at start
 * and every part reads it with get(). The ContextUtil classes of hisense.phone.monitor.utils,
 * com.dalsanor.skywebrtc and com.bradalor.hailianphone.cache are this one.
 */
public class ContextUtil {
    private static Context sContext;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    public static Context get() {
        return sContext;
    }
}
