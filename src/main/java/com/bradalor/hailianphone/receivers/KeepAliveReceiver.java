/*
 * Keeps the connection alive with a self-rescheduling alarm. An action-less broadcast, which is
 * the explicit intent this class schedules itself, sends a socket ping, arms the next alarm 80
 * seconds later and holds a short partial wake lock. A separate stun-ping action holds a longer
 * wake lock and re-arms its own alarm through AlarmUtils. Screen on and off broadcasts are only
 * logged.
 */
package com.bradalor.hailianphone.receivers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.Log;

import androidx.annotation.NonNull;

import com.bradalor.hailianphone.PhoneService;
import com.bradalor.hailianphone.common.GlobalVariable;
import com.bradalor.hailianphone.socket.SocketManager;
import com.bradalor.hailianphone.util.AlarmUtils;
import com.bradalor.hailianphone.util.Logger;
import com.bradalor.hailianphone.util.SPSettingUtils;
import com.bradalor.hailianphone.util.SPUtils;

import hisense.phone.monitor.utils.ContextUtil;

/**
 * 发送keepalive心跳包
 */
public class KeepAliveReceiver extends BroadcastReceiver {
    private final String TAG = "KeepAliveReceiver";
    private PowerManager.WakeLock mWakeLock;
    private PowerManager.WakeLock stunWakeLock;
    private long mStartClickTime = 0;
    private int mScreenCount = 0;
    private static final int KEY_REPORT_SOS = 1000;
    private static final int KEY_RESET_COUNT = 1001;
    /**
     * 2 * 1000 ms gives a 2-second window.
     */
    private static final int MIN_TIME_DISTANCE = 2 * 1000;
    private static final int MAX_COUNT = 3;
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                // An SOS broadcast goes out only while the XinZhengJianYu flag is set; otherwise
                // the message is only logged.
                case KEY_REPORT_SOS:
                    Logger.d(TAG, "report SOS");
                    if (GlobalVariable.XinZhengJianYu) {
                        Intent sos = new Intent("com.bradalor.hailianphone.SEND_SOS");
                        ContextUtil.get().sendBroadcast(sos);
                    }
                    break;
                case KEY_RESET_COUNT:
                    Logger.d(TAG, "resetCount");
                    mScreenCount = 0;
                    break;
            }
        }
    };

    @Override
    public void onReceive(Context context, Intent intent) {
        // While PhoneService is not ready, every broadcast is ignored, including the alarm. No
        // next alarm is armed then, so the ping chain stops until something schedules it again.
        if (!PhoneService.isReady()) return;
        String actionName = intent.getAction();

        Logger.i(TAG, TAG + " intent.getAction():" + actionName);

        // A null action marks the alarm intent built below, which names this class but carries no
        // action.
        if (actionName == null) {
            Logger.i(TAG, TAG + " intent.getAction():" + actionName + " SPSettingUtils.getUdpAlarmTime():"
                    + SPSettingUtils.getUdpAlarmTime()
                    + " " + SPUtils.getSerLocationTime(ContextUtil.get()));
            Log.i("appdemo", "chenhao KeepAliveReceiver wakeUp websocket");
            Intent keepAliveIntent = new Intent(context, KeepAliveReceiver.class);

            // FLAG_ONE_SHOT makes the PendingIntent usable once. FLAG_IMMUTABLE is required when
            // targeting API 31 or later.
            PendingIntent keepAlivePendingIntent = PendingIntent.getBroadcast(context, 0, keepAliveIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
            SocketManager.getInstance().sendPing();

            AlarmManager maAlarmManager = (AlarmManager)ContextUtil.get().getSystemService(Context.ALARM_SERVICE);
            // The alarm uses elapsed realtime, so wall-clock changes do not shift it, and it may
            // fire during Doze. 80 * 1000 ms means the next ping comes 80 seconds after this one.
            maAlarmManager.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 80 * 1000,
                    keepAlivePendingIntent);

            // The lock is taken after the ping is queued and the alarm is set, keeping the CPU up
            // for about 2 seconds after onReceive returns.
            wakeScreen(context);

        } else if (actionName.equalsIgnoreCase(Intent.ACTION_SCREEN_ON)) {
            Log.i("appdemo", "KeepAliveReceiver ACTION_SCREEN_ON");
        } else if (actionName.equalsIgnoreCase(Intent.ACTION_SCREEN_OFF)) {
            Log.i("appdemo", "KeepAliveReceiver ACTION_SCREEN_OFF");
        } else if (actionName.equalsIgnoreCase("hisense.hiphone.stunping.wakelock")) {
            Log.i("appdemo", "chenhao KeepAliveReceiver STUN_PING");
            wakeStunPing(context);
            // The 8000 ms wake lock taken just above keeps the CPU awake while this next stun-ping
            // alarm is armed.
            AlarmUtils.setStunPingAlarm(3);
        }

    }

    private void wakeScreen(Context context) {
        PowerManager mPowerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // Each call makes a new lock and overwrites the field. The 2000 ms timeout releases every
        // lock on its own, so none has to be released by hand.
        mWakeLock = mPowerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "HailianKeepalive");
        mWakeLock.setReferenceCounted(true);
        mWakeLock.acquire(2000);
    }

    private void wakeStunPing(Context context) {
        PowerManager mPowerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        stunWakeLock = mPowerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "stunping");
        stunWakeLock.setReferenceCounted(true);
        stunWakeLock.acquire(8000);
    }
}
