package com.zalmevik.hirtc.android.kit.engine.audio;

import java.nio.ByteBuffer;

/**
 * One buffer of PCM samples with its format. The buffer is the capturer's own and is reused for
 * the next read, so a receiver copies what it keeps.
 */
public class AudioSamples {
    private final int audioFormat;
    private final int channelCount;
    private final int sampleRate;
    private final ByteBuffer data;
    private final int bytesPerSample;

    public AudioSamples(int audioFormat, int channelCount, int sampleRate, ByteBuffer data, int bytesPerSample) {
        this.audioFormat = audioFormat;
        this.channelCount = channelCount;
        this.sampleRate = sampleRate;
        this.data = data;
        this.bytesPerSample = bytesPerSample;
    }

    public int getChannelCount() {
        return channelCount;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public ByteBuffer getData() {
        return data;
    }

    public int bytesPerSample() {
        return bytesPerSample;
    }
}
