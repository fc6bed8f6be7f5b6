package com.example.mylibrary.present;

import com.inuker.bluetooth.library.connect.response.BleWriteResponse;

/**
 * Terminal callback of the communication-key match (mLockIdentifyApp); it ignores every code.
 */
final class SilentWriteResponse implements BleWriteResponse {
    private VersionOnePresent presenter;

    SilentWriteResponse(VersionOnePresent presenter) {
        this.presenter = presenter;
    }

    @Override
    public final void onResponse(int code) {
    }
}
