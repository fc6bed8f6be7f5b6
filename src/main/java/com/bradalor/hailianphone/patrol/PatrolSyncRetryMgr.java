package com.bradalor.hailianphone.patrol;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

/**
 * Retry when failed.
 */

public class PatrolSyncRetryMgr {
    private static final String TAG = "PatrolRetryMgr";
    /**
     * Static, so the back-off step is shared by every instance in the process and starts again at
     * 0 after the process restarts.
     */
    private static int mRetryPt = 0;
    /**
     * Delays in seconds. Times 1000 gives at most 600000 ms, well within int range.
     */
    private static int[] mRetryScheme = {30, 60, 120, 300, 600};
    private boolean mRetrying = false;
    private Context mContext;
    private AlarmManager mAlarmMgr;

    public PatrolSyncRetryMgr(Context ctx) {
        mContext = ctx;
        mAlarmMgr = (AlarmManager) (mContext.getSystemService(Context.ALARM_SERVICE));
    }

    public void setRetry(int type, boolean set) {
        Log.d(TAG, "setRetry " + type + " " + set);
        Intent intentRetryReport = new Intent("com.bradalor.hailianphone.patrol.action.TASK_REPORT_RETRY", null, mContext, PatrolSyncService.class);
        // The action, component and request code 0 stay the same on every call, so each call
        // refers to one PendingIntent. setExact replaces the pending alarm, and cancel removes it.
        // From Android 8 a background app may not start a plain service, so the alarm starts the
        // service in the foreground; PatrolSyncService calls startForeground in onCreate.
        PendingIntent pIntentRetry = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? PendingIntent.getForegroundService(mContext, 0, intentRetryReport, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE)
                : PendingIntent.getService(mContext, 0, intentRetryReport, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        // only type 1 advances the back-off step
        boolean trackingRetry = type == 1;
        if (set) {
            if (trackingRetry) {
                // The step is incremented before use. The first type-1 retry waits 60 s, then 120,
                // 300, and 600 s from then on. Other types reuse the current step, which is 30 s
                // while it is 0.
                ++mRetryPt;
                if (mRetryPt >= mRetryScheme.length) {
                    mRetryPt = mRetryScheme.length - 1;
                }
            }
            long next = System.currentTimeMillis() + mRetryScheme[mRetryPt] * 1000;
            mAlarmMgr.setExact(AlarmManager.RTC_WAKEUP, next, pIntentRetry);
            Log.d(TAG, "retry at: " + next + ", pt: " + mRetryPt);
        } else {
            //cancel current
            mAlarmMgr.cancel(pIntentRetry);
            // Cancelling resets the back-off for every type.
            mRetryPt = 0;
        }
    }
}
