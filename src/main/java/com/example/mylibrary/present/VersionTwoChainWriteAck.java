/*
 * Second step of the VersionTwoChainWrite pair. After the payload write returns 0, it sends that
 * object's nextPayload to the same address on UUID_STS/UUID_STW, passing itself to
 * VersionTwoChainFinalAck. On any other code, nextPayload is dropped.
 */
package com.example.mylibrary.present;

import com.example.mylibrary.util.ClientManager;
import com.example.mylibrary.util.Constants;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;

final class VersionTwoChainWriteAck implements BleWriteResponse {
    final VersionTwoChainWrite previous;

    VersionTwoChainWriteAck(VersionTwoChainWrite previous) {
        this.previous = previous;
    }

    public final void onResponse(int code) {
        if (code == 0) {
            String tag = this.previous.presenter.TAG;
            ClientManager.getClient().write(this.previous.address, Constants.UUID_STS, Constants.UUID_STW, this.previous.nextPayload, ((BleWriteResponse)(new VersionTwoChainFinalAck(this))));
        }

    }
}
