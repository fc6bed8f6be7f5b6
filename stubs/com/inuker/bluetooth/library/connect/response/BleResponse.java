/*
 * BluetoothKit stand-in (com.inuker.bluetooth.library is not served by any package registry): the
 * result code of a request (0 success, -1 failure), delivered on the main thread.
 */
package com.inuker.bluetooth.library.connect.response;

public interface BleResponse {

    void onResponse(int code);
}
