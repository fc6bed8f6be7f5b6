package com.zalmevik.hirtc.android.kit.engine.camera;

/**
 * Result of CameraCapturer.switchCamera.
 */
public interface CameraSwitchHandler {
    // Invoked on success. |isFrontCamera| is true if the new camera is front facing.
    void onCameraSwitchDone(boolean isFrontCamera);

    // Invoked on failure, e.g. camera is stopped or only one camera available.
    void onCameraSwitchError(String errorDescription);
}
