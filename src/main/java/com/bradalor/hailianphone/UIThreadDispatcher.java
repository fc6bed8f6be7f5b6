package com.bradalor.hailianphone;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs work on the main (UI) thread, now or after a delay.
 */
public class UIThreadDispatcher {
    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    public static void dispatch(Runnable r) {
        sHandler.post(r);
    }

    public static void dispatchDelayed(Runnable r, long delay) {
        sHandler.postDelayed(r, delay);
    }
}
