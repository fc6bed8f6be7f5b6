package com.zalmevik.hirtc.android.kit.engine.camera;

/**
 * Every callback defaults to a no-op, so an implementer overrides only what it needs.
 * CameraCapturer uses an empty instance when given null.
 */
public interface CameraEventsHandler {
    // Camera error handler - invoked when camera can not be opened
    // or any camera exception happens on camera thread.
    default void onCameraError(String errorDescription) {
    }

    // Called when camera is disconnected.
    default void onCameraDisconnected() {
    }

    // Invoked when camera stops receiving frames.
    default void onCameraFreezed(String errorDescription) {
    }

    // Callback invoked when camera is opening.
    default void onCameraOpening(String cameraName) {
    }

    // Callback invoked when first camera frame is available after camera is opened.
    default void onFirstFrameAvailable() {
    }

    // Callback invoked when camera is closed.
    default void onCameraClosed() {
    }
}
