package com.zalmevik.hirtc.android.kit;

/**
 * Uptimes (ms) used to tell that the local user speaks while muted; 0 means not set.
 */
class LocalAudioInfo {
    long audioUpdateTime;
    long audioMuteStartTime;
    long audioSpeakingTime;
    long audioSpeakStartTime;
}
