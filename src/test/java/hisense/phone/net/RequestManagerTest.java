package hisense.phone.net;

import android.content.Context;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import hiretrofit2.Response;
import servers.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The dispatch-server calls the app makes through RequestManager, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RequestManagerTest {
    private Context context;
    private BackendServer backend;
    private int port;

    @Before
    public void setUp() throws IOException {
        context = RuntimeEnvironment.getApplication();
        backend = new BackendServer();
        port = backend.start(0);
        RequestManager.resetInstance(15, 1200, false);
        RequestManager.setServiceAddress(context, "127.0.0.1", String.valueOf(port));
    }

    @After
    public void tearDown() {
        backend.close();
    }

    /** Records the outcome; the callbacks run on the main looper, which the test turns. */
    private static final class Reply<T> implements ReqCallBack<T> {
        Response<T> response;
        String failure;

        @Override
        public void onReqSuccess(Response<T> result) {
            response = result;
        }

        @Override
        public void onReqFailed(String errorMsg) {
            failure = errorMsg;
        }

        Reply<T> await() throws InterruptedException {
            long end = System.currentTimeMillis() + 10000;
            while (response == null && failure == null && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            assertTrue("no reply", response != null || failure != null);
            return this;
        }

        String result() {
            assertNull(failure);
            assertEquals(200, response.code());
            return ((RequestResult) response.body()).getResult();
        }
    }

    private static Map<String, String> params(String... keysAndValues) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private RequestManager manager() {
        return RequestManager.getInstance(context);
    }

    private JsonObject stored(String array, String key, String value) {
        synchronized (backend.store()) {
            for (JsonElement e : backend.store().getAsJsonArray(array)) {
                if (value.equals(e.getAsJsonObject().get(key).getAsString())) {
                    return e.getAsJsonObject();
                }
            }
        }
        return null;
    }

    @Test
    public void sipMessageToDeviceReachesServer() throws Exception {
        // as util/DataUtils.sendSipMessage builds it
        Reply<RequestResult> reply = new Reply<>();
        manager().sendSipMessage(params("token", "token-1001", "callerFrom", "2001001", "callerTo", "2001002",
                "content", "GrWlan;open"), reply);
        assertEquals("000", reply.await().result());
        JsonObject sent = stored("sipMessages", "callerTo", "2001002");
        assertEquals("2001001", sent.get("callerFrom").getAsString());
        assertEquals("GrWlan;open", sent.get("content").getAsString());
    }

    @Test
    public void temporaryPttGroupIsCreated() throws Exception {
        // as voip/VoipTemporaryCallActivity's dialog fills it
        Reply<RequestResult> reply = new Reply<>();
        manager().createTmpPttGroup(params("groupName", "临9100", "groupLevel", "3", "idleTimeout", "30",
                "speakTimeout", "60", "refreshInterval", "60", "audioRecord", "0"), reply);
        assertEquals("000", reply.await().result());
        assertEquals("3", stored("pttGroups", "groupName", "临9100").get("groupLevel").getAsString());
    }

    @Test
    public void audioConferenceRunsFromStartToDestroy() throws Exception {
        // as business/ConferanceCreatActivity starts it and voip/VoipConferenceFragment and
        // VoipConfControlAdapter manage it
        Reply<RequestResult> start = new Reply<>();
        manager().startAudioConference(params("userId", "1", "token", "token-1001", "groupId", "1",
                "confNum", "3000", "memberList", "2001001,2001002", "audioRecord", "0"), start);
        assertEquals("000", start.await().result());

        Reply<RequestResult> add = new Reply<>();
        manager().addMember(params("confNum", "3000", "memberList", "2001003"), add);
        assertEquals("000", add.await().result());

        Reply<RequestResult> mute = new Reply<>();
        manager().setMemberSpeak(params("confNum", "3000", "memberNum", "2001002", "optype", "0"), mute);
        assertEquals("000", mute.await().result());
        JsonObject conference = stored("conferences", "confNum", "3000");
        assertEquals("22", conference.getAsJsonArray("members").get(1).getAsJsonObject().get("status").getAsString());

        Reply<RequestResult> delete = new Reply<>();
        manager().deleteMember(params("confNum", "3000", "memberList", "2001001"), delete);
        assertEquals("000", delete.await().result());

        Response<RequestConferenceMemResult> members = manager().getSyncConferenceMemList("3000");
        assertEquals(Arrays.asList("2001002", "2001003"), members.body().getConfList());

        Reply<RequestResult> destroy = new Reply<>();
        manager().destroyConf("3000", destroy);
        assertEquals("000", destroy.await().result());
        members = manager().getSyncConferenceMemList("3000");
        assertEquals("001", members.body().getResult());
        assertNull(members.body().getConfList());
    }

    @Test
    public void userInfoIsParsed() throws Exception {
        Reply<RequestUserInfoResult> reply = new Reply<>();
        manager().getUserInfo("2001002", reply);
        MemberBean user = reply.await().response.body().getUserInfo();
        assertEquals("Li Ming", user.getUserName());
        assertEquals("5", user.getLevel());
        assertEquals("1", user.getType());
        assertEquals("0", user.getAudioRecord());
    }

    @Test
    public void managerMadeBeforeAddressIsSavedReachesServerOnceSaved() throws Exception {
        context.getSharedPreferences("localConfig", Context.MODE_PRIVATE).edit().clear().commit();
        RequestManager.resetInstance(15, 1200, false);
        assertNotNull(RequestManager.getInstance(context));

        RequestManager.setServiceAddress(context, "127.0.0.1", String.valueOf(port));
        Reply<RequestUserInfoResult> reply = new Reply<>();
        RequestManager.getInstance(context).getUserInfo("2001001", reply);
        assertEquals("Wang Fang", reply.await().response.body().getUserInfo().getUserName());
    }

    @Test
    public void httpErrorStatusReachesSuccessCallbackWithoutBody() throws Exception {
        // the stand-in serves no call-record path
        Reply<RequestCallRecordsResult> reply = new Reply<>();
        manager().getAllCdr(reply);
        Response<RequestCallRecordsResult> response = reply.await().response;
        assertEquals(404, response.code());
        assertFalse(response.isSuccessful());
        assertNull(response.body());
        assertTrue(response.errorBody().string().contains("cdr/app/getAllCdr"));
    }

    @Test
    public void refusedConnectionIsReportedAsFailure() throws Exception {
        backend.close();
        Reply<RequestResult> reply = new Reply<>();
        manager().destroyConf("3000", reply);
        assertNull(reply.await().response);
        assertTrue(reply.failure, reply.failure.contains("Connection refused"));
    }
}
