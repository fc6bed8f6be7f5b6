/*
 * Keeps one process-wide engine that owns the current CallSession and an ISkyEvent sink that sends
 * signaling text. init must run first. Instance returns null until then, and every start and
 * receive method checks the static instance and returns false without it. Start and receive
 * methods build a new CallSession, mark it outgoing or incoming, set its state, and hand it a
 * signal built by MessUtils. End, cancel, reject, destroy and leave methods act on whichever
 * session is current, and most of them reset it to Idle. Some signals go straight through the
 * event sink on background threads, and PTT grab and free are serialized on one single-thread
 * executor.
 */
package com.dalsanor.skywebrtc;

import android.content.Context;
import android.util.Log;

import com.dalsanor.skywebrtc.entity.BusiIMInfoBean;
import com.dalsanor.skywebrtc.inter.ISkyEvent;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 单boss引擎；注意：界面和引擎要处于同进程下，跨进程会调用不到此类；
 * 包含获取和设置通话状态{@link EnumType.CallState}，向服务端发送消息，释放通话资源，
 * 创建CallSession，开始来电，开始去电
 */
public class SkyEngineKit {

    private static final String TAG = "appdemo";
    /**
     * Set once by init and not cleared anywhere in this class. The worker-thread runnables read it
     * again when they run.
     */
    private static SkyEngineKit avEngineKit;

    /**
     * The sink given to init. Each new CallSession receives it, and the direct-send methods call
     * its send method.
     */
    private ISkyEvent mEvent;
    /**
     * Replaced by every start or receive method. getCurrentSession clears it once the session
     * reports isRelease.
     */
    private CallSession mCurrentCallSession;//通话session，用于维护通话
    private boolean isAudioOnly = false;
    private boolean isOutGoing = false;
    /**
     * One thread, so grab and free signals go out in the order they were submitted.
     */
    private final ExecutorService pttExecutor = Executors.newSingleThreadExecutor();

    /**
     * Equivalent to returning avEngineKit directly; it is null before init.
     */
    public static SkyEngineKit Instance() {
        if (avEngineKit != null) {
            return avEngineKit;
        } else {
            return null;
        }

    }

    /**
     * 功  能描  述：初始化，只需一次
     * 实现的主要功能。
     *
     * @param event
     */
    public static void init(ISkyEvent event) {
        // Only the first call takes effect. A later call with a different event does not replace
        // mEvent.
        if (avEngineKit == null) {
            avEngineKit = new SkyEngineKit();
            avEngineKit.mEvent = event;
        }
    }


    /**
     * 功  能描  述：结束通话函数，判断是否为呼入，分别进行结束的处理
     *
     */
    public void endCall() {
        Log.i("webrtc", "jdoe SkyEngineKit endCall mCurrentCallSession != null is " + (mCurrentCallSession != null) );
        if (mCurrentCallSession != null) {
            mCurrentCallSession.shouldStopRing();
            if (mCurrentCallSession.isComing()) {
                //呼入
                if (mCurrentCallSession.getState() == EnumType.CallState.Incoming) {
                    //只是来电响铃，应该发送对方拒绝；
                    Log.i("webrtc", "jdoe SkyEngineKit isComing  endCall sendRefuse");
                    mCurrentCallSession.sendRefuse();
                } else {
                    Log.i("webrtc", "jdoe SkyEngineKit isComing endCall leave");
                    mCurrentCallSession.leave(EnumType.CallEndReason.RemoteHangup);
                }

            } else {
                //呼出
                if (mCurrentCallSession.getState() == EnumType.CallState.Outgoing) {
                    Log.i("webrtc", "jdoe SkyEngineKit Outgoing endCall sendCancel");
                    mCurrentCallSession.sendCancel();
                } else {
                    Log.i("webrtc", "jdoe SkyEngineKit Outgoing endCall leave");
                    mCurrentCallSession.leave(EnumType.CallEndReason.RemoteHangup);
                }
            }

            Log.i("webrtc", "jdoe SkyEngineKit setCallState Idle");
            // Reached after every branch, so the session always ends at Idle after this method.
            mCurrentCallSession.setCallState(EnumType.CallState.Idle);
        }

    }

    /**
     * 功  能描  述：结束通话函数，判断是否为呼入，分别进行结束的处理
     * 实现的主要功能。
     *
     *  @param callBack
     */
    public void endCall(boolean callBack) {
        Log.i("webrtc", "jdoe SkyEngineKit endCall mCurrentCallSession != null is " + (mCurrentCallSession != null) );
        if (mCurrentCallSession != null) {
            mCurrentCallSession.shouldStopRing();
            if (mCurrentCallSession.isComing()) {
                //呼入
                if (mCurrentCallSession.getState() == EnumType.CallState.Incoming) {
                    //只是来电响铃，应该发送对方拒绝；
                    Log.i("webrtc", "jdoe SkyEngineKit isComing  endCall sendRefuse");
                    mCurrentCallSession.sendRefuse(callBack);
                } else {
                    Log.i("webrtc", "jdoe SkyEngineKit isComing endCall leave");
                    mCurrentCallSession.leave(EnumType.CallEndReason.RemoteHangup, callBack);
                }

            } else {
                //呼出
                if (mCurrentCallSession.getState() == EnumType.CallState.Outgoing) {
                    Log.i("webrtc", "jdoe SkyEngineKit Outgoing endCall sendCancel");
                    mCurrentCallSession.sendCancel(callBack);
                } else {
                    Log.i("webrtc", "jdoe SkyEngineKit Outgoing endCall leave");
                    mCurrentCallSession.leave(EnumType.CallEndReason.RemoteHangup, callBack);
                }
            }

            Log.i("webrtc", "jdoe SkyEngineKit setCallState Idle");
            mCurrentCallSession.setCallState(EnumType.CallState.Idle);
        }

    }
    /**
     * 功  能描  述：多人会话时呼出收到拒接消息后结束本session
     * 实现的主要功能。
     *
     *  @param targetId
     * @param roomId
     * @param reason
     * @param callBack
     */
    public void endCall(String targetId, String targetName, String roomId, EnumType.CallEndReason reason,boolean callBack) {
        // This leaves with the given reason and does not set the call state to Idle.
        if (mCurrentCallSession != null) {
            mCurrentCallSession.shouldStopRing();
            mCurrentCallSession.leave(targetId,targetName,roomId, reason,callBack);
        }
    }
    
    /**
     * 功  能描  述：前台调用取消当前发送的session
     * 实现的主要功能。
     *
     *  @param roomId
     */
    public void cancelOutgoingCall(String roomId) {
        Log.i("webrtc", "jdoe SkyEngineKit cancelOutgoingCall mCurrentCallSession != null is " + (mCurrentCallSession != null) );
        // Sends a cancel for the given room whatever the session's direction or state.
        if (mCurrentCallSession != null) {
            mCurrentCallSession.shouldStopRing();
            mCurrentCallSession.sendCancel(roomId);
            mCurrentCallSession.setCallState(EnumType.CallState.Idle);
        }
    }

    /**
     * 功  能描  述：前台拒绝接收当前收到的session
     * 实现的主要功能。
     *
     *  @param roomId
     */
    public void rejectComingCall(String roomId) {
        Log.i("webrtc", "jdoe SkyEngineKit rejectComingCall mCurrentCallSession != null is " + (mCurrentCallSession != null) );
        if (mCurrentCallSession != null) {
            mCurrentCallSession.shouldStopRing();
            // Here Idle is set before the refuse is sent, which is the reverse of the order in
            // cancelOutgoingCall.
            mCurrentCallSession.setCallState(EnumType.CallState.Idle);
            mCurrentCallSession.sendRefuse(roomId);
        }
    }

    /**
     * 功  能描  述：直发json
     * 实现的主要功能。
     *
     *  @param json
     */
    public void sendJson(final String json) {
        // Each call starts its own thread, so several calls can reach the sink in any order
        // relative to each other and to the PTT executor.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (avEngineKit == null) {
                    Log.i("webrtc", "jdoe SkyEngineKit rejectCall avEngineKit == null");
                    return;
                }
                Log.i("webrtc", "jdoe SkyEngineKit rejectCall ");
                avEngineKit.mEvent.send(json);
            }
        }).start();
    }

    /**
     * 功  能描  述：直接发送拒绝json信息
     * 实现的主要功能。
     *
     *  @param TargetId
     * @param roomId
     * @param reason
     */
    public void rejectCall(final String TargetId,final String targetName, final String roomId, final EnumType.CallEndReason reason) {

        // The current session is not touched. The signal goes out on a new thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (avEngineKit == null) {
                    Log.i("webrtc", "jdoe SkyEngineKit rejectCall avEngineKit == null");
                    return;
                }
                // The reason is sent as its ordinal text: a constant at position 2 becomes "2", so
                // reordering CallEndReason constants changes the value sent.
                String signal = MessUtils.generateReject(TargetId, targetName, String.valueOf(reason.ordinal()), roomId);
                Log.i("webrtc", "jdoe SkyEngineKit rejectCall ");
                avEngineKit.mEvent.send(signal);
            }
        }).start();
    }

    /**
     * 功  能描  述：前台关闭某通话组
     * 实现的主要功能。
     *
     */
    public void destroyGroup() {
        if (avEngineKit == null) {
            Log.i("webrtc", "jdoe SkyEngineKit destroyGroup avEngineKit == null");
            return;
        }
        // This is a local teardown: ringing stops, the session is destroyed, and its state is set
        // to Idle.
        if (mCurrentCallSession != null) {
            Log.i("webrtc", "jdoe SkyEngineKit destroyGroup run ");
            mCurrentCallSession.shouldStopRing();
            mCurrentCallSession.destroy();
            mCurrentCallSession.setCallState(EnumType.CallState.Idle);
        }
        Log.i("webrtc", "jdoe SkyEngineKit destroyGroup end");
    }

    /**
     * 功  能描  述：收到后端通知去关闭某通话组
     * 实现的主要功能。
     *
     */
    public void receiveDestroyGroup() {
        if (avEngineKit == null) {
            Log.i("webrtc", "jdoe SkyEngineKit receiveDestroyGroup avEngineKit == null");
            return;
        }
        if (mCurrentCallSession != null) {
            Log.i("webrtc", "jdoe SkyEngineKit receiveDestroyGroup run ");
            // Unlike destroyGroup, this does not stop ringing first.
            mCurrentCallSession.receiveDestroy();
            mCurrentCallSession.setCallState(EnumType.CallState.Idle);
        }

        Log.i("webrtc", "jdoe SkyEngineKit destroyGroup end");
    }

    /**
     * 功  能描  述：离开某通话组
     * 实现的主要功能。
     *
     */
    public void leaveGroup(boolean callBack) {
        if (avEngineKit == null) {
            Log.i("webrtc", "jdoe SkyEngineKit leaveGroup avEngineKit == null");
            return;
        }
        // Neither stops ringing nor sets the state to Idle, unlike the endCall overloads.
        if (mCurrentCallSession != null) {
            Log.i("webrtc", "jdoe SkyEngineKit leaveGroup  ");
            mCurrentCallSession.leave(EnumType.CallEndReason.RemoteHangup, callBack);
        }
    }

    /**
     * 被建立session不为离开状态
     *
     */
    public synchronized CallSession getCurrentSession() {
        // Only this method is synchronized, and only it drops a released session. After isRelease
        // is set, callers get null here, while the other methods use the field as it is.
        if(mCurrentCallSession != null && mCurrentCallSession.isRelease){
            Log.i("webrtc", "jdoe SkyEngineKit getCurrentSession  isRelease ");
            mCurrentCallSession = null;
        }
        return mCurrentCallSession;
    }


    /**
     * 功  能描  述： 呼出视频，语音通话，创建session
     * 实现的主要功能。
     *
     *  @param toUserName
     * @param toUserId
     * @param audioOnly
     * @param callType      voice/ptt
     * @param skyUserGroups
     * @return
     */
    public boolean startOutCall(String toUserName, String toUserId, boolean audioOnly, String callType, ArrayList<String> skyUserGroups,ArrayList<String> memberList) {
        if (avEngineKit == null) {
            Log.i("webrtc", "jdoe SkyEngineKit startOutCall avEngineKit == null ");
            return false;
        }

        Log.i("webrtc", "jdoe SkyEngineKit startOutCall createHome");
        // Any previous session is replaced here, not ended.
        isAudioOnly = audioOnly;
        isOutGoing = true;
        // "ptt" builds the session without a target id; every other type passes toUserId to the
        // constructor.
        if("ptt".equals(callType)){
            mCurrentCallSession = new CallSession(audioOnly, mEvent);
        }else{
            mCurrentCallSession = new CallSession(toUserId, audioOnly, mEvent);
        }
        mCurrentCallSession.setTargetId(toUserId);
        mCurrentCallSession.setTargetName(toUserName);
        mCurrentCallSession.setIsComing(false);
        mCurrentCallSession.setCallState(EnumType.CallState.Outgoing);
        // For "voice" this signal is rebuilt without the group and member lists, so those
        // arguments only matter for other call types.
        String signal = MessUtils.generateCreateSig(toUserId, toUserName, isAudioOnly ? "1" : "0", callType, skyUserGroups,memberList);
        if("voice".equals(callType)){
            signal = MessUtils.generateCreateSig(toUserId, toUserName, isAudioOnly ? "1" : "0",callType);
        }
        mCurrentCallSession.startCreate(signal);
        return true;
    }
    public boolean startOutCall(String toUserName, String toUserId, boolean audioOnly, String callType) {
        // Passes null for both lists. For any type other than "voice", those nulls reach
        // generateCreateSig.
        return startOutCall(toUserName,toUserId,audioOnly,callType,null,null);
    }

    /**
     * 发起语音对讲
     * @param toUserName
     * @param toUserId
     * @param callType
     * @param usedJhk
     * @return
     */
    public boolean startPttCall(String toUserName, String toUserId, String callType,boolean usedJhk, ArrayList<String> skyUserGroups) {
        if (avEngineKit == null) {
            Log.i("webrtc", "jdoe SkyEngineKit startOutCall avEngineKit == null ");
            return false;
        }

        Log.i("webrtc", "jdoe SkyEngineKit startOutCall createHome");
        // PTT is always audio-only, so the flag and the signal's audio field are fixed at true and
        // "1".
        isAudioOnly = true;
        isOutGoing = true;
        // usedJhk, not callType, chooses which constructor is used.
        if(!usedJhk){
            mCurrentCallSession = new CallSession(true, mEvent);
        }else{
            mCurrentCallSession = new CallSession(toUserId, true, mEvent);
        }
        mCurrentCallSession.setTargetId(toUserId);
        mCurrentCallSession.setTargetName(toUserName);
        mCurrentCallSession.setIsComing(false);
        mCurrentCallSession.setCallState(EnumType.CallState.Outgoing);
        // The member list is always empty here.
        String signal = MessUtils.generateCreateSig(toUserId, toUserName, "1", callType,skyUserGroups,new ArrayList<String>());
        mCurrentCallSession.startCreate(signal);
        return true;
    }

    /**
     * 发起语音临时对讲
     * @param memberList
     * @param audioRecord
     * @return
     */
    public boolean startTempOutCall(ArrayList<String> memberList, String audioRecord) {
        if (avEngineKit == null) {
            Log.i("webrtc", "jdoe SkyEngineKit startOutCall avEngineKit == null ");
            return false;
        }

        Log.i("webrtc", "jdoe SkyEngineKit startOutCall createHome");
        // No target id or name is set, and isAudioOnly keeps its previous value even though the
        // session is built audio-only.
        isOutGoing = true;
        mCurrentCallSession = new CallSession(true, mEvent);
        mCurrentCallSession.setIsComing(false);
        mCurrentCallSession.setCallState(EnumType.CallState.Outgoing);
        String signal = MessUtils.generateTempCreateSig("1","tempptt", memberList,audioRecord);
        mCurrentCallSession.startCreate(signal);
        return true;
    }


    /**
     * 功  能描  述：发起视频多人会话
     * 实现的主要功能。
     *
     *  @param context
     * @param isAudioOnly
     * @param skyUserGroups
     * @return
     */
    public boolean startMeetingOutCall(Context context, boolean isAudioOnly, ArrayList<String> skyUserGroups) {
        if (avEngineKit == null) {
            Log.i("webrtc", "jdoe SkyEngineKit startMeetingCall avEngineKit == null ");
            return false;
        }

        Log.i("webrtc", "jdoe SkyEngineKit startMeetingCall createHome");
        isOutGoing = true;
        // A null target id is passed because a conference has no single peer; participants are
        // named only by skyUserGroups in the signal.
        mCurrentCallSession = new CallSession(null,isAudioOnly, mEvent);
        mCurrentCallSession.setIsComing(false);
        mCurrentCallSession.setCallState(EnumType.CallState.Outgoing);

        String signal = MessUtils.generateMeetingCreateSig(isAudioOnly ? "1" : "0", "conference", skyUserGroups);
        mCurrentCallSession.startCreate(signal);
        return true;
    }

    /**
     * 功  能描  述：多人会话邀请新人的接口，只用于构建中间通知
     * 实现的主要功能。
     *
     *  @param context
     * @param toUserName
     * @param toUserId
     * @param skyUserGroups
     * @return
     */
    public boolean middleGroupOutCall(Context context, String toUserName, String toUserId, ArrayList<String> skyUserGroups,String needCall) {
        if (avEngineKit == null) {
            Log.i("webrtc", "jdoe SkyEngineKit middleGroupOutCall avEngineKit == null ");
            return false;
        }
        // Requires an existing session. It reuses that session and does not change its state or
        // direction.
        if (mCurrentCallSession == null) {
            Log.i("webrtc", "jdoe SkyEngineKit middleGroupOutCall mCurrentCallSession == null ");
            return false;
        }
        // Overwrites the session's target with the invited user before sending a further create
        // signal of type "ptt".
        mCurrentCallSession.setTargetId(toUserId);
        mCurrentCallSession.setTargetName(toUserName);
        String signal = MessUtils.generateCreateSig(toUserId, toUserName,"1", "ptt", skyUserGroups,needCall);
        mCurrentCallSession.startCreate(signal);

        return true;
    }

    /**
     * 功  能描  述：接受来电初始化session
     * 实现的主要功能。
     *
     *  @param context
     * @param targetId
     * @param targetName
     * @param audioOnly
     * @param busiIMInfoBean
     * @return
     */
    public boolean receiveInCall(Context context, String targetId, String targetName, boolean audioOnly, BusiIMInfoBean busiIMInfoBean) {
        Log.i("webrtc", "jdoe SkyEngineKit startInCall ");
        if (avEngineKit == null) {
            Log.i("webrtc", "jdoe SkyEngineKit startInCall init is not set");
            return false;
        }

        // Like the start methods, this replaces any current session.
        isOutGoing = false;
        isAudioOnly = audioOnly;
        String callType = busiIMInfoBean.getCallType();
        // These group types build the session without a target id. Any other type, such as
        // "voice", uses targetId.
        if("ptt".equals(callType) || "tempptt".equals(callType) || "shout".equals(callType)){
            mCurrentCallSession = new CallSession(audioOnly, mEvent);
        }else{
            mCurrentCallSession = new CallSession(targetId, audioOnly, mEvent);
        }
        mCurrentCallSession.setTargetId(targetId);
        mCurrentCallSession.setTargetName(targetName);
        mCurrentCallSession.setIsComing(true);
        mCurrentCallSession.setCallState(EnumType.CallState.Incoming);
        // Only voice calls start ringing. The ringback below is sent for every call type in this
        // overload.
        if("voice".equals(callType)){
            mCurrentCallSession.shouldStartRing();
        }
        //发送ringback通知调度方
        mCurrentCallSession.sendRingBack(targetId, busiIMInfoBean.getRoomId());

        // The bean is attached after the ringback has been sent.
        mCurrentCallSession.setBusiIMInfoBean(busiIMInfoBean);


        return true;
    }

    /**
     * 功  能描  述：接受来电初始化session
     * 实现的主要功能。
     *
     *  @param busiIMInfoBean
     * @param isUsedJhk
     * @return
     */
    public boolean receiveInCall(BusiIMInfoBean busiIMInfoBean, boolean isUsedJhk) {
        Log.i("webrtc", "jdoe SkyEngineKit startInCall ");
        if (avEngineKit == null) {
            Log.i("webrtc", "jdoe SkyEngineKit startInCall init is not set");
            return false;
        }
        // This overload rejects a null bean. The other overload reads its call type without this
        // check.
        if(busiIMInfoBean==null){
            Log.i("webrtc", "jdoe SkyEngineKit busiIMInfoBean is null");
            return false;
        }
        isOutGoing = false;
        // Only "1" means audio-only; null or any other value gives false.
        if("1".equals(busiIMInfoBean.getAudioOnly())){
            isAudioOnly = true;
        }else{
            isAudioOnly = false;
        }
        // By default the target is the "to" user. For voice calls it switches to the caller, the
        // "from" user.
        String targetId = busiIMInfoBean.getToUserId();
        String targetName = busiIMInfoBean.getToUserName();
        String callType = busiIMInfoBean.getCallType();

        //语音call的话- targetId = fromUserId, targetName = fromUserName
        if("voice".equals(callType)){
            targetId = busiIMInfoBean.getFromUserId();
            targetName = busiIMInfoBean.getFromUserName();
        }
        Log.i("webrtc", "jdoe SkyEngineKit isAudioOnly: " + isAudioOnly);
        // Here isUsedJhk, not the call type, chooses the constructor.
        if(!isUsedJhk){
            mCurrentCallSession = new CallSession(isAudioOnly, mEvent);
        }else{
            mCurrentCallSession = new CallSession(targetId, isAudioOnly, mEvent);
        }

        mCurrentCallSession.setTargetId(targetId);
        mCurrentCallSession.setTargetName(targetName);
        mCurrentCallSession.setIsComing(true);
        mCurrentCallSession.setCallState(EnumType.CallState.Incoming);
        // Ringback is skipped for ptt, tempptt and shout. No ringing is started in this overload
        // for any type.
        if(!callType.equals("ptt") && !callType.equals("tempptt") && !callType.equals("shout")) {
            //发送ringback通知调度方
            mCurrentCallSession.sendRingBack(targetId, busiIMInfoBean.getRoomId());
        }
        mCurrentCallSession.setBusiIMInfoBean(busiIMInfoBean);


        return true;
    }

    /**
     * 抢占语音
     * @param groupId
     * @param GroupName
     */
    public void grabPTT(final String groupId, final String GroupName) {
        // The instance is checked on the caller thread. The grab signal is sent on a worker thread,
        // so this returns before it goes out.
        if (avEngineKit == null) {
            Log.i("webrtc", "jdoe SkyEngineKit grabPTT avEngineKit == null");
            return;
        }
        pttExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // The signal is built on the worker thread, when the task runs.
                String signal = MessUtils.generateGrab(groupId, GroupName);
                Log.i("webrtc", "jdoe SkyEngineKit grabPTT ");
                avEngineKit.mEvent.send(signal);

            }
        });

    }

    /**
     * 释放语音;
     * @param groupId
     * @param GroupName
     */
    public void freePTT(final String groupId, final String GroupName) {
        // This is the counterpart to grabPTT. It also sends asynchronously, on the same worker,
        // so a preceding grab goes out first.
        if (avEngineKit == null) {
            Log.i("webrtc", "jdoe SkyEngineKit freePTT avEngineKit == null");
            return;
        }
        pttExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Queued behind any earlier grab task, so a grab and a free from the same caller
                // go out in that order.
                String signal = MessUtils.generateFree(groupId, GroupName);
                Log.i("webrtc", "jdoe SkyEngineKit freePTT ");
                avEngineKit.mEvent.send(signal);

            }
        });

    }

}
