package hisense.phone.monitor.ui;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import hisense.phone.monitor.camera.CameraHolder;
import hisense.phone.monitor.camera.CameraListener;
import hisense.phone.monitor.camera.CameraPicListener;
import hisense.phone.monitor.camera.CameraUtils;
import hisense.phone.monitor.camera.Counter;
import hisense.phone.monitor.configuration.AudioConfiguration;
import hisense.phone.monitor.configuration.CameraConfiguration;
import hisense.phone.monitor.configuration.VideoConfiguration;
import hisense.phone.monitor.controller.StreamController;
import hisense.phone.monitor.controller.audio.NormalAudioController;
import hisense.phone.monitor.controller.video.CameraVideoController;
import hisense.phone.monitor.entity.Watermark;
import hisense.phone.monitor.stream.packer.Packer;
import hisense.phone.monitor.stream.packer.flv.FlvPacker;
import hisense.phone.monitor.stream.sender.Sender;
import hisense.phone.monitor.stream.sender.local.IFileListener;
import hisense.phone.monitor.stream.sender.local.LocalSender;
import hisense.phone.monitor.utils.SopCastLog;
import hisense.phone.monitor.video.MyRenderer;

/**
 * The camera view of the monitor: shows the preview and drives capture, photos, local recording
 * and the live push. The camera opens when the GL surface is ready (onOpenSuccess or onOpenFail
 * on the main thread); streaming goes through a StreamController fed by the video and audio
 * controllers, and camera work through CameraHolder.
 */
public class CameraLivingView extends RenderSurfaceView implements MyRenderer.RendererListener {
    private static final String TAG = "CameraLivingView";
    private static final long CAMERA2_TIMEOUT_MS = 3000;

    public interface LivingStartListener {
        void startError(int error);

        void startSuccess();
    }

    public static final int NO_PACKER = 1;
    public static final int NO_SENDER = 2;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private StreamController mStreamController;
    private CameraListener mCameraListener;
    private LivingStartListener mLivingStartListener;
    private CameraConfiguration mCameraConfiguration = CameraConfiguration.createDefault();
    private boolean mRtmpFormatCheck = true;
    private Packer mPacker;
    private Sender mSender;
    private boolean mFaceOrSnap;
    private boolean mSaveGlesPic;

    public CameraLivingView(Context context) {
        super(context);
    }

    public CameraLivingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init() {
        getRenderer().setRendererListener(this);
        mStreamController = new StreamController(new CameraVideoController(getRenderer()), new NormalAudioController());
    }

    @Override
    public void onSurfaceTextureCreated(SurfaceTexture surfaceTexture) {
        openCamera(surfaceTexture);
    }

    /**
     * Opens the camera of the configuration on the texture and starts its preview with the MP4
     * pre-record engine.
     */
    public void openCamera(SurfaceTexture surfaceTexture) {
        CameraHolder holder = CameraHolder.instance();
        holder.setConfiguration(mCameraConfiguration);
        int error = 0;
        try {
            holder.initPreRecord();
            if (CameraUtils.CAMERA_API == 2) {
                Counter opened = new Counter();
                holder.openCamera2(opened);
                if (!opened.await(CAMERA2_TIMEOUT_MS)) {
                    error = CameraListener.CAMERA_OPEN_FAILED;
                } else {
                    holder.setSurfaceTexture(surfaceTexture);
                    Counter configured = new Counter();
                    holder.createCameraCaptureSession(configured);
                    configured.await(CAMERA2_TIMEOUT_MS);
                }
            } else {
                holder.openCamera();
                holder.setSurfaceTexture(surfaceTexture);
                holder.startPreview();
            }
            if (error == 0 && holder.getState() != CameraHolder.State.PREVIEW) {
                error = CameraListener.CAMERA_OPEN_FAILED;
            }
        } catch (Exception e) {
            SopCastLog.e(TAG, "open camera failed: " + e);
            error = CameraListener.CAMERA_NOT_SUPPORT;
        }
        final int result = error;
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mCameraListener == null) return;
                if (result == 0) mCameraListener.onOpenSuccess();
                else mCameraListener.onOpenFail(result);
            }
        });
    }

    public void setCameraOpenListener(CameraListener listener) {
        mCameraListener = listener;
    }

    public void setCameraPicListener(CameraPicListener listener) {
        CameraHolder.instance().setCameraOpenListener(listener);
    }

    public void setOnFileListener(IFileListener listener) {
        CameraHolder.instance().setOnFileListener(listener);
    }

    public void setLivingStartListener(LivingStartListener listener) {
        mLivingStartListener = listener;
    }

    public void setCameraConfiguration(CameraConfiguration configuration) {
        mCameraConfiguration = configuration;
        CameraHolder.instance().setConfiguration(configuration);
    }

    public void setVideoConfiguration(VideoConfiguration configuration) {
        mStreamController.setVideoConfiguration(configuration);
    }

    public void setAudioConfiguration(AudioConfiguration configuration) {
        mStreamController.setAudioConfiguration(configuration);
    }

    public void setWatermark(Watermark watermark) {
        getRenderer().setWatermark(watermark);
    }

    public void setPacker(Packer packer) {
        mPacker = packer;
        mStreamController.setPacker(packer);
    }

    public void setSender(Sender sender) {
        mSender = sender;
        mStreamController.setSender(sender);
    }

    /**
     * With the check on, start reports through LivingStartListener whether a packer and a sender
     * are set; local recording and preview turn it off.
     */
    public void setRTMPFormatCheck(boolean check) {
        mRtmpFormatCheck = check;
    }

    public void start(boolean isPre) {
        if (mRtmpFormatCheck && mLivingStartListener != null) {
            if (mPacker == null) {
                mLivingStartListener.startError(NO_PACKER);
                return;
            }
            if (mSender == null) {
                mLivingStartListener.startError(NO_SENDER);
                return;
            }
            mLivingStartListener.startSuccess();
        }
        mStreamController.start(isPre);
    }

    public void stop() {
        mStreamController.stop();
    }

    public void startRtmp() {
        mStreamController.startRtmp();
    }

    public void startFirstRtmp() {
        mStreamController.firstRtmp();
    }

    public void stopRtmp() {
        mStreamController.stopRtmp();
    }

    public void startAVStreamController() {
        mStreamController.startAVStreamController();
    }

    public void startLocalRecord() {
        mStreamController.startLocalRecord();
    }

    public void startDynamicLocalRecord() {
        mStreamController.startDynamicLocalRecord();
    }

    public void stopLocalRecord() {
        mStreamController.stopLocalRecord();
    }

    public void enableRecordAndSend(boolean enable) {
        mStreamController.enableRecordAndSend(enable);
    }

    public boolean setRecordAndSend(FlvPacker packer, LocalSender localSender) {
        return mStreamController.setRecordAndSend(packer, localSender);
    }

    public boolean setVideoBps(int bps) {
        return mStreamController.setVideoBps(bps);
    }

    public void mute(boolean mute) {
        mStreamController.mute(mute);
    }

    public void startPreRecord() {
        CameraHolder.instance().startPreRecord();
    }

    public void stopPreRecord() {
        CameraHolder.instance().stopPreRecord();
    }

    public boolean isPreRecording() {
        return CameraHolder.instance().isPreRecording();
    }

    public void enableCapsuleMode(boolean enable) {
        CameraHolder.instance().enableCapsuleMode(enable);
    }

    public void setPrerecordDuration(int sec) {
        CameraHolder.instance().setPrerecordDuration(sec);
    }

    public void setFragmentDuration(int min) {
        CameraHolder.instance().setFragmentDuration(min);
    }

    public static void setNomalSave(boolean isSOS) {
        CameraHolder.setNomalSave(isSOS);
    }

    public void setCameraInfraredLight(int status) {
        CameraHolder.instance().setCameraInfraredLight(status);
    }

    public void setCameraDistortion(int status) {
        CameraHolder.instance().setCameraDistortion(status);
    }

    public void setCameraAntiShake(int status) {
        CameraHolder.instance().setCameraAntiShake(status);
    }

    public void setCameraPicSize(int width, int height) {
        CameraHolder.instance().setCameraPicSize(width, height);
    }

    public void setNotifyCamera(boolean notify) {
        CameraHolder.instance().setNotifyCamera(notify);
    }

    public void takePicture(boolean isCouplet, boolean isSnapShot) {
        CameraHolder.instance().take(isCouplet, isSnapShot);
    }

    public void takeOneShotPreviewPic() {
        CameraHolder.instance().takeOneShotPreviewPic();
    }

    public boolean switchCamera() {
        boolean switched = CameraHolder.instance().switchCamera();
        if (switched && mCameraListener != null) {
            mCameraListener.onCameraChange();
        }
        return switched;
    }

    public boolean switchNightMode(int mode) {
        return CameraHolder.instance().switchNightMode(mode);
    }

    public boolean openCarLight(int mode) {
        return CameraHolder.instance().openCarLight(mode);
    }

    public void closeLight() {
        CameraHolder.instance().closeLight();
    }

    /** Whether frames are read back for recognition at all. */
    public void setFaceOrSnapPic(boolean enable) {
        mFaceOrSnap = enable;
    }

    /** Whether the read-back frame is also stored as a picture. */
    public void takeGLESPic(boolean isSave) {
        mSaveGlesPic = isSave;
    }

    /** Reads back the next frame for recognition: 1 faces, 2 plates. */
    public void startFaceRecognition(int type) {
        if (mFaceOrSnap) {
            getRenderer().requestFrame(type, mSaveGlesPic, mCameraListener);
        }
    }

    /** Stops the preview and closes the camera. */
    public void release() {
        CameraHolder holder = CameraHolder.instance();
        if (CameraUtils.CAMERA_API == 2) {
            holder.stopCamera2Preview();
            holder.releaseCamera2();
        } else {
            holder.stopPreview();
            holder.releaseCamera();
        }
        holder.release();
    }
}
