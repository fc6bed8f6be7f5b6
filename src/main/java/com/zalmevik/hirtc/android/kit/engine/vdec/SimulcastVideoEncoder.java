package com.zalmevik.hirtc.android.kit.engine.vdec;

import com.zalmevik.hirtc.android.kit.HiCloudLog;

/**
 * The engine's simulcast encoder. Its one setting reachable from Java is the file the encoded
 * stream is dumped to.
 */
public class SimulcastVideoEncoder {
    private static final String TAG = "SimulcastVideoEncoder";
    private static volatile String dumpFile = "";

    /**
     * An empty path stops dumping.
     */
    public static void nativeSetDumpFile(String path) {
        HiCloudLog.d(TAG, "setDumpFile:" + path);
        dumpFile = path == null ? "" : path;
    }
}
