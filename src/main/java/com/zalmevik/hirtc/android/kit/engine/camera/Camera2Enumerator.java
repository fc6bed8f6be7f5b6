package com.zalmevik.hirtc.android.kit.engine.camera;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.os.Build;
import android.util.Range;

import androidx.annotation.Nullable;

import com.zalmevik.hirtc.android.kit.HiCloudLog;
import com.zalmevik.hirtc.android.kit.SharedRuntime;

import java.util.ArrayList;
import java.util.List;

/**
 * Cameras of the android.hardware.camera2 API, named by their camera id.
 */
@TargetApi(21)
public class Camera2Enumerator implements CameraEnumerator {
    private static final String TAG = "Camera2Enumerator";

    @Nullable
    private final CameraManager cameraManager;

    public Camera2Enumerator() {
        cameraManager = (CameraManager) SharedRuntime.sharedInstance().getSystemService(Context.CAMERA_SERVICE);
    }

    @Override
    public String[] getDeviceNames() {
        try {
            return cameraManager != null ? cameraManager.getCameraIdList() : new String[0];
        } catch (CameraAccessException | RuntimeException e) {
            HiCloudLog.e(TAG, "Camera access exception: " + e);
            return new String[0];
        }
    }

    @Override
    public boolean isFrontFacing(String deviceName) {
        CameraCharacteristics characteristics = getCameraCharacteristics(cameraManager, deviceName);
        return characteristics != null
                && characteristics.get(CameraCharacteristics.LENS_FACING) == CameraMetadata.LENS_FACING_FRONT;
    }

    @Override
    public boolean isBackFacing(String deviceName) {
        CameraCharacteristics characteristics = getCameraCharacteristics(cameraManager, deviceName);
        return characteristics != null
                && characteristics.get(CameraCharacteristics.LENS_FACING) == CameraMetadata.LENS_FACING_BACK;
    }

    @Override
    public List<CameraEnumerationAndroid.CaptureFormat> getSupportedFormats(String deviceName) {
        List<CameraEnumerationAndroid.CaptureFormat> formats = new ArrayList<>();
        CameraCharacteristics characteristics = getCameraCharacteristics(cameraManager, deviceName);
        if (characteristics == null) {
            return formats;
        }
        StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        android.util.Size[] sizes = map != null ? map.getOutputSizes(SurfaceTexture.class) : null;
        if (sizes == null) {
            return formats;
        }
        int maxFps = 0;
        for (CameraEnumerationAndroid.CaptureFormat.FramerateRange range : getFramerateRanges(characteristics)) {
            maxFps = Math.max(maxFps, range.max);
        }
        for (android.util.Size size : sizes) {
            formats.add(new CameraEnumerationAndroid.CaptureFormat(size.getWidth(), size.getHeight(),
                    new CameraEnumerationAndroid.CaptureFormat.FramerateRange(0, maxFps)));
        }
        return formats;
    }

    @Override
    public CameraCapturer createCapturer(String deviceName, CameraEventsHandler eventsHandler) {
        return new Camera2Capturer(deviceName, eventsHandler);
    }

    /**
     * Camera2 is used only when every camera supports more than the legacy level, which is
     * Camera1 behind the Camera2 interface.
     */
    public static boolean isSupported() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return false;
        }
        CameraManager manager = (CameraManager) SharedRuntime.sharedInstance().getSystemService(Context.CAMERA_SERVICE);
        if (manager == null) {
            return false;
        }
        try {
            for (String id : manager.getCameraIdList()) {
                Integer level = manager.getCameraCharacteristics(id).get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL);
                if (level == null || level == CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY) {
                    return false;
                }
            }
        } catch (CameraAccessException | RuntimeException e) {
            HiCloudLog.e(TAG, "Camera access exception: " + e);
            return false;
        }
        return true;
    }

    @Nullable
    static CameraCharacteristics getCameraCharacteristics(@Nullable CameraManager manager, String cameraId) {
        if (manager == null || cameraId == null) {
            return null;
        }
        try {
            return manager.getCameraCharacteristics(cameraId);
        } catch (CameraAccessException | RuntimeException e) {
            HiCloudLog.e(TAG, "Camera access exception: " + e);
            return null;
        }
    }

    /**
     * Target frame rate ranges in frames per second times 1000; some devices report them times
     * 1000 already, which is kept as is.
     */
    static List<CameraEnumerationAndroid.CaptureFormat.FramerateRange> getFramerateRanges(CameraCharacteristics characteristics) {
        List<CameraEnumerationAndroid.CaptureFormat.FramerateRange> ranges = new ArrayList<>();
        Range<Integer>[] fpsRanges = characteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES);
        if (fpsRanges != null) {
            for (Range<Integer> range : fpsRanges) {
                int factor = range.getUpper() < 1000 ? 1000 : 1;
                ranges.add(new CameraEnumerationAndroid.CaptureFormat.FramerateRange(
                        range.getLower() * factor, range.getUpper() * factor));
            }
        }
        return ranges;
    }
}
