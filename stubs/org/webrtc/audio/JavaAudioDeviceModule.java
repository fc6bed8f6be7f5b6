/* Stand-in for the WebRTC Java layer (org.webrtc): its media engine is native and not rebuilt here; only the members this project calls. */
package org.webrtc.audio;

import android.content.Context;

/**
 * The engine's Java audio device. It records and plays only while a call runs in the native
 * engine, which is not rebuilt here; the module keeps its settings and callbacks.
 */
public class JavaAudioDeviceModule implements AudioDeviceModule {
    public interface AudioRecordStateCallback {
        void onWebRtcAudioRecordStart();

        void onWebRtcAudioRecordStop();
    }

    public interface SamplesReadyCallback {
        void onWebRtcAudioRecordSamplesReady(AudioSamples samples);
    }

    public static class AudioSamples {
        private final int audioFormat;
        private final int channelCount;
        private final int sampleRate;
        private final byte[] data;

        public AudioSamples(int audioFormat, int channelCount, int sampleRate, byte[] data) {
            this.audioFormat = audioFormat;
            this.channelCount = channelCount;
            this.sampleRate = sampleRate;
            this.data = data;
        }

        public int getAudioFormat() {
            return audioFormat;
        }

        public int getChannelCount() {
            return channelCount;
        }

        public int getSampleRate() {
            return sampleRate;
        }

        public byte[] getData() {
            return data;
        }
    }

    public static class Builder {
        private final Context context;
        private int sampleRate = 48000;
        private AudioRecordStateCallback audioRecordStateCallback;
        private SamplesReadyCallback samplesReadyCallback;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setSampleRate(int sampleRate) {
            this.sampleRate = sampleRate;
            return this;
        }

        public Builder setAudioRecordStateCallback(AudioRecordStateCallback callback) {
            this.audioRecordStateCallback = callback;
            return this;
        }

        public Builder setSamplesReadyCallback(SamplesReadyCallback callback) {
            this.samplesReadyCallback = callback;
            return this;
        }

        public AudioDeviceModule createAudioDeviceModule() {
            return new JavaAudioDeviceModule(this);
        }
    }

    private final int sampleRate;
    private final AudioRecordStateCallback audioRecordStateCallback;
    private final SamplesReadyCallback samplesReadyCallback;
    private boolean released;

    private JavaAudioDeviceModule(Builder builder) {
        sampleRate = builder.sampleRate;
        audioRecordStateCallback = builder.audioRecordStateCallback;
        samplesReadyCallback = builder.samplesReadyCallback;
    }

    public static Builder builder(Context context) {
        return new Builder(context);
    }

    public int getSampleRate() {
        return sampleRate;
    }

    @Override
    public void openMicrophone() {
        if (audioRecordStateCallback != null) {
            audioRecordStateCallback.onWebRtcAudioRecordStart();
        }
    }

    @Override
    public void closeMicrophone() {
        if (audioRecordStateCallback != null) {
            audioRecordStateCallback.onWebRtcAudioRecordStop();
        }
    }

    @Override
    public boolean startPlayout() {
        return !released;
    }

    @Override
    public boolean stopPlayout() {
        return !released;
    }

    @Override
    public void release() {
        released = true;
    }
}
