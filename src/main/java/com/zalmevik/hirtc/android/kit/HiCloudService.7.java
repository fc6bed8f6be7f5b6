package com.zalmevik.hirtc.android.kit;
import android.text.TextUtils;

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
import com.zalmevik.hirtc.android.kit.utils.PermissionUtil;
import com.zalmevik.logreport.LogReport;
import com.zalmevik.logreport.LogReportInterface;
import com.zalmevik.room.HiCloudRoomCallback;
import org.webrtc.IceCandidate;
import org.webrtc.SessionDescription;

/**
 * Every peer-connection, signaling and media callback here is reposted onto serviceThread before
 * it touches stream state, so that state is only read and changed on that one thread.
 */
public class HiCloudService extends IHiCloudRTCEngine implements
        HiCloudRoomCallback, SignalingEvents, BaseStreamEvents,
        HiCloudStatistics.StatisticsHook, HiCloudNetworkMonitor.NetworkCallBack,
        ChangeCallback, HiCloudUsbDevice.UsbChangedCallback,
        PeerConnectionManager.IHiCloudRTCAudioVolumeCallback,
        AudioRecordErrorCallback, AudioTrackErrorCallback,
        Runnable, CameraEventsHandler, AudioRecordStateCallback {
    private HiCloudRTCEventHandler eventHandler;
    private final LogReportInterface logReport = LogReport.Get();

    @NonNull
    private final HiCloudThreadHelper serviceThread;
    @NonNull
    private final PeerConnectionManager peerConnectionManager;
    @NonNull
    private final HiCloudStatistics hiCloudStatistics;
    @NonNull
    private final HiCloudSignalingClient signalingClient;

    private boolean muteAllRemote = false;


    @Override
    public void onUpdateStreamInfo(String streamId, String info, ScreenEvent screenEvent) {
        // The stored video info is replaced even when the new value is empty. An empty value
        // therefore clears it, and the next non-empty value counts as a change again.
        serviceThread.postRunnable(() -> {
            HiCloudLog.d("HiCloudService", "onUpdateStreamInfo, appInfo:" + info + ",screenEvent:" + screenEvent);
            HiCloudStreamParameters streamParameters = findStreamParametersByStreamId(streamId, true);
            if (streamParameters != null) {
                streamParameters.setScreenEvent(screenEvent);
                String existedInfo = streamParameters.getVideoInfo();
                streamParameters.setVideoInfo(info);
                // The app is told only when the new info is non-empty and differs from the old
                // value, so repeating the same info raises no event.
                if (!TextUtils.isEmpty(info) && !TextUtils.equals(existedInfo, info)) {
                    String userId = findUserByPcStreamId(streamParameters.getLabel());
                    // A local copy is taken so the handler cannot become null between the check
                    // and the call.
                    HiCloudRTCEventHandler eventHandler = this.eventHandler;
                    if (eventHandler != null) {
                        eventHandler.onUserDefinedStreamInfo(userId, streamParameters.isMainStream(), info);
                    }
                }
            }
        });
    }

    @Override
    public void onUserMessage(String from, boolean singleCast, boolean broadcast, String msg) {
        HiCloudLog.d("HiCloudService", "receive message:" + msg + " from " + from
                + ",unicast:" + singleCast + ",multicast:" + broadcast);
        serviceThread.postRunnable(() -> {
            HiCloudRTCEventHandler eventHandler = this.eventHandler;
            if (eventHandler != null) {
                if (singleCast) {
                    eventHandler.onUserMessage(from, msg, true);
                } else {
                    eventHandler.onUserMessage(from, msg, false);
                }
            }
        });
    }

    @Override
    public void onStreamNetStatus(String pcStreamId, boolean weak) {
        HiCloudLog.d("HiCloudService", "onStreamNetStatus:" + pcStreamId + " is weak:" + weak);
        serviceThread.postRunnable(() -> {
            HiCloudStreamParameters streamParameters = findStreamParametersByStreamId(pcStreamId);
            if (streamParameters != null) {
                // Quality is reduced to two levels: weak maps to Vbad, anything else to Good. Only
                // a change between weak and not weak is reported.
                boolean lastWeak = streamParameters.isRemoteQualityWeak();
                streamParameters.setNetQualityRemote(
                        weak ? HiCloudRTCBase.NetworkQuality.Vbad : HiCloudRTCBase.NetworkQuality.Good);
                if (lastWeak != weak) {
                    String userId = findUserByStreamId(pcStreamId);
                    onStreamNetQuality(userId, streamParameters.isMainStream(), true, streamParameters.getRemoteQuality());
                    // The weak-upload error is logged only for remote users. The local user's own
                    // weakness is reported through the quality callback alone.
                    if (weak && !TextUtils.equals(userId, getLocalUserId())) {
                        logReportError(pcStreamId, userId, "3", "7",
                                "remote side reports upload weak",
                                streamParameters.isMainStream());
                    }
                }
            }
        });
    }

    @Override
    public void onLocalDescription(String pcStreamId, SessionDescription sessionDescription,
                                   boolean renego) {
        serviceThread.postRunnable(() ->
                sendOfferSdp(pcStreamId, sessionDescription.description, renego));
    }

    @Override
    public void onIceCandidate(IceCandidate candidate, String pcStreamId) {
        serviceThread.postRunnable(() -> {
            // Candidates gathered after leaving the room are dropped rather than sent.
            if (!isRoomEntered()) return;
            // The "end" marker is sent as it is. Real candidates get the "a=" prefix, so
            // "candidate:1 ..." goes out as "a=candidate:1 ...".
            String sdpLine = "end".equals(candidate.sdp) ? candidate.sdp : "a=" + candidate.sdp;
            sendLocalIceCandidate(pcStreamId, candidate.sdpMid,
                    String.valueOf(candidate.sdpMLineIndex), sdpLine);
        });
    }

    @Override
    public void onIceDisconnected(String pcStreamId) {
        serviceThread.postRunnable(() -> {
            HiCloudStreamParameters streamParameters = findStreamParametersByPcStreamId(pcStreamId);
            if (streamParameters != null) {
                String userId = findUserByPcStreamId(pcStreamId);
                boolean isLocal = streamParameters.isLocal();
                boolean isMain = streamParameters.isMainStream();
                // A local stream is logged with user "-1" and code "5", a remote one with its user
                // id and code "6".
                logReportError(streamParameters.getPublishId(), isLocal ? "-1" : userId,
                        "3", isLocal ? "5" : "6", "ice disconnect", isMain);
            }
        });
    }

    @Override
    public void onIceTimeout(String streamId) {
        reConnectForIceFailed(streamId);
    }

    /**
     * ICE timeout and peer-connection error both end up here. When called off the service thread
     * it reposts itself, so it may be called from any thread.
     */
    private void reConnectForIceFailed(String streamId) {
        if (!serviceThread.isCurrent()) {
            serviceThread.postRunnable(() -> reConnectForIceFailed(streamId));
            return;
        }
        HiCloudLog.d("HiCloudService", "reConnectForIceFailed:" + streamId);
        HiCloudStreamParameters streamParameters = findStreamParametersByPcStreamId(streamId);
        // If the stream was removed while the repost was queued, there is nothing left to
        // reconnect.
        if (streamParameters == null) {
            HiCloudLog.d("HiCloudService", "reConnectForIceFailed:" + streamId + " has been removed");
            return;
        }
        // The old connection is closed and its statistics cleared before Disconnect is reported.
        // This keeps stale stats from being mixed with the next connection's.
        peerConnectionManager.closePeerConnection(streamId);
        String userId = findUserByPcStreamId(streamId);
        hiCloudStatistics.removeLastStatistics(userId, streamParameters.isMainStream(), streamParameters.isLocal());

        onStreamNetQuality(userId, streamParameters.isMainStream(), streamParameters.isLocal(),
                HiCloudRTCBase.NetworkQuality.Disconnect);
        // Without signaling there is no way to renegotiate, so the stream is left closed and only
        // logged.
        if (!signalingClient.isConnected()) {
            HiCloudLog.d("HiCloudService", "onPeerConnectionError:" + streamId + ", signaling disconnected");
        } else {
            HiCloudLog.d("HiCloudService", "onPeerConnectionError:" + streamId + ", try to restart");
            reConnecting(streamParameters);
        }
    }

    private void reportRemoteFirstPacket(String streamId, boolean video, long elapsed) {
        HiCloudStreamParameters streamParameters = findStreamParametersByPcStreamId(streamId);
        if (streamParameters != null) {
            String userId = findUserByPcStreamId(streamId);
            // Only audio raises an app callback here. The first video frame reaches the app once
            // it is rendered, through reportResolutionChangedInternal.
            if (!video) {
                HiCloudRTCEventHandler eventHandler = this.eventHandler;
                if (eventHandler != null) {
                    eventHandler.onFirstRemoteAudioFrame(userId, streamParameters.isMainStream(), (int) elapsed);
                }
            }
            HiCloudLog.d("HC_TIME", "receive " + streamParameters.getPublishId()
                    + (video ? " video" : " audio") + ",elapsed:" + elapsed);
            if (video) {
                logReportEvent(streamParameters.getPublishId(), userId, "8",
                        elapsed, streamParameters.isMainStream(),
                        streamParameters.getVideoLayers().size(),
                        streamParameters.getSubscribedLayer(), true, false);
            } else {
                // A first audio packet on a stream whose audio is muted is not logged as an event.
                if (!streamParameters.isAudioMute()) {
                    logReportEvent(streamParameters.getPublishId(),
                            userId, "8", elapsed,
                            streamParameters.isMainStream(),
                            -1, -1, false, false);
                }
            }
        }
    }

    @Override
    public void onConnected(String streamId) {
        serviceThread.postRunnable(() -> {
            HiCloudStreamParameters streamParameters = findStreamParametersByPcStreamId(streamId);
            if (streamParameters != null) {
                streamParameters.setMediaState(HiCloudStreamState.Media.STREAMING);
            }
        });
    }

    @Override
    public void onDisconnected(String streamId) {
        HiCloudLog.d("HiCloudService", "onDisconnected:" + streamId);
        serviceThread.postRunnable(() -> {
            HiCloudStreamParameters streamParameters = findStreamParametersByPcStreamId(streamId);
            if (streamParameters != null) {
                streamParameters.setMediaState(HiCloudStreamState.Media.DISCONNECTED);
            }
        });
    }

    @Override
    public void onPeerConnectionClosed(String streamId) {
        HiCloudLog.d("HiCloudService", "onPeerConnectionClosed:" + streamId);
        serviceThread.postRunnable(() -> {
            HiCloudStreamParameters streamParameters = findStreamParametersByPcStreamId(streamId);
            if (streamParameters != null) {
                streamParameters.setMediaState(HiCloudStreamState.Media.IDLE);
                String userId = findUserByPcStreamId(streamId);
                boolean isMain = streamParameters.isMainStream();
                boolean isLocal = streamParameters.isLocal();
                hiCloudStatistics.removeLastStatistics(userId, isMain, isLocal);
            }
        });
    }

    @Override
    public void onPeerConnectionError(String streamId) {
        reConnectForIceFailed(streamId);
    }

    @Override
    public void onReceiveFirstAudioPacket(String streamId, long elapsed) {
        HiCloudLog.d("HiCloudService", "onReceiveFirstAudioPacket streamId:" + streamId);
        serviceThread.postRunnable(() -> reportRemoteFirstPacket(streamId, false, elapsed));
    }

    @Override
    public void onReceiveFirstVideoPacket(String streamId, long elapsed) {
        serviceThread.postRunnable(() -> {
            HiCloudLog.d("HiCloudService", "onReceiveFirstVideoPacket streamId:" + streamId);
            reportRemoteFirstPacket(streamId, true, elapsed);
        });
    }

    @Override
    public void onFirstRenderedVideoFrame(String streamId, boolean isLocal, boolean isMain, long elapsed) {
        serviceThread.postRunnable(() -> {
            HiCloudLog.d("HiCloudService", " onFirstRenderedVideoFrame streamId:" + streamId + ",isLocal:" + isLocal);
            HiCloudStreamParameters parameters = findStreamParametersByPcStreamId(streamId);
            if (parameters != null) {
                String userId = findUserByPcStreamId(streamId);
                StreamInfo streamInfo = parameters.getStreamInfo();
                // If no stream info has arrived yet, the first rendered frame is not reported to
                // the app.
                if (streamInfo != null) {
                    HiCloudLog.d("HC_TIME", "onFirstRenderedVideoFrame elapsed:" + elapsed + " for "
                            + parameters.getPublishId() + " of " + userId);
                    reportResolutionChangedInternal(userId,
                            streamInfo.videoWidth, streamInfo.videoHeight,
                            streamInfo.videoRotation, (int) elapsed,
                            isLocal, isMain);
                }
            }
        });
    }

    @Override
    public void onFrameResolutionChanged(String streamId, boolean isLocal, boolean isMain,
                                         int videoWidth, int videoHeight, int rotation, long elapsed) {
        serviceThread.postRunnable(() -> {
            HiCloudLog.d("HiCloudService", " onFrameResolutionChanged streamId:" + streamId
                    + ",width:" + videoWidth + ",height:" + videoHeight + ",rotation:" + rotation);
            HiCloudStreamParameters parameters = findStreamParametersByPcStreamId(streamId);
            if (parameters != null) {
                String userId = findUserByPcStreamId(streamId);
                StreamInfo streamInfo = parameters.getStreamInfo();

                HiCloudLog.d("HiCloudService", " onFrameResolutionChanged info:" + streamInfo + ",elapsed:" + elapsed);
                // Once stream info exists, each change updates it in place and is reported to the
                // app.
                if (streamInfo != null) {
                    streamInfo.videoWidth = videoWidth;
                    streamInfo.videoHeight = videoHeight;
                    streamInfo.videoRotation = rotation;
                    reportResolutionChangedInternal(userId, videoWidth, videoHeight,
                            rotation, (int) elapsed, isLocal, isMain);
                } else {
                    // The first resolution seen is only stored, with no callback.
                    // onFirstRenderedVideoFrame later reads these sizes to report the first frame.
                    StreamInfo newInfo = new StreamInfo(videoWidth, videoHeight, rotation);
                    parameters.setStreamInfo(newInfo);
                }
            }
        });
    }

    @Override
    public void onRecorderStarted(String pcStreamId, boolean success) {
        serviceThread.postRunnable(() -> {
            HiCloudStreamParameters streamParameters = findStreamParametersByPcStreamId(pcStreamId);
            if (streamParameters != null) {
                String userId = findUserByPcStreamId(pcStreamId);
                HiCloudLog.d("HiCloudService", " onRecorderStarted streamId:" + pcStreamId
                        + ",userId:" + userId + ",success:" + success);
                HiCloudRTCEventHandler eventHandler = this.eventHandler;
                if (eventHandler != null) {
                    // A failed start is reported through reportError, so it reaches the app only
                    // while a handler is set.
                    if (success) {
                        eventHandler.onRecorderStarted(userId, streamParameters.isMainStream());
                    } else {
                        reportError(HiCloudRTCCode.HiCloudRTCErrorCode.ERR_STREAM_RECORDING_START_FAILED,
                                "internal error to record user " + userId);
                    }
                }
            } else {
                HiCloudLog.w("HiCloudService", " onRecorderStarted stream already removed");
            }
        });
    }

    @Override
    public void onRecorderStopped(String pcStreamId, boolean success) {
        serviceThread.postRunnable(() -> {
            HiCloudStreamParameters streamParameters = findStreamParametersByPcStreamId(pcStreamId);
            if (streamParameters != null) {
                String userId = findUserByPcStreamId(pcStreamId);
                HiCloudLog.d("HiCloudService", " onRecorderStopped streamId:" + pcStreamId
                        + ",userId:" + userId + ",success:" + success);
                HiCloudRTCEventHandler eventHandler = this.eventHandler;
                if (eventHandler != null) {
                    if (success) {
                        eventHandler.onRecorderStopped(userId, streamParameters.isMainStream());
                    } else {
                        reportError(HiCloudRTCCode.HiCloudRTCErrorCode.ERR_STREAM_RECORDING_STOP_FAILED,
                                "internal error to record user " + userId);
                    }
                }
            } else {
                HiCloudLog.w("HiCloudService", " onRecorderStopped stream already removed");
            }
        });
    }

    @Override
    public void onSimpleAudioStats(String streamId, int level) {
        serviceThread.postRunnable(() -> {
            HiCloudStreamParameters streamParameters =
                    findStreamParametersByPcStreamId(streamId);
            if (streamParameters != null) {
                // Example: a level of 16384 becomes 0.5, and 32767 just under 1.0.
                String userId = findUserByPcStreamId(streamId);
                // scale the 16-bit level down to a fraction
                onSimpleAudioStatsReport(userId, streamParameters.isMainStream(), level / 32768.0);
            }
        });
    }


    @Override
    public void setParameters(String params) {
        serviceThread.postRunnable(() -> {
            // A whole parameter string is refused while in a room. There is no per-key allow-list
            // for it as there is for single keys.
            if (isRoomEntered()) {
                warningSetParameterInMeeting(params);
                HiCloudLog.w("HiCloudService", "setParameters not allowed in meeting:" + params);
            } else {
                HiCloudConfiguration.sharedInstance()
                        .setParameters(params,
                                (s, success) -> reportSetParameterResult(s, success));
            }
        });
    }

    @Override
    public void setParameter(String key, boolean value) {
        setParameterInternal(key, value);
    }

    @Override
    public void setParameter(String key, int value) {
        setParameterInternal(key, value);
    }

    @Override
    public void setParameter(String key, String value) {
        setParameterInternal(key, value);
    }

    @Override
    public void setParameter(String key, int[] value) {
        setParameterInternal(key, value);
    }

    @Override
    public void setParameter(String key, float value) {
        setParameterInternal(key, value);
    }

    /**
     * All typed setters share this path, so the in-meeting check and the result reporting are the
     * same for every value type.
     */
    private void setParameterInternal(String key, @NonNull Object value) {
        serviceThread.postRunnable(() -> {
            // Inside a room only keys on the allow-list are applied. Any other key is rejected
            // with ERR_NOT_ALLOWED_DYNAMIC_PARAM and not passed on.
            if (isRoomEntered() && !isAllowedParameterInMeeting(key)) {
                warningSetParameterInMeeting(key);
                HiCloudLog.w("HiCloudService", "setParameters not allowed in meeting:" + key + "->" + value);
            } else {
                HiCloudConfiguration.sharedInstance()
                        .setParameter(key, value,
                                (s, success) -> reportSetParameterResult(s, success));
            }
        });
    }

    /**
     * The key must not be null, since a switch on a null String throws NullPointerException.
     */
    private boolean isAllowedParameterInMeeting(String key) {
        boolean allowed;
        switch (key) {
            case "v_cep":
            case "v_sep":
            case "a_mm":
            case "a_ai_ns":
            case "a_recv_agc":
            case "a_aec_l":
            case "a_rs":
            case "v_ccep":
            case "v_zoom":
            case "v_cfl":
                allowed = true;
                break;
            default:
                allowed = false;
                break;
        }
        return allowed;
    }

    /**
     * Only "v_ccp" can fail for lack of permission. Its result depends on the camera permission at
     * the time the failure is reported.
     */
    private boolean unauthorizedParameter(String key) {
        boolean noRight;
        switch (key) {
            case "v_ccp":
                noRight = !PermissionUtil.hasPermission("android.permission.CAMERA");
                break;
            default:
                noRight = false;
                break;
        }
        return noRight;
    }

    private void reportSetParameterResult(String key, boolean success) {
        // The configuration result may come back on another thread, so it is moved onto the
        // service thread before the handler is used.
        serviceThread.postRunnableIfNeeded(() -> {
            HiCloudRTCEventHandler eventHandler = this.eventHandler;
            if (eventHandler != null) {
                if (success) {
                    eventHandler.onParameterAvailable(key);
                } else {
                    HiCloudLog.w("HiCloudService", "reportSetParameterResult failed:" + key);

                    // A failure on a key whose permission is missing becomes
                    // ERR_CAMERA_NOT_AUTHORIZED. Every other failure is treated as an unsupported
                    // parameter.
                    if (unauthorizedParameter(key)) {
                        this.eventHandler.onError(HiCloudRTCCode.HiCloudRTCErrorCode.ERR_CAMERA_NOT_AUTHORIZED, key);
                    } else {
                        this.eventHandler.onError(HiCloudRTCCode.HiCloudRTCErrorCode.ERR_UNSUPPORTED_PARAM, key);
                    }
                }
            }
        });
    }

    private void warningSetParameterInMeeting(String key) {
        HiCloudRTCEventHandler eventHandler = this.eventHandler;
        if (eventHandler != null) {
            eventHandler.onError(HiCloudRTCCode.HiCloudRTCErrorCode.ERR_NOT_ALLOWED_DYNAMIC_PARAM, key);
        }
    }

    private void reportResolutionChangedInternal(String userId, int videoWidth, int videoHeight,
                                                 int rotation, int elapsed, boolean isLocal, boolean isMain) {
        if (eventHandler == null) {
            return;
        }
        HiCloudLog.d("HiCloudService", "reportResolutionChangedInternal:" + userId
                + ",resolution:" + videoWidth + "x" + videoHeight
                + ",elapsed:" + elapsed + ",isLocal:" + isLocal + ",isMain:" + isMain);
        // Sizes are swapped for quarter turns, so 1280x720 at rotation 90 or 270 is reported as
        // 720x1280. Rotation 0 or 180 keeps 1280x720.
        int realWidth = (rotation % 180 == 0 ? videoWidth : videoHeight);
        int realHeight = (rotation % 180 == 0 ? videoHeight : videoWidth);
        // Local or remote together with main or sub picks one of four callbacks. The local
        // callbacks carry no user id.
        if (!isLocal) {
            if (isMain) {
                eventHandler.onFirstRemoteVideoFrame(userId, realWidth, realHeight, elapsed);
            } else {
                eventHandler.onFirstSubStreamVideoFrame(userId, realWidth, realHeight, elapsed);
            }
        } else {
            if (isMain) {
                eventHandler.onFirstLocalVideoFrame(realWidth, realHeight, elapsed);
            } else {
                eventHandler.onFirstLocalSubVideoFrame(realWidth, realHeight, elapsed);
            }
        }
    }

    private void createPeerConnection(String streamId, boolean main, boolean isLocal) {
        peerConnectionManager.createPeerConnection(streamId, main, isLocal, this);
    }

    /**
     * A null stream is only logged. Otherwise the media flags are reset to not started and muted
     * before teardown, so a later restart begins from a muted state.
     */
    private void closeStream(HiCloudStreamParameters streamParameters, String userId) {
        HiCloudLog.d("HiCloudService", "closeStream:" + streamParameters + " for user " + userId);
        if (streamParameters != null) {
            boolean isLocal = streamParameters.isLocal();
            boolean isMain = streamParameters.isMainStream();
            streamParameters.setVideoStarted(false);
            streamParameters.setLocalVideoMuteStatus(true);
            streamParameters.setVideoPreviewed(false);

            streamParameters.setAudioStarted(false);
            streamParameters.setLocalAudioMuteStatus(true);

            String pcStreamId = streamParameters.getLabel();
            // The connection is closed and stats and log state cleared before unpublish or
            // unsubscribe is sent.
            peerConnectionManager.closeStream(pcStreamId);

            hiCloudStatistics.removeLastStatistics(userId, isMain, isLocal);
            logReport.cleanStream(streamParameters.getPublishId());

            // Local streams are withdrawn by unpublishing and remote ones by unsubscribing.
            if (streamParameters.isLocal()) {
                unPublish(pcStreamId);
            } else {
                unSubscribe(streamParameters);
            }
        }
    }


    /**
     * This runs only for a local stream that already has a publish id. It pushes the stored mute
     * flags to signaling and to the local tracks, so both agree once streaming begins.
     */
    private void setPublishStreamingInternal(String streamId) {
        HiCloudStreamParameters streamParameters = findStreamParametersByStreamId(streamId);
        if (streamParameters != null
                && !TextUtils.isEmpty(streamParameters.getPublishId())
                && streamParameters.isLocal()) {
            HiCloudLog.d("HiCloudService", "setPublishStreamingInternal for streamId:"
                    + streamParameters.getPublishId());

            boolean muteVideo = streamParameters.getLocalVideoMuteStatus();
            boolean muteAudio = streamParameters.getLocalAudioMuteStatus();
            updateStreamAttributes(streamParameters, muteAudio, muteVideo, false);
            peerConnectionManager.muteLocalAudio(streamParameters.getLabel(), muteAudio);
            peerConnectionManager.muteLocalVideo(streamParameters.getLabel(), muteVideo);
        }
    }


    /**
     * This runs only for a remote stream that already has a subscribe id. It reapplies mutes to
     * media that has already started.
     */
    private void setSubscribeStreamingInternal(String subscribeId) {
        HiCloudStreamParameters streamParameters = findStreamParametersByStreamId(subscribeId);
        if (streamParameters != null
                && !TextUtils.isEmpty(streamParameters.getSubscribeId())
                && !streamParameters.isLocal()) {
            HiCloudLog.d("HiCloudService", "setSubscribeStreamingInternal done: for stream pcId:"
                    + streamParameters.getSubscribeId());

            String userId = findUserByPcStreamId(streamParameters.getLabel());

            if (streamParameters.isAudioStarted()) {
                // Remote audio stays muted if the local user muted it, the sender muted it, or all
                // remote audio is muted. Video follows only the local choice.
                boolean muteAudio = streamParameters.getLocalAudioMuteStatus()
                        || streamParameters.isAudioMute() || muteAllRemote;
                muteRemoteAudio(userId, muteAudio, streamParameters.isMainStream());
            }
            if (streamParameters.isVideoStarted()) {
                boolean muteVideo = streamParameters.getLocalVideoMuteStatus();
                muteRemoteVideoInternal(userId, muteVideo, streamParameters.isMainStream());
            }
        }
    }

    /**
     * Once published, only the audio attribute is updated, with null passed for video. Before
     * publishing, a pending connect starts the publish. Otherwise the change is only logged and
     * not sent now.
     */
    private void updateAudioAttributeInternal(HiCloudStreamParameters streamParameters,
                                              String pcStreamId, boolean mute) {
        HiCloudLog.d("HiCloudService", "updateAudioAttributeInternal for streamId:" + pcStreamId);
        if (!TextUtils.isEmpty(streamParameters.getPublishId())) {
            updateStreamAttributes(streamParameters, mute, null, true);
        } else {
            if (needConnecting(streamParameters)) {
                startPublish(streamParameters);
            } else {
                HiCloudLog.w("HiCloudService", "delayed updateAudioAttributeInternal for streamId:" + pcStreamId);
            }
        }
    }
}
