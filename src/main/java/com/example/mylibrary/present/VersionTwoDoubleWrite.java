/*
 * Starts two chained writes on the UUID_STS service and UUID_STW characteristic. If the preceding
 * write reports 0, payload goes to address. VersionTwoDoubleAck then sends nextPayload once that
 * write also returns 0, ending at VersionTwoDoubleFinalAck. A failure at either step stops what
 * follows.
 */
package com.example.mylibrary.present;

import com.example.mylibrary.util.ClientManager;
import com.example.mylibrary.util.Constants;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;

final class VersionTwoDoubleWrite implements BleWriteResponse {
    final VersionTwoPresent presenter;
    final String address;
    private byte[] payload;
    /**
     * Package-visible so VersionTwoDoubleAck can send it.
     */
    final byte[] nextPayload;

    VersionTwoDoubleWrite(VersionTwoPresent presenter, String address, byte[] payload, byte[] nextPayload) {
        this.presenter = presenter;
        this.address = address;
        this.payload = payload;
        this.nextPayload = nextPayload;
    }

    public final void onResponse(int code) {
        if (code == 0) {
            String tag = this.presenter.TAG;
            ClientManager.getClient().write(this.address, Constants.UUID_STS, Constants.UUID_STW, this.payload, ((BleWriteResponse)(new VersionTwoDoubleAck(this))));
        }

    }
}
