package com.zalmevik.hirtc.android.kit.effect;

import android.graphics.Bitmap;

/**
 * The effect engine EffectProcessor drives: beauty, portrait matting, virtual background and face
 * detection on GL texture frames.
 */
public interface EffectHandler {
    void setLicensePath(String path);

    void setPortraitMattingOn(boolean enable);

    void setFaceDetectEnable(boolean enable);

    void setPortraitFaceCallback(FaceCallback callback, int interval);

    void setVirtualBackground(Bitmap bitmap);

    void setFaceBeauty(String effectId, int status, float value);

    boolean isEnabled();

    void onFrameChanged();

    boolean initEffectSDK(int frameWidth, int frameHeight);

    void destroyEffectSDK();

    void dispose();

    /**
     * null when the frame was not processed.
     */
    EffectResult processFrame(int width, int height, long timestamp, int inputTexture, boolean isOes);
}
