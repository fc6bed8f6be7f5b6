/*
 * BluetoothKit stand-in (com.inuker.bluetooth.library is not served by any package registry): the
 * context the Bluetooth client works in, set by the app before its first call.
 */
package com.inuker.bluetooth.library;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

public class BluetoothContext {
    private static Context context;

    public static void set(Context ctx) {
        context = ctx == null ? null : ctx.getApplicationContext();
    }

    public static Context get() {
        return context;
    }

    /**
     * Registers a receiver for broadcasts of the system or of this app only.
     */
    public static void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }
}
