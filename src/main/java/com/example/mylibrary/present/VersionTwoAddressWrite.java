/*
 * Runs when a preceding write completes. On code 0 it sends payload to address on the UUID_STS
 * service and UUID_STW characteristic, with VersionTwoAddressAck taking that result. Any other
 * code leaves payload unsent, with no retry.
 */
package com.example.mylibrary.present;

import com.example.mylibrary.util.ClientManager;
import com.example.mylibrary.util.Constants;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;

final class VersionTwoAddressWrite implements BleWriteResponse {
    private VersionTwoPresent presenter;
    private String address;
    private byte[] payload;

    VersionTwoAddressWrite(VersionTwoPresent presenter, String address, byte[] payload) {
        this.presenter = presenter;
        this.address = address;
        this.payload = payload;
    }

    public final void onResponse(int code) {
        if (code == 0) {
            ClientManager.getClient().write(this.address, Constants.UUID_STS, Constants.UUID_STW, this.payload, ((BleWriteResponse)(new VersionTwoAddressAck(this))));
        }

    }
}
