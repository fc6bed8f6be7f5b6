/*
 * Callback bound to an OtgPresent for one write. onResponse ignores the code and starts no
 * follow-up write.
 */
package com.example.mylibrary.present;

import com.inuker.bluetooth.library.connect.response.BleWriteResponse;

final class OtgIpAck implements BleWriteResponse {
    private OtgPresent presenter;

    OtgIpAck(OtgPresent presenter) {
        this.presenter = presenter;
    }

    public final void onResponse(int code) {
    }
}
