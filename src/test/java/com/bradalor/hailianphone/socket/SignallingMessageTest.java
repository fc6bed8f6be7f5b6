package com.bradalor.hailianphone.socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.bradalor.hailianphone.PhoneService;
import com.bradalor.hailianphone.ShellTestSupport;
import com.bradalor.hailianphone.activities.TestMapActivity;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SignallingMessageTest {

    /** A signalling server that sends one server message to the terminal that connects. */
    private static class OneMessageServer extends WebSocketServer {
        final CountDownLatch started = new CountDownLatch(1);
        volatile String path;
        volatile String protocol;

        OneMessageServer() {
            super(new InetSocketAddress("127.0.0.1", 0));
        }

        @Override public void onOpen(WebSocket conn, ClientHandshake handshake) {
            path = handshake.getResourceDescriptor();
            protocol = handshake.getFieldValue("Sec-WebSocket-Protocol");
            conn.send("{\"msgType\":\"WsOpServerToClient\",\"sig\":\"message\",\"childMsgType\":\"DaTaskDrillCreate\","
                    + "\"messageNo\":\"1201\",\"msgText\":\"Harbour fire drill\"}");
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
        ShellTestSupport.login();
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildService(PhoneService.class, new Intent().putExtra("from", "custom")).create().startCommand(0, 1);
        OneMessageServer server = new OneMessageServer();
        server.start();
        try {
            server.started.await(5, TimeUnit.SECONDS);
            SocketManager.getInstance().connect("ws://127.0.0.1:" + server.getPort() + "/hl?user_id=", "1001", 1);
            NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            int id = 1201 + TestMapActivity.NOTIF_OFFSET;
            ShellTestSupport.await(() -> shadowOf(nm).getNotification(id) != null);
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
}
