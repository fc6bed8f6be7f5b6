/*
 * Shows the ringing screen for an incoming call or conference invite, then either hands the call
 * to the in-call screens or rejects it. onCreate reads a BusiIMInfoBean from the launching intent,
 * starts ringing, picks the labels by call type, may auto-answer at once, writes a "miss" row into
 * hmct_call_history and registers a socket listener. Answering, from the glow pad or by
 * auto-answer, goes through closeMonitorAndAnswer and then answer, which opens the conference or
 * one-to-one call activity. Declining, from the glow pad, the back or home key, the 30-second
 * conference timeout or finishActivity, sends a reject over SkyEngineKit. A static instance field
 * exposes the live screen, and onDestroy undoes the listener, the ringing and the database.
 */
package com.bradalor.hailianphone.call;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.dalsanor.skywebrtc.CallSession;
import com.dalsanor.skywebrtc.EnumType;
import com.dalsanor.skywebrtc.MessUtils;
import com.dalsanor.skywebrtc.SkyEngineKit;
import com.dalsanor.skywebrtc.engine.webrtc.Peer;
import com.dalsanor.skywebrtc.entity.BusiIMInfoBean;
import com.dalsanor.skywebrtc.except.NotInitializedException;
import com.zalmevik.hirtc.android.kit.engine.HiCloudRTCBase;
import com.zalmevik.hirtc.android.kit.engine.HiCloudRTCCode;
import com.zalmevik.hirtc.android.kit.engine.HiCloudRTCStats;
import com.bradalor.hailianphone.JhkManager;
import com.bradalor.hailianphone.PhoneManager;
import com.bradalor.hailianphone.PhoneUtils;
import com.bradalor.hailianphone.R;
import com.bradalor.hailianphone.cache.ContextUtil;
import com.bradalor.hailianphone.common.GlobalVariable;
import com.bradalor.hailianphone.socket.ISocketMessage;
import com.bradalor.hailianphone.socket.SocketManager;
import com.bradalor.hailianphone.sqlitedb.SqliteDBHelper;
import com.bradalor.hailianphone.ui.GlowPadWrapper;
import com.bradalor.hailianphone.util.HelpUtils;
import com.bradalor.hailianphone.util.SPSettingUtils;
import com.bradalor.hailianphone.util.SPUtils;
import com.bradalor.hailianphone.util.Utils;
import com.bradalor.hailianphone.video.BgVideoService;
import com.bradalor.hailianphone.video.CheckTypeUtil;
import com.bradalor.hmcttheme5.VisionUtils;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Implements GlowPadWrapper.AnswerListener so the glow pad's answer and decline gestures land in
 * onAnswer and onDecline; the upgrade, text, deflect and answer-and-end callbacks are empty.
 */
public class CallIncomingActivity extends Activity implements GlowPadWrapper.AnswerListener {
    public static final String EXTRA_BEAN = "bean";
    public static final String EXTRA_FROM_FLOATING_VIEW = "fromFloatingView";
    /**
     * Set in onCreate and cleared in onDestroy only while it still points at this activity, so an
     * older screen's teardown does not clear a newer one.
     */
    private static CallIncomingActivity instance;
    public BusiIMInfoBean busiIMInfoBean;
    private SkyEngineKit gEngineKit;
    private ISocketMessage iSocketMessage;
    /**
     * True only when the bean's audioOnly value is exactly "1"; it decides the labels, which
     * auto-answer setting applies and the call log type.
     */
    public boolean isAudioOnly;
    /**
     * Set by the first decline so the reject is sent once, even when the timeout, a key press and
     * finishActivity all reach decline.
     */
    public boolean isDeclined = false;
    private static Context mContext;
    private TextView name;
    private TextView number;
    private TextView truenumber;
    /**
     * Bound to the main looper so socket callbacks can post toasts to the UI thread; all its
     * pending posts are dropped in onDestroy.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set only by finishActivity; once true, closeMonitorAndAnswer and the delayed switch in
     * answer stop short. It is separate from Activity.isFinishing(), which the 1000 ms runnable in
     * closeMonitorAndAnswer calls instead.
     */
    private boolean isFinishing = false;
    /**
     * Built with the no-argument constructor, so it uses the looper of the thread that creates the
     * activity; it carries only the conference timeout.
     */
    private Handler timeoutHandler = new Handler();
    private SqliteDBHelper sqliteHelper;
    private SQLiteDatabase sqldb;
    private ContentValues callLogValues = new ContentValues();
    private GlowPadWrapper mGlowPadWrapper;

    public static CallIncomingActivity instance() {
        return instance;
    }

    public static boolean isInstanced() {
        return instance != null;
    }

    /**
     * Declines the incoming conference call when it is not answered in time.
     */
    private final Runnable waitingRunnable = new Runnable() {
        public void run() {
            Log.i("appdemo", "zhangsan CallIncomingActivity Runnable endCall timeout");
            decline();
        }
    };

    protected void onCreate(Bundle savedInstanceState) {

        VisionUtils.initVisionTheme(this, 0); //handle when the theme changed
        super.onCreate(savedInstanceState);
        Utils.setRequestedOrientation(this);
        Log.i("appdemo", "CallIncomingActivity onCreate");
        // Keeps the screen lit while the call rings.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.call_incoming);
        mContext = this;
        instance = this;
        // Opens dispath.db at version 1 and keeps a writable handle for the call history insert;
        // the helper is closed in onDestroy.
        sqliteHelper = new SqliteDBHelper(mContext, "dispath.db", 1);
        sqldb = sqliteHelper.getWritableDatabase();
        int flag = getWindow().getDecorView().getSystemUiVisibility();
        // It is OR-ed in so the existing visibility flags are kept.
        flag = flag | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        getWindow().getDecorView().setSystemUiVisibility(flag);

        name = (TextView) findViewById(R.id.contact_name);
        truenumber = (TextView) findViewById(R.id.contact__true_number);

        number = (TextView) findViewById(R.id.contact_number);
        mGlowPadWrapper = (GlowPadWrapper) findViewById(R.id.glow_pad_view);
        mGlowPadWrapper.setAnswerListener(this);
        // Lets the ringing screen appear over the lock screen, dismiss the keyguard and wake the
        // display.
        int flags = WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON;
        this.getWindow().addFlags(flags);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int widthPixels = dm.widthPixels;

        Intent intent = getIntent();
        // Without an intent, no ringing starts, no listener is registered and no call log row is
        // written.
        if (intent == null) {
            return;
        }

        busiIMInfoBean = (BusiIMInfoBean) intent.getSerializableExtra(EXTRA_BEAN);
        // Ringing starts before the bean is checked; with a null bean the activity finishes below
        // and onDestroy stops the ring.
        PhoneManager.getInstance().startRinging();
        if (busiIMInfoBean != null) {

            if ("1".equals(busiIMInfoBean.getAudioOnly())) {
                isAudioOnly = true;
            } else {
                isAudioOnly = false;
            }

            String callType = busiIMInfoBean.getCallType();
            // A conference invite gets a fixed title by media type and a 30000 ms timer that calls
            // decline if nothing answers within 30 seconds; "shout" calls show no name, and other
            // calls show the caller's name.
            if ("conference".equals(callType)) {
                timeoutHandler.postDelayed(waitingRunnable, 30000);
                if (isAudioOnly) {
                    name.setText("语音会议");
                } else {
                    name.setText("视频会商");
                }

            } else if ("shout".equals(callType)) {
                name.setText("");
            } else {
                name.setText(busiIMInfoBean.getFromUserName());
            }

            // The caller's id goes into the separate true-number field, because the number field
            // is reused for the reminder text set below.
            String callInNumber = busiIMInfoBean.getFromUserId();
            truenumber.setText(callInNumber);
            Log.i("appdemo", "CallInComingActivity callinNumber::" + callInNumber + " isAudioOnly:" + isAudioOnly);

            // Auto-answer depends on media and call type. Video conferences answer when DianLi is
            // 1 or video auto-answer is on, other video calls only when video auto-answer is on,
            // and audio calls when DianLi is 1 or audio auto-answer is on. For example, an
            // audio-only one-to-one call with DianLi 1 answers immediately. This runs before the
            // engine check, the call log insert and the listener registration.
            if (!isAudioOnly) {
                if ("conference".equals(callType)) {
                    Log.i("appdemo", "CallInComingActivity enableConf::");
                    number.setText(getString(R.string.videocallin_creat_conf));
                    if (GlobalVariable.DianLi == 1 || SPSettingUtils.getVideoAutoAnswer(mContext)) {
                        closeMonitorAndAnswer();
                    }
                } else {
                    number.setText(getString(R.string.videocallin_reminder));
                    if (SPSettingUtils.getVideoAutoAnswer(mContext)) {
                        closeMonitorAndAnswer();
                    }
                }
            } else {
                if ("conference".equals(callType)) {
                    number.setText(getString(R.string.voicecallin_creat_conf));
                } else {
                    number.setText(getString(R.string.voicecallin_reminder));
                }
                if (GlobalVariable.DianLi == 1 || SPSettingUtils.getAudioAutoAnswer(mContext)) {
                    closeMonitorAndAnswer();
                }
            }
        }

        // If the engine is missing, finish() only requests closing, so the code below still runs.
        gEngineKit = SkyEngineKit.Instance();
        if (gEngineKit == null) {
            Log.i("appdemo", "zhangsan CallIncomingActivity gEngineKit is null finish");
            finish();
        }
        if (busiIMInfoBean == null) {
            finish();
            return;
        }
        Log.i("appdemo", "zhangsan CallIncomingActivity ts=" + busiIMInfoBean.getTs());

        // The row is written with status "miss" as ringing starts. call_owner and call_to both
        // hold the signed-in user, and call_from joins name and id, so name A with id 1001 gives
        // "A(1001)".
        callLogValues.put("call_owner", SPUtils.getUserId(mContext));
        callLogValues.put("call_id", busiIMInfoBean.getTs());
        callLogValues.put("call_direction", "in");
        callLogValues.put("call_from", busiIMInfoBean.getFromUserName() + "(" + busiIMInfoBean.getFromUserId() + ")");
        callLogValues.put("call_type", isAudioOnly ? "audio" : "video");
        callLogValues.put("call_to", SPUtils.getUserId(mContext));
        // call_timestamp is the local ring time in milliseconds, while call_id carries the
        // sender's ts.
        Long ts = System.currentTimeMillis();
        callLogValues.put("call_timestamp", ts);
        callLogValues.put("call_status", "miss");
        // SQLiteDatabase.insert returns -1 on failure instead of throwing; the failure is only
        // logged and ringing continues.
        long callLogRowId = sqldb.insert("hmct_call_history", null, callLogValues);
        if (-1 == callLogRowId) {
            Log.i("appdemo", "CALL_LOG insert fail");
        } else {
            Log.i("appdemo", "CALL_LOG insert =" + callLogRowId);
        }

        // Listens for signalling and room events while this screen is up; most room callbacks only
        // log.
        iSocketMessage = new ISocketMessage() {

            @Override
            public void didSig(BusiIMInfoBean busiInfoBean) {
                Log.i("appdemo", "zhangsan CallIncomingActivity didSig ");
                String sig = busiInfoBean.getSig();
                // Only non-empty signals for conference invites are handled; everything else is
                // ignored here.
                if (TextUtils.isEmpty(sig)) {
                    return;
                }
                String callType = busiInfoBean.getCallType();
                if (!"conference".equals(callType)) {
                    return;
                }
                String fromUserId = busiInfoBean.getFromUserId();
                String targetId = busiInfoBean.getGroupId();
                String toUserId = busiInfoBean.getToUserId();
                busiInfoBean.getRoomId();
                Log.i("appdemo", "zhangsan CallIncomingActivity didSig:" + sig + " fromUserId:" + fromUserId + " toUserId:" + toUserId + " self:" + MessUtils.UserId + " targetId:" + targetId);
                if ("updateopt".equals(sig)) {

                    String type = busiInfoBean.getType();
                    Log.i("appdemo", "zhangsan CallIncomingActivity didSig updateopt type:" + type + " callType:" + callType);
                    // An "online" update only logs the member and online counts; the posted
                    // runnable is empty.
                    if ("online".equals(type)) {
                        String memberSize = busiInfoBean.getMemberSize();
                        String onlineSize = busiInfoBean.getOnlineSize();
                        Log.i("webrtc", "zhangsan CallMultiActivity didSig memberSize :" + memberSize + " onlineSize:" + onlineSize);
                        handler.post(() -> {
                        });
                    } else if ("delete".equals(type)) {
                        Log.i("appdemo", "zhangsan CallIncomingActivity didSig updateopt delete session:" + gEngineKit.getCurrentSession());

                        handler.post(() -> {
                            Toast.makeText(ContextUtil.get(), "您已被踢出视频会议", Toast.LENGTH_SHORT).show();
                        });
                        finish();
                    } else if ("destroy".equals(type)) {
                        Log.i("appdemo", "zhangsan CallIncomingActivity didSig updateopt destroy");
                        CallSession session = gEngineKit.getCurrentSession();
                        if (session != null) {
                            session.receiveDestroy();
                        } else {
                            Log.i("appdemo", "zhangsan CallIncomingActivity receive destroy");
                        }

                    }
                } else if ("destroy".equals(sig)) {
                    Log.i("appdemo", "zhangsan CallIncomingActivity didSig destroy");
                    finish();
                }
            }

            @Override
            public void didMessageAck(BusiIMInfoBean busiInfoBean) {
                Log.i("appdemo", "zhangsan CallIncomingActivity  didMessageAck");
                String sig = busiInfoBean.getSig();
                if (TextUtils.isEmpty(sig)) {
                    return;
                }
                String callType = busiInfoBean.getCallType();
                Log.i("appdemo", "zhangsan CallIncomingActivity  didMessageAck sig:" + sig + " callType:" + callType);
                // On "createack" the ack is passed to HelpUtils together with the main-thread
                // handler; if an engine session already exists, it is ended and the screen closes.
                if ("createack".equals(sig)) {
                    HelpUtils.dealMessageAck(busiInfoBean, handler);

                    CallSession session = gEngineKit.getCurrentSession();
                    if (session != null) {
                        Log.i("appdemo", "zhangsan CallReceivedActivity didMessageAck endCall");
                        gEngineKit.endCall();
                        finish();
                    }
                }
            }

            // Tears down any current session: every peer in the session's peer map gets a Hangup
            // leave with its own to-user id, name and room, and then the session is released.
            // Exceptions, including the one a missing engine raises, are logged and swallowed.
            @Override
            public void didLocalConnect(String leaveType, String fromid) {
                try {
                    SkyEngineKit gEngineKit = SkyEngineKit.Instance();
                    CallSession session = gEngineKit.getCurrentSession();
                    if (session != null) {
                        ConcurrentHashMap<String, Peer> peers = session.getPeerIdList();
                        if (peers != null) {
                            if (peers.size() > 0) {
                                Log.i("appdemo", "zhangsan CallIncomingActivity session size:" + peers.size());
                                for (Peer value : peers.values()) {
                                    BusiIMInfoBean oBusiIMInfoBean = value.getBusiIMInfoBean();
                                    session.leave(oBusiIMInfoBean.getToUserId(), oBusiIMInfoBean.getToUserName(), oBusiIMInfoBean.getRoomId(), EnumType.CallEndReason.Hangup, true);
                                }
                            }
                        }
                        session.release(EnumType.CallEndReason.Hangup);
                        Log.i("appdemo", "zhangsan CallIncomingActivity session != null");
                    }
                } catch (Exception e) {
                    Log.i("appdemo", "zhangsan CallIncomingActivity Exception：" + e.getMessage());
                }
            }

            @Override
            public void onError(HiCloudRTCCode.HiCloudRTCErrorCode error, String msg) {

            }

            @Override
            public void onEnterRoom(long duration) {
                Log.i("appdemo", "zhangsan CallReceivedActivity onEnterRoom  ");
            }

            @Override
            public void onExitRoom(int result) {

                Log.i("appdemo", "zhangsan CallReceivedActivity onExitRoom  ");
            }

            @Override
            public void onUserJoin(String userId) {
                Log.i("appdemo", "zhangsan CallReceivedActivity onUserJoin  userId:" + userId);
            }

            @Override
            public void onUserOffline(String userId, int reason) {

            }

            @Override
            public void onUserAudioAvailable(String userId, boolean available) {
                Log.i("appdemo", "zhangsan CallReceivedActivity onUserAudioAvailable userId:" + userId + " available:" + available);
            }

            @Override
            public void onLocalVideoAvailable(boolean available) {
                Log.i("appdemo", "zhangsan CallReceivedActivity onLocalVideoAvailable");
            }

            @Override
            public void onUserAudioVolume(List<HiCloudRTCBase.AudioVolumeInfo> userNameStrList, int totalVolume, String fromUserName) {

            }

            @Override
            public void onUserVideoAvailable(String userId, boolean available, int videoPublishLayer) {
                Log.i("appdemo", "zhangsan CallReceivedActivity onUserVideoAvailable userId:" + userId + " available:" + available);
            }

            @Override
            public void onUserStreamsStatus(List<HiCloudRTCBase.UserStreamStatus> listUserStreamState) {
                Log.i("appdemo", "zhangsan CallReceivedActivity onUserStreamsStatus");
            }

            @Override
            public void onConnectionLost() {
                Log.i("appdemo", "zhangsan CallReceivedActivity onConnectionLost");
            }

            @Override
            public void onConnectionRecovery() {
                Log.i("appdemo", "zhangsan CallReceivedActivity onConnectionRecovery");
            }

            @Override
            public void onRTCStatistics(HiCloudRTCStats stats) {

            }

        };
        // Registered last, after the call log row; onDestroy removes this same listener instance.
        SocketManager.getInstance().addSocketMessageListener(iSocketMessage);

    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i("appdemo", "CallIncomingActivity onResume");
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
        super.onDestroy();
        // Cleanup order: cancel the conference timeout, drop pending main-thread posts, stop
        // listening, stop ringing, then clear the static instance and context and close the
        // database.
        timeoutHandler.removeCallbacks(waitingRunnable);
        handler.removeCallbacksAndMessages(null);
        SocketManager.getInstance().removeSocketMessageListener(iSocketMessage);
        PhoneManager.getInstance().stopRinging();
        if (instance == this) {
            instance = null;
        }
        if (mContext == this) {
            mContext = null;
        }
        if (sqliteHelper != null) {
            sqliteHelper.close();
        }
        Log.i("appdemo", "CallIncomingActivity onDestroy");

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When PhoneManager has no instance, keys pass on to the default handling untouched.
        if (PhoneManager.getInstance() == null) {
            return super.onKeyDown(keyCode, event);
        }
        // Back and home both reject the call; the key still goes on to the default handling
        // afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            decline();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onAnswer(int videoState, Context context) {
        Log.i("appdemo", "CallIncomingActivity onAnswer:1");
        closeMonitorAndAnswer();
    }

    @Override
    public void onDecline(Context context) {
        Log.i("appdemo", "CallIncomingActivity onDecline:1");
        decline();
    }

    @Override
    public void onDeclineUpgradeRequest(Context context) {
    }

    @Override
    public void onText() {
    }

    @Override
    public void onDeflect(Context context) {

    }

    @Override
    public void onAnswerAndEndActive(int videoState, Context context) {
    }

    /**
     * Closes the screen on request through the AnswerListener. It marks the screen as finishing so
     * pending answer paths stop, sends a reject via decline, then finishes; with no instance it
     * only logs.
     */
    @Override
    public void finishActivity(int reason) {
        // Finish current UI.
        if (instance != null) {
            Log.i("appdemo", "CallIncomingActivity finishCallActivity:" + reason);
            isFinishing = true;
            decline();
            finish();
        }
        Log.i("appdemo", "CallIncomingActivity finishCallActivity");
    }

    /**
     * Decides whether a background recording or monitor has to be handled before answering. With
     * isAudioOnly, a live BgVideoService and SEND_AND_RECORD set, it only asks the service for
     * STAT_RECORD and returns without answering. Otherwise, for a video call with the service
     * running, or with the room in MONITOR or MONITOR_DISTRIBUTE, conference and voice calls close
     * the monitor and answer 1000 ms later. All other cases answer at once.
     */
    private void closeMonitorAndAnswer() {
        // Set by finishActivity; a screen being torn down must not open the call screens.
        if (isFinishing) {
            Log.i("appdemo", "CallIncomingActivity closeMonitorAndAnswer isFinishing");
            return;
        }
        Log.i("appdemo", "CallIncomingActivity closeMonitorAndAnswer " + GlobalVariable.SEND_AND_RECORD);
        Log.i("appdemo", "CallIncomingActivity closeMonitorAndAnswer " + JhkManager.instance().getRoomStatus());
        if (isAudioOnly && null != BgVideoService.instance() && GlobalVariable.SEND_AND_RECORD) {
            if (null != BgVideoService.instance()) {
                BgVideoService.instance().requestRecordStatus(BgVideoService.STAT_RECORD);
            }
            return;
        }
        if ((!isAudioOnly && null != BgVideoService.instance()) || (JhkManager.instance().getRoomStatus() == JhkManager.RoomStatus.MONITOR || JhkManager.instance().getRoomStatus() == JhkManager.RoomStatus.MONITOR_DISTRIBUTE)) {
            String callType = busiIMInfoBean.getCallType();
            Log.i("appdemo", "CallIncomingActivity closeMonitorAndAnswer callType:" + callType);
            if ("conference".equals(callType) || "voice".equals(callType)) {
                CheckTypeUtil.closeMonitorOp(mContext, true);
                // This local Handler uses the calling thread's looper and gives the monitor close
                // a 1000 ms head start. The check inside reads Activity.isFinishing(), so a screen
                // already closed by decline or finish does not answer.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        if (isFinishing()) {
                            return;
                        }
                        answer();
                    }
                }, 1000);
            } else {
                answer();
            }
        } else {
            Log.i("appdemo", "CallIncomingActivity closeMonitorAndAnswer else");
            answer();
        }
    }

    /**
     * Sends the reject at most once, guarded by isDeclined. Conference invites use
     * generateConferenceReject with the call type, and other calls use generateReject; both carry
     * the caller's id and name, the Hangup ordinal as a string and the room id. With a null bean
     * nothing is sent, but the screen still closes.
     */
    private void decline() {
        if (isDeclined) {
            return;
        }
        isDeclined = true;
        if (busiIMInfoBean != null) {
            Log.i("appdemo", "CallIncomingActivity  pttcall decline:" + busiIMInfoBean.getRoomId());
            Log.i("appdemo", "CallIncomingActivity  pttcall decline getFromUserId:" + busiIMInfoBean.getFromUserId());

            String callType = busiIMInfoBean.getCallType();
            if ("conference".equals(callType)) {
                String json = MessUtils.generateConferenceReject(callType, busiIMInfoBean.getFromUserId(), busiIMInfoBean.getFromUserName(), String.valueOf(EnumType.CallEndReason.Hangup.ordinal()), busiIMInfoBean.getRoomId());
                SkyEngineKit.Instance().sendJson(json);
            } else {
                String json = MessUtils.generateReject(busiIMInfoBean.getFromUserId(), busiIMInfoBean.getFromUserName(), String.valueOf(EnumType.CallEndReason.Hangup.ordinal()), busiIMInfoBean.getRoomId());
                SkyEngineKit.Instance().sendJson(json);
            }
        }

        // When the background video's floating view is small, the back-pass activity is started
        // before this screen finishes.
        if (null != BgVideoService.instance() && BgVideoService.instance().isFloatViewSmall()) {
            CheckTypeUtil.startBackPassActivity(mContext);
        }
        finish();
    }

    /**
     * Opens the next screen for the accepted call, CallMultiActivity for conferences and
     * CallReceivedActivity otherwise, then finishes. If an engine session exists and PhoneUtils
     * reports an established call, all calls are ended first and the switch waits 800 ms. A
     * missing engine returns without answering, leaving the screen ringing.
     */
    private void answer() {
        Log.i("appdemo", "zhangsan CallIncomingActivity answer()");
        try {
            SkyEngineKit gEngineKit = SkyEngineKit.Instance();
            if (gEngineKit == null) {
                return;
            }
            CallSession session = gEngineKit.getCurrentSession();
            if (session != null && PhoneUtils.isCallEstablished()) {
                Log.i("appdemo", "zhangsan CallIncomingActivity answer() terminateAllCall else start");
                if (null != com.bradalor.hailianphone.PhoneManager.getInstance()) {
                    com.bradalor.hailianphone.PhoneManager.getInstance().terminateAllCall();
                }
                // A one-thread scheduler runs the delayed switch off the main thread. Calling
                // shutdown right after scheduling still lets the delayed task run under the
                // executor's default policy, and the thread ends once the task is done.
                ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
                scheduler.schedule(() -> {
                            // This reads the isFinishing field, so only finishActivity cancels the
                            // switch.
                            if (isFinishing) {
                                Log.i("appdemo", "CallIncomingActivity answer isFinishing return");
                                return;
                            }
                            if (null != com.bradalor.hailianphone.PhoneManager.getInstance()) {
                                String callType = busiIMInfoBean.getCallType();
                                if ("conference".equals(callType)) {
                                    com.bradalor.hailianphone.PhoneManager.getInstance().openCallMultiActivity(busiIMInfoBean, false);
                                } else {
                                    com.bradalor.hailianphone.PhoneManager.getInstance().openCallReceivedActivity(busiIMInfoBean);
                                }
                                finish();
                            }
                        }
                        , 800, TimeUnit.MILLISECONDS);
                scheduler.shutdown();

                Log.i("appdemo", "zhangsan CallIncomingActivity answer() terminateAllCall else end ");
            } else {
                String callType  = busiIMInfoBean.getCallType();
                Log.i("appdemo", "zhangsan CallIncomingActivity answer() callType:" + callType);
                if ("conference".equals(callType)) {
                    PhoneManager.getInstance().openCallMultiActivity(busiIMInfoBean, false);
                } else {
                    PhoneManager.getInstance().openCallReceivedActivity(busiIMInfoBean);
                }
                finish();
            }
        } catch (NotInitializedException e1) {
            Log.i("appdemo", "zhangsan CallIncomingActivity NotInitializedException");
        }
    }

}
