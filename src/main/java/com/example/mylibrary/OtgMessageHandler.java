/*
 * Runs on the given looper and, on message 256, asks BleOtgManager's otgPresent for a Bluetooth
 * token for the current mac; every other code is ignored.
 */
package com.example.mylibrary;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class OtgMessageHandler extends Handler {
    private BleOtgManager manager;

    OtgMessageHandler(BleOtgManager bleOtgManager, Looper looper) {
        super(looper);
        this.manager = bleOtgManager;
    }

    @Override
    public final void handleMessage(Message message) {
        super.handleMessage(message);
        if (256 == message.what) {
            this.manager.otgPresent.getBlueToken(this.manager.mac);
        }
    }
}
