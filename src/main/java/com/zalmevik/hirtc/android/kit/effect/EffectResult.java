package com.zalmevik.hirtc.android.kit.effect;

/**
 * One processed frame: the GL texture holding it, and whether the portrait was cut out.
 */
public class EffectResult {
    public int outputTexture;
    public boolean isMatting;
}
