/*
 * Shows WebRTC video frames in a TextureView by handing drawing to a TextureEglRender, which is
 * also the view's SurfaceTextureListener and reports surface and frame size changes back through
 * the SurfaceCallback methods below. Frames come in through onFrame and go straight to the
 * renderer. Surface and frame sizes are kept in fields, and when large-buffer mode is on, each
 * size update resizes the SurfaceTexture's default buffer. init has to supply the EGL context and
 * drawer, and release tears the renderer down. Layout attributes set the clear colour,
 * large-buffer mode and refresh of the last frame on layout changes.
 */
package com.zalmevik.hirtc.android.kit.engine;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.TextureView;
import android.view.View;

import com.zalmevik.hirtc.android.kit.HiCloudLog;
import com.zalmevik.hirtc.android.kit.HiCloudVideoViewInner;
import com.zalmevik.hirtc.android.kit.R;
import com.zalmevik.hirtc.android.kit.StringUtil;

import org.webrtc.EglBase;
import org.webrtc.EglRenderer;
import org.webrtc.GlRectDrawer;
import org.webrtc.RendererCommon;
import org.webrtc.VideoFrame;

public class HiCloudTextureView extends TextureView implements
        HiCloudVideoViewInner, org.webrtc.EglRenderer.SurfaceCallback {
    /**
     * The entry name of the view's id, or an empty string when the id has no resource entry, as
     * for a view built in code with no id; it is given to the renderer.
     */
    final private String resourceName;
    final private RendererCommon.VideoLayoutMeasure videoLayoutMeasure = new RendererCommon.VideoLayoutMeasure();
    final private TextureEglRender eglRenderer;
    private static final String TAG = "HiCloudTextureView";
    /**
     * Frame size is stored already turned for rotation (see onFrameSizeChanged), and 0 means not
     * known yet; both frame and surface sizes go back to 0 in onSurfaceDestroyed.
     */
    private int frameWidth;
    private int frameHeight;
    private int surfaceWidth;
    private int surfaceHeight;
    private RendererCommon.RendererEvents rendererEvents;
    private int bkColor;

    /**
     * 是否根据画面尺寸和Surface宽高比动态调整SurfaceTexture的buffer尺寸
     */
    private boolean useLargeBuffer;

    public HiCloudTextureView(Context context) {
        this(context, null);
    }

    public HiCloudTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The View(Context, AttributeSet) constructor has already applied any android:id from XML,
        // so getId here returns that id.
        this.resourceName = getResourceName();
        this.eglRenderer = new TextureEglRender(resourceName);

        // The renderer takes surface events from this view and reports size changes back to it, so
        // both links must be set before a surface can arrive.
        this.setSurfaceTextureListener(eglRenderer);
        this.eglRenderer.setSurfaceCallback(this);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HiCloudTextureView);
        bkColor = a.getColor(R.styleable.HiCloudTextureView_bkColor, 0);
        useLargeBuffer = a.getBoolean(R.styleable.HiCloudTextureView_dynamicLargeBuffer, false);
        boolean refreshWhenLayoutChanged = a.getBoolean(R.styleable.HiCloudTextureView_refreshWhenLayoutChanged, false);
        a.recycle();
        // Each colour channel is scaled to 0..1 for GL. For example, 0xFF336699 gives r 0.2, g
        // 0.4, b 0.6 and alpha 1.0. The default of 0 clears to transparent black.
        clearImage(Color.red(bkColor) / 255.0f, Color.green(bkColor) / 255.0f,
                Color.blue(bkColor) / 255.0f, Color.alpha(bkColor) / 255.0f);
        eglRenderer.enableOldFrameRefresh(refreshWhenLayoutChanged);
        HiCloudLog.d(TAG, "bkColor:" + bkColor + ",useLargeBuffer:" + useLargeBuffer
                + ",enableRefreshLastFrame:" + refreshWhenLayoutChanged
                + " " + StringUtil.simplify(eglRenderer) + " for " + StringUtil.simplify(this));
    }

    public void enableBlend(boolean blend) {
        HiCloudLog.d(TAG, "enableBlend:" + blend + ",isOpaque:" + isOpaque() + ",this:" + StringUtil.simplify(this));
        eglRenderer.enableBlend(blend);
        // With blending on, the view must not be opaque, or whatever lies behind the translucent
        // pixels would not be composited.
        setOpaque(!blend);
    }

    public void enableRefreshWhenLayoutChanged(boolean refresh) {
        HiCloudLog.d(TAG, "enableRefreshWhenLayoutChanged:" + refresh);
        eglRenderer.enableOldFrameRefresh(refresh);
    }

    public void init(EglBase.Context sharedContext, RendererCommon.RendererEvents rendererEvents) {
        this.init(sharedContext, rendererEvents, EglBase.CONFIG_RGBA, new GlRectDrawer());
    }

    /**
     * rendererEvents is kept so that onFrameSizeChanged can report resolution changes and the
     * first frame.
     */
    public void init(EglBase.Context sharedContext, RendererCommon.RendererEvents rendererEvents, int[] configAttributes, RendererCommon.GlDrawer drawer) {
        this.rendererEvents = rendererEvents;
        this.eglRenderer.init(sharedContext, configAttributes, drawer);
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

    private String getResourceName() {
        try {
            return this.getResources().getResourceEntryName(this.getId());
        } catch (Resources.NotFoundException e) {
            return "";
        }
    }

    public void onFrame(VideoFrame frame) {
        stuckStat.updateRenderStat(true);
        this.eglRenderer.onFrame(frame);
    }

    public void setMirror(boolean mirror) {
        this.eglRenderer.setMirror(mirror);
    }

    public void setScalingType(RendererCommon.ScalingType scalingType) {
        this.videoLayoutMeasure.setScalingType(scalingType);
        if (this.eglRenderer != null) {
            this.eglRenderer.setScalingType(scalingType);
        }
    }

    public void clearImage() {
        this.eglRenderer.clearImage();
    }

    public void clearImage(float r, float g, float b, float alpha) {
        this.eglRenderer.clearImage(r, g, b, alpha);
    }

    public void release() {
        clearStuckInfo();
        this.eglRenderer.release();
    }

    /**
     * Both size setters call updateLargeBuffer only in large-buffer mode, so whichever size
     * arrives second triggers the resize.
     */
    private void updateFrameSize(int frameWidth, int frameHeight) {
        HiCloudLog.d(TAG, "updateFrameSize:" + frameWidth + "x" + frameHeight + ",available:" + isAvailable());
        this.frameWidth = frameWidth;
        this.frameHeight = frameHeight;
        if (useLargeBuffer) {
            updateLargeBuffer();
        }
    }

    private void updateSurfaceSize(int surfaceWidth, int surfaceHeight) {
        this.surfaceWidth = surfaceWidth;
        this.surfaceHeight = surfaceHeight;
        if (useLargeBuffer) {
            updateLargeBuffer();
        }
    }

    private void updateLargeBuffer() {
        HiCloudLog.d(TAG, "updateLargeBuffer surface:" + surfaceWidth + "x" + surfaceHeight
                + ",frame:" + frameWidth + "x" + frameHeight + " for " + StringUtil.simplify(this));
        SurfaceTexture texture = this.getSurfaceTexture();
        // Until the texture exists and both sizes are non-zero, nothing changes, and the buffer
        // keeps its current size.
        if (texture == null || surfaceWidth == 0 || surfaceHeight == 0 || frameWidth == 0
                || frameHeight == 0) {
            return;
        }

        // The buffer keeps the frame's longer side and takes the surface's aspect ratio. For
        // example, surface 1080x1920 (ratio 0.5625) and frame 1280x720 give bufferWidth 1280 and
        // bufferHeight 1280/0.5625 = 2275.
        float aspectRatio = (float) surfaceWidth / surfaceHeight;
        int bufferWidth, bufferHeight;
        if (frameWidth > frameHeight) {
            bufferWidth = frameWidth;
            bufferHeight = (int) (frameWidth / aspectRatio);
        } else {
            bufferWidth = (int) (frameHeight * aspectRatio);
            bufferHeight = frameHeight;
        }
        // The buffer is only enlarged, never allowed to crop the frame. For example, frame
        // 1280x720 on a 2560x1080 surface (ratio about 2.37) gives height 540, which is less than
        // 720, so the method returns without resizing.
        if (bufferWidth < frameWidth || bufferHeight < frameHeight) {
            return;
        }
        HiCloudLog.d(TAG, "updateLargeBuffer:" + bufferWidth + "x" + bufferHeight);

        texture.setDefaultBufferSize(bufferWidth, bufferHeight);
    }

    @Override
    public void onSurfaceCreated(int width, int height) {
        HiCloudLog.d(TAG, "onSurfaceCreated:" + width + "x" + height + " <- " + this.getWidth() + "x" + this.getHeight() + " " + StringUtil.simplify(this));
        updateSurfaceSize(width, height);
    }

    @Override
    public void onSurfaceSizeChanged(int oldWidth, int oldHeight, int newWidth, int newHeight) {
        HiCloudLog.d(TAG, "onSurfaceSizeChanged:" + oldWidth + "x" + oldHeight + " -> " + newWidth + "x" + newHeight + " " + StringUtil.simplify(this));
        updateSurfaceSize(newWidth, newHeight);
    }

    @Override
    public void onSurfaceDestroyed() {
        HiCloudLog.d(TAG, "onSurfaceDestroyed " + StringUtil.simplify(this));
        // Zeroing these blocks updateLargeBuffer until a new surface and a new frame size arrive.
        surfaceWidth = surfaceHeight = 0;
        frameWidth = frameHeight = 0;
    }

    @Override
    public void onFrameSizeChanged(int oldFrameWidth, int oldFrameHeight, int oldFrameRotation, int newFrameWidth, int newFrameHeight, int newFrameRotation) {
        HiCloudLog.d(TAG, "onFrameSizeChanged:" + oldFrameWidth + "x" + oldFrameHeight + "@Rotation:" + oldFrameRotation + " -> "
                + newFrameWidth + "x" + newFrameHeight + "@Rotation:" + newFrameRotation + " " + StringUtil.simplify(this));
        // A rotation of 90 or 270 swaps the sides, so 640x480 at 90 is stored as 480x640. The
        // listener still gets the raw, unswapped values.
        if (newFrameRotation % 180 == 0) {
            updateFrameSize(newFrameWidth, newFrameHeight);
        } else {
            updateFrameSize(newFrameHeight, newFrameWidth);
        }

        if (this.rendererEvents != null) {
            this.rendererEvents.onFrameResolutionChanged(newFrameWidth, newFrameHeight, newFrameRotation);
            // An old size of 0x0 marks the first frame, so onFirstFrameRendered fires once per run
            // of frames from an empty state.
            if (oldFrameWidth == 0 && oldFrameHeight == 0) {
                this.rendererEvents.onFirstFrameRendered();
            }
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        HiCloudLog.d(TAG, "onVisibilityChanged:" + StringUtil.simplify(changedView) + ",visibility:" + visibility + " " + StringUtil.simplify(this));
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        HiCloudLog.d(TAG, "setVisibility, visibility:" + visibility + " " + StringUtil.simplify(this));
    }
}
