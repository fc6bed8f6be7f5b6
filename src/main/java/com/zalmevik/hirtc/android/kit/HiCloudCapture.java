/*
 * Base class for capture sources whose start, stop and dispose steps run on the thread of a
 * SurfaceTextureHelper from SharedRuntime. initCapture must come first. It creates the helper,
 * binds the caller handler to the current thread, and builds the CaptureStatistics that receives
 * every input and emitted frame; before that, start and frame calls only log a warning. Subclasses
 * implement the Internal hooks and push frames through inputFrame and captureFrame. A format
 * change stops capture, reports the new resolution on the caller thread, and then restarts.
 */
package com.zalmevik.hirtc.android.kit;

import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.zalmevik.hirtc.android.kit.engine.CaptureStatistics;

import org.webrtc.CapturerObserver;
import org.webrtc.SurfaceTextureHelper;
import org.webrtc.ThreadUtils;
import org.webrtc.VideoFrame;
import org.webrtc.VideoSink;

public abstract class HiCloudCapture {
    public final String TAG = getClass().getSimpleName();
    /**
     * Handler of the helper's thread. It is null before the helper exists and after release, and
     * then posts only log unless forced.
     */
    private volatile Handler captureHandler;
    private SurfaceTextureHelper surfaceTextureHelper;
    /**
     * Written on the caller thread and read by the Internal hooks on the capture thread, and all
     * three are zeroed by stopCapture.
     */
    protected volatile int width;
    protected volatile int height;
    protected volatile int fps;
    protected boolean started;
    private CaptureStatistics captureStatistics;
    //caller 层
    private volatile Handler captureCallerHandler;
    @NonNull
    private CaptureChangeCallback changeCallback;

    void initCapture(@NonNull CapturerObserver observer, @NonNull CaptureChangeCallback callback) {
        createSurfaceTextureHelper();
        changeCallback = callback;
        // new Handler() binds to the calling thread's Looper, so initCapture must run on a thread
        // with a looper.
        captureCallerHandler = new Handler();
        this.captureStatistics = new CaptureStatistics(this, observer);
    }

    public void changeCaptureFormat(int width, int height, int fps) {
        // stopCapture waits for stopInternal on the capture thread, so the new format never starts
        // while the old capture is still running.
        stopCapture();
        notifyResolutionChanged(width, height);
        startCapture(width, height, fps);
    }

    void notifyResolutionChanged(int width, int height) {
        HiCloudLog.d(TAG, "notifyResolutionChanged:" + width + "x" + height);
        if (isOnCallerThread()) {
            changeCallback.onResolutionChanged(width, height);
        } else {
            // Using front=true blocks until the callback has run on the caller thread, so the new
            // resolution is delivered before the restart.
            executeOnCallerThread(() -> {
                changeCallback.onResolutionChanged(width, height);
            }, true);
        }
    }

    void startCapture(int width, int height, int fps) {
        HiCloudLog.d(TAG, "startCapture");
        // These are set before startInternal is posted so the task sees the new format.
        this.width = width;
        this.height = height;
        this.fps = fps;
        if (captureStatistics != null) {
            // startInternal is only posted, so statistics start without waiting for the subclass
            // to begin.
            executeOnCaptureThread(this::startInternal);
            captureStatistics.startStatistics();
        } else {
            HiCloudLog.w(TAG, "startCapture without initialize");
        }
    }

    void stopCapture() {
        HiCloudLog.d(TAG, "stopCapture");
        if (captureStatistics != null) {
            captureStatistics.stopStatistics();
            // invokeAtFrontUninterruptibly blocks until stopInternal finishes, so the fields below
            // are zeroed only after the subclass has stopped.
            executeOnCaptureThread(this::stopInternal, false, true);
        }
        width = 0;
        height = 0;
        fps = 0;
    }

    void dispose() {
        // Cleared first so that frame and statistics calls made during teardown only log.
        captureCallerHandler = null;
        captureStatistics = null;
        HiCloudLog.d(TAG, "dispose");
        // disposeInternal must run before the helper is released, because the release clears
        // captureHandler and later posts would be dropped.
        executeOnCaptureThread(this::disposeInternal, false, true);
        releaseSurfaceTextureHelper();
        HiCloudLog.d(TAG, "dispose done");
    }

    public void createSurfaceTextureHelper() {
        // Any earlier helper is disposed first, so at most one helper and capture thread exist per
        // instance.
        releaseSurfaceTextureHelper();
        surfaceTextureHelper = SharedRuntime
                .sharedInstance()
                .createSurfaceTextureHelper(TAG, true);

        captureHandler = surfaceTextureHelper.getHandler();
    }

    private boolean isOnCallerThread() {
        // Compares the threads behind the two loopers, and it is false when no caller handler was
        // set up.
        return (captureCallerHandler != null)
                && (captureCallerHandler.getLooper().getThread() == Looper.myLooper().getThread());
    }

    protected SurfaceTextureHelper getSurfaceTextureHelper() {
        return surfaceTextureHelper;
    }

    protected SurfaceTexture getSurfaceTexture() {
        if (surfaceTextureHelper != null) {
            return surfaceTextureHelper.getSurfaceTexture();
        }
        HiCloudLog.w(TAG, "getSurfaceTexture not prepared!!!");
        return null;
    }

    protected void refreshFrame() {
        if (surfaceTextureHelper != null) {
            surfaceTextureHelper.refreshCapture();
        }
    }

    protected void setTextureSize(int width, int height) {
        if (surfaceTextureHelper != null && width > 0 && height > 0) {
            surfaceTextureHelper.setTextureSize(width, height);
        } else {
            HiCloudLog.w(TAG, "setTextureSize:" + width + "x" + height + " for " + surfaceTextureHelper);
        }
    }

    protected void startListen(VideoSink videoSink) {
        if (surfaceTextureHelper != null) {
            surfaceTextureHelper.startListening(videoSink);
        } else {
            HiCloudLog.w(TAG, "startListen not prepared!!!");
        }
    }

    protected void stopListen() {
        if (surfaceTextureHelper != null) {
            surfaceTextureHelper.stopListening();
        }
    }

    private void releaseSurfaceTextureHelper() {
        // Cleared before dispose so that no new task is posted to a helper being torn down.
        captureHandler = null;

        if (surfaceTextureHelper != null) {
            surfaceTextureHelper.dispose();
            surfaceTextureHelper = null;
        }
    }

    public void inputFrame() {
        if (captureStatistics != null) {
            captureStatistics.inputFrame();
        } else {
            HiCloudLog.w(TAG, "inputFrame without initialize");
        }
    }

    public void captureFrame(VideoFrame videoFrame) {
        if (captureStatistics != null) {
            captureStatistics.emitFrame(videoFrame);
        } else {
            HiCloudLog.w(TAG, "captureFrame without initialize");
        }
    }

    public void removeRunnable(Runnable runnable) {
        if (captureHandler != null) {
            captureHandler.removeCallbacks(runnable);
        } else {
            HiCloudLog.w(TAG, "removeRunnable without initialize:" + runnable);
        }
    }

    public boolean executeOnCaptureThread(Runnable runnable) {
        return executeOnCaptureThread(runnable, false, false);
    }

    /**
     * With no handler, force runs the task inline on the calling thread. With a handler, front
     * runs it ahead of queued tasks and blocks until it is done.
     */
    public boolean executeOnCaptureThread(Runnable runnable, boolean force, boolean front) {
        boolean success = false;
        if (captureHandler != null) {
            if (front) {
                ThreadUtils.invokeAtFrontUninterruptibly(captureHandler, runnable);
            } else {
                captureHandler.post(runnable);
            }
            success = true;
        } else if (force) {
            if (runnable != null) {
                runnable.run();
            }
            success = true;
        } else {
            HiCloudLog.w(TAG, "executeOnCaptureThread without initialize:" + runnable);
        }

        return success;
    }

    /**
     * The delay is in milliseconds, and ExternalCameraCapture uses this for its polling chain.
     */
    public void executeOnCaptureThread(Runnable runnable, int delay) {
        if (captureHandler != null) {
            captureHandler.postDelayed(runnable, delay);
        } else {
            HiCloudLog.w(TAG, "executeOnCaptureThread without initialize:" + delay + "," + runnable);
        }
    }

    public void executeOnCallerThread(Runnable runnable, boolean front) {
        if (captureCallerHandler != null) {
            if (front) {
                ThreadUtils.invokeAtFrontUninterruptibly(captureCallerHandler, runnable);
            } else {
                captureCallerHandler.post(runnable);
            }
        } else {
            HiCloudLog.w(TAG, "executeOnCallerThread without initialize:" + runnable);
        }
    }

    public abstract boolean isScreenCast();
    protected abstract void startInternal();
    protected abstract void stopInternal();
    protected abstract void disposeInternal();
}
