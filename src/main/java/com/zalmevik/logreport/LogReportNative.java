/*
 * Wraps a native reporting library, which is loaded when the class is initialized and used through
 * one shared instance. Handles pass as longs. initialize returns the instance handle that
 * reportDict, reportJson and destroy take. createDict returns the dictionary handle that
 * addToDict, reportDict and releaseDict take.
 */
package com.zalmevik.logreport;

public class LogReportNative {
    private LogCallback callback;
    private static final String TAG = "LogReportNative";

    public static LogReportNative Get() {
        return SingletonLogReport.instance;
    }

    /**
     * Holds only one callback, and each call replaces the one before.
     */
    public void addLogCallback(LogCallback callback) {
        this.callback = callback;
    }

    public void OnLog(int level, String log) {
        // Log lines are dropped while no callback is set.
        if (null != callback) {
            callback.OnLog(level, log);
        }
    }

    public native long initialize(String appId,
                                  String appVersion,
                                  String deviceId,
                                  String gslbUrl,
                                  String reportUrl,
                                  String dnsUrl);

    public native long createDict();

    public native boolean addToDict(long dict, String key, String value);

    public native boolean reportDict(long instance, String type, long dict);

    public native boolean releaseDict(long dict);

    public native boolean reportJson(long instance, String log, String type);

    public native boolean destroy(long instance);

    static {
        System.loadLibrary("HiLogReport");
    }

    private static class SingletonLogReport {
        private static LogReportNative instance = new LogReportNative();
    }
}
