/*
 * Second link of the three-packet chain: on code 0 it sleeps 50 ms, then writes secondPacket from
 * its VersionOneTripleWriteResponse to that object's address. Any other code stops the chain.
 */
package com.example.mylibrary.present;

import com.example.mylibrary.util.ClientManager;
import com.example.mylibrary.util.Constants;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;

final class VersionOneSecondWriteResponse implements BleWriteResponse {
    /**
     * Package-visible so that VersionOneThirdWriteResponse can reach address and thirdPacket
     * through outer.outer.
     */
    final VersionOneTripleWriteResponse outer;

    VersionOneSecondWriteResponse(VersionOneTripleWriteResponse outer) {
        this.outer = outer;
    }

    @Override
    public final void onResponse(int code) {
        if (code == 0) {
            try {
                Thread.currentThread();
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
ClientManager.getClient().write(outer.address, Constants.SUUIDC, Constants.CUUIDC2, outer.secondPacket, new VersionOneThirdWriteResponse(this));
        }
    }
}
