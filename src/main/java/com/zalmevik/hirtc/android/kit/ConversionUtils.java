/*
 * Small static conversions used by the capture code. SDK rotation constants become degrees, with
 * null falling back to 0. Milliseconds and nanoseconds convert through TimeUnit, and a publisher
 * flag maps to the Main or Sub video stream type.
 */
package com.zalmevik.hirtc.android.kit;

import androidx.annotation.NonNull;

import com.zalmevik.hirtc.android.kit.engine.HiCloudRTCBase;

import java.util.concurrent.TimeUnit;

public class ConversionUtils {

    public static int toInternalRotation(HiCloudRTCBase.VideoRotation rotation) {
        int ret = 0;
        // A null rotation yields 0 degrees rather than failing in the switch.
        if (rotation == null) {
            return ret;
        }
        switch (rotation) {
            // default shares the Rotation_0 branch, so any constant not listed also maps to 0.
            default:
            case Rotation_0:
                ret = 0;
                break;
            case Rotation_90:
                ret = 90;
                break;
            case Rotation_180:
                ret = 180;
                break;
            case Rotation_270:
                ret = 270;
                break;
        }
        return ret;
    }

    public static long ms2Ns(long ms) {
        // TimeUnit saturates at Long.MAX_VALUE or Long.MIN_VALUE instead of overflowing.
        return TimeUnit.MILLISECONDS.toNanos(ms);
    }

    public static long ns2Ms(long ns) {
        // Truncates toward zero; 1999999 ns gives 1 ms.
        return TimeUnit.NANOSECONDS.toMillis(ns);
    }

    public static HiCloudRTCBase.VideoStreamType getStreamType(boolean publisher) {
        // true selects Main and false selects Sub.
        return publisher ? HiCloudRTCBase.VideoStreamType.Main : HiCloudRTCBase.VideoStreamType.Sub;
    }

    public static boolean isMainStream(@NonNull HiCloudRTCBase.VideoStreamType streamType) {
        // Every type other than Main yields false.
        return streamType == HiCloudRTCBase.VideoStreamType.Main;
    }
}
