/*
 * Write callback bound to an OtgPresent. Its onResponse ignores the result code and starts no
 * further write.
 */
package com.example.mylibrary.present;

import com.inuker.bluetooth.library.connect.response.BleWriteResponse;

final class OtgGsmIdAck implements BleWriteResponse {
    private OtgPresent presenter;

    OtgGsmIdAck(OtgPresent presenter) {
        this.presenter = presenter;
    }

    public final void onResponse(int code) {
    }
}
