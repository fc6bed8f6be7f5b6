/*
 * Base for playout sinks: it holds the rate, channels, a 10 ms direct buffer sized by initPlayout,
 * the native track handle and a mute flag. Subclasses implement volume, start, stop and underrun
 * counting, and the latency value is only stored and returned here.
 */
package com.zalmevik.hirtc.android.kit.engine.audio;

import com.zalmevik.hirtc.android.kit.HiCloudLog;

import java.nio.ByteBuffer;

public abstract class AudioOutput {

    private final String TAG = this.getClass().getSimpleName();
    /**
     * Default 150 until setLatency is called; no range check is applied.
     */
    private int playbackLatency = 150;

    static final int CALLBACK_BUFFER_SIZE_MS = 10;
    static final int BITS_PER_SAMPLE = 16;
    static final int BUFFERS_PER_SECOND = 100;

    protected int sampleRate;
    protected int channels;
    protected ByteBuffer emptyBytes;
    protected long nativeAudioTrack;
    /**
     * Volatile, so a mute set through setSpeakerMute is visible to other threads that read it.
     */
    protected volatile boolean speakerMute;

    void setNativeAudioTrack(long nativeAudioTrack) {
        this.nativeAudioTrack = nativeAudioTrack;
    }

    public void setLatency(int latency) {
        playbackLatency = latency;
    }

    public int getLatency() {
        return playbackLatency;
    }

    abstract boolean setStreamVolume(int volume);
    abstract int getStreamMaxVolume();
    abstract int getStreamVolume();
    abstract boolean startPlayout();
    abstract boolean stopPlayout();
    abstract int GetPlayoutUnderrunCount();

    boolean initPlayout(int sampleRate, int channels, double bufferSizeFactor) {
        HiCloudLog.d(TAG, "initPlayout(sampleRate=" + sampleRate + ", channels=" + channels + ", " +
                "bufferSizeFactor=" + bufferSizeFactor + ")");
        this.sampleRate = sampleRate;
        this.channels = channels;
        // 16-bit samples give 2 bytes per channel; for example, 48000 Hz stereo gives 4 bytes ×
        // 480 frames = 1920 bytes, one 10 ms block, and bufferSizeFactor is only logged here.
        final int bytesPerFrame = channels * (BITS_PER_SAMPLE / 8);
        this.emptyBytes = ByteBuffer.allocateDirect(bytesPerFrame * (sampleRate / BUFFERS_PER_SECOND));
        return true;
    }

    public void setSpeakerMute(boolean mute) {
        HiCloudLog.w(TAG, "setSpeakerMute(" + mute + ")");
        speakerMute = mute;
    }
}
