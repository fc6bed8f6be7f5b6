package com.bradalor.hailianphone.receivers;

import android.media.AudioManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioManager;

/**
 * Robolectric's AudioManager wants every "key=value" list to end with ';'; the platform parses a
 * single pair without it, as the app's vendor parameters ("duijiang_incall_active=0") are sent.
 */
@Implements(AudioManager.class)
public class ShadowVendorAudioManager extends ShadowAudioManager {
    @Implementation
    @Override
    protected void setParameters(String keyValuePairs) {
        super.setParameters(keyValuePairs.endsWith(";") ? keyValuePairs : keyValuePairs + ";");
    }
}
