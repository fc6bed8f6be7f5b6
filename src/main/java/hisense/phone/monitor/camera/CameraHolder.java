/*
 * Keeps one shared camera for the app and drives it through either the legacy Camera API or
 * Camera2, chosen by the global CameraUtils.CAMERA_API value that the device methods branch on. On
 * the legacy path the expected order is openCamera, setSurfaceTexture, startPreview, then
 * stopPreview and releaseCamera, tracked by the INIT/OPENED/PREVIEW state. On Camera2 the order is
 * setUseCameraApi, openCamera2, setSurfaceTexture and createCameraCaptureSession, with completion
 * signalled through a Counter from a background handler thread. Once frames flow, startPreView
 * attaches the MediaPrerecordEx recorder, whose callbacks choose output files, hand over
 * descriptors, rename and upload finished clips and notify the IFileListener. Stills pass through
 * a JPEG callback or an ImageReader into background saver threads that write to a custom file, a
 * document tree or a default file and report to CameraPicListener.
 */
package hisense.phone.monitor.camera;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.util.Log;
import android.util.Range;
import android.util.Size;
import android.view.Surface;

import androidx.documentfile.provider.DocumentFile;

import com.example.mediarecordengine.MediaFileInfo;
import com.example.mediarecordengine.MediaPrerecordEx;
import com.example.mediarecordengine.MediaRecordCallback;

import hisense.phone.monitor.camera.exception.CameraHardwareException;
import hisense.phone.monitor.camera.exception.CameraNotSupportException;
import hisense.phone.monitor.configuration.CameraConfiguration;
import hisense.phone.monitor.entity.FileEntity;
import hisense.phone.monitor.stream.sender.local.IFileListener;
import hisense.phone.monitor.utils.BitmapUtil;
import hisense.phone.monitor.utils.CommonUtils;
import hisense.phone.monitor.utils.ContextUtil;
import hisense.phone.monitor.utils.DocumentUtil;
import hisense.phone.monitor.utils.FileUtil;
import hisense.phone.monitor.utils.SopCastLog;
import hisense.phone.monitor.utils.WeakHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Singleton obtained through instance(); all camera, recorder and picture state lives in its
 * fields, so every caller shares one camera at a time. Some methods are synchronized on the
 * instance, while the Camera2 callbacks, the recorder callbacks and the saver threads read and
 * write the same fields from other threads without taking that lock.
 */
@SuppressWarnings("deprecation")
@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class CameraHolder{

    private static final String TAG = "CameraHolder";

    /**
     * Side of the square touch-focus area, in the -1000..1000 driver coordinate space that
     * setFocusPoint works in.
     */
    private static final int FOCUS_WIDTH = 80;

    private static final int FOCUS_HEIGHT = 80;

    /**
     * INIT means no device, OPENED means a device without preview, PREVIEW means frames are
     * flowing; the legacy light, zoom and focus methods return early unless the state is PREVIEW.
     */
    public enum State {INIT, OPENED, PREVIEW}

    private static CameraHolder sHolder = null;
    /**
     * Cameras in preference order; index 0 is the one both open methods use. It is filled lazily,
     * so isOpenBackFirst only matters while the list is null or empty, and switchCamera rotates it
     * in place.
     */
    private List<CameraData> mCameraDatas;
    /**
     * Data of the camera that is open now; compared by reference with mCameraDatas.get(0) to
     * decide whether an open call can reuse the device instead of reopening.
     */
    private CameraData mCameraData;
    private Camera mCameraDevice;
    /**
     * Preview target; startPreview and createCameraCaptureSession both return quietly while it is
     * null, so it must be set before them.
     */
    private SurfaceTexture mTexture;
    /**
     * Bound to the main looper, so the failure callback posted by FileSaver runs on the UI thread
     * rather than on the saver thread.
     */
    private WeakHandler mHandler = new WeakHandler(Looper.getMainLooper());

    private State mState;
    private boolean isTouchMode = false;
    private boolean isOpenBackFirst = false;
    private boolean isCouplet = false;
    private boolean isSnapShot = true;
    /**
     * These three values and flashMode are only stored by their setters and handed to CameraUtils
     * when a camera is next opened or a session next built; setCameraInfraredLight alone also
     * pushes its value to a live camera.
     */
    private int infraredLight = 2;
    private int distortion = 1;
    private int antiShake = 0;
    private CameraConfiguration mConfiguration = CameraConfiguration.createDefault();
    private int flashMode = 0;

    private MediaPrerecordEx mMediaPrerecordEx = null;
    /**
     * Recorder durations counted at 1,000,000 units per second, as setPrerecordDuration and
     * setFragmentDuration show: 6 * 1,000,000 is six seconds of pre-record and 60 * 1,000,000 is a
     * one-minute fragment. They are read only when startPreView starts the recorder.
     */
    private long PRERECORD_DURATION = 6  * 1000000L;
    private long FRAGMENT_DURATION = 1 * 60  * 1000000L;
    private boolean isPreRecording = false;
    /**
     * Fragmented recording is on when the stored local format equals 1; initPreRecord and
     * startPreView do nothing while it is false.
     */
    private boolean isMp4Frag = (CommonUtils.getLocalFormat(ContextUtil.get()) == 1);
    private boolean isCapsuleMode = false;
    /**
     * It is copied from the FileEntity when a custom output is chosen and consumed by the next
     * finished recording, which then skips its forced upload and resets it to 0.
     */
    private int opType = 0;//0表示不是定时覆盖上传文件，1表示定时覆盖上传的流程
    /**
     * Static and set through setNomalSave; the default recording file makers receive it each time
     * a recording picks its output.
     */
    private static boolean isSOS = false;//是否在紧急模式，如果是就要打上SOS标记
    private IFileListener fileListener;
    /**
     * Last answer from fileListener.getFilename(), shared by both file-choosing recorder
     * callbacks.
     */
    private FileEntity fileEntity;
    /**
     * Captured once in initPreRecord; for the whole life of that recorder it decides between the
     * path-based recorder callbacks (false) and the descriptor-based ones (true).
     */
    private boolean isTFCard;
    private boolean isForceDoc = false;
    private boolean onFinishPreview = false;
    /**
     * Set by switchCamera so that the stopPreview happening inside the reopen keeps the recorder
     * alive; the stop that sees it clears it again.
     */
    private boolean isChangeCamera = false;
    /**
     * Descriptors opened in onGetMediaFileInfo, kept by their DocumentFile until
     * onFinishMediaRecord receives the same DocumentFile back and closes them. The map is
     * synchronized because the put and the remove happen in separate recorder callbacks.
     */
    private final Map<DocumentFile, ParcelFileDescriptor> mRecordPfds =
            Collections.synchronizedMap(new HashMap<DocumentFile, ParcelFileDescriptor>());

    /**
     * Public flags that setNotifyCamera always sets to the same value.
     */
    public boolean isRendScreenCamera = false;
    public boolean isRendSrfTexCamera = false;

    private CameraPicListener mCameraPicOpenListener;

    /**
     * Legacy JPEG callback for takePicture; the bytes are written on a new thread by FileSaver so
     * the camera callback returns at once.
     */
    Camera.PictureCallback mPictureCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            new FileSaver(data).save();
        }
    };


    //相机2.0参数设置
    private CameraCharacteristics mCameraCharacteristics;
    /**
     * Camera2 objects that exist only between createCameraCaptureSession and releaseCamera2; the
     * live-control methods check them for null and quit while no session is configured.
     */
    private CameraCaptureSession mCaptureSession;
    private CaptureRequest.Builder mPreviewRequestBuilder;

    private HandlerThread mBackgroundThread;//Camera2 background thread(background Handler)
    /**
     * All Camera2 callbacks and the ImageReader listener run on this handler's thread, created in
     * openCamera2 and ended in releaseCamera2.
     */
    private Handler mBackgroundHandler;

    private ImageReader mImageReader;
    /**
     * When true, the ImageReader uses the size stored through setCameraPicSize and passes each
     * image to the listener untouched; when false it uses the configured stream size and the
     * watermark saver.
     */
    private boolean isPicSize;
    private Size picThumbSize;

    private CameraManager mCameraManager;
    /**
     * Shared by cameraZoom and cameraRemoteZoom on Camera2, so steps of 2 and steps of 10
     * accumulate on the same value; a rejected request leaves it at -1.
     */
    private float zoomLevel=1.0f;
    /**
     * Camera id given to setUseCameraApi; CameraUtils receives it when openCamera2 first builds
     * the camera list.
     */
    private int camera2Id = 0;
    private CameraDevice cameraDevice;//表示打开了Camera2
    /**
     * Shared formatter for getDateTimeString, giving year, month and day, an underscore, then
     * hour, minute and second.
     */
    private final static SimpleDateFormat mDateTimeFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");


    /**
     * Lazy singleton; synchronized so two first callers cannot create two holders.
     */
    public static synchronized CameraHolder instance() {
        if (sHolder == null) {
            sHolder = new CameraHolder();
        }
        return  sHolder;
    }

    private CameraHolder() {
        mState = State.INIT;
    }

    public int getNumberOfCameras() {
        return Camera.getNumberOfCameras();
    }

    public CameraData getCameraData() {
        return mCameraData;
    }


    /**
     * Any orientation other than PORTRAIT counts as landscape.
     */
    public boolean isLandscape() {
        return mConfiguration.orientation != CameraConfiguration.Orientation.PORTRAIT;
    }

    public void setNotifyCamera(boolean isNotify){
        isRendScreenCamera = isNotify;
        isRendSrfTexCamera = isNotify;
    }

    public State getState() {
        return  mState;
    }

    /**
     * Touch mode is anything but AUTO focus, and the back camera is preferred unless FRONT is
     * asked for. Neither changes an open camera, and the facing choice only applies when the
     * camera list is next built, that is after release() has cleared it.
     */
    public void setConfiguration(CameraConfiguration configuration) {
        isTouchMode = configuration.focusMode != CameraConfiguration.FocusMode.AUTO;
        isOpenBackFirst = configuration.facing != CameraConfiguration.Facing.FRONT;
        mConfiguration = configuration;
    }


    /**
     * Stores the value for the next open and, when possible, applies it now: on Camera2 through a
     * vendor key on the repeating preview request, on the legacy API through the "ir-status"
     * parameter. Without a session or device only the stored value changes.
     */
    public void setCameraInfraredLight(int status){
        infraredLight = status;

        if(CameraUtils.CAMERA_API == 2){

            try {
                if(mPreviewRequestBuilder==null || mCaptureSession==null){
                    return;
                }
                CaptureRequest.Key<Integer> ANDROID_HMCT_INFRARED_ENABLE = new CaptureRequest.Key<Integer>("com.zhifayi.infrared.enable", int.class);
                mPreviewRequestBuilder.set(ANDROID_HMCT_INFRARED_ENABLE, status);

                // Resending the repeating request is what makes the edited builder reach the
                // camera; changing the builder alone has no effect on frames already flowing.
                try {
                    mCaptureSession.setRepeatingRequest(mPreviewRequestBuilder.build(), null, mBackgroundHandler);
                } catch (CameraAccessException e) {
                    Log.i("appdemo", "CameraHolder closeLight CameraAccessException:" + e.getMessage());
                }
            } catch (Exception e) {
                Log.i("CameraHolder", "CameraHolder setCameraInfraredLight camera2  RuntimeException:" + e.getMessage());
            }
        }else{
            if (mCameraDevice != null) {
                try {
                    Camera.Parameters params = mCameraDevice.getParameters();
                    if(params != null){
                        params.set("ir-status", status);
                        mCameraDevice.setParameters(params);
                    }
                } catch (RuntimeException e) {
                    Log.i("CameraHolder", "CameraHolder setCameraInfraredLight RuntimeException:"+e.getMessage());
                }
                Log.i("CameraHolder", "CameraHolder setCameraInfraredLight !=null");
            }else{
                Log.i("CameraHolder", "CameraHolder setCameraInfraredLight mCameraDevice==null ");
            }
        }

    }

    public void setCameraDistortion(int status){
        distortion = status;
    }


    public void setFlashMode(int flashMode){
        this.flashMode = flashMode;
    }

    public void setCameraAntiShake(int status){
        antiShake = status;
    }

    /**
     * Returns null on Camera2 and when no legacy device is open, so callers must check before use.
     */
    public Camera.Parameters getCameraParameters() {
        if(CameraUtils.CAMERA_API == 2){
            Log.i(TAG, "CameraHolder setCameraInfraredLight camera2 not the method");
            return null;
        }
        if (mCameraDevice != null) {
            return mCameraDevice.getParameters();
        }


        return null;
    }

    /**
     * Opens mCameraDatas.get(0), loading the list first if needed. If that same camera is already
     * open the device is returned as is; a different open camera is released first, which also
     * stops its preview. On success the state becomes OPENED, but preview is not started here.
     */
    public synchronized Camera openCamera() throws CameraHardwareException,
            CameraNotSupportException {
        // Camera2 has to go through openCamera2 instead.
        if(CameraUtils.CAMERA_API == 2){
            Log.i(TAG, "CameraHolder openCamera camera2 not the method");
            throw new CameraNotSupportException();
        }

        if (mCameraDatas == null || mCameraDatas.size() == 0) {
            mCameraDatas = CameraUtils.getAllCamerasData(isOpenBackFirst);
        }

        CameraData cameraData = mCameraDatas.get(0);
        // Reference comparison: after switchCamera rotates the list, index 0 is a different object
        // and the old device gets replaced.
        if (mCameraDevice != null && mCameraData == cameraData) {
            return mCameraDevice;
        }

        if (mCameraDevice != null) {
            releaseCamera();
        }

        try {
            SopCastLog.i(TAG,"CameraHolder open camera openCamera getAllCamerasData"+cameraData.cameraID);
            // Camera.open throws RuntimeException when the camera is busy or unavailable; it is
            // wrapped so callers see the checked CameraHardwareException.
            mCameraDevice = Camera.open(cameraData.cameraID);
        } catch (RuntimeException e) {
            SopCastLog.e(TAG, "CameraHolder fail to getAllCamerasData connect Camera");
            throw new CameraHardwareException(e);
        }

        if (mCameraDevice == null) throw new CameraNotSupportException();

        // If parameter setup fails, the device is released and cleared here, so no half-configured
        // camera stays open and the state remains unchanged.
        try {
            SopCastLog.i(TAG, "CameraHolder Camera infraredLight:"+infraredLight);
            CameraUtils.initCameraParams(mCameraDevice, cameraData, isTouchMode, mConfiguration,
                    infraredLight, flashMode, distortion, antiShake);
        } catch (Exception ex) {
            ex.printStackTrace();
            mCameraDevice.release();
            mCameraDevice = null;
            throw new CameraNotSupportException();
        }

        mCameraData = cameraData;
        mState = State.OPENED;
        return mCameraDevice;
    }

    /**
     * Works only while previewing with at least two cameras. Moving index 1 to the front makes
     * openCamera treat it as new, release the current camera and open this one; isChangeCamera
     * keeps the recorder through that release, and startPreview reattaches it.
     */
    public boolean switchCamera(){

        if(CameraUtils.CAMERA_API == 2){
            Log.e(TAG, "CameraHolder switchCamera camera2 not the method");
            return false;
        }

        if (mState != State.PREVIEW) {
            return false;
        }
        if (mCameraDatas.size() < 2) {
            return false;
        }
        try {
            isChangeCamera = true;
            CameraData cameraData = mCameraDatas.remove(1);
            mCameraDatas.add(0, cameraData);
            SopCastLog.i(TAG,"CameraHolder open camera switchCamera"+cameraData.cameraID);
            openCamera();
            startPreview();
            return true;
        } catch (Exception e) {
            CameraData cameraData = mCameraDatas.remove(1);
            mCameraDatas.add(0, cameraData);
            SopCastLog.i(TAG,"CameraHolder open camera switchCamera Exception"+cameraData.cameraID+" exception"+e.getMessage());
            try {
                isChangeCamera = true;
                openCamera();
                startPreview();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            e.printStackTrace();
            return false;
        }
    }

    /**
     * On Camera2 the texture is only stored for createCameraCaptureSession. On the legacy API it
     * is also bound at once if preview is already running; a failed bind releases the camera.
     */
    public void setSurfaceTexture(SurfaceTexture surfaceTexture) {

        if(CameraUtils.CAMERA_API == 2){
            mTexture = surfaceTexture;
        }else{
            mTexture = surfaceTexture;
            if (mState != State.PREVIEW || mCameraDevice == null || mTexture
                    == null){
                return;
            }
            try {
                mCameraDevice.setPreviewTexture(mTexture);
            } catch (IOException e) {
                releaseCamera();
            }
        }

    }

    /**
     * Needs state OPENED, a device and a texture, otherwise returns silently. The texture is bound
     * before startPreview as the legacy API requires. The state becomes PREVIEW before the
     * recorder is attached; with isMp4Frag on, initPreRecord must have run first. Any failure
     * releases the camera, which also stops a preview that had started.
     */
    public synchronized void startPreview() {

        if(CameraUtils.CAMERA_API == 2){
            Log.i(TAG, "CameraHolder startPreview camera2 not the method");
            return;
        }

        if (mState != State.OPENED) return;
        if (mCameraDevice == null) return;
        if (mTexture == null) {
            return;
        }

        try {
            mCameraDevice.setPreviewTexture(mTexture);
            Log.i(TAG,"CameraHolder MediaRecordEx camera startPreview start");
            mCameraDevice.startPreview();
            Log.i(TAG,"CameraHolder MediaRecordEx camera startPreview finish");
            mState = State.PREVIEW;

            Log.i(TAG,"CameraHolder MediaRecordEx camera startPreview isChangeCamera:"+isChangeCamera);
            startPreView();
        } catch (Exception e) {
            releaseCamera();
            e.printStackTrace();
        }
    }

    /**
     * Clears the preview callback, turns a non-off flash mode off, stops frames and goes back to
     * OPENED. The recorder is released with it unless a camera switch is in progress, in which
     * case only the switch flag is cleared.
     */
    public synchronized void stopPreview() {
        if(CameraUtils.CAMERA_API == 2){
            Log.i(TAG, "CameraHolder stopPreview camera2 not the method");
            return;
        }
        if (mState != State.PREVIEW) return;
        if (mCameraDevice == null) return;

        mCameraDevice.setPreviewCallback(null);

        try {
            Camera.Parameters parameter = mCameraDevice.getParameters();
            if (parameter != null && parameter.getFlashMode() != null &&
                    !parameter.getFlashMode().equals(Camera.Parameters.FLASH_MODE_OFF)
                    ) {
                parameter.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                mCameraDevice.setParameters(parameter);
            }
        } catch (RuntimeException e) {
            //关闭闪光灯失败时忽略
        }

        mCameraDevice.stopPreview();
        mState = State.OPENED;

        if(!isChangeCamera){
            releaseRecord();
        }else{
            isChangeCamera = false;
        }
    }

    /**
     * Stops preview first if needed, then frees the device only from OPENED; from INIT it does
     * nothing. mTexture and the camera list survive, so a later openCamera and startPreview can
     * reuse them.
     */
    public synchronized void releaseCamera() {

        if(CameraUtils.CAMERA_API == 2){
            Log.i(TAG, "CameraHolder releaseCamera camera2 not the method");
            return;
        }
        if (mState == State.PREVIEW) {
            Log.i(TAG, "CameraHolder MediaRecordEx releaseCamera mState == State.PREVIEW stopPreview");
            stopPreview();
        }
        if (mState != State.OPENED) return;
        if (mCameraDevice == null) return;
        mCameraDevice.release();
        mCameraDevice = null;
        mCameraData = null;
        mState = State.INIT;
    }

    /**
     * Resets the stored setup without touching an open device; clearing mCameraDatas makes the
     * next open rebuild the list with the facing preference current at that time.
     */
    public void release() {
        mCameraDatas = null;
        mTexture = null;
        isTouchMode = false;
        isOpenBackFirst = false;
        mConfiguration = CameraConfiguration.createDefault();
    }

    /**
     * Coordinates are in the legacy driver space -1000..1000; points outside it are logged and
     * dropped. Nothing happens when the camera reports no focus areas, and a rejected
     * setParameters is swallowed.
     */
    public void setFocusPoint(int x, int y) {

        if(CameraUtils.CAMERA_API == 2){
            Log.i(TAG, "CameraHolder setFocusPoint camera2 not the method");
            return;
        }
        if (mState != State.PREVIEW || mCameraDevice == null) return;

        if (x < -1000 || x > 1000 || y < -1000 || y > 1000) {
            SopCastLog.w(TAG, "setFocusPoint: values are not ideal x= " + x + " y= " + y);
            return;
        }

        Camera.Parameters parameters = mCameraDevice.getParameters();
        if (parameters != null && parameters.getMaxNumFocusAreas() > 0) {
            List<Camera.Area> focusArea = new ArrayList<Camera.Area>();
            // The area is an 80 by 80 square with its top-left corner at the point, shifted back
            // to stay within 1000, at the maximum weight of 1000.
            int left = Math.min(x, 1000 - FOCUS_WIDTH);
            int top = Math.min(y, 1000 - FOCUS_HEIGHT);
            // For x = 980, y = -1000: left = min(980, 920) = 920 and top = -1000, giving the rect
            // (920, -1000, 1000, -920). Low values need no clamp because the guard above already
            // keeps them at or above -1000.
            focusArea.add(new Camera.Area(new Rect(left, top, left + FOCUS_WIDTH, top + FOCUS_HEIGHT),
                    1000));
            parameters.setFocusAreas(focusArea);
            try {
                mCameraDevice.setParameters(parameters);
            }catch (Exception e){
            }
        } else {
            SopCastLog.w(TAG, "Not support Touch focus mode");
        }

    }

    /**
     * Legacy only. Unlocks auto exposure and white balance when the camera supports those locks,
     * then cancels any running focus pass before starting a new one, so cb gets the result of the
     * fresh pass.
     */
    public boolean doAutofocus(Camera.AutoFocusCallback cb) {

        if(CameraUtils.CAMERA_API != 1){
            return false;
        }
        if (mState != State.PREVIEW || mCameraDevice == null) return false;
        Camera.Parameters parameters = mCameraDevice.getParameters();
        if (parameters.isAutoExposureLockSupported()) {
            parameters.setAutoExposureLock(false);
        }
        if(parameters.isAutoWhiteBalanceLockSupported()) {
            parameters.setAutoWhiteBalanceLock(false);
        }
        mCameraDevice.setParameters(parameters);
        mCameraDevice.cancelAutoFocus();
        mCameraDevice.autoFocus(cb);
        return  true;
    }

    /**
     * On Camera2 (any API value but 1) it looks for AF_MODE_AUTO when touchMode is true and
     * CONTINUOUS_PICTURE when false among the advertised modes, and resends the preview request
     * only when the wanted mode is found. isTouchMode and mCameraData.touchFocusMode change even
     * when it is not found, so switchFocusMode still alternates. The legacy path delegates to
     * CameraUtils and needs PREVIEW.
     */
    public void changeFocusMode(boolean touchMode) {

        if(CameraUtils.CAMERA_API != 1){
            if(mPreviewRequestBuilder == null
                    || mCameraCharacteristics ==null ||
                    mCaptureSession==null){
                return;
            }
            int[] afModes = mCameraCharacteristics.get(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES);

            boolean isSucc = false;
            isTouchMode = touchMode;
            mCameraData.touchFocusMode = touchMode;
            Log.i(TAG,"CameraHolder changeFocusMode  touchMode:"+ touchMode);
            if(touchMode){
                if(afModes !=null && afModes.length>0){
                    for(int m:afModes){
                        if(m== CaptureRequest.CONTROL_AF_MODE_AUTO){
                            isSucc = true;
                            mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE,
                                    CaptureRequest.CONTROL_AF_MODE_AUTO);
                            Log.i(TAG,"CameraHolder changeFocusMode  set CaptureRequest.CONTROL_AF_MODE_AUTO");
                            break;
                        }
                    }
                }
            }else{
                if(afModes !=null && afModes.length>0){
                    for(int m:afModes){
                        if(m== CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE){
                            isSucc = true;
                            mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE,
                                    CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
                            Log.i(TAG,"CameraHolder changeFocusMode  set CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE");
                            break;
                        }
                    }
                }
            }
            Log.i(TAG,"CameraHolder changeFocusMode  isSucc:: "+isSucc);
            if(isSucc){
                try {
                    mCaptureSession.setRepeatingRequest(mPreviewRequestBuilder.build(),null,mBackgroundHandler);
                } catch (Exception e) {
                    Log.i(TAG,"CameraHolder changeFocusMode  Exception:: "+e.getMessage());
                }
            }
            return;
        }

        if (mState != State.PREVIEW || mCameraDevice == null || mCameraData == null) {
            return;
        }
        isTouchMode = touchMode;
        mCameraData.touchFocusMode = touchMode;
        if (touchMode) {
            CameraUtils.setTouchFocusMode(mCameraDevice);
        } else {
            CameraUtils.setAutoFocusMode(mCameraDevice);
        }

    }

    /**
     * Flips the stored touch flag; changeFocusMode decides whether the camera really changes.
     */
    public void switchFocusMode() {
        changeFocusMode(!isTouchMode);
    }

    /**
     * Steps the zoom and returns the new level. On Camera2 zoomLevel moves by 2 between 0 and ten
     * times the maximum digital zoom and is applied as a centred crop of the active array. On the
     * legacy API the index moves by 2 within 0..getMaxZoom() and the index as a fraction of the
     * maximum is returned; cameras reporting smooth zoom are left alone and get -1, as does any
     * call outside preview.
     */
    public float cameraZoom(boolean increase){

        if(CameraUtils.CAMERA_API != 1){

            if(mCameraCharacteristics!=null &&
                    mPreviewRequestBuilder!=null && mCaptureSession!=null ){
                // Scaled by 10 so zoomLevel works in tenths of a zoom factor; a 4x camera gives
                // maxZoom 40.
                float maxZoom = mCameraCharacteristics.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM) * 10;
                Log.i(TAG, "CameraHolder cameraZoom2  maxZoom :: "+maxZoom);
                Rect zoomRect = mCameraCharacteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);

                if(increase) {
                    zoomLevel += 2;
                    if (zoomLevel > maxZoom) {
                        zoomLevel = maxZoom;
                    }
                } else {
                    zoomLevel -= 2;
                    if (zoomLevel < 0) {
                        zoomLevel = 0;
                    }
                }
                //只有zoomLevel在(1, maxZoom]内才按比例设置裁剪区域
                if(zoomLevel <= maxZoom && zoomLevel > 1){
                    // Worked example with a 4000-pixel-wide active array, maxZoom 40 and zoomLevel
                    // 2: minW = 4000 / 40 = 100, diffW = 3900, cropW = min(3900 / 100 * 2, 1950) =
                    // 78, then 78 - (78 & 3) = 76, so the crop spans 76..3924. At most half of
                    // diffW is cut from each side, leaving at least minW in the middle.
                    int minW = (int) (zoomRect.width() / maxZoom);
                    int minH = (int) (zoomRect.height() / maxZoom);
                    int diffW = zoomRect.width() - minW;
                    int diffH = zoomRect.height() - minH;

                    int cropW = Math.min(diffW /100 *(int)zoomLevel, diffW / 2);
                    int cropH = Math.min(diffH /100 *(int)zoomLevel, diffH / 2);
                    // Subtracting the low two bits rounds each margin down to a multiple of 4.
                    cropW -= cropW&3;
                    cropH -= cropH&3;

                    Rect rect = new Rect(cropW, cropH, zoomRect.width() - cropW, zoomRect.height() - cropH);

                    try {
                        mPreviewRequestBuilder.set(CaptureRequest.SCALER_CROP_REGION, rect);
                        mCaptureSession.setRepeatingRequest(mPreviewRequestBuilder.build(),null,mBackgroundHandler);
                    } catch (Exception e) {
                        // A rejected request leaves -1 in zoomLevel, so the next step starts from
                        // there.
                        zoomLevel = -1;
                        Log.i(TAG, "CameraHolder cameraZoom2  zoomLevel Exception:: "+e.getMessage());
                    }
                }
                Log.i(TAG, "CameraHolder cameraZoom2  zoomLevel:"+zoomLevel);
                return zoomLevel;
            }

            return -1;
        }

        if (mState != State.PREVIEW || mCameraDevice == null || mCameraData == null) {
            return  -1;
        }
        Log.i(TAG, "CameraHolder cameraZoom isBig:"+increase);


        Camera.Parameters params = mCameraDevice.getParameters();
        if (params.isSmoothZoomSupported()) {
            SopCastLog.i(TAG, "cameraZoom is Supported not SmoothZoom");
        } else {
            if (increase) {
                // Example: index 4 with getMaxZoom() 30 becomes 6, and the method returns 6 / 30 =
                // 0.2.
                params.setZoom(Math.min(params.getZoom() + 2, params.getMaxZoom()));
            } else {
                params.setZoom(Math.max(params.getZoom()-2, 0));
            }
            mCameraDevice.setParameters(params);
            return ((float) params.getZoom()) / params.getMaxZoom();
        }
        return -1;



    }


    /**
     * Remote variant with larger steps. On Camera2 zoomLevel moves by 10 and is clamped to 0..50
     * instead of to maxZoom; a crop is sent only while the level is above 1 and no more than
     * maxZoom, so with maxZoom 40 a level of 50 sends no new crop.
     */
    public float cameraRemoteZoom(boolean increase){


        if(CameraUtils.CAMERA_API != 1){

            if(mCameraCharacteristics!=null &&
                    mPreviewRequestBuilder!=null && mCaptureSession!=null ){
                float maxZoom = mCameraCharacteristics.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM) * 10;
                Log.i(TAG, "CameraHolder cameraRemoteZoom2  maxZoom :: "+maxZoom);
                Rect zoomRect = mCameraCharacteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);

                if(increase) {
                    zoomLevel += 10;
                    if (zoomLevel > 50) {
                        zoomLevel = 50;
                    }
                } else {
                    zoomLevel -= 10;
                    if (zoomLevel < 0) {
                        zoomLevel = 0;
                    }
                }
                //只有zoomLevel在(1, maxZoom]内才按比例设置裁剪区域
                if(zoomLevel <= maxZoom && zoomLevel > 1){
                    int minW = (int) (zoomRect.width() / maxZoom);
                    int minH = (int) (zoomRect.height() / maxZoom);
                    int diffW = zoomRect.width() - minW;
                    int diffH = zoomRect.height() - minH;

                    // Unlike cameraZoom there is no cap at half the difference. Example with width
                    // 4000, maxZoom 40 and level 11: 3900 / 100 * 11 = 429, rounded down to 428,
                    // so the crop spans 428..3572.
                    int cropW = diffW /100 *(int)zoomLevel;
                    int cropH = diffH /100 *(int)zoomLevel;
                    cropW -= cropW&3;
                    cropH -= cropH&3;

                    Rect rect = new Rect(cropW, cropH, zoomRect.width() - cropW, zoomRect.height() - cropH);

                    try {
                        mPreviewRequestBuilder.set(CaptureRequest.SCALER_CROP_REGION, rect);
                        mCaptureSession.setRepeatingRequest(mPreviewRequestBuilder.build(),null,mBackgroundHandler);
                    } catch (Exception e) {
                        zoomLevel = -1;
                        Log.i(TAG, "CameraHolder cameraRemoteZoom2  zoomLevel Exception:: "+e.getMessage());
                    }
                }
                Log.i(TAG, "CameraHolder cameraRemoteZoom2  zoomLevel:"+zoomLevel);
                return zoomLevel;
            }

            return -1;
        }

        if (mState != State.PREVIEW || mCameraDevice == null || mCameraData == null) {
            return  -1;
        }
        Log.i(TAG, "CameraHolder cameraRemoteZoom ");


        Camera.Parameters params = mCameraDevice.getParameters();
        if (params.isSmoothZoomSupported()) {
            SopCastLog.i(TAG, "cameraZoom is Supported not SmoothZoom");
        } else {
            if (increase) {
                // Steps of 10 zoom indices, clamped to 0..50 and to getMaxZoom(), while the result
                // is still divided by getMaxZoom(). Index 40 with a maximum of 60 becomes 50 and
                // returns about 0.83.
                params.setZoom(Math.min(params.getZoom() + 10, Math.min(50, params.getMaxZoom())));
            } else {
                params.setZoom(Math.max(params.getZoom()-10, 0));
            }
            mCameraDevice.setParameters(params);
            return ((float) params.getZoom()) / params.getMaxZoom();
        }
        return -1;



    }

    /**
     * Legacy only: toggles between torch and off, and only for a camera whose data says it has a
     * light. Any flash mode other than off counts as on and is switched off.
     */
    public boolean switchLight(){

        if(CameraUtils.CAMERA_API != 1){
            return false;
        }

        if (mState != State.PREVIEW || mCameraDevice ==null || mCameraData == null) {
            return  false;
        }
        if(!mCameraData.hasLight){
            return false;
        }
        Camera.Parameters parameter = mCameraDevice.getParameters();
        if (parameter.getFlashMode().equals(Camera.Parameters.FLASH_MODE_OFF)) {
            parameter.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
        } else {
            parameter.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        }
        try{
            mCameraDevice.setParameters(parameter);
        }catch (Exception e){
            e.printStackTrace();
            return  false;
        }
        return true;
    }

    //夜视模式设置
    public boolean switchNightMode(int mode){

        // Toggles night mode. With the flash off it turns the torch on and applies mode 1 (minimum
        // exposure compensation), 2 (action scene) or 3 (steady-photo scene); other mode values
        // only switch the torch. With the flash on it turns the torch off and restores the default
        // scene and zero exposure compensation. On Camera2, a missing mCameraData returns false.
        if(CameraUtils.CAMERA_API != 1){
            if(mCameraData == null || !mCameraData.hasLight){
                return false;
            }

            if(mPreviewRequestBuilder==null || mCameraCharacteristics==null
                    || mCaptureSession==null){
                return  false;
            }
            // All changes are made on the shared preview builder and take effect through the
            // setRepeatingRequest below; the torch state is read back from the builder, not from
            // the camera.
            String sceenMode = mPreviewRequestBuilder.get(CaptureRequest.CONTROL_SCENE_MODE)+"";

            Range<Integer> expoRangeCharacteristic = mCameraCharacteristics.get(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE);
            int max = expoRangeCharacteristic.getUpper();
            int min = expoRangeCharacteristic.getLower();

            Log.i("appdemo", "CameraHolder switchNightMode2 screenMode:"+sceenMode+" minExpo:"+min);
            if(mPreviewRequestBuilder.get(CaptureRequest.FLASH_MODE)==CaptureRequest.FLASH_MODE_OFF){
                //闪光灯关闭
                mPreviewRequestBuilder.set(CaptureRequest.FLASH_MODE,CaptureRequest.FLASH_MODE_TORCH);//打开闪光灯
                if(mode == 1){
                    mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION, min);//调节曝光

                }else if(mode == 2){
                    if(mPreviewRequestBuilder.get(CaptureRequest.CONTROL_SCENE_MODE)!=CaptureRequest.CONTROL_SCENE_MODE_ACTION){
                        mPreviewRequestBuilder.set(CaptureRequest.CONTROL_SCENE_MODE,CaptureRequest.CONTROL_SCENE_MODE_ACTION);//调节模式
                    }
                }else if(mode == 3){

                    if(mPreviewRequestBuilder.get(CaptureRequest.CONTROL_SCENE_MODE)!=CaptureRequest.CONTROL_SCENE_MODE_STEADYPHOTO){
                        mPreviewRequestBuilder.set(CaptureRequest.CONTROL_SCENE_MODE,CaptureRequest.CONTROL_SCENE_MODE_STEADYPHOTO);//调节模式
                    }
                }

            }else{//闪光灯已打开
                mPreviewRequestBuilder.set(CaptureRequest.FLASH_MODE,CaptureRequest.FLASH_MODE_OFF);//关闭闪光灯
                if(mPreviewRequestBuilder.get(CaptureRequest.CONTROL_SCENE_MODE)!=CaptureRequest.CONTROL_SCENE_MODE_DISABLED){
                    mPreviewRequestBuilder.set(CaptureRequest.CONTROL_SCENE_MODE,CaptureRequest.CONTROL_SCENE_MODE_DISABLED);//调节为通常模式
                }
                mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION, 0);//还原曝光
            }

            try {
                mCaptureSession.setRepeatingRequest(mPreviewRequestBuilder.build(), null, mBackgroundHandler);
                return  true;
            } catch (CameraAccessException e) {
                Log.i("appdemo", "CameraHolder switchNightMode CameraAccessException:"+e.getMessage());
                return  false;
            }

        }

        // The legacy path mirrors the Camera2 logic with Camera.Parameters; turning off restores
        // SCENE_MODE_AUTO and zero compensation only where they differ, and a rejected
        // setParameters returns false.
        if (mState != State.PREVIEW || mCameraDevice ==null || mCameraData == null) {
            return  false;
        }
        if(!mCameraData.hasLight){
            return false;
        }
        Camera.Parameters parameter = mCameraDevice.getParameters();
        String sceneMode = parameter.getSceneMode();
        int expo = parameter.getExposureCompensation();

        int min = parameter.getMinExposureCompensation();
        Log.i("appdemo", "CameraHolder switchNightMode screenMode:"+sceneMode+" expo:"+expo+" minExpo:"+min);

        if (parameter.getFlashMode().equals(Camera.Parameters.FLASH_MODE_OFF)) {
            parameter.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);

            if(mode == 1){
                parameter.setExposureCompensation(min);
            }else if(mode == 2) {
                if (!parameter.getSceneMode().equals(Camera.Parameters.SCENE_MODE_ACTION)){
                    parameter.setSceneMode(Camera.Parameters.SCENE_MODE_ACTION);
                }
            }else if(mode == 3){
                if(!parameter.getSceneMode().equals(Camera.Parameters.SCENE_MODE_STEADYPHOTO)){
                    parameter.setSceneMode(Camera.Parameters.SCENE_MODE_STEADYPHOTO);
                }
            }

        } else {
            parameter.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            if(!parameter.getSceneMode().equals(Camera.Parameters.SCENE_MODE_AUTO)){
                parameter.setSceneMode(Camera.Parameters.SCENE_MODE_AUTO);
            }
            if(parameter.getExposureCompensation()!=0){
                parameter.setExposureCompensation(0);
            }
        }
        try{
            mCameraDevice.setParameters(parameter);
        }catch (Exception e){
            e.printStackTrace();
            return  false;
        }
        return true;
    }

    /**
     * On Camera2 the answer is FLASH_INFO_AVAILABLE, whether the unit has a flash, not whether the
     * torch is lit; on the legacy API it is whether the flash mode is anything but off, during
     * preview only.
     */
    public boolean isLightOpen(){

        if(CameraUtils.CAMERA_API != 1){
            if(mCameraCharacteristics == null){
                return false;
            }
            if(mCameraData == null || !mCameraData.hasLight){
                return false;
            }
            return mCameraCharacteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
        }

        if (mState != State.PREVIEW || mCameraDevice ==null || mCameraData == null) {
            return  false;
        }
        if(!mCameraData.hasLight){
            return false;
        }
        Camera.Parameters parameter = mCameraDevice.getParameters();
        return !parameter.getFlashMode().equals(Camera.Parameters.FLASH_MODE_OFF);
    }

    /**
     * Turns the torch off without toggling, so repeated calls leave it off. On Camera2 the request
     * is resent even when the mode was already off; on the legacy API parameters are written only
     * when a change is needed.
     */
    public void closeLight(){

        if(CameraUtils.CAMERA_API != 1){
            if(mPreviewRequestBuilder==null || mCaptureSession==null){
                return;
            }
            if(!mCameraData.hasLight){
                return;
            }
            if(mPreviewRequestBuilder.get(CaptureRequest.FLASH_MODE)!=CaptureRequest.FLASH_MODE_OFF){
                mPreviewRequestBuilder.set(CaptureRequest.FLASH_MODE,CaptureRequest.FLASH_MODE_OFF);//关闭闪光灯
            }
            try {
                mCaptureSession.setRepeatingRequest(mPreviewRequestBuilder.build(), null, mBackgroundHandler);
            } catch (CameraAccessException e) {
                Log.i("appdemo", "CameraHolder closeLight CameraAccessException:"+e.getMessage());
            }
            return;
        }

        if (mState != State.PREVIEW || mCameraDevice ==null || mCameraData == null) {
            return;
        }
        if(!mCameraData.hasLight){
            return;
        }
        try{
            Camera.Parameters parameter = mCameraDevice.getParameters();
            if (!parameter.getFlashMode().equals(Camera.Parameters.FLASH_MODE_OFF)) {
                parameter.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                mCameraDevice.setParameters(parameter);
            }
        }catch (Exception e){
            SopCastLog.w(TAG, "closeLight: Exception: " + e.getMessage());
        }
    }


    /**
     * Like switchNightMode but one-way: it turns the torch on if it is off and then applies mode
     * 1, 2 or 3 the same way, without ever turning anything off; other mode values only ensure the
     * torch. Returns true once the request or parameters are accepted.
     */
    public boolean openCarLight(int mode){

        if(CameraUtils.CAMERA_API != 1){

            if(mCameraData == null || !mCameraData.hasLight){
                return false;
            }

            if(mPreviewRequestBuilder==null
                    || mCameraCharacteristics ==null ||
                    mCaptureSession==null){
                return false;
            }

            Range<Integer> expoRangeCharacteristic = mCameraCharacteristics.get(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE);
            int max = expoRangeCharacteristic.getUpper();
            int min = expoRangeCharacteristic.getLower();

            if(mPreviewRequestBuilder.get(CaptureRequest.FLASH_MODE)==CaptureRequest.FLASH_MODE_OFF){
                //闪光灯关闭
                mPreviewRequestBuilder.set(CaptureRequest.FLASH_MODE,CaptureRequest.FLASH_MODE_TORCH);//打开闪光灯
            }
            if(mode == 1){
                mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION, min);//调节曝光
            }else if(mode == 2){
                if(mPreviewRequestBuilder.get(CaptureRequest.CONTROL_SCENE_MODE)!=CaptureRequest.CONTROL_SCENE_MODE_ACTION){
                    mPreviewRequestBuilder.set(CaptureRequest.CONTROL_SCENE_MODE,CaptureRequest.CONTROL_SCENE_MODE_ACTION);//调节模式
                }
            }else if(mode == 3){

                if(mPreviewRequestBuilder.get(CaptureRequest.CONTROL_SCENE_MODE)!=CaptureRequest.CONTROL_SCENE_MODE_STEADYPHOTO){
                    mPreviewRequestBuilder.set(CaptureRequest.CONTROL_SCENE_MODE,CaptureRequest.CONTROL_SCENE_MODE_STEADYPHOTO);//调节模式
                }
            }
            try {
                mCaptureSession.setRepeatingRequest(mPreviewRequestBuilder.build(), null, mBackgroundHandler);
                return  true;
            } catch (CameraAccessException e) {
                Log.i("appdemo", "CameraHolder openCarLight CameraAccessException:"+e.getMessage());
                e.printStackTrace();
                return  false;
            }

        }

        if (mState != State.PREVIEW || mCameraDevice ==null || mCameraData == null) {
            return  false;
        }
        if(!mCameraData.hasLight){
            return false;
        }
        Camera.Parameters parameter = mCameraDevice.getParameters();
        String sceneMode = parameter.getSceneMode();
        int expo = parameter.getExposureCompensation();

        int min = parameter.getMinExposureCompensation();
        Log.i("appdemo", "CameraHolder switchNightMode screenMode:"+sceneMode+" expo:"+expo+" minExpo:"+min);

        if (parameter.getFlashMode().equals(Camera.Parameters.FLASH_MODE_OFF)) {
            parameter.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
        }
        if(mode == 1){
            parameter.setExposureCompensation(min);
        }else if(mode == 2) {
            if (!parameter.getSceneMode().equals(Camera.Parameters.SCENE_MODE_ACTION)){
                parameter.setSceneMode(Camera.Parameters.SCENE_MODE_ACTION);
            }
        }else if(mode == 3){
            if(!parameter.getSceneMode().equals(Camera.Parameters.SCENE_MODE_STEADYPHOTO)){
                parameter.setSceneMode(Camera.Parameters.SCENE_MODE_STEADYPHOTO);
            }
        }
        try{
            mCameraDevice.setParameters(parameter);
        }catch (Exception e){
            e.printStackTrace();
            return  false;
        }
        return true;
    }

    /**
     * Stores the watermark flag in CameraUtils first, so it also applies to the next camera setup
     * even when nothing can change now. On Camera2 CameraUtils edits the preview builder and the
     * request is resent; on the legacy API vendor parameters are set from the stored user id and
     * location.
     */
    public boolean dynamicChangeFwWatermark(boolean isOpen){

        CameraUtils.isFwWatermark = isOpen;

        if(CameraUtils.CAMERA_API == 2){
            if (mPreviewRequestBuilder == null ||  mBackgroundHandler==null || mCaptureSession==null){
                return  false;
            }
            CameraUtils.enableFwWatermark(isOpen,mPreviewRequestBuilder);

            try {
                mCaptureSession.setRepeatingRequest(mPreviewRequestBuilder.build(), null, mBackgroundHandler);
                return true;
            } catch (CameraAccessException e) {
                Log.i("appdemo", "CameraHolder dynamicChangeFwWatermark CameraAccessException:"+e.getMessage());
                return false;
            }
        }

        if (mCameraDevice != null) {
            try {
                Camera.Parameters params = mCameraDevice.getParameters();
                if(params != null){

                    String id = CommonUtils.getUserId(ContextUtil.get());
                    String lon = CommonUtils.getLocationLongitude(ContextUtil.get());
                    String lat = CommonUtils.getLocationLatitude(ContextUtil.get());
                    SopCastLog.i("appdemo ","BgVideoService CameraHolder initCameraParams id:"+id+" lon:"+lon+" lat:"+lat);

                    params.set("watermarker", isOpen ? 1 : 0);
                    // Empty values are sent as 0. Longitude and latitude are parsed as decimals
                    // and truncated toward zero, so "120.7" is sent as 120 and "-33.9" as -33;
                    // text that is not a number throws NumberFormatException, which is caught
                    // below, and the method returns false.
                    if(TextUtils.isEmpty(id)){
                        params.set("mask-id", 0);
                    }else{
                        params.set("mask-id", id);
                    }
                    if(TextUtils.isEmpty(lon)){
                        params.set("mask-lon", 0);
                    }else{
                        params.set("mask-lon", Double.valueOf(lon).intValue());
                    }
                    if(TextUtils.isEmpty(lat)){
                        params.set("mask-lat", 0);
                    }else{
                        params.set("mask-lat", Double.valueOf(lat).intValue());
                    }
                    mCameraDevice.setParameters(params);
                    return true;
                }
            } catch (RuntimeException e) {
                Log.i("CameraHolder", "CameraHolder dynamicChangeFwWatermark RuntimeException:"+e.getMessage());
            }
            Log.i("CameraHolder", "CameraHolder dynamicChangeFwWatermark !=null");
        }else{
            Log.i("CameraHolder", "CameraHolder dynamicChangeFwWatermark mCameraDevice==null ");
        }

        return false;
    }

    /**
     * The size is always stored in CommonUtils, where setupImageReader reads it on the next
     * Camera2 open when isPicSize is set; on the legacy API it is also applied to an open device
     * right away.
     */
    public void setCameraPicSize(int width,int height){

        CommonUtils.setPicWidth(width);
        CommonUtils.setPicHeight(height);

        if(CameraUtils.CAMERA_API == 1){
            if (mCameraDevice != null) {
                try {
                    Camera.Parameters params = mCameraDevice.getParameters();
                    if(params != null){
                        params.setPictureSize(width, height);
                        mCameraDevice.setParameters(params);
                    }
                } catch (RuntimeException e) {
                    Log.i("CameraHolder", "CameraHolder setCameraPicSize RuntimeException:" + e.getMessage());
                }
                Log.i("CameraHolder", "CameraHolder setCameraPicSize !=null");
            } else {
                Log.i("CameraHolder", "CameraHolder setCameraPicSize mCameraDevice==null ");
            }
        }else{
            Log.i("CameraHolder", "CameraHolder setCameraPicSize not size ");
        }


    }

    public void setCameraOpenListener(CameraPicListener mCameraPicOpenListener){

        this.mCameraPicOpenListener = mCameraPicOpenListener;
    }


    @Deprecated
    public void take() {
        Log.i("appdemo", "CameraHolder take()");
        if (mCameraDevice != null) {
            Log.i("appdemo", "CameraHolder take() mCameraDevice!=null");
            mCameraDevice.takePicture(null, null, mPictureCallback);
        }
    }

    /**
     * The flags are stored on the holder and, on the legacy API, read later by the FileSaver
     * thread: isCouplet makes it restart preview, and isSnapShot chooses a fixed snapshot file
     * over a new picture file.
     */
    public void take(boolean isCouplet,boolean isSnapShot) {
        Log.i("appdemo", "CameraHolder take(para)");

        if(CameraUtils.CAMERA_API == 1){
            if (mCameraDevice != null) {
                Log.i("appdemo", "CameraHolder take(para) mCameraDevice!=null");
                this.isCouplet = isCouplet;
                this.isSnapShot = isSnapShot;
                mCameraDevice.takePicture(null, null, mPictureCallback);
            }
        }else{
            this.isCouplet = isCouplet;
            this.isSnapShot = isSnapShot;
            capture();
        }

    }

    /**
     * Saves a watermarked picture from the live stream. On the legacy API the next preview frame
     * is taken once and processed on a new thread so the camera callback is not blocked; on
     * Camera2 a still capture is sent and, with isPicSize off, its JPEG reaches FileWaterSaver.
     */
    public void takeOneShotPreviewPic(){

        if(CameraUtils.CAMERA_API == 1){
            if(mCameraDevice!=null){
                mCameraDevice.setOneShotPreviewCallback(new Camera.PreviewCallback() {
                    @Override
                    public void onPreviewFrame(final byte[] data, final Camera camera) {

                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                saveWaterShotPic(data, camera);
                            }
                        }).start();

                    }

                });
            }
        }else{
            isSnapShot = false;
            capture();
        }

    }

    /**
     * Applies when the listener supplies no target and no TF card is usable: watermarked shots
     * then go to the document tree instead of a plain file while this is true.
     */
    public void enableShotPreviewPicDoc(boolean isForceDoc){
        this.isForceDoc = isForceDoc;
    }


    private void saveSourceShotPic(byte[] data, Camera camera){

        File file = FileUtil.getTakePicFile(false);
        try {
            FileOutputStream bos = new FileOutputStream(file);
            Camera.Size size = camera.getParameters().getPreviewSize();
            int width = size.width;
            int height = size.height;
            YuvImage image = new YuvImage(data, ImageFormat.NV21, width, height, null);
            if(image != null){
                image.compressToJpeg(new Rect(0, 0, image.getWidth(), image.getHeight()), 90, bos);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns an NV21 preview frame into a JPEG at quality 90, decodes it to a Bitmap and adds the
     * text watermark. A listener FileEntity picks the target, customFile winning over
     * customDocFile; an entity with neither saves nothing. Without an entity a TF card or
     * isForceDoc sends it to the document tree, otherwise to a plain file. Errors are only
     * printed; the listener gets no failure call.
     */
    private void saveWaterShotPic(byte[] data, Camera camera){

        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            // The YuvImage size must match the frame, so it comes from the camera's current
            // preview size; NV21 is the legacy API's default preview format.
            Camera.Size size = camera.getParameters().getPreviewSize();
            int width = size.width;
            int height = size.height;
            YuvImage image = new YuvImage(data, ImageFormat.NV21, width, height, null);
            if(image != null){
                image.compressToJpeg(new Rect(0, 0, image.getWidth(), image.getHeight()), 90, byteArrayOutputStream);
                byte[] imageBytes = byteArrayOutputStream.toByteArray();
                Bitmap sourcePic = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
                Bitmap desPic = BitmapUtil.addTextWatermark(ContextUtil.get().getApplicationContext(),sourcePic,null,null);

                FileEntity cameraEntity = null;
                if(mCameraPicOpenListener != null){
                    cameraEntity = mCameraPicOpenListener.getFilename();
                }
                if(cameraEntity == null){
                    Log.i("appdemo", "CameraHolder saveWaterShotPic isForceDoc cameraEntity==null");
                    if(CommonUtils.checkTFCardEnable()){
                        DocumentFile documentFile = BitmapUtil.saveBitmapToDocDir(desPic);
                        if(mCameraPicOpenListener != null && documentFile !=null){
                            mCameraPicOpenListener.onTakePic(documentFile.getUri().getPath(),
                                    documentFile.getName(), FileUtil.getDateTimeString(),documentFile);
                        }
                    }else{
                        Log.i("appdemo", "CameraHolder saveWaterShotPic isForceDoc:"+isForceDoc);
                        if(isForceDoc){

                            DocumentFile documentFile = BitmapUtil.saveBitmapToDocDir(desPic);
                            if(mCameraPicOpenListener != null && documentFile !=null){
                                mCameraPicOpenListener.onTakePic(documentFile.getUri().getPath(),
                                        documentFile.getName(), FileUtil.getDateTimeString(),documentFile);
                            }
                        }else{

                            File file = BitmapUtil.saveBitmapToDir(desPic);
                            if(mCameraPicOpenListener != null && file !=null){
                                mCameraPicOpenListener.onTakePic(file.getAbsolutePath(),
                                        file.getName(), FileUtil.getDateTimeString(),file);
                            }

                        }
                    }


                }else{
                    if(cameraEntity.customFile != null){

                        Log.i("appdemo", "CameraHolder saveWaterShotPic cameraEntity.customFile!=null");
                        File file = BitmapUtil.saveBitmapToDir(cameraEntity.customFile,desPic);
                        if(mCameraPicOpenListener != null && file !=null){
                            mCameraPicOpenListener.onTakePic(file.getAbsolutePath(),
                                    file.getName(), FileUtil.getDateTimeString(),file);
                        }
                    }else if(cameraEntity.customDocFile != null){

                        Log.i("appdemo", "CameraHolder saveWaterShotPic cameraEntity.customDocFile!=null");
                        DocumentFile documentFile = BitmapUtil.saveBitmapToDocDir(cameraEntity.customDocFile,desPic);
                        if(mCameraPicOpenListener != null && documentFile !=null){
                            mCameraPicOpenListener.onTakePic(documentFile.getUri().getPath(),
                                    documentFile.getName(), FileUtil.getDateTimeString(),documentFile);
                        }
                    }
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes already-encoded JPEG bytes unchanged on its own thread, so nothing is re-encoded or
     * watermarked. Success reports onTakePicSuccess with the File or DocumentFile; any exception
     * posts onTakePicFail(1) to the main thread.
     */
    private class FileSaver implements Runnable {
        private byte[] buffer;

        public FileSaver(byte[] buffer) {
            this.buffer = buffer;
        }

        public void save() {
            new Thread(this).start();
        }

        @Override
        public void run() {

            FileEntity cameraEntity = null;
            try {
                if(mCameraPicOpenListener != null){
                    cameraEntity = mCameraPicOpenListener.getFilename();
                }

                // The legacy API stops preview after takePicture, so for couplet shots preview is
                // restarted here before the bytes are written.
                if(CameraUtils.CAMERA_API == 1 && isCouplet){
                    mCameraDevice.startPreview();
                }

                if(cameraEntity == null){

                    // Without a custom target, a non-snapshot shot goes to the TF card document
                    // tree when a card is usable; snapshots, or any shot without a card, go to a
                    // local file, a fixed one for snapshots and a new one otherwise.
                    if(CommonUtils.checkTFCardEnable() && !isSnapShot){

                        DocumentFile tmpFileDoc = FileUtil.takeDocPicFile(false);/* 非抓拍 */
                        OutputStream os = DocumentUtil.getOutputStream(ContextUtil.get(), tmpFileDoc);
                        Log.i("appdemo", "CameraHolder FileSaver cameraEntity==null :"+ System.currentTimeMillis());
                        try {
                            os.write(buffer);
                            os.flush();
                        } finally {
                            os.close();
                        }
                        if(mCameraPicOpenListener != null){
                            mCameraPicOpenListener.onTakePicSuccess(tmpFileDoc, FileUtil.getDateTimeString());
                        }
                        Log.i("appdemo", "CameraHolder FileSaver cameraEntity==null time all end :"+ System.currentTimeMillis());
                        Log.i("appdemo", "CameraHolder FileSaver cameraEntity==null end");
                    }else{/* 非sd卡或抓拍 */
                        Log.i("appdemo", "CameraHolder FileSaver else is run start isSnapShot："+isSnapShot);
                        File file = null;
                        if(isSnapShot){
                            /*抓图*/
                            file = FileUtil.getTakePicFixFile();
                        }else{
                            /*拍图*/
                            file = FileUtil.getTakePicFile();
                        }
                        FileOutputStream fileOutputStream = new FileOutputStream(file);
                        try {
                            fileOutputStream.write(buffer);
                            fileOutputStream.flush();
                        } finally {
                            fileOutputStream.close();
                        }
                        if(mCameraPicOpenListener != null){
                            mCameraPicOpenListener.onTakePicSuccess(file,FileUtil.getDateTimeString());
                        }
                        Log.i("appdemo", "CameraHolder FileSaver else is run end ");
                    }

                }else{

                    // customFile is preferred over customDocFile; an entity with neither writes
                    // nothing and reports nothing.
                    if(cameraEntity.customFile != null){

                        Log.i("appdemo", "FileSaver  cameraEntity.customFile!=null customFile  start :"+cameraEntity.customFile.getPath());
                        FileOutputStream fileOutputStream = new FileOutputStream(cameraEntity.customFile);
                        try {
                            fileOutputStream.write(buffer);
                            fileOutputStream.flush();
                        } finally {
                            fileOutputStream.close();
                        }
                        if(mCameraPicOpenListener != null){
                            mCameraPicOpenListener.onTakePicSuccess(cameraEntity.customFile,FileUtil.getDateTimeString());
                        }

                    }else if(cameraEntity.customDocFile != null){

                        Log.i("appdemo", "FileSaver  cameraEntity.customFile!=null customDocFile start :"+ System.currentTimeMillis());
                        OutputStream os = DocumentUtil.getOutputStream(ContextUtil.get(), cameraEntity.customDocFile);
                        Log.i("appdemo", "FileSaver  1 time start :"+ System.currentTimeMillis());
                        try {
                            os.write(buffer);
                            os.flush();
                        } finally {
                            os.close();
                        }
                        if(mCameraPicOpenListener != null){
                            mCameraPicOpenListener.onTakePicSuccess(cameraEntity.customDocFile,FileUtil.getDateTimeString());
                        }
                        Log.i("appdemo", "FileSaver  cameraEntity.customFile!=null customDocFile end");
                    }

                }

            }catch (Exception e){

                e.printStackTrace();

                Log.i("appdemo", "FileSaver Exception e:"+e.getMessage());
                if(mCameraPicOpenListener != null){
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mCameraPicOpenListener.onTakePicFail(1);
                        }
                    });
                }
            }
        }
    }

    /* mp4预录部分 start */
    public void initPreRecord(){

        // Creates the recorder at the configured size and records once whether a TF card is
        // usable. It must run before preview starts whenever isMp4Frag is on, and again after each
        // releaseRecord, which discards the recorder.
        Log.i(TAG,"CameraHolder MediaRecordEx initPreRecord"+isMp4Frag);
        if(isMp4Frag){

            mMediaPrerecordEx = new MediaPrerecordEx();
            mMediaPrerecordEx.init(mConfiguration.width, mConfiguration.height);
            isTFCard = CommonUtils.checkTFCardEnable();
        }

    }

    /**
     * Wires the recorder callbacks, applies the current durations and starts the recorder's
     * preview; it runs after the camera reaches PREVIEW on either API. The callbacks come in two
     * sets: path-based ones used while isTFCard is false and descriptor-based ones used while it
     * is true, and each set returns null or does nothing in the other case.
     */
    private void startPreView(){

        Log.i(TAG,"CameraHolder MediaRecordEx startPreView" + isMp4Frag + " isTFCard:"+isTFCard);

        if(!isMp4Frag){
            Log.w(TAG, "CameraHolder MediaRecordEx mp4 not run");
            return;
        }

        mMediaPrerecordEx.setMediaRecordCallback(new MediaRecordCallback() {

            @Override
            public void onFinishStartPreview() {
                Log.i(TAG, "CameraHolder MediaRecordEx onFinishStartPreview isPreRecording");

                // Only stored; startPreRecord logs it but does not wait for it.
                onFinishPreview = true;
                if(fileListener != null){
                    Log.i("appdemo", "CameraHolder MediaRecordEx onFinishStartPreview fileListener!=null");
                    fileListener.onFinishStartPreview();
                }else{
                    Log.i("appdemo", "CameraHolder MediaRecordEx onFinishStartPreview fileListener is null ");

                }
            }

            @Override
            public void onStartMediaRecordFailed(String msg) {

                if(fileListener != null){
                    Log.i("z2videosdk", "CameraHolder MediaRecordEx onStartMediaRecordFailed");
                    fileListener.onStartMediaRecordFailed(msg);
                }else{
                    Log.i("z2videosdk", "CameraHolder MediaRecordEx onFinishMediaRecord fileListener is null ");

                }
            }

            @Override
            public void onFinishMediaRecord(String path) {

                Log.i(TAG, "CameraHolder MediaRecordEx onFinishMediaRecord !isTFCard path:"+path+"isTFCard:"+isTFCard+" ImpMark:"+CommonUtils.getImpMark(ContextUtil.get()));
                // Path-based completion, used only without a TF card.
                if(!isTFCard){
                    File recordedFile = new File(path);
                    // With the important mark set the path is renamed by text replacement: "SOS"
                    // becomes "IMP" when present, otherwise "Normal" does, so "/x/Normal_1.mp4"
                    // becomes "/x/IMP_1.mp4". String.replace changes every occurrence in the
                    // absolute path; when renameTo fails, recordedFile keeps its old path.
                    if(CommonUtils.getImpMark(ContextUtil.get())){

                        String source = recordedFile.getAbsolutePath();

                        Log.i("TAG", "CameraHolder MediaRecordEx onFinishMediaRecord source: "+source);
                        if(source != null){
                            if(source.contains("SOS")){
                                source = source.replace("SOS", "IMP");
                            }else{
                                source = source.replace("Normal", "IMP");
                            }
                            Log.i("TAG", "CameraHolder MediaRecordEx onFinishMediaRecord source: "+source);
                            if(recordedFile.renameTo(new File(source))){
                                recordedFile = new File(source);
                            }

                            // opType 1 skips exactly one forced upload and is reset, so the
                            // following recording uploads again unless a new custom file sets it.
                            if(opType == 1){
                                opType = 0;
                            }else{
                                CommonUtils.sendForceUpload(source);
                            }
                        }
                    }else{

                        Log.i("z2videosdk", "CameraHolder MediaRecordEx onFinishMediaRecord getAbsolutePath(): "+recordedFile.getAbsolutePath());
                        if(opType == 1){
                            opType = 0;
                        }else{
                            CommonUtils.sendForceUpload(recordedFile.getAbsolutePath());
                        }

                    }


                    if(fileListener != null){
                        Log.i("z2videosdk", "CameraHolder MediaRecordEx onFinishMediaRecord stopRecordFile");
                        fileListener.stopRecordFile(recordedFile.getAbsolutePath(),recordedFile.getName(),getDateTimeString(),recordedFile);
                    }else{
                        Log.i("z2videosdk", "CameraHolder MediaRecordEx onFinishMediaRecord fileListener is null ");
                    }
                    // After the listener hears stopRecordFile, updateMediaFile receives the path
                    // and runCapsuleMode may restart recording once.
                    FileUtil.updateMediaFile(ContextUtil.get(),recordedFile.getAbsolutePath());
                    runCapsuleMode();
                }
            }

            @Override
            public void onStartMediaRecordFailed(MediaFileInfo mediaFileInfo) {

                if(fileListener != null){
                    Log.i("z2videosdk", "CameraHolder MediaRecordEx onStartMediaRecordFailed MediaFileInfo");
                    fileListener.onStartMediaRecordFailed(mediaFileInfo);
                }else{
                    Log.i("z2videosdk", "CameraHolder MediaRecordEx onFinishMediaRecord fileListener is null ");
                }
            }

            @Override
            public String onGetMediaFileName() {

                // Returns the output path for the next fragment, or null on the TF-card path,
                // which supplies its target through onGetMediaFileInfo instead. A custom file is
                // used only when the entity sets isCustomFile and gives customFile, and then its
                // opType is taken over; otherwise a default video file is made with the current
                // isSOS flag. The listener hears startRecordFile, with nulls when no file could be
                // made.
                String path = null;
                Log.i(TAG, "CameraHolder MediaRecordEx onGetMediaFileName isTFCard:"+isTFCard);
                if (!isTFCard) {

                    String createTime = CameraHolder.getDateTimeString();

                    if(fileListener != null){
                        fileEntity = fileListener.getFilename();
                    }

                    File file = null;
                    if(fileEntity != null && fileEntity.isCustomFile && fileEntity.customFile != null){
                        file = fileEntity.customFile;
                        opType = fileEntity.opType;
                        Log.i(TAG, "CameraHolder MediaRecordEx onGetMediaFileName is customfile");
                    }else{
                        file = FileUtil.getVideoFile(createTime,isSOS);
                        Log.i(TAG, "CameraHolder MediaRecordEx onGetMediaFileName is default");
                    }
                    if (file != null) {
                        path = file.getAbsolutePath();
                        if(fileListener != null){
                            Log.i("z2videosdk", "CameraHolder MediaRecordEx onGetMediaFileName startRecordFile ");
                            fileListener.startRecordFile(path,file.getName(),createTime);
                        }else{
                            Log.i("z2videosdk", "CameraHolder MediaRecordEx onGetMediaFileName fileListener is null ");
                        }
                    }else{
                        if(fileListener != null){
                            Log.i("z2videosdk", "CameraHolder MediaRecordEx onGetMediaFileName startRecordFile path is null");
                            fileListener.startRecordFile(null,null,createTime);
                        }else{
                            Log.i("z2videosdk", "CameraHolder MediaRecordEx onGetMediaFileName fileListener is null  file is null");
                        }

                    }
                }

                return path;
            }

            @Override
            public MediaFileInfo onGetMediaFileInfo() {

                Log.i(TAG, "CameraHolder MediaRecordEx onGetMediaFileDescriptor isTFCard:"+isTFCard);
                // Opens the target with mode "rw" and keeps the ParcelFileDescriptor in
                // mRecordPfds so it stays open while the recorder writes; the DocumentFile travels
                // inside MediaFileInfo as user data and comes back in onFinishMediaRecord. On
                // failure the listener gets startRecordFile with null path and name, and null is
                // returned.
                if (isTFCard) {
                    try {
                        if(fileListener != null){
                            fileEntity = fileListener.getFilename();
                        }
                        DocumentFile documentFile = null;
                        ParcelFileDescriptor pfd = null;
                        //外界没有传入自定义文件时使用默认文件
                        if (fileEntity != null && fileEntity.isCustomFile && fileEntity.customDocFile != null) {
                            documentFile = fileEntity.customDocFile;
                            opType = fileEntity.opType;
                            Log.i(TAG, "CameraHolder MediaRecordEx onGetMediaFileInfo openFileDescriptor");
                            pfd = ContextUtil.get().getContentResolver().openFileDescriptor(documentFile.getUri(), "rw");
                            Log.i(TAG, "CameraHolder MediaRecordEx onGetMediaFileInfo is customDocFile");
                        } else {
                            Log.i(TAG, "CameraHolder MediaRecordEx onGetMediaFileInfo takeDocMp4VideoFile");
                            documentFile = FileUtil.takeDocMp4VideoFile(isSOS);
                            pfd = ContextUtil.get().getContentResolver().openFileDescriptor(documentFile.getUri(), "rw");
                            Log.i(TAG, "CameraHolder MediaRecordEx onGetMediaFileInfo is default");
                        }

                        if (fileListener != null) {
                            Log.i(TAG, "CameraHolder MediaRecordEx onGetMediaFileInfo  startRecordFile fileListener!=null");
                            fileListener.startRecordFile(documentFile.getUri().getPath(), documentFile.getName(), getDateTimeString());
                        }else{
                            Log.i(TAG, "CameraHolder MediaRecordEx onGetMediaFileInfo  startRecordFile fileListener is null");
                        }
                        mRecordPfds.put(documentFile, pfd);
                        FileDescriptor fd = pfd.getFileDescriptor();
                        return new MediaFileInfo(fd, documentFile);
                    } catch (Exception e) {
                        Log.i(TAG,"CameraHolder onGetMediaFileInfo Exception e:"+e.getMessage());
                        Log.i(TAG, "CameraHolder MediaRecordEx onGetMediaFileInfo stopRecordFile fileListener!=null");
                        if (fileListener != null) {
                            fileListener.startRecordFile(null,null,getDateTimeString());
                        }
                        return null;
                    }
                }
                return null;
            }

            @Override
            public void onFinishMediaRecord(MediaFileInfo mediaFileInfo) {

                Log.i(TAG, "CameraHolder MediaRecordEx onFinishMediaRecord mediaFileInfo");
                // Descriptor-based completion: the DocumentFile returns as mUserData, and its
                // descriptor is removed from the map and closed before the file is renamed or
                // uploaded.
                if(isTFCard){
                    DocumentFile documentFile = (DocumentFile) mediaFileInfo.mUserData;
                    ParcelFileDescriptor pfd = mRecordPfds.remove(documentFile);
                    if(pfd != null){
                        try {
                            pfd.close();
                        } catch (IOException e) {
                            Log.i(TAG, "CameraHolder MediaRecordEx onFinishMediaRecord close Exception:"+e.getMessage());
                        }
                    }
                    if(documentFile.exists()){
                        Log.i("z2videosdk","BgVideoService LocalSender documentFile.getUri().getPath(): "+ documentFile.getUri().getPath());

                        if(CommonUtils.getImpMark(ContextUtil.get())){

                            // Only the display name changes here, so "Normal_1.mp4" becomes
                            // "IMP_1.mp4"; the DocumentFile's own rename is used and its result is
                            // not checked.
                            String source = documentFile.getName();
                            Log.i("z2videosdk", "BgVideoService LocalSender source: "+source);
                            if(source != null){
                                if(source.contains("SOS")){
                                    source = source.replace("SOS", "IMP");
                                }else{
                                    source = source.replace("Normal", "IMP");
                                }
                                documentFile.renameTo(source);
                            }
                        }

                        Log.i("z2videosdk","BgVideoService documentFile.getUri().getPath(): "+ documentFile.getUri().getPath());

                        if(opType == 1){
                            opType = 0;
                        }else{
                            CommonUtils.sendForceUpload(DocumentUtil.getFilePath(ContextUtil.get(), documentFile));

                        }

                        if(fileListener != null){
                            Log.i(TAG, "CameraHolder MediaRecordEx onFinishMediaRecord stopRecordFile fileListener!=null");
                            fileListener.stopRecordFile(documentFile.getUri().getPath(), documentFile.getName(), getDateTimeString(), documentFile);
                        }else{
                            Log.i(TAG, "CameraHolder MediaRecordEx onFinishMediaRecord stopRecordFile fileListener is null ");
                        }
                    }else{
                        if(fileListener != null){
                            Log.i(TAG, "CameraHolder MediaRecordEx onFinishMediaRecord stopRecordFile fileListener!=null ");
                            fileListener.stopRecordFile(null,null,getDateTimeString(),null);
                        }else{
                            Log.i(TAG, "CameraHolder MediaRecordEx onFinishMediaRecord stopRecordFile fileListener==null documentFile!exists()");
                        }
                    }
                    // Runs for missing files too, before runCapsuleMode.
                    FileUtil.updateMediaFile(ContextUtil.get(), documentFile.getUri().getPath());
                    runCapsuleMode();
                }
            }
        });

        // Durations are read at this point, so setPrerecordDuration and setFragmentDuration must
        // be called before preview starts to affect this recorder.
        mMediaPrerecordEx.setPrerecordDuration(PRERECORD_DURATION);
        mMediaPrerecordEx.setFragmentDuration(FRAGMENT_DURATION);

        mMediaPrerecordEx.startPreview();
    }

    public MediaPrerecordEx getPreRecordEx(){
        return mMediaPrerecordEx;
    }

    /**
     * Stops any recording, the recorder preview and the native recorder, then drops it; a new
     * preview needs initPreRecord first. Does nothing when no recorder exists.
     */
    private void releaseRecord(){
        if(mMediaPrerecordEx != null){
            stopPreRecord();
            mMediaPrerecordEx.stopPreview();
            mMediaPrerecordEx.uninit();
            mMediaPrerecordEx = null;
            Log.i(TAG,"CameraHolder MediaRecordEx releaseRecord ");
        }

    }

    /**
     * Clears isPreRecording and stops recording but keeps the recorder and its preview, so
     * startPreRecord can start again without reinitialising.
     */
    public void stopPreRecord(){
        if(mMediaPrerecordEx != null){
            isPreRecording = false;
            mMediaPrerecordEx.stopRecord();

        }
    }

    /**
     * No-op without a recorder; isPreRecording is set only after startRecord returns without
     * throwing.
     */
    public void startPreRecord(){

        Log.i(TAG,"CameraHolder MediaRecordEx startPreRecord onFinishPreview:"+onFinishPreview);
        if(mMediaPrerecordEx != null){
            mMediaPrerecordEx.startRecord();
            isPreRecording = true;
        }
    }

    public void setPrerecordDuration(int sec){

        // The product is computed in int before widening to long: 10 gives 10,000,000, and values
        // above 2147 overflow int. It takes effect at the next startPreView.
        PRERECORD_DURATION = sec * 1000000;

        Log.i(TAG,"CameraHolder MediaRecordEx setPrerecordDuration sec:"+sec);
    }

    public void setFragmentDuration(int min){

        // Long multiplication: 5 gives 300,000,000, five minutes at 1,000,000 units per second. It
        // takes effect at the next startPreView.
        FRAGMENT_DURATION = min * 60000000L;

        Log.i(TAG,"CameraHolder MediaRecordEx setFragmentDuration min:"+min+" "+FRAGMENT_DURATION);
    }

    public boolean isPreRecording(){
        return isPreRecording;
    }

    /**
     * Checked by initPreRecord and startPreView, so it must be changed before those run to matter.
     */
    public void enableMp4Frag(boolean enable){
        isMp4Frag = enable;
        Log.i(TAG,"CameraHolder enableMp4Frag isMp4Frag:"+enable);
    }


    public void enableCapsuleMode(boolean enable){
        this.isCapsuleMode = enable;
    }

    /**
     * One-shot: after a recording finishes, an enabled capsule mode is switched off and recording
     * is started once more.
     */
    private void runCapsuleMode(){

        Log.i(TAG,"CameraHolder runCapsuleMode isCapsuleMode:"+isCapsuleMode);
        if(isCapsuleMode){
            isCapsuleMode = false;
            startPreRecord();
        }
    }
    /* mp4预录部分 end */

    public void setOnFileListener(IFileListener fileListener){
        this.fileListener = fileListener;
    }

    private static final String getDateTimeString() {
        GregorianCalendar now = new GregorianCalendar();
        return mDateTimeFormat.format(now.getTime());
    }

    /**
     * Static, so it affects every later default recording name until changed; the value is passed
     * to the default file makers as the SOS flag.
     */
    public static void setNomalSave(boolean flag){
        isSOS = flag;
    }



    /* 相机2.0使用 start */

    public void setUseCameraApi(int cameraApi,int cameraID){

        // Sets the process-wide API switch. Methods test it in two ways, == 2 or != 1, so only 1
        // and 2 give consistent behaviour, and it should be set before any camera is opened. For
        // Camera2 the CameraManager is fetched and the id is kept for openCamera2.
        CameraUtils.CAMERA_API = cameraApi;

        if(cameraApi == 2){
            mCameraManager = (CameraManager) ContextUtil.get().getSystemService(Context.CAMERA_SERVICE);//获取CameraManager
            camera2Id = cameraID;

        }
        Log.i(TAG,"CameraHolder runCapsuleMode isCapsuleMode:"+isCapsuleMode);
    }

    public void enableCamera2PicSize(boolean isPicSize){

        this.isPicSize = isPicSize;
        Log.i(TAG,"CameraHolder enableCamera2PicSize isPicSize:"+isPicSize);
    }

    /**
     * Camera2 only; the picture arrives asynchronously through the ImageReader listener.
     */
    public void takeCamera2Pic(){

        Log.i(TAG,"CameraHolder takeCamera2Pic CameraUtils.CAMERA_API:"+CameraUtils.CAMERA_API);
        if(CameraUtils.CAMERA_API == 2){

            capture();
        }else{
            Log.i(TAG, "CameraHolder takeCamera2Pic camera1 not the method");
        }
    }

    /**
     * Creates the Camera2 handler thread once; calling it again while both fields are set reuses
     * them.
     */
    private void startBackgroundThread(){
        if(mBackgroundThread == null || mBackgroundHandler == null){
            Log.i(TAG,"appdemo startBackgroundThread");
            mBackgroundThread = new HandlerThread("CameraBackground");
            mBackgroundThread.start();
            mBackgroundHandler = new Handler(mBackgroundThread.getLooper());
        }

    }

    /**
     * quitSafely lets already queued callbacks finish, and join waits for the thread to end before
     * the fields are cleared; if the wait is interrupted the fields keep the old thread. The
     * thread must exist when this is called.
     */
    private void stopBackgroundThread(){
        Log.i(TAG,"appdemo stopBackgroundThread");
        mBackgroundThread.quitSafely();
        try {
            mBackgroundThread.join();
            mBackgroundThread = null;
            mBackgroundHandler = null;
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

    }

    /**
     * Reader size: with isPicSize the size stored by setCameraPicSize, otherwise the configured
     * stream size with the longer side as width, so 720 x 1280 becomes 1280 x 720. With maxImages
     * 2 at most two images can be held, so each image is closed right after its bytes are copied.
     */
    private void setupImageReader(){

        int imageWidth = CommonUtils.getPicWidth();
        int imageHeight = CommonUtils.getPicHeight();

        if(!isPicSize){
            if(mConfiguration!=null){
                imageWidth = Math.max(mConfiguration.height, mConfiguration.width);
                imageHeight = Math.min(mConfiguration.height, mConfiguration.width);
            }
        }

        Log.i(TAG,"appdemo setupImageReader imageWidth*imageHeight:"+imageWidth+"*"+imageHeight);
        mImageReader = ImageReader.newInstance(imageWidth, imageHeight, ImageFormat.JPEG, /*maxImages*/2);
        mImageReader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
            @Override
            public void onImageAvailable(ImageReader reader) {
                Log.i(TAG,"appdemo onImageAvailable isPicSize: "+isPicSize);
                // With isPicSize the listener takes over the reader and has to acquire and close
                // images itself.
                if(isPicSize){
                    if(mCameraPicOpenListener!=null){
                        mCameraPicOpenListener.onImageAvailable(reader);
                    }else{
                        Log.i(TAG,"appdemo mCameraPicOpenListener == null");
                    }
                    return;
                }
                if(reader==null){
                    return;
                }
                Image image = reader.acquireLatestImage();
                if(image == null){
                    Log.i(TAG,"appdemo onImageAvailable image==null");
                    return;
                }

                // A JPEG image has a single plane holding the compressed bytes, so plane 0 is the
                // whole file.
                ByteBuffer buffer = image.getPlanes()[0].getBuffer();
                byte[] bytes = new byte[buffer.remaining()];
                buffer.get(bytes);
                image.close();

                if(isPicSize){
                    new FileSaver(bytes).save();
                }else{
                    new FileWaterSaver(bytes).save();
                }
            }
        },mBackgroundHandler);
    }

    /**
     * Starts opening the first listed camera asynchronously. The background thread and ImageReader
     * are set up, characteristics and flash presence are read, and mCameraData gets the landscape
     * stream size before the open is requested. The device arrives in onOpened on the background
     * thread, which sets cameraDevice and OPENED and counts cameraLock; the return value is only
     * the field at return time, so callers wait on the Counter. Only onOpened counts it.
     */
    @SuppressLint("MissingPermission")
    public CameraDevice openCamera2(final Counter cameraLock) throws CameraHardwareException {

        if (mCameraDatas == null || mCameraDatas.size() == 0) {
            mCameraDatas = CameraUtils.getAllCamerasData(isOpenBackFirst,camera2Id);
        }
        SopCastLog.i(TAG,"appdemo openCamera2 id :"+camera2Id);

        CameraData cameraData = mCameraDatas.get(0);
        if (cameraDevice != null && mCameraData == cameraData) {
            return cameraDevice;
        }
        if (cameraDevice != null) {
            releaseCamera2();
        }
        try {
            SopCastLog.i(TAG, "appdemo openCamera2 id :"+cameraData.cameraID);

            startBackgroundThread();
            setupImageReader();

            // 获取指定摄像头的特性
            mCameraCharacteristics = mCameraManager.getCameraCharacteristics(Integer.toString(cameraData.cameraID));
            cameraData.hasLight = mCameraCharacteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
            SopCastLog.i(TAG,"appdemo openCamera2 cameraData.hasLight:"+cameraData.hasLight);


            // Stored for capture(), which puts it in each still request as JPEG_THUMBNAIL_SIZE.
            picThumbSize = new Size(CommonUtils.thumbnailWidth,CommonUtils.thumbnailHeight);
            //获取StreamConfigurationMap,它是管理摄像头支持的所有输出格式以及大小的汇总
            StreamConfigurationMap scmap = mCameraCharacteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            Size[] previewSizes = scmap.getOutputSizes(ImageReader.class);
            for(int i = 0;i<previewSizes.length;i++){
                SopCastLog.i(TAG,"appdemo openCamera2 previewsize:"+previewSizes[i]);
            }
            // Longer side as width: a 720 x 1280 configuration gives 1280 x 720, the size later
            // used for the preview buffer.
            int cameraWidth = Math.max(mConfiguration.height, mConfiguration.width);
            int cameraHeight = Math.min(mConfiguration.height, mConfiguration.width);
            cameraData.cameraWidth = cameraWidth;
            cameraData.cameraHeight = cameraHeight;
            mCameraData = cameraData;

            mCameraManager.openCamera(String.valueOf(cameraData.cameraID), new CameraDevice.StateCallback() {
                @Override
                public void onOpened(CameraDevice camera) {//打开相机成功
                    cameraDevice = camera;
                    mState = State.OPENED;
                    SopCastLog.i(TAG,"appdemo openCamera2 onOpened");

                    cameraLock.count();
                }

                @Override
                public void onDisconnected(CameraDevice camera) {//摄像头断开

                    SopCastLog.e(TAG, "appdemo openCamera2 onDisconnected ");
                    cameraDevice = null;

                }

                @Override
                public void onError(CameraDevice camera, int error) {//打开摄像头出错

                    SopCastLog.e(TAG, "appdemo openCamera2 onError ");
                    cameraDevice = null;

                }
            }, mBackgroundHandler);


        } catch (Exception e) {
            SopCastLog.e(TAG, "appdemo fail to getAllCamerasData connect Camera");
            throw new CameraHardwareException(e);
        }
        return cameraDevice;
    }

    /**
     * Needs the texture, the opened device and characteristics, else logs and returns. Builds the
     * preview request, applies CameraUtils parameters and an fps range, sizes the texture buffer
     * and creates a session over the preview surface and the ImageReader surface; the reader
     * surface must be declared here because capture() targets it later. onConfigured starts the
     * repeating request, sets PREVIEW, starts the recorder and counts cameraLock;
     * onConfigureFailed does not count it.
     */
    public void createCameraCaptureSession(final Counter cameraLock) throws CameraAccessException, CameraNotSupportException {

        Log.i(TAG,"appdemo createCameraCaptureSession");
        if (mTexture == null) {
            Log.i(TAG,"appdemo createCameraCaptureSession mTexture is null");
            return;
        }
        if (cameraDevice == null) {
            Log.i(TAG,"appdemo createCameraCaptureSession cameraDevice is null");
            return;
        }

        if(mCameraCharacteristics == null){
            Log.i(TAG,"appdemo createCameraCaptureSession mCameraCharacteristics is null");
            return;
        }

        mPreviewRequestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);

        //查询支持的fps range
        Range<Integer>[] fpsRanges = mCameraCharacteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES);
        for(int i = 0;i<fpsRanges.length;i++){
            Log.i(TAG,"appdemo createCameraCaptureSession fpsRanges:" + String.valueOf(fpsRanges[i].getLower()) + " *" + String.valueOf(fpsRanges[i].getUpper()));
        }
        //配置session中builder的参数
        CameraUtils.initCamera2Params(mPreviewRequestBuilder, mCameraData, isTouchMode, mConfiguration, infraredLight, flashMode, distortion, antiShake);
        mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE,CameraUtils.adaptPreviewFps(mConfiguration.fps, fpsRanges));

        //配置surfaceTexture的尺寸
        Log.i(TAG,"appdemo createCameraCaptureSession previewSize："+mCameraData.cameraWidth+"*"+mCameraData.cameraHeight);
        // The buffer size is set before the Surface is created so the camera outputs frames at the
        // chosen stream size.
        mTexture.setDefaultBufferSize(mCameraData.cameraWidth, mCameraData.cameraHeight);
        //使用surfacetexture创建输出Surface的对象
        Surface previewSurface = new Surface(mTexture);
        //将输出Surface添加到输出请求中
        mPreviewRequestBuilder.addTarget(previewSurface);

        //配置session中surface的参数
        cameraDevice.createCaptureSession(Arrays.asList(previewSurface, mImageReader.getSurface()), new CameraCaptureSession.StateCallback() {//配置Session中所有输出的surface和对应的状态回调函数
            @Override
            public void onConfigured(CameraCaptureSession session) {//摄相头已经完成配置
                Log.i(TAG,"appdemo createCameraCaptureSession  createCaptureSession onConfigured");
                mCaptureSession = session;
                try {
                    mCaptureSession.setRepeatingRequest(mPreviewRequestBuilder.build(), null, mBackgroundHandler);
                    mState = State.PREVIEW;
                    Log.i(TAG,"CameraHolder createCameraCaptureSession MediaRecordEx camera2 MP4 record startPreView()");
                    startPreView();
                } catch (CameraAccessException e) {
                    Log.i(TAG,"appdemo createCameraCaptureSession  setRepeatingRequest e:"+e.getMessage());
                }

                // Counted even when the repeating request failed, so a waiter is released once the
                // session is configured either way.
                cameraLock.count();
            }

            @Override
            public void onConfigureFailed(CameraCaptureSession session) {//配置失败
                Log.i(TAG,"appdemo createCameraCaptureSession onConfigureFailed");
            }

        }, mBackgroundHandler);

    }

    /**
     * Tears Camera2 down in dependency order: preview state, session, device, reader, then the
     * handler thread their callbacks used. It also forgets the texture and resets the
     * configuration and facing preference, so setSurfaceTexture and setConfiguration are needed
     * again. Does nothing from INIT.
     */
    public synchronized void releaseCamera2() {

        if (mState == State.PREVIEW) {
            stopCamera2Preview();
        }
        if (mState != State.OPENED) return;

        if (mCaptureSession != null) {
            mCaptureSession.close();
            mCaptureSession = null;
        }
        if (cameraDevice != null) {
            cameraDevice.close();
            cameraDevice = null;
        }
        if (mImageReader != null) {
            mImageReader.close();
            mImageReader = null;
        }
        stopBackgroundThread();

        mTexture = null;
        isTouchMode = false;
        isOpenBackFirst = false;
        mConfiguration = CameraConfiguration.createDefault();

        mCameraData = null;
        mState = State.INIT;
    }

    //停止屏幕预览
    public synchronized void stopCamera2Preview() {
        // Only the state and the recorder change; the repeating request keeps running until
        // releaseCamera2 closes the session.
        if (mState != State.PREVIEW) return;

        mState = State.OPENED;
        if(!isChangeCamera){
            releaseRecord();
        }else{
            isChangeCamera = false;
        }
    }

    /**
     * Sends one still request to the ImageReader surface on the current session; the JPEG reaches
     * the reader listener on the background thread. Returns at once before the device has opened.
     */
    private void capture() {

        if (cameraDevice == null) {
            return;
        }
        try {
            final CaptureRequest.Builder captureBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
            captureBuilder.addTarget(mImageReader.getSurface());
            if(picThumbSize!=null){
                captureBuilder.set(CaptureRequest.JPEG_THUMBNAIL_SIZE, picThumbSize);
            }
            mCaptureSession.capture(captureBuilder.build(), null, mBackgroundHandler);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Decodes the Camera2 JPEG, adds the text watermark and saves it by the same destination rules
     * as saveWaterShotPic, reporting through onTakePic; errors are only logged and no failure
     * callback is sent.
     */
    private class FileWaterSaver implements Runnable {
        private byte[] imageBytes;

        public FileWaterSaver(byte[] imageBytes) {
            this.imageBytes = imageBytes;
        }

        public void save() {
            new Thread(this).start();
        }

        @Override
        public void run() {

            try {
                Bitmap sourcePic = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
                Bitmap desPic = BitmapUtil.addTextWatermark(ContextUtil.get().getApplicationContext(),sourcePic,null,null);

                FileEntity cameraEntity = null;
                if(mCameraPicOpenListener != null){
                    cameraEntity = mCameraPicOpenListener.getFilename();
                }
                if(cameraEntity == null){
                    Log.i("appdemo", "CameraHolder FileWaterSaver isForceDoc cameraEntity==null");
                    if(CommonUtils.checkTFCardEnable()){
                        DocumentFile documentFile = BitmapUtil.saveBitmapToDocDir(desPic);
                        if(mCameraPicOpenListener != null && documentFile !=null){
                            mCameraPicOpenListener.onTakePic(documentFile.getUri().getPath(),
                                    documentFile.getName(), FileUtil.getDateTimeString(),documentFile);
                        }
                    }else{
                        Log.i("appdemo", "CameraHolder FileWaterSaver isForceDoc:"+isForceDoc);
                        if(isForceDoc){

                            DocumentFile documentFile = BitmapUtil.saveBitmapToDocDir(desPic);
                            if(mCameraPicOpenListener != null && documentFile !=null){
                                mCameraPicOpenListener.onTakePic(documentFile.getUri().getPath(),
                                        documentFile.getName(), FileUtil.getDateTimeString(),documentFile);
                            }
                        }else{

                            File file = BitmapUtil.saveBitmapToDir(desPic);
                            if(mCameraPicOpenListener != null && file !=null){
                                mCameraPicOpenListener.onTakePic(file.getAbsolutePath(),
                                        file.getName(), FileUtil.getDateTimeString(),file);
                            }

                        }
                    }


                }else{
                    if(cameraEntity.customFile != null){

                        Log.i("appdemo", "CameraHolder FileWaterSaver cameraEntity.customFile!=null");
                        File file = BitmapUtil.saveBitmapToDir(cameraEntity.customFile,desPic);
                        if(mCameraPicOpenListener != null && file !=null){
                            mCameraPicOpenListener.onTakePic(file.getAbsolutePath(),
                                    file.getName(), FileUtil.getDateTimeString(),file);
                        }
                    }else if(cameraEntity.customDocFile != null){

                        Log.i("appdemo", "CameraHolder FileWaterSaver cameraEntity.customDocFile!=null");
                        DocumentFile documentFile = BitmapUtil.saveBitmapToDocDir(cameraEntity.customDocFile,desPic);
                        if(mCameraPicOpenListener != null && documentFile !=null){
                            mCameraPicOpenListener.onTakePic(documentFile.getUri().getPath(),
                                    documentFile.getName(), FileUtil.getDateTimeString(),documentFile);
                        }
                    }
                }

            }catch (Exception e){
                Log.i("appdemo", "CameraHolder FileWaterSaver Exception:"+e.getMessage());
            }
        }
    }

    /* 相机2.0使用 end */
}
