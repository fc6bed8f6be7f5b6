/*
 * BluetoothKit stand-in (com.inuker.bluetooth.library is not served by any package registry):
 * result of a characteristic write.
 */
package com.inuker.bluetooth.library.connect.response;

public interface BleWriteResponse extends BleResponse {
}
