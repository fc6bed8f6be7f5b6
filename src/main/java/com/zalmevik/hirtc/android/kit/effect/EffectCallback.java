package com.zalmevik.hirtc.android.kit.effect;

/**
 * Told whether the effect module initialised.
 */
public interface EffectCallback {
    void onStatus(boolean success);
}
