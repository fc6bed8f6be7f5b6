/*
 * Last callback after VersionTwoAddressWrite's payload write. onResponse ignores the code and
 * sends nothing more.
 */
package com.example.mylibrary.present;

import com.inuker.bluetooth.library.connect.response.BleWriteResponse;

final class VersionTwoAddressAck implements BleWriteResponse {
    private VersionTwoAddressWrite previous;

    VersionTwoAddressAck(VersionTwoAddressWrite previous) {
        this.previous = previous;
    }

    public final void onResponse(int code) {
    }
}
