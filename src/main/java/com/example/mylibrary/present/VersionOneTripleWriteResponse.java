/*
 * Starts the three-packet chain once an earlier write reports code 0: it sleeps 50 ms and writes
 * firstPacket. VersionOneSecondWriteResponse and VersionOneThirdWriteResponse then each sleep 50
 * ms and write secondPacket and thirdPacket in turn. Every step needs code 0 to continue, so a
 * single failure drops the later packets without any notice.
 */
package com.example.mylibrary.present;

import com.example.mylibrary.util.ClientManager;
import com.example.mylibrary.util.Constants;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;

final class VersionOneTripleWriteResponse implements BleWriteResponse {
    private VersionOnePresent present;
    private byte[] firstPacket;
    /**
     * Package-visible because the later callbacks in the chain read these fields through outer.
     */
    final String address;
    final byte[] secondPacket;
    final byte[] thirdPacket;

    VersionOneTripleWriteResponse(VersionOnePresent present, String address, byte[] firstPacket, byte[] secondPacket, byte[] thirdPacket) {
        this.present = present;
        this.address = address;
        this.firstPacket = firstPacket;
        this.secondPacket = secondPacket;
        this.thirdPacket = thirdPacket;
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
            ClientManager.getClient().write(address, Constants.SUUIDC, Constants.CUUIDC2, firstPacket, new VersionOneSecondWriteResponse(this));
        }
    }
}
