/*
 * Reacts to a preceding BLE write. On code 0 it sleeps 50 ms, then writes payload to address on
 * the UUID_GS service and UUID_GW characteristic, passing itself to GpsDelayedAck. GpsDelayedAck
 * repeats the pause and sends nextPayload. Any non-zero code stops here, so neither payload goes
 * out.
 */
package com.example.mylibrary.present;

import com.example.mylibrary.util.ClientManager;
import com.example.mylibrary.util.Constants;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;

final class GpsDelayedWrite implements BleWriteResponse {
    /**
     * Package-visible because GpsDelayedAck, not this class, writes it.
     */
    final byte[] nextPayload;
    final GpsPresent presenter;
    final String address;
    private byte[] payload;

    GpsDelayedWrite(GpsPresent presenter, String address, byte[] payload, byte[] nextPayload) {
        this.presenter = presenter;
        this.address = address;
        this.payload = payload;
        this.nextPayload = nextPayload;
    }

    public final void onResponse(int code) {
        if (code == 0) {
            String tag = this.presenter.TAG;

            try {
                Thread.currentThread();
                // An interrupt during the sleep is printed, and the write below still runs.
                Thread.sleep(50L);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }

            ClientManager.getClient().write(this.address, Constants.UUID_GS, Constants.UUID_GW, this.payload, ((BleWriteResponse)(new GpsDelayedAck(this))));
        }

    }
}
