package com.bradalor.hailianphone.socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import com.bradalor.hailianphone.PhoneService;
import com.bradalor.hailianphone.AppHost;
import com.bradalor.hailianphone.activities.TestMapActivity;
import com.bradalor.hailianphone.receivers.KeepAliveReceiver;

import org.java_websocket.WebSocket;
import org.java_websocket.framing.Framedata;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class SignallingMessageTest {
    @Rule
    public final AppHost host = new AppHost();

    /** A signalling server that sends one message to the terminal that connects and counts its pings. */
    private static class OneMessageServer extends WebSocketServer {
        final CountDownLatch started = new CountDownLatch(1);
        final AtomicInteger pings = new AtomicInteger();
        final String message;
        volatile String path;
        volatile String protocol;

        OneMessageServer(String message) throws InterruptedException {
            super(new InetSocketAddress("127.0.0.1", 0));
            this.message = message;
            start();
            started.await(5, TimeUnit.SECONDS);
        }

        @Override public void onOpen(WebSocket conn, ClientHandshake handshake) {
            path = handshake.getResourceDescriptor();
            protocol = handshake.getFieldValue("Sec-WebSocket-Protocol");
            conn.send(message);
        }

        @Override public void onWebsocketPing(WebSocket conn, Framedata f) {
            pings.incrementAndGet();
            super.onWebsocketPing(conn, f);
        }

        void connectTerminal() {
            SocketManager.getInstance().connect("ws://127.0.0.1:" + getPort() + "/hl?user_id=", "1001", 1);
        }

        @Override public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        }

        @Override public void onMessage(WebSocket conn, String message) {
        }

        @Override public void onError(WebSocket conn, Exception ex) {
        }

        @Override public void onStart() {
            started.countDown();
        }
    }

    @Test
    public void serverMessageOverTheSocketReachesPhoneServiceAsADrillNotification() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildService(PhoneService.class, new Intent().putExtra("from", "custom")).create().startCommand(0, 1);
        OneMessageServer server = new OneMessageServer("{\"msgType\":\"WsOpServerToClient\",\"sig\":\"message\","
                + "\"childMsgType\":\"DaTaskDrillCreate\",\"messageNo\":\"1201\",\"msgText\":\"Harbour fire drill\"}");
        try {
            server.connectTerminal();
            NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            int id = 1201 + TestMapActivity.NOTIF_OFFSET;
            AppHost.waitFor(() -> shadowOf(nm).getNotification(id) != null);
            assertEquals("/hl?user_id=1001", server.path);
            assertEquals("hailian-signalling", server.protocol);
            Notification notification = shadowOf(nm).getNotification(id);
            Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
            assertEquals(TestMapActivity.class.getName(), opens.getComponent().getClassName());
            assertEquals("1201", opens.getStringExtra(TestMapActivity.MESSAGE_NO));
            assertNotNull(PhoneService.instance());
        } finally {
            SocketManager.getInstance().unConnect();
            server.stop(1000);
        }
    }

    private static PendingIntent keepAliveAlarm(AlarmManager am, long after) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(am).getScheduledAlarms()) {
            Intent intent = alarm.operation == null ? null : shadowOf(alarm.operation).getSavedIntent();
            if (alarm.triggerAtTime > after && intent != null && intent.getComponent() != null
                    && KeepAliveReceiver.class.getName().equals(intent.getComponent().getClassName())) {
                return alarm.operation;
            }
        }
        return null;
    }

    @Test
    public void keepAliveAlarmPingsTheServerAndArmsTheNextOne() throws Exception {
        Robolectric.buildService(PhoneService.class, new Intent().putExtra("from", "custom")).create().startCommand(0, 1);
        AlarmManager am = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        OneMessageServer server = new OneMessageServer("{\"msgType\":\"WsOpToClient\",\"sig\":\"sercandidate\"}");
        try {
            server.connectTerminal();
            AppHost.waitFor(() -> SocketManager.getInstance().isWebsocketConnected());
            PendingIntent first = keepAliveAlarm(am, 0);
            long armedAt = SystemClock.elapsedRealtime();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(80));

            first.send();
            AppHost.waitFor(() -> server.pings.get() > 0);
            assertNotNull(keepAliveAlarm(am, armedAt + 80 * 1000));
        } finally {
            SocketManager.getInstance().unConnect();
            server.stop(1000);
        }
    }
}
