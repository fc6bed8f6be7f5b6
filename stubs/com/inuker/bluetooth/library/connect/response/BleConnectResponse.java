/*
 * BluetoothKit stand-in (com.inuker.bluetooth.library is not served by any package registry):
 * result of a connection (0 with the device's services, or -1 with null).
 */
package com.inuker.bluetooth.library.connect.response;

import com.inuker.bluetooth.library.model.BleGattProfile;

public interface BleConnectResponse {

    void onResponse(int code, BleGattProfile data);
}
