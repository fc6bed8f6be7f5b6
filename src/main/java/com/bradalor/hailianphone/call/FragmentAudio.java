/*
 * Drives the on-screen controls of a one-to-one voice call. It picks which buttons show for
 * outgoing, incoming and connected calls, and turns taps on accept, hang up, reject, mute and
 * speaker into calls on the call engine, the RTC engine and the phone audio manager. initView
 * wires the listeners and sets the first speaker route and icon. init then reads the current
 * session's state to lay out the buttons, and didChangeState switches that layout once a voice
 * call connects. The currentState field, set by init and didChangeState, decides whether a hang-up
 * ends a connected call or cancels a pending one.
 */
package com.bradalor.hailianphone.call;

import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dalsanor.skywebrtc.CallSession;
import com.dalsanor.skywebrtc.EnumType;
import com.dalsanor.skywebrtc.MessUtils;
import com.dalsanor.skywebrtc.SkyEngineKit;
import com.zalmevik.hirtc.android.kit.engine.IHiCloudRTCEngine;
import com.bradalor.hailianphone.JhkManager;
import com.bradalor.hailianphone.PhoneManager;
import com.bradalor.hailianphone.R;
import com.bradalor.hailianphone.cache.ContextUtil;
import com.bradalor.hailianphone.util.HelpUtils;
import com.bradalor.hailianphone.util.Utils;

public class FragmentAudio extends SingleCallFragment implements View.OnClickListener {
    private static final String TAG = "FragmentAudio";
    private ImageView muteImageView;
    private LinearLayout speakerContainer;
    private ImageView speakerImageView;
    private View muteContainer;
    /**
     * True while local audio is live; each mute tap passes this value to muteLocalAudio and then
     * flips it.
     */
    private boolean micEnabled = true; // 麦克风开关
    /**
     * Route the fragment believes is active; set by initView, updateSpeakerImage and speaker taps,
     * and read to pick the icon and the next toggle target.
     */
    boolean isSpeakerOn=false;//扬声器开关
    /**
     * False when the device model forces the speaker on, or when updateSpeakerImage says so; it
     * selects the disabled speaker icon.
     */
    boolean isSpeakerEnable=true;

    /**
     * Time in milliseconds when a voice call connected. It stays 0 until then, so the two-second
     * hang-up guard passes at once before connection.
     */
    private long handUpTime = 0;
    /**
     * One-shot flag so repeated Connected callbacks start the duration timer only once.
     */
    private boolean refreshTime = true;


    @Override
    int getLayout() {
        return R.layout.fragment_audio;
    }

    @Override
    public void initView(View mainView) {
        // The minimize, hang-up, accept and parent-layout views used below are inherited fields,
        // not looked up here.
        super.initView(mainView);
        Log.i("appdemo","jdoe FragmentAudio initView ");
        speakerContainer = mainView.findViewById(R.id.speaker_container);
        muteImageView = mainView.findViewById(R.id.muteImageView);
        muteContainer = mainView.findViewById(R.id.mute_container);
        // The mute control starts hidden; didChangeState shows it when a voice call connects.
        muteContainer.setVisibility(View.GONE);
        speakerImageView = mainView.findViewById(R.id.speakerImageView);
        minimizeImageView.setVisibility(View.GONE);
        outgoingHangupImageView.setOnClickListener(this);//取消接听
        incomingHangupImageView.setOnClickListener(this);//拒绝接听
        minimizeImageView.setOnClickListener(this);
        muteImageView.setOnClickListener(this);//禁麦
        acceptImageView.setOnClickListener(this);//接听电话 相关
        speakerImageView.setOnClickListener(this);

        // Posting defers the work until lytParent has been laid out. The system status_bar_height
        // dimension then becomes the top margin of the minimize button, so it sits below the
        // status bar. This runs only on API 23 and up.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            lytParent.post(() -> {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) minimizeImageView.getLayoutParams();
                Resources resources = ContextUtil.get().getResources();
                int identifier = resources.getIdentifier("status_bar_height", "dimen", "android");
                int statusBarHeight = resources.getDimensionPixelSize(identifier);
                layoutParams.topMargin = statusBarHeight;
                minimizeImageView.setLayoutParams(layoutParams);
            });
        }

        // 插入耳机时走听筒；D8_0 机型固定外放且不可切换
        String deviceModel = HelpUtils.getSystemProperty("ro.product.sku.InternalModelName", "");
        Log.i("appdemo", "jdoe FragmentAudio internalModelName=" + deviceModel);
        // A plugged headset wins over the model check: audio goes to the receiver and the speaker
        // flag is off. Otherwise a model name containing "D8_0" forces the speaker on and disables
        // its button. Any other model, or an empty model, leaves the speaker off. Example: no
        // headset and model "A_D8_0_B" give isSpeakerOn true and isSpeakerEnable false, so the
        // disabled-on icon shows.
        if (Utils.checkHeadsetStatus(getActivity())) {
            PhoneManager.getInstance().routeAudioToReceiver();
            isSpeakerOn = false;
        }
        else if (!TextUtils.isEmpty(deviceModel)) {
            if (deviceModel.contains("D8_0")) {
                isSpeakerOn = true;
                isSpeakerEnable = false;
                speakerImageView.setEnabled(false);
            } else {
                isSpeakerOn = false;
            }
        } else {
            isSpeakerOn = false;
        }

        // Three icon cases: on and switchable, on and locked, or off; the off icon ignores
        // isSpeakerEnable.
        if (isSpeakerOn) {
            if (isSpeakerEnable) {
                speakerImageView.setImageResource(R.drawable.call_speaker_on);
            } else {
                speakerImageView.setImageResource(R.drawable.call_speaker_on_disable);
            }
        } else {
            speakerImageView.setImageResource(R.drawable.call_speaker_off);

        }
    }

    @Override
    public void updateSpeakerImage(boolean isSpeakerOn, boolean isSpeakerEnable) {
        Log.i("appdemo", "jdoe FragmentAudio updateSpeakerImage " + isSpeakerOn + " " + isSpeakerEnable);
        // Updates that arrive before the call is connected are dropped, so the icon chosen in
        // initView stays while ringing.
        if (currentState != EnumType.CallState.Connected){
            return;
        }
        // The null check covers calls that arrive before initView has bound the view.
        if (speakerImageView != null) {
            this.isSpeakerOn = isSpeakerOn;
            this.isSpeakerEnable = isSpeakerEnable;
            if (isSpeakerOn) {
                if (isSpeakerEnable) {
                    speakerImageView.setImageResource(R.drawable.call_speaker_on);
                } else {
                    speakerImageView.setImageResource(R.drawable.call_speaker_on_disable);
                }
            } else {
                speakerImageView.setImageResource(R.drawable.call_speaker_off);
            }
            // Unlike initView, this also re-enables the button whenever the caller passes
            // isSpeakerEnable as true.
            speakerImageView.setEnabled(isSpeakerEnable);
        }
    }

    public void init() {
        Log.i("appdemo", "jdoe FragmentAudio init ");
        CallSession session = gEngineKit.getCurrentSession();//已经建立的通话
        // currentState is set here so later hang-ups choose between ending and cancelling from the
        // session's real state.
        currentState=session.getState();
        // A call that is already connected shows the outgoing container, which holds the hang-up
        // button, and restarts the duration display.
        if (currentState == EnumType.CallState.Connected) {//已经接通
            Log.i("appdemo", "jdoe FragmentAudio CallState.Connected ");
            descTextView.setVisibility(View.GONE);//隐藏提示文字
            outgoingActionContainer.setVisibility(View.VISIBLE);//去电 取消 按钮  viewgroup
            durationTextView.setVisibility(View.VISIBLE);
            minimizeImageView.setVisibility(View.GONE);
            startRefreshTime();
        } else {//未建立连接
            // While not connected, isOutgoing decides which container shows: cancel for a call we
            // placed, or accept and reject for a call we received.
            if(isOutgoing) {//拨号
                descTextView.setText("正在等待对方接收邀请");
                outgoingActionContainer.setVisibility(View.VISIBLE);//去电 取消 按钮  viewgroup
                incomingActionContainer.setVisibility(View.GONE);//来电 接听或者拒绝
            }else {//来电
                descTextView.setText("邀请你进行语音通话");
                outgoingActionContainer.setVisibility(View.GONE);//去电 取消 按钮  viewgroup
                incomingActionContainer.setVisibility(View.VISIBLE);//来电 接听或者拒绝
            }

        }

    }

    @Override
    public void didChangeState(EnumType.CallState state) {
          Log.i("appdemo", "jdoe FragmentAudio didChangeState ");
          // The state is stored at once on the calling thread, before the UI work is posted, so
          // hang-up taps see the new state even before the layout changes.
          currentState=state;
        runOnUiThread(()-> {
            if (state == EnumType.CallState.Connected){
                CallSession session = gEngineKit.getCurrentSession();
                Log.i("appdemo", "jdoe FragmentAudio didChangeState "+(session != null ? session.getBusiIMInfoBean().getCallType() : null));
                if (session != null) {
                    // Only a Connected state whose call type is "voice" changes the layout; every
                    // other state only updates currentState.
                    if ("voice".equals(session.getBusiIMInfoBean().getCallType())) {
                        // Stamping the connect time arms the two-second guard on the outgoing
                        // hang-up button.
                        handUpTime = System.currentTimeMillis();//通话开始 断定时 防误操作
                        incomingActionContainer.setVisibility(View.GONE);//来电 接听或者拒绝
                        outgoingActionContainer.setVisibility(View.VISIBLE);//去电 取消 按钮  viewgroup
                        minimizeImageView.setVisibility(View.GONE);
                        descTextView.setVisibility(View.GONE);//隐藏提示文字
                        muteContainer.setVisibility(View.VISIBLE);
                        speakerContainer.setVisibility((View.VISIBLE));
                        if (refreshTime) {
                            refreshTime = false;
                            startRefreshTime();
                        } else {
                            Log.i("appdemo", "jdoe FragmentAudio didChangeState no refreshTime");
                        }
                    }

                }

            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.acceptImageView) {
            CallSession session = gEngineKit.getCurrentSession();
            Log.i("appdemo", "jdoe FragmentAudio onClick didChangeState session = "+session+"; session.getState() = "+(session != null ? session.getState() : null));
            // Accepting only works in the Incoming state. In any other state, a tap on accept is
            // ignored.
            if (session != null && session.getState() == EnumType.CallState.Incoming) {
                // Accepting registers the peer from the session's info, joins the RTC room with
                // the MessUtils service credentials and the room id of the inherited
                // busiIMInfoBean, then marks the room status as VOICE.
                Log.i("appdemo", "jdoe FragmentAudio onClick joinHome");

                // 接当前通话
                session.newPeer(session.getBusiIMInfoBean());
                // 接听
                IHiCloudRTCEngine.sharedInstance(ContextUtil.get()).enterRoom(MessUtils.serviceId,
                            busiIMInfoBean.getRoomId(), MessUtils.UserId, MessUtils.serviceKey);
                //通话中状态
                JhkManager.instance().setRoomStatus(JhkManager.RoomStatus.VOICE);
            } else {
                if (session != null) {
                    Log.i("appdemo", "jdoe FragmentAudio onClick accept ignored, state = " + session.getState());
                }
            }
        }
        if (id == R.id.outgoingHangupImageView) {
            // Taps within 2000 ms of connecting are silently ignored. Example: connect at t and
            // tap at t+1500 ms, nothing happens; tap at t+2500 ms and the call ends.
            if (System.currentTimeMillis() - handUpTime > 2000) {//限制时间
                CallSession session = gEngineKit.getCurrentSession();//已经建立的通话
                if (session != null) {
                    Log.i("appdemo", "jdoe FragmentAudio outgoingHangupImageView onClick cancelOutgoingCall session.getRoomId():"+session.getRoomId());
                    Log.i("appdemo", "outgoingHangupImageView duration = " + getCallTime());

                    Log.i("appdemo", "jdoe FragmentAudio outgoingHangupImageView onClick currentState="+currentState);
                    // A connected call is ended; in any other state the pending call is cancelled
                    // by the session's room id.
                    if (currentState == EnumType.CallState.Connected){
                        SkyEngineKit.Instance().endCall();//挂断当前通话
                    } else {
                        SkyEngineKit.Instance().cancelOutgoingCall(session.getRoomId());//取消呼叫
                    }
                }
            }
            Log.i("appdemo","jdoe FragmentAudio onClick outgoingHangupImageView");
        }

        if (id == R.id.incomingHangupImageView) {//拒绝电话
            Log.i("appdemo","jdoe FragmentAudio onClick incomingHangupImageView");
            // The call details come from the host activity, which is cast to CallReceivedActivity,
            // so a host of another type would throw ClassCastException here.
            if (getActivity() == null) return;
            Log.i("appdemo", "duration = " + getCallTime());
            if(((CallReceivedActivity) getActivity()).busiIMInfoBean!=null){
                String fromUserId = ((CallReceivedActivity) getActivity()).busiIMInfoBean.getFromUserId();
                String toUserId = ((CallReceivedActivity) getActivity()).busiIMInfoBean.getToUserId();
                ((CallReceivedActivity) getActivity()).busiIMInfoBean.getFromUserName();
                String callType=((CallReceivedActivity) getActivity()).busiIMInfoBean.getCallType();
                ((CallReceivedActivity) getActivity()).busiIMInfoBean.getRoomId();
                Log.i("appdemo","jdoe FragmentAudio onClick incomingHangupImageView callType:"+callType+" fromUserId："+fromUserId+" toUserId:"+toUserId);
                // Voice calls are rejected by the key fromUserId_toUserId, e.g. "u1" and "u2" give
                // "u1_u2"; every other call type is rejected by its room id.
                if ("voice".equals(callType)){
                    SkyEngineKit.Instance().rejectComingCall(fromUserId+"_"+toUserId);
                } else {
                    SkyEngineKit.Instance().rejectComingCall(((CallReceivedActivity) getActivity()).busiIMInfoBean.getRoomId());
                }

            }

        }


        if (id == R.id.muteImageView) {//【静音】/【取消静音】
            Log.i("appdemo", "jdoe FragmentAudio onClick muteImageView");
            CallSession session = gEngineKit.getCurrentSession();
            // Muting is allowed only while a session exists and is not Idle; otherwise the tap is
            // only logged.
            if (session != null && session.getState() != EnumType.CallState.Idle) {//处于通话状态
                Log.i("appdemo","jdoe FragmentAudio onClick muteImageView micEnabled:"+micEnabled);
                IHiCloudRTCEngine ihcrtce = IHiCloudRTCEngine.sharedInstance(ContextUtil.get());
                // Passing true while the mic is live mutes it; the flag then flips to false and
                // the icon shows ic_mic_off, and the next tap reverses this.
                ihcrtce.muteLocalAudio(micEnabled);
                micEnabled = !micEnabled;
                muteImageView.setImageResource(micEnabled ? R.drawable.ic_mic : R.drawable.ic_mic_off);
            }else{
                Log.i("appdemo","jdoe FragmentAudio muteImageView session == null");
            }

        }

        if (id == R.id.speakerImageView) {//【免提】/【取消免提】
            Log.i("appdemo", "jdoe FragmentAudio onClick speakerImageView：isSpeakerOn" + isSpeakerOn);
            // The opposite route is requested first and then the flag flips. Only the on and off
            // icons are used here, never the disabled variant.
            PhoneManager.getInstance().toggleSpeaker(!isSpeakerOn);//处理耳机 扬声器
            isSpeakerOn = !isSpeakerOn;
            speakerImageView.setImageResource(isSpeakerOn?  R.drawable.call_speaker_on:  R.drawable.call_speaker_off);
            Log.i("appdemo", "jdoe FragmentAudio onClick speakerImageView end isSpeakerOn" + isSpeakerOn);

        }

    }
    @Override
    public void hangupCallFromActivity(){
        CallSession session = gEngineKit.getCurrentSession();//已经建立的通话
        if (session != null) {
            Log.i("appdemo","jdoe FragmentAudio hangupCallFromActivity session.getRoomId():"+session.getRoomId()+" currentState="+currentState);
            if (currentState == EnumType.CallState.Connected){
                SkyEngineKit.Instance().endCall();//挂断当前通话
            } else {
                SkyEngineKit.Instance().cancelOutgoingCall(session.getRoomId());//取消呼叫
            }
        }
    }
}
