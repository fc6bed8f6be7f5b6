package com.zalmevik.hirtc.android.kit;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalmevik.configuration.ChangeCallback;
import com.zalmevik.configuration.HiCloudConfiguration;
import com.zalmevik.hirtc.android.kit.engine.HiCloudRTCBase;
import com.zalmevik.hirtc.android.kit.engine.HiCloudRTCCode;
import com.zalmevik.hirtc.android.kit.engine.HiCloudRTCEventHandler;
import com.zalmevik.hirtc.android.kit.engine.HiCloudUtils;
import com.zalmevik.hirtc.android.kit.engine.HiCloudVideoView;
import com.zalmevik.hirtc.android.kit.engine.IHiCloudRTCEngine;
import com.zalmevik.hirtc.android.kit.engine.audio.AudioRecordErrorCallback;
import com.zalmevik.hirtc.android.kit.engine.audio.AudioRecordStateCallback;
import com.zalmevik.hirtc.android.kit.engine.audio.AudioTrackErrorCallback;
import com.zalmevik.hirtc.android.kit.engine.camera.CameraCapturer;
import com.zalmevik.hirtc.android.kit.engine.camera.CameraEventsHandler;
import com.zalmevik.hirtc.android.kit.engine.device.HiCloudAudioManager;
import com.zalmevik.hirtc.android.kit.engine.device.HiCloudCameraManager;
import com.zalmevik.hirtc.android.kit.engine.device.HiCloudMediaProjectionManager;
import com.zalmevik.hirtc.android.kit.engine.device.HiCloudNetworkMonitor;
import com.zalmevik.hirtc.android.kit.engine.device.HiCloudUsbDevice;
import com.zalmevik.hirtc.android.kit.utils.PermissionUtil;
import com.zalmevik.hirtc.android.kit.utils.ResourceHelper;
import com.zalmevik.logreport.LogReport;
import com.zalmevik.logreport.LogReportConst;
import com.zalmevik.logreport.LogReportInterface;
import com.zalmevik.room.HiCloudRoomCallback;
import com.zalmevik.room.HiCloudRoomClient;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;

/**
 * <p>HiCloud RTC 服务管理类<br>
 * 负责：<br>
 * 1、初始化和移除远端{@link HiCloudRTCEventHandler}回调句柄<br>
 * 2、初始化、加入房间、离开房间、结束所有服务<br>
 * 3、本地采集设备、流控制、远端、屏幕共享流管理<br>
 * </p>
 */
public class HiCloudService extends IHiCloudRTCEngine implements HiCloudRoomCallback,
        SignalingEvents, BaseStreamEvents, HiCloudNetworkMonitor.NetworkCallBack,
        HiCloudStatistics.StatisticsHook, ChangeCallback, AudioRecordErrorCallback,
        AudioTrackErrorCallback, AudioRecordStateCallback, HiCloudUsbDevice.UsbChangedCallback,
        CameraEventsHandler, PeerConnectionManager.IHiCloudRTCAudioVolumeCallback, Runnable {

    private static final String TAG = "HiCloudService";
    private static final String TS_TAG = "HC_TIME";

    // Default video bandwidth
    private static final int DEFAULT_VIDEO_BANDWIDTH = 3000 * 1000;
    /**
     * 30 * 1000 = 30,000.
     */
    private static final int MIN_VIDEO_BANDWIDTH = 30 * 1000;

    private static final int DEFAULT_RE_CONNECT_INTERNAL = 5000;

    private final LogReportInterface logReport = LogReport.Get();
    private final HiCloudThreadHelper serviceThread;
    private final ResourceHelper resourceHelper;
    private final HiCloudUsbDevice mUsbDevice;
    private final HiCloudSignalingClient signalingClient;
    private final HiCloudMediaProjectionManager projectionManager;
    private final HiCloudAudioManager audioManager;
    private final HiCloudCameraManager cameraManager;

    private final PeerConnectionManager peerConnectionManager;

    private final HiCloudTokenParams tokenParams = new HiCloudTokenParams();

    private final HiCloudNetworkMonitor networkMonitor;
    private final HiCloudStatistics hiCloudStatistics;
    private final HiCloudRoomClient tokenServiceClient;

    private boolean connectionLostNotify = false;

    @NonNull private final List<HiCloudStreamInfo> streamInfos = new ArrayList<>();
    private HiCloudRTCEventHandler eventHandler;
    @NonNull private final Map<String, Runnable> retryRunnable = new HashMap<>();
    private boolean cameraSwitching;// when camera capture is being switching

    private ConcurrentHashMap<String, HiCloudRTCBase.VideoFillMode> remoteScalingType = new ConcurrentHashMap<>();
    private boolean effectResourceReady;
    private boolean muteAllRemote = false;

    private int checkEfbControlInterval = 0;
    private int getCheckEfbControlInterval = 100;
    private boolean isMuteLocalAudioChecked = false;
    private boolean efbCheckStarted = false;
    private boolean efbNeedCheck = false;

    private int localVideoMode = 2;
    private int roomVideoMode = 2;
    private final HashMap<String, AudioInspireInfo> audioInspireInfoMap = new HashMap<>();
    private final LocalAudioInfo localUserAudioInfo = new LocalAudioInfo();
    boolean enableNotifyLocalUserSpeaking = true;

    private final String CONFIG_FILE = "config.json";

    /**
     * Constructor of HiCloudService
     *
     * @param context the Context
     */
    public HiCloudService(@NonNull Context context) {
        // Logging, the thread helper and the shared app context are set up before the service
        // thread and the managers below are created.
        HiCloudLog.sharedInstance();
        HiCloudThreadHelper.enableTaskMonitor(true);
        HiCloudThreadHelper.initialize();
        SharedRuntime runtime = SharedRuntime.sharedInstance();
        runtime.setAppContext(context);

        this.serviceThread = new HiCloudThreadHelper("HiCloudService");
        HiCloudConfiguration configuration = HiCloudConfiguration.sharedInstance();
        // A missing asset or malformed JSON falls back to the built-in default configuration
        // instead of failing construction.
        try {
            InputStream inputStream = context.getAssets().open(CONFIG_FILE);
            configuration.load(inputStream);
            inputStream.close();
        } catch (IOException | JSONException e1) {
            configuration.load();
            HiCloudLog.d(TAG, "load config file failed, use default data instead");
        }
        configuration.addConfigurationCallback("m_tmjim", this);
        configuration.addConfigurationCallback("m_si", this);
        configuration.addConfigurationCallback("a_efb", this);

        // The audio manager is a shared instance bound to this service's thread, so serviceThread
        // has to exist first.
        audioManager = HiCloudAudioManager.sharedInstance(serviceThread);
        audioManager.setAudioDeviceEventCallback(new HiCloudAudioManager.AudioManagerEvents() {
            @Override
            public void onAudioDeviceChanged(HiCloudRTCBase.AudioDeviceEx selectedAudioDevice) {
                HiCloudLog.d(TAG, "onAudioManagerDevicesChanged: " + selectedAudioDevice);
                if (eventHandler != null){
                    eventHandler.onAudioDeviceChanged(selectedAudioDevice);
                }
            }

            @Override
            public void onAudioDeviceDisconnected(HiCloudRTCBase.AudioDevice preDevice,
                                                  @Nullable HiCloudRTCBase.AudioDevice nextDevice){
                HiCloudLog.d(TAG, "onAudioDeviceDisconnected: " + preDevice + " -> " + nextDevice);
                if (eventHandler!=null){
                    eventHandler.onAudioDeviceDisconnected(preDevice,nextDevice);
                }
            }
        });
        cameraManager = new HiCloudCameraManager(this);

        projectionManager = new HiCloudMediaProjectionManager();
        peerConnectionManager = new PeerConnectionManager(this, this, this, null);
        // The status is posted to the service thread so reportError and the handler call run
        // there. A successful module load is not reported.
        peerConnectionManager.setEffectModuleStatus(moduleSuccess -> serviceThread.postRunnable(() -> {
            if (!moduleSuccess) {
                reportError(HiCloudRTCCode.HiCloudRTCErrorCode.ERR_VIDEO_EFFECT_FAIL,
                        "failed to initialize effect module, please check effect authorization!!!");
            }
        }));
        peerConnectionManager.setAudioVolumeCallback(this);
        // Playback audio capture needs the Android 10 (API 29) capture API. On older versions it
        // is never enabled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            peerConnectionManager.enablePlaybackAudioCapture(projectionManager);
        }
        hiCloudStatistics = new HiCloudStatistics(this);
        // serviceThread must already be assigned here. checkResource can call back
        // setEffectResourceReady, which posts to serviceThread and would hit a null field if the
        // thread were created later.
        this.resourceHelper = new ResourceHelper(this::setEffectResourceReady);
        this.resourceHelper.checkResource();
        mUsbDevice = new HiCloudUsbDevice(this);
        signalingClient = new HiCloudSignalingClient(this);
        networkMonitor = new HiCloudNetworkMonitor(serviceThread);
        tokenServiceClient = new HiCloudRoomClient();
        networkMonitor.setNetworkStatusCallBack(this);

        // forward log report messages by level
        LogReport.Get().setLogCallback((level, log) -> {
            // Levels 2, 3 and 4 map to info, warn and error. All other levels are dropped.
            if (level == 2) {
                HiCloudLog.i(TAG, log);
            } else if (level == 3) {
                HiCloudLog.w(TAG, log);
            } else if (level == 4) {
                HiCloudLog.e(TAG, log);
            }
        });
    }

    private void setEffectResourceReady(boolean effectResourceReady) {
        // Calls from any other thread are re-posted, so effectResourceReady and the handler
        // notification always run on the service thread, in order with the other posted tasks.
        if (!serviceThread.isCurrent()) {
            serviceThread.postRunnable(() -> setEffectResourceReady(effectResourceReady));
            return;
        }
        HiCloudLog.d(TAG, "setEffectResourceReady:" + effectResourceReady);
        this.effectResourceReady = effectResourceReady;
        // Reads the field once so the null check and the call use the same handler, even if the
        // handler is replaced between them.
        HiCloudRTCEventHandler eventHandler = this.eventHandler;
        if (eventHandler != null) {
            eventHandler.onEffectResourceReady(effectResourceReady);
        }
    }

    @Override
    public void run() {
        // Retries only when all four token parameters from the last enterRoom are present. With
        // any of them empty, the retry does nothing.
        if (!TextUtils.isEmpty(tokenParams.serviceId) &&
                !TextUtils.isEmpty(tokenParams.serviceKey) &&
                !TextUtils.isEmpty(tokenParams.userId) &&
                !TextUtils.isEmpty(tokenParams.meetingId)) {
            startGetRoomToken(tokenParams.serviceId, tokenParams.meetingId, tokenParams.userId, tokenParams.serviceKey);
            HiCloudLog.i(TAG, "signal client disconnected, delay and retry");
        }
    }

    @Override
    public void onNotifyAudioVolume(HiCloudRTCBase.AudioFrame audioFrame, boolean sub) {
        if (sub) {
            return;//不处理辅流
        }
        serviceThread.postRunnable(() -> {
            // Checked when the posted task runs, not when the frame arrives. Frames delivered
            // before entering the room or after leaving it are dropped.
            if (!isRoomEntered()) {
                return;
            }
            // Bytes per sample frame are bitDepth times channel, so bitDepth is used here as bytes
            // per sample. For example, 1920 bytes of 16-bit stereo gives 1920 / (2 * 2) = 480
            // samples. bitDepth and channel must be non-zero, or the integer division throws.
            int len = audioFrame.data.length / (audioFrame.bitDepth * audioFrame.channel);
            notifyLocalUserSpeaking(audioFrame.data, len, audioFrame.bitDepth);
        });
    }

    @Override
    public void onUsbChanged(int devicesId, boolean plugIn, HiCloudRTCBase.DeviceType deviceType) {
        HiCloudLog.d(TAG, "Test onUsbChanged plugIn="+plugIn+",deviceType="+deviceType+",deviceId:"+devicesId);
        serviceThread.postRunnable(() -> {
            // Other device types only produce the onDeviceChange notification below. A plugged-in
            // Mic does nothing beyond that.
            switch (deviceType) {
                case CameraMic:
                    if(!plugIn){//不需要排除麦克风连接正常的情况，因为无法分辨是哪个设备出问题
                        reportWarning(HiCloudRTCCode.HiCloudRTCWarningCode.WARNING_LOCAL_MEDIA_STREAM_STOPPED,
                                "stop media streaming if it is started because system dose not recognize which device is unpluged:HiCloudRTCDeviceTypeCameraMic");
                    }else{
                        setDeviceIdForCameraPlugin();
                    }
                    break;
                case Camera:
                    if(!plugIn){
                        reportWarning(HiCloudRTCCode.HiCloudRTCWarningCode.WARNING_LOCAL_MEDIA_STREAM_STOPPED,
                                "stop media streaming if it is started because system dose not recognize which device is unpluged:HiCloudRTCDeviceTypeCamera");
                    }else{
                        setDeviceIdForCameraPlugin();
                    }
                    break;
                case Mic:
                    if(!plugIn){
                        reportWarning(HiCloudRTCCode.HiCloudRTCWarningCode.WARNING_LOCAL_MEDIA_STREAM_STOPPED,
                                "stop media streaming if it is started because system dose not recognize which device is unpluged");
                    }
                    break;
            }
            HiCloudRTCEventHandler eventHandler = this.eventHandler;
            if (eventHandler != null) {
                eventHandler.onDeviceChange(String.valueOf(devicesId), deviceType, plugIn ? HiCloudRTCBase.DeviceState.Add : HiCloudRTCBase.DeviceState.Remove);
            }
        });
    }

    private void setDeviceIdForCameraPlugin(){
        HiCloudStreamParameters localStreamParameters = findLocalStreamParameters(true);
        if (localStreamParameters != null && (localStreamParameters.isVideoPreviewed() || localStreamParameters.isVideoStarted())) {
            return;//正在使用不能强制修改
        }
        int curCameraId = cameraManager.getCurrentCameraId();
        // Any index outside 0..count-1 is replaced with the default camera.
        if(curCameraId < 0 || curCameraId >= cameraManager.getCount()){//有可能当前启用的camera数不可用的
            resetCameraId();
        }
    }

    private void resetCameraId(){
        int cameraIndex = cameraManager.getDefaultCameraIndex();
        // A negative default index means no camera is available, and the current selection is left
        // as it is.
        if (cameraIndex >= 0) {
            cameraManager.switchCamera(cameraIndex);
        }
    }

    private static String getVersionPrint() {
        return "version:1.1.3.4.tzf-snapshot buildTime:2024-11-20 03:40:33 commit:77f12307 ReportVersion:1.1.3.202411205-dirty-unmerged";
    }

    private static String getNativeVersion(){
        return "nativeVersion:" + HiCloudUtils.nativeGetBuildCommit()
                + " buildTime:" + HiCloudUtils.nativeGetBuildTime();
    }

    private boolean startLocalPreviewInternal(HiCloudVideoView view, boolean isMain, boolean preview) {
        HiCloudCapture capturer = cameraManager.getCapture(isMain);
        // Only the main stream falls back to enabling a default capture. A missing sub-stream
        // capture returns false.
        if (capturer == null && isMain) {
            cameraManager.enableDefaultMainStream();
            capturer = cameraManager.getCapture(isMain);
        }
        if (capturer == null) {
            HiCloudLog.w(TAG, "startLocalPreviewInternal no available capture found:" + isMain);
            return false;
        }
        HiCloudStreamParameters localStreamPara = findOrCreateLocalStreamParameter(isMain);
        // An active preview makes this a no-op that still returns true, so repeated calls do not
        // restart capture.
        if (!localStreamPara.isVideoPreviewed()) {
            // Camera presence and permission are checked only for camera capturers. Other
            // capturers skip straight to starting the preview.
            if (capturer instanceof CameraCapturer) {
                // First tries the default camera. The error below is reported only if there is
                // still no valid camera after that.
                if (cameraManager.getCurrentCameraId() < 0) {
                    resetCameraId();
                }
                if (cameraManager.getCount() <= 0 || cameraManager.getCurrentCameraId() < 0) {
                    reportError(HiCloudRTCCode.HiCloudRTCErrorCode.ERR_CAMERA_NOT_EXIST,
                            "no camera found, please check");
                    logReportLocalStreamError(true, "2", LogReportConst.ErrorCode.CAPTURER.key(), "not exist");
                    return false;
                }
                if (!PermissionUtil.hasPermission("android.permission.CAMERA")) {
                    reportError(HiCloudRTCCode.HiCloudRTCErrorCode.ERR_CAMERA_NOT_AUTHORIZED,
                            "please apply camera recording right first!");
                    logReportLocalStreamError(true, "2", LogReportConst.ErrorCode.CAPTURER.key(), "unauthorized");
                    return false;
                }
            }
            peerConnectionManager.startLocalPreview(capturer, view, this, localStreamPara.getLabel(), isMain);
            // View mode and mirror are applied after the preview starts, from the values stored on
            // the stream parameters.
            peerConnectionManager.setLocalViewMode(isMain, localStreamPara.getDisplayMode());
            peerConnectionManager.setLocalViewMirror(isMain, localStreamPara.isRenderMirror());
            // only a real preview marks the stream as previewed
            if (preview) {
                localStreamPara.setVideoPreviewed(true);
                reportLocalVideoStatus(isMain, true);
            }
        }
        return true;
    }

    private void stopLocalPreviewInternal(boolean isMain) {
        HiCloudLog.d(TAG, "stopLocalPreviewInternal, isMain:" + isMain);
        HiCloudStreamParameters localStreamPara = findLocalStreamParameters(isMain);
        if (localStreamPara != null) {
            if (localStreamPara.isVideoPreviewed()) {
                peerConnectionManager.stopLocalPreview(isMain);
                localStreamPara.setVideoPreviewed(false);
                reportLocalVideoStatus(isMain, false);
            }
            // keep capturing while the stream is still published
            if (!localStreamPara.isVideoStarted()) {
                peerConnectionManager.stopLocalVideoCapture(isMain);
            }
        }
    }

    private void publishLocalVideoInternal(boolean isMain, String info) {
        HiCloudLog.d(TAG, "publishLocalVideoInternal:" + info);
        if (!isRoomEntered()) {
            HiCloudLog.d(TAG, "publishLocalVideoInternal: please enter room first");
            return;
        }
        HiCloudStreamParameters streamParameters = findOrCreateLocalStreamParameter(isMain);
        if (streamParameters.isVideoStarted()) {
            HiCloudLog.w(TAG, "publishLocalVideoInternal already published:" + info);
            return;
        }
        // When there is no preview yet, capture starts with preview=false, so the stream is not
        // marked previewed. Unpublishing then stops the capture, because only the started flag
        // kept it alive.
        if (!streamParameters.isVideoPreviewed() && !startLocalPreviewInternal(null, isMain, false)) {
            return;
        }
        // The flags are set before localMediaStart, so a second publish request returns early as
        // already published.
        streamParameters.setVideoStarted(true);
        streamParameters.setLocalVideoMuteStatus(false);
        Map<String, String> infoMap = new HashMap<>();
        updateVideoInfo(infoMap, streamParameters, info);
        // Stream info is sent to the room only when updateVideoInfo added at least one entry.
        if (infoMap.size() > 0) {
            updateUserDefinedStreamInfo(infoMap);
        }
        localMediaStart(streamParameters);
    }

    private void unPublishLocalVideoInternal(boolean isMain) {
        HiCloudLog.d(TAG, "unPublishLocalVideoInternal:" + isMain);
        HiCloudStreamParameters parameters = findLocalStreamParameters(isMain);
        if (parameters == null) {
            HiCloudLog.w(TAG, "no local main stream to unPublish!!!");
            return;
        }
        if (!parameters.isVideoStarted()) {
            HiCloudLog.w(TAG, "local main stream not published!!!");
            return;
        }
        parameters.setVideoStarted(false);
        parameters.setLocalVideoMuteStatus(true);
        localMediaStop(parameters);
        // This is the counterpart of the check in stopLocalPreviewInternal. Capture stops only
        // once both the preview and the publish flags are off.
        if (!parameters.isVideoPreviewed()) {
            peerConnectionManager.stopLocalVideoCapture(isMain);
        }
    }

    @Override
    public void addCallback(HiCloudRTCEventHandler handler) {
        serviceThread.postRunnable(() -> {
            HiCloudLog.d(TAG, "add callback");
            // Only one handler is kept. A later addCallback replaces the earlier handler, which
            // then receives nothing.
            this.eventHandler = handler;
            // Replays readiness to a handler registered after the resources became ready;
            // otherwise the handler would never receive onEffectResourceReady. This runs on the
            // service thread, so setEffectResourceReady notifies directly.
            if (effectResourceReady) {
                setEffectResourceReady(true);
            }
        });
    }

    @Override
    public void removeCallback(HiCloudRTCEventHandler handler) {
        serviceThread.postRunnable(() -> {
            HiCloudLog.d(TAG, "remove callback");
            // The argument is not compared. Whatever handler is currently set is cleared.
            this.eventHandler = null;
        });
    }

    @Override
    public void checkResourceReady() {
    }

    @Override
    public void enterRoom(final String serviceId, final String serviceKey, final String meetingId,
                          final String userId, final int role, final String userName) {
        serviceThread.postRunnable(() -> {
            // Validation runs on the service thread, so bad parameters are reported through
            // onError rather than thrown to the caller.
            if (TextUtils.isEmpty(meetingId) || TextUtils.isEmpty(userId)
                    || TextUtils.isEmpty(serviceId) || TextUtils.isEmpty(serviceKey)) {
                HiCloudLog.w(TAG, "enterRoom bad parameters:" + meetingId + ",userId:" + userId + ",appId:" + serviceId);
                reportError(HiCloudRTCCode.HiCloudRTCErrorCode.ERR_UNSUPPORTED_PARAM, "bad parameters for enterRoom");
                return;
            }
            HiCloudLog.startLogging();
            // A false result is treated as a duplicate entry. The per-room state below is not
            // reset and logging of the build version is skipped.
            if (!enterRoomInternal(serviceId, meetingId, userId, serviceKey, role, userName)) {
                HiCloudLog.w(TAG, "duplicated enterRoom:" + meetingId + ",userId:" + userId);
                return;
            }
            HiCloudLog.w(TAG, "enterRoom: " + getVersionPrint() + "," + getNativeVersion());
            startTaskMonitor(true);
            // Resets per-room state so a new session does not inherit mute, speaking-time or
            // connection-lost flags from the previous room.
            muteAllRemote = false;
            enableNotifyLocalUserSpeaking = true;
            localUserAudioInfo.audioUpdateTime = 0;
            localUserAudioInfo.audioMuteStartTime = 0;
            localUserAudioInfo.audioSpeakingTime = 0;
            localUserAudioInfo.audioSpeakStartTime = 0;
            connectionLostNotify = false;
            logReport.updateServiceId(serviceId);
            logReport.updateRoomId(meetingId);
            logReport.updateUserId(userId);
            logReport.updateUserName(userName);
            hiCloudStatistics.updateResourceUsage();
            audioManager.startBluetoothMonitor();
            mUsbDevice.getUsbMediaDevice();
        });
    }

    @Override
    public void exitRoom() {
        serviceThread.postRunnable(() -> {
            HiCloudLog.w(TAG, "exitRoom: " + getVersionPrint() + "," + getNativeVersion());
            exitRoomInternal();
            // Audio settings are restored after the room is left.
            audioManager.restoreSettings();
        });
    }

    @Override
    public void switchRole(int role) {
        serviceThread.postRunnable(() -> {
            // Only roles 0 and 1 are accepted. Anything else is reported as a warning and not
            // sent.
            if (role != 0 && role != 1) {
                reportWarning(HiCloudRTCCode.HiCloudRTCWarningCode.WARNING_BAD_PARAMETERS, "unsupported role:" + role);
                return;
            }
            if (!isRoomEntered()) {
                return;
            }
            // Requesting the current role only warns and sends nothing to signaling.
            if (role == tokenParams.role) {
                reportWarning(HiCloudRTCCode.HiCloudRTCWarningCode.WARNING_DUPLICATED_SETTING, "set the same role:" + role);
                return;
            }
            signalingClient.switchRole(role);
        });
    }

    private void reportLocalAudioStatus(boolean primary, boolean available) {
        HiCloudRTCEventHandler eventHandler = this.eventHandler;
        if (null != eventHandler) {
            if (primary) {
                eventHandler.onLocalAudioAvailable(available);
            } else {
                eventHandler.onLocalSubAudioAvailable(available);
            }
        }
    }

    private void reportLocalVideoStatus(boolean primary, boolean available) {
        HiCloudRTCEventHandler eventHandler = this.eventHandler;
        if (null != eventHandler) {
            if (primary) {
                eventHandler.onLocalVideoAvailable(available);
            } else {
                eventHandler.onLocalSubVideoAvailable(available);
            }
        }
    }

    private void reportError(HiCloudRTCCode.HiCloudRTCErrorCode code, String message) {
        HiCloudLog.e(TAG, "code:" + code + ",hint:" + message);
        HiCloudRTCEventHandler eventHandler = this.eventHandler;
        if (null != eventHandler) {
            eventHandler.onError(code, message);
        }
    }

    private void reportWarning(HiCloudRTCCode.HiCloudRTCWarningCode code, String message) {
        HiCloudLog.w(TAG, "code:" + code + ",hint:" + message);
        HiCloudRTCEventHandler eventHandler = this.eventHandler;
        if (null != eventHandler) {
            eventHandler.onWarning(code, message);
        }
    }

    /**
     * Returns the first local entry in the list, so there is at most one local stream info in use.
     * A new one is created with the current local user id.
     */
    @NonNull
    private HiCloudStreamInfo findOrCreateLocalStreamInfo() {
        HiCloudStreamInfo found = null;
        for (HiCloudStreamInfo streamInfo : streamInfos) {
            if (streamInfo.isLocal()) {
                found = streamInfo;
                break;
            }
        }
        if (found == null) {
            found = new HiCloudStreamInfo();
            found.setLocal(true);
            found.setUserId(getLocalUserId());
            HiCloudLog.d(TAG, "createLocalStreamInfo:" + found.getUserId());
            streamInfos.add(found);
        }
        return found;
    }
}
