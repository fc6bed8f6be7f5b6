/*
 * Runs when a preceding write completes. Only on code 0 does it send payload to address on the
 * SUUIDC service and CUUIDC2 characteristic, with VersionOneFirstAck taking that result. On any
 * other code, payload is dropped and nothing is retried.
 */
package com.example.mylibrary.present;

import com.example.mylibrary.util.ClientManager;
import com.example.mylibrary.util.Constants;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;

final class VersionOneFirstWrite implements BleWriteResponse {
    final VersionOnePresent presenter;
    private byte[] payload;
    private String address;

    VersionOneFirstWrite(VersionOnePresent presenter, String address, byte[] payload) {
        this.presenter = presenter;
        this.address = address;
        this.payload = payload;
    }

    public final void onResponse(int code) {
        if (code == 0) {
            String tag = this.presenter.TAG;
            ClientManager.getClient().write(this.address, Constants.SUUIDC, Constants.CUUIDC2, this.payload, ((BleWriteResponse)(new VersionOneFirstAck(this))));
        }

    }
}
