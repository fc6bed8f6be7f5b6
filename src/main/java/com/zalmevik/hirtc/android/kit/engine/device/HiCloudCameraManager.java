/*
 * Owns the main and sub video capturers and switches each between camera, custom-frame,
 * media-file, external and screen sources. Cameras are listed through a swappable
 * CameraEnumerator, which starts as Camera1Enumerator. The constructor registers this object with
 * the shared HiCloudConfiguration for ten keys. onCheck accepts or rejects a proposed value for
 * each key. onChanged then applies the value by replacing the enumerator, changing its texture
 * mode, or forwarding the value to the main capturer when that capturer is a CameraCapturer. Every
 * enumerator access in the shown methods happens under enumeratorLock, while the current camera
 * index uses the object monitor.
 */
package com.zalmevik.hirtc.android.kit.engine.device;

import android.media.projection.MediaProjection;
import android.os.Build;

import androidx.annotation.NonNull;

import com.zalmevik.configuration.ChangeCallback;
import com.zalmevik.configuration.HiCloudConfiguration;
import com.zalmevik.hirtc.android.kit.CustomVideoCapture;
import com.zalmevik.hirtc.android.kit.ExternalCameraCapture;
import com.zalmevik.hirtc.android.kit.HiCloudCapture;
import com.zalmevik.hirtc.android.kit.HiCloudLog;
import com.zalmevik.hirtc.android.kit.MediaFileCapture;
import com.zalmevik.hirtc.android.kit.VideoSpatialParameter;
import com.zalmevik.hirtc.android.kit.engine.HiCloudRTCBase;
import com.zalmevik.hirtc.android.kit.engine.camera.Camera1Capturer;
import com.zalmevik.hirtc.android.kit.engine.camera.Camera1Enumerator;
import com.zalmevik.hirtc.android.kit.engine.camera.Camera2Capturer;
import com.zalmevik.hirtc.android.kit.engine.camera.Camera2Enumerator;
import com.zalmevik.hirtc.android.kit.engine.camera.CameraCapturer;
import com.zalmevik.hirtc.android.kit.engine.camera.CameraEnumerator;
import com.zalmevik.hirtc.android.kit.engine.camera.CameraEventsHandler;
import com.zalmevik.hirtc.android.kit.utils.HiCloudScreenCapture;

import java.util.Arrays;

import org.json.JSONObject;

public class HiCloudCameraManager implements HiCloudRTCBase.IDeviceCollection, ChangeCallback {
    private final String TAG = "HiCloudCameraManager";
    /**
     * This handler is passed to each capturer that createCameraCapturer obtains from the
     * enumerator.
     */
    private final CameraEventsHandler cameraEventsHandler;
    /**
     * Both capturer fields stay null until an enable method or addSubScreenCapture sets them, and
     * releaseCapture sets them back to null.
     */
    private HiCloudCapture mainCapturer = null;
    private HiCloudCapture subCapturer = null;
    private final Object enumeratorLock = new Object();
    /**
     * Starts at 0 and is changed only by switchCamera after a range check; enableDefaultMainStream
     * opens the camera at this index.
     */
    private int currentCameraId;
    /**
     * 初始化为 camera1
     */
    private CameraEnumerator enumerator = new Camera1Enumerator();

    public HiCloudCameraManager(CameraEventsHandler handler) {
        cameraEventsHandler = handler;
        watchSetting();
    }

    /**
     * Registers this object for every key that onCheck and onChanged handle; v_camera2 and v_cbb
     * have no case in onCheck, so any value for them passes the check.
     */
    private void watchSetting() {
        HiCloudConfiguration cfg = HiCloudConfiguration.sharedInstance();
        cfg.addConfigurationCallback("v_camera2", this);
        cfg.addConfigurationCallback("v_cbb", this);
        cfg.addConfigurationCallback("v_ccp", this);
        cfg.addConfigurationCallback("v_scp", this);
        cfg.addConfigurationCallback("v_rs", this);
        cfg.addConfigurationCallback("v_ccep", this);
        cfg.addConfigurationCallback("v_ccer", this);
        cfg.addConfigurationCallback("v_caf", this);
        cfg.addConfigurationCallback("v_zoom", this);
        cfg.addConfigurationCallback("v_cfl", this);
    }

    public synchronized int getCurrentCameraId() {
        return currentCameraId;
    }

    private synchronized void setCurrentCameraId(int id) {
        this.currentCameraId = id;
    }

    /**
     * Returns the index of the first front-facing camera, or 0 if there are cameras but none faces
     * front, or -1 if the name list is null or empty. For example, [back, front] gives 1, [back]
     * gives 0 and [] gives -1.
     */
    public int getDefaultCameraIndex() {
        int ret = -1;
        synchronized (enumeratorLock) {
            String[] deviceNames = enumerator.getDeviceNames();
            if (deviceNames != null) {
                if (deviceNames.length > 0) {
                    ret = 0;
                }
                for (int i = 0; i < deviceNames.length; ++i) {
                    String deviceName = deviceNames[i];
                    if (enumerator.isFrontFacing(deviceName)) {
                        ret = i;
                        break;
                    }
                }
            }

        }
        return ret;
    }

    /**
     * The result may be null if nothing has been enabled for that slot.
     */
    public HiCloudCapture getCapture(boolean main) {
        return main ? mainCapturer : subCapturer;
    }

    public void addSubScreenCapture(@NonNull HiCloudMediaProjectionManager mgr) {
        // subCapturer is replaced only on API 21 or later and only once a projection has been
        // granted; otherwise the existing sub capturer is kept and a warning is logged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            HiCloudLog.d(TAG, "createSubCapture:" + mgr.getMediaProjection());
            if (mgr.getMediaProjection() != null) {
                subCapturer = new HiCloudScreenCapture(mgr.getMediaProjection(), new MediaProjection.Callback() {
                    @Override
                    public void onStop() {
                        HiCloudLog.d(TAG, "screen capture stopped");
                    }
                }, mgr.getDisplayFlag());
            } else {
                HiCloudLog.w(TAG, "createSubCapture without authorization for screen capture");
            }
        } else {
            HiCloudLog.w(TAG, "SDK version too old to support screen capture:" + Build.VERSION.SDK_INT);
        }
    }

    /**
     * Does nothing if a CustomVideoCapture is already the main capturer; otherwise it replaces
     * whatever main capturer was set. The constructor flag is false for main and true for sub, as
     * with ExternalCameraCapture.
     */
    public void enableCustomizedMainStream() {
        if (!(mainCapturer instanceof CustomVideoCapture)) {
            mainCapturer = new CustomVideoCapture(false);
            HiCloudLog.d(TAG, "enableCustomizedMainStream: " + mainCapturer);
        } else {
            HiCloudLog.w(TAG, "enableCustomizedMainStream already customized capture");
        }
    }

    /**
     * The type check keeps an existing camera capturer, so the call can be repeated. A new
     * capturer is given the current v_ccep, v_ccer and v_caf settings from configuration, because
     * onChanged applies only later changes; v_zoom and v_cfl are not read again here.
     */
    public void enableDefaultMainStream() {
        if (!(mainCapturer instanceof CameraCapturer)) {
            int cameraIndex = getCurrentCameraId();
            // The index is not range-checked here; getCameraName turns an out-of-range index into
            // an empty name.
            mainCapturer = createCameraCapturer(cameraIndex);
            // 从设置中读取参数
            HiCloudConfiguration cfg = HiCloudConfiguration.sharedInstance();
            String extraParam = cfg.getStringParameter("v_ccep");
            setCameraExtraParameters(extraParam);
            String extraRotation = cfg.getStringParameter("v_ccer");
            setCameraExtraRotation(extraRotation);
            boolean autoFocus = cfg.getBooleanParameter("v_caf");
            setCameraAutoFocus(autoFocus);
            HiCloudLog.d(TAG, "enableDefaultMainStream:" + cameraIndex + ",mainCapturer:" + mainCapturer);
        } else {
            HiCloudLog.w(TAG, "enableDefaultMainStream already camera capture");
        }
    }

    /**
     * Unlike the custom and default variants, this always replaces the main capturer, even when a
     * MediaFileCapture is already set.
     */
    public void enableFileMainStream(String absolutePath, boolean dump) {
        HiCloudLog.d(TAG, "enableFileMainStream:" + absolutePath);
        mainCapturer = new MediaFileCapture(absolutePath, dump);
    }

    public void enableExternalCapture(boolean main, HiCloudRTCBase.ExternalCameraHandler handler) {
        HiCloudLog.d(TAG, "enableExternalCapture:" + main + ",callback:" + handler);
        if (main) {
            mainCapturer = new ExternalCameraCapture(false, handler);
        } else {
            subCapturer = new ExternalCameraCapture(true, handler);
        }
    }

    public void enableCustomizedSubStream() {
        if (!(subCapturer instanceof CustomVideoCapture)) {
            subCapturer = new CustomVideoCapture(true);
            HiCloudLog.d(TAG, "enableCustomizedSubStream: " + subCapturer);
        } else {
            HiCloudLog.w(TAG, "enableCustomizedSubStream already customized capture");
        }
    }

    /**
     * Only the reference is dropped; this method does not stop or close the capturer.
     */
    public void releaseCapture(boolean main) {
        if (main) {
            mainCapturer = null;
        } else {
            subCapturer = null;
        }
    }

    /**
     * An out-of-range index is ignored without logging. An in-range index is stored even when the
     * main capturer is not a camera, so a later enableDefaultMainStream opens that camera.
     */
    public void switchCamera(int index) {
        if (index >= 0 && index < getCount()) {
            setCurrentCameraId(index);
            if (mainCapturer instanceof CameraCapturer) {
                ((CameraCapturer) mainCapturer).switchCamera(index, null);
            } else {
                HiCloudLog.w(TAG, "do not support switch camera in customized mode");
            }
        }
    }

    /**
     * The frame goes only to a CustomVideoCapture in the chosen slot. For example, with main=true
     * and a camera as main capturer, the frame is not queued and the warning is logged.
     */
    public void sendCustomVideoData(HiCloudRTCBase.VideoFrame frame, boolean main) {
        boolean consumed = false;
        if (main) {
            if (mainCapturer instanceof CustomVideoCapture) {
                ((CustomVideoCapture) mainCapturer).putPacket(frame);
                consumed = true;
            }
        }
        if (!main) {
            if (subCapturer instanceof CustomVideoCapture) {
                ((CustomVideoCapture) subCapturer).putPacket(frame);
                consumed = true;
            }
        }
        if (!consumed) {
            HiCloudLog.w(TAG, "no real customer capture");
        }
    }

    /**
     * Holding enumeratorLock makes the name lookup and the capturer creation use the same
     * enumerator, even if onChanged swaps it from another thread.
     */
    private CameraCapturer createCameraCapturer(int index) {
        CameraCapturer ret;
        synchronized (enumeratorLock) {
            final String cameraName = getCameraName(index);
            ret = enumerator.createCapturer(cameraName, cameraEventsHandler);
        }
        return ret;
    }

    /**
     * Callers must hold enumeratorLock, since this method reads the enumerator directly. It
     * returns an empty name for a null list or an out-of-range index; for example, index 2 with
     * two cameras gives an empty name.
     */
    private String getCameraName(int index) {
        final String[] deviceNames = enumerator.getDeviceNames();
        String name = "";
        HiCloudLog.d(TAG, "camera deviceNames:" + (deviceNames != null ? Arrays.toString(deviceNames) : "no deviceNames"));

        if (deviceNames != null && index >= 0 && index < deviceNames.length) {
            name = deviceNames[index];
            HiCloudLog.d(TAG, "Creating camera capturer:" + index);

        }
        HiCloudLog.d(TAG, "deviceName:" + name);

        return name;
    }

    /**
     * The main capturer is cleared only when its camera API matches: true clears a
     * Camera1Capturer, false clears a Camera2Capturer, and custom, file and external capturers are
     * kept.
     */
    private void releaseCameraCapture(boolean camera1) {
        HiCloudLog.d(TAG, "releaseCameraCapture api1:" + camera1 + ",mainCapturer:" + mainCapturer);
        if ((camera1 && (mainCapturer instanceof Camera1Capturer) ||
                (!camera1 && (mainCapturer instanceof Camera2Capturer)))) {
            releaseCapture(true);
        }
    }

    /**
     * This setter and the four below do nothing unless the main capturer is a CameraCapturer, so
     * setting changes made in custom, file or external mode are not applied to those capturers.
     */
    private void setCameraExtraParameters(String parameters) {
        if (mainCapturer instanceof CameraCapturer) {
            ((CameraCapturer) mainCapturer).setExtraParameters(parameters);
        }
    }

    private void setCameraExtraRotation(String extraRotation) {
        if (mainCapturer instanceof CameraCapturer) {
            ((CameraCapturer) mainCapturer).setExtraRotation(extraRotation);
        }
    }

    private void setCameraAutoFocus(boolean autoFocus) {
        if (mainCapturer instanceof CameraCapturer) {
            ((CameraCapturer) mainCapturer).setAutoFocus(autoFocus);
        }
    }

    private void setCameraZoom(float zoom) {
        if (mainCapturer instanceof CameraCapturer) {
            ((CameraCapturer) mainCapturer).setZoom(zoom);
        }
    }

    private void setFlashLight(boolean flashLight) {
        HiCloudLog.d(TAG, "setFlashLight enable: " + flashLight);
        if (mainCapturer instanceof CameraCapturer) {
            ((CameraCapturer) mainCapturer).setFlashLight(flashLight);
        }
    }

    @Override
    public int getCount() {
        // Returns 0 when the enumerator or its name list is null.
        int count = 0;
        synchronized (enumeratorLock) {

            if (enumerator != null) {
                String[] deviceNames = enumerator.getDeviceNames();
                if (deviceNames != null) {
                    count = deviceNames.length;
                }
            }
        }
        return count;
    }

    @Override
    public String getDeviceName(int index) {
        // Returns an empty name for a negative index, an index past the end, or a null list.
        String deviceName = "";
        synchronized (enumeratorLock) {
            if (enumerator != null && index >= 0) {
                String[] deviceNames = enumerator.getDeviceNames();
                if (deviceNames != null && deviceNames.length > index) {
                    deviceName = deviceNames[index];
                }
            }
        }
        return deviceName;
    }

    @Override
    public String getDeviceID(int index) {
        // The ID is the index in decimal, so 2 gives "2"; it is not checked against getCount.
        return String.valueOf(index);
    }

    @Override
    public boolean isFront(int index) {
        boolean ret = false;
        // getCount and getDeviceName take enumeratorLock themselves, and Java monitors are
        // reentrant, so the nested locking does not block. The range check and the name lookup
        // hold the lock separately, so a swap of enumerator in between can leave an empty name.
        if (index >= 0 && index < getCount()) {
            synchronized (enumeratorLock) {
                ret = enumerator.isFrontFacing(getDeviceName(index));
            }
        } else {
            HiCloudLog.w(TAG, "isFront wrong camera index:" + index);
        }
        HiCloudLog.d(TAG, "isFront:" + ret);
        return ret;
    }

    @Override
    public boolean onCheck(String key, Object val) {
        // A false result rejects the value. Keys without a case, including v_camera2 and v_cbb,
        // are always accepted.
        boolean ret = true;
        switch (key) {
            case "v_ccp":
                // A non-String value makes the cast throw ClassCastException instead of returning
                // false.
                VideoSpatialParameter parameter = HiCloudConfiguration.parseCaptureParameter((String) val);
                // Width, height and fps must all be positive; for example, 640x0 or an fps of 0 is
                // rejected.
                if (parameter == null || parameter.width <= 0 || parameter.height <= 0 || parameter.fps <= 0) {
                    ret = false;
                }
                break;
            case "v_scp":
                VideoSpatialParameter screenParameter = HiCloudConfiguration.parseCaptureParameter((String) val);
                // For v_scp, the value only has to parse; unlike v_ccp, zero or negative sizes are
                // accepted.
                if (screenParameter == null) {
                    ret = false;
                }
                break;
            case "v_rs":
                // The cast unboxes an Integer. A null value throws NullPointerException and other
                // types throw ClassCastException, so only the values 0, 1 and 2 return true.
                int strategy = (int) val;
                if (strategy != 0 && strategy != 1 && strategy != 2) {
                    ret = false;
                }
                break;
            case "v_ccep":
            case "v_ccer":
                // A null value is accepted. A non-null value must parse as JSON object text: "{}"
                // passes, while "[1]" or a non-String value throws inside the try and is rejected.
                if (val != null) {
                    try {
                        new JSONObject((String) val);
                    } catch (Exception e) {
                        ret = false;
                    }
                }
                break;
            case "v_caf":
            case "v_cfl":
                // Only a Boolean is accepted, so a null value is rejected.
                if (!(val instanceof Boolean)) {
                    ret = false;
                }

                break;
            case "v_zoom":
                // Only a Float from 0 to 1, ends included, is accepted; a Double such as 0.5 fails
                // the instanceof test.
                if (!(val instanceof Float)) {
                    ret = false;
                } else if ((Float) val < 0 || (Float) val > 1) {
                    ret = false;
                }
                break;
            default:
                break;
        }
        return ret;
    }

    @Override
    public void onChanged(String key, Object lastValue, Object currentValue) {
        // The casts below assume the types that onCheck accepts. For v_caf, v_zoom and v_cfl a
        // null value throws NullPointerException when it is unboxed.
        HiCloudLog.d(TAG, "onChanged:" + key + " " + lastValue + "->" + currentValue);

        switch (key) {
            case "v_camera2":
                // v_camera2 has no onCheck case, so a null or non-Boolean value throws at this
                // cast.
                boolean camera2 = (boolean) currentValue;
                boolean support = Camera2Enumerator.isSupported();
                synchronized (enumeratorLock) {
                    // Camera2 is used only when it is both requested and supported; otherwise
                    // Camera1 is used. The enumerator is replaced only when its type changes, so
                    // sending the same value again does nothing.
                    if (camera2 && support) {
                        if (!(enumerator instanceof Camera2Enumerator)) {
                            enumerator = new Camera2Enumerator();
                            // Whether main was a camera is recorded before the release, because
                            // releaseCameraCapture sets mainCapturer to null. Only a camera
                            // capturer of the old API is rebuilt; custom, file and external
                            // capturers are left as they are. The rebuild runs while
                            // enumeratorLock is held, and createCameraCapturer enters the lock
                            // again, which reentrancy allows.
                            boolean wasCamera1 = mainCapturer instanceof Camera1Capturer;
                            releaseCameraCapture(true);
                            if (wasCamera1) {
                                enableDefaultMainStream();
                            }
                        }
                    } else {
                        if (!(enumerator instanceof Camera1Enumerator)) {
                            enumerator = new Camera1Enumerator();
                            boolean wasCamera2 = mainCapturer instanceof Camera2Capturer;
                            releaseCameraCapture(false);
                            if (wasCamera2) {
                                enableDefaultMainStream();
                            }
                        }
                    }
                }
                break;
            case "v_cbb":
                synchronized (enumeratorLock) {
                    // The texture mode goes only to the enumerator; existing capturers are not
                    // recreated here.
                    enumerator.setTextureMode((Boolean) currentValue);
                }
                break;
            case "v_ccep":
                // 设置额外参数
                if (currentValue == null) {
                    setCameraExtraParameters(null);
                } else if (currentValue instanceof String) {
                    setCameraExtraParameters((String) currentValue);
                }
                break;
            case "v_ccer":
                // 设置旋转
                if (currentValue instanceof String) {
                    setCameraExtraRotation((String) currentValue);
                }
                break;
            case "v_caf":
                // 设置自动对焦
                setCameraAutoFocus((Boolean) currentValue);
                break;
            case "v_zoom":
                // 设置缩放
                setCameraZoom((Float) currentValue);
                break;
            case "v_cfl":
                // 设置闪光灯
                setFlashLight((Boolean) currentValue);
                break;

            default:
                break;
        }
    }
}
