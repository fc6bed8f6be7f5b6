package com.bradalor.hailianphone.monitorplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.bradalor.hailianphone.JhkManager;
import com.bradalor.hailianphone.AppHost;
import com.bradalor.hailianphone.R;
import com.bradalor.hailianphone.receivers.MonitorReceiver;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** A user's live video: the monitor reply opens the WebRTC player, which joins the RTC room. */
@RunWith(RobolectricTestRunner.class)
public class PlayerJobsTest {
    // PhoneService, which the app runs beneath these, has made the PhoneManager.
    @Rule
    public final AppHost host = new AppHost();

    @Test
    public void monitorReplyOpensThePlayerInTheRoomUntilItIsClosed() {
        Application app = host.app;
        // The broadcast PhoneService makes of a DaRtmpSResp reply, to its MonitorReceiver.
        Intent reply = new Intent("hisense.phone.client.start.monitor.resp")
                .putExtra("result", "0").putExtra("type", "webrtc").putExtra("dstID", "2001002");
        new MonitorReceiver().onReceive(app, reply);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(webrtcPlayerActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("2001002", started.getStringExtra("dstID"));

        ActivityController<webrtcPlayerActivity> player = Robolectric.buildActivity(webrtcPlayerActivity.class, started).setup();
        assertEquals(JhkManager.RoomStatus.DISTRIBUTE, JhkManager.instance().getRoomStatus());
        player.get().findViewById(R.id.btn_exit).performClick();
        assertTrue(player.get().isFinishing());
        player.pause().stop().destroy();
        assertEquals(JhkManager.RoomStatus.IDLE, JhkManager.instance().getRoomStatus());
    }

    @Test
    public void replyWithoutADeviceClosesThePlayer() {
        Application app = host.app;
        new MonitorReceiver().onReceive(app, new Intent("hisense.phone.client.start.monitor.resp")
                .putExtra("result", "0").putExtra("type", "webrtc"));
        ActivityController<webrtcPlayerActivity> player = Robolectric.buildActivity(webrtcPlayerActivity.class,
                shadowOf(app).getNextStartedActivity()).setup();
        assertTrue(player.get().isFinishing());
        player.pause().stop().destroy();
    }
}
