package com.zalmevik.hirtc.android.kit.engine.camera;

import java.util.List;

/**
 * switchCamera indexes into getDeviceNames, so the order of that array decides which camera an id
 * selects.
 */
public interface CameraEnumerator {
    /**
     * Get the names of the devices that can be used with createCapturer().
     */
    String[] getDeviceNames();

    /**
     * Check if device is front-facing.
     */
    boolean isFrontFacing(String deviceName);

    boolean isBackFacing(String deviceName);
    /**
     * Get the supported camera formats for device 'deviceName'.
     */
    List<CameraEnumerationAndroid.CaptureFormat> getSupportedFormats(String deviceName);

    /**
     * Create a CameraCapturer instance.
     */
    CameraCapturer createCapturer(String deviceName, CameraEventsHandler eventsHandler);

    /**
     * Does nothing by default. Enumerators that support texture capture can override it.
     */
    default void setTextureMode(boolean captureToTexture) {

    }
}
