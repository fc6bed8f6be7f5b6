/*
 * Last callback of the data write chain: it stores the VersionOneDataWriteResponse that created it
 * and does nothing with any result code.
 */
package com.example.mylibrary.present;

import com.inuker.bluetooth.library.connect.response.BleWriteResponse;

final class VersionOneDataAckResponse implements BleWriteResponse {
    private VersionOneDataWriteResponse outer;

    VersionOneDataAckResponse(VersionOneDataWriteResponse outer) {
        this.outer = outer;
    }

    @Override
    public final void onResponse(int code) {
    }
}
