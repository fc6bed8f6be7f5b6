/* Stand-in for the WebRTC Java layer (org.webrtc): its media engine is native and not rebuilt here; only the members this project calls. */
package org.webrtc;

import android.view.SurfaceHolder;

/** An EglRenderer that follows a SurfaceHolder and reports its surface to the SurfaceCallback. */
public class SurfaceEglRenderer extends EglRenderer implements SurfaceHolder.Callback {
    private int surfaceWidth;
    private int surfaceHeight;

    public SurfaceEglRenderer(String name) {
        super(name);
    }

    public void init(EglBase.Context sharedContext, RendererCommon.RendererEvents rendererEvents,
                     int[] configAttributes, RendererCommon.GlDrawer drawer) {
        super.init(sharedContext, configAttributes, drawer);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        createEglSurface(holder.getSurface());
        android.graphics.Rect frame = holder.getSurfaceFrame();
        surfaceWidth = frame.width();
        surfaceHeight = frame.height();
        if (getSurfaceCallback() != null) {
            getSurfaceCallback().onSurfaceCreated(surfaceWidth, surfaceHeight);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (getSurfaceCallback() != null) {
            getSurfaceCallback().onSurfaceSizeChanged(surfaceWidth, surfaceHeight, width, height);
        }
        surfaceWidth = width;
        surfaceHeight = height;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        releaseEglSurface(() -> {
        });
        if (getSurfaceCallback() != null) {
            getSurfaceCallback().onSurfaceDestroyed();
        }
    }
}
