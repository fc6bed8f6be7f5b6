/*
 * End of the VersionTwoDoubleWrite pair, receiving the result of the nextPayload write. For any
 * code it sends nothing further.
 */
package com.example.mylibrary.present;

import com.inuker.bluetooth.library.connect.response.BleWriteResponse;

final class VersionTwoDoubleFinalAck implements BleWriteResponse {
    private VersionTwoDoubleAck previous;

    VersionTwoDoubleFinalAck(VersionTwoDoubleAck previous) {
        this.previous = previous;
    }

    public final void onResponse(int code) {
        if (code == 0) {
            String tag = this.previous.previous.presenter.TAG;
        }

    }
}
