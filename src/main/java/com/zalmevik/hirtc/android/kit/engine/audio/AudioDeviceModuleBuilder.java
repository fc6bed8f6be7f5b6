/*
 * Assembles an audio device module from a capture side and a playout side. The private constructor
 * turns hardware echo cancellation and noise suppression on where the device reports support, and
 * it reads one sample rate for both directions. The fluent setters then override the callbacks,
 * effects, stereo and stream role. createAudioDeviceModule builds a custom source and a platform
 * recorder that share the same recording callbacks, and wraps them in an AudioInputProxy. It also
 * builds a custom track and a platform track under an AudioOutputProxy, and joins both proxies in
 * a HiCloudAudioDeviceModule; each call builds fresh objects.
 */
package com.zalmevik.hirtc.android.kit.engine.audio;

import android.content.Context;
import android.media.AudioManager;

import com.zalmevik.hirtc.android.kit.HiCloudLog;
import com.zalmevik.hirtc.android.kit.SharedRuntime;

public class AudioDeviceModuleBuilder {
    private final String TAG = "AudioDeviceModuleBuilder";
    private AudioTrackErrorCallback audioTrackErrorCallback;
    private AudioRecordErrorCallback audioRecordErrorCallback;
    private SamplesReadyCallback samplesReadyCallback;
    private AudioTrackStateCallback audioTrackStateCallback;
    private AudioRecordStateCallback audioRecordStateCallback;
    /**
     * Fixed capture source and encoding values, passed unchanged to the platform recorder; no
     * setter alters them.
     */
    private final int audioSource = 7;
    private final int audioFormat = 2;
    private boolean useHardwareAcousticEchoCanceler;
    private boolean useHardwareNoiseSuppressor;
    private boolean useStereoInput;
    private boolean useStereoOutput;
    /**
     * The input and output rates come from the same query in the constructor, so they start equal
     * and are final here; later input rate changes go through AudioInputProxy.setSampleRate.
     */
    private final int inputSampleRate;
    private final int outputSampleRate;
    private final AudioManager audioManager;
    // Whether the created module serves the main stream
    private boolean isMainStream;

    private AudioDeviceModuleBuilder() {
        // Hardware effects default to on exactly when the device supports them, so a caller who
        // never uses the setters gets the platform effects wherever they exist.
        this.useHardwareAcousticEchoCanceler = isBuiltInAcousticEchoCancelerSupported();
        this.useHardwareNoiseSuppressor = isBuiltInNoiseSuppressorSupported();
        this.audioManager = (AudioManager) SharedRuntime.sharedInstance().getSystemService(Context.AUDIO_SERVICE);
        this.inputSampleRate = WebRtcAudioManager.getSampleRate(audioManager) ;
        this.outputSampleRate = WebRtcAudioManager.getSampleRate(audioManager) ;
    }

    public static AudioDeviceModuleBuilder builder() {
        return new AudioDeviceModuleBuilder();
    }

    public AudioDeviceModuleBuilder setAudioTrackErrorCallback(AudioTrackErrorCallback audioTrackErrorCallback) {
        this.audioTrackErrorCallback = audioTrackErrorCallback;
        return this;
    }

    public AudioDeviceModuleBuilder setAudioRecordErrorCallback(AudioRecordErrorCallback audioRecordErrorCallback) {
        this.audioRecordErrorCallback = audioRecordErrorCallback;
        return this;
    }

    public AudioDeviceModuleBuilder setSamplesReadyCallback(SamplesReadyCallback samplesReadyCallback) {
        this.samplesReadyCallback = samplesReadyCallback;
        return this;
    }

    public AudioDeviceModuleBuilder setAudioTrackStateCallback(AudioTrackStateCallback audioTrackStateCallback) {
        this.audioTrackStateCallback = audioTrackStateCallback;
        return this;
    }

    public AudioDeviceModuleBuilder setAudioRecordStateCallback(AudioRecordStateCallback audioRecordStateCallback) {
        this.audioRecordStateCallback = audioRecordStateCallback;
        return this;
    }

    public AudioDeviceModuleBuilder setUseHardwareNoiseSuppressor(boolean useHardwareNoiseSuppressor) {
        // A request for an unsupported effect is logged and downgraded to false, so the flag can
        // be true only on devices that support it; false is always accepted.
        if (useHardwareNoiseSuppressor && !isBuiltInNoiseSuppressorSupported()) {
            HiCloudLog.e(TAG, "HW NS not supported");
            useHardwareNoiseSuppressor = false;
        }

        this.useHardwareNoiseSuppressor = useHardwareNoiseSuppressor;
        return this;
    }

    public AudioDeviceModuleBuilder setUseHardwareAcousticEchoCanceler(boolean useHardwareAcousticEchoCanceler) {
        // Same rule as for the noise suppressor: true is kept only if the device reports echo
        // cancellation support.
        if (useHardwareAcousticEchoCanceler && !isBuiltInAcousticEchoCancelerSupported()) {
            HiCloudLog.e(TAG, "HW AEC not supported");
            useHardwareAcousticEchoCanceler = false;
        }

        this.useHardwareAcousticEchoCanceler = useHardwareAcousticEchoCanceler;
        return this;
    }

    public AudioDeviceModuleBuilder setUseStereoInput(boolean useStereoInput) {
        this.useStereoInput = useStereoInput;
        return this;
    }

    public AudioDeviceModuleBuilder setUseStereoOutput(boolean useStereoOutput) {
        this.useStereoOutput = useStereoOutput;
        return this;
    }
    public AudioDeviceModuleBuilder setIsMainStream(boolean isMainStream) {
        this.isMainStream = isMainStream;
        return this;
    }

    public HiCloudAudioDeviceModule createAudioDeviceModule() {
        HiCloudLog.d(TAG, "createAudioDeviceModule, inputSampleRate = " + inputSampleRate );
        // Logging only: these branches record whether the hardware or the WebRTC software effect
        // will run, and they change no state.
        if (this.useHardwareNoiseSuppressor) {
            HiCloudLog.d(TAG, "HW NS will be used.");
        } else {
            if (isBuiltInNoiseSuppressorSupported()) {
                HiCloudLog.d(TAG, "Overriding default behavior; now using WebRTC NS!");
            }

            HiCloudLog.d(TAG, "HW NS will not be used.");
        }

        if (this.useHardwareAcousticEchoCanceler) {
            HiCloudLog.d(TAG, "HW AEC will be used.");
        } else {
            if (isBuiltInAcousticEchoCancelerSupported()) {
                HiCloudLog.d(TAG, "Overriding default behavior; now using WebRTC AEC!");
            }

            HiCloudLog.d(TAG, "HW AEC will not be used.");
        }

        // Both inputs receive identical callbacks, so callers see the same events whichever source
        // the proxy routes to.
        CustomAudioSource customizedAudioInput = new CustomAudioSource(false, isMainStream);
        customizedAudioInput.setCallbacks(audioRecordErrorCallback, audioRecordStateCallback, samplesReadyCallback);

        // Only the platform recorder receives the effect flags and the fixed source and format
        // values; the custom source takes no effect settings.
        WebRtcAudioRecord defaultAudioInput = new WebRtcAudioRecord(audioManager, isMainStream, audioSource, audioFormat, useHardwareAcousticEchoCanceler, useHardwareNoiseSuppressor);
        defaultAudioInput.setCallbacks(audioRecordErrorCallback, audioRecordStateCallback, samplesReadyCallback);

        // The proxy starts with the platform recorder selected, because its custom flag defaults
        // to false.
        AudioInputProxy inputProxy = new AudioInputProxy(inputSampleRate, useStereoInput, customizedAudioInput, defaultAudioInput);

        AudioTrackCustom audioTrackCustom = new AudioTrackCustom(false);
        // The playout track gets only the track error and state callbacks; the samples-ready
        // callback goes to the capture side only.
        WebRtcAudioTrack webRtcAudioTrack = new WebRtcAudioTrack(audioManager, audioTrackErrorCallback, audioTrackStateCallback);
        AudioOutputProxy audioOutputProxy = new AudioOutputProxy(outputSampleRate, useStereoOutput, audioTrackCustom, webRtcAudioTrack);

        return new HiCloudAudioDeviceModule(inputProxy, audioOutputProxy);
    }

    /**
     * Static, so callers can probe support before building; the constructor and setters rely on
     * these same checks.
     */
    public static boolean isBuiltInAcousticEchoCancelerSupported() {
        return WebRtcAudioEffects.isAcousticEchoCancelerSupported();
    }

    public static boolean isBuiltInNoiseSuppressorSupported() {
        return WebRtcAudioEffects.isNoiseSuppressorSupported();
    }
}
