/*
 * BluetoothKit stand-in (com.inuker.bluetooth.library is not served by any package registry):
 * result of switching notifications on (onResponse) and each value the device notifies (onNotify).
 */
package com.inuker.bluetooth.library.connect.response;

import java.util.UUID;

public interface BleNotifyResponse extends BleResponse {

    void onNotify(UUID service, UUID character, byte[] value);
}
