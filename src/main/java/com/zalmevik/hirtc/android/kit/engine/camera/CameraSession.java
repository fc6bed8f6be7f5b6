/*
 * Sets the contract between CameraCapturer and a concrete camera session, plus static helpers the
 * sessions can share: device orientation in degrees, a texture-buffer transform for mirroring and
 * rotation, and a preview size picked by configuration. The nested callbacks carry the open result
 * and per-session events, and the extra-parameter, rotation and focus getters let a session pull
 * settings from its capturer.
 */
package com.zalmevik.hirtc.android.kit.engine.camera;

import android.graphics.Matrix;

import androidx.annotation.NonNull;

import com.zalmevik.configuration.HiCloudConfiguration;
import com.zalmevik.hirtc.android.kit.Utils;

import java.util.List;

import org.webrtc.Size;
import org.webrtc.TextureBufferImpl;
import org.webrtc.VideoFrame;

interface CameraSession {
    static int getDeviceOrientation() {
        // Scales the display rotation index to degrees, so an index of 1 gives 90.
        return Utils.getDisplayRotation() * 90;
    }

    static VideoFrame.TextureBuffer createTextureBufferWithModifiedTransformMatrix(
            TextureBufferImpl buffer,
            boolean mirror,
            int rotation) {
        // With pre-concatenation the last pre call applies to a point first: shift the center to
        // the origin, rotate, mirror, then shift back. With mirror on and rotation 0, corner (0,0)
        // goes to (-0.5,-0.5), then (0.5,-0.5), then (1,0).
        final Matrix transformMatrix = new Matrix();
        // Perform mirror and rotation around (0.5, 0.5) since that is the center of the buffer.
        transformMatrix.preTranslate(/* dx= */ 0.5f, /* dy= */ 0.5f);
        if (mirror) {
            transformMatrix.preScale(/* sx= */ -1f, /* sy= */ 1f);
        }
        transformMatrix.preRotate(rotation);
        transformMatrix.preTranslate(/* dx= */ -0.5f, /* dy= */ -0.5f);

        return buffer.applyTransformMatrix(transformMatrix, buffer.getWidth(), buffer.getHeight());
    }


    static Size getFitPreviewSize(@NonNull List<Size> supportedSizes, int width, int height, int fps) {
        Size previewSize;

        HiCloudConfiguration configuration = HiCloudConfiguration.sharedInstance();

        // A "v_rs" value of 1 or 2 picks the size through getClosestHigherSupportedSize. Any
        // other value, including 0, uses getClosestSupportedSize.
        int resolutionStrategy = configuration.getIntegerParameter("v_rs");

        if (resolutionStrategy == 1 || resolutionStrategy == 2) {
            previewSize = CameraEnumerationAndroid.getClosestHigherSupportedSize(supportedSizes, width, height);
        } else {
            previewSize = CameraEnumerationAndroid.getClosestSupportedSize(supportedSizes, width, height);
        }

        // Only strategy 2 records the choice, and only when it differs from the request: asking
        // for 1280x720 at 30 fps and getting 1280x960 stores "1280x960@30fps" under "v_ccp".
        if (resolutionStrategy == 2) {
            if (previewSize.width != width || previewSize.height != height) {
                String fitSize = String.format("%dx%d@%dfps", previewSize.width, previewSize.height, fps);
                configuration.setParameter("v_ccp", fitSize, null);
            }
        }

        return previewSize;
    }

    interface CreateSessionCallback {
        void onDone(CameraSession session);

        void onFailure(FailureType error, String message);
    }

    interface Events {
        void onCameraOpening();

        void onCameraError(CameraSession session, String error);

        void onCameraDisconnected(CameraSession session);

        void onCameraClosed(CameraSession session);

        void onFrameCaptured(CameraSession session, VideoFrame frame);

        String onCameraExtraParameters();

        String onCameraExtraRotation();

        boolean onCameraFocus();
    }

    enum FailureType {
        ERROR,
        DISCONNECTED,
    }

    // Stops camera capturing and frees any resources associated with it.
    void stop();

    // Set extra parameters
    void setParameters(String parameters);

    void setZoom(float value);

    void setFlashLight(boolean enableFlashLight);
}
