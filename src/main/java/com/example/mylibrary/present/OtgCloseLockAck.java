/*
 * Terminal callback for a write bound to an OtgPresent. It starts no follow-up write, so every
 * result code ends the exchange here.
 */
package com.example.mylibrary.present;

import com.inuker.bluetooth.library.connect.response.BleWriteResponse;

final class OtgCloseLockAck implements BleWriteResponse {
    private OtgPresent presenter;

    OtgCloseLockAck(OtgPresent presenter) {
        this.presenter = presenter;
    }

    public final void onResponse(int code) {
        if (code == 0) {
            String tag = this.presenter.TAG;
        }

    }
}
