/*
 * First of two chained writes on the UUID_STS service and UUID_STW characteristic. When the
 * preceding write reports 0, it sends payload to address. VersionTwoChainWriteAck then sends
 * nextPayload once that write also returns 0, ending at VersionTwoChainFinalAck. A non-zero code
 * at either step leaves the later payloads unsent.
 */
package com.example.mylibrary.present;

import com.example.mylibrary.util.ClientManager;
import com.example.mylibrary.util.Constants;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;

final class VersionTwoChainWrite implements BleWriteResponse {
    final VersionTwoPresent presenter;
    final String address;
    private byte[] payload;
    /**
     * Package-visible so VersionTwoChainWriteAck can send it.
     */
    final byte[] nextPayload;

    VersionTwoChainWrite(VersionTwoPresent presenter, String address, byte[] payload, byte[] nextPayload) {
        this.presenter = presenter;
        this.address = address;
        this.payload = payload;
        this.nextPayload = nextPayload;
    }

    public final void onResponse(int code) {
        if (code == 0) {
            String tag = this.presenter.TAG;
            ClientManager.getClient().write(this.address, Constants.UUID_STS, Constants.UUID_STW, this.payload, ((BleWriteResponse)(new VersionTwoChainWriteAck(this))));
        }

    }
}
