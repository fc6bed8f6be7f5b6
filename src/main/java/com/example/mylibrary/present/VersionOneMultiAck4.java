/*
 * Fifth link. When the payload4 write returns 0, it follows previous four hops to the
 * VersionOneMultiWrite root and sends payload5, the last of the five. VersionOneMultiFinalAck
 * receives the result. Any other code leaves payload5 unsent.
 */
package com.example.mylibrary.present;

import com.example.mylibrary.util.ClientManager;
import com.example.mylibrary.util.Constants;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;

final class VersionOneMultiAck4 implements BleWriteResponse {
    final VersionOneMultiAck3 previous;

    VersionOneMultiAck4(VersionOneMultiAck3 previous) {
        this.previous = previous;
    }

    public final void onResponse(int code) {
        if (code == 0) {
            String tag = this.previous.previous.previous.previous.presenter.TAG;
            ClientManager.getClient().write(this.previous.previous.previous.previous.address, Constants.SUUIDC, Constants.CUUIDC2, this.previous.previous.previous.previous.payload5, ((BleWriteResponse)(new VersionOneMultiFinalAck(this))));
        }

    }
}
