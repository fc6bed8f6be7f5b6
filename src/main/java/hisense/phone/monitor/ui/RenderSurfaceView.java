/*
 * Hosts an OpenGL ES 2.0 surface whose frames are drawn by a MyRenderer built for this view.
 * Frames are drawn only on request rather than continuously. When the surface is destroyed, the
 * view stops the camera preview and releases the camera through the CameraHolder singleton, using
 * either the legacy or the camera2 calls. Effect changes are handed to the renderer on the GL
 * thread.
 */
package hisense.phone.monitor.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.SurfaceHolder;

import hisense.phone.monitor.camera.CameraHolder;
import hisense.phone.monitor.camera.CameraUtils;
import hisense.phone.monitor.utils.SopCastLog;
import hisense.phone.monitor.video.MyRenderer;
import hisense.phone.monitor.video.effect.Effect;

public class RenderSurfaceView extends GLSurfaceView {
	
	private MyRenderer mRenderer;
	
	public RenderSurfaceView(Context context) {
		super(context);
		init();
	}

	public RenderSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		SopCastLog.i("SopCast", "RenderSurfaceView init()");
		mRenderer = new MyRenderer(this);
		// The GL client version must be set before setRenderer, or GLSurfaceView throws an
		// exception.
		setEGLContextClientVersion(2);
		setRenderer(mRenderer);
		// This must come after setRenderer, and from then on a frame is drawn only when
		// requestRender is called.
		setRenderMode(RENDERMODE_WHEN_DIRTY);
		
		SurfaceHolder surfaceHolder = getHolder();
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		surfaceHolder.addCallback(this.mSurfaceHolderCallback);
	}
	
	// Listener for the SurfaceHolder events.
	private SurfaceHolder.Callback mSurfaceHolderCallback = new SurfaceHolder.Callback() {

        @TargetApi(9)
		@Override
        public void surfaceCreated(SurfaceHolder holder) {
        	SopCastLog.i("SopCast", "appdemo RenderSurfaceView surfaceCreated");
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        	SopCastLog.i("SopCast", "appdemo RenderSurfaceView surfaceChanged "+" width:"+width+" height:"+height); 
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
        	SopCastLog.i("SopCast", "appdemo RenderSurfaceView destroy");
        	
        	// Value 1 selects the legacy camera calls and 2 the camera2 calls; any other value
        	// releases nothing. The preview is stopped before the camera is released.
        	if(CameraUtils.CAMERA_API == 1){
        		CameraHolder.instance().stopPreview();
        		CameraHolder.instance().releaseCamera();
        	}else if(CameraUtils.CAMERA_API == 2){
        		CameraHolder.instance().stopCamera2Preview();
        		CameraHolder.instance().releaseCamera2();
        	}
        }
    };
	
    public MyRenderer getRenderer() {
		SopCastLog.i("SopCast", "CameraHolder RenderSurfaceView getRenderer");
		return mRenderer;
	}
    
    public void setEffect(final Effect effect) {
        // The change runs on the GL rendering thread, where the renderer's context is current,
        // instead of on the calling thread.
        queueEvent(new Runnable() {

            @Override
            public void run() {
                if(mRenderer != null) {
                	mRenderer.setEffect(effect);
                }
            }
        });
    }
}
