/* Stand-in for the WebRTC Java layer (org.webrtc): its media engine is native and not rebuilt here; only the members this project calls. */
package org.webrtc;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.view.Surface;

import java.util.ArrayList;
import java.util.List;

/**
 * Renders frames to an EGL surface. There is no GL here: the renderer keeps its state (surface,
 * pause, fps limit, last frame size) and reports frame-size changes and frame listeners as the
 * engine does, but draws nothing.
 */
public class EglRenderer implements VideoSink {
    public interface FrameListener {
        void onFrame(Bitmap frame);
    }

    /** Surface and frame-size events of the customised build. */
    public interface SurfaceCallback {
        void onSurfaceCreated(int width, int height);

        void onSurfaceSizeChanged(int oldWidth, int oldHeight, int newWidth, int newHeight);

        void onSurfaceDestroyed();

        void onFrameSizeChanged(int oldWidth, int oldHeight, int oldRotation, int newWidth, int newHeight, int newRotation);
    }

    private static class FrameListenerAndParams {
        final FrameListener listener;
        final float scale;

        FrameListenerAndParams(FrameListener listener, float scale) {
            this.listener = listener;
            this.scale = scale;
        }
    }

    protected final String name;
    private final Object lock = new Object();
    private final List<FrameListenerAndParams> frameListeners = new ArrayList<>();
    private boolean initialized;
    private Object eglSurface;
    private SurfaceCallback surfaceCallback;
    private RendererCommon.ScalingType scalingType = RendererCommon.ScalingType.SCALE_ASPECT_FIT;
    private boolean mirror;
    private boolean blend;
    private long minRenderPeriodNs;
    private long nextFrameTimeNs;
    private int frameWidth;
    private int frameHeight;
    private int frameRotation;
    private final float[] clearColor = new float[4];

    public EglRenderer(String name) {
        this.name = name;
    }

    public void init(EglBase.Context sharedContext, int[] configAttributes, RendererCommon.GlDrawer drawer) {
        synchronized (lock) {
            if (initialized) {
                throw new IllegalStateException(name + "Already initialized");
            }
            initialized = true;
        }
    }

    public void createEglSurface(Surface surface) {
        createEglSurfaceInternal(surface);
    }

    public void createEglSurface(SurfaceTexture surfaceTexture) {
        createEglSurfaceInternal(surfaceTexture);
    }

    private void createEglSurfaceInternal(Object surface) {
        synchronized (lock) {
            eglSurface = surface;
        }
    }

    public void releaseEglSurface(Runnable completionCallback) {
        synchronized (lock) {
            eglSurface = null;
        }
        completionCallback.run();
    }

    public void release() {
        synchronized (lock) {
            initialized = false;
            eglSurface = null;
            frameListeners.clear();
        }
    }

    public void setSurfaceCallback(SurfaceCallback callback) {
        surfaceCallback = callback;
    }

    protected SurfaceCallback getSurfaceCallback() {
        return surfaceCallback;
    }

    public void setScalingType(RendererCommon.ScalingType scalingType) {
        this.scalingType = scalingType;
    }

    public void setMirror(boolean mirror) {
        this.mirror = mirror;
    }

    public void enableBlend(boolean enable) {
        this.blend = enable;
    }

    public void setFpsReduction(float fps) {
        synchronized (lock) {
            minRenderPeriodNs = fps <= 0 ? Long.MAX_VALUE : (long) (1e9 / fps);
            nextFrameTimeNs = System.nanoTime();
        }
    }

    public void disableFpsReduction() {
        setFpsReduction(Float.POSITIVE_INFINITY);
    }

    public void pauseVideo() {
        setFpsReduction(0);
    }

    public void addFrameListener(FrameListener listener, float scale) {
        addFrameListener(listener, scale, null);
    }

    public void addFrameListener(FrameListener listener, float scale, RendererCommon.GlDrawer drawer) {
        synchronized (lock) {
            frameListeners.add(new FrameListenerAndParams(listener, scale));
        }
    }

    public void removeFrameListener(FrameListener listener) {
        synchronized (lock) {
            for (int i = frameListeners.size() - 1; i >= 0; i--) {
                if (frameListeners.get(i).listener == listener) {
                    frameListeners.remove(i);
                }
            }
        }
    }

    public void clearImage() {
        clearImage(0, 0, 0, 0);
    }

    public void clearImage(float r, float g, float b, float a) {
        synchronized (lock) {
            clearColor[0] = r;
            clearColor[1] = g;
            clearColor[2] = b;
            clearColor[3] = a;
        }
    }

    @Override
    public void onFrame(VideoFrame frame) {
        int oldWidth;
        int oldHeight;
        int oldRotation;
        List<FrameListenerAndParams> listeners;
        synchronized (lock) {
            if (!initialized) {
                return;
            }
            if (minRenderPeriodNs > 0) {
                long now = System.nanoTime();
                if (minRenderPeriodNs == Long.MAX_VALUE || now < nextFrameTimeNs) {
                    return;
                }
                nextFrameTimeNs = now + minRenderPeriodNs;
            }
            oldWidth = frameWidth;
            oldHeight = frameHeight;
            oldRotation = frameRotation;
            frameWidth = frame.getBuffer().getWidth();
            frameHeight = frame.getBuffer().getHeight();
            frameRotation = frame.getRotation();
            listeners = new ArrayList<>(frameListeners);
            frameListeners.clear();
        }
        SurfaceCallback callback = surfaceCallback;
        if (callback != null && (oldWidth != frameWidth || oldHeight != frameHeight || oldRotation != frameRotation)) {
            callback.onFrameSizeChanged(oldWidth, oldHeight, oldRotation, frameWidth, frameHeight, frameRotation);
        }
        for (FrameListenerAndParams item : listeners) {
            int w = Math.max(1, (int) (frame.getRotatedWidth() * item.scale));
            int h = Math.max(1, (int) (frame.getRotatedHeight() * item.scale));
            item.listener.onFrame(Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888));
        }
    }
}
