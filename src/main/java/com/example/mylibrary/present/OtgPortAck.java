/*
 * Write callback bound to an OtgPresent. onResponse ignores the result code and triggers no
 * further write.
 */
package com.example.mylibrary.present;

import com.inuker.bluetooth.library.connect.response.BleWriteResponse;

final class OtgPortAck implements BleWriteResponse {
    private OtgPresent presenter;

    OtgPortAck(OtgPresent presenter) {
        this.presenter = presenter;
    }

    public final void onResponse(int code) {
    }
}
