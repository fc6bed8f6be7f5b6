package com.zalmevik.hirtc.android.kit;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.zalmevik.configuration.ChangeCallback;
import com.zalmevik.configuration.HiCloudConfiguration;
import com.zalmevik.hirtc.android.kit.engine.HiCloudRTCBase;
import com.zalmevik.hirtc.android.kit.engine.HiCloudRTCCode;
import com.zalmevik.hirtc.android.kit.engine.IHiCloudRTCEngine;
import com.zalmevik.hirtc.android.kit.engine.audio.AudioRecordErrorCallback;
import com.zalmevik.hirtc.android.kit.engine.audio.AudioRecordStateCallback;
import com.zalmevik.hirtc.android.kit.engine.audio.AudioTrackErrorCallback;
import com.zalmevik.hirtc.android.kit.engine.camera.CameraEventsHandler;
import com.zalmevik.hirtc.android.kit.engine.device.HiCloudMediaProjectionManager;
import com.zalmevik.hirtc.android.kit.engine.device.HiCloudNetworkMonitor;
import com.zalmevik.hirtc.android.kit.engine.device.HiCloudUsbDevice;
import com.zalmevik.logreport.LogReport;
import com.zalmevik.logreport.LogReportInterface;
import com.zalmevik.room.HiCloudRoomCallback;
import com.zalmevik.room.HiCloudRoomClient;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class HiCloudService extends IHiCloudRTCEngine
        implements HiCloudRoomCallback, SignalingEvents, BaseStreamEvents, HiCloudNetworkMonitor.NetworkCallBack, HiCloudStatistics.StatisticsHook,
        ChangeCallback, AudioRecordErrorCallback, AudioTrackErrorCallback, AudioRecordStateCallback, HiCloudUsbDevice.UsbChangedCallback,
        CameraEventsHandler, PeerConnectionManager.IHiCloudRTCAudioVolumeCallback, Runnable {
    private final LogReportInterface logReport = LogReport.Get();

    private final HiCloudTokenParams tokenParams = new HiCloudTokenParams();
    @NonNull
    private final HiCloudThreadHelper serviceThread;
    private final HiCloudRoomClient tokenServiceClient;
    @NonNull
    private final HiCloudSignalingClient signalingClient;
    private final HiCloudMediaProjectionManager projectionManager;
    @NonNull
    private final PeerConnectionManager peerConnectionManager;
    @NonNull
    private final HiCloudStatistics hiCloudStatistics;
    @NonNull
    private final List<HiCloudStreamInfo> streamInfos = new ArrayList<>();
    private ConcurrentHashMap<String, HiCloudRTCBase.VideoFillMode> remoteScalingType = new ConcurrentHashMap<>();
    @NonNull
    private final Map<String, Runnable> retryRunnable = new HashMap<>();
    private boolean muteAllRemote = false;
    private boolean efbCheckStarted = false;
    private int localVideoMode = 2;
    private int roomVideoMode = localVideoMode;
    private final HashMap<String, AudioInspireInfo> audioInspireInfoMap = new HashMap<>();

    /**
     * get token from room server
     *
     * @param appId
     * @param roomId
     * @param userId
     * @param userToken
     */
    private void startGetRoomToken(String appId, String roomId, String userId, String userToken) {
        // The request id ties each token request to its answer; onGetRoomToken drops any answer
        // whose id is not the latest one, so a late reply to an earlier attempt is ignored.
        String reqId = UUID.randomUUID().toString().replaceAll("-", "");
        if (tokenParams.enterTime == null) {
            tokenParams.enterTime = new HiEventTime(HiCloudEvent.GET_TOKEN, SystemClock.uptimeMillis(), 0L);
        } else {
            tokenParams.enterTime.requestTime = SystemClock.uptimeMillis();
            // On a repeat call, a responseTime of zero or less is pushed one step further below
            // zero, while a positive one (an earlier success) goes back to zero. Example: the
            // first attempt starts at 0 and fails; the next call makes it -1 and the one after -2.
            // Because onTokenError reports only at exactly 0, each run of failures is reported
            // once.
            if (tokenParams.enterTime.responseTime <= 0) {
                tokenParams.enterTime.responseTime -= 1;
            } else {
                tokenParams.enterTime.responseTime = 0L;
            }
        }
        tokenParams.reqId = reqId;
        tokenServiceClient.getRoomToken(reqId, appId, userToken, userId, "presenter", roomId, this);
    }

    private boolean isRoomIdle() {
        if (!serviceThread.isCurrent())
            HiCloudLog.w("HiCloudService", "isRoomIdle WARNING:inconsistent, room data visited by another thread");
        // Idle means no user, no room and no privateID. A room is entered only once privateID is
        // non-zero, so it can be neither idle nor entered while the token or connection is
        // pending.
        return TextUtils.isEmpty(tokenParams.userId) && TextUtils.isEmpty(tokenParams.meetingId) && tokenParams.privateID == 0;
    }

    private boolean isRoomEntered() {
        if (!serviceThread.isCurrent())
            HiCloudLog.w("HiCloudService", "isRoomEntered WARNING:inconsistent, room data visited by another thread");
        return tokenParams.privateID != 0;
    }

    private String getLocalUserId() {
        return tokenParams.userId;
    }

    private String getRoomId() {
        return tokenParams.meetingId;
    }

    private boolean hasPublishRight() {
        // Only role 0 may publish. startPublish reports ERR_ROLE_UNAUTHORIZED for any other role.
        return tokenParams.role == 0;
    }

    private boolean enterRoomInternal(String appId, String roomId, String userId, String userToken,
                                      int role, String nickName) {
        // Only one room at a time is allowed. The ids are stored before the token request, so a
        // second enter while the token is pending is refused here.
        if (!isRoomIdle()) {
            return false;
        }
        HiCloudLog.d("HiCloudService", "enterRoomInternal, userId:" + userId + ",roomId:" + roomId + ",role:"
                + role + ",nickName:" + nickName);

        tokenParams.serviceId = appId;
        tokenParams.serviceKey = userToken;
        tokenParams.userId = userId;
        tokenParams.meetingId = roomId;
        tokenParams.role = role;
        tokenParams.nickName = nickName;

        startGetRoomToken(appId, roomId, userId, userToken);
        return true;
    }

    private void exitRoomInternal() {
        boolean roomIdle = isRoomIdle();
        HiCloudLog.d("HiCloudService", "exitRoomInternal, room idle:" + roomIdle);
        if (roomIdle) {
            return;
        }
        hiCloudStatistics.stopSimpleAudioStatsReport();
        hiCloudStatistics.stopStatistics();
        peerConnectionManager.closeMicrophone(false);
        peerConnectionManager.close();
        peerConnectionManager.setPortraitMattingEnable(false);
        peerConnectionManager.setFaceDetectEnable(false);
        peerConnectionManager.setPortraitFaceCallback(null, 1);
        peerConnectionManager.disableCustomVideoEncoder();
        projectionManager.release();
        // The ids are read before tokenParams.reset() below, because leaveRoom needs them.
        String meetingId = getRoomId();
        String userId = getLocalUserId();
        signalingClient.leaveRoom(meetingId, userId);
        if (efbCheckStarted) {
            stopCheckEfbControl();
        }
        clearRetry();
        tokenParams.reset();
        logReport.clear();
        streamInfos.clear();
        remoteScalingType.clear();
        audioInspireInfoMap.clear();
        // This restores the starting value that roomVideoMode took from localVideoMode.
        roomVideoMode = 2;
        // This cancels a token retry that may still be queued, since this object is the retry
        // runnable.
        serviceThread.removeCallback(this);
        startTaskMonitor(false);
        HiCloudLog.flush();
    }

    private void startTaskMonitor(boolean start) {
        // The thread monitor is started or stopped only when this configuration switch is on.
        boolean tmvswitch = HiCloudConfiguration.sharedInstance().getBooleanParameter("m_tmjim");
        if (!tmvswitch) {
            return;
        }
        if (start) {
            HiCloudThreadHelper.startMonitor();
        } else {
            HiCloudThreadHelper.stopMonitor();
        }
    }

    private void sendMessageTo(List<String> peers, String data) {
        // A null peer list is sent as an empty list. Nothing is sent unless the room is entered.
        if (peers == null) {
            peers = new ArrayList<>();
        }
        if (isRoomEntered()) {
            signalingClient.sendMessageTo(getLocalUserId(), peers, data);
        }
    }

    private void sendPublish(HiCloudStreamParameters parameters, boolean isMainStream,
                             boolean hasVideo, boolean hasAudio, List<VideoEncodingParameter> params) {
        int maxBitrate = 0;
        int minBitrate = 0;
        for (VideoEncodingParameter param : params) {
            maxBitrate += param.maxBitrate;
            minBitrate += param.minBitrate;
        }
        // The sum of the layer bitrates is raised to at least maxVideoBW from the token, and the
        // minimum has a floor of 30000. Example: layers 500000+1500000 and 100000+300000 with
        // maxVideoBW 1000000 send max 2000000 and min 400000.
        maxBitrate = Math.max(tokenParams.maxVideoBW, maxBitrate);
        minBitrate = Math.max(minBitrate, 30000);
        // With no layers and maxVideoBW 0, max is 0 and min is 30000, so the swap sends min 0 and
        // max 30000.
        if (maxBitrate < minBitrate) {
            int tmp = minBitrate;
            minBitrate = maxBitrate;
            maxBitrate = tmp;
        }
        List<VideoLayerInfo> layers = getLayerInfoAccordingEncodeParam(params);
        parameters.setVideoLayers(layers);
        signalingClient.sendPublish(getLocalUserId(), parameters.getLabel(), parameters.getVideoInfo(), parameters.getScreenEvent(),
                isMainStream, hasVideo, hasAudio, maxBitrate, minBitrate, layers);
    }

    private void sendUnPublish(String tokenEntityId, String publishId) {
        signalingClient.sendUnPublish(tokenEntityId, publishId);
    }

    /**
     * For the local user a stream is matched by publishId and for others by subscribeId; the label
     * is returned. Returns null when not entered or on no match.
     */
    private String findPcStreamIdByStreamId(String streamId) {
        String pcStreamId = null;
        if (!isRoomEntered()) {
            return pcStreamId;
        }
        for (HiCloudStreamInfo streamInfo : streamInfos) {
            for (HiCloudStreamParameters parameters : streamInfo.getParameters()) {
                String sid = TextUtils.equals(streamInfo.getUserId(), getLocalUserId()) ?
                        parameters.getPublishId() : parameters.getSubscribeId();
                if (streamId.equals(sid)) {
                    pcStreamId = parameters.getLabel();
                    break;
                }
            }
            if (pcStreamId != null) {
                break;
            }
        }
        return pcStreamId;
    }

    private HiCloudStreamParameters findStreamParametersByStreamId(String streamId) {
        return findStreamParametersByStreamId(streamId, false);
    }

    private HiCloudStreamParameters findStreamParametersByStreamId(String streamId, boolean forceUsePublishId) {
        if (!serviceThread.isCurrent())
            HiCloudLog.w("HiCloudService", "findStreamParametersByStreamId:" + streamId + ",forceUsePublishId:" + forceUsePublishId);
        HiCloudStreamParameters parameters = null;
        for (HiCloudStreamInfo streamInfo : streamInfos) {
            for (HiCloudStreamParameters param : streamInfo.getParameters()) {
                // With forceUsePublishId set, remote streams are also matched by publishId instead
                // of subscribeId.
                String sid = (param.isLocal() || forceUsePublishId) ? param.getPublishId() : param.getSubscribeId();
                if (TextUtils.equals(streamId, sid)) {
                    parameters = param;
                    break;
                }
            }
            if (parameters != null) {
                break;
            }
        }
        return parameters;
    }

    private String findUserByPcStreamId(String pcStreamId) {
        if (!serviceThread.isCurrent())
            HiCloudLog.w("HiCloudService", "findUserByPcStreamId:" + pcStreamId);
        for (HiCloudStreamInfo streamInfo : streamInfos) {
            for (HiCloudStreamParameters param : streamInfo.getParameters()) {
                String streamId = param.getLabel();
                if (TextUtils.equals(pcStreamId, streamId)) {
                    return streamInfo.getUserId();
                }
            }
        }
        return null;
    }

    private String findUserByStreamId(String streamId) {
        if (!serviceThread.isCurrent())
            HiCloudLog.w("HiCloudService", "findUserByStreamId:" + streamId);
        if (streamId == null) {
            return null;
        }
        for (HiCloudStreamInfo streamInfo : streamInfos) {
            for (HiCloudStreamParameters param : streamInfo.getParameters()) {
                // Matches publishId for local and remote streams alike.
                if (TextUtils.equals(param.getPublishId(), streamId)) {
                    return streamInfo.getUserId();
                }
            }
        }
        return null;
    }

    private HiCloudStreamParameters findStreamParametersByPcStreamId(String pcStreamId) {
        if (!serviceThread.isCurrent())
            HiCloudLog.w("HiCloudService", "findStreamParametersByPcStreamId:" + pcStreamId);
        HiCloudStreamParameters parameters = null;
        for (HiCloudStreamInfo streamInfo : streamInfos) {
            for (HiCloudStreamParameters param : streamInfo.getParameters()) {
                String id = param.getLabel();
                if (TextUtils.equals(pcStreamId, id)) {
                    parameters = param;
                    break;
                }
            }
            if (parameters != null) {
                break;
            }
        }
        return parameters;
    }

    private HiCloudStreamParameters findUserStreamParameters(String userId, boolean isMain) {
        if (!serviceThread.isCurrent())
            HiCloudLog.w("HiCloudService", "findUserStreamParameters:" + userId + ",isMain:" + isMain);
        HiCloudStreamParameters parameters = null;
        for (HiCloudStreamInfo streamInfo : streamInfos) {
            if (TextUtils.equals(userId, streamInfo.getUserId())) {
                for (HiCloudStreamParameters param : streamInfo.getParameters()) {
                    if (isMain == param.isMainStream()) {
                        parameters = param;
                        break;
                    }
                }
                // The search ends at the first stream info of this user, even if none of its
                // streams matches isMain.
                break;
            }
        }
        return parameters;
    }

    private HiCloudStreamParameters findLocalStreamParameters(boolean isMain) {
        if (!serviceThread.isCurrent())
            HiCloudLog.w("HiCloudService", "findLocalStreamParameters: isMain:" + isMain);
        HiCloudStreamParameters parameters = null;
        // only the first stream info is looked at
        for (HiCloudStreamInfo streamInfo : streamInfos) {
            // This relies on the local stream info being first in streamInfos; if the first entry
            // is remote, null is returned.
            if (!streamInfo.isLocal()) {
                break;
            }
            for (HiCloudStreamParameters param : streamInfo.getParameters()) {
                if (isMain == param.isMainStream()) {
                    parameters = param;
                    break;
                }
            }
            break;
        }
        return parameters;
    }

    private void reConnecting(@NonNull HiCloudStreamParameters parameters) {
        HiCloudLog.d("HiCloudService", "reConnecting: " + parameters.getLabel() + ",isRoomEntered:" + isRoomEntered());
        if (!isRoomEntered()) {
            return;
        }
        // A local stream is unpublished and then republished with the force flag, so
        // needConnecting cannot skip it. A remote stream is resubscribed at its last layer, but
        // only if audio or video is still wanted.
        if (parameters.isLocal()) {
            unPublish(parameters.getLabel());
            startPublish(parameters, true);
        } else {
            unSubscribe(parameters);
            if (!parameters.getLocalAudioMuteStatus() || !parameters.getLocalVideoMuteStatus()) {
                doSubscribe(parameters, parameters.getSubscribedLayer());
            }
        }
    }

    private void checkAndTryReconnect(HiCloudStreamParameters parameter, String uid) {
        if (parameter == null) {
            return;
        }

        // A stream that is still streaming only has its signaling state and mute flags synced. Any
        // other media state leads to a full reconnect.
        if (parameter.getMediaState() == HiCloudStreamState.Media.STREAMING) {
            HiCloudLog.d("HiCloudService", "checkAndTryReconnect, pc normal:" + parameter.getLabel());
            // A remote stream muted at its source, or while all remote audio is muted, is marked
            // muted locally before the attributes are sent.
            if (!parameter.isLocal() && (parameter.isAudioMute() || muteAllRemote)) {
                parameter.setLocalAudioMuteStatus(true);
            }
            boolean muteAudio = parameter.getLocalAudioMuteStatus();
            boolean muteVideo = parameter.getLocalVideoMuteStatus();
            if (!TextUtils.equals(uid, getLocalUserId())) {
                // An empty subscribeId means the remote stream was never subscribed, so it is
                // subscribed instead of updated.
                if (!TextUtils.isEmpty(parameter.getSubscribeId())) {
                    updateStreamAttributes(parameter, muteAudio, muteVideo, false);
                } else {
                    startSubscribe(parameter, parameter.getSubscribedLayer());
                }
            } else {
                if (!TextUtils.isEmpty(parameter.getPublishId())) {
                    updateStreamAttributes(parameter, muteAudio, muteVideo, false);
                } else if (!muteAudio || !muteVideo) {
                    startPublish(parameter);
                }
            }
        } else {
            reConnecting(parameter);
        }
    }

    private void startPublish(HiCloudStreamParameters parameters) {
        startPublish(parameters, false);
    }

    private List<VideoLayerInfo> getLayerInfoAccordingEncodeParam(List<VideoEncodingParameter> params) {
        List<VideoLayerInfo> layers = new ArrayList<>();
        if (params != null) {
            for (int i = 0; i < params.size(); i++) {
                VideoEncodingParameter param = params.get(i);
                if (param != null) {
                    VideoLayerInfo layerInfo = VideoLayerInfo.builder();
                    // Null entries are skipped but layerIndex keeps the list position, so indices
                    // may have gaps.
                    layerInfo.layerIndex = i;
                    layerInfo.videoParameter.width = param.videoParameter.width;
                    layerInfo.videoParameter.height = param.videoParameter.height;
                    layerInfo.videoParameter.fps = param.videoParameter.fps;
                    // The target bitrate is the midpoint of the layer's range, for example min
                    // 200000 and max 800000 give 500000.
                    layerInfo.targetBitrate = (param.minBitrate + param.maxBitrate) / 2;
                    layers.add(layerInfo);
                }
            }
        }
        return layers;
    }

    private void startPublish(HiCloudStreamParameters parameters, boolean doReconnecting) {
        // Calls from other threads are posted to the service thread, which owns the stream lists.
        if (!serviceThread.isCurrent()) {
            serviceThread.postRunnable(() -> startPublish(parameters));
            return;
        }
        if (parameters == null) {
            HiCloudLog.w("HiCloudService", "startPublish: bad parameters");
            return;
        }
        if (!hasPublishRight()) {
            reportError(HiCloudRTCCode.HiCloudRTCErrorCode.ERR_ROLE_UNAUTHORIZED, "no right to publish stream, please change role first");
            return;
        }
        HiCloudLog.d("HiCloudService", "startPublish: force:" + doReconnecting + ",label:" + parameters.getLabel());
        boolean isMainStream = parameters.isMainStream();
        boolean hasVideo = !parameters.getLocalVideoMuteStatus();
        boolean hasAudio = !parameters.getLocalAudioMuteStatus();
        HiCloudLog.d("HiCloudService", "startPublish isRoomEntered:" + isRoomEntered() + ",audio:" + hasAudio + ",video:" + hasVideo);
        if (isRoomEntered()) {
            // A publish is sent only when forced or when needConnecting allows it, and only if at
            // least one of audio or video is unmuted.
            if ((doReconnecting || needConnecting(parameters)) && (hasAudio || hasVideo)) {
                List<VideoEncodingParameter> params = peerConnectionManager.getVideoEncodingLayerParameter(isMainStream);
                sendPublish(parameters, isMainStream, hasVideo, hasAudio, params);
                parameters.setSigState(HiCloudStreamState.Sig.CONNECTING);
            }
        }
    }

    private void unPublish(final String pcStreamId) {
        if (!serviceThread.isCurrent()) {
            serviceThread.postRunnable(() -> unPublish(pcStreamId));
            return;
        }
        HiCloudLog.d("HiCloudService", "unPublish:" + pcStreamId);
        HiCloudStreamParameters parameters = findStreamParametersByPcStreamId(pcStreamId);
        if (isRoomEntered() && parameters != null && parameters.isLocal()) {
            // Without a publishId the publish was never acknowledged, so only a pending retry for
            // this label is cancelled. Either way the stream goes to DISCONNECTING.
            if (!TextUtils.isEmpty(parameters.getPublishId())) {
                HiCloudLog.d("HiCloudService", "will unpublish stream: publishId:" + parameters.getPublishId());
                sendUnPublish(getLocalUserId(), parameters.getPublishId());
            } else {
                stopRetry(pcStreamId);
            }
            parameters.setSigState(HiCloudStreamState.Sig.DISCONNECTING);
        }
    }

    /**
     * Retry runnables are keyed by stream id. Removing the callback stops a queued retry before it
     * runs.
     */
    private void stopRetry(@NonNull String pcStreamId) {
        if (retryRunnable.containsKey(pcStreamId)) {
            HiCloudLog.d("HiCloudService", "stopRetry:" + pcStreamId);
            serviceThread.removeCallback(retryRunnable.get(pcStreamId));
            retryRunnable.remove(pcStreamId);
        }
    }

    private void clearRetry() {
        HiCloudLog.d("HiCloudService", "clearRetry:" + retryRunnable.size());
        for (Runnable runner : retryRunnable.values()) {
            serviceThread.removeCallback(runner);
        }
        retryRunnable.clear();
    }

    private void startSubscribe(HiCloudStreamParameters parameters, int index) {
        if (needConnecting(parameters)) {
            doSubscribe(parameters, index);
        } else {
            HiCloudLog.d("HiCloudService", "duplicated startSubscribe for " + parameters.getPublishId());
        }
    }

    private void doSubscribe(@NonNull HiCloudStreamParameters parameters, int index) {
        int layers = parameters.getVideoLayers().size();
        HiCloudLog.d("HiCloudService", "startSubscribe for " + parameters.getPublishId() + ",layerIndex:" + index + ",totalLayers:" + layers);
        // The requested layer is clamped to the layers on offer. Example: with 3 layers, 5 becomes
        // 2 and -1 becomes 0.
        if (index >= layers) {
            index = layers - 1;
        } else if (index < 0) {
            index = 0;
        }
        parameters.setSubscribedLayer(index);

        // A maxVideoBW of 0 from the token means none was given, and 3000000 is used instead.
        int maxbw = tokenParams.maxVideoBW != 0 ? tokenParams.maxVideoBW : 3000000;
        signalingClient.sendSubscribe(getLocalUserId(), maxbw, parameters, index);
        parameters.setSigState(HiCloudStreamState.Sig.CONNECTING);
    }

    private void unSubscribe(@NonNull HiCloudStreamParameters parameter) {
        String unsubscribedId = parameter.getSubscribeId();
        HiCloudLog.d("HiCloudService", "unSubscribe id:" + unsubscribedId);
        // Without a subscribeId there is nothing to unsubscribe on the server; only a pending
        // retry keyed by the publishId is cancelled.
        if (TextUtils.isEmpty(unsubscribedId)) {
            stopRetry(parameter.getPublishId());
        } else {
            signalingClient.sendUnSubscribe(getLocalUserId(), unsubscribedId);
        }
        parameter.setSigState(HiCloudStreamState.Sig.DISCONNECTING);
    }

    @Override
    public void onGetRoomToken(String reqId, int code, String err, String host, int port,
                               boolean ssl, String collaborationUrl, boolean testAddress, String mainAddress,
                               String serviceId, String bmcsToken, String[] extraHosts) {
        // The answer arrives on the room client's thread and is moved to the service thread, which
        // owns tokenParams.
        serviceThread.postRunnable(() -> {
            // Only the answer to the newest request may proceed; answers to superseded attempts
            // are dropped here.
            if (!TextUtils.equals(reqId, tokenParams.reqId)) {
                HiCloudLog.w("HiCloudService", "get token error: invalid reqId");
                return;
            }
            if (code == 0) {
                // A positive responseTime marks this attempt as answered, so the next
                // startGetRoomToken resets it to 0 and a later failure is reported again.
                tokenParams.enterTime.responseTime = SystemClock.uptimeMillis();
                signalingClient.connectToRoom(reqId, host, port, ssl, collaborationUrl, testAddress,
                        mainAddress, serviceId, bmcsToken, extraHosts, tokenParams.privateID, localVideoMode, logReport.getDeviceType(), tokenParams.role, tokenParams.nickName);
            } else {
                onTokenError(err);
            }
        });
    }

    private void onTokenError(String error) {
        // The error is reported only while responseTime is exactly 0, which is the first failure
        // after a fresh or successful attempt. Failures that follow, at -1, -2 and so on, only
        // retry.
        if ((tokenParams.enterTime != null) && (tokenParams.enterTime.responseTime == 0)) {
            reportError(HiCloudRTCCode.HiCloudRTCErrorCode.ERR_ROOM_REQUEST_TOKEN_ERROR, error);
            logReportError("-1", "-1", "3", "1", error, true);
        }
        // A retry is scheduled only while enter data is still set; once exitRoomInternal has reset
        // it, a late failure stops the loop.
        if (!isRoomIdle()) {
            retryGetToken();
        } else {
            HiCloudLog.w("HiCloudService", "get token error, do not retry");
        }
    }

    private void retryGetToken() {
        // Removing first keeps at most one delayed retry queued, even if errors arrive back to
        // back.
        serviceThread.removeCallback(this);
        // Each retry runs this object on the service thread 5000 ms after the failure.
        serviceThread.postRunnableDelayed(this, 5000);
    }

    @Override
    public void onSignalingServer(String host) {
        logReport.updateBMCSIp(host);
    }

    @Override
    public void onMeetingSessionOpened(String sessionInfo) {
        logReport.updateSessionId(sessionInfo);
    }

}
