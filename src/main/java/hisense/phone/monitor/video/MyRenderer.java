package hisense.phone.monitor.video;

import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.opengl.Matrix;
import android.view.Surface;

import hisense.phone.monitor.camera.CameraListener;
import hisense.phone.monitor.entity.Watermark;
import hisense.phone.monitor.jtuple.Triplet;
import hisense.phone.monitor.utils.GlViewUtil;
import hisense.phone.monitor.video.effect.Effect;

import javax.microedition.khronos.opengles.GL10;

/**
 * Renders the camera picture of a GLSurfaceView. It owns the camera's SurfaceTexture (handed out
 * through RendererListener once the GL surface exists), draws each frame with the current Effect
 * and the watermark on the screen and, while the video controller has set one, into the
 * encoder's input Surface with the frame's timestamp. A requested frame is read back for face or
 * plate recognition.
 */
public class MyRenderer implements GLSurfaceView.Renderer, SurfaceTexture.OnFrameAvailableListener {
    private static final String WATERMARK_FRAGMENT =
            "precision mediump float;\n"
            + "varying vec2 vTexCoord;\n"
            + "uniform sampler2D uTexture;\n"
            + "void main() {\n"
            + "  gl_FragColor = texture2D(uTexture, vTexCoord);\n"
            + "}\n";
    private static final long WATERMARK_REFRESH_MS = 1000;

    public interface RendererListener {
        void onSurfaceTextureCreated(SurfaceTexture surfaceTexture);
    }

    private final GLSurfaceView mView;
    private RendererListener mListener;
    private Effect mEffect = new Effect();
    private boolean mEffectPrepared;
    private int mTextureId;
    private SurfaceTexture mSurfaceTexture;
    private final float[] mTexMatrix = new float[16];
    private final float[] mIdentity = new float[16];
    private int mViewWidth;
    private int mViewHeight;

    private Watermark mWatermark;
    private int mWatermarkProgram;
    private int mWatermarkTexture;
    private long mWatermarkTime;

    private Surface mPendingEncoderSurface;
    private boolean mEncoderChanged;
    private int mEncoderWidth;
    private int mEncoderHeight;
    private EGLSurface mEncoderEglSurface = EGL14.EGL_NO_SURFACE;
    private volatile boolean mEncodePaused;

    private int mReadType;
    private boolean mReadSave;
    private CameraListener mReadListener;

    public MyRenderer(GLSurfaceView view) {
        mView = view;
        Matrix.setIdentityM(mIdentity, 0);
    }

    public void setRendererListener(RendererListener listener) {
        mListener = listener;
    }

    public void setEffect(Effect effect) {
        if (mEffectPrepared) mEffect.release();
        mEffect = effect;
        mEffectPrepared = false;
    }

    public synchronized void setWatermark(Watermark watermark) {
        mWatermark = watermark;
        mWatermarkTime = 0;
    }

    /**
     * Sets (or with null removes) the encoder input Surface; it is attached on the next frame.
     */
    public synchronized void setVideoEncoderSurface(Surface surface, int width, int height) {
        mPendingEncoderSurface = surface;
        mEncoderWidth = width;
        mEncoderHeight = height;
        mEncoderChanged = true;
    }

    public void setEncodePaused(boolean paused) {
        mEncodePaused = paused;
    }

    /**
     * Reads back the next drawn frame: type 1 for faces, 2 for plates; the listener gets it
     * through onCameraFrame, and isSave also stores it as a picture.
     */
    public synchronized void requestFrame(int type, boolean isSave, CameraListener listener) {
        mReadType = type;
        mReadSave = isSave;
        mReadListener = listener;
        mView.requestRender();
    }

    @Override
    public void onSurfaceCreated(GL10 gl, javax.microedition.khronos.egl.EGLConfig config) {
        int[] tex = new int[2];
        GLES20.glGenTextures(2, tex, 0);
        mTextureId = tex[0];
        mWatermarkTexture = tex[1];
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, mTextureId);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        mWatermarkProgram = Effect.createProgram(Effect.vertexShader(), WATERMARK_FRAGMENT);
        mEffect.prepare();
        mEffectPrepared = true;
        SurfaceTexture oldTexture = mSurfaceTexture;
        mSurfaceTexture = new SurfaceTexture(mTextureId);
        mSurfaceTexture.setOnFrameAvailableListener(this);
        if (mListener != null) {
            mListener.onSurfaceTextureCreated(mSurfaceTexture);
        }
        if (oldTexture != null) {
            oldTexture.setOnFrameAvailableListener(null);
            oldTexture.release();
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        mViewWidth = width;
        mViewHeight = height;
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        mView.requestRender();
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        if (mSurfaceTexture == null) return;
        if (!mEffectPrepared) {
            mEffect.prepare();
            mEffectPrepared = true;
        }
        mSurfaceTexture.updateTexImage();
        mSurfaceTexture.getTransformMatrix(mTexMatrix);
        updateWatermark();

        GLES20.glViewport(0, 0, mViewWidth, mViewHeight);
        drawScene(mViewWidth, mViewHeight);
        readFrame();
        drawEncoder();
    }

    private void drawScene(int width, int height) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        mEffect.draw(mTextureId, mTexMatrix);
        Watermark watermark = mWatermark;
        if (watermark != null && watermark.markImg != null && width > 0 && height > 0) {
            float w = 2f * watermark.width / width;
            float h = 2f * watermark.height / height;
            float mx = 2f * watermark.hMargin / width;
            float my = 2f * watermark.vMargin / height;
            boolean left = watermark.orientation == Watermark.TOP_LEFT || watermark.orientation == Watermark.BOTTOM_LEFT;
            boolean top = watermark.orientation == Watermark.TOP_LEFT || watermark.orientation == Watermark.TOP_RIGHT;
            float x0 = left ? -1f + mx : 1f - mx - w;
            float y0 = top ? 1f - my - h : -1f + my;
            float[] quad = {x0, y0 + h, x0 + w, y0 + h, x0, y0, x0 + w, y0};
            GLES20.glEnable(GLES20.GL_BLEND);
            GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
            Effect.drawQuad(mWatermarkProgram, GLES20.GL_TEXTURE_2D, mWatermarkTexture, mIdentity, quad);
            GLES20.glDisable(GLES20.GL_BLEND);
        }
    }

    /** Redraws the watermark bitmap (time, position) once a second and uploads it. */
    private void updateWatermark() {
        Watermark watermark;
        synchronized (this) {
            watermark = mWatermark;
        }
        long now = System.currentTimeMillis();
        if (watermark == null || now - mWatermarkTime < WATERMARK_REFRESH_MS) return;
        if (mWatermarkTime != 0) watermark.refresh();
        mWatermarkTime = now;
        if (watermark.markImg == null) return;
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mWatermarkTexture);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, watermark.markImg, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    private void readFrame() {
        final int type;
        final boolean save;
        final CameraListener listener;
        synchronized (this) {
            type = mReadType;
            save = mReadSave;
            listener = mReadListener;
            mReadType = 0;
        }
        if (type == 0) return;
        final int w = mViewWidth;
        final int h = mViewHeight;
        final Triplet<Boolean, int[], byte[]> frame = GlViewUtil.getGLEByte(w, h, type);
        if (!frame.getValue0()) return;
        new Thread(new Runnable() {
            @Override
            public void run() {
                GlViewUtil.startGLESFaceOrSnap(frame.getValue1(), w, h, save, type, listener);
            }
        }, "FrameReader").start();
    }

    private void drawEncoder() {
        EGLDisplay display = EGL14.eglGetCurrentDisplay();
        EGLSurface draw = EGL14.eglGetCurrentSurface(EGL14.EGL_DRAW);
        EGLSurface read = EGL14.eglGetCurrentSurface(EGL14.EGL_READ);
        EGLContext context = EGL14.eglGetCurrentContext();
        int width;
        int height;
        synchronized (this) {
            if (mEncoderChanged) {
                mEncoderChanged = false;
                if (mEncoderEglSurface != EGL14.EGL_NO_SURFACE) {
                    EGL14.eglDestroySurface(display, mEncoderEglSurface);
                    mEncoderEglSurface = EGL14.EGL_NO_SURFACE;
                }
                if (mPendingEncoderSurface != null) {
                    mEncoderEglSurface = EGL14.eglCreateWindowSurface(display, contextConfig(display, context),
                            mPendingEncoderSurface, new int[]{EGL14.EGL_NONE}, 0);
                }
            }
            width = mEncoderWidth;
            height = mEncoderHeight;
        }
        if (mEncoderEglSurface == EGL14.EGL_NO_SURFACE || mEncodePaused) return;
        EGL14.eglMakeCurrent(display, mEncoderEglSurface, mEncoderEglSurface, context);
        GLES20.glViewport(0, 0, width, height);
        drawScene(width, height);
        EGLExt.eglPresentationTimeANDROID(display, mEncoderEglSurface, mSurfaceTexture.getTimestamp());
        EGL14.eglSwapBuffers(display, mEncoderEglSurface);
        EGL14.eglMakeCurrent(display, draw, read, context);
    }

    /** The EGLConfig the GLSurfaceView's context was made with, for a matching window surface. */
    private static EGLConfig contextConfig(EGLDisplay display, EGLContext context) {
        int[] id = new int[1];
        EGL14.eglQueryContext(display, context, EGL14.EGL_CONFIG_ID, id, 0);
        EGLConfig[] configs = new EGLConfig[1];
        int[] num = new int[1];
        EGL14.eglChooseConfig(display, new int[]{EGL14.EGL_CONFIG_ID, id[0], EGL14.EGL_NONE}, 0,
                configs, 0, 1, num, 0);
        return configs[0];
    }
}
