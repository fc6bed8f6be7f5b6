/*
 * Captures 16 kHz mono 16-bit PCM from the camcorder audio source and passes each read chunk to an
 * IAudioFrame listener. start sets the running flag and calls startRunnable; execute then opens
 * the recorder, fills a pool of reusable PCMFrame buffers, and reads into them in rotation. The
 * loop ends when stop clears the flag or a read returns a negative count, and the recorder is then
 * released. Frames are reused, so a listener that holds a frame across 100 reads sees its contents
 * overwritten.
 */
package com.example.mediarecordengine;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class AudioRecordEngine extends MediaRecordThread {
    private static final String TAG = "AudioRecordEngine";
    public static final int SAMPLE_RATE = 16000;
    private static final int INITIAL_CAPACITY = 100;

    private AudioRecord audioRecord = null;
    private List<PCMFrame> cachedAudioFrames = new ArrayList<>(INITIAL_CAPACITY);
    /**
     * Written by start and stop on the caller's thread and read by the capture loop, so volatile
     * is what lets a stop call end the loop.
     */
    private volatile boolean isAudioRecordStarted = false;
    private int bufferSizeInBytes;
    /**
     * Pool slot to fill next; it wraps at INITIAL_CAPACITY.
     */
    private int index;
    private IAudioFrame iAudioFrame = null;

    public final void initiate() {
        startThread();
    }

    public void unInitiate() {
        stopThread();
    }

    public void start() {
        isAudioRecordStarted = true;
        startRunnable();
    }

    public void stop() {
        isAudioRecordStarted = false;
    }

    public void setOnAudioFrame(IAudioFrame audioFrame) {
        this.iAudioFrame = audioFrame;
    }

    @Override
    protected void execute() {
        // Urgent audio priority helps reads keep pace with the recorder so its internal buffer
        // does not overflow.
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);

        startAudioRecorder();
        // If startAudioRecorder failed it has already cleared the flag, so the loop is skipped and
        // only the release below runs.
        while (isAudioRecordStarted) {
            PCMFrame pcmFrame = cachedAudioFrames.get(index);
            ++index;
            // Round-robin over the pool: after slot 99, index becomes 100 and then 0.
            index = index % INITIAL_CAPACITY;
            // read blocks until data arrives and returns the byte count, or a negative error code,
            // which is stored in the frame as is.
            pcmFrame.readBytes = audioRecord.read(pcmFrame.buffer, 0, bufferSizeInBytes);
            android.util.Log.d(TAG, "startAudioRecorder: mAudioRecord  pcmFrame.readBytes"+pcmFrame.readBytes
                    +"  "+bufferSizeInBytes);
            if (iAudioFrame != null) {
                // Microsecond timestamp from the monotonic clock, taken after the read returns
                // rather than when the samples were captured.
                pcmFrame.timeStampUs = (System.nanoTime() / 1000);
                iAudioFrame.onAudioFrame(pcmFrame);
            }
            // The failed frame has already gone to the listener, so a listener sees a non-positive
            // readBytes as the last frame; MediaAudioEncoder.encode turns that into end of stream.
            if (pcmFrame.readBytes < 0) {
                break;
            }
        }

        stopAudioRecorder();

    }
    private boolean startAudioRecorder() {

        int minBufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        android.util.Log.d(TAG, "startAudioRecorder: mAudioRecord minBufferSize"+minBufferSize);

        // This fixed size replaces the minimum logged above and is used both as the recorder's
        // buffer and as each frame's size: 2048 bytes is 1024 samples, or 64 ms at 16 kHz. If it
        // is below the device minimum, construction fails and the state check below catches it.
        bufferSizeInBytes = 2048;
        android.util.Log.d(TAG, "startAudioRecorder: mAudioRecord bufferSizeInBytes"+bufferSizeInBytes);
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.CAMCORDER, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSizeInBytes);
        if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            android.util.Log.d(TAG, "startAudioRecorder: mAudioRecord init failed");
            isAudioRecordStarted = false;
            return false;
        }

        // The pool is allocated only after the recorder initialised, with one 2048-byte array per
        // frame.
        for (int i = 0; i < INITIAL_CAPACITY; ++i) {
            byte[] byteBuffer = new byte[bufferSizeInBytes];
            PCMFrame pcmFrame = new PCMFrame(byteBuffer, 0 , 0);
            cachedAudioFrames.add(pcmFrame);
        }

        index = 0;

        audioRecord.startRecording();
        return true;
    }
    /**
     * stop is called only on an initialised recorder because AudioRecord.stop throws
     * IllegalStateException otherwise; release and nulling run in both cases.
     */
    private void stopAudioRecorder() {
        if (audioRecord != null) {
            if (audioRecord.getState() == AudioRecord.STATE_INITIALIZED) audioRecord.stop();
            audioRecord.release();
            audioRecord = null;
        }
    }

    /**
     * Called on the capture thread once per read; the frame belongs to the engine's pool and is
     * refilled later.
     */
    public interface IAudioFrame {
        void onAudioFrame(PCMFrame pcmFrame);
    }
}
