/*
 * Second link of the chain rooted at VersionOneMultiWrite. Once the first payload write returns 0,
 * it sends payload2 to the same address on SUUIDC/CUUIDC2 and hands on to VersionOneMultiAck2. A
 * non-zero code here leaves payload2 through payload5 unsent.
 */
package com.example.mylibrary.present;

import com.example.mylibrary.util.ClientManager;
import com.example.mylibrary.util.Constants;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;

final class VersionOneMultiAck1 implements BleWriteResponse {
    final VersionOneMultiWrite previous;

    VersionOneMultiAck1(VersionOneMultiWrite previous) {
        this.previous = previous;
    }

    public final void onResponse(int code) {
        if (code == 0) {
            String tag = this.previous.presenter.TAG;
            ClientManager.getClient().write(this.previous.address, Constants.SUUIDC, Constants.CUUIDC2, this.previous.payload2, ((BleWriteResponse)(new VersionOneMultiAck2(this))));
        }

    }
}
