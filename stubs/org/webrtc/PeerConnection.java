/* Stand-in for the WebRTC Java layer (org.webrtc): its media engine is native and not rebuilt here; only the members this project calls. */
package org.webrtc;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * A peer connection without a media engine. Offers and answers are real SDP built from the
 * senders, transceivers and constraints; a remote description adds the remote tracks it
 * announces (a=ssrc ... msid:stream track) and, once both descriptions are set, ICE and the
 * connection report CHECKING/CONNECTING and then CONNECTED over one local host candidate.
 * No media is sent or received. Callbacks run on the factory's signaling thread.
 */
public class PeerConnection {
    public enum IceGatheringState { NEW, GATHERING, COMPLETE }

    public enum IceConnectionState { NEW, CHECKING, CONNECTED, COMPLETED, FAILED, DISCONNECTED, CLOSED }

    public enum PeerConnectionState { NEW, CONNECTING, CONNECTED, DISCONNECTED, FAILED, CLOSED }

    public enum SignalingState { STABLE, HAVE_LOCAL_OFFER, HAVE_LOCAL_PRANSWER, HAVE_REMOTE_OFFER, HAVE_REMOTE_PRANSWER, CLOSED }

    public enum BundlePolicy { BALANCED, MAXBUNDLE, MAXCOMPAT }

    public enum RtcpMuxPolicy { NEGOTIATE, REQUIRE }

    public enum TcpCandidatePolicy { ENABLED, DISABLED }

    public enum ContinualGatheringPolicy { GATHER_ONCE, GATHER_CONTINUALLY }

    public enum KeyType { RSA, ECDSA }

    public enum SdpSemantics { PLAN_B, UNIFIED_PLAN }

    public interface Observer {
        void onSignalingChange(SignalingState newState);

        void onIceConnectionChange(IceConnectionState newState);

        default void onConnectionChange(PeerConnectionState newState) {
        }

        void onIceConnectionReceivingChange(boolean receiving);

        void onIceGatheringChange(IceGatheringState newState);

        void onIceCandidate(IceCandidate candidate);

        void onIceCandidatesRemoved(IceCandidate[] candidates);

        default void onSelectedCandidatePairChanged(CandidatePairChangeEvent event) {
        }

        void onAddStream(MediaStream stream);

        void onRemoveStream(MediaStream stream);

        void onDataChannel(DataChannel dataChannel);

        void onRenegotiationNeeded();

        default void onAddTrack(RtpReceiver receiver, MediaStream[] mediaStreams) {
        }
    }

    /** Reports the ICE pings of a connection (customised build). */
    public interface PingCallback {
        void onPing(int type, String connection);
    }

    public static class IceServer {
        public final List<String> urls;
        public final String username;
        public final String password;

        private IceServer(List<String> urls, String username, String password) {
            this.urls = urls;
            this.username = username;
            this.password = password;
        }

        public static Builder builder(String url) {
            return new Builder(Collections.singletonList(url));
        }

        public static Builder builder(List<String> urls) {
            return new Builder(urls);
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof IceServer)) {
                return false;
            }
            IceServer other = (IceServer) o;
            return urls.equals(other.urls) && username.equals(other.username) && password.equals(other.password);
        }

        @Override
        public int hashCode() {
            return urls.hashCode() * 31 + username.hashCode();
        }

        @Override
        public String toString() {
            return urls + " [" + username + "]";
        }

        public static class Builder {
            private final List<String> urls;
            private String username = "";
            private String password = "";

            Builder(List<String> urls) {
                if (urls == null || urls.isEmpty()) {
                    throw new IllegalArgumentException("urls == null || urls.isEmpty(): " + urls);
                }
                this.urls = urls;
            }

            public Builder setUsername(String username) {
                this.username = username;
                return this;
            }

            public Builder setPassword(String password) {
                this.password = password;
                return this;
            }

            public Builder setTlsAlpnProtocols(List<String> protocols) {
                return this;
            }

            public Builder setTlsEllipticCurves(List<String> curves) {
                return this;
            }

            public IceServer createIceServer() {
                return new IceServer(urls, username, password);
            }
        }
    }

    public static class RTCConfiguration {
        public List<IceServer> iceServers;
        public BundlePolicy bundlePolicy = BundlePolicy.BALANCED;
        public RtcpMuxPolicy rtcpMuxPolicy = RtcpMuxPolicy.REQUIRE;
        public TcpCandidatePolicy tcpCandidatePolicy = TcpCandidatePolicy.ENABLED;
        public ContinualGatheringPolicy continualGatheringPolicy = ContinualGatheringPolicy.GATHER_ONCE;
        public KeyType keyType = KeyType.ECDSA;
        public SdpSemantics sdpSemantics = SdpSemantics.PLAN_B;
        public boolean disableIpv6;
        public boolean disableIPv6OnWifi;
        public boolean pruneTurnPorts;
        public boolean enableDtlsSrtp = true;
        public boolean enableCpuOveruseDetection = true;
        public int audioJitterBufferMaxPackets = 50;
        public Integer stunCandidateKeepaliveIntervalMs;
        public Integer iceCheckIntervalStrongConnectivityMs;
        /** Which of the factory's audio device modules this connection uses (customised build). */
        public int audioDeviceModuleIndex;
        public PingCallback pingCallback;

        public RTCConfiguration(List<IceServer> iceServers) {
            this.iceServers = iceServers;
        }
    }

    private static final String CRLF = "\r\n";

    private final PeerConnectionFactory factory;
    private final RTCConfiguration config;
    private final Observer observer;
    private final Random random = new Random();
    private final long sessionId = Math.abs(random.nextLong() >> 1);
    private final List<RtpSender> senders = new ArrayList<>();
    private final List<RtpReceiver> receivers = new ArrayList<>();
    private final List<RtpTransceiver> transceivers = new ArrayList<>();
    private final Map<String, MediaStream> remoteStreams = new HashMap<>();
    private int sdpVersion;
    private SignalingState signalingState = SignalingState.STABLE;
    private IceConnectionState iceConnectionState = IceConnectionState.NEW;
    private PeerConnectionState connectionState = PeerConnectionState.NEW;
    private IceGatheringState iceGatheringState = IceGatheringState.NEW;
    private SessionDescription localDescription;
    private SessionDescription remoteDescription;
    private IceCandidate localCandidate;
    private boolean audioPlayout = true;
    private boolean microphoneInUse;
    private boolean playoutInUse;
    private File recordFile;

    PeerConnection(PeerConnectionFactory factory, RTCConfiguration config, Observer observer) {
        this.factory = factory;
        this.config = config;
        this.observer = observer;
    }

    // ---- senders, receivers, transceivers

    /** Makes a sender for a PLAN_B stream; kind is "audio" or "video". */
    public synchronized RtpSender createSender(String kind, String streamId) {
        RtpSender sender = new RtpSender(kind + "_" + senders.size(), kind, streamId, nextSsrc());
        senders.add(sender);
        return sender;
    }

    public synchronized RtpSender addTrack(MediaStreamTrack track, List<String> streamIds) {
        RtpSender sender = createSender(track.kind(), streamIds.isEmpty() ? "stream" : streamIds.get(0));
        sender.setTrack(track, false);
        return sender;
    }

    public synchronized boolean addStream(MediaStream stream) {
        for (AudioTrack track : stream.audioTracks) {
            createSender(track.kind(), stream.getId()).setTrack(track, false);
        }
        for (VideoTrack track : stream.videoTracks) {
            createSender(track.kind(), stream.getId()).setTrack(track, false);
        }
        return true;
    }

    public synchronized RtpTransceiver addTransceiver(MediaStreamTrack.MediaType mediaType, RtpTransceiver.RtpTransceiverInit init) {
        RtpTransceiver transceiver = new RtpTransceiver(mediaType,
                init == null ? RtpTransceiver.RtpTransceiverDirection.SEND_RECV : init.getDirection());
        transceivers.add(transceiver);
        return transceiver;
    }

    public synchronized List<RtpSender> getSenders() {
        return new ArrayList<>(senders);
    }

    public synchronized List<RtpReceiver> getReceivers() {
        return new ArrayList<>(receivers);
    }

    private long nextSsrc() {
        return 1000000L + random.nextInt(1 << 30);
    }

    // ---- offer / answer

    public void createOffer(SdpObserver sdpObserver, MediaConstraints constraints) {
        post(() -> {
            if (signalingState == SignalingState.CLOSED) {
                sdpObserver.onCreateFailure("CreateOffer called when PeerConnection is closed.");
                return;
            }
            String layers = constraints == null ? null : constraints.find("googNumSimulcastLayers");
            boolean recvAudio = constraints != null && "true".equals(constraints.find("OfferToReceiveAudio"));
            boolean recvVideo = constraints != null && "true".equals(constraints.find("OfferToReceiveVideo"));
            String sdp;
            synchronized (this) {
                if (layers != null) {
                    for (RtpSender sender : senders) {
                        if ("video".equals(sender.kind()) && sender.ssrcs().size() != Integer.parseInt(layers)) {
                            sender.setLayerCount(Integer.parseInt(layers), nextSsrc());
                        }
                    }
                }
                sdp = buildDescription(null, recvAudio, recvVideo);
            }
            sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.OFFER, sdp));
        });
    }

    public void createAnswer(SdpObserver sdpObserver, MediaConstraints constraints) {
        post(() -> {
            SessionDescription remote;
            synchronized (this) {
                remote = remoteDescription;
            }
            if (remote == null || signalingState != SignalingState.HAVE_REMOTE_OFFER) {
                sdpObserver.onCreateFailure("CreateAnswer can't be called before SetRemoteDescription.");
                return;
            }
            String sdp;
            synchronized (this) {
                sdp = buildDescription(parseSections(remote.description), false, false);
            }
            sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.ANSWER, sdp));
        });
    }

    /** Builds an offer, or with the remote offer's sections an answer that mirrors them. */
    private String buildDescription(List<MediaSection> offerSections, boolean recvAudio, boolean recvVideo) {
        StringBuilder sb = new StringBuilder();
        sb.append("v=0").append(CRLF)
                .append("o=- ").append(sessionId).append(' ').append(++sdpVersion).append(" IN IP4 127.0.0.1").append(CRLF)
                .append("s=-").append(CRLF)
                .append("t=0 0").append(CRLF);
        List<String> kinds = new ArrayList<>();
        if (offerSections != null) {
            for (MediaSection section : offerSections) {
                kinds.add(section.kind);
            }
        } else {
            for (String kind : new String[]{"audio", "video"}) {
                boolean recv = "audio".equals(kind) ? recvAudio : recvVideo;
                if (recv || hasSender(kind) || transceiverDirection(kind) != null) {
                    kinds.add(kind);
                }
            }
        }
        if (!kinds.isEmpty()) {
            sb.append("a=group:BUNDLE");
            for (String kind : kinds) {
                sb.append(' ').append(kind);
            }
            sb.append(CRLF);
        }
        sb.append("a=msid-semantic: WMS").append(CRLF);
        for (int i = 0; i < kinds.size(); i++) {
            String kind = kinds.get(i);
            boolean send = hasSender(kind);
            boolean recv;
            if (offerSections != null) {
                String offered = offerSections.get(i).direction;
                recv = "sendrecv".equals(offered) || "sendonly".equals(offered);
                send = send && ("sendrecv".equals(offered) || "recvonly".equals(offered));
            } else {
                RtpTransceiver.RtpTransceiverDirection dir = transceiverDirection(kind);
                recv = ("audio".equals(kind) ? recvAudio : recvVideo)
                        || dir == RtpTransceiver.RtpTransceiverDirection.SEND_RECV
                        || dir == RtpTransceiver.RtpTransceiverDirection.RECV_ONLY;
            }
            boolean audio = "audio".equals(kind);
            sb.append("m=").append(kind).append(" 9 UDP/TLS/RTP/SAVPF ").append(audio ? "111" : "96 97").append(CRLF)
                    .append("c=IN IP4 0.0.0.0").append(CRLF)
                    .append("a=ice-ufrag:").append(Long.toHexString(sessionId & 0xffff)).append(CRLF)
                    .append("a=mid:").append(kind).append(CRLF)
                    .append("a=").append(send && recv ? "sendrecv" : send ? "sendonly" : recv ? "recvonly" : "inactive").append(CRLF)
                    .append("a=rtcp-mux").append(CRLF);
            if (audio) {
                sb.append("a=rtpmap:111 opus/48000/2").append(CRLF);
            } else {
                sb.append("a=rtpmap:96 H264/90000").append(CRLF)
                        .append("a=rtpmap:97 VP8/90000").append(CRLF);
            }
            if (send) {
                for (RtpSender sender : senders) {
                    if (sender.kind().equals(kind) && sender.track() != null) {
                        List<Long> ssrcs = sender.ssrcs();
                        if (ssrcs.size() > 1) {
                            sb.append("a=ssrc-group:SIM");
                            for (Long ssrc : ssrcs) {
                                sb.append(' ').append(ssrc);
                            }
                            sb.append(CRLF);
                        }
                        for (Long ssrc : ssrcs) {
                            sb.append("a=ssrc:").append(ssrc).append(" cname:").append(sessionId).append(CRLF)
                                    .append("a=ssrc:").append(ssrc).append(" msid:").append(sender.streamId())
                                    .append(' ').append(sender.track().id()).append(CRLF);
                        }
                    }
                }
            }
        }
        return sb.toString();
    }

    private boolean hasSender(String kind) {
        for (RtpSender sender : senders) {
            if (sender.kind().equals(kind) && sender.track() != null) {
                return true;
            }
        }
        return false;
    }

    private RtpTransceiver.RtpTransceiverDirection transceiverDirection(String kind) {
        for (RtpTransceiver transceiver : transceivers) {
            boolean audio = transceiver.getMediaType() == MediaStreamTrack.MediaType.MEDIA_TYPE_AUDIO;
            if (audio == "audio".equals(kind)) {
                return transceiver.getDirection();
            }
        }
        return null;
    }

    public void setLocalDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        post(() -> {
            SignalingState next;
            synchronized (this) {
                next = nextState(sdp.type, true);
                if (next == null) {
                    sdpObserver.onSetFailure("Failed to set local " + sdp.type.canonicalForm() + " sdp: Called in wrong state: "
                            + signalingState);
                    return;
                }
                localDescription = sdp;
            }
            setSignalingState(next);
            sdpObserver.onSetSuccess();
            gatherCandidate();
            maybeConnect();
        });
    }

    public void setRemoteDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        post(() -> {
            SignalingState next;
            List<MediaSection> sections;
            synchronized (this) {
                next = nextState(sdp.type, false);
                if (next == null) {
                    sdpObserver.onSetFailure("Failed to set remote " + sdp.type.canonicalForm() + " sdp: Called in wrong state: "
                            + signalingState);
                    return;
                }
                sections = parseSections(sdp.description);
                if (sections.isEmpty()) {
                    sdpObserver.onSetFailure("Failed to set remote " + sdp.type.canonicalForm() + " sdp: no media section");
                    return;
                }
                remoteDescription = sdp;
            }
            setSignalingState(next);
            sdpObserver.onSetSuccess();
            addRemoteTracks(sections);
            maybeConnect();
        });
    }

    private SignalingState nextState(SessionDescription.Type type, boolean local) {
        switch (signalingState) {
            case STABLE:
                if (type == SessionDescription.Type.OFFER) {
                    return local ? SignalingState.HAVE_LOCAL_OFFER : SignalingState.HAVE_REMOTE_OFFER;
                }
                return null;
            case HAVE_LOCAL_OFFER:
                if (local && type == SessionDescription.Type.OFFER) {
                    return SignalingState.HAVE_LOCAL_OFFER;
                }
                return !local && type == SessionDescription.Type.ANSWER ? SignalingState.STABLE : null;
            case HAVE_REMOTE_OFFER:
                if (!local && type == SessionDescription.Type.OFFER) {
                    return SignalingState.HAVE_REMOTE_OFFER;
                }
                return local && type == SessionDescription.Type.ANSWER ? SignalingState.STABLE : null;
            default:
                return null;
        }
    }

    private void setSignalingState(SignalingState state) {
        synchronized (this) {
            if (signalingState == state) {
                return;
            }
            signalingState = state;
        }
        observer.onSignalingChange(state);
    }

    /** One m= section of an SDP: its kind, direction and announced tracks (msid stream, track). */
    private static class MediaSection {
        final String kind;
        String direction = "sendrecv";
        final Map<String, String> tracks = new HashMap<>();

        MediaSection(String kind) {
            this.kind = kind;
        }
    }

    private static List<MediaSection> parseSections(String sdp) {
        List<MediaSection> sections = new ArrayList<>();
        MediaSection current = null;
        for (String line : sdp.split("\r?\n")) {
            if (line.startsWith("m=")) {
                current = new MediaSection(line.substring(2, line.indexOf(' ') > 0 ? line.indexOf(' ') : line.length()));
                sections.add(current);
            } else if (current != null) {
                if (line.equals("a=sendrecv") || line.equals("a=sendonly") || line.equals("a=recvonly")
                        || line.equals("a=inactive")) {
                    current.direction = line.substring(2);
                } else if (line.startsWith("a=ssrc:") && line.contains(" msid:")) {
                    String[] msid = line.substring(line.indexOf(" msid:") + 6).trim().split(" ");
                    if (msid.length == 2) {
                        current.tracks.put(msid[1], msid[0]);
                    }
                }
            }
        }
        return sections;
    }

    /** Adds the tracks a remote description announces, then reports new streams and each new track. */
    private void addRemoteTracks(List<MediaSection> sections) {
        List<MediaStream> newStreams = new ArrayList<>();
        List<RtpReceiver> newReceivers = new ArrayList<>();
        List<MediaStream> receiverStreams = new ArrayList<>();
        synchronized (this) {
            for (MediaSection section : sections) {
                if (!"sendrecv".equals(section.direction) && !"sendonly".equals(section.direction)) {
                    continue;
                }
                for (Map.Entry<String, String> entry : section.tracks.entrySet()) {
                    if (findReceiver(entry.getKey()) != null) {
                        continue;
                    }
                    MediaStream stream = remoteStreams.get(entry.getValue());
                    if (stream == null) {
                        stream = new MediaStream(entry.getValue());
                        remoteStreams.put(entry.getValue(), stream);
                        newStreams.add(stream);
                    }
                    MediaStreamTrack track;
                    if ("audio".equals(section.kind)) {
                        AudioTrack audioTrack = new AudioTrack(entry.getKey());
                        stream.addTrack(audioTrack);
                        track = audioTrack;
                    } else {
                        VideoTrack videoTrack = new VideoTrack(entry.getKey());
                        stream.addTrack(videoTrack);
                        track = videoTrack;
                    }
                    RtpReceiver receiver = new RtpReceiver(section.kind + "_" + entry.getKey(), track);
                    receivers.add(receiver);
                    newReceivers.add(receiver);
                    receiverStreams.add(stream);
                }
            }
        }
        for (MediaStream stream : newStreams) {
            observer.onAddStream(stream);
        }
        for (int i = 0; i < newReceivers.size(); i++) {
            observer.onAddTrack(newReceivers.get(i), new MediaStream[]{receiverStreams.get(i)});
        }
    }

    private RtpReceiver findReceiver(String trackId) {
        for (RtpReceiver receiver : receivers) {
            if (receiver.track().id().equals(trackId)) {
                return receiver;
            }
        }
        return null;
    }

    /** Sending a local audio track uses the microphone, receiving one uses playout. */
    private void useAudioDevices(boolean use) {
        boolean input;
        boolean output;
        synchronized (this) {
            input = use ? hasSender("audio") && !microphoneInUse : microphoneInUse;
            output = use ? hasAudioReceiver() && !playoutInUse : playoutInUse;
            if (input) {
                microphoneInUse = use;
            }
            if (output) {
                playoutInUse = use;
            }
        }
        if (input) {
            factory.useAudioDevice(config.audioDeviceModuleIndex, true, use);
        }
        if (output) {
            factory.useAudioDevice(config.audioDeviceModuleIndex, false, use);
        }
    }

    private boolean hasAudioReceiver() {
        for (RtpReceiver receiver : receivers) {
            if (receiver.track() instanceof AudioTrack) {
                return true;
            }
        }
        return false;
    }

    // ---- ICE

    private void gatherCandidate() {
        IceCandidate candidate;
        synchronized (this) {
            if (localCandidate != null || localDescription == null) {
                return;
            }
            iceGatheringState = IceGatheringState.GATHERING;
            candidate = new IceCandidate("audio", 0, "candidate:1 1 udp 2122260223 127.0.0.1 "
                    + (10000 + random.nextInt(50000)) + " typ host generation 0");
            localCandidate = candidate;
        }
        observer.onIceGatheringChange(IceGatheringState.GATHERING);
        observer.onIceCandidate(candidate);
        synchronized (this) {
            iceGatheringState = IceGatheringState.COMPLETE;
        }
        observer.onIceGatheringChange(IceGatheringState.COMPLETE);
    }

    /** Connects once both descriptions are set; the transport itself is the engine's. */
    private void maybeConnect() {
        synchronized (this) {
            if (localDescription == null || remoteDescription == null || signalingState != SignalingState.STABLE) {
                return;
            }
        }
        if (iceConnectionState() == IceConnectionState.CONNECTED) {
            useAudioDevices(true);
            return;
        }
        setIceConnectionState(IceConnectionState.CHECKING);
        setConnectionState(PeerConnectionState.CONNECTING);
        observer.onIceConnectionReceivingChange(true);
        setIceConnectionState(IceConnectionState.CONNECTED);
        setConnectionState(PeerConnectionState.CONNECTED);
        useAudioDevices(true);
        IceCandidate remote = new IceCandidate("audio", 0, "candidate:2 1 udp 2122260223 127.0.0.1 9 typ host");
        observer.onSelectedCandidatePairChanged(new CandidatePairChangeEvent(localCandidate, remote, 0, "connected"));
        if (config.pingCallback != null) {
            config.pingCallback.onPing(0, localCandidate.sdp);
        }
    }

    private void setIceConnectionState(IceConnectionState state) {
        synchronized (this) {
            if (iceConnectionState == state) {
                return;
            }
            iceConnectionState = state;
        }
        observer.onIceConnectionChange(state);
    }

    private void setConnectionState(PeerConnectionState state) {
        synchronized (this) {
            if (connectionState == state) {
                return;
            }
            connectionState = state;
        }
        observer.onConnectionChange(state);
    }

    public synchronized IceConnectionState iceConnectionState() {
        return iceConnectionState;
    }

    public synchronized SignalingState signalingState() {
        return signalingState;
    }

    // ---- customised build: playout, recorder, stats

    public synchronized void setAudioPlayout(boolean playout) {
        audioPlayout = playout;
    }

    /**
     * Starts recording the received media to a file (customised build). The file is created;
     * with no media engine nothing is written to it. Returns 0 on success.
     */
    public synchronized int startRecorder(String fileName, int mediaType) {
        if (recordFile != null) {
            return -1;
        }
        try {
            File file = new File(fileName);
            if (!file.exists() && !file.createNewFile()) {
                return -1;
            }
            recordFile = file;
            return 0;
        } catch (IOException | SecurityException e) {
            return -1;
        }
    }

    public synchronized int stopRecorder() {
        if (recordFile == null) {
            return -1;
        }
        recordFile = null;
        return 0;
    }

    /** No media flows, so there are no RTP statistics: the report is empty. */
    public void getStats(RTCStatsCollectorCallback callback) {
        post(() -> callback.onStatsDelivered(new RTCStatsReport(System.currentTimeMillis() * 1000, new HashMap<>())));
    }

    /**
     * Reports the level of each sent audio track ("media-source") and received one ("track");
     * with no media engine the level is 0.
     */
    public void getSimpleAudioStats(RTCStatsCollectorCallback callback) {
        post(() -> callback.onSimpleAudioStatsDelivered(buildAudioLevelReport()));
    }

    private synchronized RTCStatsReport buildAudioLevelReport() {
        long now = System.currentTimeMillis() * 1000;
        Map<String, RTCStats> map = new HashMap<>();
        for (RtpSender sender : senders) {
            MediaStreamTrack track = sender.track();
            if (track instanceof AudioTrack) {
                map.put("RTCMediaSource_" + sender.id(), audioLevelStats(now, "media-source", sender.id(), track));
            }
        }
        for (RtpReceiver receiver : receivers) {
            MediaStreamTrack track = receiver.track();
            if (track instanceof AudioTrack) {
                map.put("RTCMediaStreamTrack_" + receiver.id(), audioLevelStats(now, "track", receiver.id(), track));
            }
        }
        return new RTCStatsReport(now, map);
    }

    private static RTCStats audioLevelStats(long now, String type, String id, MediaStreamTrack track) {
        Map<String, Object> members = new HashMap<>();
        members.put("kind", track.kind());
        members.put("trackIdentifier", track.id());
        members.put("audioLevel", 0.0);
        return new RTCStats(now, type, type + "_" + id, members);
    }

    // ---- life cycle

    public void close() {
        synchronized (this) {
            if (signalingState == SignalingState.CLOSED) {
                return;
            }
        }
        useAudioDevices(false);
        setIceConnectionState(IceConnectionState.CLOSED);
        setConnectionState(PeerConnectionState.CLOSED);
        setSignalingState(SignalingState.CLOSED);
    }

    public void dispose() {
        close();
        synchronized (this) {
            for (RtpSender sender : senders) {
                sender.dispose();
            }
            for (RtpReceiver receiver : receivers) {
                receiver.dispose();
                receiver.track().dispose();
            }
            senders.clear();
            receivers.clear();
            remoteStreams.clear();
        }
    }

    private void post(Runnable runnable) {
        factory.signalingThread.execute(runnable);
    }
}
