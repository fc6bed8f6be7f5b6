/*
 * Terminal write callback tied to a VersionOnePresent. It starts no follow-up write, so the
 * result, success or not, ends the exchange.
 */
package com.example.mylibrary.present;

import com.inuker.bluetooth.library.connect.response.BleWriteResponse;

final class VersionOneLockInfoAck implements BleWriteResponse {
    private VersionOnePresent presenter;

    VersionOneLockInfoAck(VersionOnePresent presenter) {
        this.presenter = presenter;
    }

    public final void onResponse(int code) {
        if (code == 0) {
            String tag = this.presenter.TAG;
        }

    }
}
