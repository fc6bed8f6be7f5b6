/*
 * Static helpers that build request parameters from values kept in SPUtils and SPSettingUtils,
 * send them through NetManager, RequestManager or HttpManager, and react in asynchronous
 * ReqCallBack handlers. Most handlers share one pattern: a 200 status with a body whose result is
 * "000" counts as success, other results or statuses show a toast, and onReqFailed shows the error
 * text. getAppSettings copies a server settings bean into local preferences and can start or stop
 * the location service or log the account out when the server address changes. The logout variants
 * send a logout carrying the last stored location and then either tear the app down through quit
 * or updateQuit, which end the process, or hand over to the UI for logout. A bandwidth test loops
 * between downloading a sample file and uploading it on a shared scheduler to measure speed.
 */
package com.bradalor.hailianphone.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.dalsanor.skywebrtc.entity.BusiIMInfoBean;
import com.google.gson.Gson;
import com.zalmevik.hirtc.android.kit.engine.HiCloudRTCBase;
import com.zalmevik.hirtc.android.kit.engine.IHiCloudRTCEngine;
import com.bradalor.hailianphone.PhoneManager;
import com.bradalor.hailianphone.PhonePreferences;
import com.bradalor.hailianphone.PhoneService;
import com.bradalor.hailianphone.R;
import com.bradalor.hailianphone.UIThreadDispatcher;
import com.bradalor.hailianphone.activities.LauncherActivity;
import com.bradalor.hailianphone.activities.PhoneActivity;
import com.bradalor.hailianphone.assistant.AssistantActivity;
import com.bradalor.hailianphone.business.LocationService;
import com.bradalor.hailianphone.business.UpdateService;
import com.bradalor.hailianphone.business.message.MsgDetailActivity;
import com.bradalor.hailianphone.cache.ContextUtil;
import com.bradalor.hailianphone.call.CallIncomingActivity;
import com.bradalor.hailianphone.call.CallMultiActivity;
import com.bradalor.hailianphone.call.CallOutgoingActivity;
import com.bradalor.hailianphone.call.CallReceivedActivity;
import com.bradalor.hailianphone.common.GlobalVariable;
import com.bradalor.hailianphone.download.apk.DownloadService;
import com.bradalor.hailianphone.face.ImageUtils;
import com.bradalor.hailianphone.net.BluRecordTaskEntity;
import com.bradalor.hailianphone.net.BluTaskEntity;
import com.bradalor.hailianphone.net.BusiAppSetBean;
import com.bradalor.hailianphone.net.BusiMessageDetilBean;
import com.bradalor.hailianphone.net.BusiTaskDetail;
import com.bradalor.hailianphone.net.BusiTaskInfoDetail;
import com.bradalor.hailianphone.net.BusiWifiSetting;
import com.bradalor.hailianphone.net.CountingRequestBodyBandTest;
import com.bradalor.hailianphone.net.HttpManager;
import com.bradalor.hailianphone.net.NetManager;
import com.bradalor.hailianphone.net.RequestApkListResult;
import com.bradalor.hailianphone.net.RequestAppSettingResult;
import com.bradalor.hailianphone.net.RequestBluTaskRequest;
import com.bradalor.hailianphone.net.RequestMessDetailResult;
import com.bradalor.hailianphone.net.RequestObjResult;
import com.bradalor.hailianphone.net.RequestSOSRecordResult;
import com.bradalor.hailianphone.net.RequestTaskDetailResult;
import com.bradalor.hailianphone.net.RequestUploadFaceResult;
import com.bradalor.hailianphone.net.RequestWifiSettingResult;
import com.bradalor.hailianphone.net.ResultBean;
import com.bradalor.hailianphone.objectbox.ObjectBoxManager;
import com.bradalor.hailianphone.receivers.BluetoothManager;
import com.bradalor.hailianphone.socket.SocketManager;
import com.bradalor.hailianphone.sqlitedb.NotiTaskDB;
import com.bradalor.hailianphone.upload.UploadService;
import com.bradalor.hailianphone.video.BgVideoService;
import com.bradalor.hailianphone.video.SIPMessageUtil;
import com.bradalor.hailianphone.video.TakePicUtil;
import com.bradalor.mqtt.MQService;

import hiretrofit2.Response;
import hiretrofit2.Retrofit;

import hisense.phone.monitor.utils.CommonUtils;
import hisense.phone.net.ReqCallBack;
import hisense.phone.net.RequestManager;
import hisense.phone.net.RequestResult;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

/**
 * Every member is static, so the public fields act as process-wide state shared by all callers
 * rather than per-object data.
 */
public class DataUtils {

    private static final String TAG = "DataUtils";
    static ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();

    /**
     * Shared scheduler for the bandwidth upload test; brandTestUpload shuts down whichever
     * instance is stored here before creating a new one, so only the most recent schedule keeps
     * repeating.
     */
    public static ScheduledExecutorService scheduler = null;

    public static boolean isPTTGroupEnter = false;
    /**
     * Status strings defaulting to "0"; they share names with the monitor, audioCall, videoCall
     * and upload parameters that reportStatus sends, but reportStatus takes its values as
     * arguments and does not read these fields.
     */
    public static String Monitor = "0";
    public static String AudioCall ="0";
    public static String VideoCall ="0";
    public static String Upload = "0";

    /**
     * Fetches the Wi-Fi list for this terminal and answers the SIP request identified by siptoken
     * to destID. type selects the reply: "GrWlan" gets "GrWlanResp" and, on success, the list is
     * passed to Utils.sendWifiSettings; "DpWlan" only gets "DpWlanResp"; any other type gets no
     * reply at all. Every failure path (rejected result, non-200 status, transport failure) sends
     * the matching reply with CAUSE_FAIL_INTERNET before showing a toast, so for the two known
     * types the requester always hears back once.
     */
    public static void getWifiSetting(final Context mContext, final String destID, final String siptoken, final String type) {
        Map<String, String> params = new HashMap<>();
        params.put("userId", SPUtils.getUserId(mContext));
        params.put("token", SPUtils.getToken(mContext));
        params.put("groupId", SPUtils.getCompanyId(mContext));
        params.put("siptoken", siptoken);
        params.put("termID", Utils.getIMEI(mContext));
        NetManager.getInstance(mContext).getWifiSetting(params, new ReqCallBack<RequestWifiSettingResult>() {
            @Override
            public void onReqSuccess(Response<RequestWifiSettingResult> response) {
                // A 200 status alone is not success; the body's result must also be "000", the
                // success code used across this class except by uploadface, which checks a code of
                // "0".
                if (response.code() == 200 && response.body() != null) {
                    if ("000".equals(response.body().getResult())) {
                        if (type.equals("GrWlan")) {
                            // The success reply goes out before the list is parsed, so the
                            // requester is answered even when the body carries no entries or a
                            // null list.
                            SIPMessageUtil.sendResultResponse(mContext, destID, null, siptoken, "GrWlanResp");
                            if (response.body().getObj() != null) {
                                ArrayList<BusiWifiSetting> wifi = response.body().getObj();
                                // Builds a list of entries each ending in ";" in the form
                                // ssid[,mac[,password]]; e.g. entries (A, m1, p1) and (B, null,
                                // p2) give "A,m1,p1;B;". An entry with a null ssid is skipped
                                // entirely, and a password is appended only when a mac is present.
                                String wifiSettings = "";
                                if (wifi != null && wifi.size() > 0) {
                                    for (int i = 0; i < wifi.size(); i++) {
                                        String ssid = wifi.get(i).getSsid();
                                        String mac = wifi.get(i).getMac();
                                        String password = wifi.get(i).getEntryPasswd();
                                        if (ssid != null) {
                                            wifiSettings = wifiSettings + ssid;
                                            if (mac != null) {
                                                wifiSettings = wifiSettings + ",";
                                                wifiSettings = wifiSettings + mac;
                                                if (password != null) {
                                                    wifiSettings = wifiSettings + ",";
                                                    wifiSettings = wifiSettings + password;
                                                }
                                            }
                                            wifiSettings = wifiSettings + ";";
                                        }
                                    }
                                    Logger.i(TAG, "PhoneActivity wifiSettings: " + wifiSettings);
                                    // Only reached when the list has at least one entry; if every
                                    // entry has a null ssid an empty string is still sent.
                                    Utils.sendWifiSettings(mContext, wifiSettings);
                                }
                            }
                        } else if (type.equals("DpWlan")) {
                            SIPMessageUtil.sendResultResponse(mContext, destID, null, siptoken, "DpWlanResp");
                        }
                    } else {
                        // The server answered but rejected the request; the requester still gets a
                        // failure reply, using the same CAUSE_FAIL_INTERNET cause as a transport
                        // error, so it cannot tell the two apart.
                        if (type.equals("GrWlan")) {
                            SIPMessageUtil.sendResultResponse(mContext, destID, SIPMessageUtil.CAUSE_FAIL_INTERNET, siptoken, "GrWlanResp");
                        } else if (type.equals("DpWlan")) {
                            SIPMessageUtil.sendResultResponse(mContext, destID, SIPMessageUtil.CAUSE_FAIL_INTERNET, siptoken, "DpWlanResp");
                        }
                        // The toast shows the server message followed by the result code in
                        // parentheses, in the form msg(result); the same format recurs in most
                        // handlers below.
                        Toast.makeText(mContext, response.body().getMsg() + "(" + response.body().getResult() + ")", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (type.equals("GrWlan")) {
                        SIPMessageUtil.sendResultResponse(mContext, destID, SIPMessageUtil.CAUSE_FAIL_INTERNET, siptoken, "GrWlanResp");
                    } else if (type.equals("DpWlan")) {
                        SIPMessageUtil.sendResultResponse(mContext, destID, SIPMessageUtil.CAUSE_FAIL_INTERNET, siptoken, "DpWlanResp");
                    }
                    Toast.makeText(mContext, response.message() + "(" + response.code() + ")", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onReqFailed(String s) {
                // Transport-level failure: same failure reply as the rejected case, then the error
                // text is shown as a long toast.
                if (type.equals("GrWlan")) {
                    SIPMessageUtil.sendResultResponse(mContext, destID, SIPMessageUtil.CAUSE_FAIL_INTERNET, siptoken, "GrWlanResp");
                } else if (type.equals("DpWlan")) {
                    SIPMessageUtil.sendResultResponse(mContext, destID, SIPMessageUtil.CAUSE_FAIL_INTERNET, siptoken, "DpWlanResp");
                }
                Toast.makeText(mContext, s, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Relays a SIP message through RequestManager using the token passed in by the caller rather
     * than the stored one; success is silent and only errors surface as toasts.
     */
    public static void sendSipMessage(final Context context, final String token, String callerFrom, String callerTo, String content) {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("callerFrom", callerFrom);
        params.put("callerTo", callerTo);
        params.put("content", content);
        RequestManager.getInstance(context).sendSipMessage(params, new ReqCallBack<RequestResult>() {
            @Override
            public void onReqSuccess(Response<RequestResult> response) {
                if (response.code() == 200 && response.body() != null) {
                    if ("000".equals(response.body().getResult())) {

                    } else {
                        Toast.makeText(context, "" + response.body().getMsg(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Status code and message are concatenated directly, without the msg(code)
                    // layout used by the other handlers.
                    Toast.makeText(context, response.code() + response.message(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onReqFailed(String s) {
                Toast.makeText(context, s, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Reports an SOS event stamped with the current time in milliseconds and the last stored
     * coordinates and address; the outcome is only visible as a toast when something goes wrong.
     */
    public static void getSOSRecord(final Context context) {
        Map<String, String> params = new HashMap<>();
        params.put("token", SPUtils.getToken(context));
        params.put("groupId", SPUtils.getCompanyId(context));
        params.put("userId", SPUtils.getUserId(context));
        params.put("userName", SPUtils.getUserName(context));
        params.put("sos_time", Long.toString(System.currentTimeMillis()));
        params.put("sos_lng", SPUtils.getLocationLongitude(context));
        params.put("sos_lat", SPUtils.getLocationLatitude(context));
        String address = SPUtils.getLocationAddress(context);
        Logger.i(TAG, "getSOSRecord: address:" + address);

        // Strips the stored country and then the province name from the stored address so the
        // server gets the shorter remainder; e.g. "CountryProvinceCity Road" with country
        // "Country" and province "Province" becomes "City Road". String.replace removes every
        // occurrence, not only a leading one.
        if (address.contains(SPUtils.getLocationCountry(context))) {
            address = address.replace(SPUtils.getLocationCountry(context), "");
        }
        if (address.contains(SPUtils.getLocationProvince(context))) {
            address = address.replace(SPUtils.getLocationProvince(context), "");
        }

        params.put("sos_address", address);

        Logger.i(TAG, "getSOSRecord: sos_address:" + address + "country:" + SPUtils.getLocationCountry(context));
        NetManager.getInstance(context).getSOSRecord(params, new ReqCallBack<RequestSOSRecordResult>() {
            @Override
            public void onReqSuccess(Response<RequestSOSRecordResult> response) {
                if (response.code() == 200 && response.body() != null) {
                    if ("000".equals(response.body().getResult())) {

                    } else {
                        Toast.makeText(context, response.body().getMsg() + "(" + response.body().getResult() + ")", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, response.message() + "(" + response.code() + ")", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onReqFailed(String s) {
                Toast.makeText(context, s, Toast.LENGTH_LONG).show();
            }
        });
    }

    public static void getSceneList(Context context) {

    }

    /**
     * Pulls the platform settings for this device model and mirrors them into local preferences,
     * then acts on some of them at once (location service, system camera resolution, server
     * address change). Skipped entirely unless SPSettingUtils.getIsSaveConfig is true. All parsing
     * runs inside one try block, so the first malformed number or null field ends the pass:
     * settings stored before it stay changed, settings after it keep their old values. Moving a
     * line therefore changes which settings survive bad input.
     */
    public static void getAppSettings(final Context context) {
        if (!SPSettingUtils.getIsSaveConfig(context)){
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("token", SPUtils.getToken(context));
        params.put("groupId", SPUtils.getCompanyId(context));
        params.put("userId", SPUtils.getUserId(context));
        // Besides the identity fields, only the device model from Utils.getMobileModel is sent
        // with this request.
        params.put("terminal_model", Utils.getMobileModel(context));
        NetManager.getInstance(context).getAppSettings(params, new ReqCallBack<RequestAppSettingResult>() {
            @Override
            public void onReqSuccess(Response<RequestAppSettingResult> response) {
                if (response.code() == 200 && response.body() != null) {
                    if ("000".equals(response.body().getResult())) {
                        // A successful result with no settings object leaves every local setting
                        // unchanged.
                        if (response.body().getObj() == null) {
                            Logger.i(TAG, "getAppSettings getObj()==null");
                            return;
                        }
                        try {
                            BusiAppSetBean appSetBean = response.body().getObj();
                            // Encoder names are stored as received, with no emptiness check,
                            // unlike the numeric fields that follow.
                            SPSettingUtils.setMonitorAudioEncoder(context, appSetBean.getAudiocode());
                            SPSettingUtils.setMonitorVideoEncoder(context, appSetBean.getVideocode());
                            // An empty string keeps the stored value; only a non-empty value is
                            // parsed and overwrites it. Most numeric settings below use this same
                            // guard.
                            if (!TextUtils.isEmpty(appSetBean.getCoderate())) {
                                SPSettingUtils.setMonitorBitRate(context, Integer.parseInt(appSetBean.getCoderate()));
                            }
                            if (!TextUtils.isEmpty(appSetBean.getFramerate())) {
                                SPSettingUtils.setMonitorFrameRate(context, Integer.parseInt(appSetBean.getFramerate()));
                            }
                            if (!TextUtils.isEmpty(appSetBean.getInfrared())) {
                                SPSettingUtils.setMonitorInfraredLight(context, Integer.parseInt(appSetBean.getInfrared()));
                            }
                            if (!TextUtils.isEmpty(appSetBean.getPack())) {
                                SPSettingUtils.setMonitorChunkSize(context, Integer.parseInt(appSetBean.getPack()));
                            }
                            // When Utils.isD5Device or isD8Device is true only QVGA, VGA and 720P
                            // are accepted and anything else, such as "1080P", is stored as
                            // "720P"; other devices also accept "1080P". getResolution() is
                            // compared without a null check, so a null value throws and lands in
                            // the NullPointerException catch, skipping all later settings.
                            if (Utils.isD5Device()  || Utils.isD8Device()) {
                                if (!appSetBean.getResolution().equals("QVGA") && !appSetBean.getResolution().equals("VGA") && !appSetBean.getResolution().equals("720P")) {
                                    SPSettingUtils.setMonitorRelotion(context, "720P");
                                } else {
                                    SPSettingUtils.setMonitorRelotion(context, appSetBean.getResolution());
                                }
                            } else {
                                if (!appSetBean.getResolution().equals("QVGA") && !appSetBean.getResolution().equals("VGA") && !appSetBean.getResolution().equals("720P") && !appSetBean.getResolution().equals("1080P")) {
                                    SPSettingUtils.setMonitorRelotion(context, "720P");
                                } else {
                                    SPSettingUtils.setMonitorRelotion(context, appSetBean.getResolution());
                                }

                                // On devices outside that check, a 720P or 1080P value is also
                                // written to the system setting "RESOLUTION", but only when
                                // HelpUtils.isWriteSetting returns true; QVGA, VGA or an empty
                                // value leave the system setting untouched.
                                String relo = appSetBean.getResolution();
                                if (!TextUtils.isEmpty(relo) && !relo.equals("QVGA") && !relo.equals("VGA")) {
                                    if (relo.equals("720P")) {
                                        if (HelpUtils.isWriteSetting()) {
                                            try {
                                                Settings.System.putString(context.getContentResolver(), "RESOLUTION", "720P");
                                            } catch ( IllegalArgumentException e ) {

                                            }

                                        }

                                    } else if (relo.equals("1080P")) {
                                        if (HelpUtils.isWriteSetting()) {
                                            try {
                                                Settings.System.putString(context.getContentResolver(), "RESOLUTION", "1080P");
                                            } catch (IllegalArgumentException e) {
                                                Logger.i(TAG, "DataUtils getResolution exception: " + e.getMessage());
                                            }

                                        }

                                    }
                                }
                            }
                            // Monitor camera rotation, stored only when the field is non-empty.
                            if (!TextUtils.isEmpty(appSetBean.getRotate())) {
                                SPSettingUtils.setCameraAngel(context, Integer.parseInt(appSetBean.getRotate()));
                            }

                            // Video-call settings follow; the call resolution is stored exactly as
                            // given, without the clamping applied to the monitor resolution above.
                            SPSettingUtils.setAudioCallEncoder(context, appSetBean.getCallaudiocode());
                            SPSettingUtils.setVideoCallEncoder(context, appSetBean.getCallvideocode());
                            if (!TextUtils.isEmpty(appSetBean.getCallcoderate())) {
                                SPSettingUtils.setVideoCallBitRate(context, Integer.parseInt(appSetBean.getCallcoderate()));
                            }
                            if (!TextUtils.isEmpty(appSetBean.getCallframerate())) {
                                SPSettingUtils.setVideoCallFrameRate(context, Integer.parseInt(appSetBean.getCallframerate()));
                            }
                            if (!TextUtils.isEmpty(appSetBean.getCallinfrared())) {
                                SPSettingUtils.setVideoCallInfraredLight(context, Integer.parseInt(appSetBean.getCallinfrared()));
                            }
                            SPSettingUtils.setVideoCallRelotion(context, appSetBean.getCallresolution());

                            Logger.i(TAG, "getAppSettings DataUtils MonitorCameraAngel:" + appSetBean.getRotate());
                            // Maps the stored call resolution to a lower-case preferred video size
                            // ("QVGA" to "qvga", "VGA" to "vga", "720P" to "720p"); "1080P" or any
                            // other value leaves the preferred size unchanged, but the preset is
                            // still switched to "custom".
                            String relo = SPSettingUtils.getVideoCallRelotion(context);
                            if (relo.equals("QVGA")) {
                                SPUtils.setCallPreferedVideoSize(context,"qvga");
                            } else if (relo.equals("VGA")) {
                                SPUtils.setCallPreferedVideoSize(context,"vga");
                            } else if (relo.equals("720P")) {
                                SPUtils.setCallPreferedVideoSize(context,"720p");
                            }
                            PhonePreferences.instance();
                            SPUtils.setCallVideoPreset(context,"custom");
                            // Call camera rotation, stored only when present.
                            if (!TextUtils.isEmpty(appSetBean.getCallrotate())) {
                                SPSettingUtils.setVideoCameraAngel(context, Integer.parseInt(appSetBean.getCallrotate()));
                            }
                            Logger.i(TAG, "getAppSettings DataUtils VideoCameraAngel:" + appSetBean.getCallrotate());
                            if (!TextUtils.isEmpty(appSetBean.getCallvideocamera())) {
                                Log.d(TAG, "getAppSettings() Callvideocamera:" + appSetBean.getCallvideocamera());
                                // The server counts cameras from 1 while the stored id counts from
                                // 0, so "2" is stored as 1. If the RTC engine reports one camera
                                // or none, the id is then forced back to 0, overriding the value
                                // just written.
                                SPSettingUtils.setVideoCameraId(context, Integer.parseInt(appSetBean.getCallvideocamera()) - 1);
                                HiCloudRTCBase.IDeviceCollection collection = IHiCloudRTCEngine.sharedInstance(ContextUtil.get()).getCameraDevicesList();
                                int cameraNumber = collection.getCount();
                                if (cameraNumber <= 1) {
                                    SPSettingUtils.setVideoCameraId(context, 0);

                                }

                            }

                            // Snapshot resolution is stored as received; the snapshot upload cycle
                            // only when non-empty.
                            SPSettingUtils.setSnapShotRelotion(context, appSetBean.getPicresolution());
                            if (!TextUtils.isEmpty(appSetBean.getPicinterval())) {
                                SPSettingUtils.setSnapShotUploadCycle(context, Integer.parseInt(appSetBean.getPicinterval()));
                            }
                            // These three speech flags call equals on the bean value itself, so a
                            // null field throws and ends the settings pass; only an exact "1"
                            // enables each one.
                            if (appSetBean.getSosnotify().equals("1")) {
                                SPSettingUtils.setTtsIsNotificationSpeak(context, true);
                            } else {
                                SPSettingUtils.setTtsIsNotificationSpeak(context, false);
                            }
                            if (appSetBean.getSosterm().equals("1")) {
                                SPSettingUtils.setTtsIsLocalSpeak(context, true);
                            } else {
                                SPSettingUtils.setTtsIsLocalSpeak(context, false);
                            }
                            if (appSetBean.getPlatnotify().equals("1")) {
                                SPSettingUtils.setTtsIsPlatFormSpeak(context, true);
                            } else {
                                SPSettingUtils.setTtsIsPlatFormSpeak(context, false);
                            }
                            // Location interval is stored as received here and again with the same
                            // value after the location switch below.
                            SPUtils.setSerLocationTime(context, appSetBean.getLocinterval());
                            // Location type mapping: "Combination" becomes "GPSGRID", "GPS" stays
                            // "GPS", and every other value, including an empty string, becomes
                            // "GRID".
                            if (appSetBean.getLoctype().equals("Combination")) {
                                SPSettingUtils.setLocationType(context, "GPSGRID");
                            } else if (appSetBean.getLoctype().equals("GPS")) {
                                SPSettingUtils.setLocationType(context, "GPS");
                            } else {
                                SPSettingUtils.setLocationType(context, "GRID");
                            }
                            // A locflag of "1" turns location on and starts LocationService when
                            // no instance exists, but only while GlobalVariable.TEST_BATTERY is 0;
                            // with any other TEST_BATTERY value neither the switch nor the service
                            // changes. Any other locflag turns location off, stops a running
                            // service and shows a toast.
                            if (appSetBean.getLocflag().equals("1")) {
                                if (GlobalVariable.TEST_BATTERY == 0) {
                                    SPSettingUtils.setLocationSwitch(context, true);
                                    if (LocationService.instance() == null) {
                                        Intent locIntent = new Intent(context, LocationService.class);
                                        context.startService(locIntent);
                                    }
                                }


                            } else {
                                SPSettingUtils.setLocationSwitch(context, false);
                                if (LocationService.instance() != null) {
                                    Intent locIntent = new Intent(context, LocationService.class);
                                    context.stopService(locIntent);

                                    Toast.makeText(context, "定位关闭", Toast.LENGTH_SHORT).show();
                                }

                            }
                            SPUtils.setSerLocationTime(context, appSetBean.getLocinterval());
                            if (!TextUtils.isEmpty(appSetBean.getLocprecision())) {
                                SPSettingUtils.setLocationAccuracy(context, Integer.parseInt(appSetBean.getLocprecision()));
                            }
                            // Watermark and PTT auto-enter also compare on the bean side, so they
                            // need non-null values; anything other than "0" enables them.
                            if (appSetBean.getWatermark().equals("0")) {
                                SPSettingUtils.setWaterEnable(context, false);
                            } else {
                                SPSettingUtils.setWaterEnable(context, true);
                            }
                            if (appSetBean.getPttenter().equals("0")) {
                                SPSettingUtils.setPTTGroupAutoEnter(context, false);
                            } else {
                                SPSettingUtils.setPTTGroupAutoEnter(context, true);
                            }
                            // From here most flags use "0".equals(...), so they are off only for
                            // an exact "0" and a null field turns them on instead of throwing.
                            if ("0".equals(appSetBean.getTtsenable())) {
                                SPSettingUtils.setTtsEnable(context, false);
                            } else {
                                SPSettingUtils.setTtsEnable(context, true);
                            }
                            // Local saving of monitor video is always switched off here, whatever
                            // the server sends.
                            SPSettingUtils.setMonitorSaveLocal(context, false);
                            if ("0".equals(appSetBean.getCalllocalrecord())) {
                                SPSettingUtils.setVideoCallSave(context, false);
                            } else {
                                SPSettingUtils.setVideoCallSave(context, true);
                            }
                            // Speech repeat counts for platform, local and notification speech;
                            // empty fields keep the previous counts.
                            if (!TextUtils.isEmpty(appSetBean.getPlatnotifycnt())) {
                                SPSettingUtils.setTtsPlatformCount(context, Integer.parseInt(appSetBean.getPlatnotifycnt()));
                            }
                            if (!TextUtils.isEmpty(appSetBean.getSostermcnt())) {
                                SPSettingUtils.setTtsLocalCount(context, Integer.parseInt(appSetBean.getSostermcnt()));
                            }
                            if (!TextUtils.isEmpty(appSetBean.getSosnotifycnt())) {
                                SPSettingUtils.setTtsNotiCount(context, Integer.parseInt(appSetBean.getSosnotifycnt()));
                            }
                            if ("0".equals(appSetBean.getPttenable())) {
                                SPSettingUtils.setPTTKeyEnable(context, false);
                            } else {
                                SPSettingUtils.setPTTKeyEnable(context, true);
                            }
                            Logger.i(TAG, "getAppSettings appSetBean.getPttenable(): " + appSetBean.getPttenable());
                            // Sedentary warning interval, stored only when present; stayAlarm
                            // later reads it back through getWarnSedentary for the type "1"
                            // message.
                            if (!TextUtils.isEmpty(appSetBean.getLocstayinterval())) {
                                SPSettingUtils.setWarnSedentary(context, Integer.parseInt(appSetBean.getLocstayinterval()));
                            }
                            if ("0".equals(appSetBean.getLocattendflag())) {
                                SPSettingUtils.setWorkTimeEdible(context, false);
                            } else {
                                SPSettingUtils.setWorkTimeEdible(context, true);
                            }
                            Logger.i(TAG, "getAppSettings appSetBean.getRecogflag(): " + appSetBean.getRecogflag());
                            // Recognition mode is off only for an exact "0"; null or any other
                            // value turns it on. The face detection and comparison flags below
                            // follow the same rule.
                            if ("0".equals(appSetBean.getRecogflag())) {
                                Logger.i(TAG, "getAppSettings appSetBean.getRecogflag() 111");
                                SPSettingUtils.setRecognitionMode(context, false);
                            } else {
                                Logger.i(TAG, "getAppSettings appSetBean.getRecogflag() 222");
                                SPSettingUtils.setRecognitionMode(context, true);
                            }

                            if ("0".equals(appSetBean.getFacedetect())) {
                                SPSettingUtils.setFaceDetectEdiable(context, false);
                            } else {
                                SPSettingUtils.setFaceDetectEdiable(context, true);
                            }
                            if ("0".equals(appSetBean.getFacematch())) {
                                SPSettingUtils.setFaceCompareEdiable(context, false);
                            } else {
                                SPSettingUtils.setFaceCompareEdiable(context, true);
                            }
                            if ("0".equals(appSetBean.getFacedetectvoice())) {
                                SPSettingUtils.setFaceDetectVolume(context, false);
                            } else {
                                SPSettingUtils.setFaceDetectVolume(context, true);
                            }
                            if ("0".equals(appSetBean.getFacematchvoice())) {
                                SPSettingUtils.setFaceCompareVolume(context, false);
                            } else {
                                SPSettingUtils.setFaceCompareVolume(context, true);
                            }
                            if ("0".equals(appSetBean.getFacepicture())) {
                                SPSettingUtils.setDetectOrignPicEnable(context, false);
                            } else {
                                SPSettingUtils.setDetectOrignPicEnable(context, true);
                            }
                            if ("0".equals(appSetBean.getFacedetecttime())) {
                                SPSettingUtils.setDetectTimeEnable(context, false);
                            } else {
                                SPSettingUtils.setDetectTimeEnable(context, true);
                            }
                            if ("0".equals(appSetBean.getFaceidentitytime())) {
                                SPSettingUtils.setFeatureExtraTimeEnable(context, false);
                            } else {
                                SPSettingUtils.setFeatureExtraTimeEnable(context, true);
                            }
                            if ("0".equals(appSetBean.getFacefuzzydetect())) {
                                SPSettingUtils.setBlurDetectEnable(context, false);
                            } else {
                                SPSettingUtils.setBlurDetectEnable(context, true);
                            }

                            // Face thresholds, collection time and the location and sedentary
                            // distances are stored only when present.
                            if (!TextUtils.isEmpty(appSetBean.getFacedetectvalue1())) {
                                SPSettingUtils.setFacePro1(context, Integer.parseInt(appSetBean.getFacedetectvalue1()));
                            }
                            if (!TextUtils.isEmpty(appSetBean.getFacedetectvalue2())) {
                                SPSettingUtils.setFacePro2(context, Integer.parseInt(appSetBean.getFacedetectvalue2()));
                            }
                            if (!TextUtils.isEmpty(appSetBean.getFacedetectvalue3())) {
                                SPSettingUtils.setFacePro3(context, Integer.parseInt(appSetBean.getFacedetectvalue3()));
                            }
                            if (!TextUtils.isEmpty(appSetBean.getFacethreshold())) {
                                SPSettingUtils.setFaceThreshold(context, Integer.parseInt(appSetBean.getFacethreshold()));
                            }
                            if (!TextUtils.isEmpty(appSetBean.getCollecttime())) {
                                SPSettingUtils.setRecognTime(context, Integer.parseInt(appSetBean.getCollecttime()));
                            }
                            if (!TextUtils.isEmpty(appSetBean.getLocdistance())) {
                                SPSettingUtils.setLocationDistance(context, Integer.parseInt(appSetBean.getLocdistance()));
                            }
                            if (!TextUtils.isEmpty(appSetBean.getLocstaydistance())) {
                                SPSettingUtils.setDistanceSedentary(context, Integer.parseInt(appSetBean.getLocstaydistance()));
                            }
                            // Called after all recognition flags and thresholds above are stored,
                            // so moving it earlier would run it before those values change.
                            HelpUtils.updateRecogUIForRecord();

                            // Unlike the "0" checks above, these flags are on only for an exact
                            // "1", so a null field turns them off.
                            if ("1".equals(appSetBean.getPtttrans())) {
                                SPSettingUtils.setCallEnable(context, true);
                            } else {
                                SPSettingUtils.setCallEnable(context, false);
                            }
                            if (!TextUtils.isEmpty(appSetBean.getLocstaymaxlevel())) {
                                SPSettingUtils.setLevelSedentary(context, appSetBean.getLocstaymaxlevel());
                            }
                            if (!TextUtils.isEmpty(appSetBean.getPicshoot())) {
                                SPSettingUtils.setTakePicNum(context,Integer.parseInt(appSetBean.getPicshoot()));
                            }
                            if ("1".equals(appSetBean.getPlatmonmute())) {
                                SPSettingUtils.setTtsMuteMonitor(context, true);
                            } else {
                                SPSettingUtils.setTtsMuteMonitor(context, false);
                            }
                            if ("1".equals(appSetBean.getVehiclematch())) {
                                SPSettingUtils.setCarCompareEdiable(context, true);
                            } else {
                                SPSettingUtils.setCarCompareEdiable(context, false);
                            }
                            // Switches the bandwidth speed test that brandTestDownload checks
                            // through CommonUtils.getEnableSpeed; equals is called on the bean
                            // value, so null throws here.
                            if (appSetBean.getLocbandflag().equals("1")) {
                                CommonUtils.setEnableSpeed(context, true);
                            } else {
                                CommonUtils.setEnableSpeed(context, false);
                            }
                            // Unlike most settings above, an empty value here resets the stored
                            // value to 0 instead of keeping the previous one; the auto-end time
                            // below works the same way.
                            if (!TextUtils.isEmpty(appSetBean.getRecalarmtime())) {
                                SPSettingUtils.setRecordNotify(context, Integer.parseInt(appSetBean.getRecalarmtime()));
                            } else {
                                SPSettingUtils.setRecordNotify(context, 0);
                            }
                            if (!TextUtils.isEmpty(appSetBean.getRecendtime())) {
                                SPSettingUtils.setRecordAutoEnd(context, Integer.parseInt(appSetBean.getRecendtime()));
                            }else {
                                SPSettingUtils.setRecordAutoEnd(context, 0);
                            }
                            // A server IP that differs from the stored one is saved, announced by
                            // speech and followed by exitAccount, which logs out of the business
                            // server five seconds later. The port check below works the same way,
                            // so a change of both calls exitAccount twice and schedules two
                            // logouts.
                            if (!TextUtils.isEmpty(appSetBean.getWebipcheck())) {
                                if (!appSetBean.getWebipcheck().equals(SPUtils.getServerIp(context))) {
                                    HelpUtils.speakText(context, "有新的服务器IP配置,系统将会退出", HelpUtils.TTS_TYPE_CUSTOM);
                                    SPUtils.setServerIp(context, appSetBean.getWebipcheck());
                                    DataUtils.exitAccount();

                                }
                            }
                            Logger.i(TAG, "getAppSettings aappSetBean.getWebportcheck(): " + appSetBean.getWebportcheck());
                            Logger.i(TAG, "getAppSettings aappSetBean.getServerPort(): " + SPUtils.getServerPort(context));
                            if (!TextUtils.isEmpty(appSetBean.getWebportcheck())) {
                                if (!appSetBean.getWebportcheck().equals(SPUtils.getServerPort(context))) {
                                    Logger.i(TAG, "getAppSettings aappSetBean.getWebportcheck(): 2");
                                    HelpUtils.speakText(context, "有新的服务器端口配置,系统将会退出", HelpUtils.TTS_TYPE_CUSTOM);
                                    SPUtils.setServerPort(context, appSetBean.getWebportcheck());
                                    DataUtils.exitAccount();

                                }
                            }
                            // Upload addresses for video, pictures and audio replace the stored
                            // ones only when non-empty.
                            if (!TextUtils.isEmpty(appSetBean.getStorevideo())) {
                                SPSettingUtils.setUploadVideoAddress(context, appSetBean.getStorevideo());
                            }
                            if (!TextUtils.isEmpty(appSetBean.getStorepic())) {
                                SPSettingUtils.setUploadImgAddress(context, appSetBean.getStorepic());
                            }
                            if (!TextUtils.isEmpty(appSetBean.getStoreaudio())) {
                                SPSettingUtils.setUploadRecordAddress(context, appSetBean.getStoreaudio());
                            }
                            if (!TextUtils.isEmpty(appSetBean.getAntishake())) {
                                SPSettingUtils.setMonitorAntiShake(context, Integer.parseInt(appSetBean.getAntishake()));
                            }
                            if (!TextUtils.isEmpty(appSetBean.getDistortion())) {
                                SPSettingUtils.setMonitorDistortion(context, Integer.parseInt(appSetBean.getDistortion()));
                            }
                            if (!TextUtils.isEmpty(appSetBean.getRecordbitrate())) {
                                // On API level 23 and below the record bit rate is fixed at 2000
                                // whatever the server sends; e.g. a server value of 4000 on API 23
                                // is stored as 2000, while on API 26 it is stored as 4000.
                                if (Build.VERSION.SDK_INT <= 23) {
                                    SPSettingUtils.setRecordBitRate(context, 2000);
                                } else {
                                    SPSettingUtils.setRecordBitRate(context, Integer.parseInt(appSetBean.getRecordbitrate()));
                                }

                            }
                            if (!TextUtils.isEmpty(appSetBean.getRecordformat())) {
                                // The local recording format falls back to 0 on API 23 and below,
                                // or when GlobalVariable.TouKui is 1; otherwise the server value
                                // is parsed and stored.
                                if (Build.VERSION.SDK_INT <= 23 || GlobalVariable.TouKui == 1) {
                                    SPSettingUtils.setLocalFormat(context, 0);
                                } else {
                                    SPSettingUtils.setLocalFormat(context, Integer.parseInt(appSetBean.getRecordformat()));
                                }

                            }

                            // Sync time and record duration go through static setters that take no
                            // Context.
                            if (!TextUtils.isEmpty(appSetBean.getSipSynctime())) {
                                SPSettingUtils.setSipSyncTime(Integer.parseInt(appSetBean.getSipSynctime()));
                            }
                            if (!TextUtils.isEmpty(appSetBean.getRecordtime())) {
                                com.serenegiant.utils.CommonUtils.setRecordDuration(Integer.parseInt(appSetBean.getRecordtime()));
                            }
                            // Each auto-answer flag is written twice, as an int (1 or 0) and as a
                            // boolean, both derived from whether the value is exactly "1".
                            if ("1".equals(appSetBean.getAudioautoanswer())) {
                                SPSettingUtils.setVideoCallAuto(context, 1);
                                SPSettingUtils.setAudioAutoAnswer(context, true);
                            } else {
                                SPSettingUtils.setVideoCallAuto(context, 0);
                                SPSettingUtils.setAudioAutoAnswer(context, false);
                            }
                            if ("1".equals(appSetBean.getVideoautoanswer())) {
                                SPSettingUtils.setVideoCallVideoAuto(context, 1);
                                SPSettingUtils.setVideoAutoAnswer(context, true);
                            } else {
                                SPSettingUtils.setVideoCallVideoAuto(context, 0);
                                SPSettingUtils.setVideoAutoAnswer(context, false);
                            }
                            // An empty rail interval stores 0; a non-empty one is stored and also
                            // passed to HelpUtils.railInfo, parsed separately for each call.
                            if(TextUtils.isEmpty(appSetBean.getRaillocatecircle())){
                                SPSettingUtils.setRailTime(context,0);
                            }else{
                                SPSettingUtils.setRailTime(context,Integer.parseInt(appSetBean.getRaillocatecircle()));
                                HelpUtils.railInfo(Integer.parseInt(appSetBean.getRaillocatecircle()));
                            }

                        } catch (NumberFormatException e) {
                            // Parsing and null failures are only logged; settings written before
                            // the failure remain in place.
                            Logger.i(TAG, "getAppSettings NumberFormatException ");

                        } catch (NullPointerException e) {
                            Logger.i(TAG, "getAppSettings NullPointerException DataUtils " + e.getMessage());

                        }

                    } else {
                        Toast.makeText(context, response.body().getMsg() + "(" + response.body().getResult() + ")", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, response.message() + "(" + response.code() + ")", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onReqFailed(String s) {
                Toast.makeText(context, s, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Decides whether to start a full upload once the network is available. First path: the active
     * network is connected and force-upload is on. Second path: Wi-Fi is connected or connecting
     * and Wi-Fi upload is on. Either path broadcasts START_UPLOAD with uploadType "all" only when
     * the account online status is 1 and UploadService is not already uploading, and returns even
     * when those checks fail. When neither path applies, HelpUtils.checkUploadSceneFile runs
     * instead; with no available network nothing happens.
     */
    public static void startWifiUpload(final Context mContext) {
        ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (connectivityManager != null && networkInfo != null && networkInfo.isAvailable()) {
            if (networkInfo.isConnected() && networkInfo.getState() == NetworkInfo.State.CONNECTED && SPSettingUtils.getForceUpload(mContext)) {
                if (SPUtils.getAccountOnlineStatus(mContext) == 1) {
                    // UploadService.uploadingFlag guards against starting a second upload; while
                    // it is set the user only sees the uploading_fail toast.
                    if (!UploadService.uploadingFlag) {

                        Intent broadcastOpenUpload = new Intent();
                        broadcastOpenUpload.setAction("com.bradalor.hailianphone.START_UPLOAD");
                        broadcastOpenUpload.putExtra("uploadType","all");
                        // From API 26 implicit broadcasts no longer reach manifest-declared
                        // receivers, so the intent is bound to this app's package to deliver it.
                        if(Build.VERSION.SDK_INT >= 26) {
                            broadcastOpenUpload.setPackage(mContext.getPackageName());
                        }
                        mContext.sendBroadcast(broadcastOpenUpload);
                    } else {
                        Toast.makeText(mContext, R.string.uploading_fail, Toast.LENGTH_LONG).show();

                    }
                }
                // Returning here skips the Wi-Fi check and checkUploadSceneFile whenever the
                // force-upload path applies, even if the account turned out to be offline.
                return;
            }
            NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

            if (wifiInfo != null) {
                NetworkInfo.State state = wifiInfo.getState();
                // CONNECTING counts as well as CONNECTED, so an upload can be requested while
                // Wi-Fi is still coming up.
                if (state != null && (state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING) && SPSettingUtils.getWifiEdibleUpload(mContext)){
                    if (SPUtils.getAccountOnlineStatus(mContext) == 1) {
                        if (!UploadService.uploadingFlag) {

                            Intent broadcastOpenUpload = new Intent();
                            broadcastOpenUpload.setAction("com.bradalor.hailianphone.START_UPLOAD");
                            broadcastOpenUpload.putExtra("uploadType","all");
                            if (Build.VERSION.SDK_INT >= 26) {
                                broadcastOpenUpload.setPackage(mContext.getPackageName());
                            }
                            mContext.sendBroadcast(broadcastOpenUpload);

                        } else {
                            Toast.makeText(mContext, R.string.uploading_fail, Toast.LENGTH_LONG).show();
                        }
                    }
                    return;

                }
            }
            // Reached only when the network is available but neither upload path applies.
            HelpUtils.checkUploadSceneFile();

            return;
        }
    }

    /**
     * Uploads the fixed file DCIM/Camera/Image/snapshot.png as one multipart part together with
     * user, group, token and current-time fields; the plain params map stays empty.
     */
    public static void upLoadSnapShotFile(final Context context) {

        Map<String, String> params = new HashMap<>();

        Map<String, RequestBody> fileMap = new HashMap<>();

        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/Camera/Image/snapshot.png");
        String fileName = "snapshot.png";
        RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        // The key embeds a quoted filename after the field name, so a part header written as
        // name="<key>" reads name="files";filename="snapshot.png" and the server receives the part
        // as a named file.
        String key = "files\";filename=\"" + fileName;
        fileMap.put(key, requestBody);
        RequestBody userIdBody = RequestBody.create(MediaType.parse("multipart/form-data"), SPUtils.getUserId(context));

        RequestBody grpIdBody = RequestBody.create(MediaType.parse("multipart/form-data"), SPUtils.getCompanyId(context));
        RequestBody tokenBody = RequestBody.create(MediaType.parse("multipart/form-data"), SPUtils.getToken(context));
        RequestBody timeBody = RequestBody.create(MediaType.parse("multipart/form-data"), Long.toString(System.currentTimeMillis()));
        fileMap.put("userId", userIdBody);
        fileMap.put("groupId", grpIdBody);
        fileMap.put("token", tokenBody);
        fileMap.put("time", timeBody);
        NetManager.getInstance(context).upLoadSnapShotFiledFile(params, fileMap, new ReqCallBack<RequestResult>() {
            @Override
            public void onReqSuccess(Response<RequestResult> response) {
                if (response.code() == 200 && response.body() != null) {
                    if ("000".equals(response.body().getResult())) {

                    } else {
                        Toast.makeText(context, response.body().getMsg() + "(" + response.body().getResult() + ")", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, response.message() + "(" + response.code() + ")", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onReqFailed(String s) {
                Toast.makeText(context, s, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Posts a face image as JSON to the separately configured face server from getFaceUrl and
     * getFacePort; the body carries a fresh random tran_id, the group and user ids and the image
     * converted by ImageUtils.imageToBase64. Nothing is sent when the IP, port or file path is
     * empty. Success here means the response code field equals "0", not the "000" result used
     * elsewhere.
     */
    public static void uploadface(final Context context, String filePath) {
        String groupId = SPUtils.getCompanyId(context);
        String userId = SPUtils.getUserId(context);
        String IP = SPSettingUtils.getFaceUrl(context);
        String port = String.valueOf(SPSettingUtils.getFacePort(context));
        if (!TextUtils.isEmpty(IP)&&!TextUtils.isEmpty(port)&&!TextUtils.isEmpty(filePath)) {
            Retrofit retrofit = HttpManager.getRetrofit(IP, port, 10);
            String params=null;
            try {
                JSONObject obj = new JSONObject();
                // A new UUID per call gives every upload its own transaction id, so repeated
                // uploads of the same file are still distinct requests.
                obj.put("tran_id", UUID.randomUUID().toString());
                obj.put("groupId", groupId);
                obj.put("userId", userId);
                obj.put("face_rect", ImageUtils.imageToBase64(filePath));
                params = obj.toString();
            } catch (Exception e) {
                Logger.e("obj error",e.toString());
            }
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), params);
            HttpManager.uploadface(retrofit, requestBody, new ReqCallBack<RequestUploadFaceResult>() {
                @Override
                public void onReqSuccess(Response<RequestUploadFaceResult> response) {
                    if (response.code() == 200 && response.body() != null) {
                        if (response.body().getCode().equals("0")) {

                        } else {
                            Toast.makeText(context, response.body().getMessage(), Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(context, response.message() + "(" + response.code() + ")", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onReqFailed(String s) {
                    Toast.makeText(context, s, Toast.LENGTH_SHORT).show();
                }
            });
        }else {
            Logger.d("face_upload","uploadIP and uploadPort null");
        }
    }

    /**
     * Delegates to the two-argument form with a null activity.
     */
    public static void logoutShutDown(final Context mContext) {
        logoutShutDown(mContext , null);
    }

    /**
     * Sends a logout carrying the last stored location and then shuts the app down whatever the
     * outcome. The socket is disconnected before the request is sent. Any response, good or bad,
     * calls quit at once, with a scheduled relaunch when GlobalVariable.AUTO_LOGIN_CONFIG is set;
     * a transport failure waits one second and quits without a relaunch.
     */
    public static void logoutShutDown(final Context mContext, final Activity mActivity) {
        Map<String, String> params = new HashMap<>();
        params.put("userId", SPUtils.getUserId(mContext));
        params.put("groupId", SPUtils.getCompanyId(mContext));
        params.put("token", SPUtils.getToken(mContext));
        params.put("posInfo_longitude", SPUtils.getLocationLongitude(mContext));
        params.put("posInfo_latitude", SPUtils.getLocationLatitude(mContext));
        params.put("posInfo_address", SPUtils.getLocationAddress(mContext));
        params.put("posInfo_province", SPUtils.getLocationProvince(mContext));
        params.put("posInfo_city", SPUtils.getLocationCity(mContext));
        params.put("posInfo_district", SPUtils.getLocationDistrict(mContext));
        params.put("posInfo_describe", SPUtils.getLocationDescribe(mContext));


        if (SocketManager.getInstance() != null) {
            SocketManager.getInstance().unConnect();
        }
        NetManager.getInstance(mContext).logout(params, new ReqCallBack<RequestResult>() {
            @Override
            public void onReqSuccess(Response<RequestResult> response) {
                boolean reLogin = false;
                // reLogin is decided from the global flag alone; the response code and result only
                // change what is logged, not what happens.
                if (GlobalVariable.AUTO_LOGIN_CONFIG) {
                    Log.d("appdemo", "logout onReqSuccess AUTO_LOGIN_CONFIG from PersonalInfoActivity, restart to Login...");
                    reLogin = true;
                }
                Log.d(TAG, "logout shutdown success-code:" + response.code());
                if (response.code() == 200 && response.body() != null) {
                    if ("000".equals(response.body().getResult())) {
                        Log.d("appdemo", "logout shutdown success-code-success-result-success, trigger quit");
                        quit(ContextUtil.get(), reLogin);
                    } else {
                        Log.d("appdemo", "logout shutdown success-code-success-result-other, trigger quit");
                        quit(ContextUtil.get(), reLogin);
                    }
                } else {
                    quit(ContextUtil.get(), reLogin);
                }
            }

            @Override
            public void onReqFailed(String errorMsg) {
                // new Handler() binds to the calling thread's Looper, so this callback must run on
                // a thread that has one, such as the main thread.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("appdemo", "logout shutdown failed, trigger quit");
                        quit(ContextUtil.get());
                    }
                }, 1000);
            }
        });
    }

    /**
     * Logout used before an update: the socket is not disconnected and teardown goes through
     * updateQuit instead of quit. On a "000" result the process is torn down only when
     * PhoneActivity is instantiated; every other outcome tears down unconditionally, a transport
     * failure after a one-second delay.
     */
    public static void updateShutDown(final Context mContext) {
        Map<String, String> params = new HashMap<>();
        params.put("userId", SPUtils.getUserId(mContext));
        params.put("groupId", SPUtils.getCompanyId(mContext));
        params.put("token", SPUtils.getToken(mContext));
        params.put("posInfo_longitude", SPUtils.getLocationLongitude(mContext));
        params.put("posInfo_latitude", SPUtils.getLocationLatitude(mContext));
        params.put("posInfo_address", SPUtils.getLocationAddress(mContext));
        params.put("posInfo_province", SPUtils.getLocationProvince(mContext));
        params.put("posInfo_city", SPUtils.getLocationCity(mContext));
        params.put("posInfo_district", SPUtils.getLocationDistrict(mContext));
        params.put("posInfo_describe", SPUtils.getLocationDescribe(mContext));


        NetManager.getInstance(mContext).logout(params, new ReqCallBack<RequestResult>() {
            @Override
            public void onReqSuccess(Response<RequestResult> response) {
                if (response.code() == 200 && response.body() != null) {
                    if ("000".equals(response.body().getResult())) {
                        if (PhoneActivity.isInstanciated()) {
                            updateQuit();
                        }
                    } else {
                        updateQuit();
                    }

                } else {
                    updateQuit();
                }
            }

            @Override
            public void onReqFailed(String errorMsg) {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        updateQuit();
                    }
                }, 1000);
            }
        });
    }

    /**
     * Stops recording, removes notifications, closes other apps through HelpUtils.closeOtherApk
     * and stops the download, background video, MQ, upload, location and phone services before
     * ending the process. Recording is force-stopped first, before the background video service
     * itself is stopped further down. No relaunch is ever scheduled.
     */
    private static void updateQuit() {
        //停止录像
        if (BgVideoService.instance() != null) {
            BgVideoService.instance().forceStopRecord();
        }
        PhoneService.instance().removeMainNotification();
        //关闭拍照，录像服务，注销notification
        TakePicUtil.getInstance(ContextUtil.get()).removeMonitorNotification();
        TakePicUtil.getInstance(ContextUtil.get()).removeTakePicNotification();
        HelpUtils.closeOtherApk();
        if (DownloadService.getInstance() != null) {
            DownloadService.getInstance().stopUpdateService();
        }
        if (BgVideoService.instance() != null) {
            BgVideoService.instance().stopBgVideoService();
        }
        if (MQService.instance() != null) {
            MQService.instance().stopSelf();
        }
        if (UploadService.isServiceRunning()) {
            Intent broadcastCloseUpload = new Intent();
            broadcastCloseUpload.setAction("com.bradalor.hailianphone.STOP_UPLOAD");
            // The stop request is a package-bound broadcast, so it reaches UploadService through
            // this app's own receiver rather than a direct service call.
            broadcastCloseUpload.setPackage(ContextUtil.get().getPackageName());
            ContextUtil.get().sendBroadcast(broadcastCloseUpload);
        }
        if (LocationService.instance() != null) {
            LocationService.instance().stopLocation();
            LocationService.instance().stopSelf();
        }
        PhonePreferences.instance();
        PhoneManager.closeManager();

        Context mContext = ContextUtil.get();
        mContext.stopService(new Intent(Intent.ACTION_MAIN).setClass(mContext, PhoneService.class));
        ActivityManager am = (ActivityManager) ContextUtil.get().getSystemService(Context.ACTIVITY_SERVICE);
        // killBackgroundProcesses only affects background processes for the package named by
        // R.string.pacakage_type; the own process is then ended by killProcess on its pid, so
        // nothing after this method runs.
        am.killBackgroundProcesses(ContextUtil.get().getString(R.string.pacakage_type));
        //退出程序
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Sends a record of type timeType with the stored location; timeType is sent both as
     * recordType and as remarks. The address is trimmed of country and province like getSOSRecord,
     * but only when not null, and an empty result is replaced by a fixed placeholder. Only
     * timeType "1" or "2" produces the success toast and speech on a "000" result.
     */
    public static void reportRecord(final Context context, final String timeType) {
        Map<String, String> params = new HashMap<>();
        params.put("token", SPUtils.getToken(context));
        params.put("groupId", SPUtils.getCompanyId(context));
        params.put("userId", SPUtils.getUserId(context));
        params.put("userName", SPUtils.getUserName(context));
        params.put("imei", Utils.getIMEI(context));
        params.put("longitude", SPUtils.getLocationLongitude(context));
        params.put("latitude", SPUtils.getLocationLatitude(context));
        String address = SPUtils.getLocationAddress(context);
        Logger.i(TAG, "reportRecord: address:" + address);

        if (address != null && address.contains(SPUtils.getLocationCountry(context))) {
            address = address.replace(SPUtils.getLocationCountry(context), "");
        }
        if (address != null && address.contains(SPUtils.getLocationProvince(context))) {
            address = address.replace(SPUtils.getLocationProvince(context), "");
        }
        // Covers both a null stored address and one that becomes empty after stripping; e.g. an
        // address equal to the country name alone ends up empty and is replaced by the
        // placeholder.
        if (TextUtils.isEmpty(address)) {
            address = "未知";
        }
        params.put("address", address);
        Logger.i(TAG, "reportRecord: sos_address:" + address + "country:" + SPUtils.getLocationCountry(context));
        params.put("province", SPUtils.getLocationProvince(context));
        params.put("city", SPUtils.getLocationCity(context));
        params.put("district", SPUtils.getLocationDistrict(context));
        params.put("describe", SPUtils.getLocationDescribe(context));
        params.put("recordType", timeType);
        params.put("remarks", timeType);
        // Unlike getSOSRecord, this request also carries the IMEI and the separate province, city,
        // district and description fields.
        NetManager.getInstance(context).reportRecord(params, new ReqCallBack<RequestResult>() {
            @Override
            public void onReqSuccess(Response<RequestResult> response) {
                if (response.code() == 200 && response.body() != null) {
                    if ("000".equals(response.body().getResult())) {
                        if ("1".equals(timeType) || "2".equals(timeType)) {
                            Toast.makeText(context, "打卡成功", Toast.LENGTH_SHORT).show();
                            HelpUtils.speakText(context, "打卡成功", HelpUtils.TTS_TYPE_CUSTOM);
                        }

                    } else {
                        Toast.makeText(context, response.body().getMsg() + "(" + response.body().getResult() + ")", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, response.message() + "(" + response.code() + ")", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onReqFailed(String s) {
                Toast.makeText(context, s, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Raises an alarm of the given type with the stored location. alarmMsg depends on alarmType:
     * "1" composes a message from the user name, trimmed address, configured location distance and
     * sedentary minutes; "3" and "4" use fixed texts; anything else uses a generic text.
     */
    public static void stayAlarm(final Context context, final String alarmType) {
        Map<String, String> params = new HashMap<>();
        params.put("token", SPUtils.getToken(context));
        params.put("groupId", SPUtils.getCompanyId(context));
        params.put("userId", SPUtils.getUserId(context));
        params.put("userName", SPUtils.getUserName(context));
        params.put("imei", Utils.getIMEI(context));
        params.put("longitude", SPUtils.getLocationLongitude(context));
        params.put("latitude", SPUtils.getLocationLatitude(context));
        String address = SPUtils.getLocationAddress(context);
        Logger.i(TAG, "stayAlarm: address:" + address);
        if (address != null && address.contains(SPUtils.getLocationCountry(context))) {
            address = address.replace(SPUtils.getLocationCountry(context), "");
        }
        if (address != null && address.contains(SPUtils.getLocationProvince(context))) {
            address = address.replace(SPUtils.getLocationProvince(context), "");
        }
        if (TextUtils.isEmpty(address)) {
            address = "未知";
        }
        params.put("address", address);
        Logger.i(TAG, "stayAlarm: address:" + address + "country:" + SPUtils.getLocationCountry(context));
        params.put("province", SPUtils.getLocationProvince(context));
        params.put("city", SPUtils.getLocationCity(context));
        params.put("district", SPUtils.getLocationDistrict(context));
        params.put("describe", SPUtils.getLocationDescribe(context));
        params.put("alarmType", alarmType);
        if ("1".equals(alarmType)) {
            // Pieces are joined without spaces: with user U, address A, distance 50 and sedentary
            // 30 the message reads U, fixed text, A, 50, fixed text, 30, fixed text in that order.
            params.put("alarmMsg", SPUtils.getUserName(context) + "在" + address + SPSettingUtils.getLocationDistance(context) + "米范围内停留" + SPSettingUtils.getWarnSedentary(context) + "分钟");
        } else if ("3".equals(alarmType)) {
            params.put("alarmMsg", "低电告警");
        } else if ("4".equals(alarmType)) {
            params.put("alarmMsg", "容量低于1G");
        } else {
            params.put("alarmMsg", "其他");
        }


        NetManager.getInstance(context).stayAlarm(params, new ReqCallBack<RequestResult>() {
            @Override
            public void onReqSuccess(Response<RequestResult> response) {
                if (response.code() == 200 && response.body() != null) {
                    if ("000".equals(response.body().getResult())) {

                    } else {
                        Toast.makeText(context, response.body().getMsg() + "(" + response.body().getResult() + ")", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, response.message() + "(" + response.code() + ")", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onReqFailed(String s) {
                Toast.makeText(context, s, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Same request as the two-argument stayAlarm, except that type "5" appends the caller's
     * content to a fixed prefix, and type "4" is not special-cased here, so it falls to the
     * generic text.
     */
    public static void stayAlarm(final Context context, final String alarmType, final String content) {
        Map<String, String> params = new HashMap<>();
        params.put("token", SPUtils.getToken(context));
        params.put("groupId", SPUtils.getCompanyId(context));
        params.put("userId", SPUtils.getUserId(context));
        params.put("userName", SPUtils.getUserName(context));
        params.put("imei", Utils.getIMEI(context));
        params.put("longitude", SPUtils.getLocationLongitude(context));
        params.put("latitude", SPUtils.getLocationLatitude(context));
        String address = SPUtils.getLocationAddress(context);
        Logger.i(TAG, "stayAlarm: address:" + address);
        if (address != null && address.contains(SPUtils.getLocationCountry(context))) {
            address = address.replace(SPUtils.getLocationCountry(context), "");
        }
        if (address != null && address.contains(SPUtils.getLocationProvince(context))) {
            address = address.replace(SPUtils.getLocationProvince(context), "");
        }
        if (TextUtils.isEmpty(address)) {
            address = "未知";
        }
        params.put("address", address);
        Logger.i(TAG, "stayAlarm: address:" + address + "country:" + SPUtils.getLocationCountry(context));
        params.put("province", SPUtils.getLocationProvince(context));
        params.put("city", SPUtils.getLocationCity(context));
        params.put("district", SPUtils.getLocationDistrict(context));
        params.put("describe", SPUtils.getLocationDescribe(context));
        params.put("alarmType", alarmType);
        if ("1".equals(alarmType)) {
            params.put("alarmMsg", SPUtils.getUserName(context) + "在" + address + SPSettingUtils.getLocationDistance(context) + "米范围内停留" + SPSettingUtils.getWarnSedentary(context) + "分钟");
        } else if ("3".equals(alarmType)) {
            params.put("alarmMsg", "低电告警");
        } else if ("5".equals(alarmType)) {
            params.put("alarmMsg", "容量低,目前容量为：" + content);
        } else {
            params.put("alarmMsg", "其他");
        }


        NetManager.getInstance(context).stayAlarm(params, new ReqCallBack<RequestResult>() {
            @Override
            public void onReqSuccess(Response<RequestResult> response) {
                if (response.code() == 200 && response.body() != null) {
                    if ("000".equals(response.body().getResult())) {

                    } else {
                        Toast.makeText(context, response.body().getMsg() + "(" + response.body().getResult() + ")", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, response.message() + "(" + response.code() + ")", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onReqFailed(String s) {
                Toast.makeText(context, s, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Uploads a recognition hit: the full image and the face crop as two file parts, plus user,
     * group, token, department id, faceId, similarity and location fields. The success branches do
     * nothing; only a non-200 status shows a toast. Failures whose text contains "unexpected end
     * of stream" are logged but not shown.
     */
    public static void faceRecogInfo(final Context context, String faceId, String similarity, String imgfile, String imgfacefile) {

        Map<String, RequestBody> fileMap = new HashMap<>();

        File sourceFile = new File(imgfile);
        RequestBody sourceFileBody = RequestBody.create(MediaType.parse("multipart/form-data"), sourceFile);
        // Same filename-in-key form as in upLoadSnapShotFile, with part names imgfile and
        // imgfacefile taking each file's own name.
        String key = "imgfile\";filename=\"" + sourceFile.getName();
        fileMap.put(key, sourceFileBody);

        File headFile = new File(imgfacefile);
        RequestBody headFileBody = RequestBody.create(MediaType.parse("multipart/form-data"), headFile);
        String headKey = "imgfacefile\";filename=\"" + headFile.getName();
        fileMap.put(headKey, headFileBody);

        RequestBody userIdBody = RequestBody.create(MediaType.parse("multipart/form-data"), SPUtils.getUserId(context));
        RequestBody grpIdBody = RequestBody.create(MediaType.parse("multipart/form-data"), SPUtils.getCompanyId(context));
        RequestBody tokenBody = RequestBody.create(MediaType.parse("multipart/form-data"), SPUtils.getToken(context));
        RequestBody departmentBody = RequestBody.create(MediaType.parse("multipart/form-data"), SPUtils.getDepartmentID(context));
        fileMap.put("userId", userIdBody);
        fileMap.put("groupId", grpIdBody);
        fileMap.put("token", tokenBody);
        // The department id, not the company id, is sent under the key companyId; the company id
        // goes under groupId.
        fileMap.put("companyId", departmentBody);

        RequestBody faceIdBody = RequestBody.create(MediaType.parse("multipart/form-data"), faceId);
        fileMap.put("faceId", faceIdBody);

        RequestBody similarityBody = RequestBody.create(MediaType.parse("multipart/form-data"), similarity);
        fileMap.put("similarity", similarityBody);

        RequestBody logBody = RequestBody.create(MediaType.parse("multipart/form-data"), SPUtils.getLocationLongitude(context));
        fileMap.put("longitude", logBody);
        RequestBody latBody = RequestBody.create(MediaType.parse("multipart/form-data"), SPUtils.getLocationLatitude(context));
        fileMap.put("latitude", latBody);
        // The address field carries the stored location description, not the full stored address
        // used by the form-based reports.
        RequestBody addressBody = RequestBody.create(MediaType.parse("multipart/form-data"), SPUtils.getLocationDescribe(context));
        fileMap.put("address", addressBody);


        Map<String, String> params = new HashMap<>();

        NetManager.getInstance(context).faceRecogInfo(params,fileMap, new ReqCallBack<ResultBean>() {
            @Override
            public void onReqSuccess(Response<ResultBean> response) {
                if (response.code() == 200 ) {
                    if (response.body() != null) {
                        if (response.body().getResult().equals("000")) {

                        } else {

                        }
                    }
                } else {
                    Toast.makeText(context, response.message() + "(" + response.code() + ")", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onReqFailed(String s) {
                Logger.i(TAG, "faceRecogInfo onReqFailed Exception" + s);
                // A substring check on the error text decides whether the user sees it; any other
                // failure text still produces a long toast.
                if (!s.contains("unexpected end of stream")) {
                    Toast.makeText(context, s, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Uploads a single detection image with a constant deviceType of "1" and the same identity and
     * location fields as faceRecogInfo. Its failure filter is wider: any text containing
     * "unexpected" or "EOFException" is kept out of the toast.
     */
    public static void faceDetectInfo(final Context context, String imgfile) {

        Map<String, RequestBody> fileMap = new HashMap<>();

        File sourceFile = new File(imgfile);
        RequestBody sourceFileBody = RequestBody.create(MediaType.parse("multipart/form-data"), sourceFile);
        String key = "imgfile\";filename=\"" + sourceFile.getName();
        fileMap.put(key, sourceFileBody);


        RequestBody userIdBody = RequestBody.create(MediaType.parse("multipart/form-data"), SPUtils.getUserId(context));
        RequestBody grpIdBody = RequestBody.create(MediaType.parse("multipart/form-data"), SPUtils.getCompanyId(context));
        RequestBody tokenBody = RequestBody.create(MediaType.parse("multipart/form-data"), SPUtils.getToken(context));
        RequestBody departmentBody = RequestBody.create(MediaType.parse("multipart/form-data"), SPUtils.getDepartmentID(context));
        fileMap.put("userId", userIdBody);
        fileMap.put("groupId", grpIdBody);
        fileMap.put("token", tokenBody);
        fileMap.put("companyId", departmentBody);

        RequestBody deviceTypeBody = RequestBody.create(MediaType.parse("multipart/form-data"), "1");
        fileMap.put("deviceType", deviceTypeBody);

        RequestBody logBody = RequestBody.create(MediaType.parse("multipart/form-data"), SPUtils.getLocationLongitude(context));
        fileMap.put("longitude", logBody);
        RequestBody latBody = RequestBody.create(MediaType.parse("multipart/form-data"), SPUtils.getLocationLatitude(context));
        fileMap.put("latitude", latBody);

        RequestBody addressBody = RequestBody.create(MediaType.parse("multipart/form-data"), SPUtils.getLocationDescribe(context));
        fileMap.put("address", addressBody);

        Map<String, String> params = new HashMap<>();

        NetManager.getInstance(context).faceDetectInfo(params,fileMap, new ReqCallBack<ResultBean>() {
            @Override
            public void onReqSuccess(Response<ResultBean> response) {
                if (response.code() == 200) {
                    if (response.body() != null) {
                        if (response.body().getResult().equals("000")) {

                        } else {

                        }
                    }
                } else {
                    Toast.makeText(context, response.message() + "(" + response.code() + ")", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onReqFailed(String s) {
                Logger.i(TAG, "faceDetectInfo onReqFailed Exception" + s);
                if (!s.contains("unexpected") && !s.contains("EOFException")) {
                    Toast.makeText(context, s, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Vehicle counterpart of faceRecogInfo: one image plus vehicleId, certNum and certType, sent
     * through vehicleRecogInfo with the same location and identity fields.
     */
    public static void CarRecogInfo(final Context context, String vehicleId, String certNum, String certType, String imgfile) {

        Map<String, RequestBody> fileMap = new HashMap<>();

        File sourceFile = new File(imgfile);
        RequestBody sourceFileBody = RequestBody.create(MediaType.parse("multipart/form-data"), sourceFile);
        String key = "imgfile\";filename=\"" + sourceFile.getName();
        fileMap.put(key, sourceFileBody);


        RequestBody userIdBody = RequestBody.create(MediaType.parse("multipart/form-data"), SPUtils.getUserId(context));
        RequestBody grpIdBody = RequestBody.create(MediaType.parse("multipart/form-data"), SPUtils.getCompanyId(context));
        RequestBody tokenBody = RequestBody.create(MediaType.parse("multipart/form-data"), SPUtils.getToken(context));
        RequestBody departmentBody = RequestBody.create(MediaType.parse("multipart/form-data"), SPUtils.getDepartmentID(context));
        fileMap.put("userId", userIdBody);
        fileMap.put("groupId", grpIdBody);
        fileMap.put("token", tokenBody);
        fileMap.put("companyId", departmentBody);

        RequestBody idBody = RequestBody.create(MediaType.parse("multipart/form-data"), vehicleId);
        fileMap.put("vehicleId", idBody);

        RequestBody certNumBody = RequestBody.create(MediaType.parse("multipart/form-data"), certNum);
        fileMap.put("certNum", certNumBody);

        RequestBody certTypeBody = RequestBody.create(MediaType.parse("multipart/form-data"), certType);
        fileMap.put("certType", certTypeBody);


        RequestBody logBody = RequestBody.create(MediaType.parse("multipart/form-data"), SPUtils.getLocationLongitude(context));
        fileMap.put("longitude", logBody);
        RequestBody latBody = RequestBody.create(MediaType.parse("multipart/form-data"), SPUtils.getLocationLatitude(context));
        fileMap.put("latitude", latBody);
        RequestBody addressBody = RequestBody.create(MediaType.parse("multipart/form-data"), SPUtils.getLocationDescribe(context));
        fileMap.put("address", addressBody);


        Map<String, String> params = new HashMap<>();

        NetManager.getInstance(context).vehicleRecogInfo(params,fileMap, new ReqCallBack<ResultBean>() {
            @Override
            public void onReqSuccess(Response<ResultBean> response) {
                if (response.code() == 200) {
                    if (response.body() != null) {
                        if (response.body().getResult().equals("000")) {

                        } else {

                        }
                    }
                } else {
                    Toast.makeText(context, response.message() + "(" + response.code() + ")", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onReqFailed(String s) {
                Logger.i(TAG, "CarRecogInfo onReqFailed Exception" + s);
                if (!s.contains("unexpected end of stream")) {
                    Toast.makeText(context, s, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Like CarRecogInfo without vehicleId, sent through vehicleDetectInfo; its failure log line
     * uses the CarRecogInfo label.
     */
    public static void CarDetectInfo(final Context context, String certNum, String certType, String imgfile) {

        Map<String, RequestBody> fileMap = new HashMap<>();

        File sourceFile = new File(imgfile);
        RequestBody sourceFileBody = RequestBody.create(MediaType.parse("multipart/form-data"), sourceFile);
        String key = "imgfile\";filename=\"" + sourceFile.getName();
        fileMap.put(key, sourceFileBody);

        RequestBody userIdBody = RequestBody.create(MediaType.parse("multipart/form-data"), SPUtils.getUserId(context));
        RequestBody grpIdBody = RequestBody.create(MediaType.parse("multipart/form-data"), SPUtils.getCompanyId(context));
        RequestBody tokenBody = RequestBody.create(MediaType.parse("multipart/form-data"), SPUtils.getToken(context));
        RequestBody departmentBody = RequestBody.create(MediaType.parse("multipart/form-data"), SPUtils.getDepartmentID(context));
        fileMap.put("userId", userIdBody);
        fileMap.put("groupId", grpIdBody);
        fileMap.put("token", tokenBody);
        fileMap.put("companyId", departmentBody);


        RequestBody certNumBody = RequestBody.create(MediaType.parse("multipart/form-data"), certNum);
        fileMap.put("certNum", certNumBody);

        RequestBody certTypeBody = RequestBody.create(MediaType.parse("multipart/form-data"), certType);
        fileMap.put("certType", certTypeBody);


        RequestBody logBody = RequestBody.create(MediaType.parse("multipart/form-data"), SPUtils.getLocationLongitude(context));
        fileMap.put("longitude", logBody);
        RequestBody latBody = RequestBody.create(MediaType.parse("multipart/form-data"), SPUtils.getLocationLatitude(context));
        fileMap.put("latitude", latBody);
        RequestBody addressBody = RequestBody.create(MediaType.parse("multipart/form-data"), SPUtils.getLocationDescribe(context));
        fileMap.put("address", addressBody);


        Map<String, String> params = new HashMap<>();

        NetManager.getInstance(context).vehicleDetectInfo(params,fileMap, new ReqCallBack<ResultBean>() {
            @Override
            public void onReqSuccess(Response<ResultBean> response) {
                if (response.code() == 200) {
                    if (response.body() != null) {
                        if (response.body().getResult().equals("000")) {

                        } else {

                        }
                    }
                } else {
                    Toast.makeText(context, response.message() + "(" + response.code() + ")", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onReqFailed(String s) {
                Logger.i(TAG, "CarRecogInfo onReqFailed Exception" + s);
                if (!s.contains("unexpected end of stream")) {
                    Toast.makeText(context, s, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Fetches one message by number and announces its title by speech. type 2 announces it as a
     * task and does not store it; any other type announces it as a notice and stores the detail
     * through NotiTaskDB on the serial background queue. Both cases then post a notification
     * through MsgDetailActivity with false as the last argument.
     */
    public static void getMessDetail(final Context mContext, final String messageNO, final int type) {
        Map<String, String> params = new HashMap<>();
        params.put("userId", SPUtils.getUserId(mContext));
        params.put("token", SPUtils.getToken(mContext));
        params.put("messageNo", messageNO);
        params.put("groupId", SPUtils.getCompanyId(mContext));
        NetManager.getInstance(mContext).getMessDetail(params, new ReqCallBack<RequestMessDetailResult>() {
            @Override
            public void onReqSuccess(Response<RequestMessDetailResult> response) {
                if (response.code() == 200 && response.body() != null) {
                    if ("000".equals(response.body().getResult())) {

                        if (response.body().getLeaderMessageDetil() != null) {
                            final BusiMessageDetilBean messageDetilBean = response.body().getLeaderMessageDetil();
                            if (type == 2) {
                                HelpUtils.speakText(mContext, "收到标题为" + messageDetilBean.getTitle() + "的任务", HelpUtils.TTS_TYPE_PLATFORM);
                            } else {
                                HelpUtils.speakText(mContext, "收到标题为" + messageDetilBean.getTitle() + "的通知", HelpUtils.TTS_TYPE_PLATFORM);
                                //入库到数据库
                                AsyncTaskUtils.postAynscTaskSerial(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Posted through AsyncTaskUtils.postAynscTaskSerial, so
                                        // the database write runs in order with other serial tasks
                                        // instead of inside the network callback.
                                        NotiTaskDB.insertOrUpdateDetail(mContext, messageDetilBean);
                                    }
                                });
                            }
                            MsgDetailActivity.showMsgNotification(mContext, messageDetilBean.getMessageNo(), messageDetilBean.getTitle(), messageDetilBean.getDetail(), false);
                        }

                    } else {
                        Toast.makeText(mContext, response.body().getMsg() + "(" + response.body().getResult() + ")", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(mContext, response.message() + "(" + response.code() + ")", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onReqFailed(String s) {
                Toast.makeText(mContext, s, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Fetches a task and announces it according to notifyType, then posts a notification with true
     * as the last argument. Only "0" and "1" store the task and its process list in NotiTaskDB;
     * "2", "3" and "4" use a string resource as the notification text; "5" uses the process entry
     * with the newest update time; any other type is announced like "0" but not stored.
     */
    public static void getTaskDetail(final Context mContext, final String messageNo, final String notifyType) {
        Map<String, String> params = new HashMap<>();
        params.put("userId", SPUtils.getUserId(mContext));
        params.put("groupId", SPUtils.getCompanyId(mContext));
        params.put("token", SPUtils.getToken(mContext));
        params.put("messageNo", messageNo);

        NetManager.getInstance(mContext).getTaskDetail(params, new ReqCallBack<RequestTaskDetailResult>() {
            @Override
            public void onReqSuccess(final Response<RequestTaskDetailResult> response) {
                if (response.code() == 200 && response.body() != null) {
                    if ("000".equals(response.body().getResult())) {

                        if (response.body().getTaskInfo() != null) {
                            final BusiTaskInfoDetail taskInfoDetail = response.body().getTaskInfo();
                            String notiDetail;
                            if ("0".equals(notifyType)) {
                                HelpUtils.speakText(mContext, "收到标题为" + taskInfoDetail.getTitle() + "的任务", HelpUtils.TTS_TYPE_PLATFORM);
                                notiDetail = taskInfoDetail.getDetail();
                                AsyncTaskUtils.postAynscTaskSerial(new Runnable() {
                                    @Override
                                    public void run() {
                                        // response is declared final so the queued task can read
                                        // the process list from the body when it runs.
                                        NotiTaskDB.insertOrUpdateDetail(mContext, taskInfoDetail
                                                , response.body().getProcList(), 2);
                                    }
                                });
                            } else if ("1".equals(notifyType)) {
                                HelpUtils.speakText(mContext, "收到标题为" + taskInfoDetail.getTitle() + "的指派任务", HelpUtils.TTS_TYPE_PLATFORM);
                                notiDetail = taskInfoDetail.getDetail();
                                AsyncTaskUtils.postAynscTaskSerial(new Runnable() {
                                    @Override
                                    public void run() {
                                        NotiTaskDB.insertOrUpdateDetail(mContext, taskInfoDetail
                                                , response.body().getProcList(), 2);
                                    }
                                });
                            } else if ("2".equals(notifyType)) {
                                HelpUtils.speakText(mContext, "收到标题为" + taskInfoDetail.getTitle() + "的任务变更", HelpUtils.TTS_TYPE_PLATFORM);
                                notiDetail = mContext.getString(R.string.noti_task_change);
                            } else if ("3".equals(notifyType)) {
                                HelpUtils.speakText(mContext, "标题为" + taskInfoDetail.getTitle() + "的任务已被废弃", HelpUtils.TTS_TYPE_PLATFORM);
                                notiDetail = mContext.getString(R.string.noti_task_discard);
                            } else if ("4".equals(notifyType)) {
                                HelpUtils.speakText(mContext, "标题为" + taskInfoDetail.getTitle() + "的任务已结束", HelpUtils.TTS_TYPE_PLATFORM);
                                notiDetail = mContext.getString(R.string.noti_task_close);
                            } else if ("5".equals(notifyType)) {
                                notiDetail = mContext.getString(R.string.noti_task_reply);
                                HelpUtils.speakText(mContext, "收到标题为" + taskInfoDetail.getTitle() + "的" + notiDetail, HelpUtils.TTS_TYPE_PLATFORM);
                                // Picks the process info of the entry with the greatest
                                // updateTime; e.g. entries at 100 and 250 select the one at 250.
                                // The comparison is strict, so ties keep the earlier entry, and a
                                // null or empty list, or one with no positive times, leaves the
                                // reply resource string as the text; exceptions are only logged.
                                try {
                                    ArrayList<BusiTaskDetail> procList = response.body().getProcList();
                                    long updateTime = 0;
                                    for (BusiTaskDetail detail : procList) {
                                        if (detail.getUpdateTime() > updateTime) {
                                            updateTime = detail.getUpdateTime();
                                            notiDetail = detail.getProcessInfo();
                                        }
                                    }
                                    LogUtils.d("get task reply %s", notiDetail);
                                } catch (Exception e) {
                                    LogUtils.e(e, "get task reply exception.");
                                }
                            } else {
                                HelpUtils.speakText(mContext, "收到标题为" + taskInfoDetail.getTitle() + "的任务", HelpUtils.TTS_TYPE_PLATFORM);
                                notiDetail = taskInfoDetail.getDetail();
                            }

                            // Passes the task number and title with true, in contrast to
                            // getMessDetail which passes false.
                            MsgDetailActivity.showMsgNotification(mContext, taskInfoDetail.getNo(), taskInfoDetail.getTitle(), notiDetail, true);
                        }

                    } else {
                        Toast.makeText(mContext, response.body().getMsg() + "(" + response.body().getResult() + ")", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(mContext, response.message() + "(" + response.code() + ")", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onReqFailed(String s) {
                Toast.makeText(mContext, s, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Logs a user operation to the server; skipped without a network, transport failures are
     * ignored silently, while server rejections and bad statuses still show a toast.
     */
    public static void recordOptLog(final Context context, String function, String operation, String description) {
        if (!Utils.isNetworkAvailable(context)) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("token", SPUtils.getToken(context));
        params.put("groupId", SPUtils.getCompanyId(context));
        params.put("userId", SPUtils.getUserId(context));
        params.put("loginIMEI", Utils.getIMEI(context));
        params.put("function", function);
        params.put("operation", operation);
        params.put("description", description);
        NetManager.getInstance(context).recordOptLog(params, new ReqCallBack<RequestResult>() {
            @Override
            public void onReqSuccess(Response<RequestResult> response) {
                if (response.code() == 200 && response.body() != null) {
                    if ("000".equals(response.body().getResult())) {

                    } else {
                        Toast.makeText(context, response.body().getMsg() + "(" + response.body().getResult() + ")", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, response.message() + "(" + response.code() + ")", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onReqFailed(String s) {
            }
        });

    }

    /**
     * Entry point of the bandwidth test, active only when CommonUtils.getEnableSpeed is true. If
     * the sample file aa.flv is absent from external storage it asks HttpManager to download it;
     * in both cases it then restarts the periodic upload. When the test is disabled it only
     * refreshes the stored capacity text.
     */
    public static void brandTestDownload() {
        if (CommonUtils.getEnableSpeed(ContextUtil.get())) {
            final File downloadFile = new File(Environment.getExternalStorageDirectory(), "aa.flv");

            if (!downloadFile.exists()) {
                Map<String, String> params = new HashMap<>();
                params.put("token", SPUtils.getToken(ContextUtil.get()));
                params.put("groupId", SPUtils.getCompanyId(ContextUtil.get()));
                params.put("userId", SPUtils.getUserId(ContextUtil.get()));

                Retrofit retrofit = HttpManager.getRetrofit(SPUtils.getServerIp(ContextUtil.get()), SPUtils.getServerPort(ContextUtil.get()), 10);
                // The download is started and brandTestUpload scheduled at once; the first upload
                // fires one minute later and simply returns if the file has still not appeared.
                HttpManager.brandTestDownload(retrofit, params);
                Logger.i(TAG, "DataUtils brandTestDownload !downloadFile.exists()");
                brandTestUpload();
            } else {
                Logger.i(TAG, "DataUtils brandTestDownload downloadFile.exists()");
                brandTestUpload();
            }
        } else {
            Logger.i(TAG, "DataUtils brandTestDownload not enable");
            CommonUtils.setCapacity(ContextUtil.get(), MemUtils.getSpaceText(ContextUtil.get()));
        }
    }

    /**
     * Replaces the shared scheduler with a new single-thread pool and runs the upload every 30
     * minutes after a 1-minute delay. Each run is skipped only while both
     * GlobalVariable.ONLY_MONITOR and SEND_AND_RECORD are true.
     */
    public static void brandTestUpload() {

        if (scheduler != null) {
            // Shutting down the previous scheduler stops its periodic task, so repeated calls do
            // not stack several upload loops.
            scheduler.shutdown();
        }
        scheduler = Executors.newScheduledThreadPool(1);
        scheduler.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                if (!GlobalVariable.ONLY_MONITOR || !GlobalVariable.SEND_AND_RECORD) {
                    File file = new File(Environment.getExternalStorageDirectory(), "aa.flv");
                    if (!file.exists()) {
                        Log.i("appdemo", "DataUtils brandTestUpload speed:");
                        return;
                    }

                    // A file under 2 MiB (2,097,152 bytes) counts as incomplete: it is deleted and
                    // brandTestDownload runs again, which in turn calls brandTestUpload and
                    // replaces the scheduler that is running this very task.
                    if (file.length() < 1024 * 1024 * 2) {
                        file.delete();
                        brandTestDownload();
                        return;
                    }
                    Map<String, RequestBody> fileMap = new HashMap<>();
                    RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
                    String fileName = file.getName();
                    String key = "files\";filename=\"" + fileName;


                    // Wraps the body to watch progress; when done, speed is content length divided
                    // by elapsed milliseconds, i.e. bytes per millisecond in integer division. For
                    // 4,000,000 bytes sent in 8,000 ms the speed is 500. A zero or negative
                    // elapsed time returns early, so no division by zero occurs.
                    CountingRequestBodyBandTest cBody = new CountingRequestBodyBandTest(requestBody, new CountingRequestBodyBandTest.UploadListener() {
                        @Override
                        public void onRequestProgress(long curCount, long byteWrited, long contentLength, boolean done, long startTime) {
                            if (done) {
                                if (System.currentTimeMillis() - startTime > 0) {

                                } else {
                                    return;
                                }
                                long speed = contentLength/(System.currentTimeMillis() - startTime);
                                CommonUtils.setSpeed(ContextUtil.get(), speed);
                                CommonUtils.setSpeedQuality(ContextUtil.get(), HelpUtils.getSpeedQuality(speed));
                                // Battery and capacity are stored at the same moment as the speed
                                // and its quality grade from HelpUtils.getSpeedQuality.
                                CommonUtils.setBattery(ContextUtil.get(), "" + Utils.getBattery(ContextUtil.get()));
                                CommonUtils.setCapacity(ContextUtil.get(), MemUtils.getSpaceText(ContextUtil.get()));
                                Log.i("appdemo", "DataUtils onRequestProgress speed:" + speed);
                            }
                        }
                    });
                    fileMap.put(key, cBody);
                    RequestBody userIdBody = RequestBody.create(MediaType.parse("multipart/form-data"), SPUtils.getUserId(ContextUtil.get()));
                    RequestBody grpIdBody = RequestBody.create(MediaType.parse("multipart/form-data"), SPUtils.getCompanyId(ContextUtil.get()));
                    RequestBody tokenBody = RequestBody.create(MediaType.parse("multipart/form-data"), SPUtils.getToken(ContextUtil.get()));
                    fileMap.put("userId", userIdBody);
                    fileMap.put("groupId", grpIdBody);
                    fileMap.put("token", tokenBody);

                    Map<String, String> params = new HashMap<>();
                    // Uses the main server address with 4 as the last argument, where the download
                    // in brandTestDownload passes 10.
                    Retrofit retrofit = HttpManager.getRetrofit(SPUtils.getServerIp(ContextUtil.get()), SPUtils.getServerPort(ContextUtil.get()), 4);

                    // The response is ignored; the measurement comes only from the progress
                    // listener above.
                    HttpManager.brandTestUpload(retrofit, params, fileMap, new ReqCallBack<RequestResult>() {
                        @Override
                        public void onReqSuccess(Response<RequestResult> response) {
                        }

                        @Override
                        public void onReqFailed(String s) {
                        }
                    });
                }
            }
        }, 1, 30, TimeUnit.MINUTES);
    }

    /**
     * Fetches the latest list of third-party apks and rebroadcasts it as JSON produced by Gson
     * under the "query" extra of a com.install.query.apk intent; a null list sends nothing.
     */
    public static void getThirdLatest(final Context mContext) {
        Map<String, String> params = new HashMap<>();
        params.put("userId", SPUtils.getUserId(mContext));
        params.put("groupId", SPUtils.getCompanyId(mContext));
        params.put("token", SPUtils.getToken(mContext));
        NetManager.getInstance(mContext).getThirdLatest(params, new ReqCallBack<RequestApkListResult>() {
            @Override
            public void onReqSuccess(Response<RequestApkListResult> response) {
                if (response.code() == 200 && response.body() != null) {
                    if ("000".equals(response.body().getResult())) {
                        if (response.body().getList() != null) {
                            Gson gson = new Gson();
                            String query = gson.toJson(response.body().getList());
                            Logger.i(TAG, "DataUtils getThirdLatest query:" + query);
                            Intent apkIntent = new Intent();
                            apkIntent.setAction("com.install.query.apk");
                            apkIntent.putExtra("query", query);
                            ContextUtil.get().sendBroadcast(apkIntent);
                        }
                    } else {
                        Toast.makeText(mContext, response.body().getMsg() + "(" + response.body().getResult() + ")", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(mContext, response.message() + "(" + response.code() + ")", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onReqFailed(String s) {
                Toast.makeText(mContext, s, Toast.LENGTH_LONG).show();
            }
        });
    }

    public static void reloadGateRecord() {

    }

    /**
     * Replaces the locally stored BluTaskEntity plans with the server list: a non-empty list
     * clears the store and adds the new entries, an empty list only clears it, and a null list, a
     * rejected result or any failure leave the store untouched.
     */
    public static void getRailWorkData(final Context mContext, final BusiIMInfoBean sipMessage) {
        Map<String, String> params = new HashMap<>();
        params.put("userId", SPUtils.getUserId(mContext));
        params.put("groupId", SPUtils.getCompanyId(mContext));
        params.put("token", SPUtils.getToken(mContext));
        NetManager.getInstance(mContext).getRailWorkData(params, new ReqCallBack<RequestBluTaskRequest>() {
            @Override
            public void onReqSuccess(Response<RequestBluTaskRequest> response) {
                if (response.code() == 200 && response.body() != null) {
                    if ("000".equals(response.body().getResult())) {
                        if(response.body().getObj() != null && response.body().getObj().size() >0){
                            List<BluTaskEntity> bluTaskEntityList = response.body().getObj();
                            // 删除全部任务
                            ObjectBoxManager.getInstance().removeAllData(BluTaskEntity.class);
                            // Clearing before adding makes the store mirror the server list
                            // instead of accumulating entries across calls.
                            ObjectBoxManager.getInstance().addDatas(bluTaskEntityList, BluTaskEntity.class);
                        }else if(response.body().getObj() != null && response.body().getObj().size() == 0){
                            ObjectBoxManager.getInstance().removeAllData(BluTaskEntity.class);
                        }
                    }
                }
            }

            @Override
            public void onReqFailed(String s) {
            }
        });
    }

    /**
     * Uploads the first record of the list, which must not be empty. isFirst marks a newly created
     * record: if it cannot be sent (no network, rejection or failure) it is queued in the store.
     * When isFirst is false the record is already stored; on success it is deleted and the method
     * recurses with the remaining stored records, draining the queue one request at a time. A new
     * record that is sent successfully is never stored.
     */
    public static void saveGateRecord(final Context mContext, final List<BluRecordTaskEntity> bluRecordTaskEntityList, final boolean isFirst) {

        final BluRecordTaskEntity bluRecordTaskEntity = bluRecordTaskEntityList.get(0);
        // Offline with a new record: queue it and skip the request. A queued record (isFirst
        // false) still attempts the request while offline and relies on the failure callback,
        // which adds nothing.
        if (!Utils.isNetworkAvailable(mContext) && isFirst) {
            ObjectBoxManager.getInstance().addData(bluRecordTaskEntity, BluRecordTaskEntity.class);
            return;
        }

        String time = bluRecordTaskEntity.getTime();

        String planNo = bluRecordTaskEntity.getPlanNo();

        String lockElectric = bluRecordTaskEntity.getLockElectric();

        String mac = bluRecordTaskEntity.getMac();

        Map<String, String> params = new HashMap<>();
        params.put("userId", SPUtils.getUserId(mContext));
        params.put("groupId", SPUtils.getCompanyId(mContext));
        params.put("token", SPUtils.getToken(mContext));
        params.put("planNo", planNo);
        params.put("time", time);
        params.put("lockElectric", lockElectric);
        params.put("mac", mac);

        NetManager.getInstance(mContext).saveGateRecord(params, new ReqCallBack<RequestObjResult>() {
            @Override
            public void onReqSuccess(Response<RequestObjResult> response) {
                if (response.code() == 200 && response.body() != null) {
                    if ("000".equals(response.body().getResult())) {

                        if (isFirst) {

                        } else {
                            if (bluRecordTaskEntity != null) {
                                ObjectBoxManager.getInstance().deleteData(bluRecordTaskEntity, BluRecordTaskEntity.class);
                                List<BluRecordTaskEntity> entityList = ObjectBoxManager.getInstance().getAllData(BluRecordTaskEntity.class);
                                if (entityList != null && entityList.size() > 0) {
                                    // Each recursive call sends the first remaining stored record;
                                    // a failed retry leaves it stored and stops the drain until
                                    // the next caller passes false again.
                                    saveGateRecord(mContext, entityList, false);
                                }
                            }
                        }

                    } else {
                        if (isFirst) {
                            ObjectBoxManager.getInstance().addData(bluRecordTaskEntity, BluRecordTaskEntity.class);
                        }
                    }
                } else {
                    if (isFirst) {
                        ObjectBoxManager.getInstance().addData(bluRecordTaskEntity, BluRecordTaskEntity.class);
                    }
                }
            }

            @Override
            public void onReqFailed(String s) {
                if (isFirst) {
                    ObjectBoxManager.getInstance().addData(bluRecordTaskEntity, BluRecordTaskEntity.class);
                }
            }
        });
    }

    /**
     * Asks the server which locally stored plans are completed. All stored plan numbers are joined
     * with commas, e.g. P1, P2, P3 become "P1,P2,P3". The server's comma-separated obj names plans
     * to drop, and every stored entity whose planNo matches one is deleted. Nothing happens
     * offline or with an empty store.
     */
    public static void deleteCompletedPlan(final Context mContext) {

        if (!Utils.isNetworkAvailable(mContext)) {
            return;
        }
        final List<BluTaskEntity> bluTaskEntityList = ObjectBoxManager.getInstance().getAllData(BluTaskEntity.class);
        if (bluTaskEntityList == null || bluTaskEntityList.size() < 1) {
            return;
        }


        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bluTaskEntityList.size(); i++) {
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append(bluTaskEntityList.get(i).getPlanNo());
        }

        Map<String, String> params = new HashMap<>();
        params.put("userId", SPUtils.getUserId(mContext));
        params.put("groupId", SPUtils.getCompanyId(mContext));
        params.put("token", SPUtils.getToken(mContext));
        params.put("planNo", sb.toString());
        NetManager.getInstance(mContext).deleteCompletedPlan(params, new ReqCallBack<RequestObjResult>() {
            @Override
            public void onReqSuccess(Response<RequestObjResult> response) {
                if (response.code() == 200 && response.body() != null) {
                    if ("000".equals(response.body().getResult())) {
                        String obj = response.body().getObj();
                        if (!TextUtils.isEmpty(obj)) {
                            String[] plans = obj.split(",");
                            if (plans != null && plans.length > 0) {
                                for (int i = 0; i < plans.length; i++) {

                                    // Compares each returned plan number with every entity
                                    // captured before the request, so several entities sharing a
                                    // planNo are all deleted.
                                    for (int j = 0; j < bluTaskEntityList.size(); j++) {
                                        if (bluTaskEntityList.get(j).getPlanNo().equals(plans[i])) {
                                            ObjectBoxManager.getInstance().deleteData(bluTaskEntityList.get(j), BluTaskEntity.class);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onReqFailed(String s) {

            }
        });
    }

    /**
     * Reports the four status strings to the server when a network is available; every outcome,
     * success or failure, is ignored.
     */
    public static void reportStatus(final Context context, String monitor, String audioCall, String videoCall, String upload) {
        if (!Utils.isNetworkAvailable(context)) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("token", SPUtils.getToken(context));
        params.put("groupId", SPUtils.getCompanyId(context));
        params.put("userId", SPUtils.getUserId(context));
        params.put("monitor", monitor);
        params.put("audioCall", audioCall);
        params.put("videoCall", videoCall);
        params.put("upload", upload);
        NetManager.getInstance(context).reportStatus(params, new ReqCallBack<RequestResult>() {
            @Override
            public void onReqSuccess(Response<RequestResult> response) {
                if (response.code() == 200 && response.body() != null) {
                    if ("000".equals(response.body().getResult())) {

                    } else {

                    }
                } else {

                }
            }

            @Override
            public void onReqFailed(String s) {

            }
        });

    }

    /**
     * Quits without scheduling a relaunch.
     */
    public static void quit(Context context) {
        quit(context, false);
    }

    /**
     * Tears down the running app: Bluetooth SCO, notifications, phone resources, update,
     * background video and MQ services, open call screens, upload and location, then PhoneService,
     * before killing background processes and this process. When reLogin is true, an alarm set 500
     * ms ahead opens LauncherActivity with fromPersonalLogout so the app comes back after it has
     * been killed.
     */
    public static void quit(Context context, boolean reLogin) {
        Log.d("appdemo", "data util quit start, reLogin = " + reLogin);
        BluetoothManager.getInstance().disableBluetoothSCOWithNoRetry();
        TakePicUtil.getInstance(context).removeMonitorNotification();
        TakePicUtil.getInstance(context).removeTakePicNotification();
        if (PhoneManager.getInstance() != null) {
            PhoneManager.getInstance().destroyResource();
        }

        if (UpdateService.instance() != null) {
            UpdateService.instance().stopUpdateService();
        }
        if (BgVideoService.instance() != null) {
            // Passes true to the background video stop, whereas updateQuit forces a record stop
            // and then calls the no-argument form.
            BgVideoService.instance().stopBgVideoService(true);
        }

        if (MQService.instance() != null) {
            MQService.instance().stopSelf();
        }
        
        if (CallIncomingActivity.instance()!=null){
            Log.d("appdemo", "quit finish CallIncomingActivity");
            CallIncomingActivity.instance().finishActivity(0);
        }

        if (CallOutgoingActivity.instance()!=null){
            Log.d("appdemo", "quit finish CallOutgoingActivity");
            CallOutgoingActivity.instance().finishActivity(0);
        }

        if (CallReceivedActivity.instance()!=null){
            Log.d("appdemo", "quit finish CallReceivedActivity");
            CallReceivedActivity.instance().finishActivity(0);
        }

        if (CallMultiActivity.instance()!=null){
            Log.d("appdemo", "quit finish CallMultiActivity");
            CallMultiActivity.instance().finishActivity(0);
        }
        
        // Stop upload
        if (UploadService.isServiceRunning()) {
            Intent broadcastCloseUpload = new Intent();
            broadcastCloseUpload.setAction("com.bradalor.hailianphone.STOP_UPLOAD");
            broadcastCloseUpload.setPackage(context.getPackageName());

            context.sendBroadcast(broadcastCloseUpload);
        }

        // Stop locate anyway.
        if (LocationService.instance() != null) {
            LocationService.instance().stopLocation();
            LocationService.instance().stopSelf();
        }

        // PhoneService is stopped last among the services, just before the relaunch alarm and the
        // process kill.
        context.stopService(new Intent(Intent.ACTION_MAIN).setClass(context, PhoneService.class));

        if (reLogin) {
            // Schedule the launcher to restart the app shortly after this process is killed
            Intent mStartActivity = new Intent(context, LauncherActivity.class);
            mStartActivity.putExtra("fromPersonalLogout",true);
            // The current time cast to int gives a fresh request code for each quit, and
            // FLAG_CANCEL_CURRENT replaces any matching pending intent; FLAG_IMMUTABLE is required
            // for pending intents on recent Android versions.
            int mPendingIntentId = (int)System.currentTimeMillis();
            PendingIntent mPendingIntent = PendingIntent.getActivity(context, mPendingIntentId, mStartActivity,
                    PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            AlarmManager mgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
            // RTC does not wake the device; the 500 ms gap lets killProcess below end this process
            // before the launcher starts.
            mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 500, mPendingIntent);
        }
        Log.d("appdemo", "data util quit, kill app");
        ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        // Everything that must run before exit has to come before this point, because killProcess
        // on the own pid ends the method.
        am.killBackgroundProcesses(context.getString(R.string.pacakage_type));
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Called from getAppSettings when the server IP or port changes. Forces any recording to stop
     * at once, then on the UI thread waits five seconds before PhoneManager logs out of the
     * business server.
     */
    private static void exitAccount() {
        //停止录像
        if (BgVideoService.instance() != null) {
            BgVideoService.instance().forceStopRecord();
        }
        UIThreadDispatcher.dispatch(new Runnable() {
            @Override
            public void run() {
                // The Handler is created inside the dispatched runnable, so it binds to the UI
                // thread's Looper rather than to the network callback's thread.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        PhoneManager.getInstance().logoutBusinessServer(ContextUtil.get());
                    }
                }, 5000);

            }
        });

    }

    /**
     * Reports file path lists for a call number and storage to the server as multipart text
     * fields; each of image, audio and video is included only when non-null, so the server sees
     * only the categories the caller supplied. Skipped without a network.
     */
    public static void queryFileDirs(final Context context, String callNo, String storage, String imagePaths, String audioPaths, String videoPaths) {
        if (!Utils.isNetworkAvailable(context)) {
            return;
        }
        Map<String, String> params = new HashMap<>();

        Map<String, RequestBody> fileMap = new HashMap<>();

        RequestBody userIdBody = RequestBody.create(MediaType.parse("multipart/form-data"), SPUtils.getUserId(context));
        RequestBody grpIdBody = RequestBody.create(MediaType.parse("multipart/form-data"), SPUtils.getCompanyId(context));
        RequestBody tokenBody = RequestBody.create(MediaType.parse("multipart/form-data"), SPUtils.getToken(context));
        RequestBody callNoBody = RequestBody.create(MediaType.parse("multipart/form-data"), callNo);
        RequestBody storageBody = RequestBody.create(MediaType.parse("multipart/form-data"), storage);
        if (imagePaths != null) {
            RequestBody imagePathsBody = RequestBody.create(MediaType.parse("multipart/form-data"), imagePaths);

            fileMap.put("image", imagePathsBody);
        }
        if (audioPaths != null) {
            RequestBody audioPathsBody = RequestBody.create(MediaType.parse("multipart/form-data"), audioPaths);

            fileMap.put("audio", audioPathsBody);
            Logger.i(TAG, "queryFileDirs audioPathsBody audioPaths:" + audioPaths);
        }
        if (videoPaths != null) {
            RequestBody videoPathsBody = RequestBody.create(MediaType.parse("multipart/form-data"), videoPaths);

            fileMap.put("video", videoPathsBody);
        }


        fileMap.put("userId", userIdBody);
        fileMap.put("groupId", grpIdBody);
        fileMap.put("token", tokenBody);
        fileMap.put("callNo", callNoBody);
        fileMap.put("storage", storageBody);

        NetManager.getInstance(context).queryFileDirs(fileMap, new ReqCallBack<ResultBean>() {
            @Override
            public void onReqSuccess(Response<ResultBean> response) {
                if (response.code() == 200 && response.body() != null) {
                    if ("000".equals(response.body().getResult())) {
                    } else {
                        Toast.makeText(context, response.body().getMsg() + "(" + response.body().getResult() + ")", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, response.message() + "(" + response.code() + ")", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onReqFailed(String s) {
                Toast.makeText(context, s, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Marks the account offline and clears the PTT call number; if a user id is stored it then
     * disconnects the socket, sends a logout, and on any outcome performs Utils.factoryReset
     * followed by quit. With no user id only the local state changes and no reset happens.
     */
    public static void logoutFactoryReset(final Context mContext) {
        SPUtils.setAccountOnlineStatus(mContext, 0);

        SPUtils.setPTTCallNumber(mContext, null);
        if (TextUtils.isEmpty(SPUtils.getUserId(mContext))) {
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("userId", SPUtils.getUserId(mContext));
        params.put("groupId", SPUtils.getCompanyId(mContext));
        params.put("token", SPUtils.getToken(mContext));
        params.put("posInfo_longitude", SPUtils.getLocationLongitude(mContext));
        params.put("posInfo_latitude", SPUtils.getLocationLatitude(mContext));
        params.put("posInfo_address", SPUtils.getLocationAddress(mContext));
        params.put("posInfo_province", SPUtils.getLocationProvince(mContext));
        params.put("posInfo_city", SPUtils.getLocationCity(mContext));
        params.put("posInfo_district", SPUtils.getLocationDistrict(mContext));
        params.put("posInfo_describe", SPUtils.getLocationDescribe(mContext));
        if (SocketManager.getInstance() != null) {
            SocketManager.getInstance().unConnect();
        }
        NetManager.getInstance(mContext).logout(params, new ReqCallBack<RequestResult>() {
            @Override
            public void onReqSuccess(Response<RequestResult> response) {


                // factoryReset has to run before quit, because quit ends the process and nothing
                // after it executes.
                Utils.factoryReset(mContext);
                quit(ContextUtil.get());

            }

            @Override
            public void onReqFailed(String errorMsg) {
                Utils.factoryReset(mContext);
                quit(ContextUtil.get());
            }
        });
    }

    /**
     * Clears the generic login flag and local online state before logging out. A "000" result
     * sends the logout broadcast at once; any other outcome shows a server-failure toast and sends
     * it one second later. In every case the broadcast goes out only if PhoneActivity is
     * instantiated at send time. Unlike the shutdown variants, the process is not killed here.
     */
    public static void logoutServer(final Context mContext) {
        //登出时，将common-control登录态置为0
        GlobalVariable.HAS_GENERIC_LOGIN = 0;
        // Runs after HAS_GENERIC_LOGIN is reset to 0, so the logged-out value is the one
        // propagated.
        Utils.updateLoginStat2Global(mContext);
        SPUtils.setAccountOnlineStatus(mContext, 0);

        SPUtils.setPTTCallNumber(mContext, null);
        if (TextUtils.isEmpty(SPUtils.getUserId(mContext))) {
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("userId", SPUtils.getUserId(mContext));
        params.put("groupId", SPUtils.getCompanyId(mContext));
        params.put("token", SPUtils.getToken(mContext));
        params.put("posInfo_longitude", SPUtils.getLocationLongitude(mContext));
        params.put("posInfo_latitude", SPUtils.getLocationLatitude(mContext));
        params.put("posInfo_address", SPUtils.getLocationAddress(mContext));
        params.put("posInfo_province", SPUtils.getLocationProvince(mContext));
        params.put("posInfo_city", SPUtils.getLocationCity(mContext));
        params.put("posInfo_district", SPUtils.getLocationDistrict(mContext));
        params.put("posInfo_describe", SPUtils.getLocationDescribe(mContext));
        if (SocketManager.getInstance() != null) {
            SocketManager.getInstance().unConnect();
        }
        NetManager.getInstance(mContext).logout(params, new ReqCallBack<RequestResult>() {
            @Override
            public void onReqSuccess(Response<RequestResult> response) {
                if (response.code() == 200 && response.body() != null) {
                    if ("000".equals(response.body().getResult())) {
                        if (PhoneActivity.isInstanciated()) {
                            PhoneActivity.sendLogOutBroadcast(mContext);
                        }
                    } else {

                        Toast.makeText(mContext, mContext.getString(R.string.server_fail), Toast.LENGTH_SHORT).show();
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (PhoneActivity.isInstanciated()) {
                                    PhoneActivity.sendLogOutBroadcast(mContext);
                                }

                            }
                        }, 1000);

                    }
                } else {
                    Toast.makeText(mContext, mContext.getString(R.string.server_fail), Toast.LENGTH_SHORT).show();
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (PhoneActivity.isInstanciated()) {
                                PhoneActivity.sendLogOutBroadcast(mContext);
                            }

                        }
                    }, 1000);
                }
            }

            @Override
            public void onReqFailed(String errorMsg) {
                Toast.makeText(mContext, mContext.getString(R.string.server_fail), Toast.LENGTH_SHORT).show();
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (PhoneActivity.isInstanciated()) {
                            PhoneActivity.sendLogOutBroadcast(mContext);
                        }
                    }
                }, 1000);
            }
        });
    }

    /**
     * Same local reset and logout request as logoutServer, but either outcome waits 1200 ms and
     * then calls AssistantActivity.instance().quit(), which needs that instance to exist at that
     * time.
     */
    public static void logoutFreeSwitch(final Context mContext) {
        SPUtils.setAccountOnlineStatus(mContext, 0);

        SPUtils.setPTTCallNumber(mContext, null);
        if (TextUtils.isEmpty(SPUtils.getUserId(mContext))) {
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("userId", SPUtils.getUserId(mContext));
        params.put("groupId", SPUtils.getCompanyId(mContext));
        params.put("token", SPUtils.getToken(mContext));
        params.put("posInfo_longitude", SPUtils.getLocationLongitude(mContext));
        params.put("posInfo_latitude", SPUtils.getLocationLatitude(mContext));
        params.put("posInfo_address", SPUtils.getLocationAddress(mContext));
        params.put("posInfo_province", SPUtils.getLocationProvince(mContext));
        params.put("posInfo_city", SPUtils.getLocationCity(mContext));
        params.put("posInfo_district", SPUtils.getLocationDistrict(mContext));
        params.put("posInfo_describe", SPUtils.getLocationDescribe(mContext));
        if (SocketManager.getInstance() != null) {
            SocketManager.getInstance().unConnect();
        }
        NetManager.getInstance(mContext).logout(params, new ReqCallBack<RequestResult>() {
            @Override
            public void onReqSuccess(Response<RequestResult> response) {
                // The Handler binds to the Looper of the thread running this callback, so the
                // delayed quit runs on that thread.
                final Handler mHandler = new Handler();
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AssistantActivity.instance().quit();
                    }
                }, 1200);
            }

            @Override
            public void onReqFailed(String errorMsg) {
                final Handler mHandler = new Handler();
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AssistantActivity.instance().quit();
                    }
                }, 1200);
            }
        });
    }
}
