/*
 * Callbacks through which the signaling layer reports to its owner: joining a room with its ICE
 * servers, remote users and streams arriving, changing and leaving, publish and subscribe
 * outcomes, user messages, kicks, role and name changes, clarity mode, network status, and channel
 * or server errors. Several callbacks carry a startTime and endTime, or a requestTime and
 * responseTime, next to the result.
 */
package com.zalmevik.hirtc.android.kit;

import androidx.annotation.NonNull;

import java.util.List;

import org.webrtc.PeerConnection;

public interface SignalingEvents {
    void onKicked(int kickSponsor, int reason, String detail, String kickUserId, String kickUserIp);

    void onNameUpdated(String userId, String nickName);

    void onRoleSwitched(int newRole);

    /**
     * iceServers is marked NonNull, so implementations receive a list, possibly empty, rather than
     * null.
     */
    void onConnectedToRoom(String meetingId, String userId, int maxVideoBw, int privateId,
                           @NonNull List<PeerConnection.IceServer> iceServers, boolean reused);

    void onSignalingServer(String signalingServer);

    void onMaxEncodedLayer(String publishId, int maxLayer);

    void onMeetingSessionOpened(String sessionId);

    void onRemoteDescription(String userId, String streamId, String sdp);

    void onChannelDisconnect(final String reason);

    void onChannelError(final String description);

    void onRemoteUsers(List<HiCloudStreamInfo> userInfoList);

    void onRemoteUser(HiCloudStreamInfo userInfo);

    void onRemoteUserLeave(String userId);

    void onUserLeave(long startTime, long endTime);

    void onSubscribe(String publishId, String subscribeId, int layerIndex, long startTime, long endTime);

    void onUnSubscribe(String subscribeId, long startTime, long endTime);

    void onPublish(String label, String publishId, long startTime, long endTime);

    void onUnPublish(String publishId, long startTime, long endTime);

    void onStreamReady(String userId, String streamId);

    void onStreamFail(String userId, String streamId);

    void onAddStream(String userId, HiCloudStreamParameters parameters);

    void onUpdateStreamAttributes(String streamId, boolean muteAudio, boolean muteVideo, boolean notify, long requestTime, long responseTime);

    void onUpdateStreamInfo(String streamId, String info, ScreenEvent screenEvent);

    void onUserMessage(String from, boolean singleCast, boolean multicast, String msg);

    void onServerError(String streamId, int errorCode, String errorMessage);

    void onRemoveStream(String streamId);

    void onVideoClarityModeSet(int mode);

    void onStreamNetStatus(String streamId, boolean weak);
}
