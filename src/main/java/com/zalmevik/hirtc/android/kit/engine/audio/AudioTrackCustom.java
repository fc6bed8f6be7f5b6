package com.zalmevik.hirtc.android.kit.engine.audio;

import com.zalmevik.hirtc.android.kit.HiCloudLog;
import com.zalmevik.hirtc.android.kit.NativeHandlerListener;

/**
 * Playout taken over by the application: no platform track is opened. With useNative the app
 * pulls the audio through the native handle announced to the NativeHandlerListener while playout
 * runs. There is no system volume to report or set.
 */
public class AudioTrackCustom extends AudioOutput {
    private static final String TAG = "AudioTrackCustom";
    private volatile boolean useNative;
    private volatile boolean started;
    private NativeHandlerListener nativeHandlerListener;

    AudioTrackCustom(boolean useNative) {
        this.useNative = useNative;
    }

    void setUseNative(boolean useNative) {
        HiCloudLog.d(TAG, "setUseNative:" + useNative);
        this.useNative = useNative;
    }

    void setNativeHandlerListener(NativeHandlerListener nativeHandlerListener) {
        this.nativeHandlerListener = nativeHandlerListener;
    }

    boolean started() {
        return started;
    }

    @Override
    boolean setStreamVolume(int volume) {
        return false;
    }

    @Override
    int getStreamMaxVolume() {
        return -1;
    }

    @Override
    int getStreamVolume() {
        return -1;
    }

    @Override
    boolean startPlayout() {
        HiCloudLog.d(TAG, "startPlayout, native:" + useNative);
        started = true;
        notifyNativeHandler(true);
        return true;
    }

    @Override
    boolean stopPlayout() {
        HiCloudLog.d(TAG, "stopPlayout");
        if (started) {
            started = false;
            notifyNativeHandler(false);
        }
        return true;
    }

    @Override
    int GetPlayoutUnderrunCount() {
        return 0;
    }

    private void notifyNativeHandler(boolean start) {
        NativeHandlerListener listener = nativeHandlerListener;
        if (useNative && listener != null) {
            listener.onNativeHandler(NativeHandlerListener.NativeHandlerType.HANDLER_TYPE_AUDIO_OUTPUT, nativeAudioTrack, start);
        }
    }
}
