/*
 * Base class for one stage of a video pipeline whose stages are linked through nextProcessor in
 * ascending getSequence order, with the sequence-0 stage acting as head. When the head gets its
 * first receiver, that receiver is linked back to the head, so the chain forms a ring. Frames
 * enter through onProcessed, are transformed by the subclass's processFrame and handed to the next
 * stage. Start and stop signals travel the same links but stop when they reach the head. A stage
 * may own a thread, and executeRunnable runs the subclass hooks there, or inline when there is no
 * thread.
 */
package com.zalmevik.hirtc.android.kit;

import androidx.annotation.NonNull;

import org.webrtc.VideoFrame;

public abstract class PipedVideoProcessor {
    /**
     * Named after the concrete subclass, so each stage's log lines and thread can be told apart.
     */
    private final String TAG = getClass().getSimpleName();
    /**
     * Null when the stage was built with inThread false, and cleared again by release.
     */
    private HiCloudThreadHelper processThread;
    private PipedVideoProcessor nextProcessor;
    /**
     * Ensures processStart runs only once per start. processStopAndPassDown resets it.
     */
    private boolean started;

    public PipedVideoProcessor(boolean inThread) {
        HiCloudLog.d(TAG, "constructor:" + inThread);
        if (inThread) {
            processThread = new HiCloudThreadHelper(TAG);
        }
    }

    protected void executeRunnable(@NonNull Runnable runnable) {
        // Runs inline when already on the stage's own thread, so nested calls are not queued
        // behind the task that made them.
        if (processThread != null && !processThread.isCurrent()) {
            processThread.postRunnable(runnable);
        } else {
            runnable.run();
        }
    }

    /**
     * Set the receiver of the processed video frame
     */
    void setFrameReceiver(PipedVideoProcessor processor) {
        HiCloudLog.d(TAG, "setFrameReceiver:" + processor + ",nextProcessor:" + nextProcessor);
        synchronized (this) {
            if (processor != null) {
                if (nextProcessor != null) {
                    // A processor with the same sequence as nextProcessor, or one already linked,
                    // is ignored. A higher sequence is passed further down the chain, a lower one
                    // is inserted right before nextProcessor.
                    if (processor.getSequence() != nextProcessor.getSequence() && processor.getFrameReceiver() == null) {
                        // Example: head H(0) gets A(2), giving H→A→H. Adding B(1) inserts it
                        // first: H→B→A→H. Adding C(3) is handed from B to A, and A inserts it
                        // before the head: H→B→A→C→H. The nonzero check keeps a stage from ever
                        // being placed past the head.
                        if (processor.getSequence() > nextProcessor.getSequence() && nextProcessor.getSequence() != 0) {
                            // add the processor in order according to its sequence
                            nextProcessor.setFrameReceiver(processor);
                        } else {
                            processor.setFrameReceiver(nextProcessor);
                            nextProcessor = processor;
                        }
                    } else {
                        HiCloudLog.d(TAG, "setFrameReceiver already set, sequence:" + processor.getSequence());
                    }
                } else {
                    nextProcessor = processor;
                    // Only the head closes the ring, by making its first receiver point back to
                    // it.
                    if (getSequence() == 0) {
                        processor.setFrameReceiver(this);
                    }
                }
            }
        }
    }

    void removeFrameReceiver(int outputSequence) {
        HiCloudLog.d(TAG, "removeFrameReceiver:" + outputSequence);
        synchronized (this) {
            if (nextProcessor != null) {
                // Example: in H→B→A→C→H, removing 2 recurses from H to B. B unlinks A, clears A's
                // link and stops A, then points to C. Clearing the link first keeps A's stop from
                // spreading further down the ring.
                if (nextProcessor.getSequence() == outputSequence) {
                    PipedVideoProcessor nextNextProcessor = nextProcessor.getFrameReceiver();
                    HiCloudLog.d(TAG, "nextProcessor next:" + StringUtil.simplify(nextNextProcessor) + ",this:" + StringUtil.simplify(this));
                    nextProcessor.clearNextProcessor();
                    nextProcessor.onStopped();
                    // If the removed stage pointed back to this stage, as in H→A→H where H removes
                    // A, the link becomes null instead of pointing at itself.
                    if (nextNextProcessor.getSequence() != getSequence()) {
                        nextProcessor = nextNextProcessor;
                    } else {
                        nextProcessor = null;
                    }
                } else if (nextProcessor.getSequence() != 0) {
                    nextProcessor.removeFrameReceiver(outputSequence);
                }
            }
        }
    }

    public PipedVideoProcessor getFrameReceiver() {
        synchronized (this) {
            return nextProcessor;
        }
    }

    public void onStarted() {
        executeRunnable(this::processStartAndPassDown);
    }

    public void onProcessed(VideoFrame videoFrame) {
        // The frame is retained before it is posted, so it outlives the caller's own release until
        // the queued task has processed it.
        videoFrame.retain();
        executeRunnable(() -> {
            processFrameAndPassDown(videoFrame, false);
            videoFrame.release();
        });
    }

    public void onStopped() {
        executeRunnable(this::processStopAndPassDown);
    }

    /**
     * Starts this processor once and passes the start down the pipeline
     */
    private void processStartAndPassDown() {
        if (!started) {
            processStart();
            started = true;
        }
        PipedVideoProcessor processor = getFrameReceiver();
        // Start propagation stops at the head, so it passes over each stage in the ring once.
        if (processor != null && processor.getSequence() != 0) {
            processor.onStarted();
        }
    }

    private void processStopAndPassDown() {
        // Stop is passed down first, then the link is cleared and processStop runs, which leaves
        // this stage detached from the ring.
        PipedVideoProcessor processor = getFrameReceiver();
        if (processor != null && processor.getSequence() != 0) {
            processor.onStopped();
        }
        clearNextProcessor();
        processStop();
        started = false;
    }

    private void clearNextProcessor() {
        HiCloudLog.d(TAG, "clearNextProcessor");
        synchronized (this) {
            nextProcessor = null;
        }
    }

    /**
     * Process the video frame and pass down to the receiver
     */
    protected void processFrameAndPassDown(@NonNull VideoFrame videoFrame, boolean justPassDown) {
        // A null result drops the frame. Only non-head stages log this, because the head returning
        // null is expected.
        VideoFrame processedFrame = justPassDown ? videoFrame : processFrame(videoFrame);
        if (processedFrame != null) {
            passFrameDown(processedFrame);
            // Only a new frame produced by processFrame is released here. The incoming frame is
            // released by onProcessed.
            if (processedFrame != videoFrame) {
                processedFrame.release();
            }
        } else if (getSequence() != 0) {
            HiCloudLog.w(TAG, "processFrameAndPassDown no processed frame");
        }
    }

    private void passFrameDown(@NonNull VideoFrame videoFrame) {
        PipedVideoProcessor processor = getFrameReceiver();
        if (processor != null) {
            processor.onProcessed(videoFrame);
        }
    }

    public void release() {
        HiCloudLog.d(TAG, "release");
        // dispose and the thread shutdown run as the last task on the stage's own thread, after
        // any frames already queued there.
        executeRunnable(() -> {
            dispose();
            if (processThread != null) {
                processThread.quitRunnableThread();
                processThread = null;
            }
        });
    }

    @Override
    public String toString() {
        return StringUtil.simplify(super.toString());
    }

    public abstract int getSequence();

    public abstract void processStart();

    public abstract VideoFrame processFrame(VideoFrame videoFrame);

    public abstract void processStop();

    public void dispose() {
        HiCloudLog.d(TAG, "dummy dispose");
    }
}
