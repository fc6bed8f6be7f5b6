/* Stand-in for the WebRTC Java layer (org.webrtc): its media engine is native and not rebuilt here; only the members this project calls. */
package org.webrtc;

import android.graphics.Point;

public class RendererCommon {
    public interface RendererEvents {
        void onFirstFrameRendered();

        void onFrameResolutionChanged(int videoWidth, int videoHeight, int rotation);
    }

    /** Draws textures or YUV planes with GL; the stand-in renderers never call it. */
    public interface GlDrawer {
        void release();
    }

    public enum ScalingType { SCALE_ASPECT_FIT, SCALE_ASPECT_FILL, SCALE_ASPECT_BALANCED }

    /** Works out a view's size from the frame size and the scaling type. */
    public static class VideoLayoutMeasure {
        private ScalingType scalingTypeMatchOrientation = ScalingType.SCALE_ASPECT_BALANCED;
        private ScalingType scalingTypeMismatchOrientation = ScalingType.SCALE_ASPECT_BALANCED;

        public void setScalingType(ScalingType scalingType) {
            setScalingType(scalingType, scalingType);
        }

        public void setScalingType(ScalingType matchOrientation, ScalingType mismatchOrientation) {
            scalingTypeMatchOrientation = matchOrientation;
            scalingTypeMismatchOrientation = mismatchOrientation;
        }

        public Point measure(int widthSpec, int heightSpec, int frameWidth, int frameHeight) {
            int maxWidth = android.view.View.getDefaultSize(Integer.MAX_VALUE, widthSpec);
            int maxHeight = android.view.View.getDefaultSize(Integer.MAX_VALUE, heightSpec);
            if (frameWidth == 0 || frameHeight == 0 || maxWidth == 0 || maxHeight == 0) {
                return new Point(maxWidth, maxHeight);
            }
            float frameAspect = frameWidth / (float) frameHeight;
            float displayAspect = maxWidth / (float) maxHeight;
            ScalingType scalingType = (frameAspect > 1f) == (displayAspect > 1f)
                    ? scalingTypeMatchOrientation : scalingTypeMismatchOrientation;
            Point size = getDisplaySize(scalingType, frameAspect, maxWidth, maxHeight);
            if (android.view.View.MeasureSpec.getMode(widthSpec) == android.view.View.MeasureSpec.EXACTLY) {
                size.x = maxWidth;
            }
            if (android.view.View.MeasureSpec.getMode(heightSpec) == android.view.View.MeasureSpec.EXACTLY) {
                size.y = maxHeight;
            }
            return size;
        }
    }

    public static Point getDisplaySize(ScalingType scalingType, float videoAspectRatio, int maxDisplayWidth,
                                       int maxDisplayHeight) {
        if (scalingType == ScalingType.SCALE_ASPECT_FILL || videoAspectRatio == 0) {
            return new Point(maxDisplayWidth, maxDisplayHeight);
        }
        int width = Math.min(maxDisplayWidth, Math.round(maxDisplayHeight * videoAspectRatio));
        int height = Math.min(maxDisplayHeight, Math.round(maxDisplayWidth / videoAspectRatio));
        return new Point(width, height);
    }
}
