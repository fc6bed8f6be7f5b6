/* Stand-in for the WebRTC Java layer (org.webrtc): its media engine is native and not rebuilt here; only the members this project calls. */
package org.webrtc;

public interface VideoSink {
    void onFrame(VideoFrame frame);
}
