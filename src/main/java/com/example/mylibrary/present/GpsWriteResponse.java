/*
 * Write callback that keeps a GpsPresent reference and ignores every result code it is given.
 */
package com.example.mylibrary.present;

import com.inuker.bluetooth.library.connect.response.BleWriteResponse;

final class GpsWriteResponse implements BleWriteResponse {
    private GpsPresent present;

    GpsWriteResponse(GpsPresent present) {
        this.present = present;
    }

    @Override
    public final void onResponse(int code) {
    }
}
