package com.zalmevik.hirtc.android.kit;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalmevik.configuration.ChangeCallback;
import com.zalmevik.configuration.HiCloudConfiguration;
import com.zalmevik.hirtc.android.kit.engine.HiCloudRTCBase;
import com.zalmevik.hirtc.android.kit.engine.HiCloudRTCCode;
import com.zalmevik.hirtc.android.kit.engine.HiCloudRTCEventHandler;
import com.zalmevik.hirtc.android.kit.engine.HiCloudVideoView;
import com.zalmevik.hirtc.android.kit.engine.IHiCloudRTCEngine;
import com.zalmevik.hirtc.android.kit.engine.audio.AudioRecordErrorCallback;
import com.zalmevik.hirtc.android.kit.engine.audio.AudioRecordStateCallback;
import com.zalmevik.hirtc.android.kit.engine.audio.AudioTrackErrorCallback;
import com.zalmevik.hirtc.android.kit.engine.camera.CameraEventsHandler;
import com.zalmevik.hirtc.android.kit.engine.device.HiCloudAudioManager;
import com.zalmevik.hirtc.android.kit.engine.device.HiCloudCameraManager;
import com.zalmevik.hirtc.android.kit.engine.device.HiCloudMediaProjectionManager;
import com.zalmevik.hirtc.android.kit.engine.device.HiCloudNetworkMonitor;
import com.zalmevik.hirtc.android.kit.engine.device.HiCloudUsbDevice;
import com.zalmevik.logreport.LogReport;
import com.zalmevik.logreport.LogReportInterface;
import com.zalmevik.room.HiCloudRoomCallback;
import com.zalmevik.room.HiCloudRoomClient;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Engine facade that receives room, signaling, stream, network, statistics, configuration, audio,
 * USB, camera and volume callbacks. Most public calls are posted to serviceThread, so their work
 * runs in order on one thread.
 */
public class HiCloudService extends IHiCloudRTCEngine implements HiCloudRoomCallback,
        SignalingEvents, BaseStreamEvents,
        HiCloudNetworkMonitor.NetworkCallBack, HiCloudStatistics.StatisticsHook, ChangeCallback,
        AudioRecordErrorCallback, AudioTrackErrorCallback,
        AudioRecordStateCallback, HiCloudUsbDevice.UsbChangedCallback,
        CameraEventsHandler, PeerConnectionManager.IHiCloudRTCAudioVolumeCallback, Runnable {

    private HiCloudRTCEventHandler eventHandler;

    private final LogReportInterface logReport = LogReport.Get();

    /**
     * Concurrent map because fill modes are written from API calls and read when a remote view
     * starts.
     */
    private ConcurrentHashMap<String, HiCloudRTCBase.VideoFillMode> remoteScalingType = new ConcurrentHashMap<>();

    @NonNull
    private final HiCloudThreadHelper serviceThread;

    @NonNull
    private final HiCloudAudioManager audioManager;

    @NonNull
    private final HiCloudCameraManager cameraManager;

    private final HiCloudMediaProjectionManager projectionManager;

    @NonNull
    private final PeerConnectionManager peerConnectionManager;

    @NonNull
    private final HiCloudStatistics hiCloudStatistics;

    @NonNull
    private final HiCloudUsbDevice mUsbDevice;

    @NonNull
    private final HiCloudSignalingClient signalingClient;

    @NonNull
    private final HiCloudNetworkMonitor networkMonitor;

    private final HiCloudRoomClient tokenServiceClient;

    /**
     * Audio
     */

    @Deprecated
    @Override
    public String getCurrentMicDeviceID() {
        // Deprecated stub that always returns null.
        return null;
    }

    @Deprecated
    @Override
    public int getCurrentMicDeviceVolume() {
        // Deprecated stub that always returns 0. The matching setter does nothing.
        return 0;
    }

    @Deprecated
    @Override
    public void setCurrentMicDeviceVolume(int volume) {

    }

    @Override
    public HiCloudRTCBase.IDeviceCollection getSpeakerDevicesList() {
        return audioManager;
    }

    @Override
    public void setCurrentSpeakerDevice(String deviceId) {
        // The device switch is posted, while the getters below read audioManager directly on the
        // caller's thread.
        serviceThread.postRunnable(() -> {
            HiCloudLog.d("HiCloudService", "setCurrentSpeakerDevice:" + deviceId);
            audioManager.selectAudioDevice(deviceId);
        });
    }

    @Override
    public String getCurrentSpeakerDevice() {
        // Returns null when no audio device is selected.
        HiCloudRTCBase.AudioDeviceEx ade = audioManager.getSelectedAudioDevice();
        if (ade != null) {
            return ade.toString();
        }
        return null;
    }


    @Override
    public List<HiCloudRTCBase.AudioDeviceEx> getAvailableAudioDevices() {
        return audioManager.getAvailableAudioDevice();
    }


    @Deprecated
    @Override
    public int getCurrentSpeakerVolume() {
        // Deprecated stub that always returns 0. The matching setter does nothing.
        return 0;
    }

    @Deprecated
    @Override
    public void setCurrentSpeakerVolume(int volume) {

    }

    @Override
    public void setBeautyEffect(HiCloudRTCBase.VideoEffectType effectId, HiCloudRTCBase.VideoEffectStatus status, float value) {
        peerConnectionManager.setBeautyEffect(effectId, status, value);
    }

    @Override
    public void setWaterMark(HiCloudRTCBase.VideoStreamType streamType, Bitmap image, double xOffset, double yOffset) {
        // Only ARGB_8888 bitmaps are accepted. A null or other config is logged and ignored.
        if (image == null || image.getConfig() != Bitmap.Config.ARGB_8888) {
            HiCloudLog.w("HiCloudService", "setWaterMark invalid watermark:" + image);
            return;
        }
        // Both offsets must lie in [0, 1], inclusive. For example, 1.2 or -0.1 is rejected.
        if (xOffset < 0 || xOffset > 1 || yOffset < 0 || yOffset > 1) {
            HiCloudLog.w("HiCloudService", "setWaterMark invalid watermark position:" + xOffset + "," + yOffset);
            return;
        }
        // Main maps to index 0. Every other stream type maps to 1.
        peerConnectionManager.setWaterMark(streamType == HiCloudRTCBase.VideoStreamType.Main ? 0 : 1, image, xOffset, yOffset);
    }

    @Override
    public void setEffectLicensePath(String path) {
        // Null or empty paths are ignored, so the previous license path stays in effect.
        if (!TextUtils.isEmpty(path)) {
            peerConnectionManager.setEffectLicensePath(path);
        }
    }

    @Override
    public void setPortraitMattingEnable(boolean enable) {
        peerConnectionManager.setPortraitMattingEnable(enable);
    }

    @Override
    public void setFaceDetectEnable(boolean enable) {
        peerConnectionManager.setFaceDetectEnable(enable);
    }

    @Override
    public void setPortraitFaceCallback(HiCloudRTCEventHandler.IHiCloudRTCPortraitFaceCallback callback) {
        peerConnectionManager.setPortraitFaceCallback(callback, 1);
    }

    @Override
    public void setPortraitFaceCallback(HiCloudRTCEventHandler.IHiCloudRTCPortraitFaceCallback callback, int interval) {
        // Non-positive intervals are rejected. The one-argument overload always uses 1.
        if (interval > 0) {
            peerConnectionManager.setPortraitFaceCallback(callback, interval);
        } else {
            HiCloudLog.w("HiCloudService", "interval is invalid, face info will not be called back");
        }
    }

    @Override
    public void setVirtualBackground(Bitmap bitmap) {
        peerConnectionManager.setVirtualBackground(bitmap);
    }

    /**
     * External capture handler for the main stream
     *
     * @param enable enable or release the customized main stream capture
     */

    @Override
    public void enableCustomVideoCapture(boolean enable) {
        HiCloudLog.d("HiCloudService", "enableCustomVideoCapture:" + enable);
        serviceThread.postRunnable(() -> {
            if (enable) {
                cameraManager.enableCustomizedMainStream();
            } else {
                cameraManager.releaseCapture(true);
            }
        });
    }

    @Override
    public void enableFileVideoCapture(String videoFile, boolean dump) {
        serviceThread.postRunnable(() -> {
            // A null path or a missing file releases the main capture instead of starting it.
            if (videoFile != null) {
                File file = new File(videoFile);
                if (file.exists()) {
                    cameraManager.enableFileMainStream(videoFile, dump);
                } else {
                    cameraManager.releaseCapture(true);
                }
            } else {
                cameraManager.releaseCapture(true);
            }
        });
    }

    @Override
    public void enableExternalCapture(HiCloudRTCBase.ExternalCameraHandler frameHandler, HiCloudRTCBase.ExternalEncoderHandler[] encoderHandlers, HiCloudRTCBase.VideoStreamType type, boolean enable) {
        HiCloudLog.d("HiCloudService", "enableExternalCapture:" + frameHandler + ",encoderHandler:" + Arrays.toString(encoderHandlers) + ",type:" + type);
        serviceThread.postRunnable(() -> {
            if (enable) {
                cameraManager.enableExternalCapture(type == HiCloudRTCBase.VideoStreamType.Main, frameHandler);
                // Custom encoders are enabled only for 1 to 3 handlers. Outside that range,
                // capture is enabled without a custom encoder.
                if (encoderHandlers != null && encoderHandlers.length > 0 && encoderHandlers.length <= 3) {
                    peerConnectionManager.enableCustomVideoEncoder(type == HiCloudRTCBase.VideoStreamType.Main, frameHandler == null, encoderHandlers);
                }
            } else {
                // Disabling releases both the capture and the custom encoder for that stream.
                cameraManager.releaseCapture(type == HiCloudRTCBase.VideoStreamType.Main);
                peerConnectionManager.disableCustomVideoEncoder(type == HiCloudRTCBase.VideoStreamType.Main);
            }
        });
    }

    @Override
    public void sendCustomVideoData(HiCloudRTCBase.VideoFrame frame) {
        dispatchCustomVideoData(frame, true);
    }

    @Override
    public void enableSubCustomVideoCapture(boolean enable) {
        serviceThread.postRunnable(() -> {
            if (enable) {
                cameraManager.enableCustomizedSubStream();
            } else {
                cameraManager.releaseCapture(false);
            }
        });
    }

    @Override
    public void sendSubCustomVideoData(HiCloudRTCBase.VideoFrame frame) {
        dispatchCustomVideoData(frame, false);
    }

    private void dispatchCustomVideoData(@NonNull HiCloudRTCBase.VideoFrame frame, boolean isMain) {
        // Posting keeps frames in submission order relative to the enable and release calls.
        serviceThread.postRunnable(() -> cameraManager.sendCustomVideoData(frame, isMain));
    }

    /**
     * External capture audio
     *
     * @param enable enable or disable the custom main audio capture
     */

    @Override
    public void enableCustomAudioCapture(boolean enable) {
        serviceThread.postRunnable(() -> {
            HiCloudLog.d("HiCloudService", "enableCustomAudioCapture:" + enable);
            peerConnectionManager.enableCustomAudioCapture(enable, false);
        });

    }

    @Override
    public void sendCustomAudioData(HiCloudRTCBase.AudioFrame frame) {
        serviceThread.postRunnable(() -> peerConnectionManager.sendCustomAudioData(frame, false));
    }

    @Override
    public void enableCustomSubAudioCapture(boolean enable) {
        HiCloudLog.d("HiCloudService", "enableCustomSubAudioCapture:" + enable);
        // Unlike the main audio path, this runs on the caller's thread, not serviceThread.
        peerConnectionManager.enableCustomAudioCapture(enable, true);
    }

    @Override
    public void enableMediaProjectionCapture(@Nullable Intent intent, int displayFlag) {
        // MediaProjection needs API 21. Older devices are rejected before anything is posted.
        if (Build.VERSION.SDK_INT < 21) {
            HiCloudLog.w("HiCloudService", "enableMediaProjectionCapture, unsupported");
            return;
        }
        serviceThread.postRunnable(() -> {
            HiCloudLog.d("HiCloudService", "enableMediaProjectionCapture:" + intent);
            if (intent != null) {
                // Starting a projection while the sub stream is already live only logs a warning.
                // The projection is still re-initialized below.
                if (projectionManager.enabled()) {
                    HiCloudStreamParameters parameters = findLocalStreamParameters(false);
                    if (parameters != null && !parameters.getLocalVideoMuteStatus()) {
                        HiCloudLog.w("HiCloudService", "enableMediaProjectionCapture after sub-stream starting");
                    }
                }

                projectionManager.initProjection(intent, displayFlag);
                cameraManager.addSubScreenCapture(projectionManager);
            } else {
                // A null intent only releases the projection. The sub-stream capture is left as
                // is.
                projectionManager.release();
                HiCloudLog.w("HiCloudService", "enableMediaProjectionCapture: todo reset intent:" + intent);
            }
        });

    }

    @Override
    public void sendCustomSubAudioData(HiCloudRTCBase.AudioFrame frame) {
        // Runs on the caller's thread, not serviceThread.
        peerConnectionManager.sendCustomAudioData(frame, true);
    }

    @Override
    public void enableCustomAudioNative(boolean enableCapture, boolean enablePlayback) {
        serviceThread.postRunnable(() -> peerConnectionManager.enableCustomAudioNative(enableCapture,
                enablePlayback, (type, handler, start) -> {
                    // eventHandler is read when the native callback fires, so events arriving
                    // after dispose are dropped.
                    HiCloudLog.d("HiCloudService", "eventHandler: " + eventHandler + ",type:" + type + ",handler:" + handler + ",start:" + start);
                    if (eventHandler != null) {
                        String handlerType = "Unknown";
                        switch (type) {
                            case HANDLER_TYPE_AUDIO_INPUT:
                                handlerType = "AudioInput";
                                break;
                            case HANDLER_TYPE_AUDIO_OUTPUT:
                                handlerType = "AudioOutput";
                                break;
                            // Unknown types are logged but still forwarded as "Unknown".
                            default:
                                HiCloudLog.e("HiCloudService", "feedback wrong native handler!" + type);
                                break;
                        }
                        eventHandler.onNativeHandler(handlerType, handler, start);
                    }
                }, false));
    }


    @Override
    public int setLocalVideoRenderCallback(HiCloudRTCBase.VideoPixelFormat pixelFormat, HiCloudRTCEventHandler.IHiCloudRTCVideoRenderCallback callback) {
        // todo
        return 0;
    }

    @Override
    public int setRemoteVideoRenderCallback(String user_id, HiCloudRTCBase.VideoPixelFormat pixelFormat, HiCloudRTCEventHandler.IHiCloudRTCVideoRenderCallback callback) {
        //todo
        return 0;
    }

    @Override
    public void setAudioFrameCallback(HiCloudRTCEventHandler.IHiCloudRTCAudioFrameCallback callback) {
        peerConnectionManager.setAudioFrameCallback(callback);
    }

    @Override
    public void setVideoPostProcessCallback(HiCloudRTCBase.VideoPixelFormat pixelFormat, HiCloudRTCEventHandler.IHiCloudRTCVideoPostProcessCallback callback) {
        // TODO
    }


    @Override
    public String getSDKVersion() {
        return "1.1.3.4.tzf-snapshot";
    }

    @Override
    public void setLogLevel(HiCloudRTCBase.LogLevel level) {
        HiCloudLog log = HiCloudLog.sharedInstance();
        log.setLogLevel(level);
    }


    @Override
    public void setConsoleEnabled(boolean enabled) {
        HiCloudLog log = HiCloudLog.sharedInstance();
        log.setConsoleEnabled(enabled);
    }

    @Override
    public void setLogCompressEnabled(boolean enabled) {
        HiCloudLog log = HiCloudLog.sharedInstance();
        log.setLogCompressEnabled(enabled);
    }

    @Override
    public void setLogDirPath(String path) {
        HiCloudLog log = HiCloudLog.sharedInstance();
        log.setLogDirPath(path);
        HiCloudLog.i("HiCloudService", "setLogDirPath: " + path);
    }

    @Override
    public void setLogCallback(HiCloudRTCEventHandler.IHiCloudRTCLogCallback callback) {
        HiCloudLog log = HiCloudLog.sharedInstance();
        log.setLogCallback(callback);
    }

    @Override
    public void showDebugView(int showType) {
        // TODO
    }

    /**
     * QoS Report
     *
     * @param enable quality report
     */

    @Override
    public void enableQosReport(@NonNull String deviceId, int deviceType, boolean privatization, boolean enable, boolean useDb) {
        HiCloudLog.d("HiCloudService", "enableQosReport, deviceId:" + deviceId + ", deviceType:" + deviceType + ", privatization:" + privatization + ", enable:" + enable + ", db:" + useDb);
        serviceThread.postRunnable(() -> {
            // only these device types are accepted by the report
            if (deviceType != 1
                    && deviceType != 2
                    && deviceType != 7
                    && deviceType != 12) {
                reportError(HiCloudRTCCode.HiCloudRTCErrorCode.ERR_UNSUPPORTED_PARAM, "invalid device type");
                return;
            }

            // Disabling stops here. Device info and storage are set up only when enabling.
            logReport.logOnOff(enable);
            if (enable) {
                logReport.updateDeviceInfo(deviceId, deviceType);
                logReport.privatization(privatization);
                if (!useDb) {
                    // Without a database, the store name ":memory:" is passed instead of a
                    // directory.
                    logReport.initialize(":memory:");
                } else {
                    Context context = SharedRuntime.sharedInstance().getAppContext();
                    // getExternalFilesDir returns null when external storage is unavailable. The
                    // internal files directory is used then.
                    File cacheDir = context.getExternalFilesDir(null);
                    String path;
                    if (cacheDir == null) {
                        path = context.getFilesDir().getAbsolutePath();
                    } else {
                        path = cacheDir.getAbsolutePath();
                    }
                    // A trailing separator is appended, so the store receives a directory prefix.
                    logReport.initialize(path + File.separator);
                }
            }
        });
    }

    @Override
    public void updateQosReportInfo(String roomId, String userId, String nickName) {
        // Re-posts itself so the body always runs on serviceThread, whichever thread the caller
        // uses.
        if (!serviceThread.isCurrent()) {
            serviceThread.postRunnable(() -> updateQosReportInfo(roomId, userId, nickName));
            return;
        }
        HiCloudLog.d("HiCloudService", "updateQosReportInfo, roomId:" + roomId + ",userId:" + userId + ",nickName:" + nickName);
        // A room or user id that differs from the active room is only logged. The report and
        // signaling names are still updated.
        if (!isRoomIdle()) {
            if (!TextUtils.equals(roomId, getRoomId())) {
                HiCloudLog.w("HiCloudService", "updateQosReportInfo, roomId changed:" + getRoomId() + "->" + roomId);
            }
            if (!TextUtils.equals(userId, getLocalUserId())) {
                HiCloudLog.w("HiCloudService", "updateQosReportInfo, userId changed:" + getLocalUserId() + "->" + userId);
            }
        }
        logReport.updateRoomId(roomId);
        logReport.updateUserId(userId);
        logReport.updateUserName(nickName);
        signalingClient.updateName(nickName);
    }

    public void dispose() {
        HiCloudLog.d("HiCloudService", "dispose");
        // Runs ahead of anything already queued. removeAllCallbacks then drops the pending tasks,
        // so no queued call touches a component after it is disposed.
        serviceThread.postAtFrontOfQueue(() -> {
            serviceThread.removeAllCallbacks();
            // Cleared first so no event reaches the application while teardown is in progress.
            eventHandler = null;
            HiCloudAudioManager.destroyInstance();
            networkMonitor.dispose();
            peerConnectionManager.dispose();
            mUsbDevice.dispose();
            signalingClient.dispose();
            tokenServiceClient.dispose();
            hiCloudStatistics.dispose();
            HiCloudConfiguration.destroyInstance();
            // The thread is quit only after every component on it is disposed, because this task
            // itself runs on that thread.
            serviceThread.quitRunnableThread();
            HiCloudThreadHelper.dispose();
            HiCloudLog.destroyInstance();
            HiCloudLog.d("HiCloudService", "dispose done");
        });
    }

    // A helper method to check whether stream needs connecting.
    private boolean needConnecting(@NonNull HiCloudStreamParameters parameters) {
        // Precedence is (noStreamId && IDLE) || DISCONNECTING. A DISCONNECTING stream needs
        // connecting even if it has an id. An IDLE stream needs it only when its publish id
        // (local) or subscribe id (remote) is empty.
        final boolean noStreamId = TextUtils.isEmpty(parameters.isLocal() ? parameters.getPublishId() : parameters.getSubscribeId());
        return (noStreamId && (parameters.getSigState() == HiCloudStreamState.Sig.IDLE)
                || parameters.getSigState() == HiCloudStreamState.Sig.DISCONNECTING);
    }

    private void startRemoteViewInternal(String userId, boolean isMain, HiCloudVideoView view, int position) {
        HiCloudStreamParameters parameters = findUserStreamParameters(userId, isMain);
        if (parameters == null) {
            HiCloudLog.w("HiCloudService", "startRemoteViewInternal: remote stream not found");
            return;
        }
        // A muted or already started remote stream is left untouched.
        if (parameters.isVideoMute()) {
            HiCloudLog.w("HiCloudService", "startRemoteViewInternal: remote is mute");
            return;
        }
        if (parameters.isVideoStarted()) {
            HiCloudLog.w("HiCloudService", "startRemoteViewInternal: remote stream already started");
            return;
        }
        // Flags are set before the preview starts, so a repeated call returns early at the
        // isVideoStarted check.
        parameters.setVideoStarted(true);
        parameters.setVideoPreviewed(true);
        parameters.setLocalVideoMuteStatus(false);
        peerConnectionManager.startRemotePreview(isMain, parameters.getLabel(), view);
        // The key is userId concatenated with the boolean. For user "u1", the main stream is
        // "u1true" and the sub stream is "u1false". The mode may have been stored before the
        // stream existed.
        HiCloudRTCBase.VideoFillMode fillMode = remoteScalingType.get(userId + isMain);
        HiCloudLog.d("HiCloudService", "startRemoteViewInternal userId =" + userId + ",label:" + parameters.getLabel() + ",type=" + fillMode);
        if (fillMode != null) {
            peerConnectionManager.setViewMode(parameters.getLabel(), fillMode);
        }
        updateLayerInternal(parameters, position, false);
        updateRemoteStreamVideoAttributes(parameters, false);
    }

    private void updateRemoteLayerInternal(String userId, boolean isMain, int layer) {
        HiCloudStreamParameters parameters = findUserStreamParameters(userId, isMain);
        if (parameters == null) {
            return;
        }
        updateLayerInternal(parameters, layer, false);
    }

    private void updateLayerInternal(HiCloudStreamParameters parameters, int layer, boolean force) {
        if (parameters == null || parameters.isLocal()) {
            HiCloudLog.w("HiCloudService", "updateLayer return ");
            return;
        }
        HiCloudLog.d("HiCloudService", "updateLayer, layerIndex:" + layer + " for stream:" + parameters.getLabel() + ",subscribedLayer:" + parameters.getSubscribedLayer() + ",force:" + force);
        // Valid layers are 0 to size - 1. With 3 layers, 0, 1 and 2 are accepted and 3 or -1 is
        // rejected.
        if (parameters.getVideoLayers().size() <= layer || layer < 0) {
            HiCloudLog.w("HiCloudService", "updateLayer: wrong layerIndex:" + layer + ",total layer:" + parameters.getVideoLayers().size());
            return;
        }
        // The signaling message is sent only for a subscribed stream whose layer changes, unless
        // forced. The layer is stored either way.
        if (!TextUtils.isEmpty(parameters.getSubscribeId())
                && (parameters.getSubscribedLayer() != layer || force)) {
            signalingClient.sendUpdateSubscribedLayer(getLocalUserId(), parameters.getSubscribeId(), layer);
        }
        parameters.setSubscribedLayer(layer);
    }

    private void stopRemoteViewInternal(final String userId, boolean isMain) {
        HiCloudLog.d("HiCloudService", "stopRemoteViewInternal "+userId +" "+isMain);
        final HiCloudStreamParameters parameters = findUserStreamParameters(userId, isMain);
        // Local streams are not handled here.
        if (parameters == null || parameters.isLocal()) {
            HiCloudLog.w("HiCloudService", "stopRemoteViewInternal invalid stream for " + userId + ",isMain:" + isMain);
            return;
        }
        if (!parameters.isVideoStarted()) {
            HiCloudLog.w("HiCloudService", "stopRemoteViewInternal already stopped");
            return;
        }


        parameters.setVideoStarted(false);
        parameters.setLocalVideoMuteStatus(true);
        parameters.setVideoPreviewed(false);
        peerConnectionManager.stopRemotePreview(parameters.getLabel());
        //  pause subscribe stream
        if (parameters.isAudioStarted()) {
            updateRemoteStreamVideoAttributes(parameters, true);
        } else {
            unSubscribe(parameters);
        }
    }


    private void setRemoteViewFillModeInternal(String userId, boolean isMain, HiCloudRTCBase.VideoFillMode fillMode) {
        // Stored even when the stream is not found, so startRemoteViewInternal can apply it later.
        remoteScalingType.put(userId + isMain, fillMode);
        //  update fill mode
        HiCloudStreamParameters parameters = findUserStreamParameters(userId, isMain);
        if (parameters != null) {
            peerConnectionManager.setViewMode(parameters.getLabel(), fillMode);
        }
    }

    /**
     * The switching flag is raised only after the camera manager has been asked to switch.
     */
    private void switchCameraInternal(final int cameraID) {
        cameraManager.switchCamera(cameraID);
        setCameraSwitching(true);
    }
}
