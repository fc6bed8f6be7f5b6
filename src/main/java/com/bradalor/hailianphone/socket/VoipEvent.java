/*
 * Adapts the call engine's ISkyEvent: outgoing messages go to the SocketManager singleton, the
 * ring-start callbacks do nothing, and stopping the ring halts the AsyncPlayer.
 */
package com.bradalor.hailianphone.socket;

import android.media.AsyncPlayer;
import android.util.Log;

import com.dalsanor.skywebrtc.inter.ISkyEvent;

public class VoipEvent implements ISkyEvent {
    private static final String TAG = "VoipEvent";
    private AsyncPlayer ringPlayer = new AsyncPlayer(null);

    @Override
    public void send(String message) {
        SocketManager.getInstance().send(message);
    }

    @Override
    public void onRemoteRing() {


    }

    @Override
    public void shouldStartRing(boolean isRepeat) {

    }

    @Override
    public void shouldStopRing() {
        Log.d(TAG, "shouldStopRing begin");
        ringPlayer.stop();
    }

}
