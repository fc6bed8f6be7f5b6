/*
 * Final link after VersionTwoSingleWrite. It receives the result of that class's payload write
 * and, for any code, sends nothing further.
 */
package com.example.mylibrary.present;

import com.inuker.bluetooth.library.connect.response.BleWriteResponse;

final class VersionTwoSingleAck implements BleWriteResponse {
    private VersionTwoSingleWrite previous;

    VersionTwoSingleAck(VersionTwoSingleWrite previous) {
        this.previous = previous;
    }

    public final void onResponse(int code) {
        if (code == 0) {
            String tag = this.previous.presenter.TAG;
        }

    }
}
