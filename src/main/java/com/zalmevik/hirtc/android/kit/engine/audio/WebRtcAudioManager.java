package com.zalmevik.hirtc.android.kit.engine.audio;

import android.media.AudioManager;

import com.zalmevik.hirtc.android.kit.HiCloudLog;

/**
 * Audio facts read from the platform AudioManager.
 */
public class WebRtcAudioManager {
    private static final String TAG = "WebRtcAudioManager";
    private static final int DEFAULT_SAMPLE_RATE_HZ = 16000;

    /**
     * The device's native output rate, or 16000 Hz when the platform gives none.
     */
    public static int getSampleRate(AudioManager audioManager) {
        int sampleRate = DEFAULT_SAMPLE_RATE_HZ;
        if (audioManager != null) {
            String rate = audioManager.getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE);
            if (rate != null) {
                try {
                    sampleRate = Integer.parseInt(rate);
                } catch (NumberFormatException e) {
                    HiCloudLog.w(TAG, "bad output sample rate:" + rate);
                }
            }
        }
        HiCloudLog.d(TAG, "Sample rate is set to " + sampleRate + " Hz");
        return sampleRate;
    }
}
