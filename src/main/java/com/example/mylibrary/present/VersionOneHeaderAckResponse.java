/*
 * Last callback of the header write chain: it stores the VersionOneHeaderWriteResponse that
 * created it and does nothing with any result code.
 */
package com.example.mylibrary.present;

import com.inuker.bluetooth.library.connect.response.BleWriteResponse;

final class VersionOneHeaderAckResponse implements BleWriteResponse {
    private VersionOneHeaderWriteResponse outer;
    VersionOneHeaderAckResponse(VersionOneHeaderWriteResponse outer) {
        this.outer = outer;
    }

    @Override
    public final void onResponse(int code) {
    }
}
