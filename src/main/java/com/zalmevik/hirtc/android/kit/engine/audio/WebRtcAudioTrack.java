package com.zalmevik.hirtc.android.kit.engine.audio;

import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Build;
import android.os.Process;

import com.zalmevik.hirtc.android.kit.HiCloudLog;

import java.nio.ByteBuffer;

/**
 * Plays the decoded remote audio through android.media.AudioTrack on its own thread, 10 ms per
 * write. The engine fills emptyBytes with the next 10 ms before each write; while the speaker is
 * muted, silence is written instead.
 */
public class WebRtcAudioTrack extends AudioOutput {
    private static final String TAG = "WebRtcAudioTrack";
    private static final long AUDIO_TRACK_THREAD_JOIN_TIMEOUT_MS = 2000L;

    private final AudioManager audioManager;
    private final AudioTrackErrorCallback errorCallback;
    private final AudioTrackStateCallback stateCallback;
    private int streamType = AudioManager.STREAM_VOICE_CALL;
    private AudioTrack audioTrack;
    private AudioTrackThread audioThread;

    WebRtcAudioTrack(AudioManager audioManager, AudioTrackErrorCallback errorCallback,
                     AudioTrackStateCallback stateCallback) {
        this.audioManager = audioManager;
        this.errorCallback = errorCallback;
        this.stateCallback = stateCallback;
    }

    /**
     * STREAM_VOICE_CALL or STREAM_MUSIC; takes effect at the next start.
     */
    void setStreamType(int streamType) {
        HiCloudLog.d(TAG, "setStreamType:" + streamType);
        this.streamType = streamType;
    }

    @Override
    boolean setStreamVolume(int volume) {
        if (audioManager == null || audioManager.isVolumeFixed()) {
            return false;
        }
        audioManager.setStreamVolume(streamType, volume, 0);
        return true;
    }

    @Override
    int getStreamMaxVolume() {
        return audioManager != null ? audioManager.getStreamMaxVolume(streamType) : -1;
    }

    @Override
    int getStreamVolume() {
        return audioManager != null ? audioManager.getStreamVolume(streamType) : -1;
    }

    @Override
    boolean startPlayout() {
        if (audioThread != null) {
            return true;
        }
        if (sampleRate <= 0 || channels <= 0) {
            reportInitError("playout not initialized: " + sampleRate + "/" + channels);
            return false;
        }
        int channelConfig = channels == 1 ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO;
        int minBufferSize = AudioTrack.getMinBufferSize(sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT);
        // The buffer holds the configured latency, and at least what the platform asks for.
        int latencyBytes = sampleRate * channels * (BITS_PER_SAMPLE / 8) / 1000 * getLatency();
        int bufferSize = Math.max(minBufferSize, latencyBytes);
        HiCloudLog.d(TAG, "startPlayout stream:" + streamType + " rate:" + sampleRate + " buffer:" + bufferSize);
        try {
            audioTrack = new AudioTrack.Builder()
                    .setAudioAttributes(new AudioAttributes.Builder()
                            .setLegacyStreamType(streamType)
                            .build())
                    .setAudioFormat(new AudioFormat.Builder()
                            .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                            .setSampleRate(sampleRate)
                            .setChannelMask(channelConfig)
                            .build())
                    .setBufferSizeInBytes(bufferSize)
                    .setTransferMode(AudioTrack.MODE_STREAM)
                    .build();
        } catch (IllegalArgumentException | UnsupportedOperationException e) {
            reportInitError("AudioTrack ctor error: " + e.getMessage());
            releaseAudioTrack();
            return false;
        }
        if (audioTrack.getState() != AudioTrack.STATE_INITIALIZED) {
            reportInitError("Initialization of audio track failed.");
            releaseAudioTrack();
            return false;
        }
        try {
            audioTrack.play();
        } catch (IllegalStateException e) {
            reportStartError(AudioTrackStartErrorCode.AUDIO_TRACK_START_EXCEPTION,
                    "AudioTrack.play failed: " + e.getMessage());
            releaseAudioTrack();
            return false;
        }
        if (audioTrack.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) {
            reportStartError(AudioTrackStartErrorCode.AUDIO_TRACK_START_STATE_MISMATCH,
                    "AudioTrack.play failed - incorrect state :" + audioTrack.getPlayState());
            releaseAudioTrack();
            return false;
        }
        audioThread = new AudioTrackThread("AudioTrackJavaThread");
        audioThread.start();
        if (stateCallback != null) {
            stateCallback.onWebRtcAudioTrackStart();
        }
        return true;
    }

    @Override
    boolean stopPlayout() {
        if (audioThread == null) {
            return true;
        }
        audioThread.stopThread();
        try {
            audioThread.join(AUDIO_TRACK_THREAD_JOIN_TIMEOUT_MS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (audioThread.isAlive()) {
            HiCloudLog.e(TAG, "Join of AudioTrackJavaThread timed out");
        }
        audioThread = null;
        releaseAudioTrack();
        if (stateCallback != null) {
            stateCallback.onWebRtcAudioTrackStop();
        }
        return true;
    }

    @Override
    int GetPlayoutUnderrunCount() {
        if (audioTrack != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return audioTrack.getUnderrunCount();
        }
        return -1;
    }

    private void releaseAudioTrack() {
        if (audioTrack != null) {
            audioTrack.release();
            audioTrack = null;
        }
    }

    private void reportInitError(String errorMessage) {
        HiCloudLog.e(TAG, "Init playout error: " + errorMessage);
        if (errorCallback != null) {
            errorCallback.onWebRtcAudioTrackInitError(errorMessage);
        }
    }

    private void reportStartError(AudioTrackStartErrorCode errorCode, String errorMessage) {
        HiCloudLog.e(TAG, "Start playout error: " + errorCode + ". " + errorMessage);
        if (errorCallback != null) {
            errorCallback.onWebRtcAudioTrackStartError(errorCode, errorMessage);
        }
    }

    private void reportError(String errorMessage) {
        HiCloudLog.e(TAG, "Run-time playback error: " + errorMessage);
        if (errorCallback != null) {
            errorCallback.onWebRtcAudioTrackError(errorMessage);
        }
    }

    private class AudioTrackThread extends Thread {
        private volatile boolean keepAlive = true;

        AudioTrackThread(String name) {
            super(name);
        }

        @Override
        public void run() {
            Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
            AudioTrack track = audioTrack;
            ByteBuffer buffer = emptyBytes;
            int size = buffer.capacity();
            ByteBuffer silence = ByteBuffer.allocateDirect(size);
            while (keepAlive) {
                ByteBuffer out = speakerMute ? silence : buffer;
                out.rewind();
                int bytesWritten = track.write(out, size, AudioTrack.WRITE_BLOCKING);
                if (bytesWritten != size) {
                    HiCloudLog.e(TAG, "AudioTrack.write played invalid number of bytes: " + bytesWritten);
                    if (bytesWritten < 0) {
                        keepAlive = false;
                        reportError("AudioTrack.write failed: " + bytesWritten);
                    }
                }
            }
            try {
                track.stop();
            } catch (IllegalStateException e) {
                HiCloudLog.e(TAG, "AudioTrack.stop failed: " + e.getMessage());
            }
        }

        void stopThread() {
            keepAlive = false;
        }
    }
}
