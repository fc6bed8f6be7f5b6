/* Stand-in for the WebRTC Java layer (org.webrtc): its media engine is native and not rebuilt here; only the members this project calls. */
package org.webrtc;

/** Receives one remote track of a PeerConnection. */
public class RtpReceiver {
    public interface Observer {
        void onFirstPacketReceived(MediaStreamTrack.MediaType mediaType);
    }

    private final String id;
    private final MediaStreamTrack track;
    private Observer observer;
    private boolean streamEnabled = true;
    private RtpSender.AudioLevelObserver audioLevelObserver;
    private int audioLevelPeriodMs;

    RtpReceiver(String id, MediaStreamTrack track) {
        this.id = id;
        this.track = track;
    }

    public String id() {
        return id;
    }

    public MediaStreamTrack track() {
        return track;
    }

    public void SetObserver(Observer observer) {
        this.observer = observer;
    }

    /** Asks the engine to stop or resume receiving this stream (customised build). */
    public void enableStream(boolean enable) {
        streamEnabled = enable;
    }

    public void setAudioLevelObserver(RtpSender.AudioLevelObserver observer, int periodMs) {
        audioLevelObserver = observer;
        audioLevelPeriodMs = periodMs;
    }

    public void dispose() {
        observer = null;
    }
}
