package com.zalmevik.hirtc.android.kit.engine.audio;

import android.annotation.SuppressLint;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioPlaybackCaptureConfiguration;
import android.media.AudioRecord;
import android.media.AudioAttributes;
import android.os.Build;
import android.os.Process;

import com.zalmevik.hirtc.android.kit.HiCloudLog;
import com.zalmevik.hirtc.android.kit.engine.device.HiCloudMediaProjectionManager;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

/**
 * The platform microphone (or, for the sub stream with a granted screen projection, the audio
 * other apps play) read through android.media.AudioRecord in 10 ms buffers on its own thread.
 * Each buffer goes to the volume callback, and, while speech capture is on, a 16 kHz mono copy to
 * the samples callback. While muted, silence is handed on instead of the captured data.
 */
public class WebRtcAudioRecord extends AudioInput {
    private final AudioManager audioManager;
    private final boolean useHardwareAcousticEchoCanceler;
    private final boolean useHardwareNoiseSuppressor;
    private final WebRtcAudioEffects effects = new WebRtcAudioEffects();
    private int audioSource;
    private boolean captureToBuffer;
    private HiCloudMediaProjectionManager mediaProjectionManager;

    private AudioRecord audioRecord;
    private AudioRecordThread audioThread;
    private ByteBuffer byteBuffer;

    WebRtcAudioRecord(AudioManager audioManager, boolean isMainStream, int audioSource, int audioFormat,
                      boolean useHardwareAcousticEchoCanceler, boolean useHardwareNoiseSuppressor) {
        super(isMainStream);
        this.audioManager = audioManager;
        this.audioSource = audioSource;
        this.audioFormat = audioFormat;
        this.useHardwareAcousticEchoCanceler = useHardwareAcousticEchoCanceler;
        this.useHardwareNoiseSuppressor = useHardwareNoiseSuppressor;
    }

    /**
     * Takes effect at the next start.
     */
    void setAudioSource(int audioSource) {
        HiCloudLog.d(TAG, "setAudioSource:" + audioSource);
        this.audioSource = audioSource;
    }

    /**
     * true reads straight into the direct buffer; false reads into an array and copies it over.
     */
    void setCaptureToBuffer(boolean captureToBuffer) {
        HiCloudLog.d(TAG, "setCaptureToBuffer:" + captureToBuffer);
        this.captureToBuffer = captureToBuffer;
    }

    void setMediaProjectionManager(HiCloudMediaProjectionManager mediaProjectionManager) {
        this.mediaProjectionManager = mediaProjectionManager;
    }

    @Override
    boolean isAcousticEchoCancelerSupported() {
        return useHardwareAcousticEchoCanceler;
    }

    @Override
    boolean isNoiseSuppressorSupported() {
        return useHardwareNoiseSuppressor;
    }

    /**
     * Recorder buffer size in bytes: the platform minimum times BUFFER_SIZE_FACTOR, and never less
     * than one 10 ms read.
     */
    int getInputBufferSize(int sampleRate, int channels) {
        int minBufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig(channels), audioFormat);
        int readSize = sampleRate / BUFFERS_PER_SECOND * channels * getBytesPerSample(audioFormat);
        return Math.max(minBufferSize * BUFFER_SIZE_FACTOR, readSize);
    }

    /**
     * Opening an already recording microphone does nothing.
     */
    void openMicrophone(int sampleRate, int channels) {
        HiCloudLog.d(TAG, "openMicrophone:" + sampleRate + "/" + channels);
        if (audioThread != null) {
            HiCloudLog.w(TAG, "openMicrophone: already recording");
            return;
        }
        initRecording(sampleRate, channels);
        startRecording();
    }

    void closeMicrophone() {
        HiCloudLog.d(TAG, "closeMicrophone");
        stopRecording();
    }

    @Override
    boolean startRecording() {
        if (audioThread != null) {
            return true;
        }
        if (!createAudioRecord()) {
            return false;
        }
        try {
            audioRecord.startRecording();
        } catch (IllegalStateException e) {
            reportStartError(AudioRecordStartErrorCode.AUDIO_RECORD_START_EXCEPTION,
                    "AudioRecord.startRecording failed: " + e.getMessage());
            releaseAudioRecord();
            return false;
        }
        if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
            reportStartError(AudioRecordStartErrorCode.AUDIO_RECORD_START_STATE_MISMATCH,
                    "AudioRecord.startRecording failed - incorrect state :" + audioRecord.getRecordingState());
            releaseAudioRecord();
            return false;
        }
        audioThread = new AudioRecordThread("AudioRecordJavaThread");
        audioThread.start();
        doAudioRecordStateCallback(AUDIO_RECORD_START);
        return true;
    }

    @Override
    boolean stopRecording() {
        if (audioThread == null) {
            return true;
        }
        audioThread.stopThread();
        try {
            audioThread.join(AUDIO_RECORD_THREAD_JOIN_TIMEOUT_MS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (audioThread.isAlive()) {
            HiCloudLog.e(TAG, "Join of AudioRecordJavaThread timed out");
        }
        audioThread = null;
        releaseAudioRecord();
        doAudioRecordStateCallback(AUDIO_RECORD_STOP);
        return true;
    }

    @Override
    public void dispose() {
        stopRecording();
        super.dispose();
    }

    @SuppressLint("MissingPermission")
    private boolean createAudioRecord() {
        if (sampleRate <= 0 || channels <= 0) {
            reportInitError("recording not initialized: " + sampleRate + "/" + channels);
            return false;
        }
        int bufferSize = getInputBufferSize(sampleRate, channels);
        HiCloudLog.d(TAG, "createAudioRecord source:" + audioSource + " rate:" + sampleRate + " channels:" + channels
                + " buffer:" + bufferSize + " mode:" + (audioManager != null ? audioManager.getMode() : -1));
        try {
            if (!isMainStream && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                    && mediaProjectionManager != null && mediaProjectionManager.enabled()) {
                AudioPlaybackCaptureConfiguration config =
                        new AudioPlaybackCaptureConfiguration.Builder(mediaProjectionManager.getMediaProjection())
                                .addMatchingUsage(AudioAttributes.USAGE_MEDIA)
                                .addMatchingUsage(AudioAttributes.USAGE_GAME)
                                .addMatchingUsage(AudioAttributes.USAGE_UNKNOWN)
                                .build();
                audioRecord = new AudioRecord.Builder()
                        .setAudioFormat(new AudioFormat.Builder()
                                .setEncoding(audioFormat)
                                .setSampleRate(sampleRate)
                                .setChannelMask(channelConfig(channels))
                                .build())
                        .setBufferSizeInBytes(bufferSize)
                        .setAudioPlaybackCaptureConfig(config)
                        .build();
            } else {
                audioRecord = new AudioRecord(audioSource, sampleRate, channelConfig(channels), audioFormat, bufferSize);
            }
        } catch (IllegalArgumentException | UnsupportedOperationException | SecurityException e) {
            reportInitError("AudioRecord ctor error: " + e.getMessage());
            releaseAudioRecord();
            return false;
        }
        if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            reportInitError("Failed to create a new AudioRecord instance");
            releaseAudioRecord();
            return false;
        }
        effects.enable(audioRecord.getAudioSessionId(), useHardwareAcousticEchoCanceler, useHardwareNoiseSuppressor);
        byteBuffer = ByteBuffer.allocateDirect(getReadBufferSize()).order(ByteOrder.nativeOrder());
        if (emptyBytes == null || emptyBytes.capacity() != byteBuffer.capacity()) {
            emptyBytes = ByteBuffer.allocateDirect(byteBuffer.capacity());
        }
        return true;
    }

    private void releaseAudioRecord() {
        effects.release();
        if (audioRecord != null) {
            audioRecord.release();
            audioRecord = null;
        }
    }

    private static int channelConfig(int channels) {
        return channels == 1 ? AudioFormat.CHANNEL_IN_MONO : AudioFormat.CHANNEL_IN_STEREO;
    }

    private void reportInitError(String errorMessage) {
        HiCloudLog.e(TAG, "Init recording error: " + errorMessage);
        if (errorCallback != null) {
            errorCallback.onWebRtcAudioRecordInitError(isMainStream, errorMessage);
        }
    }

    private void reportStartError(AudioRecordStartErrorCode errorCode, String errorMessage) {
        HiCloudLog.e(TAG, "Start recording error: " + errorCode + ". " + errorMessage);
        if (errorCallback != null) {
            errorCallback.onWebRtcAudioRecordStartError(isMainStream, errorCode, errorMessage);
        }
    }

    private void reportError(String errorMessage) {
        HiCloudLog.e(TAG, "Run-time recording error: " + errorMessage);
        if (errorCallback != null) {
            errorCallback.onWebRtcAudioRecordError(isMainStream, errorMessage);
        }
    }

    /**
     * Hands one captured buffer on: the volume meter always, speech samples while enabled.
     */
    private void deliver(ByteBuffer captured) {
        SamplesReadyCallback callback = audioSamplesReadyCallback;
        if (callback == null) {
            return;
        }
        ByteBuffer out = microphoneMute ? emptyBytes : captured;
        callback.onNotifyLocalAudioVolume(new AudioSamples(audioFormat, channels, sampleRate, out,
                getBytesPerSample(audioFormat)), !isMainStream);
        if (enableSpeechCapture && !microphoneMute && audioFormat == AudioFormat.ENCODING_PCM_16BIT) {
            ByteBuffer speech = getSpeechRecognizeBuffer();
            toMono16k(captured, speech);
            notifySpeechBufferPrepared(speech);
        }
    }

    /**
     * 10 ms of 16-bit PCM at the capture rate and channel count down to 10 ms of 16 kHz mono: the
     * channels of each picked frame are averaged, frames are picked by nearest index.
     */
    private void toMono16k(ByteBuffer src, ByteBuffer dst) {
        ShortBuffer in = src.duplicate().order(ByteOrder.nativeOrder()).asShortBuffer();
        ShortBuffer out = dst.duplicate().order(ByteOrder.nativeOrder()).asShortBuffer();
        int inFrames = getFramesPerBuffer();
        int outFrames = out.capacity();
        for (int i = 0; i < outFrames; i++) {
            int frame = (int) ((long) i * inFrames / outFrames);
            int sum = 0;
            for (int c = 0; c < channels; c++) {
                sum += in.get(frame * channels + c);
            }
            out.put(i, (short) (sum / channels));
        }
    }

    private class AudioRecordThread extends Thread {
        private volatile boolean keepAlive = true;

        AudioRecordThread(String name) {
            super(name);
        }

        @Override
        public void run() {
            Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
            HiCloudLog.d(TAG, "AudioRecordThread started");
            AudioRecord record = audioRecord;
            ByteBuffer buffer = byteBuffer;
            int size = buffer.capacity();
            byte[] array = captureToBuffer ? null : new byte[size];
            while (keepAlive) {
                int bytesRead;
                buffer.clear();
                if (array == null) {
                    bytesRead = record.read(buffer, size);
                } else {
                    bytesRead = record.read(array, 0, size);
                    if (bytesRead > 0) {
                        buffer.put(array, 0, bytesRead);
                    }
                }
                if (bytesRead == size) {
                    buffer.rewind();
                    deliver(buffer);
                } else {
                    String errorMessage = "AudioRecord.read failed: " + bytesRead;
                    HiCloudLog.e(TAG, errorMessage);
                    if (bytesRead == AudioRecord.ERROR_INVALID_OPERATION) {
                        keepAlive = false;
                        reportError(errorMessage);
                    }
                }
            }
            try {
                record.stop();
            } catch (IllegalStateException e) {
                HiCloudLog.e(TAG, "AudioRecord.stop failed: " + e.getMessage());
            }
        }

        void stopThread() {
            keepAlive = false;
        }
    }
}
