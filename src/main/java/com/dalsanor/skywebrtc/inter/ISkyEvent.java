/*
 * Callbacks for sending a message string and for starting or stopping ringing.
 */
package com.dalsanor.skywebrtc.inter;

public interface ISkyEvent {
    void send(String msg);

    void shouldStartRing(boolean isCaller);

    void shouldStopRing();

    void onRemoteRing();
}
