/*
 * Contract for a call engine that keeps one peer per remote id. init must come first, to set the
 * callback and the local audio. joinRoom and userIn add offering peers, receiveOffer and
 * receiveAnswer pass remote descriptions to peers already known, and leaveRoom, closeOnePeer and
 * release close them.
 */
package com.dalsanor.skywebrtc.engine;

import com.dalsanor.skywebrtc.engine.webrtc.Peer;
import com.dalsanor.skywebrtc.entity.BusiIMInfoBean;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public interface IEngine {
    /**
     * 初始化
     */
    void init(EngineCallback callback, boolean audioOnly);

    /**
     * 加入房间
     */
    void joinRoom(List<String> peerIdList, String roomId, String userId, BusiIMInfoBean busiIMInfoBean);

    /**
     * 收到对方的offer
     */
    void receiveOffer(String userId, String description);

    /**
     * 收到对方answer
     */
    void receiveAnswer(String userId, String sdp, String peerId);

    /**
     * 有人加入房间
     */
    void userIn(String userId, BusiIMInfoBean busiIMInfoBean);

    /**
     * 离开房间
     */
    void leaveRoom(BusiIMInfoBean busiIMInfoBean);

    /**
     * 静音设置
     */
    boolean muteAudio(boolean enable, String userId);

    /**
     * 音频播放开关
     */
    boolean setAudioPlayout(boolean enable, String peerId);

    /**
     * WebRTCEngine returns its live map here, not a copy.
     */
    ConcurrentHashMap<String, Peer> getPeerIdList();

    void closeOnePeer(String peerId);

    void release();
}
