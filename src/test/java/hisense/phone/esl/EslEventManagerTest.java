package hisense.phone.esl;

import android.content.Context;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import hisense.phone.freeswitch.esl.client.IEslEventListener;
import hisense.phone.freeswitch.esl.client.inbound.Client;
import hisense.phone.freeswitch.esl.client.inbound.InboundConnectionFailure;
import hisense.phone.freeswitch.esl.client.transport.event.EslEvent;
import servers.freeswitch.FreeswitchServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** EslEventManager against the FreeSWITCH stand-in, and the connection failures it retries on. */
@RunWith(RobolectricTestRunner.class)
public class EslEventManagerTest {
    private final FreeswitchServer freeswitch = new FreeswitchServer("CHANGE_ME");

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("localConfig", Context.MODE_PRIVATE).edit()
                .putString("server_address", "127.0.0.1").commit();
    }

    @After
    public void tearDown() throws IOException {
        freeswitch.close();
    }

    @Test
    public void conferenceEventsAndCommandsGoThroughManager() throws Exception {
        // EslEventManager connects to the event socket's port 8290
        freeswitch.start(8290);
        final BlockingQueue<EslEvent> events = new LinkedBlockingQueue<>();
        EslEventManager manager = EslEventManager.instance();
        manager.addEventListener(new IEslEventListener() {
            @Override
            public void eventReceived(EslEvent event) {
                events.add(event);
            }

            @Override
            public void backgroundJobResultReceived(EslEvent event) {
            }
        });
        manager.startEslInboudClient(RuntimeEnvironment.getApplication());
        try {
            long end = System.currentTimeMillis() + 15000;
            while (!freeswitch.isSubscribed(EventHeadKey.EVENT_SUBCLASS_CONFERENCE) && System.currentTimeMillis() < end) {
                Thread.sleep(50);
            }
            assertTrue(manager.canSend());

            int memberId = freeswitch.join("3000", "1001", "Wang Fang");
            assertEquals(EventHeadKey.ACTION_CONFERENCE_CREAT,
                    events.poll(5, TimeUnit.SECONDS).getEventHeaders().get(EventHeadKey.CONFERENCE_ACTION));
            Map<String, String> added = events.poll(5, TimeUnit.SECONDS).getEventHeaders();
            assertEquals(EventHeadKey.ACTION_CONFERENCE_ADD_MEMBER, added.get(EventHeadKey.CONFERENCE_ACTION));
            assertEquals("3000", added.get(EventHeadKey.CONFERENCE_NAME));
            assertEquals("1001", added.get(EventHeadKey.USER_NUMVER));

            assertTrue(manager.getConferenceOnlineMembers("3000").contains("1001"));
            String id = manager.isInConference("3000", "1001");
            assertEquals(String.valueOf(memberId), id);

            assertTrue(manager.kickOrHubConMember("3000", id, false));
            EslEvent removed = events.poll(5, TimeUnit.SECONDS);
            assertNotNull(removed);
            assertEquals(EventHeadKey.ACTION_CONFERENCE_DEL_MEMBER, removed.getEventHeaders().get(EventHeadKey.CONFERENCE_ACTION));
            assertFalse(manager.getConferenceOnlineMembers("3000").contains("1001"));

            assertTrue(manager.sendMessage("1001", "1002", "meeting at 3"));
            assertTrue(manager.sendAsyncMessage("1001", "1002", "meeting at 3"));
        } finally {
            manager.stopEslInboudClient();
        }
        assertFalse(manager.canSend());
    }

    @Test
    public void refusedConnectionAndWrongPasswordFailTheConnect() throws Exception {
        int closedPort;
        try (ServerSocket probe = new ServerSocket(0)) {
            closedPort = probe.getLocalPort();
        }
        Client client = new Client();
        try {
            client.connect("127.0.0.1", closedPort, "CHANGE_ME", 5);
            fail("connected to a closed port");
        } catch (InboundConnectionFailure expected) {
            assertFalse(client.canSend());
        }

        int port = freeswitch.start(0);
        try {
            client.connect("127.0.0.1", port, "ClueCon", 5);
            fail("accepted a wrong password");
        } catch (InboundConnectionFailure expected) {
            assertTrue(expected.getMessage(), expected.getMessage().contains("-ERR invalid"));
            assertFalse(client.canSend());
        }
    }
}
