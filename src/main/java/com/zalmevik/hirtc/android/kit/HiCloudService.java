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
import android.content.Intent;
import android.graphics.Bitmap;
import java.io.File;
import java.util.Arrays;
import android.os.SystemClock;
import java.util.UUID;
import android.util.Pair;
import org.webrtc.PeerConnection;
import org.webrtc.IceCandidate;
import org.webrtc.SessionDescription;
import com.zalmevik.hirtc.android.kit.engine.HiCloudRTCStats;
import java.util.Iterator;
import android.Manifest;
import com.zalmevik.hirtc.android.kit.engine.audio.AudioRecordStartErrorCode;
import com.zalmevik.hirtc.android.kit.engine.audio.AudioTrackStartErrorCode;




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
    /**
     * Separate log tag for elapsed-time lines such as the enter-room, publish, subscribe, leave
     * and first-frame timings, kept apart from ordinary TAG output.
     */
    private static final String TS_TAG = "HC_TIME";

    // Default video bandwidth
    private static final int DEFAULT_VIDEO_BANDWIDTH = 3000 * 1000;
    /**
     * Floor for the summed minimum bitrate in sendPublish. For example, layers whose minimums add
     * up to 20,000 are sent with a minimum of 30,000.
     */
    private static final int MIN_VIDEO_BANDWIDTH = 30 * 1000;

    /**
     * Delay in milliseconds before run() is executed again to request a new token. retryGetToken
     * removes any pending copy first, so at most one token retry is queued at a time.
     */
    private static final int DEFAULT_RE_CONNECT_INTERNAL = 5000;

    /**
     * Shared quality-report sink. enterRoom, updateQosReportInfo and the network callback feed it
     * room, user, session and device data, and exitRoomInternal clears it.
     */
    private final LogReportInterface logReport = LogReport.Get();
    /**
     * The single worker thread that owns this object's mutable state. Methods check isCurrent()
     * and repost themselves when called elsewhere, and the find helpers log a warning when they
     * run off this thread.
     */
    private final HiCloudThreadHelper serviceThread;
    private final ResourceHelper resourceHelper;
    /**
     * USB media-device watcher. It reports plug and unplug events back through onUsbChanged.
     */
    private final HiCloudUsbDevice mUsbDevice;
    /**
     * Signaling channel to the room server. Publish, subscribe, attribute, SDP, ICE and message
     * requests go out through it, and the answers come back through the SignalingEvents callbacks
     * implemented below.
     */
    private final HiCloudSignalingClient signalingClient;
    /**
     * Screen-capture source for the sub stream. It is released when the sub view stops, on exit,
     * and when enableMediaProjectionCapture receives a null intent.
     */
    private final HiCloudMediaProjectionManager projectionManager;
    private final HiCloudAudioManager audioManager;
    private final HiCloudCameraManager cameraManager;

    /**
     * Owns capture, preview, peer connections and audio. Every stream is addressed by its label,
     * also called pcStreamId in this class.
     */
    private final PeerConnectionManager peerConnectionManager;

    /**
     * Room session state: credentials, user and meeting ids, role, nickname, maximum video
     * bandwidth, the current token request id and privateID. isRoomIdle and isRoomEntered are both
     * derived from it, and it is reset in exitRoomInternal.
     */
    private final HiCloudTokenParams tokenParams = new HiCloudTokenParams();

    /**
     * Network watcher that runs on serviceThread and reports to onNetworkChanged.
     */
    private final HiCloudNetworkMonitor networkMonitor;
    /**
     * Statistics collector. It calls back through getStatistics and getSimpleAudioStats, receives
     * error and event reports, and delivers onStatistics.
     */
    private final HiCloudStatistics hiCloudStatistics;
    /**
     * Client for the token request. Its answer arrives in onGetRoomToken, with this object as the
     * callback.
     */
    private final HiCloudRoomClient tokenServiceClient;

    /**
     * Set when the signaling channel drops while in a room. The next onConnectedToRoom reports
     * onConnectionRecovery and clears it, and onUserLeave passes reason 0 instead of 1 while it is
     * still set.
     */
    private boolean connectionLostNotify = false;

    /**
     * One entry per user, holding that user's main and sub stream parameters. The local user's
     * entry is created lazily and appended, and remote entries come from onRemoteUsers,
     * onRemoteUser and onAddStream. findLocalStreamParameters returns null unless the first entry
     * is local.
     */
    @NonNull private final List<HiCloudStreamInfo> streamInfos = new ArrayList<>();
    /**
     * The only registered listener. Many callbacks copy it into a local variable before the null
     * check, so a removeCallback posted in between cannot null it mid-call.
     */
    private HiCloudRTCEventHandler eventHandler;
    /**
     * Pending delayed retries, keyed by the stream id named in onServerError. onServerError
     * returns early when a key is already present, so at most one retry is queued per id;
     * stopRetry and clearRetry cancel and remove them.
     */
    @NonNull private final Map<String, Runnable> retryRunnable = new HashMap<>();
    /**
     * Set by switchCameraInternal and cleared by onFirstFrameAvailable. While it is set,
     * setLocalViewMirror only stores the mirror flag, and the flag is applied on the first frame
     * after the switch.
     */
    private boolean cameraSwitching;// when camera capture is being switching

    /**
     * Fill mode per remote view, keyed by user id concatenated with the main flag. For example,
     * user "u1" on the main stream gives the key "u1true". Entries default to Fit in onRemoteUsers
     * and are cleared on exit.
     */
    private ConcurrentHashMap<String, HiCloudRTCBase.VideoFillMode> remoteScalingType = new ConcurrentHashMap<>();
    /**
     * Last effect-resource state. addCallback replays a true value to a newly added handler.
     */
    private boolean effectResourceReady;
    /**
     * Set by muteAllRemoteAudio and reset on enterRoom. Stream setup paths read it so that newly
     * subscribed or restarted remote audio stays muted.
     */
    private boolean muteAllRemote = false;

    /**
     * Delay in milliseconds between checkEfbControl runs. startCheckEfbControl sets it, and it
     * stays 0 until then.
     */
    private int checkEfbControlInterval = 0;
    /**
     * Interval that onConnectedToRoom passes to startCheckEfbControl when the "a_efb"
     * configuration flag is on.
     */
    private int getCheckEfbControlInterval = 100;
    /**
     * Latches after onAudioHowling has been reported, so a continuing positive result is not
     * reported again until the latch is cleared by a mute change or a restart of the check.
     */
    private boolean isMuteLocalAudioChecked = false;
    /**
     * True while the periodic checkEfbControl loop should keep rescheduling itself. Clearing it
     * makes the next run stop without reposting.
     */
    private boolean efbCheckStarted = false;
    /**
     * Gates the actual query inside the loop. Muting local main audio clears it, and unmuting sets
     * it again 100 ms later.
     */
    private boolean efbNeedCheck = false;

    /**
     * Video clarity mode requested locally through setVideoOption. It is sent in connectToRoom
     * and, when in a room, through signaling.
     */
    private int localVideoMode = 2;
    /**
     * Clarity mode last pushed by the server through onVideoClarityModeSet. When it is 1,
     * applyVideoPublishLayers raises the encoded layer count; exit resets it to 2.
     */
    private int roomVideoMode = 2;
    /**
     * Per-user speaking-detection state for onSimpleAudioStatsReport, keyed by user id. Entries
     * are dropped after about 1500 ms without reports and cleared on exit.
     */
    private final HashMap<String, AudioInspireInfo> audioInspireInfoMap = new HashMap<>();
    /**
     * Timestamps used by notifyLocalUserSpeaking to detect the local user talking while the mic is
     * muted. They are zeroed on enterRoom and whenever local audio is unmuted.
     */
    private final LocalAudioInfo localUserAudioInfo = new LocalAudioInfo();
    /**
     * Arms the muted-speaker notification. It is cleared after one onLocalUserSpeaking report, and
     * set again on enterRoom or when local audio is unmuted.
     */
    boolean enableNotifyLocalUserSpeaking = true;

    /**
     * Asset name read at construction. If it is missing or malformed, configuration defaults are
     * used.
     */
    private final String CONFIG_FILE = "config.json";

    /**
     * Constructor of HiCloudService
     *
     * @param context the Context
     */
    public HiCloudService(@NonNull Context context) {
        // Shared singletons come first: logging, the thread helper (monitoring enabled before
        // initialize) and the runtime holding the app context. enableQosReport later reads that
        // context back.
        HiCloudLog.sharedInstance();
        HiCloudThreadHelper.enableTaskMonitor(true);
        HiCloudThreadHelper.initialize();
        SharedRuntime runtime = SharedRuntime.sharedInstance();
        runtime.setAppContext(context);

        // Created before the audio manager and network monitor, which both receive it.
        this.serviceThread = new HiCloudThreadHelper("HiCloudService");
        HiCloudConfiguration configuration = HiCloudConfiguration.sharedInstance();
        // try-with-resources closes the asset stream. Either a missing asset (IOException) or bad
        // JSON (JSONException) falls back to the no-argument load(), which uses default data.
        try (InputStream inputStream = context.getAssets().open(CONFIG_FILE)) {
            configuration.load(inputStream);
        } catch (IOException | JSONException e1) {
            configuration.load();
            HiCloudLog.d(TAG, "load config file failed, use default data instead");
        }
        // Registers this object for changes to three keys. onChanged only logs them, so the values
        // are read again where they are used.
        configuration.addConfigurationCallback("m_tmjim", this);
        configuration.addConfigurationCallback("m_si", this);
        configuration.addConfigurationCallback("a_efb", this);

        audioManager = HiCloudAudioManager.sharedInstance(serviceThread);
        // These device callbacks forward to the handler if one is set. They read eventHandler
        // directly rather than posting to serviceThread.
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
        // This service is passed as three of the manager's listeners, and the fourth argument is
        // null.
        peerConnectionManager = new PeerConnectionManager(this, this, this, null);
        // The effect-module status is reposted to serviceThread. Only a failure is reported, as
        // ERR_VIDEO_EFFECT_FAIL; success produces no event.
        peerConnectionManager.setEffectModuleStatus(moduleSuccess -> serviceThread.postRunnable(() -> {
            if (!moduleSuccess) {
                reportError(HiCloudRTCCode.HiCloudRTCErrorCode.ERR_VIDEO_EFFECT_FAIL,
                        "failed to initialize effect module, please check effect authorization!!!");
            }
        }));
        peerConnectionManager.setAudioVolumeCallback(this);
        // Playback audio capture is wired to the projection manager only on API level Q and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            peerConnectionManager.enablePlaybackAudioCapture(projectionManager);
        }
        hiCloudStatistics = new HiCloudStatistics(this);
        // checkResource reports through setEffectResourceReady, which moves itself onto
        // serviceThread if it is called from another thread.
        this.resourceHelper = new ResourceHelper(this::setEffectResourceReady);
        this.resourceHelper.checkResource();
        mUsbDevice = new HiCloudUsbDevice(this);
        signalingClient = new HiCloudSignalingClient(this);
        networkMonitor = new HiCloudNetworkMonitor(serviceThread);
        tokenServiceClient = new HiCloudRoomClient();
        networkMonitor.setNetworkStatusCallBack(this);

        // forward log report messages by level
        LogReport.Get().setLogCallback((level, log) -> {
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
        // Reposting keeps the flag write and the handler call on serviceThread, whichever thread
        // resourceHelper uses.
        if (!serviceThread.isCurrent()) {
            serviceThread.postRunnable(() -> setEffectResourceReady(effectResourceReady));
            return;
        }
        HiCloudLog.d(TAG, "setEffectResourceReady:" + effectResourceReady);
        // The stored flag lets addCallback replay readiness to a handler registered later.
        this.effectResourceReady = effectResourceReady;
        HiCloudRTCEventHandler eventHandler = this.eventHandler;
        if (eventHandler != null) {
            eventHandler.onEffectResourceReady(effectResourceReady);
        }
    }

    @Override
    public void run() {
        // Runs as the delayed token retry scheduled by retryGetToken. All four credentials must be
        // non-empty, so a retry that fires after the room state is cleared does nothing.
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
        // Sub-stream frames are ignored, so only the main microphone drives the muted-speaker
        // detection.
        if (sub) {
            return;//不处理辅流
        }
        serviceThread.postRunnable(() -> {
            // Frames arriving before the room is entered are dropped on the service thread.
            if (!isRoomEntered()) {
                return;
            }
            // Samples per channel. For example, 1920 bytes with bitDepth 2 and one channel gives
            // 960; bitDepth is used as bytes per sample.
            int len = audioFrame.data.length / (audioFrame.bitDepth * audioFrame.channel);
            notifyLocalUserSpeaking(audioFrame.data, len, audioFrame.bitDepth);
        });
    }

    @Override
    public void onUsbChanged(int devicesId, boolean plugIn, HiCloudRTCBase.DeviceType deviceType) {
        // An unplug of any of the three device types raises the same warning, because the device
        // that failed cannot be told apart. A plug-in of a camera type re-validates the selected
        // camera. The handler then gets the device id as a string.
        HiCloudLog.d(TAG, "Test onUsbChanged plugIn="+plugIn+",deviceType="+deviceType+",deviceId:"+devicesId);
        serviceThread.postRunnable(() -> {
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
        // The camera index is left alone while the main local video is previewed or published,
        // because switching would disturb the running capture.
        HiCloudStreamParameters localStreamParameters = findLocalStreamParameters(true);
        if (localStreamParameters != null && (localStreamParameters.isVideoPreviewed() || localStreamParameters.isVideoStarted())) {
            return;//正在使用不能强制修改
        }
        int curCameraId = cameraManager.getCurrentCameraId();
        // For example, with 2 cameras an index of 2 or -1 is out of range, so the default camera
        // is selected.
        if(curCameraId < 0 || curCameraId >= cameraManager.getCount()){//有可能当前启用的camera数不可用的
            resetCameraId();
        }
    }

    private void resetCameraId(){
        // A negative default index means no camera is available, and the selection is left
        // unchanged.
        int cameraIndex = cameraManager.getDefaultCameraIndex();
        if (cameraIndex >= 0) {
            cameraManager.switchCamera(cameraIndex);
        }
    }

    private static String getVersionPrint() {
        // Fixed build descriptor that is logged on enterRoom and exitRoom next to the native build
        // info.
        return "version:1.1.3.4.tzf-snapshot buildTime:2024-11-20 03:40:33 commit:77f12307 ReportVersion:1.1.3.202411205-dirty-unmerged";
    }

    private static String getNativeVersion(){
        // Native build commit and time, read through HiCloudUtils, for the same log lines.
        return "nativeVersion:" + HiCloudUtils.nativeGetBuildCommit()
                + " buildTime:" + HiCloudUtils.nativeGetBuildTime();
    }

    private boolean startLocalPreviewInternal(HiCloudVideoView view, boolean isMain, boolean preview) {
        // Returns true when a preview is running or already was, and false when no capture exists
        // or the camera checks fail. The main stream falls back to the default main capture, and
        // the sub stream has no fallback.
        HiCloudCapture capturer = cameraManager.getCapture(isMain);
        if (capturer == null && isMain) {
            cameraManager.enableDefaultMainStream();
            capturer = cameraManager.getCapture(isMain);
        }
        if (capturer == null) {
            HiCloudLog.w(TAG, "startLocalPreviewInternal no available capture found:" + isMain);
            return false;
        }
        // Creates the local parameters on first use, so fill mode and mirror set earlier are kept
        // and applied below.
        HiCloudStreamParameters localStreamPara = findOrCreateLocalStreamParameter(isMain);
        // An already previewed stream skips everything and returns true. A call with preview false
        // starts capture without setting the previewed flag, so this block runs again on the next
        // call.
        if (!localStreamPara.isVideoPreviewed()) {
            // The camera-existence and permission checks apply only to a real camera capture.
            // Custom, file and external captures skip them.
            if (capturer instanceof CameraCapturer) {
                // Tries to select a default camera first, so a missing selection is not reported
                // as a missing camera.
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
            // The stored display mode and mirror are applied right after start, so the settings
            // chosen before preview take effect.
            peerConnectionManager.startLocalPreview(capturer, view, this, localStreamPara.getLabel(), isMain);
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
        // Nothing happens when the stream parameters were never created.
        HiCloudStreamParameters localStreamPara = findLocalStreamParameters(isMain);
        if (localStreamPara != null) {
            // Only a previewed stream gets the stop call and the unavailable report.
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
        // Publishing needs an entered room. Without a preview, capture is started headless with a
        // null view and preview false; if that fails, publishing is abandoned.
        HiCloudLog.d(TAG, "publishLocalVideoInternal:" + info);
        if (!isRoomEntered()) {
            HiCloudLog.d(TAG, "publishLocalVideoInternal: please enter room first");
            return;
        }
        HiCloudStreamParameters streamParameters = findOrCreateLocalStreamParameter(isMain);
        // A second publish is ignored, so a new user-defined info on a repeated call is dropped as
        // well; updateStreamInfo changes info instead.
        if (streamParameters.isVideoStarted()) {
            HiCloudLog.w(TAG, "publishLocalVideoInternal already published:" + info);
            return;
        }
        if (!streamParameters.isVideoPreviewed() && !startLocalPreviewInternal(null, isMain, false)) {
            return;
        }
        // The started flag and unmute come before localMediaStart, because startPublish derives
        // hasVideo from the local video mute status.
        streamParameters.setVideoStarted(true);
        streamParameters.setLocalVideoMuteStatus(false);
        Map<String, String> infoMap = new HashMap<>();
        // updateVideoInfo adds an entry only when the stream already has a publishId. On a first
        // publish the info is stored and carried by sendPublish instead.
        updateVideoInfo(infoMap, streamParameters, info);
        if (infoMap.size() > 0) {
            updateUserDefinedStreamInfo(infoMap);
        }
        localMediaStart(streamParameters);
    }

    private void unPublishLocalVideoInternal(boolean isMain) {
        // Returns early with a warning when the main or sub parameters are missing or not
        // published.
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
        // Marking video muted before localMediaStop lets it keep the publication with updated
        // attributes while audio is still started, or unpublish otherwise.
        parameters.setLocalVideoMuteStatus(true);
        localMediaStop(parameters);
        // Capture continues while the preview is still shown.
        if (!parameters.isVideoPreviewed()) {
            peerConnectionManager.stopLocalVideoCapture(isMain);
        }
    }

    @Override
    public void addCallback(HiCloudRTCEventHandler handler) {
        serviceThread.postRunnable(() -> {
            HiCloudLog.d(TAG, "add callback");
            // Replaces any earlier handler, because only one is kept. A ready effect resource is
            // replayed to the new handler.
            this.eventHandler = handler;
            if (effectResourceReady) {
                setEffectResourceReady(true);
            }
        });
    }

    @Override
    public void removeCallback(HiCloudRTCEventHandler handler) {
        // Clears whichever handler is registered, regardless of the argument passed.
        serviceThread.postRunnable(() -> {
            HiCloudLog.d(TAG, "remove callback");
            this.eventHandler = null;
        });
    }

    @Override
    public void checkResourceReady() {
    }

    @Override
    public void enterRoom(final String serviceId, final String serviceKey, final String meetingId,
                          final String userId, final int role, final String userName) {
        // All four identifiers must be non-empty. Otherwise an ERR_UNSUPPORTED_PARAM error is
        // reported and nothing is stored.
        serviceThread.postRunnable(() -> {
            if (TextUtils.isEmpty(meetingId) || TextUtils.isEmpty(userId)
                    || TextUtils.isEmpty(serviceId) || TextUtils.isEmpty(serviceKey)) {
                HiCloudLog.w(TAG, "enterRoom bad parameters:" + meetingId + ",userId:" + userId + ",appId:" + serviceId);
                reportError(HiCloudRTCCode.HiCloudRTCErrorCode.ERR_UNSUPPORTED_PARAM, "bad parameters for enterRoom");
                return;
            }
            HiCloudLog.startLogging();
            // enterRoomInternal refuses when the room is not idle, so a second enterRoom before
            // exitRoom is only logged.
            if (!enterRoomInternal(serviceId, meetingId, userId, serviceKey, role, userName)) {
                HiCloudLog.w(TAG, "duplicated enterRoom:" + meetingId + ",userId:" + userId);
                return;
            }
            HiCloudLog.w(TAG, "enterRoom: " + getVersionPrint() + "," + getNativeVersion());
            // Session state from a previous room (mute-all, muted-speaker tracking,
            // lost-connection flag) is reset before the report fields are filled in.
            startTaskMonitor(true);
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
        // Leaves the room and restores the audio settings, both on the service thread.
        serviceThread.postRunnable(() -> {
            HiCloudLog.w(TAG, "exitRoom: " + getVersionPrint() + "," + getNativeVersion());
            exitRoomInternal();
            audioManager.restoreSettings();
        });
    }

    @Override
    public void switchRole(int role) {
        serviceThread.postRunnable(() -> {
            // Only roles 0 and 1 are accepted. tokenParams.role is updated later, when the server
            // confirms in onRoleSwitched.
            if (role != 0 && role != 1) {
                reportWarning(HiCloudRTCCode.HiCloudRTCWarningCode.WARNING_BAD_PARAMETERS, "unsupported role:" + role);
                return;
            }
            if (!isRoomEntered()) {
                return;
            }
            // Asking for the current role raises a duplicate-setting warning and sends nothing.
            if (role == tokenParams.role) {
                reportWarning(HiCloudRTCCode.HiCloudRTCWarningCode.WARNING_DUPLICATED_SETTING, "set the same role:" + role);
                return;
            }
            signalingClient.switchRole(role);
        });
    }

    private void reportLocalAudioStatus(boolean primary, boolean available) {
        // primary selects the main-stream callback and false selects the sub-stream one.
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

    /**
     * The error is logged even when no handler is registered.
     */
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

    @Override
    public void publishLocalVideo(String userDefinedInfo) {
        serviceThread.postRunnable(() -> publishLocalVideoInternal(true, userDefinedInfo));
    }


    @Override
    public void unPublishLocalVideo() {
        // Uses postRunnableIfNeeded, unlike publishLocalVideo, which uses postRunnable.
        serviceThread.postRunnableIfNeeded(() -> unPublishLocalVideoInternal(true));
    }

    @Override
    public void updateStreamInfo(String userDefinedInfoMain, String userDefinedInfoSub) {
        // A null argument leaves that stream's info untouched. Changes to the main and sub streams
        // go out together in one signaling update, and only for streams that already have a
        // publishId.
        serviceThread.postRunnable(() -> {
            Map<String, String> info = new HashMap<>();
            if (userDefinedInfoMain != null) {
                HiCloudStreamParameters parameters = findOrCreateLocalStreamParameter(true);
                updateVideoInfo(info, parameters, userDefinedInfoMain);
            }

            if (userDefinedInfoSub!= null) {
                HiCloudStreamParameters parameters = findOrCreateLocalStreamParameter(false);
                updateVideoInfo(info, parameters, userDefinedInfoSub);
            }

            if (info.size() > 0) {
                updateUserDefinedStreamInfo(info);
            }
        });
    }

    private HiCloudStreamParameters findOrCreateLocalStreamParameter(boolean main) {
        // Finds or creates the local user entry, then the parameter set whose main flag matches. A
        // new set is marked local and attached to that entry.
        HiCloudStreamInfo localUserInfo = findOrCreateLocalStreamInfo();
        HiCloudStreamParameters param = null;

        for (HiCloudStreamParameters params : localUserInfo.getParameters()) {
            if (params.isMainStream() == main) {
                param = params;
                break;
            }
        }

        if (param == null) {
            param = new HiCloudStreamParameters();
            param.setLocal(true);
            param.setMainStream(main);

            localUserInfo.addParameters(param);
        }

        return param;
    }

    private void logReportLocalStreamError(boolean isMain, String errType, String errCode, String errDesc) {
        // "-1" stands in as the stream id when the local stream has no publishId yet.
        String streamId = "-1";

        HiCloudStreamParameters parameters = findLocalStreamParameters(isMain);
        if (parameters != null) {
            String publishId = parameters.getPublishId();
            if (!TextUtils.isEmpty(publishId)) {
                streamId = publishId;
            }
        }

        logReportError(streamId, "-1", errType, errCode, errDesc, isMain);
    }

    /**
     * Thin forwarder to the statistics reporter, which receives the stream, peer, error type and
     * code.
     */
    private void logReportError(String streamId, String peerUserId, String errType, String errCode, String errDesc, boolean isMain) {
        hiCloudStatistics.reportError(streamId, peerUserId, errType, errCode, errDesc, isMain);
    }

    private void logReportEvent(String streamId, String peerUserId, String userEvent, long duration, boolean isMain, int layerCount, int layerIndex, Boolean isVideo, Boolean mute) {
        // Thin forwarder. A null isVideo or mute value is passed through unchanged to the
        // statistics reporter.
        hiCloudStatistics.reportEvent(streamId, peerUserId, userEvent, duration, isMain, layerCount, layerIndex, isVideo, mute);
    }

    @Override
    public void sendMessage(List<String> toUsers, String message) {
        // Delivery is deferred to the service thread. sendMessageTo drops the message when the
        // room is not entered.
        serviceThread.postRunnable(() -> sendMessageTo(toUsers, message));
    }

    @Override
    public void startLocalPreview(@NonNull HiCloudVideoView videoSink) {
        serviceThread.postRunnable(() -> {
            // Starts logging here as well as in enterRoom, because preview can run before a room
            // is joined.
            HiCloudLog.startLogging();
            startLocalPreviewInternal(videoSink, true, true);
        });
    }

    @Override
    public void startLocalSubview(HiCloudVideoView videoSink, String streamInfo) {
        serviceThread.postRunnable(() -> {
            // The sub stream is published immediately after its preview starts, so a failed
            // preview (no capture) publishes nothing.
            if (startLocalPreviewInternal(videoSink, false, true)) {
                publishLocalVideoInternal(false, streamInfo);
            }
        });
    }

    @Override
    public void stopLocalPreview() {
        serviceThread.postRunnable(() -> {
            stopLocalPreviewInternal(true);
        });
    }


    @Override
    public void stopLocalSubview() {
        serviceThread.postRunnable(() -> {
            // Order matters: stopping the preview first lets unPublishLocalVideoInternal stop the
            // capture once the stream is no longer previewed.
            stopLocalPreviewInternal(false);
            unPublishLocalVideoInternal(false);
            projectionManager.release();
        });
    }

    @Override
    public void startRemoteView(String userId, HiCloudVideoView videoSink, int streamLayerIndex) {
        serviceThread.postRunnable(() -> startRemoteViewInternal(userId, true, videoSink, streamLayerIndex));
    }

    @Override
    public void updateRemoteViewLayer(String userId, int streamLayerIndex) {
        serviceThread.postRunnable(() -> updateRemoteLayerInternal(userId, true, streamLayerIndex));
    }

    @Override
    public void stopRemoteView(String userId) {
        serviceThread.postRunnable(() -> stopRemoteViewInternal(userId, true));
    }

    @Override
    public void stopAllRemoteView() {
        serviceThread.postRunnable(() -> {
            // Walks every entry, including the local one. stopRemoteViewInternal rejects local
            // parameters, so local previews are not affected.
            for (HiCloudStreamInfo user : streamInfos) {
                for (HiCloudStreamParameters parameters : user.getParameters()) {
                    stopRemoteViewInternal(user.getUserId(), parameters.isMainStream());
                }
            }
        });
    }

    @Override
    public void closeAndUnSubscribeAllStreams(String userId) {
        // Reposts itself when called off the service thread, and ignores unknown users.
        if (!serviceThread.isCurrent()) {
            serviceThread.postRunnable(() -> closeAndUnSubscribeAllStreams(userId));
        } else {
            HiCloudLog.d("HiCloudService", "closeAndUnSubscribeAllStreams " + userId);
            HiCloudStreamInfo info = findStreamInfoById(streamInfos, userId);
            if (info == null) {
                return;
            }

            closeUserStreamsInternal(info);
        }
    }

    @Override
    public void muteRemoteVideo(String userId, boolean mute) {
        serviceThread.postRunnable(() -> muteRemoteVideoInternal(userId, mute, true));
    }

    @Override
    public void muteRemoteSubVideo(String userId, boolean mute) {
        serviceThread.postRunnable(() -> muteRemoteVideoInternal(userId, mute, false));
    }

    private void muteRemoteVideoInternal(String userId, boolean mute, boolean isMain) {
        HiCloudLog.d("HiCloudService", "muteRemoteVideoInternal: " + userId + ",mute:" + mute + ",isMain:" + isMain);
        HiCloudStreamParameters parameter = findUserStreamParameters(userId, isMain);
        // Local parameters are rejected, and nothing is done unless the remote view is started.
        if (parameter == null || parameter.isLocal()) {
            HiCloudLog.w("HiCloudService", "muteRemoteVideoInternal wrong parameters: " + userId + ",mute:" + mute + ",isMain:" + isMain);
            return;
        }

        if (!parameter.isVideoStarted()) {
            HiCloudLog.w("HiCloudService", "muteRemoteVideoInternal wrong state, isVideoStarted:" +
                    parameter.isVideoStarted() + ",mute:" + mute);
            return;
        }

        // A stream whose publisher has muted video stays muted locally. For example, mute false
        // with a muted publisher still gives true.
        mute |= parameter.isVideoMute();
        peerConnectionManager.muteRemoteVideo(parameter.getLabel(), mute);
        peerConnectionManager.muteVideoPreview(parameter.getLabel(), mute);
        // The subscription's video attribute follows the combined value, so the server can stop
        // sending a muted stream.
        updateRemoteStreamVideoAttributes(parameter, mute);

        parameter.setVideoPreviewMute(mute);
    }

    @Override
    public void muteLocalView(boolean mute) {
        HiCloudLog.d("HiCloudService", "muteLocalView, mute:" + mute);
        serviceThread.postRunnable(() -> {
            HiCloudStreamParameters parameters = findLocalStreamParameters(true);
            // Changes only local rendering, not the published stream. The call is skipped when
            // nothing is previewed or the state is already the requested one.
            if (parameters == null || !parameters.isVideoPreviewed() || parameters.isVideoPreviewMute() == mute) {
                return;
            }
            peerConnectionManager.muteVideoPreview(parameters.getLabel(), mute);
            reportLocalVideoStatus(parameters.isMainStream(), !mute);

            parameters.setVideoPreviewMute(mute);
        });
    }

    @Override
    public void muteLocalVideoStream(boolean mute) {
        serviceThread.postRunnable(() -> {
            // Applies to the published main stream only, so a preview-only stream produces a
            // warning.
            HiCloudStreamParameters parameters = findLocalStreamParameters(true);
            if (parameters == null || !parameters.isVideoStarted()) {
                HiCloudLog.d("HiCloudService", "invalid muteLocalVideoStream");
                reportWarning(HiCloudRTCCode.HiCloudRTCWarningCode.WARNING_INVALID_OPERATION_NO_LOCAL_STREAM,
                        "please call publishLocalVideo first");
                return;
            }

            // The local flag is stored first, so a publish started below by
            // updateVideoAttributeInternal sees the new state.
            parameters.setLocalVideoMuteStatus(mute);
            String streamId = parameters.getLabel();

            HiCloudLog.d("HiCloudService", "muteLocalVideoStream, streamId:" + streamId + ",mute:" + mute);
            // WebRTC API notify
            peerConnectionManager.muteLocalVideo(streamId, mute);
            // HiCloudRTC SDK notify
            updateVideoAttributeInternal(parameters, streamId, mute);
        });
    }

    @Override
    public void setLocalViewFillMode(HiCloudRTCBase.VideoFillMode fillMode) {
        serviceThread.postRunnable(() -> {
            // The mode is stored so that a preview started later picks it up in
            // startLocalPreviewInternal.
            HiCloudStreamParameters parameters = findOrCreateLocalStreamParameter(true);
            parameters.setDisplayMode(fillMode);

            peerConnectionManager.setLocalViewMode(true, fillMode);
        });
    }

    @Override
    public void setLocalSubViewFillMode(HiCloudRTCBase.VideoFillMode fillMode) {
        serviceThread.postRunnable(() -> {
            // Same as the main view, stored on the sub-stream parameters so a later sub preview
            // applies it.
            HiCloudStreamParameters parameters = findOrCreateLocalStreamParameter(false);
            parameters.setDisplayMode(fillMode);

            peerConnectionManager.setLocalViewMode(false, fillMode);
        });
    }

    @Override
    public void setRemoteViewFillMode(String userId, HiCloudRTCBase.VideoFillMode fillMode) {
        serviceThread.postRunnable(() -> setRemoteViewFillModeInternal(userId, true, fillMode));
    }

    @Override
    public void setVideoOption(int videoMode) {
        // true marks the mode as a local request, which is sent to the server; the server-driven
        // path passes false.
        setVideoClarityMode(videoMode, true);
    }

    @Override
    public void setVideoEncoderMirror(boolean mirror) {
    }

    @Override
    public void setLocalViewMirror(boolean mirror) {
        serviceThread.postRunnable(() -> {
            HiCloudStreamParameters parameters = findOrCreateLocalStreamParameter(true);
            // The flag is always stored. While a camera switch is in progress, applying it is
            // deferred to onFirstFrameAvailable.
            parameters.setRenderMirror(mirror);

            // while a camera capturer is switching, the mirror is not applied to the view
            if (!(cameraManager.getCapture(true) instanceof CameraCapturer) || !cameraSwitching) {
                peerConnectionManager.setLocalViewMirror(true, mirror);
            }
        });
    }

    @Override
    public void startLocalAudio() {
        // Posts the main-stream start. stopLocalAudio below calls its internal method directly,
        // which reposts itself when needed.
        serviceThread.postRunnable(() -> startLocalAudioInternal(true));
    }

    @Override
    public void stopLocalAudio() {
        stopLocalAudioInternal(true);
    }

    @Override
    public void muteLocalAudio(boolean mute, boolean notifyServer) {
        // Reposts itself rather than the internal call, so the thread check runs again on
        // serviceThread before the internal method.
        if (!serviceThread.isCurrent()) {
            serviceThread.postRunnable(() -> muteLocalAudio(mute, notifyServer));
        } else {
            muteLocalAudioInternal(mute, true, notifyServer);
        }
    }

    @Override
    public void muteLocalSubAudio(boolean mute) {
        // The sub-stream mute always notifies the server.
        if (!serviceThread.isCurrent()) {
            serviceThread.postRunnable(() -> muteLocalSubAudio(mute));
        } else {
            muteLocalAudioInternal(mute, false, true);
        }
    }

    // for remote stream
    @Override
    public void startRemoteAudio(String userId) {
        // Runs inline when already on serviceThread, for example when called from
        // muteAllRemoteAudio.
        if (!serviceThread.isCurrent()) {
            serviceThread.postRunnable(() -> startRemoteAudioInternal(userId, true));
        } else {
            startRemoteAudioInternal(userId, true);
        }
    }

    @Override
    public void stopRemoteAudio(String userId) {
        if (!serviceThread.isCurrent()) {
            serviceThread.postRunnable(() -> stopRemoteAudioInternal(userId, true));
        } else {
            stopRemoteAudioInternal(userId, true);
        }
    }

    @Override
    public void startRemoteSubAudio(String userId) {
        if (!serviceThread.isCurrent()) {
            serviceThread.postRunnable(() -> startRemoteAudioInternal(userId, false));
        } else {
            startRemoteAudioInternal(userId, false);
        }
    }

    @Override
    public void stopRemoteSubAudio(String userId) {
        if (!serviceThread.isCurrent()) {
            serviceThread.postRunnable(() -> stopRemoteAudioInternal(userId, false));
        } else {
            stopRemoteAudioInternal(userId, false);
        }
    }

    private void muteLocalAudioInternal(boolean mute, boolean isMain, boolean notifyServer) {
        // Guards in order: parameters exist, audio started, state actually changes. Each failure
        // returns after logging.
        HiCloudLog.d("HiCloudService", "muteLocalAudioInternal:" + mute + ",isMain:" + isMain);
        HiCloudStreamParameters parameters = findLocalStreamParameters(isMain);
        if (parameters == null) {
            HiCloudLog.w("HiCloudService", "muteLocalAudioInternal: remote stream not found");

            return;
        }

        if (!parameters.isAudioStarted()) {
            HiCloudLog.w("HiCloudService", "muteLocalAudioInternal: local audio not started");

            return;
        }

        if (parameters.getLocalAudioMuteStatus() == mute) {
            HiCloudLog.d("HiCloudService", "muteLocalAudioInternal: already muted:" + mute);

            return;
        }

        // The stored local mute status is what startPublish and the attribute updates read.
        parameters.setLocalAudioMuteStatus(mute);
        String streamId = parameters.getLabel();

        // The second argument is true for the sub stream. Both the mic and the local track are
        // muted.
        peerConnectionManager.setMicMute(mute, !isMain);
        peerConnectionManager.muteLocalAudio(streamId, mute);

        // With notifyServer false the mute stays local: no availability callback and no signaling
        // update.
        if (notifyServer) {
            reportLocalAudioStatus(isMain, !mute);
            updateAudioAttributeInternal(parameters, streamId, mute);
        }

        // Speaker detection and the "a_efb" check apply only to the main stream.
        if (isMain) {
            // clean speaking state when mute local audio
            if (mute) {
                // Muting ends any active-speaker state for the local user and sends an empty
                // volume report.
                clearInspired(getLocalUserId());
            }

            boolean efbEnable = HiCloudConfiguration.sharedInstance().getBooleanParameter("a_efb");
            if (efbEnable) {
                if (mute) {
                    HiCloudLog.d("HiCloudService", "reset efb control state");
                    efbNeedCheck = false;
                    peerConnectionManager.resetEfbControlState();
                    isMuteLocalAudioChecked = false;
                } else {
                    HiCloudLog.d("HiCloudService", "resume efb check");
                    peerConnectionManager.resetEfbControlState();
                    // After unmuting, the check resumes 100 ms later, once the control state has
                    // been reset.
                    serviceThread.postRunnableDelayed(() -> {
                        isMuteLocalAudioChecked = false;
                        efbNeedCheck = true;
                    }, 100);
                }
            }
        }

        HiCloudLog.d("HiCloudService", "muteLocalAudioInternal streamId:" + streamId + " done");
    }

    private void changeAudioMode() {
        // The mode comes from the integer "a_pst" configuration value, read again on every call.
        int mode = HiCloudConfiguration.sharedInstance().getIntegerParameter("a_pst");
        audioManager.changeMode(mode);
    }

    private void startRemoteAudioInternal(String userId, boolean isMain) {
        HiCloudLog.d("HiCloudService", "startRemoteAudioInternal:" + userId + ",isMain:" + isMain);

        // Guards in order: stream known, publisher not muted, not already started, mute-all not
        // active. Each one returns silently apart from logging.
        HiCloudStreamParameters parameters = findUserStreamParameters(userId, isMain);
        if (parameters == null) {
            HiCloudLog.w("HiCloudService", "startRemoteAudioInternal: remote stream not found");
            return;
        }

        if (parameters.isAudioMute()) {
            // check if user audio muted
            HiCloudLog.w("HiCloudService", "startRemoteAudioInternal: remote is mute");
            return;
        }

        if (parameters.isAudioStarted()) {
            HiCloudLog.w("HiCloudService", "startRemoteAudioInternal: remote stream already started");
            return;
        }

        if (muteAllRemote) {
            HiCloudLog.d("HiCloudService", "startRemoteAudioInternal: all remote streams muted");
            return;
        }

        // The audio mode and playback device are applied before playback starts.
        changeAudioMode();
        audioManager.applyPlaybackDevice();

        // The flags are set before updateRemoteStreamAudioAttributes, which subscribes when needed
        // or updates the existing subscription to unmuted audio.
        parameters.setAudioStarted(true);
        parameters.setLocalAudioMuteStatus(false);

        updateRemoteStreamAudioAttributes(parameters, false);

        peerConnectionManager.startRemoteAudio(userId, isMain, parameters.getLabel());
    }

    private void stopRemoteAudioInternal(String userId, boolean isMain) {
        HiCloudLog.d("HiCloudService", "stopRemoteAudioInternal:" + userId + ",isMain:" + isMain);
        HiCloudStreamParameters parameters = findUserStreamParameters(userId, isMain);
        // Local parameters are rejected, because this path only handles subscribed streams.
        if (parameters == null || parameters.isLocal()) {
            HiCloudLog.w("HiCloudService", "stopRemoteAudioInternal invalid stream for " + userId
                    + ",isMain:" + isMain);
            return;
        }

        if (!parameters.isAudioStarted()) {
            HiCloudLog.w("HiCloudService", "stopRemoteAudioInternal already stopped");
            return;
        }

        parameters.setAudioStarted(false);
        parameters.setLocalAudioMuteStatus(true);

        // Playback stops first. The subscription is kept with audio muted while video is still
        // started; otherwise it is ended.
        peerConnectionManager.stopRemoteAudio(parameters.getLabel());
        // if not started video too, no subscribe
        if (parameters.isVideoStarted()) {
            updateRemoteStreamAudioAttributes(parameters, true);
        } else {
            unSubscribe(parameters);
        }
    }

    @Override
    public void muteRemoteAudio(String userId, boolean mute) {
        muteRemoteAudio(userId, mute, true);
    }

    @Override
    public void muteRemoteSubAudio(String userId, boolean mute) {
        muteRemoteAudio(userId, mute, false);
    }

    /**
     * Reposts itself when called off serviceThread.
     */
    private void muteRemoteAudio(String userId, boolean mute, boolean isMain) {
        if (!serviceThread.isCurrent()) {
            serviceThread.postRunnable(() -> muteRemoteAudio(userId, mute, isMain));
            return;
        }
        HiCloudLog.d("HiCloudService", "muteRemoteAudio userId:" + userId + ",mute:" + mute
                + ",isMain:" + isMain);
        HiCloudStreamParameters parameters = findUserStreamParameters(userId, isMain);
        if (parameters == null) {
            return;
        }

        // A stream whose audio has not been started is skipped, because there is nothing to mute.
        if (!parameters.isAudioStarted()) {
            return;
        }

        // Mute-all and the publisher's own mute override an explicit unmute. For example, mute
        // false with muteAllRemote true still mutes.
        boolean realMute = mute || muteAllRemote || parameters.isAudioMute();
        peerConnectionManager.muteRemoteAudio(parameters.getLabel(), realMute);
        updateRemoteStreamAudioAttributes(parameters, realMute);
    }

    @Override
    public void muteAllRemoteAudio(boolean mute) {
        // Does nothing outside a room. The flag is stored before the loop, so
        // startRemoteAudioInternal sees the new value.
        serviceThread.postRunnable(() -> {
            HiCloudLog.d("HiCloudService", "muteAllRemoteAudio:" + mute);
            if (!isRoomEntered()) {
                return;
            }

            muteAllRemote = mute;

            for (HiCloudStreamInfo info : streamInfos) {
                // skip state change for local user
                if (TextUtils.equals(info.getUserId(), getLocalUserId())) {
                    continue;
                }

                for (HiCloudStreamParameters parameters : info.getParameters()) {
                    // Streams the publisher has muted are left as they are.
                    if (parameters.isAudioMute()) {
                        continue;
                    }

                    // Started streams are muted or unmuted. Unmuting also starts audio that had
                    // not been started.
                    if (parameters.isAudioStarted()) {
                        muteRemoteAudio(info.getUserId(), mute, parameters.isMainStream());
                    } else if (!mute) {
                        startRemoteAudioInternal(info.getUserId(), parameters.isMainStream());
                    }
                }
            }
        });
    }

    @Override
    public void enableLocalAudioDetect(boolean enable) {
        serviceThread.postRunnable(() -> {
            HiCloudLog.d("HiCloudService", "enableLocalAudioDetect:" + enable);
            if (!isRoomEntered()) {
                reportWarning(HiCloudRTCCode.HiCloudRTCWarningCode.WARNING_ROOM_DISCONNECT,
                        "please enter room before start local audio detect!");
                return;
            }

            // The argument false is passed to openMicrophone and closeMicrophone on both branches.
            if (enable) {
                peerConnectionManager.openMicrophone(false);
            } else {
                peerConnectionManager.closeMicrophone(false);
            }
        });
    }

    @Override
    public void startRemoteSubStreamView(String userId, HiCloudVideoView videoSink) {
        // Sub-stream views always subscribe layer 0.
        serviceThread.postRunnable(() -> startRemoteViewInternal(userId, false, videoSink, 0));
    }

    @Override
    public void stopRemoteSubStreamView(String userId) {
        serviceThread.postRunnable(() -> stopRemoteViewInternal(userId, false));
    }

    @Override
    public void setRemoteSubStreamViewFillMode(String userId, HiCloudRTCBase.VideoFillMode fillMode) {
        serviceThread.postRunnable(() -> setRemoteViewFillModeInternal(userId, false, fillMode));
    }

    @Override
    public HiCloudRTCBase.IDeviceCollection getCameraDevicesList() {
        // The camera manager itself serves as the device collection, so its ids are its camera
        // indices.
        return cameraManager;
    }

    @Override
    public void setCurrentCameraDeviceId(String deviceId) {
        serviceThread.postRunnable(() -> {
            if (TextUtils.isEmpty(deviceId)) {
                reportError(HiCloudRTCCode.HiCloudRTCErrorCode.ERR_UNSUPPORTED_PARAM, "no camera id to switch");
                return;
            }

            // The id must be a decimal index within the camera count. For example, with two
            // cameras "1" switches, "2" reports a bad id, and "abc" fails to parse.
            try {
                int id = Integer.parseInt(deviceId);
                if (id >= 0 && id < cameraManager.getCount()) {
                    int currentCameraId = cameraManager.getCurrentCameraId();
                    HiCloudLog.d("HiCloudService", "switch camera:" + currentCameraId + " -> " + id);
                    switchCameraInternal(id);
                } else {
                    reportError(HiCloudRTCCode.HiCloudRTCErrorCode.ERR_UNSUPPORTED_PARAM, "bad camera deviceId");
                }
            } catch (NumberFormatException e) {
                reportError(HiCloudRTCCode.HiCloudRTCErrorCode.ERR_UNSUPPORTED_PARAM, "please get camera " +
                        "deviceId from IHiCloudRTCDeviceCollection");
            }
        });
    }

    @Override
    public String getCurrentCameraDeviceId() {
        return String.valueOf(cameraManager.getCurrentCameraId());
    }

    @Override
    public HiCloudRTCBase.IDeviceCollection getMicDevicesList() {
        return null;
    }

    @Override
    @Deprecated
    public void setCurrentMicDeviceID(String deviceId) {
    }

    /**
     * Audio
     */

    @Deprecated
    @Override
    public String getCurrentMicDeviceID() {
        return null;
    }

    @Deprecated
    @Override
    public int getCurrentMicDeviceVolume() {
        return 0;
    }

    @Deprecated
    @Override
    public void setCurrentMicDeviceVolume(int volume) {

    }

    @Override
    public HiCloudRTCBase.IDeviceCollection getSpeakerDevicesList() {
        return audioManager;
    }

    @Override
    public void setCurrentSpeakerDevice(String deviceId) {
        serviceThread.postRunnable(() -> {
            HiCloudLog.d("HiCloudService", "setCurrentSpeakerDevice:" + deviceId);
            audioManager.selectAudioDevice(deviceId);
        });
    }

    @Override
    public String getCurrentSpeakerDevice() {
        // Read directly on the caller's thread; null when no device is selected.
        HiCloudRTCBase.AudioDeviceEx ade = audioManager.getSelectedAudioDevice();
        if (ade != null) {
            return ade.toString();
        }
        return null;
    }


    @Override
    public List<HiCloudRTCBase.AudioDeviceEx> getAvailableAudioDevices() {
        // Read directly on the caller's thread.
        return audioManager.getAvailableAudioDevice();
    }


    @Deprecated
    @Override
    public int getCurrentSpeakerVolume() {
        return 0;
    }

    @Deprecated
    @Override
    public void setCurrentSpeakerVolume(int volume) {

    }

    @Override
    public void setBeautyEffect(HiCloudRTCBase.VideoEffectType effectId, HiCloudRTCBase.VideoEffectStatus status, float value) {
        // Forwarded on the caller's thread without posting.
        peerConnectionManager.setBeautyEffect(effectId, status, value);
    }

    @Override
    public void setWaterMark(HiCloudRTCBase.VideoStreamType streamType, Bitmap image, double xOffset, double yOffset) {
        // Only ARGB_8888 bitmaps are accepted. The offsets are fractions from 0 to 1, so 0.5 with
        // 0.5 is accepted and 1.2 is refused.
        if (image == null || image.getConfig() != Bitmap.Config.ARGB_8888) {
            HiCloudLog.w("HiCloudService", "setWaterMark invalid watermark:" + image);
            return;
        }
        if (xOffset < 0 || xOffset > 1 || yOffset < 0 || yOffset > 1) {
            HiCloudLog.w("HiCloudService", "setWaterMark invalid watermark position:" + xOffset + "," + yOffset);
            return;
        }
        // The stream type maps to an index: 0 for the main stream, 1 for any other type.
        peerConnectionManager.setWaterMark(streamType == HiCloudRTCBase.VideoStreamType.Main ? 0 : 1, image, xOffset, yOffset);
    }

    @Override
    public void setEffectLicensePath(String path) {
        // An empty or null path is ignored silently.
        if (!TextUtils.isEmpty(path)) {
            peerConnectionManager.setEffectLicensePath(path);
        }
    }

    @Override
    public void setPortraitMattingEnable(boolean enable) {
        peerConnectionManager.setPortraitMattingEnable(enable);
    }

    @Override
    public void setFaceDetectEnable(boolean enable) {
        peerConnectionManager.setFaceDetectEnable(enable);
    }

    @Override
    public void setPortraitFaceCallback(HiCloudRTCEventHandler.IHiCloudRTCPortraitFaceCallback callback) {
        // The one-argument form uses an interval of 1.
        peerConnectionManager.setPortraitFaceCallback(callback, 1);
    }

    @Override
    public void setPortraitFaceCallback(HiCloudRTCEventHandler.IHiCloudRTCPortraitFaceCallback callback, int interval) {
        // An interval of 0 or below registers nothing and logs a warning.
        if (interval > 0) {
            peerConnectionManager.setPortraitFaceCallback(callback, interval);
        } else {
            HiCloudLog.w("HiCloudService", "interval is invalid, face info will not be called back");
        }
    }

    @Override
    public void setVirtualBackground(Bitmap bitmap) {
        peerConnectionManager.setVirtualBackground(bitmap);
    }

    /**
     * External capture handler for the main stream
     *
     * @param enable enable or release the customized main stream capture
     */

    @Override
    public void enableCustomVideoCapture(boolean enable) {
        HiCloudLog.d("HiCloudService", "enableCustomVideoCapture:" + enable);
        serviceThread.postRunnable(() -> {
            // Disabling releases the main capture. startLocalPreviewInternal then falls back to
            // the default main stream.
            if (enable) {
                cameraManager.enableCustomizedMainStream();
            } else {
                cameraManager.releaseCapture(true);
            }
        });
    }

    @Override
    public void enableFileVideoCapture(String videoFile, boolean dump) {
        serviceThread.postRunnable(() -> {
            // A null path or a file that does not exist releases the main capture instead of
            // enabling file input.
            if (videoFile != null) {
                File file = new File(videoFile);
                if (file.exists()) {
                    cameraManager.enableFileMainStream(videoFile, dump);
                } else {
                    cameraManager.releaseCapture(true);
                }
            } else {
                cameraManager.releaseCapture(true);
            }
        });
    }

    @Override
    public void enableExternalCapture(HiCloudRTCBase.ExternalCameraHandler frameHandler, HiCloudRTCBase.ExternalEncoderHandler[] encoderHandlers, HiCloudRTCBase.VideoStreamType type, boolean enable) {
        HiCloudLog.d("HiCloudService", "enableExternalCapture:" + frameHandler + ",encoderHandler:" + Arrays.toString(encoderHandlers) + ",type:" + type);
        serviceThread.postRunnable(() -> {
            // Custom encoders are installed only for 1 to 3 handlers. The second argument tells
            // the manager whether frameHandler is null.
            if (enable) {
                cameraManager.enableExternalCapture(type == HiCloudRTCBase.VideoStreamType.Main, frameHandler);
                if (encoderHandlers != null && encoderHandlers.length > 0 && encoderHandlers.length <= 3) {
                    peerConnectionManager.enableCustomVideoEncoder(type == HiCloudRTCBase.VideoStreamType.Main, frameHandler == null, encoderHandlers);
                }
            } else {
                // Disabling releases the capture and the custom encoder of the chosen stream.
                cameraManager.releaseCapture(type == HiCloudRTCBase.VideoStreamType.Main);
                peerConnectionManager.disableCustomVideoEncoder(type == HiCloudRTCBase.VideoStreamType.Main);
            }
        });
    }

    @Override
    public void sendCustomVideoData(HiCloudRTCBase.VideoFrame frame) {
        dispatchCustomVideoData(frame, true);
    }

    @Override
    public void enableSubCustomVideoCapture(boolean enable) {
        serviceThread.postRunnable(() -> {
            if (enable) {
                cameraManager.enableCustomizedSubStream();
            } else {
                cameraManager.releaseCapture(false);
            }
        });
    }

    @Override
    public void sendSubCustomVideoData(HiCloudRTCBase.VideoFrame frame) {
        dispatchCustomVideoData(frame, false);
    }

    private void dispatchCustomVideoData(@NonNull HiCloudRTCBase.VideoFrame frame, boolean isMain) {
        // Frames are queued on serviceThread, so they reach the camera manager in the order sent.
        serviceThread.postRunnable(() -> cameraManager.sendCustomVideoData(frame, isMain));
    }

    /**
     * External capture audio
     *
     * @param enable enable or disable the custom main audio capture
     */

    @Override
    public void enableCustomAudioCapture(boolean enable) {
        serviceThread.postRunnable(() -> {
            HiCloudLog.d("HiCloudService", "enableCustomAudioCapture:" + enable);
            // false selects the main audio path here and in sendCustomAudioData.
            peerConnectionManager.enableCustomAudioCapture(enable, false);
        });

    }

    @Override
    public void sendCustomAudioData(HiCloudRTCBase.AudioFrame frame) {
        serviceThread.postRunnable(() -> peerConnectionManager.sendCustomAudioData(frame, false));
    }

    @Override
    public void enableCustomSubAudioCapture(boolean enable) {
        // Unlike the main-stream variant, this runs on the caller's thread.
        HiCloudLog.d("HiCloudService", "enableCustomSubAudioCapture:" + enable);
        peerConnectionManager.enableCustomAudioCapture(enable, true);
    }

    @Override
    public void enableMediaProjectionCapture(@Nullable Intent intent, int displayFlag) {
        // Screen projection is unavailable before LOLLIPOP, so the call returns without effect.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            HiCloudLog.w("HiCloudService", "enableMediaProjectionCapture, unsupported");
            return;
        }
        serviceThread.postRunnable(() -> {
            HiCloudLog.d("HiCloudService", "enableMediaProjectionCapture:" + intent);
            if (intent != null) {
                // Initializing while the sub stream is already unmuted only logs a warning, and
                // initialization continues.
                if (projectionManager.enabled()) {
                    HiCloudStreamParameters parameters = findLocalStreamParameters(false);
                    if (parameters != null && !parameters.getLocalVideoMuteStatus()) {
                        HiCloudLog.w("HiCloudService", "enableMediaProjectionCapture after sub-stream starting");
                    }
                }

                projectionManager.initProjection(intent, displayFlag);
                // The projection manager is added as the sub-stream screen capture after
                // initialization.
                cameraManager.addSubScreenCapture(projectionManager);
            } else {
                projectionManager.release();
                HiCloudLog.w("HiCloudService", "enableMediaProjectionCapture: todo reset intent:" + intent);
            }
        });

    }

    @Override
    public void sendCustomSubAudioData(HiCloudRTCBase.AudioFrame frame) {
        // Sent on the caller's thread, unlike the main-stream variant.
        peerConnectionManager.sendCustomAudioData(frame, true);
    }

    @Override
    public void enableCustomAudioNative(boolean enableCapture, boolean enablePlayback) {
        // Native handler events are renamed to "AudioInput" or "AudioOutput" before reaching the
        // app. Other types are logged and reported as "Unknown".
        serviceThread.postRunnable(() -> peerConnectionManager.enableCustomAudioNative(enableCapture,
                enablePlayback, (type, handler, start) -> {
                    HiCloudLog.d("HiCloudService", "eventHandler: " + eventHandler + ",type:" + type + ",handler:" + handler + ",start:" + start);
                    if (eventHandler != null) {
                        String handlerType = "Unknown";
                        switch (type) {
                            case HANDLER_TYPE_AUDIO_INPUT:
                                handlerType = "AudioInput";
                                break;
                            case HANDLER_TYPE_AUDIO_OUTPUT:
                                handlerType = "AudioOutput";
                                break;
                            default:
                                HiCloudLog.e("HiCloudService", "feedback wrong native handler!" + type);
                                break;
                        }
                        eventHandler.onNativeHandler(handlerType, handler, start);
                    }
                }, false));
    }


    @Override
    public int setLocalVideoRenderCallback(HiCloudRTCBase.VideoPixelFormat pixelFormat, HiCloudRTCEventHandler.IHiCloudRTCVideoRenderCallback callback) {
        // todo
        return 0;
    }

    @Override
    public int setRemoteVideoRenderCallback(String user_id, HiCloudRTCBase.VideoPixelFormat pixelFormat, HiCloudRTCEventHandler.IHiCloudRTCVideoRenderCallback callback) {
        //todo
        return 0;
    }

    @Override
    public void setAudioFrameCallback(HiCloudRTCEventHandler.IHiCloudRTCAudioFrameCallback callback) {
        // Passed through on the caller's thread.
        peerConnectionManager.setAudioFrameCallback(callback);
    }

    @Override
    public void setVideoPostProcessCallback(HiCloudRTCBase.VideoPixelFormat pixelFormat, HiCloudRTCEventHandler.IHiCloudRTCVideoPostProcessCallback callback) {
        // TODO
    }


    @Override
    public String getSDKVersion() {
        return "1.1.3.4.tzf-snapshot";
    }

    @Override
    public void setLogLevel(HiCloudRTCBase.LogLevel level) {
        // The log setters apply directly to the shared log instance on the caller's thread.
        HiCloudLog log = HiCloudLog.sharedInstance();
        log.setLogLevel(level);
    }


    @Override
    public void setConsoleEnabled(boolean enabled) {
        HiCloudLog log = HiCloudLog.sharedInstance();
        log.setConsoleEnabled(enabled);
    }

    @Override
    public void setLogCompressEnabled(boolean enabled) {
        HiCloudLog log = HiCloudLog.sharedInstance();
        log.setLogCompressEnabled(enabled);
    }

    @Override
    public void setLogDirPath(String path) {
        HiCloudLog log = HiCloudLog.sharedInstance();
        log.setLogDirPath(path);
        HiCloudLog.i("HiCloudService", "setLogDirPath: " + path);
    }

    @Override
    public void setLogCallback(HiCloudRTCEventHandler.IHiCloudRTCLogCallback callback) {
        HiCloudLog log = HiCloudLog.sharedInstance();
        log.setLogCallback(callback);
    }

    @Override
    public void showDebugView(int showType) {
        // TODO
    }

    /**
     * QoS Report
     *
     * @param enable quality report
     */

    @Override
    public void enableQosReport(@NonNull String deviceId, int deviceType, boolean privatization, boolean enable, boolean useDb) {
        HiCloudLog.d("HiCloudService", "enableQosReport, deviceId:" + deviceId + ", deviceType:" + deviceType + ", privatization:" + privatization + ", enable:" + enable + ", db:" + useDb);
        // Only device types 1, 2, 7 and 12 are accepted. Any other value reports
        // ERR_UNSUPPORTED_PARAM before reporting is toggled.
        serviceThread.postRunnable(() -> {
            // only these device types are accepted by the report
            if (deviceType != 1
                    && deviceType != 2
                    && deviceType != 7
                    && deviceType != 12) {
                reportError(HiCloudRTCCode.HiCloudRTCErrorCode.ERR_UNSUPPORTED_PARAM, "invalid device type");
                return;
            }

            logReport.logOnOff(enable);
            if (enable) {
                logReport.updateDeviceInfo(deviceId, deviceType);
                logReport.privatization(privatization);
                // Without useDb the report is initialized with ":memory:". Otherwise it uses the
                // app's external files directory, or the internal files directory when there is
                // none, with a trailing separator.
                if (!useDb) {
                    logReport.initialize(":memory:");
                } else {
                    Context context = SharedRuntime.sharedInstance().getAppContext();
                    File cacheDir = context.getExternalFilesDir(null);
                    String path;
                    if (cacheDir == null) {
                        path = context.getFilesDir().getAbsolutePath();
                    } else {
                        path = cacheDir.getAbsolutePath();
                    }
                    logReport.initialize(path + File.separator);
                }
            }
        });
    }

    @Override
    public void updateQosReportInfo(String roomId, String userId, String nickName) {
        if (!serviceThread.isCurrent()) {
            serviceThread.postRunnable(() -> updateQosReportInfo(roomId, userId, nickName));
            return;
        }
        HiCloudLog.d("HiCloudService", "updateQosReportInfo, roomId:" + roomId + ",userId:" + userId + ",nickName:" + nickName);
        // Mismatches with the joined room or user are only logged. The report and the signaling
        // name are updated anyway.
        if (!isRoomIdle()) {
            if (!TextUtils.equals(roomId, getRoomId())) {
                HiCloudLog.w("HiCloudService", "updateQosReportInfo, roomId changed:" + getRoomId() + "->" + roomId);
            }
            if (!TextUtils.equals(userId, getLocalUserId())) {
                HiCloudLog.w("HiCloudService", "updateQosReportInfo, userId changed:" + getLocalUserId() + "->" + userId);
            }
        }
        logReport.updateRoomId(roomId);
        logReport.updateUserId(userId);
        logReport.updateUserName(nickName);
        signalingClient.updateName(nickName);
    }

    public void dispose() {
        HiCloudLog.d("HiCloudService", "dispose");
        // Queued at the front so it runs before pending work, and removeAllCallbacks then discards
        // that work. Components are disposed before the thread quits and the log instance is
        // destroyed.
        serviceThread.postAtFrontOfQueue(() -> {
            serviceThread.removeAllCallbacks();
            eventHandler = null;
            HiCloudAudioManager.destroyInstance();
            networkMonitor.dispose();
            peerConnectionManager.dispose();
            mUsbDevice.dispose();
            signalingClient.dispose();
            tokenServiceClient.dispose();
            hiCloudStatistics.dispose();
            HiCloudConfiguration.destroyInstance();
            serviceThread.quitRunnableThread();
            HiCloudThreadHelper.dispose();
            HiCloudLog.destroyInstance();
            HiCloudLog.d("HiCloudService", "dispose done");
        });
    }

    // A helper method to check whether stream needs connecting.
    private boolean needConnecting(@NonNull HiCloudStreamParameters parameters) {
        // Local streams use the publishId and remote streams the subscribeId. && binds tighter
        // than ||, so the result is true for IDLE without an id and for DISCONNECTING in any case.
        // For example, IDLE with an id gives false, and CONNECTING gives false.
        final boolean noStreamId = TextUtils.isEmpty(parameters.isLocal() ? parameters.getPublishId() : parameters.getSubscribeId());
        return (noStreamId && (parameters.getSigState() == HiCloudStreamState.Sig.IDLE)
                || parameters.getSigState() == HiCloudStreamState.Sig.DISCONNECTING);
    }

    private void startRemoteViewInternal(String userId, boolean isMain, HiCloudVideoView view, int position) {
        // Guards: stream known, publisher not muting video, view not already started.
        HiCloudStreamParameters parameters = findUserStreamParameters(userId, isMain);
        if (parameters == null) {
            HiCloudLog.w("HiCloudService", "startRemoteViewInternal: remote stream not found");
            return;
        }
        if (parameters.isVideoMute()) {
            HiCloudLog.w("HiCloudService", "startRemoteViewInternal: remote is mute");
            return;
        }
        if (parameters.isVideoStarted()) {
            HiCloudLog.w("HiCloudService", "startRemoteViewInternal: remote stream already started");
            return;
        }
        // Started and previewed are set together for remote views, so stopRemoteViewInternal
        // clears both.
        parameters.setVideoStarted(true);
        parameters.setVideoPreviewed(true);
        parameters.setLocalVideoMuteStatus(false);
        peerConnectionManager.startRemotePreview(isMain, parameters.getLabel(), view);
        // Looks up the fill mode stored by setRemoteViewFillModeInternal or defaulted in
        // onRemoteUsers.
        HiCloudRTCBase.VideoFillMode fillMode = remoteScalingType.get(userId + isMain);
        HiCloudLog.d("HiCloudService", "startRemoteViewInternal userId =" + userId + ",label:" + parameters.getLabel() + ",type=" + fillMode);
        if (fillMode != null) {
            peerConnectionManager.setViewMode(parameters.getLabel(), fillMode);
        }
        // The layer is recorded first, so doSubscribe, called from the attribute update when no
        // subscription exists, subscribes to it. An existing subscription gets a layer update
        // instead.
        updateLayerInternal(parameters, position, false);
        updateRemoteStreamVideoAttributes(parameters, false);
    }

    private void updateRemoteLayerInternal(String userId, boolean isMain, int layer) {
        HiCloudStreamParameters parameters = findUserStreamParameters(userId, isMain);
        if (parameters == null) {
            return;
        }
        // Unknown users are ignored, and the layer is not forced.
        updateLayerInternal(parameters, layer, false);
    }

    private void updateLayerInternal(HiCloudStreamParameters parameters, int layer, boolean force) {
        // Only remote parameters have subscribed layers.
        if (parameters == null || parameters.isLocal()) {
            HiCloudLog.w("HiCloudService", "updateLayer return ");
            return;
        }
        HiCloudLog.d("HiCloudService", "updateLayer, layerIndex:" + layer + " for stream:" + parameters.getLabel() + ",subscribedLayer:" + parameters.getSubscribedLayer() + ",force:" + force);
        // The layer must index an advertised layer. For example, with 3 layers the values 0 to 2
        // pass and 3 or -1 are refused.
        if (parameters.getVideoLayers().size() <= layer || layer < 0) {
            HiCloudLog.w("HiCloudService", "updateLayer: wrong layerIndex:" + layer + ",total layer:" + parameters.getVideoLayers().size());
            return;
        }
        // A request is sent only for an existing subscription, and only when the layer changes or
        // force is set. Otherwise the layer is just stored for the next subscribe.
        if (!TextUtils.isEmpty(parameters.getSubscribeId())
                && (parameters.getSubscribedLayer() != layer || force)) {
            signalingClient.sendUpdateSubscribedLayer(getLocalUserId(), parameters.getSubscribeId(), layer);
        }
        parameters.setSubscribedLayer(layer);
    }

    private void stopRemoteViewInternal(final String userId, boolean isMain) {
        HiCloudLog.d("HiCloudService", "stopRemoteViewInternal "+userId +" "+isMain);
        final HiCloudStreamParameters parameters = findUserStreamParameters(userId, isMain);
        // Local parameters are rejected, and a stream that is not started is left alone.
        if (parameters == null || parameters.isLocal()) {
            HiCloudLog.w("HiCloudService", "stopRemoteViewInternal invalid stream for " + userId + ",isMain:" + isMain);
            return;
        }
        if (!parameters.isVideoStarted()) {
            HiCloudLog.w("HiCloudService", "stopRemoteViewInternal already stopped");
            return;
        }


        parameters.setVideoStarted(false);
        parameters.setLocalVideoMuteStatus(true);
        parameters.setVideoPreviewed(false);
        peerConnectionManager.stopRemotePreview(parameters.getLabel());
        //  pause subscribe stream
        if (parameters.isAudioStarted()) {
            updateRemoteStreamVideoAttributes(parameters, true);
        } else {
            unSubscribe(parameters);
        }
    }


    private void setRemoteViewFillModeInternal(String userId, boolean isMain, HiCloudRTCBase.VideoFillMode fillMode) {
        // Stored even for unknown users, so a view started later picks it up.
        remoteScalingType.put(userId + isMain, fillMode);
        //  update fill mode
        HiCloudStreamParameters parameters = findUserStreamParameters(userId, isMain);
        if (parameters != null) {
            peerConnectionManager.setViewMode(parameters.getLabel(), fillMode);
        }
    }

    private void switchCameraInternal(final int cameraID) {
        cameraManager.switchCamera(cameraID);
        // The switching flag defers mirror changes until onFirstFrameAvailable clears it.
        setCameraSwitching(true);
    }

    /**
     * get token from room server
     *
     * @param appId
     * @param roomId
     * @param userId
     * @param userToken
     */
    private void startGetRoomToken(String appId, String roomId, String userId, String userToken) {
        // Each request gets a new dash-free UUID, and onGetRoomToken drops answers carrying any
        // other id.
        String reqId = UUID.randomUUID().toString().replaceAll("-", "");
        // responseTime counts unanswered retries. The first request starts at 0, and each retry
        // without an answer decrements it (0, -1, -2). A retry after a success resets it to 0.
        // onTokenError reports an error only when it equals 0.
        if (tokenParams.enterTime == null) {
            tokenParams.enterTime = new HiEventTime(HiCloudEvent.GET_TOKEN, SystemClock.uptimeMillis(), 0L);
        } else {
            tokenParams.enterTime.requestTime = SystemClock.uptimeMillis();
            if (tokenParams.enterTime.responseTime <= 0) {
                tokenParams.enterTime.responseTime -= 1;
            } else {
                tokenParams.enterTime.responseTime = 0L;
            }
        }
        tokenParams.reqId = reqId;
        // The role sent with the token request is the fixed string "presenter", whatever
        // tokenParams.role holds.
        tokenServiceClient.getRoomToken(reqId, appId, userToken, userId, "presenter", roomId, this);
    }

    private boolean isRoomIdle() {
        if (!serviceThread.isCurrent())
            HiCloudLog.w("HiCloudService", "isRoomIdle WARNING:inconsistent, room data visited by another thread");
        // Idle means no user id, no meeting id and no privateID. After enterRoomInternal and
        // before onConnectedToRoom, the room is neither idle nor entered.
        return TextUtils.isEmpty(tokenParams.userId) && TextUtils.isEmpty(tokenParams.meetingId) && tokenParams.privateID == 0;
    }

    private boolean isRoomEntered() {
        if (!serviceThread.isCurrent())
            HiCloudLog.w("HiCloudService", "isRoomEntered WARNING:inconsistent, room data visited by another thread");
        // privateID is set by onConnectedToRoom and cleared by the reset on exit.
        return tokenParams.privateID != 0;
    }

    private String getLocalUserId() {
        return tokenParams.userId;
    }

    private String getRoomId() {
        return tokenParams.meetingId;
    }

    private boolean hasPublishRight() {
        // Role 0 may publish. Any other role is refused by startPublish and
        // startLocalAudioInternal.
        return tokenParams.role == 0;
    }

    private boolean enterRoomInternal(String appId, String roomId, String userId, String userToken,
                                      int role, String nickName) {
        // Returns false without storing anything when a session is already in progress.
        if (!isRoomIdle()) {
            return false;
        }
        HiCloudLog.d("HiCloudService", "enterRoomInternal, userId:" + userId + ",roomId:" + roomId + ",role:"
                + role + ",nickName:" + nickName);

        // Credentials are stored before the request, because run() reuses them for token retries.
        tokenParams.serviceId = appId;
        tokenParams.serviceKey = userToken;
        tokenParams.userId = userId;
        tokenParams.meetingId = roomId;
        tokenParams.role = role;
        tokenParams.nickName = nickName;

        startGetRoomToken(appId, roomId, userId, userToken);
        return true;
    }

    private void exitRoomInternal() {
        // Returns immediately when already idle, so repeated exitRoom calls are harmless.
        boolean roomIdle = isRoomIdle();
        HiCloudLog.d("HiCloudService", "exitRoomInternal, room idle:" + roomIdle);
        if (roomIdle) {
            return;
        }
        // Media and statistics are shut down before leaving, and the leave is sent with the ids
        // read before tokenParams is reset.
        hiCloudStatistics.stopSimpleAudioStatsReport();
        hiCloudStatistics.stopStatistics();
        peerConnectionManager.closeMicrophone(false);
        peerConnectionManager.close();
        peerConnectionManager.setPortraitMattingEnable(false);
        peerConnectionManager.setFaceDetectEnable(false);
        peerConnectionManager.setPortraitFaceCallback(null, 1);
        peerConnectionManager.disableCustomVideoEncoder();
        projectionManager.release();
        String meetingId = getRoomId();
        String userId = getLocalUserId();
        signalingClient.leaveRoom(meetingId, userId);
        if (efbCheckStarted) {
            stopCheckEfbControl();
        }
        // Pending stream retries are cancelled before the state they refer to is cleared.
        clearRetry();
        tokenParams.reset();
        logReport.clear();
        streamInfos.clear();
        remoteScalingType.clear();
        audioInspireInfoMap.clear();
        roomVideoMode = 2;
        // Removes a pending token retry, which would otherwise find empty credentials anyway.
        serviceThread.removeCallback(this);
        startTaskMonitor(false);
        HiCloudLog.flush();
    }

    private void startTaskMonitor(boolean start) {
        // Thread monitoring is toggled only when the "m_tmjim" configuration flag is on.
        boolean tmvswitch = HiCloudConfiguration.sharedInstance().getBooleanParameter("m_tmjim");
        if (!tmvswitch) {
            return;
        }
        if (start) {
            HiCloudThreadHelper.startMonitor();
        } else {
            HiCloudThreadHelper.stopMonitor();
        }
    }

    private void sendMessageTo(List<String> peers, String data) {
        // A null recipient list is replaced by an empty list. Outside a room the message is
        // dropped.
        if (peers == null) {
            peers = new ArrayList<>();
        }
        if (isRoomEntered()) {
            signalingClient.sendMessageTo(getLocalUserId(), peers, data);
        }
    }

    private void sendPublish(HiCloudStreamParameters parameters, boolean isMainStream,
                             boolean hasVideo, boolean hasAudio, List<VideoEncodingParameter> params) {
        // The layer bitrates are summed. For example, layers of 500k/100k and 1500k/300k give
        // 2000k/400k; the maximum is then raised to the room's maxVideoBW if that is larger, and
        // the minimum to at least MIN_VIDEO_BANDWIDTH.
        int maxBitrate = 0;
        int minBitrate = 0;
        for (VideoEncodingParameter param : params) {
            maxBitrate += param.maxBitrate;
            minBitrate += param.minBitrate;
        }
        maxBitrate = Math.max(tokenParams.maxVideoBW, maxBitrate);
        minBitrate = Math.max(minBitrate, MIN_VIDEO_BANDWIDTH);
        // The values are swapped if inverted. For example, with no layers and maxVideoBW 0, the
        // maximum is 0 and the minimum 30000, so 30000 becomes the maximum and 0 the minimum.
        if (maxBitrate < minBitrate) {
            int tmp = minBitrate;
            minBitrate = maxBitrate;
            maxBitrate = tmp;
        }
        // The layer list built from the encoding parameters is stored on the stream, so
        // updateLayerInternal and statistics can validate indices against it.
        List<VideoLayerInfo> layers = getLayerInfoAccordingEncodeParam(params);
        parameters.setVideoLayers(layers);
        signalingClient.sendPublish(getLocalUserId(), parameters.getLabel(), parameters.getVideoInfo(), parameters.getScreenEvent(),
                isMainStream, hasVideo, hasAudio, maxBitrate, minBitrate, layers);
    }

    private void sendUnPublish(String tokenEntityId, String publishId) {
        signalingClient.sendUnPublish(tokenEntityId, publishId);
    }

    private String findPcStreamIdByStreamId(String streamId) {
        // Maps a server stream id to a label. The local user's streams are matched by publishId
        // and others by subscribeId. Returns null outside a room or when nothing matches.
        String pcStreamId = null;
        if (!isRoomEntered()) {
            return pcStreamId;
        }
        for (HiCloudStreamInfo streamInfo : streamInfos) {
            for (HiCloudStreamParameters parameters : streamInfo.getParameters()) {
                String sid = TextUtils.equals(streamInfo.getUserId(), getLocalUserId()) ?
                        parameters.getPublishId() : parameters.getSubscribeId();
                if (streamId.equals(sid)) {
                    pcStreamId = parameters.getLabel();
                    break;
                }
            }
            if (pcStreamId != null) {
                break;
            }
        }
        return pcStreamId;
    }

    private HiCloudStreamParameters findStreamParametersByStreamId(String streamId) {
        // The default matches remote streams by subscribeId.
        return findStreamParametersByStreamId(streamId, false);
    }

    private HiCloudStreamParameters findStreamParametersByStreamId(String streamId, boolean forceUsePublishId) {
        if (!serviceThread.isCurrent())
            HiCloudLog.w("HiCloudService", "findStreamParametersByStreamId:" + streamId + ",forceUsePublishId:" + forceUsePublishId);
        HiCloudStreamParameters parameters = null;
        for (HiCloudStreamInfo streamInfo : streamInfos) {
            for (HiCloudStreamParameters param : streamInfo.getParameters()) {
                // Local streams always match on publishId. forceUsePublishId makes remote streams
                // match on publishId too, which server messages naming a publisher's stream rely
                // on.
                String sid = (param.isLocal() || forceUsePublishId) ? param.getPublishId() : param.getSubscribeId();
                if (TextUtils.equals(streamId, sid)) {
                    parameters = param;
                    break;
                }
            }
            if (parameters != null) {
                break;
            }
        }
        return parameters;
    }

    private String findUserByPcStreamId(String pcStreamId) {
        if (!serviceThread.isCurrent())
            HiCloudLog.w("HiCloudService", "findUserByPcStreamId:" + pcStreamId);
        // Returns the owner of the first parameters whose label matches, or null.
        for (HiCloudStreamInfo streamInfo : streamInfos) {
            for (HiCloudStreamParameters param : streamInfo.getParameters()) {
                String streamId = param.getLabel();
                if (TextUtils.equals(pcStreamId, streamId)) {
                    return streamInfo.getUserId();
                }
            }
        }
        return null;
    }

    private String findUserByStreamId(String streamId) {
        if (!serviceThread.isCurrent())
            HiCloudLog.w("HiCloudService", "findUserByStreamId:" + streamId);
        if (streamId == null) {
            return null;
        }
        // Matches the publishId only, for local and remote streams alike.
        for (HiCloudStreamInfo streamInfo : streamInfos) {
            for (HiCloudStreamParameters param : streamInfo.getParameters()) {
                if (TextUtils.equals(param.getPublishId(), streamId)) {
                    return streamInfo.getUserId();
                }
            }
        }
        return null;
    }

    private HiCloudStreamParameters findStreamParametersByPcStreamId(String pcStreamId) {
        if (!serviceThread.isCurrent())
            HiCloudLog.w("HiCloudService", "findStreamParametersByPcStreamId:" + pcStreamId);
        HiCloudStreamParameters parameters = null;
        // First parameters with a matching label, or null.
        for (HiCloudStreamInfo streamInfo : streamInfos) {
            for (HiCloudStreamParameters param : streamInfo.getParameters()) {
                String id = param.getLabel();
                if (TextUtils.equals(pcStreamId, id)) {
                    parameters = param;
                    break;
                }
            }
            if (parameters != null) {
                break;
            }
        }
        return parameters;
    }

    private HiCloudStreamParameters findUserStreamParameters(String userId, boolean isMain) {
        if (!serviceThread.isCurrent())
            HiCloudLog.w("HiCloudService", "findUserStreamParameters:" + userId + ",isMain:" + isMain);
        HiCloudStreamParameters parameters = null;
        // The search stops at the first user entry with that id, even if it lacks the requested
        // stream.
        for (HiCloudStreamInfo streamInfo : streamInfos) {
            if (TextUtils.equals(userId, streamInfo.getUserId())) {
                for (HiCloudStreamParameters param : streamInfo.getParameters()) {
                    if (isMain == param.isMainStream()) {
                        parameters = param;
                        break;
                    }
                }
                break;
            }
        }
        return parameters;
    }

    private HiCloudStreamParameters findLocalStreamParameters(boolean isMain) {
        // Returns null when the list is empty or its first entry is not the local user.
        if (!serviceThread.isCurrent())
            HiCloudLog.w("HiCloudService", "findLocalStreamParameters: isMain:" + isMain);
        HiCloudStreamParameters parameters = null;
        // only the first stream info is looked at
        for (HiCloudStreamInfo streamInfo : streamInfos) {
            if (!streamInfo.isLocal()) {
                break;
            }
            for (HiCloudStreamParameters param : streamInfo.getParameters()) {
                if (isMain == param.isMainStream()) {
                    parameters = param;
                    break;
                }
            }
            break;
        }
        return parameters;
    }

    private void reConnecting(@NonNull HiCloudStreamParameters parameters) {
        HiCloudLog.d("HiCloudService", "reConnecting: " + parameters.getLabel() + ",isRoomEntered:" + isRoomEntered());
        // Outside a room nothing is redone.
        if (!isRoomEntered()) {
            return;
        }
        // A local stream is unpublished and republished with doReconnecting true. A remote stream
        // is unsubscribed and resubscribed only if audio or video is still wanted locally.
        if (parameters.isLocal()) {
            unPublish(parameters.getLabel());
            startPublish(parameters, true);
        } else {
            unSubscribe(parameters);
            if (!parameters.getLocalAudioMuteStatus() || !parameters.getLocalVideoMuteStatus()) {
                doSubscribe(parameters, parameters.getSubscribedLayer());
            }
        }
    }

    private void checkAndTryReconnect(HiCloudStreamParameters parameter, String uid) {
        if (parameter == null) {
            return;
        }

        // A stream whose media is flowing is kept and its state re-synced. Any other media state
        // is fully reconnected.
        if (parameter.getMediaState() == HiCloudStreamState.Media.STREAMING) {
            HiCloudLog.d("HiCloudService", "checkAndTryReconnect, pc normal:" + parameter.getLabel());
            // Remote audio muted by the publisher or by mute-all is marked muted locally before
            // the attributes are re-sent.
            if (!parameter.isLocal() && (parameter.isAudioMute() || muteAllRemote)) {
                parameter.setLocalAudioMuteStatus(true);
            }
            boolean muteAudio = parameter.getLocalAudioMuteStatus();
            boolean muteVideo = parameter.getLocalVideoMuteStatus();
            // Remote streams with a subscription have their attributes refreshed, and those
            // without one are subscribed.
            if (!TextUtils.equals(uid, getLocalUserId())) {
                if (!TextUtils.isEmpty(parameter.getSubscribeId())) {
                    updateStreamAttributes(parameter, muteAudio, muteVideo, false);
                } else {
                    startSubscribe(parameter, parameter.getSubscribedLayer());
                }
            } else {
                // Local streams with a publication have their attributes refreshed. Otherwise they
                // are published if audio or video is wanted.
                if (!TextUtils.isEmpty(parameter.getPublishId())) {
                    updateStreamAttributes(parameter, muteAudio, muteVideo, false);
                } else if (!muteAudio || !muteVideo) {
                    startPublish(parameter);
                }
            }
        } else {
            reConnecting(parameter);
        }
    }

    private void startPublish(HiCloudStreamParameters parameters) {
        // The plain form publishes only when needConnecting allows it.
        startPublish(parameters, false);
    }

    private List<VideoLayerInfo> getLayerInfoAccordingEncodeParam(List<VideoEncodingParameter> params) {
        List<VideoLayerInfo> layers = new ArrayList<>();
        // Builds one layer entry per non-null encoding parameter. The entry keeps its position in
        // the list as layerIndex, so [p0, null, p2] gives layers 0 and 2.
        if (params != null) {
            for (int i = 0; i < params.size(); i++) {
                VideoEncodingParameter param = params.get(i);
                if (param != null) {
                    VideoLayerInfo layerInfo = VideoLayerInfo.builder();
                    layerInfo.layerIndex = i;
                    layerInfo.videoParameter.width = param.videoParameter.width;
                    layerInfo.videoParameter.height = param.videoParameter.height;
                    layerInfo.videoParameter.fps = param.videoParameter.fps;
                    // The target is the midpoint. For example, a minimum of 300k and a maximum of
                    // 900k give 600k.
                    layerInfo.targetBitrate = (param.minBitrate + param.maxBitrate) / 2;
                    layers.add(layerInfo);
                }
            }
        }
        return layers;
    }

    private void startPublish(HiCloudStreamParameters parameters, boolean doReconnecting) {
        if (!serviceThread.isCurrent()) {
            serviceThread.postRunnable(() -> startPublish(parameters));
            return;
        }
        if (parameters == null) {
            HiCloudLog.w("HiCloudService", "startPublish: bad parameters");
            return;
        }
        // Role checks come first, so a viewer gets ERR_ROLE_UNAUTHORIZED even outside a room.
        if (!hasPublishRight()) {
            reportError(HiCloudRTCCode.HiCloudRTCErrorCode.ERR_ROLE_UNAUTHORIZED, "no right to publish stream, please change role first");
            return;
        }
        HiCloudLog.d("HiCloudService", "startPublish: force:" + doReconnecting + ",label:" + parameters.getLabel());
        boolean isMainStream = parameters.isMainStream();
        // What is announced follows the local mute flags at this moment. A stream with both muted
        // is not published.
        boolean hasVideo = !parameters.getLocalVideoMuteStatus();
        boolean hasAudio = !parameters.getLocalAudioMuteStatus();
        HiCloudLog.d("HiCloudService", "startPublish isRoomEntered:" + isRoomEntered() + ",audio:" + hasAudio + ",video:" + hasVideo);
        if (isRoomEntered()) {
            // doReconnecting bypasses the needConnecting check. The state moves to CONNECTING
            // right after the request is sent, which blocks duplicates until onPublish or an
            // error.
            if ((doReconnecting || needConnecting(parameters)) && (hasAudio || hasVideo)) {
                List<VideoEncodingParameter> params = peerConnectionManager.getVideoEncodingLayerParameter(isMainStream);
                sendPublish(parameters, isMainStream, hasVideo, hasAudio, params);
                parameters.setSigState(HiCloudStreamState.Sig.CONNECTING);
            }
        }
    }

    private void unPublish(final String pcStreamId) {
        if (!serviceThread.isCurrent()) {
            serviceThread.postRunnable(() -> unPublish(pcStreamId));
            return;
        }
        HiCloudLog.d("HiCloudService", "unPublish:" + pcStreamId);
        HiCloudStreamParameters parameters = findStreamParametersByPcStreamId(pcStreamId);
        // Only local streams in an entered room are unpublished.
        if (isRoomEntered() && parameters != null && parameters.isLocal()) {
            // Without a publishId the publish is still pending, so any queued retry is cancelled.
            // The DISCONNECTING state then makes onPublish unpublish the answer when it arrives.
            if (!TextUtils.isEmpty(parameters.getPublishId())) {
                HiCloudLog.d("HiCloudService", "will unpublish stream: publishId:" + parameters.getPublishId());
                sendUnPublish(getLocalUserId(), parameters.getPublishId());
            } else {
                stopRetry(pcStreamId);
            }
            parameters.setSigState(HiCloudStreamState.Sig.DISCONNECTING);
        }
    }

    private void stopRetry(@NonNull String pcStreamId) {
        // Cancels the delayed runnable and forgets it. Unknown ids are ignored.
        if (retryRunnable.containsKey(pcStreamId)) {
            HiCloudLog.d("HiCloudService", "stopRetry:" + pcStreamId);
            serviceThread.removeCallback(retryRunnable.get(pcStreamId));
            retryRunnable.remove(pcStreamId);
        }
    }

    private void clearRetry() {
        HiCloudLog.d("HiCloudService", "clearRetry:" + retryRunnable.size());
        // Cancels every pending retry and empties the map.
        for (Runnable runner : retryRunnable.values()) {
            serviceThread.removeCallback(runner);
        }
        retryRunnable.clear();
    }

    private void startSubscribe(HiCloudStreamParameters parameters, int index) {
        // Subscribes only when needConnecting allows it, so a CONNECTING or CONNECTED stream is
        // not subscribed twice.
        if (needConnecting(parameters)) {
            doSubscribe(parameters, index);
        } else {
            HiCloudLog.d("HiCloudService", "duplicated startSubscribe for " + parameters.getPublishId());
        }
    }

    private void doSubscribe(@NonNull HiCloudStreamParameters parameters, int index) {
        int layers = parameters.getVideoLayers().size();
        HiCloudLog.d("HiCloudService", "startSubscribe for " + parameters.getPublishId() + ",layerIndex:" + index + ",totalLayers:" + layers);
        // Clamps the layer. For example, with 3 layers, 5 becomes 2 and -1 becomes 0. With no
        // layers, any index of 0 or more becomes -1.
        if (index >= layers) {
            index = layers - 1;
        } else if (index < 0) {
            index = 0;
        }
        parameters.setSubscribedLayer(index);

        // A room maxVideoBW of 0 falls back to DEFAULT_VIDEO_BANDWIDTH.
        int maxbw = tokenParams.maxVideoBW != 0 ? tokenParams.maxVideoBW : DEFAULT_VIDEO_BANDWIDTH;
        signalingClient.sendSubscribe(getLocalUserId(), maxbw, parameters, index);
        parameters.setSigState(HiCloudStreamState.Sig.CONNECTING);
    }

    private void unSubscribe(@NonNull HiCloudStreamParameters parameter) {
        String unsubscribedId = parameter.getSubscribeId();
        HiCloudLog.d("HiCloudService", "unSubscribe id:" + unsubscribedId);
        // Without a subscribeId the subscribe is still pending, so its retry, keyed by publishId,
        // is cancelled. Either way DISCONNECTING makes onSubscribe unsubscribe a late answer.
        if (TextUtils.isEmpty(unsubscribedId)) {
            stopRetry(parameter.getPublishId());
        } else {
            signalingClient.sendUnSubscribe(getLocalUserId(), unsubscribedId);
        }
        parameter.setSigState(HiCloudStreamState.Sig.DISCONNECTING);
    }

    @Override
    public void onGetRoomToken(String reqId, int code, String err, String host, int port,
                               boolean ssl, String collaborationUrl, boolean testAddress, String mainAddress,
                               String serviceId, String bmcsToken, String[] extraHosts) {
        serviceThread.postRunnable(() -> {
            // Answers for an earlier or cancelled request are ignored.
            if (!TextUtils.equals(reqId, tokenParams.reqId)) {
                HiCloudLog.w("HiCloudService", "get token error: invalid reqId");
                return;
            }
            if (code == 0) {
                // A positive responseTime marks the token as received, so the next retry after a
                // later failure starts counting again at 0.
                tokenParams.enterTime.responseTime = SystemClock.uptimeMillis();
                signalingClient.connectToRoom(reqId, host, port, ssl, collaborationUrl, testAddress,
                        mainAddress, serviceId, bmcsToken, extraHosts, tokenParams.privateID, localVideoMode, logReport.getDeviceType(), tokenParams.role, tokenParams.nickName);
            } else {
                onTokenError(err);
            }
        });
    }

    private void onTokenError(String error) {
        // Only the first failure of an attempt reaches the app; retries that fail again are silent
        // (see startGetRoomToken).
        if ((tokenParams.enterTime != null) && (tokenParams.enterTime.responseTime == 0)) {
            reportError(HiCloudRTCCode.HiCloudRTCErrorCode.ERR_ROOM_REQUEST_TOKEN_ERROR, error);
            logReportError("-1", "-1", "3", "1", error, true);
        }
        // Retries continue while a session is in progress and stop once exitRoom has cleared the
        // state.
        if (!isRoomIdle()) {
            retryGetToken();
        } else {
            HiCloudLog.w("HiCloudService", "get token error, do not retry");
        }
    }

    private void retryGetToken() {
        // The pending retry is removed first, so repeated errors keep only one retry queued,
        // delayed from the latest error.
        serviceThread.removeCallback(this);
        serviceThread.postRunnableDelayed(this, DEFAULT_RE_CONNECT_INTERNAL);
    }

    @Override
    public void onSignalingServer(String host) {
        logReport.updateBMCSIp(host);
    }

    @Override
    public void onMeetingSessionOpened(String sessionInfo) {
        logReport.updateSessionId(sessionInfo);
    }

    @Override
    public void onConnectedToRoom(final String meetingId, final String userId,
                                  final int maxVideoBw, final int privateId,
                                  @NonNull final List<PeerConnection.IceServer> peerIceServers,
                                  final boolean reused) {

        serviceThread.postRunnable(() -> {
            // A reconnect after a lost channel reports recovery before the state checks below.
            if (connectionLostNotify) {
                if (eventHandler != null) {
                    eventHandler.onConnectionRecovery();
                }
                connectionLostNotify = false;
            }

            // A connect that arrives after exitRoom is ignored.
            if (isRoomIdle()) {
                return;
            }

            if (!TextUtils.equals(meetingId, tokenParams.meetingId)) {
                HiCloudLog.w("HiCloudService", "onConnectedToRoom wrong meetingId:" + tokenParams.meetingId
                        + "->" + meetingId);
            }

            if (!TextUtils.equals(userId, tokenParams.userId)) {
                HiCloudLog.w("HiCloudService", "onConnectedToRoom wrong userId:" + tokenParams.userId
                        + "->" + userId);
            }

            // Already entered means a reconnect. Requests still marked CONNECTING are reset to
            // IDLE so needConnecting lets them be sent again.
            if (isRoomEntered()) {
                if (!reused) {
                    HiCloudLog.w("HiCloudService", "reEnter room: offline too long");
                }

                for (HiCloudStreamInfo userInfo: streamInfos) {
                    List<HiCloudStreamParameters> parametersList = userInfo.getParameters();
                    for (HiCloudStreamParameters parameters : parametersList) {
                        if (parameters.getSigState() == HiCloudStreamState.Sig.CONNECTING) {
                            parameters.setSigState(HiCloudStreamState.Sig.IDLE);
                            HiCloudLog.d("HiCloudService", "reEnter and clear request state " +
                                    "with on response:" + parameters.getLabel());
                        }
                    }
                }
            } else {
                // The first connect reports the time since the last token request as the enter
                // delay, and starts the "a_efb" check and statistics.
                long localDelay = 0;
                if (tokenParams.enterTime != null) {
                    localDelay = SystemClock.uptimeMillis() - tokenParams.enterTime.requestTime;
                }
                HiCloudLog.d(TS_TAG, "onEnterRoom elapsed:" + localDelay);
                if (eventHandler != null) {
                    eventHandler.onEnterRoom(localDelay);
                }
                hiCloudStatistics.updateResourceUsage();

                logReportEvent("-1", "-1", "1",
                               localDelay, true, -1, -1, null, null);

                if (HiCloudConfiguration.sharedInstance().getBooleanParameter("a_efb")) {
                    startCheckEfbControl(getCheckEfbControlInterval);
                }

                processStatistics();
            }

            // privateID is written last, so the isRoomEntered test above still sees the state from
            // before this connect.
            tokenParams.maxVideoBW = maxVideoBw;
            tokenParams.privateID = privateId;
            peerConnectionManager.setIceServers(peerIceServers);

        });
    }

    private void processStatistics() {
        // A positive "m_si" value starts periodic statistics with that value, and 0 or below stops
        // them.
        int hitInt = HiCloudConfiguration.sharedInstance().getIntegerParameter("m_si");
        if (hitInt > 0) {
            hiCloudStatistics.startStatistics(hitInt);
        } else {
            hiCloudStatistics.stopStatistics();
        }
    }

    private HiCloudStreamInfo findStreamInfoById(List<HiCloudStreamInfo> streamInfos, String userId){
        // A null list or an unknown id gives null.
        if (streamInfos == null)
            return null;
        for (HiCloudStreamInfo userInfo : streamInfos) {
            if (TextUtils.equals(userInfo.getUserId(), userId))
                return userInfo;
        }
        return null;
    }

    @Override
    public void onRemoteUsers(final List<HiCloudStreamInfo> users) {
        // Server snapshot of all users and their streams, reconciled against the local
        // streamInfos. Outside a room it is ignored.
        if (!serviceThread.isCurrent()) {
            serviceThread.postRunnable(() -> onRemoteUsers(users));
            return;
        }

        if (!isRoomEntered()) {
            HiCloudLog.w("HiCloudService", "onRemoteUsers on wrong room status");
            return;
        }

        // The local entry is created if missing and given the current user id, then compared with
        // the server's view of the local user.
        HiCloudStreamInfo localUserInfo = findOrCreateLocalStreamInfo();
        localUserInfo.setUserId(getLocalUserId());
        HiCloudStreamInfo oldLocalUserInfo = findStreamInfoById(users, getLocalUserId());

        // Publications the server still lists for this user but that no longer exist locally are
        // unpublished.
        if (oldLocalUserInfo != null) {
            for(HiCloudStreamParameters serverParameters : oldLocalUserInfo.getParameters()){
                boolean find = false;
                for (HiCloudStreamParameters parameters: localUserInfo.getParameters()){
                    if (!TextUtils.isEmpty(serverParameters.getPublishId()) && TextUtils.equals(serverParameters.getPublishId(), parameters.getPublishId())) {
                        find = true;
                        break;
                    }
                }
                if (!find){
                    HiCloudLog.d("HiCloudService", "unpublish stream " + serverParameters.getPublishId());

                    sendUnPublish(getLocalUserId(), serverParameters.getPublishId());
                }
            }
        }

        // remove lost local streams.
        for(HiCloudStreamParameters localParameters : localUserInfo.getParameters()){
            // Pairs each local stream with the server copy that has the same non-empty publishId.
            HiCloudStreamParameters oldParameters = null;
            if (oldLocalUserInfo != null) {
                for (HiCloudStreamParameters serverParameters : oldLocalUserInfo.getParameters()) {
                    if (!TextUtils.isEmpty(localParameters.getPublishId()) && TextUtils.equals(localParameters.getPublishId(), serverParameters.getPublishId())) {
                        oldParameters = serverParameters;
                        break;
                    }
                }
            }
            // Both flags are set to muted before reconnecting. onPublish and the attribute
            // acknowledgements set them back from the local mute status.
            localParameters.setVideoMute(true);
            localParameters.setAudioMute(true);
            if (oldParameters != null){
                // A changed layer request from the server is applied before the stream is
                // re-synced.
                int remoteLayer = oldParameters.getRemoteRequestLayers();
                if (remoteLayer != localParameters.getRemoteRequestLayers()) {
                    localParameters.setRemoteRequestLayers(remoteLayer);
                    applyVideoPublishLayers(localParameters);
                }

                checkAndTryReconnect(localParameters, getLocalUserId());
            }
            else {
                HiCloudLog.d("HiCloudService", "remove lost publishId:" + localParameters.getPublishId() + " to republish");
                localParameters.setPublishId(null);
                localParameters.setSigState(HiCloudStreamState.Sig.IDLE);
                reConnecting(localParameters);
            }
        }


        List<HiCloudStreamInfo> leftUserInfos = new ArrayList<>();
        // remove lost stream.
        for (HiCloudStreamInfo oldUserInfo : streamInfos) {
            boolean localUser = oldUserInfo.isLocal();
            if (localUser)
                continue;

            if (findStreamInfoById(users, oldUserInfo.getUserId()) == null) {
                leftUserInfos.add(oldUserInfo);
            }
        }

        for (HiCloudStreamInfo userInfo : leftUserInfos) {
            remoteUserLeaveOnThread(userInfo.getUserId());
        }

        // update stream info.
        for (HiCloudStreamInfo serverUserInfo : users) {
            String userId = serverUserInfo.getUserId();

            // The local flag is set on the server copy, and the local user is skipped here because
            // it was handled above.
            serverUserInfo.setLocal(TextUtils.equals(getLocalUserId(), userId));
            if (serverUserInfo.isLocal())
                continue;
            HiCloudStreamInfo knownUserInfo = findStreamInfoById(streamInfos, userId);

            List<HiCloudStreamParameters> serverParametersList = serverUserInfo.getParameters();

            if (serverParametersList == null) {
                continue;
            }
            // A new user's entry is adopted as is, with every stream marked remote and locally
            // muted until a view or audio is started.
            if (knownUserInfo == null) {
                HiCloudLog.d("HiCloudService", "add new user " + userId);
                streamInfos.add(serverUserInfo);
                for (HiCloudStreamParameters parameters : serverParametersList) {
                    parameters.setLocalAudioMuteStatus(true);
                    parameters.setLocalVideoMuteStatus(true);
                    parameters.setLocal(false);
                }
                continue;
            }

            List<HiCloudStreamParameters> oldStreamList = new ArrayList<>();
            for (HiCloudStreamParameters localParameters : knownUserInfo.getParameters()) {
                boolean find = false;
                for (HiCloudStreamParameters serverParameters : serverParametersList) {
                    // Known streams take the publisher's mute flags from the server.
                    if (TextUtils.equals(localParameters.getPublishId(), serverParameters.getPublishId())) {
                        find = true;
                        localParameters.setVideoMute(serverParameters.isVideoMute());
                        localParameters.setAudioMute(serverParameters.isAudioMute());

                        // remove lost subscribe.
                        if (oldLocalUserInfo != null) {
                            // Subscriptions the server still lists for this publication, other
                            // than the current subscribeId, are unsubscribed; the current one is
                            // kept.
                            List<Pair<String/*publishId*/, String/*subscribeId*/>> subscriptions = oldLocalUserInfo.getSubscriptions();
                            for (Pair<String, String> info : subscriptions) {
                                if (TextUtils.equals(localParameters.getPublishId(), info.first)) {
                                    if (!TextUtils.equals(localParameters.getSubscribeId(), info.second)) {
                                        signalingClient.sendUnSubscribe(getLocalUserId(), info.second);
                                        HiCloudLog.d("HiCloudService", "unsubscribe stream " + info.first + " with subscriptionId " + info.second);
                                    } else {
                                        HiCloudLog.d("HiCloudService", "keep the subscription " + info.second + " for " + info.first);
                                    }
                                }
                            }
                        }

                        checkAndTryReconnect(localParameters, serverUserInfo.getUserId());
                    }
                }
                // Known streams absent from the snapshot are removed after the loop.
                if (!find) {
                    HiCloudLog.d("HiCloudService", "clear old streams for " + userId + " " + localParameters.getLabel());
                    oldStreamList.add(localParameters);
                }
            }
            for (HiCloudStreamParameters parameters : oldStreamList) {
                removeStream(parameters.getPublishId());
            }

            List<HiCloudStreamParameters> newStreamList = new ArrayList<>();
            // Server streams with no local match are added as remote, locally muted streams.
            for (HiCloudStreamParameters serverParameters : serverParametersList) {
                boolean newStream = true;
                for (HiCloudStreamParameters localParameters : knownUserInfo.getParameters()) {
                    if (TextUtils.equals(localParameters.getPublishId(), serverParameters.getPublishId())) {
                        newStream = false;
                    }
                }
                if (newStream) {
                    HiCloudLog.d("HiCloudService", "add new streams for " + userId + " " + serverParameters.getPublishId());
                    serverParameters.setLocalAudioMuteStatus(true);
                    serverParameters.setLocalVideoMuteStatus(true);
                    serverParameters.setLocal(false);
                    newStreamList.add(serverParameters);
                }
            }
            for (HiCloudStreamParameters parameters : newStreamList) {
                knownUserInfo.getParameters().add(parameters);
            }
            // After reconciliation the counts should match. A mismatch is only logged.
            if (knownUserInfo.getParameters().size() != serverParametersList.size()) {
                HiCloudLog.d("HiCloudService", "fatal error for " + userId + ", may lost stream");
            }
        }

        // Builds one status entry per user, including the local user, from local flags for own
        // streams and from the publisher's flags for remote ones.
        List<HiCloudRTCBase.UserStreamStatus> userStreamStatusList = new ArrayList<>();
        for (HiCloudStreamInfo userInfo : streamInfos) {
            logReport.addPeerDeviceType(userInfo.getUserId(), userInfo.getDeviceType());
            HiCloudRTCBase.UserStreamStatus userStreamStatus = new HiCloudRTCBase.UserStreamStatus();
            for (HiCloudStreamParameters parameters : userInfo.getParameters()) {
                boolean isMainStream = parameters.isMainStream();
                // Every stream gets a default Fit view mode unless a mode is already stored.
                if (!remoteScalingType.containsKey(userInfo.getUserId() + isMainStream))
                    remoteScalingType.put(userInfo.getUserId() + isMainStream, HiCloudRTCBase.VideoFillMode.Fit);

                if (isMainStream) {
                    if (parameters.isLocal()) {
                        userStreamStatus.videoStatus = !parameters.isVideoPreviewMute();
                        userStreamStatus.audioStatus = !parameters.getLocalAudioMuteStatus();
                    } else {
                        userStreamStatus.videoStatus = parameters.isVideoEnable() && !parameters.isVideoMute();
                        userStreamStatus.audioStatus = parameters.isAudioEnable() && !parameters.isAudioMute();
                    }
                    userStreamStatus.layers = parameters.getVideoLayers().size();
                    HiCloudLog.d("HiCloudService", "callback " + userInfo.getUserId() + ",videoStatus:" + userStreamStatus.videoStatus
                            + ",audioStatus:" + userStreamStatus.audioStatus + ",layers:" + userStreamStatus.layers);
                } else {
                    if (parameters.isLocal()) {
                        userStreamStatus.subVideoStatus = !parameters.isVideoPreviewMute();
                        userStreamStatus.subAudioStatus = !parameters.getLocalAudioMuteStatus();
                    } else {
                        userStreamStatus.subVideoStatus = parameters.isVideoEnable() && !parameters.isVideoMute();
                        userStreamStatus.subAudioStatus = parameters.isAudioEnable() && !parameters.isAudioMute();
                    }
                    userStreamStatus.subLayers = parameters.getVideoLayers().size();
                    HiCloudLog.d("HiCloudService", "callback " + userInfo.getUserId() + ",subVideoStatus:" + userStreamStatus.subVideoStatus
                            + ",subAudioStatus:" + userStreamStatus.subAudioStatus + ",subLayers:" + userStreamStatus.subLayers);
                }
            }
            userStreamStatus.userId = userInfo.getUserId();
            userStreamStatusList.add(userStreamStatus);
        }

        // The whole list is sent in one callback after reconciliation.
        if (eventHandler != null) {
            eventHandler.onUserStreamsStatus(userStreamStatusList);
        }
    }

    @Override
    public void onRemoteUser(@NonNull final HiCloudStreamInfo streamInfo) {
        // A single user joining. An entry for the local user is rejected.
        if (!serviceThread.isCurrent()) {
            serviceThread.postRunnable(() -> onRemoteUser(streamInfo));
            return;
        }

        if (TextUtils.equals(streamInfo.getUserId(), getLocalUserId())) {
            HiCloudLog.w("HiCloudService", "onRemoteUser already joined:" + streamInfo.getUserId());
            return;
        }
        String userId = streamInfo.getUserId();
        int deviceType = streamInfo.getDeviceType();
        HiCloudLog.i("HiCloudService", "onRemoteUser:" + userId + ",deviceType:" + deviceType);

        logReport.addPeerDeviceType(userId, deviceType);
        // The server's stream info is appended as is, without the local-mute initialization that
        // onRemoteUsers applies.
        streamInfos.add(streamInfo);
        if (eventHandler != null) {
            eventHandler.onUserJoin(userId);
        }

        logReportEvent("-1", userId, "1",
                       0, true, -1, -1, null, null);
    }

    @Override
    public void onRemoteUserLeave(final String userId) {
        HiCloudLog.i("HiCloudService", "onRemoteUserLeave:" + userId);

        serviceThread.postRunnable(() -> {
            // A leave event for the local user resets both local publications without reporting
            // them. Any other id removes that remote user.
            if (TextUtils.equals(userId, getLocalUserId())){
                HiCloudStreamParameters localParameters = findLocalStreamParameters(true);
                resetUnPublishStream(localParameters, false);

                localParameters = findLocalStreamParameters(false);
                resetUnPublishStream(localParameters, false);
            }
            else {
                remoteUserLeaveOnThread(userId);
            }
        });
    }

    private void closeUserStreamsInternal(@NonNull HiCloudStreamInfo userInfo){
        HiCloudLog.d("HiCloudService", "closeUserStreamsInternal:" + userInfo.getUserId());

        // Closes each of the user's streams, which also unpublishes or unsubscribes it.
        for (HiCloudStreamParameters parameters: userInfo.getParameters()) {
            closeStream(parameters, userInfo.getUserId());
        }
    }

    private void remoteUserLeaveOnThread(final String userId) {
        HiCloudLog.d("HiCloudService", "callback onUserLeave:" + userId);
        // The app is told first, then the report and the local entry are cleaned up.
        if (eventHandler != null) {
            eventHandler.onUserOffline(userId, 0);
        }
        logReportEvent("-1", userId, "2", 0,
                       true, -1, -1, null, null);

        logReport.removePeerDeviceType(userId);

        HiCloudStreamInfo removeUser = null;
        // Removing inside the loop is followed by an immediate break, so iteration does not
        // continue over the modified list.
        for (HiCloudStreamInfo userInfo : streamInfos) {
            if (!TextUtils.isEmpty(userId) && userId.equals(userInfo.getUserId())) {
                streamInfos.remove(userInfo);
                removeUser = userInfo;
                break;
            }
        }
        if (removeUser != null) {
            closeUserStreamsInternal(removeUser);
        }
    }

    @Override
    public void onUserLeave(final long leaveRequestTime, final long leaveResponseTime) {
        serviceThread.postRunnable(() -> {
            // Reason 0 is passed when the leave follows a lost connection, and 1 otherwise.
            long elapsed = leaveResponseTime - leaveRequestTime;
            HiCloudLog.d(TS_TAG, "onUserLeave elapsed:" + elapsed + ",connectionLostNotify:" + connectionLostNotify);
            logReportEvent("-1", "-1", "2",
                           elapsed, true, -1, -1, null, null);

            if (eventHandler != null) {
                eventHandler.onExitRoom(connectionLostNotify ? 0 : 1);
            }
            logReport.updateSessionId("-1");
        });
    }

    @Override
    public void onAddStream(String userId, HiCloudStreamParameters parameters) {
        serviceThread.postRunnable(() -> {
            // Streams announced outside a room or with null parameters are ignored.
            if (!isRoomEntered() || parameters == null) {
                return;
            }
            HiCloudLog.d("HiCloudService", "onAddStream userId:" + userId
                    + ": label:" + parameters.getLabel()
                    + ",publishId:" + parameters.getPublishId()
                    + " main:"+ parameters.isMainStream());
            // Ownership is decided by comparing user ids.
            parameters.setLocal(TextUtils.equals(userId, getLocalUserId()));

            HiCloudStreamInfo userInfo = findStreamInfoById(streamInfos, userId);
            if (userInfo != null) {
                // An existing stream of the same kind, main or sub, is removed and replaced by the
                // new one.
                HiCloudStreamParameters oldStream = findUserStreamParameters(userId, parameters.isMainStream());
                if (oldStream != null) {
                    HiCloudLog.w("HiCloudService", "onAddStream remove old " + parameters.isMainStream() + " stream");
                    removeStream(oldStream.getPublishId());
                    userInfo.removeParameters(oldStream);
                }

                userInfo.addParameters(parameters);
            } else {
                userInfo = new HiCloudStreamInfo();
                userInfo.setUserId(userId);
                userInfo.addParameters(parameters);
                streamInfos.add(userInfo);
                HiCloudLog.d("HiCloudService", "onAddStream:label:" + parameters.getLabel()
                        + ",publishId:" + parameters.getPublishId());
            }

            if (eventHandler != null) {
                if (parameters.isMainStream()) {
                    // Availability combines the publisher's enable and mute flags. Main and sub
                    // streams use separate callbacks.
                    eventHandler.onUserVideoAvailable(userId, parameters.isVideoEnable() && !parameters.isVideoMute(), parameters.getVideoLayers().size());
                    eventHandler.onUserAudioAvailable(userId, parameters.isAudioEnable() && !parameters.isAudioMute());
                }
                else {
                    eventHandler.onUserSubStreamVideoAvailable(userId, parameters.isVideoEnable() && !parameters.isVideoMute());
                    eventHandler.onUserSubStreamAudioAvailable(userId, parameters.isAudioEnable() && !parameters.isAudioMute());
                }

                // A stream already flagged as very bad is reported to the app immediately.
                if (parameters.getRemoteQuality() == HiCloudRTCBase.NetworkQuality.Vbad) {
                    onStreamNetQuality(userId, parameters.isMainStream(), true, HiCloudRTCBase.NetworkQuality.Vbad);
                }

                if (parameters.getVideoInfo() != null) {
                    eventHandler.onUserDefinedStreamInfo(userId, parameters.isMainStream(), parameters.getVideoInfo());
                }
            }
        });
    }

    @Override
    public void onRemoteDescription(String userId, final String streamId, String description) {
        serviceThread.postRunnable(() -> {
            if (!isRoomEntered()) {
                return;
            }

            // The server stream id is mapped to the local peer connection label. Unknown ids are
            // dropped.
            String pcStreamId = findPcStreamIdByStreamId(streamId);

            HiCloudLog.d("HiCloudService", "onRemoteDescription pcStreamId:" + pcStreamId +
                    " for streamId " + streamId);
            if (pcStreamId != null) {
                peerConnectionManager.setRemoteDescription(pcStreamId, description);
            }
        });
    }

    @Override
    public void onStreamReady(final String userId, final String streamId) {
        serviceThread.postRunnable(() -> {
            HiCloudLog.d("HiCloudService", "onStreamReady: streamId " + streamId + " for user " + userId);

            // The id is tried as both a publication and a subscription, and each helper ignores
            // the wrong kind.
            setPublishStreamingInternal(streamId);
            setSubscribeStreamingInternal(streamId);
        });
    }

    @Override
    public void onStreamFail(final String userId, final String streamId) {
        if (!serviceThread.isCurrent()) {
            serviceThread.postRunnable(() -> onStreamFail(userId, streamId));
            return;
        }

        HiCloudLog.d("HiCloudService", "onStreamFail: userId:" + userId + " streamId:" + streamId);
        // A failed stream is reconnected and reported, with error code "3" for a publication and
        // "4" for a subscription.
        HiCloudStreamParameters parameters = findStreamParametersByStreamId(streamId);
        if (parameters != null) {
            reConnectForIceFailed(parameters.getLabel());
            boolean publish = parameters.isLocal();
            boolean mainStream = parameters.isMainStream();
            hiCloudStatistics.reportError(parameters.getPublishId(), userId, "3", publish ? "3" : "4", "stream fail", mainStream);
        }
    }

    @Override
    public void onChannelError(final String description) {
        serviceThread.postRunnable(() -> {
            HiCloudLog.d("HiCloudService", "onChannelError:" + description);
            reportError(HiCloudRTCCode.HiCloudRTCErrorCode.ERR_ROOM_REQUEST_RESPONSE_ERROR, description);
        });
    }

    @Override
    public void onServerError(String streamId, int errorCode, String errorMessage) {
        serviceThread.postRunnable(() -> {
            HiCloudLog.d("HiCloudService", "onServerError:" + streamId + ",errorCode:" + errorCode);
            // The id is looked up as a label first, then as a publishId, then through the default
            // publish or subscribe match.
            HiCloudStreamParameters parameters = findStreamParametersByPcStreamId(streamId);
            if (parameters == null) {
                parameters = findStreamParametersByStreamId(streamId, true);
            }
            if (parameters == null) {
                parameters = findStreamParametersByStreamId(streamId);
            }
            if (parameters == null) {
                return;
            }
            HiCloudStreamParameters retryParameters = parameters;
            reportError(HiCloudRTCCode.HiCloudRTCErrorCode.ERR_ROOM_REQUEST_RESPONSE_ERROR, errorMessage);
            // An error already waiting for a retry on the same id is reported but does not
            // schedule another retry.
            if (retryRunnable.containsKey(streamId)) {
                HiCloudLog.w("HiCloudService", "onServerError:" + streamId + " already waiting for a new request");
                return;
            }
            // IDLE lets needConnecting accept the retry. The runnable removes its own map entry
            // before republishing or resubscribing.
            retryParameters.setSigState(HiCloudStreamState.Sig.IDLE);
            Runnable runnable = () -> {
                retryRunnable.remove(streamId);
                if (retryParameters.isLocal()) {
                    startPublish(retryParameters);
                } else {
                    startSubscribe(retryParameters, retryParameters.getSubscribedLayer());
                }
            };
            // The delay comes from the stream, and onPublish resets it after a success.
            serviceThread.postRunnableDelayed(runnable, retryParameters.getRequestDelayTime());
            retryRunnable.put(streamId, runnable);
        });
    }

    @Override
    public void onMaxEncodedLayer(String publishID, int maxLayer) {
        serviceThread.postRunnable(() -> {
            HiCloudStreamParameters parameters = findStreamParametersByStreamId(publishID);
            if (parameters == null) {
                return;
            }
            // Only local streams accept the request, with maxLayer from 0 to the layer count. For
            // example, with 3 layers a value of 3 is accepted and 4 is refused.
            if (!parameters.isLocal() || maxLayer < 0 || maxLayer > parameters.getVideoLayers().size()) {
                return;
            }
            parameters.setRemoteRequestLayers(maxLayer);
            applyVideoPublishLayers(parameters);
        });
    }

    @Override
    public void onVideoClarityModeSet(int mode) {
        // false marks the mode as coming from the server, so it is stored as roomVideoMode and not
        // sent back.
        setVideoClarityMode(mode, false);
    }

    @Override
    public void onRoleSwitched(int role) {
        serviceThread.postRunnable(() -> {
            if (!isRoomEntered()) {
                return;
            }
            HiCloudRTCEventHandler eventHandler = this.eventHandler;
            if (eventHandler != null) {
                // The handler receives the old and new roles before tokenParams is updated.
                eventHandler.onRoleChanged(tokenParams.role, role);
            }
            tokenParams.role = role;
        });
    }

    @Override
    public void onKicked(final int kickSponsor, final int reason, final String detail, final String kickUserId, final String kickUserIp) {
        // The kick reason and sponsor are not used; the error text carries the kicking user,
        // address and detail.
        serviceThread.postRunnable(() -> reportError(HiCloudRTCCode.HiCloudRTCErrorCode.ERR_KICKED_OUT, "kick out by " + kickUserId + "@" + kickUserIp
                + " for " + detail));
    }

    @Override
    public void onNameUpdated(String userId, String nickName) {
        serviceThread.postRunnable(() -> {
            // Only users already known get their nickname updated.
            HiCloudStreamInfo info = findStreamInfoById(streamInfos, userId);
            if (info != null) {
                info.setNickName(nickName);
            }
        });
    }

    private void onStreamNetQuality(String userId, boolean isMain, boolean upDown, HiCloudRTCBase.NetworkQuality quality) {
        HiCloudRTCEventHandler eventHandler = this.eventHandler;
        if (eventHandler != null) {
            eventHandler.onUserStreamStatus(userId, isMain, upDown, quality);
        }
    }

    private void setVideoClarityMode(int mode, boolean set) {
        // Reposts itself when called off serviceThread. Local requests are sent to the server only
        // while in a room, and server values are only stored.
        if (!serviceThread.isCurrent()) {
            serviceThread.postRunnable(() -> setVideoClarityMode(mode, set));
            return;
        }
        HiCloudLog.d("HiCloudService", "setVideoClarityMode: " + mode + ",set:" + set);
        if (set) {
            localVideoMode = mode;
            if (isRoomEntered()) {
                signalingClient.setVideoOption(mode);
            }
        } else {
            roomVideoMode = mode;
        }
    }

    private void applyVideoPublishLayers(@NonNull HiCloudStreamParameters parameters) {
        // The layer count starts from the remote request. In room mode 1 it is raised to at least
        // the clarity layer. For example, a request of 1 with a clarity layer of 2 gives 2, so
        // publishLayerIndex becomes 1.
        int maxLayer = parameters.getRemoteRequestLayers();
        if (roomVideoMode == 1) {
            int clarityLayer = getClarityLayer(parameters);
            if (clarityLayer > maxLayer) {
                maxLayer = clarityLayer;
            }
        }
        HiCloudLog.d("HiCloudService", "applyVideoPublishLayers maxLayer:" + maxLayer + (parameters.isMainStream() ? " for main" : " for sub") + ",roomVideoMode:" + roomVideoMode);
        parameters.setPublishLayerIndex(maxLayer - 1);
        peerConnectionManager.setMaxEncodedLayer(parameters.getLabel(), maxLayer);
    }

    private int getClarityLayer(@NonNull HiCloudStreamParameters parameters) {
        List<VideoLayerInfo> videoLayers = parameters.getVideoLayers();
        int baseLayer = -1;
        // Finds the first layer whose pixel area reaches 230400 and returns its 1-based position,
        // or 0 if none does. For example, layers of 480x270 and 960x540 give 2.
        for (int i = 0; i < videoLayers.size(); i++) {
            VideoLayerInfo param = videoLayers.get(i);
            if (param.videoParameter.width * param.videoParameter.height >= 230400) {
                baseLayer = i;
                break;
            }
        }
        baseLayer++;
        HiCloudLog.d("HiCloudService", "getClarityLayer:" + (baseLayer));
        return baseLayer;
    }

    @Override
    public void onChannelDisconnect(String description) {
        serviceThread.postRunnable(() -> {
            // The disconnect is reported before the state check, even after exit.
            logReportError("-1", "-1", "3", "2", description, true);

            // In a room, the app is told about the lost connection and a new token is requested,
            // which leads to a new connect and onConnectedToRoom.
            if (!isRoomIdle()) {
                HiCloudLog.d("HiCloudService", "onChannelDisconnect:" + description);
                HiCloudRTCEventHandler eventHandler = this.eventHandler;
                if (eventHandler != null) {
                    eventHandler.onConnectionLost();
                }
                connectionLostNotify = true;
                retryGetToken();
            } else {
                HiCloudLog.d("HiCloudService", "onChannelDisconnect, exit room");
            }
        });
    }

    @Override
    public void onPublish(String label, String publishId, long requestTime, long responseTime) {
        // Empty labels or ids are ignored before posting.
        if (TextUtils.isEmpty(label) || TextUtils.isEmpty(publishId)) {
            return;
        }
        long elapsed = responseTime - requestTime;
        serviceThread.postRunnable(() -> {
            HiCloudStreamParameters streamParameters = findStreamParametersByPcStreamId(label);
            if (streamParameters == null) {
                return;
            }
            HiCloudLog.d("HiCloudService", "onPublish publishing:" + streamParameters.getSigState() + ",publishID:" + streamParameters.getPublishId());
            boolean main = streamParameters.isMainStream();
            // Timings are recorded for later first-sent reports in onStatistics. isVideo ends
            // false whenever audio is unmuted, even if video is too.
            streamParameters.setEventTiming(new HiEventTime(HiCloudEvent.PUBLISH, requestTime, responseTime));
            HiCloudLog.d(TS_TAG, "onPublish elapsed:" + elapsed + (main ? " for main stream" : " for sub stream"));
            Boolean isVideo = null;
            int layerCount = -1, layerIndex = -1;
            if (!streamParameters.getLocalVideoMuteStatus()) {
                streamParameters.setVideoMute(false);
                streamParameters.setEventTiming(new HiEventTime(HiCloudEvent.UN_MUTE_VIDEO, requestTime, responseTime));
                isVideo = true;
                layerCount = streamParameters.getVideoLayers().size();
                layerIndex = streamParameters.getPublishLayerIndex();
            }
            if (!streamParameters.getLocalAudioMuteStatus()) {
                streamParameters.setAudioMute(false);
                streamParameters.setEventTiming(new HiEventTime(HiCloudEvent.UN_MUTE_AUDIO, requestTime, responseTime));
                isVideo = false;
            }
            HiCloudLog.d("HiCloudService", "localVideoMuteStatus:" + streamParameters.getLocalVideoMuteStatus() + ",localAudioMuteStatus:" + streamParameters.getLocalAudioMuteStatus());

            logReportEvent(publishId, "-1", "3", elapsed, main, layerCount, layerIndex, isVideo, false);
            // A new publishId replacing an older one causes the old publication to be unpublished.
            if (!TextUtils.isEmpty(streamParameters.getPublishId()) && !TextUtils.equals(publishId, streamParameters.getPublishId())) {
                HiCloudLog.d("HiCloudService", "onPublish discard old publication:" + streamParameters.getPublishId());
                sendUnPublish(getLocalUserId(), streamParameters.getPublishId());
            }
            // The retry delay is reset and the id stored. A stream marked DISCONNECTING in the
            // meantime is unpublished; otherwise the peer connection is created.
            streamParameters.resetRequestDelayTime();
            streamParameters.setPublishId(publishId);
            if (streamParameters.getSigState() == HiCloudStreamState.Sig.DISCONNECTING) {
                unPublish(label);
            } else {
                streamParameters.setSigState(HiCloudStreamState.Sig.CONNECTED);
                createPeerConnection(label, main, true);
            }
        });
    }

    @Override
    public void onSubscribe(String publishId, String subscribeId, int layerIndex, long requestTime, long responseTime) {
        HiCloudLog.d("HiCloudService", "onSubscribe publishId:" + publishId + ",subscribeId:" + subscribeId + ",layerIndex:" + layerIndex);
        serviceThread.postRunnable(() -> {
            // The publishId is matched even for remote streams.
            HiCloudStreamParameters parameters = findStreamParametersByStreamId(publishId, true);
            if (parameters == null) {
                return;
            }
            parameters.setEventTiming(new HiEventTime(HiCloudEvent.SUBSCRIBE, requestTime, responseTime));
            Boolean isVideo = null;
            if (!parameters.getLocalVideoMuteStatus()) {
                parameters.setEventTiming(new HiEventTime(HiCloudEvent.UN_MUTE_VIDEO, requestTime, responseTime));
                isVideo = true;
            }
            if (!parameters.getLocalAudioMuteStatus()) {
                parameters.setEventTiming(new HiEventTime(HiCloudEvent.UN_MUTE_AUDIO, requestTime, responseTime));
                isVideo = false;
            }

            String label = parameters.getLabel();
            boolean isMain = parameters.isMainStream();
            String userId = findUserByPcStreamId(label);
            long elapsed = responseTime - requestTime;
            HiCloudLog.d(TS_TAG, "subscribe:" + publishId + "->" + subscribeId + " elapsed:" + elapsed);
            logReportEvent(publishId, findUserByStreamId(publishId), "5", elapsed, isMain, parameters.getVideoLayers().size(), parameters.getSubscribedLayer(), isVideo, false);
            // A subscription replaced by a new one has its old id unsubscribed.
            if (!TextUtils.isEmpty(parameters.getSubscribeId()) && !TextUtils.equals(parameters.getSubscribeId(), subscribeId)) {
                HiCloudLog.d("HiCloudService", "onSubscribe discard old subscription:" + parameters.getSubscribeId());
                signalingClient.sendUnSubscribe(getLocalUserId(), parameters.getSubscribeId());
            }
            parameters.setSubscribeId(subscribeId);
            // A view or audio stopped while the request was pending leaves DISCONNECTING, which
            // tears down the new subscription at once.
            if (parameters.getSigState() == HiCloudStreamState.Sig.DISCONNECTING) {
                unSubscribe(parameters);
            } else {
                parameters.setSigState(HiCloudStreamState.Sig.CONNECTED);
                HiCloudLog.d("HiCloudService", "onSubscribe:" + parameters.getPublishId() + ",muteAllRemote:" + muteAllRemote);
                // Under mute-all the new subscription's audio is muted straight away.
                if (muteAllRemote) {
                    parameters.setLocalAudioMuteStatus(true);
                    muteRemoteAudio(userId, true, parameters.isMainStream());
                }
                if (layerIndex != parameters.getSubscribedLayer()) {
                    // the answered layer differs from the subscribed one: switch to the subscribed layer
                    updateLayerInternal(parameters, parameters.getSubscribedLayer(), true);
                }
                // The peer connection is created only after the layer fix-up request.
                createPeerConnection(label, isMain, false);
            }
        });
    }

    @Override
    public void onUnSubscribe(String subscribeId, long requestTime, long responseTime) {
        HiCloudLog.d("HiCloudService", "onUnSubscribe:" + subscribeId);
        serviceThread.postRunnable(() -> {
            for (HiCloudStreamInfo info : streamInfos) {
                for (HiCloudStreamParameters parameters : info.getParameters()) {
                    // The first remote stream with this subscribeId is cleared back to IDLE. The
                    // break leaves only the inner loop.
                    if (parameters.isLocal() || !TextUtils.equals(subscribeId, parameters.getSubscribeId())) {
                        continue;
                    }
                    parameters.setEventTiming(new HiEventTime(HiCloudEvent.UN_SUBSCRIBE, requestTime, responseTime));
                    long elapsed = responseTime - requestTime;
                    HiCloudLog.d(TS_TAG, "onUnSubscribe:" + subscribeId + ",elapsed:" + elapsed);
                    logReportEvent(parameters.getPublishId(), info.getUserId(), "6", elapsed, parameters.isMainStream(), parameters.getVideoLayers().size(), parameters.getSubscribedLayer(), null, null);
                    parameters.setSubscribeId(null);
                    parameters.setSigState(HiCloudStreamState.Sig.IDLE);
                    parameters.clearLocalQuality();
                    break;
                }
            }
        });
    }

    @Override
    public void onUnPublish(String publishId, long requestTime, long responseTime) {
        // Reposts itself when called off serviceThread. Unknown ids are ignored.
        if (!serviceThread.isCurrent()) {
            serviceThread.postRunnable(() -> onUnPublish(publishId, requestTime, responseTime));
            return;
        }
        HiCloudLog.d("HiCloudService", "onUnPublish publishId = " + publishId);
        HiCloudStreamParameters parameters = findStreamParametersByStreamId(publishId);
        if (parameters != null) {
            parameters.setEventTiming(new HiEventTime(HiCloudEvent.UN_PUBLISH, requestTime, responseTime));
            resetUnPublishStream(parameters, true);
        }
    }

    private void resetUnPublishStream(HiCloudStreamParameters parameters, boolean eventReport) {
        // null is accepted, because onRemoteUserLeave passes whatever findLocalStreamParameters
        // returns.
        if (parameters == null) {
            return;
        }
        boolean isMainStream = parameters.isMainStream();
        String publishId = parameters.getPublishId();
        HiEventTime timing = parameters.getEventTiming(HiCloudEvent.UN_PUBLISH);
        // The unpublish time is reported only for server-confirmed unpublishes that have a
        // recorded timing.
        if (eventReport && timing != null) {
            logReportEvent(publishId, getLocalUserId(), "4", timing.responseTime - timing.requestTime, isMainStream, parameters.getVideoLayers().size(), parameters.getPublishLayerIndex(), null, null);
        }
        HiCloudLog.d("HiCloudService", "resetUnPublishStream isMainStream:" + isMainStream);
        // Only a published sub stream tells the app that its unmuted video and audio are gone.
        if (!isMainStream && !TextUtils.isEmpty(publishId)) {
            if (!parameters.getLocalVideoMuteStatus()) {
                reportLocalVideoStatus(isMainStream, false);
            }
            if (!parameters.getLocalAudioMuteStatus()) {
                reportLocalAudioStatus(isMainStream, false);
            }
        }

        parameters.setPublishId(null);
        parameters.setAudioMute(true);
        parameters.setVideoMute(true);
        // A stream being torn down returns to IDLE and loses its layers. Other states are kept so
        // the stream can be republished.
        if (parameters.getSigState() == HiCloudStreamState.Sig.DISCONNECTING) {
            parameters.setSigState(HiCloudStreamState.Sig.IDLE);
            parameters.setVideoLayers(new ArrayList<>());
        }
        peerConnectionManager.closePeerConnection(parameters.getLabel());
        parameters.clearLocalQuality();
        parameters.setPublishLayerIndex(-1);
        parameters.setRemoteRequestLayers(0);
        parameters.resetRequestDelayTime();
    }

    private void removeStream(String streamId) {
        // Empty ids and unknown streams are ignored. Lookup is by publishId.
        if (TextUtils.isEmpty(streamId)) {
            return;
        }
        HiCloudStreamParameters param = findStreamParametersByStreamId(streamId, true);
        if (param == null) {
            return;
        }
        // A local stream the server dropped is republished rather than removed.
        if (param.isLocal()) {
            reConnecting(param);
        } else {
            // A remote stream is detached from its user, closed, and reported to the app as
            // unavailable.
            String userId = findUserByPcStreamId(param.getLabel());
            HiCloudStreamInfo info = findStreamInfoById(streamInfos, userId);
            if (info != null) {
                info.removeParameters(param);
            }
            closeStream(param, userId);
            if (eventHandler != null) {
                if (!param.isMainStream()) {
                    eventHandler.onUserSubStreamVideoAvailable(userId, false);
                    eventHandler.onUserSubStreamAudioAvailable(userId, false);
                } else {
                    eventHandler.onUserAudioAvailable(userId, false);
                    eventHandler.onUserVideoAvailable(userId, false, param.getVideoLayers().size());
                }
            }
        }
    }

    @Override
    public void onRemoveStream(String streamId) {
        serviceThread.postRunnable(() -> {
            HiCloudLog.d("HiCloudService", "onRemoveStream streamId=" + streamId);
            removeStream(streamId);
        });
    }

    @Override
    public void onUpdateStreamAttributes(String streamId, boolean muteAudio, boolean muteVideo, boolean notify, long requestTime, long responseTime) {
        serviceThread.postRunnable(() -> {
            // notify true means a publisher changed its stream, matched by publishId. false means
            // an acknowledgement of this client's own update, matched through the default publish
            // or subscribe lookup.
            HiCloudStreamParameters parameters = findStreamParametersByStreamId(streamId, notify);
            if (parameters == null) {
                return;
            }
            String userId = findUserByPcStreamId(parameters.getLabel());
            HiCloudRTCStatsReport callback = hiCloudStatistics.prepareStatistics(userId, parameters.isMainStream());
            callback.updateMuteStatus(muteVideo, muteAudio);
            if (notify) {
                HiCloudLog.d("HiCloudService", "muteAudio:" + muteAudio + ",isAudioEnable:" + parameters.isAudioEnable() + ",isAudioMute:" + parameters.isAudioMute());
                // A publisher flag is applied only when that media is enabled. Otherwise a changed
                // value is logged.
                if (parameters.isAudioEnable()) {
                    parameters.setAudioMute(muteAudio);
                } else if (muteAudio != parameters.isAudioMute()) {
                    HiCloudLog.w("HiCloudService", "audio is not enabled, can not be muted/unmuted!!!");
                }

                HiCloudLog.d("HiCloudService", "muteVideo:" + muteVideo + ",isVideoEnable:" + parameters.isVideoEnable() + ",isVideoMute:" + parameters.isVideoMute());
                if (parameters.isVideoEnable()) {
                    parameters.setVideoMute(muteVideo);
                } else if (muteVideo != parameters.isVideoMute()) {
                    HiCloudLog.w("HiCloudService", "video is not enabled, can not be muted/unmuted!!!");
                }

                if (eventHandler == null) {
                    return;
                }
                if (parameters.isMainStream()) {
                    eventHandler.onUserVideoAvailable(userId, !muteVideo, parameters.getVideoLayers().size());
                    eventHandler.onUserAudioAvailable(userId, !muteAudio);
                    // A main-stream change clears that user's active-speaker state.
                    clearInspired(userId);
                } else {
                    eventHandler.onUserSubStreamVideoAvailable(userId, parameters.isVideoEnable() && !muteVideo);
                    eventHandler.onUserSubStreamAudioAvailable(userId, parameters.isAudioEnable() && !muteAudio);
                }
            } else {
                if (parameters.isLocal()) {
                    // For local streams a mute flag is accepted only when it matches the local
                    // request, and a timing is recorded only when it changes.
                    if (parameters.getLocalAudioMuteStatus() != muteAudio) {
                        HiCloudLog.w("HiCloudService", "inconsistent audio mute status:" + muteAudio + " for stream " + streamId);
                    } else if (parameters.isAudioMute() != muteAudio) {
                        parameters.setAudioMute(muteAudio);
                        HiEventTime time = new HiEventTime(muteAudio ? HiCloudEvent.MUTE_AUDIO : HiCloudEvent.UN_MUTE_AUDIO, requestTime, responseTime);
                        parameters.setEventTiming(time);
                    }
                    if (parameters.getLocalVideoMuteStatus() != muteVideo) {
                        HiCloudLog.w("HiCloudService", "inconsistent video mute status:" + muteVideo + " for stream " + streamId);
                    } else if (parameters.isVideoMute() != muteVideo) {
                        parameters.setVideoMute(muteVideo);
                        HiEventTime time = new HiEventTime(muteVideo ? HiCloudEvent.MUTE_VIDEO : HiCloudEvent.UN_MUTE_VIDEO, requestTime, responseTime);
                        parameters.setEventTiming(time);
                    }
                } else {
                    // For remote acknowledgements mismatches are logged, and both timings are
                    // recorded in any case.
                    if (parameters.getLocalAudioMuteStatus() != muteAudio) {
                        HiCloudLog.w("HiCloudService", "inconsistent audio mute status:" + muteAudio + " for stream " + streamId);
                    }
                    HiEventTime time = new HiEventTime(muteAudio ? HiCloudEvent.MUTE_AUDIO : HiCloudEvent.UN_MUTE_AUDIO, requestTime, responseTime);
                    parameters.setEventTiming(time);
                    if (parameters.getLocalVideoMuteStatus() != muteVideo) {
                        HiCloudLog.w("HiCloudService", "inconsistent video mute status:" + muteVideo + " for stream " + streamId);
                    }
                    time = new HiEventTime(muteVideo ? HiCloudEvent.MUTE_VIDEO : HiCloudEvent.UN_MUTE_VIDEO, requestTime, responseTime);
                    parameters.setEventTiming(time);
                }
            }
        });
    }


    @Override
    public void onUpdateStreamInfo(String streamId, String info, ScreenEvent screenEvent) {
        serviceThread.postRunnable(() -> {
            HiCloudLog.d("HiCloudService", "onUpdateStreamInfo, appInfo:" + info + ",screenEvent:" + screenEvent);
            // Looked up by publishId. The info and screen event are stored even when unchanged,
            // and the app is notified only when a non-empty info differs from the stored one.
            HiCloudStreamParameters streamParameters = findStreamParametersByStreamId(streamId, true);
            if (streamParameters != null) {
                streamParameters.setScreenEvent(screenEvent);
                String existedInfo = streamParameters.getVideoInfo();
                streamParameters.setVideoInfo(info);
                if (!TextUtils.isEmpty(info) && !TextUtils.equals(existedInfo, info)) {
                    String userId = findUserByPcStreamId(streamParameters.getLabel());
                    HiCloudRTCEventHandler eventHandler = this.eventHandler;
                    if (eventHandler != null) {
                        eventHandler.onUserDefinedStreamInfo(userId, streamParameters.isMainStream(), info);
                    }
                }
            }
        });
    }

    @Override
    public void onUserMessage(String from, boolean singleCast, boolean multicast, String msg) {
        HiCloudLog.d("HiCloudService", "receive message:" + msg + " from " + from
                + ",unicast:" + singleCast + ",multicast:" + multicast);
        serviceThread.postRunnable(() -> {
            HiCloudRTCEventHandler eventHandler = this.eventHandler;
            if (eventHandler != null) {
                // singleCast decides the third callback argument, and the multicast flag is not
                // forwarded.
                if (singleCast) {
                    eventHandler.onUserMessage(from, msg, true);
                } else {
                    eventHandler.onUserMessage(from, msg, false);
                }
            }
        });
    }

    @Override
    public void onStreamNetStatus(String pcStreamId, boolean weak) {
        HiCloudLog.d("HiCloudService", "onStreamNetStatus:" + pcStreamId + " is weak:" + weak);
        serviceThread.postRunnable(() -> {
            // The remote side's weak or good verdict is stored. The app is notified only when the
            // verdict flips.
            HiCloudStreamParameters streamParameters = findStreamParametersByStreamId(pcStreamId);
            if (streamParameters != null) {
                boolean lastWeak = streamParameters.isRemoteQualityWeak();
                streamParameters.setNetQualityRemote(
                        weak ? HiCloudRTCBase.NetworkQuality.Vbad : HiCloudRTCBase.NetworkQuality.Good);
                if (lastWeak != weak) {
                    String userId = findUserByStreamId(pcStreamId);
                    onStreamNetQuality(userId, streamParameters.isMainStream(), true, streamParameters.getRemoteQuality());
                    // A weak report about a remote user's stream is also logged as an error.
                    if (weak && !TextUtils.equals(userId, getLocalUserId())) {
                        logReportError(pcStreamId, userId, "3", "7",
                                "remote side reports upload weak",
                                streamParameters.isMainStream());
                    }
                }
            }
        });
    }

    @Override
    public void onLocalDescription(String pcStreamId, SessionDescription sessionDescription,
                                   boolean renego) {
        // The offer is sent for the server stream id matching the label.
        serviceThread.postRunnable(() ->
                sendOfferSdp(pcStreamId, sessionDescription.description, renego));
    }

    @Override
    public void onIceCandidate(IceCandidate candidate, String pcStreamId) {
        serviceThread.postRunnable(() -> {
            // The "end" marker is forwarded as is. Other candidates get an "a=" prefix, so the
            // text "candidate:..." is sent as "a=candidate:...".
            if (!isRoomEntered()) return;
            String sdpLine = "end".equals(candidate.sdp) ? candidate.sdp : "a=" + candidate.sdp;
            sendLocalIceCandidate(pcStreamId, candidate.sdpMid,
                    String.valueOf(candidate.sdpMLineIndex), sdpLine);
        });
    }

    @Override
    public void onIceDisconnected(String pcStreamId) {
        serviceThread.postRunnable(() -> {
            // Only logged: code "5" for a publication, "6" for a subscription. Recovery comes from
            // onIceTimeout or onPeerConnectionError.
            HiCloudStreamParameters streamParameters = findStreamParametersByPcStreamId(pcStreamId);
            if (streamParameters != null) {
                String userId = findUserByPcStreamId(pcStreamId);
                boolean isLocal = streamParameters.isLocal();
                boolean isMain = streamParameters.isMainStream();
                logReportError(streamParameters.getPublishId(), isLocal ? "-1" : userId,
                        "3", isLocal ? "5" : "6", "ice disconnect", isMain);
            }
        });
    }

    @Override
    public void onIceTimeout(String streamId) {
        // Same recovery path as onPeerConnectionError.
        reConnectForIceFailed(streamId);
    }

    private void reConnectForIceFailed(String streamId) {
        // Reposts itself when called off serviceThread. Streams already removed are ignored.
        if (!serviceThread.isCurrent()) {
            serviceThread.postRunnable(() -> reConnectForIceFailed(streamId));
            return;
        }
        HiCloudLog.d("HiCloudService", "reConnectForIceFailed:" + streamId);
        HiCloudStreamParameters streamParameters = findStreamParametersByPcStreamId(streamId);
        if (streamParameters == null) {
            HiCloudLog.d("HiCloudService", "reConnectForIceFailed:" + streamId + " has been removed");
            return;
        }
        // The old connection and its statistics are dropped, and the app sees a Disconnect quality
        // before the reconnect is tried.
        peerConnectionManager.closePeerConnection(streamId);
        String userId = findUserByPcStreamId(streamId);
        hiCloudStatistics.removeLastStatistics(userId, streamParameters.isMainStream(), streamParameters.isLocal());

        onStreamNetQuality(userId, streamParameters.isMainStream(), streamParameters.isLocal(),
                HiCloudRTCBase.NetworkQuality.Disconnect);
        // Without signaling, the stream is left closed. The reconnect path after onConnectedToRoom
        // re-syncs it.
        if (!signalingClient.isConnected()) {
            HiCloudLog.d("HiCloudService", "onPeerConnectionError:" + streamId + ", signaling disconnected");
        } else {
            HiCloudLog.d("HiCloudService", "onPeerConnectionError:" + streamId + ", try to restart");
            reConnecting(streamParameters);
        }
    }

    private void reportRemoteFirstPacket(String streamId, boolean video, long elapsed) {
        // Audio reports a first-frame callback to the app, while video does so later through first
        // render. The report logs audio only if the publisher has not muted it.
        HiCloudStreamParameters streamParameters = findStreamParametersByPcStreamId(streamId);
        if (streamParameters != null) {
            String userId = findUserByPcStreamId(streamId);
            if (!video) {
                HiCloudRTCEventHandler eventHandler = this.eventHandler;
                if (eventHandler != null) {
                    eventHandler.onFirstRemoteAudioFrame(userId, streamParameters.isMainStream(), (int) elapsed);
                }
            }
            HiCloudLog.d(TS_TAG, "receive " + streamParameters.getPublishId()
                    + (video ? " video" : " audio") + ",elapsed:" + elapsed);
            if (video) {
                logReportEvent(streamParameters.getPublishId(), userId, "8",
                        elapsed, streamParameters.isMainStream(),
                        streamParameters.getVideoLayers().size(),
                        streamParameters.getSubscribedLayer(), true, false);
            } else {
                if (!streamParameters.isAudioMute()) {
                    logReportEvent(streamParameters.getPublishId(),
                            userId, "8", elapsed,
                            streamParameters.isMainStream(),
                            -1, -1, false, false);
                }
            }
        }
    }

    @Override
    public void onConnected(String streamId) {
        serviceThread.postRunnable(() -> {
            HiCloudStreamParameters streamParameters = findStreamParametersByPcStreamId(streamId);
            // Marks the media as flowing, which checkAndTryReconnect uses to choose a re-sync over
            // a reconnect.
            if (streamParameters != null) {
                streamParameters.setMediaState(HiCloudStreamState.Media.STREAMING);
            }
        });
    }

    @Override
    public void onDisconnected(String streamId) {
        HiCloudLog.d("HiCloudService", "onDisconnected:" + streamId);
        serviceThread.postRunnable(() -> {
            HiCloudStreamParameters streamParameters = findStreamParametersByPcStreamId(streamId);
            // Any state other than STREAMING makes checkAndTryReconnect rebuild the stream.
            if (streamParameters != null) {
                streamParameters.setMediaState(HiCloudStreamState.Media.DISCONNECTED);
            }
        });
    }

    @Override
    public void onPeerConnectionClosed(String streamId) {
        HiCloudLog.d("HiCloudService", "onPeerConnectionClosed:" + streamId);
        serviceThread.postRunnable(() -> {
            HiCloudStreamParameters streamParameters = findStreamParametersByPcStreamId(streamId);
            if (streamParameters != null) {
                // The media state is set to IDLE and the stream's last statistics are dropped.
                streamParameters.setMediaState(HiCloudStreamState.Media.IDLE);
                String userId = findUserByPcStreamId(streamId);
                boolean isMain = streamParameters.isMainStream();
                boolean isLocal = streamParameters.isLocal();
                hiCloudStatistics.removeLastStatistics(userId, isMain, isLocal);
            }
        });
    }

    @Override
    public void onPeerConnectionError(String streamId) {
        // Treated like an ICE timeout.
        reConnectForIceFailed(streamId);
    }

    @Override
    public void onReceiveFirstAudioPacket(String streamId, long elapsed) {
        HiCloudLog.d("HiCloudService", "onReceiveFirstAudioPacket streamId:" + streamId);
        // Reported on the service thread.
        serviceThread.postRunnable(() -> reportRemoteFirstPacket(streamId, false, elapsed));
    }

    @Override
    public void onReceiveFirstVideoPacket(String streamId, long elapsed) {
        serviceThread.postRunnable(() -> {
            HiCloudLog.d("HiCloudService", "onReceiveFirstVideoPacket streamId:" + streamId);
            reportRemoteFirstPacket(streamId, true, elapsed);
        });
    }

    @Override
    public void onFirstRenderedVideoFrame(String streamId, boolean isLocal, boolean isMain, long elapsed) {
        serviceThread.postRunnable(() -> {
            HiCloudLog.d("HiCloudService", " onFirstRenderedVideoFrame streamId:" + streamId + ",isLocal:" + isLocal);
            HiCloudStreamParameters parameters = findStreamParametersByPcStreamId(streamId);
            if (parameters != null) {
                String userId = findUserByPcStreamId(streamId);
                // Reports the first frame only once a resolution is known. Otherwise
                // onFrameResolutionChanged reports it.
                StreamInfo streamInfo = parameters.getStreamInfo();
                if (streamInfo != null) {
                    HiCloudLog.d(TS_TAG, "onFirstRenderedVideoFrame elapsed:" + elapsed + " for "
                            + parameters.getPublishId() + " of " + userId);
                    reportResolutionChangedInternal(userId,
                            streamInfo.videoWidth, streamInfo.videoHeight,
                            streamInfo.videoRotation, (int) elapsed,
                            isLocal, isMain);
                }
            }
        });
    }

    @Override
    public void onFrameResolutionChanged(String streamId, boolean isLocal, boolean isMain,
                                         int videoWidth, int videoHeight, int rotation, long elapsed) {
        serviceThread.postRunnable(() -> {
            HiCloudLog.d("HiCloudService", " onFrameResolutionChanged streamId:" + streamId
                    + ",width:" + videoWidth + ",height:" + videoHeight + ",rotation:" + rotation);
            HiCloudStreamParameters parameters = findStreamParametersByPcStreamId(streamId);
            if (parameters != null) {
                String userId = findUserByPcStreamId(streamId);
                StreamInfo streamInfo = parameters.getStreamInfo();

                HiCloudLog.d("HiCloudService", " onFrameResolutionChanged info:" + streamInfo + ",elapsed:" + elapsed);
                // The first resolution only creates the info. Later changes update it and are
                // reported to the app through the first-frame callbacks.
                if (streamInfo != null) {
                    streamInfo.videoWidth = videoWidth;
                    streamInfo.videoHeight = videoHeight;
                    streamInfo.videoRotation = rotation;
                    reportResolutionChangedInternal(userId, videoWidth, videoHeight,
                            rotation, (int) elapsed, isLocal, isMain);
                } else {
                    StreamInfo newInfo = new StreamInfo(videoWidth, videoHeight, rotation);
                    parameters.setStreamInfo(newInfo);
                }
            }
        });
    }

    @Override
    public void onRecorderStarted(String pcStreamId, boolean success) {
        serviceThread.postRunnable(() -> {
            HiCloudStreamParameters streamParameters = findStreamParametersByPcStreamId(pcStreamId);
            // Success and failure are both reported only when a handler is registered, and removed
            // streams are only logged.
            if (streamParameters != null) {
                String userId = findUserByPcStreamId(pcStreamId);
                HiCloudLog.d("HiCloudService", " onRecorderStarted streamId:" + pcStreamId
                        + ",userId:" + userId + ",success:" + success);
                HiCloudRTCEventHandler eventHandler = this.eventHandler;
                if (eventHandler != null) {
                    if (success) {
                        eventHandler.onRecorderStarted(userId, streamParameters.isMainStream());
                    } else {
                        reportError(HiCloudRTCCode.HiCloudRTCErrorCode.ERR_STREAM_RECORDING_START_FAILED,
                                "internal error to record user " + userId);
                    }
                }
            } else {
                HiCloudLog.w("HiCloudService", " onRecorderStarted stream already removed");
            }
        });
    }

    @Override
    public void onRecorderStopped(String pcStreamId, boolean success) {
        serviceThread.postRunnable(() -> {
            HiCloudStreamParameters streamParameters = findStreamParametersByPcStreamId(pcStreamId);
            // Mirrors onRecorderStarted for the stop result.
            if (streamParameters != null) {
                String userId = findUserByPcStreamId(pcStreamId);
                HiCloudLog.d("HiCloudService", " onRecorderStopped streamId:" + pcStreamId
                        + ",userId:" + userId + ",success:" + success);
                HiCloudRTCEventHandler eventHandler = this.eventHandler;
                if (eventHandler != null) {
                    if (success) {
                        eventHandler.onRecorderStopped(userId, streamParameters.isMainStream());
                    } else {
                        reportError(HiCloudRTCCode.HiCloudRTCErrorCode.ERR_STREAM_RECORDING_STOP_FAILED,
                                "internal error to record user " + userId);
                    }
                }
            } else {
                HiCloudLog.w("HiCloudService", " onRecorderStopped stream already removed");
            }
        });
    }

    @Override
    public void onSimpleAudioStats(String streamId, int level) {
        serviceThread.postRunnable(() -> {
            HiCloudStreamParameters streamParameters =
                    findStreamParametersByPcStreamId(streamId);
            if (streamParameters != null) {
                // For example, a level of 16384 becomes 0.5.
                String userId = findUserByPcStreamId(streamId);
                // scale the 16-bit level down to a fraction
                onSimpleAudioStatsReport(userId, streamParameters.isMainStream(), level / 32768.0);
            }
        });
    }


    @Override
    public void setParameters(String params) {
        serviceThread.postRunnable(() -> {
            // A whole parameter string cannot be changed inside a room. The app gets
            // ERR_NOT_ALLOWED_DYNAMIC_PARAM.
            if (isRoomEntered()) {
                warningSetParameterInMeeting(params);
                HiCloudLog.w("HiCloudService", "setParameters not allowed in meeting:" + params);
            } else {
                HiCloudConfiguration.sharedInstance()
                        .setParameters(params,
                                (s, success) -> reportSetParameterResult(s, success));
            }
        });
    }

    @Override
    public void setParameter(String key, boolean value) {
        // The typed overloads share the same guard and callback path.
        setParameterInternal(key, value);
    }

    @Override
    public void setParameter(String key, int value) {
        setParameterInternal(key, value);
    }

    @Override
    public void setParameter(String key, String value) {
        setParameterInternal(key, value);
    }

    @Override
    public void setParameter(String key, int[] value) {
        setParameterInternal(key, value);
    }

    @Override
    public void setParameter(String key, float value) {
        setParameterInternal(key, value);
    }

    private void setParameterInternal(String key, @NonNull Object value) {
        serviceThread.postRunnable(() -> {
            // Inside a room only the keys listed in isAllowedParameterInMeeting can change.
            // Outside, any key is handed to the configuration, which reports success per key.
            if (isRoomEntered() && !isAllowedParameterInMeeting(key)) {
                warningSetParameterInMeeting(key);
                HiCloudLog.w("HiCloudService", "setParameters not allowed in meeting:" + key + "->" + value);
            } else {
                HiCloudConfiguration.sharedInstance()
                        .setParameter(key, value,
                                (s, success) -> reportSetParameterResult(s, success));
            }
        });
    }

    private boolean isAllowedParameterInMeeting(String key) {
        boolean allowed;
        // Whitelist of keys that can change during a meeting. Any other key is refused while in a
        // room.
        switch (key) {
            case "v_cep":
            case "v_sep":
            case "a_mm":
            case "a_ai_ns":
            case "a_recv_agc":
            case "a_aec_l":
            case "a_rs":
            case "v_ccep":
            case "v_zoom":
            case "v_cfl":
                allowed = true;
                break;
            default:
                allowed = false;
                break;
        }
        return allowed;
    }

    private boolean unauthorizedParameter(String key) {
        boolean noRight;
        // Only "v_ccp" depends on a permission, the camera permission.
        switch (key) {
            case "v_ccp":
                noRight = !PermissionUtil.hasPermission("android.permission.CAMERA");
                break;
            default:
                noRight = false;
                break;
        }
        return noRight;
    }

    private void reportSetParameterResult(String key, boolean success) {
        // A failure is reported as ERR_CAMERA_NOT_AUTHORIZED when the key needs a missing
        // permission, and as ERR_UNSUPPORTED_PARAM otherwise.
        serviceThread.postRunnableIfNeeded(() -> {
            HiCloudRTCEventHandler eventHandler = this.eventHandler;
            if (eventHandler != null) {
                if (success) {
                    eventHandler.onParameterAvailable(key);
                } else {
                    HiCloudLog.w("HiCloudService", "reportSetParameterResult failed:" + key);

                    if (unauthorizedParameter(key)) {
                        this.eventHandler.onError(HiCloudRTCCode.HiCloudRTCErrorCode.ERR_CAMERA_NOT_AUTHORIZED, key);
                    } else {
                        this.eventHandler.onError(HiCloudRTCCode.HiCloudRTCErrorCode.ERR_UNSUPPORTED_PARAM, key);
                    }
                }
            }
        });
    }

    private void warningSetParameterInMeeting(String key) {
        // Reports the refused key as the error text.
        HiCloudRTCEventHandler eventHandler = this.eventHandler;
        if (eventHandler != null) {
            eventHandler.onError(HiCloudRTCCode.HiCloudRTCErrorCode.ERR_NOT_ALLOWED_DYNAMIC_PARAM, key);
        }
    }

    private void reportResolutionChangedInternal(String userId, int videoWidth, int videoHeight,
                                                 int rotation, int elapsed, boolean isLocal, boolean isMain) {
        if (eventHandler == null) {
            return;
        }
        HiCloudLog.d("HiCloudService", "reportResolutionChangedInternal:" + userId
                + ",resolution:" + videoWidth + "x" + videoHeight
                + ",elapsed:" + elapsed + ",isLocal:" + isLocal + ",isMain:" + isMain);
        // Rotations of 90 or 270 swap the sides. For example, 640x480 at 90 is reported as
        // 480x640.
        int realWidth = (rotation % 180 == 0 ? videoWidth : videoHeight);
        int realHeight = (rotation % 180 == 0 ? videoHeight : videoWidth);
        // The callback depends on the local and main flags: remote main, remote sub, local main or
        // local sub.
        if (!isLocal) {
            if (isMain) {
                eventHandler.onFirstRemoteVideoFrame(userId, realWidth, realHeight, elapsed);
            } else {
                eventHandler.onFirstSubStreamVideoFrame(userId, realWidth, realHeight, elapsed);
            }
        } else {
            if (isMain) {
                eventHandler.onFirstLocalVideoFrame(realWidth, realHeight, elapsed);
            } else {
                eventHandler.onFirstLocalSubVideoFrame(realWidth, realHeight, elapsed);
            }
        }
    }

    private void createPeerConnection(String streamId, boolean main, boolean isLocal) {
        // This service is passed as the connection's event listener.
        peerConnectionManager.createPeerConnection(streamId, main, isLocal, this);
    }

    private void closeStream(HiCloudStreamParameters streamParameters, String userId) {
        HiCloudLog.d("HiCloudService", "closeStream:" + streamParameters + " for user " + userId);
        // Everything is marked stopped and muted before the peer stream is closed, then the stream
        // is unpublished or unsubscribed.
        if (streamParameters != null) {
            boolean isLocal = streamParameters.isLocal();
            boolean isMain = streamParameters.isMainStream();
            streamParameters.setVideoStarted(false);
            streamParameters.setLocalVideoMuteStatus(true);
            streamParameters.setVideoPreviewed(false);

            streamParameters.setAudioStarted(false);
            streamParameters.setLocalAudioMuteStatus(true);

            String pcStreamId = streamParameters.getLabel();
            peerConnectionManager.closeStream(pcStreamId);

            hiCloudStatistics.removeLastStatistics(userId, isMain, isLocal);
            logReport.cleanStream(streamParameters.getPublishId());

            if (streamParameters.isLocal()) {
                unPublish(pcStreamId);
            } else {
                unSubscribe(streamParameters);
            }
        }
    }


    private void setPublishStreamingInternal(String streamId) {
        // Once a publication's media is ready, the local mute flags are pushed to the server and
        // to the local tracks.
        HiCloudStreamParameters streamParameters = findStreamParametersByStreamId(streamId);
        if (streamParameters != null
                && !TextUtils.isEmpty(streamParameters.getPublishId())
                && streamParameters.isLocal()) {
            HiCloudLog.d("HiCloudService", "setPublishStreamingInternal for streamId:"
                    + streamParameters.getPublishId());

            boolean muteVideo = streamParameters.getLocalVideoMuteStatus();
            boolean muteAudio = streamParameters.getLocalAudioMuteStatus();
            updateStreamAttributes(streamParameters, muteAudio, muteVideo, false);
            peerConnectionManager.muteLocalAudio(streamParameters.getLabel(), muteAudio);
            peerConnectionManager.muteLocalVideo(streamParameters.getLabel(), muteVideo);
        }
    }


    private void setSubscribeStreamingInternal(String subscribeId) {
        // For a subscription, only media that was started is muted or unmuted, using the combined
        // local, publisher and mute-all state.
        HiCloudStreamParameters streamParameters = findStreamParametersByStreamId(subscribeId);
        if (streamParameters != null
                && !TextUtils.isEmpty(streamParameters.getSubscribeId())
                && !streamParameters.isLocal()) {
            HiCloudLog.d("HiCloudService", "setSubscribeStreamingInternal done: for stream pcId:"
                    + streamParameters.getSubscribeId());

            String userId = findUserByPcStreamId(streamParameters.getLabel());

            if (streamParameters.isAudioStarted()) {
                boolean muteAudio = streamParameters.getLocalAudioMuteStatus()
                        || streamParameters.isAudioMute() || muteAllRemote;
                muteRemoteAudio(userId, muteAudio, streamParameters.isMainStream());
            }
            if (streamParameters.isVideoStarted()) {
                boolean muteVideo = streamParameters.getLocalVideoMuteStatus();
                muteRemoteVideoInternal(userId, muteVideo, streamParameters.isMainStream());
            }
        }
    }

    private void updateAudioAttributeInternal(HiCloudStreamParameters streamParameters,
                                              String pcStreamId, boolean mute) {
        HiCloudLog.d("HiCloudService", "updateAudioAttributeInternal for streamId:" + pcStreamId);
        // With a publication, the audio attribute is updated. Without one, publishing is started
        // if allowed; otherwise the change waits for the publish answer.
        if (!TextUtils.isEmpty(streamParameters.getPublishId())) {
            updateStreamAttributes(streamParameters, mute, null, true);
        } else {
            if (needConnecting(streamParameters)) {
                startPublish(streamParameters);
            } else {
                HiCloudLog.w("HiCloudService", "delayed updateAudioAttributeInternal for streamId:" + pcStreamId);
            }
        }
    }

    private void updateVideoAttributeInternal(HiCloudStreamParameters parameter, String streamId, boolean setMute) {
        HiCloudLog.d("HiCloudService", "updateVideoAttributeInternal for streamId:" + streamId + ",muteVideo:" + setMute + ",publishId:" + parameter.getPublishId());
        // Same as the audio path, for video.
        if (!TextUtils.isEmpty(parameter.getPublishId())) {
            updateStreamAttributes(parameter, null, setMute, true);
        } else {
            if (needConnecting(parameter)) {
                startPublish(parameter);
            } else {
                HiCloudLog.w("HiCloudService", "delayed updateVideoAttributeInternal for streamId:" + streamId);
            }
        }
    }

    /// internal functions
    private void updateVideoInfo(@NonNull Map<String, String> updates, @NonNull HiCloudStreamParameters parameters, String videoInfo) {
        // The info is always stored. An update is queued only for a published stream whose
        // non-empty info changed, because unpublished streams carry it in sendPublish.
        HiCloudLog.d("HiCloudService", "updateVideoInfo:" + videoInfo);
        String oldInfo = parameters.getVideoInfo();
        parameters.setVideoInfo(videoInfo);
        if (!TextUtils.isEmpty(videoInfo) && !TextUtils.equals(videoInfo, oldInfo) && !TextUtils.isEmpty(parameters.getPublishId())) {
            String streamInfo = signalingClient.makeStreamInfo(parameters.getScreenEvent(), videoInfo, StreamUpdateAction.APP);
            updates.put(parameters.getPublishId(), streamInfo);
        }
    }

    private void updateScreenEvent(@NonNull Map<String, String> updates, @NonNull HiCloudStreamParameters parameters, ScreenEvent event) {
        // The event is always stored. An update is queued only for a published stream whose
        // non-null event changed.
        HiCloudLog.d("HiCloudService", "updateScreenEvent:" + event);
        ScreenEvent oldEvent = parameters.getScreenEvent();
        parameters.setScreenEvent(event);
        if (event != null && event != oldEvent && !TextUtils.isEmpty(parameters.getPublishId())) {
            String streamInfo = signalingClient.makeStreamInfo(event, parameters.getVideoInfo(), StreamUpdateAction.RTC);
            updates.put(parameters.getPublishId(), streamInfo);
        }
    }

    private void updateUserDefinedStreamInfo(Map<String, String> userStreamInfos) {
        // Outside a room the collected updates are dropped; the stored info goes out with the next
        // publish.
        if (isRoomEntered()) {
            signalingClient.updateUserDefinedStreamInfo(userStreamInfos);
        }
    }

    private void updateRemoteStreamAudioAttributes(HiCloudStreamParameters parameter, boolean setMute) {
        // Subscribes when needConnecting allows it; otherwise an existing subscription gets the
        // audio attribute. The local flag is stored last.
        if (parameter != null) {
            boolean muteVideo = parameter.getLocalVideoMuteStatus();
            HiCloudLog.d("HiCloudService", "updateRemoteStreamAudioAttributes, subscribeId:" + parameter.getSubscribeId() + ",muteAudio:" + setMute + ",muteVideo:" + muteVideo);
            if (needConnecting(parameter)) {
                doSubscribe(parameter, parameter.getSubscribedLayer());
            } else if (!TextUtils.isEmpty(parameter.getSubscribeId())) {
                updateStreamAttributes(parameter, setMute, null, true);
            }
            parameter.setLocalAudioMuteStatus(setMute);
        } else {
            HiCloudLog.d("HiCloudService", "updateRemoteStreamAudioAttributes, stream not found");
        }
    }

    private void updateRemoteStreamVideoAttributes(HiCloudStreamParameters parameter, boolean setMute) {
        // Same as the audio path, for video.
        if (parameter != null) {
            boolean muteAudio = parameter.getLocalAudioMuteStatus();
            HiCloudLog.d("HiCloudService", "updateRemoteStreamVideoAttributes, subscribeId:" + parameter.getSubscribeId() + ",muteAudio:" + muteAudio + ",muteVideo:" + setMute);
            if (needConnecting(parameter)) {
                doSubscribe(parameter, parameter.getSubscribedLayer());
            } else if (!TextUtils.isEmpty(parameter.getSubscribeId())) {
                updateStreamAttributes(parameter, null, setMute, true);
            }
            parameter.setLocalVideoMuteStatus(setMute);
        } else {
            HiCloudLog.d("HiCloudService", "updateRemoteStreamVideoAttributes, stream not found");
        }
    }

    private void updateStreamAttributes(@NonNull HiCloudStreamParameters parameters, Boolean muteAudio, Boolean muteVideo, boolean canLogReport) {
        // Outside a room nothing is sent. A null argument keeps the stored local flag, so one call
        // can change audio or video alone.
        if (isRoomEntered()) {
            String targetStreamId = parameters.getPublishId();
            String remoteUser = findUserByStreamId(targetStreamId);
            boolean localAudioMuteStatus = muteAudio != null ? muteAudio : parameters.getLocalAudioMuteStatus();
            boolean localVideoMuteStatus = muteVideo != null ? muteVideo : parameters.getLocalVideoMuteStatus();
            int layerIndex = -1;
            // Local streams target their publishId and publish layer, and remote streams their
            // subscribeId and subscribed layer.
            if (parameters.isLocal()) {
                targetStreamId = parameters.getPublishId();
                layerIndex = parameters.getPublishLayerIndex();
                remoteUser = "-1";
            } else {
                targetStreamId = parameters.getSubscribeId();
                layerIndex = parameters.getSubscribedLayer();
            }
            signalingClient.updateStreamAttributes(getLocalUserId(), targetStreamId, localAudioMuteStatus, localVideoMuteStatus);
            // Only the media that was explicitly changed is logged.
            if (canLogReport) {
                if (muteVideo != null) {
                    logReportEvent(parameters.getPublishId(), remoteUser, "9", 0, parameters.isMainStream(), parameters.getVideoLayers().size(),
                            layerIndex, true, localVideoMuteStatus);
                }
                if (muteAudio != null) {
                    logReportEvent(parameters.getPublishId(), remoteUser, "9", 0, parameters.isMainStream(), -1, -1, false, localAudioMuteStatus);
                }
            }
        }
    }

    private void sendOfferSdp(String pcStreamId, String sdp, boolean renego) {
        HiCloudLog.d("HiCloudService", "sendOfferSdp streamId:" + pcStreamId);
        HiCloudStreamParameters parameters = findStreamParametersByPcStreamId(pcStreamId);
        if (parameters == null) {
            return;
        }
        // Nothing is sent until the stream has its server id.
        String targetStreamId = parameters.isLocal() ? parameters.getPublishId() : parameters.getSubscribeId();
        if (targetStreamId != null) {
            HiCloudLog.d("HiCloudService", "sendOfferSdp real uid:" + getLocalUserId() + " streamId:" + targetStreamId);
            signalingClient.sendOfferSdp(getLocalUserId(), targetStreamId, sdp, renego);
        }
    }

    private void sendLocalIceCandidate(String pcStreamId, String mid, String mline, String candidate) {
        HiCloudLog.d("HiCloudService", "sendLocalIceCandidate: " + pcStreamId);
        HiCloudStreamParameters parameters = findStreamParametersByPcStreamId(pcStreamId);
        if (parameters == null) {
            return;
        }
        // Candidates found before the server id arrives are not sent.
        String targetStreamId = parameters.isLocal() ? parameters.getPublishId() : parameters.getSubscribeId();
        if (targetStreamId != null) {
            signalingClient.sendLocalIceCandidate(getLocalUserId(), targetStreamId, mid, mline, candidate);
        }
    }

    @Override
    public void onNetworkChanged(HiCloudRTCBase.NetworkType oldType, boolean oldConnected, HiCloudRTCBase.NetworkType type, boolean connected) {
        HiCloudLog.d("HiCloudService", "onNetworkChanged:" + oldType + "@" + oldConnected + " -> " + type + "@" + connected);
        HiCloudRTCEventHandler eventHandler = this.eventHandler;
        // The type is reported to the app, and the report's network mode is updated only when
        // connected. The token client is told about every change.
        if (eventHandler != null) {
            eventHandler.onNetworkTypeChanged(type);
        }
        if (connected) {
            logReport.updateNetMode(updateNetMode(type));
        }
        tokenServiceClient.networkChanged();
    }

    private int updateNetMode(HiCloudRTCBase.NetworkType networkType) {
        // Ethernet 1, WiFi 2, 3G 3, 4G 4, 5G 5; any other type gives 0.
        int res = 0;
        switch (networkType) {
            case ETHERNET:
                res = 1;
                break;
            case WIFI:
                res = 2;
                break;
            case Cellular_3G:
                res = 3;
                break;
            case Cellular_4G:
                res = 4;
                break;
            case Cellular_5G:
                res = 5;
                break;
        }
        return res;
    }

    private long getStreamStartTime(@NonNull HiCloudStreamParameters parameters) {
        // The response time of the publish or subscribe, or 0 if none was recorded.
        long eventTime = 0;
        HiEventTime eventTiming = parameters.getEventTiming(parameters.isLocal() ? HiCloudEvent.PUBLISH : HiCloudEvent.SUBSCRIBE);
        if (eventTiming != null) {
            eventTime = eventTiming.responseTime;
        }
        return eventTime;
    }

    @Override
    public void getStatistics() {
        // Reposts itself when called off serviceThread.
        if (!serviceThread.isCurrent()) {
            serviceThread.postRunnable(this::getStatistics);
            return;
        }
        for (HiCloudStreamInfo streamInfo : streamInfos) {
            for (HiCloudStreamParameters parameters : streamInfo.getParameters()) {
                boolean isMainStream = parameters.isMainStream();
                String streamLabel = parameters.getLabel();
                // the label is only required for local streams
                if (!((!TextUtils.isEmpty(streamLabel) && parameters.isLocal() && !TextUtils.isEmpty(parameters.getPublishId()))
                        || (!parameters.isLocal() && !TextUtils.isEmpty(parameters.getSubscribeId())))) {
                    continue;
                }
                // A report is prepared per published or subscribed stream and filled in by the
                // peer connection manager.
                HiCloudRTCStatsReport report = hiCloudStatistics.prepareStatistics(streamInfo.getUserId(), isMainStream);
                report.setContextInfo(parameters.getPublishId(), parameters.isLocal() ? parameters.getPublishLayerIndex() : parameters.getSubscribedLayer(),
                        parameters.getVideoLayers(), getStreamStartTime(parameters));
                report.updateMuteStatus(parameters.isVideoMute(), parameters.isAudioMute());
                peerConnectionManager.getStats(streamLabel, report);
            }
        }
    }

    @Override
    public void getSimpleAudioStats() {
        // Only main streams with a label and unmuted audio are sampled.
        if (!serviceThread.isCurrent()) {
            serviceThread.postRunnable(this::getSimpleAudioStats);
            return;
        }

        for (HiCloudStreamInfo streamInfo : streamInfos) {
            for (HiCloudStreamParameters parameters : streamInfo.getParameters()) {
                String userId = streamInfo.getUserId();
                boolean isMainStream = parameters.isMainStream();
                String streamLabel = parameters.getLabel();
                boolean parametersLocal = parameters.isLocal();
                if (TextUtils.isEmpty(streamLabel)) {
                    continue;
                }

                if (!isMainStream) {
                    continue;
                }
                if ((parametersLocal && parameters.getLocalAudioMuteStatus()) || (!parametersLocal && parameters.isAudioMute())) {
                    continue;
                }

                HiCloudRTCStatsReport report = hiCloudStatistics.prepareStatistics(userId, isMainStream);
                peerConnectionManager.getSimpleAudioStats(streamLabel, report);
            }
        }
    }

    @Override
    public void onStatistics(HiCloudRTCStats stats) {
        serviceThread.postRunnable(() -> {
            // Statistics after leaving the room are dropped. Otherwise they are forwarded, then
            // checked for first-sent times and quality changes.
            if (!isRoomEntered()) {
                // lost room
                return;
            }
            HiCloudRTCEventHandler eventHandler = this.eventHandler;
            if (eventHandler != null) {
                eventHandler.onRTCStatistics(stats);
            }

            // local part
            for (HiCloudRTCStats.HiCloudRTCLocalStatistics local : stats.localStatistics) {
                boolean isMainStream = local.streamType == HiCloudRTCBase.VideoStreamType.Main;
                HiCloudStreamParameters parameters = findLocalStreamParameters(isMainStream);
                if (parameters == null) {
                    continue;
                }
                String userId = local.userId;

                // First-sent delay is measured from the unmute request recorded in onPublish or in
                // the attribute acknowledgement.
                if (local.audioFirstSentTime > 0) {
                    HiEventTime eventTime = parameters.getEventTiming(HiCloudEvent.UN_MUTE_AUDIO);
                    if (eventTime != null) {
                        long duration = local.audioFirstSentTime - eventTime.requestTime;
                        logReportEvent(parameters.getPublishId(), "-1", "7", duration, isMainStream, -1, -1, false, false);
                    } else {
                        HiCloudLog.w("HiCloudService", "no audio request time recorded");
                    }
                }
                if (local.videoFirstSentTime > 0) {
                    HiEventTime eventTime = parameters.getEventTiming(HiCloudEvent.UN_MUTE_VIDEO);
                    if (eventTime != null) {
                        long duration = local.videoFirstSentTime - eventTime.requestTime;
                        logReportEvent(parameters.getPublishId(), "-1", "7", duration, isMainStream, parameters.getVideoLayers().size(),
                                parameters.getPublishLayerIndex(), true, false);
                    } else {
                        HiCloudLog.w("HiCloudService", "no video request time recorded");
                    }
                }

                // Upload quality is tracked only while video is published. A change is sent to the
                // server and reported to the app.
                if (parameters.getPublishLayerIndex() >= 0 && !parameters.getLocalVideoMuteStatus()) {
                    if (parameters.setNetQualityLocal(local.quality)) {
                        HiCloudLog.d("HiCloudService", "onStatistics upload weak:" + parameters.isLocalQualityWeak() + " for " + isMainStream);
                        signalingClient.updateNetStatus(getLocalUserId(), parameters.getPublishId(), true);
                        onStreamNetQuality(userId, isMainStream, true, local.quality);
                    }
                }
            }

            // remote part
            for (HiCloudRTCStats.HiCloudRTCRemoteStatistics remote : stats.remoteStatistics) {
                boolean isMainStream;
                if (remote.streamType == HiCloudRTCBase.VideoStreamType.Main) {
                    isMainStream = true;
                } else {
                    isMainStream = false;
                }
                HiCloudStreamParameters parameters = findUserStreamParameters(remote.userId, isMainStream);
                // Download quality is skipped while the publisher reports weak upload or video is
                // muted.
                if (parameters == null || parameters.isRemoteQualityWeak() || parameters.isVideoMute() || parameters.getLocalVideoMuteStatus()) {
                    continue;
                }
                String userId = remote.userId;
                if (parameters.setNetQualityLocal(remote.quality)) {
                    HiCloudLog.d("HiCloudService", "onStatistics download weak:" + parameters.isLocalQualityWeak() + " for " + remote.userId
                            + ",isMain:" + isMainStream + ",remote.quality:" + remote.quality + ",res:" + remote.width + "x" + remote.height + "@fps " + remote.receiveFps + ",videoBitrate:" + remote.videoBitrate);
                    onStreamNetQuality(userId, isMainStream, false, remote.quality);
                }
            }
        });
    }

    @Override
    public void onSimpleAudioStatsReport(String userId, boolean isMain, double audiolevel) {
        // Handles one user's level per call, main stream only. It updates every user's speaking
        // state and reports volumes and the active speaker.
        if (!serviceThread.isCurrent()) {
            serviceThread.postRunnable(() -> onSimpleAudioStatsReport(userId, isMain, audiolevel));
            return;
        }
        HiCloudLog.v("HiCloudService", "onSimpleAudioStatsReport " + userId + ",isMain:" + isMain + ",volume:" + audiolevel);
        if (!isRoomEntered()) {
            // lost room
            return;
        }
        if (!isMain) {
            return;
        }

        // Report interval in milliseconds from "m_svi". Each call adds it to the continue or mute
        // times.
        int simpleAudioStatsInterval = HiCloudConfiguration.sharedInstance().getIntegerParameter("m_svi");
        List<HiCloudRTCBase.AudioVolumeInfo> audioVolumeInfos = new ArrayList<>();
        String inspireUserId = "";
        String maxTimeInspireUserId = "";
        int maxAudioContinueTime = 0;
        int notMuteSum = 0;
        boolean hasInspired = false;
        // maps the audio level (in steps of 1000) to a volume step
        int[] audioLevelHelper = new int[]{0, 1, 2, 3, 4, 4, 5, 5, 5, 5, 6, 6, 6, 6, 6, 7, 7, 7, 7, 8, 8, 8, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9};

        // Every entry is first flagged as not reported, then the flag is cleared for the user in
        // this call.
        for (Map.Entry<String, AudioInspireInfo> stringAudioInspireInfoEntry : audioInspireInfoMap.entrySet()) {
            String key = stringAudioInspireInfoEntry.getKey();
            if (audioInspireInfoMap.containsKey(key)) {
                AudioInspireInfo audioInspireInfo = audioInspireInfoMap.get(key);
                audioInspireInfo.isExit = true;
            }
        }
        if (TextUtils.equals(userId, getLocalUserId())) {
            HiCloudRTCBase.AudioVolumeInfo audioVolumeInfo = new HiCloudRTCBase.AudioVolumeInfo();
            audioVolumeInfo.userId = userId;
            // The level is scaled by 32767 and divided by 1000 to index the table, clamped to its
            // range. For example, 0.5 gives index 16. Below index 1, volume is the scaled level
            // divided by 100, so 0.02 gives 6.
            int adjustedIndex = (int) Math.floor((32767 * audiolevel) / 1000);
            if (adjustedIndex >= audioLevelHelper.length) {
                adjustedIndex = audioLevelHelper.length - 1;
            } else if (adjustedIndex < 0) {
                adjustedIndex = 0;
            }
            if (adjustedIndex < 1) {
                audioVolumeInfo.volume = (int) Math.floor((32767 * audiolevel) / 100);
            } else {
                audioVolumeInfo.volume = audioLevelHelper[adjustedIndex] * 10;
            }
            audioVolumeInfos.add(audioVolumeInfo);

            if (!audioInspireInfoMap.containsKey(audioVolumeInfo.userId)) {
                audioInspireInfoMap.put(audioVolumeInfo.userId, new AudioInspireInfo());
            }
            AudioInspireInfo audioInspireInfo = audioInspireInfoMap.get(audioVolumeInfo.userId);
            if (audioInspireInfo != null) {
                audioInspireInfo.isExit = false;
                // Above 8, time counts as speaking. Quieter time counts as silence, but extends a
                // speaking run that has started.
                if (audioVolumeInfo.volume > 8) {
                    audioInspireInfo.audioContinueTime += simpleAudioStatsInterval;
                    audioInspireInfo.audioMuteTime = 0;
                } else {
                    audioInspireInfo.audioMuteTime += simpleAudioStatsInterval;
                    if (audioInspireInfo.audioContinueTime > 0) {
                        audioInspireInfo.audioContinueTime += simpleAudioStatsInterval;
                    }
                }
                // A speaker stays active until more than 1500 ms of silence. A non-speaker's run
                // is reset after the same gap.
                if (audioInspireInfo.isInspired) {
                    if (audioInspireInfo.audioMuteTime > 1500) {
                        audioInspireInfo.isInspired = false;
                        audioInspireInfo.audioMuteTime = 0;
                        audioInspireInfo.audioContinueTime = 0;
                        HiCloudLog.d("HiCloudService", "uninspire user:" + audioVolumeInfo.userId);
                    } else {
                        inspireUserId = audioVolumeInfo.userId;
                        hasInspired = true;
                    }
                } else {
                    if (audioInspireInfo.audioMuteTime > 1500) {
                        audioInspireInfo.audioContinueTime = 0;
                    }
                }
                if (audioInspireInfo.audioContinueTime > maxAudioContinueTime) {
                    maxAudioContinueTime = audioInspireInfo.audioContinueTime;
                    maxTimeInspireUserId = audioVolumeInfo.userId;
                }
            }
        } else {
            HiCloudRTCBase.AudioVolumeInfo audioVolumeInfo = new HiCloudRTCBase.AudioVolumeInfo();
            audioVolumeInfo.userId = userId;

            int adjustedIndex = (int) Math.floor((32767 * audiolevel) / 1000);
            if (adjustedIndex >= audioLevelHelper.length) {
                adjustedIndex = audioLevelHelper.length - 1;
            } else if (adjustedIndex < 0) {
                adjustedIndex = 0;
            }
            if (adjustedIndex < 1) {
                audioVolumeInfo.volume = (int) Math.floor((32767 * audiolevel) / 100);
            } else {
                audioVolumeInfo.volume = audioLevelHelper[adjustedIndex] * 10;
            }

            // Only remote volumes are added to the total.
            notMuteSum += audioVolumeInfo.volume;

            audioVolumeInfos.add(audioVolumeInfo);
            if (!audioInspireInfoMap.containsKey(audioVolumeInfo.userId)) {
                audioInspireInfoMap.put(audioVolumeInfo.userId, new AudioInspireInfo());
            }
            AudioInspireInfo audioInspireInfo = audioInspireInfoMap.get(audioVolumeInfo.userId);
            if (audioInspireInfo != null) {
                audioInspireInfo.isExit = false;
                if (audioVolumeInfo.volume > 8) {
                    audioInspireInfo.audioContinueTime += simpleAudioStatsInterval;
                    audioInspireInfo.audioMuteTime = 0;
                } else {
                    audioInspireInfo.audioMuteTime += simpleAudioStatsInterval;
                    if (audioInspireInfo.audioContinueTime > 0) {
                        audioInspireInfo.audioContinueTime += simpleAudioStatsInterval;
                    }
                }
                if (audioInspireInfo.isInspired) {
                    if (audioInspireInfo.audioMuteTime > 1500) {
                        audioInspireInfo.isInspired = false;
                        audioInspireInfo.audioMuteTime = 0;
                        audioInspireInfo.audioContinueTime = 0;
                        HiCloudLog.d("HiCloudService", "uninspire user:" + audioVolumeInfo.userId);
                    } else {
                        inspireUserId = audioVolumeInfo.userId;
                        hasInspired = true;
                    }
                } else {
                    if (audioInspireInfo.audioMuteTime > 1500) {
                        audioInspireInfo.audioContinueTime = 0;
                    }
                }
                if (audioInspireInfo.audioContinueTime > maxAudioContinueTime) {
                    maxAudioContinueTime = audioInspireInfo.audioContinueTime;
                    maxTimeInspireUserId = audioVolumeInfo.userId;
                }

            }
        }

        // Users not reported for more than 1500 ms' worth of intervals are removed. For example,
        // with 300 ms intervals an entry goes after 6 missed calls.
        Iterator<Map.Entry<String, AudioInspireInfo>> iterator = audioInspireInfoMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, AudioInspireInfo> stringAudioInspireInfoEntry = iterator.next();

            if (stringAudioInspireInfoEntry.getValue().isExit) {
                stringAudioInspireInfoEntry.getValue().unReportTimes++;
            } else {
                stringAudioInspireInfoEntry.getValue().unReportTimes = 0;
            }

            if (stringAudioInspireInfoEntry.getValue().unReportTimes * simpleAudioStatsInterval > 1500) {
                iterator.remove();
                continue;
            }
            // An existing active speaker is carried forward when this call found none.
            if (!hasInspired && stringAudioInspireInfoEntry.getValue().isInspired) {
                inspireUserId = stringAudioInspireInfoEntry.getKey();
                hasInspired = true;
            }

        }

        if (!hasInspired) {
            // With no active speaker, a run longer than 2000 ms makes that user active. For
            // example, at 300 ms intervals seven loud reports give 2100.
            if (maxAudioContinueTime > 2000) {
                inspireUserId = maxTimeInspireUserId;

                if (audioInspireInfoMap.containsKey(inspireUserId)) {
                    audioInspireInfoMap.get(inspireUserId).audioContinueTime = 0;
                    audioInspireInfoMap.get(inspireUserId).audioMuteTime = 0;
                    audioInspireInfoMap.get(inspireUserId).isInspired = true;
                }
                HiCloudLog.d("HiCloudService", "inspire user:" + inspireUserId);
            }
        }
        reportUserVolume(audioVolumeInfos, notMuteSum, inspireUserId);
    }

    private void clearInspired(String userId) {
        // Only an active speaker is cleared, and an empty report is sent so the app drops the
        // highlight.
        AudioInspireInfo audioInfo = audioInspireInfoMap.get(userId);
        if (null != audioInfo && audioInfo.isInspired) {
            audioInfo.isInspired = false;
            audioInfo.audioMuteTime = 0;
            audioInfo.audioContinueTime = 0;
            reportUserVolume(new ArrayList<>(), 0, "");
        }
    }

    private void reportUserVolume(List<HiCloudRTCBase.AudioVolumeInfo> list, int totalVolume, String inspiredUserId) {
        // The list, total volume and active speaker id go to the handler if one is registered.
        HiCloudRTCEventHandler eventHandler = this.eventHandler;
        if (eventHandler != null) {
            eventHandler.onUserAudioVolume(list, totalVolume, inspiredUserId);
        }
    }

    private void notifyLocalUserSpeaking(byte[] inputBuf, int len, int bytesNumPerSampleAtCardinality) {
        // Detects speech while the local mic is muted. When unmuted, the state is reset and the
        // one-shot notification re-armed.
        final int[] AUDIO_LEVELS_8bit = new int[]{0, 1, 2, 3, 4, 4, 5, 5, 5, 5, 6, 6, 6, 6, 6, 7, 7, 7, 7, 8, 8, 8, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9,
                9};

        int audioLevel = 0;
        int volume = 0;
        HiCloudStreamParameters localParam = findLocalStreamParameters(true);
        if (localParam == null) return;
        boolean muteLocalAudio = localParam.getLocalAudioMuteStatus();
        if (!muteLocalAudio) {
            localUserAudioInfo.audioMuteStartTime = 0;
            localUserAudioInfo.audioUpdateTime = 0;
            localUserAudioInfo.audioSpeakStartTime = 0;
            localUserAudioInfo.audioSpeakingTime = 0;
            enableNotifyLocalUserSpeaking = true;
        } else {
            // Two-byte and four-byte samples are supported. Other sizes return without touching
            // the timers.
            if (bytesNumPerSampleAtCardinality == 2) {
                audioLevel = (int) (Utils.maxAbsValueW16(inputBuf, len));
            } else if (bytesNumPerSampleAtCardinality == 4) {
                audioLevel = Utils.maxAbsValueW32(inputBuf, len);
            } else {
                return;
            }
            // The integer level is divided by 1000 to index the table, clamped to its range. For
            // example, a peak of 5000 gives index 5. Below index 1 the level divided by 100 is
            // used.
            int idx = (int) (Math.floor(audioLevel / 1000));
            if (idx >= AUDIO_LEVELS_8bit.length) {
                idx = AUDIO_LEVELS_8bit.length - 1;
            } else if (idx < 0) {
                idx = 0;
            }

            if (idx < 1) {
                volume = (int) (Math.floor(audioLevel / 100));
            } else {
                volume = AUDIO_LEVELS_8bit[idx] * 10;
            }
        }
        long now = SystemClock.uptimeMillis();
        localUserAudioInfo.audioUpdateTime = now;


        // Detect the local user talking while the mic is muted
        if (muteLocalAudio && enableNotifyLocalUserSpeaking) {
            // Above 10, the call counts as speech. Silence up to 1500 ms keeps the speech window
            // open, and longer silence resets it.
            if (volume > 10) {
                if (localUserAudioInfo.audioSpeakStartTime == 0) {
                    localUserAudioInfo.audioSpeakStartTime = now;
                }
                localUserAudioInfo.audioSpeakingTime = now;
                localUserAudioInfo.audioMuteStartTime = 0;
            } else {
                if (localUserAudioInfo.audioMuteStartTime == 0) {
                    localUserAudioInfo.audioMuteStartTime = now;
                }

                if (now - localUserAudioInfo.audioMuteStartTime > 1500L) {
                    localUserAudioInfo.audioMuteStartTime = 0;
                    localUserAudioInfo.audioSpeakStartTime = 0;
                    localUserAudioInfo.audioSpeakingTime = 0;
                } else if (localUserAudioInfo.audioSpeakStartTime > 0) {
                    localUserAudioInfo.audioSpeakingTime = now;
                }
            }
            // More than 2000 ms of speech fires the notification once and disarms it until unmute
            // or enterRoom.
            if ((localUserAudioInfo.audioSpeakingTime - localUserAudioInfo.audioSpeakStartTime) > 2000L
                    && eventHandler != null) {
                enableNotifyLocalUserSpeaking = false;
                HiCloudLog.d("HiCloudService", "local user is speaking when the mic muted");
                eventHandler.onLocalUserSpeaking();
            }
        }


    }


    private void localMediaStart(@NonNull HiCloudStreamParameters param) {
        // Publishes when there is no publication or one is being torn down and some media is
        // unmuted; otherwise the attributes are updated.
        HiCloudLog.d("HiCloudService", "localMediaStart:label:" + param.getLabel() + ",streamId:" + param.getPublishId() + ", isMain:" + param.isMainStream());
        if (TextUtils.isEmpty(param.getPublishId()) || param.getSigState() == HiCloudStreamState.Sig.DISCONNECTING) {
            boolean muteVideo = param.getLocalVideoMuteStatus();
            boolean muteAudio = param.getLocalAudioMuteStatus();
            if ((!muteVideo || !muteAudio) && needConnecting(param)) {  // at least one of audio or video is unmuted
                startPublish(param);
            }
        } else {
            boolean muteVideo = param.getLocalVideoMuteStatus();
            boolean muteAudio = param.getLocalAudioMuteStatus();
            updateStreamAttributes(param, muteAudio, muteVideo, true);
        }
    }

    private void localMediaStop(@NonNull HiCloudStreamParameters param) {
        // While either media is still started, the publication stays and only its attributes
        // change. Otherwise it is unpublished.
        String label = param.getLabel();
        HiCloudLog.d("HiCloudService", "localMediaStop:label:" + label + ",streamId:" + param.getPublishId() + ", isMain:" + param.isMainStream());
        if (param.isAudioStarted() || param.isVideoStarted()) {
            boolean muteVideo = param.getLocalVideoMuteStatus();
            boolean muteAudio = param.getLocalAudioMuteStatus();
            updateStreamAttributes(param, muteAudio, muteVideo, true);
        } else {
            unPublish(label);
        }
    }

    public void setCameraSwitching(boolean switching) {
        // Also called from switchCameraInternal and cleared in onFirstFrameAvailable.
        HiCloudLog.d("HiCloudService", "setCameraSwitching " + switching);
        cameraSwitching = switching;
    }

    private void processCameraError(String errorDescription) {
        // The app is told the camera disconnected, then the main preview and publication are
        // stopped.
        serviceThread.postRunnable(() -> {
            HiCloudRTCEventHandler eventHandler = this.eventHandler;
            if (eventHandler != null) {
                eventHandler.onDeviceChange(null, HiCloudRTCBase.DeviceType.Camera, HiCloudRTCBase.DeviceState.Disconnect);
            }

            logReportLocalStreamError(true, "2", LogReportConst.ErrorCode.CAPTURER.key(), errorDescription);

            stopLocalPreviewInternal(true);
            unPublishLocalVideoInternal(true);
        });
    }


    @Override
    public void onCameraError(String errorDescription) {
        HiCloudLog.e("HiCloudService", "onCameraError:" + errorDescription);
        // Same handling as a disconnect.
        processCameraError(errorDescription);
    }

    @Override
    public void onCameraDisconnected() {
        HiCloudLog.e("HiCloudService", "onCameraDisconnected");
        processCameraError("disconnected");
    }

    @Override
    public void onCameraFreezed(String errorDescription) {

    }

    @Override
    public void onCameraOpening(String cameraName) {
        HiCloudLog.d("HiCloudService", "onCameraOpening" + cameraName);
    }

    @Override
    public void onFirstFrameAvailable() {
        HiCloudLog.i("HiCloudService", "onFirstFrameAvailable");
        // The first frame after a switch applies the stored mirror.
        serviceThread.postRunnable(() -> {
            if (cameraSwitching) {
                cameraSwitching = false;
                HiCloudStreamParameters param = findLocalStreamParameters(true);
                if (param != null) {
                    peerConnectionManager.setLocalViewMirror(true, param.isRenderMirror());
                } else {
                    HiCloudLog.e("HiCloudService", "onFirstFrameAvailable Unable to find streamParameters");
                }
            }
            HiCloudLog.d("HiCloudService", "onFirstFrameAvailable done");
        });
    }

    @Override
    public void onCameraClosed() {
        HiCloudLog.i("HiCloudService", "onCameraClosed");
        // Reported directly on the caller's thread.
        HiCloudRTCEventHandler eventHandler = this.eventHandler;
        if (eventHandler != null) {
            eventHandler.onDeviceChange(null, HiCloudRTCBase.DeviceType.Camera, HiCloudRTCBase.DeviceState.Close);
        }
    }

    @Override
    public void onWebRtcAudioRecordInitError(boolean isMainStream, String errorMessage) {
        if (!serviceThread.isCurrent()) {
            serviceThread.postRunnable(() -> onWebRtcAudioRecordInitError(isMainStream, errorMessage));
            return;
        }

        HiCloudLog.e("HiCloudService", "onWebRtcAudioRecordInitError: " + errorMessage);
        String description = "unauthorized";
        // A failure with permission granted, or on the sub stream with projection enabled, counts
        // as the mic being occupied. Otherwise it counts as unauthorized.
        if ((isMainStream && PermissionUtil.hasPermission(Manifest.permission.RECORD_AUDIO))
                || (!isMainStream && projectionManager.enabled())) {
            reportError(HiCloudRTCCode.HiCloudRTCErrorCode.ERR_MIC_OCCUPY, errorMessage);
            description = "occupy";
        } else {
            reportError(HiCloudRTCCode.HiCloudRTCErrorCode.ERR_MIC_NOT_AUTHORIZED, errorMessage);
        }

        logReportLocalStreamError(isMainStream, "1", LogReportConst.ErrorCode.CAPTURER.key(), description);
    }

    @Override
    public void onWebRtcAudioRecordStartError(boolean isMainStream, AudioRecordStartErrorCode errorCode, String errorMessage) {
        if (!serviceThread.isCurrent()) {
            serviceThread.postRunnable(() -> onWebRtcAudioRecordStartError(isMainStream, errorCode, errorMessage));
            return;
        }

        HiCloudLog.e("HiCloudService", "onWebRtcAudioRecordStartError: " + errorCode + ". " + errorMessage);
        // Reported, not stopped: the capture state is unchanged.
        reportError(HiCloudRTCCode.HiCloudRTCErrorCode.ERR_MIC_START_FAIL, errorMessage);

        logReportLocalStreamError(isMainStream, "1", LogReportConst.ErrorCode.CAPTURER.key(), "start fail");
    }

    @Override
    public void onWebRtcAudioRecordError(boolean isMainStream, String errorMessage) {
        if (!serviceThread.isCurrent()) {
            serviceThread.postRunnable(() -> onWebRtcAudioRecordError(isMainStream, errorMessage));
            return;
        }

        HiCloudLog.e("HiCloudService", "onWebRtcAudioRecordError: " + errorMessage);
        // A read failure also stops that stream's local audio.
        reportError(HiCloudRTCCode.HiCloudRTCErrorCode.ERR_MIC_READ_FAIL, errorMessage);

        stopLocalAudioInternal(isMainStream);
        logReportLocalStreamError(isMainStream, "1", LogReportConst.ErrorCode.CAPTURER.key(), "read fail");
    }

    @Override
    public void onWebRtcAudioTrackInitError(String errorMessage) {
        // Playback errors are only reported, each with its own code.
        serviceThread.postRunnable(
                () -> reportError(HiCloudRTCCode.HiCloudRTCErrorCode.ERR_SPEAKER_START_FAIL, errorMessage));
    }

    @Override
    public void onWebRtcAudioTrackStartError(AudioTrackStartErrorCode errorCode, String errorMessage) {
        serviceThread.postRunnable(() -> {
            HiCloudLog.e("HiCloudService", "onWebRtcAudioTrackStartError: " + errorCode
                    + ". " + errorMessage);
            reportError(HiCloudRTCCode.HiCloudRTCErrorCode.ERR_SPEAKER_START_FAIL, errorMessage);
        });
    }

    @Override
    public void onWebRtcAudioTrackError(String errorMessage) {
        serviceThread.postRunnable(() -> reportError(HiCloudRTCCode.HiCloudRTCErrorCode.ERR_SPEAKER_PLAY_FAIL, errorMessage));
    }


    private void checkEfbControl() {

        // Runs repeatedly. Once stopped, the latch is cleared and the loop ends without reposting.
        if (!efbCheckStarted) {
            isMuteLocalAudioChecked = false;
            return;
        }
        // Outside a room or while paused, nothing is queried, but the loop keeps rescheduling.
        if (isRoomEntered() && efbNeedCheck) {
            boolean howling = peerConnectionManager.getEfbControlResult();

            // A positive result is reported once until the latch is cleared.
            if (howling && !isMuteLocalAudioChecked) {
                HiCloudLog.e("HiCloudService", "mute localaudio for efb control");
                HiCloudRTCEventHandler eventHandler = this.eventHandler;
                if (eventHandler != null) {
                    eventHandler.onAudioHowling();
                }
                isMuteLocalAudioChecked = true;
            }
        }
        // Begin next check
        serviceThread.postRunnableDelayed(this::checkEfbControl, checkEfbControlInterval);
    }

    // Starts the periodic efb control check with the given interval
    private void startCheckEfbControl(int intervalMs) {
        // Ignored when already running or the interval is not positive.
        if (efbCheckStarted || intervalMs <= 0) {
            return;
        }
        checkEfbControlInterval = intervalMs;
        isMuteLocalAudioChecked = false;
        efbCheckStarted = true;
        efbNeedCheck = true;
        serviceThread.postRunnable(this::checkEfbControl);
    }

    private void stopCheckEfbControl() {
        // Only clears the flag. The next scheduled run sees it and stops.
        efbCheckStarted = false;
        HiCloudLog.d("HiCloudService", "stopCheckEfbControl done");
    }

    @Override
    public void startRecorder(String userId, boolean isMainStream, String recordPath, int quality) {
        serviceThread.postRunnable(() -> {
            HiCloudLog.d("HiCloudService", "startRecorder:" + userId + ",mainStream:" + isMainStream + ",recordPath:" + recordPath + ",quality:" + quality);
            // A missing path or stream reports a start failure and logs which one was missing.
            HiCloudStreamParameters param = findUserStreamParameters(userId, isMainStream);
            if (TextUtils.isEmpty(recordPath) || param == null) {
                reportError(HiCloudRTCCode.HiCloudRTCErrorCode.ERR_STREAM_RECORDING_START_FAILED, "bad parameters");
                if (param == null) {
                    HiCloudLog.w("HiCloudService", "no" + (isMainStream ? " main " : " sub ") + "stream for " + userId + " to record");
                } else {
                    HiCloudLog.w("HiCloudService", "no available path to record stream");
                }
                return;
            }

            peerConnectionManager.startRecorder(param.getLabel(), recordPath, quality);
        });
    }

    @Override
    public void stopRecorder(String userId, boolean isMainStream) {
        serviceThread.postRunnable(() -> {
            HiCloudLog.d("HiCloudService", "stopRecorder:" + userId + ",mainStream:" + isMainStream);
            // Unknown streams are ignored.
            HiCloudStreamParameters param = findUserStreamParameters(userId, isMainStream);
            if (param != null) {
                peerConnectionManager.stopRecorder(param.getLabel());
            }
        });
    }


    @Override
    public void startLocalSubAudio() {
        HiCloudLog.d("HiCloudService", "startLocalSubAudio");
        // The sub audio path shares startLocalAudioInternal.
        serviceThread.postRunnable(() -> startLocalAudioInternal(false));
    }

    @Override
    public void stopLocalSubAudio() {
        stopLocalAudioInternal(false);
    }

    private void startLocalAudioInternal(boolean isMainStream) {
        // Reposts itself. Unlike publishing, this needs only a non-idle room, so audio can start
        // while the connect is pending.
        if (!serviceThread.isCurrent()) {
            serviceThread.postRunnable(() -> startLocalAudioInternal(isMainStream));
            return;
        }
        HiCloudLog.d("HiCloudService", "startLocalAudioInternal:" + (isMainStream ? "main" : "sub"));
        if (isRoomIdle()) {
            reportWarning(HiCloudRTCCode.HiCloudRTCWarningCode.WARNING_ROOM_DISCONNECT, "please enter room before start local audio!");
            return;
        }
        // The record permission is checked only for the main stream without a custom source.
        if (isMainStream && !peerConnectionManager.isCustomizedAudioSource(isMainStream) &&
                !PermissionUtil.hasPermission(Manifest.permission.RECORD_AUDIO)) {
            reportError(HiCloudRTCCode.HiCloudRTCErrorCode.ERR_MIC_NOT_AUTHORIZED, "please apply audio recording right first!");
            return;
        }
        if (!hasPublishRight()) {
            reportError(HiCloudRTCCode.HiCloudRTCErrorCode.ERR_ROLE_UNAUTHORIZED, "no right to start audio for viewer");
            reportLocalAudioStatus(isMainStream, false);
            return;
        }
        HiCloudStreamParameters param = findOrCreateLocalStreamParameter(isMainStream);
        if (param.isAudioStarted()) {
            HiCloudLog.w("HiCloudService", "already startLocalAudioInternal:" + (isMainStream ? "main" : "sub"));
            return;
        }
        // Flags are set before localMediaStart, so the publish announces audio.
        param.setAudioStarted(true);
        param.setLocalAudioMuteStatus(false);
        changeAudioMode();
        // The main stream also starts the microphone and unmutes it.
        if (isMainStream) {
            audioManager.startMicrophone();
            peerConnectionManager.setMicMute(false, false);
        }

        HiCloudCapture audioCapture = cameraManager.getCapture(isMainStream);

        peerConnectionManager.startLocalAudio(true, audioCapture, isMainStream, param.getLabel());
        reportLocalAudioStatus(isMainStream, true);

        localMediaStart(param);
    }


    public void stopLocalAudioInternal(boolean isMainStream) {
        // Public and reposting. Audio is stopped and reported before localMediaStop decides
        // between an update and an unpublish.
        if (!serviceThread.isCurrent()) {
            serviceThread.postRunnable(() -> stopLocalAudioInternal(isMainStream));
            return;
        }
        HiCloudLog.d("HiCloudService", "stopLocalAudioInternal:" + (isMainStream ? "main" : "sub"));
        HiCloudStreamParameters param = findLocalStreamParameters(isMainStream);
        if (param != null) {
            peerConnectionManager.startLocalAudio(false, null, isMainStream, param.getLabel());
            param.setAudioStarted(false);
            param.setLocalAudioMuteStatus(true);
            reportLocalAudioStatus(isMainStream, false);
            localMediaStop(param);
        }
    }


    private void reportAudioRecordState(boolean isMainStream, boolean isSartStatus) {
        // Forwards start or stop per stream to the handler.
        HiCloudRTCEventHandler eventHandler = this.eventHandler;
        if (null != eventHandler) {
            if (isSartStatus) {
                eventHandler.onAudioRecordStart(isMainStream);
            } else {
                eventHandler.onAudioRecordStop(isMainStream);
            }
        }
    }


    @Override
    public void onWebRtcAudioRecordStart(boolean isMainStream, int sampleRate, int channelCount) {
        // Reposts itself, then reports the start.
        if (!serviceThread.isCurrent()) {
            serviceThread.postRunnable(() -> onWebRtcAudioRecordStart(isMainStream, sampleRate, channelCount));
            return;
        }

        reportAudioRecordState(isMainStream, true);

        HiCloudLog.d("HiCloudService", "onWebRtcAudioRecordStart, main:" + isMainStream + ", sampleRate:" + sampleRate + ",channels:" + channelCount);
    }


    @Override
    public void onWebRtcAudioRecordStop(boolean isMainStream) {
        HiCloudLog.d("HiCloudService", "onWebRtcAudioRecordStop, main:" + isMainStream);

        // A role without publish right stops local audio when recording stops.
        serviceThread.postRunnable(() -> {
            reportAudioRecordState(isMainStream, false);
            if (!hasPublishRight()) {
                if (isMainStream) {
                    stopLocalAudio();
                } else {
                    stopLocalSubAudio();
                }
            }
        });
    }

    @Override
    public void onChanged(String key, Object pre, Object now) {
        // Only logs the change. The keys are read again when used.
        HiCloudLog.d("HiCloudService", "onChanged:" + key + " " + pre + "->" + now);
    }
}
