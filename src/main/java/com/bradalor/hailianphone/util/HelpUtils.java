/*
 * Static helpers for a handset app that route call audio, speak notices by text-to-speech, and
 * gate features by device model. They also pick storage paths and delete old recordings when
 * storage is low, run timed reminders and reachability checks, switch GPS tracking, re-send stored
 * patrol punches, and send broadcasts and signaling messages to other apps and the server. Nearly
 * every method reads its settings through SPSettingUtils or SPUtils and reaches the app context
 * through ContextUtil.get(). Shared static state is limited to the last-headset-switch time, three
 * scheduler fields, the GPS-started flag and a location round counter, so callers pair each start
 * with its stop and call initTTs before any speakText.
 */
package com.bradalor.hailianphone.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.provider.AlarmClock;
import android.provider.Settings;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoNr;
import android.telephony.CellInfoTdscdma;
import android.telephony.CellInfoWcdma;
import android.telephony.CellLocation;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthNr;
import android.telephony.CellSignalStrengthTdscdma;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.documentfile.provider.DocumentFile;

import com.dalsanor.skywebrtc.SkyEngineKit;
import com.dalsanor.skywebrtc.entity.BusiIMInfoBean;
import com.google.gson.Gson;
import com.bradalor.hailianphone.PhoneManager;
import com.bradalor.hailianphone.PhoneService;
import com.bradalor.hailianphone.PlateRecognizer;
import com.bradalor.hailianphone.R;
import com.bradalor.hailianphone.UIThreadDispatcher;
import com.bradalor.hailianphone.business.LocationService;
import com.bradalor.hailianphone.common.GlobalVariable;
import com.bradalor.hailianphone.face.FaceSoundUtils;
import com.bradalor.hailianphone.im.IIMConnectListener;
import com.bradalor.hailianphone.im.IMListenerManager;
import com.bradalor.hailianphone.im.ReceiveMessageBean;
import com.bradalor.hailianphone.net.BusiData;
import com.bradalor.hailianphone.net.NetManager;
import com.bradalor.hailianphone.objectbox.FileOpEntity;
import com.bradalor.hailianphone.objectbox.ObjectBoxManager;
import com.bradalor.hailianphone.objectbox.PatrolPunchEntity;
import com.bradalor.hailianphone.objectbox.UploadSceneEntity;
import com.bradalor.hailianphone.objectbox.UploadSceneEntity_;
import com.bradalor.hailianphone.patrol.RequestPatchRuleResult;
import com.bradalor.hailianphone.receivers.BluetoothManager;
import com.bradalor.hailianphone.receivers.MyPhoneStateListener;
import com.bradalor.hailianphone.speech.AudioUtils;
import com.bradalor.hailianphone.speech.XunFeiUtil;
import com.bradalor.hailianphone.upload.FileBean;
import com.bradalor.hailianphone.uvccam.UvcCameraService;
import com.bradalor.hailianphone.video.BgVideoService;
import com.bradalor.hailianphone.video.CheckTypeUtil;
import com.bradalor.hailianphone.voip.VoipCallGroupFragment;
import com.dorlavel.sxshgps_haixin_sdk.bean.LineDataBean;
import com.dorlavel.sxshgps_haixin_sdk.main.LineDataInfoListener;
import com.dorlavel.sxshgps_haixin_sdk.main.SxshgpsSDK;

import hiretrofit2.Response;

import hisense.phone.monitor.utils.CommonUtils;
import hisense.phone.monitor.utils.ContextUtil;
import hisense.phone.monitor.utils.DeviceUtil;
import hisense.phone.monitor.utils.FileUtil;
import hisense.phone.net.ReqCallBack;
import hisense.phone.net.RequestResult;

import io.objectbox.Property;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.eclipse.paho.client.mqttv3.IMqttToken;

/**
 * 工具类
 */
public class HelpUtils {

    /**
     * Log tag; some methods below log under a literal tag string instead.
     */
    private static final String TAG = "HelpUtils";
    //白名单列表
    private static final String[] WRITELISTED_RECOGNIZE = {"DSJ-HISZ2A1", "Z1", "Len6737", "Z3","N9S", "E9", "T4"
            , "B6", "JW6W", "Z6","Hisense Z20","DSJ-HIS20A1", "CKSIN3705T8", "W7", "HELMETZ2","DSJ-HIS50A1",
            "DS-JW6","DSJ-ZECN6A1"};
    /**
     * Each String[] model list, this one and the one above included, feeds exactly one method
     * further down. An entry matches when Build.MODEL, lower-cased, contains the lower-cased entry
     * anywhere, so short entries match broadly: "Z1" matches any model with "z1" in it. Entries
     * that appear twice in a list do not change any result, because the loop returns on the first
     * hit.
     */
    private static final String[] QUICK_START_LINPHONE = {"Z1", "JW6W", "Z6", "Z3","Hisense Z20","DSJ-HIS20A1",
            "DSJ-HIS50A1", "DS-JW6"};

    /**
     * Read by isPTTKey. Because matching is by substring, any model containing "d6" or "d7" also
     * matches here.
     */
    private static final String[] PTT_KEY = {"KT559","550t", "D6","QDCM", "D50","D7"};

    /**
     * Single-entry list read by writeVideoScale.
     */
    private static final String[] TVIDEOSCALE_MONITOR = {"8996"};

    /**
     * Read by isWriteCard.
     */
    private static final String[] WRITELISTED_MONITOR = {"BDTD", "DSJ-HISZ2A1", "Z1", "Len6737", "Z3", "AN9", "N9S",
            "E9", "B6", "JW6W", "Z6","MIW5136","JW7136","JW7129","D6","T10M","YL-T5","ZXAN9","6ttb_c","DM6e", "Hisense Z20"
            ,"DSJ-HIS20A1","5V", "SQ42T","MIW5136","CL310A", "CKSIN3705T8", "W7", "HELMETZ2", "Z2_helmet","DSJ-HIS50A1",
            "DS-JW6","DSJ-ZECN6A1"};


    /**
     * Read by isVideoCall.
     */
    private static final String[] VIDEO_CALL = {"DSJ-HISZ2A1", "Z1",  "Z3", "Z6","MIW5136","JW7136","JW7129","BDTDS1","QDCM"
            ,"T10M","YL-T5","ZXAN9", "Hisense Z20","DSJ-HIS20A1","5V", "MIW5136","CKSIN3705T8", "W7", "HELMETZ2"
            , "Z2_helmet", "DSJ-HIS50A1","DS-JW6","DSJ-ZECN6A1"};

    /**
     * Read by isCameraConfig.
     */
    private static final String[] CAMERA_CONFIG = {"DSJ-HISZ2A1", "Z1", "Len6737", "Z3", "AN9", "N9S", "B6", "JW6W",  "Z2_helmet"
            , "Z6","MIW5136","JW7136","JW7129","YL-T5","ZXAN9", "Hisense Z20","DSJ-HIS20A1","DM6e","5V", "MIW5136",
            "CL310A", "CKSIN3705T8", "W7", "HELMETZ2","DSJ-HIS50A1","DS-JW6","DSJ-ZECN6A1"};


    /**
     * Read by isWriteSetting.
     */
    private static final String[] WRITELISTED_SETTING = {"DSJ-HISZ2A1", "Z1", "Z3", "B6", "JW6W", "Z6","Hisense Z20",
            "DSJ-HIS20A1", "CKSIN3705T8", "HELMETZ2", "DSJ-HIS50A1","DS-JW6","DSJ-ZECN6A1"};

    /**
     * Read by isHorzLayout.
     */
    private static final String[] WRITELISTED_HORIZONTAL = {"DSJ-HISZ2A1","Len6737","AL10","N9S","msm8953","B6","AL09",
            "6ttb_c","5V", "CKSIN3705T8", "HELMETZ2", "Z2_helmet","DSJ-ZECN6A1","HITV101C"};

    /**
     * Read by isHaveKey. That method also rejects the exact model "D60", which the entry "D6"
     * would otherwise match.
     */
    private static final String[] WRITELISTED_HAVEKEY = {"DSJ-HISZ2A1" , "Z1","Z3", "B6","JW6W","Z6","MIW5136","JW7136",
            "JW7129","D6","Z3","YL-T5","ZXAN9","6ttb_c","DSJ-HIS20A1", "W7", "HELMETZ2","DSJ-ZECN6A1"};

    /**
     * Read by isLaser. PLAYER_MONITOR and PLAYER_RECORD below hold this list's entries plus "E9".
     */
    private static final String[] TABLAT_LASER = {"AL10","AL09","HITV102C"};

    private static final String[] PLAYER_MONITOR = {"AL10","E9","AL09","HITV102C"};

    private static final String[] PLAYER_RECORD = {"AL10","E9","AL09","HITV102C"};

    /**
     * Read by isMapFragment.
     */
    private static final String[] WRITELISTED_MAP = {"DSJ-HISZ2A1", "Len6737", "Z1", "Z3","N9S","DM6e", "B6", "JW6W"
            , "Z6","MIW5136","JW7136","JW7129","T10M","YL-T5","ZXAN9","6ttb_c","Hisense Z20","DSJ-HIS20A1",
            "5V", "MIW5136", "W7", "HELMETZ2", "DSJ-HIS50A1","DS-JW6","DSJ-ZECN6A1"};

    /**
     * Read by isZXing0.
     */
    private static final String[] WRITELISTED_ZXING_0 = {"Z1", "Len6737","Z3", "A9N","DM6e", "JW6W"
            , "Z6","MIW5136","JW7136","JW7129","T10M","Hisense Z20","DSJ-HIS20A1", "MIW5136","W7"
            ,"DSJ-HIS50A1","DS-JW6"};

    /**
     * Read by isQRResolution.
     */
    private static final String[] WRITELISTED_QR_RESO = {"Z1", "Z3", "JW6W", "Z6","Hisense Z20","DSJ-HIS20A1",
            "DSJ-HIS50A1", "DS-JW6"};

    /**
     * Read by isUpdataVersion.
     */
    private static final String[] WRITELISTED_UPDATA = {"Z1","DSJ-HISZ2A1", "Z3", "A9N","DM6e","N9S", "B6"
            , "JW6W", "Z6","MIW5136","JW7136","JW7129","T10M","YL-T5","ZXAN9","6ttb_c","Hisense Z20"
            ,"DSJ-HIS20A1", "HELMETZ2","DSJ-HIS50A1", "DS-JW6","DSJ-ZECN6A1"};

    /**
     * Read by isLayout240. WRITELISTED_V240 below is a separate list read by isLayoutV240, so a
     * model can pass one check and fail the other.
     */
    private static final String[] WRITELISTED_240 = {"Z1", "DSJ-HISZ2A1", "Z3","A9N", "N9S","Q603","L401","B6","DM6e","D8"
            , "JW6W", "Z6","MIW5136","JW7136","JW7129","T10M","YL-T5","ZXAN9","6ttb_c","Hisense Z20",
            "DSJ-HIS20A1","5V", "CL310A", "CKSIN3705T8", "W7", "HELMETZ2", "Z2_helmet", "DSJ-HIS50A1","DS-JW6",
            "DSJ-ZECN6A1"};

    private static final String[] WRITELISTED_V240 = {"Z1", "Z3","A9N","JW6W","DM6e", "Z6","MIW5136","JW7136","JW7129",
            "T10M","YL-T5","ZXAN9","Hisense Z20","DSJ-HIS20A1","CL310A", "W7", "DSJ-HIS50A1","DS-JW6"};

    /**
     * Read by isSpeakOn.
     */
    private static final String[] CALL_SPEAKER = {"D5","BDTDS1"};

    //Long值 前一次操作耳机的时间 默认为0
    public static long lastopHeadsetTime = 0;

    /**
     * Routes audio by priority: a wired headset goes to the receiver, otherwise a Bluetooth
     * headset if one is available, otherwise the loudspeaker. It stamps lastopHeadsetTime first,
     * so a call to opHeadsetWithTime within the next 3000 ms is ignored.
     */
    public static void opHeadset(Context context) {
        Logger.d("appdemo", "opHeadset");
        lastopHeadsetTime = System.currentTimeMillis();
        boolean isPlu = Utils.checkHeadsetStatus(context);
        if (isPlu) {
            PhoneManager.getInstance().routeAudioToReceiver();
        } else {
            if (BluetoothManager.getInstance().isBluetoothHeadsetAvailable()) {
                Logger.d("BluetoothManager", "[Bluetooth] onHeadset isBluetoothHeadsetAvailable");
                BluetoothManager.getInstance().routeAudioToBluetooth();
            } else {
                PhoneManager.getInstance().routeAudioToSpeaker();

            }
        }
    }


    /**
     * Debounced variant that shares lastopHeadsetTime with opHeadset. If the last switch was at
     * t=10000 ms, a call at t=12500 is ignored and a call at t=13001 proceeds. It works on
     * AudioManager speakerphone state directly instead of through the PhoneManager routes, and any
     * exception is caught and logged.
     */
    public static void opHeadsetWithTime(Context context) {
        Log.v("appdemo", "opHeadsetWithTime");
        if (System.currentTimeMillis() - lastopHeadsetTime <= 3000) {
            Log.v("appdemo", "time too short ignore opHeadset");
        } else {
            lastopHeadsetTime = System.currentTimeMillis();
            boolean checkHeadsetStatus = Utils.checkHeadsetStatus(context);
            try {
                // With a wired headset plugged in and a Bluetooth headset also available, nothing
                // is changed and the branch only logs. Without Bluetooth, SCO is dropped and the
                // speakerphone is turned off.
                if (checkHeadsetStatus) {
                    if (BluetoothManager.getInstance().isBluetoothHeadsetAvailable()) {
                        Log.d("appdemo", "opHeadsetWithTime isBluetoothHeadsetAvailable");
                    } else {
                        BluetoothManager.getInstance().disableBluetoothSCO();
                        AudioManager audioManager = (AudioManager) ContextUtil.get().getSystemService(Context.AUDIO_SERVICE);
                        if (audioManager != null) {
                            Log.i("appdemo", "opHeadsetWithTime setSpeakerphoneOn false");
                            audioManager.setSpeakerphoneOn(false);
                        }
                    }

                } else {
                    if (BluetoothManager.getInstance().isBluetoothHeadsetAvailable()) {
                        Log.d("appdemo", "opHeadsetWithTime isBluetoothHeadsetAvailable");
                        BluetoothManager.getInstance().routeAudioToBluetooth();
                    } else {
                        //外放模式
                        BluetoothManager.getInstance().disableBluetoothSCO();
                        AudioManager audioManager = (AudioManager) ContextUtil.get().getSystemService(Context.AUDIO_SERVICE);
                        if (audioManager != null) {
                            audioManager.setSpeakerphoneOn(true);
                            Log.i("appdemo", "devuser opHeadsetWithTime setSpeakerphoneOn true");

                        }
                    }
                }

            } catch (Exception e) {
                Log.v("appdemo", "opHeadsetWithTime error");
                e.printStackTrace();
            }


        }
    }

    //不会启动sco重试
    public static void opHeadsetWithNoRetry(Context context) {
        Log.v("appdemo", "opHeadsetWithNoRetry");
        boolean isPlu = Utils.checkHeadsetStatus(context);
        if (isPlu) {
            PhoneManager.getInstance().routeAudioToReceiver();
            Utils.setZ2Volume(context);
        } else {
            if (BluetoothManager.getInstance().isBluetoothHeadsetAvailable()) {
                Log.d("BluetoothManager", "[Bluetooth] onHeadset isBluetoothHeadsetAvailable");
                BluetoothManager.getInstance().routeAudioToBluetoothWithNoRetry();
            } else {
                Utils.setZ2Volume(context);
            }
        }
    }

    //不会启动sco重试
    public static void opHeadsetSpeaker(Context context) {
        Log.v("appdemo", "opHeadsetSpeaker");
        boolean isPlu = Utils.checkHeadsetStatus(context);
        if (isPlu) {
            PhoneManager.getInstance().routeAudioToReceiver();
            Utils.setZ2Volume(context);
        } else {
            if (BluetoothManager.getInstance().isBluetoothHeadsetAvailable()) {
                Log.d("HelpUtils", "[opHeadsetSpeaker] isBluetoothHeadsetAvailable");
                BluetoothManager.getInstance().disableBluetoothSCOWithNoRetry();
            } else {
                Utils.setZ2Volume(context);
            }
        }
    }

    /**
     * Speaks only when the local-speak setting is off: the early return skips all speech whenever
     * that setting is on. It passes the text to the engine's getInstance(text) overload rather
     * than to speakText, and it ignores the master TTS switch and repeat counts.
     */
    public static void directSpeakText(String text){
        if (SPSettingUtils.getTtsIsLocalSpeak(ContextUtil.get())) {
            return;
        }
        if(XunFeiUtil.checkSpeechServiceInstalled()){
            XunFeiUtil.getInstance(text);
        }else{
            AudioUtils.getInstance(text);
        }
    }

    //1 本地触发模式  2  通知触发模式 3 平台触发模式 4 自定义
    public static final int TTS_TYPE_LOCAL_SOS = 1;
    /**
     * Trigger kinds for speakText(Context, String, int). Each of the first three has its own
     * on/off switch and repeat count in settings, while the custom kind has neither.
     */
    public static final int TTS_TYPE_NOTI_SOS = 2;
    public static final int TTS_TYPE_PLATFORM = 3;
    public static final int TTS_TYPE_CUSTOM = 4;

    /**
     * 语音合成
     * 包含本地触发播报、通知触发播报、平台触发播报、自定义播报
     *
     * @param type
     * @param text
     */
    public static void speakText(Context context, String text, int type) {
        Logger.d(TAG, "speakText type = " + type + ", text = " + text);
        if (SPSettingUtils.getTtsEnable(context)) {
            if (type == TTS_TYPE_LOCAL_SOS) {
                if (SPSettingUtils.getTtsIsLocalSpeak(context)) {
                    if (XunFeiUtil.checkSpeechServiceInstalled()) {
                        XunFeiUtil.getInstance().speakText(
                                text, SPSettingUtils.getTtsLocalCount(context));
                    } else {
                        AudioUtils.getInstance().speakText(
                                text, SPSettingUtils.getTtsLocalCount(context));
                    }
                }
            } else if (type == TTS_TYPE_NOTI_SOS) {
                if (SPSettingUtils.getTtsIsNotificationSpeak(context)) {
                    if (XunFeiUtil.checkSpeechServiceInstalled()) {
                        XunFeiUtil.getInstance().speakText(
                                text, SPSettingUtils.getTtsNotiCount(context));
                    } else {
                        AudioUtils.getInstance().speakText(
                                text, SPSettingUtils.getTtsNotiCount(context));
                    }
                }
            } else if (type == TTS_TYPE_PLATFORM) {
                if (SPSettingUtils.getTtsIsPlatFormSpeak(context)) {
                    if (XunFeiUtil.checkSpeechServiceInstalled()) {
                        XunFeiUtil.getInstance().speakText(
                                text, SPSettingUtils.getTtsPlatformCount(context));
                    } else {
                        AudioUtils.getInstance().speakText(
                                text, SPSettingUtils.getTtsPlatformCount(context));
                    }
                }
            } else if (type == TTS_TYPE_CUSTOM) {
                // The custom type ignores the per-trigger switches and always speaks once.
                if (XunFeiUtil.checkSpeechServiceInstalled()) {
                    XunFeiUtil.getInstance().speakText(
                            text, 1);
                } else {
                    AudioUtils.getInstance().speakText(
                            text, 1);
                }
            }

        } else {
            Logger.d(TAG, "speakText TtsDisabled");
        }
    }

    /**
     * 语音合成，按指定次数播报
     *
     * @param text
     * @param count
     */
    public static void speakText(String text, int count) {
        if (XunFeiUtil.checkSpeechServiceInstalled()) {
            XunFeiUtil.getInstance().speakText(
                    text, count);
        } else {
            AudioUtils.getInstance().speakText(
                    text, count);
        }

    }

    /**
     * 初始化TTS
     * 包含AudioManager和科大讯飞
     *
     * @param context
     */
    public static void initTTs(Context context) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                if (SPSettingUtils.getTtsEnable(context)) {
                    if (XunFeiUtil.checkSpeechServiceInstalled()) {
                        try {
                            XunFeiUtil.getInstance().initTTs(context);
                        } catch (Exception e) {
                            Logger.e(TAG, "XunFeiUtil Exception:" + e.getMessage());
                            UIThreadDispatcher.dispatch(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(context, "语音播报异常，需要手动重启恢复",
                                            Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    } else {
                        AudioUtils.getInstance().initTTs(context);
                    }
                }
            }
        }).start();
    }

    /**
     * 释放TTS
     * 包含AudioManager和科大讯飞
     */
    public static void releaseTTS() {
        if (XunFeiUtil.checkSpeechServiceInstalled()) {
            XunFeiUtil.getInstance().release();
        } else {
            AudioUtils.getInstance().release();
        }
    }

    /**
     * Returns true when the feature is blocked: an empty NVR URL disables the given view and shows
     * a toast. A non-empty URL returns false and leaves the view untouched.
     */
    public static boolean checkNVR(Context context, View view) {
        String nvr = SPSettingUtils.getNVRUrl(context);
        Logger.i(TAG, "unRgisterExit getNVRUrl:" + nvr);
        if (TextUtils.isEmpty(nvr)) {
            view.setEnabled(false);
            Toast.makeText(context, "亲您未开通此功能", Toast.LENGTH_SHORT).show();
            return true;
        }
        return false;
    }

    /**
     * Same polarity as the overload above: true means NVR is unavailable, here decided by the
     * enable setting instead of the URL.
     */
    public static boolean checkNVR(Context context) {
        return !SPSettingUtils.getNVREnable(context);
    }

    /**
     * systemTime must be epoch milliseconds in decimal. Zero or negative values send nothing, and
     * a non-numeric string throws NumberFormatException, which the catch swallows, so the caller
     * gets no error either way.
     */
    public static void sendSetTimeBroadcast(Context context, String systemTime) {
        try {
            long timeMillis = Long.parseLong(systemTime);
            if (timeMillis > 0) {
                Logger.i(TAG, "sendSetTimeBroadcast systemTime:" + systemTime);
                Intent intent = new Intent("android.intent.action.SET_SYSTEM_TIME");
                intent.putExtra("system_time_millis", timeMillis);
                context.sendBroadcast(intent);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 人脸部分
     *
     * @param context
     */
    public static void initFace(Context context) {

    }

    //车牌部分
    public static void initCarRecognizer(Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                initRecognizer(context);
            }
        }).start();

    }

    /**
     * The copy must finish before initPlateRecognition, which reads its model files from the same
     * "pr" folder in external storage.
     */
    private static void initRecognizer(Context context) {
        String assetPath = "pr";
        String sdcardPath = Environment.getExternalStorageDirectory().toString() + File.separator + assetPath;

        FileUtils.copyFilesFromAssets(context, assetPath, sdcardPath);

        PlateRecognizer.getInstance().initPlateRecognition(sdcardPath);
    }


    /**
     * True only when the recognition setting is on and the device model is in
     * WRITELISTED_RECOGNIZE.
     */
    public static boolean isRecognitionMode(Context context) {
        return SPSettingUtils.getRecognitionMode(context) && writeRecognize();
    }

    /**
     * 判断是否包含列表内的手机型号
     *
     * @return true:是   false：否
     */
    public static boolean writeRecognize() {
        List<String> listedModels = Arrays.asList(WRITELISTED_RECOGNIZE);
        for (String listedModel : listedModels) {
            String model = Build.MODEL;
            if (!TextUtils.isEmpty(model) && model.toLowerCase().contains(listedModel.toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    public static boolean isQuickStartLibLinphone() {
        List<String> listedModels = Arrays.asList(QUICK_START_LINPHONE);
        for (String listedModel : listedModels) {
            String model = Build.MODEL;
            if (!TextUtils.isEmpty(model) && model.toLowerCase().contains(listedModel.toLowerCase())) {
                return true;
            }
        }
        return false;
    }


    public static boolean isPTTKey() {
        List<String> listedModels = Arrays.asList(PTT_KEY);
        for (String listedModel : listedModels) {
            String model = Build.MODEL;
            if (!TextUtils.isEmpty(model) && model.toLowerCase().contains(listedModel.toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    public static boolean writeVideoScale() {
        List<String> listedModels = Arrays.asList(TVIDEOSCALE_MONITOR);
        for (String listedModel : listedModels) {
            String model = Build.MODEL;
            if (!TextUtils.isEmpty(model) && model.toLowerCase().contains(listedModel.toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    public static boolean isWriteCard() {
        List<String> listedModels = Arrays.asList(WRITELISTED_MONITOR);
        for (String listedModel : listedModels) {
            String model = Build.MODEL;
            if (!TextUtils.isEmpty(model) && model.toLowerCase().contains(listedModel.toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    public static boolean isVideoCall() {
        List<String> listedModels = Arrays.asList(VIDEO_CALL);
        for (String listedModel : listedModels) {
            String model = Build.MODEL;
            if (!TextUtils.isEmpty(model) && model.toLowerCase().contains(listedModel.toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    public static boolean isCameraConfig() {
        List<String> listedModels = Arrays.asList(CAMERA_CONFIG);
        for (String listedModel : listedModels) {
            String model = Build.MODEL;
            if (!TextUtils.isEmpty(model) && model.toLowerCase().contains(listedModel.toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    public static boolean isWriteSetting() {
        List<String> listedModels = Arrays.asList(WRITELISTED_SETTING);
        for (String listedModel : listedModels) {
            String model = Build.MODEL;
            if (!TextUtils.isEmpty(model) && model.toLowerCase().contains(listedModel.toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true unconditionally. coverDeleteFile and checkUploadSceneFile test it first and
     * return before doing any work.
     */
    public static boolean isMobile() {
        return true;
    }

    public static boolean isHorzLayout() {
        List<String> listedModels = Arrays.asList(WRITELISTED_HORIZONTAL);
        for (String listedModel : listedModels) {
            String model = Build.MODEL;
            if (!TextUtils.isEmpty(model) && model.toLowerCase().contains(listedModel.toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Logs the model once per list entry checked. The extra equals test keeps the exact model
     * "D60" out, which the entry "D6" would otherwise match. A model such as "D60X" still matches
     * through "D6".
     */
    public static boolean isHaveKey() {
        List<String> listedModels = Arrays.asList(WRITELISTED_HAVEKEY);
        for (String listedModel : listedModels) {
            String model = Build.MODEL;
            Logger.i(TAG, "isHaveKey model:" + model);
            if (!TextUtils.isEmpty(model) && model.toLowerCase().contains(listedModel.toLowerCase()) && !model.equals("D60")) {
                return true;
            }
        }
        return false;
    }

    public static boolean isLaser() {
        List<String> listedModels = Arrays.asList(TABLAT_LASER);
        for (String listedModel : listedModels) {
            String model = Build.MODEL;
            if (!TextUtils.isEmpty(model) && model.toLowerCase().contains(listedModel.toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    public static boolean isPlayerMonitor() {
        List<String> listedModels = Arrays.asList(PLAYER_MONITOR);
        for (String listedModel : listedModels) {
            String model = Build.MODEL;
            if (!TextUtils.isEmpty(model) && model.toLowerCase().contains(listedModel.toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    public static boolean isPlayerRecord() {
        List<String> listedModels = Arrays.asList(PLAYER_RECORD);
        for (String listedModel : listedModels) {
            String model = Build.MODEL;
            if (!TextUtils.isEmpty(model) && model.toLowerCase().contains(listedModel.toLowerCase())) {
                return true;
            }
        }
        return false;
    }


    public static boolean isMapFragment() {
        List<String> listedModels = Arrays.asList(WRITELISTED_MAP);
        for (String listedModel : listedModels) {
            String model = Build.MODEL;
            if (!TextUtils.isEmpty(model) && model.toLowerCase().contains(listedModel.toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    public static boolean isZXing0() {
        List<String> listedModels = Arrays.asList(WRITELISTED_ZXING_0);
        for (String listedModel : listedModels) {
            String model = Build.MODEL;
            if (!TextUtils.isEmpty(model) && model.toLowerCase().contains(listedModel.toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    public static boolean isQRResolution() {
        List<String> listedModels = Arrays.asList(WRITELISTED_QR_RESO);
        for (String listedModel : listedModels) {
            String model = Build.MODEL;
            if (!TextUtils.isEmpty(model) && model.toLowerCase().contains(listedModel.toLowerCase())) {
                return true;
            }
        }
        return false;
    }


    public static boolean isUpdataVersion() {
        List<String> listedModels = Arrays.asList(WRITELISTED_UPDATA);
        for (String listedModel : listedModels) {
            String model = Build.MODEL;
            Logger.i(TAG, "isUpdataVersion model:" + model);
            if (!TextUtils.isEmpty(model) && model.toLowerCase().contains(listedModel.toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    public static boolean isLayout240() {
        List<String> listedModels = Arrays.asList(WRITELISTED_240);
        for (String listedModel : listedModels) {
            String model = Build.MODEL;
            if (!TextUtils.isEmpty(model) && model.toLowerCase().contains(listedModel.toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    public static boolean isLayoutV240() {
        List<String> listedModels = Arrays.asList(WRITELISTED_V240);
        for (String listedModel : listedModels) {
            String model = Build.MODEL;
            Logger.i(TAG, "isLayoutV240 model:" + model);
            if (!TextUtils.isEmpty(model) && model.toLowerCase().contains(listedModel.toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    public static boolean isSpeakOn() {
        List<String> listedModels = Arrays.asList(CALL_SPEAKER);
        for (String listedModel : listedModels) {
            String model = Build.MODEL;
            if (!TextUtils.isEmpty(model) && model.toLowerCase().contains(listedModel.toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 获取存储位置：外置存储设备返回2，使用外置存储返回1，否则返回系统设置中的值
     *
     * @param context
     * @return
     */
    public static int getExOrInternal(Context context) {
        int index = Settings.System.getInt(context
                .getContentResolver(),
                "memory_location_setting", 0);
        if (DeviceUtil.isExtStorage()) {
            return 2;
        } else if (DeviceUtil.isUseExtStorage()) {
            return 1;
        } else {
            return index;
        }
    }

    /**
     * Starts from the primary external storage path. When getExOrInternal returns 1 or 2, the
     * first listed volume whose path lacks "emulated" replaces it. The choice rests on the path
     * alone; the removable and mounted flags are only logged. With index 0, or no such volume, the
     * primary path is returned.
     */
    public static String getSavePath(Context context) {

        String result = Environment.getExternalStorageDirectory().getAbsolutePath();
        int index = getExOrInternal(context);

        ArrayList<StorageBean> storageDatas = StorageUtils.getStorageData(context);

        for (int i = 0; i < storageDatas.size(); i++) {
            boolean isRemovable = storageDatas.get(i).getRemovable();
            boolean isMounted = storageDatas.get(i).getMounted().equalsIgnoreCase(Environment.MEDIA_MOUNTED);
            String path = storageDatas.get(i).getPath();
            Logger.i(TAG, "HelpUtils onCreateView isRemovable:" + isRemovable + " isMounted:" + isMounted + " :path:" + path);
            if ((index == 1 || index == 2) && !path.contains("emulated")) {
                //外置卡路径
                result = path;
                break;
            }
        }
        Logger.i(TAG, "HelpUtils getSavePath result:" + result);
        return result;
    }

    /**
     * Drops the first nine characters of the save path. For "/storage/ABCD-1234", the
     * nine-character "/storage/" prefix goes and "ABCD-1234" is returned, the volume id used by
     * the document URIs below.
     */
    public static String getExternalTrim(Context context) {
        String path = getSavePath(context);
        if (path != null) {
            path = path.substring(9);
        }
        Logger.i(TAG, "HelpUtils getExternalTrim path:" + path);
        return path;
    }

    /**
     * Puts trim in place of the volume id inside the template, giving an external-storage tree URI
     * whose document id is trim plus an encoded colon (%3A), which is the root of that volume.
     */
    public static Uri buildTreeDocumentUri(String trim) {
        String currentId = "content://com.android.externalstorage.documents/tree/0AE7-A3AD%3A".replace("0AE7-A3AD", trim);
        Uri uri1 = Uri.parse(currentId);
        Logger.e(TAG, "HelpUtils buildTreeDocumentUri test uri1 =--" + uri1);
        return uri1;
    }

    /**
     * Builds the same URI as buildTreeDocumentUri.
     */
    public static Uri buildDocumentUri(String trim) {
        String currentId = "content://com.android.externalstorage.documents/tree/0AE7-A3AD%3A".replace("0AE7-A3AD", trim);
        Uri uri1 = Uri.parse(currentId);

        Logger.e(TAG, "HelpUtils buildTreeDocumentUri test uri1 =--" + uri1);
        return uri1;
    }

    /**
     * path must start with a nine-character prefix such as "/storage/"; its remainder becomes the
     * volume id. DocumentFile.fromTreeUri only yields a usable handle if the app has been granted
     * access to that tree.
     */
    public static DocumentFile getDocumentFile(Context context, String path) {
        String s = path.substring(9);
        Uri uri = buildDocumentUri(s);
        DocumentFile pickedDir = DocumentFile.fromTreeUri(context, uri);
        Logger.e(TAG, "HelpUtils buildTreeDocumentUri test path :" + s + " uri:" + uri);
        return pickedDir;
    }

    /**
     * Speaks as the custom type, once, only when the mute-monitor setting is off.
     */
    public static void setMuteSpeakText(Context context, String text) {
        if (!SPSettingUtils.getTtsMuteMonitor(context))
            speakText(context, text, TTS_TYPE_CUSTOM);
    }

    /**
     * new Handler() binds to the calling thread's Looper, so this must be called on a thread that
     * has one, such as the main thread, or the Handler constructor throws.
     */
    public static void handlerDelay(Runnable r, int delay) {
        Handler handler = new Handler();
        handler.postDelayed(r, delay);
    }

    public static void updateRtmpUIForRecord() {
        if (BgVideoService.instance() != null)
            BgVideoService.instance().updateRtmpUIForRecord();
    }

    public static void updateRecogUIForRecord() {
        if (BgVideoService.instance() != null)
            BgVideoService.instance().updateRecogUIForRecord();
    }

    public static boolean isVideoServiceExist() {
        return BgVideoService.instance() != null;
    }

    /**
     * Returns whether a running video service was asked to stop.
     */
    public static boolean closeVideoService() {
        if (BgVideoService.instance() != null) {
            BgVideoService.instance().stopBgVideoService();
            return true;
        } else
            return false;
    }

    //视频服务或UVC相机服务不存在时关闭灯光
    public static void exceptionLight() {
        // The light is closed when either service is absent, not only when both are.
        if ((BgVideoService.instance() == null) || (UvcCameraService.instance() == null))
            Utils.closeLight();
    }

    public static void adjustVideoStart() {
        CheckTypeUtil.checkAnddDirectMonitor(ContextUtil.get(), CheckTypeUtil.TYPE_SEND_AND_RECORD);
    }

    /**
     * Ordering matters: the service is stopped and background processes of the package named by
     * the string resource are killed before killProcess ends this process. Nothing after this call
     * runs.
     */
    public static void closePhoneService(Context context) {
        // 第一步，关闭自己
        context.stopService(new Intent("android.intent.action.MAIN").setClass(
                context, PhoneService.class));
        // 第二步，关闭别人
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        am.killBackgroundProcesses(context.getString(R.string.pacakage_type));
        android.os.Process.killProcess(android.os.Process.myPid());
    }


    /**
     * The label reflects the call-enable setting: single-call intercom when on, voice call when
     * off.
     */
    public static void setCallAndVoice(Context context, TextView audioText) {
        if (SPSettingUtils.getCallEnable(context)) {
            audioText.setText("单呼对讲");
        } else {
            audioText.setText("语音通话");
        }
    }

    /**
     * Returns a 0 to 4 bar level, or -1 when there is neither Wi-Fi nor a mobile or VPN network.
     * On Wi-Fi, calculateSignalLevel with 5 levels maps RSSI to 0 to 4. On mobile, every cell
     * entry overwrites level, so the last recognized entry in getAllCellInfo wins. A null cell
     * list, or entries of no handled type, leave -1.
     */
    public static int getMobileDbm() {
        int level = -1;
        if (isWifi(ContextUtil.get())) {
            WifiManager wifi_service = (WifiManager) ContextUtil.get().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifi_service.getConnectionInfo();
            level = WifiManager.calculateSignalLevel(wifiInfo.getRssi(), 5); // 根据接收到信号能量RSSI
            Logger.i(TAG, "getMobileDbm isWifi level" + level);
        } else if (isMobileCard(ContextUtil.get())) {//获取移动设备 网络强度
            TelephonyManager tm = (TelephonyManager) ContextUtil.get().getSystemService(Context.TELEPHONY_SERVICE);
            List<CellInfo> cellInfoList = tm.getAllCellInfo();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                Log.i("appdemo", "getMobileDbm isMobile cellInfoList:" + cellInfoList);
                if (null != cellInfoList) {
                    for (CellInfo cellInfo : cellInfoList) {
                        if (cellInfo instanceof CellInfoGsm) {
                            CellSignalStrengthGsm cellSignalStrengthGsm = ((CellInfoGsm) cellInfo).getCellSignalStrength();
                            int dbm = cellSignalStrengthGsm.getDbm();
                            level = cellSignalStrengthGsm.getLevel();
                            Logger.i(TAG, "getMobileDbm cellSignalStrengthGsm" + cellSignalStrengthGsm.toString());
                        } else if (cellInfo instanceof CellInfoCdma) {
                            CellSignalStrengthCdma cellSignalStrengthCdma = ((CellInfoCdma) cellInfo).getCellSignalStrength();
                            int dbm = cellSignalStrengthCdma.getDbm();
                            level = cellSignalStrengthCdma.getLevel();
                            Logger.e(TAG, "getMobileDbm cellSignalStrengthCdma" + cellSignalStrengthCdma.toString());
                        } else if (cellInfo instanceof CellInfoWcdma) {
                            // WCDMA cells change level only on API 18 and above; on older versions
                            // the entry leaves level as it was.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                                CellSignalStrengthWcdma cellSignalStrengthWcdma = ((CellInfoWcdma) cellInfo).getCellSignalStrength();
                                int dbm = cellSignalStrengthWcdma.getDbm();
                                level = cellSignalStrengthWcdma.getLevel();
                                Logger.e(TAG, "getMobileDbm cellSignalStrengthWcdma" + cellSignalStrengthWcdma.toString());
                            }
                        } else if (cellInfo instanceof CellInfoLte) {
                            CellSignalStrengthLte cellSignalStrengthLte = ((CellInfoLte) cellInfo).getCellSignalStrength();
                            int asuLevel = cellSignalStrengthLte.getAsuLevel();
                            int dbm = cellSignalStrengthLte.getDbm();
                            level = cellSignalStrengthLte.getLevel();
                            int timingAdvance = cellSignalStrengthLte.getTimingAdvance();
                            Logger.i(TAG, "getMobileDbm cellSignalStrengthLte.getAsuLevel()\t" + asuLevel);
                            Logger.i(TAG, "getMobileDbm cellSignalStrengthLte.getDbm()\t " + dbm);
                            Logger.i(TAG, "getMobileDbm cellSignalStrengthLte.getLevel()\t " + level);
                            Logger.i(TAG, "getMobileDbm cellSignalStrengthLte.getTimingAdvance()\t " + timingAdvance);
                        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && cellInfo instanceof CellInfoNr) {
                            Log.e("appdemo", "getMobileDbm CellInfoNr");
                            CellSignalStrengthNr cellSignalStrengthNr = (CellSignalStrengthNr) (((CellInfoNr) cellInfo).getCellSignalStrength());
                            int dbm = cellSignalStrengthNr.getDbm();
                            level = cellSignalStrengthNr.getLevel();
                        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && cellInfo instanceof CellInfoTdscdma) {
                            Log.e("appdemo", "getMobileDbm CellInfoTdscdma");
                            CellSignalStrengthTdscdma cellSignalStrengthTdscdma = ((CellInfoTdscdma) cellInfo).getCellSignalStrength();
                            int dbm = cellSignalStrengthTdscdma.getDbm();
                            level = cellSignalStrengthTdscdma.getLevel();
                        }
                    }
                }
            }
        }
        Log.i("appdemo", "getMobileDbm level:" + level);
        return level;
    }

    /**
     * True only for an active Wi-Fi connection. With no active network, getActiveNetworkInfo
     * returns null and the result is false.
     */
    public static boolean isWifi(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo networkINfo = cm.getActiveNetworkInfo();

        return networkINfo != null && networkINfo.getType() == ConnectivityManager.TYPE_WIFI;
    }

    //判断是否有移动网络卡
    public static boolean isMobileCard(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo networkINfo = cm.getActiveNetworkInfo();

        return networkINfo != null && (networkINfo.getType() == ConnectivityManager.TYPE_MOBILE
                || networkINfo.getType() == ConnectivityManager.TYPE_VPN);
    }

    /**
     * With recognition mode on, the command goes to the running video service. If none is running,
     * a preview-only monitor is started and the command retried once after 2000 ms. If the service
     * still does not exist then, the command is dropped. The retry uses handlerDelay, so this must
     * run on a Looper thread.
     */
    public static void recogControl(int type) {
        if (SPSettingUtils.getRecognitionMode(ContextUtil.get())) {
            if (isVideoServiceExist()) {
                BgVideoService.instance().recogControl(type);
            } else {
                CheckTypeUtil.startMonitorOp(ContextUtil.get(), CheckTypeUtil.TYPE_ONLY_PREVIEW);
                handlerDelay(new Runnable() {
                    @Override
                    public void run() {
                        Logger.i(TAG, "HelpUtils recogControl dalay");
                        if (isVideoServiceExist()) {
                            BgVideoService.instance().recogControl(type);
                        }
                    }
                }, 2000);
            }
        } else {
            speakText(ContextUtil.get(), "请先开始识别模式", TTS_TYPE_CUSTOM);
        }
    }


    /**
     * Only messages whose parsed type is 2 look at the topic. Its last "/" segment, for example
     * "123" in "a/b/123", is tested against Utils.pttGroupNum. A hit suppresses the announcement,
     * and a miss turns GlobalVariable.isPlayVoice on. Other messages, or ones that fail to parse,
     * are announced only if isPlayVoice is already true.
     */
    public static void checkVoicePlay(Context context, String topic, String message) {
        ReceiveMessageBean bean = (ReceiveMessageBean) Utils.jsonToObject(ReceiveMessageBean.class, message);
        boolean isPlay = true;
        if (null != bean && 2 == bean.getType()) {
            //判断是接收消息 且是群组消息
            String[] array = topic.split("/");
            if (array != null && Utils.pttGroupNum != null) {
                boolean isEquals = Utils.pttGroupNum.contains(array[array.length - 1]);//true:自己发送的消息
                if (isEquals) {
                    isPlay = false;
                } else {
                    isPlay = true;
                    GlobalVariable.isPlayVoice = true;
                }
            }
        }

        if (isPlay) {
            Logger.i(TAG, "HelpUtils GlobalVariable.isPlayVoice:" + GlobalVariable.isPlayVoice);
            if (GlobalVariable.isPlayVoice) {
                speakText(context, "收到新消息", TTS_TYPE_CUSTOM);
            }
        }
    }

    /**
     * Collects the enabled modes in a fixed order (face compare, face check, car compare) and
     * appends the cancel entry last, only when at least one mode is enabled. With no mode enabled
     * it returns null rather than an empty array, so callers must check for null.
     */
    public static String[] modeChoice(Context mContext) {
        String[] ss = {RecognitionType.FACECOMPARE.Name(), RecognitionType.FACECHECK.Name(),
                RecognitionType.CARCOMPARE.Name(), RecognitionType.FACECANCEL.Name()};
        ArrayList<String> modeList = new ArrayList<>();
        if (SPSettingUtils.getFaceCompareEdiable(mContext)) {
            modeList.add(RecognitionType.FACECOMPARE.Name());
        }
        if (SPSettingUtils.getFaceDetectEdiable(mContext)) {
            modeList.add(RecognitionType.FACECHECK.Name());
        }
        if (SPSettingUtils.getCarCompareEdiable(mContext)) {
            modeList.add(RecognitionType.CARCOMPARE.Name());
        }
        if (modeList.size() > 0) {
            modeList.add(RecognitionType.FACECANCEL.Name());
            return modeList.toArray(new String[modeList.size()]);
        } else {
            return null;
        }
    }

    /**
     * Holds the one repeating reminder; startAlarmManager replaces it and stopAlarmManager clears
     * it.
     */
    private static ScheduledExecutorService scheduler;

    /**
     * Any earlier reminder is shut down first, and shutdown stops a periodic task from running
     * again, so only one reminder is live at a time. The interval comes from settings in minutes
     * and serves as both the first delay and the period: "15" fires at 15, 30, 45 minutes and so
     * on. "0" leaves no reminder, and a non-numeric value is swallowed by the catch with the same
     * result. The int argument is not read.
     */
    public static void startAlarmManager(int type) {
        Logger.i(TAG, "startAlarmManager");
        if (scheduler != null && !scheduler.isShutdown()) {
            scheduler.shutdown();
            scheduler = null;
        }
        String mini = SPSettingUtils.getOtherAlarmTime(ContextUtil.get());
        try {
            int min = Integer.parseInt(mini);

            Logger.i(TAG, "startAlarmManager min:" + min);
            if (min == 0) {
                return;
            }
            scheduler = Executors.newScheduledThreadPool(1);
            scheduler.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    // Sound, vibration and speech run on the UI thread. The speech uses the
                    // platform type, so it also depends on the platform-speak switch and count.
                    UIThreadDispatcher.dispatch(new Runnable() {
                        @Override
                        public void run() {
                            FaceSoundUtils.getInstance().play(3);
                            TipHelp.Vibrate(ContextUtil.get(), new long[]{500, 2000, 800, 1000, 500, 2000}, false);
                            speakText(ContextUtil.get(), "请与驻站联络员联系", TTS_TYPE_PLATFORM);
                        }
                    });

                }
            }, min, min, TimeUnit.MINUTES);
        } catch (Exception e) {
        }

    }

    public static void stopAlarmManager() {
        if (scheduler != null && !scheduler.isShutdown()) {
            scheduler.shutdown();
            scheduler = null;
        }
    }

    //铁路拍照定时器
    private static ScheduledExecutorService railroadTakePicScheduler;
    /**
     * Schedules one task that sets GlobalVariable.Takepic_Dianli back to 0 ten minutes after the
     * call. A new call shuts down the previous executor before creating a fresh one.
     */
    public static void startTakePicScheduler() {
        Logger.i(TAG, "startTakePicScheduler railroadTakePicScheduler");
        if (railroadTakePicScheduler != null && !railroadTakePicScheduler.isShutdown()) {
            railroadTakePicScheduler.shutdown();
            railroadTakePicScheduler = null;
        }
        railroadTakePicScheduler = Executors.newScheduledThreadPool(1);
        railroadTakePicScheduler.schedule(new Runnable() {
                @Override
                public void run() {
                    GlobalVariable.Takepic_Dianli = 0;
                }
            }, 10 , TimeUnit.MINUTES);

    }
    public static void stopTakePicScheduler() {
        if (railroadTakePicScheduler != null && !railroadTakePicScheduler.isShutdown()) {
            railroadTakePicScheduler.shutdown();
            railroadTakePicScheduler = null;
        }
    }

    /**
     * The ping executor is shut down on restart but, unlike the other scheduler fields, never set
     * to null here.
     */
    private static ScheduledExecutorService pingScheduler;

    /**
     * 定时任务启动Ping测试
     */
    public static void startPing() {
        Logger.i(TAG, "startPing");
        if (pingScheduler != null && !pingScheduler.isShutdown()) {
            pingScheduler.shutdown();
        }
        pingScheduler = Executors.newScheduledThreadPool(1);
        ScheduledExecutorService scheduler = pingScheduler;
        scheduler.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                final boolean result = PingUtil.ping("www.baidu.com");
                //检测网络是否可以平通
                UIThreadDispatcher.dispatch(new Runnable() {
                    @Override
                    public void run() {
                        if (!result) {
                            speakText(ContextUtil.get(), "网络不稳定,不能平通", TTS_TYPE_CUSTOM);
                            Toast.makeText(ContextUtil.get(), "网络不稳定不能ping通", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }, 2, 5, TimeUnit.SECONDS);
    }

    /**
     * Each call registers a new MyPhoneStateListener for signal-strength changes; what happens on
     * each update is decided by that class.
     */
    public static void checkStrength() {
        MyPhoneStateListener myphonelister = new MyPhoneStateListener(
                ContextUtil.get());
        TelephonyManager tm = (TelephonyManager) ContextUtil.get().getSystemService(
                Context.TELEPHONY_SERVICE);

        tm.listen(myphonelister, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
    }

    /**
     * Speed is bucketed at 1500, 1000 and 500 into four grades. For example, 1200 is "良" here and
     * "3" in getSpeedLevel; the two methods use the same thresholds.
     */
    public static String getSpeedQuality(long speed) {
        String res;
        if (speed >= 1500) {
            res = "优";
        } else if (speed >= 1000) {
            res = "良";
        } else if (speed >= 500) {
            res = "中";
        } else {
            res = "差";
        }
        return res;
    }

    public static String getSpeedLevel(long speed) {
        String res;
        if (speed >= 1500) {
            res = "4";
        } else if (speed >= 1000) {
            res = "3";
        } else if (speed >= 500) {
            res = "2";
        } else {
            res = "1";
        }
        return res;
    }


    /**
     * Stores one file-operation row locally, stamped with the logged-in user id. The caller
     * supplies the time string and operation type, and nulls are passed through unchanged.
     */
    public static void opFileRecord(String fileName, String time, String opName,
                                  String filePath, String taskId, String optype) {
        FileOpEntity fileOpEntity = new FileOpEntity();
        fileOpEntity.setFileName(fileName);
        fileOpEntity.setOpTime(time);
        fileOpEntity.setOpName(opName);
        fileOpEntity.setOpUserID(SPUtils.getUserId(ContextUtil.get()));
        fileOpEntity.setFilePath(filePath);
        fileOpEntity.setTaskID(taskId);
        fileOpEntity.setOpType(optype);
        ObjectBoxManager.getInstance().addData(fileOpEntity, FileOpEntity.class);
    }

    /**
     * Broadcasts a stop request to whatever receivers listen for this action; no package is set.
     */
    public static void closeOtherApk() {
        Logger.i(TAG, "HelpUtils closeOtherApk");
        Intent closeIntent = new Intent();
        closeIntent.setAction("com.hailian.stop.to.other");
        ContextUtil.get().sendBroadcast(closeIntent);
    }

    /**
     * Snapshots account, server, location and VFS settings into a BusiData and returns it as JSON.
     * companyId is filled from the stored department id and groupId from the stored company id.
     * The JSON includes the token, which is why only its length is logged.
     */
    public static String generateData() {
        Logger.i(TAG, "HelpUtils broadcastData");
        BusiData busiData = new BusiData();
        busiData.setCompanyId(SPUtils.getDepartmentID(ContextUtil.get()));
        busiData.setGroupId(SPUtils.getCompanyId(ContextUtil.get()));
        busiData.setUserId(SPUtils.getUserId(ContextUtil.get()));
        busiData.setToken(SPUtils.getToken(ContextUtil.get()));
        busiData.setServerIp(SPUtils.getServerIp(ContextUtil.get()));
        busiData.setPort(SPUtils.getServerPort(ContextUtil.get()));
        busiData.setUserName(SPUtils.getUserName(ContextUtil.get()));
        busiData.setPosInfo_latitude(SPUtils.getLocationLatitude(ContextUtil.get()));
        busiData.setPosInfo_longitude(SPUtils.getLocationLongitude(ContextUtil.get()));
        busiData.setPosInfo_address(SPUtils.getLocationAddress(ContextUtil.get()));
        busiData.setPosInfo_describe(SPUtils.getLocationDescribe(ContextUtil.get()));
        busiData.setUserAuthNo(SPUtils.getUserAuthNo(ContextUtil.get()));
        busiData.setVfsPort(SPSettingUtils.getVFSPort(ContextUtil.get()));
        busiData.setVfsUrl(SPSettingUtils.getVFSUrl(ContextUtil.get()));
        busiData.setUserColor(SPUtils.getUserColor(ContextUtil.get()));
        Gson gson = new Gson();
        String data = gson.toJson(busiData);
        // 数据中含有token，不输出原文
        Logger.i(TAG, "DataUtils broadcastData data length:" + data.length());
        return data;
    }

    /**
     * Sends the generateData JSON only to the package set on the intent.
     */
    public static void broadcastData() {
        String data = generateData();
        Logger.i(TAG, "DataUtils broadcastData to other apk");
        Intent apkIntent = new Intent();
        apkIntent.setAction("com.hailian.data.notify");
        apkIntent.putExtra("data", data);
        apkIntent.setPackage("com.bradalor.operationsupervision");
        ContextUtil.get().sendBroadcast(apkIntent);
    }

    /**
     * The package is restricted only on API 26 and above, where most implicit broadcasts are no
     * longer delivered to manifest receivers. Older versions send it implicitly.
     */
    public static void broadcastFilePathToRepair(String path) {
        Intent apkIntent = new Intent();
        apkIntent.setAction("com.hailian.recoed.finish");
        apkIntent.putExtra("path", path);
        if (Build.VERSION.SDK_INT >= 26) {
            apkIntent.setPackage("com.bradalor.operationsupervision");
        }
        ContextUtil.get().sendBroadcast(apkIntent);
    }

    /**
     * Branch order decides the action. If recording is already running nothing changes. Preview or
     * photo modes are closed first and recording starts 1000 ms later, giving the close time to
     * complete. An active video call is left alone. A plain monitor switches to local recording.
     * Any other state starts recording at once. LocalIsRun is set to 1 in every branch.
     */
    public static void opRecord(){
        if (GlobalVariable.ONLY_RECORD || GlobalVariable.SEND_AND_RECORD) {
            Logger.i("HelpUtils","MsgType :DaVideoS ONLY_RECORD or GlobalVariable.SEND_AND_RECORD");
        } else if (GlobalVariable.ONLY_PREVIEW || GlobalVariable.TAKING_PIC|| GlobalVariable.TAKING_TEST_PIC) {
            UIThreadDispatcher.dispatch(new Runnable() {
                @Override
                public void run() {
                    Logger.i("HelpUtils","MsgType :DaVideoS ONLY_PREVIEW");
                    CheckTypeUtil.closeMonitorOp(ContextUtil.get(),false);
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            CheckTypeUtil.startMonitorOp(ContextUtil.get(), CheckTypeUtil.TYPE_ONLY_RECORD);
                        }
                    },1000);
                }
            });
        }else if(GlobalVariable.CALL_VIDEO){
            Logger.i("HelpUtils","MsgType :DaVideoS CALL_VIDEO is run");
        }
        else if(GlobalVariable.ONLY_MONITOR){
            Logger.i("HelpUtils","MsgType :DaVideoS ONLY_MONITOR");
            UIThreadDispatcher.dispatch(new Runnable() {
                @Override
                public void run() {
                    RtmpUtils.switchDynamicLocalRecord();
                }
            });

        }
        else{
            Logger.i("HelpUtils","MsgType :DaVideoS CALL_VIDEO is last else");
            UIThreadDispatcher.dispatch(new Runnable() {
                @Override
                public void run() {
                    CheckTypeUtil.startMonitorOp(ContextUtil.get(), CheckTypeUtil.TYPE_ONLY_RECORD);
                }
            });
        }

        GlobalVariable.LocalIsRun = 1;
    }

    public static void cleanFsAccount() {
    }

    /**
     * Tracks whether startGpsLocation has started location updates, so the next start stops them
     * first.
     */
    public static boolean isGpsStarted = false;

    /**
     * Acts only when isGpsStartAndStop holds. A running location service is stopped and restarted,
     * then checked after 2000 ms; if it is not running yet, the service is started instead.
     */
    public static void startGpsLocation() {
        if (isGpsStarted) {
            stopGpsLocation();
        }
        if (isGpsStartAndStop()) {
            if (LocationService.instance() != null) {
                LocationService.instance().startLocation();
                isGpsStarted = true;
                Logger.i(TAG, "Location KeepAliveReceiver [BDAbstractLocationListener] startGpsLocation:" + LocationService.instance().isBDLocRun);
                //延时检查定位是否有结果，没有则改用系统定位
                UIThreadDispatcher.dispatchDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // If no fix arrived by the check, the system GPS location is uploaded
                        // instead. Otherwise the flag is cleared for the next round, and the
                        // system location is still used when the stored latitude is "0" or on
                        // every second successful round. With a real latitude, bdCount goes 0 to 1
                        // on one round, and the next round uploads the system fix and resets it to
                        // 0.
                        if (!LocationService.instance().isBDLocRun) {
                            LocationService.instance().gpsUpload(LocationService.instance().androidGpsLocation());
                            LocationService.instance().checkGPSOpen(ContextUtil.get());
                        } else {
                            LocationService.instance().isBDLocRun = false;
                            Logger.i(TAG, "Location KeepAliveReceiver [BDAbstractLocationListener] startGpsLocation gps true" + SPUtils.getLocationLatitude(ContextUtil.get()));
                            if ("0".equals(SPUtils.getLocationLatitude(ContextUtil.get())) || bdCount >= 1) {
                                LocationService.instance().gpsUpload(LocationService.instance().androidGpsLocation());
                                LocationService.instance().checkGPSOpen(ContextUtil.get());
                                bdCount = 0;
                            } else {
                                bdCount++;
                            }
                        }
                    }
                }, 2000);

            } else if(SPSettingUtils.getLocationSwitch(ContextUtil.get())){
                Logger.i(TAG, "Location KeepAliveReceiver [BDAbstractLocationListener] startService ");
                Intent locIntent = new Intent(ContextUtil.get(), LocationService.class);
                ContextUtil.get().startService(locIntent);
            }
        }
    }

    /**
     * Only stops when the same conditions that allow starting hold, so after the settings change a
     * running location can be left on.
     */
    public static void stopGpsLocation() {
        if (isGpsStartAndStop() && LocationService.instance() != null) {
            LocationService.instance().stopLocation();
            isGpsStarted = false;
            Logger.i(TAG, "Location [BDAbstractLocationListener]  KeepAliveReceiver stopGpsLocation");
        }
    }

    /**
     * True when the location type is "GPSGRID" or "GPS" and the server location interval is at
     * least 60. The interval must be numeric text, because parseInt throws on anything else.
     */
    public static boolean isGpsStartAndStop() {
        boolean isclose = "GPSGRID".equals(SPSettingUtils.getLocationType(ContextUtil.get())) || "GPS".equals
                (SPSettingUtils.getLocationType(ContextUtil.get()));
        boolean isTime = Integer.parseInt(SPUtils.getSerLocationTime(ContextUtil.get())) >= 60;
        return isclose && isTime;
    }

    /**
     * Copies the server location interval into the UDP alarm time setting; the same numeric-text
     * rule applies.
     */
    public static void adjustGpsTime() {
        SPSettingUtils.setUdpAlarmTime(Integer.parseInt(SPUtils.getSerLocationTime(ContextUtil.get())));
    }


    /**
     * Reads the serving cell id and area code, using the CDMA cell layout for CDMA phones and the
     * GSM one otherwise. Only the GSM branch shows the values in a toast. Exceptions propagate to
     * the caller, as the signature declares.
     */
    public static void getMobileInfo() throws Exception {
        TelephonyManager mTelephonyManager = (TelephonyManager) ContextUtil.get().getSystemService(Context.TELEPHONY_SERVICE);
        CellLocation cellLocation = mTelephonyManager.getCellLocation();
        int cid;
        int lac;
        if (mTelephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA) {//CDMA网络
            CdmaCellLocation cdmaCellLocation = (CdmaCellLocation) cellLocation;
            cid = cdmaCellLocation.getBaseStationId();
            lac = cdmaCellLocation.getNetworkId();
            Logger.i(TAG, "HelpUtils getMobileInfo CDMA cid:" + cid + " lac:" + lac);
        } else {//GSM网络
            GsmCellLocation gsmCellLocation = (GsmCellLocation) cellLocation;
            cid = gsmCellLocation.getCid();
            lac = gsmCellLocation.getLac();
            Logger.i(TAG, "HelpUtils getMobileInfo  not CDMAcid:" + cid + " lac:" + lac);
            Toast.makeText(ContextUtil.get(), "cid:" + cid + " lac:" + lac, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns null, not an empty list, when the store is empty. Otherwise it returns the stored
     * punches that belong to the current user within the current company id, plus every punch
     * whose company id equals the stored department id. The result is a new ArrayList, which
     * recordJobBatch needs because it shrinks the list.
     */
    public static List<PatrolPunchEntity> filterOffinePatrol(Context context) {
        if (ObjectBoxManager.getInstance().getStoreCount(PatrolPunchEntity.class) <= 0) {
            return null;
        }
        List<PatrolPunchEntity> allEntities = ObjectBoxManager.getInstance().getAllData(PatrolPunchEntity.class);
        if (null == allEntities || allEntities.size() <= 0) {
            return null;
        }
        List<PatrolPunchEntity> entities = new ArrayList<>();
        for (int i = 0; i < allEntities.size(); i++) {
            if ((allEntities.get(i).getGroupId().equals(SPUtils.getCompanyId(context)) && allEntities.get(i).getUserId().equals(SPUtils.getUserId(context)))
                    || allEntities.get(i).getCompanyId().equals(SPUtils.getDepartmentID(context))) {
                entities.add(allEntities.get(i));
            }
        }
        return entities;
    }

    /**
     * Uploads the list one entry at a time. Each success callback removes the head and calls this
     * method again, so requests never overlap and the list must be mutable. The stored row is
     * deleted only on a 200 with a body; other responses skip it in this pass but keep it stored.
     * A failed request ends the chain, and an unknown patrolType or patch value stops it too.
     */
    public static void recordJobBatch(Context context, List<PatrolPunchEntity> entities) {
        if (null == entities || entities.size() <= 0) {
            return;
        }
        Logger.i(TAG, "HelpUtils recordJobBatch  filterOffinePatrol entities.size():");
        Map<String, String> params = new HashMap<>();
        params.put("userId", SPUtils.getUserId(context));
        params.put("token", SPUtils.getToken(context));
        params.put("groupId", SPUtils.getCompanyId(context));
        params.put("companyId", SPUtils.getDepartmentID(context));
        params.put("siteId", entities.get(0).getSiteId());
        params.put("recordAddr", entities.get(0).getRecordAddr());
        params.put("longitude", entities.get(0).getLongitude());
        params.put("latitude", entities.get(0).getLatitude());
        params.put("checkTime", entities.get(0).getCheckTime());
        // patrolType "0" with patch "0" sends a single patrolNo through recordJob. patrol type "0"
        // with patch "1", and patrolType "1", send the patrolNos list through recordJobBatch.
        if ("0".equals(entities.get(0).getPatrolType())) {
            params.put("patrolType", "0");
            if ("0".equals(entities.get(0).getPatch())) {
                params.put("patrolNo", entities.get(0).getPatrolNo());
                NetManager.getInstance(context).recordJob(params, new ReqCallBack<RequestResult>() {
                    @Override
                    public void onReqSuccess(Response<RequestResult> response) {
                        if (response.code() == 200 && response.body() != null) {
                            ObjectBoxManager.getInstance().deleteData(entities.get(0), PatrolPunchEntity.class);
                        }
                        List<PatrolPunchEntity> subList = entities.subList(0, 1);
                        subList.clear();
                        recordJobBatch(ContextUtil.get(), entities);
                    }

                    @Override
                    public void onReqFailed(String errorMsg) {
                    }
                });
            } else if ("1".equals(entities.get(0).getPatch())) {
                params.put("patrolNos", entities.get(0).getPatrolNos());
                NetManager.getInstance(context).recordJobBatch(params, new ReqCallBack<RequestPatchRuleResult>() {
                    @Override
                    public void onReqSuccess(Response<RequestPatchRuleResult> response) {
                        if (response.code() == 200 && response.body() != null) {
                            ObjectBoxManager.getInstance().deleteData(entities.get(0), PatrolPunchEntity.class);
                        }
                        List<PatrolPunchEntity> subList = entities.subList(0, 1);
                        subList.clear();
                        recordJobBatch(ContextUtil.get(), entities);
                    }

                    @Override
                    public void onReqFailed(String errorMsg) {
                    }
                });
            }
        } else if ("1".equals(entities.get(0).getPatrolType())) {
            params.put("patrolType", "1");
            params.put("patrolNos", entities.get(0).getPatrolNos());
            NetManager.getInstance(context).recordJobBatch(params, new ReqCallBack<RequestPatchRuleResult>() {
                @Override
                public void onReqSuccess(Response<RequestPatchRuleResult> response) {
                    if (response.code() == 200 && response.body() != null) {
                        ObjectBoxManager.getInstance().deleteData(entities.get(0), PatrolPunchEntity.class);
                    }
                    List<PatrolPunchEntity> subList = entities.subList(0, 1);
                    subList.clear();
                    recordJobBatch(ContextUtil.get(), entities);
                }

                @Override
                public void onReqFailed(String errorMsg) {
                }
            });
        }

    }

    /**
     * Keeps a 500 MB reserve and divides the rest by the rate after converting it with /8 and
     * /1100. For rate 8000 and 1500 MB free: 1000 / (1000/1100) = 1100 seconds, which gives
     * "0h18min". Leftover seconds are dropped, and anything from 1 to 59 seconds is shown as
     * "0h1min".
     */
    public static String getRemainRecordTime(int rate) {
        long remainM = MemUtils.getExternalStorageSpace() / 1024 / 1024;
        float sec = (remainM - 500) / ((rate / 8.0f) / 1100);
        int second = Math.round(sec);
        String result;
        if (second <= 0) {
            result = "空间已不足";
        } else {
            long hour = second / 3600;
            long minute = (second - hour * 3600) / 60;
            if (hour == 0 && minute == 0) {
                result = "0h1min";
            } else {
                result = hour + "h" + minute + "min";
            }
        }
        Logger.i(TAG, "HelpUtils getRemainRecordTime remainM:" + remainM + " sec:" + sec + " result:" + result);
        return result;
    }

    /**
     * Runs on its own thread and returns early when isMobile is true or the cover-delete setting
     * is off. When storage is low, it lists the video folder, orders the files with
     * ErgodicCover.sortFiles, and deletes them in that order. It stops as soon as storage is no
     * longer low.
     */
    public static void coverDeleteFile() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (HelpUtils.isMobile()) {
                    return;
                }
                Logger.i(TAG, "HelpUtils coverDeleteFile getCoverDeleteEnable:" + SPSettingUtils.getCoverDeleteEnable(ContextUtil.get()));
                if (!SPSettingUtils.getCoverDeleteEnable(ContextUtil.get())) {
                    return;
                }

                if (CommonUtils.isStorageLow()) {
                    List<FileBean> fileList = new ArrayList<>();
                    String rootFile;
                    int index = HelpUtils.getExOrInternal(ContextUtil.get());
                    // Index 0 uses the public DCIM folder. Indexes 1 and 2 use the folder under
                    // getSavePath.
                    if (index == 0) {//如果是unix的本地储存路径
                        rootFile = Environment.getExternalStoragePublicDirectory
                                (Environment.DIRECTORY_DCIM) + "/Camera/Video";
                    } else {//如果外置卡的本地路径
                        rootFile = HelpUtils.getSavePath(ContextUtil.get()) + "/DCIM/Camera/Video";
                    }
                    List<FileBean> tempList = ErgodicCover.getFiles(rootFile, fileList);
                    List<FileBean> fileBeanList = ErgodicCover.sortFiles(tempList);
                    if (fileBeanList != null) {
                        for (int i = 0; i < fileBeanList.size(); i++) {
                            String path = fileBeanList.get(i).getPath();
                            File file = new File(path);
                            // Index 1 deletes through DocumentUtil without an existence check.
                            // Indexes 0 and 2 use File.delete, and only for files that exist.
                            // Either way a local FileOpEntity row with type "1" is stored, and the
                            // server log entry is sent only while the account online status is 1.
                            if (index == 1) {//如果外置卡的本地路径
                                Context context = ContextUtil.get();
                                hisense.phone.monitor.utils.DocumentUtil.delete(context, file);
                                if (SPUtils.getAccountOnlineStatus(ContextUtil.get()) == 1) {
                                    DataUtils.recordOptLog(com.bradalor.hailianphone.cache.ContextUtil.get(), "录满覆盖", "删除文件",
                                            "在" + Utils.getDateTimeString() + "删除"
                                                    + fileBeanList.get(i).getName());
                                }
                                HelpUtils.opFileRecord(fileBeanList.get(i).getName(),
                                        FileUtil.getDateTimeString(), "录满覆盖",null, null, "1");
                            } else if (file.exists()) {//如果是unix的本地储存路径
                                file.delete();
                                if (SPUtils.getAccountOnlineStatus(ContextUtil.get()) == 1) {
                                    DataUtils.recordOptLog(com.bradalor.hailianphone.cache.ContextUtil.get(), "录满覆盖", "删除文件",
                                            "在" + Utils.getDateTimeString() + "删除"
                                                    + fileBeanList.get(i).getName());
                                }
                                HelpUtils.opFileRecord(fileBeanList.get(i).getName(),
                                        FileUtil.getDateTimeString(), "录满覆盖",null, null, "1");
                            }

                            if (!CommonUtils.isStorageLow()) {
                                return;
                            }
                            Logger.i(TAG, "HelpUtils CoverDeleteFile file path:" + fileBeanList.get(i).getPath()
                                    + " modifyName" + fileBeanList.get(i).getModifyTime());
                        }
                    }
                }
            }
        }).start();
    }

    public static boolean checkNFC() {
        boolean res = ContextUtil.get().getPackageManager().hasSystemFeature("android.hardware.nfc");
        Logger.i(TAG, "HelpUtils checkNFC res = " + res);
        return res;
    }

    /**
     * Reuploads leftovers from scene-upload folders recorded for the current storage index. A
     * folder that is missing or empty has its record deleted; a path that exists but is not a
     * directory keeps its record and adds nothing. The files found are sent in one broadcast to
     * this app's own package, or unrestricted below API 26.
     */
    public static void checkUploadSceneFile() {
        if (HelpUtils.isMobile()) {
            return;
        }
        Logger.i(TAG, "HelpUtils checkUploadSceneFile start check ");
        List<File> fileList = new ArrayList<>();
        int index = getExOrInternal(ContextUtil.get());
        Map<Property, Object> map = new HashMap<>();
        map.put(UploadSceneEntity_.interExterSrorage, String.valueOf(index));
        List<UploadSceneEntity> entities = ObjectBoxManager.getInstance().getListEqualCacheData(UploadSceneEntity.class, map);
        Logger.i(TAG, "HelpUtils checkUploadSceneFile entities: "+entities);
        if (null != entities && entities.size() > 0) {
            for (int i = 0; i < entities.size(); i++) {
                File f = new File(entities.get(i).getDirPath());
                if (f.exists()) {
                    if (f.isDirectory()) {
                        Logger.i(TAG, "HelpUtils checkUploadSceneFile isDirectory: " + f.getAbsolutePath());
                        File[] childFs = f.listFiles();//获取 目录底下的文件
                        if (childFs != null && childFs.length > 0) {
                            for (File cf :
                                    childFs) {
                                fileList.add(cf);
                            }
                        } else {
                            ObjectBoxManager.getInstance().deleteData(entities.get(i), UploadSceneEntity.class);
                            Logger.i(TAG, "HelpUtils checkUploadSceneFile delete dir ,file is null");
                        }
                    }
                } else {
                    //目录都不存在 说明文件都没有
                    ObjectBoxManager.getInstance().deleteData(entities.get(i), UploadSceneEntity.class);
                    Logger.i(TAG, "HelpUtils checkUploadSceneFile delete dir ");
                }
            }
        }
        Logger.i(TAG, "HelpUtils checkUploadSceneFile send broadcast fileList "+fileList);
        if (fileList.size() > 0) {
            //发送广播 某些文件上传
            Logger.i(TAG, "HelpUtils checkUploadSceneFile send broadcast ");
            Intent broadcastOpenUpload = new Intent();
            broadcastOpenUpload.setAction("com.bradalor.hailianphone.START_UPLOAD");
            broadcastOpenUpload.putExtra("uploadType", "some");
            StringBuffer fileNamesString = new StringBuffer();
            StringBuffer selectedFile = new StringBuffer();
            for (int i = 0; i < fileList.size(); i++) {
                String fileName = fileList.get(i).getName();
                String filePath = fileList.get(i).getPath();
                fileNamesString.append(fileName + ";");
                selectedFile.append(fileName + "=" + filePath + ";");
            }
            // Both extras are ';'-joined with the trailing ';' cut off. For files a and b this
            // gives "a;b" and "a=/dir/a;b=/dir/b". The fileList.size() > 0 guard keeps the cut
            // from running on an empty buffer.
            broadcastOpenUpload.putExtra("fileNames", fileNamesString.toString().substring(0, fileNamesString.toString().length() - 1));
            broadcastOpenUpload.putExtra("selectedDirectorFiles", selectedFile.toString().substring(0, selectedFile.toString().length() - 1));
            if (Build.VERSION.SDK_INT >= 26) {
                broadcastOpenUpload.setPackage(ContextUtil.get().getPackageName());
            }
            ContextUtil.get().sendBroadcast(broadcastOpenUpload);
        }
    }

    //指定到铁路
    public static void setRoadString(String road) {
        CommonUtils.setRoadDescribe(ContextUtil.get(), road);
    }

    /**
     * Returns null instead of an empty string, so callers can test a single case.
     */
    public static String readRoadString() {
        String road = CommonUtils.getRoadDescribe(ContextUtil.get());
        if (!TextUtils.isEmpty(road)) {
            return road;
        } else
            return null;
    }

    /**
     * Clears the stored road text only when GlobalVariable.DianLi is 1; otherwise it is kept.
     */
    public static void cleanRoadString() {
        if (GlobalVariable.DianLi == 1) {
            CommonUtils.setRoadDescribe(ContextUtil.get(), null);
        }
    }

    /**
     * Sends the rail data to one receiver package on API 26 and above, and implicitly below that.
     */
    public static void sendbroadcastRailData(String data) {
        Logger.i(TAG, "DataUtils sendbroadcastRailData readRoadString data " + data);
        Intent apkIntent = new Intent();
        apkIntent.setAction("com.hailian.rail.notify.data");
        apkIntent.putExtra("raildata", data);
        if (Build.VERSION.SDK_INT >= 26) {
            apkIntent.setPackage("com.dorlavel.sxshgps_haixin");
        }
        ContextUtil.get().sendBroadcast(apkIntent);
    }

    /**
     * EXTRA_SKIP_UI asks the clock app to set the alarm without showing its screen. If no activity
     * accepts the intent, the exception is logged and the alarm is not created.
     */
    public static void createSysAlarm(Context context, int hour, int min, String message) {
        Intent intent = new Intent(AlarmClock.ACTION_SET_ALARM);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(AlarmClock.EXTRA_HOUR, hour);
        intent.putExtra(AlarmClock.EXTRA_MINUTES, min);
        intent.putExtra(AlarmClock.EXTRA_MESSAGE, message);
        intent.putExtra(AlarmClock.EXTRA_SKIP_UI, true);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            Logger.i(TAG, "helpUtil createSysAlarm");
        }
    }

    /**
     * 通过反射获取系统属性
     *
     * @param property 属性字段
     * @param defaultValue 默认值
     * @return
     */
    public static String getSystemProperty(String property, String defaultValue) {
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method getter = clazz.getDeclaredMethod("get", String.class);
            String value = (String) getter.invoke(null, property);
            if (!TextUtils.isEmpty(value)) {
                return value;
            }
        } catch (Exception e) {
            Logger.i(TAG, "getSystemProperty Exception ："+e.getMessage());
        }
        return defaultValue;
    }

    /**
     * Tells the peer destID that this client's RTMP stream ended (child type "DaRtmpE"). The
     * message carries this user's signaling id, name and the current time in milliseconds,
     * serialized to JSON and sent over SkyEngineKit's connection.
     */
    public static void closeClientRTMP(Context context, String destID) {
        BusiIMInfoBean busiIMInfoBean = new BusiIMInfoBean();
        busiIMInfoBean.setSig("message");
        busiIMInfoBean.setTs(Long.toString(System.currentTimeMillis()));
        busiIMInfoBean.setMsgType("WsOpServerToClient");
        busiIMInfoBean.setChildMsgType("DaRtmpE");
        busiIMInfoBean.setSrcId(SPUtils.getFsUserID(context));
        busiIMInfoBean.setDestId(destID);
        busiIMInfoBean.setUserName(SPUtils.getUserName(context));
        String content = Utils.jsonToString(busiIMInfoBean);
        //返回信息给调度台
        SkyEngineKit.Instance().sendJson(content);
    }

    /**
     * Same envelope as closeClientRTMP, with the child message type supplied by the caller.
     */
    public static void remoteControl(Context context, String destID, String msgType) {
        BusiIMInfoBean busiIMInfoBean = new BusiIMInfoBean();
        busiIMInfoBean.setSig("message");
        busiIMInfoBean.setTs(Long.toString(System.currentTimeMillis()));
        busiIMInfoBean.setMsgType("WsOpServerToClient");
        busiIMInfoBean.setChildMsgType(msgType);
        busiIMInfoBean.setSrcId(SPUtils.getFsUserID(context));
        busiIMInfoBean.setDestId(destID);
        busiIMInfoBean.setUserName(SPUtils.getUserName(context));
        String content = Utils.jsonToString(busiIMInfoBean);
        //返回信息给调动台
        SkyEngineKit.Instance().sendJson(content);
    }

    /**
     * Start counterpart of closeClientRTMP: child type "DaRtmpS" plus the caller's type value.
     */
    public static void startClientRTMP(Context context, String destID, String type) {
        BusiIMInfoBean busiIMInfoBean = new BusiIMInfoBean();
        busiIMInfoBean.setSrcId(SPUtils.getFsUserID(context));
        busiIMInfoBean.setSig("message");
        busiIMInfoBean.setTs(Long.toString(System.currentTimeMillis()));
        busiIMInfoBean.setMsgType("WsOpServerToClient");
        busiIMInfoBean.setType(type);
        busiIMInfoBean.setChildMsgType("DaRtmpS");
        busiIMInfoBean.setDestId(destID);
        busiIMInfoBean.setUserName(SPUtils.getUserName(context));
        String content = Utils.jsonToString(busiIMInfoBean);
        //返回信息给调动台
        SkyEngineKit.Instance().sendJson(content);
    }

    /**
     * Maps an error code from an acknowledgment to a toast posted on the given handler's thread,
     * so the handler must belong to a Looper thread, normally the main one. Code "100023" shows no
     * toast and asks an open group-call screen to retry the talk request. Unknown codes, or a null
     * code, show the generic message with the code appended.
     */
    public static void dealMessageAck(BusiIMInfoBean busiIMInfoBean, Handler handler) {

        String code = busiIMInfoBean.getCode();
        if ("100011".equals(code)) {
            handler.post(() -> Toast.makeText(ContextUtil.get(), "请求SRS创建公共源失败,错误码：" + code, Toast.LENGTH_SHORT).show());
        } else if ("100012".equals(code)) {

            handler.post(() -> Toast.makeText(ContextUtil.get(), "对讲号码（会议号码）不存在或者成员为空,错误码：" + code, Toast.LENGTH_SHORT).show());
        } else if ("100015".equals(code)) {

            handler.post(() -> Toast.makeText(ContextUtil.get(), "对端不在线,错误码：" + code, Toast.LENGTH_SHORT).show());
        } else if ("100014".equals(code)) {

            handler.post(() -> Toast.makeText(ContextUtil.get(), "协商SDP失败,错误码：" + busiIMInfoBean.getCode(), Toast.LENGTH_SHORT).show());
        } else if ("100016".equals(code)) {

            handler.post(() -> Toast.makeText(ContextUtil.get(), "发起创建固定对讲组的成员不在该对讲组里,错误码：" + busiIMInfoBean.getCode(), Toast.LENGTH_SHORT).show());
        } else if ("100021".equals(busiIMInfoBean.getCode())) {
            handler.post(() -> Toast.makeText(ContextUtil.get(), "抢话权失败,可能有更高级别在抢话：" + busiIMInfoBean.getCode(), Toast.LENGTH_SHORT).show());
        } else if ("100022".equals(busiIMInfoBean.getCode())) {
            handler.post(() -> Toast.makeText(ContextUtil.get(), "查找群组信息失败：" + busiIMInfoBean.getCode(), Toast.LENGTH_SHORT).show());
        } else if ("100023".equals(busiIMInfoBean.getCode())) {
            if (VoipCallGroupFragment.instance() != null) {
                VoipCallGroupFragment.instance().recallPTT();
            }
        } else {
            handler.post(() -> Toast.makeText(ContextUtil.get(), "错误码：" + code, Toast.LENGTH_SHORT).show());

        }
    }

    /**
     * Counts successful location rounds in startGpsLocation; it stays between 0 and 1 because
     * reaching 1 causes the reset on the next success.
     */
    private static int bdCount = 0;

    //铁路轨迹部分
    public static void railInfo(int time) {
        if (time == 0) {
            Logger.i(TAG, "Location onLineDataInfo time==0");
            return;
        }
        SxshgpsSDK.getInstance(ContextUtil.get(), new LineDataInfoListener() {
            /**
             * @param lineDataBean wrong_type为100时为线路数据，否则为错误信息
             */
            @Override
            public void onLineDataInfo(LineDataBean lineDataBean) {
                if (lineDataBean != null) {
                    if (lineDataBean.getWrong_type() == 100) {
                        String road = lineDataBean.getLine_name() + "|" + lineDataBean.getDir() + "|K" + lineDataBean.getMileage();
                        setRoadString(road);
                        Logger.i(TAG, "Location onLineDataInfo road:" + road);
                    } else {
                        setRoadString(String.valueOf(lineDataBean.getWrong_msg()));
                        Logger.i(TAG, "Location onLineDataInfo not road:" + lineDataBean.getWrong_msg());
                    }

                } else {
                    Logger.i(TAG, "Location onLineDataInfo  lineDataBean==null");
                }

            }

            @Override
            public void onAlarmLineDataInfo(List<LineDataBean> list) {
            }

        }, Utils.getIMEI(ContextUtil.get()), time * 1000);//时间间隔，单位毫秒
    }

    /**
     * Starts the MQTT service only when an MQTT URL is set and battery saving is off. The connect
     * listener is installed before the start, so the group and personal subscriptions are made on
     * each successful connect.
     */
    public static void startImService(final Context mContext) {
        boolean isBattery = SPSettingUtils.getNeedBatterySaving(mContext);
        Logger.i(TAG, "HelpUtils startImService getMQTTUrl:" + SPSettingUtils.getMQTTUrl(mContext)+" isBattery:"+isBattery);
        if (!TextUtils.isEmpty(SPSettingUtils.getMQTTUrl(mContext)) && !isBattery) {
            IMListenerManager.instance().setIMConncetListerner(new IIMConnectListener() {
                @Override
                public void connectSuccess(IMqttToken asyncActionToken) {
                    MqttServiceUtil.subscribeGroupAndSelf(mContext);
                }
            });
            MqttServiceUtil.startMqttService(mContext);
            SPUtils.getFsUserID(mContext);
        }
    }

    public static void stopImService() {
        MqttServiceUtil.stopMqttService();
    }

    public static boolean isMqttInstance() {
        return MqttServiceUtil.isMqttInstance();
    }

    /**
     * Stops any recording at once, then sends the logout request 5000 ms later from a Handler on
     * the UI thread. Both outcomes end the app the same way as closePhoneService. Only a 200
     * response with result "000" marks the account offline, and only the success path calls
     * PhoneManager.closeManager first.
     */
    public static void protocolAccount(final Context context) {
        if (BgVideoService.instance() != null)
            BgVideoService.instance().forceStopRecord();

        UIThreadDispatcher.dispatch(new Runnable() {
            @Override
            public void run() {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Map<String, String> params = new HashMap<>();
                        params.put("userId", SPUtils.getUserId(context));
                        params.put("groupId", SPUtils.getCompanyId(context));
                        params.put("token", SPUtils.getToken(context));
                        params.put("posInfo_longitude", SPUtils.getLocationLongitude(context));
                        params.put("posInfo_latitude", SPUtils.getLocationLatitude(context));
                        params.put("posInfo_address", SPUtils.getLocationAddress(context));
                        params.put("posInfo_province", SPUtils.getLocationProvince(context));
                        params.put("posInfo_city", SPUtils.getLocationCity(context));
                        params.put("posInfo_district", SPUtils.getLocationDistrict(context));
                        params.put("posInfo_describe", SPUtils.getLocationDescribe(context));
                        NetManager.getInstance(context).logout(params, new ReqCallBack<RequestResult>() {
                            @Override
                            public void onReqSuccess(Response<RequestResult> response) {
                                if (response.code() == 200 && response.body() != null && "000".equals(response.body().getResult())) {
                                    SPUtils.setAccountOnlineStatus(context, 0);
                                }
                                PhoneManager.closeManager();
                                // 第一步，关闭自己
                                context.stopService(new Intent("android.intent.action.MAIN").setClass(
                                        context, PhoneService.class));
                                // 第二步，关闭别人
                                ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                                am.killBackgroundProcesses(context.getString(R.string.pacakage_type));
                                android.os.Process.killProcess(android.os.Process.myPid());
                            }

                            @Override
                            public void onReqFailed(String errorMsg) {
                                // 第一步，关闭自己
                                context.stopService(new Intent("android.intent.action.MAIN").setClass(
                                        context, PhoneService.class));
                                // 第二步，关闭别人
                                ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                                am.killBackgroundProcesses(context.getString(R.string.pacakage_type));
                                android.os.Process.killProcess(android.os.Process.myPid());
                            }
                        });
                    }
                }, 5000);
            }
        });
    }

    public static void stopMonitorNVR(Context context, String destID) {
    }
}
