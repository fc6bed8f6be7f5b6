/*
 * Terminal write callback bound to a VersionOnePresent. No follow-up write is sent, so any result
 * code, 0 or otherwise, ends the exchange.
 */
package com.example.mylibrary.present;

import com.inuker.bluetooth.library.connect.response.BleWriteResponse;

final class VersionOneStatusAck implements BleWriteResponse {
    private VersionOnePresent presenter;

    VersionOneStatusAck(VersionOnePresent presenter) {
        this.presenter = presenter;
    }

    public final void onResponse(int code) {
        if (code == 0) {
            String tag = this.presenter.TAG;
        }

    }
}
