package com.example.mylibrary.present;

import com.inuker.bluetooth.library.connect.response.BleWriteResponse;

/**
 * Terminal callback of the middle-key write (creatMiddleKey); it starts no further write.
 */
final class PresentLogWriteResponse implements BleWriteResponse {
    private VersionOnePresent presenter;

    PresentLogWriteResponse(VersionOnePresent presenter) {
        this.presenter = presenter;
    }

    @Override
    public final void onResponse(int code) {
        if (code == 0) {
            String tag = this.presenter.TAG;
        }
    }
}
