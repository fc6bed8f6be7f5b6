/*
 * Writes to the Android log under the single tag LOG_TAG, after building the message with
 * String.format. A format string with an unmatched % or too few arguments throws instead of
 * logging. LOG_TAG is public and mutable, so changing it renames every later entry.
 */
package com.bradalor.hailianphone.util;

import android.util.Log;

/**
 * a class used to log some message
 *
 */
public class LogUtils {

    public static String LOG_TAG = "PhoneApp";

    public static void d(String format, Object... args) {
        Log.d(LOG_TAG, String.format(format, args));
    }

    public static void i(String format, Object... args) {
        Log.i(LOG_TAG, String.format(format, args));
    }

    public static void w(String format, Object... args) {
        Log.w(LOG_TAG, String.format(format, args));
    }

    public static void e(String format, Object... args) {
        Log.e(LOG_TAG, String.format(format, args));
    }

    public static void e(Throwable ex, String format, Object... args) {
        Log.e(LOG_TAG, String.format(format, args), ex);
    }
}
