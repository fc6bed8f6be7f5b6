/*
 * Fourth link. On a 0 result for payload3, it reaches the root three hops back through previous
 * and sends payload4 to the same address and characteristic. VersionOneMultiAck4 receives the
 * result. A failure here leaves both payload4 and payload5 unsent.
 */
package com.example.mylibrary.present;

import com.example.mylibrary.util.ClientManager;
import com.example.mylibrary.util.Constants;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;

final class VersionOneMultiAck3 implements BleWriteResponse {
    final VersionOneMultiAck2 previous;

    VersionOneMultiAck3(VersionOneMultiAck2 previous) {
        this.previous = previous;
    }

    public final void onResponse(int code) {
        if (code == 0) {
            String tag = this.previous.previous.previous.presenter.TAG;
            ClientManager.getClient().write(this.previous.previous.previous.address, Constants.SUUIDC, Constants.CUUIDC2, this.previous.previous.previous.payload4, ((BleWriteResponse)(new VersionOneMultiAck4(this))));
        }

    }
}
