/*
 * Camera capturer that creates each session through Camera2Session, handing over the camera name
 * unchanged with the requested size and frame rate, while start, retry and switch handling stays
 * in CameraCapturer.
 */
package com.zalmevik.hirtc.android.kit.engine.camera;

import android.annotation.TargetApi;

import org.webrtc.SurfaceTextureHelper;

@TargetApi(21)
public class Camera2Capturer extends CameraCapturer {

    public Camera2Capturer(String cameraName, CameraEventsHandler eventsHandler) {
        super(cameraName, eventsHandler, new Camera2Enumerator());
    }

    @Override
    protected void createCameraSession(
            CameraSession.CreateSessionCallback createSessionCallback,
            CameraSession.Events events,
            SurfaceTextureHelper surfaceTextureHelper,
            String cameraName, int width, int height, int framerate) {
        Camera2Session.create(createSessionCallback, events, surfaceTextureHelper, cameraName, width, height, framerate);
    }
}
