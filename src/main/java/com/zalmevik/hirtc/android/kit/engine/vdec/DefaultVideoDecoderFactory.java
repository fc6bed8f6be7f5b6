package com.zalmevik.hirtc.android.kit.engine.vdec;

import androidx.annotation.Nullable;

import org.webrtc.VideoDecoderFactory;

/**
 * The decoder factory handed to the engine: software decoders, plus the hardware factory while
 * one is set. The decoders themselves live in the native engine.
 */
public class DefaultVideoDecoderFactory implements VideoDecoderFactory {
    @Nullable
    private volatile HardwareVideoDecoderFactory hardwareVideoDecoderFactory;

    /**
     * null turns hardware decoding off.
     */
    public void setHardwareVideoDecoderFactory(@Nullable HardwareVideoDecoderFactory factory) {
        this.hardwareVideoDecoderFactory = factory;
    }
}
