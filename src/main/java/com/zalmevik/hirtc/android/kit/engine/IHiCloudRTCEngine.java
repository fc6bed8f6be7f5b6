package com.zalmevik.hirtc.android.kit.engine;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalmevik.hirtc.android.kit.HiCloudService;

import java.util.List;

/**
 * Abstract engine API. sharedInstance hands out one process-wide HiCloudService, and
 * destroyInstance disposes of it.
 */
public abstract class IHiCloudRTCEngine {
    private static IHiCloudRTCEngine hiCloudRTCEngineInstance;

    /**
     * Lazily creates the instance under the class lock, so concurrent callers get the same object.
     * Only the first caller's context is used; later contexts are ignored until destroyInstance
     * runs.
     */
    public static IHiCloudRTCEngine sharedInstance(Context context) {
        synchronized (IHiCloudRTCEngine.class) {
            if (hiCloudRTCEngineInstance == null) {
                hiCloudRTCEngineInstance = new HiCloudService(context);
            }
            return hiCloudRTCEngineInstance;
        }
    }

    /**
     * Disposes of the shared instance and drops it, so the next sharedInstance call builds a new
     * one. Does nothing if no instance exists. The cast holds because sharedInstance only ever
     * creates HiCloudService.
     */
    public static void destroyInstance() {
        synchronized (IHiCloudRTCEngine.class) {
            if (hiCloudRTCEngineInstance != null) {
                ((HiCloudService) hiCloudRTCEngineInstance).dispose();
                hiCloudRTCEngineInstance = null;
                // Only a hint to the VM to reclaim the disposed engine; collection is not
                // guaranteed.
                System.gc();
            }
        }
    }

    /**
     * 开启日志打印控制台。
     * <br/>
     *
     * @param flag 是否开启，true为开启，false为关闭
     */
    public abstract void setConsoleEnabled(boolean flag);

    /**
     * 设置日志输出文件目录。
     * <br/>
     *
     * @param dir 高清直播日志输出目录
     */
    public abstract void setLogDirPath(String dir);

    /**
     * 设置日志输出执行的回调。
     * <br/>
     * <br/>设置后，日志的输出会通过回调的接口输出。以免产生过多本地日志。
     *
     * @param callback 日志回调
     */
    public abstract void setLogCallback(HiCloudRTCEventHandler.IHiCloudRTCLogCallback callback);

    /**
     * 设置日志打印级别。
     * <br/>
     *
     * @param level 日志等级
     */
    public abstract void setLogLevel(HiCloudRTCBase.LogLevel level);

    /**
     * 开启或关闭日志压缩。
     * <br/>
     *
     * @param flag 是否开启，true为开启，false为关闭
     */
    public abstract void setLogCompressEnabled(boolean flag);

    /**
     * 进入会议房间，
     * 如果当前用户为主播：会将自己的直播数据推送到直播服务器，然后其他用户可以通过云端订阅该用户的音视频流，完成直播；
     * 如果当前用户为观众：只会订阅服务器上的音视频数据，即观看直播；
     * 调用成功后,{@link HiCloudRTCEventHandler#onConnected(int)} 回调会触发
     *
     * @param serviceId       高清直播服务ID，由产品提供
     * @param serviceKey:     高清直播的接入密钥
     * @param roomId:         直播房间ID，用户定义，并正确填写
     * @param userId:         直播用户ID，用户定义，并正确填写
     * @param role:           用户端角色，推|拉流功能需选择为主播
     * @param extendedParams: 预留参数，正式版本中该参数为空
     */
    public abstract void enterRoom(String serviceId, String serviceKey, String roomId, String userId, int role, String extendedParams);


    /**
     * 重载，以默认角色（0）和空的预留参数进入房间
     *
     * @param serviceId       高清直播服务ID，由产品提供
     * @param roomId:         直播房间ID，用户定义，并正确填写
     * @param userId:         直播用户ID，用户定义，并正确填写
     * @param serviceKey:     高清直播的接入密钥
     */
    public void enterRoom(String serviceId, String roomId, String userId, String serviceKey) {
        // The argument order differs from the abstract overload. This one takes roomId, userId,
        // serviceKey and passes them on in serviceId, serviceKey, roomId, userId order, with role
        // 0 and empty extendedParams.
        enterRoom(serviceId, serviceKey, roomId, userId, 0, "");
    }

    /**
     * 离开直播房间。
     *
     * 调用成功后,{@link HiCloudRTCEventHandler#onDisconnected(int)} 回调会触发
     */
    public abstract void exitRoom();

    /**
     * 发布指定流到服务器。
     * <br/>推流直播开始，
     * 其他用户可以通过云端订阅该用户的音视频流。
     *
     * @param streamName 流名称
     */
    public abstract void publishLocalVideo(String streamName);

    /**
     * 重载，以null作为流名称发布流到服务器。
     */
    public void publishLocalVideo() {
        // Passes null, not an empty string, as the stream name.
        publishLocalVideo(null);
    }

    /**
     * 通知其他用户取消推流
     * 其他用户取消订阅本地用户的视频流
     */
    public abstract void unPublishLocalVideo();

    /**
     * 启动本地视频采集并预览，该接口是针对主摄像头
     * 自动启动本地音频采集，发送本地的音频数据
     *
     * @param localView: 渲染视图view:
     *                   如果不是主播，localView通常设置为nil
     */
    public abstract void startLocalPreview(@NonNull HiCloudVideoView localView);

    /**
     * 推子流，针对子摄像头，
     * 即推第二路视频流。
     */
    public abstract void startLocalSubview(@Nullable HiCloudVideoView view, String extendInfo);

    /**
     * 重载，不带扩展信息推子流
     */
    public void startLocalSubview(@Nullable HiCloudVideoView view) {
        // Same as passing null extendInfo.
        startLocalSubview(view, null);
    }


    /**
     * 停止本地主视频采集
     * 如果是主播，会停止网络层推流
     */
    public abstract void stopLocalPreview();

    /**
     * 停止本地子视频采集
     */
    public abstract void stopLocalSubview();

    /**
     * 订阅指定用户流
     * 如果是观众，会启动网络拉流
     *
     * @param uid:     需要拉流的主播ID
     * @param dryView: 渲染显示的本地view;
     *                 如果不是显示，dryView通常设置为nil
     */
    public abstract void startRemoteView(String uid, @NonNull HiCloudVideoView dryView, int streamLayerIndex);

    /**
     * 订阅指定用户的子视频流
     * 如果是观众，会启动网络拉流
     *
     * @param uid:     需要拉流的主播ID
     * @param dryView: 渲染显示的本地view;
     *                 如果不是显示，dryView通常设置为nil
     */
    public abstract void startRemoteSubStreamView(String uid, @NonNull HiCloudVideoView dryView);


    /**
     * 关闭或开启本地视频采集，该接口是针对主摄像头
     * true: 关闭本地视频采集，不再往服务器端发送视频流；
     * false: 打开本地视频采集，往服务器端发送视频流
     *
     * @param mute: 是否静音
     */
    public abstract void muteLocalVideoStream(boolean mute);

    /**
     * 订阅所有远端视频流
     */
    @Deprecated
    public abstract void checkResourceReady();

    /**
     * 设置视频编码和分发参数
     *
     * @param option: 直播服务器的视频编码和分发参数
     */
    public abstract void setVideoOption(int option);

    /**
     * 设置参数
     */
    public abstract void setParameter(String key, int value);

    /**
     * Typed overloads of setParameter: the Java type of the value selects the overload, and the
     * key names the setting.
     */
    public abstract void setParameter(String key, boolean value);

    public abstract void setParameter(String key, float value);

    public abstract void setParameter(String key, String value);

    public abstract void setParameter(String key, int[] value);

    /**
     * Bulk variant that takes one string instead of a key and a value.
     */
    public abstract void setParameters(String parameters);

    /**
     * 关闭或打开本地音频数据的采集和发送，默认需要回调
     *
     * @param mute         true， 表示关闭麦克风，此时用户直播的音频数据为静音
     *                     false，开麦克风，需要和startLocalAudio一起使用
     */
    public void muteLocalAudio(boolean mute) {
        muteLocalAudio(mute, true);
    }

    /**
     * 关闭或打开本地音频数据的采集和发送
     *
     * @param mute         true， 表示关闭麦克风，此时用户直播的音频数据为静音
     *                     false，开麦克风，需要和startLocalAudio一起使用
     * @param needCallBack 是否需要回调
     */
    public abstract void muteLocalAudio(boolean mute, boolean needCallBack);

    public abstract void muteLocalSubAudio(boolean mute);

    /**
     * 远端用户静音或取消静音。
     * 如果要静音,会停止订阅该流；
     * 如果要取消静音,开始订阅该流。
     *
     * @param uid:   远端用户的uid
     * @param mute:  是否静音
     */
    public abstract void muteRemoteAudio(String uid, boolean mute);

    /**
     * 远端用户的子音频静音或取消静音。
     * 如果要静音，将停止订阅该子流；
     * 如果要取消静音，开始订阅该子流。
     *
     * @param uid:   主播ID
     * @param mute:  是否静音
     */
    public abstract void muteRemoteSubAudio(String uid, boolean mute);

    /**
     * 远端用户的子视频静音或取消静音。
     *
     * @param uid:   主播ID
     * @param mute:  是否静音
     */
    public abstract void muteRemoteSubVideo(String uid, boolean mute);

    /**
     * 远端用户的视频静音或取消静音。
     *
     * @param uid:   主播ID
     * @param mute:  是否静音
     */
    public abstract void muteRemoteVideo(String uid, boolean mute);

    /**
     * 所有远端音频流静音或取消静音
     *
     * @param mute: 开启或关闭
     */
    public abstract void muteAllRemoteAudio(boolean mute);

    /**
     * 启动本地音频
     */
    public abstract void startLocalAudio();

    /**
     * 启动本地子流音频
     */
    public abstract void startLocalSubAudio();

    /**
     * 停止本地音频
     */
    public abstract void stopLocalAudio();

    /**
     * 停止本地子流音频
     */
    public abstract void stopLocalSubAudio();

    /**
     * 拉音流
     * 如果是观众，会启动拉流
     *
     * @param uid:远端用户的uid
     */
    public abstract void startRemoteAudio(String uid);

    /**
     * 停音流
     *
     * @param uid:远端用户的uid
     */
    public abstract void stopRemoteAudio(String uid);

    /**
     * 拉子音流
     * 如果是观众，会启动拉流
     *
     * @param uid:远端用户的uid
     */
    public abstract void startRemoteSubAudio(String uid);

    /**
     * 停子音流
     *
     * @param uid:远端用户的uid
     */
    public abstract void stopRemoteSubAudio(String uid);

    /**
     * 停流
     * 如果是观众，会停止拉流动作
     *
     * @param uid:远端用户的uid
     */
    public abstract void stopRemoteView(String uid);

    /**
     * 停止所有远端视频流
     * 如果是观众，会停止拉流动作
     */
    public abstract void stopAllRemoteView();

    /**
     * 停止拉远端子流
     * 如果是观众，会停止拉流动作
     *
     * @param uid:远端用户的uid
     */
    public abstract void stopRemoteSubStreamView(String uid);

    /**
     * 关闭并取消订阅指定用户的所有音视频流
     * 如果是观众，会停止拉流动作
     *
     * @param uid:远端用户的uid
     */
    public abstract void closeAndUnSubscribeAllStreams(String uid);

    /**
     * 用户可通过该接口发送消息.
     *
     * @param uids: 接收消息的用户列表
     * @param msg:  消息内容
     */
    public abstract void sendMessage(List<String> uids, String msg);


    /**
     * 设置音频回调帧
     *
     * @param receiver:{@link HiCloudRTCEventHandler.IHiCloudRTCAudioFrameCallback}实例
     */
    public abstract void setAudioFrameCallback(HiCloudRTCEventHandler.IHiCloudRTCAudioFrameCallback receiver);

    /**
     * 设置本地视频渲染回调
     *
     * @param format
     * @param receiver
     */
    public abstract int setLocalVideoRenderCallback(HiCloudRTCBase.VideoPixelFormat format, HiCloudRTCEventHandler.IHiCloudRTCVideoRenderCallback receiver);

    /**
     * 设置远端视频渲染回调
     *
     * @param uid
     * @param format
     * @param receiver
     */
    public abstract int setRemoteVideoRenderCallback(String uid, HiCloudRTCBase.VideoPixelFormat format, HiCloudRTCEventHandler.IHiCloudRTCVideoRenderCallback receiver);

    /**
     * 设置视频后处理回调及其pixel格式
     *
     * @param format   需要的pixel格式
     * @param callback 视频后处理回调
     */
    public abstract void setVideoPostProcessCallback(HiCloudRTCBase.VideoPixelFormat format, HiCloudRTCEventHandler.IHiCloudRTCVideoPostProcessCallback callback);


    /**
     * 开启自定义视频采集
     */
    public abstract void enableCustomVideoCapture(boolean enabled);

    /**
     * 开启自定义子视频采集
     *
     * @param enabled
     */
    public abstract void enableSubCustomVideoCapture(boolean enabled);

    /**
     * 向SDK发送自定义视频采集数据
     *
     * @param videoFrame
     */
    public abstract void sendCustomVideoData(HiCloudRTCBase.VideoFrame videoFrame);

    /**
     * 向SDK发送自定义子视频采集数据
     *
     * @param videoFrame
     */
    public abstract void sendSubCustomVideoData(HiCloudRTCBase.VideoFrame videoFrame);

    /**
     * 开启自定义音频采集
     *
     * @param enabled
     */
    public abstract void enableCustomAudioCapture(boolean enabled);

    /**
     * 开启自定义子音频采集
     *
     * @param enabled
     */
    public abstract void enableCustomSubAudioCapture(boolean enabled);

    /**
     * 向SDK发送自定义音频采集数据
     *
     * @param audioFrame 自定义音频帧
     */
    public abstract void sendCustomAudioData(HiCloudRTCBase.AudioFrame audioFrame);

    /**
     * 向SDK发送自定义子音频采集数据
     *
     * @param audioFrame 自定义音频帧
     */
    public abstract void sendCustomSubAudioData(HiCloudRTCBase.AudioFrame audioFrame);

    /**
     * 设置本地视图镜像
     *
     * @param flag: 是否镜像
     */
    public abstract void setLocalViewMirror(boolean flag);

    /**
     * 设置编码镜像
     *
     * @param isMirror
     */
    public abstract void setVideoEncoderMirror(boolean isMirror);

    /**
     * 设置本地视频的填充格式
     *
     * @param mode: 视频流显示模式
     */
    public abstract void setLocalViewFillMode(HiCloudRTCBase.VideoFillMode mode);

    /**
     * 设置本地子视频的填充格式
     *
     * @param mode: 视频流显示模式
     */
    public abstract void setLocalSubViewFillMode(HiCloudRTCBase.VideoFillMode mode);

    /**
     * 设置订阅远端视频流的填充格式
     *
     * @param uid:  远端用户ID
     * @param mode: 视频流显示模式
     */
    public abstract void setRemoteViewFillMode(String uid, HiCloudRTCBase.VideoFillMode mode);

    /**
     * 设置远端子视频流的填充格式
     *
     * @param uid:  子流用户ID
     * @param mode: 视频流显示模式
     */
    public abstract void setRemoteSubStreamViewFillMode(String uid, HiCloudRTCBase.VideoFillMode mode);

    /**
     * 关闭或打开本地视频预览
     *
     * @param flag: 是否关闭
     */
    public abstract void muteLocalView(boolean flag);

    /**
     * 获取摄像头设备列表
     *
     * @return iDeviceCollection，设备列表信息
     */
    public abstract HiCloudRTCBase.IDeviceCollection getCameraDevicesList();

    /**
     * 获取麦克风设备列表
     *
     * @return iDeviceCollection，设备列表信息
     */
    public abstract HiCloudRTCBase.IDeviceCollection getMicDevicesList();

    /**
     * 获取扬声器设备列表
     *
     * @return iDeviceCollection，设备列表信息
     */
    public abstract HiCloudRTCBase.IDeviceCollection getSpeakerDevicesList();

    /**
     * 返回当前可以使用的音频Device列表
     */
    public abstract List<HiCloudRTCBase.AudioDeviceEx> getAvailableAudioDevices();

    /**
     * 获取当前摄像头设备ID
     *
     * @return String，摄像头设备ID
     */
    public abstract String getCurrentCameraDeviceId();

    /**
     * 设置摄像头设备ID
     *
     * @param deviceId：摄像头设备ID
     */
    public abstract void setCurrentCameraDeviceId(String deviceId);

    /**
     * 获取当前麦克风设备ID
     *
     * @return String，麦克风设备ID
     */
    public abstract String getCurrentMicDeviceID();

    /**
     * 设置麦克风设备ID
     *
     * @param deviceId：麦克风设备ID
     */
    public abstract void setCurrentMicDeviceID(String deviceId);

    /**
     * 获取当前扬声器设备ID
     *
     * @return String，扬声器设备ID
     */
    public abstract String getCurrentSpeakerDevice();

    /**
     * 设置扬声器设备ID
     *
     * @param deviceID String，扬声器设备ID
     */
    public abstract void setCurrentSpeakerDevice(String deviceID);


    @Deprecated
    public abstract void enableLocalAudioDetect(boolean enable);

    /**
     * 获取麦克风音量；
     *
     * @return int 麦克风音量
     */
    @Deprecated
    public abstract int getCurrentMicDeviceVolume();

    /**
     * 设置麦克风音量；
     *
     * @param volume：麦克风音量
     */
    @Deprecated
    public abstract void setCurrentMicDeviceVolume(int volume);

    /**
     * 获取当前扬声器的音量;
     *
     * @return int 扬声器的音量；
     */
    public abstract int getCurrentSpeakerVolume();

    /**
     * 设置当前扬声器的音量;
     *
     * @param volume：扬声器的音量；
     */
    public abstract void setCurrentSpeakerVolume(int volume);

    /**
     * 获取sdk版本号
     *
     * @return String sdk version
     */
    public abstract String getSDKVersion();


    /**
     * 设置水印
     *
     * @param type  待设置的视频流
     * @param image 水印文件
     * @param x     水平方向位置占比
     * @param y     垂直方向位置占比
     */
    public abstract void setWaterMark(HiCloudRTCBase.VideoStreamType type, Bitmap image, double x, double y);

    /**
     * 打开QOS上报
     *
     * @param deviceId      设备ID
     * @param deviceType    设备类型（1、2、7、12）
     * @param privatization 是否私有化部署
     * @param enable        打开或关闭上报
     * @param useDb         是否用数据库保存上报记录
     */
    public abstract void enableQosReport(@NonNull String deviceId, int deviceType, boolean privatization, boolean enable, boolean useDb);

    /**
     * 更新用户的QOS数据上报信息
     *
     * @param roomId   房间ID
     * @param userId   用户ID
     * @param nickName 用户昵称
     */
    public abstract void updateQosReportInfo(String roomId, String userId, String nickName);

    /**
     * Role values follow the role parameter of enterRoom; the four-argument enterRoom uses 0.
     */
    public abstract void switchRole(int role);

    /**
     * 推流时设置视频美颜参数
     *
     * @param type   美颜属性
     * @param status 美颜状态
     * @param value  美颜效果的值
     */
    public abstract void setBeautyEffect(HiCloudRTCBase.VideoEffectType type, HiCloudRTCBase.VideoEffectStatus status, float value);

    /**
     * 设置视频特效license；
     *
     * @param path license的路径；
     */
    public abstract void setEffectLicensePath(String path);

    /**
     * 开启录制；
     *
     * @param userId       目标用户ID；
     * @param isMainStream 是否为主流；
     * @param recordPath   录制文件存放的目标路径
     * @param quality      录制质量
     */
    public abstract void startRecorder(String userId, boolean isMainStream, String recordPath, int quality);

    /**
     * 关闭录制；
     *
     * @param userId       启动时传入的用户ID；
     * @param isMainStream 是否为主流
     */
    public abstract void stopRecorder(String userId, boolean isMainStream);

    public abstract void setVirtualBackground(Bitmap virtualBackground);

    public abstract void updateRemoteViewLayer(String userId, int layer);

    public abstract void updateStreamInfo(String userDefinedInfoMain, String userDefinedInfoSub);

    /**
     * Pair each addCallback with a removeCallback on the same handler instance to stop that
     * handler's events.
     */
    public abstract void addCallback(HiCloudRTCEventHandler rtcEventHandler);

    public abstract void removeCallback(HiCloudRTCEventHandler rtcEventHandler);

    /**
     * 开启外接采集。
     *
     * @param externalCameraHandler 外接采集的输入。
     * @param externalEncoderHandler 外接编码的输入。
     * @param streamType 视频流类型。
     * @param enable 是否开启，true为开启，false为关闭。
     */
    abstract public void enableExternalCapture(@Nullable HiCloudRTCBase.ExternalCameraHandler externalCameraHandler, @Nullable HiCloudRTCBase.ExternalEncoderHandler[] externalEncoderHandler, HiCloudRTCBase.VideoStreamType streamType, boolean enable);

    /**
     * intent is the one returned by the Android screen-capture permission request; intent may be
     * null.
     */
    public abstract void enableMediaProjectionCapture(@Nullable Intent intent,int displayFlag);

    /**
     * dump chooses whether the encoded video is also dumped to a .264 file. The one-argument
     * overload below passes false.
     */
    public abstract void enableFileVideoCapture(String filePath, boolean dump);

    public void enableFileVideoCapture(String filePath){
        enableFileVideoCapture(filePath, false);
    }

    public abstract void setFaceDetectEnable(boolean enable);

    /**
     * enableCapture and enablePlayback turn native custom audio on for capture and for playback.
     */
    public abstract void enableCustomAudioNative(boolean enableCapture, boolean enablePlayback);

    public abstract void setPortraitMattingEnable(boolean enable);

    /**
     * intervalMilli is the callback interval in milliseconds. The overload below takes no
     * interval.
     */
    public abstract void setPortraitFaceCallback(HiCloudRTCEventHandler.IHiCloudRTCPortraitFaceCallback callback, int intervalMilli);

    public abstract void setPortraitFaceCallback(HiCloudRTCEventHandler.IHiCloudRTCPortraitFaceCallback callback);

    public abstract void showDebugView(int mode);
}
