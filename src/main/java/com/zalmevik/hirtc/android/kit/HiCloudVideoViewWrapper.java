/*
 * Adapts a HiCloudVideoView to the inner view interface and acts as the context that the view
 * calls back into. init stores the EGL context and renderer events, then hands this wrapper to the
 * view. onInit, onVideoFrame and onRelease forward that data to the view, using the
 * inner-interface methods when the view implements them and the context-based ones otherwise.
 * Frames pass through the videoFrame field, which holds a frame only while contentView.onFrame is
 * running.
 */
package com.zalmevik.hirtc.android.kit;

import androidx.annotation.NonNull;

import com.zalmevik.hirtc.android.kit.engine.HiCloudRTCBase;
import com.zalmevik.hirtc.android.kit.engine.HiCloudVideoView;
import com.zalmevik.hirtc.android.kit.engine.IHiCloudVideoViewContext;

import org.webrtc.EglBase;
import org.webrtc.RendererCommon;
import org.webrtc.VideoFrame;

class HiCloudVideoViewWrapper implements HiCloudVideoViewInner, IHiCloudVideoViewContext {
    @NonNull
    private final HiCloudVideoView contentView;
    private final String TAG = this.getClass().getSimpleName();
    private EglBase.Context sharedContext;
    private RendererCommon.RendererEvents rendererEvents;
    private VideoFrame videoFrame;
    HiCloudVideoViewWrapper(@NonNull HiCloudVideoView content) {
        this.contentView = content;
    }

    /**
     * Compares by identity, not equals, so only the exact wrapped instance matches.
     */
    public boolean containContentView(HiCloudVideoView content) {
        return this.contentView == content;
    }

    /**
     * Forwards to the wrapped view instead of using the default mapping through setScalingType.
     */
    @Override
    public void setScalingMode(HiCloudRTCBase.VideoFillMode scalingMode) {
        HiCloudLog.d(TAG, "setScalingMode:" + scalingMode);
        this.contentView.setScalingMode(scalingMode);
    }

    @Override
    public void init(EglBase.Context sharedContext, RendererCommon.RendererEvents rendererEvents) {
        HiCloudLog.d(TAG, "init:" + sharedContext + ",rendererEvents:" + rendererEvents);
        this.sharedContext = sharedContext;
        this.rendererEvents = rendererEvents;
        this.contentView.init(this);
    }

    @Override
    public void setScalingType(RendererCommon.ScalingType scalingType) {

    }

    @Override
    public void setFpsReduction(float fps) {
        contentView.setFpsReduction(fps);
    }

    @Override
    public void disableFpsReduction() {
        contentView.disableFpsReduction();
    }

    @Override
    public void pauseVideo() {
        contentView.pauseVideo();
    }

    @Override
    public void setMirror(boolean mirror) {
        contentView.setMirror(mirror);
    }

    @Override
    public void clearImage() {
        contentView.clearImage();
    }

    @Override
    public void clearImage(float r, float g, float b, float a) {
        contentView.clearImage(r, g, b, a);
    }

    @Override
    public void release() {
        // The stuck statistics are the interface's shared instance, so this clears them for every
        // view, not only this one.
        clearStuckInfo();
        contentView.release(this);
    }

    @Override
    public void onFrame(VideoFrame videoFrame) {
        // The frame is visible only while contentView.onFrame runs. An onVideoFrame call that
        // arrives after it returns finds null and renders nothing.
        this.videoFrame = videoFrame;
        this.contentView.onFrame(this);
        this.videoFrame = null;
        stuckStat.updateRenderStat(true);
    }

    @Override
    public void onInit(@NonNull HiCloudVideoView view) {
        HiCloudLog.d(TAG, "onInit:" + view);
        // Depends on init having run first; before that, the EGL context and events passed on are
        // null.
        if (view instanceof HiCloudVideoViewInner) {
            ((HiCloudVideoViewInner) view).init(this.sharedContext, this.rendererEvents);
        } else {
            view.init(this);
        }
    }

    @Override
    public void onVideoFrame(@NonNull HiCloudVideoView view) {
        VideoFrame videoFrame = this.videoFrame;
        if (videoFrame != null) {
            if (view instanceof HiCloudVideoViewInner) {
                ((HiCloudVideoViewInner) view).onFrame(videoFrame);
            } else {
                view.onFrame(this);
            }
        }
    }

    @Override
    public void onRelease(@NonNull HiCloudVideoView view) {
        HiCloudLog.d(TAG, "onRelease:" + view);
        if (view instanceof HiCloudVideoViewInner) {
            ((HiCloudVideoViewInner) view).release();
        } else {
            view.release(this);
        }
    }
}
