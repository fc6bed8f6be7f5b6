package com.zalmevik.hirtc.android.kit;

/**
 * Told on the caller's thread when a capture changes its output size.
 */
public interface CaptureChangeCallback {
    void onResolutionChanged(int width, int height);
}
