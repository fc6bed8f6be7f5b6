/*
 * Static helpers keep small pieces of app state and check free storage. Record duration lives in
 * the default shared preferences. The USB plug flag lives in a separate multi-process preferences
 * file. The last USB device is saved by marshalling it through a Parcel into a private app file,
 * and read back by unmarshalling that file. The read returns null when the file is absent or
 * reading fails. A storage check compares free external space with 512 MiB, and a broadcast helper
 * announces low storage.
 */
package com.serenegiant.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.usb.UsbDevice;
import android.os.Build;
import android.os.Environment;
import android.os.Parcel;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class CommonUtils {
    public static final String SP_SNAPSHOT_RESOLUTION = "sp_snapshot_resolution";
    public static final String VALUE_USB_DEVICE_EXIST = "value_usb_device_exist";
    public static final String VALUE_USB_DEVICE_NUM = "usb_device.txt";
    private static String recordDuration = "record_duration_min";

    public static int getRecordDuration(){
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(ContextUtil.get());
        // Returns 10 when no duration has been saved yet.
        return sharedPreferences.getInt(recordDuration, 10);
    }

    public static void setRecordDuration(int duration){
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(ContextUtil.get());
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(recordDuration, duration);
        // commit writes synchronously, so the value is stored before this method returns.
        editor.commit();
    }

    public static void setUSBDevicePlug(Context ctx, boolean isPlug) {
        // Uses a preferences file separate from the one holding the record duration.
        SharedPreferences mPreferences =  ctx.getSharedPreferences(SP_SNAPSHOT_RESOLUTION, Context.MODE_MULTI_PROCESS);
        mPreferences.edit().putBoolean(VALUE_USB_DEVICE_EXIST, isPlug).commit();
    }

    public static boolean getUSBDevicePlug(Context ctx) {
        SharedPreferences mPreferences = ctx.getSharedPreferences(SP_SNAPSHOT_RESOLUTION, Context.MODE_MULTI_PROCESS);
        return mPreferences.getBoolean(VALUE_USB_DEVICE_EXIST, false);
    }

    public static void setUSBDeviceNumber(Context ctx, UsbDevice usbDevice) {
        // A null device clears the saved record by deleting the file, so a later read returns
        // null.
        if (usbDevice == null) {
            File file = new File(ctx.getFilesDir(), VALUE_USB_DEVICE_NUM);
            if (file.exists()) {
                file.delete();
            }
            return;
        }
        try (FileOutputStream fos =
                    ContextUtil.get().openFileOutput(VALUE_USB_DEVICE_NUM, Context.MODE_PRIVATE)) {
            BufferedOutputStream bout = new BufferedOutputStream(fos);
            Parcel parcel = Parcel.obtain();
            // Flag 0 writes the device with no extra write flags, and marshall then yields the raw
            // parcel bytes stored in the file.
            parcel.writeParcelable(usbDevice, 0);
            bout.write(parcel.marshall());
            bout.flush();
            bout.close();
            fos.flush();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static UsbDevice getUSBDeviceNumber(Context ctx) {
        File file = new File(ContextUtil.get().getFilesDir(), VALUE_USB_DEVICE_NUM);
        if (!file.exists()) {
            return null;
        }
        try (FileInputStream fis = ContextUtil.get().openFileInput(VALUE_USB_DEVICE_NUM)) {
            // Reads the file in one call, with the buffer sized from available().
            byte[] buffer = new byte[fis.available()];
            fis.read(buffer);
            Parcel parcel = Parcel.obtain();
            parcel.unmarshall(buffer, 0, buffer.length);
            // Rewinds to the start so readParcelable sees the bytes that unmarshall just placed.
            parcel.setDataPosition(0);
            UsbDevice usbDevice = parcel.readParcelable(UsbDevice.class.getClassLoader());
            fis.close();
            return usbDevice;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Sends a custom broadcast to indicate storage is low.
     */
    public static void sendStorageLowBroadcast() {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.CUSTOM_STORAGE_LOW");
        ContextUtil.get().sendBroadcast(intent);
        Log.i("appdemo", "jdoe sendStorageLowBroadcast");
    }

    public static boolean isStorageLow(){
        long storageFree = 0;
        // Below API 24, free space comes straight from the external storage directory; newer
        // versions ask StorageSizeUtil.
        if (Build.VERSION.SDK_INT < 24){
            storageFree = Environment.getExternalStorageDirectory().getFreeSpace();
        } else {
            storageFree = StorageSizeUtil.
                    getExternalStorageSizeAvailableSize(ContextUtil.get(), false);
        }
        // The threshold is 536,870,912 bytes and fits in an int without overflow; for example, 400
        // MiB free returns true.
        if (storageFree < 512 * 1024 * 1024) {
            return true;
        }
        return false;
    }
}
