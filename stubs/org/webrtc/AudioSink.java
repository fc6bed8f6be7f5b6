/* Stand-in for the WebRTC Java layer (org.webrtc): its media engine is native and not rebuilt here; only the members this project calls. */
package org.webrtc;

/** Receives the decoded PCM of a remote audio track (a member of the customised build). */
public interface AudioSink {
    void onData(byte[] buffer, int bitsPerSample, int sampleRate, int channels);
}
