/*
 * End of the VersionTwoChainWrite pair, fed the result of the nextPayload write. For any code it
 * starts nothing further.
 */
package com.example.mylibrary.present;

import com.inuker.bluetooth.library.connect.response.BleWriteResponse;

final class VersionTwoChainFinalAck implements BleWriteResponse {
    private VersionTwoChainWriteAck previous;

    VersionTwoChainFinalAck(VersionTwoChainWriteAck previous) {
        this.previous = previous;
    }

    public final void onResponse(int code) {
        if (code == 0) {
            String tag = this.previous.previous.presenter.TAG;
        }

    }
}
