package com.zalmevik.hirtc.android.kit.engine;

public class HiCloudUtils{
    /**
     * Implemented in native code; calling these before the native library is loaded throws
     * UnsatisfiedLinkError.
     */
    public static native String nativeGetBuildCommit();
    public static native String nativeGetBuildTime();
    public static native int nativeGetTicks();

}
