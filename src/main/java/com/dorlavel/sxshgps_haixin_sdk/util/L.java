package com.dorlavel.sxshgps_haixin_sdk.util;

import android.util.Log;

/**
 * 日志输出，CommonMsg.LOG_SHOW为false时不输出
 */
public class L {

    public static void e(String tag, String msg) {
        if (CommonMsg.LOG_SHOW) {
            Log.e(tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        if (CommonMsg.LOG_SHOW) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void d(String tag, String msg) {
        if (CommonMsg.LOG_SHOW) {
            Log.d(tag, String.valueOf(msg));
        }
    }
}
