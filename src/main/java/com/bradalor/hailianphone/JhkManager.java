/*
 * Controls a shared HiCloud RTC engine, always reached through
 * IHiCloudRTCEngine.sharedInstance(ContextUtil.get()), from a lazily created JhkManager singleton.
 * firstInitJhk registers the event handler and fixed codec and audio parameters, and initJhk
 * applies resolution, frame rate, bit rate and camera choices stored by SPSettingUtils.
 * setCameraCustomAV chooses custom capture, enters the room using MessUtils credentials and
 * records MONITOR. exitJhkRoom and destroyHjkManager leave the room and tear the engine down. The
 * roomStatus field decides whether exiting actually calls the engine, and engine events for rooms,
 * users, streams, statistics and connection changes are forwarded to SocketManager.
 */
package com.bradalor.hailianphone;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.dalsanor.skywebrtc.MessUtils;
import com.zalmevik.hirtc.android.kit.engine.HiCloudRTCBase;
import com.zalmevik.hirtc.android.kit.engine.HiCloudRTCCode;
import com.zalmevik.hirtc.android.kit.engine.HiCloudRTCEventHandler;
import com.zalmevik.hirtc.android.kit.engine.HiCloudRTCStats;
import com.zalmevik.hirtc.android.kit.engine.IHiCloudRTCEngine;
import com.bradalor.hailianphone.cache.ContextUtil;
import com.bradalor.hailianphone.socket.SocketManager;
import com.bradalor.hailianphone.util.SPSettingUtils;

import hisense.phone.monitor.utils.CommonUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class JhkManager{
    /**
     * Created on first call to the synchronized instance() and never cleared, even by
     * destroyHjkManager.
     */
    private static JhkManager instance;
    /**
     * When true, initJhk points SDK logs to "/hisdklog" on external storage at Debug level.
     */
    private boolean isJhkLog = true;
    /**
     * Starts IDLE; this class sets it to MONITOR in setCameraCustomAV and back to IDLE in
     * exitJhkRoom, and other values come only through setRoomStatus.
     */
    private RoomStatus roomStatus = RoomStatus.IDLE;

    /**
     * Checks for an existing singleton without creating one, unlike instance().
     */
    public static final boolean isInstanciated() {
        return instance != null;
    }

    public static final synchronized JhkManager instance() {
        if (instance == null) {
            instance = new JhkManager();
        }
        return instance;
    }


    /**
     * Leaves the room first while the callback is still attached, so the exit event can still be
     * forwarded, then detaches the handler and destroys the engine. The JhkManager singleton
     * itself survives with roomStatus IDLE.
     */
    public void destroyHjkManager() {
        instance().exitJhkRoom();
        IHiCloudRTCEngine.sharedInstance(ContextUtil.get()).removeCallback(hiCloudRTCEventHandler);
        IHiCloudRTCEngine.destroyInstance();
    }

    public void firstInitJhk() {
        Log.i("appdemo", "dev JhkManager firstInitJhk");
        // No engine event reaches SocketManager until this registration has run.
        IHiCloudRTCEngine.sharedInstance(ContextUtil.get()).addCallback(hiCloudRTCEventHandler);
        //v_hwd 是否使用硬件编解码  0:自适应  1.软件编解码  2.硬编码
        IHiCloudRTCEngine.sharedInstance(ContextUtil.get()).setParameter("v_hwd", 2);
        IHiCloudRTCEngine.sharedInstance(ContextUtil.get()).setParameter("n_rs", MessUtils.jhk_server_port);
        Log.i("appdemo", "dev JhkManager MessUtils.jhk_server_port:" + MessUtils.jhk_server_port);
        //a_ai_ns  人工智能降噪  true开启  false关闭
        IHiCloudRTCEngine.sharedInstance(ContextUtil.get()).setParameter("a_ai_ns", false);
        //a_ans    自适应降噪    true开启  false关闭
        IHiCloudRTCEngine.sharedInstance(ContextUtil.get()).setParameter("a_ans", false);
        //a_agc    自动增益控制  true开启  false关闭
        IHiCloudRTCEngine.sharedInstance(ContextUtil.get()).setParameter("a_agc", false);
        //n_av      音视频  0:纯音频  1:纯视频  2:音视频
        IHiCloudRTCEngine.sharedInstance(ContextUtil.get()).setParameter("n_av", "1");
        IHiCloudRTCEngine.sharedInstance(ContextUtil.get()).setParameter("m_tmjim",true);
        // a_rsr 使用16K采样
        IHiCloudRTCEngine.sharedInstance(ContextUtil.get()).setParameter("a_rsr", 16000);
    }

    /**
     * Reads stored frame rate, bit rate and resolution label. Only "1080P" (1920x1080) and "VGA"
     * (640x480) are recognized, by exact match, and any other label keeps 1280x720.
     */
    public void initJhk() {
        Log.i("appdemo", "dev JhkManager initJhk");
        int frame = SPSettingUtils.getMonitorFrameRate(ContextUtil.get());
        int bitRate = SPSettingUtils.getMonitorBitRate(ContextUtil.get());
        String relo = SPSettingUtils.getMonitorRelotion(ContextUtil.get());
        int[] arr;
        int width = 1280;
        int height = 720;
        if (relo.equals("1080P")) {
            width = 1920;
            height = 1080;
        } else if (relo.equals("VGA")) {
            width = 640;
            height = 480;
        }
        // The minimum bit rate is fixed at 1200000 whatever is stored, while the stored bit rate
        // is multiplied by 1000. For "VGA", frame 15 and bitRate 2000 this gives [640, 480, 15,
        // 1200000, 2000000, 1].
        arr = new int[]{width, height, frame, 1200000, bitRate * 1000, 1};
        //v_cep  video camera encoding parameters [宽，高，帧率，最小码率,最大码率,是否硬编]
        Log.i("appdemo", "dev JhkManager KEY_INTEGER_ARRAY_VIDEO_CAMERA_ENCODING_PARAMETERS " + "bitRate:" + bitRate);
        IHiCloudRTCEngine.sharedInstance(ContextUtil.get()).setParameter("v_cep", arr);
        // The stored camera id is turned into a string by concatenation, and then the fixed
        // rotation table below is applied.
        setCameraDeviceId("" + SPSettingUtils.getVideoCameraId(ContextUtil.get()));
        setCameraRotation();

        if (isJhkLog) {
            // The same directory is passed both as the "n_dns_lp" parameter and through
            // setLogDirPath.
            IHiCloudRTCEngine.sharedInstance(ContextUtil.get()).setParameter("n_dns_lp", Environment.getExternalStorageDirectory().getAbsolutePath() + "/hisdklog");
            IHiCloudRTCEngine.sharedInstance(ContextUtil.get()).setLogLevel(HiCloudRTCBase.LogLevel.Debug);
            //设置SDK日志文件路径
            IHiCloudRTCEngine.sharedInstance(ContextUtil.get()).setLogDirPath(Environment.getExternalStorageDirectory().getAbsolutePath() + "/hisdklog");
        }
    }

    /**
     * Unlike initJhk, both minimum and maximum rates are multiplied by 1000 here. For example,
     * (1280, 720, 25, 1200, 2000, 1) sends [1280, 720, 25, 1200000, 2000000, 1].
     */
    public void setCameraEncodingParapeter(int width, int height, int videoFrameRate, int minbitRate, int maxBitRate, int modie) {
        int[] arr = {width, height, videoFrameRate, minbitRate * 1000, maxBitRate * 1000, modie};
        IHiCloudRTCEngine.sharedInstance(ContextUtil.get()).setParameter("v_cep", arr);
    }

    public void setCameraCaptureParameter(int videoWith, int videoHeight, int videoFrameRate) {
        // Builds a string such as "1280X720@25fps", with an uppercase X and no spaces.
        String paramStr = videoWith + "X" + videoHeight + "@" + videoFrameRate + "fps";
        IHiCloudRTCEngine.sharedInstance(ContextUtil.get()).setParameter("v_ccp", paramStr);
    }

    public void setCameraAutoFocus(boolean flag) {
        IHiCloudRTCEngine.sharedInstance(ContextUtil.get()).setParameter("v_caf", flag);
    }

    public void setCameraDeviceId(String cameraId) {
        IHiCloudRTCEngine.sharedInstance(ContextUtil.get()).setCurrentCameraDeviceId(cameraId);
    }

    /**
     * Logs the id, name and front flag of each enumerated camera, then sends the same table
     * {"0":0,"1":0,"2":270} whatever devices were found. Only JSONException is caught here, so
     * runtime exceptions from the engine calls propagate.
     */
    public void setCameraRotation(){

        try {

            HiCloudRTCBase.IDeviceCollection mIDeviceCollection = IHiCloudRTCEngine.sharedInstance(ContextUtil.get()).getCameraDevicesList();
            //返回类型:IDeviceCollection
            for (int index = 0; index < mIDeviceCollection.getCount(); index++) {
                String deviceId = mIDeviceCollection.getDeviceID(index);
                Log.i("appdemo", "dev JhkManager DeviceID:" + deviceId);
                Log.i("appdemo", "dev JhkManager getDeviceName:" + mIDeviceCollection.getDeviceName(index));
                Log.i("appdemo", "dev JhkManager isFront:" + mIDeviceCollection.isFront(index));
            }

            JSONObject paramJsonStr=new JSONObject();
            //指定某个摄像头角度
            paramJsonStr.put("0",0);
            paramJsonStr.put("1",0);
            paramJsonStr.put("2",270);

            IHiCloudRTCEngine.sharedInstance(ContextUtil.get()).setParameter("v_ccer", paramJsonStr.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            Log.i("appdemo", "dev JhkManager setCameraRotation:" + e.getMessage() );
        }

    }


    /**
     * Sends a rotation for a single camera; for example, ("2", 90) sends {"2":90}. Any exception
     * is logged and swallowed.
     */
    public void setCameraRotation(String cameraId ,int rotation){
        try {
            JSONObject paramJsonStr=new JSONObject();
            //指定某个摄像头角度
            paramJsonStr.put(cameraId,rotation);
            IHiCloudRTCEngine.sharedInstance(ContextUtil.get()).setParameter("v_ccer", paramJsonStr.toString());
        }catch (Exception e){
            Log.i("appdemo", "dev JhkManager setCameraRotation Exception:" + e.getMessage() );
        }
    }

    //set Camera IR  Correction vs Data
    public void setCameraExtraParameters(int cameraDeviceIndex, int ir, int correction, int vs) {
        // Index 2 turns "v_camera2" on and uses the com.addParameters.* keys, and any other index
        // turns it off and uses ir-status and uv_* keys. Both branches select camera device "0"
        // and carry the same three values. For example, index 2 with ir 1, correction 0, vs 1 maps
        // Infrared to 1, DistortCorrect to 0 and VideoEIS to 1.
        if (cameraDeviceIndex == 2) {
            IHiCloudRTCEngine.sharedInstance(ContextUtil.get()).setParameter("v_camera2", true);
            IHiCloudRTCEngine.sharedInstance(ContextUtil.get()).setCurrentCameraDeviceId("0");
            try {
                JSONObject cameraJSONObject = new JSONObject();
                cameraJSONObject.put("com.addParameters.hmctDistortCorrectEnabled", correction);
                cameraJSONObject.put("com.addParameters.hmctInfraredEnabled", ir);
                cameraJSONObject.put("com.addParameters.hmctVideoEISEnabled", vs);
                IHiCloudRTCEngine.sharedInstance(ContextUtil.get()).setParameter("v_ccep", cameraJSONObject.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            IHiCloudRTCEngine.sharedInstance(ContextUtil.get()).setParameter("v_camera2", false);
            IHiCloudRTCEngine.sharedInstance(ContextUtil.get()).setCurrentCameraDeviceId("0");
            try {
                JSONObject cameraJSONObject = new JSONObject();
                cameraJSONObject.put("ir-status", ir);
                cameraJSONObject.put("uv_correction", correction);
                cameraJSONObject.put("uv_vs", vs);
                IHiCloudRTCEngine.sharedInstance(ContextUtil.get()).setParameter("v_ccep", cameraJSONObject.toString());
            } catch (JSONException e) {
                e.printStackTrace();
                Log.i("appdemo", "dev JhkManager setCameraExtraParameters Exception:" + e.getMessage() );
            }

        }
    }

    /**
     * set Camera Custom Audio and Video
     *
     * @param isCustomVideo
     * @param isCustomAudio
     */
    public void setCameraCustomAV(boolean isCustomVideo, boolean isCustomAudio) {
        //是否开启自定义视频采集  true:使用自定义视频采集（收到相应回调后，需使用pushCustomVideoFrame接口推送视频数据）
        IHiCloudRTCEngine.sharedInstance(ContextUtil.get()).enableCustomVideoCapture(isCustomVideo);
        // The audio choice is also stored in the static CommonUtils.isCustomAudio before the
        // engine is told.
        CommonUtils.isCustomAudio=isCustomAudio;
        //是否开启自定义音频采集  true:使用自定义音频采集（收到相应回调后，需使用pushCustomAudioCaptureData接口推送音频数据）
        IHiCloudRTCEngine.sharedInstance(ContextUtil.get()).enableCustomAudioCapture(isCustomAudio);
        // enterRoom(serviceId, roomId, userId, keyToken)
        IHiCloudRTCEngine.sharedInstance(ContextUtil.get()).enterRoom(MessUtils.serviceId, MessUtils.jhk_roomId, MessUtils.UserId, MessUtils.serviceKey);

        // MONITOR is recorded as soon as enterRoom is issued, not when onEnterRoom arrives, so
        // exitJhkRoom will call exitRoom even if entering never completes.
        setRoomStatus(RoomStatus.MONITOR);
    }


    //音视频通话状态
    public enum RoomStatus {
        IDLE, //空闲[准备]
        MONITOR, // 实时视频（前置）-- 普通单呼
        VOICE, //语音呼叫
        MEETING, // 会议中-或者多路视频
        DISTRIBUTE, // 实时视频(后视)-- 被动呼叫
        MONITOR_DISTRIBUTE  /*多方通话 主被叫*/
    }

    /**
     * Accepts any value without checks or side effects other than logging.
     */
    public void setRoomStatus(RoomStatus status) {
        Log.i("appdemo", "dev JhkManager setRoomStatus status " + status);
        roomStatus = status;
    }

    public RoomStatus getRoomStatus() {
        return roomStatus;
    }

    /**
     * An IDLE state skips the engine call, so repeated calls after the first are no-ops.
     */
    public void exitJhkRoom() {
        if (roomStatus != RoomStatus.IDLE) {
            IHiCloudRTCEngine.sharedInstance(ContextUtil.get()).exitRoom();
            setRoomStatus(RoomStatus.IDLE);
        }
    }


    //状态管理器

    public void opRoomStatus() {
        switch (roomStatus) {
            case IDLE:

                break;
            case MONITOR:

                break;
            case VOICE:

                break;
            case MEETING:

                break;
            case DISTRIBUTE:

                break;
        }

    }


    /**
     * One handler per JhkManager instance. Room, user, stream, statistics and connection events
     * are forwarded to SocketManager, and the others only log or do nothing.
     */
    HiCloudRTCEventHandler hiCloudRTCEventHandler = new HiCloudRTCEventHandler() {




        @Override
        public void onWarning(HiCloudRTCCode.HiCloudRTCWarningCode _warnCode, String _strWarning) {
            Log.i("appdemo", "dev JhkManager initCall onWarning code:" + _warnCode + " msg:"+_strWarning);

            switch (_warnCode) {

                case WARNING_REMOTE_MEDIA_STREAM_STOPPED: {
                    // The last colon-separated segment is taken as the user id. For example,
                    // "stream:stopped:u42" gives "u42", and a text with no colon gives the whole
                    // string. The length check matters for input such as ":", which splits into an
                    // empty array because trailing empty parts are dropped.
                    String[] result = _strWarning.split(":");

                    if (result != null && result.length > 0) {
                        String userid = result[result.length - 1];
                        Log.d("appdemo", "dev JhkManager onWarning userId:" + userid);
                        if (!TextUtils.isEmpty(userid)) {
                        }
                    }
                }
                break;
                default:
                    break;
            }
        }

        @Override
        public void onError(HiCloudRTCCode.HiCloudRTCErrorCode _errorCode, String _strErr) {
            Log.i("appdemo", "dev JhkManager  onError code:" +_errorCode+" msg:"+_strErr);
            // The engine error code and text are passed on unchanged.
            SocketManager.getInstance().callJHKError(_errorCode,_strErr);
        }

        @Override
        public void onParameterAvailable(String Parameter) {
            Log.i("appdemo", "dev JhkManager  onParameterAvailable Parameter:" +Parameter);
        }

        @Override
        public void onEnterRoom(long ms) {
            Log.i("appdemo", "dev JhkManager onEnterRoom elapsed :" +ms);
            // The elapsed time reported by the engine is passed on as-is.
            SocketManager.getInstance().callJHKEnterRoom(ms);
        }

        @Override
        public void onExitRoom(int reason) {
            Log.i("appdemo", "dev JhkManager onExitRoom reason :" +reason);
            SocketManager.getInstance().callJHKExitRoom(reason);
        }

        @Override
        public void onUserJoin(String userId) {
            Log.i("appdemo", "dev JhkManager onUserJoin userId :" +userId);
            SocketManager.getInstance().callJHKUserJoin(userId);
        }

        @Override
        public void onUserOffline(String userId, int nReason) {
            Log.i("appdemo", "dev JhkManager onUserOffline userId :" +userId + " reason:"+nReason);
            // Both the user id and the engine's reason code go to SocketManager unchanged.
            SocketManager.getInstance().callJHKUserOffline(userId,nReason);
        }

        @Override
        public void onRoleChanged(int oldRole, int newRole) {
            Log.i("appdemo", "dev JhkManager onRoleChanged fromRole :" +oldRole + " toRole:"+newRole);
        }

        @Override
        public void onLocalVideoAvailable(boolean available) {
            Log.i("appdemo", "dev JhkManager onLocalVideoAvailable available :" +available);
            SocketManager.getInstance().callJHKLocalVideoAvailable(available);
        }

        @Override
        public void onLocalAudioAvailable(boolean available) {
            Log.i("appdemo", "dev JhkManager onLocalAudioAvailable available :" +available);
        }

        @Override
        public void onLocalSubVideoAvailable(boolean available) {
            Log.i("appdemo", "dev JhkManager onLocalSubVideoAvailable available :" +available);
        }

        @Override
        public void onLocalSubAudioAvailable(boolean available) {
            Log.i("appdemo", "dev JhkManager onLocalSubAudioAvailable available :" +available);
        }

        @Override
        public void onUserVideoAvailable(String userId, boolean available, int nMaske) {
            Log.i("appdemo", "dev JhkManager onUserVideoAvailable userId :" +userId + " available: layers:"+nMaske);
            // The layer mask is forwarded with the availability flag, although the log line leaves
            // out the flag.
            SocketManager.getInstance().callJHKUserVideoAvailable(userId,available,nMaske);
        }

        @Override
        public void onUserSubStreamVideoAvailable(String userId, boolean available) {
            Log.i("appdemo", "dev JhkManager onUserSubStreamVideoAvailable userId :" +userId + " available:");
        }

        @Override
        public void onUserSubStreamAudioAvailable(String userId, boolean available) {
            Log.i("appdemo", "dev JhkManager onUserSubStreamAudioAvailable userId :" +userId + " available:");
        }

        @Override
        public void onUserAudioAvailable(String userId, boolean available) {
            Log.i("appdemo", "dev JhkManager onUserAudioAvailable userId :" +userId + " available:");
            SocketManager.getInstance().callJHKUserAudioAvailable(userId,available);
        }

        @Override
        public void onUserDefinedStreamInfo(String userId, boolean forMainStream, String info) {

        }

        @Override
        public void onUserAudioVolume(List<HiCloudRTCBase.AudioVolumeInfo> list, int totalVolume, String bigVolumUserId) {
            // Forwarded on every report without logging, unlike the neighbouring callbacks.
            SocketManager.getInstance().callJHKUserAudioVolume(list,totalVolume,bigVolumUserId);
        }

        @Override
        public void onLocalUserSpeaking() {
            Log.i("appdemo", "dev JhkManager  onLocalUserSpeaking ");
        }


        @Override
        public void onUserStreamsStatus(List<HiCloudRTCBase.UserStreamStatus> userStreamStatus) {
            Log.i("appdemo", "dev JhkManager  onUserStreamsStatus ");
            SocketManager.getInstance().callJHKStreamsStatus(userStreamStatus);
        }

        @Override
        public void onAudioHowling() {
            Log.i("appdemo", "dev JhkManager  onAudioHowling ");
        }

        @Override
        public void onAudioRecordStart(boolean isMainStream) {

        }

        @Override
        public void onAudioRecordStop(boolean isMainStream) {

        }

        @Override
        public void onNativeHandler(final String nativeResult, long event, boolean enable) {
            Log.i("appdemo", "dev JhkManager  onNativeHandler ");
        }

        @Override
        public void onRTCStatistics(HiCloudRTCStats rtcStats) {
            Log.i("appdemo", "dev JhkManager  onRTCStatistics ");
            // The full statistics object is handed to SocketManager, which decides what to use.
            SocketManager.getInstance().callJHKRTCStatistics(rtcStats);
        }



        @Override
        public void onUserStreamStatus(String userId, boolean mainStream, boolean upDown, HiCloudRTCBase.NetworkQuality quality) {
            Log.i("appdemo", "dev JhkManager  onUserStreamStatus userId: "+userId +" mainStream:"+mainStream +" upDown:"+upDown+" quality:"+quality);
        }

        @Override
        public void onFirstLocalVideoFrame(int width, int height, int elapsed) {
            Log.i("appdemo", "dev JhkManager  onFirstLocalVideoFrame ");
        }

        @Override
        public void onFirstRemoteVideoFrame(String userId, int width, int height, int elapsed) {
            Log.i("appdemo", "dev JhkManager  onFirstRemoteVideoFrame ");
        }

        @Override
        public void onFirstLocalSubVideoFrame(int width, int height, int elapsed) {
            Log.i("appdemo", "dev JhkManager  onFirstLocalSubVideoFrame ");
        }

        @Override
        public void onFirstSubStreamVideoFrame(String userId, int width, int height, int elapsed) {
            Log.i("appdemo", "dev JhkManager  onFirstSubStreamVideoFrame ");
        }

        @Override
        public void onFirstLocalAudioFrame(int elapsed) {
            Log.i("appdemo", "dev JhkManager  onFirstLocalAudioFrame ");
        }

        @Override
        public void onFirstRemoteAudioFrame(String userId, boolean isSubStream, int elapsed) {
            Log.i("appdemo", "dev JhkManager  onFirstRemoteAudioFrame ");
        }

        @Override
        public void onConnectionLost() {
            Log.i("appdemo", "dev JhkManager  onConnectionLost ");
            // Loss and recovery are forwarded, while reconnect attempts in between are only
            // logged.
            SocketManager.getInstance().callJHKConnectionLost();
        }

        @Override
        public void onTryToReconnect() {
            Log.i("appdemo", "dev JhkManager  onTryToReconnect ");
        }

        @Override
        public void onConnectionRecovery() {
            Log.i("appdemo", "dev JhkManager  onConnectionRecovery ");
            SocketManager.getInstance().callJHKConnectionRecovery();
        }

        @Override
        public void onNetworkTypeChanged(HiCloudRTCBase.NetworkType networkType) {
            // Network type changes are only logged by name and do not affect roomStatus.
            Log.i("appdemo", "dev JhkManager  onNetworkTypeChanged: " + networkType.name());

        }

        @Override
        public void onCameraReady(){

        }
        @Override
        public void onMicReady(){

        }
        @Override
        public void onDeviceChange(String id, HiCloudRTCBase.DeviceType deviceType, HiCloudRTCBase.DeviceState deviceState) {

        }

        @Override
        public void onAudioDeviceChanged(HiCloudRTCBase.AudioDeviceEx selectedAudioDevice) {

        }

        @Override
        public void onAudioDeviceDisconnected(HiCloudRTCBase.AudioDevice oldAudioDevice, HiCloudRTCBase.AudioDevice newAudioDevice) {

        }

        @Override
        public void onTestMicVolume(int volume) {

        }

        @Override
        public void onTestSpeakerVolume(int volume) {

        }

        @Override
        public void onUserMessage(String userId, String message, boolean isPrivateMessage) {

        }

        @Override
        public void onRecorderStarted(String userId, boolean isMainStream) {
            // Recorder start and stop are only logged, with the user id, and nothing is forwarded.
            Log.i("appdemo", "dev JhkManager onRecorderStarted " +" userId:" + userId);
        }

        @Override
        public void onRecorderStopped(String userId, boolean isMainStream) {
            Log.i("appdemo", "dev JhkManager onRecorderStopped " +" userId:" + userId);
        }

        @Override
        public void onEffectResourceReady(boolean success) {
            Log.i("appdemo", "dev JhkManager  onEffectResourceReady ");
        }


    };



}
