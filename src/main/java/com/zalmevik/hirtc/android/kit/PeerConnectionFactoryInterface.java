package com.zalmevik.hirtc.android.kit;

import org.webrtc.AudioSource;
import org.webrtc.AudioTrack;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.VideoSource;
import org.webrtc.VideoTrack;

/**
 * What a stream needs from the factory owner to build its connection, sources and tracks.
 */
public interface PeerConnectionFactoryInterface {
    PeerConnection createPeerConnection(PeerConnection.Observer observer, boolean isMainStream);

    VideoSource createVideoSource(boolean isCast);

    VideoTrack createVideoTrack(String streamId, VideoSource videoSource);

    AudioSource createAudioSource(boolean isMainStream);

    AudioTrack createAudioTrack(String streamId, AudioSource audioSource);

    MediaStream createMediaStream(String label);
}
