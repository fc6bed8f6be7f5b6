package com.bradalor.hailianphone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.bradalor.hailianphone.net.NetManager;
import com.bradalor.hailianphone.util.SPUtils;

import com.dalsanor.skywebrtc.SkyEngineKit;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.concurrent.Callable;

import servers.backend.BackendServer;

/**
 * The host's part for the media jobs' tests: the backend stand-in on 127.0.0.1, the saved
 * settings of the seeded user 1001 pointing at it, and polling of the main looper until a
 * condition holds.
 */
public final class MediaHost extends ExternalResource {
    private static final long TIMEOUT_MS = 20000;

    public Application app;
    public BackendServer backend;
    public int port;

    @Override
    protected void before() throws Exception {
        app = RuntimeEnvironment.getApplication();
        backend = new BackendServer();
        port = backend.start(0);
        // The user agreed to the start prompt (the app then sets up the map SDK) and logged in.
        SPUtils.setNoPrompt(app, true);
        shadowOf(Looper.getMainLooper()).idle();
        SPUtils.setServerIp(app, "127.0.0.1");
        SPUtils.setServerPort(app, String.valueOf(port));
        SPUtils.setUserId(app, "1001");
        SPUtils.setToken(app, "token-1001");
        SPUtils.setCompanyId(app, "100");
        // The app's shared Retrofit is rebuilt from the saved address, as after a login.
        new NetManager(app);
        // What the running PhoneService makes before any screen of the main tabs, for this
        // test's application.
        PhoneManager.closeManager();
        PhoneManager.createAndStart(app);
    }

    /** Runs the main looper until call answers non-null or true. */
    public <T> T waitFor(Callable<T> call) throws Exception {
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

    /** Stops the backend and leaves the process-wide engines uninitialised for other tests. */
    @Override
    protected void after() {
        backend.close();
        PhoneManager.closeManager();
        JhkManager.instance().exitJhkRoom();
        ReflectionHelpers.setStaticField(SkyEngineKit.class, "avEngineKit", null);
    }
}
