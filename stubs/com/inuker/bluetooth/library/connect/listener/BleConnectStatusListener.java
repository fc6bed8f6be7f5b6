/*
 * BluetoothKit stand-in (com.inuker.bluetooth.library is not served by any package registry): told
 * when a registered device becomes usable (status 16: connected and its services discovered) or is
 * lost (status 32).
 */
package com.inuker.bluetooth.library.connect.listener;

public abstract class BleConnectStatusListener {

    public abstract void onConnectStatusChanged(String mac, int status);
}
