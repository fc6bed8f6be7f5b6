package com.dalsanor.skywebrtc.engine.webrtc;

import android.util.Log;

import com.dalsanor.skywebrtc.MessUtils;
import com.dalsanor.skywebrtc.SdpUtil;
import com.dalsanor.skywebrtc.entity.BusiIMInfoBean;

import java.util.Collections;
import java.util.List;

import org.webrtc.AudioTrack;
import org.webrtc.DataChannel;
import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;
import org.webrtc.VideoTrack;

/**
 * One connection of the group audio engine to the media server, for one peer id of a room. The
 * offerer's description goes out through {@link IPeerEvent#onSendOffer} once it is set locally;
 * the answer comes back through {@link #setRemoteDescription}. Connection events go to the
 * {@link IPeerEvent} (the engine).
 */
public class Peer implements SdpObserver, PeerConnection.Observer {
    private static final String TAG = "Peer";

    /**
     * Which way media flows: a SEND or SENDRECEIVE peer carries the local audio, a RECEIVE peer
     * only receives.
     */
    public enum PeerState {
        SEND,
        RECEIVE,
        SENDRECEIVE
    }

    public interface IPeerEvent {
        void onSendIceCandidate(String peerId, IceCandidate candidate, String roomId);

        void onSendOffer(String peerId, SessionDescription description, String roomId, Peer peer, BusiIMInfoBean busiIMInfoBean);

        void onSendAnswer(String peerId, SessionDescription description, String roomId);

        void onRemoteStream(String peerId, MediaStream stream, String roomId);

        void onRemoveStream(String peerId, MediaStream stream, String roomId, BusiIMInfoBean busiIMInfoBean);

        void onDisconnected(String peerId, String roomId);

        void onFirstFrameRendered();

        void onIceConnectionCompleted(BusiIMInfoBean busiIMInfoBean);

        void onConnectionClosed(String peerId, String roomId, BusiIMInfoBean busiIMInfoBean);

        void onPingStun(String peerId, String roomId);
    }

    private final PeerConnection pc;
    private final String mPeerId;
    private final IPeerEvent mEvent;
    private boolean isOffer;
    private String mRoomId;
    private BusiIMInfoBean busiIMInfoBean;
    private PeerState peerState = PeerState.SENDRECEIVE;
    private SessionDescription localSdp;

    public Peer(PeerConnectionFactory factory, List<PeerConnection.IceServer> iceServers, String peerId, IPeerEvent event) {
        mPeerId = peerId;
        mEvent = event;
        PeerConnection.RTCConfiguration rtcConfig = new PeerConnection.RTCConfiguration(iceServers);
        rtcConfig.sdpSemantics = MessUtils.UNIFIED_PLAN
                ? PeerConnection.SdpSemantics.UNIFIED_PLAN : PeerConnection.SdpSemantics.PLAN_B;
        rtcConfig.pingCallback = (type, connection) -> mEvent.onPingStun(mPeerId, mRoomId);
        pc = factory.createPeerConnection(rtcConfig, this);
    }

    public void setOffer(boolean isOffer) {
        this.isOffer = isOffer;
    }

    public void setRoomID(String roomId) {
        mRoomId = roomId;
    }

    public String getRoomID() {
        return mRoomId;
    }

    public void setBusiIMInfoBean(BusiIMInfoBean busiIMInfoBean) {
        this.busiIMInfoBean = busiIMInfoBean;
    }

    public BusiIMInfoBean getBusiIMInfoBean() {
        return busiIMInfoBean;
    }

    public String getFromUserId() {
        return busiIMInfoBean != null ? busiIMInfoBean.getFromUserId() : null;
    }

    public String getFromUserName() {
        return busiIMInfoBean != null ? busiIMInfoBean.getFromUserName() : null;
    }

    public void setPeerState(PeerState peerState) {
        this.peerState = peerState;
    }

    public PeerConnection getPeerConnection() {
        return pc;
    }

    /** Unified plan: the local audio goes out unless this peer only receives. */
    public void setAudioTrack(AudioTrack track) {
        if (track != null && peerState != PeerState.RECEIVE) {
            pc.addTrack(track, Collections.singletonList("ARDAMS"));
        }
    }

    public void setVideoTrack(VideoTrack track) {
        if (track != null && peerState != PeerState.RECEIVE) {
            pc.addTrack(track, Collections.singletonList("ARDAMS"));
        }
    }

    /** Plan B: the local stream goes out unless this peer only receives. */
    public void addLocalStream(MediaStream stream) {
        if (stream != null && peerState != PeerState.RECEIVE) {
            pc.addStream(stream);
        }
    }

    public void createOffer() {
        Log.i(TAG, "createOffer peerId:" + mPeerId + " state:" + peerState);
        if (peerState == PeerState.RECEIVE && MessUtils.UNIFIED_PLAN) {
            SdpUtil.addTransceivers(pc);
        }
        pc.createOffer(this, offerOrAnswerConstraints());
    }

    public void createAnswer() {
        Log.i(TAG, "createAnswer peerId:" + mPeerId);
        pc.createAnswer(this, offerOrAnswerConstraints());
    }

    public void setRemoteDescription(SessionDescription sdp) {
        pc.setRemoteDescription(new SdpObserver() {
            @Override
            public void onCreateSuccess(SessionDescription sessionDescription) {
            }

            @Override
            public void onSetSuccess() {
                Log.i(TAG, "setRemoteDescription done peerId:" + mPeerId);
            }

            @Override
            public void onCreateFailure(String error) {
            }

            @Override
            public void onSetFailure(String error) {
                Log.e(TAG, "setRemoteDescription failed peerId:" + mPeerId + " " + error);
            }
        }, sdp);
    }

    public void close() {
        pc.dispose();
    }

    /** Audio only: the media server carries no video for the group. */
    private MediaConstraints offerOrAnswerConstraints() {
        MediaConstraints constraints = new MediaConstraints();
        constraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveAudio", "true"));
        constraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveVideo", "false"));
        return constraints;
    }

    // ---- SdpObserver: the local offer or answer ----

    @Override
    public void onCreateSuccess(SessionDescription origin) {
        // Voice bitrate for opus, and no video section.
        String description = SdpUtil.removeSdpVideo(SdpUtil.modifySdpBitrate(origin.description), MessUtils.UNIFIED_PLAN);
        localSdp = new SessionDescription(origin.type, description);
        pc.setLocalDescription(new SdpObserver() {
            @Override
            public void onCreateSuccess(SessionDescription sessionDescription) {
            }

            @Override
            public void onSetSuccess() {
                if (isOffer) {
                    mEvent.onSendOffer(mPeerId, localSdp, mRoomId, Peer.this, busiIMInfoBean);
                } else {
                    mEvent.onSendAnswer(mPeerId, localSdp, mRoomId);
                }
            }

            @Override
            public void onCreateFailure(String error) {
            }

            @Override
            public void onSetFailure(String error) {
                Log.e(TAG, "setLocalDescription failed peerId:" + mPeerId + " " + error);
            }
        }, localSdp);
    }

    @Override
    public void onSetSuccess() {
    }

    @Override
    public void onCreateFailure(String error) {
        Log.e(TAG, "create sdp failed peerId:" + mPeerId + " " + error);
    }

    @Override
    public void onSetFailure(String error) {
    }

    // ---- PeerConnection.Observer ----

    @Override
    public void onSignalingChange(PeerConnection.SignalingState newState) {
        Log.i(TAG, "onSignalingChange peerId:" + mPeerId + " " + newState);
    }

    @Override
    public void onIceConnectionChange(PeerConnection.IceConnectionState newState) {
        Log.i(TAG, "onIceConnectionChange peerId:" + mPeerId + " " + newState);
        switch (newState) {
            case CONNECTED:
                mEvent.onIceConnectionCompleted(busiIMInfoBean);
                break;
            case DISCONNECTED:
            case FAILED:
                mEvent.onDisconnected(mPeerId, mRoomId);
                break;
            case CLOSED:
                mEvent.onConnectionClosed(mPeerId, mRoomId, busiIMInfoBean);
                break;
            default:
                break;
        }
    }

    @Override
    public void onIceConnectionReceivingChange(boolean receiving) {
    }

    @Override
    public void onIceGatheringChange(PeerConnection.IceGatheringState newState) {
    }

    @Override
    public void onIceCandidate(IceCandidate candidate) {
        mEvent.onSendIceCandidate(mPeerId, candidate, mRoomId);
    }

    @Override
    public void onIceCandidatesRemoved(IceCandidate[] candidates) {
    }

    @Override
    public void onAddStream(MediaStream stream) {
        mEvent.onRemoteStream(mPeerId, stream, mRoomId);
    }

    @Override
    public void onRemoveStream(MediaStream stream) {
        mEvent.onRemoveStream(mPeerId, stream, mRoomId, busiIMInfoBean);
    }

    @Override
    public void onDataChannel(DataChannel dataChannel) {
    }

    @Override
    public void onRenegotiationNeeded() {
    }
}
