/*
 * Runs video frames through an effect engine (beauty, reshape, filter, portrait matting, virtual
 * background) as one stage of a piped processor. processFrame sets up the engine and GL objects
 * lazily at each frame's rotated size and tears them down once effects are disabled. When ready,
 * it draws the frame into an offscreen RGBA texture, passes that texture to the engine, and wraps
 * the engine's output texture as a new I420 frame. The setters forward settings straight to the
 * effect handler. The sdkInitialized state decides whether setup, resize or teardown happens, and
 * all GL work assumes a current GL context.
 */
package com.zalmevik.hirtc.android.kit.effect;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.opengl.GLES20;
import android.os.Handler;

import com.zalmevik.effect.EffectRenderHelper;
import com.zalmevik.hirtc.android.kit.HiCloudLog;
import com.zalmevik.hirtc.android.kit.PipedVideoProcessor;
import com.zalmevik.hirtc.android.kit.engine.HiCloudRTCBase;
import com.zalmevik.hirtc.android.kit.engine.HiCloudRTCEventHandler;

import org.webrtc.GlRectDrawer;
import org.webrtc.GlTextureFrameBuffer;
import org.webrtc.TextureBufferImpl;
import org.webrtc.VideoFrame;
import org.webrtc.VideoFrameDrawer;
import org.webrtc.YuvConverter;

public class EffectProcessor extends PipedVideoProcessor {
    private static final String TAG = "EffectProcessor";

    private enum InitialResult {
        Uninitialized, Success, Failed
    }

    private VideoFrameDrawer frameDrawer;
    private GlTextureFrameBuffer workingBuffer;
    private GlRectDrawer rectDrawer;
    private YuvConverter yuvConverter;
    private EffectCallback callback;

    private int frameWidth;
    private int frameHeight;

    /**
     * Uninitialized means neither the engine nor the GL objects exist, and Success means both do.
     * Failed stops further setup attempts until destroy resets it to Uninitialized, which happens
     * on processStop or once isEnabled turns false.
     */
    private InitialResult sdkInitialized = InitialResult.Uninitialized;

    private final EffectHandler effectProcessor;

    public EffectProcessor() {
        super(false);
        effectProcessor = new EffectRenderHelper();
    }

    public void setLicensePath(String licensePath) {
        effectProcessor.setLicensePath(licensePath);
    }

    public void setPortraitMattingOn(boolean enable) {
        effectProcessor.setPortraitMattingOn(enable);
    }

    public void setFaceDetectEnable(boolean enable) {
        effectProcessor.setFaceDetectEnable(enable);
    }

    /**
     * A null callback is passed through as null so the handler can clear it; otherwise the method
     * reference adapts the public callback interface to the handler's own callback type.
     */
    public void setPortraitFaceCallback(HiCloudRTCEventHandler.IHiCloudRTCPortraitFaceCallback callback, int interval) {
        if (callback != null) {
            effectProcessor.setPortraitFaceCallback(callback::onPortraitFace, interval);
        } else {
            effectProcessor.setPortraitFaceCallback(null, interval);
        }
    }

    public void setVirtualBackground(Bitmap bitmap) {
        effectProcessor.setVirtualBackground(bitmap);
    }

    public void setEffectCallback(EffectCallback callback) {
        this.callback = callback;
    }

    public boolean isEnabled() {
        return effectProcessor.isEnabled();
    }

    /**
     * The mapping does not follow enum order: OPEN has ordinal 0 but maps to 1, so ordinal()
     * cannot replace this switch.
     */
    private int convertStatus(HiCloudRTCBase.VideoEffectStatus status) {
        int ret = 0;
        switch (status) {
            case CLOSE:
                ret = 0;
                break;
            case OPEN:
                ret = 1;
                break;
            case UPDATE:
                ret = 2;
                break;
        }
        return ret;
    }

    public void setFaceBeauty(HiCloudRTCBase.VideoEffectType type, HiCloudRTCBase.VideoEffectStatus status, float intensity) {
        HiCloudLog.d(TAG, "setFaceBeauty:[" + type.name() + "," + status + "," + intensity + "]");
        // The engine receives the enum constant's name as a string, so renaming a VideoEffectType
        // constant changes what is sent.
        effectProcessor.setFaceBeauty(type.name(), convertStatus(status), intensity);
    }

    /**
     * Called for every frame, so the early returns keep the common path cheap. After a failure it
     * is not retried until the state returns to Uninitialized.
     */
    private void initEffectSDK(int width, int height) {
        if (!isEnabled() || sdkInitialized == InitialResult.Failed) {
            return;
        }

        // frameWidth and frameHeight start at 0, so the first frame always counts as changed; on
        // that call the Uninitialized branch below does the setup.
        boolean frameChanged = (width != frameWidth || height != frameHeight);
        frameWidth = width;
        frameHeight = height;
        if (sdkInitialized == InitialResult.Success) {
            // Example: a rotation from 1280x720 to 720x1280 tells the engine the frame changed and
            // resizes the working buffer, so later draws match the new size.
            if (frameChanged) {
                HiCloudLog.d(TAG, "frame resolution changed to:" + width + "x" + height);

                onCameraChanged();

                if (workingBuffer != null) {
                    workingBuffer.setSize(width, height);
                }
            }
            return;
        }

        HiCloudLog.d(TAG, "initEffectSDK");
        boolean success = initEffectSDKModule(width, height);
        if (success) {
            initSurface(width, height);
            sdkInitialized = InitialResult.Success;
        } else {
            sdkInitialized = InitialResult.Failed;
        }

        // The callback fires only on an actual setup attempt, reporting success or failure, and
        // not on later frames.
        if (callback != null) {
            callback.onStatus(success);
        }
        HiCloudLog.d(TAG, "initEffectSDK done");
    }

    /**
     * With force false, teardown happens only when effects have been switched off, which lets
     * processFrame release everything as soon as effects are disabled.
     */
    private void destroyEffectSDK(boolean force) {
        if (force || !isEnabled()) {
            destroy();
        }
    }

    private void destroy() {
        // Runs for both Success and Failed, so a failed setup can be retried after teardown.
        if (sdkInitialized != InitialResult.Uninitialized) {
            HiCloudLog.d(TAG, "destroy");
            destroyEffectSDK();
            releaseSurface();
            sdkInitialized = InitialResult.Uninitialized;
            HiCloudLog.d(TAG, "destroy finish");
        }
    }

    public boolean initEffectSDKModule(int frameWidth, int frameHeight) {
        return effectProcessor.initEffectSDK(frameWidth, frameHeight);
    }

    public void destroyEffectSDK() {
        effectProcessor.destroyEffectSDK();
    }

    public void onCameraChanged() {
        effectProcessor.onFrameChanged();
    }

    @Override
    public int getSequence() {
        return 1;
    }

    @Override
    public void processStart() {
    }

    @Override
    public void processStop() {
        // Forces teardown whether or not effects are still enabled.
        destroyEffectSDK(true);
    }

    @Override
    public void dispose() {
        effectProcessor.dispose();
    }

    @Override
    public VideoFrame processFrame(VideoFrame frame) {
        // Setup must come before the disable check; the final isEnabled test still sends the frame
        // through unchanged if teardown just happened.
        initEffectSDK(frame.getRotatedWidth(), frame.getRotatedHeight());
        destroyEffectSDK(false);
        return (sdkInitialized == InitialResult.Success && isEnabled()) ? processEffect(frame) : frame;
    }

    private VideoFrame processEffect(VideoFrame frame) {
        // This builds a vertical flip in texture coordinates, y to 1 - y, for example 0.25 to
        // 0.75. The same matrix is given to the output buffer below.
        Matrix matrix = new Matrix();
        matrix.preTranslate(0.5f, 0.5f);
        matrix.preScale(1f, -1f);
        matrix.preTranslate(-0.5f, -0.5f);

        // Binding the working framebuffer makes drawFrame render into its texture; rebinding 0
        // afterwards restores the default framebuffer for later GL work.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, workingBuffer.getFrameBufferId());
        frameDrawer.drawFrame(frame, rectDrawer, matrix);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

        EffectResult result = effectProcessor.processFrame(frame.getRotatedWidth(), frame.getRotatedHeight(),
                frame.getTimestampNs(), workingBuffer.getTextureId(), false);

        // If the engine returns no result, the original frame is passed on untouched.
        if (result == null) {
            return frame;
        }

        VideoFrame.TextureBuffer textureBuffer = new TextureBufferImpl(frame.getRotatedWidth(), frame.getRotatedHeight(),
                VideoFrame.TextureBuffer.Type.RGB, result.outputTexture, matrix, new Handler(), yuvConverter, () -> {
        }, result.isMatting ? 1 : 0);
        // Converts the engine's RGB output texture to I420 through yuvConverter, so the returned
        // frame no longer depends on that texture.
        VideoFrame.I420Buffer i420Buffer = textureBuffer.toI420();
        // Rotation is 0 because the frame was drawn at its rotated width and height.
        return new VideoFrame(i420Buffer, 0, frame.getTimestampNs());
    }

    private void initSurface(int width, int height) {
        HiCloudLog.d(TAG, "initSurface:" + width + "x" + height);

        workingBuffer = new GlTextureFrameBuffer(GLES20.GL_RGBA);
        workingBuffer.setSize(width, height);

        HiCloudLog.d(TAG, "initSurface:" + width + "x" + height + "," + workingBuffer.getFrameBufferId() + "-" + workingBuffer.getTextureId());
        frameDrawer = new VideoFrameDrawer();
        rectDrawer = new GlRectDrawer();
        yuvConverter = new YuvConverter();
    }


    /**
     * Each object is nulled after release, so repeated calls are harmless and processEffect cannot
     * reach a released buffer until initSurface runs again.
     */
    public void releaseSurface() {
        HiCloudLog.d(TAG, "releaseSurface");
        if (workingBuffer != null) {
            workingBuffer.release();
            workingBuffer = null;
        }

        if (frameDrawer != null) {
            frameDrawer.release();
            frameDrawer = null;
        }

        if (rectDrawer != null) {
            rectDrawer.release();
            rectDrawer = null;
        }

        if (yuvConverter != null) {
            yuvConverter.release();
            yuvConverter = null;
        }
        HiCloudLog.d(TAG, "releaseSurface done");
    }
}
