/*
 * Renders WebRTC video frames onto a caller-supplied Android Surface through an EglRenderer. The
 * constructor creates the renderer and clears it to transparent. init must then run before frames
 * arrive, to set up EGL and bind the surface. Each onFrame hands the frame to the renderer and
 * records it in stuckStat. It fires the first-frame event once, and it raises a resolution event
 * whenever the rotated size or rotation differs from the last reported values. release frees the
 * EGL surface, waits for that to finish, and then releases the renderer.
 */
package com.zalmevik.hirtc.android.kit.engine;

import android.graphics.Color;
import android.view.Surface;

import androidx.annotation.NonNull;

import com.zalmevik.hirtc.android.kit.HiCloudLog;
import com.zalmevik.hirtc.android.kit.HiCloudVideoViewInner;

import org.webrtc.EglBase;
import org.webrtc.EglRenderer;
import org.webrtc.GlRectDrawer;
import org.webrtc.RendererCommon;
import org.webrtc.ThreadUtils;
import org.webrtc.VideoFrame;

import java.util.concurrent.CountDownLatch;

public class HiCloudSurface implements HiCloudVideoViewInner {
    private static final String TAG = "HiCloudSurface";
    private final Surface surface;
    private final EglRenderer eglRenderer;
    // Callback for reporting renderer events. Read-only after initialization so no lock required.
    private RendererCommon.RendererEvents rendererEvents;

    private final RendererCommon.VideoLayoutMeasure videoLayoutMeasure = new RendererCommon.VideoLayoutMeasure();

    /**
     * These hold the last size and rotation passed to onFrameResolutionChanged. resetRenderedInfo
     * sets them to zero, so the first frame afterwards with a nonzero size is always reported.
     */
    private int rotatedFrameWidth;
    private int rotatedFrameHeight;
    private int frameRotation;
    private boolean firstRendered;

    private int bkColor = 0;

    public HiCloudSurface(@NonNull Surface surface) {
        firstRendered = false;
        this.surface = surface;
        eglRenderer = new EglRenderer(surface.toString());
        // With bkColor 0, each channel is 0/255 = 0, so the renderer clears to fully transparent
        // black.
        clearImage(Color.red(bkColor)/255.f,Color.green(bkColor)/255.f,Color.blue(bkColor)/255.f,Color.alpha(bkColor)/255.f);
        HiCloudLog.d(TAG, "constructor:" + surface);
    }

    @Override
    public void init(EglBase.Context sharedContext, RendererCommon.RendererEvents rendererEvents) {
        init(sharedContext, rendererEvents, EglBase.CONFIG_RGBA, new GlRectDrawer());
    }

    public void init(
            EglBase.Context sharedContext, RendererCommon.RendererEvents rendererEvents, int[] configAttributes, RendererCommon.GlDrawer drawer) {
        this.rendererEvents = rendererEvents;
        eglRenderer.enableBlend(this.bBlend);
        eglRenderer.init(sharedContext, configAttributes, drawer);
        // The reset runs on every init, so a view that is initialized again reports its first
        // frame and its resolution again.
        resetRenderedInfo();
        eglRenderer.createEglSurface(surface);
    }

    private boolean bBlend;

    public void setFpsReduction(float fps) {
        eglRenderer.setFpsReduction(fps);
    }

    public void disableFpsReduction() {
        eglRenderer.disableFpsReduction();
    }

    public void pauseVideo() {
        eglRenderer.pauseVideo();
    }

    public void resetRenderedInfo() {
        this.firstRendered = false;
        this.rotatedFrameWidth = 0;
        this.rotatedFrameHeight = 0;
        this.frameRotation = 0;
    }

    public void onFrame(VideoFrame frame) {

        // Blending is switched on per frame for VR buffers.
        boolean bBlendTmp = frame.getBuffer().getVrType() !=0;
        // This overrides whatever blend setting init applied, once per frame, so a mix of VR and
        // normal buffers switches blending back and forth.
        this.eglRenderer.enableBlend(bBlendTmp);
        eglRenderer.onFrame(frame);
        stuckStat.updateRenderStat(true);
        // The flag is set only after the callback, and only resetRenderedInfo clears it, so the
        // event fires once per reset.
        if (!this.firstRendered) {
            onFirstFrameRendered();
            this.firstRendered = true;
            HiCloudLog.d(TAG, "firstRendered");
        }
        // Example: after a reset, a frame with a 640x480 buffer and rotation 90 has rotated size
        // 480x640. That differs from the stored 0x0@0, so it is reported, and the same frame
        // arriving next is not.
        if (this.rotatedFrameHeight != frame.getRotatedHeight()
                || this.rotatedFrameWidth != frame.getRotatedWidth()
                || this.frameRotation != frame.getRotation()) {
            onFrameResolutionChanged(
                    frame.getRotatedWidth(), frame.getRotatedHeight(), frame.getRotation());
        }
    }

    private void onFirstFrameRendered() {
        if (this.rendererEvents != null) {
            this.rendererEvents.onFirstFrameRendered();
        }
    }

    public void setMirror(boolean mirror) {
        eglRenderer.setMirror(mirror);
    }

    public void setScalingType(RendererCommon.ScalingType scalingType) {
        videoLayoutMeasure.setScalingType(scalingType);
        if (eglRenderer != null) {
            eglRenderer.setScalingType(scalingType);
        }
    }

    public void onFrameResolutionChanged(int videoWidth, int videoHeight, int rotation) {
        if (rendererEvents != null) {
            rendererEvents.onFrameResolutionChanged(videoWidth, videoHeight, rotation);
        }

        this.rotatedFrameWidth = videoWidth;
        this.rotatedFrameHeight = videoHeight;
        this.frameRotation = rotation;

    }

    public void clearImage() {
        eglRenderer.clearImage();
    }

    public void clearImage(float r, float g, float b, float a) {
        eglRenderer.clearImage(r,g,b,a);
    }


    public void release() {
        clearStuckInfo();
        // The renderer is released only once the EGL surface release has completed.
        final CountDownLatch completionLatch = new CountDownLatch(1);
        eglRenderer.releaseEglSurface(completionLatch::countDown);
        // This blocks the calling thread, ignoring interrupts, until the renderer runs countDown.
        ThreadUtils.awaitUninterruptibly(completionLatch);
        eglRenderer.release();
    }
}
