/*
 * End of the four-write chain, fed the result of the payload4 write. onResponse ignores the code
 * and sends nothing.
 */
package com.example.mylibrary.present;

import com.inuker.bluetooth.library.connect.response.BleWriteResponse;

final class VersionTwoFourFinalAck implements BleWriteResponse {
    private VersionTwoFourAck3 previous;

    VersionTwoFourFinalAck(VersionTwoFourAck3 previous) {
        this.previous = previous;
    }

    public final void onResponse(int code) {
    }
}
