package com.zalmevik.hirtc.android.kit.engine.audio;

/**
 * Why AudioTrack.play failed: it threw, or the track did not reach the playing state.
 */
public enum AudioTrackStartErrorCode {
    AUDIO_TRACK_START_EXCEPTION,
    AUDIO_TRACK_START_STATE_MISMATCH
}
