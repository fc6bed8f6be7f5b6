/*
 * Write callback bound to a VersionTwoPresent. onResponse ignores the result code and starts no
 * further write.
 */
package com.example.mylibrary.present;

import com.inuker.bluetooth.library.connect.response.BleWriteResponse;

final class VersionTwoElectricityAck implements BleWriteResponse {
    private VersionTwoPresent presenter;

    VersionTwoElectricityAck(VersionTwoPresent presenter) {
        this.presenter = presenter;
    }

    public final void onResponse(int code) {
    }
}
