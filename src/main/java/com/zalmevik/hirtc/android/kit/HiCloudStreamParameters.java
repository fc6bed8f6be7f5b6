/*
 * Holds the state kept for one local or remote stream: signaling and media phases (in a
 * HiCloudStreamState), enable and mute flags, layer indices, display settings, per-event timings,
 * network quality and a growing retry delay. Most members are plain getters and setters. The ones
 * with logic are needSubscribe, which combines local and remote mute flags; setNetQualityLocal,
 * which reports a change into or out of Vbad quality once 15 s have passed since it; and
 * getRequestDelayTime with its reset. No member synchronizes.
 */
package com.zalmevik.hirtc.android.kit;

import android.os.SystemClock;

import androidx.annotation.NonNull;

import com.zalmevik.hirtc.android.kit.engine.HiCloudRTCBase.NetworkQuality;
import com.zalmevik.hirtc.android.kit.engine.HiCloudRTCBase.VideoFillMode;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

class HiCloudStreamParameters {
    /**
     * Window in ms after the latest change into or out of Vbad local quality; once it has passed,
     * setNetQualityLocal returns true once.
     */
    private final int WEAK_INTERVAL_MS = 15000;
    /**
     * Bounds and step for getRequestDelayTime: successive calls return 1000, 3000, 5000, then stay
     * at 5000 until resetRequestDelayTime.
     */
    private final int REQUEST_DELAY_MIN = 1000;
    private final int REQUEST_DELAY_MAX = 5000;
    private final int REQUEST_DELAY_DELTA = 2000;
    /**
     * Created in each constructor and never replaced, so the Sig and Media accessors can always
     * dereference it.
     */
    private HiCloudStreamState state;

    private String subscribeId;
    private String mPublishId;
    private final String mLabel;
    private boolean renderMirror = false;
    private boolean mMainStream = true;
    private boolean mVideoEnable = true;
    private boolean mAudioEnable = true;
    private boolean mLocal;
    /**
     * The remote-side mute flags and the local mute status flags all start true, so needSubscribe
     * is false for a new stream until both flags of one media kind are cleared.
     */
    private boolean mAudioMute = true;
    private boolean mVideoMute = true;
    private boolean mLocalVideoMuteStatus;
    private boolean mLocalAudioMuteStatus;
    private boolean videoStarted = false;
    private boolean videoPreviewed = false;
    private boolean videoPreviewMute = true;
    private boolean audioStarted = false;
    private VideoFillMode displayMode;
    private int remoteRequestLayers;
    /**
     * Both constructors start publishLayerIndex at -1 and subscribedLayerIndex and
     * remoteRequestLayers at 0.
     */
    private int publishLayerIndex;
    private int subscribedLayerIndex;
    private String info = null;
    private ScreenEvent screenEvent = null;

    private List<VideoLayerInfo> videoLayers;

    private NetworkQuality localQuality = NetworkQuality.Unknown;
    private NetworkQuality remoteQuality = NetworkQuality.Unknown;
    /**
     * Uptime in ms of the last Vbad change still awaiting a report. Long.MAX_VALUE means none is
     * pending: uptime minus MAX_VALUE is negative, so the elapsed-time test in setNetQualityLocal
     * stays false.
     */
    private long qualityReportTime = Long.MAX_VALUE;

    /**
     * Holds at most one entry per HiCloudEvent, because setEventTiming removes the old entry
     * first.
     */
    private final List<HiEventTime> timings = new ArrayList<>();
    private int requestDelay = REQUEST_DELAY_MIN;

    private StreamInfo streamInfo;

    /**
     * Gives the stream a random UUID label and is otherwise identical to the labelled constructor.
     * Both start as a local stream in Fill display mode.
     */
    public HiCloudStreamParameters() {
        this.mLabel = UUID.randomUUID().toString();
        publishLayerIndex = -1;
        remoteRequestLayers = 0;
        subscribedLayerIndex = 0;
        videoLayers = new ArrayList<>();
        mLocal = true;
        mLocalVideoMuteStatus = true;
        mLocalAudioMuteStatus = true;
        displayMode = VideoFillMode.Fill;
        state = new HiCloudStreamState();
    }

    public HiCloudStreamParameters(@NonNull String label) {
        this.mLabel = label;
        publishLayerIndex = -1;
        remoteRequestLayers = 0;
        subscribedLayerIndex = 0;
        videoLayers = new ArrayList<>();
        mLocal = true;
        mLocalVideoMuteStatus = true;
        mLocalAudioMuteStatus = true;
        displayMode = VideoFillMode.Fill;
        state = new HiCloudStreamState();
    }

    public void setSigState(HiCloudStreamState.Sig state) {
        this.state.sigState = state;
    }

    public HiCloudStreamState.Sig getSigState() {
        return this.state.sigState;
    }

    public void setMediaState(HiCloudStreamState.Media state) {
        this.state.mediaState = state;
    }

    public HiCloudStreamState.Media getMediaState() {
        return this.state.mediaState;
    }


    /**
     * Replaces any earlier timing for the same event and appends the new one at the end.
     */
    public void setEventTiming(@NonNull HiEventTime timing) {
        for (HiEventTime timeTag : timings) {
            if (timeTag.event == timing.event) {
                // Breaking right after the removal keeps the for-each iterator from advancing over
                // a modified list, which would throw ConcurrentModificationException.
                timings.remove(timeTag);
                break;
            }
        }
        timings.add(timing);
    }

    /**
     * Linear scan that returns null when no timing has been recorded for the event, or after
     * clearTimings.
     */
    public HiEventTime getEventTiming(@NonNull HiCloudEvent event) {
        HiEventTime result = null;
        for (HiEventTime timeTag : timings) {
            if (timeTag.event == event) {
                result = timeTag;
                break;
            }
        }
        return result;
    }

    public void clearTimings() {
        timings.clear();
    }


    public void setRenderMirror(boolean mirror) {
        this.renderMirror = mirror;
    }

    public boolean isRenderMirror() {
        return renderMirror;
    }

    public boolean isVideoEnable() {
        return mVideoEnable;
    }

    public void setVideoEnable(boolean enable) {
        mVideoEnable = enable;
    }

    public boolean isAudioEnable() {
        return mAudioEnable;
    }

    public void setAudioEnable(boolean enable) {
        mAudioEnable = enable;
    }

    public boolean isVideoMute() {
        return mVideoMute;
    }

    public void setVideoMute(boolean mute) {
        mVideoMute = mute;
    }

    public boolean isAudioMute() {
        return mAudioMute;
    }

    public void setAudioMute(boolean mute) {
        mAudioMute = mute;
    }

    public boolean isVideoStarted() {
        return videoStarted;
    }

    public void setVideoStarted(boolean flag) {
        videoStarted = flag;
    }

    public boolean isVideoPreviewed() {
        return videoPreviewed;
    }

    /**
     * Ties preview mute to the opposite of the previewed flag. setVideoPreviewMute can still
     * change the mute flag on its own afterwards.
     */
    public void setVideoPreviewed(boolean flag) {
        videoPreviewed = flag;
        setVideoPreviewMute(!flag);
    }

    public boolean isVideoPreviewMute() {
        return videoPreviewMute;
    }

    public void setVideoPreviewMute(boolean mute) {
        videoPreviewMute = mute;
    }

    public boolean isAudioStarted() {
        return audioStarted;
    }

    public void setAudioStarted(boolean flag) {
        audioStarted = flag;
    }

    public boolean isMainStream() {
        return mMainStream;
    }

    public void setMainStream(boolean main) {
        mMainStream = main;
    }

    public String getLabel() {
        return mLabel;
    }

    public String getPublishId() {
        return mPublishId;
    }

    public void setPublishId(String userId) {
        mPublishId = userId;
    }

    public void setSubscribeId(String subId) {
        subscribeId = subId;
    }

    public String getSubscribeId() {
        return subscribeId;
    }
    /**
     * Stores the caller's list by reference. Passing null replaces the empty list set by the
     * constructors.
     */
    public void setVideoLayers(List<VideoLayerInfo> layers) {
        videoLayers = layers;
    }

    public List<VideoLayerInfo> getVideoLayers() {
        return videoLayers;
    }

    public void setStreamInfo(StreamInfo streamInfo) {
        this.streamInfo = streamInfo;
    }

    public boolean isLocal() {
        return mLocal;
    }

    public void setLocal(boolean local) {
        this.mLocal = local;
    }

    public StreamInfo getStreamInfo() {
        return streamInfo;
    }

    public void setLocalVideoMuteStatus(boolean muted) {
        mLocalVideoMuteStatus = muted;
    }

    public boolean getLocalVideoMuteStatus() {
        return mLocalVideoMuteStatus;
    }

    public void setLocalAudioMuteStatus(boolean muted) {
        mLocalAudioMuteStatus = muted;
    }

    public boolean getLocalAudioMuteStatus() {
        return mLocalAudioMuteStatus;
    }

    /**
     * A local stream never needs a subscription. A remote one needs it when audio is unmuted in
     * both mLocalAudioMuteStatus and mAudioMute, or video in both of its flags. For example, audio
     * flags false/false with video true/false gives true.
     */
    public boolean needSubscribe() {
        boolean needSubscribe = false;
        if (mLocal) {
            return needSubscribe;
        }
        needSubscribe |= (!mLocalAudioMuteStatus && !mAudioMute);
        needSubscribe |= (!mLocalVideoMuteStatus && !mVideoMute);
        return needSubscribe;
    }

    public void setSubscribedLayer(int index) {
        subscribedLayerIndex = index;
    }

    public int getSubscribedLayer() {
        return subscribedLayerIndex;
    }

    public void setDisplayMode(VideoFillMode mode) {
        displayMode = mode;
    }

    public VideoFillMode getDisplayMode() {
        return displayMode;
    }

    public void setVideoInfo(String info) {
        this.info = info;
    }

    public String getVideoInfo() {
        return info;
    }

    public ScreenEvent getScreenEvent() {
        return screenEvent;
    }

    public void setScreenEvent(ScreenEvent screenEvent) {
        this.screenEvent = screenEvent;
    }

    /**
     * Stores the latest local quality and returns whether a pending weak-network change is due to
     * be reported now.
     */
    public boolean setNetQualityLocal(NetworkQuality quality) {
        if (quality != localQuality) {
            // Only a change that enters or leaves Vbad restarts the window. Changes between other
            // levels keep whatever window is pending, and an unchanged value leaves it alone.
            boolean needRestart = (localQuality == NetworkQuality.Vbad || quality == NetworkQuality.Vbad);
            if (needRestart) {
                qualityReportTime = SystemClock.uptimeMillis();
            }
            localQuality = quality;
        }
        // Example: a change from Good to Vbad at uptime 100000 sets the time. A call at 112000
        // returns false; a call at 116000 returns true (16000 > 15000), and the reset that follows
        // makes the report fire only once.
        boolean needReport = (SystemClock.uptimeMillis() - qualityReportTime) > WEAK_INTERVAL_MS;
        if (needReport) {
            qualityReportTime = Long.MAX_VALUE;
        }
        return needReport;
    }

    public boolean isLocalQualityWeak() {
        return (localQuality == NetworkQuality.Vbad);
    }

    public NetworkQuality getLocalQuality() {
        return localQuality;
    }

    /**
     * Also discards any pending report, so the next Vbad change starts a new window.
     */
    public void clearLocalQuality() {
        localQuality = NetworkQuality.Unknown;
        qualityReportTime = Long.MAX_VALUE;
    }

    public boolean isRemoteQualityWeak() {
        return (remoteQuality == NetworkQuality.Vbad);
    }

    public void setNetQualityRemote(NetworkQuality quality) {
        remoteQuality = quality;
    }

    public NetworkQuality getRemoteQuality() {
        return remoteQuality;
    }

    public void setPublishLayerIndex(int layer) {
        publishLayerIndex = layer;
    }

    public int getPublishLayerIndex() {
        return publishLayerIndex;
    }

    public void setRemoteRequestLayers(int layers) {
        remoteRequestLayers = layers;
    }

    public int getRemoteRequestLayers() {
        return remoteRequestLayers;
    }

    /**
     * Returns the current delay, then adds 2000 while the delay is below 5000. Traced: 1000 (next
     * 3000), 3000 (next 5000), then 5000, because 5000 is not below the limit.
     */
    public int getRequestDelayTime() {
        int time = requestDelay;
        if(requestDelay < REQUEST_DELAY_MAX) {
            requestDelay += REQUEST_DELAY_DELTA;
        }
        return time;
    }

    public void resetRequestDelayTime() {
        requestDelay = REQUEST_DELAY_MIN;
    }
}
