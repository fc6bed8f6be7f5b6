package com.zalmevik.hirtc.android.kit;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.zalmevik.configuration.ChangeCallback;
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
import com.zalmevik.room.HiCloudRoomCallback;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HiCloudService extends IHiCloudRTCEngine implements HiCloudRoomCallback, SignalingEvents, BaseStreamEvents,
        HiCloudNetworkMonitor.NetworkCallBack, HiCloudStatistics.StatisticsHook,
        ChangeCallback, AudioRecordErrorCallback, AudioTrackErrorCallback,
        AudioRecordStateCallback, HiCloudUsbDevice.UsbChangedCallback,
        CameraEventsHandler, PeerConnectionManager.IHiCloudRTCAudioVolumeCallback,
        Runnable {
    private final HiCloudTokenParams tokenParams = new HiCloudTokenParams();

    @NonNull
    private final List<HiCloudStreamInfo> streamInfos = new ArrayList<>();

    @NonNull
    private final HiCloudThreadHelper serviceThread;
    @NonNull
    private final HiCloudSignalingClient signalingClient;
    @NonNull
    private final PeerConnectionManager peerConnectionManager;
    @NonNull
    private final HiCloudStatistics hiCloudStatistics;

    private HiCloudRTCEventHandler eventHandler;
    @NonNull
    private final Map<String, Runnable> retryRunnable = new HashMap<>();
    private boolean connectionLostNotify = false;


    /**
     * Read by onSubscribe so that each new remote subscription starts with audio muted.
     */
    private boolean muteAllRemote = false;
    /**
     * Clarity modes. Only roomVideoMode 1 changes the published layer count.
     */
    private int localVideoMode = 2;
    private int roomVideoMode = 2;

    @Override
    public void onServerError(String streamId, int errorCode, String errorMessage) {
        serviceThread.postRunnable(() -> {
            HiCloudLog.d("HiCloudService", "onServerError:" + streamId + ",errorCode:" + errorCode);
            // The server may name the stream by peer connection label, by stream id with the flag
            // set, or by stream id alone. They are tried in that order.
            HiCloudStreamParameters parameters = findStreamParametersByPcStreamId(streamId);
            if (parameters == null) {
                parameters = findStreamParametersByStreamId(streamId, true);
            }
            if (parameters == null) {
                parameters = findStreamParametersByStreamId(streamId);
            }
            if (parameters == null) {
                return;
            }
            HiCloudStreamParameters retryParameters = parameters;
            // The error is reported even when a retry is already pending; only the rescheduling is
            // skipped.
            reportError(HiCloudRTCCode.HiCloudRTCErrorCode.ERR_ROOM_REQUEST_RESPONSE_ERROR, errorMessage);
            // At most one retry is kept per stream id. Later errors do not stack extra delayed
            // requests.
            if (retryRunnable.containsKey(streamId)) {
                HiCloudLog.w("HiCloudService", "onServerError:" + streamId + " already waiting for a new request");
                return;
            }
            retryParameters.setSigState(HiCloudStreamState.Sig.IDLE);
            Runnable runnable = () -> {
                // The entry is removed before restarting, so a failure of this retry can schedule
                // the next one.
                retryRunnable.remove(streamId);
                if (retryParameters.isLocal()) {
                    startPublish(retryParameters);
                } else {
                    startSubscribe(retryParameters, retryParameters.getSubscribedLayer());
                }
            };
            // The delay comes from the stream and is reset after a successful publish or
            // unpublish.
            serviceThread.postRunnableDelayed(runnable, retryParameters.getRequestDelayTime());
            retryRunnable.put(streamId, runnable);
        });
    }

    @Override
    public void onMaxEncodedLayer(String publishID, int maxLayer) {
        serviceThread.postRunnable(() -> {
            HiCloudStreamParameters parameters = findStreamParametersByStreamId(publishID);
            if (parameters == null) {
                return;
            }
            // The bound is inclusive of size() because maxLayer counts layers. 0 is allowed and
            // leaves no publish layer.
            if (!parameters.isLocal() || maxLayer < 0 || maxLayer > parameters.getVideoLayers().size()) {
                return;
            }
            parameters.setRemoteRequestLayers(maxLayer);
            applyVideoPublishLayers(parameters);
        });
    }

    @Override
    public void onVideoClarityModeSet(int mode) {
        setVideoClarityMode(mode, false);
    }

    @Override
    public void onRoleSwitched(int role) {
        serviceThread.postRunnable(() -> {
            if (!isRoomEntered()) {
                return;
            }
            // The handler gets the old role before the field is overwritten. Swapping these lines
            // would report the new role twice.
            HiCloudRTCEventHandler eventHandler = this.eventHandler;
            if (eventHandler != null) {
                eventHandler.onRoleChanged(tokenParams.role, role);
            }
            tokenParams.role = role;
        });
    }

    @Override
    public void onKicked(final int kickSponsor, final int reason, final String detail, final String kickUserId, final String kickUserIp) {
        serviceThread.postRunnable(() -> reportError(HiCloudRTCCode.HiCloudRTCErrorCode.ERR_KICKED_OUT, "kick out by " + kickUserId + "@" + kickUserIp
                + " for " + detail));
    }

    @Override
    public void onNameUpdated(String userId, String nickName) {
        serviceThread.postRunnable(() -> {
            HiCloudStreamInfo info = findStreamInfoById(streamInfos, userId);
            if (info != null) {
                info.setNickName(nickName);
            }
        });
    }

    private void onStreamNetQuality(String userId, boolean isMain, boolean upDown, HiCloudRTCBase.NetworkQuality quality) {
        HiCloudRTCEventHandler eventHandler = this.eventHandler;
        if (eventHandler != null) {
            eventHandler.onUserStreamStatus(userId, isMain, upDown, quality);
        }
    }

    /**
     * Runs on the service thread, re-posting itself when called from elsewhere. With set true the
     * mode is the local choice and goes to signaling only once the room is entered. With set false
     * it is the room's mode, which applyVideoPublishLayers reads, and nothing is sent back.
     */
    private void setVideoClarityMode(int mode, boolean set) {
        if (!serviceThread.isCurrent()) {
            serviceThread.postRunnable(() -> setVideoClarityMode(mode, set));
            return;
        }
        HiCloudLog.d("HiCloudService", "setVideoClarityMode: " + mode + ",set:" + set);
        if (set) {
            localVideoMode = mode;
            if (isRoomEntered()) {
                signalingClient.setVideoOption(mode);
            }
        } else {
            roomVideoMode = mode;
        }
    }

    /**
     * maxLayer is a count of layers, so the publish index is one less. A count of 0 gives index
     * -1. In room mode 1 the count is raised to at least the clarity layer, e.g. a remote request
     * of 1 with a clarity layer of 2 publishes index 1.
     */
    private void applyVideoPublishLayers(@NonNull HiCloudStreamParameters parameters) {
        int maxLayer = parameters.getRemoteRequestLayers();
        if (roomVideoMode == 1) {
            int clarityLayer = getClarityLayer(parameters);
            if (clarityLayer > maxLayer) {
                maxLayer = clarityLayer;
            }
        }
        HiCloudLog.d("HiCloudService", "applyVideoPublishLayers maxLayer:" + maxLayer + (parameters.isMainStream() ? " for main" : " for sub") + ",roomVideoMode:" + roomVideoMode);
        parameters.setPublishLayerIndex(maxLayer - 1);
        peerConnectionManager.setMaxEncodedLayer(parameters.getLabel(), maxLayer);
    }

    /**
     * Returns a layer count, not an index: one plus the index of the first layer whose width times
     * height reaches 230400, or 0 if none does. For example, layers 320x180 (57600) and 1280x720
     * (921600) give index 1 and a result of 2.
     */
    private int getClarityLayer(@NonNull HiCloudStreamParameters parameters) {
        List<VideoLayerInfo> videoLayers = parameters.getVideoLayers();
        int baseLayer = -1;
        for (int i = 0; i < videoLayers.size(); i++) {
            VideoLayerInfo param = videoLayers.get(i);
            if (param.videoParameter.width * param.videoParameter.height >= 230400) {
                baseLayer = i;
                break;
            }
        }
        baseLayer++;
        HiCloudLog.d("HiCloudService", "getClarityLayer:" + (baseLayer));
        return baseLayer;
    }

    @Override
    public void onChannelDisconnect(String description) {
        serviceThread.postRunnable(() -> {
            logReportError("-1", "-1", "3", "2", description, true);

            if (!isRoomIdle()) {
                HiCloudLog.d("HiCloudService", "onChannelDisconnect:" + description);
                HiCloudRTCEventHandler eventHandler = this.eventHandler;
                if (eventHandler != null) {
                    eventHandler.onConnectionLost();
                }
                // The handler is told of the loss before the token retry starts. When the room is
                // idle only the log report is made.
                connectionLostNotify = true;
                retryGetToken();
            } else {
                HiCloudLog.d("HiCloudService", "onChannelDisconnect, exit room");
            }
        });
    }

    @Override
    public void onPublish(String label, String publishId, long requestTime, long responseTime) {
        // These are checked on the calling thread, so empty ids are dropped before anything is
        // posted.
        if (TextUtils.isEmpty(label) || TextUtils.isEmpty(publishId)) {
            return;
        }
        long elapsed = responseTime - requestTime;
        serviceThread.postRunnable(() -> {
            HiCloudStreamParameters streamParameters = findStreamParametersByPcStreamId(label);
            if (streamParameters == null) {
                return;
            }
            HiCloudLog.d("HiCloudService", "onPublish publishing:" + streamParameters.getSigState() + ",publishID:" + streamParameters.getPublishId());
            boolean main = streamParameters.isMainStream();
            streamParameters.setEventTiming(new HiEventTime(HiCloudEvent.PUBLISH, requestTime, responseTime));
            HiCloudLog.d("HC_TIME", "onPublish elapsed:" + elapsed + (main ? " for main stream" : " for sub stream"));
            Boolean isVideo = null;
            // These stay -1 unless video is unmuted.
            int layerCount = -1, layerIndex = -1;
            if (!streamParameters.getLocalVideoMuteStatus()) {
                streamParameters.setVideoMute(false);
                streamParameters.setEventTiming(new HiEventTime(HiCloudEvent.UN_MUTE_VIDEO, requestTime, responseTime));
                isVideo = true;
                layerCount = streamParameters.getVideoLayers().size();
                layerIndex = streamParameters.getPublishLayerIndex();
            }
            if (!streamParameters.getLocalAudioMuteStatus()) {
                streamParameters.setAudioMute(false);
                streamParameters.setEventTiming(new HiEventTime(HiCloudEvent.UN_MUTE_AUDIO, requestTime, responseTime));
                // When audio is unmuted it overrides video, so isVideo is false whenever audio is
                // live. It stays null when both are muted.
                isVideo = false;
            }
            HiCloudLog.d("HiCloudService", "localVideoMuteStatus:" + streamParameters.getLocalVideoMuteStatus() + ",localAudioMuteStatus:" + streamParameters.getLocalAudioMuteStatus());

            logReportEvent(publishId, "-1", "3", elapsed, main, layerCount, layerIndex, isVideo, false);
            // A different, earlier publish id means a stale publication is still on the server. It
            // is withdrawn before the new id replaces it.
            if (!TextUtils.isEmpty(streamParameters.getPublishId()) && !TextUtils.equals(publishId, streamParameters.getPublishId())) {
                HiCloudLog.d("HiCloudService", "onPublish discard old publication:" + streamParameters.getPublishId());
                sendUnPublish(getLocalUserId(), streamParameters.getPublishId());
            }
            streamParameters.resetRequestDelayTime();
            streamParameters.setPublishId(publishId);
            // DISCONNECTING means a stop was asked for while the publish was pending. The new
            // publication is torn down instead of getting a peer connection.
            if (streamParameters.getSigState() == HiCloudStreamState.Sig.DISCONNECTING) {
                unPublish(label);
            } else {
                streamParameters.setSigState(HiCloudStreamState.Sig.CONNECTED);
                createPeerConnection(label, main, true);
            }
        });
    }

    @Override
    public void onSubscribe(String publishId, String subscribeId, int layerIndex, long requestTime, long responseTime) {
        HiCloudLog.d("HiCloudService", "onSubscribe publishId:" + publishId + ",subscribeId:" + subscribeId + ",layerIndex:" + layerIndex);
        serviceThread.postRunnable(() -> {
            HiCloudStreamParameters parameters = findStreamParametersByStreamId(publishId, true);
            if (parameters == null) {
                return;
            }
            parameters.setEventTiming(new HiEventTime(HiCloudEvent.SUBSCRIBE, requestTime, responseTime));
            Boolean isVideo = null;
            if (!parameters.getLocalVideoMuteStatus()) {
                parameters.setEventTiming(new HiEventTime(HiCloudEvent.UN_MUTE_VIDEO, requestTime, responseTime));
                isVideo = true;
            }
            if (!parameters.getLocalAudioMuteStatus()) {
                parameters.setEventTiming(new HiEventTime(HiCloudEvent.UN_MUTE_AUDIO, requestTime, responseTime));
                isVideo = false;
            }

            String label = parameters.getLabel();
            boolean isMain = parameters.isMainStream();
            String userId = findUserByPcStreamId(label);
            long elapsed = responseTime - requestTime;
            HiCloudLog.d("HC_TIME", "subscribe:" + publishId + "->" + subscribeId + " elapsed:" + elapsed);
            logReportEvent(publishId, findUserByStreamId(publishId), "5", elapsed, isMain, parameters.getVideoLayers().size(), parameters.getSubscribedLayer(), isVideo, false);
            // A stale subscription with a different id is cancelled before the new id is stored.
            if (!TextUtils.isEmpty(parameters.getSubscribeId()) && !TextUtils.equals(parameters.getSubscribeId(), subscribeId)) {
                HiCloudLog.d("HiCloudService", "onSubscribe discard old subscription:" + parameters.getSubscribeId());
                signalingClient.sendUnSubscribe(getLocalUserId(), parameters.getSubscribeId());
            }
            parameters.setSubscribeId(subscribeId);
            // A stop asked for while the subscribe was pending wins over connecting.
            if (parameters.getSigState() == HiCloudStreamState.Sig.DISCONNECTING) {
                unSubscribe(parameters);
            } else {
                parameters.setSigState(HiCloudStreamState.Sig.CONNECTED);
                HiCloudLog.d("HiCloudService", "onSubscribe:" + parameters.getPublishId() + ",muteAllRemote:" + muteAllRemote);
                if (muteAllRemote) {
                    parameters.setLocalAudioMuteStatus(true);
                    muteRemoteAudio(userId, true, parameters.isMainStream());
                }
                // The answered layer may differ from the one asked for. The stored subscribed
                // layer is re-applied before the peer connection is made.
                if (layerIndex != parameters.getSubscribedLayer()) {
                    // the answered layer differs from the subscribed one: switch to the subscribed layer
                    updateLayerInternal(parameters, parameters.getSubscribedLayer(), true);
                }
                createPeerConnection(label, isMain, false);
            }
        });
    }

    @Override
    public void onUnSubscribe(String subscribeId, long requestTime, long responseTime) {
        HiCloudLog.d("HiCloudService", "onUnSubscribe:" + subscribeId);
        serviceThread.postRunnable(() -> {
            for (HiCloudStreamInfo info : streamInfos) {
                for (HiCloudStreamParameters parameters : info.getParameters()) {
                    // Only remote streams carry subscribe ids. The break ends only the inner loop,
                    // so the remaining users are still checked.
                    if (parameters.isLocal() || !TextUtils.equals(subscribeId, parameters.getSubscribeId())) {
                        continue;
                    }
                    parameters.setEventTiming(new HiEventTime(HiCloudEvent.UN_SUBSCRIBE, requestTime, responseTime));
                    long elapsed = responseTime - requestTime;
                    HiCloudLog.d("HC_TIME", "onUnSubscribe:" + subscribeId + ",elapsed:" + elapsed);
                    logReportEvent(parameters.getPublishId(), info.getUserId(), "6", elapsed, parameters.isMainStream(), parameters.getVideoLayers().size(), parameters.getSubscribedLayer(), null, null);
                    parameters.setSubscribeId(null);
                    parameters.setSigState(HiCloudStreamState.Sig.IDLE);
                    parameters.clearLocalQuality();
                    break;
                }
            }
        });
    }

    @Override
    public void onUnPublish(String publishId, long requestTime, long responseTime) {
        // Runs inline on the service thread, otherwise re-posts itself with the same arguments.
        if (!serviceThread.isCurrent()) {
            serviceThread.postRunnable(() -> onUnPublish(publishId, requestTime, responseTime));
            return;
        }
        HiCloudLog.d("HiCloudService", "onUnPublish publishId = " + publishId);
        HiCloudStreamParameters parameters = findStreamParametersByStreamId(publishId);
        if (parameters != null) {
            parameters.setEventTiming(new HiEventTime(HiCloudEvent.UN_PUBLISH, requestTime, responseTime));
            resetUnPublishStream(parameters, true);
        }
    }

    /**
     * Accepts null. The unpublish event is logged only when eventReport is set and its timing was
     * recorded.
     */
    private void resetUnPublishStream(HiCloudStreamParameters parameters, boolean eventReport) {
        if (parameters == null) {
            return;
        }
        boolean isMainStream = parameters.isMainStream();
        String publishId = parameters.getPublishId();
        HiEventTime timing = parameters.getEventTiming(HiCloudEvent.UN_PUBLISH);
        if (eventReport && timing != null) {
            logReportEvent(publishId, getLocalUserId(), "4", timing.responseTime - timing.requestTime, isMainStream, parameters.getVideoLayers().size(), parameters.getPublishLayerIndex(), null, null);
        }
        HiCloudLog.d("HiCloudService", "resetUnPublishStream isMainStream:" + isMainStream);
        // For a sub stream that was published, channels that were live are reported as off. This
        // must read the publish id before it is cleared below.
        if (!isMainStream && !TextUtils.isEmpty(publishId)) {
            if (!parameters.getLocalVideoMuteStatus()) {
                reportLocalVideoStatus(isMainStream, false);
            }
            if (!parameters.getLocalAudioMuteStatus()) {
                reportLocalAudioStatus(isMainStream, false);
            }
        }

        parameters.setPublishId(null);
        parameters.setAudioMute(true);
        parameters.setVideoMute(true);
        // Video layers are dropped only after a requested stop. Otherwise they are kept for the
        // next publish.
        if (parameters.getSigState() == HiCloudStreamState.Sig.DISCONNECTING) {
            parameters.setSigState(HiCloudStreamState.Sig.IDLE);
            parameters.setVideoLayers(new ArrayList<>());
        }
        peerConnectionManager.closePeerConnection(parameters.getLabel());
        parameters.clearLocalQuality();
        // Back to no publish layer and no remote request, matching the state before the first
        // publish.
        parameters.setPublishLayerIndex(-1);
        parameters.setRemoteRequestLayers(0);
        parameters.resetRequestDelayTime();
    }

    private void removeStream(String streamId) {
        if (TextUtils.isEmpty(streamId)) {
            return;
        }
        HiCloudStreamParameters param = findStreamParametersByStreamId(streamId, true);
        if (param == null) {
            return;
        }
        // A local stream is reconnected, not removed. Only remote streams are dropped and reported
        // as unavailable.
        if (param.isLocal()) {
            reConnecting(param);
        } else {
            String userId = findUserByPcStreamId(param.getLabel());
            HiCloudStreamInfo info = findStreamInfoById(streamInfos, userId);
            if (info != null) {
                info.removeParameters(param);
            }
            closeStream(param, userId);
            if (eventHandler != null) {
                if (!param.isMainStream()) {
                    eventHandler.onUserSubStreamVideoAvailable(userId, false);
                    eventHandler.onUserSubStreamAudioAvailable(userId, false);
                } else {
                    eventHandler.onUserAudioAvailable(userId, false);
                    eventHandler.onUserVideoAvailable(userId, false, param.getVideoLayers().size());
                }
            }
        }
    }

    @Override
    public void onRemoveStream(String streamId) {
        serviceThread.postRunnable(() -> {
            HiCloudLog.d("HiCloudService", "onRemoveStream streamId=" + streamId);
            removeStream(streamId);
        });
    }

    @Override
    public void onUpdateStreamAttributes(String streamId, boolean muteAudio, boolean muteVideo, boolean notify, long requestTime, long responseTime) {
        serviceThread.postRunnable(() -> {
            // notify also picks the lookup variant, so notifications and acknowledgements may
            // match different streams.
            HiCloudStreamParameters parameters = findStreamParametersByStreamId(streamId, notify);
            if (parameters == null) {
                return;
            }
            String userId = findUserByPcStreamId(parameters.getLabel());
            // Statistics take the new mute state whether or not the change is applied below.
            HiCloudRTCStatsReport callback = hiCloudStatistics.prepareStatistics(userId, parameters.isMainStream());
            callback.updateMuteStatus(muteVideo, muteAudio);
            if (notify) {
                HiCloudLog.d("HiCloudService", "muteAudio:" + muteAudio + ",isAudioEnable:" + parameters.isAudioEnable() + ",isAudioMute:" + parameters.isAudioMute());
                // A mute flag is applied only to an enabled channel. A change on a disabled
                // channel is only logged.
                if (parameters.isAudioEnable()) {
                    parameters.setAudioMute(muteAudio);
                } else if (muteAudio != parameters.isAudioMute()) {
                    HiCloudLog.w("HiCloudService", "audio is not enabled, can not be muted/unmuted!!!");
                }

                HiCloudLog.d("HiCloudService", "muteVideo:" + muteVideo + ",isVideoEnable:" + parameters.isVideoEnable() + ",isVideoMute:" + parameters.isVideoMute());
                if (parameters.isVideoEnable()) {
                    parameters.setVideoMute(muteVideo);
                } else if (muteVideo != parameters.isVideoMute()) {
                    HiCloudLog.w("HiCloudService", "video is not enabled, can not be muted/unmuted!!!");
                }

                if (eventHandler == null) {
                    return;
                }
                if (parameters.isMainStream()) {
                    eventHandler.onUserVideoAvailable(userId, !muteVideo, parameters.getVideoLayers().size());
                    eventHandler.onUserAudioAvailable(userId, !muteAudio);
                    clearInspired(userId);
                } else {
                    // For a sub stream, availability needs the channel enabled as well as unmuted.
                    // The main stream uses the mute flag alone.
                    eventHandler.onUserSubStreamVideoAvailable(userId, parameters.isVideoEnable() && !muteVideo);
                    eventHandler.onUserSubStreamAudioAvailable(userId, parameters.isAudioEnable() && !muteAudio);
                }
            } else {
                // For a local stream the acknowledgement is applied only when it matches the
                // locally requested state. A mismatch is logged and the flag is left as is.
                if (parameters.isLocal()) {
                    if (parameters.getLocalAudioMuteStatus() != muteAudio) {
                        HiCloudLog.w("HiCloudService", "inconsistent audio mute status:" + muteAudio + " for stream " + streamId);
                    } else if (parameters.isAudioMute() != muteAudio) {
                        parameters.setAudioMute(muteAudio);
                        HiEventTime time = new HiEventTime(muteAudio ? HiCloudEvent.MUTE_AUDIO : HiCloudEvent.UN_MUTE_AUDIO, requestTime, responseTime);
                        parameters.setEventTiming(time);
                    }
                    if (parameters.getLocalVideoMuteStatus() != muteVideo) {
                        HiCloudLog.w("HiCloudService", "inconsistent video mute status:" + muteVideo + " for stream " + streamId);
                    } else if (parameters.isVideoMute() != muteVideo) {
                        parameters.setVideoMute(muteVideo);
                        HiEventTime time = new HiEventTime(muteVideo ? HiCloudEvent.MUTE_VIDEO : HiCloudEvent.UN_MUTE_VIDEO, requestTime, responseTime);
                        parameters.setEventTiming(time);
                    }
                } else {
                    // For a remote stream the timing is recorded for both channels even when the
                    // state disagrees.
                    if (parameters.getLocalAudioMuteStatus() != muteAudio) {
                        HiCloudLog.w("HiCloudService", "inconsistent audio mute status:" + muteAudio + " for stream " + streamId);
                    }
                    HiEventTime time = new HiEventTime(muteAudio ? HiCloudEvent.MUTE_AUDIO : HiCloudEvent.UN_MUTE_AUDIO, requestTime, responseTime);
                    parameters.setEventTiming(time);
                    if (parameters.getLocalVideoMuteStatus() != muteVideo) {
                        HiCloudLog.w("HiCloudService", "inconsistent video mute status:" + muteVideo + " for stream " + streamId);
                    }
                    time = new HiEventTime(muteVideo ? HiCloudEvent.MUTE_VIDEO : HiCloudEvent.UN_MUTE_VIDEO, requestTime, responseTime);
                    parameters.setEventTiming(time);
                }
            }
        });
    }
}
