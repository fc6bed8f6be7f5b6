package com.zalmevik.hirtc.android.kit;

import org.webrtc.IceCandidate;
import org.webrtc.SessionDescription;

/**
 * Per-peer events raised by a stream, keyed by the remote userId. isPublish and publish tell
 * publishing from subscribing. The "now" arguments are supplied by the caller, and this interface
 * does not fix their unit.
 */
public interface BaseStreamEvents {
    /**
     * 本地描述信息创建成功后回调
     *
     * @param userId      对端用户ID
     * @param description 创建好的本地描述
     * @param isPublish   是否为发布
     */
    void onLocalDescription(String userId, SessionDescription description, boolean isPublish);

    /**
     * 创建好的本地IceCandidate信息
     *
     * @param candidate IceCandidate
     * @param userId    对方用户ID
     */
    void onIceCandidate(IceCandidate candidate, String userId);

    /**
     * ICE连接失败回调
     *
     * @param userId 对方用户ID
     */
    void onIceDisconnected(String userId);

    /**
     * PeerConnection连接成功
     */
    void onConnected(String userId);

    /**
     * PeerConnection连接断开
     */
    void onDisconnected(String userId);

    /**
     * PeerConnection关闭
     */
    void onPeerConnectionClosed(String userId);

    /**
     * PeerConnection错误
     *
     * @param userId 用户ID
     */
    void onPeerConnectionError(String userId);

    /**
     * 简单统计信息查询
     *
     * @param userId     用户ID
     * @param audioLevel 音量等级
     */
    void onSimpleAudioStats(String userId, int audioLevel);

    /**
     * 流长时间连接超时
     *
     * @param userId 用户ID
     */
    void onIceTimeout(String userId);

    /**
     * 首个视频Packet送达
     *
     * @param userId 用户ID
     */
    void onReceiveFirstVideoPacket(String userId, long now);

    /**
     * 首个音频Packet送达
     *
     * @param userId 用户ID
     */
    void onReceiveFirstAudioPacket(String userId, long now);

    /**
     * 收到第一视频帧
     * @param userId
     * @param isPublisher
     * @param now
     */
    void onFirstRenderedVideoFrame(String userId, boolean isPublisher, boolean isScreenCast, long now);

    /**
     * 第一视频帧大小或方向发生变化
     * @param userId
     * @param isPublisher
     * @param isScreenCast
     * @param width
     * @param height
     * @param rotate
     * @param now
     */
    void onFrameResolutionChanged(String userId, boolean isPublisher, boolean isScreenCast, int width, int height, int rotate, long now);

    /**
     * 客户端到Media结束录制
     *
     * @param userId 用户ID
     * @param publish 是否为推流
     */
    void onRecorderStopped(String userId, boolean publish);

    /**
     * 客户端到Media开始录制
     *
     * @param userId 用户ID
     * @param publish 是否为推流
     */
    void onRecorderStarted(String userId, boolean publish);
}
