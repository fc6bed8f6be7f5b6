package com.dorlavel.sxshgps_haixin_sdk.main;

import static org.junit.Assert.assertSame;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {
    private final Thread.UncaughtExceptionHandler saved = Thread.getDefaultUncaughtExceptionHandler();

    @After
    public void restore() {
        Thread.setDefaultUncaughtExceptionHandler(saved);
    }

    /** The app's own crash handler still gets the crash after the SDK has logged it. */
    @Test
    public void crashIsHandedToTheAppsHandler() {
        AtomicReference<Throwable> appGot = new AtomicReference<>();
        Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> appGot.set(ex));
        CrashHandler.getInstance().init(RuntimeEnvironment.getApplication());
        CrashHandler.getInstance().init(RuntimeEnvironment.getApplication());

        RuntimeException crash = new RuntimeException("boom");
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
        assertSame(crash, appGot.get());
    }
}
