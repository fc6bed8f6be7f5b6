/*
 * Stand-in for the USB camera helper of the UVCCamera library (not served). A USB camera is a
 * device and its UVC driver is native: neither is rebuilt. The helper watches USB devices
 * through android.hardware.usb (attach, detach, permission) and tells its listener; a camera it
 * is allowed to use can't be opened here, so it reports a failed connect, the camera stays
 * closed, and preview, recording, pictures and RTMP push do nothing.
 */
package com.jiangdg.usbcamera;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.serenegiant.usb.common.AbstractUVCCameraHandler;
import com.serenegiant.usb.widget.CameraViewInterface;

import java.util.ArrayList;
import java.util.List;

public class UVCCameraHelper {
    private static final String ACTION_USB_PERMISSION = "com.jiangdg.usbcamera.USB_PERMISSION";
    private static UVCCameraHelper instance;

    private Context context;
    private OnMyDevConnectListener listener;
    private boolean registered;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
            if (listener == null || device == null || !isCamera(device)) {
                return;
            }
            String action = intent.getAction();
            if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
                listener.onAttachDev(device);
            } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                listener.onDettachDev(device);
            } else if (ACTION_USB_PERMISSION.equals(action)) {
                if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                    // No UVC driver here: the camera can't be opened.
                    listener.onConnectDev(device, false);
                } else {
                    listener.onCancelDev(device);
                }
            }
        }
    };

    public static synchronized UVCCameraHelper getInstance() {
        if (instance == null) {
            instance = new UVCCameraHelper();
        }
        return instance;
    }

    /** Frame format and size would configure the camera, which can't be opened here. */
    public void setDefaultFrameFormat(int format) {
    }

    public void setImageWidth(int width) {
    }

    public void setImageHeight(int height) {
    }

    /** activity may be null: the helper then uses the camera view's context. */
    public void initUSBMonitor(Activity activity, CameraViewInterface cameraView, OnMyDevConnectListener listener) {
        Context c = activity;
        if (c == null && cameraView instanceof android.view.View) {
            c = ((android.view.View) cameraView).getContext();
        }
        this.context = c == null ? null : c.getApplicationContext();
        this.listener = listener;
    }

    public void initRtmp(OnRtmpConnectListener listener) {
    }

    public void setOnPreviewFrameListener(AbstractUVCCameraHandler.OnPreViewResultListener listener) {
    }

    /** Starts watching USB devices; a camera already attached is reported at once. */
    public void registerUSB() {
        if (context == null || registered) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        filter.addAction(ACTION_USB_PERMISSION);
        context.registerReceiver(receiver, filter);
        registered = true;
        List<UsbDevice> cameras = cameras();
        if (!cameras.isEmpty() && listener != null) {
            listener.onAttachDev(cameras.get(0));
        }
    }

    public void unregisterUSB() {
        if (registered) {
            context.unregisterReceiver(receiver);
            registered = false;
        }
    }

    public int getUsbDeviceCount() {
        return cameras().size();
    }

    /** Asks the user to let the app use the index-th attached camera; the answer comes to the listener. */
    public void requestPermission(int index) {
        List<UsbDevice> cameras = cameras();
        if (index < 0 || index >= cameras.size()) {
            return;
        }
        UsbDevice device = cameras.get(index);
        UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        if (manager.hasPermission(device)) {
            listener.onConnectDev(device, false);
            return;
        }
        Intent answer = new Intent(ACTION_USB_PERMISSION).setPackage(context.getPackageName());
        manager.requestPermission(device, PendingIntent.getBroadcast(context, 0, answer,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE));
    }

    public boolean isCameraOpened() {
        return false;
    }

    public void startPreview(CameraViewInterface cameraView) {
    }

    public void stopPreview() {
    }

    public void closeCamera() {
    }

    public void startCustomRecord(boolean withAudio) {
    }

    public void stopCustomRecord() {
    }

    public void startRtmp(String url) {
    }

    public void stopRtmp() {
    }

    public void startTakePic(String picPath) {
    }

    public void previewData(byte[] nv21Yuv) {
    }

    public void release() {
        unregisterUSB();
        listener = null;
    }

    private List<UsbDevice> cameras() {
        List<UsbDevice> cameras = new ArrayList<>();
        if (context == null) {
            return cameras;
        }
        UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        if (manager == null) {
            return cameras;
        }
        for (UsbDevice device : manager.getDeviceList().values()) {
            if (isCamera(device)) {
                cameras.add(device);
            }
        }
        return cameras;
    }

    /** A device with a video-class interface (or of video class itself). */
    private static boolean isCamera(UsbDevice device) {
        if (device.getDeviceClass() == UsbConstants.USB_CLASS_VIDEO) {
            return true;
        }
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            if (device.getInterface(i).getInterfaceClass() == UsbConstants.USB_CLASS_VIDEO) {
                return true;
            }
        }
        return false;
    }

    public interface OnMyDevConnectListener {
        void onAttachDev(UsbDevice device);

        void onDettachDev(UsbDevice device);

        void onConnectDev(UsbDevice device, boolean isConnected);

        void onDisConnectDev(UsbDevice device);

        void onCancelDev(UsbDevice device);
    }

    public interface OnRtmpConnectListener {
        void OnRtmpConnectSuccCallback();

        void OnRtmpConnectFailCallback(String cause);
    }
}
