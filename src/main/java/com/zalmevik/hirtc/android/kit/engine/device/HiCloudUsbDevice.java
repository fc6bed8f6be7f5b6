package com.zalmevik.hirtc.android.kit.engine.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import androidx.annotation.NonNull;

import com.zalmevik.hirtc.android.kit.HiCloudLog;
import com.zalmevik.hirtc.android.kit.SharedRuntime;
import com.zalmevik.hirtc.android.kit.engine.HiCloudRTCBase;

/**
 * Reports USB cameras and microphones/speakers as they are plugged in or out. A device counts as
 * a camera when it has a video interface, as a microphone when an audio interface streams in and
 * as a speaker when one streams out; other devices are not reported.
 */
public class HiCloudUsbDevice {
    private static final String TAG = "HiCloudUsbDevice";

    public interface UsbChangedCallback {
        void onUsbChanged(int devicesId, boolean plugIn, HiCloudRTCBase.DeviceType deviceType);
    }

    @NonNull
    private final UsbChangedCallback callback;
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
            if (device != null) {
                report(device, UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(intent.getAction()));
            }
        }
    };

    public HiCloudUsbDevice(@NonNull UsbChangedCallback callback) {
        this.callback = callback;
        IntentFilter filter = new IntentFilter();
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        SharedRuntime.sharedInstance().registerReceiver(receiver, filter);
    }

    /**
     * Reports every media device attached right now as plugged in.
     */
    public void getUsbMediaDevice() {
        UsbManager usbManager = (UsbManager) SharedRuntime.sharedInstance().getSystemService(Context.USB_SERVICE);
        if (usbManager == null) {
            return;
        }
        for (UsbDevice device : usbManager.getDeviceList().values()) {
            report(device, true);
        }
    }

    public void dispose() {
        SharedRuntime.sharedInstance().unregisterReceiver(receiver);
    }

    private void report(@NonNull UsbDevice device, boolean plugIn) {
        HiCloudRTCBase.DeviceType type = getDeviceType(device);
        HiCloudLog.d(TAG, "usb device " + device.getDeviceName() + " plugIn:" + plugIn + " type:" + type);
        if (type != HiCloudRTCBase.DeviceType.Unknown) {
            callback.onUsbChanged(device.getDeviceId(), plugIn, type);
        }
    }

    static HiCloudRTCBase.DeviceType getDeviceType(@NonNull UsbDevice device) {
        boolean camera = false;
        boolean mic = false;
        boolean speaker = false;
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            UsbInterface usbInterface = device.getInterface(i);
            if (usbInterface.getInterfaceClass() == UsbConstants.USB_CLASS_VIDEO) {
                camera = true;
            } else if (usbInterface.getInterfaceClass() == UsbConstants.USB_CLASS_AUDIO) {
                for (int e = 0; e < usbInterface.getEndpointCount(); e++) {
                    UsbEndpoint endpoint = usbInterface.getEndpoint(e);
                    if (endpoint.getType() != UsbConstants.USB_ENDPOINT_XFER_ISOC) {
                        continue;
                    }
                    if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) {
                        mic = true;
                    } else {
                        speaker = true;
                    }
                }
            }
        }
        if (camera) {
            return mic ? HiCloudRTCBase.DeviceType.CameraMic : HiCloudRTCBase.DeviceType.Camera;
        }
        if (mic) {
            return speaker ? HiCloudRTCBase.DeviceType.SpeakerMic : HiCloudRTCBase.DeviceType.Mic;
        }
        return speaker ? HiCloudRTCBase.DeviceType.Speaker : HiCloudRTCBase.DeviceType.Unknown;
    }
}
