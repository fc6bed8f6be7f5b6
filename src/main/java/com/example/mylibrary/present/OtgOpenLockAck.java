/*
 * Terminal write callback tied to an OtgPresent. It issues no follow-up write, so the result code,
 * success or not, ends the exchange.
 */
package com.example.mylibrary.present;

import com.inuker.bluetooth.library.connect.response.BleWriteResponse;

final class OtgOpenLockAck implements BleWriteResponse {
    private OtgPresent presenter;

    OtgOpenLockAck(OtgPresent presenter) {
        this.presenter = presenter;
    }

    public final void onResponse(int code) {
        if (code == 0) {
            String tag = this.presenter.TAG;
        }

    }
}
