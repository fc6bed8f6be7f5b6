/*
 * A SurfaceView that draws WebRTC frames through a SurfaceEglRenderer. The renderer is registered
 * as the holder callback, so its EGL surface follows the view's surface lifecycle. Construction
 * reads a clear-color attribute and makes the surface translucent, and init sets up EGL with the
 * caller's shared context. Frames pass through onFrame to the renderer. The renderer reports
 * surface and frame-size changes back through the SurfaceCallback methods, and frame-size changes
 * there are turned into rendererEvents calls. Most other public methods pass straight through to
 * the renderer.
 */
package com.zalmevik.hirtc.android.kit.engine;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.SurfaceView;

import com.zalmevik.hirtc.android.kit.HiCloudLog;
import com.zalmevik.hirtc.android.kit.HiCloudVideoViewInner;
import com.zalmevik.hirtc.android.kit.R;
import com.zalmevik.hirtc.android.kit.StringUtil;

import org.webrtc.EglBase;
import org.webrtc.EglRenderer;
import org.webrtc.GlRectDrawer;
import org.webrtc.RendererCommon;
import org.webrtc.SurfaceEglRenderer;
import org.webrtc.VideoFrame;

public class HiCloudSurfaceView extends SurfaceView implements HiCloudVideoViewInner,  EglRenderer.SurfaceCallback {
    // Callback for reporting renderer events. Read-only after initialization so no lock required.
    private RendererCommon.RendererEvents rendererEvents;
    private final String TAG = "HiCloudSurfaceView";
    private final String resourceName;
    private final SurfaceEglRenderer eglRenderer;

    public HiCloudSurfaceView(Context context) {
        this(context, null);

    }
    public HiCloudSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The name is computed before the renderer exists because it is passed as the renderer's
        // name. A view without a resolvable id gets an empty string.
        this.resourceName = this.getResourceName();
        this.eglRenderer = new SurfaceEglRenderer(resourceName);
        // As a holder callback the renderer creates and destroys its EGL surface along with the
        // view's surface, so no surface is bound in init.
        this.getHolder().addCallback(this.eglRenderer);
        // A translucent format lets transparent cleared pixels show what lies behind the surface.
        this.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        // This routes surface creation, resize, destroy and frame-size events back into this
        // view's callback methods below.
        this.eglRenderer.setSurfaceCallback(this);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.HiCloudSurfaceView);
        // The color defaults to 0 when the attribute is absent, which clears to fully transparent
        // black.
        int bkColor = ta.getColor(R.styleable.HiCloudSurfaceView_clearColor,0);
        ta.recycle();
        clearImage(Color.red(bkColor)/255.f,Color.green(bkColor)/255.f,Color.blue(bkColor)/255.f,Color.alpha(bkColor)/255.f);
        HiCloudLog.d(TAG, "bkColor:" + bkColor);
    }

    public void init(EglBase.Context sharedContext, RendererCommon.RendererEvents rendererEvents) {
        this.init(sharedContext, rendererEvents, EglBase.CONFIG_RGBA, new GlRectDrawer());
    }

    public void init(EglBase.Context sharedContext, RendererCommon.RendererEvents rendererEvents, int[] configAttributes, RendererCommon.GlDrawer drawer) {
        this.rendererEvents = rendererEvents;
        // null is passed where renderer events would go, so these events reach rendererEvents only
        // through onFrameSizeChanged.
        this.eglRenderer.init(sharedContext, null, configAttributes, drawer);
    }

    public void enableBlend(boolean bEnable) {
        HiCloudLog.d(TAG, "enableBlend:" + bEnable + ",isOpaque:"+this.isOpaque()+",this:" + StringUtil.simplify(this));
        this.eglRenderer.enableBlend(bEnable);
        // Blended output is also raised above the window's other content by putting the surface on
        // top, and it is lowered again when blending is turned off.
        this.setZOrderOnTop(bEnable);

    }

    public void release() {
        clearStuckInfo();
        this.eglRenderer.release();
    }

    public void addFrameListener(EglRenderer.FrameListener listener, float scale, RendererCommon.GlDrawer drawerParam) {
        this.eglRenderer.addFrameListener(listener, scale, drawerParam);
    }

    public void addFrameListener(EglRenderer.FrameListener listener, float scale) {
        this.eglRenderer.addFrameListener(listener, scale);
    }

    public void removeFrameListener(EglRenderer.FrameListener listener) {
        this.eglRenderer.removeFrameListener(listener);
    }

    public void setMirror(boolean mirror) {
        this.eglRenderer.setMirror(mirror);
    }

    public void setScalingType(RendererCommon.ScalingType scalingType) {
        this.eglRenderer.setScalingType(scalingType);
    }

    public void setFpsReduction(float fps) {
        this.eglRenderer.setFpsReduction(fps);
    }

    public void disableFpsReduction() {
        this.eglRenderer.disableFpsReduction();
    }

    public void pauseVideo() {
        this.eglRenderer.pauseVideo();
    }

    public void onFrame(VideoFrame frame) {
        // The render statistic is updated before the frame is handed to the renderer, so it counts
        // frames received for rendering, not frames that have been drawn.
        stuckStat.updateRenderStat(true);
        this.eglRenderer.onFrame(frame);
    }

    public void clearImage() {
        this.eglRenderer.clearImage();
    }

    public void clearImage(float r, float g, float b, float a) {
        this.eglRenderer.clearImage(r,g,b,a);
    }

    private String getResourceName() {
        try {
            // When no entry is found, Resources.NotFoundException is thrown and caught below,
            // giving an empty name.
            return this.getResources().getResourceEntryName(this.getId());
        } catch (Resources.NotFoundException e) {
            return "";
        }
    }

    /**
     * This and the next two callbacks only log; the renderer handles the surface itself.
     */
    public void onSurfaceCreated(int width, int height) {
        HiCloudLog.d(TAG, "onSurfaceCreated:"+width+"x"+height +" <- "+this.getWidth()+"x"+this.getHeight()+" "+StringUtil.simplify(this));
    }

    public void onSurfaceSizeChanged(int oldWidth, int oldHeight, int newWidth, int newHeight) {
        HiCloudLog.d(TAG, "onSurfaceSizeChanged:"+oldWidth+"x"+oldHeight +" -> "+newWidth+"x"+newHeight+" "+StringUtil.simplify(this));
    }

    public void onSurfaceDestroyed() {
        HiCloudLog.d(TAG, "onSurfaceDestroyed "+StringUtil.simplify(this));
    }

    /**
     * The first-frame event is inferred from an old size of 0x0. The resolution event fires first,
     * then the first-frame event, which is the reverse of the order in HiCloudSurface.
     */
    public void onFrameSizeChanged(int oldWidth, int oldHeight, int oldRotation, int newWidth, int newHeight, int newRotation) {
        HiCloudLog.d(TAG, "onFrameSizeChanged:"+oldWidth +"x"+oldHeight +"@Rotation:"+oldRotation +
                " -> "+newWidth+"x"+newHeight+"@Rotation:"+newRotation+" "+StringUtil.simplify(this));
        if (this.rendererEvents != null) {
            this.rendererEvents.onFrameResolutionChanged(newWidth, newHeight, newRotation);
            // Example: 0x0 to 1280x720 raises both events, and 1280x720 to 640x360 raises only the
            // resolution event. Nothing is raised if init received null events.
            if ((oldWidth == 0) && (oldHeight == 0)) {
                this.rendererEvents.onFirstFrameRendered();
            }
        }
    }
}
