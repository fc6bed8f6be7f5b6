/*
 * Second link of the four-write chain rooted at VersionTwoFourWrite. Once the payload write
 * returns 0, it sends payload2 to the same address on UUID_STS/UUID_STW and hands on to
 * VersionTwoFourAck2.
 */
package com.example.mylibrary.present;

import com.example.mylibrary.util.ClientManager;
import com.example.mylibrary.util.Constants;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;

final class VersionTwoFourAck1 implements BleWriteResponse {
    final VersionTwoFourWrite previous;

    VersionTwoFourAck1(VersionTwoFourWrite previous) {
        this.previous = previous;
    }

    public final void onResponse(int code) {
        if (code == 0) {
            ClientManager.getClient().write(this.previous.address, Constants.UUID_STS, Constants.UUID_STW, this.previous.payload2, ((BleWriteResponse)(new VersionTwoFourAck2(this))));
        }

    }
}
