/*
 * BluetoothKit stand-in (com.inuker.bluetooth.library is not served by any package registry): the
 * library's log, written to the Android log.
 */
package com.inuker.bluetooth.library.utils;

import android.util.Log;

public class BluetoothLog {
    private static final String TAG = "BluetoothKit";

    public static void v(String msg) {
        Log.v(TAG, msg);
    }
}
