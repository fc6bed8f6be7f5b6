/*
 * Stand-in for the UVCCamera library (not served): the camera handler's preview-frame callback.
 */
package com.serenegiant.usb.common;

public abstract class AbstractUVCCameraHandler {
    public interface OnPreViewResultListener {
        void onPreviewResult(byte[] nv21Yuv);
    }
}
