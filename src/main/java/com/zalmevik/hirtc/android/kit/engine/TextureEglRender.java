/*
 * Extends the WebRTC EGL renderer to draw into a TextureView. When old-frame refresh is on, it
 * keeps an extra reference to the latest non-texture frame so that frame can be drawn again when
 * the surface appears or changes size. Each incoming frame is saved and then passed to the base
 * renderer. Surface callbacks on the main thread create or release the EGL surface and schedule
 * redraws on a frame handler. The handler, the saved frame and its save time are shared across
 * these threads and guarded by the refreshRunnable monitor.
 */
package com.zalmevik.hirtc.android.kit.engine;

import android.graphics.SurfaceTexture;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;
import android.view.TextureView;

import org.webrtc.EglBase;
import org.webrtc.EglRenderer;
import org.webrtc.Logging;
import org.webrtc.RendererCommon;
import org.webrtc.ThreadUtils;
import org.webrtc.VideoFrame;

public class TextureEglRender extends EglRenderer implements TextureView.SurfaceTextureListener {

    private static final String TAG = "TextureEglRender";

    /**
     * Holds one extra reference taken with retain; replaced on each new frame and released through
     * releaseOldFrame.
     */
    private VideoFrame savedFrame;
    /**
     * elapsedRealtime in milliseconds when savedFrame was stored or last refreshed.
     */
    private long saveTime;

    private boolean enableOldFrameRefresh;

    /**
     * Also the lock object for all saved-frame state.
     */
    private final Runnable refreshRunnable = () -> refresh();

    /**
     * Created only when the first frame arrives on a thread without a looper; otherwise it stays
     * null.
     */
    private HandlerThread handlerThread;
    private Handler frameHandler;

    public TextureEglRender(String name) {
        super(name);
    }

    @Override
    public void init(EglBase.Context sharedContext, int[] configAttributes, RendererCommon.GlDrawer drawer) {
        try {
            // An IllegalStateException from the base init is logged and not passed to the caller.
            super.init(sharedContext, configAttributes, drawer);
        } catch (IllegalStateException e) {
            logD("init exception:" + e);
        }
    }

    @Override
    public void release() {
        super.release();
        synchronized (refreshRunnable) {
            if (enableOldFrameRefresh || frameHandler != null || savedFrame != null) {
                // remove all pending refresh callbacks
                if (frameHandler != null) {
                    frameHandler.removeCallbacks(refreshRunnable);
                }
                // Only a thread created here is quit; a looper borrowed from the frame thread
                // keeps running with just the callbacks removed. quitSafely, available from API
                // 18, lets messages already due run first.
                if (handlerThread != null && handlerThread.getLooper() != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        handlerThread.getLooper().quitSafely();
                    } else {
                        handlerThread.getLooper().quit();
                    }
                }
                frameHandler = null;
                handlerThread = null;
                releaseOldFrame();
            }
        }
    }

    @Override
    public void onFrame(VideoFrame frame) {
        synchronized (refreshRunnable) {
            if (enableOldFrameRefresh) {
                if (frameHandler == null) {
                    // reuse the calling thread's looper if it has one
                    if (Looper.myLooper() != null) {
                        frameHandler = new Handler(Looper.myLooper());
                    } else {
                        handlerThread = new HandlerThread("refreshThread");
                        handlerThread.start();
                        frameHandler = new Handler(handlerThread.getLooper());
                    }
                }
                // keep only the latest frame and drop the pending refresh of the previous one
                frameHandler.removeCallbacks(refreshRunnable);
                releaseOldFrame();

                // texture frames are not kept
                if (!(frame.getBuffer() instanceof VideoFrame.TextureBuffer)) {
                    savedFrame = frame;
                    // old frame ref count++
                    savedFrame.retain();
                    saveTime = SystemClock.elapsedRealtime();
                }
            }
        }

        super.onFrame(frame);
    }

    private void refresh() {
        synchronized (refreshRunnable) {
            if (enableOldFrameRefresh) {
                logD("refresh old frame: " + savedFrame);
                if (savedFrame != null) {
                    // Example: saved at 1000 ms and refreshed at 1040 ms gives 40,000,000 ns, so
                    // the timestamp moves 40 ms ahead and saveTime becomes 1040, making the next
                    // refresh measure from this one.
                    long delayTimeNs = (SystemClock.elapsedRealtime() - saveTime) * 1000 * 1000;
                    // create a new savedFrame to adjust the timestamp
                    VideoFrame oldFrame = savedFrame;
                    // The new wrapper shares the same buffer, so the single retain taken in
                    // onFrame now goes with it and is released later through releaseOldFrame.
                    savedFrame = new VideoFrame(oldFrame.getBuffer(), oldFrame.getRotation(),
                            oldFrame.getTimestampNs() + delayTimeNs);
                    saveTime += delayTimeNs / (1000 * 1000);
                    // Calls the base onFrame directly, so this redraw does not pass through this
                    // class's onFrame and is not saved again.
                    super.onFrame(savedFrame);
                }
            }
        }
    }

    /**
     * Callers hold the refreshRunnable monitor; nulling the field keeps the same frame from being
     * released twice.
     */
    private void releaseOldFrame() {
        if (enableOldFrameRefresh || savedFrame != null) {
            if (savedFrame != null) {
                savedFrame.release();
                savedFrame = null;
            }
        }
    }

    /**
     * Takes effect on the next frame. Turning it off stops saving and refreshing, but a frame
     * already saved stays until release.
     */
    public void enableOldFrameRefresh(boolean enable) {
        logD("enableOldFrameRefresh: " + enable);
        enableOldFrameRefresh = enable;
    }

    private void refreshFrame() {
        synchronized (refreshRunnable) {
            // Nothing is scheduled until a frame has created the handler.
            if (enableOldFrameRefresh && frameHandler != null) {
                // redraw the saved frame now and once more shortly after
                frameHandler.post(refreshRunnable);
                frameHandler.postDelayed(refreshRunnable, 5);
            }
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int w, int h) {
        ThreadUtils.checkIsOnMainThread();
        createEglSurface(surfaceTexture);
        logD("onSurfaceTextureAvailable: " + surfaceTexture + w + "x" + h + ",savedFrame:" + savedFrame);
        // A new surface has no content yet, so the saved frame is redrawn right after the EGL
        // surface is created.
        refreshFrame();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int w, int h) {
        ThreadUtils.checkIsOnMainThread();
        logD("TextureSizeChanged: " + w + "x" + h);
        refreshFrame();
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        ThreadUtils.checkIsOnMainThread();
        logD("onSurfaceTextureDestroyed: " + surfaceTexture + ",savedFrame:" + savedFrame);
        releaseEglSurface(() -> {});
        // Returning false tells TextureView that this callback does not release the
        // SurfaceTexture; the completion callback passed to releaseEglSurface is empty.
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }

    private void logD(String string) {
        // Prefixes each message with the renderer name held by the base class.
        Logging.d(TAG, name + ": " + string);
    }

}
