package com.zalmevik.hirtc.android.kit;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.zalmevik.configuration.ChangeCallback;
import com.zalmevik.configuration.HiCloudConfiguration;
import com.zalmevik.hirtc.android.kit.engine.HiCloudRTCBase;
import com.zalmevik.hirtc.android.kit.engine.HiCloudRTCCode;
import com.zalmevik.hirtc.android.kit.engine.HiCloudVideoView;
import com.zalmevik.hirtc.android.kit.engine.IHiCloudRTCEngine;
import com.zalmevik.hirtc.android.kit.engine.audio.AudioRecordErrorCallback;
import com.zalmevik.hirtc.android.kit.engine.audio.AudioRecordStateCallback;
import com.zalmevik.hirtc.android.kit.engine.audio.AudioTrackErrorCallback;
import com.zalmevik.hirtc.android.kit.engine.camera.CameraCapturer;
import com.zalmevik.hirtc.android.kit.engine.camera.CameraEventsHandler;
import com.zalmevik.hirtc.android.kit.engine.device.HiCloudAudioManager;
import com.zalmevik.hirtc.android.kit.engine.device.HiCloudCameraManager;
import com.zalmevik.hirtc.android.kit.engine.device.HiCloudMediaProjectionManager;
import com.zalmevik.hirtc.android.kit.engine.device.HiCloudNetworkMonitor;
import com.zalmevik.hirtc.android.kit.engine.device.HiCloudUsbDevice;
import com.zalmevik.room.HiCloudRoomCallback;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stream state in streamInfos and the flags below is read and changed on serviceThread. Public
 * calls post their work there or run it directly when already on that thread.
 */
public class HiCloudService extends IHiCloudRTCEngine
        implements HiCloudRoomCallback, SignalingEvents, BaseStreamEvents,
        HiCloudNetworkMonitor.NetworkCallBack, HiCloudStatistics.StatisticsHook, ChangeCallback,
        AudioRecordErrorCallback, AudioTrackErrorCallback, AudioRecordStateCallback, HiCloudUsbDevice.UsbChangedCallback, CameraEventsHandler, PeerConnectionManager.IHiCloudRTCAudioVolumeCallback, Runnable {
    @NonNull
    private final HiCloudThreadHelper serviceThread;

    /**
     * Holds one entry per user, including the local user, whose entry muteAllRemoteAudio skips by
     * user id.
     */
    @NonNull
    private final List<HiCloudStreamInfo> streamInfos = new ArrayList<>();

    private boolean muteAllRemote = false;
    private boolean isMuteLocalAudioChecked = false;
    private boolean efbNeedCheck = false;
    private boolean cameraSwitching;
    @NonNull
    private final HiCloudAudioManager audioManager;
    @NonNull
    private final HiCloudCameraManager cameraManager;
    private final HiCloudMediaProjectionManager projectionManager;

    @NonNull
    private final PeerConnectionManager peerConnectionManager;

    @NonNull
    private final HiCloudStatistics hiCloudStatistics;

    @Override
    public void publishLocalVideo(String userDefinedInfo) {
        serviceThread.postRunnable(() -> publishLocalVideoInternal(true, userDefinedInfo));
    }


    @Override
    public void unPublishLocalVideo() {
        serviceThread.postRunnableIfNeeded(() -> unPublishLocalVideoInternal(true));
    }

    @Override
    public void updateStreamInfo(String userDefinedInfoMain, String userDefinedInfoSub) {
        serviceThread.postRunnable(() -> {
            Map<String, String> info = new HashMap<>();
            if (userDefinedInfoMain != null) {
                HiCloudStreamParameters parameters = findOrCreateLocalStreamParameter(true);
                updateVideoInfo(info, parameters, userDefinedInfoMain);
            }

            if (userDefinedInfoSub!= null) {
                HiCloudStreamParameters parameters = findOrCreateLocalStreamParameter(false);
                updateVideoInfo(info, parameters, userDefinedInfoSub);
            }

            // Nothing is sent unless at least one entry was added, so passing null for both values
            // sends no update.
            if (info.size() > 0) {
                updateUserDefinedStreamInfo(info);
            }
        });
    }

    /**
     * Never returns null. It returns the first local parameters with the requested main/sub flag,
     * or creates one, marks it local and attaches it to the local user's entry.
     */
    private HiCloudStreamParameters findOrCreateLocalStreamParameter(boolean main) {
        HiCloudStreamInfo localUserInfo = findOrCreateLocalStreamInfo();
        HiCloudStreamParameters param = null;

        for (HiCloudStreamParameters params : localUserInfo.getParameters()) {
            if (params.isMainStream() == main) {
                param = params;
                break;
            }
        }

        if (param == null) {
            param = new HiCloudStreamParameters();
            param.setLocal(true);
            param.setMainStream(main);

            localUserInfo.addParameters(param);
        }

        return param;
    }

    /**
     * The report uses "-1" as the stream id when no local parameters exist or they have no publish
     * id yet, and always uses "-1" as the peer user.
     */
    private void logReportLocalStreamError(boolean isMain, String errType, String errCode, String errDesc) {
        String streamId = "-1";

        HiCloudStreamParameters parameters = findLocalStreamParameters(isMain);
        if (parameters != null) {
            String publishId = parameters.getPublishId();
            if (!TextUtils.isEmpty(publishId)) {
                streamId = publishId;
            }
        }

        logReportError(streamId, "-1", errType, errCode, errDesc, isMain);
    }

    private void logReportError(String streamId, String peerUserId, String errType, String errCode, String errDesc, boolean isMain) {
        hiCloudStatistics.reportError(streamId, peerUserId, errType, errCode, errDesc, isMain);
    }

    private void logReportEvent(String streamId, String peerUserId, String userEvent, long duration, boolean isMain, int layerCount, int layerIndex, Boolean isVideo, Boolean mute) {
        hiCloudStatistics.reportEvent(streamId, peerUserId, userEvent, duration, isMain, layerCount, layerIndex, isVideo, mute);
    }

    @Override
    public void sendMessage(List<String> toUsers, String message) {
        serviceThread.postRunnable(() -> sendMessageTo(toUsers, message));
    }

    @Override
    public void startLocalPreview(@NonNull HiCloudVideoView videoSink) {
        serviceThread.postRunnable(() -> {
            HiCloudLog.startLogging();
            startLocalPreviewInternal(videoSink, true, true);
        });
    }

    @Override
    public void startLocalSubview(HiCloudVideoView videoSink, String streamInfo) {
        serviceThread.postRunnable(() -> {
            // The sub stream is published only if its preview actually started.
            if (startLocalPreviewInternal(videoSink, false, true)) {
                publishLocalVideoInternal(false, streamInfo);
            }
        });
    }

    @Override
    public void stopLocalPreview() {
        serviceThread.postRunnable(() -> {
            stopLocalPreviewInternal(true);
        });
    }


    @Override
    public void stopLocalSubview() {
        // Order: preview is stopped, then the sub stream is unpublished, and the projection
        // manager is released last.
        serviceThread.postRunnable(() -> {
            stopLocalPreviewInternal(false);
            unPublishLocalVideoInternal(false);
            projectionManager.release();
        });
    }

    @Override
    public void startRemoteView(String userId, HiCloudVideoView videoSink, int streamLayerIndex) {
        serviceThread.postRunnable(() -> startRemoteViewInternal(userId, true, videoSink, streamLayerIndex));
    }

    @Override
    public void updateRemoteViewLayer(String userId, int streamLayerIndex) {
        serviceThread.postRunnable(() -> updateRemoteLayerInternal(userId, true, streamLayerIndex));
    }

    @Override
    public void stopRemoteView(String userId) {
        serviceThread.postRunnable(() -> stopRemoteViewInternal(userId, true));
    }

    @Override
    public void stopAllRemoteView() {
        serviceThread.postRunnable(() -> {
            for (HiCloudStreamInfo user : streamInfos) {
                for (HiCloudStreamParameters parameters : user.getParameters()) {
                    stopRemoteViewInternal(user.getUserId(), parameters.isMainStream());
                }
            }
        });
    }

    @Override
    public void closeAndUnSubscribeAllStreams(String userId) {
        // Re-posts itself when called off the service thread; on that thread it runs at once. An
        // unknown user id is ignored.
        if (!serviceThread.isCurrent()) {
            serviceThread.postRunnable(() -> closeAndUnSubscribeAllStreams(userId));
        } else {
            HiCloudLog.d("HiCloudService", "closeAndUnSubscribeAllStreams " + userId);
            HiCloudStreamInfo info = findStreamInfoById(streamInfos, userId);
            if (info == null) {
                return;
            }

            closeUserStreamsInternal(info);
        }
    }

    @Override
    public void muteRemoteVideo(String userId, boolean mute) {
        serviceThread.postRunnable(() -> muteRemoteVideoInternal(userId, mute, true));
    }

    @Override
    public void muteRemoteSubVideo(String userId, boolean mute) {
        serviceThread.postRunnable(() -> muteRemoteVideoInternal(userId, mute, false));
    }

    private void muteRemoteVideoInternal(String userId, boolean mute, boolean isMain) {
        HiCloudLog.d("HiCloudService", "muteRemoteVideoInternal: " + userId + ",mute:" + mute + ",isMain:" + isMain);
        HiCloudStreamParameters parameter = findUserStreamParameters(userId, isMain);
        // Only remote streams can be muted here; local parameters are rejected.
        if (parameter == null || parameter.isLocal()) {
            HiCloudLog.w("HiCloudService", "muteRemoteVideoInternal wrong parameters: " + userId + ",mute:" + mute + ",isMain:" + isMain);
            return;
        }

        // A mute request for a stream whose video has not started is dropped and not remembered.
        if (!parameter.isVideoStarted()) {
            HiCloudLog.w("HiCloudService", "muteRemoteVideoInternal wrong state, isVideoStarted:" +
                    parameter.isVideoStarted() + ",mute:" + mute);
            return;
        }

        // The publisher's own video mute wins, so a request to unmute cannot show video that the
        // remote side has muted; only a local mute can be added on top.
        mute |= parameter.isVideoMute();
        peerConnectionManager.muteRemoteVideo(parameter.getLabel(), mute);
        peerConnectionManager.muteVideoPreview(parameter.getLabel(), mute);
        updateRemoteStreamVideoAttributes(parameter, mute);

        // The stored preview mute is the effective value, including the publisher's own mute.
        parameter.setVideoPreviewMute(mute);
    }

    @Override
    public void muteLocalView(boolean mute) {
        HiCloudLog.d("HiCloudService", "muteLocalView, mute:" + mute);
        serviceThread.postRunnable(() -> {
            HiCloudStreamParameters parameters = findLocalStreamParameters(true);
            // Does nothing when there is no main local stream, it is not previewed, or the state
            // is unchanged, so no duplicate status report is sent.
            if (parameters == null || !parameters.isVideoPreviewed() || parameters.isVideoPreviewMute() == mute) {
                return;
            }
            peerConnectionManager.muteVideoPreview(parameters.getLabel(), mute);
            reportLocalVideoStatus(parameters.isMainStream(), !mute);

            parameters.setVideoPreviewMute(mute);
        });
    }

    @Override
    public void muteLocalVideoStream(boolean mute) {
        serviceThread.postRunnable(() -> {
            HiCloudStreamParameters parameters = findLocalStreamParameters(true);
            // Muting requires a published local video; otherwise a warning is reported to the
            // caller.
            if (parameters == null || !parameters.isVideoStarted()) {
                HiCloudLog.d("HiCloudService", "invalid muteLocalVideoStream");
                reportWarning(HiCloudRTCCode.HiCloudRTCWarningCode.WARNING_INVALID_OPERATION_NO_LOCAL_STREAM,
                        "please call publishLocalVideo first");
                return;
            }

            parameters.setLocalVideoMuteStatus(mute);
            String streamId = parameters.getLabel();

            HiCloudLog.d("HiCloudService", "muteLocalVideoStream, streamId:" + streamId + ",mute:" + mute);
            // WebRTC API notify
            peerConnectionManager.muteLocalVideo(streamId, mute);
            // HiCloudRTC SDK notify
            updateVideoAttributeInternal(parameters, streamId, mute);
        });
    }

    @Override
    public void setLocalViewFillMode(HiCloudRTCBase.VideoFillMode fillMode) {
        serviceThread.postRunnable(() -> {
            // The fill mode is stored in the parameters even when no preview exists yet, since the
            // parameters are created on demand.
            HiCloudStreamParameters parameters = findOrCreateLocalStreamParameter(true);
            parameters.setDisplayMode(fillMode);

            peerConnectionManager.setLocalViewMode(true, fillMode);
        });
    }

    @Override
    public void setLocalSubViewFillMode(HiCloudRTCBase.VideoFillMode fillMode) {
        serviceThread.postRunnable(() -> {
            HiCloudStreamParameters parameters = findOrCreateLocalStreamParameter(false);
            parameters.setDisplayMode(fillMode);

            peerConnectionManager.setLocalViewMode(false, fillMode);
        });
    }

    @Override
    public void setRemoteViewFillMode(String userId, HiCloudRTCBase.VideoFillMode fillMode) {
        serviceThread.postRunnable(() -> setRemoteViewFillModeInternal(userId, true, fillMode));
    }

    /**
     * Applies the clarity mode to the main stream only.
     */
    @Override
    public void setVideoOption(int videoMode) {
        setVideoClarityMode(videoMode, true);
    }

    @Override
    public void setVideoEncoderMirror(boolean mirror) {
    }

    @Override
    public void setLocalViewMirror(boolean mirror) {
        serviceThread.postRunnable(() -> {
            HiCloudStreamParameters parameters = findOrCreateLocalStreamParameter(true);
            parameters.setRenderMirror(mirror);

            // while a camera capturer is switching, the mirror is not applied to the view
            if (!(cameraManager.getCapture(true) instanceof CameraCapturer) || !cameraSwitching) {
                peerConnectionManager.setLocalViewMirror(true, mirror);
            }
        });
    }

    @Override
    public void startLocalAudio() {
        serviceThread.postRunnable(() -> startLocalAudioInternal(true));
    }

    @Override
    public void stopLocalAudio() {
        stopLocalAudioInternal(true);
    }

    @Override
    public void muteLocalAudio(boolean mute, boolean notifyServer) {
        // When called on the service thread the mute is applied synchronously, so callers on that
        // thread see the new state right away.
        if (!serviceThread.isCurrent()) {
            serviceThread.postRunnable(() -> muteLocalAudio(mute, notifyServer));
        } else {
            muteLocalAudioInternal(mute, true, notifyServer);
        }
    }

    @Override
    public void muteLocalSubAudio(boolean mute) {
        if (!serviceThread.isCurrent()) {
            serviceThread.postRunnable(() -> muteLocalSubAudio(mute));
        } else {
            muteLocalAudioInternal(mute, false, true);
        }
    }

    // for remote stream
    @Override
    public void startRemoteAudio(String userId) {
        if (!serviceThread.isCurrent()) {
            serviceThread.postRunnable(() -> startRemoteAudioInternal(userId, true));
        } else {
            startRemoteAudioInternal(userId, true);
        }
    }

    @Override
    public void stopRemoteAudio(String userId) {
        if (!serviceThread.isCurrent()) {
            serviceThread.postRunnable(() -> stopRemoteAudioInternal(userId, true));
        } else {
            stopRemoteAudioInternal(userId, true);
        }
    }

    @Override
    public void startRemoteSubAudio(String userId) {
        if (!serviceThread.isCurrent()) {
            serviceThread.postRunnable(() -> startRemoteAudioInternal(userId, false));
        } else {
            startRemoteAudioInternal(userId, false);
        }
    }

    @Override
    public void stopRemoteSubAudio(String userId) {
        if (!serviceThread.isCurrent()) {
            serviceThread.postRunnable(() -> stopRemoteAudioInternal(userId, false));
        } else {
            stopRemoteAudioInternal(userId, false);
        }
    }

    private void muteLocalAudioInternal(boolean mute, boolean isMain, boolean notifyServer) {
        HiCloudLog.d("HiCloudService", "muteLocalAudioInternal:" + mute + ",isMain:" + isMain);
        HiCloudStreamParameters parameters = findLocalStreamParameters(isMain);
        if (parameters == null) {
            HiCloudLog.w("HiCloudService", "muteLocalAudioInternal: remote stream not found");

            return;
        }

        if (!parameters.isAudioStarted()) {
            HiCloudLog.w("HiCloudService", "muteLocalAudioInternal: local audio not started");

            return;
        }

        // A repeated request with the same state returns here, so the server is not notified twice
        // and the echo-control state is not reset again.
        if (parameters.getLocalAudioMuteStatus() == mute) {
            HiCloudLog.d("HiCloudService", "muteLocalAudioInternal: already muted:" + mute);

            return;
        }

        parameters.setLocalAudioMuteStatus(mute);
        String streamId = parameters.getLabel();

        // The second argument is true for the sub stream, so the main and sub microphones are
        // muted separately.
        peerConnectionManager.setMicMute(mute, !isMain);
        peerConnectionManager.muteLocalAudio(streamId, mute);

        if (notifyServer) {
            reportLocalAudioStatus(isMain, !mute);
            updateAudioAttributeInternal(parameters, streamId, mute);
        }

        // Speaking state and echo-control handling only apply to the main stream; muting the sub
        // stream leaves them untouched.
        if (isMain) {
            // clean speaking state when mute local audio
            if (mute) {
                clearInspired(getLocalUserId());
            }

            boolean efbEnable = HiCloudConfiguration.sharedInstance().getBooleanParameter("a_efb");
            if (efbEnable) {
                if (mute) {
                    HiCloudLog.d("HiCloudService", "reset efb control state");
                    efbNeedCheck = false;
                    peerConnectionManager.resetEfbControlState();
                    isMuteLocalAudioChecked = false;
                } else {
                    HiCloudLog.d("HiCloudService", "resume efb check");
                    peerConnectionManager.resetEfbControlState();
                    // After an unmute the echo check is re-armed 100 ms later rather than at once.
                    // On mute it is switched off immediately; both paths reset the control state
                    // first.
                    serviceThread.postRunnableDelayed(() -> {
                        isMuteLocalAudioChecked = false;
                        efbNeedCheck = true;
                    }, 100);
                }
            }
        }

        HiCloudLog.d("HiCloudService", "muteLocalAudioInternal streamId:" + streamId + " done");
    }

    private void changeAudioMode() {
        int mode = HiCloudConfiguration.sharedInstance().getIntegerParameter("a_pst");
        audioManager.changeMode(mode);
    }

    private void startRemoteAudioInternal(String userId, boolean isMain) {
        HiCloudLog.d("HiCloudService", "startRemoteAudioInternal:" + userId + ",isMain:" + isMain);

        HiCloudStreamParameters parameters = findUserStreamParameters(userId, isMain);
        if (parameters == null) {
            HiCloudLog.w("HiCloudService", "startRemoteAudioInternal: remote stream not found");
            return;
        }

        // A publisher-muted stream is never started, and the request is not remembered.
        if (parameters.isAudioMute()) {
            // check if user audio muted
            HiCloudLog.w("HiCloudService", "startRemoteAudioInternal: remote is mute");
            return;
        }

        if (parameters.isAudioStarted()) {
            HiCloudLog.w("HiCloudService", "startRemoteAudioInternal: remote stream already started");
            return;
        }

        // This check comes after the other refusals, so a stream blocked only by the global mute
        // stays stopped until muteAllRemoteAudio(false) starts it.
        if (muteAllRemote) {
            HiCloudLog.d("HiCloudService", "startRemoteAudioInternal: all remote streams muted");
            return;
        }

        // The audio mode (config key "a_pst") and the playback device are applied before the
        // stream is marked started and before playback begins, on every remote start.
        changeAudioMode();
        audioManager.applyPlaybackDevice();

        parameters.setAudioStarted(true);
        // Starting audio clears the local mute flag, and stopping it sets the flag again, so a
        // later start never begins muted.
        parameters.setLocalAudioMuteStatus(false);

        updateRemoteStreamAudioAttributes(parameters, false);

        peerConnectionManager.startRemoteAudio(userId, isMain, parameters.getLabel());
    }

    private void stopRemoteAudioInternal(String userId, boolean isMain) {
        HiCloudLog.d("HiCloudService", "stopRemoteAudioInternal:" + userId + ",isMain:" + isMain);
        HiCloudStreamParameters parameters = findUserStreamParameters(userId, isMain);
        // Local parameters are rejected so this cannot stop local audio.
        if (parameters == null || parameters.isLocal()) {
            HiCloudLog.w("HiCloudService", "stopRemoteAudioInternal invalid stream for " + userId
                    + ",isMain:" + isMain);
            return;
        }

        if (!parameters.isAudioStarted()) {
            HiCloudLog.w("HiCloudService", "stopRemoteAudioInternal already stopped");
            return;
        }

        parameters.setAudioStarted(false);
        parameters.setLocalAudioMuteStatus(true);

        peerConnectionManager.stopRemoteAudio(parameters.getLabel());
        // if not started video too, no subscribe
        if (parameters.isVideoStarted()) {
            updateRemoteStreamAudioAttributes(parameters, true);
        } else {
            unSubscribe(parameters);
        }
    }

    @Override
    public void muteRemoteAudio(String userId, boolean mute) {
        muteRemoteAudio(userId, mute, true);
    }

    @Override
    public void muteRemoteSubAudio(String userId, boolean mute) {
        muteRemoteAudio(userId, mute, false);
    }

    private void muteRemoteAudio(String userId, boolean mute, boolean isMain) {
        if (!serviceThread.isCurrent()) {
            serviceThread.postRunnable(() -> muteRemoteAudio(userId, mute, isMain));
            return;
        }
        HiCloudLog.d("HiCloudService", "muteRemoteAudio userId:" + userId + ",mute:" + mute
                + ",isMain:" + isMain);
        HiCloudStreamParameters parameters = findUserStreamParameters(userId, isMain);
        if (parameters == null) {
            return;
        }

        if (!parameters.isAudioStarted()) {
            return;
        }

        // The effective mute is the OR of this request, the global remote mute and the publisher's
        // own audio mute, so unmuting one user while everything is muted has no audible effect.
        boolean realMute = mute || muteAllRemote || parameters.isAudioMute();
        peerConnectionManager.muteRemoteAudio(parameters.getLabel(), realMute);
        updateRemoteStreamAudioAttributes(parameters, realMute);
    }

    @Override
    public void muteAllRemoteAudio(boolean mute) {
        serviceThread.postRunnable(() -> {
            HiCloudLog.d("HiCloudService", "muteAllRemoteAudio:" + mute);
            // Before entering the room the call is a no-op and the global flag is not changed.
            if (!isRoomEntered()) {
                return;
            }

            // The flag is stored before the loop on purpose: muteRemoteAudio reads it when
            // computing the effective mute, and startRemoteAudioInternal refuses to start while it
            // is true, so unmuting all would start nothing if this came later.
            muteAllRemote = mute;

            for (HiCloudStreamInfo info : streamInfos) {
                // skip state change for local user
                if (TextUtils.equals(info.getUserId(), getLocalUserId())) {
                    continue;
                }

                // Streams muted by their publisher are skipped. Started streams are muted or
                // unmuted in place, and streams that never started are only started when unmuting.
                for (HiCloudStreamParameters parameters : info.getParameters()) {
                    if (parameters.isAudioMute()) {
                        continue;
                    }

                    if (parameters.isAudioStarted()) {
                        muteRemoteAudio(info.getUserId(), mute, parameters.isMainStream());
                    } else if (!mute) {
                        startRemoteAudioInternal(info.getUserId(), parameters.isMainStream());
                    }
                }
            }
        });
    }

    @Override
    public void enableLocalAudioDetect(boolean enable) {
        serviceThread.postRunnable(() -> {
            HiCloudLog.d("HiCloudService", "enableLocalAudioDetect:" + enable);
            // Audio detection needs an entered room; otherwise only a warning is reported.
            if (!isRoomEntered()) {
                reportWarning(HiCloudRTCCode.HiCloudRTCWarningCode.WARNING_ROOM_DISCONNECT,
                        "please enter room before start local audio detect!");
                return;
            }

            if (enable) {
                peerConnectionManager.openMicrophone(false);
            } else {
                peerConnectionManager.closeMicrophone(false);
            }
        });
    }

    @Override
    public void startRemoteSubStreamView(String userId, HiCloudVideoView videoSink) {
        serviceThread.postRunnable(() -> startRemoteViewInternal(userId, false, videoSink, 0));
    }

    @Override
    public void stopRemoteSubStreamView(String userId) {
        serviceThread.postRunnable(() -> stopRemoteViewInternal(userId, false));
    }

    @Override
    public void setRemoteSubStreamViewFillMode(String userId, HiCloudRTCBase.VideoFillMode fillMode) {
        serviceThread.postRunnable(() -> setRemoteViewFillModeInternal(userId, false, fillMode));
    }

    @Override
    public HiCloudRTCBase.IDeviceCollection getCameraDevicesList() {
        return cameraManager;
    }

    @Override
    public void setCurrentCameraDeviceId(String deviceId) {
        serviceThread.postRunnable(() -> {
            // An empty id is reported as an unsupported parameter, not treated as camera 0.
            if (TextUtils.isEmpty(deviceId)) {
                reportError(HiCloudRTCCode.HiCloudRTCErrorCode.ERR_UNSUPPORTED_PARAM, "no camera id to switch");
                return;
            }

            try {
                // The device id must be a decimal index into the camera list. With 2 cameras, "0"
                // and "1" switch, "2" or "-1" report a bad id, and a non-numeric string reports
                // the parse error.
                int id = Integer.parseInt(deviceId);
                if (id >= 0 && id < cameraManager.getCount()) {
                    int currentCameraId = cameraManager.getCurrentCameraId();
                    HiCloudLog.d("HiCloudService", "switch camera:" + currentCameraId + " -> " + id);
                    switchCameraInternal(id);
                } else {
                    reportError(HiCloudRTCCode.HiCloudRTCErrorCode.ERR_UNSUPPORTED_PARAM, "bad camera deviceId");
                }
            } catch (NumberFormatException e) {
                reportError(HiCloudRTCCode.HiCloudRTCErrorCode.ERR_UNSUPPORTED_PARAM, "please get camera " +
                        "deviceId from IHiCloudRTCDeviceCollection");
            }
        });
    }

    @Override
    public String getCurrentCameraDeviceId() {
        // Returns the same decimal index form that setCurrentCameraDeviceId accepts.
        return String.valueOf(cameraManager.getCurrentCameraId());
    }

    @Override
    public HiCloudRTCBase.IDeviceCollection getMicDevicesList() {
        return null;
    }

    @Override
    @Deprecated
    public void setCurrentMicDeviceID(String deviceId) {
    }

}
