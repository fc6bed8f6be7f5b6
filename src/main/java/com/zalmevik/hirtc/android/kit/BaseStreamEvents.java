package com.zalmevik.hirtc.android.kit;

import org.webrtc.IceCandidate;
import org.webrtc.SessionDescription;

/**
 * Per-peer events raised by a stream, keyed by its pcStreamId. The "elapsed" arguments are
 * supplied by the caller, and this interface does not fix their unit.
 */
public interface BaseStreamEvents {
    /**
     * 本地描述信息创建成功后回调
     *
     * @param pcStreamId  流ID
     * @param description 创建好的本地描述
     * @param renego      是否为重协商
     */
    void onLocalDescription(String pcStreamId, SessionDescription description, boolean renego);

    /**
     * 创建好的本地IceCandidate信息
     *
     * @param candidate IceCandidate
     * @param pcStreamId 流ID
     */
    void onIceCandidate(IceCandidate candidate, String pcStreamId);

    /**
     * ICE连接失败回调
     *
     * @param pcStreamId 流ID
     */
    void onIceDisconnected(String pcStreamId);

    /**
     * PeerConnection连接成功
     */
    void onConnected(String pcStreamId);

    /**
     * PeerConnection连接断开
     */
    void onDisconnected(String pcStreamId);

    /**
     * PeerConnection关闭
     */
    void onPeerConnectionClosed(String pcStreamId);

    /**
     * PeerConnection错误
     *
     * @param pcStreamId 流ID
     */
    void onPeerConnectionError(String pcStreamId);

    /**
     * 简单统计信息查询
     *
     * @param pcStreamId 流ID
     * @param audioLevel 音量等级
     */
    void onSimpleAudioStats(String pcStreamId, int audioLevel);

    /**
     * 流长时间连接超时
     *
     * @param pcStreamId 流ID
     */
    void onIceTimeout(String pcStreamId);

    /**
     * 首个视频Packet送达
     *
     * @param pcStreamId 流ID
     */
    void onReceiveFirstVideoPacket(String pcStreamId, long elapsed);

    /**
     * 首个音频Packet送达
     *
     * @param pcStreamId 流ID
     */
    void onReceiveFirstAudioPacket(String pcStreamId, long elapsed);

    /**
     * 收到第一视频帧
     * @param pcStreamId
     * @param isLocal
     * @param elapsed
     */
    void onFirstRenderedVideoFrame(String pcStreamId, boolean isLocal, boolean isMain, long elapsed);

    /**
     * 第一视频帧大小或方向发生变化
     * @param pcStreamId
     * @param isLocal
     * @param isMain
     * @param width
     * @param height
     * @param rotation
     * @param elapsed
     */
    void onFrameResolutionChanged(String pcStreamId, boolean isLocal, boolean isMain, int width, int height, int rotation, long elapsed);

    /**
     * 客户端到Media结束录制
     *
     * @param pcStreamId 流ID
     * @param success 是否成功
     */
    void onRecorderStopped(String pcStreamId, boolean success);

    /**
     * 客户端到Media开始录制
     *
     * @param pcStreamId 流ID
     * @param success 是否成功
     */
    void onRecorderStarted(String pcStreamId, boolean success);
}
