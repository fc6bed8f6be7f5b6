/*
 * Fourth link. When the payload3 write returns 0, it walks three hops back to the
 * VersionTwoFourWrite root and sends payload4, the last payload. VersionTwoFourFinalAck takes the
 * result.
 */
package com.example.mylibrary.present;

import com.example.mylibrary.util.ClientManager;
import com.example.mylibrary.util.Constants;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;

final class VersionTwoFourAck3 implements BleWriteResponse {
    private VersionTwoFourAck2 previous;

    VersionTwoFourAck3(VersionTwoFourAck2 previous) {
        this.previous = previous;
    }

    public final void onResponse(int code) {
        if (code == 0) {
            ClientManager.getClient().write(this.previous.previous.previous.address, Constants.UUID_STS, Constants.UUID_STW, this.previous.previous.previous.payload4, ((BleWriteResponse)(new VersionTwoFourFinalAck(this))));
        }

    }
}
