package com.iflytek.business.speech;

import android.util.Log;

/**
 * Log output of the speech client. Debug and info lines are written only when the "SpeechClient"
 * tag is loggable at DEBUG (adb shell setprop log.tag.SpeechClient DEBUG); warnings and errors
 * always.
 */
public class Logging {
    private static final String LOG_TAG = "SpeechClient";

    public static boolean isLogEnable() {
        return Log.isLoggable(LOG_TAG, Log.DEBUG);
    }

    public static void d(String tag, String msg) {
        if (isLogEnable()) {
            Log.d(LOG_TAG, tag + ": " + msg);
        }
    }

    public static void i(String tag, String msg) {
        if (isLogEnable()) {
            Log.i(LOG_TAG, tag + ": " + msg);
        }
    }

    public static void w(String tag, String msg) {
        Log.w(LOG_TAG, tag + ": " + msg);
    }

    public static void w(String tag, Throwable e) {
        Log.w(LOG_TAG, tag, e);
    }

    public static void e(String tag, String msg) {
        Log.e(LOG_TAG, tag + ": " + msg);
    }

    public static void e(String tag, String msg, Throwable e) {
        Log.e(LOG_TAG, tag + ": " + msg, e);
    }
}
