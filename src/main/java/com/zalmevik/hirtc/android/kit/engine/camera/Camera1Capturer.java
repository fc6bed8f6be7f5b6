/*
 * Camera capturer that builds each session through Camera1Session, passing along whether frames
 * should go to a texture and turning the camera name into an index with Camera1Enumerator.
 */
package com.zalmevik.hirtc.android.kit.engine.camera;

import org.webrtc.SurfaceTextureHelper;

public class Camera1Capturer extends CameraCapturer {
    private final boolean captureToTexture;

    public Camera1Capturer(String cameraName, CameraEventsHandler eventsHandler, boolean captureToTexture) {
        super(cameraName, eventsHandler, new Camera1Enumerator());
        this.captureToTexture = captureToTexture;
    }

    @Override
    protected void createCameraSession(
            CameraSession.CreateSessionCallback createSessionCallback,
            CameraSession.Events events,
            SurfaceTextureHelper surfaceTextureHelper,
            String cameraName,
            int width, int height, int framerate) {
        // Camera1Session is handed a numeric camera index instead of the name, so the name held by
        // the base class is converted on every session creation.
        Camera1Session.create(createSessionCallback, events, captureToTexture, surfaceTextureHelper, Camera1Enumerator.getCameraIndex(cameraName), width, height, framerate);
    }
}
