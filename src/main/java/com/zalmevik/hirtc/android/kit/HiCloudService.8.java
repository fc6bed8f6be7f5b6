package com.zalmevik.hirtc.android.kit;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.zalmevik.configuration.ChangeCallback;
import com.zalmevik.configuration.HiCloudConfiguration;
import com.zalmevik.hirtc.android.kit.engine.HiCloudRTCBase;
import com.zalmevik.hirtc.android.kit.engine.HiCloudRTCEventHandler;
import com.zalmevik.hirtc.android.kit.engine.HiCloudRTCStats;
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
import com.zalmevik.room.HiCloudRoomClient;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class HiCloudService extends IHiCloudRTCEngine implements HiCloudRoomCallback,
        SignalingEvents, BaseStreamEvents, HiCloudNetworkMonitor.NetworkCallBack,
        HiCloudStatistics.StatisticsHook, ChangeCallback, AudioRecordErrorCallback,
        AudioTrackErrorCallback, AudioRecordStateCallback, HiCloudUsbDevice.UsbChangedCallback,
        CameraEventsHandler, PeerConnectionManager.IHiCloudRTCAudioVolumeCallback, Runnable {
    private HiCloudRTCEventHandler eventHandler;
    private final LogReportInterface logReport = LogReport.Get();
    @NonNull
    private final List<HiCloudStreamInfo> streamInfos = new ArrayList<>();
    private final HashMap<String, AudioInspireInfo> audioInspireInfoMap = new HashMap<>();
    @NonNull
    private final HiCloudThreadHelper serviceThread;
    @NonNull
    private final PeerConnectionManager peerConnectionManager;
    @NonNull
    private final HiCloudStatistics hiCloudStatistics;
    @NonNull
    private final HiCloudSignalingClient signalingClient;
    private final HiCloudRoomClient tokenServiceClient;

    /**
     * A published stream sends the new attribute directly. An unpublished stream that needs
     * connecting starts publishing. In any other state nothing is sent and only the delay is
     * logged.
     */
    private void updateVideoAttributeInternal(HiCloudStreamParameters parameter, String streamId, boolean setMute) {
        HiCloudLog.d("HiCloudService", "updateVideoAttributeInternal for streamId:" + streamId + ",muteVideo:" + setMute + ",publishId:" + parameter.getPublishId());
        if (!TextUtils.isEmpty(parameter.getPublishId())) {
            updateStreamAttributes(parameter, null, setMute, true);
        } else {
            if (needConnecting(parameter)) {
                startPublish(parameter);
            } else {
                HiCloudLog.w("HiCloudService", "delayed updateVideoAttributeInternal for streamId:" + streamId);
            }
        }
    }

    /// internal functions
    private void updateVideoInfo(@NonNull Map<String, String> updates, @NonNull HiCloudStreamParameters parameters, String videoInfo) {
        HiCloudLog.d("HiCloudService", "updateVideoInfo:" + videoInfo);
        String oldInfo = parameters.getVideoInfo();
        parameters.setVideoInfo(videoInfo);
        if (!TextUtils.isEmpty(videoInfo) && !TextUtils.equals(videoInfo, oldInfo) && !TextUtils.isEmpty(parameters.getPublishId())) {
            String streamInfo = signalingClient.makeStreamInfo(parameters.getScreenEvent(), videoInfo, StreamUpdateAction.APP);
            updates.put(parameters.getPublishId(), streamInfo);
        }
    }

    /**
     * This follows the same rule as updateVideoInfo, but with the RTC action, and it carries the
     * current video info along.
     */
    private void updateScreenEvent(@NonNull Map<String, String> updates, @NonNull HiCloudStreamParameters parameters, ScreenEvent event) {
        HiCloudLog.d("HiCloudService", "updateScreenEvent:" + event);
        ScreenEvent oldEvent = parameters.getScreenEvent();
        parameters.setScreenEvent(event);
        if (event != null && event != oldEvent && !TextUtils.isEmpty(parameters.getPublishId())) {
            String streamInfo = signalingClient.makeStreamInfo(event, parameters.getVideoInfo(), StreamUpdateAction.RTC);
            updates.put(parameters.getPublishId(), streamInfo);
        }
    }

    /**
     * Nothing is sent or queued while the room is not entered.
     */
    private void updateUserDefinedStreamInfo(Map<String, String> userStreamInfos) {
        if (isRoomEntered()) {
            signalingClient.updateUserDefinedStreamInfo(userStreamInfos);
        }
    }

    /**
     * The stored status is written after the request, so anything reading parameter inside the
     * calls above still sees the previous status. A stream that needs connecting gets a fresh
     * subscribe instead of an update. With no subscribe id yet, only the stored status changes.
     */
    private void updateRemoteStreamAudioAttributes(HiCloudStreamParameters parameter, boolean setMute) {
        if (parameter != null) {
            boolean muteVideo = parameter.getLocalVideoMuteStatus();
            HiCloudLog.d("HiCloudService", "updateRemoteStreamAudioAttributes, subscribeId:" + parameter.getSubscribeId() + ",muteAudio:" + setMute + ",muteVideo:" + muteVideo);
            if (needConnecting(parameter)) {
                doSubscribe(parameter, parameter.getSubscribedLayer());
            } else if (!TextUtils.isEmpty(parameter.getSubscribeId())) {
                updateStreamAttributes(parameter, setMute, null, true);
            }
            parameter.setLocalAudioMuteStatus(setMute);
        } else {
            HiCloudLog.d("HiCloudService", "updateRemoteStreamAudioAttributes, stream not found");
        }
    }

    /**
     * This uses the same order and rules as the audio variant, applied to the video status.
     */
    private void updateRemoteStreamVideoAttributes(HiCloudStreamParameters parameter, boolean setMute) {
        if (parameter != null) {
            boolean muteAudio = parameter.getLocalAudioMuteStatus();
            HiCloudLog.d("HiCloudService", "updateRemoteStreamVideoAttributes, subscribeId:" + parameter.getSubscribeId() + ",muteAudio:" + muteAudio + ",muteVideo:" + setMute);
            if (needConnecting(parameter)) {
                doSubscribe(parameter, parameter.getSubscribedLayer());
            } else if (!TextUtils.isEmpty(parameter.getSubscribeId())) {
                updateStreamAttributes(parameter, null, setMute, true);
            }
            parameter.setLocalVideoMuteStatus(setMute);
        } else {
            HiCloudLog.d("HiCloudService", "updateRemoteStreamVideoAttributes, stream not found");
        }
    }

    /**
     * A null muteAudio or muteVideo means unchanged, and the stored status is sent instead, so
     * signaling always receives both flags. A log event is written only for a flag that was
     * passed.
     */
    private void updateStreamAttributes(@NonNull HiCloudStreamParameters parameters, Boolean muteAudio, Boolean muteVideo, boolean canLogReport) {
        if (isRoomEntered()) {
            String targetStreamId = parameters.getPublishId();
            String remoteUser = findUserByStreamId(targetStreamId);
            boolean localAudioMuteStatus = muteAudio != null ? muteAudio : parameters.getLocalAudioMuteStatus();
            boolean localVideoMuteStatus = muteVideo != null ? muteVideo : parameters.getLocalVideoMuteStatus();
            int layerIndex = -1;
            // Local streams target the publish id and report remote user "-1". Remote streams
            // target the subscribe id, while remoteUser is still looked up by publish id.
            if (parameters.isLocal()) {
                targetStreamId = parameters.getPublishId();
                layerIndex = parameters.getPublishLayerIndex();
                remoteUser = "-1";
            } else {
                targetStreamId = parameters.getSubscribeId();
                layerIndex = parameters.getSubscribedLayer();
            }
            signalingClient.updateStreamAttributes(getLocalUserId(), targetStreamId, localAudioMuteStatus, localVideoMuteStatus);
            if (canLogReport) {
                if (muteVideo != null) {
                    logReportEvent(parameters.getPublishId(), remoteUser, "9", 0, parameters.isMainStream(), parameters.getVideoLayers().size(),
                            layerIndex, true, localVideoMuteStatus);
                }
                if (muteAudio != null) {
                    logReportEvent(parameters.getPublishId(), remoteUser, "9", 0, parameters.isMainStream(), -1, -1, false, localAudioMuteStatus);
                }
            }
        }
    }

    /**
     * An offer for an unknown pcStreamId, or one without a target id yet, is dropped silently.
     * Local streams use the publish id and remote streams use the subscribe id.
     */
    private void sendOfferSdp(String pcStreamId, String sdp, boolean renego) {
        HiCloudLog.d("HiCloudService", "sendOfferSdp streamId:" + pcStreamId);
        HiCloudStreamParameters parameters = findStreamParametersByPcStreamId(pcStreamId);
        if (parameters == null) {
            return;
        }
        String targetStreamId = parameters.isLocal() ? parameters.getPublishId() : parameters.getSubscribeId();
        if (targetStreamId != null) {
            HiCloudLog.d("HiCloudService", "sendOfferSdp real uid:" + getLocalUserId() + " streamId:" + targetStreamId);
            signalingClient.sendOfferSdp(getLocalUserId(), targetStreamId, sdp, renego);
        }
    }

    /**
     * The lookup and the drop rules are the same as in sendOfferSdp.
     */
    private void sendLocalIceCandidate(String pcStreamId, String mid, String mline, String candidate) {
        HiCloudLog.d("HiCloudService", "sendLocalIceCandidate: " + pcStreamId);
        HiCloudStreamParameters parameters = findStreamParametersByPcStreamId(pcStreamId);
        if (parameters == null) {
            return;
        }
        String targetStreamId = parameters.isLocal() ? parameters.getPublishId() : parameters.getSubscribeId();
        if (targetStreamId != null) {
            signalingClient.sendLocalIceCandidate(getLocalUserId(), targetStreamId, mid, mline, candidate);
        }
    }

    @Override
    public void onNetworkChanged(HiCloudRTCBase.NetworkType oldType, boolean oldConnected, HiCloudRTCBase.NetworkType type, boolean connected) {
        HiCloudLog.d("HiCloudService", "onNetworkChanged:" + oldType + "@" + oldConnected + " -> " + type + "@" + connected);
        // The handler is copied to a local first, so a concurrent change of eventHandler can't
        // make it null between the check and the call.
        HiCloudRTCEventHandler eventHandler = this.eventHandler;
        if (eventHandler != null) {
            eventHandler.onNetworkTypeChanged(type);
        }
        // The net mode is updated only while connected, but the token client is told about every
        // change.
        if (connected) {
            logReport.updateNetMode(updateNetMode(type));
        }
        tokenServiceClient.networkChanged();
    }

    /**
     * The known types map to 1..5, and any other type gives 0.
     */
    private int updateNetMode(HiCloudRTCBase.NetworkType networkType) {
        int res = 0;
        switch (networkType) {
            case ETHERNET:
                res = 1;
                break;
            case WIFI:
                res = 2;
                break;
            case Cellular_3G:
                res = 3;
                break;
            case Cellular_4G:
                res = 4;
                break;
            case Cellular_5G:
                res = 5;
                break;
        }
        return res;
    }

    /**
     * This returns 0 when no publish or subscribe response time has been recorded.
     */
    private long getStreamStartTime(@NonNull HiCloudStreamParameters parameters) {
        long eventTime = 0;
        HiEventTime eventTiming = parameters.getEventTiming(parameters.isLocal() ? HiCloudEvent.PUBLISH : HiCloudEvent.SUBSCRIBE);
        if (eventTiming != null) {
            eventTime = eventTiming.responseTime;
        }
        return eventTime;
    }

    @Override
    public void getStatistics() {
        // The call is re-posted so that streamInfos is walked on serviceThread.
        if (!serviceThread.isCurrent()) {
            serviceThread.postRunnable(this::getStatistics);
            return;
        }
        for (HiCloudStreamInfo streamInfo : streamInfos) {
            for (HiCloudStreamParameters parameters : streamInfo.getParameters()) {
                boolean isMainStream = parameters.isMainStream();
                String statsFlag = parameters.getLabel();
                // the label is only required for local streams
                if (!((!TextUtils.isEmpty(statsFlag) && parameters.isLocal() && !TextUtils.isEmpty(parameters.getPublishId()))
                        || (!parameters.isLocal() && !TextUtils.isEmpty(parameters.getSubscribeId())))) {
                    continue;
                }
                HiCloudRTCStatsReport report = hiCloudStatistics.prepareStatistics(streamInfo.getUserId(), isMainStream);
                report.setContextInfo(parameters.getPublishId(), parameters.isLocal() ? parameters.getPublishLayerIndex() : parameters.getSubscribedLayer(),
                        parameters.getVideoLayers(), getStreamStartTime(parameters));
                report.updateMuteStatus(parameters.isVideoMute(), parameters.isAudioMute());
                peerConnectionManager.getStats(statsFlag, report);
            }
        }
    }

    @Override
    public void getSimpleAudioStats() {
        if (!serviceThread.isCurrent()) {
            serviceThread.postRunnable(this::getSimpleAudioStats);
            return;
        }

        for (HiCloudStreamInfo streamInfo : streamInfos) {
            for (HiCloudStreamParameters parameters : streamInfo.getParameters()) {
                String userId = streamInfo.getUserId();
                boolean isMainStream = parameters.isMainStream();
                String statsFlag = parameters.getLabel();
                boolean parametersLocal = parameters.isLocal();
                if (TextUtils.isEmpty(statsFlag)) {
                    continue;
                }

                if (!isMainStream) {
                    continue;
                }
                // Local streams are skipped by their own mute status, and remote ones by
                // isAudioMute.
                if ((parametersLocal && parameters.getLocalAudioMuteStatus()) || (!parametersLocal && parameters.isAudioMute())) {
                    continue;
                }

                HiCloudRTCStatsReport report = hiCloudStatistics.prepareStatistics(userId, isMainStream);
                peerConnectionManager.getSimpleAudioStats(statsFlag, report);
            }
        }
    }

    @Override
    public void onStatistics(HiCloudRTCStats stats) {
        // The work is always posted, even from serviceThread, so it runs later and the room state
        // is checked at that time.
        serviceThread.postRunnable(() -> {
            if (!isRoomEntered()) {
                // lost room
                return;
            }
            HiCloudRTCEventHandler eventHandler = this.eventHandler;
            if (eventHandler != null) {
                eventHandler.onRTCStatistics(stats);
            }

            // local part
            for (HiCloudRTCStats.HiCloudRTCLocalStatistics local : stats.localStatistics) {
                boolean isMainStream = local.streamType == HiCloudRTCBase.VideoStreamType.Main;
                HiCloudStreamParameters parameters = findLocalStreamParameters(isMainStream);
                if (parameters == null) {
                    continue;
                }
                String userId = local.userId;

                if (local.audioFirstSentTime > 0) {
                    HiEventTime eventTime = parameters.getEventTiming(HiCloudEvent.UN_MUTE_AUDIO);
                    if (eventTime != null) {
                        // This is the time from the unmute request to the first sent audio. For
                        // example, a request at 1000 and a first send at 1350 give 350.
                        long duration = local.audioFirstSentTime - eventTime.requestTime;
                        logReportEvent(parameters.getPublishId(), "-1", "7", duration, isMainStream, -1, -1, false, false);
                    } else {
                        HiCloudLog.w("HiCloudService", "no audio request time recorded");
                    }
                }
                if (local.videoFirstSentTime > 0) {
                    HiEventTime eventTime = parameters.getEventTiming(HiCloudEvent.UN_MUTE_VIDEO);
                    if (eventTime != null) {
                        long duration = local.videoFirstSentTime - eventTime.requestTime;
                        logReportEvent(parameters.getPublishId(), "-1", "7", duration, isMainStream, parameters.getVideoLayers().size(),
                                parameters.getPublishLayerIndex(), true, false);
                    } else {
                        HiCloudLog.w("HiCloudService", "no video request time recorded");
                    }
                }

                // Upload quality is tracked only for a published layer with video on. Signaling
                // and the handler are notified only when setNetQualityLocal returns true.
                if (parameters.getPublishLayerIndex() >= 0 && !parameters.getLocalVideoMuteStatus()) {
                    if (parameters.setNetQualityLocal(local.quality)) {
                        HiCloudLog.d("HiCloudService", "onStatistics upload weak:" + parameters.isLocalQualityWeak() + " for " + isMainStream);
                        signalingClient.updateNetStatus(getLocalUserId(), parameters.getPublishId(), true);
                        onStreamNetQuality(userId, isMainStream, true, local.quality);
                    }
                }
            }

            // remote part
            for (HiCloudRTCStats.HiCloudRTCRemoteStatistics remote : stats.remoteStatistics) {
                boolean isMainStream;
                if (remote.streamType == HiCloudRTCBase.VideoStreamType.Main) {
                    isMainStream = true;
                } else {
                    isMainStream = false;
                }
                HiCloudStreamParameters parameters = findUserStreamParameters(remote.userId, isMainStream);
                // Remote quality is skipped when the remote side is already weak or video is muted
                // on either side.
                if (parameters == null || parameters.isRemoteQualityWeak() || parameters.isVideoMute() || parameters.getLocalVideoMuteStatus()) {
                    continue;
                }
                String userId = remote.userId;
                if (parameters.setNetQualityLocal(remote.quality)) {
                    HiCloudLog.d("HiCloudService", "onStatistics download weak:" + parameters.isLocalQualityWeak() + " for " + remote.userId
                            + ",isMain:" + isMainStream + ",remote.quality:" + remote.quality + ",res:" + remote.width + "x" + remote.height + "@fps " + remote.receiveFps + ",videoBitrate:" + remote.videoBitrate);
                    onStreamNetQuality(userId, isMainStream, false, remote.quality);
                }
            }
        });
    }

    @Override
    public void onSimpleAudioStatsReport(String userId, boolean isMain, double audiolevel) {
        if (!serviceThread.isCurrent()) {
            serviceThread.postRunnable(() -> onSimpleAudioStatsReport(userId, isMain, audiolevel));
            return;
        }
        HiCloudLog.v("HiCloudService", "onSimpleAudioStatsReport " + userId + ",isMain:" + isMain + ",volume:" + audiolevel);
        if (!isRoomEntered()) {
            // lost room
            return;
        }
        if (!isMain) {
            return;
        }

        // Every report adds this interval to the times, which are compared with 1500 and 2000, so
        // it has to be in the same unit as those limits. With 0, nobody becomes inspired and
        // misses never remove entries.
        int simpleAudioStatsInterval = HiCloudConfiguration.sharedInstance().getIntegerParameter("m_svi");
        List<HiCloudRTCBase.AudioVolumeInfo> audioVolumeInfos = new ArrayList<>();
        String inspireUserId = "";
        String maxTimeInspireUserId = "";
        int maxAudioContinueTime = 0;
        int notMuteSum = 0;
        boolean hasInspired = false;
        // maps the audio level (in steps of 1000) to a volume step
        int[] audioLevelHelper = new int[]{0, 1, 2, 3, 4, 4, 5, 5, 5, 5, 6, 6, 6, 6, 6, 7, 7, 7, 7, 8, 8, 8, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9};

        // Every known user starts out marked as not reported, and the reporting user is cleared
        // below. Users still marked count one more miss in the sweep.
        for (Map.Entry<String, AudioInspireInfo> stringAudioInspireInfoEntry : audioInspireInfoMap.entrySet()) {
            String key = stringAudioInspireInfoEntry.getKey();
            if (audioInspireInfoMap.containsKey(key)) {
                AudioInspireInfo audioInspireInfo = audioInspireInfoMap.get(key);
                audioInspireInfo.isExit = true;
            }
        }
        // The local and remote branches compute volume and inspire state the same way. They differ
        // only in notMuteSum.
        if (TextUtils.equals(userId, getLocalUserId())) {
            HiCloudRTCBase.AudioVolumeInfo audioVolumeInfo = new HiCloudRTCBase.AudioVolumeInfo();
            audioVolumeInfo.userId = userId;
            // The level is scaled by 32767 and divided by 1000 to index audioLevelHelper, clamped
            // to 0..32. For example, audiolevel 0.1 gives floor(3276.7 / 1000) = 3, entry 3,
            // volume 30, and audiolevel 1.0 gives index 32, volume 90.
            int adjustedIndex = (int) Math.floor((32767 * audiolevel) / 1000);
            if (adjustedIndex >= audioLevelHelper.length) {
                adjustedIndex = audioLevelHelper.length - 1;
            } else if (adjustedIndex < 0) {
                adjustedIndex = 0;
            }
            // Below one table step, the volume comes from the scaled level divided by 100, which
            // gives 0..9. For example, 0.02 gives floor(655.34 / 100) = 6. Table steps give
            // 10..90.
            if (adjustedIndex < 1) {
                audioVolumeInfo.volume = (int) Math.floor((32767 * audiolevel) / 100);
            } else {
                audioVolumeInfo.volume = audioLevelHelper[adjustedIndex] * 10;
            }
            audioVolumeInfos.add(audioVolumeInfo);

            if (!audioInspireInfoMap.containsKey(audioVolumeInfo.userId)) {
                audioInspireInfoMap.put(audioVolumeInfo.userId, new AudioInspireInfo());
            }
            AudioInspireInfo audioInspireInfo = audioInspireInfoMap.get(audioVolumeInfo.userId);
            if (audioInspireInfo != null) {
                audioInspireInfo.isExit = false;
                // A volume above 8 counts as sound. That is any table step, or a fine value of 9
                // (audiolevel from about 0.0275).
                if (audioVolumeInfo.volume > 8) {
                    audioInspireInfo.audioContinueTime += simpleAudioStatsInterval;
                    audioInspireInfo.audioMuteTime = 0;
                } else {
                    // Once a run has started, quiet reports keep adding to the continue time, so
                    // short pauses don't break the run. Only more than 1500 of quiet clears it.
                    audioInspireInfo.audioMuteTime += simpleAudioStatsInterval;
                    if (audioInspireInfo.audioContinueTime > 0) {
                        audioInspireInfo.audioContinueTime += simpleAudioStatsInterval;
                    }
                }
                // An inspired user stays inspired until quiet exceeds 1500. Then all counters
                // restart, and the user must build a fresh run to win again.
                if (audioInspireInfo.isInspired) {
                    if (audioInspireInfo.audioMuteTime > 1500) {
                        audioInspireInfo.isInspired = false;
                        audioInspireInfo.audioMuteTime = 0;
                        audioInspireInfo.audioContinueTime = 0;
                        HiCloudLog.d("HiCloudService", "uninspire user:" + audioVolumeInfo.userId);
                    } else {
                        inspireUserId = audioVolumeInfo.userId;
                        hasInspired = true;
                    }
                } else {
                    if (audioInspireInfo.audioMuteTime > 1500) {
                        audioInspireInfo.audioContinueTime = 0;
                    }
                }
                // Only the reporting user can set the maximum, so only that user can become
                // inspired in this call.
                if (audioInspireInfo.audioContinueTime > maxAudioContinueTime) {
                    maxAudioContinueTime = audioInspireInfo.audioContinueTime;
                    maxTimeInspireUserId = audioVolumeInfo.userId;
                }
            }
        } else {
            HiCloudRTCBase.AudioVolumeInfo audioVolumeInfo = new HiCloudRTCBase.AudioVolumeInfo();
            audioVolumeInfo.userId = userId;

            int adjustedIndex = (int) Math.floor((32767 * audiolevel) / 1000);
            if (adjustedIndex >= audioLevelHelper.length) {
                adjustedIndex = audioLevelHelper.length - 1;
            } else if (adjustedIndex < 0) {
                adjustedIndex = 0;
            }
            if (adjustedIndex < 1) {
                audioVolumeInfo.volume = (int) Math.floor((32767 * audiolevel) / 100);
            } else {
                audioVolumeInfo.volume = audioLevelHelper[adjustedIndex] * 10;
            }

            // Only remote volumes go into notMuteSum, so it is 0 when the local user reports.
            notMuteSum += audioVolumeInfo.volume;

            audioVolumeInfos.add(audioVolumeInfo);
            if (!audioInspireInfoMap.containsKey(audioVolumeInfo.userId)) {
                audioInspireInfoMap.put(audioVolumeInfo.userId, new AudioInspireInfo());
            }
            AudioInspireInfo audioInspireInfo = audioInspireInfoMap.get(audioVolumeInfo.userId);
            if (audioInspireInfo != null) {
                audioInspireInfo.isExit = false;
                if (audioVolumeInfo.volume > 8) {
                    audioInspireInfo.audioContinueTime += simpleAudioStatsInterval;
                    audioInspireInfo.audioMuteTime = 0;
                } else {
                    audioInspireInfo.audioMuteTime += simpleAudioStatsInterval;
                    if (audioInspireInfo.audioContinueTime > 0) {
                        audioInspireInfo.audioContinueTime += simpleAudioStatsInterval;
                    }
                }
                if (audioInspireInfo.isInspired) {
                    if (audioInspireInfo.audioMuteTime > 1500) {
                        audioInspireInfo.isInspired = false;
                        audioInspireInfo.audioMuteTime = 0;
                        audioInspireInfo.audioContinueTime = 0;
                        HiCloudLog.d("HiCloudService", "uninspire user:" + audioVolumeInfo.userId);
                    } else {
                        inspireUserId = audioVolumeInfo.userId;
                        hasInspired = true;
                    }
                } else {
                    if (audioInspireInfo.audioMuteTime > 1500) {
                        audioInspireInfo.audioContinueTime = 0;
                    }
                }
                if (audioInspireInfo.audioContinueTime > maxAudioContinueTime) {
                    maxAudioContinueTime = audioInspireInfo.audioContinueTime;
                    maxTimeInspireUserId = audioVolumeInfo.userId;
                }

            }
        }

        // A user is dropped once misses times the interval exceed 1500. With an interval of 200,
        // eight calls in a row about other users (1600) remove it. Each call carries one user, so
        // with several speakers, reports about the others count as misses.
        Iterator<Map.Entry<String, AudioInspireInfo>> iterator = audioInspireInfoMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, AudioInspireInfo> stringAudioInspireInfoEntry = iterator.next();

            if (stringAudioInspireInfoEntry.getValue().isExit) {
                stringAudioInspireInfoEntry.getValue().unReportTimes++;
            } else {
                stringAudioInspireInfoEntry.getValue().unReportTimes = 0;
            }

            if (stringAudioInspireInfoEntry.getValue().unReportTimes * simpleAudioStatsInterval > 1500) {
                iterator.remove();
                continue;
            }
            // If the reporting user is not inspired, an already inspired user keeps the role. The
            // first one met in HashMap iteration order wins.
            if (!hasInspired && stringAudioInspireInfoEntry.getValue().isInspired) {
                inspireUserId = stringAudioInspireInfoEntry.getKey();
                hasInspired = true;
            }

        }

        // A new user is inspired only when nobody is. With an interval of 200, that takes 11 loud
        // or bridged reports (2200 > 2000).
        if (!hasInspired) {
            if (maxAudioContinueTime > 2000) {
                inspireUserId = maxTimeInspireUserId;

                // Both times restart on inspire, so the 1500 quiet limit counts from here.
                if (audioInspireInfoMap.containsKey(inspireUserId)) {
                    audioInspireInfoMap.get(inspireUserId).audioContinueTime = 0;
                    audioInspireInfoMap.get(inspireUserId).audioMuteTime = 0;
                    audioInspireInfoMap.get(inspireUserId).isInspired = true;
                }
                HiCloudLog.d("HiCloudService", "inspire user:" + inspireUserId);
            }
        }
        reportUserVolume(audioVolumeInfos, notMuteSum, inspireUserId);
    }

}
