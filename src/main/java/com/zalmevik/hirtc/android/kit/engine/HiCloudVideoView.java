package com.zalmevik.hirtc.android.kit.engine;

import androidx.annotation.NonNull;

/**
 * A place where a stream is shown. By default init, onFrame and release hand the view itself back
 * to the context, which then draws into it; a view that groups other views overrides them.
 */
public interface HiCloudVideoView {
    default void init(@NonNull IHiCloudVideoViewContext viewContext) {
        viewContext.onInit(this);
    }

    default void onFrame(@NonNull IHiCloudVideoViewContext viewContext) {
        viewContext.onVideoFrame(this);
    }

    default void release(@NonNull IHiCloudVideoViewContext viewContext) {
        viewContext.onRelease(this);
    }

    void setScalingMode(@NonNull HiCloudRTCBase.VideoFillMode scalingMode);

    void setFpsReduction(float fps);

    void disableFpsReduction();

    void pauseVideo();

    void setMirror(boolean mirror);

    void clearImage();

    void clearImage(float r, float g, float b, float a);
}
