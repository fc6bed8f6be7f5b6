package com.bradalor.hailianphone.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bradalor.hailianphone.JhkManager;
import com.bradalor.hailianphone.AppHost;
import com.bradalor.hailianphone.PhoneManager;
import com.bradalor.hailianphone.R;
import com.bradalor.hailianphone.activities.PhoneActivity;
import com.bradalor.hailianphone.business.CallHistoryEntry;
import com.bradalor.hailianphone.business.ContactDetailActivity;
import com.bradalor.hailianphone.business.ContactGroupActivity;
import com.bradalor.hailianphone.business.ContactUserEntry;
import com.bradalor.hailianphone.business.KeyboardActivity;
import com.bradalor.hailianphone.net.BusiMemberBean;
import com.bradalor.hailianphone.socket.SocketManager;
import com.bradalor.hailianphone.sqlitedb.SqliteDBOpt;
import com.bradalor.hailianphone.util.SPUtils;
import com.bradalor.hailianphone.util.Utils;
import com.bradalor.hailianphone.voip.VoipMapRightCallActivity;
import com.bradalor.hailianphone.voip.VoipTemporaryCallActivity;
import com.dalsanor.skywebrtc.EnumType;
import com.dalsanor.skywebrtc.MessUtils;
import com.google.gson.JsonObject;
import com.zalmevik.hirtc.android.kit.RemoteUser;
import com.dalsanor.skywebrtc.entity.BusiIMInfoBean;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import hisense.phone.net.RequestManager;

import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import servers.room.RoomServer;
import servers.signal.SignalServer;

/**
 * Calls over the signalling socket: those pushed into the app by hand, and those between the app
 * (user 2001001) and other users' terminals through the signalling and RTC room stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class CallJobsTest {
    @Rule
    public final AppHost host = new AppHost();
    private SignalServer signal;
    private RoomServer rooms;
    private final List<OtherTerminal> others = new ArrayList<>();
    private final List<ActivityController<?>> screens = new ArrayList<>();

    /**
     * Another user's terminal on the signalling server; with the first, the servers start and the
     * app's terminal goes online as after its login (PhoneActivity sets up the RTC kit).
     */
    private OtherTerminal online(String id, String name) throws Exception {
        if (signal == null) {
            signal = new SignalServer(host.store());
            signal.open();
            rooms = new RoomServer(Collections.singletonMap("svc", "key"));
            rooms.start();
            SPUtils.setFsUserID(host.app, "2001001");
            RequestManager.setServiceAddress(host.app, "127.0.0.1");
            MessUtils.UserId = "2001001";
            MessUtils.UserName = "Wang Fang";
            MessUtils.serviceId = "svc";
            MessUtils.serviceKey = "key";
            MessUtils.jhk_server_port = rooms.getRoomServerAddress();
            JhkManager.instance().firstInitJhk();
            shadowOf(host.app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
            // a microphone gives 10 ms of sound per 10 ms, as a device's does
            ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
                @Override
                public int readInDirectBuffer(ByteBuffer buffer, int sizeInBytes, boolean isBlocking) {
                    return readInByteArray(null, 0, sizeInBytes, isBlocking);
                }

                @Override
                public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                    return sizeInBytes;
                }
            });
            SocketManager.getInstance().connect("ws://127.0.0.1:" + signal.getPort() + "/hl?user_id=", "2001001", 1);
            AppHost.waitFor(() -> SocketManager.getInstance().isWebsocketConnected());
        }
        OtherTerminal other = new OtherTerminal(signal.getPort(), id, name);
        others.add(other);
        return other;
    }

    /** The other user's media in the RTC room of a call, published. */
    private RemoteUser joinMedia(String roomId, String userId) throws Exception {
        RemoteUser media = new RemoteUser();
        media.join(rooms.getRoomServerAddress(), roomId, userId);
        media.publish("cam" + userId);
        return media;
    }

    /** True once the app's terminal has sent the RTC room server a request of that name. */
    private boolean roomHeard(String name) {
        for (JsonObject request : rooms.getReceived()) {
            if (name.equals(request.get("name").getAsString()) && request.has("content")
                    && "2001001".equals(request.getAsJsonObject("content").get("userID").getAsString())) {
                return true;
            }
        }
        return false;
    }

    /** The other user answers the app's call on screen call: rings back, joins the call's room. */
    private String answerAsTheOther(OtherTerminal other, android.app.Activity call) throws Exception {
        JsonObject invite = other.next("newpeer");
        assertEquals("0", invite.get("callOut").getAsString());
        String roomId = invite.get("roomId").getAsString();
        other.send(MessUtils.TO_CLIENT, "ring", "toUserId", "2001001", "roomId", roomId);
        joinMedia(roomId, other.id);
        talkAWhile(call);
        return roomId;
    }

    /** Once the call screen shows the call connected (its duration), the call goes on for 3 s. */
    private static void talkAWhile(android.app.Activity call) throws Exception {
        AppHost.waitFor(() -> call.findViewById(R.id.durationTextView).getVisibility() == View.VISIBLE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    /** The app's newest call log entry, once written. */
    private CallHistoryEntry lastCall() throws Exception {
        return AppHost.waitFor(() -> {
            List<CallHistoryEntry> log = SqliteDBOpt.getInstance(host.app).getAllCallLog("1001");
            return log.isEmpty() || "miss".equals(log.get(0).getCallStatus()) ? null : log.get(0);
        });
    }

    /** A screen shown for intent; the host destroys it at the end if the app did not. */
    private <T extends android.app.Activity> ActivityController<T> shown(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        screens.add(controller);
        return controller;
    }

    /** The screen the app asked to start, shown. */
    private <T extends android.app.Activity> ActivityController<T> opened(Class<T> screen) throws Exception {
        return shown(screen, host.nextStarted(screen));
    }

    @After
    public void offline() throws Exception {
        for (ActivityController<?> screen : screens) {
            if (!screen.get().isDestroyed()) {
                screen.destroy();
            }
        }
        SocketManager.getInstance().unConnect();
        for (OtherTerminal other : others) {
            other.closeBlocking();
        }
        if (signal != null) {
            signal.stop(1000);
            rooms.stop();
            ShadowAudioRecord.clearSource();
            JhkManager.instance().destroyHjkManager();
        }
        // The app's process ends: its talk group goes too (the test host drops its database helper).
        Utils.pttGroupNum = null;
    }

    @Test
    public void incomingCallRingsLogsAMissedCallAndDeclines() {
        Application app = host.app;
        // The call signal as SocketManager reads it off the socket.
        BusiIMInfoBean bean = new Gson().fromJson("{\"sig\":\"call\",\"callType\":\"single\",\"audioOnly\":\"1\","
                + "\"fromUserId\":\"2001002\",\"fromUserName\":\"Li Ming\",\"toUserId\":\"2001001\",\"roomId\":\"room-7\","
                + "\"ts\":\"1765870000000\"}", BusiIMInfoBean.class);
        PhoneManager.getInstance().comingCallHanding(bean);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(CallIncomingActivity.class.getName(), started.getComponent().getClassName());

        CallIncomingActivity screen = shown(CallIncomingActivity.class, started).get();
        assertEquals("Li Ming", ((TextView) screen.findViewById(R.id.contact_name)).getText().toString());
        List<CallHistoryEntry> log = SqliteDBOpt.getInstance(app).getAllCallLog("1001");
        assertEquals(1, log.size());
        assertEquals("miss", log.get(0).getCallStatus());
        assertEquals("audio", log.get(0).getCallType());
        assertEquals("Li Ming(2001002)", log.get(0).getCallFrom());
        screen.onDecline(screen);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void answeredConferenceInviteOpensTheMeeting() throws Exception {
        BusiIMInfoBean bean = new Gson().fromJson("{\"sig\":\"call\",\"callType\":\"conference\",\"audioOnly\":\"1\","
                + "\"fromUserId\":\"2001003\",\"fromUserName\":\"Zhao Lei\",\"toUserId\":\"2001001\",\"roomId\":\"room-9\","
                + "\"ts\":\"1765870000001\"}", BusiIMInfoBean.class);
        PhoneManager.getInstance().comingCallHanding(bean);
        CallIncomingActivity screen = opened(CallIncomingActivity.class).get();
        assertEquals(screen.getString(R.string.voicecallin_creat_conf), ((TextView) screen.findViewById(R.id.contact_number)).getText().toString());
        screen.onAnswer(0, screen);
        Intent meeting = host.nextStarted(CallMultiActivity.class);
        assertEquals("room-9", ((BusiIMInfoBean) meeting.getSerializableExtra(CallMultiActivity.EXTRA_BEAN)).getRoomId());
        assertTrue(screen.isFinishing());
        shown(CallMultiActivity.class, meeting);
        assertEquals(JhkManager.RoomStatus.MEETING, JhkManager.instance().getRoomStatus());
    }


    @Test
    public void voiceCallFromTheDialPadRingsConnectsAndIsHungUpHere() throws Exception {
        OtherTerminal li = online("2001002", "Li Ming");
        // the contacts tab's pad takes the four digits by the login's number pattern
        PhoneActivity main = shown(PhoneActivity.class, new Intent(host.app, PhoneActivity.class)).get();
        main.findViewById(R.id.tab_contacts).performClick();
        AppHost.<View>waitFor(() -> main.findViewById(R.id.contact_keybord)).performClick();
        View pad = shadowOf(host.app).getLatestPopupWindow().getContentView();
        ((EditText) pad.findViewById(R.id.address)).setText("1002");
        pad.findViewById(R.id.DigitStar).performClick();
        ActivityController<CallOutgoingActivity> call = opened(CallOutgoingActivity.class);
        String roomId = answerAsTheOther(li, call.get());

        call.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        JsonObject leave = li.next("leave");
        assertEquals(roomId, leave.get("roomId").getAsString());
        CallHistoryEntry entry = lastCall();
        assertEquals("out", entry.getCallDirection());
        assertEquals("audio", entry.getCallType());
        assertNotEquals("0秒钟", entry.getCallDuration());
    }

    @Test
    public void videoCallFromAContactIsHungUpByTheOtherSide() throws Exception {
        OtherTerminal li = online("2001002", "Li Ming");
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        BusiMemberBean member = new Gson().fromJson("{\"id\":\"1002\",\"name\":\"Li Ming\",\"callNo\":\"2001002\","
                + "\"roleNo\":\"1\",\"userStatusValue\":\"1\"}", BusiMemberBean.class);
        ContactDetailActivity contact = shown(ContactDetailActivity.class,
                new Intent(host.app, ContactDetailActivity.class).putExtra("fromSearch", true).putExtra("membean", member)).get();
        AppHost.click(contact.findViewById(R.id.contact_activity_soft_Button), contact.getString(R.string.contact_video_call));
        ActivityController<CallOutgoingActivity> call = opened(CallOutgoingActivity.class);
        String roomId = answerAsTheOther(li, call.get());
        assertEquals("2001001_2001002", roomId);

        li.send(MessUtils.TO_CLIENT, "leave", "toUserId", "2001001", "roomId", roomId, "reason", "5");
        CallHistoryEntry entry = lastCall();
        assertEquals("out", entry.getCallDirection());
        assertEquals("video", entry.getCallType());
        assertNotEquals("0秒钟", entry.getCallDuration());
        AppHost.waitFor(() -> "对方已挂断".equals(((TextView) call.get().findViewById(R.id.descTextView)).getText().toString()));
    }

    @Test
    public void declinedCallEndsWithTheReason() throws Exception {
        OtherTerminal li = online("2001002", "Li Ming");
        KeyboardActivity pad = shown(KeyboardActivity.class, new Intent(host.app, KeyboardActivity.class)).get();
        ((EditText) pad.findViewById(R.id.address)).setText("1002");
        pad.findViewById(R.id.DigitStar).performClick();
        ActivityController<CallOutgoingActivity> call = opened(CallOutgoingActivity.class);
        String roomId = li.next("newpeer").get("roomId").getAsString();
        // declined on the incoming screen of the other terminal
        li.send(MessUtils.TO_CLIENT, "reject", "toUserId", "2001001", "roomId", roomId,
                "reason", String.valueOf(EnumType.CallEndReason.Hangup.ordinal()));
        assertEquals("Hangup", lastCall().getCallStatus());
        AppHost.waitFor(() -> "通话已结束".equals(((TextView) call.get().findViewById(R.id.descTextView)).getText().toString()));
    }

    @Test
    public void callToAnOfflineUserIsRefused() throws Exception {
        online("2001002", "Li Ming");
        KeyboardActivity pad = shown(KeyboardActivity.class, new Intent(host.app, KeyboardActivity.class)).get();
        ((EditText) pad.findViewById(R.id.address)).setText("1003");
        pad.findViewById(R.id.DigitStar).performClick();
        ActivityController<CallOutgoingActivity> call = opened(CallOutgoingActivity.class);
        AppHost.waitFor(() -> call.get().isFinishing());
        AppHost.waitFor(() -> "对端不在线,错误码：100015".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void incomingCallIsAnsweredOnTheIncomingScreen() throws Exception {
        OtherTerminal li = online("2001002", "Li Ming");
        li.send(MessUtils.TO_SERVER, "create", "callType", "voice", "audioOnly", "1", "toUserId", "2001001", "toUserName", "Wang Fang");
        // the caller's terminal goes into the call's room at once
        String roomId = li.next("newpeer").get("roomId").getAsString();
        joinMedia(roomId, "2001002");
        ActivityController<CallIncomingActivity> incoming = opened(CallIncomingActivity.class);
        assertEquals("Li Ming", ((TextView) incoming.get().findViewById(R.id.contact_name)).getText().toString());
        incoming.get().onAnswer(0, incoming.get());
        incoming.destroy();
        ActivityController<CallReceivedActivity> call = opened(CallReceivedActivity.class);
        assertEquals(roomId, li.next("ring").get("roomId").getAsString());
        talkAWhile(call.get());

        call.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(roomId, li.next("leave").get("roomId").getAsString());
        CallHistoryEntry entry = lastCall();
        assertEquals("in", entry.getCallDirection());
        assertEquals("Li Ming(2001002)", entry.getCallFrom());
        assertNotEquals("0秒钟", entry.getCallDuration());
    }

    @Test
    public void meetingInviteShowsBothMembersByNameAndSurvivesOneLeaving() throws Exception {
        // the user has looked at the own team in the contacts
        ContactGroupActivity team = shown(ContactGroupActivity.class, new Intent(host.app, ContactGroupActivity.class)
                .putExtra("groupName", "Patrol Team 1").putExtra("groupId", "110")).get();
        AppHost.waitFor(() -> ((ListView) team.findViewById(R.id.group_listview)).getAdapter() != null);
        OtherTerminal li = online("2001002", "Li Ming");
        li.send(MessUtils.TO_SERVER, "create", "callType", "conference", "audioOnly", "1", "groups", Arrays.asList("2001001"));
        String roomId = li.next("newpeer").get("roomId").getAsString();
        ActivityController<CallIncomingActivity> invite = opened(CallIncomingActivity.class);
        invite.get().onAnswer(0, invite.get());
        invite.destroy();
        ActivityController<CallMultiActivity> meeting = opened(CallMultiActivity.class);
        RemoteUser liMedia = joinMedia(roomId, "2001002");
        AppHost.waitFor(() -> roomHeard("subscribe"));
        assertEquals(Arrays.asList("Li Ming(1002)", "Wang Fang(1001)"), members(meeting.get()));

        liMedia.leave();
        li.send(MessUtils.TO_CLIENT, "leave", "toUserId", roomId, "roomId", roomId, "reason", "5");
        AppHost.waitFor(() -> roomHeard("unsubscribe"));
        // the signalling leave arrives on its own socket, after or before the room's unsubscribe
        AppHost.waitFor(() -> members(meeting.get()).equals(Arrays.asList("Wang Fang(1001)")));
        assertFalse(meeting.get().isFinishing());
    }

    /** The rows of the meeting's member list, sorted. */
    private List<String> members(CallMultiActivity meeting) throws Exception {
        meeting.findViewById(R.id.member_list).performClick();
        ActivityController<MultiCallMemberActivity> screen = opened(MultiCallMemberActivity.class);
        ListView rows = screen.get().findViewById(R.id.multicall_member_list);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            shown.add(((TextView) rows.getAdapter().getView(i, null, rows).findViewById(R.id.multicall_member_name)).getText().toString());
        }
        screen.destroy();
        Collections.sort(shown);
        return shown;
    }

    @Test
    public void temporaryGroupCallReachesItsMembers() throws Exception {
        OtherTerminal li = online("2001002", "Li Ming");
        PhoneActivity main = shown(PhoneActivity.class, new Intent(host.app, PhoneActivity.class)).get();
        main.findViewById(R.id.tab_callgroup).performClick();
        AppHost.<android.view.View>waitFor(() -> main.findViewById(R.id.callgroup_temporary)).performClick();
        VoipTemporaryCallActivity picker = opened(VoipTemporaryCallActivity.class).get();
        ListView online = picker.findViewById(R.id.voip_temporary_call_list);
        AppHost.waitFor(() -> online.getAdapter() != null);
        online.performItemClick(null, 0, 0);
        picker.findViewById(R.id.create_temp_call).performClick();

        JsonObject invite = li.next("newpeer");
        assertEquals("tempptt", invite.get("callType").getAsString());
        assertEquals("2001001", invite.get("fromUserId").getAsString());
        String group = invite.get("roomId").getAsString();
        AppHost.waitFor(() -> group.equals(((TextView) main.findViewById(R.id.callgroup_number)).getText().toString()));
    }

    @Test
    public void mapGroupCallReachesItsMembers() throws Exception {
        OtherTerminal li = online("2001002", "Li Ming");
        shown(PhoneActivity.class, new Intent(host.app, PhoneActivity.class));
        // the colleagues the map shows in view, as it hands them on
        ArrayList<ContactUserEntry> inView = new ArrayList<>();
        inView.add(new ContactUserEntry().setId("1002").setName("Li Ming").setCallNo("2001002"));
        VoipMapRightCallActivity right = shown(VoipMapRightCallActivity.class,
                new Intent(host.app, VoipMapRightCallActivity.class).putExtra("mapUsers", inView)).get();
        right.findViewById(R.id.create_temp_call).performClick();

        JsonObject invite = li.next("newpeer");
        assertEquals("tempptt", invite.get("callType").getAsString());
        assertEquals("2001001", invite.get("fromUserId").getAsString());
    }

    @Test
    public void pttKeyGrabsAndFreesTheFloorAndIsRefusedWhileAnotherTalks() throws Exception {
        OtherTerminal li = online("2001002", "Li Ming");
        PhoneActivity main = shown(PhoneActivity.class, new Intent(host.app, PhoneActivity.class)).get();
        main.displayCallGroupFragment("880000000001", true);
        TextView talker = AppHost.<TextView>waitFor(() -> main.findViewById(R.id.callgroup_talker));

        host.app.sendBroadcast(new Intent("android.intent.action.ACTION_PTTKEY_DOWN"));
        JsonObject grab = li.next("groupopt");
        assertEquals("grab", grab.get("type").getAsString());
        assertEquals("Wang Fang", grab.get("fromUserName").getAsString());
        host.app.sendBroadcast(new Intent("android.intent.action.ACTION_PTTKEY_UP"));
        assertEquals("free", li.next("groupopt").get("type").getAsString());

        li.send(MessUtils.TO_SERVER, "grab", "groupId", "880000000001", "groupName", "Patrol");
        AppHost.waitFor(() -> "Li Ming".equals(talker.getText().toString()));
        host.app.sendBroadcast(new Intent("android.intent.action.ACTION_PTTKEY_DOWN"));
        AppHost.waitFor(() -> "抢话权失败,可能有更高级别在抢话：100021".equals(ShadowToast.getTextOfLatestToast()));
    }
}
