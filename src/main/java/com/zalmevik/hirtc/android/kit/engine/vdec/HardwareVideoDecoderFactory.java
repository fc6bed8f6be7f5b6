package com.zalmevik.hirtc.android.kit.engine.vdec;

import androidx.annotation.Nullable;

import org.webrtc.EglBase;

/**
 * Hardware (MediaCodec) decoding. With an EGL context the decoders output textures in that
 * context; without one they output buffers.
 */
public class HardwareVideoDecoderFactory {
    @Nullable
    private final EglBase.Context sharedContext;

    public HardwareVideoDecoderFactory(@Nullable EglBase.Context sharedContext) {
        this.sharedContext = sharedContext;
    }
}
