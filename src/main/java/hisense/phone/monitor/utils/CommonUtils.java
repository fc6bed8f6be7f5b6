/*
 * Keeps the app's device-wide settings and per-model feature switches in one static class. Most
 * accessor pairs read and write one key in one of two SharedPreferences files (MON_LOCATION_DATA
 * or DOC_DATA). Setters write with commit, and getters return a fixed default when a key was never
 * written. Some accessors take a Context and others call ContextUtil.get(), so the latter need
 * that context available first. The isXxx checks match Build.MODEL against fixed model lists,
 * while the storage helpers chain getExOrInternal, checkTFCardEnable and isStorageLow, and two
 * methods send broadcasts limited to this app's package.
 */
package hisense.phone.monitor.utils;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 * All members are static, so every caller in the process shares the same in-memory flags; only the
 * values written through SharedPreferences survive a restart.
 */
public class CommonUtils {

    /**
     * Both start at 0, meaning unset, until some caller assigns them; they are never persisted.
     */
    public static int thumbnailWidth = 0;
    public static int thumbnailHeight = 0;
    /**
     * In-memory audio flag read and written through setNeedAduio/getNeedAduio; it returns to true
     * whenever the process restarts.
     */
    public static boolean needAduio = true;
    /**
     * Gates webrtcStatus: while this is false, setWebrtcStatus forces the stored status to 0.
     */
    private static boolean isWebrtc = true;
    private static int webrtcStatus = 0;
    /**
     * Name of the preferences file that holds location, user, battery, speed, recording-duration,
     * picture-size and encoding entries; the keys below, up to the document group, are entries in
     * this one file.
     */
    private static final String MON_LOCATION_DATA = "monitor.location.water.mark";
    private static final String VALUE_LOCATION_LONGITUDE = "monitor.value.longitue";
    private static final String VALUE_LOCATION_LATITUDE = "monitor.value.latitude";
    private static final String VALUE_LOCATION_DESCRIBE = "monitor.value.describe";
    private static final String VALUE_ROAD_DESCRIBE = "monitor.road.describe";
    private static final String VALUE_VALUE_USER_NAME = "monitor.value.use.name";
    private static final String VALUE_VALUE_USER_ID = "monitor.value.use.id";
    private static final String VALUE_BATTERY_DATA = "monitor.value.battery.data";
    private static final String VALUE_SDCARD_CAPACITY = "monitor.value.capacity.data";
    private static final String VALUE_INTERNET_SPEED = "monitor.value.internet.data";
    private static final String VALUE_INTERNET_SPEED_QUALITY = "monitor.value.internet.speed.quality";
    private static final String VALUE_SPEED_ENABLE = "monitor.value.speed.enable";
    private static final String VALUE_IMP_MARK = "monitor.value.imp.mark";
    private static final String VALUE_LOCATION_DISTRICT = "monitor.value.district";

    /**
     * Second preferences file, holding only the document root path, the save path and the
     * default-use flag that checkTFCardEnable reads.
     */
    private static final String DOC_DATA = "doc.save.path";
    private static final String VALUE_DOC_PATH = "doc.value.path";
    private static final String VALUE_DOC_SAVE_PATH = "doc.value.save.path";
    private static final String VALUE_DOC_DEFAULT = "doc.default.value";

    /**
     * Integer keys in MON_LOCATION_DATA; their setters name the parameters sec, min and sec
     * respectively.
     */
    private static final String VALUE_PRE_RECORD_DURATION = "value.pre.record.duration";
    private static final String VALUE_FRAG_DURATION = "value.frag.duration";
    private static final String VALUE_DELAY_DURATION = "value.delay.duration";

    /**
     * Picture-size keys; their accessors resolve the preferences through ContextUtil.get() instead
     * of a passed Context.
     */
    private static final String VALUE_PIC_WIDTH= "value.pic_width";
    private static final String VALUE_PIC_HEIGHT= "value.pic_height";

    public static final String VALUE_LOCAL_FORMAT = "value_local_format";
    private static final String VALUE_VIDEO_ENCODE_FORMAT = "value.video.encode.format";

    public static final String VALUE_FILE_SAVE_FORMAT = "value_file_save_format";
    public static final String VALUE_IS_RECORD = "value_is_record";

    /**
     * Stored as a boolean, independently of the encode-format string under
     * VALUE_VIDEO_ENCODE_FORMAT.
     */
    private static final String VALUE_IS_H265 = "monitor.value.is.h265";

    /**
     * Static byte arrays that stay null until some caller assigns them, shared by the whole
     * process.
     */
    public static byte[] Sps;
    public static byte[] Pps;
    public static byte[] Vps;

    public static boolean isCustomAudio = true;
    public static int JhkHardCodec = 1;

    /**
     * Each model list below is scanned by one isXxx method, which lowercases both sides and uses
     * contains. An entry therefore matches any model string that includes it, so "Z1" also matches
     * any longer model containing "z1", and a repeated entry changes nothing.
     */
    private static final String WRITE_MONOTOR_AUDIO[] = {"SHUGUO S1", "helmet"};
    private static final String BLACKLISTED_AUDIO[] = {"D1"};
    private static final String WRITELISTED_MIC[] = {"DSJ-HISZ2A1","Z1","Len6737","IS530","Z3","KT559","D6",
            "N9S","E9","B6","JW6W","T10M","Hisense Z20","DSJ-HIS20A1","5V", "HELMETZ2", "Z2_helmet", "DSJ-HIS50A1", "DS-JW6", "DSJ-ZECN6A1"};
    private static final String WRITELISTED_240[] = {"Z1","DSJ-HISZ2A1","DM6e","Z3","AN9","N9S","Q603","B6","Z2_helmet","JW6W","Z6","MIW5136","JW7136","JW7129"
                                                        ,"BDTDS1","T10M", "YL-T5","ZXAN9","6ttb_c","Hisense Z20","DSJ-HIS20A1","5V", "CL310A", "DSJ-HIS50A1",
                                                        "CKSIN3705T8","W7", "HELMETZ2", "DSJ-HIS50A1", "DS-JW6", "DSJ-HIZ50A1", "DSJ-ZECN6A1", "DSJ-HIZ55A1"};
    private static final String WRITELISTED_V240[] = {"Z1","DM6e","Z3","AN9","Q603","JW6W","Z6","MIW5136","JW7136","JW7129","T10M","YL-T5","ZXAN9","Hisense Z20",
                                                        "DSJ-HIS20A1","MIW5136", "DSJ-HIS50A1", "CKSIN3705T8","W7", "DS-JW6", "DSJ-HIZ50A1", "DSJ-HIZ55A1"};
    /**
     * Scanned only by isLowV240.
     */
    private static final String TASKDATAIL_V240[] = {"Q603"};

    /**
     * Scanned only by isCameraData.
     */
    private static final String RECORD_CAMERA[] = {"Hisense Z20", "DSJ-HIS20A1", "DSJ-HIS50A1", "DSJ-HIZ50A1", "DSJ-HIZ55A1"};

    /**
     * Scanned by isHorzLayout; the next list is scanned by isCameraAntiband.
     */
    private static final String WRITELISTED_HORIZONTAL[] = {"DSJ-HISZ2A1","Len6737","N9S","B6","6ttb_c", "5V","CKSIN3705T8", "HELMETZ2", "Z2_helmet", "DSJ-ZECN6A1"};
    private static final String CAMERA_ANTIBAND[] = {"Z1","Z3","DSJ-HISZ2A1", "DS-JW6", "DSJ-ZECN6A1"};

    /**
     * Scanned by isZhanXunSource.
     */
    private static final String WRITELISTED_AUDIOSOUCE[] = {"Hisense Z20","D50","DSJ-HIS20A1","BDTDS1","A9"};
    /**
     * Public mutable value starting at 1500 and kept only in memory; it is separate from the
     * stored value returned by getDelayDuration.
     */
    public static int delayTime = 1500;

    public static void setNeedAduio(boolean needAduio) {
        CommonUtils.needAduio = needAduio;
    }

    public static boolean getNeedAduio() {
        return CommonUtils.needAduio;
    }

    /**
     * Maps a resolution label to a pixel width. equals is called on the literal, so a null label
     * is accepted and falls through to the default. The match is case-sensitive: "1080P" gives
     * 1920, "QVGA" gives 320, and "1080p", null or any unknown label gives 1280.
     */
    public static int getPictureWidth(String resolution) {
        int pictureWidth = 1280;
        if ("720P".equals(resolution)) {
            pictureWidth = 1280;
        } else if ("1080P".equals(resolution)) {
            pictureWidth = 1920;
        } else if ("VGA".equals(resolution)) {
            pictureWidth = 640;
        } else if ("QVGA".equals(resolution)) {
            pictureWidth = 320;
        }
        return pictureWidth;
    }

    /**
     * Turning WebRTC off does not clear the current webrtcStatus; the status only drops to 0 on
     * the next setWebrtcStatus call.
     */
    public static void enableWebrtc(boolean enable) {
        CommonUtils.isWebrtc = enable;
    }
    public static boolean getUseWebrtc() {
        return CommonUtils.isWebrtc;
    }

    /**
     * The value is stored first and then overridden when WebRTC is disabled. For example,
     * setWebrtcStatus(3) while isWebrtc is false leaves getWebrtcStatus() returning 0.
     */
    public static void setWebrtcStatus(int status) {
        CommonUtils.webrtcStatus = status;
        if (!CommonUtils.isWebrtc) {
            CommonUtils.webrtcStatus = 0;
        }
    }
    public static int getWebrtcStatus() {
        return CommonUtils.webrtcStatus;
    }

    /**
     * store location longitude
     */
    public static void setLocationLongitude(Context ctx, String longitude) {
        // Each accessor fetches the preferences by file name again. commit writes to disk before
        // returning, so the value is stored when the setter returns, but its boolean result is not
        // passed back to the caller.
        SharedPreferences prefer = ctx.getSharedPreferences(MON_LOCATION_DATA, Context.MODE_MULTI_PROCESS);
        prefer.edit().putString(VALUE_LOCATION_LONGITUDE,longitude).commit();
    }

    public static String getLocationLongitude(Context ctx) {
        SharedPreferences prefer = ctx.getSharedPreferences(MON_LOCATION_DATA, Context.MODE_MULTI_PROCESS);
        // An unset longitude reads as "0", the same string a stored zero would give.
        return prefer.getString(VALUE_LOCATION_LONGITUDE,"0");
    }

    /**
     * store location latitude
     */
    public static void setLocationLatitude(Context ctx, String latitude) {
        SharedPreferences prefer = ctx.getSharedPreferences(MON_LOCATION_DATA, Context.MODE_MULTI_PROCESS);
        prefer.edit().putString(VALUE_LOCATION_LATITUDE,latitude).commit();
    }

    public static String getLocationLatitude(Context ctx) {
        SharedPreferences prefer = ctx.getSharedPreferences(MON_LOCATION_DATA, Context.MODE_MULTI_PROCESS);
        // An unset latitude also reads as "0".
        return prefer.getString(VALUE_LOCATION_LATITUDE,"0");
    }

    /**
     * store location describe
     */
    public static void setLocationDescribe(Context ctx, String describe) {
        SharedPreferences prefer = ctx.getSharedPreferences(MON_LOCATION_DATA, Context.MODE_MULTI_PROCESS);
        prefer.edit().putString(VALUE_LOCATION_DESCRIBE,describe).commit();
    }

    public static String getLocationDescribe(Context ctx) {
        SharedPreferences prefer = ctx.getSharedPreferences(MON_LOCATION_DATA, Context.MODE_MULTI_PROCESS);
        // Unset descriptions read as an empty string rather than null.
        return prefer.getString(VALUE_LOCATION_DESCRIBE,"");
    }

    /**
     * store road describe
     */
    public static void setRoadDescribe(Context ctx, String describe) {
        SharedPreferences prefer = ctx.getSharedPreferences(MON_LOCATION_DATA, Context.MODE_MULTI_PROCESS);
        prefer.edit().putString(VALUE_ROAD_DESCRIBE,describe).commit();
    }

    public static String getRoadDescribe(Context ctx) {
        SharedPreferences prefer = ctx.getSharedPreferences(MON_LOCATION_DATA, Context.MODE_MULTI_PROCESS);
        // Shares the preferences file with the location entries but uses its own key; it defaults
        // to "".
        return prefer.getString(VALUE_ROAD_DESCRIBE,"");
    }

    /**
     * store user name
     */
    public static void setUserName(Context ctx, String userName) {
        SharedPreferences prefer = ctx.getSharedPreferences(MON_LOCATION_DATA, Context.MODE_MULTI_PROCESS);
        prefer.edit().putString(VALUE_VALUE_USER_NAME,userName).commit();
    }

    public static String getUserName(Context ctx) {
        SharedPreferences prefer = ctx.getSharedPreferences(MON_LOCATION_DATA, Context.MODE_MULTI_PROCESS);
        // Returns null when no name was stored, unlike the location getters, which return "" or
        // "0", so callers must null-check.
        return prefer.getString(VALUE_VALUE_USER_NAME,null);
    }

    /**
     * store user ID
     */
    public static void setUserId(Context ctx,String userId) {
        SharedPreferences prefer = ctx.getSharedPreferences(MON_LOCATION_DATA, Context.MODE_MULTI_PROCESS);
        prefer.edit().putString(VALUE_VALUE_USER_ID,userId).commit();
    }

    public static String getUserId(Context ctx) {
        SharedPreferences prefer = ctx.getSharedPreferences(MON_LOCATION_DATA, Context.MODE_MULTI_PROCESS);
        // Also returns null when unset.
        return prefer.getString(VALUE_VALUE_USER_ID,null);
    }

    /**
     * store battery level
     */
    public static void setBattery(Context ctx,String battery) {
        SharedPreferences prefer = ctx.getSharedPreferences(MON_LOCATION_DATA, Context.MODE_MULTI_PROCESS);
        prefer.edit().putString(VALUE_BATTERY_DATA,battery).commit();
    }

    public static String getBattery(Context ctx) {
        SharedPreferences prefer = ctx.getSharedPreferences(MON_LOCATION_DATA, Context.MODE_MULTI_PROCESS);
        // Battery is stored as a string; unset reads as "0".
        return prefer.getString(VALUE_BATTERY_DATA,"0");
    }

    /**
     * store sdcard capacity
     */
    public static void setCapacity(Context ctx,String capacity) {
        SharedPreferences prefer = ctx.getSharedPreferences(MON_LOCATION_DATA, Context.MODE_MULTI_PROCESS);
        prefer.edit().putString(VALUE_SDCARD_CAPACITY,capacity).commit();
    }

    public static String getCapacity(Context ctx) {
        SharedPreferences prefer = ctx.getSharedPreferences(MON_LOCATION_DATA, Context.MODE_MULTI_PROCESS);
        // Capacity is stored as a string and defaults to "0".
        return prefer.getString(VALUE_SDCARD_CAPACITY,"0");
    }

    /**
     * store internet speed
     */
    public static void setSpeed(Context ctx, long speed) {
        SharedPreferences prefer = ctx.getSharedPreferences(MON_LOCATION_DATA, Context.MODE_MULTI_PROCESS);
        // Unlike the neighbouring entries, speed is stored with putLong, so it must be read with
        // getLong and not getString.
        prefer.edit().putLong(VALUE_INTERNET_SPEED,speed).commit();
    }

    public static long getSpeed(Context ctx) {
        SharedPreferences prefer = ctx.getSharedPreferences(MON_LOCATION_DATA, Context.MODE_MULTI_PROCESS);
        return prefer.getLong(VALUE_INTERNET_SPEED,0);
    }

    /**
     * store internet speed quality
     */
    public static void setSpeedQuality(Context ctx, String quality) {
        SharedPreferences prefer = ctx.getSharedPreferences(MON_LOCATION_DATA, Context.MODE_MULTI_PROCESS);
        prefer.edit().putString(VALUE_INTERNET_SPEED_QUALITY,quality).commit();
    }

    public static String getSpeedQuality(Context ctx) {
        SharedPreferences prefer = ctx.getSharedPreferences(MON_LOCATION_DATA, Context.MODE_MULTI_PROCESS);
        // Quality is a string with default "0", separate from the numeric speed value.
        return prefer.getString(VALUE_INTERNET_SPEED_QUALITY,"0");
    }

    /**
     * store speed enable
     */
    public static void setEnableSpeed(Context ctx, boolean isSpeed) {
        SharedPreferences prefer = ctx.getSharedPreferences(MON_LOCATION_DATA, Context.MODE_MULTI_PROCESS);
        prefer.edit().putBoolean(VALUE_SPEED_ENABLE, isSpeed).commit();
    }

    public static boolean getEnableSpeed(Context ctx) {
        SharedPreferences prefer = ctx.getSharedPreferences(MON_LOCATION_DATA, Context.MODE_MULTI_PROCESS);
        // Defaults to false when never set.
        return prefer.getBoolean(VALUE_SPEED_ENABLE, false);
    }

    /**
     * Boolean flag in the same preferences file; getImpMark reads false until this is called with
     * true.
     */
    public static void setImpMark(Context ctx, boolean isMark) {
        SharedPreferences prefer = ctx.getSharedPreferences(MON_LOCATION_DATA, Context.MODE_MULTI_PROCESS);
        prefer.edit().putBoolean(VALUE_IMP_MARK, isMark).commit();
    }

    public static boolean getImpMark(Context ctx) {
        SharedPreferences prefer = ctx.getSharedPreferences(MON_LOCATION_DATA, Context.MODE_MULTI_PROCESS);
        return prefer.getBoolean(VALUE_IMP_MARK, false);
    }

    /**
     * store location district
     */
    public static void setLocationDistrict(Context ctx,String district) {
        SharedPreferences prefer = ctx.getSharedPreferences(MON_LOCATION_DATA, Context.MODE_MULTI_PROCESS);
        prefer.edit().putString(VALUE_LOCATION_DISTRICT,district).commit();
    }

    public static String getLocationDistrict(Context ctx) {
        SharedPreferences prefer = ctx.getSharedPreferences(MON_LOCATION_DATA, Context.MODE_MULTI_PROCESS);
        return prefer.getString(VALUE_LOCATION_DISTRICT,"");
    }

    /**
     * Stored in DOC_DATA, not MON_LOCATION_DATA; reads as "" when unset.
     */
    public static void setDocRootPath(Context ctx,String path) {
        SharedPreferences prefer = ctx.getSharedPreferences(DOC_DATA, Context.MODE_MULTI_PROCESS);
        prefer.edit().putString(VALUE_DOC_PATH,path).commit();
    }

    public static String getDocRootPath(Context ctx) {
        SharedPreferences prefer = ctx.getSharedPreferences(DOC_DATA, Context.MODE_MULTI_PROCESS);
        return prefer.getString(VALUE_DOC_PATH,"");
    }

    public static void setDocSavePath(Context ctx,String path) {
        SharedPreferences prefer = ctx.getSharedPreferences(DOC_DATA, Context.MODE_MULTI_PROCESS);
        prefer.edit().putString(VALUE_DOC_SAVE_PATH,path).commit();
    }

    public static String getDocSavePath(Context ctx) {
        SharedPreferences prefer = ctx.getSharedPreferences(DOC_DATA, Context.MODE_MULTI_PROCESS);
        // Returns null when unset. checkTFCardEnable tests it with TextUtils.isEmpty, so null and
        // "" are treated alike there.
        return prefer.getString(VALUE_DOC_SAVE_PATH,null);
    }

    public static void setDefaultUseDoc(Context ctx,boolean isUsedDoc) {
        SharedPreferences prefer = ctx.getSharedPreferences(DOC_DATA, Context.MODE_MULTI_PROCESS);
        prefer.edit().putBoolean(VALUE_DOC_DEFAULT,isUsedDoc).commit();
    }

    public static boolean getDefaultUseDoc(Context ctx) {
        SharedPreferences prefer = ctx.getSharedPreferences(DOC_DATA, Context.MODE_MULTI_PROCESS);
        // Defaults to true, so checkTFCardEnable treats a never-written flag as enabled.
        return prefer.getBoolean(VALUE_DOC_DEFAULT,true);
    }

    public static void setPreDuration(Context ctx,int sec) {
        SharedPreferences prefer = ctx.getSharedPreferences(MON_LOCATION_DATA, Context.MODE_MULTI_PROCESS);
        prefer.edit().putInt(VALUE_PRE_RECORD_DURATION,sec).commit();
    }

    public static int getPreDuration(Context ctx) {
        SharedPreferences prefer = ctx.getSharedPreferences(MON_LOCATION_DATA, Context.MODE_MULTI_PROCESS);
        // Only the default depends on the platform level. With nothing stored, API 23 (M) and
        // below read 0 and newer devices read 5, while a stored value is returned unchanged on
        // either.
        return Build.VERSION.SDK_INT <= Build.VERSION_CODES.M ? prefer.getInt(VALUE_PRE_RECORD_DURATION,0) : prefer.getInt(VALUE_PRE_RECORD_DURATION,5);
    }

    public static void setFragDuration(Context ctx,int min) {
        SharedPreferences prefer = ctx.getSharedPreferences(MON_LOCATION_DATA, Context.MODE_MULTI_PROCESS);
        prefer.edit().putInt(VALUE_FRAG_DURATION,min).commit();
    }

    public static int getFragDuration(Context ctx) {
        SharedPreferences prefer = ctx.getSharedPreferences(MON_LOCATION_DATA, Context.MODE_MULTI_PROCESS);
        // Defaults to 20 when unset.
        return prefer.getInt(VALUE_FRAG_DURATION,20);
    }

    public static void setDelayDuration(Context ctx,int sec) {
        SharedPreferences prefer = ctx.getSharedPreferences(MON_LOCATION_DATA, Context.MODE_MULTI_PROCESS);
        prefer.edit().putInt(VALUE_DELAY_DURATION,sec).commit();
    }

    public static int getDelayDuration(Context ctx) {
        SharedPreferences prefer = ctx.getSharedPreferences(MON_LOCATION_DATA, Context.MODE_MULTI_PROCESS);
        // Defaults to 0 when unset.
        return prefer.getInt(VALUE_DELAY_DURATION,0);
    }

    public static void setPicWidth(int width) {
        // Uses ContextUtil.get() instead of a parameter, so the picture-size accessors can be
        // called without a Context. An unset width reads as 1920 and an unset height as 1080.
        SharedPreferences prefer = ContextUtil.get().getSharedPreferences(MON_LOCATION_DATA, Context.MODE_MULTI_PROCESS);
        prefer.edit().putInt(VALUE_PIC_WIDTH,width).commit();
    }

    public static int getPicWidth() {
        SharedPreferences prefer = ContextUtil.get().getSharedPreferences(MON_LOCATION_DATA, Context.MODE_MULTI_PROCESS);
        return prefer.getInt(VALUE_PIC_WIDTH,1920);
    }

    public static void setPicHeight(int height) {
        SharedPreferences prefer = ContextUtil.get().getSharedPreferences(MON_LOCATION_DATA, Context.MODE_MULTI_PROCESS);
        prefer.edit().putInt(VALUE_PIC_HEIGHT,height).commit();
    }

    public static int getPicHeight() {
        SharedPreferences prefer = ContextUtil.get().getSharedPreferences(MON_LOCATION_DATA, Context.MODE_MULTI_PROCESS);
        return prefer.getInt(VALUE_PIC_HEIGHT,1080);
    }

    public static void setLocalFormat(Context ctx, int format) {
        SharedPreferences prefer = ctx.getSharedPreferences(MON_LOCATION_DATA, Context.MODE_MULTI_PROCESS);
        prefer.edit().putInt(VALUE_LOCAL_FORMAT,format).commit();
    }

    public static int getLocalFormat(Context ctx) {
        SharedPreferences prefer = ctx.getSharedPreferences(MON_LOCATION_DATA, Context.MODE_MULTI_PROCESS);
        // Defaults to 1 when unset.
        return prefer.getInt(VALUE_LOCAL_FORMAT,1);
    }

    public static void setVideoEncodeFormat(String encodeFormat) {
        SharedPreferences prefer = ContextUtil.get().getSharedPreferences(MON_LOCATION_DATA, Context.MODE_MULTI_PROCESS);
        prefer.edit().putString(VALUE_VIDEO_ENCODE_FORMAT,encodeFormat).commit();
    }

    /**
     * Calls isH265EncoderSupport first, which scans the device codec list on every call, and then
     * returns the stored string, or "1" when nothing was stored.
     */
    public static String getVideoEncodeFormat() {
        SharedPreferences prefer = ContextUtil.get().getSharedPreferences(MON_LOCATION_DATA, Context.MODE_MULTI_PROCESS);
        if (!isH265EncoderSupport()) {
            return prefer.getString(VALUE_VIDEO_ENCODE_FORMAT,"1");
        }
        return prefer.getString(VALUE_VIDEO_ENCODE_FORMAT,"1");
    }

    public static void setEnableH265(boolean isH265) {
        SharedPreferences prefer = ContextUtil.get().getSharedPreferences(MON_LOCATION_DATA, Context.MODE_MULTI_PROCESS);
        prefer.edit().putBoolean(VALUE_IS_H265, isH265).commit();
    }

    public static boolean getEnableH265() {
        SharedPreferences prefer = ContextUtil.get().getSharedPreferences(MON_LOCATION_DATA, Context.MODE_MULTI_PROCESS);
        // Reads only the stored flag, default false; it does not check encoder availability.
        return prefer.getBoolean(VALUE_IS_H265, false);
    }

    public static void setFileSaveString(Context ctx, String prefix) {
        SharedPreferences prefer = ctx.getSharedPreferences(MON_LOCATION_DATA, Context.MODE_MULTI_PROCESS);
        prefer.edit().putString(VALUE_FILE_SAVE_FORMAT,prefix).commit();
    }

    public static String getFileSaveString(Context ctx) {
        SharedPreferences prefer = ctx.getSharedPreferences(MON_LOCATION_DATA, Context.MODE_MULTI_PROCESS);
        // Defaults to "000000". getFilePartPrefix also maps a stored empty string to that value.
        return prefer.getString(VALUE_FILE_SAVE_FORMAT,"000000");
    }

    public static void setIsRecord(Context ctx, String isRecord) {
        SharedPreferences prefer = ctx.getSharedPreferences(MON_LOCATION_DATA, Context.MODE_MULTI_PROCESS);
        prefer.edit().putString(VALUE_IS_RECORD,isRecord).commit();
    }

    public static String getIsRecord(Context ctx) {
        SharedPreferences prefer = ctx.getSharedPreferences(MON_LOCATION_DATA, Context.MODE_MULTI_PROCESS);
        // The record flag is a string, not a boolean, and defaults to "1".
        return prefer.getString(VALUE_IS_RECORD,"1");
    }

    /**
     * Returns true at the first list entry found inside the model string, ignoring case, and logs
     * the match. For example, a model containing "Helmet" matches "helmet". An empty model skips
     * every entry and returns false.
     */
    public static boolean isMonitorRecord() {
        List<String> blackListedModels = Arrays.asList(WRITE_MONOTOR_AUDIO);
        for (String blackModel : blackListedModels) {
            String model = android.os.Build.MODEL;
            if (!TextUtils.isEmpty(model) && model.toLowerCase().contains(blackModel.toLowerCase())) {
                Log.i("appdemo","isMonitorRecord true");
                return true;
            }
        }
        return false;
    }

    /**
     * Unlike the list-based checks, this one compares with case-sensitive contains and does no
     * empty check, so only the exact spelling inside Build.MODEL matches.
     */
    public static boolean isZ2Device() {
        String model = Build.MODEL;
        return model.contains("DSJ-HISZ2A1") || model.contains("HELMETZ2")
                || model.contains("CKSIN370578") || model.contains("DSJ-ZECN6A1");
    }

    /**
     * Uses the current display height in pixels, which changes with rotation. A 1280x720 landscape
     * screen has height 720 and gives true, while an 854x480 landscape screen has height 480 and
     * gives false.
     */
    public static boolean isMobile (){
        // 获取屏幕高度
        WindowManager windowManager = (WindowManager) ContextUtil.get().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(dm);
        if (dm.heightPixels > 600) {
            // 高度大于600，手机竖屏状态
            return true;
        }
        return false;
    }

    /**
     * Same case-insensitive substring scan as isMonitorRecord, over BLACKLISTED_AUDIO, without
     * logging.
     */
    public static boolean isAudioBlack() {
        List<String> blackListedModels = Arrays.asList(BLACKLISTED_AUDIO);
        for (String blackModel : blackListedModels) {
            String model = android.os.Build.MODEL;
            if (!TextUtils.isEmpty(model) && model.toLowerCase().contains(blackModel.toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same scan over WRITELISTED_MIC; it returns at the first match.
     */
    public static boolean isMicSupport() {
        List<String> blackListedModels = Arrays.asList(WRITELISTED_MIC);
        for (String blackModel : blackListedModels) {
            String model = android.os.Build.MODEL;
            if (!TextUtils.isEmpty(model) && model.toLowerCase().contains(blackModel.toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same scan over WRITELISTED_240.
     */
    public static boolean isLayout240() {
        List<String> blackListedModels = Arrays.asList(WRITELISTED_240);
        for (String blackModel : blackListedModels) {
            String model = android.os.Build.MODEL;
            if (!TextUtils.isEmpty(model) && model.toLowerCase().contains(blackModel.toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same scan over WRITELISTED_V240, a separate list from WRITELISTED_240 that shares many of
     * its entries.
     */
    public static boolean isLayoutV240() {
        List<String> blackListedModels = Arrays.asList(WRITELISTED_V240);
        for (String blackModel : blackListedModels) {
            String model = android.os.Build.MODEL;
            if (!TextUtils.isEmpty(model) && model.toLowerCase().contains(blackModel.toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same scan over the one-entry TASKDATAIL_V240 list.
     */
    public static boolean isLowV240() {
        List<String> blackListedModels = Arrays.asList(TASKDATAIL_V240);
        for (String blackModel : blackListedModels) {
            String model = android.os.Build.MODEL;
            if (!TextUtils.isEmpty(model) && model.toLowerCase().contains(blackModel.toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same scan over RECORD_CAMERA, but it logs the model on every iteration, so a non-matching
     * device writes one log line per list entry.
     */
    public static boolean isCameraData() {
        List<String> blackListedModels = Arrays.asList(RECORD_CAMERA);
        for (String blackModel : blackListedModels) {
            String model = android.os.Build.MODEL;
            Log.i("appdemo","model:"+model);
            if (!TextUtils.isEmpty(model) && model.toLowerCase().contains(blackModel.toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same scan over WRITELISTED_HORIZONTAL.
     */
    public static boolean isHorzLayout() {
        List<String> blackListedModels = Arrays.asList(WRITELISTED_HORIZONTAL);
        for (String blackModel : blackListedModels) {
            String model = android.os.Build.MODEL;
            if (!TextUtils.isEmpty(model) && model.toLowerCase().contains(blackModel.toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same scan over CAMERA_ANTIBAND.
     */
    public static boolean isCameraAntiband() {
        List<String> blackListedModels = Arrays.asList(CAMERA_ANTIBAND);
        for (String blackModel : blackListedModels) {
            String model = android.os.Build.MODEL;
            if (!TextUtils.isEmpty(model) && model.toLowerCase().contains(blackModel.toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same scan over WRITELISTED_AUDIOSOUCE.
     */
    public static boolean isZhanXunSource() {
        List<String> listedModels = Arrays.asList(WRITELISTED_AUDIOSOUCE);
        for (String blackModel : listedModels) {
            String model = android.os.Build.MODEL;
            if (!TextUtils.isEmpty(model) && model.toLowerCase().contains(blackModel.toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    private static final String VOICE_PLAY[] = {"DSJ-HIS50A1", "DSJ-HIZ50A1", "DSJ-HIZ55A1"};
    /**
     * Same scan over VOICE_PLAY, the list declared just above it.
     */
    public static boolean isVoicePlay() {
        List<String> listedModels = Arrays.asList(VOICE_PLAY);
        for (String blackModel : listedModels) {
            String model = android.os.Build.MODEL;
            if (!TextUtils.isEmpty(model) && model.toLowerCase().contains(blackModel.toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads the wired-headset state from the last sticky headset-plug broadcast and falls back to
     * AudioManager when that cannot be used.
     */
    public static boolean checkHeadsetStatus(Context context) {
        boolean isConnected = false;
        IntentFilter iFilter = new IntentFilter(AudioManager.ACTION_HEADSET_PLUG);
        // Registering a null receiver registers nothing; it only returns the current sticky
        // ACTION_HEADSET_PLUG intent, or null if none has been broadcast yet.
        Intent iStatus = context.registerReceiver(null, iFilter);
        if (iStatus != null) {
            try {
                // The "state" extra equals 1 when a headset is plugged in. A missing extra reads
                // as 0, which gives false.
                isConnected = iStatus.getIntExtra("state", 0) == 1;
                Log.i("appdemo","checkHeadsetStatus isConnected:"+isConnected);
                return isConnected;
            } catch(NullPointerException e) {
                AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                Log.i("appdemo","checkHeadsetStatus am.isWiredHeadsetOn():"+am.isWiredHeadsetOn());
                return am.isWiredHeadsetOn();
            }
        } else {
            AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            Log.i("appdemo","checkHeadsetStatus am.isWiredHeadsetOn():"+am.isWiredHeadsetOn());
            return  am.isWiredHeadsetOn();
        }
    }

    /**
     * Chooses the storage location code in this order: 2 if DeviceUtil.isExtStorage(), else 1 if
     * DeviceUtil.isUseExtStorage(), else the "memory_location_setting" system value, which is 0
     * when absent. The setting is read on every call, even when a DeviceUtil check overrides it.
     */
    public static int getExOrInternal(Context context) {
        int storage = Settings.System.getInt(context.getContentResolver(), "memory_location_setting", 0);
        if (DeviceUtil.isExtStorage()) {
            return 2;
        } else if (DeviceUtil.isUseExtStorage()){
            return 1;
        }
        return storage;
    }

    /**
     * True only when getExOrInternal returns 1, the stored save path is non-empty and the
     * default-use flag is set. For example, a code of 1 with path "/sdcard/x" and the flag unset
     * (which reads true) gives true. A code of 2, 0 or any other value gives false.
     */
    public static boolean checkTFCardEnable() {
        String path = CommonUtils.getDocSavePath(ContextUtil.get());
        boolean isUsed = CommonUtils.getDefaultUseDoc(ContextUtil.get());
        boolean isPhoneExt = false;
        int localType = getExOrInternal(ContextUtil.get());
        if (localType == 2) {
            isPhoneExt = false;
        } else if (localType == 1) {
            if (!TextUtils.isEmpty(path) && isUsed) {
                isPhoneExt = true;
            }
        }

        return isPhoneExt;
    }

    /**
     * Asks this app's upload receiver to upload one file. Empty paths and files of 20 * 1024 =
     * 20480 bytes or smaller, or files that do not exist, send nothing.
     */
    public static void sendForceUpload(String kValue) {
        Log.i("appdemo","UploadService forceUpload kValue:"+kValue);
        if (TextUtils.isEmpty(kValue)) {
            return;
        }
        File file = new File(kValue);
        if (file.exists() && file.length() > 20 * 1024) {
            String fileNames = file.getName();
            Intent broadcastOpenUpload = new Intent();
            broadcastOpenUpload.setAction("com.bradalor.hailianphone.START_UPLOAD");
            broadcastOpenUpload.putExtra("uploadType", "some");
            broadcastOpenUpload.putExtra("fileNames", fileNames);
            // Packs the file as "name=path"; for "/x/a.mp4" the extra becomes "a.mp4=/x/a.mp4".
            broadcastOpenUpload.putExtra("selectedDirectorFiles", fileNames + "=" + kValue);
            // From API 26 (O), implicit broadcasts are restricted, so the intent is addressed to
            // this app's own package.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                broadcastOpenUpload.setPackage(ContextUtil.get().getPackageName());
            }
            broadcastOpenUpload.putExtra("force", "100");
            ContextUtil.get().sendBroadcast(broadcastOpenUpload);
        }
    }
    /**
     * Walks every codec the device reports and returns true at the first encoder whose name
     * contains lowercase "hevc". Decoders are skipped, and a name that spells it only in upper
     * case does not match.
     */
    public static boolean isH265EncoderSupport() {
        int count = MediaCodecList.getCodecCount();
        for (int i = 0; i < count; i++) {
            MediaCodecInfo info = MediaCodecList.getCodecInfoAt(i);
            String name = info.getName();
            boolean isEncoder = info.isEncoder();
            if (isEncoder && name.contains("hevc")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the stored file-save string, replacing both an unset value and a stored empty string
     * with "000000"; each call is logged.
     */
    public static String getFilePartPrefix() {
        String prefix = getFileSaveString(ContextUtil.get());
        Log.i("appdemo","UploadService getFilePartPrefix:"+prefix);
        if (TextUtils.isEmpty(prefix)) {
            prefix = "000000";
        }
        return prefix;
    }

    /**
     * Sends a custom storage-low action with no extras. As in sendForceUpload, it is limited to
     * this app's package from API 26.
     */
    public static void sendStorageLowBroadcast() {
        Intent lowIntent = new Intent();
        lowIntent.setAction("android.intent.action.CUSTOM_STORAGE_LOW");
        Log.i("appdemo","jdoe sendStorageLowBroadcast");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            lowIntent.setPackage(ContextUtil.get().getPackageName());
        }
        ContextUtil.get().sendBroadcast(lowIntent);
    }

    // 512 MB
    private static final double MIN_SIZE = 512 * 1024 * 1024;
    /**
     * Queries the same volume that checkTFCardEnable and DeviceUtil.isExtStorage() select: the
     * flag true when either holds, otherwise false. The long result is widened to double and
     * compared with MIN_SIZE (536870912), so a result of 419430400 yields true and 600000000
     * yields false.
     */
    public static boolean isStorageLow() {
        long size = 0;
        if (CommonUtils.checkTFCardEnable()) {
            size = StorageSizeUtil.getExternalStorageSizeAvailableSize(ContextUtil.get(), true);
        } else {
            if (DeviceUtil.isExtStorage()) {
                size = StorageSizeUtil.getExternalStorageSizeAvailableSize(ContextUtil.get(), true);
            } else {
                size = StorageSizeUtil.getExternalStorageSizeAvailableSize(ContextUtil.get(), false);
            }
        }
        return size < MIN_SIZE;
    }
}
