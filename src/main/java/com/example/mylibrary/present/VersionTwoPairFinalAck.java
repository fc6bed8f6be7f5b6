/*
 * End of the VersionTwoPairWrite pair, fed the nextPayload result. onResponse ignores the code and
 * sends nothing.
 */
package com.example.mylibrary.present;

import com.inuker.bluetooth.library.connect.response.BleWriteResponse;

final class VersionTwoPairFinalAck implements BleWriteResponse {
    private VersionTwoPairAck previous;

    VersionTwoPairFinalAck(VersionTwoPairAck previous) {
        this.previous = previous;
    }

    public final void onResponse(int code) {
    }
}
