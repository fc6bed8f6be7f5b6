package com.zalmevik.hirtc.android.kit.engine.vdec;

/**
 * H.264 encoder choice: with x264 on, H.264 is encoded in software rather than by MediaCodec.
 */
public class H264Utils {
    private static volatile boolean rtcUseX264;

    public static void enableRtcUseX264(boolean enable) {
        rtcUseX264 = enable;
    }
}
