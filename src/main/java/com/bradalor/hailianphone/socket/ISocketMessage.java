/*
 * Callback contract for real-time call events: user joins and offline, audio and video
 * availability, local video, room entry and exit, connection loss and recovery, errors, signalling
 * and acknowledgement messages, stream status, volume and statistics. Engine types carry the error
 * codes, stream status, volume entries and stats.
 */
package com.bradalor.hailianphone.socket;

import com.dalsanor.skywebrtc.entity.BusiIMInfoBean;
import com.zalmevik.hirtc.android.kit.engine.HiCloudRTCBase;
import com.zalmevik.hirtc.android.kit.engine.HiCloudRTCCode;
import com.zalmevik.hirtc.android.kit.engine.HiCloudRTCStats;

import java.util.List;

/**
 * socketMessage 接口回调
 */

public interface ISocketMessage {

    void onUserJoin(String userId);

    void onUserAudioAvailable(String userId, boolean available);

    void onUserVideoAvailable(String userID, boolean isVideoAvailable,int streamType);

    void didLocalConnect(String event, String code);

    void onError(HiCloudRTCCode.HiCloudRTCErrorCode errTypeSdk, String reason);

    void onConnectionLost();

    void onConnectionRecovery();

    void didSig(BusiIMInfoBean imInfoBean);

    void didMessageAck(BusiIMInfoBean imInfoBean);

    void onLocalVideoAvailable(boolean isLocalVideoAvailable);

    void onEnterRoom(long elapsed);

    void onExitRoom(int stats);

    void onUserStreamsStatus(List<HiCloudRTCBase.UserStreamStatus> arrUserStreamsStatus);
    void onUserAudioVolume(List<HiCloudRTCBase.AudioVolumeInfo> speakers, int totalVolume,String inspiredUserId);
    void onRTCStatistics(HiCloudRTCStats stats);

    void onUserOffline(String userId,int reason);

}
