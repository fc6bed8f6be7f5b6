package com.zalmevik.hirtc.android.kit.engine.audio;

import com.zalmevik.hirtc.android.kit.HiCloudLog;
import com.zalmevik.hirtc.android.kit.NativeHandlerListener;
import com.zalmevik.hirtc.android.kit.engine.HiCloudRTCBase;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Audio the application supplies instead of the microphone. Either the app pushes PCM frames
 * (putPacket), or, with useNative, it feeds the engine through the native handle announced to the
 * NativeHandlerListener while recording runs. Pushed frames go to the volume meter, and 16 kHz
 * mono frames also to the speech callback while speech capture is on.
 */
public class CustomAudioSource extends AudioInput {
    private volatile boolean useNative;
    private volatile boolean started;
    private NativeHandlerListener nativeHandlerListener;

    CustomAudioSource(boolean useNative, boolean isMainStream) {
        super(isMainStream);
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
    boolean startRecording() {
        HiCloudLog.d(TAG, "startRecording, native:" + useNative);
        started = true;
        notifyNativeHandler(true);
        doAudioRecordStateCallback(AUDIO_RECORD_START);
        return true;
    }

    @Override
    boolean stopRecording() {
        HiCloudLog.d(TAG, "stopRecording");
        if (!started) {
            return true;
        }
        started = false;
        notifyNativeHandler(false);
        doAudioRecordStateCallback(AUDIO_RECORD_STOP);
        return true;
    }

    private void notifyNativeHandler(boolean start) {
        NativeHandlerListener listener = nativeHandlerListener;
        if (useNative && listener != null) {
            listener.onNativeHandler(NativeHandlerListener.NativeHandlerType.HANDLER_TYPE_AUDIO_INPUT, nativeObject, start);
        }
    }

    /**
     * Frames without data, or pushed while muted, are dropped.
     */
    void putPacket(HiCloudRTCBase.AudioFrame packet) {
        if (packet == null || packet.data == null || packet.data.length == 0) {
            HiCloudLog.w(TAG, "putPacket: empty frame");
            return;
        }
        if (microphoneMute) {
            return;
        }
        SamplesReadyCallback callback = audioSamplesReadyCallback;
        if (callback == null) {
            return;
        }
        ByteBuffer data = ByteBuffer.allocateDirect(packet.data.length).order(ByteOrder.nativeOrder());
        data.put(packet.data);
        data.rewind();
        AudioSamples samples = new AudioSamples(audioFormat, packet.channel, packet.sampleRate, data, packet.bitDepth / 8);
        callback.onNotifyLocalAudioVolume(samples, !isMainStream);
        if (enableSpeechCapture && packet.sampleRate == SPEECH_RECOGNIZE_SAMPLE_RATE
                && packet.channel == SPEECH_RECOGNIZE_CHANNEL) {
            callback.onWebRtcAudioRecordSamplesReady(samples, !isMainStream);
        }
    }

    @Override
    public void dispose() {
        stopRecording();
        super.dispose();
    }
}
