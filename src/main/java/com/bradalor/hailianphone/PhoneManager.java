package com.bradalor.hailianphone;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Vibrator;
import android.text.TextUtils;

import com.bradalor.hailianphone.call.CallIncomingActivity;
import com.bradalor.hailianphone.call.CallMultiActivity;
import com.bradalor.hailianphone.call.CallReceivedActivity;
import com.bradalor.hailianphone.socket.SocketManager;
import com.bradalor.hailianphone.socket.VoipEvent;
import com.bradalor.hailianphone.util.DataUtils;
import com.bradalor.hailianphone.util.HelpUtils;
import com.bradalor.hailianphone.util.Logger;
import com.bradalor.hailianphone.util.SPUtils;
import com.dalsanor.skywebrtc.CallSession;
import com.dalsanor.skywebrtc.EnumType;
import com.dalsanor.skywebrtc.SkyEngineKit;
import com.dalsanor.skywebrtc.entity.BusiIMInfoBean;

import java.util.ArrayList;

/**
 * The session and call manager, created by {@link PhoneService} when it starts. It binds the call
 * engine to the signalling socket, turns incoming calls into screens, and owns the call audio:
 * routing, ringing and the in-call mode. It also knows whether a GSM (SIM) call is active, during
 * which app calls and PTT are held off.
 */
public class PhoneManager {
    private static final String TAG = "PhoneManager";
    private static final long[] VIBRATE_PATTERN = {0, 1000, 1000};

    private static PhoneManager instance;

    private final Context mContext;
    private final AudioManager mAudioManager;
    private Ringtone mRingtone;
    private Vibrator mVibrator;
    public boolean isRinging = false;
    private boolean mCallGsmON = false;
    private boolean mDozeModeEnabled = false;

    private PhoneManager(Context context) {
        mContext = context.getApplicationContext();
        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
    }

    public static synchronized void createAndStart(Context context) {
        if (instance != null) {
            return;
        }
        instance = new PhoneManager(context);
        SkyEngineKit.init(new VoipEvent());
        HelpUtils.initTTs(instance.mContext);
    }

    public static synchronized PhoneManager getInstance() {
        return instance;
    }

    public static synchronized boolean isInstanciated() {
        return instance != null;
    }

    public static synchronized void closeManager() {
        if (instance != null) {
            instance.destroyResource();
            instance = null;
        }
    }

    public Context getContext() {
        return mContext;
    }

    /** Ends any call and stops ringing. */
    public void destroyResource() {
        stopRinging();
        terminateAllCall();
    }

    /** Logs the account out of the business server (and the signalling socket). */
    public void logoutBusinessServer(Context context) {
        DataUtils.logoutServer(context);
    }

    /**
     * An incoming call from the signalling socket. Group talk (ptt, tempptt, shout) goes to the call
     * group page; other calls open the incoming-call screen. During a GSM call it is refused busy.
     */
    public void comingCallHanding(BusiIMInfoBean bean) {
        String callType = bean.getCallType() == null ? "" : bean.getCallType().toLowerCase();
        Logger.i(TAG, "comingCallHanding callType:" + callType + " room:" + bean.getRoomId());
        if (mCallGsmON) {
            SkyEngineKit kit = SkyEngineKit.Instance();
            if (kit != null) {
                kit.rejectCall(bean.getFromUserId(), bean.getToUserName(), bean.getRoomId(),
                        EnumType.CallEndReason.Busy);
            }
            return;
        }
        if ("ptt".equals(callType) || "tempptt".equals(callType) || "shout".equals(callType)) {
            if (PhoneService.isReady()) {
                PhoneService.instance().displayCallGroupActivity(bean.getRoomId(), true, bean);
            }
            return;
        }
        Intent intent = new Intent(mContext, CallIncomingActivity.class);
        intent.putExtra(CallIncomingActivity.EXTRA_BEAN, bean);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    public void openCallReceivedActivity(BusiIMInfoBean bean) {
        Intent intent = new Intent(mContext, CallReceivedActivity.class);
        intent.putExtra(CallReceivedActivity.EXTRA_BEAN, bean);
        intent.putExtra(CallReceivedActivity.EXTRA_MO, false);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    public void openCallMultiActivity(BusiIMInfoBean bean, boolean isOutgoing) {
        Intent intent = new Intent(mContext, CallMultiActivity.class);
        intent.putExtra(CallMultiActivity.EXTRA_BEAN, bean);
        intent.putExtra(CallMultiActivity.EXTRA_MO, isOutgoing);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    /** Opens a PTT call in groupNum, listening to the groups in monitorList. */
    public void startPttCall(String groupNum, String groupName, ArrayList<String> monitorList) {
        SkyEngineKit kit = SkyEngineKit.Instance();
        if (kit == null || TextUtils.isEmpty(groupNum)) {
            return;
        }
        kit.startPttCall(groupName, groupNum, "ptt", true, monitorList);
    }

    /** Ends the current call, whatever its state; its call screen then leaves the RTC room. */
    public void terminateAllCall() {
        SkyEngineKit kit = SkyEngineKit.Instance();
        if (kit == null) {
            return;
        }
        CallSession session = kit.getCurrentSession();
        if (session != null && session.getState() != EnumType.CallState.Idle) {
            kit.endCall();
        }
    }

    public void choiceCloseCalls(Context context, String callNo, String name, boolean audioOnly) {
        PhoneUtils.choiceCloseCalls(context, callNo, name, audioOnly);
    }

    public void setAudioManagerInCallMode() {
        if (mAudioManager.getMode() != AudioManager.MODE_IN_COMMUNICATION) {
            mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        }
    }

    public void routeAudioToSpeaker() {
        setAudioManagerInCallMode();
        mAudioManager.setSpeakerphoneOn(true);
    }

    public void routeAudioToReceiver() {
        setAudioManagerInCallMode();
        mAudioManager.setSpeakerphoneOn(false);
    }

    public void toggleSpeaker(boolean speakerOn) {
        if (speakerOn) {
            routeAudioToSpeaker();
        } else {
            routeAudioToReceiver();
        }
    }

    /** Rings (default ringtone) and vibrates for an incoming call until stopRinging. */
    public synchronized void startRinging() {
        if (isRinging) {
            return;
        }
        isRinging = true;
        mRingtone = RingtoneManager.getRingtone(mContext, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
        if (mRingtone != null) {
            mRingtone.play();
        }
        mVibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
        if (mVibrator != null && mAudioManager.getRingerMode() != AudioManager.RINGER_MODE_SILENT) {
            mVibrator.vibrate(VIBRATE_PATTERN, 1);
        }
    }

    public synchronized void stopRinging() {
        if (mRingtone != null) {
            mRingtone.stop();
            mRingtone = null;
        }
        if (mVibrator != null) {
            mVibrator.cancel();
            mVibrator = null;
        }
        isRinging = false;
    }

    public boolean getCallGsmON() {
        return mCallGsmON;
    }

    public void setCallGsmON(boolean on) {
        mCallGsmON = on;
    }

    /** Leaving doze, an online account pings the signalling server to test the link. */
    public void setDozeModeEnabled(boolean enabled) {
        mDozeModeEnabled = enabled;
        if (!enabled && SPUtils.getAccountOnlineStatus(mContext) == 1) {
            SocketManager.getInstance().sendPing();
        }
    }
}
