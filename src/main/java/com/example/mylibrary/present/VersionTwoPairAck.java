/*
 * Second step of the VersionTwoPairWrite pair. After the payload write returns 0, it sends that
 * object's nextPayload to the same address on UUID_STS/UUID_STW, handing the result to
 * VersionTwoPairFinalAck.
 */
package com.example.mylibrary.present;

import com.example.mylibrary.util.ClientManager;
import com.example.mylibrary.util.Constants;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;

final class VersionTwoPairAck implements BleWriteResponse {
    private VersionTwoPairWrite previous;

    VersionTwoPairAck(VersionTwoPairWrite previous) {
        this.previous = previous;
    }

    public final void onResponse(int code) {
        if (code == 0) {
            ClientManager.getClient().write(this.previous.address, Constants.UUID_STS, Constants.UUID_STW, this.previous.nextPayload, ((BleWriteResponse)(new VersionTwoPairFinalAck(this))));
        }

    }
}
