/*
 * Runs the screen for a multi-party voice or video conference. onCreate either starts an outgoing
 * meeting or takes an incoming invitation bean, joins its RTC room and picks an audio route, with
 * a FragmentMeeting drawing the video tiles. Session events arrive through the CallSession
 * callbacks, and room and signalling events arrive through an ISocketMessage listener; most of
 * them are posted to the fragment through the main-looper handler. Two user-id sets record which
 * users already have remote audio started or a video tile, so repeated availability reports act
 * once per user. onDestroy unregisters the listener, releases the session, resets the reported
 * call flags, and may call startPttCall one second later.
 */
package com.bradalor.hailianphone.call;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.bradalor.hailianphone.cache.ContextUtil;
import com.bradalor.hailianphone.socket.ISocketMessage;
import com.bradalor.hailianphone.socket.SocketManager;
import com.bradalor.hailianphone.util.DataUtils;
import com.bradalor.hailianphone.util.HelpUtils;
import com.bradalor.hailianphone.util.SPSettingUtils;
import com.bradalor.hailianphone.util.SPUtils;
import com.bradalor.hailianphone.util.Utils;
import com.bradalor.hmcttheme5.VisionUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.webrtc.audio.JavaAudioDeviceModule;

/**
 * A static instance lets other screens check for or end the live conference; it is set in onCreate
 * and cleared in onDestroy only if it still points at this activity.
 */
public class CallMultiActivity extends Activity implements CallSession.CallSessionCallback,
        View.OnClickListener  {
    /**
     * Intent extra holding the Serializable BusiIMInfoBean of an invitation; onCreate reads it
     * only when EXTRA_MO is false.
     */
    public static final String EXTRA_BEAN= "bean";
    /**
     * Intent extra boolean: true means this device starts the meeting, and false, also the default
     * when the extra is absent, means it answers an invitation.
     */
    public static final String EXTRA_MO = "isOutGoing";

    /**
     * Every fragment update and toast in the callbacks below is posted through this main-looper
     * handler, whatever thread the callback itself runs on.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private SkyEngineKit gEngineKit;
    private ImageView switchCameraImageView;
    private ImageView speakerImageView;
    private ImageView meetingHangupImageView;
    private LinearLayout audioMute;
    private ImageView muteImageView;
    private ImageView audioMuteImageView;
    private Chronometer callDuration;

    private static CallMultiActivity instance;
    /**
     * A single mute flag is shared by both mute buttons, so toggling either one flips the same
     * state sent to the engine.
     */
    private boolean micMuted = false;
    /**
     * Starts false whatever route onCreate picks, so the first speaker tap always requests the
     * speaker on.
     */
    private boolean isSpeakerOn = false;
    private boolean isCameraOff = false;
    private ISocketMessage iSocketMessage;
    public boolean isOutgoing;
    private ImageView memberImage;
    /**
     * Set only by handleHangup; onDestroy then destroys the group (caller) or leaves it (callee).
     * Endings from signalling, errors or createack leave it false.
     */
    private boolean isActiveFinish = false;
    /**
     * Ids whose remote audio has been started, plus the local id added on entering the room;
     * membership keeps startRemoteAudio from running twice for one user.
     */
    private Set<String> userIdAudioSet = new HashSet<>();
    /**
     * Ids that already have a video tile, with the local id seeded in video meetings; membership
     * keeps a second tile from being requested.
     */
    private Set<String> userIdVideoSet = new HashSet<>();
    private FragmentMeeting currentFragment;
    /**
     * Cleared only by finishActivity with a nonzero type, which stops the delayed startPttCall in
     * onDestroy.
     */
    private boolean needStartPttCall = true;
    /**
     * Read from the session in onEnterRoom and used by the callbacks for logs, toasts and video
     * handling; until then it is false. It is separate from isAudioOnly, which comes from the
     * invitation bean.
     */
    private boolean audioOnly;

    private LinearLayout switchCameraLayout;

    /**
     * Starts true and only the incoming path changes it, so an outgoing meeting gets the audio-set
     * member list and, without a headset or the model match, receiver routing.
     */
    private boolean isAudioOnly = true;
    private RelativeLayout videoTopLayout;

    private LinearLayout videoMute;

    private String userNum;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before setContentView so the inflated layout picks it up.
        VisionUtils.initVisionTheme(CallMultiActivity.this, 0);
        super.onCreate(savedInstanceState);
        Log.i("appdemo", "devuser CallMultiActivity onCreate ");
        // 设置最后一次设置的旋转方向
        Utils.setRequestedOrientation(CallMultiActivity.this);
        // Keeps the display on and full screen, and lets the activity appear over the lock screen
        // and turn the screen on.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_FULLSCREEN |
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        setContentView(R.layout.activity_multi_call);

        // Published early so isInstanced and finishActivity see this activity even if onCreate
        // returns early because the engine is missing.
        instance=this;


        meetingHangupImageView=findViewById(R.id.meetingHangupImageView);
        //动态生成FragmentMeeting，并装入进R.id.meeting_container容器
        Fragment fragment = new FragmentMeeting();
        FragmentManager fragmentManager = getFragmentManager();
        // commit() is asynchronous, so the fragment is attached on a later main-loop pass even
        // though currentFragment points at it at once.
        fragmentManager.beginTransaction()
                .add(R.id.meeting_container, fragment)
                .commit();
        currentFragment = (FragmentMeeting) fragment;
        meetingHangupImageView.setOnClickListener(this);

        switchCameraImageView=findViewById(R.id.switchCameraImageView);
        speakerImageView=findViewById(R.id.speakerImageView);
        videoMute = findViewById(R.id.video_mute);
        muteImageView=findViewById(R.id.muteImageView);
        switchCameraImageView.setOnClickListener(this);
        speakerImageView.setOnClickListener(this);
        muteImageView.setOnClickListener(this);




        audioMute=findViewById(R.id.audio_mute);
        audioMuteImageView=findViewById(R.id.audiomuteImageView);
        audioMuteImageView.setOnClickListener(this);

        switchCameraLayout =  findViewById(R.id.switch_camera_layout);

        callDuration = findViewById(R.id.call_duration);

        memberImage = findViewById(R.id.member_list);
        memberImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(CallMultiActivity.this, MultiCallMemberActivity.class);
                ArrayList<String> list;
                // The list passed on is a copy taken at tap time, from the audio set in audio-only
                // mode and the video set otherwise.
                if (isAudioOnly) {
                    list = new ArrayList<>(CallMultiActivity.this.userIdAudioSet);
                } else {
                    list = new ArrayList<>(CallMultiActivity.this.userIdVideoSet);
                }
                intent.putStringArrayListExtra("memberlist", list);
                startActivity(intent);
            }
        });
        videoTopLayout = findViewById(R.id.multi_top);

        userNum = SPUtils.getFsUserID(CallMultiActivity.this);

        //接收可变信息
        Intent intent=getIntent();
        // Absent extra means false, so a plain launch without extras is treated as an incoming
        // call.
        isOutgoing = intent.getBooleanExtra(CallMultiActivity.EXTRA_MO, false);
        gEngineKit=SkyEngineKit.Instance();
        // Without the engine singleton nothing can be joined, so the screen closes; onDestroy
        // still runs after this finish and resets the call flags.
        if(gEngineKit==null){
            finish();
            return;
        }

        // dealSocketMessage only builds the listener object, so it must run before the listener is
        // registered.
        dealSocketMessage();
        SocketManager.getInstance().addSocketMessageListener(iSocketMessage);

        Log.i("appdemo", "devuser CallMultiActivity onCreate isOutgoing :" + isOutgoing);
        /**
         * 判断是我的呼出还是呼入
         */
        if (isOutgoing) {
            startMeetingCall();
        }else {
            // receiveInCall runs before the session is fetched; if no session comes back, the room
            // is never entered and the screen stays open with nothing joined.
            BusiIMInfoBean bean=(BusiIMInfoBean)(intent.getSerializableExtra(EXTRA_BEAN));
            SkyEngineKit.Instance().receiveInCall(bean,true);
            CallSession session = gEngineKit.getCurrentSession();
            if (session == null) {
                Log.i("appdemo", "devuser CallMultiActivity startCall == null");
            } else {
                // The callback and peer are set before enterRoom, and the rest of the join
                // continues in the listener's onEnterRoom once the room reports entry.
                session.setSessionCallback(this);
                session.newPeer(bean);
                IHiCloudRTCEngine.sharedInstance(ContextUtil.get()).enterRoom(MessUtils.serviceId, bean.getRoomId(), MessUtils.UserId, MessUtils.serviceKey);
                JhkManager.instance().setRoomStatus(JhkManager.RoomStatus.MEETING);

                String audioOnly = bean.getAudioOnly();
                // Only the exact string "1" means audio only; null, empty or any other value gives
                // the video layout with the top bar shown.
                if ("1".equals(audioOnly)) {
                    isAudioOnly = true;
                    switchCameraLayout.setVisibility(View.GONE);
                    videoMute.setVisibility(View.GONE);
                    audioMute.setVisibility(View.VISIBLE);
                    videoTopLayout.setVisibility(View.GONE);
                } else {
                    isAudioOnly = false;
                    videoTopLayout.setVisibility(View.VISIBLE);
                }

                // DataUtils holds process-wide "0"/"1" flags, and a status report goes out only on
                // a 0 to 1 change, so a repeat video or audio join does not report again.
                if (!isAudioOnly) {
                    if (DataUtils.VideoCall.equals("0")) {
                        DataUtils.VideoCall = "1";
                        DataUtils.reportStatus(ContextUtil.get(), DataUtils.Monitor, DataUtils.AudioCall, DataUtils.VideoCall, DataUtils.Upload);
                    }
                } else {
                    if (DataUtils.AudioCall.equals("0")) {
                        DataUtils.AudioCall = "1";
                        DataUtils.reportStatus(ContextUtil.get(), DataUtils.Monitor, DataUtils.AudioCall, DataUtils.VideoCall, DataUtils.Upload);
                    }
                }
            }
        }

        // A missing property yields the empty default, which skips the model check below.
        String internalModelName = HelpUtils.getSystemProperty("ro.product.sku.InternalModelName", "");
        Log.i("appdemo", "devuser CallMultiActivity internalModelName=" + internalModelName);
        // Route priority: a plugged headset always gets the receiver route, then a model name
        // containing D8_0 always gets the speaker, then audio-only calls use the receiver and
        // video calls the speaker.
        if (Utils.checkHeadsetStatus(CallMultiActivity.this)) {
            PhoneManager.getInstance().routeAudioToReceiver();
        }else if (!TextUtils.isEmpty(internalModelName) && internalModelName.contains("D8_0")) {
            PhoneManager.getInstance().routeAudioToSpeaker();
        } else if (isAudioOnly) {
            PhoneManager.getInstance().routeAudioToReceiver();
        } else {
            PhoneManager.getInstance().routeAudioToSpeaker();
        }

        Log.i("appdemo", "devuser CallMultiActivity onCreate finish");
    }

    /**
     * Ends the call from outside this screen: every type calls endCall and finishes, and any type
     * other than 0 also cancels the delayed startPttCall. It does nothing once the static instance
     * has been cleared.
     */
    public void finishActivity(int type) {
        if (instance != null) {
            Log.i("appdemo", "CallMultiActivity finishActivity type:" + type);
            if (type == 0) {
                SkyEngineKit.Instance().endCall();
            } else {
                SkyEngineKit.Instance().endCall();
                needStartPttCall = false;
            }
            finish();
        }
    }

    /**
     * True from onCreate until this activity's onDestroy clears the static field.
     */
    public static boolean isInstanced() {
        return instance != null;
    }

    /**
     * May return null, so callers should check isInstanced or null-check the result.
     */
    public static CallMultiActivity instance() {
        return instance;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i("appdemo", "devuser CallMultiActivity onDestroy isOutgoing:" + isOutgoing);

        // Unregisters the listener built in dealSocketMessage before the call is torn down.
        SocketManager.getInstance().removeSocketMessageListener(iSocketMessage);
        // Only a hang-up through handleHangup touches the group here: the caller destroys it and a
        // callee leaves it.
        if (isActiveFinish) {
            if (isOutgoing) {
                SkyEngineKit.Instance().destroyGroup();
            } else {
                SkyEngineKit.Instance().leaveGroup(false);
            }
        }
        JhkManager.instance().exitJhkRoom();

        // gEngineKit is null only when onCreate returned early; otherwise any remaining session is
        // released with reason End.
        if (gEngineKit != null) {
            CallSession session = gEngineKit.getCurrentSession();
            if (session != null) {
                session.release(EnumType.CallEndReason.End, false);
            }
        }
        // Restores the camera chosen in settings, undoing any switch made with the camera button;
        // any stored value other than 1 maps to "0".
        int cameraId = SPSettingUtils.getVideoCameraId(ContextUtil.get());
        if (cameraId == 1) {
            JhkManager.instance().setCameraDeviceId("1");
        } else {
            JhkManager.instance().setCameraDeviceId("0");
        }

        // Both flags drop to "0" and a report is sent unconditionally, pairing with the 0 to 1
        // reports made in onCreate.
        DataUtils.AudioCall = "0";
        DataUtils.VideoCall = "0";
        DataUtils.reportStatus(ContextUtil.get(), DataUtils.Monitor, DataUtils.AudioCall, DataUtils.VideoCall, DataUtils.Upload);


        // Cleared only if it still points here, so a newer instance created before this onDestroy
        // is left alone.
        if (instance == this) {
            instance=null;
        }
        // A one-thread scheduler runs the check once, 1000 ms later, off the main thread.
        // shutdown() right after still lets the already scheduled task run, then frees the thread.
        // The condition is read when the task runs, so it needs needStartPttCall still true, a
        // non-empty Utils.pttGroupNum and a PhoneManager at that moment.
        ScheduledExecutorService schedulerPtt = Executors.newScheduledThreadPool(1);
        schedulerPtt.schedule(() -> {
            if (needStartPttCall && !TextUtils.isEmpty(Utils.pttGroupNum) && PhoneManager.getInstance() != null) {
                Log.i("appdemo", "CallMultiActivity startPttCall");
                PhoneManager.getInstance().startPttCall(Utils.pttGroupNum, Utils.pttGroupName, PhoneUtils.getMonitorList());
            }
        }, 1000, TimeUnit.MILLISECONDS);
        schedulerPtt.shutdown();
        // Also closes the member list screen opened from memberImage, if it still exists.
        if (MultiCallMemberActivity.isInstanced()) {
            MultiCallMemberActivity.instance().finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.i("appdemo", "devuser CallMultiActivity keyCode ");
        // If PhoneUtils consumes the key, either as a volume adjustment or as back-to-home,
        // handling stops here; every other key gets default handling.
        if(PhoneUtils.onKeyVolumeAdjust(keyCode)){
            return true;
        }
        if(PhoneUtils.onKeyBackGoHome(this,keyCode, event)){
            return true;
        }
        return super.onKeyDown(keyCode, event);

    }


    @Override
    public void didCallEndWithReason(EnumType.CallEndReason reason, BusiIMInfoBean bean) {

        Log.i("appdemo", "devuser CallMultiActivity didCallEndWithReason ");
        // audioOnly stays false until onEnterRoom sets it, so a call that ends before the room is
        // entered is logged as a video meeting.
        if (audioOnly) {
            DataUtils.recordOptLog(ContextUtil.get(), "语音会议","结束语音会议", System.currentTimeMillis() + " 结束语音会议 " + SPUtils.getUserId(ContextUtil.get()));
        } else {
            DataUtils.recordOptLog(ContextUtil.get(), "视频会商","结束视频会商", System.currentTimeMillis() + " 结束视频会商 " + SPUtils.getUserId(ContextUtil.get()));
        }
        if (callDuration != null) {
            callDuration.stop();
        }

        handler.post(() -> {
            currentFragment.didCallEndWithReason(reason,bean);
        });

    }

    @Override
    public void didChangeState(EnumType.CallState callState) {
        Log.i("appdemo", "devuser CallMultiActivity didChangeState ");

        handler.post(() -> {
            currentFragment.didChangeState(callState);
        });

        // On Connected the chronometer base is moved back by the time since the session started,
        // so the display shows the whole call. Example: a start 5000 ms ago gives base =
        // elapsedRealtime() - 5000, and the clock opens at 00:05. Wall-clock time measures the
        // gap, and elapsedRealtime anchors it because Chronometer counts from that clock.
        runOnUiThread(() -> {
            if (callState == EnumType.CallState.Connected && callDuration != null) {
                CallSession session = SkyEngineKit.Instance().getCurrentSession();
                // With no session there is no start time to measure from, so the timer stays
                // hidden.
                if (session == null) {
                    return;
                }
                long duration = System.currentTimeMillis() - session.getStartTime();
                callDuration.setBase(SystemClock.elapsedRealtime() - duration);
                callDuration.start();
                callDuration.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * ICE completion, disconnect, STUN ping and audio-record callbacks from here down are left
     * empty; join progress comes through the room listener instead.
     */
    @Override
    public void didIceConnectionCompleted(BusiIMInfoBean bean) {
    }

    @Override
    public void didDisconnected(String userId, String roomId, EnumType.CallEndReason reason) {
    }

    @Override
    public void didUserLeave(BusiIMInfoBean bean) {
        Log.i("appdemo", "devuser CallMultiActivity didUserLeave :" + bean.getFromUserId());
        // A leaving user is dropped from the video set only if it was in the audio set and the
        // meeting is not audio-only; a user missing from the audio set keeps any video entry.
        if (userIdAudioSet.contains(bean.getFromUserId())) {
            Log.i("webrtc", "devuser CallMultiActivity didUserLeave remove :" + bean.getFromUserId());
            userIdAudioSet.remove(bean.getFromUserId());
            if (!audioOnly) {
                userIdVideoSet.remove(bean.getFromUserId());
            }
        }

        handler.post(() -> {
            currentFragment.didUserLeave(bean);
        });
    }

    @Override
    public void onPingStun(String peerId, String roomId) {
    }

    @Override
    public void onWebRtcAudioRecordStart() {
    }

    @Override
    public void onWebRtcAudioRecordStop() {
    }

    @Override
    public void onWebRtcAudioRecordSamplesReady(JavaAudioDeviceModule.AudioSamples samples) {
    }

    @Override
    public void onClick(View v){

        // The session is fetched once per click, and only the two mute cases use it.
        CallSession session=gEngineKit.getCurrentSession();
        switch (v.getId()){
            case R.id.meetingHangupImageView:
                Log.i("appdemo", "devuser CallMultiActivity handleHangup ");
                handleHangup();
                break;

           case R.id.switchCameraImageView:
               // The switch happens only with exactly two cameras: a current engine id of "0"
               // becomes "1" and any other id becomes "0", applied through JhkManager. With one or
               // three cameras nothing changes and only a log line is written.
               HiCloudRTCBase.IDeviceCollection cameraDeviceCollection = IHiCloudRTCEngine.sharedInstance(ContextUtil.get()).getCameraDevicesList();
               for (int i = 0; i < cameraDeviceCollection.getCount(); i++) {
                   Log.i("appdemo", "devuser CallMultiActivity DeviceID:" + cameraDeviceCollection.getDeviceID(i));
                   Log.i("appdemo", "devuser CallMultiActivity getDeviceName:" + cameraDeviceCollection.getDeviceName(i));
                   Log.i("appdemo", "devuser CallMultiActivity isFront:" + cameraDeviceCollection.isFront(i));
               }
               String model = Build.MODEL;
               if (cameraDeviceCollection.getCount() == 2) {
                   String id = IHiCloudRTCEngine.sharedInstance(ContextUtil.get()).getCurrentCameraDeviceId();
                   if ("0".equals(id)) {
                       JhkManager.instance().setCameraDeviceId("1");
                   } else {
                       JhkManager.instance().setCameraDeviceId("0");
                   }
               } else {
                   Log.i("appdemo", "devuser CallMultiActivity camera size not 2");
               }
                break;

            case R.id.speakerImageView:
                Log.i("webrtc", "devuser CallMultiActivity onClick speakerImageView：isSpeakerOn:" + isSpeakerOn);
                // The new route is set first, then the flag and icon follow; toggleSpeaker always
                // returns true, so its result is not checked.
                toggleSpeaker(!isSpeakerOn);
                isSpeakerOn = !isSpeakerOn;
                speakerImageView.setSelected(isSpeakerOn);
                Log.i("appdemo", "devuser CallMultiActivity onClick speakerImageView end isSpeakerOn:" + isSpeakerOn);
                break;
            case R.id.muteImageView:
                Log.i("appdemo", "devuser CallMultiActivity onClick muteImageView");
                // No mute change happens without a session or while it is Idle. Otherwise the
                // engine gets the inverted state first, then micMuted flips and the icon shows it
                // as the selected state.
                if(session == null || session.getState()==EnumType.CallState.Idle) {
                    Log.i("appdemo", "devuser CallMultiActivity muteImageView session == null");
                } else {
                    String roomID = session.getRoomId();
                    Log.i("appdemo", "devuser CallMultiActivity onClick roomID:" + roomID);
                    IHiCloudRTCEngine.sharedInstance(ContextUtil.get()).muteLocalAudio(!micMuted);
                    micMuted = !micMuted;
                    muteImageView.setSelected(micMuted);
                }
                break;
            case R.id.audiomuteImageView:
                Log.i("appdemo", "devuser CallMultiActivity onClick audiomuteImageView");
                // Same rule as the other mute button; this layout shows the state by swapping the
                // drawable instead of the selected state.
                if(session == null || session.getState()==EnumType.CallState.Idle) {
                    Log.i("appdemo", "devuser CallMultiActivity audiomuteImageView session == null");
                } else {
                    String roomID = session.getRoomId();
                    Log.i("appdemo", "devuser CallMultiActivity onClick roomID:" + roomID);
                    IHiCloudRTCEngine.sharedInstance(ContextUtil.get()).muteLocalAudio(!micMuted);
                    micMuted = !micMuted;
                    audioMuteImageView.setImageResource(micMuted ? R.drawable.ic_mic_off : R.drawable.ic_mic);
                }
                break;
            default:
                break;
        }
    }

    public SkyEngineKit getEngineKit() {
        return gEngineKit;
    }

    /**
     * Delegates to PhoneManager and always returns true.
     */
    public boolean toggleSpeaker(boolean enableSpeaker) {
        Log.i("appdemo", "devuser CallMultiActivity  toggleSpeaker enable:" + enableSpeaker);
        PhoneManager.getInstance().toggleSpeaker(enableSpeaker);
        return true;
    }
    /**
     * Marks the ending as a user hang-up before finish, so onDestroy destroys or leaves the group;
     * the session itself is released in onDestroy.
     */
    public void handleHangup(){
        Log.i("appdemo", "devuser CallMultiActivity handleHangup ");
        isActiveFinish = true;
        finish();
    }

    /**
     * 开启会议
     */
    private void startMeetingCall() {
        // Starts an outgoing meeting with a fixed list of two member ids, then sets the callback
        // on whatever session getCurrentSession returns afterwards.
        if (gEngineKit != null) {
            ArrayList<String> memberList = new ArrayList<>();
            memberList.add("9999600010");
            memberList.add("9999600011");

            gEngineKit.startMeetingOutCall(CallMultiActivity.this, false, memberList);
        }
        CallSession session = gEngineKit.getCurrentSession();
        if (session == null) {
            Log.i("appdemo", "devuser CallMultiActivity startCall == null");
        } else {
            session.setSessionCallback(this);
        }
    }



    /**
     * Builds the listener only; onCreate registers it and onDestroy unregisters it. It carries
     * both signalling messages (didSig, didMessageAck) and RTC room events (entry, stream status,
     * errors, connection loss), and its callbacks share the two id sets, audioOnly and
     * currentFragment with the activity.
     */
    private void dealSocketMessage() {
        iSocketMessage = new ISocketMessage() {
            @Override
            public void didSig(BusiIMInfoBean bean) {
                Log.i("appdemo", "devuser CallMultiActivity  didSig busiIMInfoBean");
                String sig = bean.getSig();
                // Messages without a sig, or whose callType is not exactly "conference", are
                // ignored. An updateopt carries its action in getType(), while destroy, mute and
                // unmute may also arrive as the sig itself.
                if (TextUtils.isEmpty(sig)) {
                    return;
                }
                String callType = bean.getCallType();
                if (!"conference".equals(callType)) {
                    return;
                }
                String fromId = bean.getFromUserId();
                String targetId = bean.getGroupId();
                String toId= bean.getToUserId();
                Log.i("appdemo", "devuser CallMultiActivity didSig:" + sig + " fromUserId:" + fromId + " toUserId:"+ toId + " self:" + MessUtils.UserId + " targetId:" + targetId);
                if("updateopt".equals(sig)){
                    String type = bean.getType();
                    Log.i("appdemo", "devuser CallMultiActivity didSig updateopt type:" + type + " callType:" + callType);
                    if ("online".equals(type)) {
                        String memberSize = bean.getMemberSize();
                        String onlineSize = bean.getOnlineSize();
                        Log.i("webrtc", "devuser CallMultiActivity didSig memberSize :" + memberSize + " onlineSize:" + onlineSize);
                        handler.post(() -> {
                        });
                    } else if ("delete".equals(type)) {
                        CallSession session = gEngineKit.getCurrentSession();
                        Log.i("appdemo", "devuser CallMultiActivity didSig updateopt callType:" + callType);
                        // A delete applies only when its room id matches the current session's;
                        // the toast and receiveDestroy then run together on the main thread.
                        if (session != null && bean.getRoomId().equals(session.getRoomId())) {
                            handler.post(() -> {
                                Toast.makeText(ContextUtil.get(), audioOnly ? "您已被踢出语音会议" : "您已被踢出视频会商", Toast.LENGTH_SHORT).show();
                                session.receiveDestroy();
                            });
                        }
                    } else if ("mute".equals(type)) {
                        Log.i("appdemo", "devuser CallMultiActivity didSig mute");
                        // The mute goes to the engine at once on the callback thread, and only the
                        // toast is posted; micMuted and the button icons are not changed.
                        IHiCloudRTCEngine.sharedInstance(ContextUtil.get()).muteLocalAudio(true);
                        handler.post(() -> {
                            Toast.makeText(ContextUtil.get(), "您已经被禁言", Toast.LENGTH_SHORT).show();
                        });
                    } else if ("unmute".equals(type)) {
                        Log.i("appdemo", "devuser CallMultiActivity didSig unmute");
                        IHiCloudRTCEngine.sharedInstance(ContextUtil.get()).muteLocalAudio(false);
                        handler.post(() -> {
                            Toast.makeText(ContextUtil.get(), "您已经取消禁言", Toast.LENGTH_SHORT).show();
                        });
                    }
                } else if ("destroy".equals(sig)) {
                    Log.i("appdemo", "devuser CallMultiActivity didSig destroy");
                    // Unlike the delete case, destroy ends the current session without comparing
                    // room ids.
                    CallSession session = gEngineKit.getCurrentSession();
                    if (session == null) {
                        Log.i("appdemo", "devuser CallMultiActivity receive destroy");
                    } else {
                        session.receiveDestroy();
                    }
                } else if ("mute".equals(sig)) {
                    Log.i("appdemo", "devuser CallMultiActivity didSig  mute");
                    IHiCloudRTCEngine.sharedInstance(ContextUtil.get()).muteLocalAudio(true);
                    handler.post(() -> {
                        Toast.makeText(ContextUtil.get(), "您已经被禁言", Toast.LENGTH_SHORT).show();
                    });
                } else if ("unmute".equals(sig)) {
                    Log.i("appdemo", "devuser CallMultiActivity didSig  mute");
                    IHiCloudRTCEngine.sharedInstance(ContextUtil.get()).muteLocalAudio(false);
                    handler.post(() -> {
                        Toast.makeText(ContextUtil.get(), "您已经取消禁言", Toast.LENGTH_SHORT).show();
                    });
                }
            }

            @Override
            public void didMessageAck(BusiIMInfoBean bean) {
                String sig = bean.getSig();
                Log.i("appdemo", "devuser CallMultiActivity  didMessageAck sig:" + sig);

                if (TextUtils.isEmpty(sig)) {
                    return;
                }

                String callType = bean.getCallType();
                if (!"conference".equals(callType)) {
                    return;
                }

                // Only a conference createack is handled: HelpUtils processes it with the handler
                // and the screen finishes. isActiveFinish stays false, so onDestroy neither
                // destroys nor leaves the group.
                if ("createack".equals(sig)) {
                    HelpUtils.dealMessageAck(bean, handler);
                    finish();
                }
            }

            @Override
            public void didLocalConnect(String msg, String code) {
                Log.i("appdemo", "devuser VoipCallGroupFragment didLocalConnect");
            }

            @Override
            public void onError(HiCloudRTCCode.HiCloudRTCErrorCode code, String msg) {
                Log.i("appdemo", "devuser CallMultiActivity onError  code:" + code + " msg:" + msg);
                // Any engine error is shown as code and message and then closes the screen, again
                // without destroying or leaving the group in onDestroy.
                handler.post(() -> {
                    Toast.makeText(ContextUtil.get(), "错误码：" + code + " (" + msg + ")", Toast.LENGTH_SHORT).show();
                });
                finish();
            }

            @Override
            public void onEnterRoom(long elapsed) {
                Log.i("appdemo", "devuser CallMultiActivity onEnterRoom  isOutgoing:" + isOutgoing);
                CallSession currentSession = SkyEngineKit.Instance().getCurrentSession();
                if (currentSession == null) {
                    Log.i("appdemo", "devuser CallMultiActivity onEnterRoom  currentSession==null return");
                    return;
                }
                // Clearing drops ids from an earlier room, and adding the local id first means a
                // stream report that lists this device does not start remote audio for it.
                userIdAudioSet.clear();
                userIdAudioSet.add(MessUtils.UserId);
                Log.i("appdemo", "devuser CallMultiActivity onEnterRoom  userIdAudioSet add id==" + MessUtils.UserId);
                BusiIMInfoBean busiIMInfoBean = currentSession.getBusiIMInfoBean();
                audioOnly = currentSession.isAudioOnly();
                Log.i("appdemo", "devuser CallMultiActivity onEnterRoom  audioOnly:" + audioOnly + " getAudioOnly:" + busiIMInfoBean.getAudioOnly());
                if (audioOnly) {
                    DataUtils.recordOptLog(ContextUtil.get(), "语音会议", "开始语音会议",  System.currentTimeMillis() + " 开始语音会议 " + SPUtils.getUserId(ContextUtil.get()));
                } else {
                    DataUtils.recordOptLog(ContextUtil.get(), "视频会商", "开始视频会商", System.currentTimeMillis() + " 开始视频会商 " + SPUtils.getUserId(ContextUtil.get()));
                }
                String msg = MessUtils.generateJoinFinish(busiIMInfoBean.getCallType(), busiIMInfoBean.getRoomId());
                SkyEngineKit.Instance().sendJson(msg);

                IHiCloudRTCEngine.sharedInstance(ContextUtil.get()).startLocalAudio();
                if (!audioOnly) {
                    userIdVideoSet.clear();
                    userIdVideoSet.add(MessUtils.UserId);
                    handler.post(() -> {
                        currentFragment.didCreateLocalVideoTrack();
                    });
                    IHiCloudRTCEngine.sharedInstance(ContextUtil.get()).publishLocalVideo();
                }
            }

            @Override
            public void onExitRoom(int reason) {
                Log.i("appdemo", "devuser CallMultiActivity onExitRoom " + reason);
            }

            @Override
            public void onUserJoin(String userId) {
                Log.i("appdemo", "devuser CallMultiActivity onUserJoin  isOutgoing:" + isOutgoing  + " userId:" + userId);
            }

            @Override
            public void onUserOffline(String userId, int reason) {
                Log.i("appdemo", "devuser CallMultiActivity onUserOffline  userId:" + userId + " reason:" + reason);
            }

            @Override
            public void onUserAudioAvailable(String userId, boolean available) {
                Log.i("appdemo", "devuser CallMultiActivity onUserAudioAvailable userId:" + userId + " available:" + available);
                if (!userIdAudioSet.contains(userId) && available) {
                    userIdAudioSet.add(userId);
                    IHiCloudRTCEngine.sharedInstance(ContextUtil.get()).startRemoteAudio(userId);
                    Log.i("appdemo", "devuser CallMultiActivity onUserAudioAvailable startRemoteAudio");
                } else {
                    Log.i("appdemo", "devuser CallMultiActivity onUserAudioAvailable  userIdAudioSet have contained:" + userId);
                }
            }

            @Override
            public void onLocalVideoAvailable(boolean available) {
                Log.i("appdemo", "devuser CallMultiActivity onLocalVideoAvailable available:" + available);
            }

            @Override
            public void onUserAudioVolume(List<HiCloudRTCBase.AudioVolumeInfo> list, int volume, String nodeId) {
                Log.i("appdemo", "devuser CallMultiActivity onUserAudioVolume " + volume);
                if (list != null && list.size() > 0) {
                    for (int i = 0; i < list.size(); i++) {
                        Log.i("appdemo", "devuser CallMultiActivity onUserAudioVolume " + list.get(i).userId + " " + list.get(i).volume);
                    }
                }
            }

            @Override
            public void onUserVideoAvailable(String userId, boolean available, int quality) {
                Log.i("appdemo", "devuser CallMultiActivity onUserVideoAvailable userId：" + userId + " available:" + available + " audioOnly:" + audioOnly);

                CallSession currentSession = SkyEngineKit.Instance().getCurrentSession();
                if (currentSession == null) {
                    Log.i("appdemo", "devuser CallMultiActivity onUserVideoAvailable session null");
                    return;
                }
                BusiIMInfoBean busiIMInfoBean = currentSession.getBusiIMInfoBean();
                if (busiIMInfoBean != null) {
                    String presenter = busiIMInfoBean.getPresenter();
                    if (TextUtils.isEmpty(presenter)) {
                        presenter = currentFragment.presenter;
                    }
                    Log.i("appdemo", "devuser CallMultiActivity onUserVideoAvailable presenter=" + presenter);
                }
                if (!userIdVideoSet.contains(userId) && available) {
                    userIdVideoSet.add(userId);
                    Log.i("appdemo", "devuser CallMultiActivity onUserVideoAvailable didReceiveRemoteVideoTrack");
                    handler.post(() -> {
                        currentFragment.didReceiveRemoteVideoTrack(userId);
                    });
                } else {
                    Log.i("appdemo", "devuser CallMultiActivity onUserVideoAvailable  userIdVideoSet have contained:" + userId);
                }
            }

            @Override
            public void onUserStreamsStatus(List<HiCloudRTCBase.UserStreamStatus> list) {
                Log.i("appdemo", "devuser CallMultiActivity onUserStreamsStatus  audioOnly:" + audioOnly);
                if (list != null && list.size() > 0) {
                    CallSession currentSession = SkyEngineKit.Instance().getCurrentSession();
                    if (currentSession == null) {
                        Log.i("appdemo", "devuser CallMultiActivity onUserStreamsStatus  currentSession==null return");
                        return;
                    }
                    BusiIMInfoBean busiIMInfoBean = currentSession.getBusiIMInfoBean();
                    String presenter = busiIMInfoBean.getPresenter();
                    if (TextUtils.isEmpty(presenter)) {
                        presenter = currentFragment.presenter;
                    }
                    Log.i("appdemo", "devuser CallMultiActivity onUserStreamsStatus presenter=" + presenter);
                    // For an incoming call each non-empty report tells the session it is
                    // connected, not only the first report.
                    if (!isOutgoing && busiIMInfoBean != null) {
                        currentSession.didConnected(busiIMInfoBean);
                    }
                    // Each user that passes the prefix filter gets audio started if audioStatus is
                    // true and the id is new and, outside audio-only, a tile if videoStatus is
                    // true and the id is new. Example: in a video meeting, entries A (audio on,
                    // video on) and B (audio on, video off) start audio for both and one tile for
                    // A.
                    for (int i = 0; i < list.size(); i++) {
                        Log.i("appdemo", "devuser CallMultiActivity onUserStreamsStatus all userId:" + list.get(i).userId + " MessUtils.UserId:" + MessUtils.UserId + " audioStatus:" + list.get(i).audioStatus + " videoStatus:" + list.get(i).videoStatus);
                        // IDs without the company prefix belong to cloud recording and are skipped
                        if (!TextUtils.isEmpty(list.get(i).userId) && !list.get(i).userId.startsWith(SPUtils.getCompanyId(ContextUtil.get()))) {
                            Log.i("appdemo", "devuser CallMultiActivity onUserStreamsStatus 云端录音ID");
                            continue;
                        }
                        if (!userIdAudioSet.contains(list.get(i).userId) && list.get(i).audioStatus) {
                            userIdAudioSet.add(list.get(i).userId);
                            IHiCloudRTCEngine.sharedInstance(ContextUtil.get()).startRemoteAudio(list.get(i).userId);
                            Log.i("appdemo", "devuser CallMultiActivity onUserStreamsStatus startRemoteAudio");
                        } else {
                            Log.i("appdemo", "devuser CallMultiActivity onUserStreamsStatus  userIdSet have contained:" + list.get(i).userId);
                        }

                        if (!audioOnly) {
                            if (!userIdVideoSet.contains(list.get(i).userId) && list.get(i).videoStatus) {
                                userIdVideoSet.add(list.get(i).userId);

                                // i is copied into an effectively final local so the posted lambda
                                // can use it; the lambda reads the list entry again when it runs
                                // on the main thread.
                                int position = i;
                                Log.i("appdemo", "devuser CallMultiActivity onUserStreamsStatus didReceiveRemoteVideoTrack");
                                handler.post(() -> {
                                    currentFragment.didReceiveRemoteVideoTrack(list.get(position).userId);
                                });
                            }
                        }
                    }
                } else {
                    Log.i("appdemo", "devuser CallMultiActivity onUserStreamsStatus  list==null");
                }
            }




            @Override
            public void onRTCStatistics(HiCloudRTCStats stats) {
            }

            @Override
            public void onConnectionLost() {
                // Only a toast is shown; the call is not ended, and onConnectionRecovery does
                // nothing.
                handler.post(() -> {
                    Toast.makeText(ContextUtil.get(), "会议网络异常", Toast.LENGTH_SHORT).show();
                });
            }

            @Override
            public void onConnectionRecovery() {
            }
        };
    }

}
