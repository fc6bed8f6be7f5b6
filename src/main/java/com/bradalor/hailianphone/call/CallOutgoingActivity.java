/*
 * Runs the screen for placing an outgoing one-to-one audio or video call and records it in a local
 * call-history table. onCreate prepares the window, database, engine kit, headset receiver and
 * socket listener, then initCall fills the call-log values, routes audio, adds the audio or video
 * fragment, starts the call and registers this activity as the session callback. Engine and
 * session events mostly arrive off the main thread and are posted through the main-looper handler
 * to currentFragment. The fields busiIMInfoBean, isAudio and isVideo are shared by the room and
 * stream callbacks. didCallEndWithReason writes one history row, and onDestroy tears everything
 * down and may restart the group push-to-talk call a second later.
 */
package com.bradalor.hailianphone.call;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.dalsanor.skywebrtc.CallSession;
import com.dalsanor.skywebrtc.EnumType;
import com.dalsanor.skywebrtc.MessUtils;
import com.dalsanor.skywebrtc.SkyEngineKit;
import com.dalsanor.skywebrtc.entity.BusiIMInfoBean;
import com.zalmevik.hirtc.android.kit.engine.HiCloudRTCBase;
import com.zalmevik.hirtc.android.kit.engine.HiCloudRTCCode;
import com.zalmevik.hirtc.android.kit.engine.HiCloudRTCStats;
import com.zalmevik.hirtc.android.kit.engine.IHiCloudRTCEngine;
import com.bradalor.hailianphone.JhkManager;
import com.bradalor.hailianphone.PhoneManager;
import com.bradalor.hailianphone.PhoneUtils;
import com.bradalor.hailianphone.R;
import com.bradalor.hailianphone.common.GlobalVariable;
import com.bradalor.hailianphone.receivers.BluetoothManager;
import com.bradalor.hailianphone.socket.ISocketMessage;
import com.bradalor.hailianphone.socket.SocketManager;
import com.bradalor.hailianphone.sqlitedb.SqliteDBHelper;
import com.bradalor.hailianphone.util.HelpUtils;
import com.bradalor.hailianphone.util.Logger;
import com.bradalor.hailianphone.util.SPSettingUtils;
import com.bradalor.hailianphone.util.SPUtils;
import com.bradalor.hailianphone.util.Utils;
import com.bradalor.hmcttheme5.VisionUtils;

import hisense.phone.monitor.utils.BitmapUtil;
import hisense.phone.monitor.utils.ContextUtil;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.webrtc.audio.JavaAudioDeviceModule;

/**
 * Acts as the CallSession callback for the session created in initCall, forwarding state changes
 * to the current fragment.
 */
public class CallOutgoingActivity extends Activity implements CallSession.CallSessionCallback {

    private static final String TAG = "appdemo";
    /**
     * Intent extra keys read by initCall; a missing outgoing flag or audio-only flag defaults to
     * true there.
     */
    public static final String EXTRA_TARGET = "targetId";
    public static final String EXTRA_USER_NAME = "targetName";
    public static final String EXTRA_MO = "isOutGoing";
    public static final String EXTRA_AUDIO_ONLY = "audioOnly";
    public static final String EXTRA_FROM_FLOATING_VIEW = "fromFloatingView";
    public String targetId;
    public String targetName;
    private boolean isOutgoing;
    private String internalModelName;
    public boolean isAudioOnly;

    /**
     * Every UI update from engine, socket and session callbacks is posted here so the fragment is
     * touched only on the main thread; onDestroy clears its queue.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set in onCreate and cleared in onDestroy only when it still points to this object, so
     * destroying an older activity does not wipe a newer one's reference; the delayed push-to-talk
     * check in onDestroy reads it through isInstanced.
     */
    private static CallOutgoingActivity instance;

    private Context context;
    /**
     * Filled in onEnterRoom from the current session; until then the audio, video and
     * stream-status callbacks return early or do nothing, because they need its target user id.
     */
    public BusiIMInfoBean busiIMInfoBean;
    private String roomId;
    private String callId;
    private boolean isReceivedPublish = false;

    private SkyEngineKit gEngineKit;
    private SingleCallFragment currentFragment;
    private ISocketMessage iSocketMessage;
    /**
     * Cleared only by finishActivity with a non-zero status, which stops onDestroy's delayed
     * push-to-talk restart.
     */
    private boolean needStartPttCall = true;

    /**
     * Baseline receive counters for the main remote stream, used by onRTCStatistics to detect a
     * stalled peer; zero means no baseline yet.
     */
    private long audioBytesReceive;
    private long audioPacketsReceive;
    private long audioInterruptionDuration;

    /**
     * Accumulates one call-history row: initCall fills owner, direction, parties, type, timestamp
     * and a provisional status; onEnterRoom adds call_id; didCallEndWithReason sets duration and
     * final status and inserts it.
     */
    private ContentValues callLogValues = new ContentValues();

    private SqliteDBHelper sqliteHelper;
    private SQLiteDatabase sqldb;
    /**
     * Start time of the call in milliseconds, stored as call_timestamp and reused as call_id when
     * the room never supplied one.
     */
    private Long timestamp;
    private HeadsetReceiver headsetReceiver;
    /**
     * Track whether remote video and audio from the target are currently started, so each start or
     * stop call to the engine happens once per change rather than on every repeated event.
     */
    private boolean isVideo = false;
    private boolean isAudio = false;
    /**
     * Count of consecutive statistics reports in which the remote audio looked stalled; reset
     * whenever counters move.
     */
    private int remoteLostTime = 0;

    /**
     * Static accessor to the live call screen, or null when none exists or after it has been
     * destroyed.
     */
    public static CallOutgoingActivity instance() {
        return instance;
    }

    public static boolean isInstanced() {
        return instance != null;
    }

    /**
     * Order matters: the theme is applied before super.onCreate, the engine kit is checked before
     * anything is registered, and initCall runs last so the listener and receiver exist before the
     * call starts.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        VisionUtils.initVisionTheme(CallOutgoingActivity.this, 0);
        super.onCreate(savedInstanceState);
        Utils.setRequestedOrientation(this);
        Log.i(TAG, " CallOutgoingActivity onCreate");
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_single_call);

        int option = getWindow().getDecorView().getSystemUiVisibility();
        option |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        getWindow().getDecorView().setSystemUiVisibility(option);
        // Lets the call screen show over the lock screen and wake the display for the duration of
        // the call.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        GlobalVariable.calloutGoing = false;
        context = this;
        instance = this;
        // A writable handle is opened once here and kept for the insert in didCallEndWithReason;
        // onDestroy closes the helper.
        sqliteHelper = new SqliteDBHelper(context, "dispath.db", 1);
        sqldb = sqliteHelper.getWritableDatabase();
        gEngineKit = SkyEngineKit.Instance();
        // With no engine kit there is nothing to call through, so the activity finishes before
        // registering the receiver or socket listener; onDestroy still runs and skips the receiver
        // because it is null.
        if (gEngineKit == null) {
            Log.i(TAG, "jsmith CallIncomingActivity gEngineKit is null finish");
            finish();
            return;
        }
        // The receiver is registered without a handler, so onReceive runs on the main thread after
        // onCreate has returned and initCall has set currentFragment.
        final IntentFilter headsetIntentFilter = new IntentFilter();
        headsetIntentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
        headsetReceiver = new HeadsetReceiver();
        registerReceiver(headsetReceiver, headsetIntentFilter);

        // Socket and room events from the engine; methods that touch the fragment post to the
        // handler because they may be called from other threads.
        iSocketMessage = new ISocketMessage() {
            @Override
            public void didSig(final BusiIMInfoBean bean) {
                Log.i(TAG, "jsmith CallOutgoingActivity didSig ");
                handler.post(() -> currentFragment.didSig(bean));
            }

            @Override
            public void didMessageAck(final BusiIMInfoBean bean) {
                Log.i(TAG, "jsmith CallOutgoingActivity  didMessageAck");
                String sig = bean.getSig();
                // Acks without a sig are ignored; only the createack kind is acted on below.
                if (TextUtils.isEmpty(sig)) {
                    return;
                }
               String callType = bean.getCallType();
                Log.i(TAG, "jsmith CallOutgoingActivity  didMessageAck sig:" + sig+" callType:"+callType);
                if ("createack".equals(sig)) {
                    HelpUtils.dealMessageAck(bean, handler);
                    // After the ack has been handled, any live session is ended and this screen
                    // closed.
                    CallSession session = gEngineKit.getCurrentSession();
                    if (session != null) {
                        Log.i(TAG, "jsmith CallSingleActivity didMessageAck endCall");
                        gEngineKit.endCall();
                        CallOutgoingActivity.this.finish();
                    }
                }
            }

            @Override
            public void didLocalConnect(String session, String msg) {
                Log.i(TAG, "jsmith CallOutgoingActivity  didLocalConnect");
            }

            @Override
            public void onError(HiCloudRTCCode.HiCloudRTCErrorCode code, String msg) {
                Log.i(TAG, "jsmith CallOutgoingActivity  onError code:" + code + " msg:" + msg);
                // The error code and message are shown in a long toast; the call is then ended and
                // the screen finished regardless of the code.
                handler.post(() -> Toast.makeText(ContextUtil.get(), "code(" + code + ") message:" + msg, Toast.LENGTH_LONG).show());
                if (gEngineKit != null) {
                    gEngineKit.endCall();
                }
                finish();
            }

            @Override
            public void onEnterRoom(long elapsed) {
                Log.i(TAG, "jsmith CallOutgoingActivity onEnterRoom  isOutgoing:" + isOutgoing);
                // Everything after entering the room depends on the session's info bean; without a
                // session or bean no join-finish is sent and no local media is started.
                CallSession currentSession = SkyEngineKit.Instance().getCurrentSession();
                if (currentSession == null) {
                    Log.i(TAG, "jsmith CallOutgoingActivity onEnterRoom  currentSession==null return");
                    return;
                }
                CallOutgoingActivity.this.busiIMInfoBean = currentSession.getBusiIMInfoBean();
                if( busiIMInfoBean == null){
                    Log.i(TAG, "jsmith CallOutgoingActivity onEnterRoom  busiIMInfoBean==null return");
                    return;
                }
                try {
                    if (busiIMInfoBean != null) {
                        Log.i(TAG, "jsmith CallOutgoingActivity onEnterRoom  busiIMInfoBean !=null");
                        // The bean's ts value becomes the history row's call_id; when it is empty,
                        // didCallEndWithReason later falls back to the start timestamp.
                        callId = busiIMInfoBean.getTs();
                        Log.i(TAG, "jsmith CallOutgoingActivity onEnterRoom  callId="+callId);
                        if (! TextUtils.isEmpty(callId)) {
                            callLogValues.put("call_id", callId);
                        }
                    }else{
                        Log.i(TAG, "jsmith CallOutgoingActivity onEnterRoom  busiIMInfoBean=null");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Log.i(TAG, "jsmith CallOutgoingActivity onEnterRoom generateJoinFinish");
                // Tells the signalling side that this client has joined the room, then starts
                // local audio, and for video calls also prepares the local preview and publishes
                // local video.
                String joinFinishMsg = MessUtils.generateJoinFinish(busiIMInfoBean.getCallType(), busiIMInfoBean.getRoomId());
                SkyEngineKit.Instance().sendJson(joinFinishMsg);
                IHiCloudRTCEngine.sharedInstance(ContextUtil.get()).startLocalAudio();
                if (!isAudioOnly) {
                    handler.post(() -> currentFragment.didCreateLocalVideoTrack());
                    IHiCloudRTCEngine.sharedInstance(ContextUtil.get()).publishLocalVideo();
                }
            }

            @Override
            public void onExitRoom(int reason) {
                Log.i(TAG, "jsmith CallOutgoingActivity onExitRoom  reason" + reason);
            }

            @Override
            public void onUserJoin(String userId) {
                Log.i(TAG, "jsmith CallOutgoingActivity onUserJoin  isOutgoing:" + isOutgoing + " userId:"+userId);
            }

            @Override
            public void onUserOffline(String userId, int reason) {
                Log.i(TAG, "jsmith CallOutgoingActivity onUserOffline userId:" + userId + " reason:" + reason );
            }

            @Override
            public void onUserAudioAvailable(String userId, boolean available) {
                Log.i(TAG, "jsmith CallOutgoingActivity onUserAudioAvailable");
                // Only events for the called user count: the user id must start with the bean's
                // target id, so an id with the target id as a prefix, such as "1001-a" for target
                // "1001", is matched.
                if( busiIMInfoBean != null){
                    Log.i(TAG, "jsmith CallOutgoingActivity onUserAudioAvailable userId:" + userId +" available:"+ available+ " getToUserId:"+busiIMInfoBean.getToUserId());
                    if (isOutgoing) {
                        // On the first availability the remote audio is started and the session is
                        // told it is connected; the isAudio flag keeps later repeats from doing
                        // either again.
                        if(available && !isAudio && userId.startsWith(busiIMInfoBean.getToUserId())) {
                            isAudio = true;
                            Log.i(TAG, "jsmith CallOutgoingActivity onUserAudioAvailable startRemoteAudio");
                            IHiCloudRTCEngine.sharedInstance(ContextUtil.get()).startRemoteAudio(userId);
                            handler.post(() -> {
                                CallSession currentSession = SkyEngineKit.Instance().getCurrentSession();
                                if (currentSession != null) {
                                    Log.i(TAG, "jsmith CallOutgoingActivity onUserAudioAvailable didConnected ");
                                    currentSession.didConnected(currentSession.getBusiIMInfoBean());
                                }
                            });
                        }
                        // Loss of the target's audio stops remote playback and clears the flag, so
                        // a later availability starts it and reports connected again.
                        if(!available && isAudio && userId.startsWith(busiIMInfoBean.getToUserId())) {
                            isAudio = false;
                            Log.i(TAG, "jsmith CallOutgoingActivity onUserAudioAvailable stopRemoteAudio");
                            IHiCloudRTCEngine.sharedInstance(ContextUtil.get()).stopRemoteAudio(userId);
                        }
                    }else{
                        Log.i(TAG, "jsmith CallOutgoingActivity onUserAudioAvailable isOutgoing=false");
                    }
                }else{
                    Log.i(TAG, "jsmith CallOutgoingActivity onUserAudioAvailable busiIMInfoBean null");
                }
            }

            @Override
            public void onLocalVideoAvailable(boolean available) {
                Log.i(TAG, "jsmith CallOutgoingActivity onLocalVideoAvailable available:"+available);
            }

            @Override
            public void onConnectionLost() {

            }

            @Override
            public void onConnectionRecovery() {

            }

            @Override
            public void onUserAudioVolume(List<HiCloudRTCBase.AudioVolumeInfo> userVolumes, int totalVolume, String inspireUser) {

            }

            @Override
            public void onUserVideoAvailable(String userId, boolean available, int layers) {
                // Video events before onEnterRoom has set the bean are dropped.
                if (busiIMInfoBean == null) {
                    Log.i(TAG, "jsmith CallOutgoingActivity onUserVideoAvailable busiIMInfoBean null");
                    return;
                }
                Log.i(TAG, "jsmith CallOutgoingActivity onUserVideoAvailable userId:" + userId +" available:"+ available+ " getToUserId:"+busiIMInfoBean.getToUserId());
                if (isOutgoing) {
                    // First availability adds the remote view, a repeat while isVideo is set
                    // updates it, and unavailability stops the view; isVideo is not cleared there,
                    // so a later availability goes to the update branch.
                    if(available && !isVideo && userId.startsWith(busiIMInfoBean.getToUserId())) {
                        isVideo = true;
                        Log.i(TAG, "jsmith CallOutgoingActivity onUserVideoAvailable didReceiveRemoteVideoTrack userId:"+userId);
                        handler.post(() -> currentFragment.didReceiveRemoteVideoTrack(userId));
                    }else if(available && isVideo && userId.startsWith(busiIMInfoBean.getToUserId())){
                        Log.i(TAG, "jsmith CallOutgoingActivity onUserVideoAvailable didUpdateRemoteVideoTrack");
                        handler.post(() -> currentFragment.didUpdateRemoteVideoTrack(userId));
                    }else if(!available && isVideo && userId.startsWith(busiIMInfoBean.getToUserId())){
                        Log.i(TAG, "jsmith CallOutgoingActivity onUserVideoAvailable stopRemoteView");
                        IHiCloudRTCEngine.sharedInstance(com.bradalor.hailianphone.cache.ContextUtil.get()).stopRemoteView(busiIMInfoBean.getToUserId());
                    }
                }
                else{
                    Log.i(TAG, "jsmith CallOutgoingActivity didReceiveRemoteVideoTrack not isOutgoing");
                }
            }

            @Override
            public void onUserStreamsStatus(List<HiCloudRTCBase.UserStreamStatus> list) {
                Log.i(TAG, "jsmith CallOutgoingActivity onUserStreamsStatus");
                // Only the first entry whose trimmed user id starts with the target id is handled,
                // then the loop stops; engine calls use the bean's target id rather than the
                // entry's id.
                for (int i = 0; i < list.size(); i++) {
                    HiCloudRTCBase.UserStreamStatus userStreamStatus = list.get(i);
                    if ( busiIMInfoBean != null) {
                        Log.i(TAG, "jsmith CallOutgoingActivity userId:" + userStreamStatus.userId + " getToUserId:" + busiIMInfoBean.getToUserId() + "userStreamStatus.audioStatus=" +userStreamStatus.audioStatus);
                        if (userStreamStatus.userId.trim().startsWith(busiIMInfoBean.getToUserId())) {
                            if(userStreamStatus.audioStatus && !isAudio) {
                                Log.i(TAG, "jsmith CallOutgoingActivity startRemoteAudio");
                                isAudio = true;
                                // Same start-and-connect path as onUserAudioAvailable, sharing the
                                // isAudio flag, so whichever callback sees the audio first does
                                // the work.
                                IHiCloudRTCEngine.sharedInstance(com.bradalor.hailianphone.cache.ContextUtil.get()).startRemoteAudio(busiIMInfoBean.getToUserId());
                                handler.post(() -> {
                                    CallSession currentSession = SkyEngineKit.Instance().getCurrentSession();
                                    if (currentSession != null) {
                                        Log.i(TAG, "jsmith CallOutgoingActivity onUserStreamsStatus didConnected ");
                                        currentSession.didConnected(currentSession.getBusiIMInfoBean());
                                    }
                                });
                            }
                            if(!userStreamStatus.audioStatus && isAudio) {
                                Log.i(TAG, "jsmith CallOutgoingActivity onUserStreamsStatus stopRemoteAudio");
                                IHiCloudRTCEngine.sharedInstance(com.bradalor.hailianphone.cache.ContextUtil.get()).stopRemoteAudio(busiIMInfoBean.getToUserId());
                                isAudio = false;
                            }
                            Log.i(TAG, "jsmith CallOutgoingActivity onUserStreamsStatus userStreamStatus.videoStatus "+userStreamStatus.videoStatus);
                            // Only turns remote video on; a false videoStatus here does not stop
                            // the view.
                            if(userStreamStatus.videoStatus && !isVideo){
                                isVideo = true;
                                Log.i(TAG, "jsmith CallOutgoingActivity onUserStreamsStatus didReceiveRemoteVideoTrack");
                                handler.post(() -> currentFragment.didReceiveRemoteVideoTrack(busiIMInfoBean.getToUserId()));
                            }
                            break;
                        }
                    }
                }
            }

            @Override
            public void onRTCStatistics(HiCloudRTCStats hiCloudRTCStats) {
                Log.i(TAG, "jsmith CallOutgoingActivity onRTCStatistics");
                List<HiCloudRTCStats.HiCloudRTCRemoteStatistics> remoteStats = hiCloudRTCStats.remoteStatistics;
                for (HiCloudRTCStats.HiCloudRTCRemoteStatistics remoteStatistics : remoteStats) {
                    Log.i(TAG, "jsmith CallOutgoingActivity onRTCStatistics remote " + remoteStatistics.streamType + ","
                            + remoteStatistics.quality + "," + remoteStatistics.audioBytesReceive + ","
                            + remoteStatistics.audioPacketsReceive + "," + remoteStatistics.audioInterruptionDuration);
                    // Only the main stream is checked. Example: baseline 5000 bytes, 250 packets,
                    // 300 interruption; a report of 5000, 250, 800 counts one stall, and the
                    // baseline is kept so later reports compare against 300.
                    if (remoteStatistics.streamType == HiCloudRTCBase.VideoStreamType.Main) {
                        // Unchanged received audio counters with growing interruption mean the remote side may be gone
                        if (audioBytesReceive != 0 && audioBytesReceive == remoteStatistics.audioBytesReceive &&
                                audioPacketsReceive != 0 && audioPacketsReceive == remoteStatistics.audioPacketsReceive &&
                                audioInterruptionDuration != 0 && audioInterruptionDuration < remoteStatistics.audioInterruptionDuration) {
                            Log.i(TAG, "jsmith CallOutgoingActivity onRTCStatistics 对方可能已离线");
                            remoteLostTime++;
                            // The toast fires when the streak reaches exactly four reports, so one
                            // streak shows it once; a fifth stalled report only increments
                            // further.
                            if (remoteLostTime == 4) {
                                handler.post(() -> Toast.makeText(ContextUtil.get(), "对方网络不佳", Toast.LENGTH_LONG).show());
                            }
                        } else {
                            // Any change in the counters, or a zero baseline, starts a new
                            // baseline from this report and ends the streak.
                            audioBytesReceive = remoteStatistics.audioBytesReceive;
                            audioPacketsReceive = remoteStatistics.audioPacketsReceive;
                            audioInterruptionDuration = remoteStatistics.audioInterruptionDuration;
                            remoteLostTime = 0;
                        }
                    }
                }
            }
        };
        // The listener is added before initCall starts the call so no early socket event is
        // missed; onDestroy removes it.
        SocketManager.getInstance().addSocketMessageListener(iSocketMessage);
        initCall();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Cleared first so the delayed push-to-talk check below sees this screen as gone.
        if (instance == this) {
            instance = null;
        }
        // Drops fragment updates still queued from callbacks, so none run against a destroyed
        // screen.
        handler.removeCallbacksAndMessages(null);
        SocketManager.getInstance().removeSocketMessageListener(iSocketMessage);
        Log.i(TAG, " CallOutgoingActivity onDestroy " + "exitJhkRoom");
        JhkManager.instance().exitJhkRoom();

        if (headsetReceiver != null) {
            unregisterReceiver(headsetReceiver);
        }

        // A stored camera id of 1 is passed on as "1"; every other value, including an unset one,
        // becomes "0".
        int cameraDeviceId = SPSettingUtils.getVideoCameraId(com.bradalor.hailianphone.cache.ContextUtil.get());
        if (cameraDeviceId == 1) {
            JhkManager.instance().setCameraDeviceId("1");
        } else {
            JhkManager.instance().setCameraDeviceId("0");
        }
        // The push-to-talk restart waits one second on its own thread; shutdown right after
        // scheduling still lets this delayed task run, because a scheduled executor by default
        // executes delayed tasks already queued at shutdown.
        final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
        scheduler.schedule(() -> {
            // The restart needs the flag still set, a non-empty group number and a PhoneManager;
            // it is skipped when either call screen exists again at that moment, so a follow-up
            // call is not interrupted.
            if (needStartPttCall && !TextUtils.isEmpty(Utils.pttGroupNum) && PhoneManager.getInstance() != null) {
                if (!CallOutgoingActivity.isInstanced() && !CallReceivedActivity.isInstanced()) {
                    Log.i(TAG, "CallOutgoingActivity onDestroy startPttCall");
                    PhoneManager.getInstance().startPttCall(Utils.pttGroupNum, Utils.pttGroupName, PhoneUtils.getMonitorList());
                } else {
                    Log.i(TAG, "CallOutgoingActivity or CallReceivedActivity isInstanced");
                }
            }
        }, 1000, TimeUnit.MILLISECONDS);
        scheduler.shutdown();
        // Closing here is why didCallEndWithReason checks whether the database is open before
        // inserting.
        sqliteHelper.close();
        super.onDestroy();
    }

    /*hangup from keyCode down*/
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (PhoneManager.getInstance() != null) {
            // Back or home asks the fragment to hang up on the main thread; the key is still
            // passed to the default handling, so back also leaves the screen.
            if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
                handler.post(() -> {
                    currentFragment.hangupCallFromActivity();
                });
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void didChangeState(EnumType.CallState callState) {
        Log.i(TAG, "jsmith CallOutgoingActivity didChangeState callState:" + callState);
        EnumType.CallState state = EnumType.CallState.Connected;
        // Every state is forwarded unchanged to the fragment on the main thread.
        handler.post(() -> currentFragment.didChangeState(callState));

    }

    @Override
    public void didCallEndWithReason(EnumType.CallEndReason callEndReason, BusiIMInfoBean busiIMInfoBean) {
        Log.i(TAG, "jsmith CallOutgoingActivity didCallEndWithReason " + callEndReason);
        // Unlisted end reasons keep the default status "Decline"; the switch maps the others to
        // the stored status strings.
        String call_status = "Decline";
        switch (callEndReason) {
            case Timeout:
                call_status = "Miss";
                break;
            case Busy:
                call_status = "busy";
                break;
            case Hangup:
                call_status = "Hangup";
                break;
            case MediaError:
                call_status = "Error";
                break;
            case RemoteHangup:
                call_status = "Reject";
                break;
            case End:
                call_status = "End";
                break;
            // OpenCameraFailure falls through to SignalError; both record "Error".
            case OpenCameraFailure:
                call_status = "Error";
            case SignalError:
                call_status = "Error";
                break;
            case RemoteSignalError:
                call_status = "Error";
                break;
            default:
                break;
        }
        // Without a room-supplied call id the start timestamp stands in, so the row always has a
        // call_id.
        if(TextUtils.isEmpty(callId)) {
            callLogValues.put("call_id", String.valueOf(timestamp));
        }
        // The fragment's elapsed call time is stored as text, and call_status overwrites the
        // provisional "timeout" set in initCall.
        callLogValues.put("call_duration", currentFragment.getCallTime().toString());
        callLogValues.put("call_status", call_status);
        // The database is closed in onDestroy; an end reported after that writes no row.
        long company_res = sqldb.isOpen() ? sqldb.insert("hmct_call_history", null, callLogValues) : -1;
        if (-1 == company_res) {
            Log.i(TAG, "CALL_LOG insert fail");
        } else {
            Log.i(TAG, "CALL_LOG insert =" + company_res);
        }
        // The fragment is notified after the row is written, on the main thread.
        handler.post(() -> currentFragment.didCallEndWithReason(callEndReason, busiIMInfoBean));
    }

    @Override
    public void didIceConnectionCompleted(BusiIMInfoBean bean) {
        Log.i(TAG, "jsmith CallOutgoingActivity didIceConnectionCompleted ");
        handler.post(() -> currentFragment.didIceConnectionCompleted(bean));
    }

    @Override
    public void didDisconnected(String userId, String sessionId, EnumType.CallEndReason reason) {
        Log.i(TAG, "jsmith CallOutgoingActivity didDisconnected ");
        handler.post(() -> currentFragment.didDisconnected(userId));
    }

    @Override
    public void didUserLeave(BusiIMInfoBean bean) {
        Log.i(TAG, "jsmith CallOutgoingActivity didUserLeave ");
        handler.post(() -> currentFragment.didUserLeave(bean));
    }

    @Override
    public void onPingStun(String sessionId, String userId) {

    }

    @Override
    public void onWebRtcAudioRecordSamplesReady(JavaAudioDeviceModule.AudioSamples audioSamples) {

    }

    @Override
    public void onWebRtcAudioRecordStart() {

    }

    @Override
    public void onWebRtcAudioRecordStop() {

    }

    @Override
    public void finishActivity(int status) {
        // Has effect only while a live instance is registered. Status 0 ends the call and lets
        // onDestroy restart push-to-talk; any other status ends it with that restart disabled.
        if (instance != null) {
            Log.i(TAG, "CallOutgoingActivity finishCallActivity type:" + status);
            if (status == 0) {
                SkyEngineKit.Instance().endCall();
            } else {
                needStartPttCall = false;
                SkyEngineKit.Instance().endCall();
            }
            finish();
        }
    }

    public String getRoomId() {
        return roomId;
    }

    public String getTargetId() {
        return targetId;
    }

    public boolean isOutgoing() {
        return isOutgoing;
    }

    public boolean receivePublish() {
        return isReceivedPublish;
    }

    private void initCall() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        targetId = intent.getStringExtra(EXTRA_TARGET);
        targetName = intent.getStringExtra(EXTRA_USER_NAME);
        // Missing extras make the call outgoing and audio-only by default.
        isOutgoing = intent.getBooleanExtra(EXTRA_MO, true);
        isAudioOnly = intent.getBooleanExtra(EXTRA_AUDIO_ONLY, true);
        callLogValues.put("call_owner", SPUtils.getUserId(this));
        callLogValues.put("call_direction", "out");
        callLogValues.put("call_from", SPUtils.getUserId(this));
        callLogValues.put("call_type", isAudioOnly ? "audio" : "video");
        // call_to reads "Desk(1001)" when a name is given and just "1001" when it is empty or
        // null.
        String to = (!TextUtils.isEmpty(targetName)) ? targetName + "(" + targetId + ")" : targetId;
        callLogValues.put("call_to", to);
        timestamp = System.currentTimeMillis();
        callLogValues.put("call_timestamp", String.valueOf(timestamp));
        // Provisional status; it is replaced in didCallEndWithReason before the row is inserted.
        callLogValues.put("call_status", "timeout");

        internalModelName = HelpUtils.getSystemProperty("ro.product.sku.InternalModelName", "");
         Log.i(TAG, "jsmith CallOutgoingActivity internalModelName="+internalModelName);
        // Audio route: a wired headset present selects the receiver route; otherwise models whose
        // internal model name contains "D8_0" always use the speaker, and the rest use the
        // receiver for audio-only and the speaker for video.
        if (Utils.checkHeadsetStatus(CallOutgoingActivity.this)){
            PhoneManager.getInstance().routeAudioToReceiver();
        } else if (!TextUtils.isEmpty(internalModelName) && internalModelName.contains("D8_0")) {
            PhoneManager.getInstance().routeAudioToSpeaker();
        } else {
            if (isAudioOnly) {
                PhoneManager.getInstance().routeAudioToReceiver();
            } else {
                PhoneManager.getInstance().routeAudioToSpeaker();
            }
        }

        SingleCallFragment fragment;
        if (isAudioOnly) {
            fragment = new FragmentAudio();
        } else {
            fragment = new FragmentVideo();
            Log.i(TAG, "jsmith CallOutgoingActivity setWaterMark ");
            // For video calls a 640 by 100 bitmap carrying the user's name and id is set as the
            // main stream's watermark before the call starts.
            Bitmap waterMarkBitmap = BitmapUtil.generateVideoCallWatermarkPlain(640, 100, context,  SPUtils.getUserName(context), SPUtils.getUserId(context),true, true);
            IHiCloudRTCEngine.sharedInstance(com.bradalor.hailianphone.cache.ContextUtil.get()).setWaterMark(HiCloudRTCBase.VideoStreamType.Main,waterMarkBitmap,0.06,0.02);
        }
        FragmentManager fragmentManager = getFragmentManager();
        // Assigned before the call starts, since the posted callbacks all dereference it.
        currentFragment = fragment;
        boolean isVideoCallOutgoingEnable = false;
        if (isVideoCallOutgoingEnable) {
            fragmentManager.beginTransaction().replace(android.R.id.content, fragment).commit();
        } else {
            fragmentManager.beginTransaction().add(android.R.id.content, fragment).commit();
        }
        Log.i(TAG, "jsmith CallOutgoingActivity startOutCall ");
        // The call type is derived from the target id. A missing session or a false start result
        // finishes the screen; the callback is attached only when a session exists.
        boolean startResult = gEngineKit.startOutCall(targetName, targetId, isAudioOnly, MessUtils.getCallType(targetId));
        CallSession session = gEngineKit.getCurrentSession();
        if (session == null) {
            finish();
        } else {
            session.setSessionCallback(this);
        }
        if (!startResult) {
            finish();
            return;
        }
    }

    /**
     * Reacts to wired-headset plug events by updating the speaker icon on the audio fragment; it
     * does not reroute audio itself.
     */
    public class HeadsetReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.i(TAG, "jsmith CallOutgoingActivity HeadsetReceiver "+intent.getAction()+" state="+ intent.getIntExtra("state", 0));
            // When a Bluetooth headset is available the wired events are ignored, as are events
            // without a state extra.
            if (!BluetoothManager.getInstance().isBluetoothHeadsetAvailable()){
                if (intent.hasExtra("state")){
                    // Only audio-only calls update the icon; video calls change nothing here.
                    switch (intent.getIntExtra("state", 0)){
                        // State 0 is unplugged: models containing "D8_0" pass false as the second
                        // flag, all others pass true.
                        case 0:
                            if (!TextUtils.isEmpty(internalModelName) && internalModelName.contains("D8_0")) {
                                if (isAudioOnly) {
                                    currentFragment.updateSpeakerImage(true, false);
                                }
                            }else {
                                if (isAudioOnly) {
                                    currentFragment.updateSpeakerImage(true, true);
                                }
                            }
                            break;
                        // State 1 is plugged in; the first flag becomes false.
                        case 1:
                            if (isAudioOnly) {
                                currentFragment.updateSpeakerImage(false, true);
                            }
                            break;
                    }
                }
            }
        }
    }
}
