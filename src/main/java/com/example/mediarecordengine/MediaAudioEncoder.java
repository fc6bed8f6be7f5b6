/*
 * Encodes queued PCM frames to mono AAC-LC at 16 kHz and 64 kbit/s, and passes each encoded chunk
 * to MediaRecord as a CacheAVFrame in its own buffer. Producers call addAudioFrames, which queues
 * a frame only while the encoder is started. The thread in execute starts the codec, takes one
 * frame at a time, and sleeps 30 ms whenever the queue is empty. After stop clears the flag,
 * encoding goes on until the queue drains, and then the codec is stopped and released. The first
 * output format the codec reports is handed to MediaRecord once, guarded by hasAudioFormat.
 */
package com.example.mediarecordengine;

import android.media.AudioFormat;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.util.Log;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.LinkedList;
import java.util.Queue;

public final class MediaAudioEncoder extends MediaRecordThread {
    private static final String TAG = "MediaAudioEncoder";

    private static final String AUDIO_MIME_TYPE = "audio/mp4a-latm";
    private static final int BIT_RATE = 64000;
    private static final int TIMEOUT_USEC = 10000;

    private MediaRecord mediaRecord = null;
    private MediaCodec audioCodec = null;
    private Queue<PCMFrame> cachedAudioFrames = null;
    /**
     * Set and cleared on the caller's thread and read by the encode loop.
     */
    private volatile boolean isAudioCodecStarted = false;
    /**
     * Reused by every dequeueOutputBuffer call, which is why encode copies it before passing a
     * frame on.
     */
    MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();


    public MediaAudioEncoder(MediaRecord record){
        this.mediaRecord = record;
        cachedAudioFrames = new LinkedList<>();
    }


    public void prepare(){
        startThread();
    }

    public void unInit(){
        stopThread();
    }

    public void start() {
        isAudioCodecStarted = true;
        startRunnable();
    }

    public void stop() {
        isAudioCodecStarted = false;
    }

    /**
     * The frame is queued by reference, so its buffer must not be refilled before encode consumes
     * it. Frames offered after stop are ignored.
     */
    public void addAudioFrames(PCMFrame pcmframe) {
        if (isAudioCodecStarted) {
            // The LinkedList is shared between the producer thread and the encode thread, so both
            // offer and poll lock it.
            synchronized (cachedAudioFrames){
                cachedAudioFrames.offer(pcmframe);
            }
        }
    }

    @Override
    protected void execute() {
        startAudioCodec();

        while (true){

            if (cachedAudioFrames.isEmpty()) {
                try {
                    Thread.sleep(30);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // The loop exits only when the encoder is stopped and the queue is empty, so
                // frames queued before stop are still encoded.
                if (!isAudioCodecStarted && cachedAudioFrames.isEmpty()){
                    stopAudioCodec();
                    break;
                }
                continue;
            }
            PCMFrame pcmframe = null;
            synchronized (cachedAudioFrames){
                pcmframe = cachedAudioFrames.poll();
            }
            if (pcmframe!= null){
                encode(pcmframe);
            }
        }
    }
    /**
     * Feeds one frame into the codec, then drains every output buffer that is ready at that
     * moment.
     */
    private void  encode(PCMFrame pcmframe){
        if (pcmframe == null){
            return;
        }

        final ByteBuffer[] inputBuffers = audioCodec.getInputBuffers();
        // Waits up to 10 ms (10000 µs) for a free input buffer; if none frees in time, this frame
        // is not queued and only the output side is drained.
        final int inputBufferIndex = audioCodec.dequeueInputBuffer(TIMEOUT_USEC);
        if (inputBufferIndex >= 0) {
            final ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];
            inputBuffer.clear();
            Log.d(TAG, "ainputBuffer " + inputBuffer.limit() + " " + inputBuffer.position());
            Log.d(TAG, "pcmFrame.buffer " + pcmframe.buffer.length);
            if (inputBuffer != null) {
                // The whole array is copied regardless of readBytes; the size passed to
                // queueInputBuffer limits how much of it the codec reads.
                inputBuffer.put(pcmframe.buffer);
            }
            // A non-positive count, such as an AudioRecord error code, is sent as an empty
            // end-of-stream buffer.
            if (pcmframe.readBytes <= 0) {
                audioCodec.queueInputBuffer(inputBufferIndex, 0, 0, pcmframe.timeStampUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            } else {
                audioCodec.queueInputBuffer(inputBufferIndex, 0, pcmframe.readBytes, pcmframe.timeStampUs, 0);
            }
        }



        int encoderStatus = audioCodec.dequeueOutputBuffer(bufferInfo, TIMEOUT_USEC);
        // The format-changed status comes before the first encoded data; only the first such
        // format is given to MediaRecord.
        if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED && !mediaRecord.hasAudioFormat()) {
            mediaRecord.setAudioFormat(audioCodec.getOutputFormat());
        }

        // Drains while the status is a buffer index; a try-later or format-changed status ends the
        // loop until the next call.
        while (encoderStatus >= 0) {
            final ByteBuffer encodeData = audioCodec.getOutputBuffer(encoderStatus);
            // Codec-config data is zeroed out so it is not forwarded as a sample; the output
            // format taken above carries it instead.
            if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0)
                bufferInfo.size = 0;

            if (bufferInfo.size > 0) {

                // Narrows the view to the valid region; for example, offset 0 and size 200 gives
                // position 0 and limit 200.
                encodeData.position(bufferInfo.offset);
                encodeData.limit(bufferInfo.offset + bufferInfo.size);

                // The copy is needed because the codec buffer goes back to the codec below and can
                // be overwritten.
                ByteBuffer tempbuf  = ByteBuffer.allocate(bufferInfo.size);
                tempbuf.put(encodeData);

                // A fresh BufferInfo because the shared bufferInfo field is overwritten by the
                // next dequeue.
                MediaCodec.BufferInfo temp = new MediaCodec.BufferInfo();
                temp.set(bufferInfo.offset,bufferInfo.size,bufferInfo.presentationTimeUs,bufferInfo.flags);
                mediaRecord.addAudioFrames(new CacheAVFrame(tempbuf, temp, CacheAVFrame.TRACK_TYPE_AUDIO));
            }

            audioCodec.releaseOutputBuffer(encoderStatus, false);

            encoderStatus = audioCodec.dequeueOutputBuffer(bufferInfo, TIMEOUT_USEC);
            if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED && !mediaRecord.hasAudioFormat()) {
                mediaRecord.setAudioFormat(audioCodec.getOutputFormat());
            }
        }
    }

    /**
     * Configures mono AAC-LC at the capture rate of AudioRecordEngine. On IOException the error is
     * only printed and audioCodec stays null.
     */
    private void startAudioCodec(){
        MediaFormat audioFormat = MediaFormat.createAudioFormat(AUDIO_MIME_TYPE, AudioRecordEngine.SAMPLE_RATE, 1);
        audioFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        audioFormat.setInteger(MediaFormat.KEY_CHANNEL_MASK, AudioFormat.CHANNEL_IN_MONO);
        audioFormat.setInteger(MediaFormat.KEY_BIT_RATE, BIT_RATE);
        audioFormat.setInteger(MediaFormat.KEY_CHANNEL_COUNT, 1);
        Log.i(TAG, "format: " + audioFormat);
        try {
            audioCodec = MediaCodec.createEncoderByType(AUDIO_MIME_TYPE);
            audioCodec.configure(audioFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            audioCodec.start();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Drops any frames left in the queue, then stops and releases the codec.
     */
    private void stopAudioCodec() {
        cachedAudioFrames.clear();

        if (audioCodec != null) {
            audioCodec.stop();
        }
        try {
            if (audioCodec != null) {
                audioCodec.release();
                audioCodec = null;
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }

    }
}
