package com.zalmevik.hirtc.android.kit.engine;

import android.graphics.RectF;

import androidx.annotation.Nullable;

import java.util.List;

/**
 * Engine callbacks. Every method is abstract, so an implementation must provide all of them.
 */
public interface HiCloudRTCEventHandler {

    /**
     * 错误回调
     *
     * @param errorCode 错误码
     * @param msg       错误消息
     */
    void onError(HiCloudRTCCode.HiCloudRTCErrorCode errorCode, String msg);

    /**
     * 警告回调
     *
     * @param warningCode 告警码
     * @param msg         告警信息
     */
    void onWarning(HiCloudRTCCode.HiCloudRTCWarningCode warningCode, String msg);

    /**
     * sdk内部开放的相关句柄回调
     *
     * @param subject sdk句柄名称
     * @param handler sdk句柄
     */
    void onNativeHandler(String subject, long handler, boolean start);

    /**
     * isMainStream tells the main stream apart from the sub stream.
     */
    void onRecorderStarted(String userId, boolean isMainStream);

    void onRecorderStopped(String userId, boolean isMainStream);

    /**
     * 当前网络状态发生变化
     *
     * @param type 当前网络类别
     */
    void onNetworkTypeChanged(HiCloudRTCBase.NetworkType type);

    /**
     * 当前用户角色改变
     *
     * @param oldRole 旧角色
     * @param newRole 新角色
     */
    void onRoleChanged(int oldRole, int newRole);

    //************************************ 音频相关 ************************************//

    /**
     * 用户开始说话
     */
    void onLocalUserSpeaking();

    /**
     * 音频设备发生变化
     */
    void onAudioDeviceChanged(HiCloudRTCBase.AudioDeviceEx audioDevice);

    /**
     * 音频设备异常断开链接
     *
     * @param disconnectedDevice 断开的音频设备
     * @param currentDevice      断开后连接的音频设备
     */
    void onAudioDeviceDisconnected(HiCloudRTCBase.AudioDevice disconnectedDevice, @Nullable HiCloudRTCBase.AudioDevice currentDevice);

    /**
     * 摄像头设备初始化完成
     */
    void onCameraReady();

    void onMicReady();
    //************************************ 视频相关 ************************************//

    /**
     * 用户本地视频是否可用
     *
     * @param enable true-本地视频可用 false-本地视频不可用
     */
    void onLocalVideoAvailable(boolean enable);

    void onLocalSubVideoAvailable(boolean enable);

    /**
     * 用户音频是否可用
     *
     * @param enable true-音频可用 false-音频不可用
     */
    void onLocalAudioAvailable(boolean enable);


    void onLocalSubAudioAvailable(boolean enable);

    /**
     * 首帧本地视频到达回调
     *
     * @param width  视频宽
     * @param height 视频高
     */
    void onFirstLocalVideoFrame(int width, int height, int elapsed);

    void onFirstLocalSubVideoFrame(int width, int height, int elapsed);

    /**
     * 首帧本地音频帧回调，包含分享的音频流
     *
     * @param elapsed 耗时
     */
    void onFirstLocalAudioFrame(int elapsed);

    //************************************ 用户相关 ************************************//

    /**
     * 当前进入房间回调
     *
     * @param elapsed 耗时
     */
    void onEnterRoom(long elapsed);

    /**
     * 远端用户进入房间回调
     *
     * @param userId 远端用户ID
     */
    void onUserJoin(String userId);

    /**
     * 远端用户主动退出房间回调
     *
     * @param userId 远端用户ID
     */
    void onUserOffline(String userId, int reason);


    /**
     * 远端用户视频发生变化回调
     *
     * @param userId 远端用户ID
     */
    void onUserVideoAvailable(String userId, boolean enable, int layerCount);

    /**
     * 远端用户音频发生变化回调
     *
     * @param userId 远端用户ID
     */
    void onUserAudioAvailable(String userId, boolean enable);

    /**
     * 用户网络状态发生变化
     *
     * @param userId  用户ID
     * @param quality 网络质量
     */
    void onUserStreamStatus(String userId, boolean isMain, boolean upDown, HiCloudRTCBase.NetworkQuality quality);

    /**
     * 当前房间内所有用户网络状态发生变化回调
     *
     * @param users 用户网络状态信息
     */
    void onUserStreamsStatus(List<HiCloudRTCBase.UserStreamStatus> users);

    /**
     * 当前用户收到固定信令消息
     *
     * @param message 消息内容
     */
    void onUserMessage(String userId, String message, boolean singleCast);

    /**
     * 远端混流参数变更
     */
    void onParameterAvailable(String parameter);

    //************************************ 统计相关 ************************************//

    /**
     * sdk通话连接异常消息回调通知
     */
    void onConnectionLost();

    /**
     * 尝试自动恢复通话链接
     */
    void onTryToReconnect();

    /**
     * 链接成功恢复
     */
    void onConnectionRecovery();


    /**
     * 首帧远端视频帧到达回调
     *
     * @param userId 远端用户ID
     * @param width  视频宽
     * @param height 视频高
     */
    void onFirstRemoteVideoFrame(String userId, int width, int height, int elapsed);

    /**
     * 首帧远端音频帧到达回调
     *
     * @param userId 远端用户ID
     */
    void onFirstRemoteAudioFrame(String userId, boolean isMainStream, int elapsed);

    /**
     * sdk通话状态统计数据回调
     */
    void onRTCStatistics(HiCloudRTCStats stat);

    /**
     * 音量回调
     */
    void onUserAudioVolume(List<HiCloudRTCBase.AudioVolumeInfo> volumes, int totalVolume, String remoteUserId);

    /**
     * 检测到啸叫回调
     */
    void onAudioHowling();

    /**
     * 测试麦克风音量
     *
     * @param volume 麦克风音量
     */
    void onTestMicVolume(int volume);

    /**
     * 测试扬声器音量
     *
     * @param volume 扬声器音量
     */
    void onTestSpeakerVolume(int volume);

    /**
     * 设备状态改变
     *
     * @param deviceId    设备id
     * @param state       状态
     */
    void onDeviceChange(String deviceId, HiCloudRTCBase.DeviceType deviceType, HiCloudRTCBase.DeviceState state);

    void onAudioRecordStart(boolean isMainStream);

    void onAudioRecordStop(boolean isMainStream);

    void onEffectResourceReady(boolean status);

    /**
     * 退出房间回调
     */
    void onExitRoom(int reason);

    void onUserDefinedStreamInfo(String userId, boolean isMainStream, String info);

    void onUserSubStreamAudioAvailable(String userId, boolean enable);

    void onUserSubStreamVideoAvailable(String userId, boolean enable);

    /**
     * 接收到的副流第一帧回调
     *
     * @param userId 发言人
     */
    void onFirstSubStreamVideoFrame(String userId, int width, int height, int elapsed);

    /**
     * Interfaces nested in an interface are implicitly public and static.
     */
    interface IHiCloudRTCAudioFrameCallback {
        void onCapturedAudioFrame(HiCloudRTCBase.AudioFrame audioFrame, boolean isMainStream);

        void onPlayRemoteAudioFrame(HiCloudRTCBase.AudioFrame audioFrame, boolean isMainStream, String userId);
    }

    interface IHiCloudRTCVideoRenderCallback {
        /**
         * frame is HiCloudRTCBase.VideoFrame, not org.webrtc.VideoFrame.
         */
        void onRenderVideoFrame(String userId, HiCloudRTCBase.VideoStreamType streamType, HiCloudRTCBase.VideoFrame frame);
    }

    interface IHiCloudRTCVideoPostProcessCallback {
        void onVideoPostProcess(HiCloudRTCBase.VideoFrame frame);
    }

    interface IHiCloudRTCLogCallback {
        void onLog(String log, HiCloudRTCBase.LogLevel logLevel, String tag);
    }

    /**
     * EffectProcessor adapts this through a method reference, so the signature must stay
     * compatible with the helper's callback. faceArray is a single RectF.
     */
    interface IHiCloudRTCPortraitFaceCallback {
        void onPortraitFace(int faceCount, RectF faceArray);
    }
}
