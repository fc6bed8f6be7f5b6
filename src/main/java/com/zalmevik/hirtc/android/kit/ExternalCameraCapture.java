/*
 * Feeds frames from an external handler into the HiCloudCapture pipeline. On start it asks the
 * handler whether to use surface mode. In surface mode the handler draws into the helper's
 * SurfaceTexture, and each texture frame is optionally mirrored and forwarded. Otherwise a
 * self-rescheduling task on the capture thread polls the handler every 1000/fps ms and copies its
 * I420 bytes into a buffer. Without a handler, or when a poll returns no data, blank 16x16 frames
 * are emitted. stopInternal stops listening and invalidates pending polls through the generation
 * counter.
 */
package com.zalmevik.hirtc.android.kit;

import android.graphics.Matrix;

import com.zalmevik.hirtc.android.kit.engine.HiCloudRTCBase;

import java.nio.ByteBuffer;

import org.webrtc.JavaI420Buffer;
import org.webrtc.TextureBufferImpl;
import org.webrtc.VideoFrame;

public class ExternalCameraCapture extends HiCloudCapture {
    private final HiCloudRTCBase.ExternalCameraHandler callback;
    private final boolean isSub;
    /**
     * Time of the first placeholder frame, which later placeholder timestamps count from. It is
     * reset to 0 on stop.
     */
    private long dummyFrameStartTimeNs = 0L;

    /**
     * Takes the handler's onStarted result, and when that is false neither listening nor polling
     * begins.
     */
    private boolean isStarted;
    // Bumped on every stop so poll tasks queued by an earlier run end instead of rescheduling.
    private volatile int captureGeneration;

    public ExternalCameraCapture(boolean isSub, HiCloudRTCBase.ExternalCameraHandler callback) {
        this.isSub = isSub;
        this.callback = callback;
    }

    @Override
    public void startInternal() {
        if (isStarted) {
            HiCloudLog.d(TAG, "startCapture already started");
            return;
        }

        boolean surfaceMode = false;
        boolean mirror = false;
        if (callback != null) {
            surfaceMode = callback.onSurfaceMode();
            mirror = callback.onMirror();
            // The SurfaceTexture is passed only in surface mode, and null tells the handler that
            // frames will be pulled as bytes.
            isStarted = callback.onStarted(width, height, fps,
                    surfaceMode ? getSurfaceTexture() : null);
        } else {
            HiCloudLog.d(TAG, "startCapture dummy");
            isStarted = true;
        }
        HiCloudLog.d(TAG, "startCapture isStarted:" + isStarted + ",surfaceMode:" + surfaceMode);

        if (isStarted) {
            if (surfaceMode) {
                setTextureSize(width, height);
                // mirror is reassigned above, so the lambda needs this separate, effectively final
                // copy.
                boolean shouldMirror = mirror;
                startListen((videoFrame) -> {
                    try {
                        VideoFrame finalFrame;
                        if (shouldMirror) {
                            TextureBufferImpl textureBuffer = (TextureBufferImpl) videoFrame.getBuffer();

                            // Built in 0..1 texture coordinates: move the centre to the origin,
                            // flip x, then move back. A point at u=0.25 goes to -0.25, then 0.25,
                            // then 0.75.
                            Matrix mirrorMatrix = new Matrix();
                            mirrorMatrix.preTranslate(0.5f, 0.5f);
                            mirrorMatrix.preScale(-1f, 1f); // horizontal flip
                            mirrorMatrix.preTranslate(-0.5f, -0.5f);

                            // applyTransformMatrix yields a new buffer, which the new VideoFrame
                            // takes over and which is released after forwarding.
                            textureBuffer = textureBuffer.applyTransformMatrix(mirrorMatrix, textureBuffer.getWidth(),
                                    textureBuffer.getHeight());
                            finalFrame = new VideoFrame(textureBuffer, videoFrame.getRotation(),
                                    videoFrame.getTimestampNs());
                        } else {
                            finalFrame = videoFrame;
                        }
                        inputFrame();
                        captureFrame(finalFrame);

                        // Only the mirrored copy is released here, and the incoming frame is left
                        // to the helper that delivered it.
                        if (finalFrame != videoFrame) {
                            finalFrame.release();
                        }
                    } catch (Exception e) {
                        HiCloudLog.w(TAG, "feedback frame exception:" + e);
                    }
                });
            } else {
                // The poll interval uses integer division, so fps=30 gives 33 ms.
                capture(1000 / fps);
            }
        }
    }

    @Override
    public void stopInternal() {
        HiCloudLog.d(TAG, "stopInternal");
        stopListen();

        if (callback != null) {
            callback.onStopped();
        }
        isStarted = false;
        // Any poll already queued with postDelayed now sees a different generation, so it neither
        // runs nor reschedules.
        captureGeneration++;
        dummyFrameStartTimeNs = 0L;
        HiCloudLog.d(TAG, "stopInternal done");
    }

    @Override
    protected void disposeInternal() {
        HiCloudLog.d(TAG, "disposeInternal");
        if (callback != null) {
            callback.onReleased();
        }
    }

    @Override
    public boolean isScreenCast() {
        return this.isSub;
    }

    private void capture(int delay) {
        // The input count is taken when a poll is scheduled, before the handler is asked for data.
        inputFrame();
        final int generation = captureGeneration;
        executeOnCaptureThread(() -> {
            if (isStarted && generation == captureGeneration) {
                HiCloudLog.d(TAG, "capture:" + delay);
                HiCloudRTCBase.VideoFrame videoFrame = null;
                if (callback != null) {
                    videoFrame = callback.onFrame();
                }

                // Expects contiguous I420 bytes: Y of w*h, then U and V of w*h/4 each. For
                // 640x480, Y covers 0..307199, U starts at 307200 and V at 384000, each 76800
                // bytes.
                if (videoFrame != null && videoFrame.data != null) {
                    byte[] bytes = videoFrame.data.array();
                    final JavaI420Buffer nv12Buffer = JavaI420Buffer.allocate(videoFrame.width, videoFrame.height);

                    ByteBuffer bufferY = nv12Buffer.getDataY();
                    bufferY.put(bytes, 0, videoFrame.width * videoFrame.height);
                    ByteBuffer bufferU = nv12Buffer.getDataU();
                    bufferU.put(bytes, videoFrame.width * videoFrame.height, videoFrame.width * videoFrame.height / 4);
                    ByteBuffer bufferV = nv12Buffer.getDataV();
                    bufferV.put(bytes, videoFrame.width * videoFrame.height * 5 / 4,
                            videoFrame.width * videoFrame.height / 4);

                    // The handler's rotation and millisecond timestamp are converted to WebRTC
                    // rotation and nanoseconds.
                    VideoFrame frame = new VideoFrame(nv12Buffer, ConversionUtils.toInternalRotation(videoFrame.rotation),
                            ConversionUtils.ms2Ns(videoFrame.timestamp));

                    captureFrame(frame);
                    frame.release();
                } else {
                    // This placeholder branch runs when there is no handler or no data, so the
                    // stream keeps flowing with timestamps relative to the first placeholder.
                    if (dummyFrameStartTimeNs == 0) {
                        dummyFrameStartTimeNs = System.nanoTime();
                    }
                    VideoFrame frame = new VideoFrame(JavaI420Buffer.allocate(16, 16),
                            ConversionUtils.toInternalRotation(HiCloudRTCBase.VideoRotation.Rotation_0),
                            System.nanoTime() - dummyFrameStartTimeNs);
                    captureFrame(frame);
                    frame.release();
                }

                // The next poll is queued only after this one finishes, so polls never overlap.
                // The chain ends when stopped or when the generation changes.
                capture(delay);
            }
        }, delay);
    }
}
