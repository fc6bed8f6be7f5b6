/*
 * Root of a four-write chain on the UUID_STS service and UUID_STW characteristic. When the
 * preceding write reports 0, it sends payload. VersionTwoFourAck1 through 3 then send payload2,
 * payload3 and payload4 in order, each only after the prior write returns 0. Later links read
 * address and payloads by walking previous back to this object.
 */
package com.example.mylibrary.present;

import com.example.mylibrary.util.ClientManager;
import com.example.mylibrary.util.Constants;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;

final class VersionTwoFourWrite implements BleWriteResponse {
    /**
     * For example, if payload is written with 0 but payload2 returns a non-zero code, payload3 and
     * payload4 are never sent.
     */
    final byte[] payload2;
    final byte[] payload4;
    final byte[] payload3;
    private VersionTwoPresent presenter;
    private byte[] payload;
    final String address;

    VersionTwoFourWrite(VersionTwoPresent presenter, String address, byte[] payload, byte[] payload2, byte[] payload3, byte[] payload4) {
        this.presenter = presenter;
        this.address = address;
        this.payload = payload;
        this.payload2 = payload2;
        this.payload3 = payload3;
        this.payload4 = payload4;
    }

    public final void onResponse(int code) {
        if (code == 0) {
            ClientManager.getClient().write(this.address, Constants.UUID_STS, Constants.UUID_STW, this.payload, ((BleWriteResponse)(new VersionTwoFourAck1(this))));
        }

    }
}
