/*
 * Receiving side of a stream. Remote audio is played through a caller-supplied AudioSink and
 * remote video is rendered into a HiCloudVideoView, each started and stopped separately on
 * streamThread. The audioStarted and videoStarted flags decide teardown: stopping one while the
 * other runs only disables that media, and stopping the last one releases the peer connection and
 * drops every track and receiver reference. Tracks and receivers arrive through the overridden
 * setters, and the sink is attached by whichever comes second, the sink or the track.
 */
package com.zalmevik.hirtc.android.kit;

import com.zalmevik.hirtc.android.kit.engine.HiCloudVideoView;

import org.webrtc.AudioSink;
import org.webrtc.AudioTrack;
import org.webrtc.RtpReceiver;

public class RemoteStream extends BaseStream {
    private final boolean isMain;
    private AudioSink audioSink;
    private RtpReceiver audioReceiver;
    private RtpReceiver videoReceiver;

    RemoteStream(HiCloudThreadHelper threadHelper, PeerConnectionFactoryInterface factory, boolean isMain, String streamId) {
        super(threadHelper, factory, streamId);
        this.isMain = isMain;
    }

    @Override
    protected boolean isLocalStream() {
        return false;
    }

    @Override
    protected boolean isMainStream() {
        return isMain;
    }

    public void startRemoteAudio(final AudioSink audioSink) {
        streamThread.postRunnableIfNeeded(() -> {
            if (!audioStarted) {
                // The sink is stored before setAudioSink runs, so if no audio track exists yet,
                // setAudioTrackInternal attaches the sink when the track arrives.
                RemoteStream.this.audioSink = audioSink;
                audioStarted = true;
                setAudioEnableInternal(true);
                setAudioSink();
            }
        });
    }

    public void stopRemoteAudio() {
        streamThread.postRunnableIfNeeded(this::stopRemoteAudioInternal);
    }

    /**
     * This is posted to streamThread like the other start and stop calls.
     */
    public void startRemoteVideo(HiCloudVideoView videoView) {
        streamThread.postRunnableIfNeeded(() -> {
            if (!videoStarted) {
                videoStarted = true;
                bindView(videoView);
                // If no video receiver has been set yet, enableReceiver does nothing here.
                enableReceiver(true, videoReceiver);
                setVideoEnabled(true);
            } else {
                HiCloudLog.w(TAG, "startRemoteVideo already started");
            }
        });
    }

    private void setAudioSink() {
        HiCloudLog.d(TAG, "setAudioSink:" + StringUtil.simplify(mAudioTrack) + ",audioSink:" + StringUtil.simplify(audioSink));
        if (mAudioTrack != null && audioSink != null) {
            mAudioTrack.addSink(audioSink);
        }
    }

    private void enableReceiver(boolean enable, RtpReceiver receiver) {
        HiCloudLog.d(TAG, "enableReceiver:" + enable + ",receiver:" + StringUtil.simplify(receiver));
        if (receiver != null) {
            receiver.enableStream(enable);
        }
    }

    public void stopRemoteVideo() {
        streamThread.postRunnableIfNeeded(this::stopRemoteVideoInternal);
    }

    public void stopRemoteAudioInternal() {
        if (audioStarted) {
            audioStarted = false;
            // Video is still in use, so only audio is disabled. Otherwise audio was the last user
            // and the whole connection is released.
            if (videoStarted) {
                setAudioEnableInternal(false);
            } else {
                releasePeerConnectionInternal();
            }
        }
    }

    public void stopRemoteVideoInternal() {
        HiCloudLog.d(TAG, "stopRemoteVideo");
        if (videoStarted) {
            releaseRenderInternal();
            videoStarted = false;
            if (audioStarted) {
                // The video receiver is disabled only when a video track exists.
                if (mVideoTrack != null) {
                    mVideoTrack.setEnabled(false);
                    enableReceiver(false, videoReceiver);
                }
            } else {
                releasePeerConnectionInternal();
            }
        }
        HiCloudLog.d(TAG, "stopRemoteVideo done");
    }

    @Override
    public void close() {
        streamThread.postRunnableIfNeeded(() -> {
            HiCloudLog.d(TAG, "close remote stream");
            // Video is stopped first. With both running, stopping video only disables it because
            // audio is still started, and stopping audio then releases the peer connection.
            stopRemoteVideoInternal();
            stopRemoteAudioInternal();
        });
    }

    @Override
    protected void setReceiver(RtpReceiver receiver, boolean isVideo) {
        if (isVideo) {
            videoReceiver = receiver;
        } else {
            audioReceiver = receiver;
        }
    }

    @Override
    public void setAudioTrackInternal(final AudioTrack audioTrack) {
        super.setAudioTrackInternal(audioTrack);
        setAudioSink();
    }

    @Override
    public void setAudioLevelCallbackInternal(int callbackPeriodMs) {
        HiCloudLog.d(TAG, "setAudioLevelCallbackInternal, interval:" + callbackPeriodMs + ",audioReceiver:" + StringUtil.simplify(audioReceiver));
        if (audioReceiver != null) {
            // A period of 0 or less passes a null observer, which detaches the level callback.
            audioReceiver.setAudioLevelObserver(callbackPeriodMs > 0 ? this::audioLevelFeedback : null, callbackPeriodMs);
            HiCloudLog.d(TAG, "setAudioLevelCallbackInternal done");
        }
    }

    @Override
    protected void releasePeerConnectionInternal() {
        // After this, setAudioSink and enableReceiver do nothing until new tracks and receivers
        // are set.
        super.releasePeerConnectionInternal();
        audioSink = null;
        mVideoTrack = null;
        mAudioTrack = null;
        videoReceiver = null;
        audioReceiver = null;
    }
}
