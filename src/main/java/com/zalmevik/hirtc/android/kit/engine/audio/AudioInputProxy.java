/*
 * Switches capture between a platform recorder and a custom source, and exposes the active choice
 * to native code. The native side registers its handle through setNativeObject and reads the rate,
 * channels, buffer size and both sources through the CalledByNative getters. Until that handle is
 * nonzero, the setters only update Java fields. After that, they also push changes down with
 * nativeSetParameters or nativeSetCustomAudioSource. The useCustom flag decides where mute,
 * packets and the native handler listener go, while recorder-specific settings always reach the
 * platform recorder.
 */
package com.zalmevik.hirtc.android.kit.engine.audio;

import com.zalmevik.hirtc.android.kit.HiCloudLog;
import com.zalmevik.hirtc.android.kit.NativeHandlerListener;
import com.zalmevik.hirtc.android.kit.engine.HiCloudRTCBase;
import com.zalmevik.hirtc.android.kit.engine.device.HiCloudMediaProjectionManager;

import org.webrtc.CalledByNative;

public class AudioInputProxy {
    private final String TAG = "AudioInputProxy";
    private final WebRtcAudioRecord webRtcAudioRecord;
    private final CustomAudioSource customAudioSource;
    /**
     * False until enableCustomCapture is called, so a new proxy routes to the platform recorder.
     */
    private boolean useCustom;
    private int inputSampleRate;

    private boolean inputStereo;
    private long nativeObject;

    AudioInputProxy(int inputSampleRate, boolean inputStereo,
                    CustomAudioSource customAudioSource, WebRtcAudioRecord webRtcAudioRecord) {
        this.inputSampleRate = inputSampleRate;
        this.inputStereo = inputStereo;
        this.customAudioSource = customAudioSource;
        this.webRtcAudioRecord = webRtcAudioRecord;
    }

    /**
     * Returns {@code true} if the built-in Noise Suppressor (NS) is supported and no custom source is used.
     */
    public boolean isUseHardwareNoiseSuppressor() {
        if (useCustom) {
            return false;
        }
        return webRtcAudioRecord.isNoiseSuppressorSupported();
    }

    /**
     * Returns {@code true} if the built-in Acoustic Echo Canceler (AEC) is supported and no custom source is used.
     */
    public boolean isUseHardwareEchoCanceler() {
        if (useCustom) {
            return false;
        }
        return webRtcAudioRecord.isAcousticEchoCancelerSupported();
    }

    public void setSampleRate(int inputSampleRate) {
        HiCloudLog.d(TAG, "setSampleRate:" + inputSampleRate);
        this.inputSampleRate = inputSampleRate;
        // Zero means the native side has not registered yet; the new value is then only kept for
        // the getters.
        if (nativeObject != 0) {
            // The buffer size is recomputed for the new rate and the current channel count before
            // being sent.
            nativeSetParameters(nativeObject, inputSampleRate, getChannel(), getInputBufferSize());
        }
    }

    public void setStereo(boolean inputStereo) {
        HiCloudLog.d(TAG, "setStereo:" + inputStereo);
        this.inputStereo = inputStereo;
        if (nativeObject != 0) {
            nativeSetParameters(nativeObject, getInputSampleRate(), getChannel(), getInputBufferSize());
        }
    }

    public void enableCustomCapture(boolean enableNative) {
        HiCloudLog.d(TAG, "enableCustomCapture:" + enableNative);
        // The flag is set and the native side is notified every time, even when custom capture is
        // already on.
        this.useCustom = true;
        this.customAudioSource.setUseNative(enableNative);
        if (nativeObject != 0) {
            nativeSetCustomAudioSource(nativeObject, true);
        }
    }

    public void disableCustomCapture() {
        HiCloudLog.d(TAG, "disableCustomCapture:" + customAudioSource);
        this.useCustom = false;
        // While the custom source is still running, only the Java flag changes and the native side
        // is not told; a stopped custom source is switched at once.
        if (this.customAudioSource.started()) {
            HiCloudLog.w(TAG, "disableCustomCapture while starting");
        } else if (nativeObject != 0){
            nativeSetCustomAudioSource(nativeObject, false);
        }
    }

    public void enableSpeechDataCapture(boolean enable) {
        // Both sources get the setting, so it survives a switch between them.
        customAudioSource.enableSpeechDataCapture(enable);
        webRtcAudioRecord.enableSpeechDataCapture(enable);
    }

    public void setAudioSource(int source) {
        // This only warns: the value is still applied to the platform recorder.
        if (isCustomedSource()) {
            HiCloudLog.w(TAG, "setAudioSource: this is for default AudioRecord, but customized audio is set now...");
        }
        webRtcAudioRecord.setAudioSource(source);
    }

    public void setCaptureToBuffer(boolean enable) {
        if (isCustomedSource()) {
            HiCloudLog.w(TAG, "setCaptureToBuffer: this is for default AudioRecord, but customized audio is set now...");
        }
        webRtcAudioRecord.setCaptureToBuffer(enable);
    }

    public void setMediaProjection(HiCloudMediaProjectionManager mediaProjectionManager) {
        webRtcAudioRecord.setMediaProjectionManager(mediaProjectionManager);
    }

    public void putPacket(HiCloudRTCBase.AudioFrame packet) {
        // Packets are dropped with a warning when the custom source is not selected.
        if (isCustomedSource()) {
            customAudioSource.putPacket(packet);
        } else {
            HiCloudLog.w(TAG, "putPacket, not set customized audio...");
        }
    }

    public void setNativeHandlerListener(NativeHandlerListener nativeHandlerListener) {
        if (isCustomedSource()) {
            customAudioSource.setNativeHandlerListener(nativeHandlerListener);
        } else {
            HiCloudLog.w(TAG, "setNativeHandlerListener, not set customized audio...");
        }
    }

    void setMicrophoneMute(boolean mute) {
        // Mute goes only to the selected source and the other is not updated, so a later switch
        // does not copy the mute state.
        if (isCustomedSource()) {
            customAudioSource.setMicrophoneMute(mute);
        } else {
            webRtcAudioRecord.setMicrophoneMute(mute);
        }
    }

    /**
     * Open is skipped while the custom source is active. Close always reaches the platform
     * recorder, which may have been opened before the switch; closing it when idle does nothing.
     */
    void openMicrophone() {
        if (!isCustomedSource()) {
            webRtcAudioRecord.openMicrophone(inputSampleRate, getChannel());
        }
    }

    void closeMicrophone() {
        webRtcAudioRecord.closeMicrophone();
    }

    void dispose() {
        customAudioSource.dispose();
        webRtcAudioRecord.dispose();
    }

    private int getChannel() {
        // 1 for mono, 2 for stereo.
        return inputStereo ? 2 : 1;
    }

    @CalledByNative
    private void setNativeObject(long nativeObject) {
        this.nativeObject = nativeObject;
        HiCloudLog.d(TAG, "setNativeObject:" + nativeObject);
    }

    @CalledByNative
    public boolean isCustomedSource() {
        return useCustom;
    }

    @CalledByNative
    private CustomAudioSource getCustomedSource() {
        return customAudioSource;
    }

    @CalledByNative
    private WebRtcAudioRecord getDefaultSource() {
        HiCloudLog.d(TAG, "getDefaultSource:" + webRtcAudioRecord);
        return webRtcAudioRecord;
    }

    @CalledByNative
    private int getInputSampleRate() {
        HiCloudLog.d(TAG, "getInputSampleRate:" + inputSampleRate);
        return inputSampleRate;
    }

    @CalledByNative
    private int getInputChannel() {
        int outChannel = getChannel();
        HiCloudLog.d(TAG, "getInputChannel:" + outChannel);
        return outChannel;
    }

    @CalledByNative
    private int getInputBufferSize() {
        // Always asks the platform recorder for the size, even while the custom source is
        // selected.
        int outBufferSize = webRtcAudioRecord.getInputBufferSize(inputSampleRate, getChannel());
        HiCloudLog.d(TAG, "getInputBufferSize:" + outBufferSize);
        return outBufferSize;
    }

    private native void nativeSetParameters(long nativeInput, int sampleRate,
                                            int channels, int bufferSize);
    private native void nativeSetCustomAudioSource(long nativeInput, boolean use);
}
