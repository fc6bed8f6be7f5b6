/*
 * Last callback of the three-packet chain, created by VersionOneThirdWriteResponse when the third
 * packet is written; it does nothing with the result code.
 */
package com.example.mylibrary.present;

import com.inuker.bluetooth.library.connect.response.BleWriteResponse;

final class VersionOneFinalAckResponse implements BleWriteResponse {
    private VersionOneThirdWriteResponse outer;

    VersionOneFinalAckResponse(VersionOneThirdWriteResponse outer) {
        this.outer = outer;
    }

    @Override
    public final void onResponse(int code) {
    }
}
