/* Stand-in for the WebRTC Java layer (org.webrtc): its media engine is native and not rebuilt here; only the members this project calls. */
package org.webrtc;

public class MediaSource {
    public enum State { INITIALIZING, LIVE, ENDED, MUTED }

    private State state = State.LIVE;

    public State state() {
        return state;
    }

    public void dispose() {
        state = State.ENDED;
    }
}
