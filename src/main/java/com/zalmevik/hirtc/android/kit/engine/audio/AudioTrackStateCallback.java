package com.zalmevik.hirtc.android.kit.engine.audio;

/**
 * Start and stop of playout.
 */
public interface AudioTrackStateCallback {
    void onWebRtcAudioTrackStart();

    void onWebRtcAudioTrackStop();
}
