/*
 * Drives the local, sending side of a WebRTC peer connection. It builds video and audio sources
 * and tracks from a capture object, creates one video and one audio RTP sender on the peer
 * connection, and attaches tracks to those senders or detaches them. Most public methods post
 * their work through streamThread.postRunnableIfNeeded. The inherited videoStarted and
 * audioStarted flags link the two media kinds: starting audio first also prepares the video
 * source, and stopping one kind while the other is stopped releases the whole peer connection.
 * Bitrate, frame-rate and scaling limits come from HiCloudConfiguration and are written into the
 * senders' RtpParameters.
 */
package com.zalmevik.hirtc.android.kit;

import androidx.annotation.NonNull;

import com.zalmevik.configuration.HiCloudConfiguration;
import com.zalmevik.hirtc.android.kit.engine.HiCloudVideoView;

import java.util.List;
import java.util.UUID;

import org.webrtc.AudioSource;
import org.webrtc.AudioTrack;
import org.webrtc.RtpParameters;
import org.webrtc.RtpSender;
import org.webrtc.VideoSource;

public class LocalStream extends BaseStream {

    /**
     * Track ids are the stream id with this suffix appended, so stream id "abc" gives video track
     * "abcv0" and audio track "abca0".
     */
    public static final String VIDEO_TRACK_ID = "v0";
    public static final String AUDIO_TRACK_ID = "a0";
    private RtpSender mVideoSender;
    private RtpSender mAudioSender;
    /**
     * Fixed at construction. It selects the capture and encoding entries read from
     * HiCloudConfiguration, the default capture size, and the argument passed when the audio
     * source is created.
     */
    private final boolean isMainStream;
    private VideoSource mVideoSource;
    private AudioSource mAudioSource;
    private HiCloudCapture mVideoCapturer;
    /**
     * A single processor is attached to the video source when that source is created, so working
     * processors can be added to it before or after capture starts.
     */
    private final HiCloudVideoProcessor videoProcessor = new HiCloudVideoProcessor();


    LocalStream(HiCloudThreadHelper thread,
                PeerConnectionFactoryInterface factory,
                boolean isMain,
                String streamId) {
        // A null streamId is replaced by a random UUID string.
        super(thread, factory, (streamId != null ? streamId : UUID.randomUUID().toString()));
        this.isMainStream = isMain;
    }

    @Override
    protected boolean isMainStream() {
        return isMainStream;
    }

    public void setWorkingProcessor(PipedVideoProcessor videoProcessor) {
        streamThread.postRunnableIfNeeded(() -> LocalStream.this.videoProcessor.addWorkingProcessor(videoProcessor));
    }

    public void removeWorkingProcessor(PipedVideoProcessor videoProcessor) {
        streamThread.postRunnableIfNeeded(() -> LocalStream.this.videoProcessor.removeWorkingProcessor(videoProcessor));
    }


    /**
     * The configured capture width, not the actual camera width, is the reference for scaling
     * here. With no capture parameters configured, nothing is applied.
     */
    public void setVideoEncodeParameters(List<VideoEncodingParameter> parameterList) {
        Runnable r = () -> {
            HiCloudConfiguration configuration = HiCloudConfiguration.sharedInstance();
            VideoSpatialParameter parameter = configuration.getCaptureParameters(isMainStream());
            if (parameter == null) {
                HiCloudLog.w(TAG, "No capture parameters");
                return;
            }
            setVideoEncodeParametersInternal(parameter.width, parameterList);
        };
        streamThread.postRunnableIfNeeded(r);
    }

    public void setAudioEncodeParameters() {
        streamThread.postRunnableIfNeeded(new Runnable() {
            @Override
            public void run() {
                // The fixed limits are 40 kbps maximum and 30 kbps minimum, converted to bps in
                // the internal method.
                setAudioEncodeParametersInternal(40, 30);
            }
        });
    }

    /**
     * Applies the same limits to every encoding, for example 40 becomes 40000 bps, and null clears
     * a limit. If the sender has no encodings yet, it returns without changing anything.
     */
    private void setAudioEncodeParametersInternal(Integer maxBitrateKbps, Integer minBitrateKbps) {
        if (mAudioSender != null) {
            RtpParameters parameters = mAudioSender.getParameters();

            if (parameters.encodings.size() == 0) {
                HiCloudLog.w(TAG, "RtpParameters are not ready.");
                return;
            }

            for (RtpParameters.Encoding encoding : parameters.encodings) {
                HiCloudLog.d(TAG, "max audio bitrate:" + encoding.maxBitrateBps +
                        ",min audio bitrate:" + encoding.minBitrateBps);
                // Null value means no limit.
                encoding.maxBitrateBps = maxBitrateKbps == null ? null : maxBitrateKbps * 1000;
                encoding.minBitrateBps = minBitrateKbps == null ? null : minBitrateKbps * 1000;
            }
            // A failed setParameters is only logged and not retried. The final log line prints
            // whether or not it succeeded.
            if (!mAudioSender.setParameters(parameters)) {
                HiCloudLog.e(TAG, "mAudioSender setParameters failed.");
            }
            HiCloudLog.d(TAG, "Configured max audio bitrate to: " + maxBitrateKbps +
                    ",minBitrateKbps:" + minBitrateKbps);
        } else {
            HiCloudLog.d(TAG, "No mAudioSender");
        }
    }


    /**
     * Pairs each sender encoding with the list entry at the same index. If the sizes differ, no
     * encoding is changed.
     */
    private void setVideoEncodeParametersInternal(int capWidth, List<VideoEncodingParameter> parameterList) {
        if (mVideoSender != null) {
            RtpParameters parameters = mVideoSender.getParameters();

            int n = parameters.encodings.size();

            if (n == 0) {
                HiCloudLog.w(TAG, "RtpParameters are not ready.");
                return;
            }

            if (n == parameterList.size()) {

                HiCloudLog.d(TAG, "video encoding layers: " + n + ", cap:" + capWidth);
                for (int i = 0; i < parameters.encodings.size(); ++i) {
                    RtpParameters.Encoding encoding = parameters.encodings.get(i);
                    VideoEncodingParameter ep = parameterList.get(i);
                    encoding.maxBitrateBps = ep.maxBitrate;
                    encoding.minBitrateBps = ep.minBitrate;
                    encoding.maxFramerate = ep.videoParameter.fps;
                    encoding.encoderType = ep.encoderType;
                    // The scale is the capture width divided by the layer width, so a 1280 capture
                    // with a 640 layer gives 2.0. A zero-width layer, or one wider than the
                    // capture, keeps its previous scale but still gets the new bitrate, fps and
                    // encoder type.
                    if (capWidth >= ep.videoParameter.width && 0 != ep.videoParameter.width) {
                        encoding.scaleResolutionDownBy = (double) capWidth / ep.videoParameter.width;
                        HiCloudLog.d(TAG, "video encoding scale:" + i + " -> " + encoding.scaleResolutionDownBy + ",parameter:" + ep);
                    } else {
                        HiCloudLog.w(TAG, "wrong encoding parameters, capture width:" + capWidth + ",encoding width:" + ep.videoParameter.width);
                    }
                }

                if (!mVideoSender.setParameters(parameters)) {
                    HiCloudLog.e(TAG, "RtpSender.setParameters failed.");
                }
            } else {
                HiCloudLog.w(TAG, "wrong encoding parameter size: set to " + parameterList.size() + ", system require:" + n);
            }
        } else {
            HiCloudLog.w(TAG, "No RtpSender");
        }
    }

    /**
     * Returns true only when it has just created the track. It returns false when the track
     * already exists or there is no source yet.
     */
    private boolean createVideoTrackInternal() {
        if (mVideoTrack == null && mVideoSource != null) {
            mVideoTrack =
                    peerConnectionFactoryInterface.createVideoTrack(getStreamId() + VIDEO_TRACK_ID, mVideoSource);
            setVideoTrackInternal(mVideoTrack);
            HiCloudLog.d(TAG, "localVideoTrack:" + StringUtil.simplify(mVideoTrack));
            return true;
        }
        return false;
    }


    /**
     * A null capture does nothing. The capturer counts as changed by reference identity, so
     * passing the same object again skips re-initialisation.
     */
    private void createVideoSourceInternal(HiCloudCapture capture, boolean setTrack) {
        HiCloudLog.d(TAG, "createVideoSourceInternal:capturer:" + capture + ",start:" + setTrack);
        if (capture != null) {
            final boolean capturerChanged = (mVideoCapturer != capture);

            if (capturerChanged) {
                // The old capturer is stopped and disposed first. An existing source is reused, so
                // a track already built on it stays valid.
                stopCapture();
                if (mVideoSource == null) {
                    mVideoSource =
                            peerConnectionFactoryInterface.createVideoSource(capture.isScreenCast());
                    mVideoSource.setVideoProcessor(videoProcessor);
                }
                // The callback receives the actual captured size, and its width becomes the
                // reference for layer scaling, which can differ from the configured width.
                capture.initCapture(mVideoSource.getCapturerObserver(), (width, height) -> {
                    HiCloudConfiguration configuration =
                            HiCloudConfiguration.sharedInstance();

                    List<VideoEncodingParameter> encodingParameters =
                            configuration.getEncodingParameters(isMainStream());
                    if (encodingParameters != null) {
                        setVideoEncodeParametersInternal(width, encodingParameters);
                    }
                });

                mVideoCapturer = capture;
                // When the track already existed, no new track was bound, so the renderer is
                // rebound to the existing track instead.
                if (!createVideoTrackInternal()) {
                    bindVideoRenderToTrackInternal();
                }
            }

            if (setTrack) {
                // Starting again with the same capturer after video has started only logs a
                // warning. A new capturer always restarts capture and rebinds the track.
                if (videoStarted && !capturerChanged) {
                    HiCloudLog.w(TAG, "duplicated start local video");
                } else {
                    startCapture(capture);
                    bindVideoTrackToSender();
                }
            }
        }
    }

    private void createAudioTrackInternal() {
        if (mAudioTrack == null && mAudioSource != null) {
            AudioTrack t =
                    peerConnectionFactoryInterface.createAudioTrack(getStreamId() + AUDIO_TRACK_ID, mAudioSource);
            setAudioTrackInternal(t);
        }
    }


    /**
     * The source is created at most once and the track only if it is missing. Only when start is
     * true is the track enabled and attached to the sender.
     */
    private void createAudioSourceInternal(boolean start) {
        HiCloudLog.d(TAG, "createAudioSourceInternal start:" + start
                + " " + StringUtil.simplify(mAudioSource)
                + " " + StringUtil.simplify(mAudioTrack)
                + " " + StringUtil.simplify(this.mPc));
        if (mAudioSource == null) {
            mAudioSource = peerConnectionFactoryInterface.createAudioSource(isMainStream());
        }
        createAudioTrackInternal();
        if (start) {
            bindAudioTrackToSender();
        }
    }


    @Override
    public void createPeerConnection() {
        streamThread.postRunnableIfNeeded(new Runnable() {
            @Override
            public void run() {
                createPeerConnectionInternal();
                createVideoSenderIfNeeded();
                if (videoStarted) {
                    bindVideoTrackToSender();
                }
                createAudioSenderIfNeeded();
                if (audioStarted) {
                    bindAudioTrackToSender();
                }
            }
        });
    }

    @Override
    protected boolean isLocalStream() {
        return true;
    }

    /**
     * Without mPc no sender is made. A later createPeerConnection retries, because the field stays
     * null.
     */
    private void createVideoSenderIfNeeded() {
        HiCloudLog.d(TAG, "createVideoSenderIfNeeded mVideoSender:" + StringUtil.simplify(mVideoSender)
                + ",mPc:" + StringUtil.simplify(mPc));
        if (mVideoSender == null && mPc != null) {
            mVideoSender = mPc.createSender("video", getStreamId());
            HiCloudLog.d(TAG, "createVideoSender successful");
        }
    }

    private void createAudioSenderIfNeeded() {
        HiCloudLog.d(TAG, "createAudioSenderIfNeeded mAudioSender:" + StringUtil.simplify(mAudioSender)
                + ",mPc:" + StringUtil.simplify(mPc));
        if (mAudioSender == null && mPc != null) {
            mAudioSender = mPc.createSender("audio", getStreamId());
            HiCloudLog.d(TAG, "createAudioSender successful");
        }
    }

    /**
     * Creates the track lazily. If the sender does not exist yet, the track stays unbound until
     * createPeerConnection binds it.
     */
    private void bindVideoTrackToSender() {
        HiCloudLog.d(TAG, "bindVideoTrackToSender mVideoTrack:" + StringUtil.simplify(mVideoTrack) + ",mVideoSender:" + StringUtil.simplify(mVideoSender));
        createVideoTrackInternal();
        if (mVideoTrack != null && mVideoSender != null) {
            mVideoSender.setTrack(mVideoTrack, false);
        }
    }

    private void bindAudioTrackToSender() {
        HiCloudLog.d(TAG, "bindAudioTrackToSender mAudioTrack:" + StringUtil.simplify(mAudioTrack) + ",mAudioSender:" + StringUtil.simplify(mAudioSender));
        createAudioTrackInternal();

        // Audio is enabled before the sender check, so it is enabled even when no sender exists
        // yet.
        setAudioEnabled(true);

        if (mAudioTrack != null && mAudioSender != null) {
            mAudioSender.setTrack(mAudioTrack, false);
        }
    }

    public void setMaxEncodedLayer(int maxLayer) {
        streamThread.postRunnableIfNeeded(new Runnable() {
            @Override
            public void run() {
                if (mVideoSender != null) {
                    HiCloudLog.d(TAG, "setMaxEncodedLayer " + maxLayer);
                    mVideoSender.setMaxEncoderLayer(maxLayer);

                }
            }
        });
    }


    /**
     * A true argument mutes by detaching the track, and false reattaches it. Checking the sender's
     * current track skips redundant setTrack calls.
     */
    public void muteLocalVideo(boolean bEnabled) {
        streamThread.postRunnableIfNeeded(new Runnable() {
            @Override
            public void run() {
                if (mVideoTrack != null && mVideoSender != null) {
                    if (bEnabled && mVideoSender.track() != null) {
                        HiCloudLog.d(TAG, "muteLocalVideo true");
                        mVideoSender.setTrack(null, false);
                    } else if (!bEnabled && mVideoSender.track() != mVideoTrack) {
                        HiCloudLog.d(TAG, "muteLocalVideo false");
                        mVideoSender.setTrack(mVideoTrack, false);
                    }
                }
            }
        });
    }


    /**
     * A true argument detaches the audio track and false reattaches it. Unlike the video version,
     * the current track is not checked, so repeated calls repeat setTrack.
     */
    public void muteLocalAudio(boolean bEnabled) {
        streamThread.postRunnableIfNeeded(new Runnable() {
            @Override
            public void run() {
                if (mAudioTrack != null && mAudioSender != null) {
                    if (bEnabled) {
                        mAudioSender.setTrack(null, false);
                    } else {
                        mAudioSender.setTrack(mAudioTrack, false);
                    }
                }
            }
        });
    }


    /**
     * Inside the runnable, the media is processed before bindView, so the track exists by the time
     * the view is bound.
     */
    public void startLocalPreview(HiCloudCapture capture, HiCloudVideoView renderer) {
        Runnable r = () -> {
            processMediaStream(capture);
            bindView(renderer);
        };
        HiCloudLog.d(TAG, "startLocalPreview: " + getStreamId());
        streamThread.postRunnableIfNeeded(r);
    }


    /**
     * The first call builds the source and track, starts capture and binds the track. It also
     * prepares an unbound audio source, so a later audio start only needs binding. Later calls do
     * not swap the capturer; they restart capture only for a non-screencast capture.
     */
    private void processMediaStream(HiCloudCapture capture) {
        HiCloudLog.d(TAG, "processMediaStream: videoStarted:" + videoStarted);
        if (!videoStarted) {
            createVideoSourceInternal(capture, true);
            if (!audioStarted) { //Video can start without audio!
                createAudioSourceInternal(false);
            }
            videoStarted = true;
            HiCloudLog.d(TAG, "processMediaStream: done");
        } else if (!capture.isScreenCast()) {
            startCapture(capture);
        }

        setVideoEnabled(true);

    }

    /**
     * Without configured parameters, the main stream falls back to 1280x720 at 15 fps and other
     * streams to 1920x1080 at 15 fps.
     */
    private void startCapture(@NonNull HiCloudCapture capture) {
        HiCloudConfiguration configuration =
                HiCloudConfiguration.sharedInstance();

        VideoSpatialParameter csp =
                configuration.getCaptureParameters(isMainStream());

        if (csp != null) {
            capture.startCapture(csp.width, csp.height, csp.fps);
        } else {
            // No configured capture parameters, use defaults
            if (isMainStream) {
                capture.startCapture(1280, 720, 15);
            } else {
                capture.startCapture(1920, 1080, 15);
            }
        }
    }


    public void stopLocalPreview() {
        HiCloudLog.d(TAG, "stopLocalPreview");
        streamThread.postRunnableIfNeeded(this::releaseRenderInternal);
    }

    public void releaseVideoCapture() {
        HiCloudLog.d(TAG, "releaseVideoCapture");
        streamThread.postRunnableIfNeeded(LocalStream.this::releaseVideoCaptureInternal);
    }


    public void startLocalAudio(HiCloudCapture capture) {
        streamThread.postRunnableIfNeeded(new Runnable() {
            @Override
            public void run() {
                HiCloudLog.d(TAG, "startLocalAudio:" + audioStarted);
                // If audio is already started, it is only re-enabled and nothing is recreated.
                if (audioStarted) {
                    setAudioEnableInternal(true);
                } else {
                    // The video capturer, source and track are prepared here but not started or
                    // bound. A null capture skips this step.
                    if (!videoStarted) {
                        //create video source, do not bind
                        createVideoSourceInternal(capture, false);
                    }
                    //create audio source, bind
                    createAudioSourceInternal(true);

                    audioStarted = true;
                    HiCloudLog.d(TAG, "startLocalAudio done:" + StringUtil.simplify(mAudioSource) + " " + StringUtil.simplify(mAudioTrack) + " " + StringUtil.simplify(mPc));
                }
            }
        });

    }


    public void stopLocalAudio() {
        streamThread.postRunnableIfNeeded(LocalStream.this::stopAudioInternal);
    }

    /**
     * If audio is not running, the whole peer connection is released, which also clears all tracks
     * and senders. Otherwise only the video track is detached. In both cases the capturer and
     * source are then disposed.
     */
    private void releaseVideoCaptureInternal() {
        HiCloudLog.d(TAG, "releaseVideoCapture, videoStarted:" + videoStarted + identification());
        if (videoStarted) {
            if (!audioStarted) {
                //Just stop it
                releasePeerConnectionInternal();
            } else {
                releaseVideoTrackInternal();
            }
            releaseLocalVideoInternal();
            videoStarted = false;
        }
        HiCloudLog.d(TAG, "releaseVideoCapture done");
    }

    /**
     * Runs its release steps even if audio was never started. It releases the peer connection only
     * when video is stopped.
     */
    private void stopAudioInternal() {
        if (!videoStarted) {
            releasePeerConnectionInternal();
        } else {
            releaseAudioTrackInternal();
        }
        releaseLocalAudioInternal();
        audioStarted = false;
        // Resets the inherited audio start time along with the flag.
        audioStartTime = 0;
        HiCloudLog.d(TAG, "stopLocalAudio:" + StringUtil.simplify(mAudioSource) + " " + StringUtil.simplify(mAudioTrack) + " " + StringUtil.simplify(mPc));
    }

    /**
     * Nulling the field makes the next createVideoSourceInternal treat any capture as a changed
     * capturer.
     */
    private void stopCapture() {
        if (mVideoCapturer != null) {
            mVideoCapturer.stopCapture();
            mVideoCapturer.dispose();
            mVideoCapturer = null;
        }
    }

    private void releaseLocalVideoInternal() {
        stopCapture();
        if (mVideoSource != null) {
            mVideoSource.dispose();
            mVideoSource = null;
        }
    }

    private void releaseLocalAudioInternal() {
        HiCloudLog.d(TAG, "releaseLocalAudioInternal");
        if (mAudioSource != null) {
            mAudioSource.dispose();
            mAudioSource = null;
        }
    }


    /**
     * Runs on the calling thread, not through streamThread. The layer count is the number of
     * configured encodings, or 0 when none are configured.
     */
    @Override
    public void createOffer() {
        HiCloudConfiguration configuration = HiCloudConfiguration.sharedInstance();
        List<VideoEncodingParameter> parameterList = configuration.getEncodingParameters(isMainStream());
        createOffer(false, false, parameterList != null ? parameterList.size() : 0);
    }


    /**
     * Audio stops first: while video is still started, only the audio track is detached. The later
     * video release then sees audio stopped and releases the peer connection.
     */
    @Override
    public void close() {
        HiCloudLog.d(TAG, "Close local stream");
        Runnable r = () -> {
            stopAudioInternal();
            releaseRenderInternal();
            releaseVideoCaptureInternal();
        };
        streamThread.postRunnableIfNeeded(r);
    }


    /**
     * The senders and tracks belong to the released connection. Nulling them lets
     * createPeerConnection create new ones.
     */
    @Override
    protected void releasePeerConnectionInternal() {
        super.releasePeerConnectionInternal();
        mVideoTrack = null;
        mAudioTrack = null;
        mVideoSender = null;
        mAudioSender = null;
    }


    /**
     * Detaches the track from the sender before the base class releases it, so the sender does not
     * keep a released track.
     */
    @Override
    protected void releaseVideoTrackInternal() {
        HiCloudLog.d(TAG, "releaseVideoTrackInternal:" + StringUtil.simplify(mVideoSender) + ",mVideoTrack:" + StringUtil.simplify(mVideoTrack));
        if (mVideoSender != null && mVideoTrack != null) {
            mVideoSender.setTrack(null, false);
        }
        super.releaseVideoTrackInternal();

    }

    @Override
    protected void releaseAudioTrackInternal() {
        HiCloudLog.d(TAG, "releaseAudioTrackInternal:" + StringUtil.simplify(mAudioSender) + ",mAudioTrack:" + StringUtil.simplify(mAudioTrack));
        if (mAudioSender != null && mAudioTrack != null) {
            mAudioSender.setTrack(null, false);
        }
        super.releaseAudioTrackInternal();
    }


    /**
     * A positive interval installs the level observer and zero or less removes it. Without a
     * sender nothing is registered.
     */
    @Override
    protected void setAudioLevelCallbackInternal(int interval) {
        if (null != mAudioSender) {
            mAudioSender.setAudioLevelObserver(interval > 0 ? this::audioLevelFeedback : null, interval);
        }
        HiCloudLog.d(TAG, "setAudioLevelCallbackInternal, mAudioSender:" + StringUtil.simplify(mAudioSender)
                + ",interval:" + interval);
    }
}
