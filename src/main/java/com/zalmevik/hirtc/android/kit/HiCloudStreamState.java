/*
 * Two state enums, signaling and media, and a mutable holder that pairs them; both start IDLE.
 */
package com.zalmevik.hirtc.android.kit;

class HiCloudStreamState {
    enum Sig {
        IDLE,
        CONNECTING,
        CONNECTED,
        DISCONNECTING
    }

    enum Media {
        IDLE,
        STREAMING,
        DISCONNECTED
    }

    public Sig sigState = Sig.IDLE;
    public Media mediaState = Media.IDLE;
}
