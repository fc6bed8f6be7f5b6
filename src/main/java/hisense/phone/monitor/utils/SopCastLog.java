package hisense.phone.monitor.utils;

import android.util.Log;

/**
 * The library's log: writes to logcat only while it is switched on with isOpen(true).
 */
public class SopCastLog {
    private static boolean sOpen = false;

    public static void isOpen(boolean open) {
        sOpen = open;
    }

    public static void d(String tag, String msg) {
        if (sOpen) Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        if (sOpen) Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        if (sOpen) Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        if (sOpen) Log.e(tag, msg);
    }
}
