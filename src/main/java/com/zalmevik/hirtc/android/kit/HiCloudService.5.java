package com.zalmevik.hirtc.android.kit;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;

import com.zalmevik.configuration.ChangeCallback;
import com.zalmevik.configuration.HiCloudConfiguration;
import com.zalmevik.hirtc.android.kit.engine.HiCloudRTCBase;
import com.zalmevik.hirtc.android.kit.engine.HiCloudRTCCode;
import com.zalmevik.hirtc.android.kit.engine.HiCloudRTCEventHandler;
import com.zalmevik.hirtc.android.kit.engine.IHiCloudRTCEngine;
import com.zalmevik.hirtc.android.kit.engine.audio.AudioRecordErrorCallback;
import com.zalmevik.hirtc.android.kit.engine.audio.AudioRecordStateCallback;
import com.zalmevik.hirtc.android.kit.engine.audio.AudioTrackErrorCallback;
import com.zalmevik.hirtc.android.kit.engine.camera.CameraEventsHandler;
import com.zalmevik.hirtc.android.kit.engine.device.HiCloudNetworkMonitor;
import com.zalmevik.hirtc.android.kit.engine.device.HiCloudUsbDevice;
import com.zalmevik.logreport.LogReport;
import com.zalmevik.logreport.LogReportInterface;
import com.zalmevik.room.HiCloudRoomCallback;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import org.webrtc.PeerConnection;

/**
 * Engine side of the room: it takes room, signaling, stream, device and statistics callbacks and
 * turns them into eventHandler events. Every access to streamInfos, tokenParams and
 * connectionLostNotify shown here runs on serviceThread, either inside postRunnable or after an
 * isCurrent() check that re-posts the call. These fields have no locking, so new callbacks must
 * follow the same rule.
 */
public class HiCloudService extends IHiCloudRTCEngine
        implements HiCloudRoomCallback, SignalingEvents, BaseStreamEvents, HiCloudNetworkMonitor.NetworkCallBack,
                   HiCloudStatistics.StatisticsHook, ChangeCallback, AudioRecordErrorCallback,
                   AudioTrackErrorCallback, AudioRecordStateCallback, HiCloudUsbDevice.UsbChangedCallback,
                   CameraEventsHandler, PeerConnectionManager.IHiCloudRTCAudioVolumeCallback, Runnable {
    private final LogReportInterface logReport    = LogReport.Get();

    private HiCloudRTCEventHandler eventHandler;

    private final HiCloudTokenParams                    tokenParams     = new HiCloudTokenParams();


    @NonNull
    private final List<HiCloudStreamInfo>                streamInfos           = new ArrayList<>();

    private boolean                         connectionLostNotify    = false;

    private ConcurrentHashMap<String, HiCloudRTCBase.VideoFillMode> remoteScalingType       = new ConcurrentHashMap<>();

    @NonNull
    private final HiCloudThreadHelper                   serviceThread;

    @NonNull
    private final PeerConnectionManager                 peerConnectionManager;

    @NonNull
    private final HiCloudSignalingClient                signalingClient;

    @NonNull
    private final HiCloudStatistics                     hiCloudStatistics;

    // efb control.
    private int                             getCheckEfbControlInterval  = 100;

    @Override
    public void onConnectedToRoom(final String meetingId, final String userId,
                                  final int maxVideoBw, final int privateId,
                                  @NonNull final List<PeerConnection.IceServer> peerIceServers,
                                  final boolean reused) {

        // Recovery is reported before the idle check, so it fires even when the room is idle. The
        // flag is cleared so it fires once per loss.
        serviceThread.postRunnable(() -> {
            if (connectionLostNotify) {
                if (eventHandler != null) {
                    eventHandler.onConnectionRecovery();
                }
                connectionLostNotify = false;
            }

            // While idle, nothing else is applied, not even bandwidth, private id or ICE servers.
            if (isRoomIdle()) {
                return;
            }

            // A mismatched meetingId or userId is only logged, and processing continues.
            if (!TextUtils.equals(meetingId, tokenParams.meetingId)) {
                HiCloudLog.w("HiCloudService", "onConnectedToRoom wrong meetingId:" + tokenParams.meetingId
                        + "->" + meetingId);
            }

            if (!TextUtils.equals(userId, tokenParams.userId)) {
                HiCloudLog.w("HiCloudService", "onConnectedToRoom wrong userId:" + tokenParams.userId
                        + "->" + userId);
            }

            // Already in the room, so this is a reconnect. Requests still in CONNECTING will get
            // no response on the new connection, so they go back to IDLE and can be sent again.
            if (isRoomEntered()) {
                if (!reused) {
                    HiCloudLog.w("HiCloudService", "reEnter room: offline too long");
                }

                for (HiCloudStreamInfo userInfo: streamInfos) {
                    List<HiCloudStreamParameters> parametersList = userInfo.getParameters();
                    for (HiCloudStreamParameters parameters : parametersList) {
                        if (parameters.getSigState() == HiCloudStreamState.Sig.CONNECTING) {
                            parameters.setSigState(HiCloudStreamState.Sig.IDLE);
                            HiCloudLog.d("HiCloudService", "reEnter and clear request state " +
                                    "with on response:" + parameters.getLabel());
                        }
                    }
                }
            } else {
                // Stays 0 when no enter request time was recorded. Example: request at uptime
                // 10000 ms, connected at 10350 ms, so 350 ms is reported.
                long localDelay = 0;
                if (tokenParams.enterTime != null) {
                    localDelay = SystemClock.uptimeMillis() - tokenParams.enterTime.requestTime;
                }
                HiCloudLog.d("HC_TIME", "onEnterRoom elapsed:" + localDelay);
                if (eventHandler != null) {
                    eventHandler.onEnterRoom(localDelay);
                }
                hiCloudStatistics.updateResourceUsage();

                // In this class, "1" marks enter and join events and "2" marks leave events.
                logReportEvent("-1", "-1", "1",
                               localDelay, true, -1, -1, null, null);

                if (HiCloudConfiguration.sharedInstance().getBooleanParameter("a_efb")) {
                    startCheckEfbControl(getCheckEfbControlInterval);
                }

                processStatistics();
            }

            // These are applied after both branches, so a reconnect also refreshes bandwidth,
            // private id and ICE servers.
            tokenParams.maxVideoBW = maxVideoBw;
            tokenParams.privateID = privateId;
            peerConnectionManager.setIceServers(peerIceServers);

        });
    }

    /**
     * The config value is read again on every call. A positive m_si starts statistics with that
     * value, and 0 or a negative value stops them.
     */
    private void processStatistics() {
        int hitInt = HiCloudConfiguration.sharedInstance().getIntegerParameter("m_si");
        if (hitInt > 0) {
            hiCloudStatistics.startStatistics(hitInt);
        } else {
            hiCloudStatistics.stopStatistics();
        }
    }

    /**
     * Returns the first entry whose userId matches, or null for a null list or no match.
     * TextUtils.equals also matches null to null.
     */
    private HiCloudStreamInfo findStreamInfoById(List<HiCloudStreamInfo> streamInfos, String userId){
        if (streamInfos == null)
            return null;
        for (HiCloudStreamInfo userInfo : streamInfos) {
            if (TextUtils.equals(userInfo.getUserId(), userId))
                return userInfo;
        }
        return null;
    }

    /**
     * Reconciles local state with the server's full user list, in this order. First, server-side
     * copies of our own streams that we no longer hold are unpublished, and our streams that the
     * server lost are republished. Next, users missing from the list are removed. Then remote
     * streams are merged, and finally every user's stream status is reported. The method re-posts
     * itself when called off serviceThread and is ignored unless the room is entered.
     */
    @Override
    public void onRemoteUsers(final List<HiCloudStreamInfo> users) {
        if (!serviceThread.isCurrent()) {
            serviceThread.postRunnable(() -> onRemoteUsers(users));
            return;
        }

        if (!isRoomEntered()) {
            HiCloudLog.w("HiCloudService", "onRemoteUsers on wrong room status");
            return;
        }

        // The local entry is created if needed and always takes the current local user id.
        HiCloudStreamInfo localUserInfo = findOrCreateLocalStreamInfo();
        localUserInfo.setUserId(getLocalUserId());
        HiCloudStreamInfo oldLocalUserInfo = findStreamInfoById(users, getLocalUserId());

        if (oldLocalUserInfo != null) {
            for(HiCloudStreamParameters serverParameters : oldLocalUserInfo.getParameters()){
                boolean find = false;
                for (HiCloudStreamParameters parameters: localUserInfo.getParameters()){
                    // A server stream with an empty publishId never matches any of ours.
                    if (!TextUtils.isEmpty(serverParameters.getPublishId()) && TextUtils.equals(serverParameters.getPublishId(), parameters.getPublishId())) {
                        find = true;
                        break;
                    }
                }
                if (!find){
                    HiCloudLog.d("HiCloudService", "unpublish stream " + serverParameters.getPublishId());

                    sendUnPublish(getLocalUserId(), serverParameters.getPublishId());
                }
            }
        }

        // remove lost local streams.
        for(HiCloudStreamParameters localParameters : localUserInfo.getParameters()){
            HiCloudStreamParameters oldParameters = null;
            if (oldLocalUserInfo != null) {
                for (HiCloudStreamParameters serverParameters : oldLocalUserInfo.getParameters()) {
                    if (!TextUtils.isEmpty(localParameters.getPublishId()) && TextUtils.equals(localParameters.getPublishId(), serverParameters.getPublishId())) {
                        oldParameters = serverParameters;
                        break;
                    }
                }
            }
            localParameters.setVideoMute(true);
            localParameters.setAudioMute(true);
            if (oldParameters != null){
                // The layer count the server reports as requested by remote peers is copied and
                // re-applied only when it changed.
                int remoteLayer = oldParameters.getRemoteRequestLayers();
                if (remoteLayer != localParameters.getRemoteRequestLayers()) {
                    localParameters.setRemoteRequestLayers(remoteLayer);
                    applyVideoPublishLayers(localParameters);
                }

                checkAndTryReconnect(localParameters, getLocalUserId());
            }
            else {
                // The server has no record of this local stream, so its publishId is cleared and
                // its state is set to IDLE. reConnecting then publishes it again instead of
                // reusing the dead id.
                HiCloudLog.d("HiCloudService", "remove lost publishId:" + localParameters.getPublishId() + " to republish");
                localParameters.setPublishId(null);
                localParameters.setSigState(HiCloudStreamState.Sig.IDLE);
                reConnecting(localParameters);
            }
        }


        // Departed users are gathered first and removed afterwards, because
        // remoteUserLeaveOnThread removes entries from streamInfos. Removing them inside this loop
        // would throw ConcurrentModificationException.
        List<HiCloudStreamInfo> leftUserInfos = new ArrayList<>();
        // remove lost stream.
        for (HiCloudStreamInfo oldUserInfo : streamInfos) {
            boolean localUser = oldUserInfo.isLocal();
            if (localUser)
                continue;

            if (findStreamInfoById(users, oldUserInfo.getUserId()) == null) {
                leftUserInfos.add(oldUserInfo);
            }
        }

        for (HiCloudStreamInfo userInfo : leftUserInfos) {
            remoteUserLeaveOnThread(userInfo.getUserId());
        }

        // update stream info.
        for (HiCloudStreamInfo serverUserInfo : users) {
            String userId = serverUserInfo.getUserId();

            // The local flag is recomputed from the user id, and our own entry is skipped here.
            serverUserInfo.setLocal(TextUtils.equals(getLocalUserId(), userId));
            if (serverUserInfo.isLocal())
                continue;
            HiCloudStreamInfo localUserInfo2 = findStreamInfoById(streamInfos, userId);

            List<HiCloudStreamParameters> serverParametersList = serverUserInfo.getParameters();

            // A user whose parameter list is null is neither added nor updated.
            if (serverParametersList == null) {
                continue;
            }
            // A new user's server object is stored as is. Its streams start locally muted and
            // marked remote.
            if (localUserInfo2 == null) {
                HiCloudLog.d("HiCloudService", "add new user " + userId);
                streamInfos.add(serverUserInfo);
                for (HiCloudStreamParameters parameters : serverParametersList) {
                    parameters.setLocalAudioMuteStatus(true);
                    parameters.setLocalVideoMuteStatus(true);
                    parameters.setLocal(false);
                }
                continue;
            }

            List<HiCloudStreamParameters> oldStreamList = new ArrayList<>();
            for (HiCloudStreamParameters localParameters : localUserInfo2.getParameters()) {
                boolean find = false;
                for (HiCloudStreamParameters serverParameters : serverParametersList) {
                    // Streams are matched by publishId, and two null ids also count as a match.
                    if (TextUtils.equals(localParameters.getPublishId(), serverParameters.getPublishId())) {
                        find = true;
                        localParameters.setVideoMute(serverParameters.isVideoMute());
                        localParameters.setAudioMute(serverParameters.isAudioMute());

                        // remove lost subscribe.
                        if (oldLocalUserInfo != null) {
                            // Looks in the server's view of our own user for subscriptions to this
                            // publishId. Any subscribe id other than the one we hold now is
                            // unsubscribed, and the current one is kept.
                            List<Pair<String/*publishId*/, String/*subscribeId*/>> subscriptions = oldLocalUserInfo.getSubscriptions();
                            for (Pair<String, String> info : subscriptions) {
                                if (TextUtils.equals(localParameters.getPublishId(), info.first)) {
                                    if (!TextUtils.equals(localParameters.getSubscribeId(), info.second)) {
                                        signalingClient.sendUnSubscribe(getLocalUserId(), info.second);
                                        HiCloudLog.d("HiCloudService", "unsubscribe stream " + info.first + " with subscriptionId " + info.second);
                                    } else {
                                        HiCloudLog.d("HiCloudService", "keep the subscription " + info.second + " for " + info.first);
                                    }
                                }
                            }
                        }

                        checkAndTryReconnect(localParameters, serverUserInfo.getUserId());
                    }
                }
                // Streams the server no longer lists are removed after the scan, not while the
                // parameter list is being iterated.
                if (!find) {
                    HiCloudLog.d("HiCloudService", "clear old streams for " + userId + " " + localParameters.getLabel());
                    oldStreamList.add(localParameters);
                }
            }
            for (HiCloudStreamParameters parameters : oldStreamList) {
                removeStream(parameters.getPublishId());
            }

            // New streams are added only after the scan, so the list is not changed while it is
            // being compared.
            List<HiCloudStreamParameters> newStreamList = new ArrayList<>();
            for (HiCloudStreamParameters serverParameters : serverParametersList) {
                boolean newStream = true;
                for (HiCloudStreamParameters localParameters : localUserInfo2.getParameters()) {
                    if (TextUtils.equals(localParameters.getPublishId(), serverParameters.getPublishId())) {
                        newStream = false;
                    }
                }
                if (newStream) {
                    HiCloudLog.d("HiCloudService", "add new streams for " + userId + " " + serverParameters.getPublishId());
                    serverParameters.setLocalAudioMuteStatus(true);
                    serverParameters.setLocalVideoMuteStatus(true);
                    serverParameters.setLocal(false);
                    newStreamList.add(serverParameters);
                }
            }
            for (HiCloudStreamParameters parameters : newStreamList) {
                localUserInfo2.getParameters().add(parameters);
            }
            // A count mismatch is only logged, not repaired.
            if (localUserInfo2.getParameters().size() != serverParametersList.size()) {
                HiCloudLog.d("HiCloudService", "fatal error for " + userId + ", may lost stream");
            }
        }

        // A status entry is built for every user, the local user included. Main-stream fields come
        // from the main stream, and sub fields from the others; if a user has several non-main
        // streams, the last one wins. Local streams report preview and local audio mute, while
        // remote streams must be both enabled and not muted.
        List<HiCloudRTCBase.UserStreamStatus> userStreamStatusList = new ArrayList<>();
        for (HiCloudStreamInfo userInfo : streamInfos) {
            logReport.addPeerDeviceType(userInfo.getUserId(), userInfo.getDeviceType());
            HiCloudRTCBase.UserStreamStatus userStreamStatus = new HiCloudRTCBase.UserStreamStatus();
            for (HiCloudStreamParameters parameters : userInfo.getParameters()) {
                boolean isMainStream = parameters.isMainStream();
                // The key is the user id followed by "true" or "false", for example "u1true". Fit
                // is only a default, so a mode already set is kept.
                if (!remoteScalingType.containsKey(userInfo.getUserId() + isMainStream))
                    remoteScalingType.put(userInfo.getUserId() + isMainStream, HiCloudRTCBase.VideoFillMode.Fit);

                if (isMainStream) {
                    if (parameters.isLocal()) {
                        userStreamStatus.videoStatus = !parameters.isVideoPreviewMute();
                        userStreamStatus.audioStatus = !parameters.getLocalAudioMuteStatus();
                    } else {
                        userStreamStatus.videoStatus = parameters.isVideoEnable() && !parameters.isVideoMute();
                        userStreamStatus.audioStatus = parameters.isAudioEnable() && !parameters.isAudioMute();
                    }
                    userStreamStatus.layers = parameters.getVideoLayers().size();
                    HiCloudLog.d("HiCloudService", "callback " + userInfo.getUserId() + ",videoStatus:" + userStreamStatus.videoStatus
                            + ",audioStatus:" + userStreamStatus.audioStatus + ",layers:" + userStreamStatus.layers);
                } else {
                    if (parameters.isLocal()) {
                        userStreamStatus.subVideoStatus = !parameters.isVideoPreviewMute();
                        userStreamStatus.subAudioStatus = !parameters.getLocalAudioMuteStatus();
                    } else {
                        userStreamStatus.subVideoStatus = parameters.isVideoEnable() && !parameters.isVideoMute();
                        userStreamStatus.subAudioStatus = parameters.isAudioEnable() && !parameters.isAudioMute();
                    }
                    userStreamStatus.subLayers = parameters.getVideoLayers().size();
                    HiCloudLog.d("HiCloudService", "callback " + userInfo.getUserId() + ",subVideoStatus:" + userStreamStatus.subVideoStatus
                            + ",subAudioStatus:" + userStreamStatus.subAudioStatus + ",subLayers:" + userStreamStatus.subLayers);
                }
            }
            userStreamStatus.userId = userInfo.getUserId();
            userStreamStatusList.add(userStreamStatus);
        }

        if (eventHandler != null) {
            eventHandler.onUserStreamsStatus(userStreamStatusList);
        }
    }

    @Override
    public void onRemoteUser(@NonNull final HiCloudStreamInfo streamInfo) {
        if (!serviceThread.isCurrent()) {
            serviceThread.postRunnable(() -> onRemoteUser(streamInfo));
            return;
        }

        // Our own id arriving as a remote user is ignored.
        if (TextUtils.equals(streamInfo.getUserId(), getLocalUserId())) {
            HiCloudLog.w("HiCloudService", "onRemoteUser already joined:" + streamInfo.getUserId());
            return;
        }
        String userId = streamInfo.getUserId();
        int deviceType = streamInfo.getDeviceType();
        HiCloudLog.i("HiCloudService", "onRemoteUser:" + userId + ",deviceType:" + deviceType);

        logReport.addPeerDeviceType(userId, deviceType);
        streamInfos.add(streamInfo);
        if (eventHandler != null) {
            eventHandler.onUserJoin(userId);
        }

        logReportEvent("-1", userId, "1",
                       0, true, -1, -1, null, null);
    }

    @Override
    public void onRemoteUserLeave(final String userId) {
        HiCloudLog.i("HiCloudService", "onRemoteUserLeave:" + userId);

        // When the leaving user is ourselves, our main and sub streams are reset for unpublish
        // instead of the user being removed.
        serviceThread.postRunnable(() -> {
            if (TextUtils.equals(userId, getLocalUserId())){
                HiCloudStreamParameters localParameters = findLocalStreamParameters(true);
                resetUnPublishStream(localParameters, false);

                localParameters = findLocalStreamParameters(false);
                resetUnPublishStream(localParameters, false);
            }
            else {
                remoteUserLeaveOnThread(userId);
            }
        });
    }

    private void closeUserStreamsInternal(@NonNull HiCloudStreamInfo userInfo){
        HiCloudLog.d("HiCloudService", "closeUserStreamsInternal:" + userInfo.getUserId());

        for (HiCloudStreamParameters parameters: userInfo.getParameters()) {
            closeStream(parameters, userInfo.getUserId());
        }
    }

    /**
     * onUserOffline and the leave event fire even when the user is not in streamInfos. An empty or
     * null userId never matches, so nothing is closed. The loop breaks right after remove, which
     * avoids ConcurrentModificationException.
     */
    private void remoteUserLeaveOnThread(final String userId) {
        HiCloudLog.d("HiCloudService", "callback onUserLeave:" + userId);
        if (eventHandler != null) {
            eventHandler.onUserOffline(userId, 0);
        }
        logReportEvent("-1", userId, "2", 0,
                       true, -1, -1, null, null);

        logReport.removePeerDeviceType(userId);

        HiCloudStreamInfo removeUser = null;
        for (HiCloudStreamInfo userInfo : streamInfos) {
            if (!TextUtils.isEmpty(userId) && userId.equals(userInfo.getUserId())) {
                streamInfos.remove(userInfo);
                removeUser = userInfo;
                break;
            }
        }
        if (removeUser != null) {
            closeUserStreamsInternal(removeUser);
        }
    }

    @Override
    public void onUserLeave(final long leaveRequestTime, final long leaveResponseTime) {
        serviceThread.postRunnable(() -> {
            // Example: request at 5000 ms and response at 5120 ms give 120 ms.
            long elapsed = leaveResponseTime - leaveRequestTime;
            HiCloudLog.d("HC_TIME", "onUserLeave elapsed:" + elapsed + ",connectionLostNotify:" + connectionLostNotify);
            logReportEvent("-1", "-1", "2",
                           elapsed, true, -1, -1, null, null);

            if (eventHandler != null) {
                // Exit reason is 0 after a reported connection loss, and 1 otherwise.
                eventHandler.onExitRoom(connectionLostNotify ? 0 : 1);
            }
            logReport.updateSessionId("-1");
        });
    }

    @Override
    public void onAddStream(String userId, HiCloudStreamParameters parameters) {
        serviceThread.postRunnable(() -> {
            if (!isRoomEntered() || parameters == null) {
                return;
            }
            HiCloudLog.d("HiCloudService", "onAddStream userId:" + userId
                    + ": label:" + parameters.getLabel()
                    + ",publishId:" + parameters.getPublishId()
                    + " main:"+ parameters.isMainStream());
            // The local flag is always recomputed from the user id.
            parameters.setLocal(TextUtils.equals(userId, getLocalUserId()));

            HiCloudStreamInfo userInfo = findStreamInfoById(streamInfos, userId);
            if (userInfo != null) {
                // A user keeps at most one main and one sub stream, so an existing one of the same
                // kind is removed before the new one is added.
                HiCloudStreamParameters oldStream = findUserStreamParameters(userId, parameters.isMainStream());
                if (oldStream != null) {
                    userInfo.removeParameters(oldStream);
                    HiCloudLog.w("HiCloudService", "onAddStream remove old " + parameters.isMainStream() + " stream");
                    removeStream(oldStream.getPublishId());
                }

                userInfo.addParameters(parameters);
            } else {
                userInfo = new HiCloudStreamInfo();
                userInfo.setUserId(userId);
                userInfo.addParameters(parameters);
                streamInfos.add(userInfo);
                HiCloudLog.d("HiCloudService", "onAddStream:label:" + parameters.getLabel()
                        + ",publishId:" + parameters.getPublishId());
            }

            if (eventHandler != null) {
                if (parameters.isMainStream()) {
                    eventHandler.onUserVideoAvailable(userId, parameters.isVideoEnable() && !parameters.isVideoMute(), parameters.getVideoLayers().size());
                    eventHandler.onUserAudioAvailable(userId, parameters.isAudioEnable() && !parameters.isAudioMute());
                }
                else {
                    eventHandler.onUserSubStreamVideoAvailable(userId, parameters.isVideoEnable() && !parameters.isVideoMute());
                    eventHandler.onUserSubStreamAudioAvailable(userId, parameters.isAudioEnable() && !parameters.isAudioMute());
                }

                // Of all quality values, only Vbad is reported when a stream is added.
                if (parameters.getRemoteQuality() == HiCloudRTCBase.NetworkQuality.Vbad) {
                    onStreamNetQuality(userId, parameters.isMainStream(), true, HiCloudRTCBase.NetworkQuality.Vbad);
                }

                if (parameters.getVideoInfo() != null) {
                    eventHandler.onUserDefinedStreamInfo(userId, parameters.isMainStream(), parameters.getVideoInfo());
                }
            }
        });
    }

    @Override
    public void onRemoteDescription(String userId, final String streamId, String description) {
        serviceThread.postRunnable(() -> {
            if (!isRoomEntered()) {
                return;
            }

            String pcStreamId = findPcStreamIdByStreamId(streamId);

            HiCloudLog.d("HiCloudService", "onRemoteDescription pcStreamId:" + pcStreamId +
                    " for streamId " + streamId);
            // A description for a stream id without a peer connection is dropped.
            if (pcStreamId != null) {
                peerConnectionManager.setRemoteDescription(pcStreamId, description);
            }
        });
    }

    @Override
    public void onStreamReady(final String userId, final String streamId) {
        serviceThread.postRunnable(() -> {
            HiCloudLog.d("HiCloudService", "onStreamReady: streamId " + streamId + " for user " + userId);

            // Both are called because the id may be a publish or a subscribe stream, and each call
            // handles only its own kind.
            setPublishStreamingInternal(streamId);
            setSubscribeStreamingInternal(streamId);
        });
    }

    @Override
    public void onStreamFail(final String userId, final String streamId) {
        if (!serviceThread.isCurrent()) {
            serviceThread.postRunnable(() -> onStreamFail(userId, streamId));
            return;
        }

        HiCloudLog.d("HiCloudService", "onStreamFail: userId:" + userId + " streamId:" + streamId);
        HiCloudStreamParameters parameters = findStreamParametersByStreamId(streamId);
        if (parameters != null) {
            // A reconnect is started before the error is reported. In the report, "3" marks a
            // local (publish) stream and "4" a remote one.
            reConnectForIceFailed(parameters.getLabel());
            boolean publish = parameters.isLocal();
            boolean mainStream = parameters.isMainStream();
            hiCloudStatistics.reportError(parameters.getPublishId(), userId, "3", publish ? "3" : "4", "stream fail", mainStream);
        }
    }

    @Override
    public void onChannelError(final String description) {
        serviceThread.postRunnable(() -> {
            HiCloudLog.d("HiCloudService", "onChannelError:" + description);
            reportError(HiCloudRTCCode.HiCloudRTCErrorCode.ERR_ROOM_REQUEST_RESPONSE_ERROR, description);
        });
    }
}
