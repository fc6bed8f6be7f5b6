package com.zalmevik.hirtc.android.kit;

import androidx.annotation.NonNull;

import java.util.List;

import org.webrtc.PeerConnection;

/**
 * Callbacks for events reported by the signaling channel. Several events carry startTime and
 * endTime values that are passed through as received.
 */
public interface SignalingEvents {
    void onKicked(int kickedUid, int opUid, String roomId, String roomName, String tip);

    void onNameUpdated(String newName, String selfName);

    void onRoleSwitched(int newRole);

    /**
     * iceServers is never null by contract, but it may be empty.
     */
    void onConnectedToRoom(String userId, String meetingId, int meetingType, int userType,
                           @NonNull List<PeerConnection.IceServer> iceServers, boolean attendOnly);

    void onSignalingServer(String signalingServer);

    void onMaxEncodedLayer(String userId, int layers);

    void onMeetingSessionOpened(String roomName);

    void onRemoteDescription(String userId, String sessionDescription, String iceStatisticsLevel);

    void onChannelDisconnect(final String reason);

    void onChannelError(final String description);

    void onRemoteUsers(List<HiCloudStreamInfo> userInfoList);

    void onRemoteUser(HiCloudStreamInfo userInfo);

    void onRemoteUserLeave(String userId);

    void onUserLeave(long startTime, long endTime);

    void onSubscribe(String userId, String meetingId, int reason, long startTime, long endTime);

    void onUnSubscribe(String captureId, long startTime, long endTime);

    void onPublish(String userId, String meetingId, long startTime, long endTime);

    void onUnPublish(String userId, long startTime, long endTime);

    void onStreamReady(String userId, String streamId);

    void onStreamFail(String streamId, String reason);

    void onAddStream(String streamId, HiCloudStreamParameters parameters);

    /**
     * The video sizes are long here, while StreamInfo holds them as int.
     */
    void onUpdateStreamAttributes(String streamId, boolean audioEnable, boolean videoEnable, boolean mainStream, long videoWidth, long videoHeight);

    void onUpdateStreamInfo(String streamId, String userId, ScreenEvent event);

    void onUserMessage(String userId, boolean privateMessage, boolean confidential, String message);

    void onServerError(String errorType, int errorCode, String errorMessage);

    void onRemoveStream(String streamId);

    void onVideoClarityModeSet(int mode);

    void onStreamNetStatus(String userId, boolean goodStatus);
}
