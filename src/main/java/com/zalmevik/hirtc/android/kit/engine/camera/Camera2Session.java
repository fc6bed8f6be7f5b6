package com.zalmevik.hirtc.android.kit.engine.camera;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.os.Handler;
import android.os.Looper;
import android.util.Range;
import android.view.Surface;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalmevik.hirtc.android.kit.HiCloudLog;
import com.zalmevik.hirtc.android.kit.SharedRuntime;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.Size;
import org.webrtc.SurfaceTextureHelper;
import org.webrtc.TextureBufferImpl;
import org.webrtc.VideoFrame;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * One open camera2 device, capturing into the helper's SurfaceTexture with a repeating request.
 * The session reports done once the repeating request runs; a failure before that goes to the
 * create callback, later ones to Events.
 */
@TargetApi(21)
class Camera2Session implements CameraSession {
    private static final String TAG = "Camera2Session";

    private enum SessionState { RUNNING, STOPPED }

    private final Handler cameraThreadHandler;
    private final CreateSessionCallback callback;
    private final Events events;
    private final SurfaceTextureHelper surfaceTextureHelper;
    private final String cameraId;
    private final int width;
    private final int height;
    private final int framerate;

    private CameraManager cameraManager;
    private CameraCharacteristics characteristics;
    private boolean isCameraFrontFacing;
    private int sensorOrientation;
    private Size previewSize;
    private CameraEnumerationAndroid.CaptureFormat.FramerateRange fpsRange;

    @Nullable
    private CameraDevice cameraDevice;
    @Nullable
    private Surface surface;
    @Nullable
    private CameraCaptureSession captureSession;
    @Nullable
    private CaptureRequest.Builder requestBuilder;
    private SessionState state = SessionState.RUNNING;
    private boolean firstFrameReported;

    static void create(CreateSessionCallback callback, Events events, SurfaceTextureHelper surfaceTextureHelper,
                       String cameraId, int width, int height, int framerate) {
        new Camera2Session(callback, events, surfaceTextureHelper, cameraId, width, height, framerate);
    }

    private Camera2Session(CreateSessionCallback callback, Events events, SurfaceTextureHelper surfaceTextureHelper,
                           String cameraId, int width, int height, int framerate) {
        HiCloudLog.d(TAG, "Create new camera2 session on camera " + cameraId);
        this.cameraThreadHandler = new Handler(Looper.myLooper());
        this.callback = callback;
        this.events = events;
        this.surfaceTextureHelper = surfaceTextureHelper;
        this.cameraId = cameraId;
        this.width = width;
        this.height = height;
        this.framerate = framerate;
        start();
    }

    private void start() {
        cameraManager = (CameraManager) SharedRuntime.sharedInstance().getSystemService(Context.CAMERA_SERVICE);
        characteristics = Camera2Enumerator.getCameraCharacteristics(cameraManager, cameraId);
        if (characteristics == null) {
            reportError("getCameraCharacteristics(): no camera " + cameraId);
            return;
        }
        Integer facing = characteristics.get(CameraCharacteristics.LENS_FACING);
        isCameraFrontFacing = facing != null && facing == CameraMetadata.LENS_FACING_FRONT;
        Integer orientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
        sensorOrientation = orientation != null ? orientation : 0;

        StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        android.util.Size[] outputSizes = map != null ? map.getOutputSizes(SurfaceTexture.class) : null;
        List<Size> sizes = new ArrayList<>();
        if (outputSizes != null) {
            for (android.util.Size size : outputSizes) {
                sizes.add(new Size(size.getWidth(), size.getHeight()));
            }
        }
        if (sizes.isEmpty()) {
            reportError("No supported capture formats.");
            return;
        }
        previewSize = CameraSession.getFitPreviewSize(sizes, width, height, framerate);
        fpsRange = CameraEnumerationAndroid.getClosestSupportedFramerateRange(
                Camera2Enumerator.getFramerateRanges(characteristics), framerate);

        events.onCameraOpening();
        try {
            cameraManager.openCamera(cameraId, new CameraStateCallback(), cameraThreadHandler);
        } catch (CameraAccessException | SecurityException | IllegalArgumentException e) {
            reportError("Failed to open camera: " + e);
        }
    }

    private void reportError(String error) {
        HiCloudLog.e(TAG, "Error: " + error);
        boolean startFailure = (captureSession == null) && (state != SessionState.STOPPED);
        state = SessionState.STOPPED;
        stopInternal();
        if (startFailure) {
            callback.onFailure(FailureType.ERROR, error);
        } else {
            events.onCameraError(this, error);
        }
    }

    private class CameraStateCallback extends CameraDevice.StateCallback {
        @Override
        public void onOpened(@NonNull CameraDevice camera) {
            HiCloudLog.d(TAG, "Camera opened.");
            cameraDevice = camera;
            surfaceTextureHelper.setTextureSize(previewSize.width, previewSize.height);
            surface = new Surface(surfaceTextureHelper.getSurfaceTexture());
            try {
                camera.createCaptureSession(Collections.singletonList(surface), new CaptureSessionCallback(), cameraThreadHandler);
            } catch (CameraAccessException | RuntimeException e) {
                reportError("Failed to create capture session. " + e);
            }
        }

        @Override
        public void onDisconnected(@NonNull CameraDevice camera) {
            boolean startFailure = (captureSession == null) && (state != SessionState.STOPPED);
            state = SessionState.STOPPED;
            stopInternal();
            if (startFailure) {
                callback.onFailure(FailureType.DISCONNECTED, "Camera disconnected / evicted.");
            } else {
                events.onCameraDisconnected(Camera2Session.this);
            }
        }

        @Override
        public void onError(@NonNull CameraDevice camera, int errorCode) {
            reportError("Camera device error: " + errorCode);
        }

        @Override
        public void onClosed(@NonNull CameraDevice camera) {
            HiCloudLog.d(TAG, "Camera device closed.");
            events.onCameraClosed(Camera2Session.this);
        }
    }

    private class CaptureSessionCallback extends CameraCaptureSession.StateCallback {
        @Override
        public void onConfigureFailed(@NonNull CameraCaptureSession session) {
            session.close();
            reportError("Failed to configure capture session.");
        }

        @Override
        public void onConfigured(@NonNull CameraCaptureSession session) {
            HiCloudLog.d(TAG, "Camera capture session configured.");
            try {
                requestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_RECORD);
                if (fpsRange != null) {
                    requestBuilder.set(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE,
                            new Range<>(fpsRange.min / 1000, fpsRange.max / 1000));
                }
                requestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
                if (events.onCameraFocus()) {
                    requestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO);
                }
                applyExtraParameters(requestBuilder, events.onCameraExtraParameters());
                requestBuilder.addTarget(surface);
                session.setRepeatingRequest(requestBuilder.build(), null, cameraThreadHandler);
            } catch (CameraAccessException | RuntimeException e) {
                session.close();
                reportError("Failed to start capture request. " + e);
                return;
            }
            captureSession = session;

            surfaceTextureHelper.startListening(frame -> {
                if (state != SessionState.RUNNING) {
                    return;
                }
                if (!firstFrameReported) {
                    firstFrameReported = true;
                    HiCloudLog.d(TAG, "first frame");
                }
                // The texture is mirrored back for a front camera and its sensor rotation undone;
                // the rotation goes with the frame.
                VideoFrame modified = new VideoFrame(
                        CameraSession.createTextureBufferWithModifiedTransformMatrix(
                                (TextureBufferImpl) frame.getBuffer(), isCameraFrontFacing, -sensorOrientation),
                        CameraEnumerationAndroid.getFrameOrientation(sensorOrientation, isCameraFrontFacing,
                                cameraId, events.onCameraExtraRotation()),
                        frame.getTimestampNs());
                events.onFrameCaptured(Camera2Session.this, modified);
                modified.release();
            });
            callback.onDone(Camera2Session.this);
        }
    }

    /**
     * The extra parameters are a JSON object of vendor request keys with integer values.
     */
    private static void applyExtraParameters(CaptureRequest.Builder builder, String extra) {
        if (extra == null) {
            return;
        }
        try {
            JSONObject object = new JSONObject(extra);
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                builder.set(new CaptureRequest.Key<>(key, Integer.class), object.getInt(key));
            }
        } catch (JSONException | RuntimeException e) {
            HiCloudLog.w(TAG, "bad extra parameters:" + extra + ", " + e);
        }
    }

    private void updateRepeatingRequest() {
        if (state != SessionState.RUNNING || captureSession == null || requestBuilder == null) {
            return;
        }
        try {
            captureSession.setRepeatingRequest(requestBuilder.build(), null, cameraThreadHandler);
        } catch (CameraAccessException | RuntimeException e) {
            HiCloudLog.e(TAG, "update request failed: " + e);
        }
    }

    @Override
    public void stop() {
        HiCloudLog.d(TAG, "Stop camera2 session on camera " + cameraId);
        if (state != SessionState.STOPPED) {
            state = SessionState.STOPPED;
            stopInternal();
        }
    }

    private void stopInternal() {
        surfaceTextureHelper.stopListening();
        if (captureSession != null) {
            captureSession.close();
            captureSession = null;
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
        if (cameraDevice != null) {
            cameraDevice.close();
            cameraDevice = null;
        }
    }

    @Override
    public void setParameters(String parameters) {
        if (requestBuilder != null) {
            applyExtraParameters(requestBuilder, parameters);
            updateRepeatingRequest();
        }
    }

    /**
     * value runs from 0 (no zoom) to 1 (the sensor's maximum digital zoom); the crop stays
     * centred.
     */
    @Override
    public void setZoom(float value) {
        if (requestBuilder == null) {
            return;
        }
        Rect active = characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
        Float maxZoom = characteristics.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM);
        if (active == null || maxZoom == null || maxZoom <= 1f) {
            HiCloudLog.w(TAG, "zoom not supported");
            return;
        }
        float zoom = 1f + value * (maxZoom - 1f);
        int cropWidth = Math.round(active.width() / zoom);
        int cropHeight = Math.round(active.height() / zoom);
        int left = (active.width() - cropWidth) / 2;
        int top = (active.height() - cropHeight) / 2;
        requestBuilder.set(CaptureRequest.SCALER_CROP_REGION, new Rect(left, top, left + cropWidth, top + cropHeight));
        updateRepeatingRequest();
    }

    @Override
    public void setFlashLight(boolean enableFlashLight) {
        if (requestBuilder == null) {
            return;
        }
        Boolean available = characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
        if (available == null || !available) {
            HiCloudLog.w(TAG, "flash light not supported");
            return;
        }
        requestBuilder.set(CaptureRequest.FLASH_MODE,
                enableFlashLight ? CaptureRequest.FLASH_MODE_TORCH : CaptureRequest.FLASH_MODE_OFF);
        updateRepeatingRequest();
    }
}
