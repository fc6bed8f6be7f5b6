/*
 * Heads a chain of piped video processors as the capturer's observer. Capture start and stop set a
 * volatile flag and fire onStarted or onStopped. While started, each captured frame first applies
 * queued processor additions and removals and then enters the chain through
 * processFrameAndPassDown. Callers on any thread only queue changes with addWorkingProcessor or
 * removeWorkingProcessor, and the chain itself changes only on the frame thread or in
 * processStart. This class's own processFrame hands the frame to the sink set by setSink and
 * returns null.
 */
package com.zalmevik.hirtc.android.kit;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import org.webrtc.VideoFrame;
import org.webrtc.VideoProcessor;
import org.webrtc.VideoSink;

public class HiCloudVideoProcessor extends PipedVideoProcessor implements VideoProcessor {
    private final static String TAG = "HiCloudVideoProcessor";
    /**
     * Written by the capturer callbacks and read for every frame, so it is volatile; frames that
     * arrive while it is false are dropped and leave the queues untouched.
     */
    private volatile boolean started = false;
    private VideoSink videoSink = null;
    /**
     * Each pending list is guarded by itself as monitor, while the sink uses the instance monitor,
     * so queueing never waits on setSink.
     */
    private final List<PipedVideoProcessor> removedProcessors = new ArrayList<>();
    private final List<PipedVideoProcessor> addedProcessors = new ArrayList<>();

    HiCloudVideoProcessor() {
        super(false);
    }

    public void addWorkingProcessor(@NonNull PipedVideoProcessor processor) {
        HiCloudLog.d(TAG, "addWorkingProcessor:" + processor);
        synchronized (addedProcessors) {
            // contains relies on equals, so a processor that is already queued but not yet applied
            // is logged and ignored.
            if (!addedProcessors.contains(processor)) {
                addedProcessors.add(processor);
            } else {
                HiCloudLog.w(TAG, "addWorkingProcessor duplicated:" + processor);
            }
        }
    }

    public void removeWorkingProcessor(@NonNull PipedVideoProcessor processor) {
        HiCloudLog.d(TAG, "removeWorkingProcessor:" + processor);
        synchronized (removedProcessors) {
            if (!removedProcessors.contains(processor)) {
                removedProcessors.add(processor);
            } else {
                HiCloudLog.w(TAG, "removeWorkingProcessor duplicated:" + processor);
            }
        }
    }

    @Override
    public void setSink(VideoSink videoSink) {
        synchronized (this) {
            this.videoSink = videoSink;
        }
    }

    @Override
    public void onCapturerStarted(boolean isStarted) {
        HiCloudLog.d(TAG, "onCapturerStarted:" + isStarted);
        started = isStarted;
        onStarted();
    }

    @Override
    public void onCapturerStopped() {
        HiCloudLog.d(TAG, "onCapturerStopped");
        started = false;
        onStopped();
    }

    @Override
    public void onFrameCaptured(VideoFrame videoFrame) {
        if (started) {
            processProcessors(true);
            processFrameAndPassDown(videoFrame, getFrameReceiver() != null);
        }
    }

    @Override
    public int getSequence() {
        return 0;
    }

    @Override
    public void processStart() {
        processProcessors(false);
    }

    @Override
    public void processStop() {

    }

    @Override
    public VideoFrame processFrame(VideoFrame videoFrame) {
        VideoSink sink = getVideoSink();
        if (sink != null) {
            sink.onFrame(videoFrame);
        }
        return null;
    }

    /**
     * Removals run before additions and are keyed by each processor's sequence, so a processor
     * removed and then re-added before the next frame stays attached. Both queues are emptied, so
     * each request is applied once.
     */
    private void processProcessors(boolean started) {
        synchronized (removedProcessors) {
            for (PipedVideoProcessor processor : removedProcessors) {
                removeFrameReceiver(processor.getSequence());
            }
            removedProcessors.clear();
        }

        synchronized (addedProcessors) {
            for (PipedVideoProcessor processor : addedProcessors) {
                setFrameReceiver(processor);
            }

            addedProcessors.clear();
        }

        // Called from onFrameCaptured this is true, so onStarted runs after the changes on every
        // captured frame; processStart passes false.
        if (started) {
            onStarted();
        }
    }

    private VideoSink getVideoSink() {
        synchronized (this) {
            return videoSink;
        }
    }
}
