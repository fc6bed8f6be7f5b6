/*
 * Turns frames pushed by the application into WebRTC capture frames, routed by pixel format. AVC
 * packets go to a dedicated input thread, which checks the packet size and queues the packet in a
 * bounded queue. The decoder pulls from that queue through onInputData; its output arrives through
 * the SurfaceTexture listener when a surface is used, or else through onOutputData. RGBA32 and
 * Bitmap frames are uploaded to a GL texture on the capture thread, one pending frame at a time.
 * NV21 and I420 frames are wrapped and delivered directly. stopInternal resets all per-session
 * state, so the next start behaves like the first.
 */
package com.zalmevik.hirtc.android.kit;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.os.Handler;
import android.os.SystemClock;
import android.view.Surface;

import androidx.annotation.NonNull;

import com.zalmevik.hirtc.android.kit.engine.HiCloudRTCBase;

import java.nio.ByteBuffer;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.webrtc.GlTextureFrameBuffer;
import org.webrtc.JavaI420Buffer;
import org.webrtc.NV21Buffer;
import org.webrtc.TextureBufferImpl;
import org.webrtc.VideoFrame;
import org.webrtc.YuvConverter;

public class CustomVideoCapture extends HiCloudCapture implements HiCloudDecoder.DecoderCallback {
    /**
     * Also the value that isScreenCast reports.
     */
    private final boolean isSub;

    /**
     * Constant true: the decoder renders into a Surface built on the capture's SurfaceTexture
     * whenever one exists.
     */
    private final boolean surfaceMode = true;
    private final HiCloudDecoder videoDecoder = new HiCloudDecoder(false);
    /**
     * 记录送入的编码帧宽高
     */
    private int packetWidth;
    /**
     * Zero means no AVC packet has been seen; any later change in size triggers
     * changeCaptureFormat.
     */
    private int packetHeight;

    /**
     * Set when a packet cannot be queued within 300 ms; only an IDR packet arriving while the
     * queue has room clears it.
     */
    private boolean dropping = false;
    /**
     * Holds at most 10 encoded packets between the input thread and the decoder.
     */
    private final LinkedBlockingQueue<HiCloudRTCBase.VideoFrame> frameQueue = new LinkedBlockingQueue<>(10);

    /**
     * Counts packets discarded while dropping; logged and reset on recovery.
     */
    private int droppingCount = 0;
    private final Dumper dumper = new Dumper(false);

    private YuvConverter yuvConverter;
    /**
     * Both GL objects are created lazily in generateFrame on the capture thread and released in
     * stopInternal.
     */
    private GlTextureFrameBuffer frameBuffer;
    /**
     * Newest raw RGBA32 or Bitmap frame waiting for upload; a newer frame replaces it.
     */
    private HiCloudRTCBase.VideoFrame readyFrame;
    /**
     * True from texture delivery until returnFrameTexture runs, so the shared texture is never
     * overwritten while in use.
     */
    private boolean textureBusy;


    /**
     * 编码帧入队使用的单独线程
     */
    private final HiCloudThreadHelper inputThreadHelper;

    public CustomVideoCapture(boolean isSub) {
        super();
        this.isSub = isSub;
        inputThreadHelper = new HiCloudThreadHelper("CustomInput");
    }

    @Override
    protected void startInternal() {
        // The decoder starts only once the base capture has positive width and height.
        tryCreateDecoder();
        dumper.openDump(null);
    }

    @Override
    protected void stopInternal() {
        dumper.closeDump();
        // Resetting packetWidth and packetHeight to 0 makes the next AVC packet start a decoder
        // without counting as a size change.
        frameQueue.clear();
        stopListen();
        videoDecoder.stopDecoder();
        if (frameBuffer != null) {
            frameBuffer.release();
            frameBuffer = null;
        }
        if (yuvConverter != null) {
            yuvConverter.release();
            yuvConverter = null;
        }
        readyFrame = null;
        textureBusy = false;
        dropping = false;
        droppingCount = 0;
        packetWidth = 0;
        packetHeight = 0;
    }

    @Override
    protected void disposeInternal() {

    }

    @Override
    public void changeCaptureFormat(int width, int height, int fps) {
        // Order matters: capture stops, the new size is announced, the surface texture helper is
        // recreated, and capture restarts at the new size.
        executeOnCallerThread(() -> {
            stopCapture();
            notifyResolutionChanged(width, height);
            createSurfaceTextureHelper();
            startCapture(width, height, fps);
        }, true);
    }

    @Override
    public boolean isScreenCast() {
        return isSub;
    }

    /**
     * 送入一帧视频数据
     *
     * @param frame 视频帧
     */
    public void putPacket(HiCloudRTCBase.VideoFrame frame) {
        // Bitmap类没有data数据，而是直接交给了bitmap字段
        if (frame == null || (frame.data == null && frame.videoFormat != HiCloudRTCBase.VideoPixelFormat.Bitmap)) {
            HiCloudLog.e(TAG, "putPacket: invalid frame");
            return;
        }
        // A Bitmap frame without a bitmap is rejected, just as a data frame without data is.
        if (frame.bitmap == null && frame.videoFormat == HiCloudRTCBase.VideoPixelFormat.Bitmap) {
            HiCloudLog.e(TAG, "putPacket: invalid frame");
            return;
        }
        inputFrame();

        // Only NV21 and I420 are handled in putRawVideo; any other remaining format is logged
        // there and dropped.
        if (frame.videoFormat == HiCloudRTCBase.VideoPixelFormat.AVC) {
            putEncodedVideo(frame);
        } else if (frame.videoFormat == HiCloudRTCBase.VideoPixelFormat.Bitmap
                || frame.videoFormat == HiCloudRTCBase.VideoPixelFormat.RGBA32) {
            putRawVideoToTexture(frame);
        } else {
            putRawVideo(frame);
        }
    }

    private void frameToQ(@NonNull HiCloudRTCBase.VideoFrame frame) {
        int types = H264Parser.parseStream(frame.data);
        // Counts as IDR only when both of the two lowest bits of the parser's flags are set.
        boolean idrFrame = ((types & 1) == 1) && ((types & 2) == 2);
        try {
            boolean isFull = frameQueue.remainingCapacity() <= 0;
            // 丢帧状态下只有遇到关键帧且队列未满时才恢复入队
            if (idrFrame && !isFull) {
                HiCloudLog.d(TAG, "dropped Count:" + droppingCount);
                dropping = false;
                droppingCount = 0;
            } else {
                if (dropping) {
                    droppingCount++;
                    return;
                }
            }
            long start = SystemClock.elapsedRealtime();
            // Blocks the input thread for up to 300 ms. On timeout, later non-IDR packets are
            // discarded, so the decoder next resumes from a key frame.
            boolean added = frameQueue.offer(frame, 300, TimeUnit.MILLISECONDS);
            if (!added) {
                dropping = true;
                droppingCount++;
            }
            long wait = SystemClock.elapsedRealtime() - start;
            // Only waits longer than 10 ms are logged.
            if (wait > 10) {
                HiCloudLog.i(TAG, "putEncodedVideo wait:" + wait + ", full:" + isFull);
            }
        } catch (Exception ex) {
            // An interrupted offer loses this packet without setting dropping.
            HiCloudLog.w(TAG, "putEncodedVideo exception:" + ex);
        }
    }

    /**
     * 在输入线程上按需创建解码器并将编码帧入队
     *
     * @param frame 视频帧
     */
    private void putEncodedVideo(@NonNull HiCloudRTCBase.VideoFrame frame) {
        inputThreadHelper.postRunnable(() -> {
            // The size check runs first, so a resolution change restarts capture before this
            // packet is queued.
            createVideoDecoder(frame.videoFormat, frame.width, frame.height);
            frameToQ(frame);
        });
    }

    private void tryCreateDecoder() {
        executeOnCaptureThread(() -> {
            // Runs on the capture thread and starts the decoder at most once per session. Without
            // a SurfaceTexture, it is started with a null surface.
            if (!videoDecoder.isStarted() && width > 0 && height > 0) {
                HiCloudLog.d(TAG, "createVideoDecoder:,resolution:" + width + "x" + height);
                MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
                Surface surface = null;
                SurfaceTexture texture = getSurfaceTexture();
                if (surfaceMode && texture != null) {
                    // The texture is sized and the listener attached before the Surface wraps it,
                    // so the first decoded frame reaches captureFrame.
                    setTextureSize(width, height);
                    startListen(this::captureFrame);
                    surface = new Surface(texture);
                }

                videoDecoder.startDecoder(format, surface, this);
                HiCloudLog.d(TAG, "createVideoDecoder successfully:" + videoDecoder);
            }
        });
    }

    private void createVideoDecoder(HiCloudRTCBase.VideoPixelFormat format, int width, int height) {
        if (format == HiCloudRTCBase.VideoPixelFormat.AVC) {
            // On the first packet only the size is recorded. Later, for example 1280x720 to
            // 1920x1080, capture is also restarted at the current fps.
            if (packetWidth != width || packetHeight != height) {
                if (packetWidth != 0 && packetHeight != 0) {
                    HiCloudLog.w(TAG,
                            "parameters changed:" + packetWidth + "x" + packetHeight + "->" + width + "x" + height);
                    changeCaptureFormat(width, height, fps);
                }
                packetWidth = width;
                packetHeight = height;
                tryCreateDecoder();
            }
        } else {
            HiCloudLog.w(TAG, "unknown pixel format:" + format);
        }
    }

    /**
     * 当出现无效帧时一定要释放内存
     *
     * @param frame 视频帧
     */
    private void releaseFrame(HiCloudRTCBase.VideoFrame frame) {
        if (frame != null) {
            // Only bitmaps are recycled; data buffers are left alone.
            if (frame.bitmap != null) {
                frame.bitmap.recycle();
            }
        }
    }

    /**
     * RGBA32或Bitmap帧上传到纹理后交给WebRTC，未能投递时释放该帧
     *
     * @param frame 视频帧
     */
    private void putRawVideoToTexture(@NonNull HiCloudRTCBase.VideoFrame frame) {
        // Any older pending frame is recycled and replaced, so only the newest waits. If the post
        // fails, the new frame's bitmap is recycled here instead.
        boolean success = executeOnCaptureThread(() -> {
            releaseFrame(readyFrame);
            readyFrame = frame;
            generateFrame();
        });
        if (!success) {
            releaseFrame(frame);
        }
    }

    private void generateFrame() {
        // While the texture is busy the frame stays pending; returnFrameTexture retries the
        // upload.
        if (readyFrame == null || textureBusy) {
            return;
        }
        final int width = readyFrame.width;
        final int height = readyFrame.height;
        final ByteBuffer dataBuffer = readyFrame.data;
        final Bitmap bitmap = readyFrame.bitmap;
        final HiCloudRTCBase.VideoPixelFormat videoFormat = readyFrame.videoFormat;

        // Uses the frame's own millisecond timestamp, unlike putRawVideo.
        final long captureTimeNs = TimeUnit.MILLISECONDS.toNanos(readyFrame.timestamp);
        final int rotate = ConversionUtils.toInternalRotation(readyFrame.rotation);
        // Cleared before upload so each pending frame is consumed once.
        readyFrame = null;
        if (yuvConverter == null) {
            yuvConverter = new YuvConverter();
        }
        if (frameBuffer == null) {
            frameBuffer = new GlTextureFrameBuffer(GLES20.GL_RGBA);
        }
        // The texture matches this frame's size before upload.
        frameBuffer.setSize(width, height);

        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer.getFrameBufferId());
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D,
                frameBuffer.getTextureId(), 0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, frameBuffer.getTextureId());
        Matrix transformMatrix = new Matrix();
        if (videoFormat == HiCloudRTCBase.VideoPixelFormat.RGBA32) {
            // The data needs width*height*4 bytes from its current position.
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA,
                    GLES20.GL_UNSIGNED_BYTE, dataBuffer);
        } else if (videoFormat == HiCloudRTCBase.VideoPixelFormat.Bitmap) {
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
            // The bitmap is recycled as soon as its pixels are in the texture.
            bitmap.recycle();
            // Bitmap上传的纹理需要垂直翻转
            transformMatrix.preTranslate(0.5f, 0.5f);
            // The pre-operations give y -> 1 - y about the centre, so texture y 0.25 maps to 0.75.
            transformMatrix.preScale(1f, -1f);
            transformMatrix.preTranslate(-0.5f, -0.5f);
        }
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        // returnFrameTexture is the release callback, so the texture becomes reusable only after
        // every holder releases the frame. The Handler binds to the current thread's looper.
        VideoFrame.TextureBuffer textureBuffer = new TextureBufferImpl(width, height, VideoFrame.TextureBuffer.Type.RGB,
                frameBuffer.getTextureId(), transformMatrix, new Handler(), yuvConverter, this::returnFrameTexture, 0);
        textureBusy = true;
        final VideoFrame videoFrame = new VideoFrame(textureBuffer, rotate, captureTimeNs);
        captureFrame(videoFrame);
        // Drops this method's reference; the texture stays busy until the remaining holders
        // release.
        videoFrame.release();
    }

    private void returnFrameTexture() {
        executeOnCaptureThread(() -> {
            textureBusy = false;
            generateFrame();
        });
    }

    /**
     * 普通的ByteBuffer存储格式会直接转成YUV格式的刷给WebRTC逻辑处理
     *
     * @param frame 视频存储帧
     */
    private void putRawVideo(@NonNull HiCloudRTCBase.VideoFrame frame) {
        executeOnCaptureThread(() -> {
            ByteBuffer byteBuffer = frame.data;
            int rotate = ConversionUtils.toInternalRotation(frame.rotation);
            // The timestamp comes from elapsedRealtime at delivery time; frame.timestamp is
            // ignored on this path.
            long nano = TimeUnit.MILLISECONDS.toNanos(SystemClock.elapsedRealtime());
            VideoFrame captureFrame = null;
            switch (frame.videoFormat) {
                case NV21: {
                    // NV21 size is width*height*3/2, so 640x480 gives 460800 bytes. The rewinds
                    // leave the caller's buffer at position 0.
                    byte[] bytes = new byte[frame.width * frame.height * 3 / 2];
                    byteBuffer.rewind();
                    byteBuffer.get(bytes);
                    byteBuffer.rewind();

                    VideoFrame.Buffer videoBuffer = new NV21Buffer(bytes, frame.width, frame.height, () -> {
                    });
                    captureFrame = new VideoFrame(videoBuffer, rotate, nano);
                    dumper.dumpData(bytes);
                    break;
                }
                case I420: {
                    // Assumes tightly packed planes. For 640x480, Y is 307200 bytes, and U and V
                    // are 76800 each, starting at 307200 and 384000.
                    int strideU = frame.width >> 1;
                    int strideV = frame.width >> 1;
                    int sizeY = frame.width * frame.height;
                    int sizeU = sizeY >> 2;
                    int sizeV = sizeY >> 2;
                    byteBuffer.position(0);
                    byteBuffer.limit(sizeY);
                    ByteBuffer bufferY = byteBuffer.slice();
                    byteBuffer.position(sizeY);
                    byteBuffer.limit(sizeY + sizeU);
                    ByteBuffer bufferU = byteBuffer.slice();
                    byteBuffer.position(sizeY + sizeU);
                    byteBuffer.limit(sizeY + sizeU + sizeV);
                    ByteBuffer bufferV = byteBuffer.slice();
                    JavaI420Buffer i420Buffer;
                    // Direct slices are wrapped with no release callback; heap slices are copied
                    // into a newly allocated buffer.
                    if (bufferY.isDirect() && bufferU.isDirect() && bufferV.isDirect()) {
                        i420Buffer = JavaI420Buffer.wrap(frame.width, frame.height, bufferY, frame.width, bufferU, strideU, bufferV, strideV, null);
                    } else {
                        i420Buffer = JavaI420Buffer.allocate(frame.width, frame.height);
                        i420Buffer.getDataY().put(bufferY);
                        i420Buffer.getDataU().put(bufferU);
                        i420Buffer.getDataV().put(bufferV);
                    }
                    captureFrame = new VideoFrame(i420Buffer, rotate, nano);
                    break;
                }
                default:
                    HiCloudLog.e(TAG, "disable case:" + frame.videoFormat);
                    break;
            }
            // Still null for unsupported formats, so nothing is delivered.
            if (captureFrame != null) {
                captureFrame(captureFrame);
                captureFrame.release();
            }
        });
    }

    @Override
    public void onInputData(ByteBuffer inputBuffer, MediaCodec.BufferInfo info) {
        // Null arguments return without touching info.
        if (inputBuffer == null || info == null) {
            HiCloudLog.e(TAG, "onInputData bad parameters, inputBuffer:" + inputBuffer + ",info:" + info);
            return;
        }

        HiCloudRTCBase.VideoFrame frame = null;
        try {
            // Blocks the decoder's calling thread until a packet is queued; an interrupt leaves
            // frame null.
            frame = frameQueue.take();
        } catch (InterruptedException ex) {
            HiCloudLog.d(TAG, "onInputData interrupt");
        }

        // 没有取到数据时提交空输入
        if (frame == null || frame.data == null) {
            // An empty input: size 0 at time 0.
            info.presentationTimeUs = 0;
            info.size = 0;
            return;
        }
        // Milliseconds become microseconds, so 33 becomes 33000. The put consumes frame.data up to
        // its limit.
        info.presentationTimeUs = frame.timestamp * 1000L;
        info.size = frame.data.remaining();
        inputBuffer.put(frame.data);
    }

    @Override
    public void onOutputData(VideoFrame.Buffer buffer, long timestampNs) {
        executeOnCaptureThread(() -> {
            // Decoded buffers are delivered with rotation 0 and the decoder's timestamp.
            VideoFrame videoFrame = new VideoFrame(buffer, 0, timestampNs);
            captureFrame(videoFrame);
            videoFrame.release();
        });
    }

    @Override
    public void onFormatChanged(int width, int height) {
        // Only the texture size follows the decoder's format; the capture format is unchanged.
        setTextureSize(width, height);
    }

    @Override
    public boolean onDecodeDone() {
        // Reports true unconditionally.
        return true;
    }

    @Override
    public void onCodecError() {
        HiCloudLog.w(TAG, "onCodecError");
        // A codec error stops capture, and nothing here restarts it. Posted, because this runs on
        // the decoder thread, which stopCapture waits to join through stopInternal.
        executeOnCallerThread(this::stopCapture, false);
    }

}
