/*
 * Last callback of the single write chain: it stores the VersionOneSingleWriteResponse that
 * created it and does nothing with any result code.
 */
package com.example.mylibrary.present;

import com.inuker.bluetooth.library.connect.response.BleWriteResponse;

final class VersionOneSingleAckResponse implements BleWriteResponse {
    private VersionOneSingleWriteResponse outer;

    VersionOneSingleAckResponse(VersionOneSingleWriteResponse outer) {
        this.outer = outer;
    }

    @Override
    public final void onResponse(int code) {
    }
}
