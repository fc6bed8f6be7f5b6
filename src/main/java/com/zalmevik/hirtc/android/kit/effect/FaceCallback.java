package com.zalmevik.hirtc.android.kit.effect;

import android.graphics.RectF;

/**
 * Faces found in a frame.
 */
public interface FaceCallback {
    void onPortraitFace(int faceCount, RectF faceArray);
}
