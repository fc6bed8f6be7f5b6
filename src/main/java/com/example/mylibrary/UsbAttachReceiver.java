/*
 * Reacts to USB broadcasts for UsbManagerUtils. A granted permission broadcast opens a connection
 * to the device carried in the intent, and a device-attach broadcast reruns USB setup through
 * initUsb.
 */
package com.example.mylibrary;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

final class UsbAttachReceiver extends BroadcastReceiver {

    private UsbManagerUtils utils;

    UsbAttachReceiver(UsbManagerUtils managerUtils) {
        utils = managerUtils;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        UsbDevice device;

        switch (intent.getAction()) {
            case "com.jagonzn.jganzhiyun.security_activity.USB_PERMISSION":
                synchronized (this) {
                    device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                    // A missing or false grant extra leaves the device unopened, with no callback.
                    if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                        utils.openDeviceConnection(device);
                    }
                }
                break;
            case UsbManager.ACTION_USB_DEVICE_ATTACHED:
                utils.initUsb();
                break;
        }
    }
}
