/*
 * BluetoothKit stand-in (com.inuker.bluetooth.library is not served by any package registry): told
 * when the Bluetooth adapter is switched on (true) or off (false).
 */
package com.inuker.bluetooth.library.connect.listener;

public abstract class BluetoothStateListener {

    public abstract void onBluetoothStateChanged(boolean openOrClosed);
}
