/*
 * Stand-in for the UVCCamera library (not served): a view that shows a USB camera's preview and
 * tells its callback about its surface.
 */
package com.serenegiant.usb.widget;

import android.view.Surface;

public interface CameraViewInterface {
    void setCallback(Callback callback);

    interface Callback {
        void onSurfaceCreated(CameraViewInterface view, Surface surface);

        void onSurfaceChanged(CameraViewInterface view, Surface surface, int width, int height);

        void onSurfaceDestroy(CameraViewInterface view, Surface surface);
    }
}
