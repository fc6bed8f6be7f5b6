/*
 * Keeps the last value for each stat name. It turns each new counter reading into a change or a
 * per-second rate, and stores the reading as the base for the next call.
 */
package com.zalmevik.logreport;

import java.util.HashMap;

public class LogReportStat {

    private HashMap<LogReportStat.LogStatValueName, Long> hashMap = new HashMap<LogReportStat.LogStatValueName, Long>();

    public long Peek(LogReportStat.LogStatValueName name) {
        return this.peek(name, 0);
    }

    /**
     * Returns default_value when the name has never been stored.
     */
    public long peek(LogReportStat.LogStatValueName name, long default_value) {
        long result = default_value;
        if (hashMap.containsKey(name)) {
            result = hashMap.get(name);
        }
        return result;
    }

    public void set(LogReportStat.LogStatValueName name, long value) {
        hashMap.put(name, value);
    }

    /**
     * The first reading returns the value itself. Later readings return the increase, clamped at
     * zero: stored 100, then 40, gives 0 and stores 40.
     */
    public long DiffAndSet(LogReportStat.LogStatValueName name, long value) {
        long result = value;
        if (hashMap.containsKey(name)) {
            result = Math.max(value - hashMap.get(name), 0);
        }
        hashMap.put(name, value);
        return result;
    }

    /**
     * The first reading returns 0. The divisor is the whole seconds since the stored
     * kValueNameTimestamp, at least 1. This method never updates that timestamp. For example, 1000
     * then 6000 with a timestamp 5 s old gives 5000 / 5 = 1000.
     */
    public long AvgAndSet(LogReportStat.LogStatValueName name, long value) {
        long result = 0;
        if (hashMap.containsKey(name)) {
            long second = 1;
            if (hashMap.containsKey(LogStatValueName.kValueNameTimestamp)) {
                second = Math.max((System.currentTimeMillis() - hashMap.get(LogStatValueName.kValueNameTimestamp)) / 1000, 1);
            }
            result = Math.max((value - hashMap.get(name)) / second, 0);
        }
        hashMap.put(name, value);
        return result;
    }

    public enum LogStatValueName {
        kValueNameTimestamp,
        kValueNameFramesSent,
        kValueNameBytesSent,
        kValueNamePktsSent,
        kValueNamePktsLost,
        kValueNameBytesRecv,
        kValueNamePktsRecv,
        kValueNameFrameDrop,
        kValueNameFIR,
        kValueNamePLI,
        kValueNameNack,
        kValueNameReportTime,
        kValueNameLastTime,
        kValueNameMuteState,
        kValueNameStuckCount,
        kValueNameStuckDuration,
        kValueNameStuckCountResult,
        kValueNameStuckDurationResult,
        kValueNamePlayDuration,
        kValueNameWeakTime,
        kValueNameWeakDuration
    }
}
