package com.zalmevik.hirtc.android.kit.engine.audio;

/**
 * Captured audio handed out of an input: speech samples (16 kHz mono) while speech capture is on,
 * and every captured buffer for the volume meter. isSub is true for the sub stream's input.
 */
public interface SamplesReadyCallback {
    void onWebRtcAudioRecordSamplesReady(AudioSamples audioSamples, boolean isSub);

    void onNotifyLocalAudioVolume(AudioSamples samples, boolean isSub);
}
