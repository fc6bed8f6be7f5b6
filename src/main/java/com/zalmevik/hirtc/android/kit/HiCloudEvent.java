package com.zalmevik.hirtc.android.kit;

/**
 * Room and stream requests whose request and response times are recorded.
 */
public enum HiCloudEvent {
    GET_TOKEN,
    PUBLISH,
    UN_PUBLISH,
    SUBSCRIBE,
    UN_SUBSCRIBE,
    MUTE_AUDIO,
    UN_MUTE_AUDIO,
    MUTE_VIDEO,
    UN_MUTE_VIDEO
}
