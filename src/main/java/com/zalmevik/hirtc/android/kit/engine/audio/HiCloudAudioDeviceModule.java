package com.zalmevik.hirtc.android.kit.engine.audio;

import com.zalmevik.hirtc.android.kit.HiCloudLog;
import com.zalmevik.hirtc.android.kit.NativeHandlerListener;
import com.zalmevik.hirtc.android.kit.engine.HiCloudRTCBase;
import com.zalmevik.hirtc.android.kit.engine.device.HiCloudMediaProjectionManager;

import org.webrtc.audio.AudioDeviceModule;

/**
 * One stream's audio device: the input proxy (microphone or app audio) and the output proxy
 * (speaker or app playout). Built by AudioDeviceModuleBuilder and handed to the factory.
 */
public class HiCloudAudioDeviceModule implements AudioDeviceModule {
    private static final String TAG = "HiCloudAudioDeviceModule";
    private final AudioInputProxy inputProxy;
    private final AudioOutputProxy outputProxy;
    private boolean referenced = true;

    HiCloudAudioDeviceModule(AudioInputProxy inputProxy, AudioOutputProxy outputProxy) {
        this.inputProxy = inputProxy;
        this.outputProxy = outputProxy;
    }

    public void setInputSampleRate(int sampleRate) {
        inputProxy.setSampleRate(sampleRate);
    }

    public void setInputStereo(boolean stereo) {
        inputProxy.setStereo(stereo);
    }

    public void setOutputLatency(int latency) {
        outputProxy.setLatency(latency);
    }

    public void setCaptureToBuffer(boolean enable) {
        inputProxy.setCaptureToBuffer(enable);
    }

    public void setAudioSource(int source) {
        inputProxy.setAudioSource(source);
    }

    public void setAudioOutputStreamType(int streamType) {
        outputProxy.setStreamType(streamType);
    }

    public void setMediaProjection(HiCloudMediaProjectionManager manager) {
        inputProxy.setMediaProjection(manager);
    }

    public boolean isCustomAudioInput() {
        return inputProxy.isCustomedSource();
    }

    public void enableCustomAudioInput(boolean enableNative) {
        inputProxy.enableCustomCapture(enableNative);
    }

    public void disableCustomAudioInput() {
        inputProxy.disableCustomCapture();
    }

    public void sendCustomAudioData(HiCloudRTCBase.AudioFrame audioFrame) {
        inputProxy.putPacket(audioFrame);
    }

    public void enableCustomAudioOutput(boolean enableNative) {
        outputProxy.enableCustomOutput(enableNative);
    }

    public void disableCustomAudioOutput() {
        outputProxy.disableCustomOutput();
    }

    public void setNativeHandlerListener(NativeHandlerListener listener) {
        inputProxy.setNativeHandlerListener(listener);
        outputProxy.setNativeHandlerListener(listener);
    }

    public boolean isUseHardwareNoiseSuppressor() {
        return inputProxy.isUseHardwareNoiseSuppressor();
    }

    public void enableSpeechDataCapture(boolean enable) {
        inputProxy.enableSpeechDataCapture(enable);
    }

    public void setMicrophoneMute(boolean mute) {
        inputProxy.setMicrophoneMute(mute);
    }

    public void setSpeakerMute(boolean mute) {
        outputProxy.setSpeakerMute(mute);
    }

    public void openMicrophone() {
        inputProxy.openMicrophone();
    }

    public void closeMicrophone() {
        inputProxy.closeMicrophone();
    }

    /**
     * Playout of received audio; the engine starts it when remote audio arrives and stops it when
     * none is left.
     */
    public boolean startPlayout() {
        return outputProxy.startPlayout();
    }

    public boolean stopPlayout() {
        return outputProxy.stopPlayout();
    }

    /**
     * Drops the creator's reference once the module is handed to the factory; the module lives
     * until release.
     */
    public void releaseRef() {
        HiCloudLog.d(TAG, "releaseRef");
        referenced = false;
    }

    @Override
    public void release() {
        HiCloudLog.d(TAG, "release, referenced:" + referenced);
        inputProxy.closeMicrophone();
        inputProxy.dispose();
        outputProxy.dispose();
    }
}
