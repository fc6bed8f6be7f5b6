package com.zalmevik.hirtc.android.kit.engine.audio;

/**
 * Capture failures of one stream's audio input; isMainStream tells which stream.
 */
public interface AudioRecordErrorCallback {
    void onWebRtcAudioRecordInitError(boolean isMainStream, String errorMessage);

    void onWebRtcAudioRecordStartError(boolean isMainStream, AudioRecordStartErrorCode errorCode, String errorMessage);

    void onWebRtcAudioRecordError(boolean isMainStream, String errorMessage);
}
