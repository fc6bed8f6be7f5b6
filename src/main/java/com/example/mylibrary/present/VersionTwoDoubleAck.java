/*
 * Second step of the VersionTwoDoubleWrite pair. Once the payload write returns 0, it sends
 * nextPayload to the same address on UUID_STS/UUID_STW and hands the result to
 * VersionTwoDoubleFinalAck. A non-zero code leaves nextPayload unsent.
 */
package com.example.mylibrary.present;

import com.example.mylibrary.util.ClientManager;
import com.example.mylibrary.util.Constants;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;

final class VersionTwoDoubleAck implements BleWriteResponse {
    final VersionTwoDoubleWrite previous;

    VersionTwoDoubleAck(VersionTwoDoubleWrite previous) {
        this.previous = previous;
    }

    public final void onResponse(int code) {
        if (code == 0) {
            String tag = this.previous.presenter.TAG;
            ClientManager.getClient().write(this.previous.address, Constants.UUID_STS, Constants.UUID_STW, this.previous.nextPayload, ((BleWriteResponse)(new VersionTwoDoubleFinalAck(this))));
        }

    }
}
