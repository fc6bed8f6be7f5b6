/*
 * Reacts to connection state changes of the chosen device. On status 16 it records a device type
 * from the name and enables the matching notification channel on BaseBleSearch; on status 32 it
 * plays the failure sound and unregisters the listener that DeviceClickListener registered.
 */
package com.example.mylibrary;

import com.example.mylibrary.util.ClientManager;
import com.inuker.bluetooth.library.connect.listener.BleConnectStatusListener;

final class ConnectStatusListener extends BleConnectStatusListener {
    private BaseBleSearch search;

    ConnectStatusListener(BaseBleSearch baseBleSearch) {
        this.search = baseBleSearch;
    }

    @Override
    public final void onConnectStatusChanged(String address, int status) {
        if (status == 16) {
            // Pick the notification channel from the device name
            String name = this.search.mDevice.getName();
            // Checks run in order, so a name matching none of the three groups leaves deviceType
            // unchanged and enables no notifications.
            if (name.contains("JGKEY-03") || name.contains("JGLOCK03") || name.contains("JGLOCKNB")) {
                this.search.deviceType = "ble";
                this.search.onBleNotify();
            } else if (name.contains("JGGSS") || name.equals("JG-GS03C") || name.contains("XY") || name.contains("JGNBGS4A")) {
                this.search.deviceType = "ble_otg";
                this.search.onBleOtgNotify();
            } else if (name.contains("JGGPS")) {
                this.search.deviceType = "ble_gps";
                this.search.onBleGpsNotify();
            }
        } else if (status == 32) {
            this.search.playBluetoothFailSound();
            ClientManager.getClient().unregisterConnectStatusListener(address, this.search.mBleConnectStatusListener);
        }
    }
}
