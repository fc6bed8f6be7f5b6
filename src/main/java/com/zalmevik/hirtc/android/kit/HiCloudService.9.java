package com.zalmevik.hirtc.android.kit;
import android.Manifest;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.zalmevik.configuration.ChangeCallback;
import com.zalmevik.hirtc.android.kit.engine.HiCloudRTCBase;
import com.zalmevik.hirtc.android.kit.engine.HiCloudRTCCode;
import com.zalmevik.hirtc.android.kit.engine.HiCloudRTCEventHandler;
import com.zalmevik.hirtc.android.kit.engine.IHiCloudRTCEngine;
import com.zalmevik.hirtc.android.kit.engine.audio.AudioRecordErrorCallback;
import com.zalmevik.hirtc.android.kit.engine.audio.AudioRecordStartErrorCode;
import com.zalmevik.hirtc.android.kit.engine.audio.AudioRecordStateCallback;
import com.zalmevik.hirtc.android.kit.engine.audio.AudioTrackErrorCallback;
import com.zalmevik.hirtc.android.kit.engine.audio.AudioTrackStartErrorCode;
import com.zalmevik.hirtc.android.kit.engine.camera.CameraEventsHandler;
import com.zalmevik.hirtc.android.kit.engine.device.HiCloudAudioManager;
import com.zalmevik.hirtc.android.kit.engine.device.HiCloudCameraManager;
import com.zalmevik.hirtc.android.kit.engine.device.HiCloudMediaProjectionManager;
import com.zalmevik.hirtc.android.kit.engine.device.HiCloudNetworkMonitor;
import com.zalmevik.hirtc.android.kit.engine.device.HiCloudUsbDevice;
import com.zalmevik.hirtc.android.kit.utils.PermissionUtil;
import com.zalmevik.logreport.LogReportConst;
import com.zalmevik.room.HiCloudRoomCallback;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HiCloudService extends IHiCloudRTCEngine implements HiCloudRoomCallback, SignalingEvents, BaseStreamEvents, HiCloudNetworkMonitor.NetworkCallBack, HiCloudStatistics.StatisticsHook, ChangeCallback, AudioRecordErrorCallback, AudioTrackErrorCallback, AudioRecordStateCallback, HiCloudUsbDevice.UsbChangedCallback, CameraEventsHandler, PeerConnectionManager.IHiCloudRTCAudioVolumeCallback, Runnable {

    private boolean isMuteLocalAudioChecked = false;
    @NonNull
    private final HiCloudThreadHelper serviceThread;


    //device:camera mic...
    @NonNull
    private final HiCloudAudioManager audioManager;
    @NonNull
    private final HiCloudCameraManager cameraManager;

    private final HiCloudMediaProjectionManager projectionManager;
    @NonNull
    private final PeerConnectionManager peerConnectionManager;


    // state variable used for efb control.
    private boolean efbCheckStarted = false;
    private int checkEfbControlInterval;
    private boolean efbNeedCheck = false;

    // state variables used for audio volTab report
    private final HashMap<String, AudioInspireInfo> audioInspireInfoMap = new HashMap<>();


    private final LocalAudioInfo localUserAudioInfo = new LocalAudioInfo();


    private HiCloudRTCEventHandler eventHandler;


    boolean enableNotifyLocalUserSpeaking = true;

    /**
     * Resets the user's inspire timers and sends an empty volume list, so listeners drop the
     * current inspired speaker.
     */
    private void clearInspired(String userId) {
        AudioInspireInfo audioInfo = audioInspireInfoMap.get(userId);
        if (null != audioInfo && audioInfo.isInspired) {
            audioInfo.isInspired = false;
            audioInfo.audioMuteTime = 0;
            audioInfo.audioContinueTime = 0;
            reportUserVolume(new ArrayList<>(), 0, "");
        }
    }

    private void reportUserVolume(List<HiCloudRTCBase.AudioVolumeInfo> list, int totalVolume, String inspiredUserId) {
        // The field is read once, so the null check and the call use the same handler even if it
        // is replaced concurrently.
        HiCloudRTCEventHandler eventHandler = this.eventHandler;
        if (eventHandler != null) {
            eventHandler.onUserAudioVolume(list, totalVolume, inspiredUserId);
        }
    }

    /**
     * Raises onLocalUserSpeaking when the mic is muted but sustained voice keeps arriving. Only 2-
     * or 4-byte samples are measured; any other width returns before the timestamps are touched.
     * Unmuting resets every timer and re-arms the notification.
     */
    private void notifyLocalUserSpeaking(byte[] inputBuf, int len, int bytesNumPerSampleAtCardinality) {
        final int[] AUDIO_LEVELS_8bit = new int[]{0, 1, 2, 3, 4, 4, 5, 5, 5, 5, 6, 6, 6, 6, 6, 7, 7, 7, 7, 8, 8, 8, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9,
                9};

        int audioLevel = 0;
        int volume = 0;
        HiCloudStreamParameters localParam = findLocalStreamParameters(true);
        if (localParam == null) return;
        boolean muteLocalAudio = localParam.getLocalAudioMuteStatus();
        if (!muteLocalAudio) {
            localUserAudioInfo.audioMuteStartTime = 0;
            localUserAudioInfo.audioUpdateTime = 0;
            localUserAudioInfo.audioSpeakStartTime = 0;
            localUserAudioInfo.audioSpeakingTime = 0;
            enableNotifyLocalUserSpeaking = true;
        } else {
            if (bytesNumPerSampleAtCardinality == 2) {
                audioLevel = (int) (Utils.maxAbsValueW16(inputBuf, len));
            } else if (bytesNumPerSampleAtCardinality == 4) {
                audioLevel = (int) (Utils.maxAbsValueW32(inputBuf, len));
            } else {
                return;
            }
            // audioLevel / 1000 is integer division, so floor has no effect. The index is clamped
            // to the table's 33 entries (0..32). For example, 5500 gives index 5, which maps to 4
            // and a volume of 40; anything at or above 32000 maps to 9, a volume of 90.
            int idx = (int) (Math.floor(audioLevel / 1000));
            if (idx >= AUDIO_LEVELS_8bit.length) {
                idx = AUDIO_LEVELS_8bit.length - 1;
            } else if (idx < 0) {
                idx = 0;
            }

            // Below 1000 the table is skipped and the level is scaled directly. For example, 800
            // gives a volume of 8, which stays under the speaking threshold of 10.
            if (idx < 1) {
                volume = (int) (Math.floor(audioLevel / 100));
            } else {
                volume = AUDIO_LEVELS_8bit[idx] * 10;
            }
        }
        long now = SystemClock.uptimeMillis();
        localUserAudioInfo.audioUpdateTime = now;


        // Detect the local user talking while the mic is muted
        if (muteLocalAudio && enableNotifyLocalUserSpeaking) {
            if (volume > 10) {
                if (localUserAudioInfo.audioSpeakStartTime == 0) {
                    localUserAudioInfo.audioSpeakStartTime = now;
                }
                localUserAudioInfo.audioSpeakingTime = now;
                localUserAudioInfo.audioMuteStartTime = 0;
            } else {
                if (localUserAudioInfo.audioMuteStartTime == 0) {
                    localUserAudioInfo.audioMuteStartTime = now;
                }

                // A quiet gap longer than 1500 ms discards the speaking window. Shorter gaps keep
                // extending audioSpeakingTime once speech has started, so brief pauses still count
                // toward the 2000 ms.
                if (now - localUserAudioInfo.audioMuteStartTime > 1500L) {
                    localUserAudioInfo.audioMuteStartTime = 0;
                    localUserAudioInfo.audioSpeakStartTime = 0;
                    localUserAudioInfo.audioSpeakingTime = 0;
                } else if (localUserAudioInfo.audioSpeakStartTime > 0) {
                    localUserAudioInfo.audioSpeakingTime = now;
                }
            }
            // Fires once, after more than 2000 ms of speech measured from the first loud frame.
            // Clearing the flag suppresses repeats until the mic is unmuted. With no handler the
            // flag stays set and the check repeats on every frame.
            if ((localUserAudioInfo.audioSpeakingTime - localUserAudioInfo.audioSpeakStartTime) > 2000L
                    && eventHandler != null) {
                enableNotifyLocalUserSpeaking = false;
                HiCloudLog.d("HiCloudService", "local user is speaking when the mic muted");
                eventHandler.onLocalUserSpeaking();
            }
        }


    }


    private void localMediaStart(@NonNull HiCloudStreamParameters param) {
        HiCloudLog.d("HiCloudService", "localMediaStart:label:" + param.getLabel() + ",streamId:" + param.getPublishId() + ", isMain:" + param.isMainStream());
        // A stream with no publish id, or one whose signaling is disconnecting, is (re)published.
        // That only happens when at least one track is unmuted and needConnecting agrees.
        // Otherwise the live stream just gets its mute attributes updated.
        if (TextUtils.isEmpty(param.getPublishId()) || param.getSigState() == HiCloudStreamState.Sig.DISCONNECTING) {
            boolean muteVideo = param.getLocalVideoMuteStatus();
            boolean muteAudio = param.getLocalAudioMuteStatus();
            if ((!muteVideo || !muteAudio) && needConnecting(param)) {  // at least one of audio or video is unmuted
                startPublish(param);
            }
        } else {
            boolean muteVideo = param.getLocalVideoMuteStatus();
            boolean muteAudio = param.getLocalAudioMuteStatus();
            updateStreamAttributes(param, muteAudio, muteVideo, true);
        }
    }

    private void localMediaStop(@NonNull HiCloudStreamParameters param) {
        String label = param.getLabel();
        HiCloudLog.d("HiCloudService", "localMediaStop:label:" + label + ",streamId:" + param.getPublishId() + ", isMain:" + param.isMainStream());
        // While either track is still started, only the attributes change. The stream is
        // unpublished once both are stopped.
        if (param.isAudioStarted() || param.isVideoStarted()) {
            boolean muteVideo = param.getLocalVideoMuteStatus();
            boolean muteAudio = param.getLocalAudioMuteStatus();
            updateStreamAttributes(param, muteAudio, muteVideo, true);
        } else {
            unPublish(label);
        }
    }

    private boolean cameraSwitching;

    public void setCameraSwitching(boolean switching) {
        HiCloudLog.d("HiCloudService", "setCameraSwitching " + switching);
        cameraSwitching = switching;
    }

    private void processCameraError(String errorDescription) {
        // Runs on the service thread in this order: notify the device change, report the error,
        // then stop the preview and unpublish the local main video.
        serviceThread.postRunnable(() -> {
            HiCloudRTCEventHandler eventHandler = this.eventHandler;
            if (eventHandler != null) {
                eventHandler.onDeviceChange(null, HiCloudRTCBase.DeviceType.Camera, HiCloudRTCBase.DeviceState.Disconnect);
            }

            logReportLocalStreamError(true, "2", LogReportConst.ErrorCode.CAPTURER.key(), errorDescription);

            stopLocalPreviewInternal(true);
            unPublishLocalVideoInternal(true);
        });
    }


    @Override
    public void onCameraError(String errorDescription) {
        HiCloudLog.e("HiCloudService", "onCameraError:" + errorDescription);
        processCameraError(errorDescription);
    }

    @Override
    public void onCameraDisconnected() {
        HiCloudLog.e("HiCloudService", "onCameraDisconnected");
        processCameraError("disconnected");
    }

    @Override
    public void onCameraFreezed(String errorDescription) {

    }

    @Override
    public void onCameraOpening(String cameraName) {
        HiCloudLog.d("HiCloudService", "onCameraOpening" + cameraName);
    }

    @Override
    public void onFirstFrameAvailable() {
        HiCloudLog.i("HiCloudService", "onFirstFrameAvailable");
        // After a camera switch the mirror is reapplied only once the new camera delivers a frame.
        // The flag is cleared here so later frames skip this.
        serviceThread.postRunnable(() -> {
            if (cameraSwitching) {
                cameraSwitching = false;
                HiCloudStreamParameters param = findLocalStreamParameters(true);
                if (param != null) {
                    peerConnectionManager.setLocalViewMirror(true, param.isRenderMirror());
                } else {
                    HiCloudLog.e("HiCloudService", "onFirstFrameAvailable Unable to find streamParameters");
                }
            }
            HiCloudLog.d("HiCloudService", "onFirstFrameAvailable done");
        });
    }

    @Override
    public void onCameraClosed() {
        HiCloudLog.i("HiCloudService", "onCameraClosed");
        // Called on the camera callback's thread, not posted to the service thread.
        HiCloudRTCEventHandler eventHandler = this.eventHandler;
        if (eventHandler != null) {
            eventHandler.onDeviceChange(null, HiCloudRTCBase.DeviceType.Camera, HiCloudRTCBase.DeviceState.Close);
        }
    }

    @Override
    public void onWebRtcAudioRecordInitError(boolean isMainStream, String errorMessage) {
        // Callbacks arrive on audio threads; re-posting keeps the handling on the service thread.
        if (!serviceThread.isCurrent()) {
            serviceThread.postRunnable(() -> onWebRtcAudioRecordInitError(isMainStream, errorMessage));
            return;
        }

        HiCloudLog.e("HiCloudService", "onWebRtcAudioRecordInitError: " + errorMessage);
        String description = "unauthorized";
        // A failure despite permission (main stream) or an enabled projection (sub stream) is
        // treated as the device being occupied. Otherwise it is reported as unauthorized.
        if ((isMainStream && PermissionUtil.hasPermission(Manifest.permission.RECORD_AUDIO))
                || (!isMainStream && projectionManager.enabled())) {
            reportError(HiCloudRTCCode.HiCloudRTCErrorCode.ERR_MIC_OCCUPY, errorMessage);
            description = "occupy";
        } else {
            reportError(HiCloudRTCCode.HiCloudRTCErrorCode.ERR_MIC_NOT_AUTHORIZED, errorMessage);
        }

        logReportLocalStreamError(isMainStream, "1", LogReportConst.ErrorCode.CAPTURER.key(), description);
    }

    @Override
    public void onWebRtcAudioRecordStartError(boolean isMainStream, AudioRecordStartErrorCode errorCode, String errorMessage) {
        if (!serviceThread.isCurrent()) {
            serviceThread.postRunnable(() -> onWebRtcAudioRecordStartError(isMainStream, errorCode, errorMessage));
            return;
        }

        HiCloudLog.e("HiCloudService", "onWebRtcAudioRecordStartError: " + errorCode + ". " + errorMessage);
        reportError(HiCloudRTCCode.HiCloudRTCErrorCode.ERR_MIC_START_FAIL, errorMessage);

        logReportLocalStreamError(isMainStream, "1", LogReportConst.ErrorCode.CAPTURER.key(), "start fail");
    }

    @Override
    public void onWebRtcAudioRecordError(boolean isMainStream, String errorMessage) {
        if (!serviceThread.isCurrent()) {
            serviceThread.postRunnable(() -> onWebRtcAudioRecordError(isMainStream, errorMessage));
            return;
        }

        HiCloudLog.e("HiCloudService", "onWebRtcAudioRecordError: " + errorMessage);
        reportError(HiCloudRTCCode.HiCloudRTCErrorCode.ERR_MIC_READ_FAIL, errorMessage);

        // A read failure stops that stream's local audio after the error is reported.
        stopLocalAudioInternal(isMainStream);
        logReportLocalStreamError(isMainStream, "1", LogReportConst.ErrorCode.CAPTURER.key(), "read fail");
    }

    @Override
    public void onWebRtcAudioTrackInitError(String errorMessage) {
        // Speaker errors are always posted, even when already on the service thread.
        serviceThread.postRunnable(
                () -> reportError(HiCloudRTCCode.HiCloudRTCErrorCode.ERR_SPEAKER_START_FAIL, errorMessage));
    }

    @Override
    public void onWebRtcAudioTrackStartError(AudioTrackStartErrorCode errorCode, String errorMessage) {
        serviceThread.postRunnable(() -> {
            HiCloudLog.e("HiCloudService", "onWebRtcAudioTrackStartError: " + errorCode
                    + ". " + errorMessage);
            reportError(HiCloudRTCCode.HiCloudRTCErrorCode.ERR_SPEAKER_START_FAIL, errorMessage);
        });
    }

    @Override
    public void onWebRtcAudioTrackError(String errorMessage) {
        serviceThread.postRunnable(() -> reportError(HiCloudRTCCode.HiCloudRTCErrorCode.ERR_SPEAKER_PLAY_FAIL, errorMessage));
    }


    /**
     * Self-rescheduling loop on the service thread. Clearing efbCheckStarted ends it at the next
     * tick, which also resets isMuteLocalAudioChecked. Howling is reported at most once per
     * started cycle.
     */
    private void checkEfbControl() {

        if (!efbCheckStarted) {
            isMuteLocalAudioChecked = false;
            return;
        }
        if (isRoomEntered() && efbNeedCheck) {
            boolean howling = peerConnectionManager.getEfbControlResult();

            if (howling && !isMuteLocalAudioChecked) {
                HiCloudLog.e("HiCloudService", "mute localaudio for efb control");
                HiCloudRTCEventHandler eventHandler = this.eventHandler;
                if (eventHandler != null) {
                    eventHandler.onAudioHowling();
                }
                isMuteLocalAudioChecked = true;
            }
        }
        // Begin next check
        serviceThread.postRunnableDelayed(this::checkEfbControl, checkEfbControlInterval);
    }

    // Starts the periodic efb control check with the given interval
    private void startCheckEfbControl(int intervalMs) {
        // A second start while running, or a non-positive interval, is ignored. The interval is
        // only taken from the first start.
        if (efbCheckStarted || intervalMs <= 0) {
            return;
        }
        checkEfbControlInterval = intervalMs;
        isMuteLocalAudioChecked = false;
        efbCheckStarted = true;
        efbNeedCheck = true;
        serviceThread.postRunnable(this::checkEfbControl);
    }

    /**
     * Only clears the flag. A tick already posted still runs once and then stops without
     * rescheduling.
     */
    private void stopCheckEfbControl() {
        efbCheckStarted = false;
        HiCloudLog.d("HiCloudService", "stopCheckEfbControl done");
    }

    @Override
    public void startRecorder(String streamId, boolean isMainStream, String recordPath, int quality) {
        serviceThread.postRunnable(() -> {
            HiCloudLog.d("HiCloudService", "startRecorder:" + streamId + ",mainStream:" + isMainStream + ",recordPath:" + recordPath + ",quality:" + quality);
            HiCloudStreamParameters param = findUserStreamParameters(streamId, isMainStream);
            // An empty path or a missing stream reports one error; the log tells which case it
            // was.
            if (TextUtils.isEmpty(recordPath) || param == null) {
                reportError(HiCloudRTCCode.HiCloudRTCErrorCode.ERR_STREAM_RECORDING_START_FAILED, "bad parameters");
                if (param == null) {
                    HiCloudLog.w("HiCloudService", "no" + (isMainStream ? " main " : " sub ") + "stream for " + streamId + " to record");
                } else {
                    HiCloudLog.w("HiCloudService", "no available path to record stream");
                }
                return;
            }

            peerConnectionManager.startRecorder(param.getLabel(), recordPath, quality);
        });
    }

    @Override
    public void stopRecorder(String streamId, boolean isMainStream) {
        serviceThread.postRunnable(() -> {
            HiCloudLog.d("HiCloudService", "stopRecorder:" + streamId + ",mainStream:" + isMainStream);
            HiCloudStreamParameters param = findUserStreamParameters(streamId, isMainStream);
            if (param != null) {
                peerConnectionManager.stopRecorder(param.getLabel());
            }
        });
    }


    @Override
    public void startLocalSubAudio() {
        HiCloudLog.d("HiCloudService", "startLocalSubAudio");
        serviceThread.postRunnable(() -> startLocalAudioInternal(false));
    }

    @Override
    public void stopLocalSubAudio() {
        // Not posted here; stopLocalAudioInternal moves itself onto the service thread.
        stopLocalAudioInternal(false);
    }

    private void startLocalAudioInternal(boolean isMainStream) {
        if (!serviceThread.isCurrent()) {
            serviceThread.postRunnable(() -> startLocalAudioInternal(isMainStream));
            return;
        }
        HiCloudLog.d("HiCloudService", "startLocalAudioInternal:" + (isMainStream ? "main" : "sub"));
        // Checks run in order: room entered, mic permission, publish right, already started. Each
        // failure returns before any state changes.
        if (isRoomIdle()) {
            reportWarning(HiCloudRTCCode.HiCloudRTCWarningCode.WARNING_ROOM_DISCONNECT, "please enter room before start local audio!");
            return;
        }
        // The permission is only required for the main stream when it is not fed by a customized
        // audio source.
        if (isMainStream && !peerConnectionManager.isCustomizedAudioSource(isMainStream) &&
                !PermissionUtil.hasPermission(Manifest.permission.RECORD_AUDIO)) {
            reportError(HiCloudRTCCode.HiCloudRTCErrorCode.ERR_MIC_NOT_AUTHORIZED, "please apply audio recording right first!");
            return;
        }
        if (!hasPublishRight()) {
            reportError(HiCloudRTCCode.HiCloudRTCErrorCode.ERR_ROLE_UNAUTHORIZED, "no right to start audio for viewer");
            // A viewer is told audio is off as well as getting the error.
            reportLocalAudioStatus(isMainStream, false);
            return;
        }
        HiCloudStreamParameters param = findOrCreateLocalStreamParameter(isMainStream);
        if (param.isAudioStarted()) {
            HiCloudLog.w("HiCloudService", "already startLocalAudioInternal:" + (isMainStream ? "main" : "sub"));
            return;
        }
        // Started and unmuted are set before changeAudioMode and localMediaStart, which read this
        // state.
        param.setAudioStarted(true);
        param.setLocalAudioMuteStatus(false);
        changeAudioMode();
        // Only the main stream drives the physical microphone and the mic mute.
        if (isMainStream) {
            audioManager.startMicrophone();
            peerConnectionManager.setMicMute(false, false);
        }

        HiCloudCapture audioCapture = cameraManager.getCapture(isMainStream);

        peerConnectionManager.startLocalAudio(true, audioCapture, isMainStream, param.getLabel());
        reportLocalAudioStatus(isMainStream, true);

        localMediaStart(param);
    }


    public void stopLocalAudioInternal(boolean isMainStream) {
        if (!serviceThread.isCurrent()) {
            serviceThread.postRunnable(() -> stopLocalAudioInternal(isMainStream));
            return;
        }
        HiCloudLog.d("HiCloudService", "stopLocalAudioInternal:" + (isMainStream ? "main" : "sub"));
        // Without a local parameter for this stream nothing is stopped or reported.
        HiCloudStreamParameters param = findLocalStreamParameters(isMainStream);
        if (param != null) {
            peerConnectionManager.startLocalAudio(false, null, isMainStream, param.getLabel());
            param.setAudioStarted(false);
            // The muted status is set before localMediaStop so the attribute update reflects it.
            param.setLocalAudioMuteStatus(true);
            reportLocalAudioStatus(isMainStream, false);
            localMediaStop(param);
        }
    }


    private void reportAudioRecordState(boolean isMainStream, boolean isSartStatus) {
        HiCloudRTCEventHandler eventHandler = this.eventHandler;
        if (null != eventHandler) {
            if (isSartStatus) {
                eventHandler.onAudioRecordStart(isMainStream);
            } else {
                eventHandler.onAudioRecordStop(isMainStream);
            }
        }
    }


    @Override
    public void onWebRtcAudioRecordStart(boolean isMainStream, int sampleRate, int channelCount) {
        if (!serviceThread.isCurrent()) {
            serviceThread.postRunnable(() -> onWebRtcAudioRecordStart(isMainStream, sampleRate, channelCount));
            return;
        }

        reportAudioRecordState(isMainStream, true);

        HiCloudLog.d("HiCloudService", "onWebRtcAudioRecordStart, main:" + isMainStream + ", sampleRate:" + sampleRate + ",channels:" + channelCount);
    }


    @Override
    public void onWebRtcAudioRecordStop(boolean isMainStream) {
        HiCloudLog.d("HiCloudService", "onWebRtcAudioRecordStop, main:" + isMainStream);

        serviceThread.postRunnable(() -> {
            reportAudioRecordState(isMainStream, false);
            // If the publish right has been lost, the matching local audio is stopped as well.
            if (!hasPublishRight()) {
                if (isMainStream) {
                    stopLocalAudio();
                } else {
                    stopLocalSubAudio();
                }
            }
        });
    }

    @Override
    public void onChanged(String key, Object pre, Object now) {
        HiCloudLog.d("HiCloudService", "onChanged:" + key + " " + pre + "->" + now);
    }

}
