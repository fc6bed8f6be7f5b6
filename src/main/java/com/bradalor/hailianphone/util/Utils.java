package com.bradalor.hailianphone.util;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.bradalor.hailianphone.R;
import com.bradalor.hailianphone.common.Const;
import com.bradalor.hailianphone.common.GlobalVariable;
import com.dorlavel.sxshgps_haixin_sdk.util.PublicUtil;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import hisense.phone.monitor.utils.FileUtil;
import hisense.phone.net.CallGroupBean;

/**
 * Small helpers used across the app: device facts, formats, file kinds and the PTT group state.
 */
public class Utils {
    private static final String TAG = "Utils";

    /** The PTT group the talk key speaks to, and its name. */
    public static String pttGroupNum;
    public static String pttGroupName;
    /** The PTT groups of the user, in the order the channel key steps through them. */
    public static ArrayList<CallGroupBean> groupOfMemberList;
    /** True while a live monitor screen is in front. */
    public static boolean isVideoMonitorShowing = false;

    private static volatile boolean sAppPkgDownloading = false;
    private static final Gson GSON = new Gson();

    /** The notification that drives the indicator light while the camera records or streams. */
    private static final int LED_NOTIFICATION_ID = 0x1ED;
    private static final String LED_CHANNEL_ID = "indicator_light";
    /** Extra of Const.WIFI_INFO_UPDATE: "ssid,mac,password;" entries, empty to clear. */
    public static final String EXTRA_WIFI_SETTINGS = "wifi_settings";

    private static final String[] IMAGE_EXT = {"jpg", "jpeg", "png", "gif", "bmp", "webp"};
    private static final String[] VIDEO_EXT = {"mp4", "3gp", "avi", "mkv", "mov", "flv", "ts", "wmv", "rmvb"};
    private static final String[] DOC_EXT = {"doc", "docx", "xls", "xlsx", "ppt", "pptx", "pdf", "txt", "wps"};

    public static void setRequestedOrientation(Activity activity) {
        if (activity.getResources().getBoolean(R.bool.orientation_portrait_only)) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /** The current time as yyyy-MM-dd HH:mm:ss, for log and report texts. */
    public static String getDateTimeString() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
    }

    /** Today as yyyyMMdd, the name of the day's picture folder. */
    public static String getFolderTimeString() {
        return new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date());
    }

    /** A millisecond time stamp (text) as yyyy-MM-dd HH:mm:ss; text that is no number is returned as it is. */
    public static String stampToDate(String stamp) {
        if (TextUtils.isEmpty(stamp)) {
            return "";
        }
        try {
            long time = Long.parseLong(stamp.trim());
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(time));
        } catch (NumberFormatException e) {
            return stamp;
        }
    }

    /** Month, day and time of a millisecond time in the device's own style. */
    public static String formatDateTimeStr(Context context, long time) {
        return android.text.format.DateUtils.formatDateTime(context, time,
                android.text.format.DateUtils.FORMAT_SHOW_DATE | android.text.format.DateUtils.FORMAT_NO_YEAR
                        | android.text.format.DateUtils.FORMAT_SHOW_TIME);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isEmpty(String value) {
        return value == null || value.trim().length() == 0;
    }

    public static boolean isNumber(String value) {
        return value != null && value.matches("[0-9]+");
    }

    /**
     * The device id the servers know the terminal by: the IMEI where the app may read it, else
     * the Android id.
     */
    public static String getIMEI(Context context) {
        String imei = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                imei = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? tm.getImei() : tm.getDeviceId();
            }
        } catch (SecurityException e) {
            Logger.w(TAG, "getIMEI no permission");
        }
        if (TextUtils.isEmpty(imei)) {
            imei = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return imei == null ? "" : imei;
    }

    public static String jsonToString(Object object) {
        return GSON.toJson(object);
    }

    public static Object jsonToObject(Class<?> type, String json) {
        try {
            return GSON.fromJson(json, type);
        } catch (RuntimeException e) {
            Logger.e(TAG, "jsonToObject " + e.getMessage());
            return null;
        }
    }

    /** The RTMP address this terminal pushes its live video to, on the NVR server of the login. */
    public static String getRtmpUrl(Context context) {
        return "rtmp://" + SPSettingUtils.getNVRUrl(context) + ":" + SPSettingUtils.getNVRPort(context)
                + "/live/" + SPUtils.getCompanyId(context) + "_" + SPUtils.getUserId(context);
    }

    public static boolean checkHeadsetStatus(Context context) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return am != null && (am.isWiredHeadsetOn() || am.isBluetoothA2dpOn() || am.isBluetoothScoOn());
    }

    /**
     * Turns the indicator light on through a notification light: red while a local recording runs
     * (record true), blue while only monitoring or previewing; text names the state.
     */
    public static void adjustLED(String text, boolean record) {
        Context context = hisense.phone.monitor.utils.ContextUtil.get();
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm == null) {
            return;
        }
        int color = record ? Color.RED : Color.BLUE;
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = LED_CHANNEL_ID + (record ? "_red" : "_blue");
            NotificationChannel channel = new NotificationChannel(channelId, channelId,
                    NotificationManager.IMPORTANCE_LOW);
            channel.enableLights(true);
            channel.setLightColor(color);
            nm.createNotificationChannel(channel);
            builder = new Notification.Builder(context, channelId);
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(android.R.drawable.presence_video_online)
                .setContentText(text)
                .setOngoing(true)
                .setLights(color, 500, 500);
        nm.notify(LED_NOTIFICATION_ID, builder.build());
    }

    public static void closeLight() {
        Context context = hisense.phone.monitor.utils.ContextUtil.get();
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) {
            nm.cancel(LED_NOTIFICATION_ID);
        }
    }

    /** True while the app itself holds the camera (monitor, recording, preview, video call, photo). */
    public static boolean isCameraInUse() {
        return GlobalVariable.ONLY_MONITOR || GlobalVariable.ONLY_RECORD || GlobalVariable.SEND_AND_RECORD
                || GlobalVariable.ONLY_PREVIEW || GlobalVariable.CALL_VIDEO || GlobalVariable.TAKING_PIC
                || GlobalVariable.CAMERA_APP_RUNNING;
    }

    private static String extension(String nameOrExt) {
        if (nameOrExt == null) {
            return "";
        }
        int dot = nameOrExt.lastIndexOf('.');
        return nameOrExt.substring(dot + 1).toLowerCase(Locale.ROOT);
    }

    private static boolean hasExtension(String nameOrExt, String[] list) {
        String ext = extension(nameOrExt);
        for (String e : list) {
            if (e.equals(ext)) {
                return true;
            }
        }
        return false;
    }

    /** A file name or bare extension of a picture. */
    public static boolean isImage(String nameOrExt) {
        return hasExtension(nameOrExt, IMAGE_EXT);
    }

    public static boolean isVideo(String nameOrExt) {
        return hasExtension(nameOrExt, VIDEO_EXT);
    }

    public static boolean isDoc(String nameOrExt) {
        return hasExtension(nameOrExt, DOC_EXT);
    }

    public static String getAppCurrentVersion(Context context) {
        return PublicUtil.getVersionName(context);
    }

    public static boolean isApkInDebug(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /** True once the user is logged in to the dispatch server. */
    public static boolean hasCommonLogin(Context context) {
        return SPUtils.getAccountOnlineStatus(context) == 1;
    }

    /** Tells the media store that a file was deleted or changed. */
    public static void updateFileFromDatabase(Context context, File file) {
        FileUtil.updateFileFromDatabase(context, file);
    }

    public static void setIsAppPkgDownloading(boolean downloading) {
        sAppPkgDownloading = downloading;
    }

    public static boolean getIsAppPkgDownloading() {
        return sAppPkgDownloading;
    }

    public static boolean isLocationSwitchOpen(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return lm != null && (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    /** True when camera, microphone and storage may be used (the record/preview start from a key). */
    public static boolean checkPermission(Context context) {
        String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};
        for (String p : permissions) {
            if (context.checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static String getMobileModel(Context context) {
        return Build.MODEL;
    }

    /** Battery level in percent. */
    public static int getBattery(Context context) {
        BatteryManager bm = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
        return bm == null ? 0 : bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
    }

    /** Hands the Wi-Fi list of the server (or "" to clear it) to the system settings. */
    public static void sendWifiSettings(Context context, String wifiSettings) {
        Intent intent = new Intent(Const.WIFI_INFO_UPDATE);
        intent.putExtra(EXTRA_WIFI_SETTINGS, wifiSettings);
        context.sendBroadcast(intent);
    }

    /** Factory reset of the terminal, done by the system on the master-clear broadcast. */
    public static void factoryReset(Context context) {
        Intent intent = new Intent(Const.FACTORY_RESET_ACTION);
        intent.setPackage("android");
        intent.addFlags(Intent.FLAG_RECEIVER_FOREGROUND);
        context.sendBroadcast(intent);
        Intent intent2 = new Intent(Const.FACTORY_RESET_ACTION2);
        intent2.addFlags(Intent.FLAG_RECEIVER_FOREGROUND);
        context.sendBroadcast(intent2);
    }

    /** The multiplier of the server's location interval, from the settings. */
    public static int getSerLocationTimeMutipler(Context context) {
        return SPSettingUtils.getLocMultiplier(context);
    }

    /** The icon of a home menu: drawable menu_icon_<code> ('-' as '_'), else the generic one. */
    public static Drawable getHomeMenuIconFromCode(Context context, String menuCode) {
        int id = 0;
        if (!TextUtils.isEmpty(menuCode)) {
            id = context.getResources().getIdentifier("menu_icon_" + menuCode.replace('-', '_'),
                    "drawable", context.getPackageName());
        }
        if (id == 0) {
            id = R.drawable.menu_icon_default;
        }
        return context.getDrawable(id);
    }

    /** Keeps the screen size in GlobalVariable.SCREEN_WIDTH/HEIGHT. */
    public static void getDeviceSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            dm = new DisplayMetrics();
            wm.getDefaultDisplay().getRealMetrics(dm);
        }
        GlobalVariable.SCREEN_WIDTH = dm.widthPixels;
        GlobalVariable.SCREEN_HEIGHT = dm.heightPixels;
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int w = Math.max(1, drawable.getIntrinsicWidth());
        int h = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }

    /** The drawable resId drawn in one colour. */
    public static Bitmap getColoredBitmap(Context context, int color, int resId) {
        Drawable drawable = context.getDrawable(resId).mutate();
        drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        return drawableToBitmap(drawable);
    }

    /**
     * A bitmap of a (vector) drawable: at its own size, or at width x height pixels when
     * scale is true.
     */
    public static Bitmap getBitmapFromVectorDrawable(Context context, int resId, boolean scale,
                                                     float width, float height) {
        Drawable drawable = context.getDrawable(resId);
        int w = scale ? (int) width : drawable.getIntrinsicWidth();
        int h = scale ? (int) height : drawable.getIntrinsicHeight();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, w), Math.max(1, h), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    public static void makeStatusBarTransparent(Activity activity) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    /** A new conference number: the user's number and the time of day, unique per user and second. */
    public static String getConferenceNum(Context context) {
        return SPUtils.getFsUserID(context)
                + new SimpleDateFormat("HHmmss", Locale.getDefault()).format(new Date());
    }

    /** Hisense D5 (not the D50). */
    public static boolean isD5Device() {
        String model = Build.MODEL;
        return model != null && model.contains("D5") && !model.contains("D50");
    }

    public static boolean isD8Device() {
        return Build.MODEL != null && Build.MODEL.contains("D8");
    }

    /** The Z2 recorders and the Z2 helmet. */
    public static boolean isZ2Device() {
        return Build.MODEL != null && Build.MODEL.toUpperCase(Locale.ROOT).contains("Z2");
    }

    /** On a Z2 the call is heard at full call volume (its speaker is quiet). */
    public static void setZ2Volume(Context context) {
        if (!isZ2Device()) {
            return;
        }
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (am != null) {
            am.setStreamVolume(AudioManager.STREAM_VOICE_CALL,
                    am.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL), 0);
        }
    }

    /** True when the chip has an H.265 (HEVC) encoder. */
    public static boolean isH265EncoderSupport() {
        MediaCodecList list = new MediaCodecList(MediaCodecList.REGULAR_CODECS);
        for (MediaCodecInfo info : list.getCodecInfos()) {
            if (!info.isEncoder()) {
                continue;
            }
            for (String type : info.getSupportedTypes()) {
                if (MediaFormat.MIMETYPE_VIDEO_HEVC.equalsIgnoreCase(type)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Saves pixels read back from OpenGL (RGBA bytes in ints, bottom row first) as a JPEG in the
     * day's picture folder and returns that file (null when it cannot be written).
     */
    public static File openGlRGBA2AndroidARGB(int[] rgba, int w, int h) {
        int[] argb = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int p = rgba[y * w + x];
                // ints hold the bytes R,G,B,A in little-endian order: 0xAABBGGRR
                int r = p & 0xff;
                int g = (p >> 8) & 0xff;
                int b = (p >> 16) & 0xff;
                argb[(h - 1 - y) * w + x] = 0xff000000 | (r << 16) | (g << 8) | b;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(argb, w, h, Bitmap.Config.ARGB_8888);
        File file = FileUtil.getTakePicFile(false);
        if (file == null) {
            return null;
        }
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            Logger.e(TAG, "openGlRGBA2AndroidARGB " + e.getMessage());
            return null;
        }
        return file;
    }

    /** Publishes the dispatch login state (GlobalVariable.HAS_GENERIC_LOGIN) to the system settings. */
    public static void updateLoginStat2Global(Context context) {
        try {
            Settings.System.putInt(context.getContentResolver(), "HAS_GENERIC_LOGIN", GlobalVariable.HAS_GENERIC_LOGIN);
        } catch (SecurityException e) {
            Logger.w(TAG, "updateLoginStat2Global no permission");
        }
    }
}
