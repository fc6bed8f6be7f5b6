package com.zalmevik.hirtc.android.kit.engine.audio;

import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.NoiseSuppressor;

import com.zalmevik.hirtc.android.kit.HiCloudLog;

/**
 * The platform's echo canceler and noise suppressor, attached to one recording session.
 */
public class WebRtcAudioEffects {
    private static final String TAG = "WebRtcAudioEffects";

    private AcousticEchoCanceler aec;
    private NoiseSuppressor ns;

    /**
     * A query that fails (no effect framework on the device) counts as unsupported.
     */
    public static boolean isAcousticEchoCancelerSupported() {
        try {
            return AcousticEchoCanceler.isAvailable();
        } catch (Throwable e) {
            HiCloudLog.w(TAG, "AEC query failed:" + e);
            return false;
        }
    }

    public static boolean isNoiseSuppressorSupported() {
        try {
            return NoiseSuppressor.isAvailable();
        } catch (Throwable e) {
            HiCloudLog.w(TAG, "NS query failed:" + e);
            return false;
        }
    }

    /**
     * Creates and enables the requested effects for the session. An effect the device refuses is
     * left off.
     */
    void enable(int audioSession, boolean useAec, boolean useNs) {
        release();
        if (useAec && isAcousticEchoCancelerSupported()) {
            aec = AcousticEchoCanceler.create(audioSession);
            setEnabled(aec, "AEC");
        }
        if (useNs && isNoiseSuppressorSupported()) {
            ns = NoiseSuppressor.create(audioSession);
            setEnabled(ns, "NS");
        }
    }

    private void setEnabled(AudioEffect effect, String name) {
        if (effect == null) {
            HiCloudLog.w(TAG, name + " could not be created");
            return;
        }
        int ret = effect.setEnabled(true);
        HiCloudLog.d(TAG, name + " enabled:" + (ret == AudioEffect.SUCCESS));
    }

    void release() {
        if (aec != null) {
            aec.release();
            aec = null;
        }
        if (ns != null) {
            ns.release();
            ns = null;
        }
    }
}
