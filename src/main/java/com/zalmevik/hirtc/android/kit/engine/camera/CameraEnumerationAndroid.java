package com.zalmevik.hirtc.android.kit.engine.camera;

import androidx.annotation.NonNull;

import com.zalmevik.hirtc.android.kit.HiCloudLog;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.Size;

import java.util.List;

/**
 * Capture formats and the preview size choice shared by the Camera1 and Camera2 code.
 */
public class CameraEnumerationAndroid {
    private static final String TAG = "CameraEnumerationAndroid";

    public static class CaptureFormat {
        /**
         * Frame rate range in frames per second times 1000, as the camera APIs give it.
         */
        public static class FramerateRange {
            public final int min;
            public final int max;

            public FramerateRange(int min, int max) {
                this.min = min;
                this.max = max;
            }

            @Override
            public String toString() {
                return "[" + (min / 1000.0f) + ":" + (max / 1000.0f) + "]";
            }
        }

        public final int width;
        public final int height;
        public final FramerateRange framerate;

        public CaptureFormat(int width, int height, FramerateRange framerate) {
            this.width = width;
            this.height = height;
            this.framerate = framerate;
        }

        @Override
        public String toString() {
            return width + "x" + height + "@" + framerate;
        }
    }

    /**
     * The size whose width and height together differ least from the request.
     */
    public static Size getClosestSupportedSize(@NonNull List<Size> supportedSizes, int requestedWidth, int requestedHeight) {
        Size best = null;
        int bestDiff = Integer.MAX_VALUE;
        for (Size size : supportedSizes) {
            int diff = Math.abs(requestedWidth - size.width) + Math.abs(requestedHeight - size.height);
            if (diff < bestDiff) {
                bestDiff = diff;
                best = size;
            }
        }
        return best;
    }

    /**
     * The smallest size that covers the request in both dimensions; when none does, the closest
     * size.
     */
    public static Size getClosestHigherSupportedSize(@NonNull List<Size> supportedSizes, int requestedWidth, int requestedHeight) {
        Size best = null;
        for (Size size : supportedSizes) {
            if (size.width >= requestedWidth && size.height >= requestedHeight
                    && (best == null || size.width * size.height < best.width * best.height)) {
                best = size;
            }
        }
        return best != null ? best : getClosestSupportedSize(supportedSizes, requestedWidth, requestedHeight);
    }

    /**
     * The range whose upper end is closest to the requested rate (frames per second); among
     * those, the one with the highest lower end.
     */
    static CaptureFormat.FramerateRange getClosestSupportedFramerateRange(@NonNull List<CaptureFormat.FramerateRange> ranges, int fps) {
        CaptureFormat.FramerateRange best = null;
        int target = fps * 1000;
        for (CaptureFormat.FramerateRange range : ranges) {
            if (best == null) {
                best = range;
                continue;
            }
            int diff = Math.abs(range.max - target);
            int bestDiff = Math.abs(best.max - target);
            if (diff < bestDiff || (diff == bestDiff && range.min > best.min)) {
                best = range;
            }
        }
        return best;
    }

    /**
     * The rotation to show a frame upright: the sensor's mounting plus the display rotation,
     * reversed for a front camera, whose image is mirrored. An extra rotation set for this camera
     * replaces the result.
     */
    static int getFrameOrientation(int sensorOrientation, boolean front, String cameraKey, String extraRotation) {
        if (extraRotation != null) {
            // The extra rotation maps camera ids to degrees, e.g. {"0":0,"2":270}.
            try {
                JSONObject rotations = new JSONObject(extraRotation);
                if (rotations.has(cameraKey)) {
                    return rotations.getInt(cameraKey);
                }
            } catch (JSONException e) {
                HiCloudLog.w(TAG, "bad extra rotation:" + extraRotation);
            }
        }
        int deviceOrientation = CameraSession.getDeviceOrientation();
        if (!front) {
            deviceOrientation = 360 - deviceOrientation;
        }
        return (sensorOrientation + deviceOrientation) % 360;
    }
}
