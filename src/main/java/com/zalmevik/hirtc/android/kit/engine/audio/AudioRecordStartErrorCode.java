package com.zalmevik.hirtc.android.kit.engine.audio;

/**
 * Why AudioRecord.startRecording failed: it threw, or the recorder did not reach the recording
 * state.
 */
public enum AudioRecordStartErrorCode {
    AUDIO_RECORD_START_EXCEPTION,
    AUDIO_RECORD_START_STATE_MISMATCH
}
