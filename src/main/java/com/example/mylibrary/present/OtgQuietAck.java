/*
 * Callback tied to an OtgPresent. For any result code, onResponse does nothing and no follow-up
 * write is sent.
 */
package com.example.mylibrary.present;

import com.inuker.bluetooth.library.connect.response.BleWriteResponse;

final class OtgQuietAck implements BleWriteResponse {
    private OtgPresent presenter;

    OtgQuietAck(OtgPresent presenter) {
        this.presenter = presenter;
    }

    public final void onResponse(int code) {
    }
}
