package com.zalmevik.hirtc.android.kit.engine.camera;

import android.hardware.Camera;

import androidx.annotation.Nullable;

import com.zalmevik.hirtc.android.kit.HiCloudLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Cameras of the android.hardware.Camera API. A camera is named by its index, facing and mounting,
 * e.g. "Camera 1, Facing front, Orientation 270", and the index is read back from that name.
 */
@SuppressWarnings("deprecation")
public class Camera1Enumerator implements CameraEnumerator {
    private static final String TAG = "Camera1Enumerator";
    /**
     * Starts as the "v_cbb" default (false) sets it through setTextureMode.
     */
    private boolean captureToTexture = false;

    @Override
    public String[] getDeviceNames() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < Camera.getNumberOfCameras(); ++i) {
            String name = getDeviceName(i);
            if (name != null) {
                names.add(name);
            }
        }
        return names.toArray(new String[0]);
    }

    @Override
    public boolean isFrontFacing(String deviceName) {
        Camera.CameraInfo info = getCameraInfo(getCameraIndex(deviceName));
        return info != null && info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    @Override
    public boolean isBackFacing(String deviceName) {
        Camera.CameraInfo info = getCameraInfo(getCameraIndex(deviceName));
        return info != null && info.facing == Camera.CameraInfo.CAMERA_FACING_BACK;
    }

    /**
     * Opens the camera briefly to read its preview sizes and rates; an empty list when it can't
     * be opened.
     */
    @Override
    public List<CameraEnumerationAndroid.CaptureFormat> getSupportedFormats(String deviceName) {
        List<CameraEnumerationAndroid.CaptureFormat> formats = new ArrayList<>();
        Camera camera = null;
        try {
            camera = Camera.open(getCameraIndex(deviceName));
            Camera.Parameters parameters = camera.getParameters();
            List<CameraEnumerationAndroid.CaptureFormat.FramerateRange> ranges = Camera1Session.getFramerateRanges(parameters);
            int maxFps = 0;
            for (CameraEnumerationAndroid.CaptureFormat.FramerateRange range : ranges) {
                maxFps = Math.max(maxFps, range.max);
            }
            for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
                formats.add(new CameraEnumerationAndroid.CaptureFormat(size.width, size.height,
                        new CameraEnumerationAndroid.CaptureFormat.FramerateRange(0, maxFps)));
            }
        } catch (RuntimeException e) {
            HiCloudLog.e(TAG, "Open camera failed on camera " + deviceName + ": " + e);
        } finally {
            if (camera != null) {
                camera.release();
            }
        }
        return formats;
    }

    @Override
    public CameraCapturer createCapturer(String deviceName, CameraEventsHandler eventsHandler) {
        return new Camera1Capturer(deviceName, eventsHandler, captureToTexture);
    }

    /**
     * Applies to capturers created afterwards.
     */
    @Override
    public void setTextureMode(boolean captureToTexture) {
        this.captureToTexture = captureToTexture;
    }

    /**
     * -1 for a name that names no camera of this device.
     */
    static int getCameraIndex(String deviceName) {
        for (int i = 0; i < Camera.getNumberOfCameras(); ++i) {
            if (deviceName != null && deviceName.equals(getDeviceName(i))) {
                return i;
            }
        }
        return -1;
    }

    @Nullable
    static String getDeviceName(int index) {
        Camera.CameraInfo info = getCameraInfo(index);
        if (info == null) {
            return null;
        }
        String facing = (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) ? "front" : "back";
        return "Camera " + index + ", Facing " + facing + ", Orientation " + info.orientation;
    }

    @Nullable
    static Camera.CameraInfo getCameraInfo(int index) {
        if (index < 0) {
            return null;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        try {
            Camera.getCameraInfo(index, info);
        } catch (RuntimeException e) {
            HiCloudLog.e(TAG, "getCameraInfo failed on index " + index + ": " + e);
            return null;
        }
        return info;
    }
}
