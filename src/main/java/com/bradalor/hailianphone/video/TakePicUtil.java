package com.bradalor.hailianphone.video;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.bradalor.hailianphone.R;
import com.bradalor.hailianphone.common.Const;
import com.bradalor.hailianphone.receivers.NotificationReceiver;

/**
 * The notifications of the camera operations and the alarm of the periodic photo
 * ("monitor.video.take.cycle.photo", handled by MonitorReceiver).
 */
public class TakePicUtil {
    private static final int MONITOR_NOTIFICATION_ID = 0x4d4f;
    private static final int TAKE_PIC_NOTIFICATION_ID = 0x5450;
    private static final String ACTION_CYCLE_PHOTO = "monitor.video.take.cycle.photo";
    private static TakePicUtil instance;
    private final Context context;
    private final NotificationManager notificationManager;

    private TakePicUtil(Context context) {
        this.context = context.getApplicationContext();
        notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public static synchronized TakePicUtil getInstance(Context context) {
        if (instance == null) {
            instance = new TakePicUtil(context);
        }
        return instance;
    }

    /**
     * Shows that the camera is pushing; tapping it sends Const.NotiRecord, on which
     * NotificationReceiver brings the camera screen back. A null text shows the default one.
     */
    public void displayMonitorNotification(String text) {
        Intent intent = new Intent(context, NotificationReceiver.class);
        intent.setAction(Const.NotiRecord);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, MONITOR_NOTIFICATION_ID, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(context.getPackageName(),
                    "通知", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, context.getPackageName());
        } else {
            builder = new Notification.Builder(context);
        }
        Notification notification = builder.setSmallIcon(R.drawable.contact_video_monit_on)
                .setContentTitle("视频监控")
                .setContentText(text == null ? "视频监控中，点击查看" : text)
                .setContentIntent(pendingIntent)
                .setOngoing(true)
                .build();
        notificationManager.notify(MONITOR_NOTIFICATION_ID, notification);
    }

    public void removeMonitorNotification() {
        notificationManager.cancel(MONITOR_NOTIFICATION_ID);
    }

    public void removeTakePicNotification() {
        notificationManager.cancel(TAKE_PIC_NOTIFICATION_ID);
    }

    /** Cancels the periodic photo alarm. */
    public void cancelAlertManager() {
        Intent intent = new Intent(ACTION_CYCLE_PHOTO);
        intent.setPackage(context.getPackageName());
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
        if (pendingIntent != null) {
            ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(pendingIntent);
            pendingIntent.cancel();
        }
    }
}
