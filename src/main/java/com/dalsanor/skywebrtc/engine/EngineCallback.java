/*
 * Receives the engine's outward events: an offer to deliver, a request to end the call, microphone
 * capture start, stop and sample buffers, disconnection, STUN pings and ICE completion.
 * WebRTCEngine calls each of them only when init has set a non-null callback.
 */
package com.dalsanor.skywebrtc.engine;

import com.dalsanor.skywebrtc.EnumType;
import com.dalsanor.skywebrtc.engine.webrtc.Peer;
import com.dalsanor.skywebrtc.entity.BusiIMInfoBean;

import org.webrtc.SessionDescription;
import org.webrtc.audio.JavaAudioDeviceModule;

public interface EngineCallback {
    void onSendOffer(String peerId, SessionDescription sessionDescription,
                     String conversationId, Peer peer, BusiIMInfoBean busiIMInfoBean);

    void exitRoom(EnumType.CallEndReason callEndReason);

    void onWebRtcAudioRecordStart();

    void onWebRtcAudioRecordStop();

    void onWebRtcAudioRecordSamplesReady(JavaAudioDeviceModule.AudioSamples audioSamples);

    void onDisconnected(String userId, String roomId);

    void onPingStun(String userId, String roomId);

    void onIceConnectionCompleted(BusiIMInfoBean busiIMInfoBean);
}
