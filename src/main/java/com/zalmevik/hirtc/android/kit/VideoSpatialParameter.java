package com.zalmevik.hirtc.android.kit;

/**
 * Size and frame rate of one capture or one encoding layer.
 */
public class VideoSpatialParameter {
    public int width;
    public int height;
    public int fps;

    @Override
    public String toString() {
        // Same form the capture settings use, e.g. "1280x720@15fps".
        return width + "x" + height + "@" + fps + "fps";
    }
}
