package com.zalmevik.hirtc.android.kit.engine.audio;

import com.zalmevik.hirtc.android.kit.HiCloudLog;
import com.zalmevik.hirtc.android.kit.NativeHandlerListener;

/**
 * Picks between the custom output and the platform track for one module, the way AudioInputProxy
 * does for input. Settings go to the output they belong to, so they hold across a switch.
 */
public class AudioOutputProxy {
    private final String TAG = "AudioOutputProxy";
    private final AudioTrackCustom audioTrackCustom;
    private final WebRtcAudioTrack webRtcAudioTrack;
    private final int outputSampleRate;
    private final boolean outputStereo;
    private boolean useCustom;
    private AudioOutput playing;

    AudioOutputProxy(int outputSampleRate, boolean outputStereo,
                     AudioTrackCustom audioTrackCustom, WebRtcAudioTrack webRtcAudioTrack) {
        this.outputSampleRate = outputSampleRate;
        this.outputStereo = outputStereo;
        this.audioTrackCustom = audioTrackCustom;
        this.webRtcAudioTrack = webRtcAudioTrack;
    }

    void enableCustomOutput(boolean enableNative) {
        HiCloudLog.d(TAG, "enableCustomOutput:" + enableNative);
        audioTrackCustom.setUseNative(enableNative);
        useCustom = true;
    }

    /**
     * While the custom output plays, it keeps playing until stopped; only later starts use the
     * platform track.
     */
    void disableCustomOutput() {
        HiCloudLog.d(TAG, "disableCustomOutput");
        if (audioTrackCustom.started()) {
            HiCloudLog.w(TAG, "disableCustomOutput while playing");
        }
        useCustom = false;
    }

    void setNativeHandlerListener(NativeHandlerListener listener) {
        audioTrackCustom.setNativeHandlerListener(listener);
    }

    void setLatency(int latency) {
        audioTrackCustom.setLatency(latency);
        webRtcAudioTrack.setLatency(latency);
    }

    void setStreamType(int streamType) {
        webRtcAudioTrack.setStreamType(streamType);
    }

    void setSpeakerMute(boolean mute) {
        audioTrackCustom.setSpeakerMute(mute);
        webRtcAudioTrack.setSpeakerMute(mute);
    }

    private AudioOutput selected() {
        return useCustom ? audioTrackCustom : webRtcAudioTrack;
    }

    boolean startPlayout() {
        AudioOutput output = selected();
        playing = output;
        return output.initPlayout(outputSampleRate, outputStereo ? 2 : 1, 1.0) && output.startPlayout();
    }

    boolean stopPlayout() {
        AudioOutput output = playing != null ? playing : selected();
        playing = null;
        return output.stopPlayout();
    }

    void dispose() {
        audioTrackCustom.stopPlayout();
        webRtcAudioTrack.stopPlayout();
    }
}
