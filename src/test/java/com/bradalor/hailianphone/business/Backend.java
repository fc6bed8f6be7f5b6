package com.bradalor.hailianphone.business;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bradalor.hailianphone.util.SPSettingUtils;
import com.bradalor.hailianphone.util.SPUtils;

import com.google.gson.JsonObject;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import servers.backend.BackendServer;

/**
 * The business jobs' host, a test rule: the backend stand-in on 127.0.0.1 with user 1001 of
 * company 100 logged in (its seeded session), and a wait that runs the main looper while it polls.
 */
public final class Backend extends ExternalResource {
    public Application app;
    public BackendServer server;

    @Override
    protected void before() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = start(app);
    }

    @Override
    protected void after() {
        server.close();
    }

    /** The store, to be read and changed under its lock. */
    public JsonObject store() {
        return server.store();
    }

    private static BackendServer start(Context ctx) throws Exception {
        BackendServer server = new BackendServer();
        String port = String.valueOf(server.start(0));
        SPUtils.setServerIp(ctx, "127.0.0.1");
        SPUtils.setServerPort(ctx, port);
        SPSettingUtils.setVFSUrl(ctx, "127.0.0.1");
        SPSettingUtils.setVFSPort(ctx, port);
        SPUtils.setUserId(ctx, "1001");
        SPUtils.setUserName(ctx, "Wang Fang");
        SPUtils.setCompanyId(ctx, "100");
        SPUtils.setDepartmentID(ctx, "100");
        SPUtils.setToken(ctx, "token-1001");
        return server;
    }

    /** Runs the main looper until call gives a non-null, non-false answer (10 s at most). */
    public static <T> T waitFor(Callable<T> call) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            T answer = call.call();
            if (answer != null && !Boolean.FALSE.equals(answer)) {
                return answer;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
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
