package com.dalsanor.skywebrtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.dalsanor.skywebrtc.engine.EngineCallback;
import com.dalsanor.skywebrtc.engine.webrtc.Peer;
import com.dalsanor.skywebrtc.engine.webrtc.WebRTCEngine;
import com.dalsanor.skywebrtc.entity.BusiIMInfoBean;
import com.dalsanor.skywebrtc.inter.ISkyEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;
import org.webrtc.audio.JavaAudioDeviceModule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Calls through SkyEngineKit and CallSession as the call screens and the signalling socket drive
 * them; the messages the engine sends are read back as the server would parse them.
 */
@RunWith(RobolectricTestRunner.class)
public class SkyEngineKitTest {
    /** The signalling socket: what the engine sends, and ring requests. */
    private static final BlockingQueue<String> sent = new LinkedBlockingQueue<>();
    private static final List<String> ring = new ArrayList<>();
    private static final ISkyEvent EVENT = new ISkyEvent() {
        @Override public void send(String msg) { sent.add(msg); }
        @Override public void shouldStartRing(boolean isCaller) { ring.add("start"); }
        @Override public void shouldStopRing() { ring.add("stop"); }
        @Override public void onRemoteRing() { ring.add("remote"); }
    };

    private final Application app = RuntimeEnvironment.getApplication();
    private final BlockingQueue<String> screen = new LinkedBlockingQueue<>();
    /** The call screen. */
    private final CallSession.CallSessionCallback callback = new CallSession.CallSessionCallback() {
        @Override public void didCallEndWithReason(EnumType.CallEndReason reason, BusiIMInfoBean bean) { screen.add("end " + reason); }
        @Override public void didChangeState(EnumType.CallState state) { screen.add("state " + state); }
        @Override public void didIceConnectionCompleted(BusiIMInfoBean bean) { }
        @Override public void didUserLeave(BusiIMInfoBean bean) { screen.add("userLeave " + bean.getFromUserId()); }
        @Override public void didDisconnected(String userId, String roomId, EnumType.CallEndReason reason) { }
        @Override public void onWebRtcAudioRecordStart() { }
        @Override public void onWebRtcAudioRecordStop() { }
        @Override public void onPingStun(String peerId, String roomId) { }
        @Override public void onWebRtcAudioRecordSamplesReady(JavaAudioDeviceModule.AudioSamples samples) { }
    };
    private SkyEngineKit kit;

    @Before
    public void setUp() {
        com.serenegiant.utils.ContextUtil.init(app);
        // The app's PhoneManager may have initialised the process-wide engine in an earlier test.
        ReflectionHelpers.setStaticField(SkyEngineKit.class, "avEngineKit", null);
        SkyEngineKit.init(EVENT);
        kit = SkyEngineKit.Instance();
        sent.clear();
        ring.clear();
        MessUtils.UserId = "1001";
        MessUtils.UserName = "Alice";
    }

    @After
    public void tearDown() throws Exception {
        CallSession session = kit.getCurrentSession();
        if (session != null) {
            session.release(EnumType.CallEndReason.End, false);
            awaitReleased();
        }
        // The engine is process-wide: leave it uninitialised for other tests, as at start.
        ReflectionHelpers.setStaticField(SkyEngineKit.class, "avEngineKit", null);
        MessUtils.UserId = "";
        MessUtils.UserName = "";
    }

    @Test
    public void outgoingVoiceCallConnectsAndHangsUp() throws Exception {
        assertTrue(kit.startOutCall("Bob", "1002", true, MessUtils.getCallType("1002")));
        CallSession session = kit.getCurrentSession();
        session.setSessionCallback(callback);
        BusiIMInfoBean create = next("create");
        assertEquals("voice", create.getCallType());
        assertEquals("1", create.getAudioOnly());
        assertEquals("1002", create.getToUserId());
        assertEquals("1001", create.getFromUserId());

        // The server puts both into room r1; the call screen reports the media connected.
        BusiIMInfoBean peer = bean("newpeer", "voice", "r1", "1001", "1002", "callOut", "1");
        session.newPeer(peer);
        session.didConnected(peer);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("state Connected", poll(screen));
        assertEquals("r1", session.getRoomId());

        kit.endCall();
        BusiIMInfoBean leave = next("leave");
        assertEquals("r1", leave.getRoomId());
        assertEquals("1002", leave.getToUserId());
        assertEquals(String.valueOf(EnumType.CallEndReason.RemoteHangup.ordinal()), leave.getReason());
        assertEquals("end End", poll(screen));
        awaitReleased();
    }

    @Test
    public void incomingCallAnsweredThenRemoteHangsUp() throws Exception {
        BusiIMInfoBean incoming = bean("newpeer", "voice", "r2", "1003", "1001", "callOut", "0");
        assertTrue(kit.receiveInCall(incoming, true));
        CallSession session = kit.getCurrentSession();
        session.setSessionCallback(callback);
        assertEquals(EnumType.CallState.Incoming, session.getState());
        BusiIMInfoBean ringBack = next("ring");
        assertEquals("1003", ringBack.getToUserId());
        assertEquals("r2", ringBack.getRoomId());

        // Answered on the call screen.
        session.newPeer(incoming);
        session.didConnected(incoming);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("state Connected", poll(screen));
        assertEquals(Arrays.asList("stop"), ring);

        // The caller hangs up; the server relays its leave, reason given by name or by number.
        session.onLeave(bean("leave", "voice", "r2", "1003", "1001", "reason", "RemoteHangup"));
        assertEquals("end RemoteHangup", poll(screen));
        awaitReleased();
    }

    @Test
    public void groupAudioJoinOffersAnswersAndLeaves() throws Exception {
        String group = "880000000001";
        assertEquals("ptt", MessUtils.getCallType(group));
        assertTrue(kit.startOutCall("Group A", group, true, "ptt"));
        CallSession session = kit.getCurrentSession();
        session.setSessionCallback(callback);
        assertEquals("ptt", next("create").getCallType());

        // The media server's peer p1 for this user.
        BusiIMInfoBean newPeer = bean("newpeer", "ptt", group, "1001", "p1", "callOut", "1");
        session.newPeer(newPeer);
        BusiIMInfoBean offer = next("offer");
        assertEquals("p1", offer.getPeerId());
        assertEquals("ptt", offer.getCallType());
        assertTrue(offer.getSdp(), offer.getSdp().contains("m=audio") && offer.getSdp().contains("maxplaybackrate"));
        assertFalse(offer.getSdp().contains("m=video"));

        BusiIMInfoBean answer = bean("answer", "ptt", group, "1001", "p1", "peerId", "p1", "sdp", answerTo(offer.getSdp()));
        session.onReceiverAnswer(answer);
        assertEquals(group, next("joinfinish").getRoomId());
        Peer peer = session.getPeerIdList().get("p1");
        for (int i = 0; i < 50 && peer.getPeerConnection().iceConnectionState() != PeerConnection.IceConnectionState.CONNECTED; i++) {
            Thread.sleep(100);
        }
        assertEquals(PeerConnection.IceConnectionState.CONNECTED, peer.getPeerConnection().iceConnectionState());
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        for (int i = 0; i < 50 && broadcasts.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        Intent joined = broadcasts.get(broadcasts.size() - 1);
        assertEquals("hisense.phone.ptt.joinfinish", joined.getAction());
        assertEquals(group, joined.getStringExtra("roomId"));

        kit.leaveGroup(false);
        BusiIMInfoBean leave = next("leave");
        assertEquals(String.valueOf(EnumType.CallEndReason.RemoteHangup.ordinal()), leave.getReason());
        awaitReleased();
        assertTrue(session.getPeerIdList().isEmpty());
    }

    @Test
    public void endCallRefusesOrCancelsBeforeConnected() throws Exception {
        kit.receiveInCall(bean("newpeer", "voice", "r3", "1003", "1001", "callOut", "0"), true);
        next("ring");
        kit.endCall();
        BusiIMInfoBean reject = next("reject");
        assertEquals(String.valueOf(EnumType.CallEndReason.Hangup.ordinal()), reject.getReason());
        awaitReleased();

        kit.startOutCall("Bob", "1002", true, "voice");
        next("create");
        kit.endCall();
        assertEquals("1002", next("cancel").getToUserId());
        awaitReleased();

        assertFalse(kit.receiveInCall(null, true));
    }

    @Test
    public void remoteEndReasonsMapToTheirEnum() throws Exception {
        // reject/leave carry the ordinal; a leave without reason ends the call plainly.
        String[][] cases = {{"0", "Busy"}, {"7", "Timeout"}, {"99", "End"}, {"", "End"}};
        for (String[] c : cases) {
            kit.startOutCall("Bob", "1002", true, "voice");
            CallSession session = kit.getCurrentSession();
            session.setSessionCallback(callback);
            next("create");
            session.onLeave(bean("leave", "voice", "r4", "1002", "1001", "reason", c[0]));
            assertEquals("end " + c[1], poll(screen));
            awaitReleased();
        }
    }

    @Test
    public void sessionWithoutEngineIgnoresSdp() throws Exception {
        AtomicReference<Throwable> crash = new AtomicReference<>();
        Thread.UncaughtExceptionHandler old = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crash.set(e));
        try {
            kit.startOutCall("Bob", "1002", true, "voice");
            next("create");
            CallSession session = kit.getCurrentSession();
            session.onReceiveOffer("p1", "v=0\r\n");
            BusiIMInfoBean answer = bean("answer", "voice", "r5", "1001", "1002");
            session.onReceiverAnswer(answer);
            // A later message gets through, after the two above were handled.
            session.sendTransAudio();
            next("changeaudio");
            assertNull(crash.get());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(old);
        }
    }

    @Test
    public void joinRoomOffersToEveryNewPeer() throws Exception {
        BlockingQueue<String> offers = new LinkedBlockingQueue<>();
        WebRTCEngine engine = new WebRTCEngine(app);
        engine.init(new EngineCallback() {
            @Override public void onSendOffer(String peerId, SessionDescription sdp, String roomId, Peer peer, BusiIMInfoBean bean) { offers.add(peerId); }
            @Override public void exitRoom(EnumType.CallEndReason reason) { }
            @Override public void onWebRtcAudioRecordStart() { }
            @Override public void onWebRtcAudioRecordStop() { }
            @Override public void onWebRtcAudioRecordSamplesReady(JavaAudioDeviceModule.AudioSamples samples) { }
            @Override public void onDisconnected(String userId, String roomId) { }
            @Override public void onPingStun(String userId, String roomId) { }
            @Override public void onIceConnectionCompleted(BusiIMInfoBean bean) { }
        }, true);
        BusiIMInfoBean bean = bean("newpeer", "ptt", "g1", "1001", "a", "callOut", "1");
        engine.userIn("a", bean);
        assertEquals("a", poll(offers));
        // "a" is already joined; the peers after it still get theirs.
        engine.joinRoom(Arrays.asList("a", "b", "v1"), "g1", "1001", bean);
        assertEquals(new HashSet<>(Arrays.asList("b", "v1")), new HashSet<>(Arrays.asList(poll(offers), poll(offers))));
        assertEquals(new HashSet<>(Arrays.asList("a", "b", "v1")), engine.getPeerIdList().keySet());
        engine.release();
    }

    @Test
    public void replaceSdpLineAddsAMissingLine() {
        assertEquals("v=0\r\na=x:2\r\n", SdpUtil.replaceSdpLine("v=0\r\na=x:1\r\n", "a=x", "a=x:2"));
        assertEquals("v=0\r\na=y:1\r\n", SdpUtil.replaceSdpLine("v=0\r\n", "a=y", "a=y:1"));
    }

    private static BusiIMInfoBean next(String sig) throws InterruptedException {
        String json = sent.poll(5, TimeUnit.SECONDS);
        assertNotNull("no " + sig + " sent", json);
        BusiIMInfoBean bean = (BusiIMInfoBean) MessUtils.jsonToObject(BusiIMInfoBean.class, json);
        assertEquals(json, sig, bean.getSig());
        return bean;
    }

    private static String poll(BlockingQueue<String> queue) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        return queue.poll(5, TimeUnit.SECONDS);
    }

    private void awaitReleased() throws InterruptedException {
        for (int i = 0; i < 50 && kit.getCurrentSession() != null; i++) {
            Thread.sleep(100);
        }
        assertNull(kit.getCurrentSession());
    }

    /** A message from the server as the socket parses it; extra: more name/value pairs. */
    private static BusiIMInfoBean bean(String sig, String callType, String roomId, String from, String to, String... extra) {
        StringBuilder json = new StringBuilder("{\"msgType\":\"WsOpToClient\",\"sig\":\"" + sig + "\",\"callType\":\"" + callType
                + "\",\"roomId\":\"" + roomId + "\",\"fromUserId\":\"" + from + "\",\"fromUserName\":\"" + from
                + "\",\"toUserId\":\"" + to + "\",\"toUserName\":\"" + to + "\",\"audioOnly\":\"1\"");
        for (int i = 0; i < extra.length; i += 2) {
            json.append(",\"").append(extra[i]).append("\":").append(new com.google.gson.Gson().toJson(extra[i + 1]));
        }
        return (BusiIMInfoBean) MessUtils.jsonToObject(BusiIMInfoBean.class, json.append('}').toString());
    }

    /** The media server's answer to an offer. */
    private static String answerTo(String offer) throws InterruptedException {
        PeerConnectionFactory factory = PeerConnectionFactory.builder().createPeerConnectionFactory();
        PeerConnection server = factory.createPeerConnection(new ArrayList<>(), new NoopObserver());
        BlockingQueue<String> answer = new LinkedBlockingQueue<>();
        server.setRemoteDescription(new NoopSdp(), new SessionDescription(SessionDescription.Type.OFFER, offer));
        server.createAnswer(new NoopSdp() {
            @Override public void onCreateSuccess(SessionDescription sdp) { answer.add(sdp.description); }
        }, null);
        return answer.poll(5, TimeUnit.SECONDS);
    }

    private static class NoopSdp implements SdpObserver {
        @Override public void onCreateSuccess(SessionDescription sdp) { }
        @Override public void onSetSuccess() { }
        @Override public void onCreateFailure(String error) { }
        @Override public void onSetFailure(String error) { }
    }

    private static class NoopObserver implements PeerConnection.Observer {
        @Override public void onSignalingChange(PeerConnection.SignalingState state) { }
        @Override public void onIceConnectionChange(PeerConnection.IceConnectionState state) { }
        @Override public void onIceConnectionReceivingChange(boolean receiving) { }
        @Override public void onIceGatheringChange(PeerConnection.IceGatheringState state) { }
        @Override public void onIceCandidate(org.webrtc.IceCandidate candidate) { }
        @Override public void onIceCandidatesRemoved(org.webrtc.IceCandidate[] candidates) { }
        @Override public void onAddStream(org.webrtc.MediaStream stream) { }
        @Override public void onRemoveStream(org.webrtc.MediaStream stream) { }
        @Override public void onDataChannel(org.webrtc.DataChannel channel) { }
        @Override public void onRenegotiationNeeded() { }
    }
}
