package com.zalmevik.hirtc.android.kit;

/**
 * Screen-share state carried in a stream's info. The id sent is the ordinal, and the receiver
 * reads it back with values()[id], so the order is part of the signalling.
 */
public enum ScreenEvent {
    START,
    PAUSE,
    RESUME,
    STOP;

    public int getId() {
        return ordinal();
    }
}
