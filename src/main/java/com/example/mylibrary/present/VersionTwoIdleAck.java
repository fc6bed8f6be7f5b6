/*
 * Write callback bound to a VersionTwoPresent. Its onResponse ignores the code and starts no
 * further write.
 */
package com.example.mylibrary.present;

import com.inuker.bluetooth.library.connect.response.BleWriteResponse;

final class VersionTwoIdleAck implements BleWriteResponse {
    private VersionTwoPresent presenter;

    VersionTwoIdleAck(VersionTwoPresent presenter) {
        this.presenter = presenter;
    }

    public final void onResponse(int code) {
    }
}
