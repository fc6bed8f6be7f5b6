/*
 * Supplies WebRTC with a native audio decoder factory by returning the handle made by the static
 * native creation function.
 */
package com.zalmevik.hirtc.android.kit.engine.adec;

import org.webrtc.AudioDecoderFactoryFactory;

public class HiCloudAudioDecoderFactoryFactory implements AudioDecoderFactoryFactory {
    private static native long nativeCreateHiCloudAudioDecoderFactory();

    @Override
    public long createNativeAudioDecoderFactory() {
        return nativeCreateHiCloudAudioDecoderFactory();
    }
}
