/*
 * Drives the system Vibrator for one-shot vibration, patterned vibration and cancellation, keeping
 * the last fetched vibrator in a static field for stop.
 */
package com.bradalor.hailianphone.util;

import android.app.Service;
import android.content.Context;
import android.os.Vibrator;

public class TipHelp {
    private static Vibrator vib;

    public static void Vibrate(Context mContext, long milliseconds) {

        vib = (Vibrator) mContext.getSystemService(Service.VIBRATOR_SERVICE);
        vib.vibrate(milliseconds);
    }

    public static void Vibrate(Context mContext, long[] pattern, boolean isRepeat) {
        vib = (Vibrator) mContext.getSystemService(Service.VIBRATOR_SERVICE);
        // Repeat index 1 loops from pattern[1] onward until cancelled, while -1 plays the pattern
        // once.
        vib.vibrate(pattern, isRepeat ? 1 : -1);
    }

    /**
     * Relies on an earlier Vibrate call having set vib.
     */
    public static void stop() {
        vib.cancel();
    }

    public static void virateCancle(Context mContext) {
        // Fetches its own Vibrator, so this works even without an earlier Vibrate call.
        Vibrator vibrator = (Vibrator) mContext.getSystemService(Service.VIBRATOR_SERVICE);
        vibrator.cancel();
    }
}
