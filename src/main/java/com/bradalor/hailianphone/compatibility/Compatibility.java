package com.bradalor.hailianphone.compatibility;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.widget.RemoteViews;

/**
 * Notification builders. From Android O on every notification goes to the app's one channel,
 * whose id is the package name (the same id the upload and event services give their builders).
 */
public class Compatibility {
    private static final String CHANNEL_NAME = "通知";

    public static void CreateChannel(Context context) {
        if (Version.sdkAboveOrEqual(Build.VERSION_CODES.O)) {
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel channel = new NotificationChannel(context.getPackageName(), CHANNEL_NAME,
                    NotificationManager.IMPORTANCE_DEFAULT);
            nm.createNotificationChannel(channel);
        }
    }

    private static Notification.Builder newBuilder(Context context) {
        if (Version.sdkAboveOrEqual(Build.VERSION_CODES.O)) {
            CreateChannel(context);
            return new Notification.Builder(context, context.getPackageName());
        }
        return new Notification.Builder(context);
    }

    private static Notification.Builder baseBuilder(Context context, String title, String message, int icon,
            int largeIcon, Bitmap largeIconBitmap, PendingIntent intent, boolean isOngoingEvent, int priority) {
        Notification.Builder builder = newBuilder(context)
                .setContentTitle(title)
                .setContentText(message)
                .setSmallIcon(icon)
                .setContentIntent(intent)
                .setOngoing(isOngoingEvent)
                .setPriority(priority)
                .setWhen(System.currentTimeMillis());
        if (largeIconBitmap != null) {
            builder.setLargeIcon(largeIconBitmap);
        } else if (largeIcon != 0) {
            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), largeIcon));
        }
        return builder;
    }

    public static Notification createNotification(Context context, String title, String message, int icon,
            int largeIcon, Bitmap largeIconBitmap, PendingIntent intent, boolean isOngoingEvent, int priority) {
        return baseBuilder(context, title, message, icon, largeIcon, largeIconBitmap, intent, isOngoingEvent,
                priority).build();
    }

    public static Notification createRemoteViewNotification(Context context, String title, String message,
            int icon, int largeIcon, Bitmap largeIconBitmap, PendingIntent intent, boolean isOngoingEvent,
            int priority, RemoteViews remoteViews) {
        return baseBuilder(context, title, message, icon, largeIcon, largeIconBitmap, intent, isOngoingEvent,
                priority).setContent(remoteViews).build();
    }

    public static Notification createInCallNotification(Context context, String title, String msg, int iconID,
            Bitmap contactIcon, String contactName, PendingIntent intent) {
        return newBuilder(context)
                .setContentTitle(contactName)
                .setContentText(msg)
                .setSmallIcon(iconID)
                .setLargeIcon(contactIcon)
                .setContentIntent(intent)
                .setOngoing(true)
                .setSubText(title)
                .build();
    }

    public static Notification createSimpleNotification(Context context, String title, String text,
            PendingIntent intent) {
        return newBuilder(context)
                .setContentTitle(title)
                .setContentText(text)
                .setSmallIcon(context.getApplicationInfo().icon != 0
                        ? context.getApplicationInfo().icon : android.R.drawable.stat_notify_chat)
                .setContentIntent(intent)
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL)
                .build();
    }

    public static Notification.Builder createNotificationBuilder(Context context, int icon, String title,
            String text, boolean isOngoingEvent, PendingIntent intent) {
        return newBuilder(context)
                .setSmallIcon(icon)
                .setContentTitle(title)
                .setContentText(text)
                .setOngoing(isOngoingEvent)
                .setContentIntent(intent)
                .setWhen(System.currentTimeMillis());
    }

    public static Notification createTypeNotification(Context context, int icon, String title, String text,
            PendingIntent intent) {
        return createNotificationBuilder(context, icon, title, text, false, intent)
                .setAutoCancel(true)
                .build();
    }
}
