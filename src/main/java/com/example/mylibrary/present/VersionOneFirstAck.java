/*
 * Final link after VersionOneFirstWrite. It receives the result of that class's payload write and,
 * for any code, sends nothing further.
 */
package com.example.mylibrary.present;

import com.inuker.bluetooth.library.connect.response.BleWriteResponse;

final class VersionOneFirstAck implements BleWriteResponse {
    private VersionOneFirstWrite writeStep;

    VersionOneFirstAck(VersionOneFirstWrite writeStep) {
        this.writeStep = writeStep;
    }

    public final void onResponse(int code) {
        if (code == 0) {
            String tag = this.writeStep.presenter.TAG;
        }

    }
}
