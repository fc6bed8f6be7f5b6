package com.example.mylibrary.present;

import com.inuker.bluetooth.library.connect.response.BleWriteResponse;

/**
 * Ends the six-write sequence of setKeyStrToKeyBuckle and ignores the code of the last write.
 */
final class VersionOneMultiFinalAck implements BleWriteResponse {
    private VersionOneMultiAck4 previous;

    VersionOneMultiFinalAck(VersionOneMultiAck4 previous) {
        this.previous = previous;
    }

    public final void onResponse(int code) {
    }
}
