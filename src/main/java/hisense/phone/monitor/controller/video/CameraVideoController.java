package hisense.phone.monitor.controller.video;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Bundle;
import android.view.Surface;

import com.example.mediarecordengine.MediaPrerecordEx;

import hisense.phone.monitor.camera.CameraHolder;
import hisense.phone.monitor.configuration.VideoConfiguration;
import hisense.phone.monitor.utils.SopCastLog;
import hisense.phone.monitor.video.MyRenderer;
import hisense.phone.monitor.video.OnVideoEncodeListener;

import java.nio.ByteBuffer;

/**
 * Encodes what MyRenderer draws: the encoder's input Surface goes to the renderer, which draws
 * each camera frame (with the watermark) into it. Encoded buffers go to the listener and to the
 * MP4 pre-record engine of CameraHolder.
 */
public class CameraVideoController implements IVideoController {
    private static final String TAG = "CameraVideoController";
    private final MyRenderer mRenderer;
    private VideoConfiguration mConfiguration = VideoConfiguration.createDefault();
    private volatile OnVideoEncodeListener mListener;
    private MediaCodec mEncoder;
    private Thread mDrainThread;
    private volatile boolean mRunning;

    public CameraVideoController(MyRenderer renderer) {
        mRenderer = renderer;
    }

    @Override
    public void setVideoConfiguration(VideoConfiguration configuration) {
        mConfiguration = configuration;
    }

    @Override
    public void setVideoEncoderListener(OnVideoEncodeListener listener) {
        mListener = listener;
    }

    @Override
    public synchronized void start() {
        if (mRunning) return;
        try {
            MediaFormat format = MediaFormat.createVideoFormat(mConfiguration.mime, mConfiguration.width, mConfiguration.height);
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
            format.setInteger(MediaFormat.KEY_BIT_RATE, mConfiguration.maxBps * 1000);
            format.setInteger(MediaFormat.KEY_FRAME_RATE, mConfiguration.fps);
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, mConfiguration.ifi);
            mEncoder = MediaCodec.createEncoderByType(mConfiguration.mime);
            mEncoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            Surface surface = mEncoder.createInputSurface();
            mEncoder.start();
            mRenderer.setVideoEncoderSurface(surface, mConfiguration.width, mConfiguration.height);
        } catch (Exception e) {
            SopCastLog.e(TAG, "video encoder start failed: " + e.getMessage());
            release();
            return;
        }
        mRunning = true;
        final MediaCodec encoder = mEncoder;
        mDrainThread = new Thread(new Runnable() {
            @Override
            public void run() {
                drain(encoder);
            }
        }, "VideoEncoder");
        mDrainThread.start();
    }

    private void drain(MediaCodec encoder) {
        MediaCodec.BufferInfo bi = new MediaCodec.BufferInfo();
        while (mRunning) {
            int index;
            try {
                index = encoder.dequeueOutputBuffer(bi, 10000);
            } catch (IllegalStateException e) {
                break;
            }
            MediaPrerecordEx prerecord = CameraHolder.instance().getPreRecordEx();
            if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                if (prerecord != null) prerecord.setVideoFormat(encoder.getOutputFormat());
            } else if (index >= 0) {
                ByteBuffer bb = encoder.getOutputBuffer(index);
                if (bb != null && bi.size > 0) {
                    OnVideoEncodeListener listener = mListener;
                    if (listener != null) listener.onVideoEncode(bb.duplicate(), copy(bi));
                    if (prerecord != null && (bi.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0) {
                        prerecord.onVideoData(copyData(bb, bi), copy(bi));
                    }
                }
                encoder.releaseOutputBuffer(index, false);
            }
        }
    }

    /** A copy of the buffer info, for handing on while the codec reuses its own. */
    public static MediaCodec.BufferInfo copy(MediaCodec.BufferInfo bi) {
        MediaCodec.BufferInfo c = new MediaCodec.BufferInfo();
        c.set(bi.offset, bi.size, bi.presentationTimeUs, bi.flags);
        return c;
    }

    /** A copy of the buffer's data at the same offset, for consumers that read it later. */
    public static ByteBuffer copyData(ByteBuffer bb, MediaCodec.BufferInfo bi) {
        ByteBuffer src = bb.duplicate();
        src.position(bi.offset);
        src.limit(bi.offset + bi.size);
        ByteBuffer out = ByteBuffer.allocate(bi.offset + bi.size);
        out.position(bi.offset);
        out.put(src);
        out.position(bi.offset);
        return out;
    }

    @Override
    public synchronized void stop() {
        mRunning = false;
        mRenderer.setVideoEncoderSurface(null, 0, 0);
        join(mDrainThread);
        mDrainThread = null;
        release();
    }

    private void release() {
        releaseEncoder(mEncoder);
        mEncoder = null;
    }

    /** Waits briefly for a worker that was told to end. */
    public static void join(Thread thread) {
        if (thread == null) return;
        try {
            thread.join(500);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public static void releaseEncoder(MediaCodec encoder) {
        if (encoder == null) return;
        try {
            encoder.stop();
        } catch (IllegalStateException ignored) {
        }
        encoder.release();
    }

    @Override
    public void pause() {
        mRenderer.setEncodePaused(true);
    }

    @Override
    public void resume() {
        mRenderer.setEncodePaused(false);
    }

    @Override
    public synchronized boolean setVideoBps(int bps) {
        if (mEncoder == null) return false;
        Bundle params = new Bundle();
        params.putInt(MediaCodec.PARAMETER_KEY_VIDEO_BITRATE, bps * 1000);
        try {
            mEncoder.setParameters(params);
            return true;
        } catch (IllegalStateException e) {
            return false;
        }
    }
}
