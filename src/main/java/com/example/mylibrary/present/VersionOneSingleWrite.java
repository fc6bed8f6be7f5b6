/*
 * Runs when a preceding write completes. Only on code 0 does it write payload to address on the
 * SUUIDC service and CUUIDC2 characteristic, handing the result to VersionOneSingleAck. Any other
 * code drops payload without a retry.
 */
package com.example.mylibrary.present;

import com.example.mylibrary.util.ClientManager;
import com.example.mylibrary.util.Constants;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;

final class VersionOneSingleWrite implements BleWriteResponse {
    final VersionOnePresent presenter;
    private String address;
    private byte[] payload;

    VersionOneSingleWrite(VersionOnePresent presenter, String address, byte[] payload) {
        this.presenter = presenter;
        this.address = address;
        this.payload = payload;
    }

    public final void onResponse(int code) {
        if (code == 0) {
            String tag = this.presenter.TAG;
            ClientManager.getClient().write(this.address, Constants.SUUIDC, Constants.CUUIDC2, this.payload, ((BleWriteResponse)(new VersionOneSingleAck(this))));
        }

    }
}
