package com.bradalor.hailianphone;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.bradalor.hailianphone.util.SPUtils;
import com.google.gson.JsonObject;

import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import servers.backend.BackendServer;

/**
 * The backend stand-in shared by the shell tests (one per test JVM, since the app's REST clients
 * keep their base address in statics) and a logged-in account pointing at it.
 */
public final class ShellTestSupport {
    public static final String TOKEN = "shell-token";
    private static BackendServer server;
    private static int port;

    private ShellTestSupport() {
    }

    /** Starts the backend once, opens a session for user 1001 and saves it as the app's login. */
    public static synchronized BackendServer login() throws Exception {
        if (server == null) {
            server = new BackendServer();
            port = server.start(0);
        }
        synchronized (server.store()) {
            server.store().getAsJsonObject("sessions").addProperty(TOKEN, "1001");
        }
        Context ctx = RuntimeEnvironment.getApplication();
        SPUtils.setServerIp(ctx, "127.0.0.1");
        SPUtils.setServerPort(ctx, String.valueOf(port));
        SPUtils.setUserId(ctx, "1001");
        SPUtils.setCompanyId(ctx, "100");
        SPUtils.setToken(ctx, TOKEN);
        return server;
    }

    public static JsonObject store() {
        return server.store();
    }

    /** Idles the main looper until the condition holds (10 s at most). */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in 10 s");
            }
            Thread.sleep(20);
        }
    }
}
