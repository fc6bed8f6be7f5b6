/*
 * Schedules two kinds of wake-up alarms through AlarmManager and works out the location interval
 * that decides whether the first kind is used. Location alarms send a broadcast to a receiver
 * class chosen by the caller at a wall-clock time, and the same PendingIntent is rebuilt for both
 * setting and cancelling. Keep-alive alarms target KeepAliveReceiver on elapsed time and keep
 * their AlarmManager and PendingIntent in static fields, so cancelStunPingAlarm acts only after
 * setStunPingAlarm has run in this process.
 */
package com.bradalor.hailianphone.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;

import com.bradalor.hailianphone.cache.ContextUtil;
import com.bradalor.hailianphone.receivers.KeepAliveReceiver;

import java.text.SimpleDateFormat;

public class AlarmUtils {
    public static final String ACTION_START_LOCATION_ALARM = "com.zalmevik.hailian.start_location";
    /**
     * Shared by setStunPingAlarm and cancelStunPingAlarm, and null until the first set call.
     */
    private static AlarmManager alarmManager;
    private static PendingIntent keepAlivePendingIntent;
    /**
     * Builds the broadcast with request code 1011 and the fixed action, so set and cancel produce
     * matching intents for the same receiver class. FLAG_CANCEL_CURRENT drops any earlier
     * PendingIntent for that intent first.
     */
    private static PendingIntent getLocationPendingIntent(Context context, Class<?> classs){
        Intent intent = new Intent(context, classs);
        intent.setAction(ACTION_START_LOCATION_ALARM);
        PendingIntent pIntent = PendingIntent.getBroadcast(context, 1011, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        return pIntent;
    }
    public static void cancelStartLocationAlarm(Context context, Class<?> classs) {
        LogUtils.d("cancelStartLocationAlarm ");
        PendingIntent pi = getLocationPendingIntent(context, classs);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(pi);
    }
    /**
     * 设置start location发广播
     *
     * @param context
     * @param time 系统时间毫秒
     */
    public static void setStartLocationAlarm(Context context, Class<?> classs, long time) {
        LogUtils.d("setStartLocationAlarm start location time = " + SimpleDateFormat.getDateTimeInstance().format(time));
        PendingIntent pIntent = getLocationPendingIntent(context, classs);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        if (am != null) {
            // RTC_WAKEUP reads time as wall-clock epoch millis and wakes the device, and the
            // exact-while-idle variant also fires while the device is idle.
            am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, time, pIntent);
        }
    }


    /**
     * True only when the effective interval is at least 15 s. The server seconds times the
     * multiplier, in ms, are replaced by the custom seconds when that setting is not "0". Example:
     * server "30" with multiplier 1 gives 30000, so true; custom "10" gives 10000, so false. Any
     * parse failure returns false.
     */
    public static boolean getNeedUseAlarm(Context locationContext){

        int mutipler = Utils.getSerLocationTimeMutipler(locationContext);
        int scanTime = -0;
        try {
            scanTime = Integer.parseInt(SPUtils.getSerLocationTime(locationContext)) * 1000 * mutipler;
            if(!"0".equals(SPUtils.getCustomLocationTime(locationContext))){
                scanTime = Integer.parseInt(SPUtils.getCustomLocationTime(locationContext))*1000;
            }
        }catch (Exception e){

            return false;
        }

        if(scanTime<15000){
            return false;
        }
        return true;
    }

    /**
     * Returns now plus the same interval that getNeedUseAlarm computes. If parsing fails it falls
     * back to one minute times the multiplier, so multiplier 2 gives now + 120000 ms.
     */
    public static long getNextLoactionTime(Context locationContext){
        int mutipler = Utils.getSerLocationTimeMutipler(locationContext);
        long locationInterval;
        int scanTime;
        long nextTime = System.currentTimeMillis();
        try{
            scanTime = Integer.parseInt(SPUtils.getSerLocationTime(locationContext)) * 1000 * mutipler;
            if(!"0".equals(SPUtils.getCustomLocationTime(locationContext))){
                scanTime = Integer.parseInt(SPUtils.getCustomLocationTime(locationContext))*1000;
            }
        }catch (Exception e){
            locationInterval = Integer.parseInt("1") * 60 * 1000 * mutipler;
            nextTime += locationInterval;

            return nextTime;
        }
        nextTime += scanTime;
        return nextTime;
    }

    public static void setStunPingAlarm() {
        setStunPingAlarm(0);
    }

    public static void setStunPingAlarm(int delaySecond) {
        Log.i("appdemo","jdoe AlarmUtil KeepAliveReceiver setStunPingAlarm");
        Intent intent = new Intent(ContextUtil.get(), KeepAliveReceiver.class);
        intent.setAction("hisense.hiphone.stunping.wakelock");
        // FLAG_ONE_SHOT lets this PendingIntent be sent only once, and each call replaces the
        // stored one.
        keepAlivePendingIntent = PendingIntent.getBroadcast(ContextUtil.get(), 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

        // Elapsed time is used so wall-clock changes don't move the wake-up. delaySecond 0 fires
        // 77000 ms from now, and 10 fires after 87000 ms.
        alarmManager = (AlarmManager) ContextUtil.get().getSystemService(Context.ALARM_SERVICE);
        //(delaySecond + 77)秒后唤醒一次，保证建链保活
        alarmManager.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                                               SystemClock.elapsedRealtime() + (delaySecond + 77) * 1000,
                                               keepAlivePendingIntent);
    }

    public static void cancelStunPingAlarm() {
        Log.i("appdemo","jdoe AlarmUtil KeepAliveReceiver cancelStunPingAlarm");
        // Cancels the PendingIntent stored by the most recent setStunPingAlarm, and both fields
        // are still null if that was never called.
        alarmManager.cancel(keepAlivePendingIntent);
    }
}
