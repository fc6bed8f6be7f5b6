package com.example.mylibrary.util;

import com.inuker.bluetooth.library.BluetoothClient;

/**
 * The one Bluetooth client that the SDK and the app's lock screen share. It works in the context
 * given to BluetoothContext.set, which the app sets before the first call.
 */
public class ClientManager {
    private static BluetoothClient mClient;

    public static synchronized BluetoothClient getClient() {
        if (mClient == null) {
            mClient = new BluetoothClient();
        }
        return mClient;
    }
}
