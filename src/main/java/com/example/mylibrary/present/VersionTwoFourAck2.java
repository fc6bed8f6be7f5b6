/*
 * Third link. On a 0 result for payload2, it reaches the root through previous.previous and sends
 * payload3, passing itself to VersionTwoFourAck3. Any other code leaves payload3 and payload4
 * unsent.
 */
package com.example.mylibrary.present;

import com.example.mylibrary.util.ClientManager;
import com.example.mylibrary.util.Constants;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;

final class VersionTwoFourAck2 implements BleWriteResponse {
    final VersionTwoFourAck1 previous;

    VersionTwoFourAck2(VersionTwoFourAck1 previous) {
        this.previous = previous;
    }

    public final void onResponse(int code) {
        if (code == 0) {
            ClientManager.getClient().write(this.previous.previous.address, Constants.UUID_STS, Constants.UUID_STW, this.previous.previous.payload3, ((BleWriteResponse)(new VersionTwoFourAck3(this))));
        }

    }
}
