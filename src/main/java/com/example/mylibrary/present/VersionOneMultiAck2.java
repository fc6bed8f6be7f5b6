/*
 * Third link. After the payload2 write returns 0, it walks previous.previous back to the
 * VersionOneMultiWrite root and sends payload3, passing itself to VersionOneMultiAck3. Any other
 * code ends the chain with payload3 through payload5 unsent.
 */
package com.example.mylibrary.present;

import com.example.mylibrary.util.ClientManager;
import com.example.mylibrary.util.Constants;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;

final class VersionOneMultiAck2 implements BleWriteResponse {
    final VersionOneMultiAck1 previous;

    VersionOneMultiAck2(VersionOneMultiAck1 previous) {
        this.previous = previous;
    }

    public final void onResponse(int code) {
        if (code == 0) {
            String tag = this.previous.previous.presenter.TAG;
            ClientManager.getClient().write(this.previous.previous.address, Constants.SUUIDC, Constants.CUUIDC2, this.previous.previous.payload3, ((BleWriteResponse)(new VersionOneMultiAck3(this))));
        }

    }
}
