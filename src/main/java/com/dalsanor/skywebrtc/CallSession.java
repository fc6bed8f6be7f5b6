package com.dalsanor.skywebrtc;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.dalsanor.skywebrtc.engine.EngineCallback;
import com.dalsanor.skywebrtc.engine.webrtc.Peer;
import com.dalsanor.skywebrtc.engine.webrtc.WebRTCEngine;
import com.dalsanor.skywebrtc.entity.BusiIMInfoBean;
import com.dalsanor.skywebrtc.inter.ISkyEvent;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.webrtc.SessionDescription;
import org.webrtc.audio.JavaAudioDeviceModule;

/**
 * 会话管理
 */
public class CallSession implements EngineCallback {

    private static final String TAG = "appdemo";

    private BusiIMInfoBean busiIMInfoBean;

    private Handler handler = new Handler(Looper.getMainLooper());
    private WeakReference<CallSessionCallback> sessionCallback;
    private EnumType.CallState _callState = EnumType.CallState.Idle;
    private boolean mIsAudioOnly; // true audio only, false video
    private AVEngine iEngine;
    private ISkyEvent mEvent;

    Map<String, String> idNameMap = new HashMap<>();

    public String mTargetId;
    public String mTargetName;

    private String mRoomId;//当前Room
    private boolean mIsComing;

    public boolean isRelease = false;

    private ExecutorService executor;

    private long startTime;
    public CallSession(String roomIdOrTarget, boolean audioOnly, ISkyEvent event) {
        Log.i(TAG,"jdoe CallSession not ptt AVEngine roomIdOrTarget:"+roomIdOrTarget);
        executor = Executors.newSingleThreadExecutor();
        mIsAudioOnly = audioOnly;
        mEvent = event;
    }

    public CallSession(boolean audioOnly, ISkyEvent event) {
        Log.i(TAG,"jdoe CallSession voip audioOnly:"+audioOnly);
        executor = Executors.newSingleThreadExecutor();
        mIsAudioOnly = audioOnly;
        mEvent = event;
        iEngine = AVEngine.createEngine(new WebRTCEngine(ContextUtil.get()));
        iEngine.init(this, audioOnly);
        Log.i(TAG,"jdoe CallSession AVEngine.createEngine audioOnly："+audioOnly);
    }

    public void startCreate(final String jsonString) {
        Log.i(TAG,"jdoe CallSession createHome");
        executor.execute(() -> {
            if (mEvent != null) {
                mEvent.send(jsonString);
            }
        });
    }

    public void shouldStartRing() {
        Log.i(TAG,"jdoe CallSession shouldStartRing");
        if (mEvent != null) {
            mEvent.shouldStartRing(true);
        }
    }

    public void shouldStopRing() {
        Log.i(TAG,"jdoe CallSession shouldStopRing");
        if (mEvent != null) {
            mEvent.shouldStopRing();
        }
    }

    public void sendRingBack(String targetId, String roomId) {
        Log.i(TAG,"jdoe CallSession sendRingBack");
        executor.execute(() -> {
            if (mEvent != null) {
                String json = MessUtils.generateRing(targetId, idNameMap.get(targetId), roomId);
                mEvent.send(json);
            }
        });
    }

    public void sendRefuse() {
        Log.i(TAG,"jdoe CallSession sendRefuse mRoomId："+mRoomId);
        executor.execute(() -> {
            if (mEvent != null) {
                String json = MessUtils.generateReject(mTargetId, idNameMap.get(mTargetId),
                        String.valueOf(EnumType.CallEndReason.Hangup.ordinal()), mRoomId);
                mEvent.send(json);
            }
        });
        release(EnumType.CallEndReason.End);
    }

    public void sendRefuse(String roomId) {
        Log.i(TAG,"jdoe CallSession sendRefuse mRoomId："+mRoomId);
        executor.execute(() -> {
            if (mEvent != null) {
                String json = MessUtils.generateReject(mTargetId, idNameMap.get(mTargetId),
                        String.valueOf(EnumType.CallEndReason.Hangup.ordinal()), roomId);
                mEvent.send(json);
            }
        });
        release(EnumType.CallEndReason.End);
    }

    public void sendRefuse(String targetId, String targetName, EnumType.CallEndReason callEndReason, String roomId) {
        Log.i(TAG,"jdoe CallSession sendRefuse mRoomId："+mRoomId);
        executor.execute(() -> {
            if (mEvent != null) {
                String json = MessUtils.generateReject(targetId, targetName, String.valueOf(callEndReason.ordinal()), roomId);
                mEvent.send(json);
            }
        });
        release(callEndReason);
    }

    public void sendCancel() {
        Log.i(TAG,"jdoe CallSession sendCancel");
        executor.execute(() -> {
            if (mEvent != null) {
                String json = MessUtils.generateCancelCall(mTargetId, idNameMap.get(mTargetId), mRoomId);
                mEvent.send(json);
            }
        });
        release(EnumType.CallEndReason.End);
    }

    public void sendCancel(boolean isCallBack) {
        Log.i(TAG,"jdoe CallSession sendCancel");
        executor.execute(() -> {
            if (mEvent != null) {
                String json = MessUtils.generateCancelCall(mTargetId, idNameMap.get(mTargetId), mRoomId);
                mEvent.send(json);
            }
        });
        release(EnumType.CallEndReason.End, isCallBack);
    }

    public void sendCancel(String roomListId) {
        Log.i(TAG,"jdoe CallSession sendCancel");
        executor.execute(() -> {
            if (mEvent != null) {
                String json = MessUtils.generateCancelCall(mTargetId, idNameMap.get(mTargetId), roomListId);
                mEvent.send(json);
            }
        });
        release(EnumType.CallEndReason.End);
    }

    public void accept(BusiIMInfoBean busiIMInfoBean) {
        Log.i(TAG,"jdoe CallSession accept mTargetId:"+mTargetId);
        executor.execute(() -> {
            if (mEvent != null) {
                String json = MessUtils.generateAccept(busiIMInfoBean.getFromUserId(), busiIMInfoBean.getFromUserName(),busiIMInfoBean.getRoomId());
                mEvent.send(json);
            }
        });
    }

    public void leave(final EnumType.CallEndReason callEndReason) {
        Log.i(TAG,"jdoe CallSession leave");
        executor.execute(() -> {
            if (mEvent != null) {
                String json = MessUtils.generateLeave(mTargetId,idNameMap.get(mTargetId), mRoomId, String.valueOf(callEndReason.ordinal()));
                mEvent.send(json);
            }
        });
        release(EnumType.CallEndReason.End);
    }

    public void leave(final EnumType.CallEndReason callEndReason, boolean isCallBack) {
        Log.i(TAG,"jdoe CallSession leave");
        executor.execute(() -> {
            if (mEvent != null) {
                String json = MessUtils.generateLeave(mTargetId,idNameMap.get(mTargetId), mRoomId, String.valueOf(callEndReason.ordinal()));
                mEvent.send(json);
            }
        });
        release(EnumType.CallEndReason.End, isCallBack);
    }

    public void leave(String targetId, String targetName, String roomId, final EnumType.CallEndReason callEndReason, boolean onlySend) {
        Log.i(TAG,"jdoe CallSession leave");
        executor.execute(() -> {
            if (mEvent != null) {
                String json = MessUtils.generateLeave(targetId, targetName, roomId, String.valueOf(callEndReason.ordinal()));
                mEvent.send(json);
            }
        });
        if (!onlySend)
        release(EnumType.CallEndReason.End);
    }

    public void destroy() {
        Log.i(TAG,"jdoe CallSession destroy");
        executor.execute(() -> {
            if (mEvent != null) {
                String json = MessUtils.generateDesTroy(mRoomId, mRoomId);
                mEvent.send(json);
            }
        });
        release(EnumType.CallEndReason.Destroy);
    }

    public void receiveDestroy() {
        Log.i(TAG,"jdoe CallSession receiveDestroy");
        release(EnumType.CallEndReason.Destroy);
    }

    public void sendTransAudio() {
        Log.i(TAG,"jdoe CallSession sendTransAudio");
        executor.execute(() -> {
            if (mEvent != null) {
                String json = MessUtils.generateChangeAudio(mTargetId,idNameMap.get(mTargetId), mRoomId);
                mEvent.send(json);
            }
        });
    }


    public void sendRefuse(boolean isReceiveEnd) {
        Log.i(TAG,"jdoe CallSession sendRefuse mRoomId："+mRoomId);
        executor.execute(() -> {
            if (mEvent != null) {
                String json = MessUtils.generateReject(mTargetId, idNameMap.get(mTargetId),
                        String.valueOf(EnumType.CallEndReason.Hangup.ordinal()), mRoomId);
                mEvent.send(json);
            }
        });
        release(EnumType.CallEndReason.End, isReceiveEnd);
    }

    public boolean toggleMuteAudio(boolean enable, String peerId) {
        Log.i(TAG,"jdoe CallSession toggleMuteAudio enable:"+enable+" peerId:"+peerId);
        if (iEngine != null)
            return iEngine.muteAudio(enable, peerId);
        return false;
    }

    public ConcurrentHashMap<String, Peer> getPeerIdList() {
        if (iEngine != null)
            return iEngine.getPeerIdList();
        return null;
    }

    public boolean setAudioPlayout(boolean enable, String peerId) {
        Log.i(TAG,"jdoe CallSession setAudioPlayout enable:"+enable+" peerId:"+peerId);
        if (iEngine != null)
            return iEngine.setAudioPlayout(enable, peerId);
        return false;
    }

    public void closeOnePeer(String roomId) {
        Log.i(TAG,"jdoe CallSession closeOnePeer roomId:"+roomId +" mRoomId:"+mRoomId);
        if (iEngine != null && !TextUtils.isEmpty(roomId) && !roomId.equals(mRoomId))
            iEngine.closeOnePeer(roomId);
    }

    public synchronized void release(final EnumType.CallEndReason callEndReason) {
        Log.i(TAG,"jdoe CallSession release reason:"+callEndReason);
        release(callEndReason, true);
    }

    public synchronized void release(final EnumType.CallEndReason callEndReason, final boolean isReceiveEnd) {
        Log.i(TAG,"jdoe CallSession release reason:"+callEndReason);
        executor.execute(() -> {
            if (sessionCallback != null && sessionCallback.get() != null && isReceiveEnd) {
                Log.i(TAG,"jdoe CallSession release didCallEndWithReason");
                sessionCallback.get().didCallEndWithReason(callEndReason, busiIMInfoBean);
            }

            if (iEngine != null) {
                iEngine.release();
            }
            _callState = EnumType.CallState.Idle;
            mRoomId = null;
            mTargetId = null;
            busiIMInfoBean = null;
            isRelease = true;
            Log.i(TAG,"jdoe CallSession release");
        });
    }

    public void newPeer(BusiIMInfoBean busiIMInfoBean) {
        executor.execute(() -> {
            String roomId = busiIMInfoBean.getRoomId();
            String fromUserId = busiIMInfoBean.getFromUserId();
            String fromUserName = busiIMInfoBean.getFromUserName();
            String toUserId = busiIMInfoBean.getToUserId();
            String toUserName = busiIMInfoBean.getToUserName();
            String callType = busiIMInfoBean.getCallType();
            String audioOnly = busiIMInfoBean.getAudioOnly();

            mIsAudioOnly = true;

            Log.i(TAG,"jdoe CallSession newPeer BusiIMInfoBean mCallType:" + callType + " roomId:" + roomId + " toUserId:" + toUserId + " fromUserId:" + fromUserId + " audio:" + audioOnly);
            idNameMap.put(fromUserId, fromUserName);
            idNameMap.put(toUserId, toUserName);

            if("0".equals(audioOnly)){
                mIsAudioOnly = false;
            }

        if("voice".equals(callType.toLowerCase()) || "ptt".equals(callType.toLowerCase())
                || "tempptt".equals(callType.toLowerCase()) || "conference".equals(callType.toLowerCase())
                || "shout".equals(callType.toLowerCase())){
            startTime = 0;
            String callOut = busiIMInfoBean.getCallOut();
            if ("1".equals(callOut)){
                this.busiIMInfoBean = busiIMInfoBean;
            }
            if (!isAudioOnly()) {
                Log.i(TAG,"jdoe CallSession newPeer didCreateLocalVideoTrack");
            }
            if ("voice".equals(callType.toLowerCase()) || "conference".equals(callType.toLowerCase())) {
                Log.i(TAG,"jdoe CallSession newPeer joinRoom");
                mRoomId = roomId;
                if ("conference".equals(callType.toLowerCase())){
                    mTargetId = roomId;
                }
                Log.i(TAG,"jdoe CallSession newPeer end");
            } else {
                Log.i(TAG,"jdoe CallSession newPeer userIn");
                if (TextUtils.isEmpty(toUserId)) {
                    if (sessionCallback != null && sessionCallback.get() != null) {
                        Log.i(TAG,"jdoe CallSession newPeer toUserId==null ");
                        return;
                    }
                }

                if (busiIMInfoBean == null) {
                    Log.e(TAG,"jdoe CallSession newPeer busiIMInfoBean is null");
                    return;
                }

                if (iEngine == null) {
                    Log.e(TAG,"jdoe CallSession newPeer iEngine is null");
                    return;
                }

                iEngine.userIn(toUserId, busiIMInfoBean);

                if ("tempptt".equals(callType.toLowerCase()) || "shout".equals(callType.toLowerCase())){
                    mTargetId = roomId;
                    mTargetName = toUserName;
                    mRoomId = roomId;
                }else if (null!= callOut && !TextUtils.isEmpty(callOut) && !"0".equals(callOut)){
                    mRoomId = roomId;
                }
            }
        }
        });
    }

    public void didConnected(BusiIMInfoBean busiIMInfoBean) {

        handler.post(() -> {
            executor.execute(() -> {
                String roomId = busiIMInfoBean.getRoomId();
                String callType = busiIMInfoBean.getCallType();

                Log.i(TAG,"jdoe CallSession newPeer didConnected roomId="+roomId+",callType="+callType);

                if("voice".equals(callType.toLowerCase()) ||"conference".equals(callType.toLowerCase())){
                    Log.i(TAG,"jdoe CallSession newPeer didConnected joinRoom");
                    if (mEvent != null) {
                        mEvent.shouldStopRing();
                    }
                    _callState = EnumType.CallState.Connected;
                    if (sessionCallback != null && sessionCallback.get() != null) {
                        Log.i(TAG,"jdoe CallSession newPeer didConnected didChangeState");
                        startTime = System.currentTimeMillis();
                        sessionCallback.get().didChangeState(_callState);
                    }
                }
            });
        });

    }

    public void onRefuse(final int type) {
        Log.i(TAG,"jdoe CallSession onRefuse reason:"+type);
        reject(type);
    }

    public void onLeave(int type) {
        Log.i(TAG,"jdoe CallSession onLeave reason:"+type);
        reject(type);
    }

    public void onLeave(BusiIMInfoBean busiIMInfoBean) {
        String callType = busiIMInfoBean.getCallType();
        if ("conference".equals(callType)) { //多人只通知成员离开
            if (sessionCallback != null && sessionCallback.get() != null) {
                sessionCallback.get().didUserLeave(busiIMInfoBean);
            }
        } else { // 单人及其它就直接退出
            String reason = busiIMInfoBean.getReason();
            if (!TextUtils.isEmpty(reason)){
                try {
                    reject(Integer.parseInt(reason));
                } catch (Exception e){
                    reject(EnumType.CallEndReason.valueOf(busiIMInfoBean.getReason()).ordinal());
                }
            }else{
                reject(EnumType.CallEndReason.End.ordinal());
            }

        }
    }

    public void onCancel(final int type) {
        Log.i(TAG,"jdoe CallSession onCancel reason:"+type);
        shouldStopRing();
        reject(type);
    }

    public void onRingBack(final String userId) {
        Log.i(TAG,"jdoe CallSession onRingBack userId:"+userId);
        if (mEvent != null) {
            mEvent.onRemoteRing();
        }
    }

    public void onTransAudio(String userId) {
        Log.i(TAG,"jdoe CallSession onTransAudio userId:"+userId);
        mIsAudioOnly = true;
    }

    public void remoteDisconnect(String peerId,String roomId,EnumType.CallEndReason reson){
        Log.i(TAG,"jdoe CallSession onDisConnect userId:"+peerId);
        handler.post(() -> {
            if (sessionCallback != null && sessionCallback.get() != null) {
                sessionCallback.get().didDisconnected(peerId,roomId,reson);
            }
        });
    }

    public void onReceiveOffer(final String userId, final String description) {
        Log.i(TAG,"jdoe CallSession onReceiveOffer userId:"+userId);
        if (iEngine == null) {
            Log.e(TAG,"jdoe CallSession onReceiveOffer iEngine is null");
            return;
        }
        executor.execute(() -> {
            iEngine.receiveOffer(userId, description);
        });
    }

    public void onReceiverAnswer(BusiIMInfoBean busiIMInfoBean) {
        Log.i(TAG,"jdoe CallSession onReceiverAnswer busiIMInfoBean:");
        if (iEngine == null) {
            Log.e(TAG,"jdoe CallSession onReceiverAnswer iEngine is null");
            return;
        }
        executor.execute(() -> {
            iEngine.receiveAnswer(busiIMInfoBean.getToUserId(), busiIMInfoBean.getSdp(),busiIMInfoBean.getPeerId());
            Log.i(TAG,"jdoe CallSession onRemoteStream send generateJoinFinish ");
            String json = MessUtils.generateJoinFinish(busiIMInfoBean.getCallType(), busiIMInfoBean.getRoomId());
            mEvent.send(json);
            if(busiIMInfoBean.getCallType().equals("ptt")){
                Intent intent = new Intent();
                intent.setAction("hisense.phone.ptt.joinfinish");
                intent.putExtra("roomId",busiIMInfoBean.getRoomId());
                ContextUtil.get().sendBroadcast(intent);
            }
        });


    }

    public BusiIMInfoBean getBusiIMInfoBean() {
        return busiIMInfoBean;
    }

    public void setBusiIMInfoBean(BusiIMInfoBean busiIMInfoBean) {
        this.busiIMInfoBean = busiIMInfoBean;
    }

    public void setIsAudioOnly(boolean isAudioOnly) {
        mIsAudioOnly = isAudioOnly;
    }

    public boolean isAudioOnly() {
        return mIsAudioOnly;
    }

    public void setTargetId(String targetIds) {
        mTargetId = targetIds;
    }

    public void setTargetName(String targetName) {
        mTargetName = targetName;
    }

    public String getTargetId() {
        return mTargetId;
    }

    public void setIsComing(boolean isComing) {
        mIsComing = isComing;
    }

    public boolean isComing() {
        return mIsComing;
    }

    public void setRoom(String roomId) {
        mRoomId = roomId;
    }

    public String getRoomId() {
        return mRoomId;
    }

    public EnumType.CallState getState() {
        return _callState;
    }

    public void setCallState(EnumType.CallState callState) {
        this._callState = callState;
    }

    public void setSessionCallback(CallSessionCallback callback) {
        sessionCallback = new WeakReference<>(callback);
        Log.i(TAG,"jdoe CallSession setSessionCallback ");
    }

    public long getStartTime(){
        Log.i(TAG,"jdoe CallSession getStartTime");
        return startTime;
    }

    public void reject(int type) {
        Log.i(TAG,"jdoe CallSession reject ");
        shouldStopRing();
        switch (type) {
            case 0:
                release(EnumType.CallEndReason.Busy);
                break;
            case 1:
                release(EnumType.CallEndReason.Hangup);
                break;
            case 2:
                release(EnumType.CallEndReason.RemoteSignalError);
                break;
            case 3:
                release(EnumType.CallEndReason.SignalError);
                break;
            case 4:
                release(EnumType.CallEndReason.MediaError);
                break;
            case 5:
                release(EnumType.CallEndReason.RemoteHangup);
                break;
            case 6:
                release(EnumType.CallEndReason.OpenCameraFailure);
                break;
            case 7:
                release(EnumType.CallEndReason.Timeout);
                break;
            case 8:
                release(EnumType.CallEndReason.AcceptByOtherClient);
                break;
            case 9:
                release(EnumType.CallEndReason.Remove);
                break;
            case 10:
                release(EnumType.CallEndReason.Destroy);
                break;
            default:
                release(EnumType.CallEndReason.End);
                break;
        }
    }

    @Override
    public void exitRoom(final EnumType.CallEndReason callEndReason) {
        handler.post(() -> {
            release(callEndReason);
        });
    }

    @Override
    public void onSendOffer(String peerId, SessionDescription description, String roomId,Peer peer,BusiIMInfoBean busiIMInfoBean) {
        Log.i(TAG,"jdoe CallSession onSendOffer roomId:"+roomId+" peerId:"+peerId);
        executor.execute(() -> {
            if (mEvent != null) {
                String json = MessUtils.generateOfferSdp(peer.getFromUserId(),peer.getFromUserName(), description.description,
                        roomId,peerId, busiIMInfoBean.getAudioOnly(),busiIMInfoBean.getCallType());
                mEvent.send(json);
            }
        });
    }

    @Override
    public void onIceConnectionCompleted(BusiIMInfoBean busiIMInfoBean) {
    }

    @Override
    public void onDisconnected(String peerId, String roomId) {
        Log.i(TAG,"jdoe CallSession onDisconnected userId:"+peerId);
        if (sessionCallback != null && sessionCallback.get() != null) {
            Log.i(TAG,"jdoe CallSession onDisconnected sessionCallback.get() != null ");
            sessionCallback.get().didDisconnected(peerId,roomId,EnumType.CallEndReason.SignalError);
        }else{
            Log.i(TAG,"jdoe CallSession onDisconnected sessionCallback.get() == null ");
        }
    }

    @Override
    public void onWebRtcAudioRecordStart() {
        if (sessionCallback != null && sessionCallback.get() != null) {
            Log.i(TAG,"jdoe CallSession onWebRtcAudioRecordStart sessionCallback.get() != null ");
            sessionCallback.get().onWebRtcAudioRecordStart();
        }else{
            Log.i(TAG,"jdoe CallSession onWebRtcAudioRecordStart sessionCallback.get() == null ");
        }
    }

    @Override
    public void onWebRtcAudioRecordStop() {
        if (sessionCallback != null && sessionCallback.get() != null) {
            Log.i(TAG,"jdoe CallSession onWebRtcAudioRecordStop sessionCallback.get() != null ");
            sessionCallback.get().onWebRtcAudioRecordStop();
        }else{
            Log.i(TAG,"jdoe CallSession onWebRtcAudioRecordStop sessionCallback.get() == null ");
        }
    }

    @Override
    public void onPingStun(String peerId, String roomId) {
        if (sessionCallback != null && sessionCallback.get() != null) {
            Log.i(TAG,"jdoe CallSession onPingStun sessionCallback.get() != null ");
            sessionCallback.get().onPingStun(peerId,roomId);
        }else{
            Log.i(TAG,"jdoe CallSession onPingStun sessionCallback.get() == null ");
        }
    }

    @Override
    public void onWebRtcAudioRecordSamplesReady(JavaAudioDeviceModule.AudioSamples audioSamples) {
        if (sessionCallback != null && sessionCallback.get() != null) {
            sessionCallback.get().onWebRtcAudioRecordSamplesReady(audioSamples);
        }else{
            Log.i(TAG,"jdoe CallSession onWebRtcAudioRecordSamplesReady sessionCallback.get() == null ");
        }
    }

    public interface CallSessionCallback {
        void didCallEndWithReason(EnumType.CallEndReason callEndReason,BusiIMInfoBean busiIMInfoBean);
        void didChangeState(EnumType.CallState callState);
        void didIceConnectionCompleted(BusiIMInfoBean busiIMInfoBean);
        void didUserLeave(BusiIMInfoBean busiIMInfoBean);
        void didDisconnected(String userId,String roomId,EnumType.CallEndReason callEndReason);
        void onWebRtcAudioRecordStart();
        void onWebRtcAudioRecordStop();
        void onPingStun(String peerId,String roomId);
        void onWebRtcAudioRecordSamplesReady(JavaAudioDeviceModule.AudioSamples audioSamples);
    }
}
