/*
 * Extends the public view and sink contracts with EGL setup, a scaling-type setter, release and
 * render-stall statistics, and maps the fill-mode enum onto WebRTC scaling types.
 */
package com.zalmevik.hirtc.android.kit;

import com.zalmevik.hirtc.android.kit.engine.HiCloudRTCBase;
import com.zalmevik.hirtc.android.kit.engine.HiCloudVideoView;

import java.util.HashMap;

import org.webrtc.EglBase;
import org.webrtc.RendererCommon;
import org.webrtc.VideoSink;

public interface HiCloudVideoViewInner extends VideoSink, HiCloudVideoView {
    void init(EglBase.Context sharedContext, RendererCommon.RendererEvents rendererEvents);

    /**
     * Interface fields are implicitly static and final, so every implementation shares this one
     * instance, and a reset from any view clears the counts for all of them.
     */
    VideoRenderStuckStat stuckStat = new VideoRenderStuckStat();

    default HashMap<String, Long> getVideoStuck() {
        return stuckStat.getVideoStuck();
    }

    default void clearStuckInfo() {
        stuckStat.reset();
    }

    default void setStuckInterval(long intval) {
        stuckStat.setStuckInterval(intval);
    }

    @Override
    default void setScalingMode(HiCloudRTCBase.VideoFillMode scalingMode) {
        RendererCommon.ScalingType st;
        // Fill maps to aspect fill, and Fit or any other value falls through to aspect fit. A null
        // mode throws NullPointerException at the switch.
        switch (scalingMode) {
            case Fill:
                st = RendererCommon.ScalingType.SCALE_ASPECT_FILL;
                break;
            case Fit:
            default:
                st = RendererCommon.ScalingType.SCALE_ASPECT_FIT;
                break;
        }
        setScalingType(st);
    }

    void setScalingType(RendererCommon.ScalingType scalingType);

    void release();
}
