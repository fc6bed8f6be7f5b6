package com.bradalor.hailianphone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bradalor.hailianphone.net.NetManager;
import com.bradalor.hailianphone.patrol.PatrolHandle;
import com.bradalor.hailianphone.sqlitedb.SqliteDBOpt;
import com.bradalor.hailianphone.util.SPSettingUtils;
import com.bradalor.hailianphone.util.SPUtils;

import com.dalsanor.skywebrtc.MessUtils;
import com.dalsanor.skywebrtc.SkyEngineKit;
import com.google.gson.JsonObject;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.concurrent.Callable;

import hisense.phone.net.RequestManager;
import servers.backend.BackendServer;

/**
 * The host's part for the app's tests and its start, a test rule: the backend stand-in on
 * 127.0.0.1 (a free port, and the ports the app's code fixes on a host of its settings: 9090 for
 * the dispatch server, 9321 for the talk-group lists), the saved login of the seeded user 1001 of
 * company 200 pointing at it, and polling of the main looper until a condition holds.
 */
public final class AppHost extends ExternalResource {
    private static final long TIMEOUT_MS = 20000;
    /** Ports that the app's code fixes (RequestManager.setServiceAddress, MessUtils.hlcs_port). */
    public static final int[] FIXED_PORTS = {9090, 9321};

    private final boolean loggedIn;
    public Application app;
    public BackendServer backend;
    public int port;

    /** The backend with user 1001 logged in, as after a login. */
    public AppHost() {
        this(true);
    }

    /** The backend alone, when the test logs in through the app's own form. */
    public static AppHost notLoggedIn() {
        return new AppHost(false);
    }

    private AppHost(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    @Override
    protected void before() throws Exception {
        app = RuntimeEnvironment.getApplication();
        backend = new BackendServer();
        port = backend.start(0);
        for (int fixed : FIXED_PORTS) {
            backend.start(fixed);
        }
        if (!loggedIn) {
            return;
        }
        // The user agreed to the start prompt (the app then sets up the map SDK) and logged in.
        SPUtils.setNoPrompt(app, true);
        shadowOf(Looper.getMainLooper()).idle();
        SPUtils.setServerIp(app, "127.0.0.1");
        SPUtils.setServerPort(app, String.valueOf(port));
        SPSettingUtils.setVFSUrl(app, "127.0.0.1");
        SPSettingUtils.setVFSPort(app, String.valueOf(port));
        SPUtils.setUserId(app, "1001");
        SPUtils.setUserName(app, "Wang Fang");
        SPUtils.setCompanyId(app, "200");
        SPUtils.setDepartmentID(app, "200");
        SPUtils.setToken(app, "token-1001");
        // The app's shared Retrofit is rebuilt from the saved address, the servers whose ports the
        // code fixes are set on this host, and the login's dial pattern and live room are kept, as
        // after a login (WelcomeFragment).
        new NetManager(app);
        RequestManager.setServiceAddress(app, "127.0.0.1");
        MessUtils.hlcs_server = "127.0.0.1";
        MessUtils.hlcs_port = "9321";
        JsonObject settings = backend.store().getAsJsonObject("loginSettings");
        SPSettingUtils.setCallNumPattern(app, settings.get("pttNumPattern").getAsString());
        MessUtils.jhk_roomId = settings.get("ROOM_NO").getAsString();
        // What the running PhoneService makes before any screen of the main tabs, for this
        // test's application.
        PhoneManager.closeManager();
        PhoneManager.createAndStart(app);
    }

    /** Stops the backend and leaves the process-wide engines and database helper uninitialised for other tests. */
    @Override
    protected void after() {
        backend.close();
        PhoneManager.closeManager();
        JhkManager.instance().exitJhkRoom();
        ReflectionHelpers.setStaticField(SkyEngineKit.class, "avEngineKit", null);
        ReflectionHelpers.setStaticField(PatrolHandle.class, "mInstance", null);
        ReflectionHelpers.setStaticField(SqliteDBOpt.class, "sqlitedb", null);
    }

    /** The store, to be read and changed under its lock. */
    public JsonObject store() {
        return backend.store();
    }

    /** Runs the main looper until call answers non-null or true. */
    public static <T> T waitFor(Callable<T> call) throws Exception {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            T answer = call.call();
            if (answer != null && !Boolean.FALSE.equals(answer)) {
                return answer;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("not reached in " + TIMEOUT_MS + " ms");
    }

    /** The next activity the app asked to start, of the given class. */
    public Intent nextStarted(Class<?> type) throws Exception {
        return waitFor(new Callable<Intent>() {
            @Override
            public Intent call() {
                Intent next;
                while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                    if (next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) {
                        return next;
                    }
                }
                return null;
            }
        });
    }

    /** The next service the app asked to start, of the given class. */
    public Intent nextService(Class<?> type) {
        Intent next;
        while ((next = shadowOf(app).getNextStartedService()) != null) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) {
                return next;
            }
        }
        throw new AssertionError("not started: " + type.getName());
    }

    /** Clicks the nearest clickable view holding a text view that shows text. */
    public static void click(View root, String text) {
        View shown = find(root, text);
        if (shown == null) {
            throw new AssertionError("no view shows " + text);
        }
        while (!shown.isClickable()) {
            shown = (View) shown.getParent();
        }
        shown.performClick();
    }

    /** The view under view (or itself) that shows text, or null. */
    public static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
