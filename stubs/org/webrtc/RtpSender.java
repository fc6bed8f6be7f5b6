/* Stand-in for the WebRTC Java layer (org.webrtc): its media engine is native and not rebuilt here; only the members this project calls. */
package org.webrtc;

import java.util.ArrayList;
import java.util.List;

/** Sends one track of a PeerConnection; its parameters are kept and checked here. */
public class RtpSender {
    /** Gets the audio level of the sent or received track every period (customised build). */
    public interface AudioLevelObserver {
        void onAudioLevel(int audioLevel);
    }

    private final String id;
    private final String kind;
    private final String streamId;
    private final List<RtpParameters.Encoding> encodings = new ArrayList<>();
    private MediaStreamTrack track;
    private int transaction;
    private int maxEncoderLayer = -1;
    private int rtcpMode;
    private AudioLevelObserver audioLevelObserver;
    private int audioLevelPeriodMs;

    RtpSender(String id, String kind, String streamId, long ssrc) {
        this.id = id;
        this.kind = kind;
        this.streamId = streamId;
        encodings.add(new RtpParameters.Encoding(null, ssrc));
    }

    public String id() {
        return id;
    }

    String kind() {
        return kind;
    }

    String streamId() {
        return streamId;
    }

    public synchronized boolean setTrack(MediaStreamTrack track, boolean takeOwnership) {
        if (track != null && !kind.equals(track.kind())) {
            return false;
        }
        this.track = track;
        return true;
    }

    public synchronized MediaStreamTrack track() {
        return track;
    }

    public synchronized RtpParameters getParameters() {
        return RtpParameters.copyOf(String.valueOf(++transaction), encodings);
    }

    /** Applies parameters from the last getParameters; the layer count must not change. */
    public synchronized boolean setParameters(RtpParameters parameters) {
        if (parameters == null || !String.valueOf(transaction).equals(parameters.transactionId)
                || parameters.encodings.size() != encodings.size()) {
            return false;
        }
        for (RtpParameters.Encoding e : parameters.encodings) {
            if (e.scaleResolutionDownBy != null && e.scaleResolutionDownBy < 1.0) {
                return false;
            }
        }
        encodings.clear();
        for (RtpParameters.Encoding e : parameters.encodings) {
            encodings.add(e.copy());
        }
        return true;
    }

    /** Layers set up by a simulcast offer (customised build: googNumSimulcastLayers). */
    synchronized void setLayerCount(int layers, long firstSsrc) {
        RtpParameters.Encoding first = encodings.get(0);
        encodings.clear();
        for (int i = 0; i < layers; i++) {
            RtpParameters.Encoding e = first.copy();
            e.ssrc = firstSsrc + i;
            encodings.add(e);
        }
    }

    synchronized List<Long> ssrcs() {
        List<Long> ssrcs = new ArrayList<>();
        for (RtpParameters.Encoding e : encodings) {
            ssrcs.add(e.ssrc);
        }
        return ssrcs;
    }

    public synchronized void setMaxEncoderLayer(int maxLayer) {
        maxEncoderLayer = maxLayer;
    }

    public synchronized void setRtcpMode(int mode) {
        rtcpMode = mode;
    }

    public synchronized void setAudioLevelObserver(AudioLevelObserver observer, int periodMs) {
        audioLevelObserver = observer;
        audioLevelPeriodMs = periodMs;
    }

    public void dispose() {
        setTrack(null, false);
    }
}
