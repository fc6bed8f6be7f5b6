package hisense.phone.monitor.camera;

import android.content.Context;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.text.TextUtils;
import android.util.Range;

import hisense.phone.monitor.configuration.CameraConfiguration;
import hisense.phone.monitor.utils.CommonUtils;
import hisense.phone.monitor.utils.ContextUtil;
import hisense.phone.monitor.utils.SopCastLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Camera discovery and parameter setup for CameraHolder, on Camera1 or Camera2 (CAMERA_API).
 */
@SuppressWarnings("deprecation")
public class CameraUtils {
    private static final String TAG = "CameraUtils";
    /** Vendor keys of the firmware: infrared light and the firmware (in-sensor) watermark. */
    private static final String KEY_INFRARED = "com.zhifayi.infrared.enable";
    private static final String KEY_WATERMARK = "com.zhifayi.watermark.enable";

    /** 1 uses android.hardware.Camera, 2 uses camera2. */
    public static int CAMERA_API = 1;
    /** Whether the firmware draws its watermark (user id and position) into the picture. */
    public static boolean isFwWatermark = false;

    /**
     * Every Camera1 camera, the preferred facing first.
     */
    public static List<CameraData> getAllCamerasData(boolean isBackFirst) {
        ArrayList<CameraData> cameraDatas = new ArrayList<CameraData>();
        int numberOfCameras = Camera.getNumberOfCameras();
        for (int i = 0; i < numberOfCameras; i++) {
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            Camera.getCameraInfo(i, cameraInfo);
            boolean back = cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK;
            CameraData data = new CameraData(i, back ? CameraData.FACING_BACK : CameraData.FACING_FRONT);
            data.orientation = cameraInfo.orientation;
            if (back == isBackFirst) {
                cameraDatas.add(0, data);
            } else {
                cameraDatas.add(data);
            }
        }
        return cameraDatas;
    }

    /**
     * The camera2 camera cameraId first, then the others of the preferred facing, then the rest.
     */
    public static List<CameraData> getAllCamerasData(boolean isBackFirst, int cameraId) {
        ArrayList<CameraData> cameraDatas = new ArrayList<CameraData>();
        CameraManager manager = (CameraManager) ContextUtil.get().getSystemService(Context.CAMERA_SERVICE);
        try {
            for (String id : manager.getCameraIdList()) {
                CameraCharacteristics c = manager.getCameraCharacteristics(id);
                Integer facing = c.get(CameraCharacteristics.LENS_FACING);
                boolean back = facing == null || facing == CameraCharacteristics.LENS_FACING_BACK;
                CameraData data = new CameraData(Integer.parseInt(id), back ? CameraData.FACING_BACK : CameraData.FACING_FRONT);
                Integer orientation = c.get(CameraCharacteristics.SENSOR_ORIENTATION);
                data.orientation = orientation == null ? 0 : orientation;
                if (data.cameraID == cameraId) {
                    cameraDatas.add(0, data);
                } else if (back == isBackFirst) {
                    cameraDatas.add(!cameraDatas.isEmpty() && cameraDatas.get(0).cameraID == cameraId ? 1 : 0, data);
                } else {
                    cameraDatas.add(data);
                }
            }
        } catch (CameraAccessException | RuntimeException e) {
            SopCastLog.e(TAG, "camera2 list failed: " + e.getMessage());
        }
        return cameraDatas;
    }

    /**
     * Applies the configuration to an opened Camera1 device: preview size and format, frame
     * rate, focus, display rotation, flash, stabilisation and the firmware keys, and records the
     * chosen size and the torch support in cameraData.
     */
    public static void initCameraParams(Camera camera, CameraData cameraData, boolean isTouchMode,
                                        CameraConfiguration configuration, int infraredLight,
                                        int flashMode, int distortion, int antiShake) {
        Camera.Parameters parameters = camera.getParameters();
        int width = Math.max(configuration.width, configuration.height);
        int height = Math.min(configuration.width, configuration.height);
        Camera.Size size = closestSize(parameters.getSupportedPreviewSizes(), width, height);
        if (size != null) {
            width = size.width;
            height = size.height;
        }
        parameters.setPreviewSize(width, height);
        parameters.setPreviewFormat(android.graphics.ImageFormat.NV21);
        int[] range = adaptFpsRange(configuration.fps, parameters.getSupportedPreviewFpsRange());
        if (range != null) {
            parameters.setPreviewFpsRange(range[0], range[1]);
        }
        List<String> flashModes = parameters.getSupportedFlashModes();
        cameraData.hasLight = flashModes != null && flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH);
        if (flashMode == 1 && cameraData.hasLight) {
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
        }
        if (parameters.isVideoStabilizationSupported()) {
            parameters.setVideoStabilization(antiShake == 1);
        }
        parameters.set("ir-status", infraredLight);
        if (isFwWatermark) {
            setFwWatermarkParams(parameters);
        }
        camera.setParameters(parameters);

        cameraData.cameraWidth = width;
        cameraData.cameraHeight = height;
        cameraData.supportTouchFocus = parameters.getMaxNumFocusAreas() > 0;
        cameraData.touchFocusMode = isTouchMode;
        if (isTouchMode) {
            setTouchFocusMode(camera);
        } else {
            setAutoFocusMode(camera);
        }
        int degrees = configuration.displayDegress >= 0 ? configuration.displayDegress
                : (configuration.orientation == CameraConfiguration.Orientation.PORTRAIT ? cameraData.orientation : 0);
        camera.setDisplayOrientation(degrees);
    }

    /**
     * Camera2 counterpart of initCameraParams on the preview request.
     */
    public static void initCamera2Params(CaptureRequest.Builder builder, CameraData cameraData, boolean isTouchMode,
                                         CameraConfiguration configuration, int infraredLight,
                                         int flashMode, int distortion, int antiShake) {
        builder.set(CaptureRequest.CONTROL_MODE, CaptureRequest.CONTROL_MODE_AUTO);
        builder.set(CaptureRequest.CONTROL_AF_MODE, isTouchMode ? CaptureRequest.CONTROL_AF_MODE_AUTO
                : CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
        builder.set(CaptureRequest.FLASH_MODE, flashMode == 1 && cameraData.hasLight
                ? CaptureRequest.FLASH_MODE_TORCH : CaptureRequest.FLASH_MODE_OFF);
        builder.set(CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE, antiShake == 1
                ? CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE_ON : CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE_OFF);
        builder.set(CaptureRequest.DISTORTION_CORRECTION_MODE, distortion == 1
                ? CaptureRequest.DISTORTION_CORRECTION_MODE_FAST : CaptureRequest.DISTORTION_CORRECTION_MODE_OFF);
        cameraData.touchFocusMode = isTouchMode;
        setVendorKey(builder, KEY_INFRARED, infraredLight);
        enableFwWatermark(isFwWatermark, builder);
    }

    public static void enableFwWatermark(boolean enable, CaptureRequest.Builder builder) {
        setVendorKey(builder, KEY_WATERMARK, enable ? 1 : 0);
    }

    private static void setVendorKey(CaptureRequest.Builder builder, String name, int value) {
        try {
            builder.set(new CaptureRequest.Key<Integer>(name, int.class), value);
        } catch (RuntimeException e) {
            SopCastLog.w(TAG, "vendor key " + name + " not supported");
        }
    }

    /**
     * The firmware watermark parameters: user id and whole degrees of the last position, 0 when
     * unknown.
     */
    private static void setFwWatermarkParams(Camera.Parameters params) {
        String id = CommonUtils.getUserId(ContextUtil.get());
        String lon = CommonUtils.getLocationLongitude(ContextUtil.get());
        String lat = CommonUtils.getLocationLatitude(ContextUtil.get());
        params.set("watermarker", 1);
        params.set("mask-id", TextUtils.isEmpty(id) ? "0" : id);
        try {
            params.set("mask-lon", TextUtils.isEmpty(lon) ? 0 : Double.valueOf(lon).intValue());
            params.set("mask-lat", TextUtils.isEmpty(lat) ? 0 : Double.valueOf(lat).intValue());
        } catch (NumberFormatException e) {
            params.set("mask-lon", 0);
            params.set("mask-lat", 0);
        }
    }

    /**
     * The range containing fps with the lowest upper bound; without one, the range whose upper
     * bound is closest to fps.
     */
    public static Range<Integer> adaptPreviewFps(int fps, Range<Integer>[] ranges) {
        Range<Integer> best = null;
        for (Range<Integer> r : ranges) {
            if (r.contains(fps)) {
                if (best == null || !best.contains(fps) || r.getUpper() < best.getUpper()) best = r;
            } else if (best == null || (!best.contains(fps)
                    && Math.abs(r.getUpper() - fps) < Math.abs(best.getUpper() - fps))) {
                best = r;
            }
        }
        return best;
    }

    private static int[] adaptFpsRange(int fps, List<int[]> ranges) {
        if (ranges == null || ranges.isEmpty()) return null;
        @SuppressWarnings("unchecked")
        Range<Integer>[] r = new Range[ranges.size()];
        for (int i = 0; i < r.length; i++) {
            r[i] = new Range<Integer>(ranges.get(i)[0], ranges.get(i)[1]);
        }
        Range<Integer> best = adaptPreviewFps(fps * 1000, r);
        return new int[]{best.getLower(), best.getUpper()};
    }

    private static Camera.Size closestSize(List<Camera.Size> sizes, int width, int height) {
        if (sizes == null) return null;
        Camera.Size best = null;
        for (Camera.Size s : sizes) {
            if (best == null || Math.abs(s.width * s.height - width * height)
                    < Math.abs(best.width * best.height - width * height)) {
                best = s;
            }
        }
        return best;
    }

    public static void setTouchFocusMode(Camera camera) {
        setFocusMode(camera, Camera.Parameters.FOCUS_MODE_AUTO);
    }

    public static void setAutoFocusMode(Camera camera) {
        setFocusMode(camera, Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
    }

    private static void setFocusMode(Camera camera, String mode) {
        try {
            Camera.Parameters parameters = camera.getParameters();
            List<String> modes = parameters.getSupportedFocusModes();
            if (modes != null && modes.contains(mode)) {
                parameters.setFocusMode(mode);
                camera.setParameters(parameters);
            }
        } catch (RuntimeException e) {
            SopCastLog.w(TAG, "focus mode " + mode + " failed: " + e.getMessage());
        }
    }
}
