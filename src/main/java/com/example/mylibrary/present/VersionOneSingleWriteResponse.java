/*
 * On a result code of 0 from the preceding write, this callback sends its stored data to the same
 * address on Constants.SUUIDC and CUUIDC2, with VersionOneSingleAckResponse taking that write's
 * result. Any other code ends the chain and nothing is sent.
 */
package com.example.mylibrary.present;

import com.example.mylibrary.util.ClientManager;
import com.example.mylibrary.util.Constants;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;

final class VersionOneSingleWriteResponse implements BleWriteResponse {
    private VersionOnePresent present;
    private String address;
    private byte[] data;

    VersionOneSingleWriteResponse(VersionOnePresent present, String address, byte[] data) {
        this.present = present;
        this.address = address;
        this.data = data;
    }

    @Override
    public final void onResponse(int code) {
        if (code == 0) {
            ClientManager.getClient().write(address, Constants.SUUIDC, Constants.CUUIDC2, data, new VersionOneSingleAckResponse(this));
        }
    }
}
