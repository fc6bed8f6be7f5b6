/*
 * Terminal callback for a write bound to an OtgPresent. No further write follows, so any result, 0
 * or not, ends the exchange.
 */
package com.example.mylibrary.present;

import com.inuker.bluetooth.library.connect.response.BleWriteResponse;

final class OtgLogAck implements BleWriteResponse {
    private OtgPresent presenter;

    OtgLogAck(OtgPresent presenter) {
        this.presenter = presenter;
    }

    public final void onResponse(int code) {
        if (code == 0) {
            String tag = this.presenter.TAG;
        }

    }
}
