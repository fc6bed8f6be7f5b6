/*
 * Supplies WebRTC with a native audio encoder factory by returning the handle made by the static
 * native creation function.
 */
package com.zalmevik.hirtc.android.kit.engine.adec;

import org.webrtc.AudioEncoderFactoryFactory;

public class HiCloudAudioEncoderFactoryFactory implements AudioEncoderFactoryFactory {
    private static native long nativeCreateHiCloudAudioEncoderFactory();

    @Override
    public long createNativeAudioEncoderFactory() {
        return nativeCreateHiCloudAudioEncoderFactory();
    }
}
