package com.bradalor.hailianphone;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.widget.Toast;

import com.bradalor.hailianphone.cache.ContextUtil;
import com.bradalor.hailianphone.call.CallOutgoingActivity;
import com.bradalor.hailianphone.socket.SocketManager;
import com.bradalor.hailianphone.util.Logger;
import com.bradalor.hailianphone.util.Utils;
import com.dalsanor.skywebrtc.CallSession;
import com.dalsanor.skywebrtc.EnumType;
import com.dalsanor.skywebrtc.SkyEngineKit;

import java.util.ArrayList;

import hisense.phone.net.CallGroupBean;

/**
 * Call helpers: starting one-to-one and temporary group calls, PTT grab/free on the current group,
 * questions about the running call, and small file-name helpers.
 */
public class PhoneUtils {
    private static final String TAG = "PhoneUtils";
    /** Wait (ms) between ending a running call and starting the next one. */
    public static final long CallDelayTime = 1000;

    /** True when calls can be placed now: network up and signalling socket connected. */
    private static boolean canCall() {
        if (!Utils.isNetworkAvailable(ContextUtil.get())) {
            Toast.makeText(ContextUtil.get(), "网络不可用，呼叫失败", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (!SocketManager.getInstance().isWebsocketConnected()) {
            Toast.makeText(ContextUtil.get(), "信令服务器不通不能进行呼叫", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private static CallSession currentSession() {
        SkyEngineKit kit = SkyEngineKit.Instance();
        return kit == null ? null : kit.getCurrentSession();
    }

    private static boolean isSessionBusy(CallSession session) {
        return session != null && session.getState() != EnumType.CallState.Idle;
    }

    /**
     * Calls callNo (shown as name), audio only or with video. A call already running is ended
     * first and the new one starts CallDelayTime later.
     */
    public static void choiceCloseCalls(final Context context, final String callNo, final String name,
            final boolean audioOnly) {
        Logger.i(TAG, "choiceCloseCalls callNo:" + callNo + " audioOnly:" + audioOnly);
        if (!canCall()) {
            return;
        }
        final Intent intent = new Intent(context, CallOutgoingActivity.class);
        intent.putExtra(CallOutgoingActivity.EXTRA_TARGET, callNo);
        intent.putExtra(CallOutgoingActivity.EXTRA_USER_NAME, name);
        intent.putExtra(CallOutgoingActivity.EXTRA_MO, true);
        intent.putExtra(CallOutgoingActivity.EXTRA_AUDIO_ONLY, audioOnly);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (isSessionBusy(currentSession())) {
            if (PhoneManager.getInstance() != null) {
                PhoneManager.getInstance().terminateAllCall();
            }
            UIThreadDispatcher.dispatchDelayed(new Runnable() {
                @Override
                public void run() {
                    context.startActivity(intent);
                }
            }, CallDelayTime);
        } else {
            context.startActivity(intent);
        }
    }

    /** Starts a temporary voice group call with memberList (the caller first). */
    public static void startTempCall(final ArrayList<String> memberList, final String audioRecord) {
        if (!canCall()) {
            return;
        }
        final SkyEngineKit kit = SkyEngineKit.Instance();
        if (kit == null) {
            return;
        }
        if (isSessionBusy(kit.getCurrentSession())) {
            if (PhoneManager.getInstance() != null) {
                PhoneManager.getInstance().terminateAllCall();
            }
            UIThreadDispatcher.dispatchDelayed(new Runnable() {
                @Override
                public void run() {
                    kit.startTempOutCall(memberList, audioRecord);
                }
            }, CallDelayTime);
        } else {
            kit.startTempOutCall(memberList, audioRecord);
        }
    }

    /** Asks for the floor in the current PTT group. */
    public static void grabPTT() {
        SkyEngineKit kit = SkyEngineKit.Instance();
        if (kit != null && Utils.pttGroupNum != null) {
            kit.grabPTT(Utils.pttGroupNum, Utils.pttGroupName);
        }
    }

    /** Releases the floor in the current PTT group. */
    public static void freePTT() {
        SkyEngineKit kit = SkyEngineKit.Instance();
        if (kit != null && Utils.pttGroupNum != null) {
            kit.freePTT(Utils.pttGroupNum, Utils.pttGroupName);
        }
    }

    /** The numbers of all PTT groups of the user, which a PTT call listens to. */
    public static ArrayList<String> getMonitorList() {
        ArrayList<String> groups = new ArrayList<>();
        if (Utils.groupOfMemberList != null) {
            for (CallGroupBean group : Utils.groupOfMemberList) {
                groups.add(group.getGroupNum());
            }
        }
        return groups;
    }

    /** True when the current call is of callType (e.g. "ptt", "tempptt", "shout"). */
    public static boolean isCallTypeCallExist(String callType) {
        CallSession session = currentSession();
        return isSessionBusy(session) && session.getBusiIMInfoBean() != null
                && callType.equalsIgnoreCase(session.getBusiIMInfoBean().getCallType());
    }

    /** True when session is connected (talking), not merely set up. */
    public static boolean isCallRunning(CallSession session) {
        return session != null && session.getState() == EnumType.CallState.Connected;
    }

    public static boolean isCallEstablished() {
        return isCallRunning(currentSession());
    }

    /** True when the current call sends video, so it holds the camera. */
    public static boolean isVideoCallUsedCamera() {
        CallSession session = currentSession();
        return isSessionBusy(session) && !session.isAudioOnly();
    }

    /** Volume keys change the call volume; returns true when the key was one of them. */
    public static boolean onKeyVolumeAdjust(int keyCode) {
        if (keyCode != KeyEvent.KEYCODE_VOLUME_UP && keyCode != KeyEvent.KEYCODE_VOLUME_DOWN) {
            return false;
        }
        AudioManager audioManager = (AudioManager) ContextUtil.get().getSystemService(Context.AUDIO_SERVICE);
        audioManager.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL,
                keyCode == KeyEvent.KEYCODE_VOLUME_UP ? AudioManager.ADJUST_RAISE : AudioManager.ADJUST_LOWER,
                AudioManager.FLAG_SHOW_UI);
        return true;
    }

    /** Back during a call goes to the home screen and keeps the call; returns true when handled. */
    public static boolean onKeyBackGoHome(Activity activity, int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK || event.getRepeatCount() != 0) {
            return false;
        }
        Intent home = new Intent(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(home);
        return true;
    }

    /** The last path segment of a path or URL, e.g. "a/b/c.mp4" gives "c.mp4". */
    public static String getNameFromFilePath(String path) {
        if (path == null) {
            return null;
        }
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /** The extension in lower case without the dot ("c.MP4" gives "mp4"); "" when there is none. */
    public static String getExtensionFromFileName(String fileName) {
        if (fileName == null) {
            return "";
        }
        int dot = fileName.lastIndexOf('.');
        return dot < 0 ? "" : fileName.substring(dot + 1).toLowerCase();
    }
}
