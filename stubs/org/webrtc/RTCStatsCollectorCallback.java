/* Stand-in for the WebRTC Java layer (org.webrtc): its media engine is native and not rebuilt here; only the members this project calls. */
package org.webrtc;

public interface RTCStatsCollectorCallback {
    void onStatsDelivered(RTCStatsReport report);

    /** The customised build's light audio-level report. */
    void onSimpleAudioStatsDelivered(RTCStatsReport report);
}
