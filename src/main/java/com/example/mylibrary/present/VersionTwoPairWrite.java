/*
 * Starts two chained writes on the UUID_STS service and UUID_STW characteristic. On a 0 code from
 * the preceding write, it sends payload to address. VersionTwoPairAck then sends nextPayload only
 * if that write also returns 0. Otherwise the remaining payloads stay unsent.
 */
package com.example.mylibrary.present;

import com.example.mylibrary.util.ClientManager;
import com.example.mylibrary.util.Constants;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;

final class VersionTwoPairWrite implements BleWriteResponse {
    final String address;
    /**
     * Package-visible so VersionTwoPairAck can send it.
     */
    final byte[] nextPayload;
    private byte[] payload;
    private VersionTwoPresent presenter;

    VersionTwoPairWrite(VersionTwoPresent presenter, String address, byte[] payload, byte[] nextPayload) {
        this.presenter = presenter;
        this.address = address;
        this.payload = payload;
        this.nextPayload = nextPayload;
    }

    public final void onResponse(int code) {
        if (code == 0) {
            ClientManager.getClient().write(this.address, Constants.UUID_STS, Constants.UUID_STW, this.payload, ((BleWriteResponse)(new VersionTwoPairAck(this))));
        }

    }
}
