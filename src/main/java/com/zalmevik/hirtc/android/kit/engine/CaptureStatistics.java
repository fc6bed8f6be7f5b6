/*
 * Counts the frames a capture source receives and emits over 5-second periods, logs the input and
 * output fps, and reports a freeze after 15 seconds without emitted frames. Every counter update,
 * the periodic check and the start and stop notices run as tasks posted to the capture thread.
 * Call startStatistics to begin the check loop and stopStatistics to cancel it and reset the
 * counters.
 */
package com.zalmevik.hirtc.android.kit.engine;

import com.zalmevik.hirtc.android.kit.HiCloudCapture;
import com.zalmevik.hirtc.android.kit.HiCloudLog;

import org.webrtc.CapturerObserver;
import org.webrtc.VideoFrame;

/**
 * 统计摄像头采集和输出帧率，并检测采集是否冻结
 */
public class CaptureStatistics {
    private static final int VIDEO_OBSERVER_PERIOD_MS = 5000;
    private static final int VIDEO_FREEZE_REPORT_TIMEOUT_MS = 15000;

    private final String TAG;
    private static final String SUFFIX = "Statistics";

    private final HiCloudCapture capture;
    private final CapturerObserver capturerObserver;

    // 记录一个统计周期内采集的帧数
    private int captureCount;

    // 记录一个统计周期内送出的帧数
    private int emitCount;

    // 连续没有输出帧的统计周期数，如果持续超过一定的时间，则认为发生了冻图
    private int freezePeriodCount;

    /**
     * Construct a capture statistics observer.
     */
    public CaptureStatistics(HiCloudCapture capture, CapturerObserver observer) {
        if (capture == null) {
            throw new IllegalArgumentException("capture handler is null");
        }
        TAG = capture.TAG + SUFFIX;
        this.capture = capture;
        this.capturerObserver = observer;
        emitCount = 0;
        freezePeriodCount = 0;
    }

    public void startStatistics() {
        capture.executeOnCaptureThread(() -> {
            if (capturerObserver != null) {
                capturerObserver.onCapturerStarted(true);
            }
        });
        // Schedules the first check one period from now; each check then schedules the next.
        capture.executeOnCaptureThread(cameraObserver, VIDEO_OBSERVER_PERIOD_MS);
    }

    public void emitFrame(VideoFrame frame) {
        if (capturerObserver != null) {
            capturerObserver.onFrameCaptured(frame);
        }
        // Incremented on the capture thread, like captureCount.
        capture.executeOnCaptureThread(() -> emitCount++);
    }

    public void inputFrame() {
        capture.executeOnCaptureThread(() -> captureCount++);
    }

    public void stopStatistics() {
        // The pending check is removed before the reset is queued, so no stale period is logged
        // after stopping.
        capture.removeRunnable(cameraObserver);
        capture.executeOnCaptureThread(() -> {
            emitCount = 0;
            captureCount = 0;
            freezePeriodCount = 0;
            if (capturerObserver != null) {
                capturerObserver.onCapturerStopped();
            }
        });
    }

    private final Runnable cameraObserver = new Runnable() {
        @Override
        public void run() {
            // Example: 150 emitted frames in one period give round(150 * 1000 / 5000) = 30 fps.
            int emitCountFPS = Math.round(emitCount * 1000.0f / VIDEO_OBSERVER_PERIOD_MS);
            int captureCountFPS = Math.round(captureCount * 1000.0f / VIDEO_OBSERVER_PERIOD_MS);
            HiCloudLog.d(TAG, "capture fps: " + captureCountFPS + "->" + emitCountFPS);
            if (emitCount == 0) {
                ++freezePeriodCount;
                // Three empty periods in a row (3 * 5000 >= 15000) log the freeze and return
                // without rescheduling, so checks stop until startStatistics is called again.
                if (VIDEO_OBSERVER_PERIOD_MS * freezePeriodCount >= VIDEO_FREEZE_REPORT_TIMEOUT_MS) {
                    HiCloudLog.e(TAG, "capture frozen.");
                    return;
                }
            } else {
                freezePeriodCount = 0;
            }
            emitCount = 0;
            captureCount = 0;
            capture.executeOnCaptureThread(cameraObserver, VIDEO_OBSERVER_PERIOD_MS);
        }
    };

}
