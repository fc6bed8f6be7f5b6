/* Stand-in for the WebRTC Java layer (org.webrtc): its media engine is native and not rebuilt here; only the members this project calls. */
package org.webrtc.audio;

/** The audio device of a PeerConnectionFactory (microphone and speaker). */
public interface AudioDeviceModule {
    void release();

    /** The engine opens the microphone while a connection sends a local audio track. */
    void openMicrophone();

    void closeMicrophone();

    /** The engine plays out while a connection receives a remote audio track. */
    boolean startPlayout();

    boolean stopPlayout();
}
