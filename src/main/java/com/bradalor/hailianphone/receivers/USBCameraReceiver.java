/*
 * Tracks when a USB camera is plugged in or removed, judged by the device's product name. A name
 * that contains any of a fixed list of substrings, ignoring case, counts as a camera. Because
 * "usb" is in the list, a name such as "USB2.0 HD UVC WebCam" matches. On attach the device is
 * stored in GlobalVariable and in preferences, and permission is requested if not already held; on
 * detach both are cleared. A null device is ignored. On attach a null or non-matching name shows a
 * toast, while on detach it does nothing.
 */
package com.bradalor.hailianphone.receivers;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.widget.Toast;

import com.bradalor.hailianphone.common.GlobalVariable;
import com.bradalor.hailianphone.util.Logger;
import com.serenegiant.utils.CommonUtils;

public class USBCameraReceiver extends BroadcastReceiver {

	private final String TAG = "USBCameraReceiver";

	/**
	 * The user's permission answer arrives as a broadcast with this action, limited to this
	 * package.
	 */
	private static final String ACTION_USB_PERMISSION = "com.clover.USB_PERMISSION";
	
	@Override
	public void onReceive(Context context, Intent intent) {

		String action = intent.getAction();
		if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
			UsbDevice usbDevice = intent
					.getParcelableExtra(UsbManager.EXTRA_DEVICE);
			Logger.i(TAG, "USBCameraReceiver ATTACHED");
			if (usbDevice != null) {
				Logger.i(TAG, "USBCameraReceiver ATTACHED:" + usbDevice.toString());
				String name = usbDevice.getProductName();
				if (name != null) {
					if (name.toLowerCase().contains("SunplusIT".toLowerCase())
							|| name.toLowerCase().contains("Camera".toLowerCase())
							|| name.toLowerCase().contains("Webcam".toLowerCase())
							|| name.toLowerCase().contains("USB".toLowerCase())
							|| name.toLowerCase().contains("Microsoft LifeChat LX-3000".toLowerCase())) {
						Toast.makeText(context, "已经接入:" + name, Toast.LENGTH_SHORT)
								.show();

						// The flag, stored device and preference values are set before the
						// permission check, so the camera is recorded as attached even if the user
						// refuses permission.
						GlobalVariable.USBCAMPLUG = true;

						GlobalVariable.device = usbDevice;
						CommonUtils.setUSBDevicePlug(context, true);
						CommonUtils.setUSBDeviceNumber(context, usbDevice);

						UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
						// A device that already has permission needs no request dialog.
						if (!usbManager.hasPermission(GlobalVariable.device)) {
							requestUVCPermission(usbManager, context);
						}
					} else {
						Toast.makeText(context, "不支持此设备:" + name,
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(context, "获取不到设备信息",
							Toast.LENGTH_SHORT).show();
				}
			}
		} else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
			UsbDevice usbDevice = intent
					.getParcelableExtra(UsbManager.EXTRA_DEVICE);
			Logger.i(TAG, "USBCameraReceiver DETACHED");
			if (usbDevice != null) {
				Logger.i(TAG, "USBCameraReceiverDETACHED:" + usbDevice.toString());
				String name = usbDevice.getProductName();
				if (name != null) {
					// Detach matching is the same as attach. Other names leave the stored device
					// in place.
					if (name.toLowerCase().contains("SunplusIT".toLowerCase())
							|| name.toLowerCase().contains("Camera".toLowerCase())
							|| name.toLowerCase().contains("Webcam".toLowerCase())
							|| name.toLowerCase().contains("USB".toLowerCase())
							|| name.toLowerCase().contains("Microsoft LifeChat LX-3000".toLowerCase())) {
						GlobalVariable.USBCAMPLUG = false;

						GlobalVariable.device = null;
						CommonUtils.setUSBDevicePlug(context, false);
						CommonUtils.setUSBDeviceNumber(context, null);

						Toast.makeText(context, "已经移除外置摄像头", Toast.LENGTH_SHORT)
								.show();
					}
				}

			}
		}

	}

	/**
	 * The user's answer comes back as an ACTION_USB_PERMISSION broadcast through this
	 * PendingIntent, with request code 0; it is mutable because the system adds the
	 * device and the answer to it.
	 */
	private void requestUVCPermission(UsbManager usbManager, Context context) {

		int flags = PendingIntent.FLAG_MUTABLE;

		// PendingIntent.getBroadcast returns the existing PendingIntent when one matches the same
		// action and request code, rather than creating another.
		PendingIntent permissionIntent = PendingIntent.getBroadcast(context, 0, new Intent(ACTION_USB_PERMISSION).setPackage(context.getPackageName()), flags);

		usbManager.requestPermission(GlobalVariable.device, permissionIntent);


	}
	
}
