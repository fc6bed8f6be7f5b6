package com.zalmevik.hirtc.android.kit.engine.audio;

/**
 * Start and stop of one stream's audio capture.
 */
public interface AudioRecordStateCallback {
    void onWebRtcAudioRecordStart(boolean isMainStream, int sampleRate, int channelCount);

    void onWebRtcAudioRecordStop(boolean isMainStream);
}
