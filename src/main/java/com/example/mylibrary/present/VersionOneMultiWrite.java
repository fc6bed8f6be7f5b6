/*
 * Root of a five-write chain on the SUUIDC service and CUUIDC2 characteristic. When the preceding
 * write reports 0, it sends payload. VersionOneMultiAck1 through 4 then send payload2 through
 * payload5 in order, each only after the prior write returns 0. Each link holds the one before it,
 * so later links reach address and the payloads by walking back here.
 */
package com.example.mylibrary.present;

import com.example.mylibrary.util.ClientManager;
import com.example.mylibrary.util.Constants;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;

final class VersionOneMultiWrite implements BleWriteResponse {
    final VersionOnePresent presenter;
    final String address;
    private byte[] payload;
    /**
     * For example, if the payload2 write returns a non-zero code, payload3 through payload5 are
     * never sent.
     */
    final byte[] payload2;
    final byte[] payload3;
    final byte[] payload4;
    final byte[] payload5;

    VersionOneMultiWrite(VersionOnePresent presenter, String address, byte[] payload, byte[] payload2, byte[] payload3, byte[] payload4, byte[] payload5) {
        this.presenter = presenter;
        this.address = address;
        this.payload = payload;
        this.payload2 = payload2;
        this.payload3 = payload3;
        this.payload4 = payload4;
        this.payload5 = payload5;
    }

    public final void onResponse(int code) {
        if (code == 0) {
            String tag = this.presenter.TAG;
            ClientManager.getClient().write(this.address, Constants.SUUIDC, Constants.CUUIDC2, this.payload, ((BleWriteResponse)(new VersionOneMultiAck1(this))));
        }

    }
}
