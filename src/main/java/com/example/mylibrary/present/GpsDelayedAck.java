/*
 * Second stage of the GPS write chain. When the payload write started by GpsDelayedWrite reports
 * 0, it sleeps 50 ms and then sends that object's nextPayload to the same address. GpsFinalAck
 * receives the result.
 */
package com.example.mylibrary.present;

import com.example.mylibrary.util.ClientManager;
import com.example.mylibrary.util.Constants;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;

final class GpsDelayedAck implements BleWriteResponse {
    /**
     * The GpsDelayedWrite that created this callback. Both address and nextPayload are read from
     * it.
     */
    final GpsDelayedWrite previous;

    GpsDelayedAck(GpsDelayedWrite previous) {
        this.previous = previous;
    }

    public final void onResponse(int code) {
        if (code == 0) {
            String tag = this.previous.presenter.TAG;

            try {
                Thread.currentThread();
                Thread.sleep(50L);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }

            ClientManager.getClient().write(this.previous.address, Constants.UUID_GS, Constants.UUID_GW, this.previous.nextPayload, ((BleWriteResponse)(new GpsFinalAck(this))));
        }

    }
}
