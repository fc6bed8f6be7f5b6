package com.example.mylibrary.present;

import com.inuker.bluetooth.library.connect.response.BleWriteResponse;

/**
 * Ignores every result code, so the answered write has no follow-up.
 */
final class OtgNoopAckC implements BleWriteResponse {
    private OtgPresent presenter;

    OtgNoopAckC(OtgPresent presenter) {
        this.presenter = presenter;
    }

    public final void onResponse(int code) {
    }
}
