package com.zalmevik.hirtc.android.kit;

/**
 * Told when a custom audio endpoint that the app drives through a native handle starts or stops.
 */
public interface NativeHandlerListener {
    enum NativeHandlerType {
        HANDLER_TYPE_AUDIO_INPUT,
        HANDLER_TYPE_AUDIO_OUTPUT
    }

    void onNativeHandler(NativeHandlerType type, long handler, boolean start);
}
