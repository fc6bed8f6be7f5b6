package com.zalmevik.hirtc.android.kit.engine;

import android.os.Build;

import com.zalmevik.hirtc.android.kit.HiCloudLog;

public class HiCloudUtils{
    /**
     * Implemented in native code; calling these before the native library is loaded throws
     * UnsatisfiedLinkError.
     */
    public static native String nativeGetBuildCommit();
    public static native String nativeGetBuildTime();
    public static native int nativeGetTicks();

    /**
     * Logs the device model and Android version under the given tag.
     */
    public static void logDeviceInfo(String tag) {
        HiCloudLog.d(tag, "Android SDK: " + Build.VERSION.SDK_INT + ", Release: " + Build.VERSION.RELEASE
                + ", Brand: " + Build.BRAND + ", Device: " + Build.DEVICE + ", Id: " + Build.ID
                + ", Hardware: " + Build.HARDWARE + ", Manufacturer: " + Build.MANUFACTURER
                + ", Model: " + Build.MODEL + ", Product: " + Build.PRODUCT);
    }

    /**
     * Name and id of the calling thread, for log lines.
     */
    public static String getThreadInfo() {
        Thread current = Thread.currentThread();
        return "@[name=" + current.getName() + ", id=" + current.getId() + "]";
    }
}
