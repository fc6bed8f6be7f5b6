package com.dalsanor.skywebrtc;

import com.dalsanor.skywebrtc.engine.EngineCallback;
import com.dalsanor.skywebrtc.engine.IEngine;
import com.dalsanor.skywebrtc.engine.webrtc.Peer;
import com.dalsanor.skywebrtc.entity.BusiIMInfoBean;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The media engine of a {@link CallSession}: passes each call on to the engine it was created
 * with ({@link com.dalsanor.skywebrtc.engine.webrtc.WebRTCEngine} for group audio).
 */
public class AVEngine {
    private final IEngine iEngine;

    private AVEngine(IEngine engine) {
        iEngine = engine;
    }

    public static AVEngine createEngine(IEngine engine) {
        return new AVEngine(engine);
    }

    public void init(EngineCallback callback, boolean audioOnly) {
        iEngine.init(callback, audioOnly);
    }

    public void userIn(String userId, BusiIMInfoBean busiIMInfoBean) {
        iEngine.userIn(userId, busiIMInfoBean);
    }

    public void receiveOffer(String userId, String description) {
        iEngine.receiveOffer(userId, description);
    }

    public void receiveAnswer(String userId, String sdp, String peerId) {
        iEngine.receiveAnswer(userId, sdp, peerId);
    }

    public boolean muteAudio(boolean enable, String userId) {
        return iEngine.muteAudio(enable, userId);
    }

    public boolean setAudioPlayout(boolean enable, String peerId) {
        return iEngine.setAudioPlayout(enable, peerId);
    }

    public ConcurrentHashMap<String, Peer> getPeerIdList() {
        return iEngine.getPeerIdList();
    }

    public void closeOnePeer(String peerId) {
        iEngine.closeOnePeer(peerId);
    }

    public void release() {
        iEngine.release();
    }
}
