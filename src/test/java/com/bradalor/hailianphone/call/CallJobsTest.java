package com.bradalor.hailianphone.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.bradalor.hailianphone.JhkManager;
import com.bradalor.hailianphone.AppHost;
import com.bradalor.hailianphone.PhoneManager;
import com.bradalor.hailianphone.R;
import com.bradalor.hailianphone.business.CallHistoryEntry;
import com.bradalor.hailianphone.sqlitedb.SqliteDBOpt;
import com.dalsanor.skywebrtc.entity.BusiIMInfoBean;
import com.google.gson.Gson;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** A one-to-one call coming in over the signalling socket. */
@RunWith(RobolectricTestRunner.class)
public class CallJobsTest {
    @Rule
    public final AppHost host = new AppHost();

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

        CallIncomingActivity screen = Robolectric.buildActivity(CallIncomingActivity.class, started).setup().get();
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
        CallIncomingActivity screen = Robolectric.buildActivity(CallIncomingActivity.class,
                host.nextStarted(CallIncomingActivity.class)).setup().get();
        assertEquals(screen.getString(R.string.voicecallin_creat_conf), ((TextView) screen.findViewById(R.id.contact_number)).getText().toString());
        screen.onAnswer(0, screen);
        Intent meeting = host.nextStarted(CallMultiActivity.class);
        assertEquals("room-9", ((BusiIMInfoBean) meeting.getSerializableExtra(CallMultiActivity.EXTRA_BEAN)).getRoomId());
        assertTrue(screen.isFinishing());
        Robolectric.buildActivity(CallMultiActivity.class, meeting).setup();
        assertEquals(JhkManager.RoomStatus.MEETING, JhkManager.instance().getRoomStatus());
    }
}
