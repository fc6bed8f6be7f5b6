/*
 * Base for capture sources that deliver PCM in 10 ms blocks. initRecording stores the rate and
 * channel count, allocates the direct empty buffer once, and returns the number of frames per
 * block. Subclasses implement start and stop and report through the state, error and samples
 * callbacks installed by setCallbacks. A separate 10 ms mono 16 kHz buffer for speech data is
 * created lazily, and releaseSpeechRecognizeBuffer drops it together with the empty buffer.
 * dispose clears the callbacks, so later state and samples notifications do nothing.
 */
package com.zalmevik.hirtc.android.kit.engine.audio;

import android.media.AudioFormat;

import androidx.annotation.NonNull;

import com.zalmevik.hirtc.android.kit.HiCloudLog;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public abstract class AudioInput {

    /**
     * Uses the runtime subclass name, so log lines identify the concrete source.
     */
    protected final String TAG = this.getClass().getSimpleName();

    protected final boolean isMainStream;

    public static final int DEFAULT_AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT;
    protected static final int SPEECH_RECOGNIZE_SAMPLE_RATE = 16000;
    protected static final int SPEECH_RECOGNIZE_CHANNEL = 1;

    protected static final long AUDIO_RECORD_THREAD_JOIN_TIMEOUT_MS = 2000L;
    protected static final int CALLBACK_BUFFER_SIZE_MS = 10;
    /**
     * One hundred blocks per second matches CALLBACK_BUFFER_SIZE_MS, so each block is 10 ms.
     */
    protected static final int BUFFERS_PER_SECOND = 100;

    protected static final int BUFFER_SIZE_FACTOR = 4;

    protected static final int AUDIO_RECORD_START = 0;
    protected static final int AUDIO_RECORD_STOP = 1;

    protected AudioRecordErrorCallback errorCallback;
    protected AudioRecordStateCallback stateCallback;
    protected SamplesReadyCallback audioSamplesReadyCallback;
    protected boolean enableSpeechCapture = false;

    /**
     * Starts as 16-bit PCM, which getBytesPerSample turns into 2 bytes for every size calculation.
     */
    protected int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
    protected ByteBuffer emptyBytes;
    private ByteBuffer mono16KHzbyteBuffer;

    protected int sampleRate;
    protected int channels;    // 1 or 2 (mono or stereo)

    protected long nativeObject;

    /**
     * Volatile, so a write from setMicrophoneMute is visible to whichever thread reads it.
     */
    protected volatile boolean microphoneMute;

    public AudioInput() {
        // The no-argument form treats the source as the main stream.
        isMainStream = true;
    }

    public AudioInput(boolean isMainStream) {
        this.isMainStream = isMainStream;
    }

    void setCallbacks(AudioRecordErrorCallback errorCallback,
                      AudioRecordStateCallback stateCallback,
                      SamplesReadyCallback audioSamplesReadyCallback) {
        this.errorCallback = errorCallback;
        this.stateCallback = stateCallback;
        this.audioSamplesReadyCallback = audioSamplesReadyCallback;
    }

    void setNativeObject(long nativeObject) {
        this.nativeObject = nativeObject;
    }

    abstract boolean startRecording();

    abstract boolean stopRecording();

    boolean isAcousticEchoCancelerSupported() {
        return false;
    }

    boolean isNoiseSuppressorSupported() {
        return false;
    }

    int initRecording(int sampleRate, int channels) {
        this.sampleRate = sampleRate;
        this.channels = channels;
        // Allocated only when absent, so a repeat call with another rate or channel count keeps
        // the first size; releaseSpeechRecognizeBuffer nulls it, so the next call reallocates.
        if (emptyBytes == null) {
            int bufferSize = getReadBufferSize();
            emptyBytes = ByteBuffer.allocateDirect(bufferSize);
        }
        HiCloudLog.d(TAG, "initRecording, ar:" + sampleRate + " ch:" + channels);
        return getFramesPerBuffer();
    }

    /**
     * Integer division: 44100 Hz gives 441 frames and 48000 gives 480, while a rate not divisible
     * by 100 loses the remainder, for example 22050 gives 220.
     */
    int getFramesPerBuffer() {
        // the bufferSize is the number bytes = number of frames * channel * bytes per sample
        return sampleRate / BUFFERS_PER_SECOND;
    }

    int getReadBufferSize() {
       // Example: 48000 Hz stereo gives 480 frames × 2 channels × 2 bytes = 1920 bytes.
       return getFramesPerBuffer() * channels * getBytesPerSample(audioFormat);
    }

    public ByteBuffer getSpeechRecognizeBuffer() {
        if (mono16KHzbyteBuffer == null) {
            // 16000 / 100 × 1 channel × 2 bytes = 320 bytes, one 10 ms mono block at 16 kHz,
            // whatever the capture rate is.
            mono16KHzbyteBuffer = ByteBuffer.allocateDirect(SPEECH_RECOGNIZE_SAMPLE_RATE / 100 * SPEECH_RECOGNIZE_CHANNEL * getBytesPerSample(audioFormat));
        }
        return mono16KHzbyteBuffer;
    }

    public void releaseSpeechRecognizeBuffer() {
        if (mono16KHzbyteBuffer != null) {
            ((Buffer) mono16KHzbyteBuffer).clear();
            mono16KHzbyteBuffer = null;
        }
        emptyBytes = null;
    }

    void enableSpeechDataCapture(boolean enable) {
        HiCloudLog.d(TAG, "enableSpeechDataCapture:" + enable);
        this.enableSpeechCapture = enable;
    }

    void setMicrophoneMute(boolean mute) {
        this.microphoneMute = mute;
    }

    static int getBytesPerSample(int audioFormat) {
        // IEC61937 and the default encoding both count as 2 bytes; any unlisted format throws
        // IllegalArgumentException, which escapes from the size methods that call this.
        switch (audioFormat) {
            case AudioFormat.ENCODING_PCM_8BIT:
                return 1;
            case AudioFormat.ENCODING_PCM_16BIT:
            case AudioFormat.ENCODING_IEC61937:
            case AudioFormat.ENCODING_DEFAULT:
                return 2;
            case AudioFormat.ENCODING_PCM_FLOAT:
                return 4;
            default:
                throw new IllegalArgumentException("Bad audio format " + audioFormat);
        }
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public int getChannels() {
        return channels;
    }

    protected void doAudioRecordStateCallback(int audioState) {
        HiCloudLog.d(TAG, "doAudioRecordStateCallback: " + audioStateToString(audioState));
        // With no callback there is nothing to report, although the log above still records the
        // state.
        if (null == stateCallback) {
            return;
        }

        if (audioState == AUDIO_RECORD_START) {
            // Start reports the rate and channels last stored by initRecording; if initRecording
            // has not run, both are 0.
            stateCallback.onWebRtcAudioRecordStart(isMainStream, sampleRate, channels);
        } else if (audioState == AUDIO_RECORD_STOP) {
            stateCallback.onWebRtcAudioRecordStop(isMainStream);
        } else {
           HiCloudLog.e(TAG, "Invalid audio state");
        }
    }

    private static String audioStateToString(int state) {
        switch (state) {
            case AUDIO_RECORD_START:
                return "START";
            case AUDIO_RECORD_STOP:
                return "STOP";
            default:
                return "INVALID";
        }
    }

    protected void notifySpeechBufferPrepared(@NonNull ByteBuffer byteBuffer) {
        if (null != audioSamplesReadyCallback) {
            // The samples always describe 16 kHz mono, whatever the capture format, and the
            // boolean passed is the inverse of isMainStream.
            audioSamplesReadyCallback.onWebRtcAudioRecordSamplesReady(new AudioSamples(
                    audioFormat, SPEECH_RECOGNIZE_CHANNEL, SPEECH_RECOGNIZE_SAMPLE_RATE,
                    byteBuffer, getBytesPerSample(audioFormat)), !isMainStream);
        }
    }

    public void dispose() {
        HiCloudLog.d(TAG, "dispose");
        errorCallback = null;
        stateCallback = null;
        audioSamplesReadyCallback = null;
    }
}
