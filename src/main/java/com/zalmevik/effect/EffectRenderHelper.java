/*
 * Implements EffectHandler without any effect processing. Every setter and lifecycle method has an
 * empty body, isEnabled and initEffectSDK report false, and processFrame returns null.
 */
package com.zalmevik.effect;

import android.graphics.Bitmap;

import com.zalmevik.hirtc.android.kit.effect.EffectHandler;
import com.zalmevik.hirtc.android.kit.effect.EffectResult;
import com.zalmevik.hirtc.android.kit.effect.FaceCallback;

public class EffectRenderHelper implements EffectHandler {
    @Override
    public void setLicensePath(String path) {

    }

    @Override
    public void setPortraitMattingOn(boolean enable) {

    }

    @Override
    public void setFaceDetectEnable(boolean enable) {

    }

    @Override
    public void setPortraitFaceCallback(FaceCallback callback, int interval) {

    }

    @Override
    public void setVirtualBackground(Bitmap bitmap) {

    }

    @Override
    public void setFaceBeauty(String effectId, int status, float value) {

    }

    @Override
    public boolean isEnabled() {
        // Reports false unconditionally, whatever the setters were given.
        return false;
    }

    @Override
    public void onFrameChanged() {

    }

    @Override
    public boolean initEffectSDK(int frameWidth, int frameHeight) {
        // Reports that initialization did not succeed for any frame size, and allocates nothing.
        return false;
    }

    @Override
    public void destroyEffectSDK() {

    }

    @Override
    public void dispose() {

    }

    @Override
    public EffectResult processFrame(int width, int height, long timestamp, int inputTexture, boolean isOes) {
        // No result is produced, so whoever consumes processFrame's return value has to allow for
        // null.
        return null;
    }
}
