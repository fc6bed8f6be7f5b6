package com.zalmevik.hirtc.android.kit.engine;

import androidx.annotation.NonNull;

/**
 * The side that owns a view's rendering. A view calls these back with the view that actually
 * draws, so a view that holds other views can hand each of them to the context.
 */
public interface IHiCloudVideoViewContext {
    void onInit(@NonNull HiCloudVideoView view);

    void onVideoFrame(@NonNull HiCloudVideoView view);

    void onRelease(@NonNull HiCloudVideoView view);
}
