package com.zalmevik.hirtc.android.kit.engine.camera;

import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.zalmevik.hirtc.android.kit.HiCloudLog;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.NV21Buffer;
import org.webrtc.Size;
import org.webrtc.SurfaceTextureHelper;
import org.webrtc.TextureBufferImpl;
import org.webrtc.VideoFrame;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * One open android.hardware.Camera. Frames come either as textures through the helper's
 * SurfaceTexture or as NV21 arrays from the preview callback; both reach Events.onFrameCaptured
 * with the rotation that shows them upright. Runs on the thread that created it, which is where
 * the camera delivers its callbacks.
 */
@SuppressWarnings("deprecation")
class Camera1Session implements CameraSession {
    private static final String TAG = "Camera1Session";
    private static final int NUMBER_OF_CAPTURE_BUFFERS = 3;

    private enum SessionState { RUNNING, STOPPED }

    private final Handler cameraThreadHandler;
    private final Events events;
    private final boolean captureToTexture;
    private final SurfaceTextureHelper surfaceTextureHelper;
    private final int cameraId;
    private final Camera camera;
    private final Camera.CameraInfo info;
    private final Size previewSize;
    private SessionState state;

    static void create(final CreateSessionCallback callback, final Events events,
                       final boolean captureToTexture, final SurfaceTextureHelper surfaceTextureHelper,
                       final int cameraId, final int width, final int height, final int framerate) {
        HiCloudLog.d(TAG, "Open camera " + cameraId);
        events.onCameraOpening();

        final Camera.CameraInfo info = Camera1Enumerator.getCameraInfo(cameraId);
        if (info == null) {
            callback.onFailure(FailureType.ERROR, "no camera with index " + cameraId);
            return;
        }
        final Camera camera;
        try {
            camera = Camera.open(cameraId);
        } catch (RuntimeException e) {
            callback.onFailure(FailureType.ERROR, e.getMessage());
            return;
        }
        if (camera == null) {
            callback.onFailure(FailureType.ERROR, "android.hardware.Camera.open returned null for camera id = " + cameraId);
            return;
        }

        final Size previewSize;
        try {
            camera.setPreviewTexture(surfaceTextureHelper.getSurfaceTexture());
            Camera.Parameters parameters = camera.getParameters();
            List<Size> sizes = new ArrayList<>();
            for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
                sizes.add(new Size(size.width, size.height));
            }
            previewSize = CameraSession.getFitPreviewSize(sizes, width, height, framerate);
            CameraEnumerationAndroid.CaptureFormat.FramerateRange range =
                    CameraEnumerationAndroid.getClosestSupportedFramerateRange(getFramerateRanges(parameters), framerate);
            if (range != null) {
                parameters.setPreviewFpsRange(range.min, range.max);
            }
            parameters.setPreviewSize(previewSize.width, previewSize.height);
            if (!captureToTexture) {
                parameters.setPreviewFormat(ImageFormat.NV21);
            }
            if (events.onCameraFocus()
                    && parameters.getSupportedFocusModes() != null
                    && parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            }
            applyExtraParameters(parameters, events.onCameraExtraParameters());
            camera.setParameters(parameters);
            camera.setDisplayOrientation(0 /* degrees */);
        } catch (IOException | RuntimeException e) {
            camera.release();
            callback.onFailure(FailureType.ERROR, e.getMessage());
            return;
        }
        if (!captureToTexture) {
            int frameSize = previewSize.width * previewSize.height * ImageFormat.getBitsPerPixel(ImageFormat.NV21) / 8;
            for (int i = 0; i < NUMBER_OF_CAPTURE_BUFFERS; ++i) {
                camera.addCallbackBuffer(new byte[frameSize]);
            }
        }
        callback.onDone(new Camera1Session(events, captureToTexture, surfaceTextureHelper, cameraId, camera, info, previewSize));
    }

    static List<CameraEnumerationAndroid.CaptureFormat.FramerateRange> getFramerateRanges(Camera.Parameters parameters) {
        List<CameraEnumerationAndroid.CaptureFormat.FramerateRange> ranges = new ArrayList<>();
        List<int[]> listFpsRange = parameters.getSupportedPreviewFpsRange();
        if (listFpsRange != null) {
            for (int[] range : listFpsRange) {
                ranges.add(new CameraEnumerationAndroid.CaptureFormat.FramerateRange(
                        range[Camera.Parameters.PREVIEW_FPS_MIN_INDEX], range[Camera.Parameters.PREVIEW_FPS_MAX_INDEX]));
            }
        }
        return ranges;
    }

    /**
     * The extra parameters are a JSON object of camera parameter names and values, passed to the
     * driver as they are. Text that is not such an object is ignored.
     */
    private static void applyExtraParameters(Camera.Parameters parameters, String extra) {
        if (extra == null) {
            return;
        }
        try {
            JSONObject object = new JSONObject(extra);
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                parameters.set(key, String.valueOf(object.get(key)));
            }
        } catch (JSONException e) {
            HiCloudLog.w(TAG, "bad extra parameters:" + extra);
        }
    }

    private Camera1Session(Events events, boolean captureToTexture, SurfaceTextureHelper surfaceTextureHelper,
                           int cameraId, Camera camera, Camera.CameraInfo info, Size previewSize) {
        this.cameraThreadHandler = new Handler(Looper.myLooper());
        this.events = events;
        this.captureToTexture = captureToTexture;
        this.surfaceTextureHelper = surfaceTextureHelper;
        this.cameraId = cameraId;
        this.camera = camera;
        this.info = info;
        this.previewSize = previewSize;
        startCapturing();
    }

    private void startCapturing() {
        state = SessionState.RUNNING;
        camera.setErrorCallback((error, errorCamera) -> {
            if (error == Camera.CAMERA_ERROR_SERVER_DIED) {
                events.onCameraDisconnected(Camera1Session.this);
            } else {
                events.onCameraError(Camera1Session.this, "Camera server error: " + error);
            }
        });
        if (captureToTexture) {
            surfaceTextureHelper.setTextureSize(previewSize.width, previewSize.height);
            surfaceTextureHelper.startListening(frame -> {
                if (state != SessionState.RUNNING) {
                    return;
                }
                boolean front = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
                // The texture is mirrored back for a front camera; the rotation goes with the frame.
                VideoFrame modified = new VideoFrame(
                        CameraSession.createTextureBufferWithModifiedTransformMatrix(
                                (TextureBufferImpl) frame.getBuffer(), front, 0),
                        getFrameOrientation(), frame.getTimestampNs());
                events.onFrameCaptured(Camera1Session.this, modified);
                modified.release();
            });
        } else {
            camera.setPreviewCallbackWithBuffer((data, callbackCamera) -> {
                if (state != SessionState.RUNNING) {
                    return;
                }
                long captureTimeNs = TimeUnit.MILLISECONDS.toNanos(SystemClock.elapsedRealtime());
                // The array goes back to the camera once the frame is released downstream.
                VideoFrame.Buffer buffer = new NV21Buffer(data, previewSize.width, previewSize.height,
                        () -> cameraThreadHandler.post(() -> {
                            if (state == SessionState.RUNNING) {
                                camera.addCallbackBuffer(data);
                            }
                        }));
                VideoFrame frame = new VideoFrame(buffer, getFrameOrientation(), captureTimeNs);
                events.onFrameCaptured(Camera1Session.this, frame);
                frame.release();
            });
        }
        try {
            camera.startPreview();
        } catch (RuntimeException e) {
            stopInternal();
            events.onCameraError(this, e.getMessage());
        }
    }

    private int getFrameOrientation() {
        return CameraEnumerationAndroid.getFrameOrientation(info.orientation,
                info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT,
                String.valueOf(cameraId), events.onCameraExtraRotation());
    }

    @Override
    public void stop() {
        HiCloudLog.d(TAG, "Stop camera1 session on camera " + cameraId);
        if (state != SessionState.STOPPED) {
            stopInternal();
        }
    }

    private void stopInternal() {
        state = SessionState.STOPPED;
        surfaceTextureHelper.stopListening();
        camera.setPreviewCallbackWithBuffer(null);
        camera.stopPreview();
        camera.release();
        events.onCameraClosed(this);
    }

    @Override
    public void setParameters(String parameters) {
        if (state != SessionState.RUNNING) {
            return;
        }
        try {
            Camera.Parameters cameraParameters = camera.getParameters();
            applyExtraParameters(cameraParameters, parameters);
            camera.setParameters(cameraParameters);
        } catch (RuntimeException e) {
            HiCloudLog.e(TAG, "setParameters failed: " + e);
        }
    }

    /**
     * value runs from 0 (no zoom) to 1 (the camera's maximum).
     */
    @Override
    public void setZoom(float value) {
        if (state != SessionState.RUNNING) {
            return;
        }
        try {
            Camera.Parameters parameters = camera.getParameters();
            if (parameters.isZoomSupported()) {
                parameters.setZoom(Math.round(value * parameters.getMaxZoom()));
                camera.setParameters(parameters);
            } else {
                HiCloudLog.w(TAG, "zoom not supported");
            }
        } catch (RuntimeException e) {
            HiCloudLog.e(TAG, "setZoom failed: " + e);
        }
    }

    @Override
    public void setFlashLight(boolean enableFlashLight) {
        if (state != SessionState.RUNNING) {
            return;
        }
        try {
            Camera.Parameters parameters = camera.getParameters();
            List<String> modes = parameters.getSupportedFlashModes();
            if (modes != null && modes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
                parameters.setFlashMode(enableFlashLight ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
                camera.setParameters(parameters);
            } else {
                HiCloudLog.w(TAG, "flash light not supported");
            }
        } catch (RuntimeException e) {
            HiCloudLog.e(TAG, "setFlashLight failed: " + e);
        }
    }
}
