/*
 * Runs when a preceding write completes. Only on code 0 does it send payload to address on the
 * UUID_STS service and UUID_STW characteristic, with VersionTwoSingleAck taking the result. Any
 * other code drops payload with no retry.
 */
package com.example.mylibrary.present;

import com.example.mylibrary.util.ClientManager;
import com.example.mylibrary.util.Constants;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;

final class VersionTwoSingleWrite implements BleWriteResponse {
    final VersionTwoPresent presenter;
    private String address;
    private byte[] payload;

    VersionTwoSingleWrite(VersionTwoPresent presenter, String address, byte[] payload) {
        this.presenter = presenter;
        this.address = address;
        this.payload = payload;
    }

    public final void onResponse(int code) {
        if (code == 0) {
            String tag = this.presenter.TAG;
            ClientManager.getClient().write(this.address, Constants.UUID_STS, Constants.UUID_STW, this.payload, ((BleWriteResponse)(new VersionTwoSingleAck(this))));
        }

    }
}
