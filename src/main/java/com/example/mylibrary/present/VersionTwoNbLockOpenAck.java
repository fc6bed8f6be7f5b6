/*
 * Terminal write callback tied to a VersionTwoPresent. It starts no follow-up write, so any result
 * code, success or not, ends the exchange.
 */
package com.example.mylibrary.present;

import com.inuker.bluetooth.library.connect.response.BleWriteResponse;

final class VersionTwoNbLockOpenAck implements BleWriteResponse {
    private VersionTwoPresent presenter;

    VersionTwoNbLockOpenAck(VersionTwoPresent presenter) {
        this.presenter = presenter;
    }

    public final void onResponse(int code) {
        if (code == 0) {
            String tag = this.presenter.TAG;
        }

    }
}
