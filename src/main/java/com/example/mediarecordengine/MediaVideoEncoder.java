/*
 * Encodes raw YUV frames into AVC or HEVC on its own handler thread and passes compressed frames
 * and the output format to a MediaRecord. prepare starts the thread and start posts execute, which
 * creates and configures the codec, then repeatedly drains frames queued by processPreviewFrame
 * into encode until stop is called and the queue is empty, and finally releases the codec. encode
 * feeds one frame in and drains every output buffer that is ready. unInit stops the thread.
 */
package com.example.mediarecordengine;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.util.Log;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.LinkedList;
import java.util.Queue;

public final class MediaVideoEncoder extends MediaRecordThread {
    private static final String TAG = "MediaVideoEncoder";
    private static final String FORMAT_AVC = "video/avc";
    private static final String FORMAT_HEVC = "video/hevc";
    /**
     * Frame rate and key frame interval in seconds written into the encoder format; these values
     * ask for one key frame per second, about every 25 frames.
     */
    private static final int KEY_FRAME_RATE = 25;
    private static final int KEY_I_FRAME_INTERVAL = 1;
    private static final int TIMEOUT_USEC = 10000;// 编码超时时长 10ms

    // 视频编码器
    private MediaCodec videoEncoder = null;
    private MediaRecord mediaRecord;
    private int width;
    private int height;
    private int bitRate;
    private String mimeType;
    private Queue<YUVFrame> mCachedVideoFrames;
    /**
     * Volatile flag written by caller threads and read by the encode loop; it gates both frame
     * intake and the loop's exit.
     */
    private volatile boolean isCodecStarted;


    /**
     * Reused for every dequeueOutputBuffer call, so its fields are copied before a frame is handed
     * on.
     */
    MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();

    public MediaVideoEncoder(MediaRecord mediaRecord, int width, int height, int bitRate, int encoderType) {
        this.mediaRecord = mediaRecord;
        this.width = width;
        this.height = height;
        this.bitRate = bitRate;
        // 2 为HEVC，其余按AVC处理
        if (encoderType == MediaRecordEngine.FORMAT_H265) {
            mimeType = FORMAT_HEVC;
        } else {
            mimeType = FORMAT_AVC;
        }

        mCachedVideoFrames = new LinkedList<>();
        isCodecStarted = false;

        // Only logs every codec on the device and whether it encodes; the actual choice is made by
        // createEncoderByType.
        MediaCodecList codeclist = new MediaCodecList(MediaCodecList.ALL_CODECS);
        MediaCodecInfo[] codecInfos = codeclist.getCodecInfos();
        for (MediaCodecInfo codecInfo : codecInfos) {
            Log.d(TAG, "codec info " + codecInfo.getName() + codecInfo.isEncoder());
        }
    }

    public void prepare() {
        startThread();
    }

    public void unInit() {
        stopThread();
    }

    public void start() {
        // The flag is set before posting so frames are accepted at once and execute's loop does
        // not exit on its first check.
        isCodecStarted = true;
        startRunnable();
    }

    public void stop() {
        // Frames already queued are still encoded; execute exits only after the queue drains.
        isCodecStarted = false;
    }

    /**
     * 视频数据接口
     */
    public void processPreviewFrame(YUVFrame yuvFrame) {
        // Frames arriving while stopped are dropped.
        if (isCodecStarted) {
            synchronized (mCachedVideoFrames) {
                mCachedVideoFrames.offer(yuvFrame);
            }
        }
    }

    @Override
    protected void execute() {
        // If creation fails videoEncoder stays null, and queued frames are polled and discarded
        // without encoding.
        startCodec();
        while (isCodecStarted || !mCachedVideoFrames.isEmpty()) {
            while (!mCachedVideoFrames.isEmpty()) {
                YUVFrame frame;
                synchronized (mCachedVideoFrames) {
                    frame = mCachedVideoFrames.poll();
                }
                if (frame != null && videoEncoder != null) {
                    encode(frame);
                }
            }
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // Discards anything queued after the loop's last check.
        mCachedVideoFrames.clear();
        stopCodec();
    }

    private void encode(YUVFrame yuvFrame) {
        Log.d(TAG, "encode: " + yuvFrame.timestampUs);
        // If no input buffer frees up within 10 ms this frame is not queued, but output is still
        // drained below.
        int inputIndex = videoEncoder.dequeueInputBuffer(TIMEOUT_USEC);
        if (inputIndex >= 0) {
            ByteBuffer inputBuffer = videoEncoder.getInputBuffer(inputIndex);
            inputBuffer.clear();
            Log.d(TAG, "addVideoFrames encode: inputBuffer" + inputBuffer.limit() + " " + inputBuffer.position());
            Log.d(TAG, "addVideoFrames encode: yuvData" + yuvFrame.yuvData.length);
            if (inputBuffer != null) {
                inputBuffer.put(yuvFrame.yuvData);
            }
            // The whole YUV array is submitted with zero flags, and the frame's own timestamp
            // becomes its presentation time.
            videoEncoder.queueInputBuffer(inputIndex, 0, yuvFrame.yuvData.length, yuvFrame.timestampUs, 0);
        }

        int encoderStatus = videoEncoder.dequeueOutputBuffer(bufferInfo, TIMEOUT_USEC);
        // The output format is handed over on a format change only while the recorder has none
        // yet.
        if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED && !mediaRecord.hasVideoFormat()) {
            mediaRecord.setVideoFormat(videoEncoder.getOutputFormat());
        }

        Log.d(TAG, "addVideoFrames encode: encoderStatus" + encoderStatus);

        // Negative statuses such as try-again or format-changed end the drain; every non-negative
        // index is released back to the codec.
        while (encoderStatus >= 0) {
            ByteBuffer outputBuffer = videoEncoder.getOutputBuffer(encoderStatus);
            // Codec config data is given size zero so it is not passed on as a frame; the output
            // format also carries that codec-specific data.
            if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                bufferInfo.size = 0;
            }
            if (bufferInfo.size > 0) {
                outputBuffer.position(bufferInfo.offset);
                outputBuffer.limit(bufferInfo.offset + bufferInfo.size);
                Log.d(TAG, "addVideoFrames encode: " + bufferInfo.presentationTimeUs);
                // Data and BufferInfo are copied because the output buffer returns to the codec
                // and bufferInfo is reused on the next dequeue.
                ByteBuffer tempbuf = ByteBuffer.allocate(bufferInfo.size);
                tempbuf.put(outputBuffer);
                MediaCodec.BufferInfo temp = new MediaCodec.BufferInfo();
                temp.presentationTimeUs = bufferInfo.presentationTimeUs;
                temp.flags = bufferInfo.flags;
                temp.offset = bufferInfo.offset;
                temp.size = bufferInfo.size;

                CacheAVFrame aVFrame = new CacheAVFrame(
                        tempbuf,
                        temp,
                        CacheAVFrame.TRACK_TYPE_VIDEO);
                mediaRecord.addVideoFrames(aVFrame);
            }
            videoEncoder.releaseOutputBuffer(encoderStatus, false);
            encoderStatus = videoEncoder.dequeueOutputBuffer(bufferInfo, TIMEOUT_USEC);

            if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED && !mediaRecord.hasVideoFormat()) {
                mediaRecord.setVideoFormat(videoEncoder.getOutputFormat());
            }
        }
    }


    private void stopCodec() {
        if (videoEncoder != null) {
            videoEncoder.stop();
        }
        try {
            if (videoEncoder != null) {
                videoEncoder.release();
                videoEncoder = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startCodec() {
        Log.d(TAG, "startCodec  bitRate " + bitRate);
        try {
            videoEncoder = MediaCodec.createEncoderByType(mimeType);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (videoEncoder == null) {
            return;
        }
        MediaFormat format = MediaFormat.createVideoFormat(mimeType, width, height);

        // yuvData is expected in YUV420 semi-planar layout at width by height.
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
        // Constant bitrate at the caller's bitRate; HEVC uses Main profile and AVC uses High.
        format.setInteger(MediaFormat.KEY_BITRATE_MODE, MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CBR);

        int profile;
        if (mimeType.equals(FORMAT_HEVC)) {
            profile = MediaCodecInfo.CodecProfileLevel.HEVCProfileMain;
        } else {
            profile = MediaCodecInfo.CodecProfileLevel.AVCProfileHigh;
        }

        format.setInteger(MediaFormat.KEY_PROFILE, profile);
        format.setInteger("frame-rate", KEY_FRAME_RATE);
        format.setInteger("i-frame-interval", KEY_I_FRAME_INTERVAL);
        // No surface or crypto is attached; input arrives through byte buffers in encode.
        videoEncoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        videoEncoder.start();
    }
}
