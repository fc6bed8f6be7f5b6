package com.bradalor.hailianphone.video;

import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.ImageReader;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.documentfile.provider.DocumentFile;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dalsanor.skywebrtc.MessUtils;
import com.dalsanor.skywebrtc.entity.BusiIMInfoBean;
import com.zalmevik.hirtc.android.kit.engine.HiCloudRTCBase;
import com.zalmevik.hirtc.android.kit.engine.HiCloudRTCCode;
import com.zalmevik.hirtc.android.kit.engine.HiCloudRTCStats;
import com.zalmevik.hirtc.android.kit.engine.IHiCloudRTCEngine;
import com.bradalor.hailianphone.JhkManager;
import com.bradalor.hailianphone.PhoneManager;
import com.bradalor.hailianphone.PhonePreferences;
import com.bradalor.hailianphone.R;
import com.bradalor.hailianphone.UIThreadDispatcher;
import com.bradalor.hailianphone.activities.PhoneActivity;
import com.bradalor.hailianphone.cache.ContextUtil;
import com.bradalor.hailianphone.common.GlobalVariable;
import com.bradalor.hailianphone.face.CameraGridViewAdpter;
import com.bradalor.hailianphone.face.FaceSoundUtils;
import com.bradalor.hailianphone.im.FileSaveUtil;
import com.bradalor.hailianphone.objectbox.CarBlackEntity;
import com.bradalor.hailianphone.objectbox.CarScanEntity;
import com.bradalor.hailianphone.objectbox.FaceBlackEntity;
import com.bradalor.hailianphone.objectbox.FaceCompareEntity;
import com.bradalor.hailianphone.objectbox.ObjectBoxManager;
import com.bradalor.hailianphone.socket.ISocketMessage;
import com.bradalor.hailianphone.socket.SocketManager;
import com.bradalor.hailianphone.ui.FloatKeyRelayLayout;
import com.bradalor.hailianphone.util.DataUtils;
import com.bradalor.hailianphone.util.DateUtils;
import com.bradalor.hailianphone.util.DialogUtil;
import com.bradalor.hailianphone.util.HelpUtils;
import com.bradalor.hailianphone.util.Logger;
import com.bradalor.hailianphone.util.MemUtils;
import com.bradalor.hailianphone.util.NamedThreadFactory;
import com.bradalor.hailianphone.util.RecognitionType;
import com.bradalor.hailianphone.util.RtmpUtils;
import com.bradalor.hailianphone.util.SPSettingUtils;
import com.bradalor.hailianphone.util.SPUtils;
import com.bradalor.hailianphone.util.UniMethodUtil;
import com.bradalor.hailianphone.util.Utils;
import com.bradalor.hmcttheme5.HmctAlertDialog;

import hisense.phone.kcp.KcpManager;
import hisense.phone.monitor.camera.CameraHolder;
import hisense.phone.monitor.camera.CameraListener;
import hisense.phone.monitor.camera.CameraPicListener;
import hisense.phone.monitor.configuration.AudioConfiguration;
import hisense.phone.monitor.configuration.CameraConfiguration;
import hisense.phone.monitor.configuration.VideoConfiguration;
import hisense.phone.monitor.entity.FileEntity;
import hisense.phone.monitor.entity.Watermark;
import hisense.phone.monitor.stream.packer.flv.FlvPacker;
import hisense.phone.monitor.stream.packer.rtmp.RtmpPacker;
import hisense.phone.monitor.stream.sender.local.IFileListener;
import hisense.phone.monitor.stream.sender.local.LocalSender;
import hisense.phone.monitor.stream.sender.rtmp.RtmpSender;
import hisense.phone.monitor.ui.CameraLivingView;
import hisense.phone.monitor.utils.BitmapUtil;
import hisense.phone.monitor.utils.CommonUtils;
import hisense.phone.monitor.utils.FileUtil;
import hisense.phone.monitor.utils.SopCastLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class BgVideoService extends Service {
    private static final String TAG = "BgVideoService";
    /**
     * Height divided by width of the chosen resolution, set by setResolution; for 720P it is
     * 720/1280 = 0.5625, and initLiveView multiplies the screen width by it to get the view
     * height.
     */
    private float ratio;
    /**
     * Defaults to 1280x720 ("720P") until checkResolution overrides them; setResolution also falls
     * back to these for any name it does not know.
     */
    private int resolutionHeight = 720;
    private int resolutionWidth = 1280;
    private String resolution = "720P";
    private Context context;
    /**
     * Camera view that captures, encodes, pushes and records; it is set to null in onDestroy,
     * which is why most methods and delayed runnables check it first.
     */
    private CameraLivingView mLFLiveView;
    public int screenWidth;
    public int screenHeight;
    private WindowManager windowManager;
    private View floatView;
    /**
     * True while the overlay is a 1x1 pixel window, so capture keeps running with nothing visible;
     * set by showFloatView and updateFloatView.
     */
    private boolean isSmallView = false;
    private FloatKeyRelayLayout keyLayout;
    private ImageButton btnBack;
    private TextView promptTv;
    /**
     * RTMP packer and sender used for streaming; the FLV packer and LocalSender below are the
     * local-recording pair that initSendAndRecord creates.
     */
    private RtmpPacker packer;
    private RtmpSender mRtmpSender;
    private FlvPacker flvRecordPacker;
    private LocalSender localSender;
    private boolean isSendAndRecord;
    private boolean isRecording;
    private boolean isTakePicing;
    /**
     * Set in onCreate and cleared in onDestroy, so instance() returns null whenever no service
     * object is alive.
     */
    private static BgVideoService instance;
    /**
     * Becomes true in onConnected and false on disconnect, publish failure or stopRtmpConnect;
     * updateRecordOperations reads it to decide whether to connect or disconnect.
     */
    public boolean isConnected;
    private TextView timeLenTv;
    private ImageButton rtmpStopIB;
    private int rtmpReconnect;
    /**
     * Counts camera-open retries, capped at 3 in onOpenFail; it is static because every retry
     * stops this service and starts a new instance, and the count must survive that restart.
     */
    private static int cameraCount;
    private int index;
    private AudioManager mAudioManager;
    /**
     * Camera type read from CheckTypeUtil in initContent; while it is -1, onOpenFail schedules no
     * retry.
     */
    private int type = -1;
    private GridView mGridView;
    private ImageButton lightIB;

    private boolean isFaceDialogShow;

    private boolean isFaceCompare;
    /**
     * Volatile so that a write from the UI thread is seen by the camera frame callback, which
     * reads it on every frame.
     */
    private volatile boolean isFaceRun;
    /**
     * True while no recognition mode is active; checkExistSubOp returns its negation and
     * setContent uses it to choose the prompt text.
     */
    private boolean isExitFace = true;
    private boolean isFaceCheck;
    private boolean isCarRecogn;
    private ArrayList<Bitmap> mFaceList = new ArrayList<Bitmap>();

    private View compareDlgView;
    private View carDlgView;

    private ImageView blackIv;
    private ImageView sourceIv;
    private TextView similarTv;
    private TextView nameTv;
    private TextView idTv;
    private TextView carNumTv;
    private TextView carTypeTv;
    private HmctAlertDialog compareDialog;
    private HmctAlertDialog carDialog;
    private CameraGridViewAdpter mGridViewAdpter;

    /**
     * State codes used by requestRecordStatus; setStateToGlobal and getStateFromGlobal translate
     * them to and from the GlobalVariable mode flags.
     */
    public static final int STAT_NONE = -1;
    public static final int STAT_PREVIEW = 0;
    public static final int STAT_RECORD = 1;
    public static final int STAT_BACKPASS = 2;
    public static final int STAT_BOTH = 3;

    private List<FaceBlackEntity> blackLists = new ArrayList<FaceBlackEntity>();

    ExecutorService faceCompExecutor;
    private int tone = 1;
    private boolean detectionSoundsStatus;
    private boolean alignmentSoundsStatus;
    private boolean vibrateSoundsStatus;
    private float similar;
    private String[] faceItems;
    /**
     * Start point for the recognition interval that onCameraFrame compares with
     * SPSettingUtils.getRecognTime; it holds the time this service object was built.
     */
    private long recogTime = System.currentTimeMillis();
    private List<FaceCompareEntity> compareLists = new ArrayList<FaceCompareEntity>();

    private List<CarBlackEntity> carBlackLists = new ArrayList<CarBlackEntity>();

    /**
     * Number of shots taken in the current takeOneShotPreviewPic burst, reset to 0 when the
     * configured count is reached.
     */
    private int count = 0;

    private String path;

    private int faceSimilarThreshold;
    private float[] targetFeatureArray;

    private TextView textZoom;
    private ImageButton lockIB;
    private boolean isLight = false;
    private SensorManager mSensorManager;
    /**
     * Last ambient light reading; it starts at 100 so that, without any sensor event, carCompare
     * stays above its threshold of 21 and does not switch the IR light on.
     */
    private float lux = 100;
    /**
     * Time of the last sensor-triggered enterCapsuleMode call; events within 10000 ms of it are
     * ignored.
     */
    private long capsuleTime = 0;
    /**
     * Makes the "minutes recorded" voice notice in refreshTimeLen fire at most once per service
     * instance.
     */
    private boolean isRecordNotify;
    List<Callable<FaceCompareEntity>> callList = new ArrayList<Callable<FaceCompareEntity>>();
    List<List<FaceBlackEntity>> splitList;
    /**
     * Makes the automatic end in refreshTimeLen fire at most once per service instance.
     */
    private boolean isRecordEnd;
    private TextView stopBtnTipTv;
    private boolean mNeedStop;
    /**
     * Set to true by onFinishStartPreview of the main file listener.
     */
    public boolean onFinishMp4Preview = false;
    //for flv
    private int capacityTime = 0;
    /**
     * Remaining recordable time text from HelpUtils.getRemainRecordTime, appended to the elapsed
     * time in timeLenTv.
     */
    private String recordTime = "";
    /**
     * Start time in ms of the current FLV fragment; reset when the timer starts and at each split.
     */
    private long flvFragmentTime = 0;
    /**
     * True from camera open in send-and-record mode until the first startRecordFile callback;
     * isInitingSendAndRecord exposes it.
     */
    private boolean mInitingSendAndRecord = false;
    /**
     * Mirrors the persisted "1"/"0" record setting that the mic button toggles.
     */
    private boolean openMic = true;
    private boolean firstCommand = true;
    /**
     * False until initContent has run once; onStartCommand passes it as needStateSolve, so the
     * first command only sets the mode flags, because the buttons that requestRecordStatus touches
     * do not exist yet, and initContent then builds everything from those flags.
     */
    private boolean mInitFinished = false;

    /**
     * Returns the live service or, after logging, null; callers must null-check the result.
     */
    public static BgVideoService instance() {
        if (null != instance) {
            return instance;
        }
        Log.v(TAG, "BgVideoService instance is null");
        return null;
    }
    /**
     * Registered in onCreate for the light sensor and the sensor with type id 33173000, and
     * unregistered in onDestroy.
     */
    private SensorEventListener mLightListener = new SensorEventListener() {

        @Override
        public void onSensorChanged(SensorEvent event) {
            if (event.sensor.getType() == Sensor.TYPE_LIGHT) {
                // The light sensor reports ambient light in its first value; only lux is updated
                // here.
                lux = event.values[0];
            }
            // For the sensor registered as freeFail, a first value of at least 1 triggers
            // enterCapsuleMode if the data-airbag setting is on and 10000 ms have passed since the
            // last trigger; events at 0 s, 4 s and 10 s trigger at 0 s and 10 s only.
            if (event.sensor.getType() == 33173000) {
                float[] values = event.values;
                if (values[0] >= 1 && System.currentTimeMillis() - capsuleTime >= 10000
                        && SPSettingUtils.getDataAirbag(ContextUtil.get())) {
                    capsuleTime = System.currentTimeMillis();
                    enterCapsuleMode();
                }

            }

        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };


    //*****************************new webrtc***********************

    private void startPushStream() {
        IHiCloudRTCEngine.sharedInstance(hisense.phone.monitor.utils.ContextUtil.get()).startLocalPreview(null);
        IHiCloudRTCEngine.sharedInstance(hisense.phone.monitor.utils.ContextUtil.get()).startLocalAudio();
        IHiCloudRTCEngine.sharedInstance(hisense.phone.monitor.utils.ContextUtil.get()).publishLocalVideo();
        CommonUtils.setWebrtcStatus(1);
        Log.i("appdemo", "BgVideoService startPushStream WebrtcStatus:" + CommonUtils.getWebrtcStatus());
        UIThreadDispatcher.dispatch(new Runnable() {
            @Override
            public void run() {
                if (mSenderListener != null){
                    Log.i("appdemo", "BgVideoService onConnected");
                    mSenderListener.onConnected();
                }
            }
        });
    }

    /**
     * Ids of remote users who sent "publishvoice"; only their audio is started again in
     * onUserAudioAvailable, and an id leaves the set on "unpublishvoice" or when the user goes
     * offline. Being a set, repeated requests keep one entry.
     */
    private HashSet<String> pushVoiceIdList = new HashSet<String>();
    /**
     * Registered with SocketManager in onCreate and removed in onDestroy; it handles monitor
     * signalling and RTC engine events and turns push failures into mSenderListener.onDisConnected
     * calls.
     */
    private ISocketMessage iSocketMessage = new ISocketMessage() {
        @Override
        public void didSig(BusiIMInfoBean busiIMInfoBean) {
            if (null != busiIMInfoBean) {
                if ("monitor".equals(busiIMInfoBean.getSig())){
                    if ("publishvoice".equals(busiIMInfoBean.getType())) {
                        // The request is acknowledged through the socket before the remote audio
                        // is started.
                        String json = MessUtils.generateMonitorAck(busiIMInfoBean.getRoomId(), busiIMInfoBean.getFromUserId(), "000000");
                        SocketManager.getInstance().send(json);
                        // An empty sender id is still acknowledged, but no audio is started or
                        // tracked for it.
                        if (!TextUtils.isEmpty(busiIMInfoBean.getFromUserId())) {
                            pushVoiceIdList.add(busiIMInfoBean.getFromUserId());
                            IHiCloudRTCEngine.sharedInstance(ContextUtil.get()).startRemoteAudio(busiIMInfoBean.getFromUserId());
                        }
                    } else if ("unpublishvoice".equals(busiIMInfoBean.getType())) {
                        if (!TextUtils.isEmpty(busiIMInfoBean.getFromUserId())) {
                            pushVoiceIdList.remove(busiIMInfoBean.getFromUserId());
                            IHiCloudRTCEngine.sharedInstance(ContextUtil.get()).stopRemoteAudio(busiIMInfoBean.getFromUserId());
                        }
                    }
                }
            }
        }

        @Override
        public void didMessageAck(BusiIMInfoBean busiIMInfoBean) {

        }

        @Override
        public void didLocalConnect(String code, String msg) {

        }

        @Override
        public void onError(HiCloudRTCCode.HiCloudRTCErrorCode hiCloudRTCErrorCode, String error) {
            Log.w("BgVideoService", "HiCloudRTCErrorCode :" + hiCloudRTCErrorCode + ",msg:" + error);
            // This error code is only logged; every other error counts as a lost stream, but only
            // while pushing.
            if (HiCloudRTCCode.HiCloudRTCErrorCode.ERR_NOT_ALLOWED_DYNAMIC_PARAM == hiCloudRTCErrorCode) {
                return;
            }
            // Status 1 is set only by startPushStream and reset to 0 by checkAndStopRtcPush, so
            // errors before pushing began or during teardown do not reach onDisConnected.
            if(CommonUtils.getWebrtcStatus() == 1) {
                if (mSenderListener != null){
                    Log.i("appdemo", "BgVideoService onDisConnected");
                    UIThreadDispatcher.dispatch(new Runnable() {
                        @Override
                        public void run() {
                            if (mSenderListener != null){
                                mSenderListener.onDisConnected();
                            }
                        }
                    });
                }
            }
        }

        @Override
        public void onEnterRoom(long l) {
            Log.i("BgVideoService", "onEnterRoom " + JhkManager.instance().getRoomStatus());
            // Pushing starts from this callback rather than directly after enterRoom, and only
            // when not already pushing and startRtmpConnect has put the room in MONITOR or
            // MONITOR_DISTRIBUTE.
            if (CommonUtils.getWebrtcStatus() == 0 && (JhkManager.RoomStatus.MONITOR == JhkManager.instance().getRoomStatus() ||
                    JhkManager.RoomStatus.MONITOR_DISTRIBUTE == JhkManager.instance().getRoomStatus())) {
                Log.i("BgVideoService", "onEnterRoom start push");
                startPushStream();
            }
        }

        @Override
        public void onExitRoom(int i) {
            Log.i("appdemo", "BgVideoService onExitRoom");
            // Leaving the room while pushing is reported to the sender listener as a disconnect on
            // the UI thread.
            if(CommonUtils.getWebrtcStatus() == 1) {
                Log.i("appdemo", "BgVideoService onExitRoom , stop push");
                UIThreadDispatcher.dispatch(new Runnable() {
                    @Override
                    public void run() {
                        if (mSenderListener != null){
                            Log.i("appdemo", "BgVideoService onDisConnected");
                            mSenderListener.onDisConnected();
                        }
                    }
                });
            }
        }

        @Override
        public void onUserJoin(String userId) {
            Log.i("appdemo", "BgVideoService onUserJoin:" + userId);
        }

        @Override
        public void onUserOffline(String userId, int reason) {
            Log.i("appdemo", "BgVideoService onUserOffline userId:" + userId + " " + GlobalVariable.ONLY_PREVIEW);
            if (pushVoiceIdList.contains(userId)) {
                pushVoiceIdList.remove(userId);
            }
        }

        @Override
        public void onUserAudioAvailable(String userId, boolean available) {
            Log.i("appdemo", "PhoneActivity onUserAudioAvailable available:" + available + " userId:" + userId + " contains:" + pushVoiceIdList.contains(userId));
            // When a user's audio becomes available again, it is resubscribed only for users who
            // had requested to publish voice.
            if (available) {
                if (pushVoiceIdList.contains(userId)) {
                    IHiCloudRTCEngine.sharedInstance(ContextUtil.get()).startRemoteAudio(userId);
                }
            }
        }

        @Override
        public void onLocalVideoAvailable(boolean b) {

        }

        @Override
        public void onUserAudioVolume(List<HiCloudRTCBase.AudioVolumeInfo> list, int i, String s) {

        }

        @Override
        public void onUserVideoAvailable(String s, boolean b, int i) {

        }

        @Override
        public void onUserStreamsStatus(List<HiCloudRTCBase.UserStreamStatus> list) {

        }

        @Override
        public void onConnectionLost() {
            Log.w("BgVideoService", "onConnectionLost ");
            // Same guard as onError: a lost connection counts as a disconnect only while pushing.
            if (CommonUtils.getWebrtcStatus() == 1) {
                if (mSenderListener != null){
                    Log.i("appdemo", "BgVideoService onDisConnected");
                    UIThreadDispatcher.dispatch(new Runnable() {
                        @Override
                        public void run() {
                            mSenderListener.onDisConnected();
                        }
                    });
                }
            }
        }

        @Override
        public void onConnectionRecovery() {

        }

        @Override
        public void onRTCStatistics(HiCloudRTCStats hiCloudRTCStats) {
            List<HiCloudRTCStats.HiCloudRTCLocalStatistics> localStatistics = hiCloudRTCStats.localStatistics;
        }
    };


//************************************new webrtc old rtmp*****************************

    private RtmpSender.OnSenderListener mSenderListener = new RtmpSender.OnSenderListener() {

        @Override
        public void onConnecting() {
            Log.v(TAG, "BgVideoService onConnecting ");
        }

        // Moves the mode flags forward on a successful connection and starts pushing in the way
        // the current mode needs.
        @Override
        public void onConnected() {
            isConnected = true;
            rtmpReconnect = 0;
            Log.v(TAG, "BgVideoService onConnected ");
            // Record-only becomes send-and-record and preview becomes monitor-only; in both cases
            // the existing capture just gets the RTMP packer started.
            if (GlobalVariable.ONLY_RECORD) {
                GlobalVariable.ONLY_RECORD = false;
                GlobalVariable.SEND_AND_RECORD = true;
                Log.v(TAG, "BgVideoService ONLY_RECORD mLFLiveView.startRtmp()");
                startRtmpPacker();
            } else if (GlobalVariable.ONLY_PREVIEW) {
                GlobalVariable.ONLY_PREVIEW = false;
                GlobalVariable.ONLY_MONITOR = true;
                Log.v(TAG, "BgVideoService ONLY_PREVIEW mLFLiveView.startRtmp()");
                startRtmpPacker();
            } else if (GlobalVariable.ONLY_MONITOR) {
                Log.v(TAG, "BgVideoService ONLY_MONITOR mInternalRtmpConnect=" + mInternalRtmpConnect);
                if (mInternalRtmpConnect) {
                    mInternalRtmpConnect = false;
                    startRtmpPacker();
                } else {
                    startFirstRtmp();
                }
            } else {
                // Send-and-record: an internal connect only starts the packer; otherwise the view
                // starts capture and push, with true when the local format setting is 1 (MP4).
                if (mInternalRtmpConnect) {
                    Log.d(TAG, "onConnected(both): no need start record.");
                    mInternalRtmpConnect = false;
                    startRtmpPacker();
                } else {
                    Log.v(TAG, "BgVideoService else mLFLiveView.startRtmp()");
                    if (SPSettingUtils.getLocalFormat(context) == 1) {
						mLFLiveView.start(true);
					} else {
						mLFLiveView.start(false);
					}
                }
            }
            // Resets the adaptive bitrate baseline to the configured maximum after every connect;
            // onNetGood and onNetBad step from here.
            mCurrentBps = mVideoConfiguration.maxBps;
            Log.d(TAG, "onConnected " + GlobalVariable.SEND_AND_RECORD);
            // The SIP success report goes out only when not in send-and-record; both tokens are
            // then cleared so a later connect cannot reuse them.
            if (!GlobalVariable.SEND_AND_RECORD) {
                SIPMessageUtil.checkSipMess(context, true, null, GlobalVariable.SIP_MESS_TOKEN);
            }
            GlobalVariable.SIP_MESS_DESID = null;
            GlobalVariable.SIP_MESS_TOKEN = null;
            setStatusPrompt();
        }

        // Record-only and preview just update flags and prompt; monitor-only reports failure and
        // stops the service; send-and-record falls back to record-only and stops the stream.
        @Override
        public void onDisConnected() {
            HelpUtils.speakText(context, "监控连接失败", HelpUtils.TTS_TYPE_CUSTOM);
            SopCastLog.i("SopCast", "BgVideoService onDisConnected ");
            if (GlobalVariable.ONLY_RECORD || GlobalVariable.ONLY_PREVIEW) {
                Log.v(TAG, "BgVideoService ONLY_RECORD:" + GlobalVariable.ONLY_RECORD + " :" + GlobalVariable.ONLY_RECORD);
            } else if (GlobalVariable.ONLY_MONITOR) {
                if (mLFLiveView != null) {
                    mLFLiveView.stop();
                }
                SIPMessageUtil.checkSipMess(context, false, SIPMessageUtil.CAUSE_FAIL_INTERNET, GlobalVariable.SIP_MESS_TOKEN);
                GlobalVariable.SIP_MESS_DESID = null;
                GlobalVariable.SIP_MESS_TOKEN = null;
                stopSelf();
            } else {
                if (GlobalVariable.SEND_AND_RECORD) {
                    GlobalVariable.SEND_AND_RECORD = false;
                    GlobalVariable.ONLY_RECORD = true;
                    // If pre-recording is already running (MP4 path), the local recording simply
                    // continues; otherwise local recording is started and the failure is logged as
                    // an operation.
                    if (!mLFLiveView.isPreRecording()) {
                        startMp4FlvLocalRecord();
                        Log.v(TAG, "BgVideoService onDisConnected isPreRecording");
                        DataUtils.recordOptLog(ContextUtil.get(), "普通摄录", "录像和监控", "在" + Utils.getDateTimeString() + "录像和监控时监控失败");
                    }

                    stopRtmpConnect();
                }
            }
            isConnected = false;
            setStatusPrompt();
        }

        // Unlike onDisConnected, a send-and-record publish failure always restarts local
        // recording, without checking pre-recording, before falling back to record-only.
        @Override
        public void onPublishFail() {
            SopCastLog.i("SopCast", "BgVideoService onPublishFail ");

            isConnected = false;
            rtmpReconnect = 0;
            HelpUtils.speakText(context, "推流失败", HelpUtils.TTS_TYPE_CUSTOM);
            Toast.makeText(context, "推流失败", Toast.LENGTH_SHORT).show();

            if (GlobalVariable.SEND_AND_RECORD) {
                GlobalVariable.SEND_AND_RECORD = false;
                GlobalVariable.ONLY_RECORD = true;
                startMp4FlvLocalRecord();
                setStatusPrompt();
                stopRtmpConnect();
                Logger.i(TAG, "BgVideoService onPublishFail GlobalVariable.SEND_AND_RECORD");
            } else if (GlobalVariable.ONLY_RECORD || GlobalVariable.ONLY_PREVIEW) {
                Logger.i(TAG, "BgVideoService onPublishFail GlobalVariable.ONLY_PREVIEW ONLY_RECORD");
            } else if (GlobalVariable.ONLY_MONITOR) {
                Logger.i(TAG, "BgVideoService onPublishFail GlobalVariableONLY_MONITOR");
                SIPMessageUtil.checkSipMess(context, false, SIPMessageUtil.CAUSE_FAIL_INTERNET, GlobalVariable.SIP_MESS_TOKEN);
                GlobalVariable.SIP_MESS_DESID = null;
                GlobalVariable.SIP_MESS_TOKEN = null;
                stopSelf();
            }
        }

        // Raises the bitrate by 50 up to the configured maximum; with a maximum of 2000, 1950
        // becomes 2000 but 1960 stays, because 2010 would exceed it. mCurrentBps changes only if
        // the view accepts the new value.
        @Override
        public void onNetGood() {
            if (mCurrentBps + 50 <= mVideoConfiguration.maxBps) {
                int bps = mCurrentBps + 50;
                if (mLFLiveView != null) {
                    boolean result = mLFLiveView.setVideoBps(bps);
                    if (result) {
                        mCurrentBps = bps;
                    }
                }
            }
        }

        // Lowers the bitrate by 100 down to the minimum of 400 set in initLiveView; 520 becomes
        // 420, while 480 stays because 380 is below the floor. The step down is twice the step up.
        @Override
        public void onNetBad() {
            if (mCurrentBps - 100 >= mVideoConfiguration.minBps) {
                int bps = mCurrentBps - 100;
                if (mLFLiveView != null) {
                    boolean result = mLFLiveView.setVideoBps(bps);
                    if (result) {
                        mCurrentBps = bps;
                    }
                }
            }
        }
    };
    /**
     * Built in initLiveView; its maxBps and minBps bound the adaptive bitrate above.
     */
    private VideoConfiguration mVideoConfiguration;
    private int mCurrentBps;
    /**
     * One-second timer created by refreshTimeLen and shut down by checkTimeRun(0); null means no
     * timer runs.
     */
    ScheduledExecutorService scheduler;
    /**
     * Attached to the overlay's root layout; Back is always consumed, and only when no
     * BackPassActivity exists does it close the overlay and ask to stop the service (a screen lock
     * can still refuse). Other keys return false so they pass through.
     */
    private FloatKeyRelayLayout.DispatchKeyEventListener mDispatchKeyEventListener = new FloatKeyRelayLayout.DispatchKeyEventListener() {
        @Override
        public boolean dispatchKeyEvent(KeyEvent event) {
            Log.v(TAG, "BgVideoService  dispatchKeyEvent " + event.getKeyCode());
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                if (null == BackPassActivity.instance()) {
                    dismissFloatView();
                    stopBgVideoService();
                    Log.v(TAG, "BgVideoService  KeyEvent press, BackPassActivity  is null ");
                } else {
                    Log.v(TAG, "BgVideoService  KeyEvent press, BackPassActivity  is not null");
                }
                return true;
            }
            return false;
        }
    };
    /**
     * Single-thread scheduler for a delayed stop of recording or of the service;
     * closeDelayScheduler cancels it.
     */
    ScheduledExecutorService delayScheduler;
    /**
     * One-shot scheduler that restarts FLV recording one second after a split in flvOpPart.
     */
    ScheduledExecutorService flvFragScheduler;
    private ImageButton mMicButton;
    private TextView mMicTextView;
    /**
     * Set by updateRecordOperations before it connects, so onConnected only starts the packer;
     * onConnected clears it.
     */
    private boolean mInternalRtmpConnect = false;
    private Handler mHandler;

    /**
     * Posts to the main thread, and only for camera API levels other than 2 reads the legacy zoom;
     * the label is zoom / 10 + 1, so zoom 25 shows "3X" and zoom 0 shows "1X". Returns at once
     * while textZoom is null.
     */
    public void onDaRemoteZoomChange(){
        if (textZoom == null) return;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (GlobalVariable.CAMERA_API_LEVEL != 2) {
                    Camera.Parameters cameraParameters = CameraHolder.instance().getCameraParameters();
                    if (cameraParameters == null) return;
                    int zoom = cameraParameters.getZoom();
                    Log.d("CameraHolder", "onDaRemoteZoomChange Zoom:" + zoom);
                    textZoom.setText((zoom / 10) + 1 + "X");
                }
            }
        });
    }

    /**
     * Start-only service: binding returns no interface.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Reads record_type and force_op, requests the matching STAT_* state, builds the UI on the
     * first command, and returns START_NOT_STICKY so the system does not restart the service after
     * killing it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.v(TAG, "BgVideoService onStartCommand, NeedStop: " + mNeedStop);
        int state = -1, type = -1;
        boolean force = false;
        if (null != intent) {
            state = intent.getIntExtra("record_type", -1);
            force = intent.getBooleanExtra("force_op", false);
            Log.d("xdebug", "onStartCommand with intent pkg:" + intent.getPackage());
        }
        Log.d("xdebug", "onStartCommand with"
                + "state:" + state + ";type:" + type + ";flags:" + flags + ";startId:" + startId + ";force:" + force);
        // preExit is false here, so a command for the mode already running is ignored instead of
        // dropping back to preview; send-and-record is also forced while an SOS is active.
        if (CheckTypeUtil.TYPE_ONLY_MONITOR == state) {
            requestRecordStatus(STAT_BACKPASS, mInitFinished, false, force);
        } else if (CheckTypeUtil.TYPE_ONLY_RECORD == state) {
            requestRecordStatus(STAT_RECORD, mInitFinished, false, force);
        } else if (CheckTypeUtil.TYPE_SEND_AND_RECORD == state) {
            requestRecordStatus(STAT_BOTH, mInitFinished, false, GlobalVariable.isSOS || force);
        } else if (CheckTypeUtil.TYPE_ONLY_PREVIEW == state) {
            requestRecordStatus(STAT_PREVIEW, mInitFinished, false, force);
        }

        // The UI is built after the flags are set so that initContent and initLiveView configure
        // the overlay, resolution and senders for the requested mode.
        if (!mInitFinished) {
            initContent();
            mInitFinished = true;
        }

        firstCommand = false;
        return START_NOT_STICKY;
    }

    /**
     * Runs once per service instance, before any onStartCommand: registers the socket listener,
     * selects the camera API, sets recording audio parameters, registers the sensors and caches
     * the screen size.
     */
    @Override
    public void onCreate() {
        firstCommand = true;
        SopCastLog.isOpen(true);
        Log.v(TAG, "BgVideoService onCreate()");
        SocketManager.getInstance().addSocketMessageListener(iSocketMessage);

        CommonUtils.setImpMark(hisense.phone.monitor.utils.ContextUtil.get(), false);
        CameraHolder.instance().setUseCameraApi(1, 0);

        context = this;
        instance = this;
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // These audio parameters are set back to 0 in onDestroy.
        mAudioManager.setParameters("duijiang_mode_active=1");
        mAudioManager.setParameters("audio_is_recording=1");
        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        Sensor mLightSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
        Sensor freeFail = mSensorManager.getDefaultSensor(33173000);
        // Both listeners are registered only when a light sensor exists; the other sensor is
        // registered inside the same check.
        if (mLightSensor != null) {
            mSensorManager.registerListener(mLightListener, mLightSensor, SensorManager.SENSOR_DELAY_GAME);
            mSensorManager.registerListener(mLightListener, freeFail, SensorManager.SENSOR_DELAY_GAME);
        }
        HelpUtils.opHeadset(context);

        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        // Main-looper handler used by onDaRemoteZoomChange to touch the zoom label from any
        // thread.
        mHandler = new Handler(getMainLooper());
    }

    /**
     * Builds the recognition dialogs, copies the local format into the library setting, inflates
     * the overlay and wires its buttons, shows the overlay, then picks the resolution and
     * configures the live view; checkResolution must run before initLiveView, which reads the
     * resolution fields.
     */
    private void initContent() {
        type = CheckTypeUtil.getCameraType();
        Log.v(TAG, "BgVideoService initContent() :" + screenWidth + " " + screenHeight);

        compareDigUI();
        carDigUI();
        Log.v(TAG, "BgVideoService initContent() UniversallyReceiver SPSettingUtils.getLocalFormat:" + SPSettingUtils.getLocalFormat(context));

        // The app setting (1 = MP4, otherwise FLV, as the file listeners' suffix choice shows) is
        // copied to the library so both sides use the same container.
        if (SPSettingUtils.getLocalFormat(context) == 1) {
            CommonUtils.setLocalFormat(context, 1);
        } else {
            CommonUtils.setLocalFormat(context, 0);
        }
        floatView = View.inflate(this, R.layout.monitor_floatview_mail, null);
        mLFLiveView = (CameraLivingView) floatView.findViewById(R.id.liveView);
        promptTv = (TextView) floatView.findViewById(R.id.tv_prompt);
        timeLenTv = (TextView) floatView.findViewById(R.id.tv_time_lenth);
        btnBack = (ImageButton) floatView.findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In preview, Back closes the back-pass screen and stops the service; in any other
                // mode it only shrinks the overlay to 1x1 and broadcasts the stop action, so
                // recording or streaming continues in the background.
                if (GlobalVariable.ONLY_PREVIEW) {
                    if (null != BackPassActivity.instance()) {
                        BackPassActivity.instance().finish();
                        BackPassActivity.instance().overridePendingTransition(0, 0);
                    }
                    stopBgVideoService();
                } else {
                    antiBlackChangeSmall();
                    Toast.makeText(context, "已转入后台", Toast.LENGTH_SHORT).show();
                }

            }
        });

        stopBtnTipTv = (TextView) floatView.findViewById(R.id.btn_tip);
        // The tip and the stop button icon start in their preview look (start back-pass) or their
        // running look (end).
        stopBtnTipTv.setVisibility(GlobalVariable.ONLY_PREVIEW ? View.VISIBLE : View.GONE);
        rtmpStopIB = (ImageButton) floatView.findViewById(R.id.btn_stop);
        rtmpStopIB.setBackgroundResource(GlobalVariable.ONLY_PREVIEW ? R.drawable.video_back_start : R.drawable.video_back_end);
        rtmpStopIB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Send-and-record offers the choice between stopping only the stream and exiting;
                // preview requests STAT_BACKPASS; any other mode asks for confirmation before
                // exiting.
                if (GlobalVariable.SEND_AND_RECORD) {
                    showSingleExitDlg(getApplicationContext());
                } else if (GlobalVariable.ONLY_PREVIEW) {
                    requestRecordStatus(STAT_BACKPASS); //open backpass
                } else {
                    showExitDialog();
                }

            }

        });


        mMicTextView = (TextView) floatView.findViewById(R.id.tv_mic);
        mMicButton = (ImageButton) floatView.findViewById(R.id.btn_mic);
        // The persisted value "1" means the mic is on; the button writes "1" or "0" back. Whether
        // the button can be pressed is decided by setStatusPrompt, which enables it only in
        // preview.
        boolean isRecordOpen = "1".equals(CommonUtils.getIsRecord(this));
        Logger.d(TAG, "isRecordOpen=" + isRecordOpen);
        if (isRecordOpen) {
            openMic = true;
            mMicButton.setBackgroundResource(R.drawable.video_back_mic);
            mMicTextView.setTextColor(getColor(R.color.text_blue));
        } else {
            openMic = false;
            mMicButton.setBackgroundResource(R.drawable.video_monitor_mic);
            mMicTextView.setTextColor(getColor(android.R.color.white));
        }
        mMicButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (openMic) {
                    openMic = false;
                    mMicButton.setBackgroundResource(R.drawable.video_monitor_mic);
                    CommonUtils.setIsRecord(BgVideoService.this, "0");
                    mMicTextView.setTextColor(getColor(android.R.color.white));
                } else {
                    openMic = true;
                    mMicButton.setBackgroundResource(R.drawable.video_back_mic);
                    CommonUtils.setIsRecord(BgVideoService.this, "1");
                    mMicTextView.setTextColor(getColor(R.color.text_blue));
                }
            }

        });
        mGridView = (GridView) floatView.findViewById(R.id.face_gv);
        lightIB = (ImageButton) floatView.findViewById(R.id.btn_light);

        // The recognition grid and light button are shown only in recognition mode when
        // StartupType is 0; otherwise both stay invisible.
        if (HelpUtils.isRecognitionMode(context) && GlobalVariable.StartupType == 0) {
            updateRecogUIForRecord();
        } else {
            mGridView.setVisibility(View.INVISIBLE);
            lightIB.setVisibility(View.INVISIBLE);
        }
        lightIB.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Switching the IR light on also disables the watermark setting, and switching it
                // off enables it again; the broadcast sends 0 when turning on and 1 when turning
                // off, and night mode is switched in both cases.
                if (!isLight) {              //打开红外灯
                    isLight = true;
                    Log.v(TAG, "BgVideoService lightIB open");
                    SPSettingUtils.setWaterEnable(context, false);
                    irBroadcast(0);
                } else {                        //关闭红外灯
                    isLight = false;
                    Log.v(TAG, "BgVideoService lightIB close");
                    SPSettingUtils.setWaterEnable(context, true);
                    irBroadcast(1);
                }
                mLFLiveView.switchNightMode(1);
            }
        });
        // The lock button exists only on devices with keys; while SCREEN_LOCK is 1 the stop button
        // and tip are hidden, and stopBgVideoService without force refuses to stop.
        if (HelpUtils.isHaveKey()) {
            LinearLayout lockLI = (LinearLayout) floatView.findViewById(R.id.li_screen_lock);
            lockLI.setVisibility(View.VISIBLE);
            lockIB = (ImageButton) floatView.findViewById(R.id.btn_screen_lock);
            if (GlobalVariable.SCREEN_LOCK == 1) {
                lockIB.setBackgroundResource(R.drawable.ic_lock_screen);
                rtmpStopIB.setVisibility(View.GONE);
                stopBtnTipTv.setVisibility(View.GONE);
            } else {
                lockIB.setBackgroundResource(R.drawable.ic_lock_screen_open);
                rtmpStopIB.setVisibility(View.VISIBLE);
                stopBtnTipTv.setVisibility(View.VISIBLE);
            }
            lockIB.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    if (GlobalVariable.SCREEN_LOCK == 0) {
                        GlobalVariable.SCREEN_LOCK = 1;
                        lockIB.setBackgroundResource(R.drawable.ic_lock_screen);
                        rtmpStopIB.setVisibility(View.GONE);
                        stopBtnTipTv.setVisibility(View.GONE);
                        Log.v(TAG, "BgVideoService lock close");

                        // Each lock or unlock is logged as a file operation record named with the
                        // user id.
                        HelpUtils.opFileRecord("OpenS_" + SPUtils.getUserId(context),
                                FileUtil.getDateTimeString(), "开屏", null, null, "1");
                    } else {
                        GlobalVariable.SCREEN_LOCK = 0;
                        lockIB.setBackgroundResource(R.drawable.ic_lock_screen_open);
                        rtmpStopIB.setVisibility(View.VISIBLE);
                        stopBtnTipTv.setVisibility(View.VISIBLE);
                        Log.v(TAG, "BgVideoService lock open");
                        HelpUtils.opFileRecord("LockS_" + SPUtils.getUserId(context),
                                FileUtil.getDateTimeString(), "锁屏", null, null, "1");
                    }

                }
            });
        }

        keyLayout = (FloatKeyRelayLayout) floatView.findViewById(R.id.floatview);
        keyLayout.setDispatchKeyEventListener(mDispatchKeyEventListener);

        // The overlay starts as a 1x1 window for photo capture, small-record mode or a muted
        // remote monitor; otherwise it covers the whole screen.
        if (GlobalVariable.TAKING_PIC
                || (GlobalVariable.Record_Small == 1)
                || GlobalVariable.REMOTE_MONITOR_MUTE) {
            showFloatView(context, true);
            Log.v(TAG, "BgVideoService small");
        } else {
            showFloatView(context, false);
        }
        checkResolution(context);
        initLiveView(resolutionWidth, resolutionHeight);

        Log.v(TAG, "BgVideoService resolutionWidth:" + resolutionWidth);
        // Broadcast sent once the view is configured; the intent action names the sound recorder
        // it addresses.
        Intent stopintent = new Intent("stop_soundrecorder_from_camera");
        context.sendBroadcast(stopintent);
    }

    /**
     * shutdownNow interrupts running compare tasks; the field is nulled so the next faceCompare
     * creates a fresh pool of 10 threads.
     */
    private void closeFaceExecutor() {
        if (faceCompExecutor != null) {
            faceCompExecutor.shutdownNow();
            faceCompExecutor = null;
        }
    }


    /**
     * Teardown order: stop any RTC push while the room is in a monitor state, detach the socket
     * listener, release the camera and overlay, stop the timers and sensors, restore call and
     * audio settings, reset every mode flag, clear the instance, then broadcast the stop and kill
     * KCP.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        SopCastLog.d("appdemo", "BgVideoService onDestroy " + JhkManager.instance().getRoomStatus());
        if (JhkManager.instance().getRoomStatus() == JhkManager.RoomStatus.MONITOR ||
                JhkManager.instance().getRoomStatus() == JhkManager.RoomStatus.MONITOR_DISTRIBUTE) {
            checkAndStopRtcPush();
        }
        SocketManager.getInstance().removeSocketMessageListener(iSocketMessage);
        Log.v(TAG, "BgVideoService onDestroy");
        GlobalVariable.LocalIsRun = 0;
        GlobalVariable.Record_Small = 0;
        // The live view is stopped, pre-recording is stopped for MP4, the light is closed and the
        // view is released before the overlay is removed.
        if (mLFLiveView != null) {
            Log.v(TAG, "BgVideoService mLFLiveView 11is start release");
            mLFLiveView.stop();
            if (SPSettingUtils.getLocalFormat(context) == 1) {
                mLFLiveView.stopPreRecord();
            }
            mLFLiveView.closeLight();
            mLFLiveView.release();
            mLFLiveView = null;
            dismissFloatView();
        }
        // Stops the elapsed-time timer and any pending FLV restart so they cannot touch the
        // released view.
        checkTimeRun(0);

        if (null != mSensorManager && null != mLightListener) {
            try {
                mSensorManager.unregisterListener(mLightListener);
            } catch (Exception e) {
            }

        }

        // Outside NVR mode, when PhoneManager exists: automatic video requests are turned off for
        // AUTO_CALL 1 or an active battery test, and on otherwise.
        if (!HelpUtils.checkNVR(context)) {
            if (PhoneManager.isInstanciated()) {
                PhonePreferences.instance();
                if (GlobalVariable.AUTO_CALL == 1) {
                    SPUtils.setCallAutoVideoRequests(context, false);
                } else {
                    if (GlobalVariable.TEST_BATTERY == 0) {
                        SPUtils.setCallAutoVideoRequests(context, true);
                    } else {
                        SPUtils.setCallAutoVideoRequests(context, false);
                    }
                }
            }
        }
        mAudioManager.setParameters("duijiang_mode_active=0");
        mAudioManager.setParameters("audio_is_recording=0");
        Utils.closeLight();
        TakePicUtil.getInstance(context).removeMonitorNotification();
        isTakePicing = false;
        isSendAndRecord = isRecording = isConnected = false;
        GlobalVariable.SEND_AND_RECORD = GlobalVariable.TAKING_TEST_PIC = GlobalVariable.ONLY_MONITOR = GlobalVariable.CALL_VIDEO = false;
        GlobalVariable.ONLY_RECORD = false;
        GlobalVariable.ONLY_PREVIEW = false;
        GlobalVariable.isSOS = false;
        GlobalVariable.REMOTE_MONITOR_MUTE = false;
        GlobalVariable.SCREEN_LOCK = 0;
        GlobalVariable.Record_Dianli = 0;
        if (PhoneActivity.instance() != null) {
            CommonUtils.setFileSaveString(context, SPUtils.getUserId(context));
        }
        GlobalVariable.recordSceneBean = null;
        closeFaceExecutor();
        isFaceDialogShow = false;
        isFaceCompare = false;
        isFaceRun = false;
        isFaceCheck = false;
        isExitFace = true;
        isCarRecogn = false;
        // Cleared before the stop broadcast, so receivers calling instance() see the service as
        // gone.
        instance = null;
        Log.v(TAG, "BgVideoService instance:" + instance);
        // Same action that antiBlackChangeSmall sends when the overlay shrinks.
        Intent itent = new Intent();
        itent.setAction("com.bgVideoService.stop");
        sendBroadcast(itent);

        // The monitor status "0" is reported only while PhoneActivity exists.
        if (PhoneActivity.instance() != null) {
            DataUtils.Monitor = "0";
            DataUtils.reportStatus(ContextUtil.get(), DataUtils.Monitor, DataUtils.AudioCall, DataUtils.VideoCall, DataUtils.Upload);
        }
        KcpManager kcpManager = KcpManager.getInstance();
        if (null != kcpManager) {
            kcpManager.killKcp();
        }

        Log.v("appdemo", "BgVideoService " + mAudioManager.getActiveRecordingConfigurations().size());
    }

    /**
     * Does anything only when WebRTC is in use; status 0 is set first so that onExitRoom, onError
     * and onConnectionLost during teardown do not route to onDisConnected, then publishing and
     * capture stop and the room is left.
     */
    private void checkAndStopRtcPush() {
        if (CommonUtils.getUseWebrtc()) {
            Log.i("BgVideoService", "checkAndStopRtcPush");
            CommonUtils.setWebrtcStatus(0);
            IHiCloudRTCEngine.sharedInstance(ContextUtil.get()).unPublishLocalVideo();
            IHiCloudRTCEngine.sharedInstance(ContextUtil.get()).stopLocalAudio();
            IHiCloudRTCEngine.sharedInstance(hisense.phone.monitor.utils.ContextUtil.get()).enableCustomVideoCapture(false);
            IHiCloudRTCEngine.sharedInstance(hisense.phone.monitor.utils.ContextUtil.get()).enableCustomAudioCapture(false);
            JhkManager.instance().exitJhkRoom();
        }
    }

    /**
     * Configures the live view in a fixed order: init, optional layout scaling, audio and camera
     * configuration, IR and lens settings, camera and file listeners, video configuration,
     * watermark, RTMP packer and sender, then the mode-specific local-record wiring.
     */
    private void initLiveView(int width, int height) {
        Log.v(TAG, "appdemo BgVideoService initLiveView start width:" + width + " height:" + height);
        mLFLiveView.init();
        // Both branches size the view to the full screen width and width * ratio in height; a
        // 720-pixel width at 720P gives 720 * 0.5625 = 405.
        if (HelpUtils.writeVideoScale()) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mLFLiveView
                    .getLayoutParams();
            lp.width = GlobalVariable.SCREEN_WIDTH;
            lp.height = (int) (GlobalVariable.SCREEN_WIDTH * ratio);

            Log.v(TAG, "BackgroundVideoRecorder lp.width:" + lp.width + " lp.height" + lp.height);
            mLFLiveView.setLayoutParams(lp);
            mLFLiveView.requestLayout();
        }else if(SPSettingUtils.getDebugScale(context)) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mLFLiveView
                    .getLayoutParams();
            lp.width = GlobalVariable.SCREEN_WIDTH;
            lp.height = (int) (GlobalVariable.SCREEN_WIDTH * ratio);

            Log.v(TAG, "BackgroundVideoRecorder lp.width:" + lp.width + " lp.height" + lp.height);
            mLFLiveView.setLayoutParams(lp);
            mLFLiveView.requestLayout();
        }
        // Capture audio runs at 16000 Hz, while the RTMP packer and sender below use 8000.
        AudioConfiguration.Builder audioBuilder = new AudioConfiguration.Builder();
        audioBuilder.setFrequency(16000);
        AudioConfiguration audioConfiguration = audioBuilder.build();
        mLFLiveView.setAudioConfiguration(audioConfiguration);

        CameraConfiguration.Builder cameraBuilder = new CameraConfiguration.Builder();
        // Landscape or portrait orientation depends on the device config; the back camera is
        // always used.
        if (HelpUtils.isCameraConfig()) {
            cameraBuilder
                    .setOrientation(
                            CameraConfiguration.Orientation.LANDSCAPE)
                    .setFacing(CameraConfiguration.Facing.BACK);

        } else {
            cameraBuilder
                    .setOrientation(
                            CameraConfiguration.Orientation.PORTRAIT)
                    .setFacing(CameraConfiguration.Facing.BACK);
        }
        cameraBuilder.setPreview(width, height);
        cameraBuilder.setVideoSize(width, height);
        cameraBuilder.setFps(SPSettingUtils.getMonitorFrameRate(context));

        cameraBuilder.setDisplayDegress(SPSettingUtils.getCameraAngel(context));
        Log.v(TAG, "BgVideoService CameraAngel:" + SPSettingUtils.getCameraAngel(context));
        CameraConfiguration cameraConfiguration = cameraBuilder.build();
        mLFLiveView.setCameraConfiguration(cameraConfiguration);
        Log.v(TAG, "BackgroundVideoRecorder infraredLight :" + SPSettingUtils.getMonitorInfraredLight(context));
        // Maps the setting to view modes: 1 gives 2, 0 or below gives 0, and 2 or above gives 1.
        if (SPSettingUtils.getMonitorInfraredLight(context) == 1) {
            //long on
            mLFLiveView.setCameraInfraredLight(2);
        } else if (SPSettingUtils.getMonitorInfraredLight(context) <= 0) {
            mLFLiveView.setCameraInfraredLight(0);
        } else {
            if (SPSettingUtils.getMonitorInfraredLight(context) >= 2) {
                //let the camera drive control
                mLFLiveView.setCameraInfraredLight(1);
            }
        }
        // Photos use the same size as video; distortion, anti-shake, pre-record and fragment
        // durations come from settings.
        mLFLiveView.setCameraPicSize(width, height);
        mLFLiveView.setCameraDistortion(SPSettingUtils.getMonitorDistortion(context));
        mLFLiveView.setCameraAntiShake(SPSettingUtils.getMonitorAntiShake(context));
        mLFLiveView.setPrerecordDuration(CommonUtils.getPreDuration(context));
        mLFLiveView.setFragmentDuration(com.serenegiant.utils.CommonUtils.getRecordDuration());

        Log.v(TAG, "BackgroundVideoRecorder  mLFLiveView.setCameraConfiguration");
        mLFLiveView.setCameraOpenListener(new CameraListener() {

            // Resets the retry counter, then starts exactly one action by flag priority: photo,
            // send-and-record, monitor, test photo, record-only, then preview; the prompt is
            // refreshed afterwards.
            @Override
            public void onOpenSuccess() {
                cameraCount = 0;
                CameraHolder.instance().changeFocusMode(false);
                Logger.i(TAG, "mLFLiveView onOpenSuccess");
                if (GlobalVariable.TAKING_PIC) {
                    Logger.i(TAG, "MonitorReceiver start setCameraOpenListener");
                    takePic(false, true);
                } else {
                    if (GlobalVariable.SEND_AND_RECORD) {         //摄录
                        // Marks send-and-record as initialising until the first startRecordFile
                        // callback clears it.
                        mInitingSendAndRecord = true;
                        startRtmpConnect();
                    } else if (GlobalVariable.ONLY_MONITOR) {      //实况
                        startRtmpConnect();
                    } else if (GlobalVariable.TAKING_TEST_PIC) {   //测试照相
                        takePic(false, false);
                    } else if (GlobalVariable.ONLY_RECORD) {       //非摄录和实况
                        Log.v(TAG, "GlobalVariable.ONLY_RECORD");
                        Logger.d(TAG, " BgVideoService GlobalVariable.ONLY_RECORD:" + System.currentTimeMillis());
                        startMp4FlvLocalRecord();

                    } else if (GlobalVariable.ONLY_PREVIEW) {         //预览
                        Log.v(TAG, "GlobalVariable.ONLY_PREVIEW");
                        // Preview starts the stream controller 1800 ms after the camera opens,
                        // with the RTMP format check off; the null check covers a service
                        // destroyed in the meantime.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {

                            public void run() {
                                if (mLFLiveView != null) {
                                    mLFLiveView.setRTMPFormatCheck(false);
                                    mLFLiveView.startAVStreamController();
                                }
                            }
                        }, 1800);
                    }
                }
                setStatusPrompt();
            }

            // Stops this service, then restarts the monitor operation after 1000 + cameraCount *
            // 1000 ms: 2 s, 3 s and 4 s for the three retries. The fourth failure in a row resets
            // the counter and shows a toast.
            @Override
            public void onOpenFail(int error) {
                stopSelf();
                //打开失败时延时重试，最多3次。
                if (cameraCount < 3) {
                    cameraCount++;
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            if (type != -1) {
                                CheckTypeUtil.startMonitorOp(context, type);
                                Log.v(TAG, "BackgroundVideoRecorder type:" + type);
                            }
                        }
                    }, 1000 + cameraCount * 1000);
                } else {
                    cameraCount = 0;
                    Toast.makeText(context, "camera open fail", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onCameraChange() {
                Toast.makeText(context, "camera switch", Toast.LENGTH_LONG).show();
            }

            // While a recognition mode runs, every frame re-arms recognition (type 2 for plates, 1
            // for faces, plates first) until more than getRecognTime ms have passed since
            // recogTime; the first non-null frame after that clears isFaceRun after a last re-arm,
            // so later frames skip this block.
            @Override
            public void onCameraFrame(byte[] glFameByte, int w, int h, int[] oriByte) {                //人脸识别
                if (isFaceRun && !isExitFace) {
                    Logger.d("Recognition", "Recognition onCameraFrame isFaceRun:" + isFaceRun);
                    if (System.currentTimeMillis() - recogTime > SPSettingUtils
                            .getRecognTime(context)) {
                        if (glFameByte != null) {
                            isFaceRun = false;
                            if (isCarRecogn) {
                                setFaceEnable(true, false, 2);
                            } else if (isFaceCheck || isFaceCompare) {
                                setFaceEnable(true, false, 1);
                            }
                        }
                    } else {
                        if (isCarRecogn) {
                            setFaceEnable(true, false, 2);
                        } else if (isFaceCheck || isFaceCompare) {
                            setFaceEnable(true, false, 1);
                        }
                    }
                }
            }

        });
        mLFLiveView.setCameraPicListener(new CameraPicListener() {

            @Override
            public void onTakePicSuccess(Object object, String endTime) {
                Log.v(TAG, "BackgroundVideoRecorder onTakePicSuccess");
                Logger.i(TAG, "MonitorReceiver start onTakePicSuccess");
                if (GlobalVariable.TAKING_PIC) {
                    Log.v(TAG, "BackgroundVideoRecorder upLoadSnapShotFile");
                    Logger.i(TAG, "MonitorReceiver start upload");
                    DataUtils.upLoadSnapShotFile(context);
                    stopSelf();
                }
            }

            @Override
            public void onTakePicFail(int error) {
                Log.v(TAG, "BackgroundVideoRecorder onTakePicFail");
                stopSelf();
            }

            @Override
            public void onTakePic(String path, String name, String endTime, Object object) {
                Logger.i(TAG, "BgVideoService startRecordFile path:" + path
                        + " name:" + name + " endTime:" + endTime);
                // The end of the photo is logged only when the account is online.
                if (SPUtils.getAccountOnlineStatus(context) == 1) {
                    DataUtils.recordOptLog(ContextUtil.get(), "照相", "照相结束",
                            endTime + "结束拍摄" + name);
                }

                // With forced upload on, the path comes from a DocumentFile when the TF card is in
                // use and from a File otherwise, matching what getFilename returned.
                if (SPSettingUtils.getForceUpload(ContextUtil.get())) {
                    String destPath;
                    if (CommonUtils.checkTFCardEnable()) {
                        destPath = ((DocumentFile) object).getUri().getPath();
                        CommonUtils.sendForceUpload(destPath);
                    } else {
                        destPath = ((File) object).getAbsolutePath();
                        CommonUtils.sendForceUpload(destPath);
                    }
                }
            }

            // With a record scene set, the photo is named createTime + createMark + "_" + code +
            // ".jpg", as a DocumentFile on external storage (exOrInternal 1) or a File otherwise;
            // null is returned when no scene is set.
            @Override
            public FileEntity getFilename() {
                if (GlobalVariable.recordSceneBean != null) {
                    int exOrInternal = HelpUtils.getExOrInternal(ContextUtil.get());
                    String code = GlobalVariable.recordSceneBean.getCode();
                    String createMark = GlobalVariable.recordSceneBean.getCreateMark();
                    String createTime = GlobalVariable.recordSceneBean.getCreateTime();
                    String recordPicSuffix = ".jpg";
                    if (exOrInternal == 1) {
                        DocumentFile photoFile = FileSaveUtil.takeSceneImgDocFile(createTime + createMark + "_" +
                                code, GlobalVariable.isSOS, recordPicSuffix);
                        return new FileEntity(true, null, photoFile, 0);
                    } else {
                        File photoFile = FileSaveUtil.getSceneImgFile(createTime +
                                createMark + "_" + code, recordPicSuffix);
                        return new FileEntity(true, photoFile, null, 0);
                    }
                }
                return null;
            }

            @Override
            public void onImageAvailable(ImageReader reader) {

            }

        });

        // File events for recordings made by the live view itself; initSendAndRecord installs a
        // similar listener on the LocalSender.
        mLFLiveView.setOnFileListener(new IFileListener() {
            @Override
            public void startRecordFile(String path, String name, String createTime) {
                Logger.i(TAG, "BgVideoService setOnFileListener startRecordFile path:" + path
                        + " name:" + name + " createTime:" + createTime);
                HelpUtils.opFileRecord(name, createTime, "录像开始", path, null, "1");
                // The first file start ends the send-and-record initialisation window.
                if (mInitingSendAndRecord) mInitingSendAndRecord = false;

                if (SPUtils.getAccountOnlineStatus(context) == 1) {
                    String funName = "普通摄录";
                    if (GlobalVariable.recordSceneBean != null) {
                        funName = GlobalVariable.recordSceneBean.getShortName() + "摄录";
                    }
                    // The first recording moves the reported monitor status from "0" to "1".
                    if (DataUtils.Monitor.equals("0")) {
                        DataUtils.Monitor = "1";
                        DataUtils.reportStatus(ContextUtil.get(), DataUtils.Monitor, DataUtils.AudioCall, DataUtils.VideoCall, DataUtils.Upload);
                    }
                    Logger.i(TAG, "BgVideoService  startRecordFile funName:" + funName);
                    DataUtils.recordOptLog(ContextUtil.get(), funName, "录像开始",
                            createTime + "开始录制" + name);
                }
            }

            @Override
            public void stopRecordFile(String path, String name, String endTime, Object opObject) {
                Logger.i(TAG, "BgVideoService setOnFileListener stopRecordFile path:" + path
                        + " name:" + name + " endTime:" + endTime);
                HelpUtils.opFileRecord(name, endTime, "录像结束", "p:" + path, null, "1");


                if (SPUtils.getAccountOnlineStatus(context) == 1) {
                    String funName = "普通摄录";
                    if (GlobalVariable.recordSceneBean != null) {
                        funName = GlobalVariable.recordSceneBean.getShortName() + "摄录";
                    }
                    // The status returns to "0" only when no monitor or send-and-record session
                    // still keeps it busy.
                    if (DataUtils.Monitor.equals("1") &&
                            (!GlobalVariable.ONLY_MONITOR && !GlobalVariable.SEND_AND_RECORD)) {
                        DataUtils.Monitor = "0";
                        DataUtils.reportStatus(ContextUtil.get(), DataUtils.Monitor, DataUtils.AudioCall, DataUtils.VideoCall, DataUtils.Upload);
                    }
                    Logger.i(TAG, "BgVideoService  stopRecordFile funName:" + funName);
                    // A File that exists and is longer than 10 bytes is logged as a normal end; a
                    // missing or shorter File as an abnormal end; a non-File object, such as a
                    // DocumentFile on external storage, as an external end.
                    if (opObject instanceof File) {
                        if (((File) opObject).exists() && ((File) opObject).length() > 10) {
                            DataUtils.recordOptLog(ContextUtil.get(), funName, "录像结束",
                                    endTime + "结束录制" + name);
                        } else {
                            DataUtils.recordOptLog(ContextUtil.get(), funName, "非正常录像结束",
                                    endTime + "结束录制" + name);
                        }
                    } else {
                        DataUtils.recordOptLog(ContextUtil.get(), funName, "外部录像结束",
                                endTime + "结束录制" + name);
                    }
                    // When Record_Dianli is 1, the finished path is broadcast for repair.
                    if (GlobalVariable.Record_Dianli == 1) {
                        HelpUtils.broadcastFilePathToRepair(path);
                    }
                }
            }

            // Warns by voice when cover-delete is off and storage is low (threshold argument 0.5).
            // With Record_Dianli 1 the suffix follows the local format (0 gives .flv, otherwise
            // .mp4); otherwise a scene name is built as for photos but with .mp4. Null when
            // neither applies.
            @Override
            public FileEntity getFilename() {
                Logger.i(TAG, "BgVideoService setOnFileListener getFilename path:"
                        + GlobalVariable.Record_Dianli
                        + " getFileSaveString:" + CommonUtils.getFileSaveString(ContextUtil.get()));
                if (!SPSettingUtils.getCoverDeleteEnable(ContextUtil.get()) && MemUtils.isSmallSize(ContextUtil.get(), 0.5)) {
                    HelpUtils.speakText("存储空间已不足,请及时清理以免漏掉视频", 4);
                }
                if (GlobalVariable.Record_Dianli == 1) {
                    String recordVideoSuffix;
                    if (SPSettingUtils.getLocalFormat(ContextUtil.get()) == 0) {
                        recordVideoSuffix = ".flv";
                    } else {
                        recordVideoSuffix = ".mp4";
                    }
                    int exOrInternal = HelpUtils.getExOrInternal(ContextUtil.get());
                    if (exOrInternal == 1) {
                        DocumentFile recordFile = FileUtil.takeDocFileBySuffix(recordVideoSuffix);
                        return new FileEntity(true, null, recordFile, 1);
                    }
                    else {
                        File recordFile = FileUtil.getFileBySuffix(recordVideoSuffix);
                        return new FileEntity(true, recordFile, null, 1);
                    }
                }
                if (GlobalVariable.recordSceneBean != null) {
                    int exOrInternal = HelpUtils.getExOrInternal(ContextUtil.get());

                    String code = GlobalVariable.recordSceneBean.getCode(),
                            createMark = GlobalVariable.recordSceneBean.getCreateMark(), createTime = GlobalVariable.recordSceneBean.getCreateTime();
                    String recordVideoSuffix = ".mp4";
                    if (exOrInternal == 1) {
                        DocumentFile documentFile = FileSaveUtil.takeSceneDocFile(createTime + createMark + "_" +
                                code, GlobalVariable.isSOS, recordVideoSuffix);

                        return new FileEntity(true, null, documentFile, 0);
                    }
                    else {
                        File recordFile = FileSaveUtil.getSceneFile(createTime +
                                createMark + "_" + code, GlobalVariable.isSOS, recordVideoSuffix);
                        return new FileEntity(true, recordFile, null, 0);
                    }
                }
                return null;
            }

            @Override
            public void exceededCapacity(boolean isExceed) {

            }

            // Both failure overloads do the same: announce the failure, stop the service through
            // instance(), and log it when online.
            @Override
            public void onStartMediaRecordFailed(String file) {
                if (null != BgVideoService.instance()) {
                    HelpUtils.speakText("创建文件失败，录像退出，请检查容量存储或者重试", 2);
                    Toast.makeText(context, "创建文件失败，录像退出，请检查容量存储或者重试", Toast.LENGTH_SHORT).show();
                    BgVideoService.instance().stopBgVideoService();
                    if (SPUtils.getAccountOnlineStatus(context) == 1) {
                        DataUtils.recordOptLog(ContextUtil.get(), "异常处理", "创建录像文件失败",
                                "在" + Utils.getDateTimeString() + "创建文件失败");
                    }

                }
            }

            @Override
            public void onStartMediaRecordFailed(Object fileEntity) {
                if (null != BgVideoService.instance()) {
                    HelpUtils.speakText("创建文件失败，录像退出，请检查容量存储或者重试", 2);
                    Toast.makeText(context, "创建文件失败，录像退出，请检查容量存储或者重试", Toast.LENGTH_SHORT).show();
                    BgVideoService.instance().stopBgVideoService();
                    if (SPUtils.getAccountOnlineStatus(context) == 1) {
                        DataUtils.recordOptLog(ContextUtil.get(), "异常处理", "创建录像文件失败",
                                "在" + Utils.getDateTimeString() + "创建文件失败");
                    }

                }
            }

            @Override
            public void onFinishStartPreview() {
                Logger.i(TAG, "BgVideoService  mp4 onFinishStartPreview is callback");
                onFinishMp4Preview = true;
            }
        });

        VideoConfiguration.Builder videoBuilder = new VideoConfiguration.Builder();

        // The minimum bitrate is 400 for every mode; the maximum is the record bitrate in
        // record-only mode and the monitor bitrate otherwise, and onNetGood and onNetBad stay
        // inside these bounds.
        if (GlobalVariable.ONLY_RECORD) {
            videoBuilder.setBps(400, SPSettingUtils.getRecordBitRate(context));
        } else {
            videoBuilder.setBps(400, SPSettingUtils.getMonitorBitRate(context));
        }

        videoBuilder.setFps(SPSettingUtils.getMonitorFrameRate(context));
        videoBuilder.setSize(width, height);
        videoBuilder.setCameraSize(width, height);
        boolean isH265 = false;
        Logger.i(TAG, "BgVideoService getVideoEncodeFormat :" + CommonUtils.getVideoEncodeFormat() + " " + isH265);

        if (isH265 && "2".equals(CommonUtils.getVideoEncodeFormat())) {               //判断硬编是否支持265

            videoBuilder.setMime("video/hevc");
            CommonUtils.setEnableH265(true);
        } else {
            videoBuilder.setMime("video/avc");
            CommonUtils.setEnableH265(false);
        }
        mVideoConfiguration = videoBuilder.build();
        mLFLiveView.setVideoConfiguration(mVideoConfiguration);
        Log.v(TAG, "appdemo BgVideoService  mLFLiveView.setVideoConfiguration:" + mVideoConfiguration.width);
        // Narrow screens (below 480) get a watermark 60 or 80 high depending on the rail-time
        // setting; wider screens get 280. The width is always the screen width.
        if (GlobalVariable.SCREEN_WIDTH < 480) {
            if (SPSettingUtils.getRailTime(context) == 0) {
                setWaterMark(context, resolution, screenWidth, 60);
            } else {
                setWaterMark(context, resolution, screenWidth, 80);
            }
        } else {
            setWaterMark(context, resolution, screenWidth, 280);
        }

        // The packer and the sender share the same audio parameters (8000, 16, false) so packets
        // and stream headers agree.
        packer = new RtmpPacker();
        packer.initAudioParams(8000, 16, false);
        Log.v(TAG, "BackgroundVideoRecorder  mLFLiveView.setPacker");

        mRtmpSender = new RtmpSender();
        // The sender gets the chunk size from settings, the capture size and mSenderListener,
        // which handles all connection outcomes.
        mRtmpSender.setRxChunksSize(SPSettingUtils.getMonitorChunkSize(context));
        mRtmpSender.setVideoParams(width, height);
        Logger.i(TAG, "BgVideoService mRtmpSender width:" + width + " height:" + height);
        mRtmpSender.setAudioParams(8000, 16, false);
        mRtmpSender.setSenderListener(mSenderListener);

        mLFLiveView.mute(false);
        mLFLiveView.setPacker(packer);
        mLFLiveView.setSender(mRtmpSender);
        mLFLiveView.setLivingStartListener(new CameraLivingView.LivingStartListener() {
            // A start failure reports a SIP failure only when the mode involves monitoring, then
            // stops the view.
            @Override
            public void startError(int error) {
                Log.v(TAG, "BackgroundVideoRecorder  startError:" + error);
                if (GlobalVariable.ONLY_RECORD || GlobalVariable.ONLY_PREVIEW) {
                    Log.v(TAG, "BackgroundVideoRecorder  GlobalVariable.ONLY_RECORD");
                } else {
                    SIPMessageUtil.checkSipMess(context, false, SIPMessageUtil.CAUSE_FAIL_INTERNET, GlobalVariable.SIP_MESS_TOKEN);
                }
                Toast.makeText(context, "start living fail:" + error, Toast.LENGTH_SHORT).show();
                mLFLiveView.stop();
            }

            @Override
            public void startSuccess() {
                Toast.makeText(context, "start living", Toast.LENGTH_SHORT).show();
                SopCastLog.i("SopCast", "BgVideoService BackgroundVideoRecorder  startSuccess()");
            }
        });
        // Local-record wiring per mode: send-and-record saves normally only for SOS and enables
        // sending; monitor-only and record-only need a writable card, with sending enabled only
        // for record-only; preview and test photos get the pair with sending disabled.
        if (GlobalVariable.SEND_AND_RECORD) {
            initSendAndRecord(width, height, SPSettingUtils.getMonitorFrameRate(context),
                    GlobalVariable.isSOS, true);
        } else {
            if (GlobalVariable.ONLY_MONITOR) {        //监控
                if (HelpUtils.isWriteCard()) {
                    initSendAndRecord(width, height, SPSettingUtils.getMonitorFrameRate(context),
                            false, false);
                }
            } else if (GlobalVariable.ONLY_RECORD) {        //录像
                if (HelpUtils.isWriteCard()) {
                    isSendAndRecord = true;
                    initSendAndRecord(width, height, SPSettingUtils.getMonitorFrameRate(context),
                            false, true);
                }
            } else if (GlobalVariable.ONLY_PREVIEW || GlobalVariable.TAKING_TEST_PIC) {
                isSendAndRecord = true;
                initSendAndRecord(width, height, SPSettingUtils.getMonitorFrameRate(context),
                        false, false);
            }
        }

    }

    /**
     * Adds the overlay window: 1x1 when small, otherwise screen size; it takes no focus, lets
     * touches outside pass, shows over the lock screen and uses the overlay window type required
     * from Android O on.
     */
    public void showFloatView(Context context, boolean isSmallView) {
        if (windowManager == null) {
            windowManager = (WindowManager) context.getApplicationContext().getSystemService(
                    Context.WINDOW_SERVICE);
        }
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.format = PixelFormat.TRANSLUCENT;
        if (isSmallView) {
            layoutParams.width = 1;
            layoutParams.height = 1;
            this.isSmallView = true;
        } else {
            layoutParams.width = screenWidth;
            layoutParams.height = screenHeight;
            this.isSmallView = false;
        }
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL   // 不能抢占聚焦点
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {

            layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        windowManager.addView(floatView, layoutParams);
    }

    /**
     * A width above 1 counts as a full view and 1 or less as small; updateViewLayout throws
     * IllegalArgumentException when the view is not attached, which is turned into a toast.
     */
    public void updateFloatView(Context context, int width, int height) {
        if (windowManager == null) {
            windowManager = (WindowManager) context.getApplicationContext().getSystemService(
                    Context.WINDOW_SERVICE);
        }

        if(width > 1){
            this.isSmallView = false;
        }else{
            this.isSmallView = true;
        }

        Logger.i(TAG, "BgVideoService BackPassActivity updateFloatView width:" + width + " height: " + height);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.width = width;
        layoutParams.height = height;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL   // 不能抢占聚焦点
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {

            layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        try {
            Logger.i(TAG, "BgVideoService BackPassActivity updateFloatView 333");
            windowManager.updateViewLayout(floatView, layoutParams);
        } catch (IllegalArgumentException ex) {
            Toast.makeText(context, "连接异常，请重新连接", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * floatView is nulled after removal, so isViewExist becomes false and repeated calls do
     * nothing.
     */
    public void dismissFloatView() {
        try {
            if (windowManager != null && floatView != null) {
                windowManager.removeViewImmediate(floatView);
                floatView = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isViewExist() {
        return floatView != null;
    }

    public boolean isFloatViewSmall() {
        return isSmallView;
    }

    /**
     * Starts a one-second timer beginning immediately: the worker thread counts seconds and
     * recomputes the remaining time on tick 1 and every 60 ticks after (0 → recompute → 1, …, 60 →
     * reset and recompute), and the UI work is dispatched to the main thread.
     */
    private void refreshTimeLen(Date startTime) {
        flvFragmentTime = System.currentTimeMillis();
        scheduler = Executors.newScheduledThreadPool(1);
        scheduler.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                if ((capacityTime % 60) == 0) {
                    capacityTime = 0;
                    checkRecordTime();
                }
                capacityTime++;
                UIThreadDispatcher.dispatch(new Runnable() {

                    @Override
                    public void run() {
                        // Shows the time elapsed since startTime next to the remaining recordable
                        // time.
                        timeLenTv.setText(DateUtils.getDatePoor(startTime, new Date()) + " 剩余可录时长：" + recordTime);
                        // A nonzero notify setting speaks once when the elapsed minutes equal it;
                        // 0 disables it.
                        if (!isRecordNotify && SPSettingUtils.getRecordNotify() != 0
                                && SPSettingUtils.getRecordNotify() == DateUtils.getDateMinPoor(startTime, new Date())) {
                            HelpUtils.speakText(ContextUtil.get(), "已经录像" + SPSettingUtils.getRecordNotify() + "分钟", HelpUtils.TTS_TYPE_CUSTOM);
                            isRecordNotify = true;
                        }

                        // A nonzero auto-end setting closes the operation once when the elapsed
                        // minutes equal it.
                        if (!isRecordEnd && SPSettingUtils.getRecordAutoEnd() != 0
                                && SPSettingUtils.getRecordAutoEnd() == DateUtils.getDateMinPoor(startTime, new Date())) {
                            isRecordEnd = true;
                            RtmpUtils.closeMonitorOp4(ContextUtil.get());
                        }
                        //FLV按分片时长切片
                        if (SPSettingUtils.getLocalFormat(context) == 0 && GlobalVariable.Record_Dianli != 1) {
                            // For FLV without Record_Dianli, a new fragment starts every
                            // recordDuration minutes; a duration of 5 splits once 300000 ms have
                            // passed since flvFragmentTime.
                            int recordDuration = com.serenegiant.utils.CommonUtils.getRecordDuration();
                            if (System.currentTimeMillis() - flvFragmentTime >= recordDuration * 1000 * 60) {
                                Logger.i(TAG, "BgVideoService BackPassActivity recordDuration flv :" + recordDuration);
                                flvFragmentTime = System.currentTimeMillis();
                                flvOpPart();
                            }
                        }
                    }
                });
            }
        }, 0, 1, TimeUnit.SECONDS);
    }

    /**
     * Sets no watermark when disabled; otherwise builds a bitmap with the user name and id, adds
     * GPS and time, and keeps a 20-pixel vertical margin.
     */
    private void setWaterMark(Context context, String reso, int width, int height) {
        boolean enable = SPSettingUtils.getWaterEnable(context);
        if (!enable) {
            mLFLiveView.setWatermark(null);
        } else {
            Bitmap cacheBitmap = BitmapUtil.generateSimpleWatermarkPlain(width,
                    height, context, SPUtils.getUserName(context),
                    SPUtils.getUserId(context), true, true);
            Watermark watermark = new Watermark(cacheBitmap, width, height, context,
                    reso, 4, SPUtils.getUserName(context), SPUtils.getUserId(context));
            watermark.setAddGps(true);
            watermark.setAddTime(true);
            watermark.vMargin = 20;
            mLFLiveView.setWatermark(watermark);
        }
    }

    /**
     * Creates a fresh FLV packer at the given size and fps and a LocalSender with its own file
     * listener, sets the static normal-save flags on LocalSender and CameraLivingView, then hands
     * the pair to the view with sending on or off.
     */
    public void initSendAndRecord(int width, int height, int fps, boolean isLocalSave,
                                  boolean isEnableSend) {
        flvRecordPacker = new FlvPacker();
        flvRecordPacker.initAudioParams(8000, 16, false);
        flvRecordPacker.initVideoParams(width, height, fps);
        Logger.i(TAG, "BgVideoService initSendAndRecord width:" + width + " height:" + height);
        localSender = new LocalSender();
        LocalSender.setNomalSave(isLocalSave);
        localSender.setOnFileListener(new IFileListener() {

            @Override
            public void startRecordFile(String path, String name, String createTime) {
                // Also ends the send-and-record initialisation window, like the view's own
                // listener.
                if (mInitingSendAndRecord) mInitingSendAndRecord = false;
                Logger.d(TAG, " BgVideoService GlobalVariable.ONLY_RECORD startRecordFile:" + System.currentTimeMillis());
                Logger.i(TAG, "BgVideoService setOnFileListener startRecordFile path:" + path
                        + " name:" + name + " createTime:" + createTime);
                String funName = "普通摄录";
                if (GlobalVariable.recordSceneBean != null) {
                    funName = GlobalVariable.recordSceneBean.getShortName() + "摄录";
                }
                Logger.i(TAG, "BgVideoService localSender startRecordFile funName:" + funName);
                if (SPUtils.getAccountOnlineStatus(context) == 1) {
                    DataUtils.recordOptLog(ContextUtil.get(), funName, "录像开始",
                            createTime + "开始录制" + name);
                }
                HelpUtils.opFileRecord(name, createTime, "录像开始", path, null, "1");
            }

            @Override
            public void stopRecordFile(String path, String name, String endTime, Object opObject) {
                Logger.i(TAG, "BgVideoService localSender setOnFileListener stopRecordFile path:" + path
                        + " name:" + name + " endTime:" + endTime);
                HelpUtils.opFileRecord(name, endTime, "录像结束", "p:" + path, null, "1");
                if (SPUtils.getAccountOnlineStatus(context) == 1) {
                    String funName = "普通摄录";
                    if (GlobalVariable.recordSceneBean != null) {
                        funName = GlobalVariable.recordSceneBean.getShortName() + "摄录";
                    }
                    Logger.i(TAG, "BgVideoService localSender stopRecordFile funName:" + funName);
                    DataUtils.recordOptLog(ContextUtil.get(), funName, "录像结束",
                            endTime + "结束录制" + name);
                    if (GlobalVariable.Record_Dianli == 1) {
                        Logger.i(TAG, "BgVideoService setOnFileListener broadcastFilePathToRepair");
                        HelpUtils.broadcastFilePathToRepair(path);
                    }
                }
            }

            // Uses the same naming rules as the view's listener: Record_Dianli files by
            // local-format suffix, scene files as .mp4, otherwise null.
            @Override
            public FileEntity getFilename() {
                Logger.i(TAG, "BgVideoService setOnFileListener getFilename path:"
                        + SPSettingUtils.getLocalFormat(ContextUtil.get()));
                Logger.i(TAG, "BgVideoService setOnFileListener getFilename :"
                        + GlobalVariable.Record_Dianli
                );
                if (GlobalVariable.Record_Dianli == 1) {
                    String recordVideoSuffix;
                    if (SPSettingUtils.getLocalFormat(ContextUtil.get()) == 0) {
                        recordVideoSuffix = ".flv";
                    } else {
                        recordVideoSuffix = ".mp4";
                    }
                    int exOrInternal = HelpUtils.getExOrInternal(ContextUtil.get());
                    if (exOrInternal == 1) {
                        DocumentFile recordFile = FileUtil.takeDocFileBySuffix(recordVideoSuffix);
                        return new FileEntity(true, null, recordFile, 1);
                    }
                    else {
                        File recordFile = FileUtil.getFileBySuffix(recordVideoSuffix);
                        return new FileEntity(true, recordFile, null, 1);
                    }
                }
                if (GlobalVariable.recordSceneBean != null) {
                    int exOrInternal = HelpUtils.getExOrInternal(ContextUtil.get());
                    String code = GlobalVariable.recordSceneBean.getCode(),
                            createMark = GlobalVariable.recordSceneBean.getCreateMark(), createTime = GlobalVariable.recordSceneBean.getCreateTime();
                    String recordVideoSuffix = ".mp4";
                    if (exOrInternal == 1) {
                        DocumentFile documentFile = FileSaveUtil.takeSceneDocFile(createTime + createMark + "_" +
                                code, GlobalVariable.isSOS, recordVideoSuffix);

                        return new FileEntity(true, null, documentFile, 0);
                    }
                    else {
                        File recordFile = FileSaveUtil.getSceneFile(createTime +
                                createMark + "_" + code, GlobalVariable.isSOS, recordVideoSuffix);
                        return new FileEntity(true, recordFile, null, 0);
                    }
                }
                return null;
            }

            @Override
            public void exceededCapacity(boolean isExceed) {

            }

            // File-creation failures from the LocalSender are ignored; only the view's listener
            // stops the service on them.
            @Override
            public void onStartMediaRecordFailed(String file) {

            }

            @Override
            public void onStartMediaRecordFailed(Object fileEntity) {

            }

            @Override
            public void onFinishStartPreview() {
                Logger.i(TAG, "BgVideoService  flv onFinishStartPreview is callback");
            }
        });
        CameraLivingView.setNomalSave(isLocalSave);
        mLFLiveView.enableRecordAndSend(isEnableSend);
        mLFLiveView.setRecordAndSend(flvRecordPacker, localSender);
    }

    /**
     * Non-forced stop: a screen lock can refuse it.
     */
    public void stopBgVideoService() {
        stopBgVideoService(false);
    }

    public void stopBgVideoService(boolean force) {
        Log.d(TAG, "stopBgVideoService, force :" + force);
        // With SCREEN_LOCK 1 and Record_Dianli not 1, an unforced stop returns without doing
        // anything; forced stops skip the check.
        if (!force) {
            if (1 == GlobalVariable.SCREEN_LOCK && 1 != GlobalVariable.Record_Dianli) {
                return;
            }
        }
        // A pending delayed stop is cancelled first, which also stops pre-recording, before the
        // service stops itself.
        closeDelayScheduler();
        stopSelf();
    }

    /**
     * Only type 1 does anything: it shrinks the overlay and stops the service after the extended
     * recording time in seconds; for StartupType 1 or 2 the phone service is closed 800 ms after
     * that.
     */
    public void stopDelayBgVideoService(int stopType) {
        Log.d(TAG, "stopDelayBgVideoService, type :" + stopType);
        if (stopType == 1) {
            antiBlackChangeSmall();
            delayScheduler = Executors.newScheduledThreadPool(1,new NamedThreadFactory("delay stop record service worker"));
            delayScheduler.schedule(new Runnable() {
                public void run() {
                    UIThreadDispatcher.dispatch(new Runnable() {
                        @Override
                        public void run() {
                            // The scheduler shuts itself down and is nulled before stopSelf, so
                            // closeDelayScheduler does not cancel it again.
                            if (null != delayScheduler) {
                                delayScheduler.shutdownNow();
                                delayScheduler = null;
                            }
                            stopSelf();
                            if (GlobalVariable.StartupType == 1 || GlobalVariable.StartupType == 2) {
                                Log.v(TAG, "BgVideoService stopBgVideoService StartupType==1 2");
                                HelpUtils.handlerDelay(new Runnable() {
                                    @Override
                                    public void run() {
                                        HelpUtils.closePhoneService(context);
                                    }
                                }, 800);
                            }
                        }
                    });
                }
            }, getExtendRecordTime(context), TimeUnit.SECONDS);
        }
    }

    /**
     * Over WebRTC, sets the encoding from the monitor settings and advances the room state; over
     * RTMP, connects to the configured URL. Either way the outcome reaches mSenderListener.
     */
    public void startRtmpConnect() {
        Logger.i(TAG, "BgVideoService startRtmpConnect");

        if (CommonUtils.getUseWebrtc()){
            int frame = SPSettingUtils.getMonitorFrameRate(ContextUtil.get());
            int bitRate = SPSettingUtils.getMonitorBitRate(ContextUtil.get());
            String relo = SPSettingUtils.getMonitorRelotion(ContextUtil.get());
            int width = 1280;
            int height = 720;
            // "1080P" gives 1920x1080 and "VGA" gives 640x480; any other name keeps 1280x720.
            if (relo.equals("1080P")){
                width = 1920;
                height = 1080;
            }else if(relo.equals("VGA")){
                width = 640;
                height = 480;
            }
            Log.i("appdemo", "BgvideoService setWatermark empty");
            Bitmap waterMarkBitmap = BitmapUtil.generateEmptylWatermarkPlain(100,
                    100, null, null, null, true, true);
            IHiCloudRTCEngine.sharedInstance(ContextUtil.get()).setWaterMark(HiCloudRTCBase.VideoStreamType.Main, waterMarkBitmap, 0.0, 0.0);

            Log.i("appdemo", "BgvideoService startRtmpConnect setCameraEncodingParapeter:" + width + "x" + height + "@" + frame + "fps bitRate="+bitRate);
            JhkManager.instance().setCameraEncodingParapeter(width, height, frame, 1200, bitRate, 1);
            IHiCloudRTCEngine.sharedInstance(hisense.phone.monitor.utils.ContextUtil.get()).enableCustomVideoCapture(true);
            IHiCloudRTCEngine.sharedInstance(ContextUtil.get()).enableCustomAudioCapture(CommonUtils.isCustomAudio);
            Log.i("appdemo", "BgvideoService getRoomStatus=" + JhkManager.instance().getRoomStatus());
            // IDLE enters the room and sets MONITOR, with pushing started later in onEnterRoom;
            // DISTRIBUTE becomes MONITOR_DISTRIBUTE and pushes at once; other states except the
            // two monitor states report a disconnect; an existing monitor state changes nothing.
            if (JhkManager.instance().getRoomStatus() == JhkManager.RoomStatus.IDLE) {
                IHiCloudRTCEngine.sharedInstance(context).enterRoom(MessUtils.serviceId, MessUtils.jhk_roomId, MessUtils.UserId, MessUtils.serviceKey);
                JhkManager.instance().setRoomStatus(JhkManager.RoomStatus.MONITOR);
            } else if (JhkManager.instance().getRoomStatus() == JhkManager.RoomStatus.DISTRIBUTE) {
                JhkManager.instance().setRoomStatus(JhkManager.RoomStatus.MONITOR_DISTRIBUTE);
                startPushStream();
            } else if (JhkManager.instance().getRoomStatus() != JhkManager.RoomStatus.MONITOR_DISTRIBUTE && JhkManager.instance().getRoomStatus() != JhkManager.RoomStatus.MONITOR){
                Log.w(TAG, "Rtmp should not start in RoomStatus:" + JhkManager.instance().getRoomStatus());
                UIThreadDispatcher.dispatch(new Runnable() {
                    @Override
                    public void run() {
                        if (mSenderListener != null){
                            Log.i("appdemo", "BgVideoService onDisConnected");
                            mSenderListener.onDisConnected();
                        }
                    }
                });
            } else {
                Log.w(TAG,"duplicate start rtmp");
            }
            Log.i("appdemo", "tester BgVideoService startRtmpConnect:MessUtils.jhk_roomId:" + MessUtils.jhk_roomId);
        } else {
            mRtmpSender.setAddress(Utils.getRtmpUrl(context));
            mRtmpSender.connect();
        }
    }

    /**
     * Attaches the RTMP packer and sender again before starting, because the view also holds the
     * local-record pair.
     */
    public void startRtmpPacker() {
        if (mLFLiveView != null) {
            mLFLiveView.setPacker(packer);
            mLFLiveView.setSender(mRtmpSender);
            mLFLiveView.startRtmp();
        }
    }

    public void startFirstRtmp(){
        if (mLFLiveView != null) {
            mLFLiveView.setPacker(packer);
            mLFLiveView.setSender(mRtmpSender);
            mLFLiveView.startFirstRtmp();
        }
    }

    /**
     * isConnected is cleared before the null check so the flag is right even after release; the
     * WebRTC push and the RTMP stream are then both stopped and the prompt refreshed.
     */
    public void stopRtmpConnect() {
        isConnected = false;
        if (mLFLiveView == null) {
            return;
        }
        checkAndStopRtcPush();
        mLFLiveView.stopRtmp();
        setStatusPrompt();
    }

    /**
     * Wires the FLV pair, starts dynamic local recording and pre-recording together, then
     * refreshes the prompt.
     */
    public void startDynamicLocalRecord() {
        if (mLFLiveView != null) {
            mLFLiveView.enableRecordAndSend(true);
            mLFLiveView.setRecordAndSend(flvRecordPacker, localSender);
            mLFLiveView.setRTMPFormatCheck(false);
            mLFLiveView.startDynamicLocalRecord();
            mLFLiveView.startPreRecord();
            setStatusPrompt();
        }
    }

    /**
     * Unlike startDynamicLocalRecord, the FLV pair is not set again and the prompt is not
     * refreshed.
     */
    public void startLocalRecord() {
        if (mLFLiveView != null) {
            mLFLiveView.enableRecordAndSend(true);
            mLFLiveView.setRTMPFormatCheck(false);
            mLFLiveView.startLocalRecord();
            mLFLiveView.startPreRecord();
        }
    }

    /**
     * Stops the elapsed-time timer, cancels any delayed stop and opens the back-pass screen; MP4
     * starts pre-recording after 2 s, FLV wires its pair and starts dynamic recording at once.
     */
    public void startMp4FlvDynamicLocalRecord() {
        checkTimeRun(0);
        closeDelayScheduler();
        CheckTypeUtil.startBackPassActivity(context);
        if (mLFLiveView != null) {
            if (SPSettingUtils.getLocalFormat(context) == 1) {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        if (mLFLiveView != null) {
                            mLFLiveView.startPreRecord();
                            Logger.d(TAG, "CameraLivingVIew CameraHolder startMp4FlvDynamicLocalRecord startPreRecord");
                        }
                    }
                }, 2000);

            } else {
                mLFLiveView.enableRecordAndSend(true);
                mLFLiveView.setRecordAndSend(flvRecordPacker, localSender);
                mLFLiveView.setRTMPFormatCheck(false);
                mLFLiveView.startDynamicLocalRecord();
            }
            setStatusPrompt();
        }
    }

    /**
     * MP4 starts the stream controller now and pre-recording 4100 ms later; FLV starts local
     * recording 2000 ms later. Each delayed step checks the view again because the service may
     * have been destroyed.
     */
    public void startMp4FlvLocalRecord() {
        closeDelayScheduler();
        if (mLFLiveView != null) {
            if (SPSettingUtils.getLocalFormat(context) == 1) {
                mLFLiveView.startAVStreamController();
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        if (mLFLiveView != null) {
                            mLFLiveView.startPreRecord();
                            Logger.d(TAG, "CameraLivingVIew CameraHolder startMp4FlvLocalRecord startPreRecord");
                        }
                    }
                }, 4100);

            } else {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        if (mLFLiveView != null) {
                            mLFLiveView.enableRecordAndSend(true);
                            mLFLiveView.setRTMPFormatCheck(false);
                            mLFLiveView.startLocalRecord();
                        }
                    }
                }, 2000);

            }
        }
    }

    /**
     * In record-only mode the overlay shrinks first; the remote prompt is refreshed and recording
     * stops after the configured delay in seconds, on the scheduler thread rather than the UI
     * thread.
     */
    public void stopLocalRecord() {
        if (GlobalVariable.ONLY_RECORD) {
            antiBlackChangeSmall();
        }
        setRemoteStatusPropt();
        delayScheduler = Executors.newScheduledThreadPool(1);
        delayScheduler.schedule(new Runnable() {
            public void run() {
                mLFLiveView.stopLocalRecord();
                mLFLiveView.stopPreRecord();
                delayScheduler.shutdownNow();
                delayScheduler = null;
                Log.v(TAG, "BgVideoService stopLocalRecord delayScheduler ");
            }
        }, CommonUtils.getDelayDuration(ContextUtil.get()), TimeUnit.SECONDS);
    }

    /**
     * Cancels a pending delayed stop and stops at once: pre-recording for MP4, local recording for
     * FLV.
     */
    public void forceStopRecord() {
        if (null != delayScheduler) {
            delayScheduler.shutdownNow();
            delayScheduler = null;
        }
        if (mLFLiveView != null) {
            if (SPSettingUtils.getLocalFormat(context) == 1) {
                mLFLiveView.stopPreRecord();
                Log.v(TAG, "BgVideoService forceStopRecord  stopPreRecord");
            } else {
                mLFLiveView.stopLocalRecord();
            }
        }
    }

    //flv格式录制切片
    private void flvOpPart(){
        if (SPSettingUtils.getLocalFormat(context) == 0) {
            if (mLFLiveView != null) {
                try{
                    mLFLiveView.stopLocalRecord();
                }catch (Exception e){
                    Logger.i(TAG, "BgVideoService forceStopRecord  flvOpPart stopLocalRecord Exception:" + e.getMessage());
                }
                Logger.i(TAG, "BgVideoService forceStopRecord  flvOpPart");
                if (null != flvFragScheduler) {
                    flvFragScheduler.shutdownNow();
                    flvFragScheduler = null;
                }
                this.flvFragScheduler = Executors.newScheduledThreadPool(1);
                this.flvFragScheduler.schedule(new Runnable() {
                    public void run() {

                        if (GlobalVariable.ONLY_RECORD || GlobalVariable.SEND_AND_RECORD) {
                            try{
                                mLFLiveView.enableRecordAndSend(true);
                                mLFLiveView.setRecordAndSend(flvRecordPacker, localSender);
                                mLFLiveView.setRTMPFormatCheck(false);
                                mLFLiveView.startDynamicLocalRecord();

                                Logger.i(TAG, "BgVideoService forceStopRecord  flvOpPart flv fragment");
                            }catch (Exception e){
                                Logger.i(TAG, "BgVideoService forceStopRecord  flvOpPart Exception:" + e.getMessage());
                            }
                        }
                        flvFragScheduler.shutdownNow();
                        flvFragScheduler = null;

                    }
                }, 1, TimeUnit.SECONDS);
            }
        }
    }

    /**
     * Acts only for MP4 while recording: announces the event, enables capsule mode, then stops
     * pre-recording.
     */
    public void enterCapsuleMode() {
        Logger.i(TAG, "BgVideoService enterCapsuleMode");
        if ((mLFLiveView != null) && SPSettingUtils.getLocalFormat(context) == 1) {
            if (GlobalVariable.ONLY_RECORD || GlobalVariable.SEND_AND_RECORD) {
                HelpUtils.speakText(context, "检测到自由落体", HelpUtils.TTS_TYPE_CUSTOM);
                mLFLiveView.enableCapsuleMode(true);

                mLFLiveView.stopPreRecord();
                Log.v(TAG, "BgVideoService enterCapsuleMode  stopPreRecord");
            }
        }
    }

    /**
     * Same as enterCapsuleMode without the voice announcement.
     */
    public void dealTempSave() {
        Logger.i(TAG, "BgVideoService dealTempSave");
        if ((mLFLiveView != null) && SPSettingUtils.getLocalFormat(context) == 1) {
            if (GlobalVariable.ONLY_RECORD || GlobalVariable.SEND_AND_RECORD) {
                mLFLiveView.enableCapsuleMode(true);

                mLFLiveView.stopPreRecord();
                Log.v(TAG, "BgVideoService dealTempSave  stopPreRecord");
            }
        }
    }

    /**
     * Pre-recording is stopped only when a delayed stop was actually pending.
     */
    public void closeDelayScheduler() {
        if (null != delayScheduler) {
            delayScheduler.shutdownNow();
            delayScheduler = null;
            mLFLiveView.stopPreRecord();
        }
    }

    /**
     * Shrinks the overlay to 1x1 and broadcasts the stop action, so listeners treat the service as
     * gone while capture continues.
     */
    public void antiBlackChangeSmall() {
        updateFloatView(this, 1, 1);
        Intent itent = new Intent();
        itent.setAction("com.bgVideoService.stop");
        context.sendBroadcast(itent);
    }

    /**
     * The picture is taken 3000 ms later on the UI thread, and only if the view still exists then.
     */
    public void takePic(final boolean isCouplet, final boolean isSnapShot) {
        if (mLFLiveView != null) {
            UIThreadDispatcher.dispatchDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mLFLiveView != null) {
                        Logger.i(TAG, "MonitorReceiver start takePicture");
                        mLFLiveView.takePicture(isCouplet, isSnapShot);
                    }
                }
            }, 3000);
        }
    }

    /**
     * Ignores calls while a burst runs; otherwise shoots every 2 s starting now, with a sound, and
     * stops after getTakePicNum shots, so a setting of 3 shoots at 0, 2 and 4 s.
     */
    public void takeOneShotPreviewPic() {
        Log.v(TAG, "BgVideoService startRecordFile takeOneShotPreviewPic isTakePicing:" + isTakePicing + " count:" + count);
        if (mLFLiveView != null) {
            if (isTakePicing) {
                return;
            }
            isTakePicing = true;
            final ScheduledExecutorService scheduler = Executors
                    .newScheduledThreadPool(1);
            scheduler.scheduleAtFixedRate(new Runnable() {
                public void run() {

                    UIThreadDispatcher.dispatch(new Runnable() {

                        @Override
                        public void run() {
                            if (mLFLiveView != null) {
                                FaceSoundUtils.getInstance().play(1);
                                mLFLiveView.takeOneShotPreviewPic();
                                count++;
                                if (count == SPSettingUtils.getTakePicNum(context)) {
                                    scheduler.shutdown();
                                    isTakePicing = false;
                                    count = 0;
                                }
                            }
                        }
                    });
                }
            }, 0, 2, TimeUnit.SECONDS);
        }
    }

    /**
     * Returns false when there is no view to mute.
     */
    public boolean setRtmpMute(boolean mute) {
        if (mLFLiveView != null) {
            mLFLiveView.mute(mute);
            return true;
        }
        return false;
    }

    /**
     * Every streaming, recording, preview or test-photo mode uses the monitor resolution,
     * TAKING_PIC uses the snapshot resolution, and with no flag the defaults stay.
     */
    private void checkResolution(Context context) {
        if (GlobalVariable.ONLY_MONITOR
                || GlobalVariable.SEND_AND_RECORD
                || GlobalVariable.ONLY_RECORD
                || GlobalVariable.ONLY_PREVIEW
                || GlobalVariable.TAKING_TEST_PIC) {
            resolution = SPSettingUtils.getMonitorRelotion(context);
            setResolution(resolution);
        } else if (GlobalVariable.TAKING_PIC) {
            resolution = SPSettingUtils.getSnapShotRelotion(context);
            setResolution(resolution);
        }
    }

    /**
     * Maps names to sizes ("1080P" 1920x1080, "VGA" 640x480, "QVGA" 320x240), with 1280x720 for
     * "720P" or anything else; VGA gives ratio 480/640 = 0.75.
     */
    private void setResolution(String resolution) {
        if ("720P".equals(resolution)) {
            resolutionWidth = 1280;
            resolutionHeight = 720;
        } else if ("1080P".equals(resolution)) {
            resolutionWidth = 1920;
            resolutionHeight = 1080;
        } else if ("VGA".equals(resolution)) {
            resolutionWidth = 640;
            resolutionHeight = 480;
        } else if ("QVGA".equals(resolution)) {
            resolutionWidth = 320;
            resolutionHeight = 240;
        } else {
            resolutionWidth = 1280;
            resolutionHeight = 720;
        }
        ratio = Float.valueOf(resolutionHeight) / Float.valueOf(resolutionWidth);
        Log.v(TAG, "BgVideoService  ratio: " + ratio);
    }

    private void swichCamera() {
        CameraConfiguration.Builder cameraBuilder = null;
        cameraBuilder.setDisplayDegress(90);
        cameraBuilder
                .setOrientation(
                        CameraConfiguration.Orientation.PORTRAIT)
                .setFacing(CameraConfiguration.Facing.FRONT);
        CameraConfiguration cameraConfiguration = cameraBuilder.build();
        mLFLiveView.setCameraConfiguration(cameraConfiguration);
        mLFLiveView.setNotifyCamera(true);
        mLFLiveView.switchCamera();
    }

    // 开始录像后的退出提示dialog
    private void showSingleExitDlg(final Context context) {
        HmctAlertDialog.Builder builder = new HmctAlertDialog.Builder(context, R.style.DialogTheme);
        String[] items = {"仅关掉监控", "退出"};
        builder.setCancelable(false);
        builder.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                    }
                });
        builder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Logger.i(TAG, "showSingleMonitorDlg which:" + which);
                GlobalVariable.isSOS = false;
                switch (which) {
                    case 0:                			//关闭监控，仅保留录像
                        stopRtmpConnect();
                        dialog.dismiss();
                        GlobalVariable.ONLY_RECORD = true;
                        GlobalVariable.SEND_AND_RECORD = false;
                        setStatusPrompt();
                        HelpUtils.speakText(context, "监控已关，本地录像仍在工作", HelpUtils.TTS_TYPE_CUSTOM);
                        break;
                    case 1:
                    default:
                        HelpUtils.speakText(context, "监控和录像全部退出", HelpUtils.TTS_TYPE_CUSTOM);
                        dialog.dismiss();
                        stopBgVideoService();
                }
            }
        });
        HmctAlertDialog ad = builder.create();
        Window window = ad.getWindow();
        // The service has no activity window, so the dialog uses a system window type, replaced by
        // the overlay type from Android O on.
        window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            lp.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        window.setAttributes(lp);
        ad.show();
    }

    /**
     * Syncs the UI with the mode flags: LED text, prompt, elapsed-time timer (1 starts, 0 stops),
     * bitrate (1 record, 2 monitor, 3 unchanged) and mic button, enabled only in preview. Monitor
     * status is reported as "1" while monitoring or recording and "0" in preview.
     */
    public void setStatusPrompt() {
        if (GlobalVariable.ONLY_MONITOR) {                    //监控
            // Monitor-only with local saving enabled counts as recording and monitoring, so the
            // timer runs.
            if (SPSettingUtils.getMonitorSaveLocal(context)) {
                setContent("人脸比对录像监控中", "人脸检测录像监控中", "录像和监控中", "车牌比对录像监控中");
                Utils.adjustLED("录像和监控中", true);
                checkTimeRun(1);
                checkRecordDynBitRate(2);
                mMicButton.setEnabled(false);
                mMicButton.setAlpha(0.5f);
                mMicTextView.setAlpha(0.5f);
            } else {
                Utils.adjustLED("监控中", false);
                setContent("人脸比对且监控中", "人脸检测且监控中", !GlobalVariable.SHOW_MINTOR ? "回传中" : "监控中", "车牌比对且监控中");
                checkTimeRun(0);
                checkRecordDynBitRate(2);
                mMicButton.setEnabled(false);
                mMicButton.setAlpha(0.5f);
                mMicTextView.setAlpha(0.5f);
            }
            if (SPUtils.getAccountOnlineStatus(context) == 1 && DataUtils.Monitor.equals("0")) {
                DataUtils.Monitor = "1";
                DataUtils.reportStatus(ContextUtil.get(), DataUtils.Monitor, DataUtils.AudioCall, DataUtils.VideoCall, DataUtils.Upload);
            }
        } else {                //录像
            if (GlobalVariable.SEND_AND_RECORD) {
                Utils.adjustLED("录像和监控中", true);
                setContent("人脸比对录像监控中", "人脸检测录像监控中", "录像和监控中", "车牌比对录像监控中");
                checkTimeRun(1);
                checkRecordDynBitRate(2);
                mMicButton.setEnabled(false);
                mMicButton.setAlpha(0.5f);
                mMicTextView.setAlpha(0.5f);

                if (SPUtils.getAccountOnlineStatus(context) == 1 && DataUtils.Monitor.equals("0")) {
                    DataUtils.Monitor = "1";
                    DataUtils.reportStatus(ContextUtil.get(), DataUtils.Monitor, DataUtils.AudioCall, DataUtils.VideoCall, DataUtils.Upload);
                }


            } else if (GlobalVariable.ONLY_RECORD) {
                Utils.adjustLED("本地录像中", true);
                setContent("人脸比对且录像中", "人脸检测且录像中", "本地录像中", "车牌比对且录像中");
                checkTimeRun(1);
                checkRecordDynBitRate(1);
                mMicButton.setEnabled(false);
                mMicButton.setAlpha(0.5f);
                mMicTextView.setAlpha(0.5f);
                if (SPUtils.getAccountOnlineStatus(context) == 1 && DataUtils.Monitor.equals("0")) {
                    DataUtils.Monitor = "1";
                    DataUtils.reportStatus(ContextUtil.get(), DataUtils.Monitor, DataUtils.AudioCall, DataUtils.VideoCall, DataUtils.Upload);
                }


            } else if (GlobalVariable.ONLY_PREVIEW) {
                Utils.adjustLED("预览中", false);
                setContent("人脸比对中", "人脸检测中", "", "车牌比对中");
                checkTimeRun(0);
                checkRecordDynBitRate(3);
                mMicButton.setEnabled(true);
                mMicButton.setAlpha(1f);
                mMicTextView.setAlpha(1f);
                if (SPUtils.getAccountOnlineStatus(context) == 1 && DataUtils.Monitor.equals("1")) {
                    DataUtils.Monitor = "0";
                    DataUtils.reportStatus(ContextUtil.get(), DataUtils.Monitor, DataUtils.AudioCall, DataUtils.VideoCall, DataUtils.Upload);
                }
            } else {
                // With no mode flag set, the service falls back to preview by setting
                // ONLY_PREVIEW.
                Utils.adjustLED("预览中", false);
                setContent("人脸比对中", "人脸检测中", "", "车牌比对中");
                GlobalVariable.ONLY_PREVIEW = true;
                checkTimeRun(0);
                checkRecordDynBitRate(3);
                mMicButton.setEnabled(true);
                mMicButton.setAlpha(1f);
                mMicTextView.setAlpha(1f);
                if (SPUtils.getAccountOnlineStatus(context) == 1 && DataUtils.Monitor.equals("1")) {
                    DataUtils.Monitor = "0";
                    DataUtils.reportStatus(ContextUtil.get(), DataUtils.Monitor, DataUtils.AudioCall, DataUtils.VideoCall, DataUtils.Upload);
                }
            }
        }
    }

    /**
     * Like setStatusPrompt but only for monitor-only and preview, and it never starts the timer;
     * stopLocalRecord calls it before its delayed stop.
     */
    public void setRemoteStatusPropt() {

        if (GlobalVariable.ONLY_MONITOR) {
            Utils.adjustLED("监控中", false);
            setContent("人脸比对且监控中", "人脸检测且监控中", !GlobalVariable.SHOW_MINTOR ? "回传中" : "监控中", "车牌比对且监控中");
            checkTimeRun(0);
            checkRecordDynBitRate(2);
            mMicButton.setEnabled(false);
            mMicButton.setAlpha(0.5f);
            mMicTextView.setAlpha(0.5f);
            if (SPUtils.getAccountOnlineStatus(context) == 1 && DataUtils.Monitor.equals("0")) {
                DataUtils.Monitor = "1";
                DataUtils.reportStatus(ContextUtil.get(), DataUtils.Monitor, DataUtils.AudioCall, DataUtils.VideoCall, DataUtils.Upload);
            }
        }
        if (GlobalVariable.ONLY_PREVIEW) {
            Utils.adjustLED("预览中", false);
            setContent("人脸比对中", "人脸检测中", "", "车牌比对中");
            checkTimeRun(0);
            checkRecordDynBitRate(3);
            mMicButton.setEnabled(true);
            mMicButton.setAlpha(1f);
            mMicTextView.setAlpha(1f);
            if (SPUtils.getAccountOnlineStatus(context) == 1 && DataUtils.Monitor.equals("1")) {
                DataUtils.Monitor = "0";
                DataUtils.reportStatus(ContextUtil.get(), DataUtils.Monitor, DataUtils.AudioCall, DataUtils.VideoCall, DataUtils.Upload);
            }
        }
        Logger.i(TAG, "BgVideoService setRemoteStatusPropt is run");
    }

    /**
     * Sends 0 where the light button turns the IR light on and 1 where it turns it off.
     */
    private void irBroadcast(int status) {
        Intent iRLightIntent = new Intent();
        iRLightIntent.setAction("android.intent.action.ACTION_IR_LIGHT");
        iRLightIntent.putExtra("ir-status", status);
        sendBroadcast(iRLightIntent);
    }

    /**
     * 1 starts the timer only if none runs; 0 stops it and any pending FLV restart and clears the
     * label; other values do nothing.
     */
    private void checkTimeRun(int status) {
        if (status == 1) {
            if (scheduler == null) {
                refreshTimeLen(new Date());
            }
        } else if (status == 0) {
            Logger.i(TAG, "BgVideoService checkTimeRun type==0");
            if (scheduler != null && !scheduler.isShutdown()) {
                scheduler.shutdown();
                scheduler = null;
            }
            if (flvFragScheduler != null && !flvFragScheduler.isShutdown()) {
                Logger.i(TAG, "BgVideoService flvFragScheduler shutdown");
                flvFragScheduler.shutdownNow();
                flvFragScheduler = null;
            }

            timeLenTv.setText("");
        }
    }


    /**
     * Remaining time is based on the record bitrate in record-only mode and on the monitor bitrate
     * otherwise.
     */
    private void checkRecordTime() {
        int monitorBitRate = SPSettingUtils.getMonitorBitRate(ContextUtil.get());
        if (GlobalVariable.ONLY_RECORD) {
            monitorBitRate = SPSettingUtils.getRecordBitRate(ContextUtil.get());
        }
        recordTime = HelpUtils.getRemainRecordTime(monitorBitRate);
    }

    /**
     * After 6000 ms on the calling thread's looper, applies the record bitrate for 1 or the
     * monitor bitrate for 2; other values only log. Exceptions are caught so a run after the view
     * is released only logs.
     */
    private void checkRecordDynBitRate(final int status) {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                try{
                    int bitRate = SPSettingUtils.getMonitorBitRate(ContextUtil.get());

                    if (status == 1) {                                   //摄录请求录像
                        bitRate = SPSettingUtils.getRecordBitRate(ContextUtil.get());
                        mLFLiveView.setVideoBps(bitRate);
                    } else if (status == 2) {                            //摄录请求监控
                        mLFLiveView.setVideoBps(bitRate);
                    }
                    Logger.i(TAG, "BgVideoService checkRecordDynBitRate bitRate:" + bitRate);
                }catch (Exception e){
                    Logger.i(TAG, "BgVideoService checkRecordDynBitRate Exception:" + e.getMessage());
                }

            }
        }, 6000);
    }

    public boolean checkExistSubOp() {
        return !isExitFace;
    }

    /**
     * While recognition is active, the text follows the first true flag among compare, check and
     * car; otherwise otherSt is shown.
     */
    private void setContent(String compareSt, String checkSt, String otherSt, String carSt) {

        if (!isExitFace) {
            if (isFaceCompare) {
                promptTv.setText(compareSt);
            } else if (isFaceCheck) {
                promptTv.setText(checkSt);
            } else if (isCarRecogn) {
                promptTv.setText(carSt);
            }
        } else {
            promptTv.setText(otherSt);
        }
    }

    public void updateRtmpUIForRecord() {
    }

    /**
     * Creates a fresh bitmap list and grid adapter and loads threshold and sound settings, only
     * when recognition mode has at least one mode choice.
     */
    public void updateRecogUIForRecord() {        //人脸识别
        if (HelpUtils.isRecognitionMode(context)) {
            faceItems = HelpUtils.modeChoice(context);
            if (faceItems != null && faceItems.length > 0) {
                mFaceList = new ArrayList<Bitmap>();
                mGridViewAdpter = new CameraGridViewAdpter(context,
                        mFaceList);
                mGridView.setAdapter(mGridViewAdpter);

                faceSimilarThreshold = SPSettingUtils.getFaceThreshold(context);
                detectionSoundsStatus = SPSettingUtils.getFaceDetectVolume(context);
                alignmentSoundsStatus = SPSettingUtils.getFaceCompareVolume(context);
                vibrateSoundsStatus = SPSettingUtils.getVibrateVolume(context);
            }
        }

    }

    /**
     * Switches face compare on, then decodes the chosen file; a file that cannot be decoded gives
     * a null bitmap whose getWidth throws, which becomes the toast.
     */
    public void getFaceCompareBitmap(Context context, String path) {            //选择人像比对图片后,不自动生成比对
        if (path != null) {
            try {
                isFaceCompare = true;
                isExitFace = false;
                Bitmap bitmap = BitmapFactory.decodeFile(path);
                Logger.d(TAG, "BgVideoService startFaceCompare" + path);
                mGridView.setVisibility(View.VISIBLE);
                setStatusPrompt();
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
            } catch (Exception e) {
                Toast.makeText(context, "文件损坏或不存在，请重新选择", Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * Reloads the face blacklist; when not empty, creates the pool of 10 threads once, splits the
     * list (count argument 1 up to 100 entries, 5 above), makes compare the only active mode and
     * starts type-1 recognition. An empty list only shows an alert.
     */
    public void faceCompare(Context context) {                            //发起人脸比对 发送指令
        if(blackLists != null) {
            blackLists.clear();
        }
        blackLists = ObjectBoxManager.getInstance().getAllData(FaceBlackEntity.class);
        if (blackLists != null && blackLists.size() > 0) {
            Logger.d(TAG, "Recognition BgVideoService faceCompare blackLists !=null");
            if (faceCompExecutor == null) {
                faceCompExecutor = Executors.newFixedThreadPool(10);
            }
            if(blackLists.size() <= 100) {
                splitList = UniMethodUtil.splitListByCount(blackLists, 1);
            } else {
                splitList = UniMethodUtil.splitListByCount(blackLists, 5);
            }

            isFaceCompare = true;
            isCarRecogn = false;
            isFaceCheck = false;
            isExitFace = false;
            setStatusPrompt();
            isFaceRun = true;
            setFaceEnable(true, false, 1);
            Logger.d(TAG, "Recognition BgVideoService startFaceCompare");
        } else {
            Logger.d(TAG, "Recognition BgVideoService faceCompare blackLists ==null");
            DialogUtil.showAlertDlg(ContextUtil.get(), "没有被识别的黑名单数据");
        }
    }

    /**
     * Unlike faceCompare, it goes on with an empty plate blacklist (scan only, after an alert); it
     * shuts the face pool down and starts type-2 recognition.
     */
    public void carCompare(Context context) {

        if(carBlackLists != null) {
            carBlackLists.clear();
        }
        carBlackLists = ObjectBoxManager.getInstance().getAllData(CarBlackEntity.class);
        if (carBlackLists == null || carBlackLists.size() <= 0) {
            DialogUtil.showAlertDlg(ContextUtil.get(), "没有车牌黑名单数据只能扫描");
        }
        closeFaceExecutor();
        isFaceCompare = false;
        isCarRecogn = true;
        isFaceCheck = false;
        isExitFace = false;
        setStatusPrompt();
        isFaceRun = true;
        setFaceEnable(true, false, 2);
        Logger.d(TAG, "Recognition BgVideoService startFaceCompare");
    }

    /**
     * The view runs recognition of the given type; savePic decides whether the GLES frame is
     * saved.
     */
    private void setFaceEnable(boolean enable, boolean savePic, int type) {
        if (mLFLiveView != null) {
            mLFLiveView.setFaceOrSnapPic(enable);
            mLFLiveView.takeGLESPic(savePic);
            mLFLiveView.startFaceRecognition(type);
        }
    }

    /**
     * 1 starts face check, 2 face compare, 3 plate recognition; other values are ignored.
     */
    public void recogControl(final int mode) {                                   //人脸识别比较指令
        if (mode == 1) {
            faceCheck();

        } else if (mode == 2) {
            faceCompare();                                                          //人脸比对

        } else if (mode == 3) {
            carCompare();
        }
    }

    /**
     * Stops any running recognition and hides its UI, then starts the compare 2000 ms later.
     */
    private void faceCompare() {
        mLFLiveView.closeLight();
        isFaceRun = false;
        isExitFace = true;
        Logger.d(TAG, "Recognition BgVideoService faceCompare start");
        mGridView.setVisibility(View.GONE);
        lightIB.setVisibility(View.INVISIBLE);
        if (mFaceList != null) {
            mFaceList.clear();
        }
        HelpUtils.handlerDelay(new Runnable() {

            @Override
            public void run() {
                faceCompare(context);
            }
        }, 2000);
    }

    /**
     * Stops any running recognition, clears the grid, and 2000 ms later makes face check the only
     * active mode and starts type-1 recognition.
     */
    private void faceCheck() {
        mLFLiveView.closeLight();
        isFaceRun = false;
        isExitFace = true;
        mGridView.setVisibility(View.GONE);
        lightIB.setVisibility(View.INVISIBLE);
        if (mFaceList != null) {
            mFaceList.clear();
        }
        mGridViewAdpter.notifyDataSetChanged(mFaceList);
        HelpUtils.handlerDelay(new Runnable() {

            @Override
            public void run() {
                mGridView.setVisibility(View.VISIBLE);
                closeFaceExecutor();
                isFaceCompare = false;
                isCarRecogn = false;
                isFaceCheck = true;
                isExitFace = false;
                isFaceRun = true;
                setFaceEnable(true, false, 1);
                setStatusPrompt();
            }
        }, 2000);
    }

    /**
     * Shows the light button and, 2000 ms later, turns the IR and car lights on only when the last
     * reading is below 21 lux (the default 100 does not), turns the watermark off and starts the
     * plate scan.
     */
    private void carCompare() {
        isFaceRun = false;
        isExitFace = true;
        mGridView.setVisibility(View.GONE);
        lightIB.setVisibility(View.VISIBLE);
        if (mFaceList != null) {
            mFaceList.clear();
        }
        HelpUtils.handlerDelay(new Runnable() {

            @Override
            public void run() {
                if (lux < 21) {
                    irBroadcast(0);
                    mLFLiveView.openCarLight(1);
                }
                SPSettingUtils.setWaterEnable(context, false);

                carCompare(context);
            }
        }, 2000);
    }

    /**
     * Runs on the UI thread; the first call creates the dialog through DialogUtil, later calls
     * reuse it, showing it again if hidden and refilling its views.
     */
    private void showCompareDlg(final Context context, final View compareDlgView,
                                final String similar, final String name, final String id,
                                final String url, final String path) {
        UIThreadDispatcher.dispatch(new Runnable() {
            @Override
            public void run() {
                if (compareDialog != null) {
                    if (compareDialog.isShowing()) {
                        showCompareContent(context, similar, name, id, url, path);
                    } else {
                        compareDialog.show();
                        showCompareContent(context, similar, name, id, url, path);
                    }
                } else {
                    compareDialog = DialogUtil.showCompareDlg(context, compareDlgView,
                            similar, name, id, url, path);
                }

            }
        });
    }

    /**
     * Inflated once in initContent so showCompareContent can refill the same views for every
     * match.
     */
    private void compareDigUI() {
        compareDlgView = View.inflate(context, R.layout.face_dialog_compare, null);
        similarTv = (TextView) compareDlgView.findViewById(R.id.face_similar);
        nameTv = (TextView) compareDlgView.findViewById(R.id.face_name);
        idTv = (TextView) compareDlgView.findViewById(R.id.face_black_id);
        blackIv = (ImageView) compareDlgView.findViewById(R.id.face_black_people);
        sourceIv = (ImageView) compareDlgView.findViewById(R.id.face_scan_people);
    }

    /**
     * Both images load from local files with disk caching off, so a reused path shows its current
     * content.
     */
    private void showCompareContent(Context context, String similar,
                                    String name, String id, String url, String path) {
        similarTv.setText(similar);
        nameTv.setText(name);
        idTv.setText(id);

        Glide.with(context).load(new File(url)).placeholder(R.drawable.person_off).diskCacheStrategy(DiskCacheStrategy.NONE).into(blackIv);
        Glide.with(context).load(new File(path)).placeholder(R.drawable.person_off).diskCacheStrategy(DiskCacheStrategy.NONE).into(sourceIv);
    }

    private void carDigUI() {
        carDlgView = View.inflate(context, R.layout.face_dialog_car, null);
        carNumTv = (TextView) carDlgView.findViewById(R.id.face_car_num);
        carTypeTv = (TextView) carDlgView.findViewById(R.id.face_car_type);
    }

    private void showCarDigContent(String carStr, String typeStr) {
        carNumTv.setText(carStr);
        carTypeTv.setText(typeStr);
    }

    /**
     * Same reuse pattern as showCompareDlg; the first call builds the dialog around carDlgView.
     */
    private void showCarDlg(final Context context, final View compareDlgView,
                            final String num, final String type) {
        UIThreadDispatcher.dispatch(new Runnable() {
            @Override
            public void run() {
                if (carDialog != null) {
                    if (carDialog.isShowing()) {
                        showCarDigContent(num, type);
                    } else {
                        carDialog.show();
                        showCarDigContent(num, type);
                    }
                } else {
                    carDialog = DialogUtil.showCarDlg(context, carDlgView, num, type);
                }
            }
        });
    }

    /**
     * Both modes disabled turns recognition mode off; with exactly one disabled, its name is
     * removed from faceItems, which must already be filled by updateRecogUIForRecord.
     */
    private void adjustMoreOpt(Context context) {
        if (!SPSettingUtils.getFaceCompareEdiable(context)
                && !SPSettingUtils.getFaceDetectEdiable(context)) {
            SPSettingUtils.setRecognitionMode(context, false);
        } else {
            if (!SPSettingUtils.getFaceCompareEdiable(context)
                    || !SPSettingUtils.getFaceDetectEdiable(context)) {
                List<String> commonList = Arrays.asList(faceItems);
                ArrayList<String> list = new ArrayList<String>(commonList);
                if (!SPSettingUtils.getFaceCompareEdiable(context)) {
                    list.remove(RecognitionType.FACECOMPARE.Name());
                }
                if (!SPSettingUtils.getFaceDetectEdiable(context)) {
                    list.remove(RecognitionType.FACECHECK.Name());
                }
                faceItems = list.toArray(new String[list.size()]);
            }
        }
    }

    /**
     * Stores a scan record with time, location, plate and colour, converts the RGBA frame to an
     * image file, reports it, plays a sound and shows the plate dialog.
     */
    private void carScan(Context context, Date date, String carStr, String typeStr, int[] result, int w, int h) {
        CarScanEntity entity = new CarScanEntity();
        entity.setScanTime(DateUtils.getCurrentDate(date));
        entity.setScanAddress(SPUtils.getLocationDescribe(context));
        entity.setScanCarNum(carStr);
        entity.setScanCarColor(typeStr);
        File destFile = Utils.openGlRGBA2AndroidARGB(result, w, h);
        entity.setScanPath(destFile.getAbsolutePath());
        ObjectBoxManager.getInstance().addData(entity, CarScanEntity.class);
        DataUtils.CarDetectInfo(context, carStr, typeStr, destFile.getAbsolutePath());
        FaceSoundUtils.getInstance().play(1);
        showCarDlg(context, carDlgView, carStr, typeStr);
    }

    /**
     * Leaves exactly one of the four mode flags true; LocalIsRun is 1 for record and both.
     * STAT_NONE or any other value changes nothing.
     */
    private static void setStateToGlobal(int state) {
        switch (state) {
            case STAT_PREVIEW:
                GlobalVariable.LocalIsRun = 0;
                GlobalVariable.ONLY_RECORD = false;
                GlobalVariable.ONLY_MONITOR = false;
                GlobalVariable.SEND_AND_RECORD = false;
                GlobalVariable.ONLY_PREVIEW = true;
                break;
            case STAT_BACKPASS:
                GlobalVariable.LocalIsRun = 0;
                GlobalVariable.ONLY_RECORD = false;
                GlobalVariable.ONLY_MONITOR = true;
                GlobalVariable.SEND_AND_RECORD = false;
                GlobalVariable.ONLY_PREVIEW = false;
                break;
            case STAT_RECORD:
                GlobalVariable.LocalIsRun = 1;
                GlobalVariable.ONLY_RECORD = true;
                GlobalVariable.ONLY_MONITOR = false;
                GlobalVariable.SEND_AND_RECORD = false;
                GlobalVariable.ONLY_PREVIEW = false;
                break;
            case STAT_BOTH:
                GlobalVariable.LocalIsRun = 1;
                GlobalVariable.ONLY_RECORD = false;
                GlobalVariable.ONLY_MONITOR = false;
                GlobalVariable.SEND_AND_RECORD = true;
                GlobalVariable.ONLY_PREVIEW = false;
                break;
        }
    }

    /**
     * Checks flags in priority order monitor, both, record, preview, so if both ONLY_MONITOR and
     * SEND_AND_RECORD were true it would return STAT_BACKPASS; with none set it returns STAT_NONE.
     */
    private static int getStateFromGlobal() {
        if (GlobalVariable.ONLY_MONITOR)
            return STAT_BACKPASS;
        if (GlobalVariable.SEND_AND_RECORD)
            return STAT_BOTH;
        if (GlobalVariable.ONLY_RECORD)
            return STAT_RECORD;
        if (GlobalVariable.ONLY_PREVIEW)
            return STAT_PREVIEW;
        return STAT_NONE;
    }

    /**
     * Public entry with full processing: requesting the mode already running drops back to
     * preview, so a second STAT_BACKPASS request stops the stream.
     */
    public void requestRecordStatus(int state) {
        requestRecordStatus(state, true, true, false);
    }

    public void requestRecordStatus(int state, boolean force) {
        requestRecordStatus(state, true, true, force);
    }

    /**
     * Sets the flags, and when needStateSolve is true also updates the buttons and runs
     * updateRecordOperations; the non-preview branch needs the views built by initContent, which
     * is why onStartCommand passes mInitFinished.
     */
    private void requestRecordStatus(int state, boolean needStateSolve, boolean preExit, boolean force) {
        Logger.d(TAG, "requestRecordStatus start:" + state);
        //同一种状态的话，return,并且退回预览
        int statsFromGlobal = getStateFromGlobal();
        Logger.d(TAG, "requestRecordStatus currentStat:" + statsFromGlobal);
        if (statsFromGlobal == state) {
            // A repeated preview request returns at once; a repeated request for any other mode
            // falls back to preview when preExit is true.
            if (preExit && state != STAT_PREVIEW) {
                requestRecordStatus(STAT_PREVIEW);
            }
            return;
        }
        setStateToGlobal(state);
        Logger.d("record", "requestRecordStatus start:" + state + "," +
                "finish precondition.");
        if (needStateSolve) {
            Logger.d("xdebug", "update rec state currentStat : " + statsFromGlobal + "," +
                    "to:" + state);
            if (state == STAT_PREVIEW) {
                // In preview the start button is restored only while no recognition mode is
                // active.
                if (rtmpStopIB != null && !isCarRecogn && !isFaceCheck && !isFaceCompare) {
                    rtmpStopIB.setVisibility(View.VISIBLE);
                    rtmpStopIB.setBackgroundResource(R.drawable.video_back_start);
                    stopBtnTipTv.setVisibility(View.VISIBLE);
                    stopBtnTipTv.setText(R.string.hs_start_backpass);
                    mMicButton.setEnabled(true);
                    mMicButton.setAlpha(1f);
                    mMicTextView.setAlpha(1f);
                }
            } else {
                rtmpStopIB.setVisibility(View.VISIBLE);
                rtmpStopIB.setBackgroundResource(R.drawable.video_back_end);
                stopBtnTipTv.setVisibility(View.VISIBLE);
                stopBtnTipTv.setText(R.string.hs_stop_backpass);
                mMicButton.setEnabled(false);
                mMicButton.setAlpha(0.5f);
                mMicTextView.setAlpha(0.5f);
            }
            updateRecordOperations(statsFromGlobal, state);
        }
        Logger.d("xdebug", state + ";state:" + getStateFromGlobal());
    }

    /**
     * The arguments arrive as (previous, requested). Only entering STAT_BACKPASS or STAT_PREVIEW
     * touches the stream. Every transition refreshes the prompt.
     */
    private void updateRecordOperations(int lastState, int state) {
        Logger.d(TAG, "updateRecordOperations " + state);
        switch (state) {
            case STAT_BACKPASS:
                // Connects only when not connected already; the flag makes onConnected start just
                // the packer.
                if (!isConnected) {
                    Logger.d(TAG, "updateRecordOperations mInternalRtmpConnect=true");
                    mInternalRtmpConnect = true;
                    startRtmpConnect();
                }
                break;
            case STAT_PREVIEW:
                // Only a live connection is stopped; a disconnected one is left alone.
                if (isConnected) {
                    stopRtmpConnect();
                }

                break;
        }
        setStatusPrompt();
    }

    /**
     * Preview exits at once; other modes ask first, with wording chosen by SHOW_MINTOR, and on
     * confirmation announce the mode, switch the breath light off for a shown monitor, close the
     * back-pass screen and request an unforced stop, which a screen lock can still refuse.
     */
    public void showExitDialog() {
        if (GlobalVariable.ONLY_PREVIEW) {
            if (null != BackPassActivity.instance()) {
                BackPassActivity.instance().finish();
                BackPassActivity.instance().overridePendingTransition(0, 0);
            }
            stopBgVideoService();
        } else {
            DialogUtil.showExitAlertDlg(context, (GlobalVariable.SHOW_MINTOR ? "是否退出并结束视频监控?":"是否退出并结束视频回传?"), new DialogUtil.OnDialogCallBackListener() {
                @Override
                public void onCallBack(DialogInterface dialog, int which) {
                    if (GlobalVariable.ONLY_RECORD) {
                        HelpUtils.speakText(context, "退出本地录像", HelpUtils.TTS_TYPE_CUSTOM);
                    } else if (GlobalVariable.ONLY_MONITOR) {
                        HelpUtils.speakText(context, "退出监控", HelpUtils.TTS_TYPE_CUSTOM);
                        //呼吸灯关闭
                        if (GlobalVariable.SHOW_MINTOR) {
                            controlBreathLight(false);
                        }
                    } else if (GlobalVariable.ONLY_PREVIEW) {
                        HelpUtils.speakText(context, "退出预览", HelpUtils.TTS_TYPE_CUSTOM);
                    }
                    dialog.dismiss();

                    if (null != BackPassActivity.instance()) {
                        BackPassActivity.instance().finish();
                        BackPassActivity.instance().overridePendingTransition(0, 0);
                    }
                    stopBgVideoService();
                }

                @Override
                public void onCallBackCancel(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * Negative settings are clamped to 0, so the delayed stop runs right away.
     */
    private static int getExtendRecordTime(Context context) {
        int time = SPSettingUtils.getBackpassExtendedRecording(context);
        if (time < 0) time = 0;
        return time;
    }

    public boolean isInitingSendAndRecord() {
        Log.d("xdebug", "isInitingSendAndRecord:" + mInitingSendAndRecord);
        return mInitingSendAndRecord;
    }

    /**
     * Broadcasts 1 or 0 for open or closed to the package named on the intent.
     */
    public void controlBreathLight(boolean isOpen) {
        Logger.d(TAG, "[controlBreathLight]status=" + isOpen);
        Intent intent = new Intent();
        intent.setAction("android.intent.action.MONITOR_BREATH_LIGHT");
        intent.putExtra("monitor", isOpen ? 1 : 0);
        intent.setPackage("com.android.server");
        sendBroadcast(intent);
    }

    public boolean isExiting() {
        return mNeedStop;
    }
}
