package com.zalmevik.hirtc.android.kit.engine.vdec;

import androidx.annotation.Nullable;

import org.webrtc.EglBase;

/**
 * Hardware (MediaCodec) encoding. With an EGL context the encoders take texture input; without
 * one they take buffers.
 */
public class HardwareVideoEncoderFactory {
    @Nullable
    private final EglBase.Context sharedContext;
    private final boolean enableIntelVp8Encoder;
    private final boolean enableH264HighProfile;

    public HardwareVideoEncoderFactory(@Nullable EglBase.Context sharedContext, boolean enableIntelVp8Encoder,
                                       boolean enableH264HighProfile) {
        this.sharedContext = sharedContext;
        this.enableIntelVp8Encoder = enableIntelVp8Encoder;
        this.enableH264HighProfile = enableH264HighProfile;
    }
}
