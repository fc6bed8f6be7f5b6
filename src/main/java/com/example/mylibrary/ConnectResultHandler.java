/*
 * Plays a sound when a connect request made from the device list completes: one for a connected
 * key, one for a connected lock and one for failure. It reads the name from search.mDevice, which
 * DeviceClickListener sets before connecting, and keeps the player in search.mediaPlayer so the
 * next result can release it.
 */
package com.example.mylibrary;

import android.content.Context;
import android.media.MediaPlayer;

import com.inuker.bluetooth.library.connect.response.BleConnectResponse;
import com.inuker.bluetooth.library.model.BleGattProfile;

final class ConnectResultHandler implements BleConnectResponse {
    private DeviceClickListener clickListener;

    ConnectResultHandler(DeviceClickListener deviceClickListener) {
        this.clickListener = deviceClickListener;
    }

    @Override
    public final void onResponse(int code, BleGattProfile data) {
        // Play a sound matching the connection result and the device kind
        if (this.clickListener.converter.search.mediaPlayer != null) {
            this.clickListener.converter.search.mediaPlayer.release();
        }
        // Code 0 is success; a name containing JGKEY gets the key sound, any other name the lock
        // sound.
        if (code == 0) {
            if (this.clickListener.converter.search.mDevice.getName().contains("JGKEY")) {
                this.clickListener.converter.search.mediaPlayer = MediaPlayer.create(this.clickListener.converter.context, R.raw.keyconnet);
            } else {
                this.clickListener.converter.search.mediaPlayer = MediaPlayer.create(this.clickListener.converter.context, R.raw.lockconnet);
            }
        } else {
            this.clickListener.converter.search.mediaPlayer = MediaPlayer.create(this.clickListener.converter.context, R.raw.blueboothfalfal);
        }
        this.clickListener.converter.search.mediaPlayer.start();
    }
}
