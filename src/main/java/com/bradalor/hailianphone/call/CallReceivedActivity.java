/*
 * Runs the screen for an answered incoming one-to-one call. onCreate sets window flags, opens the
 * call-history database, registers a headset-plug receiver and a socket/RTC listener, then calls
 * initCall, which reads the call bean from the intent, routes audio, joins the RTC room when the
 * session is Incoming and attaches an audio or video fragment. RTC events, signalling acks and
 * CallSession callbacks mostly post UI work to the main-thread handler and forward it to
 * currentFragment, while the isAudio and isVideo flags decide when remote streams start or stop.
 * Exit paths record the call history through updateCallLog, which writes at most once, and
 * onDestroy schedules a delayed PTT group call restart.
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

public class CallReceivedActivity extends Activity implements CallSession.CallSessionCallback {
    public static final String EXTRA_MO = "isOutGoing";
    public static final String EXTRA_FROM_FLOATING_VIEW = "fromFloatingView";
    public static final String EXTRA_BEAN = "bean";
    /**
     * Call bean taken from the launching intent in initCall; the RTC callbacks compare user ids
     * against its fromUserId, so it must be set before those events arrive.
     */
    public BusiIMInfoBean busiIMInfoBean;
    private String targetId;
    private String targetName;
    private String roomId;
    public boolean isAudioOnly;
    private boolean isOutgoing;
    private SingleCallFragment currentFragment;
    /**
     * Static handle to the live activity, set in onCreate and cleared in onDestroy only if it
     * still points at this object.
     */
    private static CallReceivedActivity instance;
    private static Context mContext;
    private SkyEngineKit gEngineKit;
    private HeadsetReceiver headsetReceiver;
    private boolean isVideoCall = false;
    private ISocketMessage iSocketMessage;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Taken from the bean's ts value and used as the call_id key of the hmct_call_history row that
     * updateCallLog updates.
     */
    private String callId;
    private String callDuration;
    /**
     * Read by the delayed task in onDestroy; finishActivity clears it for any type other than 0,
     * so the PTT group call is not restarted.
     */
    private boolean needStartPttCall = true;
    private SqliteDBHelper sqliteHelper;
    private SQLiteDatabase sqldb;
    /**
     * Number of consecutive Main-stream statistics reports in which the remote audio counters did
     * not move; any report that breaks the pattern resets it to 0.
     */
    private int remoteLostTime = 0;
    /**
     * isVideo and isAudio record whether remote video or audio from the caller has been started,
     * so repeated availability events do not start or stop a stream twice.
     */
    private boolean isVideo = false;
    private boolean isAudio = false;
    /**
     * One-shot guard that keeps the several exit paths from writing the call-history row more than
     * once.
     */
    private boolean hasUpdateCallLog = false;
    /**
     * The next three fields hold the last remote Main-stream counters seen, for comparison with
     * the next statistics report.
     */
    private long audioBytesReceive;
    private long audioPacketsReceive;
    private long audioInterruptionDuration;
    private String internalModelName;


    /**
     * Returns the current activity or null once it has been destroyed; callers must check for
     * null.
     */
    public static CallReceivedActivity instance() {
        return instance;
    }

    /**
     * onDestroy's delayed PTT task uses this to skip the restart if a new call screen has opened
     * in the meantime.
     */
    public static boolean isInstanced() {
        return instance != null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        VisionUtils.initVisionTheme(this, 0);
        super.onCreate(savedInstanceState);
        Log.i("appdemo", "jdoe CallReceivedActivity onCreate ");
        Utils.setRequestedOrientation(this);
        // Keeps the screen on for the whole call.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_single_call);
        int flag = getWindow().getDecorView().getSystemUiVisibility();

        // Adds the light-status-bar flag to the existing visibility bits rather than replacing
        // them.
        flag |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;

        getWindow().getDecorView().setSystemUiVisibility(flag);

        // Lets the call screen appear over the lock screen and wake the display when the call
        // arrives.
        int flags = WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON;
        getWindow().addFlags(flags);
        instance = this;
        mContext = getApplicationContext();
        // Opens dispath.db for writing; onDestroy closes the helper, and updateCallLog checks
        // isOpen before each write.
        sqliteHelper = new SqliteDBHelper(mContext, "dispath.db", 1);
        sqldb = sqliteHelper.getWritableDatabase();
        gEngineKit = SkyEngineKit.Instance();
        // Without an engine no call can exist, so the activity finishes before the receiver and
        // the socket listener are registered.
        if (gEngineKit == null) {
            Log.i("appdemo", "jdoe CallReceivedActivity gEngineKit is null finish");
            finish();
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_HEADSET_PLUG);

        headsetReceiver = new HeadsetReceiver();
        registerReceiver(headsetReceiver, filter);
        // One listener carries both the socket signalling callbacks and the RTC engine events; it
        // is registered with SocketManager at the end of onCreate and removed in onDestroy.
        iSocketMessage = new ISocketMessage() {
            @Override
            public void didSig(BusiIMInfoBean busiIMInfoBean) {
                Log.i("appdemo", "jdoe CallReceivedActivity didSig ");
                // The callback may arrive off the main thread, so the fragment call is posted to
                // the main-looper handler.
                handler.post(() -> currentFragment.didSig(busiIMInfoBean));
            }

            @Override
            public void didMessageAck(BusiIMInfoBean busiIMInfoBean) {
                Log.i("appdemo", "jdoe CallReceivedActivity  didMessageAck");
                String sig = busiIMInfoBean.getSig();
                // Acks without a sig value are ignored; of the rest, only createack triggers any
                // action.
                if (TextUtils.isEmpty(sig)) {
                    return;
                }
                String callType = busiIMInfoBean.getCallType();
                Log.i("appdemo", "jdoe CallReceivedActivity  didMessageAck sig:" + sig + " callType:" + callType);
                if ("createack".equals(sig)) {
                    HelpUtils.dealMessageAck(busiIMInfoBean, handler);
                    // After the shared ack handling, an existing session is ended, the call logged
                    // with the fragment's elapsed time and the screen closed.
                    CallSession session = gEngineKit.getCurrentSession();
                    if (session != null) {
                        Log.i("appdemo", "jdoe CallReceivedActivity didMessageAck endCall");
                        gEngineKit.endCall();
                        updateCallLog("Success", currentFragment.getCallTime().toString());
                        finish();

                    }
                }


            }

            @Override
            public void didLocalConnect(String status, String type) {

            }

            @Override
            public void onError(HiCloudRTCCode.HiCloudRTCErrorCode code, String str) {
                // The toast is posted to the main thread, but the call is ended, logged and the
                // activity finished directly on the calling thread.
                handler.post(() -> {
                    Toast.makeText(ContextUtil.get(), "code(" + code + ") message:" + str, Toast.LENGTH_LONG).show();
                });
                if(gEngineKit != null){
                    gEngineKit.endCall();
                }
                updateCallLog("Success", currentFragment.getCallTime().toString());
                finish();
            }

            @Override
            public void onEnterRoom(long elapsed) {
                Log.i("appdemo", "jdoe CallReceivedActivity onEnterRoom  isOutgoing:" + isOutgoing);
                // Once the local user is in the room, a join-finish message built from the
                // session's call type and room id is sent and local audio starts; video calls also
                // create the local preview, set fill mode for the caller's remote view and publish
                // local video.
                CallSession currentSession = SkyEngineKit.Instance().getCurrentSession();
                if (currentSession == null) {
                    Log.i("appdemo", "jdoe CallReceivedActivity onEnterRoom  currentSession==null return");
                    return;
                }
                BusiIMInfoBean busiIMInfoBean = currentSession.getBusiIMInfoBean();
                Log.i("appdemo", "jdoe CallReceivedActivity onEnterRoom generateJoinFinish");
                String message = MessUtils.generateJoinFinish(busiIMInfoBean.getCallType(), busiIMInfoBean.getRoomId());
                SkyEngineKit.Instance().sendJson(message);
                IHiCloudRTCEngine.sharedInstance(com.bradalor.hailianphone.cache.ContextUtil.get()).startLocalAudio();
                if (!isAudioOnly) {
                    handler.post(() -> currentFragment.didCreateLocalVideoTrack());
                    Log.i("appdemo", "jdoe CallReceivedActivity setRemoteViewFillMode " + currentSession.getBusiIMInfoBean().getFromUserId());
                    IHiCloudRTCEngine.sharedInstance(com.bradalor.hailianphone.cache.ContextUtil.get())
                            .setRemoteViewFillMode(currentSession.getBusiIMInfoBean().getFromUserId(), HiCloudRTCBase.VideoFillMode.Fill);
                    IHiCloudRTCEngine.sharedInstance(com.bradalor.hailianphone.cache.ContextUtil.get())
                            .publishLocalVideo();
                }
            }

            @Override
            public void onExitRoom(int reason) {
                Log.i("appdemo", "jdoe CallReceivedActivity onExitRoom  reason" + reason);
            }

            @Override
            public void onUserJoin(String userId) {
                Log.i("appdemo", "jdoe CallReceivedActivity onUserJoin  isOutgoing:" + isOutgoing + " userId:" + userId);
            }

            @Override
            public void onUserOffline(String userId, int event) {
                Log.i("appdemo", "jdoe CallReceivedActivity onUserOffline  userId:" + userId + " reason:" + event);
                // Runs on the main thread so the toast, log update and finish happen together;
                // only the caller leaving ends the screen, and other users going offline are
                // ignored.
                handler.post(() -> {
                    // This compares against the caller id from the launching intent.
                    if (busiIMInfoBean.getFromUserId().equals(userId)) {
                        Toast.makeText(ContextUtil.get(), "对方挂断", Toast.LENGTH_LONG).show();
                        updateCallLog("Success", currentFragment.getCallTime().toString());
                        finish();
                    }
                });
            }

            @Override
            public void onUserAudioAvailable(String userId, boolean available) {
                Log.i("appdemo", "jdoe CallReceivedActivity onUserAudioAvailable userId:" + userId + " available:" + available);
                // While the call still counts as outgoing, remote audio changes are not acted on.
                if (isOutgoing) {
                    return;
                }
                // Matching uses startsWith, so a user id that begins with the caller id counts as
                // the caller: with caller id 42, a user id of 42a also matches. The isAudio flag
                // makes start and stop alternate, so a second available=true event does nothing.
                if (available && userId.startsWith(busiIMInfoBean.getFromUserId()) && !isAudio) {
                    isAudio = true;
                    Log.i("appdemo", "jdoe CallReceivedActivity onUserAudioAvailable startRemoteAudio");
                    IHiCloudRTCEngine.sharedInstance(com.bradalor.hailianphone.cache.ContextUtil.get())
                            .startRemoteAudio(busiIMInfoBean.getFromUserId());
                }
                if (!available && userId.startsWith(busiIMInfoBean.getFromUserId()) && isAudio) {
                    isAudio = false;
                    Log.i("appdemo", "jdoe CallReceivedActivity onUserAudioAvailable stopRemoteAudio");
                    IHiCloudRTCEngine.sharedInstance(com.bradalor.hailianphone.cache.ContextUtil.get()).stopRemoteAudio(busiIMInfoBean.getFromUserId());
                }
            }

            @Override
            public void onLocalVideoAvailable(boolean status) {
                Log.i("appdemo", "jdoe CallReceivedActivity onLocalVideoAvailable " + status);
            }

            @Override
            public void onUserAudioVolume(List<HiCloudRTCBase.AudioVolumeInfo> pUserVolumes, int pTotalVolume, String pInpireUser) {

            }

            @Override
            public void onUserVideoAvailable(String userId, boolean available, int event) {
                Log.i("appdemo", "jdoe CallReceivedActivity onUserVideoAvailable userId:" + userId + " available:" + available + " FromUserId:" + busiIMInfoBean.getFromUserId());
                // For the caller's video, the first available event creates the remote view, later
                // available events only refresh it, and an unavailable event stops the remote view
                // while leaving isVideo set.
                if (isOutgoing) {
                    return;
                }
                if (available && userId.startsWith(busiIMInfoBean.getFromUserId()) && !isVideo) {
                    isVideo = true;
                    Log.i("appdemo", "jdoe CallReceivedActivity onUserVideoAvailable didReceiveRemoteVideoTrack");
                    handler.post(() -> currentFragment.didReceiveRemoteVideoTrack(busiIMInfoBean.getFromUserId()));
                } else if (available && isVideo && userId.startsWith(busiIMInfoBean.getFromUserId())) {
                    Log.i("appdemo", "jdoe CallReceivedActivity onUserVideoAvailable didUpdateRemoteVideoTrack");
                    handler.post(() -> currentFragment.didUpdateRemoteVideoTrack(busiIMInfoBean.getFromUserId()));
                } else if (!available && isVideo && userId.startsWith(busiIMInfoBean.getFromUserId())) {
                    Log.i("appdemo", "jdoe CallReceivedActivity onUserVideoAvailable stopRemoteView");
                    IHiCloudRTCEngine.sharedInstance(com.bradalor.hailianphone.cache.ContextUtil.get()).stopRemoteView(busiIMInfoBean.getFromUserId());
                }
            }

            @Override
            public void onUserStreamsStatus(List<HiCloudRTCBase.UserStreamStatus> list) {
                Log.i("appdemo", "jdoe CallReceivedActivity onUserStreamsStatus");
                // Handles the snapshot of streams already present in the room; it needs a current
                // session and a non-null list, and only the first entry whose trimmed id begins
                // with the caller id is processed because of the break.
                CallSession currentSession = SkyEngineKit.Instance().getCurrentSession();
                if (currentSession == null) {
                    Log.i("appdemo", "jdoe CallReceivedActivity onUserStreamsStatus  currentSession==null return");
                    return;
                }
                if (list != null) {
                    Log.i("appdemo", "jdoe CallReceivedActivity onUserStreamsStatus list.size()=" + list.size());
                } else {
                    Log.i("appdemo", "jdoe CallReceivedActivity onUserStreamsStatus list==null");
                    return;
                }
                for (int i = 0; i < list.size(); i++) {
                    HiCloudRTCBase.UserStreamStatus status = list.get(i);
                    Log.i("appdemo", "jdoe  CallReceivedActivity onUserStreamsStatus.userId:" + status.userId + " getFromUserId:" + busiIMInfoBean.getFromUserId());
                    if (status.userId.trim().startsWith(busiIMInfoBean.getFromUserId())) {
                        // Marks the session connected for the incoming side as soon as the
                        // caller's streams are listed.
                        if (!isOutgoing) {
                            Log.i("appdemo", "jdoe CallReceivedActivity onUserStreamsStatus didConnected");
                            currentSession.didConnected(busiIMInfoBean);
                        }

                        // Remote audio is started or stopped to match the listed status, with
                        // isAudio preventing duplicate calls.
                        if (status.audioStatus && !isAudio) {
                            Log.i("appdemo", "jdoe CallReceivedActivity startRemoteAudio");
                            isAudio = true;
                            IHiCloudRTCEngine.sharedInstance(com.bradalor.hailianphone.cache.ContextUtil.get())
                                    .startRemoteAudio(busiIMInfoBean.getFromUserId());
                        }
                        if (!status.audioStatus && isAudio) {
                            Log.i("appdemo", "jdoe CallReceivedActivity stopRemoteAudio");
                            IHiCloudRTCEngine.sharedInstance(com.bradalor.hailianphone.cache.ContextUtil.get())
                                    .stopRemoteAudio(busiIMInfoBean.getFromUserId());
                            isAudio = false;
                        }

                        // Video is only started here, never stopped; stopping is left to
                        // onUserVideoAvailable.
                        if (status.videoStatus && !isVideo) {
                            isVideo = true;
                            Log.i("appdemo", "jdoe CallReceivedActivity onUserStreamsStatus didReceiveRemoteVideoTrack");
                            handler.post(() -> currentFragment.didReceiveRemoteVideoTrack(busiIMInfoBean.getFromUserId()));
                        }
                        break;
                    }
                }
            }

            @Override
            public void onConnectionLost() {
                Log.i("appdemo", "jdoe CallReceivedActivity onConnectionLost");
            }

            @Override
            public void onConnectionRecovery() {
                Log.i("appdemo", "jdoe CallReceivedActivity onConnectionRecovery");
            }

            @Override
            public void onRTCStatistics(HiCloudRTCStats pStats) {
                Log.i("appdemo", "jdoe CallReceivedActivity onRTCStatistics");

                // Each report is checked only for the Main stream type, comparing its audio
                // counters with the ones saved from the previous report.
                List<HiCloudRTCStats.HiCloudRTCRemoteStatistics> remote = pStats.remoteStatistics;
                for (HiCloudRTCStats.HiCloudRTCRemoteStatistics hiCloudRTCRemoteStatistics : remote) {

                    Log.i("appdemo", "jdoe CallReceivedActivity onRTCStatistics remote "
                            + hiCloudRTCRemoteStatistics.streamType
                            + "," + hiCloudRTCRemoteStatistics.quality
                            + "," + hiCloudRTCRemoteStatistics.audioBytesReceive
                            + "," + hiCloudRTCRemoteStatistics.audioPacketsReceive
                            + "," + hiCloudRTCRemoteStatistics.audioInterruptionDuration
                    );
                    if (hiCloudRTCRemoteStatistics.streamType == HiCloudRTCBase.VideoStreamType.Main) {
                        // Unchanged audio counters with a growing interruption mean the remote side may be gone
                        if (audioBytesReceive != 0 && audioBytesReceive == hiCloudRTCRemoteStatistics.audioBytesReceive && audioPacketsReceive != 0 && audioPacketsReceive == hiCloudRTCRemoteStatistics.audioPacketsReceive && audioInterruptionDuration != 0 && audioInterruptionDuration < hiCloudRTCRemoteStatistics.audioInterruptionDuration) {
                            Log.i("appdemo", "jdoe CallReceivedActivity onRTCStatistics 对方可能已离线");
                            remoteLostTime++;
                            if (remoteLostTime == 4) {
                                handler.post(() -> Toast.makeText(ContextUtil.get(), "对方网络不佳", Toast.LENGTH_LONG).show());
                            }
                        } else {
                            // Stores the new counters as the baseline and clears the stale-report
                            // count.
                            audioBytesReceive = hiCloudRTCRemoteStatistics.audioBytesReceive;
                            audioPacketsReceive = hiCloudRTCRemoteStatistics.audioPacketsReceive;
                            audioInterruptionDuration = hiCloudRTCRemoteStatistics.audioInterruptionDuration;
                            remoteLostTime = 0;
                        }
                    }
                }
            }
        };
        SocketManager.getInstance().addSocketMessageListener(iSocketMessage);
        initCall();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i("appdemo", "CallReceivedActivity onResume");
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.i("appdemo", "CallReceivedActivity onPause");
    }

    @Override
    protected void onDestroy() {
        // Clears the static handle only if it still refers to this instance, so a newer call
        // screen keeps its own.
        if (instance == this) {
            instance = null;
        }
        Log.i("appdemo", "CallReceivedActivity onDestroy");
        // headsetReceiver is null when onCreate finished early, so unregistering is skipped in
        // that case.
        if (headsetReceiver != null) {
            unregisterReceiver(headsetReceiver);
        }
        sqliteHelper.close();
        // Drops posted fragment updates so none run against the destroyed screen.
        handler.removeCallbacksAndMessages(null);

        SocketManager.getInstance().removeSocketMessageListener(iSocketMessage);
        Log.i("appdemo", "CallReceivedActivity onDestroy exitJhkRoom");
        JhkManager.instance().exitJhkRoom();

        // Restores the JHK camera to id 1 when the saved video camera setting is 1, and to id 0
        // for any other value.
        if (SPSettingUtils.getVideoCameraId(com.bradalor.hailianphone.cache.ContextUtil.get()) == 1) {
            JhkManager.instance().setCameraDeviceId("1");
        } else {
            JhkManager.instance().setCameraDeviceId("0");
        }
        // After one second, restarts the PTT group call if it is still wanted, a group number is
        // set, PhoneManager exists and no call activity is open. shutdown right after scheduling
        // still lets the delayed task run under the default executor policy, and the thread ends
        // once the task has run.
        ScheduledExecutorService mExecutors = Executors.newScheduledThreadPool(1);
        mExecutors.schedule(() -> {
            if (needStartPttCall && !TextUtils.isEmpty(Utils.pttGroupNum) && PhoneManager.getInstance() != null) {
                if (!CallOutgoingActivity.isInstanced() && !CallReceivedActivity.isInstanced()) {
                    Log.i("appdemo", "CallReceivedActivity startPttCall");
                    PhoneManager.getInstance().startPttCall(Utils.pttGroupNum, Utils.pttGroupName, PhoneUtils.getMonitorList());
                } else {
                    Log.i("appdemo", "CallOutgoingActivity or CallReceivedActivity isInstanced");
                }
            }
        }, 1000, TimeUnit.MILLISECONDS);
        mExecutors.shutdown();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back and Home ask the fragment to hang up on the main thread, and the key is still
        // passed on to the default handling.
        if (PhoneManager.getInstance() != null && (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME)) {
            handler.post(() -> currentFragment.hangupCallFromActivity());
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void didCallEndWithReason(EnumType.CallEndReason callEndReason, BusiIMInfoBean businessIMInfoBean) {
        Log.i("appdemo", "jdoe CallReceivedActivity didCallEndWithReason ");
        // Logs the duration from the fragment's call timer before the fragment is told the call
        // ended; updateCallLog ignores this if an earlier path already wrote the row.
        callDuration = currentFragment.getCallTime().toString();
        updateCallLog("Success", callDuration);
        handler.post(() -> currentFragment.didCallEndWithReason(callEndReason, businessIMInfoBean));
    }

    @Override
    public void didChangeState(EnumType.CallState callState) {
        Log.i("appdemo", "jdoe CallReceivedActivity didChangeState callState:" + callState);
        // Reaching Connected clears isOutgoing, which lets the remote audio and video availability
        // callbacks act.
        if (callState == EnumType.CallState.Connected) {
            isOutgoing = false;
        }
        handler.post(() -> currentFragment.didChangeState(callState));
    }

    @Override
    public void didIceConnectionCompleted(BusiIMInfoBean message) {

    }

    @Override
    public void didDisconnected(String userId, String roomId, EnumType.CallEndReason reason) {
        Log.i("appdemo", "jdoe CallReceivedActivity didDisconnected ");
        handler.post(() -> currentFragment.didDisconnected(userId));
    }

    @Override
    public void onWebRtcAudioRecordStart() {

    }

    @Override
    public void onWebRtcAudioRecordStop() {

    }

    @Override
    public void onPingStun(String userId, String message) {

    }

    @Override
    public void onWebRtcAudioRecordSamplesReady(JavaAudioDeviceModule.AudioSamples audioSamples) {

    }

    @Override
    public void didUserLeave(BusiIMInfoBean bean) {
        Log.i("appdemo", "jdoe CallReceivedActivity didUserLeave ");
        handler.post(() -> currentFragment.didUserLeave(bean));
    }

    /**
     * Writes status and duration to the history row keyed by callId. The guard is set only when a
     * write is attempted, so with an empty callId or a closed database nothing is written and a
     * later call can still try.
     */
    private void updateCallLog(String status, String str) {
        Log.i("appdemo", "jdoe CallReceivedActivity updateCallLog " + status + " " + str);
        if (hasUpdateCallLog) {
            return;
        }
        if (!TextUtils.isEmpty(callId) && sqldb.isOpen()) {
            hasUpdateCallLog = true;
            ContentValues values = new ContentValues(2);
            values.put("call_status", status);
            values.put("call_duration", str);
            sqldb.update("hmct_call_history", values, "call_id = ?", new String[]{callId});
        }
    }

    @Override
    public void finishActivity(int type) {
        // Does nothing once instance is null. Type 0 only ends the call; any other type also
        // suppresses the PTT restart that onDestroy schedules.
        if (instance != null) {
            Log.i("appdemo", "CallReceivedActivity finishCallActivity");
            if (type == 0) {
                SkyEngineKit.Instance().endCall();
            } else {
                SkyEngineKit.Instance().endCall();
                needStartPttCall = false;
            }
            updateCallLog("Success", currentFragment.getCallTime().toString());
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

    /**
     * Reads the call bean from the intent and sets up routing, room entry and the fragment; a
     * missing bean finishes the activity, and a missing intent returns without any setup.
     */
    private void initCall() {
        Log.i("appdemo", "jdoe CallReceivedActivity initCall ");
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        busiIMInfoBean = (BusiIMInfoBean) intent.getSerializableExtra(EXTRA_BEAN);
        if (busiIMInfoBean == null) {
            finish();
            return;
        }
        targetId = busiIMInfoBean.getToUserId();
        targetName = busiIMInfoBean.getToUserName();
        callId = busiIMInfoBean.getTs();
        Log.i("appdemo", "jdoe CallReceivedActivity callId " + callId);
        // targetId and targetName come from the bean's to-user fields, while the RTC matching uses
        // its from-user id.
        isOutgoing = false;
        String audioOnly = busiIMInfoBean.getAudioOnly();
        busiIMInfoBean.getCallType();
        // An audioOnly value of "0" means a video call; any other value, including null, is
        // treated as audio only.
        if ("0".equals(audioOnly)) {
            isAudioOnly = false;
            Log.i("appdemo", "jdoe CallReceivedActivity setWaterMark ");
            // Video calls get a 640 by 100 watermark bitmap built from the local user name and id,
            // set on the Main stream at offsets 0.06 and 0.02.
            Bitmap waterBitmap = BitmapUtil.generateVideoCallWatermarkPlain(640, 100, CallReceivedActivity.this,
                    SPUtils.getUserName(CallReceivedActivity.this), SPUtils.getUserId(CallReceivedActivity.this), true, true);
            IHiCloudRTCEngine.sharedInstance(com.bradalor.hailianphone.cache.ContextUtil.get())
                    .setWaterMark(HiCloudRTCBase.VideoStreamType.Main, waterBitmap, 0.06, 0.02);
        } else {
            isAudioOnly = true;
        }
        Log.i("appdemo", "jdoe CallReceivedActivity receiveInCall targetId: " + targetId + " targetName:" + targetName + " isAudioOnly:" + isAudioOnly);
        internalModelName = HelpUtils.getSystemProperty("ro.product.sku.InternalModelName", "");
        Log.i("appdemo", "jdoe CallReceivedActivity internalModelName=" + internalModelName);
        // Audio routing order: a connected headset always uses the receiver; otherwise models
        // whose internal name contains D8_0 use the speaker, and other models use the receiver for
        // audio-only calls and the speaker for video.
        if (Utils.checkHeadsetStatus(CallReceivedActivity.this)) {
            PhoneManager.getInstance().routeAudioToReceiver();
        } else {
            if (!TextUtils.isEmpty(internalModelName) && internalModelName.contains("D8_0")) {
                PhoneManager.getInstance().routeAudioToSpeaker();
            } else {
                if (isAudioOnly) {
                    PhoneManager.getInstance().routeAudioToReceiver();
                } else {
                    PhoneManager.getInstance().routeAudioToSpeaker();
                }
            }
        }
        // The room is entered only if the session is in the Incoming state after receiveInCall;
        // any other state skips newPeer, enterRoom and the VOICE room status.
        SkyEngineKit.Instance().receiveInCall(busiIMInfoBean, true);
        CallSession session = gEngineKit.getCurrentSession();
        Log.i("appdemo", "jdoe CallReceivedActivity session.getState() = " + (session != null ? session.getState() : null));
        if (session != null && session.getState() == EnumType.CallState.Incoming) {
            Log.i("appdemo", "jdoe CallReceivedActivity onClick joinHome");
            session.newPeer(busiIMInfoBean);
            IHiCloudRTCEngine.sharedInstance(com.bradalor.hailianphone.cache.ContextUtil.get())
                    .enterRoom(MessUtils.serviceId, busiIMInfoBean.getRoomId(), MessUtils.UserId, MessUtils.serviceKey);
            JhkManager.instance().setRoomStatus(JhkManager.RoomStatus.VOICE);
        }

        SingleCallFragment fragment = null;
        // The fragment type follows isAudioOnly, and the RTC callbacks above all reach the UI
        // through this currentFragment reference.
        if (isAudioOnly) {
            fragment = new FragmentAudio();
        } else {
            fragment = new FragmentVideo();
        }
        FragmentManager fm = getFragmentManager();
        currentFragment = fragment;
        boolean isSingleMode = false;
        // isSingleMode is always false here, so the fragment is added on top of the content view
        // instead of replacing it.
        if (isSingleMode) {
            fm.beginTransaction().replace(android.R.id.content, fragment).commit();
        } else {
            fm.beginTransaction().add(android.R.id.content, fragment).commit();
        }
        // With no session the screen is closed even though the fragment was already committed;
        // otherwise this activity receives the session's callbacks.
        if (session == null) {
            finish();
        } else {
            session.setSessionCallback(this);
        }
    }

    /**
     * Updates the speaker icon of audio-only calls when a wired headset is plugged or unplugged,
     * and does nothing while a Bluetooth headset is available or when the intent has no state
     * extra.
     */
    public class HeadsetReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.i("appdemo", "jdoe CallReceivedActivity HeadsetReceiver " + intent.getAction() + " state=" + intent.getIntExtra("state", 0));
            if (!BluetoothManager.getInstance().isBluetoothHeadsetAvailable() && intent
                    .hasExtra("state")) {
                switch (intent.getIntExtra("state", 0)) {
                    // State 0 is unplug: D8_0 models get updateSpeakerImage(true, false) and
                    // others get (false, true). State 1 is plug and always gets (false, true); any
                    // other state is ignored.
                    case 0:
                        if (!TextUtils.isEmpty(internalModelName) && internalModelName.contains("D8_0")) {
                            if (isAudioOnly) {
                                currentFragment.updateSpeakerImage(true, false);
                            }
                        } else {
                            if (isAudioOnly) {
                                currentFragment.updateSpeakerImage(false, true);
                            }
                        }
                        break;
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
