/*
 * Wraps one WebRTC PeerConnection together with its audio track, video track and render view, and
 * turns connection, ICE, recording and rendering activity into BaseStreamEvents callbacks keyed by
 * the stream id. Public methods hop onto streamThread through postRunnableIfNeeded, and most
 * PeerConnection callbacks are reposted there too, so the mutable fields are read and written on
 * that thread. The usual order is createPeerConnection, then createOffer; the local description is
 * applied through setSdp. The remote answer goes through setRemoteDescription, and answerSet
 * follows it to flush held candidates and arm a ten-second ICE timeout. Tracks arrive through
 * onAddTrack or setTrack and are joined to whatever view bindView installed, whichever of the two
 * comes first. Subclasses decide whether the stream is local and whether it is the main one, and
 * they supply close and the audio-level interval hook.
 */
package com.zalmevik.hirtc.android.kit;

import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.zalmevik.hirtc.android.kit.engine.HiCloudRTCBase;
import com.zalmevik.hirtc.android.kit.engine.HiCloudVideoView;
import com.zalmevik.hirtc.android.kit.engine.MultiVideoViewProxy;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.webrtc.AudioTrack;
import org.webrtc.CandidatePairChangeEvent;
import org.webrtc.DataChannel;
import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.MediaStreamTrack;
import org.webrtc.PeerConnection;
import org.webrtc.RTCStats;
import org.webrtc.RTCStatsCollectorCallback;
import org.webrtc.RTCStatsReport;
import org.webrtc.RendererCommon;
import org.webrtc.RtpReceiver;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;
import org.webrtc.VideoTrack;

public abstract class BaseStream {
    /**
     * Built from the runtime class, so log lines name the concrete subclass rather than
     * BaseStream.
     */
    protected final String TAG = this.getClass().getSimpleName();

    /**
     * Candidates held here are reported by answerSet once signaling is STABLE;
     * releasePeerConnectionInternal discards them.
     */
    private final List<IceCandidate> queuedIceCandidate = new ArrayList<>();
    /**
     * Set true only when the native recorder returned 0; it blocks a second start and lets
     * stopRecorderInternal skip work when nothing is recording.
     */
    private boolean recording = false;
    protected boolean videoStarted = false;
    protected boolean audioStarted = false;

    /**
     * A null preference leaves SDP codecs untouched. Both values are read on the stream thread by
     * setSdp and setRemoteDescription, so setParameters must be queued before those calls to
     * affect them.
     */
    private String preferredAudioCodec;
    private String preferredVideoCodec;

    @NonNull
    protected final HiCloudThreadHelper streamThread;
    protected final String pcStreamId;
    @NonNull
    protected final PeerConnectionFactoryInterface peerConnectionFactoryInterface;

    /**
     * SDP of the local candidate in the currently selected pair. It is compared against later pair
     * changes and candidate removals to detect a switch or the loss of the active path.
     */
    private String selectCandidateSdp = null;

    protected HiCloudVideoViewInner mRender;
    protected PeerConnection mPc;
    protected VideoTrack mVideoTrack;
    protected AudioTrack mAudioTrack;

    /**
     * Mirrors the last onConnectionChange state, but is also forced to FAILED by the ICE timeout
     * and to NEW by createOffer(); getSimpleAudioStats only runs while this is CONNECTED or
     * CONNECTING.
     */
    private PeerConnection.PeerConnectionState pcState = PeerConnection.PeerConnectionState.NEW;

    /**
     * Becomes true after the selected local candidate changes and is passed to onLocalDescription
     * so the listener can tell a renegotiation offer apart; a newly created PeerConnection resets
     * it.
     */
    private boolean renego = false;

    protected BaseStreamEvents events;

    /**
     * Uptime baselines in milliseconds for the latency values reported in events. If video was
     * enabled at 5000 and the first frame renders at 5320, the event carries 320; while the
     * baseline is 0 the event carries raw uptime.
     */
    protected long videoStartTime = 0;
    protected long audioStartTime = 0;

    BaseStream(HiCloudThreadHelper thread, PeerConnectionFactoryInterface pcfi, String streamId) {
        this.streamThread = thread;
        this.peerConnectionFactoryInterface = pcfi;
        this.pcStreamId = streamId;
        HiCloudLog.d(TAG, "new stream " + pcStreamId + " " + StringUtil.simplify(this));
    }

    public void setParameters(String audioCodec, String videoCodec) {
        streamThread.postRunnableIfNeeded(() -> {
            this.preferredAudioCodec = audioCodec;
            this.preferredVideoCodec = videoCodec;
        });
    }

    /**
     * Does nothing, and sends no event, when there is no PeerConnection. Unlike the other event
     * reports, this path calls events without a null check, so setEvents must have run first.
     */
    public void startRecorder(String fileName, int mediaType) {
        streamThread.postRunnableIfNeeded(() -> {
            if (mPc != null) {
                if (!recording) {
                    HiCloudLog.d(TAG, "startRecorder:" + fileName + ",quality:" + mediaType + identification());
                    int ret = mPc.startRecorder(fileName, mediaType);
                    // Any nonzero native return counts as failure, and the listener is told false.
                    recording = ret == 0;
                    events.onRecorderStarted(pcStreamId, recording);
                    HiCloudLog.d(TAG, "startRecorder:" + recording);
                } else {
                    HiCloudLog.w(TAG, "startRecorder already started");
                }
            }
        });
    }

    public void stopRecorder() {
        streamThread.postRunnableIfNeeded(this::stopRecorderInternal);
    }

    /**
     * Only acts while recording. The flag is cleared even when the native stop returns nonzero,
     * and the listener gets ret == 0 as the success value.
     */
    private void stopRecorderInternal() {
        if (mPc != null && recording) {
            HiCloudLog.d(TAG, "stopRecorder:" + identification());
            int ret = mPc.stopRecorder();
            events.onRecorderStopped(pcStreamId, ret == 0);
            recording = false;
        }
    }

    public String getStreamId() {
        return pcStreamId;
    }

    /**
     * Default hook that does nothing; onAddTrack calls it for every track it receives.
     */
    protected void setReceiver(RtpReceiver receiver, boolean isVideo) {
        // overridden by subclasses that need the track receiver
    }

    public void setEvents(BaseStreamEvents events) {
        this.events = events;
    }

    /**
     * Not posted to streamThread, so it runs on the caller's thread. It switches renders only when
     * the view really differs, and it always re-adds the current render as a sink on the video
     * track.
     */
    public void bindView(HiCloudVideoView view) {
        HiCloudLog.d(TAG, "bindView:" + StringUtil.simplify(view) + identification());
        if (view == null) {
            return;
        }
        // reuse render view or create a new render
        boolean differentRender = true;
        HiCloudVideoViewInner newRender;
        if (view instanceof HiCloudVideoViewInner) {
            newRender = (HiCloudVideoViewInner) view;
            // The same inner view instance as the current render means the existing render is
            // kept.
            differentRender = mRender != newRender;
        } else {
            // A fresh wrapper is built on every call; it is thrown away when the current wrapper
            // already holds this content view.
            newRender = new HiCloudVideoViewWrapper(view);
            if (mRender instanceof HiCloudVideoViewWrapper) {
                differentRender = !((HiCloudVideoViewWrapper) mRender).containContentView(view);
            } else {
                differentRender = true;
            }
        }
        HiCloudLog.d(TAG, "bindView, mRender:" + StringUtil.simplify(mRender) + ",newRender:" + StringUtil.simplify(newRender) + ",differentRender:" + differentRender);
        if (differentRender) {
            // The old render is detached from the track and released before the new one takes its
            // place.
            releaseRenderInternal();
            this.mRender = newRender;
            // The render is released and then initialised with the shared root EGL context and
            // rendererEvents, so first-frame and resolution callbacks come back through this
            // stream.
            mRender.release();
            mRender.init(SharedRuntime.sharedInstance().getRootEglBase().getEglBaseContext(), rendererEvents);
            mRender.disableFpsReduction();
            // The main stream gets a stuck interval of 600 and every other stream gets 1200.
            mRender.setStuckInterval(isMainStream() ? 600L : 1200L);
        }
        // Runs even when the render was reused; it only attaches when both a render and a video
        // track exist.
        bindVideoRenderToTrackInternal();
        HiCloudLog.d(TAG, "bindView:" + StringUtil.simplify(view) + " done");
    }

    public void releasePeerConnection() {
        streamThread.postRunnableIfNeeded(this::releasePeerConnectionInternal);
    }

    /**
     * The sink is removed first so the track stops pushing frames into a render that is being torn
     * down. A MultiVideoViewProxy only has its views cleared and is not released; videoStartTime
     * resets to 0 in every case.
     */
    protected void releaseRenderInternal() {
        HiCloudLog.d(TAG, "releaseRenderInternal:" + mRender);
        if (mRender != null) {
            if (mVideoTrack != null) {
                mVideoTrack.removeSink(mRender);
            }
            if (mRender instanceof MultiVideoViewProxy) {
                ((MultiVideoViewProxy) mRender).clearVideoView();
            } else {
                mRender.release();
            }
            mRender = null;
        }
        videoStartTime = 0;
        HiCloudLog.d(TAG, "releaseRenderInternal done");
    }

    /**
     * The pending ICE check is cancelled first so it cannot fire after disposal. The recorder is
     * stopped while mPc is still live, because stopRecorderInternal needs the connection.
     */
    protected void releasePeerConnectionInternal() {
        HiCloudLog.d(TAG, "releasePeerConnectionInternal");
        streamThread.removeCallback(iceCheckRunnable);
        if (mPc != null) {
            stopRecorderInternal();
            mPc.dispose();
            mPc = null;
        }
        queuedIceCandidate.clear();
        selectCandidateSdp = null;
        HiCloudLog.d(TAG, "releasePeerConnectionInternal done");
    }

    protected void releaseVideoTrackInternal() {
        if (mVideoTrack != null) {
            mVideoTrack.dispose();
            mVideoTrack = null;
        }
    }

    protected void releaseAudioTrackInternal() {
        if (mAudioTrack != null) {
            mAudioTrack.dispose();
            mAudioTrack = null;
        }
        // Resets the baseline used by first-audio-packet latency even when there was no track.
        audioStartTime = 0;
    }

    protected abstract void close();

    protected abstract void setAudioLevelCallbackInternal(int interval);

    /**
     * Posted ten seconds after answerSet. If ICE is still not CONNECTED by then, the stream is
     * marked FAILED and onIceTimeout is raised. Reaching CONNECTED or releasing the connection
     * cancels it.
     */
    private final Runnable iceCheckRunnable = new Runnable() {
        @Override
        public void run() {
            if (mPc != null) {
                HiCloudLog.d(TAG, "ice timeout:" + mPc.iceConnectionState() + identification());
                if (mPc.iceConnectionState() != PeerConnection.IceConnectionState.CONNECTED) {
                    pcState = PeerConnection.PeerConnectionState.FAILED;
                    reportIceTimeout();
                }
            } else {
                HiCloudLog.w(TAG, "check ice status, but no pc");
            }
        }
    };

    /**
     * Always posted rather than run inline, so the callback arrives asynchronously on the stream
     * thread. The report gains a video-stuck entry for remote streams that have a render, and it
     * always gains a stream-status entry.
     */
    final void reportStatistics(RTCStatsReport report, HiCloudRTCStatsReport callback) {
        streamThread.postRunnable(() -> {
            RTCStatsReport saveReport = report;
            if (saveReport == null) {
                // The timestamp is in microseconds; for example 1700 ms of wall time becomes
                // 1700000 µs.
                saveReport = new RTCStatsReport(System.currentTimeMillis() * 1000L, new HashMap<>());
            }

            HashMap<String, Long> videoStuckInfo = null;
            if (mRender != null) {
                videoStuckInfo = mRender.getVideoStuck();
            }
            if (!isLocalStream() && videoStuckInfo != null) {
                Map<String, Object> videoStuckMap = new HashMap<>(videoStuckInfo);
                RTCStats videoStuckReport = new RTCStats((long) saveReport.getTimestampUs(),
                        "video-stuck", "VideoStuck_" + pcStreamId, videoStuckMap);
                saveReport.getStatsMap().put("video-stuck", videoStuckReport);
            }

            Map<String, Object> streamStatus = new HashMap<>();
            streamStatus.put("remote", !isLocalStream());
            // A stream counts as muted when the track is missing or disabled.
            streamStatus.put("videoMute", mVideoTrack == null || !mVideoTrack.enabled());
            streamStatus.put("audioMute", mAudioTrack == null || !mAudioTrack.enabled());
            RTCStats streamStatusReport = new RTCStats((long) saveReport.getTimestampUs(),
                    "stream-status", "StreamStatus_" + pcStreamId, streamStatus);
            saveReport.getStatsMap().put("stream-status", streamStatusReport);
            callback.onStatsDelivered(saveReport);
        });
    }

    public void getStatistics(@NonNull HiCloudRTCStatsReport callback) {
        streamThread.postRunnableIfNeeded(() -> {
            // Without a PeerConnection the callback still gets a report, holding only the
            // synthetic entries added by reportStatistics.
            if (mPc == null) {
                reportStatistics(null, callback);
                return;
            }

            mPc.getStats(new RTCStatsCollectorCallback() {
                @Override
                public void onStatsDelivered(RTCStatsReport report) {
                    reportStatistics(report, callback);
                }

                @Override
                public void onSimpleAudioStatsDelivered(RTCStatsReport report) {
                    // Simple audio stats are passed straight through, but moved onto the stream
                    // thread first.
                    streamThread.postRunnable(() -> callback.onSimpleAudioStatsDelivered(report));
                }
            });
        });
    }

    public void getSimpleAudioStats(@NonNull RTCStatsCollectorCallback callback) {
        streamThread.postRunnableIfNeeded(() -> {
            // Outside CONNECTED or CONNECTING the request is dropped and the callback is never
            // invoked.
            if (mPc != null &&
                    (pcState == PeerConnection.PeerConnectionState.CONNECTED ||
                            pcState == PeerConnection.PeerConnectionState.CONNECTING)
            ) {
                mPc.getSimpleAudioStats(callback);
            }
        });
    }

    public void createPeerConnection() {
        streamThread.postRunnableIfNeeded(this::createPeerConnectionInternal);
    }

    protected void createPeerConnectionInternal() {
        HiCloudLog.d(TAG, "createPeerConnectionInternal");
        // Repeated calls keep the existing connection. The boolean is true for main streams and
        // remote streams, and false only for local sub streams.
        if (mPc == null) {
            renego = false;
            PeerConnection.Observer pcObserver = new PCObserver();
            PeerConnectionFactoryInterface factory = peerConnectionFactoryInterface;
            mPc = factory.createPeerConnection(pcObserver, (isMainStream() || !isLocalStream()));
        }
        HiCloudLog.d(TAG, "createPeerConnectionInternal done:" + mPc);
    }

    protected abstract boolean isMainStream();

    public void setAudioEnabled(boolean enabled) {
        streamThread.postRunnableIfNeeded(() -> setAudioEnableInternal(enabled));
    }

    protected void setAudioEnableInternal(boolean enabled) {
        HiCloudLog.d(TAG, "setAudioEnableInternal " + enabled);
        if (mAudioTrack != null) {
            // XOR is true only when the current state differs from the requested one, so the track
            // is touched only on a real change. The timestamp below updates even without a track.
            if (mAudioTrack.enabled() ^ enabled) {
                mAudioTrack.setEnabled(enabled);
            }
        }
        if (enabled) {
            audioStartTime = SystemClock.uptimeMillis();
        } else {
            audioStartTime = 0;
        }
    }

    public void muteVideoPreview(boolean mute) {
        HiCloudLog.d(TAG, "muteVideoPreview " + mute);
        streamThread.postRunnableIfNeeded(() -> {
            if (mRender != null) {
                // Muting pauses the render; unmuting calls disableFpsReduction on it and does not
                // resume through a dedicated call.
                if (mute) {
                    mRender.pauseVideo();
                } else {
                    mRender.disableFpsReduction();
                }
            }
        });
    }

    public void setVideoEnabled(boolean enabled) {
        HiCloudLog.d(TAG, "setVideoEnabled " + enabled);
        streamThread.postRunnableIfNeeded(new Runnable() {
            @Override
            public void run() {
                if (mVideoTrack != null) {
                    if (mVideoTrack.enabled() ^ enabled) {
                        mVideoTrack.setEnabled(enabled);
                    }
                }
                // Enabling restarts the first-frame latency baseline; disabling zeroes it.
                if (enabled) {
                    videoStartTime = SystemClock.uptimeMillis();
                } else {
                    videoStartTime = 0;
                }
            }
        });
    }

    public void setVideoTrackInternal(VideoTrack videoTrack) {
        HiCloudLog.d(TAG, "setVideoTrackInternal");
        // Either order works, because bindView and this method both end in
        // bindVideoRenderToTrackInternal.
        this.mVideoTrack = videoTrack;
        bindVideoRenderToTrackInternal();
    }

    protected void bindVideoRenderToTrackInternal() {
        HiCloudLog.d(TAG, "bindVideoRenderToTrackInternal: video track " + StringUtil.simplify(mVideoTrack) + ",mRender:" + StringUtil.simplify(mRender));
        if (mRender != null && mVideoTrack != null) {
            mVideoTrack.addSink(mRender);
        }
    }

    public PeerConnection.PeerConnectionState getPcState() {
        return pcState;
    }

    public void setAudioTrackInternal(AudioTrack audioTrack) {
        this.mAudioTrack = audioTrack;
        // audioTrack must be non-null because enabled() is called on it. The baseline is set only
        // if the track arrives already enabled.
        if (mAudioTrack.enabled()) {
            audioStartTime = SystemClock.uptimeMillis();
        }
    }

    public void setTrack(MediaStreamTrack track) {
        // Null tracks, and tracks that are neither video nor audio, are ignored.
        if (track != null) {
            if (track instanceof VideoTrack) {
                setVideoTrackInternal((VideoTrack) track);
            } else if (track instanceof AudioTrack) {
                setAudioTrackInternal((AudioTrack) track);
            }
        }
    }

    public void setViewMode(HiCloudRTCBase.VideoFillMode scalingMode) {
        streamThread.postRunnableIfNeeded(() -> {
            if (mRender != null) {
                mRender.setScalingMode(scalingMode);
            }
        });
    }

    public void setViewMirror(boolean mirror) {
        streamThread.postRunnableIfNeeded(() -> {
            if (mRender != null) {
                mRender.setMirror(mirror);
            }
        });
    }

    /**
     * Both callbacks report latency against videoStartTime along with the stream's local and main
     * flags.
     */
    private final RendererCommon.RendererEvents rendererEvents = new RendererCommon.RendererEvents() {
        @Override
        public void onFirstFrameRendered() {
            HiCloudLog.d(TAG, "onFirstFrameRendered mRender: " + StringUtil.simplify(mRender) + identification());
            if (events != null) {
                events.onFirstRenderedVideoFrame(pcStreamId, isLocalStream(), isMainStream(), SystemClock.uptimeMillis() - videoStartTime);
            }
        }

        @Override
        public void onFrameResolutionChanged(int videoWidth, int videoHeight, int rotation) {
            HiCloudLog.d(TAG, "onFrameResolutionChanged mRender: " + StringUtil.simplify(mRender) + ",resolution:" + videoWidth + "x" + videoHeight + identification());
            if (events != null) {
                events.onFrameResolutionChanged(pcStreamId, isLocalStream(), isMainStream(), videoWidth, videoHeight, rotation, SystemClock.uptimeMillis() - videoStartTime);
            }
        }
    };

    public void createOffer() {
        // Asks for a full audio and video offer without simulcast, then resets pcState to NEW.
        createOffer(true, true, 0);
        pcState = PeerConnection.PeerConnectionState.NEW;
    }

    public void setSimpleAudioInterval(int interval) {
        // Hops onto the stream thread through its own repost, then hands the interval to the
        // subclass hook.
        if (!streamThread.isCurrent()) {
            streamThread.postRunnable(() -> setSimpleAudioInterval(interval));
        } else {
            setAudioLevelCallbackInternal(interval);
        }
    }

    /**
     * Every offer carries ice_restart=true, so each one restarts ICE. Simulcast layers are
     * requested only when layers > 0; for example 3 adds googNumSimulcastLayers=3. No offer is
     * made without a PeerConnection.
     */
    protected void createOffer(boolean audio, boolean video, int layers) {
        HiCloudLog.d(TAG, "create offer receive v:" + video + " a:" + audio + identification());
        streamThread.postRunnableIfNeeded(() -> {
            MediaConstraints sdpMediaConstraints = new MediaConstraints();
            sdpMediaConstraints.mandatory.add(new MediaConstraints.KeyValuePair(
                    "OfferToReceiveAudio", String.valueOf(audio)));
            sdpMediaConstraints.mandatory.add(new MediaConstraints.KeyValuePair(
                    "OfferToReceiveVideo", String.valueOf(video)));
            sdpMediaConstraints.mandatory.add(new MediaConstraints.KeyValuePair(
                    "ice_restart", String.valueOf(true)));
            if (layers > 0) {
                sdpMediaConstraints.mandatory.add(new MediaConstraints.KeyValuePair(
                        "googNumSimulcastLayers", String.valueOf(layers)));
            }
            HiCloudLog.d(TAG, "create offer with layer:" + layers);
            if (mPc != null) {
                // The result goes to a StreamSdpObserver built for this stream with the flag
                // false.
                mPc.createOffer(new StreamSdpObserver(this, false), sdpMediaConstraints);
            }
        });
    }

    public void setRemoteDescription(@NonNull final SdpObserver observer, final String sdp) {
        streamThread.postRunnableIfNeeded(new Runnable() {
            @Override
            public void run() {
                // The remote SDP is always treated as an ANSWER, after the preferred codecs have
                // been applied.
                String sdpCodec = sdpCodec(sdp, preferredAudioCodec, preferredVideoCodec);
                SessionDescription sdpRemote = new SessionDescription(
                        SessionDescription.Type.ANSWER,
                        sdpCodec);
                if (mPc != null) {
                    mPc.setRemoteDescription(observer, sdpRemote);
                    HiCloudLog.d(TAG, "setRemoteDescription:" + sdpRemote.toString());
                }
            }
        });
    }

    private String sdpCodec(String src, String preferredAudioCodec, String preferredVideoCodec) {
        String sdpCodec = null;
        // Only when both preferences are null is the SDP passed through untouched; otherwise
        // Utils.sdpCodec gets both, either of which may be null.
        if (preferredAudioCodec != null || preferredVideoCodec != null) {
            sdpCodec = Utils.sdpCodec(src, preferredAudioCodec, preferredVideoCodec);
        } else {
            sdpCodec = src;
        }
        return sdpCodec;
    }

    public void setSdp(SdpObserver observer, SessionDescription sdp) {
        streamThread.postRunnableIfNeeded(() -> {
            String origSdp = sdp.description;
            String sdpWithPreferredCodec = sdpCodec(origSdp, preferredAudioCodec, preferredVideoCodec);
            // The SDP gets codec preference and then resizeSsrc, so the listener receives exactly
            // the description applied locally.
            SessionDescription localSdp = new SessionDescription(sdp.type, Utils.resizeSsrc(sdpWithPreferredCodec));
            if (mPc != null) {
                HiCloudLog.d(TAG, "Set local SDP from " + localSdp.type + ",sdp:" + localSdp.description.length() + ",mPc:" + StringUtil.simplify(mPc));
                // The listener hears of the description before setLocalDescription is called. With
                // no PeerConnection, nothing is reported or applied.
                if (events != null) {
                    events.onLocalDescription(pcStreamId, localSdp, renego);
                }
                mPc.setLocalDescription(observer, localSdp);
            }
        });
    }

    public void answerSet() {
        streamThread.postRunnableIfNeeded(() -> {
            HiCloudLog.d(TAG, "answerSet:" + identification());
            if (mPc != null) {
                // Outside STABLE the held candidates stay queued for a later answerSet.
                if (getSignalingState() == PeerConnection.SignalingState.STABLE) {
                    for (IceCandidate candidate : queuedIceCandidate) {
                        reportIceCandidate(candidate);
                    }
                    queuedIceCandidate.clear();
                }
                if (mPc.iceConnectionState() != PeerConnection.IceConnectionState.CONNECTED) {
                    // Removing before posting restarts the ten-second window on repeated calls
                    // instead of stacking several checks.
                    streamThread.removeCallback(iceCheckRunnable);
                    streamThread.postRunnableDelayed(iceCheckRunnable, 10000);
                }
            }
        });
    }

    /**
     * Receives WebRTC callbacks. Most of them repost onto streamThread before touching fields, but
     * onIceGatheringChange, onAddStream, onDataChannel and onAddTrack run on the calling thread.
     */
    private class PCObserver implements PeerConnection.Observer {
        @Override
        public void onIceCandidate(final IceCandidate candidate) {
            // Candidates are reported as soon as they arrive, whatever the signaling state.
            streamThread.postRunnable(() -> {
                HiCloudLog.d(TAG, "onIceCandidate,"
                        + "state:" + getSignalingState()
                        + ",candidate:" + candidate
                        + identification());

                reportIceCandidate(candidate);
            });
        }

        @Override
        public void onIceCandidatesRemoved(final IceCandidate[] candidates) {
            // A null or empty array is logged and ignored.
            if (candidates == null || candidates.length <= 0) {
                HiCloudLog.d(TAG, "onIceCandidatesRemoved wrong parameter");
                return;
            }

            Runnable runnable = () -> {
                HiCloudLog.d(TAG, "onIceCandidatesRemoved, candidates:" + Arrays.toString(candidates) + identification());
                for (IceCandidate candidate : candidates) {
                    // Losing the selected local candidate counts as losing the path: disconnected
                    // and then error are reported, once per callback because of the break.
                    if (selectCandidateSdp != null && TextUtils.equals(candidate.sdp, selectCandidateSdp)) {
                        reportPeerConnectionDisconnected();
                        reportPeerConnectionError(selectCandidateSdp + " removed");
                        break;
                    }
                }
            };
            HiCloudLog.d(TAG, "onIceCandidatesRemoved, candidates:" + runnable);
            streamThread.postRunnable(runnable);
        }

        @Override
        public void onSelectedCandidatePairChanged(CandidatePairChangeEvent event) {
            // Events with no local candidate are dropped before anything is posted.
            if (event == null || event.local == null) {
                HiCloudLog.w(TAG, "onSelectedCandidatePairChanged invalid event" + identification());
                return;
            }

            streamThread.postRunnable(() -> {
                // The first selection is only recorded. If A is recorded and B later arrives,
                // renego becomes true, a new offer is made (also resetting pcState to NEW), and B
                // becomes the recorded candidate.
                if (selectCandidateSdp != null && !TextUtils.equals(event.local.sdp, selectCandidateSdp)) {
                    renego = true;
                    createOffer();
                }
                selectCandidateSdp = event.local.sdp;
                HiCloudLog.d(TAG, "onSelectedCandidatePairChanged, renego:" + renego + "," + selectCandidateSdp + identification());
            });
        }

        @Override
        public void onSignalingChange(final PeerConnection.SignalingState newState) {
            streamThread.postRunnable(() -> HiCloudLog.d(TAG, "SignalingState: " + newState + identification()));
        }

        @Override
        public void onIceConnectionChange(final PeerConnection.IceConnectionState newState) {
            Runnable runnable = () -> {
                HiCloudLog.d(TAG, "IceConnectionState: " + newState + identification());
                // CONNECTED cancels the pending ICE timeout; DISCONNECTED is reported to the
                // listener.
                if (newState == PeerConnection.IceConnectionState.CONNECTED) {
                    streamThread.removeCallback(iceCheckRunnable);
                } else if (newState == PeerConnection.IceConnectionState.DISCONNECTED) {
                    reportPeerConnectionDisconnected();
                } else if (newState == PeerConnection.IceConnectionState.FAILED) {
                }
            };

            HiCloudLog.d(TAG, "IceConnectionState:" + newState + "," + runnable);
            streamThread.postRunnable(runnable);
        }

        @Override
        public void onConnectionChange(final PeerConnection.PeerConnectionState newState) {
            Runnable runnable = () -> {
                // The field is updated before reporting, so a listener reading getPcState during
                // the callback sees the new state.
                pcState = newState;
                HiCloudLog.d(TAG, "PeerConnectionState: " + newState + identification());

                if (newState == PeerConnection.PeerConnectionState.CONNECTED) {
                    reportPeerConnectionConnected();
                } else if (newState == PeerConnection.PeerConnectionState.DISCONNECTED) {
                    reportPeerConnectionDisconnected();
                } else if (newState == PeerConnection.PeerConnectionState.FAILED) {
                    reportPeerConnectionError(PeerConnection.PeerConnectionState.FAILED.toString());
                } else if (newState == PeerConnection.PeerConnectionState.CLOSED) {
                    reportPeerConnectionClosed();
                }
            };

            HiCloudLog.d(TAG, "PeerConnectionState: " + newState + "," + runnable);
            streamThread.postRunnable(runnable);
        }

        @Override
        public void onIceGatheringChange(final PeerConnection.IceGatheringState newState) {
            HiCloudLog.d(TAG, "IceGatheringState: " + newState + identification());
            if (newState == PeerConnection.IceGatheringState.COMPLETE) {
            }
        }

        @Override
        public void onIceConnectionReceivingChange(boolean receiving) {
            HiCloudLog.d(TAG, "IceConnectionReceiving changed to " + receiving);
        }

        @Override
        public void onAddStream(final MediaStream stream) {
            boolean remote = !isLocalStream();
            HiCloudLog.w(TAG, "onAddStream: remote = "
                    + remote + ",video tracks:" + stream.videoTracks.size());
        }

        @Override
        public void onRemoveStream(final MediaStream stream) {
            HiCloudLog.w(TAG, "onRemoveStream");
        }

        @Override
        public void onDataChannel(final DataChannel dc) {
            HiCloudLog.d(TAG, "New Data channel " + dc.label());

            dc.registerObserver(new DataChannel.Observer() {
                @Override
                public void onBufferedAmountChange(long previousAmount) {
                    HiCloudLog.d(TAG, "Data channel buffered amount changed: " + dc.label() + ": " + dc.state());
                }

                @Override
                public void onStateChange() {
                    HiCloudLog.d(TAG, "Data channel state changed: " + dc.label() + ": " + dc.state());
                }

                @Override
                public void onMessage(final DataChannel.Buffer buffer) {
                    // Binary messages are dropped. Text is decoded as UTF-8 and only logged; it is
                    // never forwarded.
                    if (buffer.binary) {
                        HiCloudLog.d(TAG, "Received binary msg over " + dc);
                        return;
                    }

                    ByteBuffer data = buffer.data;
                    final byte[] bytes = new byte[data.capacity()];
                    data.get(bytes);
                    String strData = new String(bytes, Charset.forName("UTF-8"));
                    HiCloudLog.d(TAG, "Got msg: " + strData + " over " + dc);
                }
            });
        }

        @Override
        public void onRenegotiationNeeded() {
        }

        @Override
        public void onAddTrack(RtpReceiver rtpReceiver, MediaStream[] mediaStreams) {
            HiCloudLog.i(TAG, "onAddTrack:" + StringUtil.simplify(rtpReceiver) + ",mediaStreams:" + mediaStreams.length);

            if (rtpReceiver == null) {
                return;
            }
            rtpReceiver.SetObserver((mediaType) -> {
                // elapsed time of the first packet, measured from the audio start time
                long cost = SystemClock.uptimeMillis() - audioStartTime;
                // Video first-packet latency is measured against audioStartTime too, not
                // videoStartTime.
                switch (mediaType) {
                    case MEDIA_TYPE_AUDIO:
                        if (events != null) {
                            events.onReceiveFirstAudioPacket(pcStreamId, cost);
                        }
                        break;
                    case MEDIA_TYPE_VIDEO:
                        if (events != null) {
                            events.onReceiveFirstVideoPacket(pcStreamId, cost);
                        }
                        break;
                    default:
                        break;
                }
            });

            MediaStreamTrack track = rtpReceiver.track();
            HiCloudLog.d(TAG, "track:" + StringUtil.simplify(track));
            if (track != null) {
                // The track is attached first, then the subclass hook receives the receiver with a
                // flag telling whether it carries video.
                setTrack(track);
                setReceiver(rtpReceiver, track instanceof VideoTrack);
            }
        }
    }

    /**
     * Forwards an audio level from the subclass to the listener, tagged with this stream's id.
     */
    protected void audioLevelFeedback(int audioLevel) {
        if (events != null) {
            events.onSimpleAudioStats(getStreamId(), audioLevel);
        }
    }

    public void reportSdpError(String err) {
        // An SDP error follows the same path as a PeerConnection failure; the message is only
        // logged.
        streamThread.postRunnableIfNeeded(() -> reportPeerConnectionError(err));
    }

    private void reportIceCandidate(IceCandidate candidate) {
        if (events != null) {
            events.onIceCandidate(candidate, pcStreamId);
        }
    }

    private void reportPeerConnectionConnected() {
        if (events != null) {
            events.onConnected(pcStreamId);
        }
    }

    private void reportPeerConnectionDisconnected() {
        if (events != null) {
            events.onIceDisconnected(pcStreamId);
        }
    }

    protected String identification() {
        // Builds a log tag such as "[s1:remote:sub]" from the stream id and the two subclass
        // flags.
        return "[" + pcStreamId + ":" + (isLocalStream() ? "local" : "remote") + ":" + (isMainStream() ? "main" : "sub") + "]";
    }

    private PeerConnection.SignalingState getSignalingState() {
        // Reports CLOSED when there is no PeerConnection, which keeps answerSet from flushing
        // candidates.
        return mPc != null ? mPc.signalingState() : PeerConnection.SignalingState.CLOSED;
    }

    protected abstract boolean isLocalStream();

    /**
     * The error text goes only to the log; the listener receives just the stream id.
     */
    private void reportPeerConnectionError(final String error) {
        HiCloudLog.e(TAG, "reportPeerConnectionError: " + error + identification());
        if (events != null) {
            events.onPeerConnectionError(pcStreamId);
        }
    }

    private void reportPeerConnectionClosed() {
        if (events != null) {
            events.onPeerConnectionClosed(pcStreamId);
        }
    }

    private void reportIceTimeout() {
        if (events != null) {
            events.onIceTimeout(pcStreamId);
        }
    }
}
