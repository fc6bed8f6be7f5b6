/*
 * Collects per-stream send and receive statistics from HiCloudRTCStatsReport callbacks and merges
 * them with process memory, CPU and file-descriptor readings. It passes each merged
 * HiCloudRTCStats snapshot to a StatisticsHook and uploads QoS and error records through
 * LogReport. startStatistics begins a self-rescheduling task that asks the hook for statistics
 * once per interval. The reports gathered in remoteStatistics and localStatistics are flushed as
 * soon as their count equals the reporters registered in reports, or else on the next tick. The
 * two stream lists and the CPU baselines are touched only inside runnables handed to
 * statisticsThread, while reports is shared across threads under its own lock.
 */
package com.zalmevik.hirtc.android.kit;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Debug;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.zalmevik.hirtc.android.kit.engine.HiCloudRTCBase;
import com.zalmevik.hirtc.android.kit.engine.HiCloudRTCStats;
import com.zalmevik.hirtc.android.kit.engine.HiCloudUtils;
import com.zalmevik.logreport.LogReport;
import com.zalmevik.logreport.LogReportConst;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HiCloudStatistics implements HiCloudRTCStatsReport.StatisticsReporter {

    /**
     * Callbacks the owner supplies: getStatistics is called on every tick of the periodic task and
     * onStatistics receives each merged snapshot, while the two deprecated members serve the
     * separate audio-level loop.
     */
    public interface StatisticsHook {
        @Deprecated
        void onSimpleAudioStatsReport(String userId, boolean isMainStream, double audioLevel);

        @Deprecated
        void getSimpleAudioStats();

        void onStatistics(HiCloudRTCStats stats);

        void getStatistics();
    }

    private final String TAG = "HiCloudStatistics";
    private StatisticsHook statisticsHook;
    /**
     * Period of the statistics task and divisor of the bitrate formula; 0 means the task is not
     * running, which startStatistics, statisticsReport and stopStatisticsInternal all test.
     */
    private int statsReportInterval = 0;
    /**
     * Kept as one Runnable instance so that removeCallback in getStatistics and
     * stopStatisticsInternal refers to the very object that was posted.
     */
    private final Runnable getStatisticsTask = this::getStatistics;
    /**
     * Period of the deprecated audio-level loop; getSimpleAudioStats returns without rescheduling
     * itself when it sees 0, which is what ends the loop.
     */
    private int simpleStatsInterval = 0;
    /**
     * Latest receive report per userId and stream type for the current period; emptied after each
     * flush by clear().
     */
    private final List<HiCloudRTCStats.HiCloudRTCRemoteStatistics> remoteStatistics;
    /**
     * Latest send report per stream type only, with no userId in the match.
     */
    private final List<HiCloudRTCStats.HiCloudRTCLocalStatistics> localStatistics;
    /**
     * One HiCloudRTCStatsReport per userId and main/sub stream, whose size is the number of
     * answers a period waits for. Access is synchronized on the list because removeReporter runs
     * on the caller's thread and prepareStatistics is public, not only inside posted work.
     */
    private final List<HiCloudRTCStatsReport> reports;
    @NonNull private final HiCloudThreadHelper statisticsThread;
    private final ActivityManager activityManager;
    /**
     * Summed byte counters from the previous flush, the baseline statisticsReport subtracts to get
     * a rate; stopStatisticsInternal sets both back to 0.
     */
    private long lastBytesReceived;
    private long lastBytesSent;

    /**
     * Builds the empty state and opens the process and system stat files under /proc once, so each
     * CPU sample only seeks back to the start and rereads the first line.
     */
    HiCloudStatistics(StatisticsHook hook) {
        remoteStatistics = new ArrayList<>();
        localStatistics = new ArrayList<>();
        lastBytesReceived = 0;
        lastBytesSent = 0;
        reports = new ArrayList<>();
        statisticsThread = new HiCloudThreadHelper("HiCloudStatistics");
        activityManager = (ActivityManager)SharedRuntime.sharedInstance().getSystemService(Context.ACTIVITY_SERVICE);
        statisticsHook = hook;
        // Locals let the final file fields receive exactly one assignment in finally. If an open
        // fails, that file and any not yet opened stay null, and the matching CPU reader then
        // returns 0.
        RandomAccessFile appStatFile = null;
        RandomAccessFile procStatFile = null;
        try {
            appStatFile = new RandomAccessFile("/proc/" + android.os.Process.myPid() + "/stat", "r");
            procStatFile = new RandomAccessFile("/proc/stat", "r");
        } catch (FileNotFoundException e) {
            HiCloudLog.e(TAG, "Can not get process cpu info:"+e);
        } finally {
            this.procStatFile = procStatFile;
            this.appStatFile = appStatFile;
        }
        int ticks = HiCloudUtils.nativeGetTicks();
        HiCloudLog.d(TAG, "HiCloudStatistics ticks:" + ticks);
        // 1000 divided by the tick count; appCPUStatistics multiplies tick deltas by it to get
        // milliseconds, so 100 gives 10, and integer division truncates, e.g. 300 gives 3.
        jiffyTimeMs = 1000/ticks;

    }

    /**
     * Tear-down posted to statisticsThread: pending callbacks are dropped, periodic reporting is
     * stopped, the hook is released and both /proc files are closed before the thread is told to
     * quit.
     */
    public void dispose() {
        statisticsThread.postAtFrontOfQueue(() -> {
            statisticsThread.removeAllCallbacks();
            HiCloudLog.d(TAG, "HiCloudStatistics disposed");
            stopStatisticsInternal();
            // Every later use of the hook checks it for null first, so work that still runs after
            // this point skips the callbacks.
            statisticsHook = null;
            if (procStatFile != null) {
                try {
                    procStatFile.close();
                } catch (IOException ignored) {
                }
            }
            if (appStatFile != null) {
                try {
                    appStatFile.close();
                } catch (IOException ignored) {
                }
            }
            statisticsThread.quitRunnableThread();
            HiCloudLog.d(TAG, "HiCloudStatistics disposed done");
        });
    }

    /**
     * Samples memory and app CPU and pushes them to LogReport without building a snapshot. It
     * shares the app CPU baseline with statisticsReport, so each call shortens the window that the
     * next sample measures.
     */
    public void updateResourceUsage() {
        statisticsThread.postRunnable(()-> {
            int memory = memoryStatistics();
            int appCpu = appCPUStatistics();
            LogReport.Get().updateMemory(memory);
            LogReport.Get().updateCpu(appCpu);
        });
    }

    /**
     * Unregisters the reporter at once on the calling thread, so the next count check already
     * expects one answer fewer. It then drops any report already collected for that stream on
     * statisticsThread. isSend chooses the list: local entries match on main/sub only, remote
     * entries also on userId.
     */
    public void removeLastStatistics(String userId, boolean isMainStream, boolean isSend) {
        removeReporter(userId, isMainStream);
        statisticsThread.postRunnable(()->{
            if (isSend) {
                for (HiCloudRTCStats.HiCloudRTCLocalStatistics item : localStatistics) {
                    // Breaking right after the removal keeps the for-each loop from stepping
                    // through the list it has just modified.
                    if (isMainStream == (item.streamType == HiCloudRTCBase.VideoStreamType.Main)) {
                        localStatistics.remove(item);
                        break;
                    }
                }
            } else {
                for (HiCloudRTCStats.HiCloudRTCRemoteStatistics item : remoteStatistics) {
                    if (TextUtils.equals(userId, item.userId) && isMainStream == (item.streamType == HiCloudRTCBase.VideoStreamType.Main)) {
                        remoteStatistics.remove(item);
                        break;
                    }
                }
            }
        });
    }


    /**
     * Returns the existing reporter for this userId and main/sub pair, or creates and registers
     * one under the lock. Repeated calls for the same pair therefore never add a second entry, and
     * each reporter counts once toward getReporterSize.
     */
    public HiCloudRTCStatsReport prepareStatistics(String userId, boolean isMainStream) {
        synchronized (reports) {
            HiCloudRTCStatsReport report = null;
            for (HiCloudRTCStatsReport item : reports) {
                if (item.isSameCallback(userId, isMainStream)) {
                    report = item;
                    break;
                }
            }
            if (report == null) {
                report = new HiCloudRTCStatsReport(this, userId, isMainStream);
                reports.add(report);
                HiCloudLog.d(TAG, "prepareStatistics:" + userId + ",isMainStream:" + isMainStream);
            }
            return report;
        }
    }

    /**
     * Returns the mfsIp held by the matching reporter, or "-1" when none is registered;
     * reportError attaches this value to its records.
     */
    private String getMFSServer(String userId, boolean isMainStream) {
        synchronized (reports) {
            String mfsIp = "-1";
            for (HiCloudRTCStatsReport item : reports) {
                if (item.isSameCallback(userId, isMainStream)) {
                    mfsIp = item.getMfsIp();
                    break;
                }
            }
            return mfsIp;
        }

    }

    /**
     * Receive-side error events are raised for every incoming report, even while periodic
     * reporting is off. The report is then stored, replacing any earlier one for the same userId
     * and stream type in this period.
     */
    @Override
    public void onReceiveReport(HiCloudRTCStats.HiCloudRTCRemoteStatistics data) {
        statisticsThread.postRunnableIfNeeded(()->{
            reportVideoReceiveErrorEvent(data);
            reportAudioReceiveErrorEvent(data);
            // Only the first matching entry is replaced; the warning marks a second report from
            // one stream within one period, which would otherwise be counted twice toward the
            // flush.
            HiCloudRTCStats.HiCloudRTCRemoteStatistics original = null;
            for (HiCloudRTCStats.HiCloudRTCRemoteStatistics item : remoteStatistics) {
                if (TextUtils.equals(item.userId, data.userId) && item.streamType == data.streamType) {
                    original = item;
                    HiCloudLog.w(TAG, "duplicated receiver report for stream " + item.streamType + " of user " + item.userId);
                    break;
                }
            }
            if (original != null) {
                remoteStatistics.remove(original);
            }
            remoteStatistics.add(data);
            // Equality with the reporter count flushes as soon as every reporter has answered,
            // e.g. two reporters with one remote and one local report gives 1 + 1 == 2. Until then
            // the next getStatistics tick flushes whatever has arrived.
            if (remoteStatistics.size() + localStatistics.size() == getReporterSize()) {
                statisticsReport();
            }
        });
    }

    /**
     * Same flow as onReceiveReport for send reports. The stream's reporter is looked up or
     * registered first, its configured frame rate feeds the capture check, and an entry is
     * replaced by stream type alone.
     */
    @Override
    public void onSendReport(HiCloudRTCStats.HiCloudRTCLocalStatistics data) {
        statisticsThread.postRunnableIfNeeded(()->{
            // Registering a missing reporter here can raise the count that the flush check below
            // waits for.
            HiCloudRTCStatsReport report = prepareStatistics(data.userId, data.streamType == HiCloudRTCBase.VideoStreamType.Main);
            reportVideoSendErrorEvent(data, (report != null) ? report.getVideoFpsSetting() : 0);
            reportAudioSendErrorEvent(data);
            HiCloudRTCStats.HiCloudRTCLocalStatistics original = null;
            for (HiCloudRTCStats.HiCloudRTCLocalStatistics item : localStatistics) {
                if (item.streamType == data.streamType) {
                    original = item;
                    HiCloudLog.w(TAG, "duplicated sender report for stream " + item.streamType);
                    break;
                }
            }
            if (original != null) {
                localStatistics.remove(original);
            }
            localStatistics.add(data);
            if (remoteStatistics.size() + localStatistics.size() == getReporterSize()) {
                statisticsReport();
            }
        });
    }

    /**
     * Only main-stream audio levels are forwarded to the deprecated hook callback; sub-stream
     * levels are dropped.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onAudioVolumeReport(String userId, boolean isMain, double audioLevel) {
        statisticsThread.postRunnableIfNeeded(()->{
            if (isMain) {
                if (statisticsHook != null) {
                    statisticsHook.onSimpleAudioStatsReport(userId, true, audioLevel);
                }
            }
        });
    }

    /**
     * Periodic tick: first flushes any partial set left over from the last period, then asks the
     * hook for new statistics. Reports that arrive before the next tick fill the lists again.
     */
    private void getStatistics() {
        if (remoteStatistics.size() > 0 || localStatistics.size() > 0) {
            // Not every reporter answered in time; report what was collected so far
            HiCloudLog.w(TAG, "report statistics for next period:" +
                    remoteStatistics.size() + "+" + localStatistics.size() + "?=" + getReporterSize());
            statisticsReport();
        }
        if (statisticsHook != null) {
            statisticsHook.getStatistics();
        }
        statisticsThread.removeCallback(getStatisticsTask);
        // Each run schedules the next one statsReportInterval ms later. The chain runs until
        // stopStatisticsInternal removes the pending run and sets the interval back to 0.
        statisticsThread.postRunnableDelayed(getStatisticsTask, statsReportInterval);
    }

    /**
     * Deprecated audio-level loop: asks the hook for levels and posts itself again after
     * simpleStatsInterval.
     */
    private void getSimpleAudioStats() {
        if (simpleStatsInterval == 0) {
            return;
        }
        if (statisticsHook != null) {
            statisticsHook.getSimpleAudioStats();
        }
        statisticsThread.removeCallback(this::getSimpleAudioStats);
        statisticsThread.postRunnableDelayed(this::getSimpleAudioStats, simpleStatsInterval);
    }

    /**
     * Starts only when no period is active and the interval is positive. A call made while running
     * is ignored, so changing the period needs stopStatistics first. The first getStatistics call
     * runs right away and schedules the ones that follow.
     */
    public void startStatistics(int interval) {
        statisticsThread.postRunnable(()->{
            if (statsReportInterval == 0 && interval > 0) {
                statsReportInterval = interval;
                HiCloudLog.d(TAG, "startStatistics");
                getStatistics();
            }
        });
    }

    @Deprecated
    public void startGetSimpleAudioStats(int interval) {
        statisticsThread.postRunnable(()-> {
            if (simpleStatsInterval == 0 && interval > 0) {
                HiCloudLog.d(TAG, "startGetSimpleAudioStats");
                simpleStatsInterval = interval;
                getSimpleAudioStats();
            }
        });
    }

    /**
     * Sets the audio-level period to 0 on statisticsThread, so the next scheduled
     * getSimpleAudioStats run returns without posting itself again.
     */
    @Deprecated
    public void stopSimpleAudioStatsReport() {
        statisticsThread.postAtFrontOfQueue(() -> {
            HiCloudLog.d(TAG, "stopAudioLevelReport:" + simpleStatsInterval);
            if (simpleStatsInterval > 0) {
                statisticsThread.removeCallback(this::getSimpleAudioStats);
                simpleStatsInterval = 0;
            }
            HiCloudLog.d(TAG, "stopAudioLevelReport done");

        });
    }

    /**
     * The reset itself is done on statisticsThread by stopStatisticsInternal, so a later
     * startStatistics begins with no reporters and no byte or CPU baselines.
     */
    public void stopStatistics() {
        statisticsThread.postAtFrontOfQueue(this::stopStatisticsInternal);
    }

    /**
     * Read under the lock because reporters may be added or removed from other threads while a
     * period's answers are being counted.
     */
    private int getReporterSize() {
        synchronized (reports) {
            return reports.size();
        }
    }

    /**
     * Removes at most one reporter matching userId and main/sub stream, and logs only when one was
     * actually removed.
     */
    private void removeReporter(String userId, boolean isMainStream) {
        boolean delete = false;
        synchronized (reports) {
            for (HiCloudRTCStatsReport item : reports) {
                if (item.isSameCallback(userId, isMainStream)) {
                    delete = reports.remove(item);
                    break;
                }
            }
        }
        if (delete) {
            HiCloudLog.d(TAG, "removeReporter:" + userId + ",isMainStream:" + isMainStream);
        }
    }

    /**
     * Cancels the pending tick, drops all reporters, clears the CPU and byte baselines and empties
     * the collected reports. After a restart, the first CPU samples return 0 again because they
     * only record a new baseline.
     */
    private void stopStatisticsInternal() {
        HiCloudLog.d(TAG, "stopStatisticsInternal:" + statsReportInterval);
        if (statsReportInterval > 0) {
            statisticsThread.removeCallback(getStatisticsTask);
            statsReportInterval = 0;
        }
        synchronized (reports) {
            reports.clear();
        }
        lastCpuTime = null;
        lastIdleTime = null;
        lastAppCpuTime = null;
        lastAppCpuStatisticsTime = 0;
        lastBytesReceived = 0;
        lastBytesSent = 0;
        clear();
        HiCloudLog.d(TAG, "stopStatisticsInternal done");
    }

    /**
     * Builds one snapshot from the collected reports: process memory and CPU, summed receive and
     * send bitrates against the previous flush, average loss, and an averaged network quality. The
     * snapshot goes to the hook and to LogReport, and then the lists are emptied. When periodic
     * reporting is off, it returns with the lists untouched.
     */
    private void statisticsReport() {
        if (statsReportInterval == 0) {
            return;
        }
        HiCloudRTCStats stats = new HiCloudRTCStats();
        stats.memory = memoryStatistics();
        stats.appCpu = appCPUStatistics();
        stats.systemCpu = sysCPUStatistics();
        fdStatistics();
        // The reports are copied into the snapshot's lists before clear() at the end empties the
        // working lists.
        stats.remoteStatistics.addAll(remoteStatistics);
        stats.localStatistics.addAll(localStatistics);
        int qualitySum = 0;
        int downLoss = 0;
        int upLoss = 0;
        long bytesRx = 0;
        long bytesTx = 0;
        int bytesCountRx = 0;
        int bytesCountTx = 0;
        for (HiCloudRTCStats.HiCloudRTCRemoteStatistics data : remoteStatistics) {
            // Streams with Unknown quality are left out entirely: their bytes, loss and quality
            // count toward neither the sums nor the divisors.
            if (data.quality == HiCloudRTCBase.NetworkQuality.Unknown) continue;
            qualitySum += data.quality.ordinal();
            downLoss += data.downLoss;
            bytesRx += data.audioBytesReceive + data.videoBytesReceive;
            bytesCountRx++;
        }
        // New bytes times 8000 divided by the interval gives bits per second for a millisecond
        // interval, e.g. 250000 bytes with an interval of 2000 gives 250000 * 8000 / 2000 =
        // 1000000. The divisor is the configured interval, not the time actually passed since the
        // last flush.
        stats.receivedRate = (int)((bytesRx - lastBytesReceived) * 8000/statsReportInterval);
        // A negative delta, as when a stream left and the summed counters fell below the last
        // total, is clamped to 0.
        if (stats.receivedRate < 0) stats.receivedRate = 0;
        // Average loss per counted stream using integer division, e.g. losses 3 and 4 give 7 / 2 =
        // 3; the result is 0 when no stream was counted.
        stats.downLoss = (bytesCountRx > 0) ? (downLoss/bytesCountRx) : 0;
        lastBytesReceived = bytesRx;

        for (HiCloudRTCStats.HiCloudRTCLocalStatistics data : localStatistics) {
            if (data.quality == HiCloudRTCBase.NetworkQuality.Unknown) continue;
            qualitySum += data.quality.ordinal();
            upLoss += data.upLoss;
            bytesTx += data.audioBytesSent + data.videoBytesSent;
            bytesCountTx++;
        }
        stats.sentRate = (int)((bytesTx - lastBytesSent) * 8000/statsReportInterval);
        if (stats.sentRate < 0) stats.sentRate = 0;
        stats.upLoss = (bytesCountTx > 0) ? (upLoss/bytesCountTx) : 0;
        // Averages the quality ordinals of all counted send and receive streams and truncates,
        // e.g. ordinals 2, 3 and 3 give 8 / 3 = 2. When nothing was counted, the result is
        // Unknown.
        stats.netQuality = (bytesCountRx + bytesCountTx > 0) ? HiCloudRTCBase.NetworkQuality.values()[qualitySum/(bytesCountRx + bytesCountTx)] : HiCloudRTCBase.NetworkQuality.Unknown;
        HiCloudLog.d(TAG, "receivedRate:" + stats.receivedRate + ",downLoss:" + stats.downLoss + ",sentRate:" + stats.sentRate + ",upLoss:" + stats.upLoss + ",netQuality:" + stats.netQuality);
        lastBytesSent = bytesTx;
        if (statisticsHook != null) {
            statisticsHook.onStatistics(stats);
        }
        logReport(stats);
        // Emptying the lists starts the next period from zero answers, which the count check in
        // onReceiveReport and onSendReport depends on.
        clear();
    }

    /**
     * Pushes CPU and memory to LogReport, then makes the sender uploads for each local report and
     * the receiver uploads for each remote report, all from the snapshot's copies.
     */
    private void logReport(@NonNull HiCloudRTCStats stats) {
        LogReport.Get().updateCpu(stats.appCpu);
        LogReport.Get().updateMemory(stats.memory);
        for (HiCloudRTCStats.HiCloudRTCLocalStatistics data : stats.localStatistics) {
            reportSender(data);
        }
        for (HiCloudRTCStats.HiCloudRTCRemoteStatistics data : stats.remoteStatistics) {
            reportReceiver(data);
        }
    }

    private void clear() {
        remoteStatistics.clear();
        localStatistics.clear();
    }

    /**
     * Debug.MemoryInfo gives total PSS in kilobytes, and dividing by 1024 yields megabytes, e.g.
     * 153600 gives 150. From Build.VERSION_CODES.M onward, the log also carries the graphics, Java
     * heap, native heap and stack summaries, which stay in kilobytes.
     */
    static private int memoryPrint(@NonNull Debug.MemoryInfo memoryInfo) {
        final int totalPss = memoryInfo.getTotalPss()/1024;
        String detail = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            detail = "\n\tgraphics   :" + memoryInfo.getMemoryStat("summary.graphics");
            detail += "\n\tjava-heap  :" + memoryInfo.getMemoryStat("summary.java-heap");
            detail += "\n\tnative-heap:" + memoryInfo.getMemoryStat("summary.native-heap");
            detail += "\n\tstack      :" + memoryInfo.getMemoryStat("summary.stack");
        }
        HiCloudLog.d("HiCloudStatistics", "memoryPrint:" + totalPss + "MB" + ",detail KB:" + detail);
        return totalPss;
    }

    /**
     * Fills a fresh Debug.MemoryInfo for this process and returns its total PSS in megabytes
     * through memoryPrint.
     */
    private int memoryStatistics() {
        Debug.MemoryInfo memoryInfo = new Debug.MemoryInfo();
        Debug.getMemoryInfo(memoryInfo);
        return memoryPrint(memoryInfo);
    }

    /**
     * Boxed so that null means no baseline yet: the first sample after construction or
     * stopStatisticsInternal returns 0 and only records the baseline.
     */
    private Long lastAppCpuTime;
    private long lastAppCpuStatisticsTime = 0;
    private Long lastCpuTime;
    private Long lastIdleTime;
    private final int jiffyTimeMs;
    private final RandomAccessFile procStatFile;
    private final RandomAccessFile appStatFile;
    /**
     * System-wide CPU use in percent, read from the first line of /proc/stat. That line has two
     * spaces after "cpu", so splitting on one space leaves sec[1] empty. sec[2] to sec[8] are then
     * user, nice, system, idle, iowait, irq and softirq.
     */
    private int sysCPUStatistics() {
        int os = 0;
        if (procStatFile != null) {
            try {
                procStatFile.seek(0);
                String[] sec = procStatFile.readLine().split(" ");
                Long idle = Long.parseLong(sec[5]);
                long cpuTime = Long.parseLong(sec[2]) + Long.parseLong(sec[3]) + Long.parseLong(sec[4])
                        + idle + Long.parseLong(sec[6]) + Long.parseLong(sec[7]) + Long.parseLong(sec[8]);
                if (lastCpuTime != null && lastIdleTime != null) {
                    long elapse = cpuTime - lastCpuTime;
                    // Busy share of the ticks passed since the last sample, e.g. 1000 elapsed
                    // ticks of which 700 were idle gives 100 - 70 = 30.
                    os = 100 - (int)((idle - lastIdleTime) * 100L / elapse);//sub os percent
                    HiCloudLog.d(TAG, "CPUStatistics system:" + os);
                }
                lastCpuTime = cpuTime;
                lastIdleTime = idle;
            } catch (IOException e) {
                HiCloudLog.e(TAG, "Can not get system cpu data:"+e);
            }
        }
        return os;
    }

    /**
     * CPU used by this process since the last sample, in percent of all cores. It comes from
     * fields 14 to 17 of the process stat file: user and system time of the process and of its
     * waited-for children, in clock ticks.
     */
    private int appCPUStatistics() {
        int app = 0;
        if (appStatFile != null) {
            try {
                appStatFile.seek(0);
                // Splitting on single spaces puts the 14th field at index 13.
                String[] sec = appStatFile.readLine().split(" ");
                long appTime = Long.parseLong(sec[13]) + Long.parseLong(sec[14]) + Long.parseLong(sec[15])
                        + Long.parseLong(sec[16]);
                long now = System.currentTimeMillis();
                if (lastAppCpuTime != null && lastAppCpuStatisticsTime != 0) {
                    long appElapse = (appTime - lastAppCpuTime) * jiffyTimeMs;
                    long appTotalElapse = now - lastAppCpuStatisticsTime;
                    // Process CPU milliseconds over wall-clock milliseconds, spread over the
                    // cores, e.g. 200 ticks at 10 ms over 2000 ms on 4 cores gives 2000 * 100 /
                    // 2000 / 4 = 25.
                    app = (int)(appElapse * 100L/appTotalElapse/Runtime.getRuntime().availableProcessors());
                    HiCloudLog.d(TAG, "CPUStatistics app:" + app);
                }
                lastAppCpuTime = appTime;
                lastAppCpuStatisticsTime = now;
            } catch (IOException e) {
                HiCloudLog.e(TAG, "Can not get app cpu data:"+e);
            }
        }
        return app;
    }

    /**
     * Counts this process's open descriptors by listing its fd directory and reads the soft "Max
     * open files" limit from its limits file; both numbers are only logged. Any failure in the
     * read leaves the limit at 0 and is logged without stopping the report.
     */
    private void fdStatistics() {
        int currentFd = 0, totalFd = 0;
        RandomAccessFile stat = null;
        File fdDir = new File("/proc/" + android.os.Process.myPid() + "/fd/");
        File[] files = fdDir.listFiles();
        if (files != null) {
            currentFd = files.length;
        }
        try {
            stat = new RandomAccessFile("/proc/" + android.os.Process.myPid() + "/limits", "r");
            stat.seek(0);
            String line = "";
            // In a matching line, group(2) is the first number after the label, the soft limit,
            // and group(4) is the second, the hard limit.
            final Pattern pattern = Pattern.compile("Max open files(\\s+)(\\d+)(\\s+)(\\d+)(\\s+)files");
            // The first pass tests the empty starting string, which cannot match. After that, each
            // line is read and tested in turn, and the loop ends on a match or when readLine
            // returns an empty line or null at the end of the file.
            while (true) {
                Matcher matcher = pattern.matcher(line);
                if (matcher.find()) {
                    totalFd = Integer.parseInt(matcher.group(2));
                    break;
                }
                line = stat.readLine();
                if (TextUtils.isEmpty(line)) break;
            }
        } catch (Exception e) {
            HiCloudLog.d(TAG, "fdStatistics exception:" + e);
        } finally {
            if (stat != null) {
                try {
                    stat.close();
                } catch (IOException ignored) {
                }
            }
        }
        HiCloudLog.d(TAG, "currentFd:" + currentFd + ",totalFd:" + totalFd);
    }

    /**
     * Checks the receive pipeline in order and reports only the first stage found at zero: bitrate
     * points to the receiver, receive fps to demux, decoding fps to the decoder and render fps to
     * the renderer. Muted video is skipped, and the record uses media type "2".
     */
    private void reportVideoReceiveErrorEvent(@NonNull HiCloudRTCStats.HiCloudRTCRemoteStatistics data) {
        if (data.videoMute) return;
        LogReportConst.ErrorCode errorCode = null;
        String desc = null;
        if (data.videoBitrate == 0) {
            errorCode = LogReportConst.ErrorCode.RECEIVER;
            desc = "no new packets";
        } else if (data.receiveFps == 0) {
            errorCode = LogReportConst.ErrorCode.RTPDEMUX;
            desc = "demux stop";
        } else if (data.decodingFps == 0) {
            errorCode = LogReportConst.ErrorCode.DECODER;
            desc = "decoder stop";
        } else if (data.renderFps == 0) {
            errorCode = LogReportConst.ErrorCode.RENDER;
            desc = "render stop";
        }
        if (errorCode != null) {
            LogReport.Get().reportError(data.streamId, data.userId, "2", errorCode.key(), desc,
                    data.mfsIp, ConversionUtils.isMainStream(data.streamType), true);
        }
    }

    /**
     * Audio checks the bitrate only; a zero bitrate on an unmuted stream is filed under the
     * receiver with media type "1".
     */
    private void reportAudioReceiveErrorEvent(@NonNull HiCloudRTCStats.HiCloudRTCRemoteStatistics data) {
        if (data.audioMute) return;
        LogReportConst.ErrorCode errorCode = null;
        String desc = null;
        if (data.audioBitrate == 0) {
            errorCode = LogReportConst.ErrorCode.RECEIVER;
            desc = "no new packets";
        }
        if (errorCode != null) {
            LogReport.Get().reportError(data.streamId, data.userId, "1", errorCode.key(), desc,
                    data.mfsIp, ConversionUtils.isMainStream(data.streamType), true);
        }
    }

    /**
     * Skipped when video is muted or requireLayerMax is 0 or less. Capture is flagged at half the
     * configured rate or below, e.g. 15 or less for 30; otherwise the encoder is flagged when it
     * outputs under half the captured rate, e.g. 14 of 30; otherwise the sender when the bitrate
     * is 0. With a setting of 0, the capture check fires only at a capture rate of 0 or below.
     */
    private void reportVideoSendErrorEvent(@NonNull HiCloudRTCStats.HiCloudRTCLocalStatistics data, int fpsSetting) {
        if (data.videoMute) return;
        if (data.requireLayerMax <= 0) return;
        LogReportConst.ErrorCode errorCode = null;
        String desc = null;
        if (data.captureFrameRate <= fpsSetting/2) {
            errorCode = LogReportConst.ErrorCode.CAPTURER;
            desc = "fps low:" + data.captureFrameRate;
        } else if (data.frameRate < data.captureFrameRate/2) {
            errorCode = LogReportConst.ErrorCode.ENCODER;
            desc = "encode stop";
        } else if (data.videoBitrate == 0) {
            errorCode = LogReportConst.ErrorCode.SENDER;
            desc = "no new packets";
        }
        if (errorCode != null) {
            LogReport.Get().reportError(data.streamId, data.userId, "2", errorCode.key(), desc,
                    data.mfsIp, ConversionUtils.isMainStream(data.streamType), true);
        }
    }

    /**
     * A zero audio bitrate on an unmuted stream is reported against the sender.
     */
    private void reportAudioSendErrorEvent(@NonNull HiCloudRTCStats.HiCloudRTCLocalStatistics data) {
        if (data.audioMute) return;
        LogReportConst.ErrorCode errorCode = null;
        String desc = null;
        if (data.audioBitrate == 0) {
            errorCode = LogReportConst.ErrorCode.SENDER;
            desc = "no new packets";
        }
        if (errorCode != null) {
            LogReport.Get().reportError(data.streamId, data.userId, "1", errorCode.key(), desc,
                    data.mfsIp, ConversionUtils.isMainStream(data.streamType), true);
        }
    }

    /**
     * Files an error record using the mfsIp of the registered reporter, or "-1" when there is
     * none.
     */
    void reportError(String streamId, String userId, String mediaType, String errorCode,
                     String errorDetail, boolean isMainStream) {
        String mfsIp = getMFSServer(userId, isMainStream);
        LogReport.Get().reportError(streamId, userId, mediaType, errorCode, errorDetail, mfsIp, isMainStream, false);
    }

    void reportEvent(String streamId, String peerUserId, String userEvent,
                     long duration, boolean isMainStream, int layerCount, int layerIndex, Boolean isVideo, Boolean mute) {
        LogReport.Get().reportEvent(streamId, peerUserId, userEvent, duration, isMainStream, layerCount, layerIndex, isVideo, mute);
    }

    /**
     * Returns "1" for the main stream and "2" for every other stream type.
     */
    private static String getLogReportStreamType(HiCloudRTCBase.VideoStreamType type) {
        return (type ==  HiCloudRTCBase.VideoStreamType.Main) ? "1" : "2";
    }

    /**
     * Uploads the interruption count and duration of a received video stream. It is called for
     * every receiver report, muted or not, with mute sent as a field and the weak flag set only
     * when quality is Vbad.
     */
    public void reportVideoStuck(@NonNull HiCloudRTCStats.HiCloudRTCRemoteStatistics data) {
        long videoStuckCount = data.videoStuckCount;
        long videoStuckDuration = data.videoStuckDuration;
        HashMap<String, String> qosVideoParams = new HashMap<>();
        qosVideoParams.put("streamid",  data.streamId);
        qosVideoParams.put("streamtype", getLogReportStreamType(data.streamType));
        qosVideoParams.put("mute", data.videoMute ? "1" : "0");
        qosVideoParams.put("interruption_count", String.valueOf(videoStuckCount));
        qosVideoParams.put("interruption_duration", String.valueOf(videoStuckDuration));
        qosVideoParams.put("mediatype", "video");
        qosVideoParams.put("layerindex", String.valueOf(data.receivedLayer));
        qosVideoParams.put("peeruserid", data.userId);
        LogReport.Get().ReportStuckVideo(qosVideoParams, data.quality == HiCloudRTCBase.NetworkQuality.Vbad);
    }

    /**
     * Same upload for the interruption count and duration of received audio.
     */
    private void reportAudioStuck(@NonNull HiCloudRTCStats.HiCloudRTCRemoteStatistics data) {
        HashMap<String, String> qosAudioParams = new HashMap<>();
        qosAudioParams.put("mediatype", "audio");
        qosAudioParams.put("streamid", data.streamId);
        qosAudioParams.put("streamtype", getLogReportStreamType(data.streamType));
        qosAudioParams.put("interruption_count", String.valueOf(data.audioInterruptionCount));
        qosAudioParams.put("interruption_duration", String.valueOf(data.audioInterruptionDuration));
        qosAudioParams.put("mute", data.audioMute ? "1" : "0");
        qosAudioParams.put("peeruserid", data.userId);
        LogReport.Get().ReportStuckAudio(qosAudioParams, data.quality == HiCloudRTCBase.NetworkQuality.Vbad);
    }

    /**
     * Fields shared by every upstream video layer record; netlevel is the quality ordinal minus
     * one, and weak is "1" only for Vbad.
     */
    private HashMap<String, String> setSenderVideoCommon(@NonNull HiCloudRTCStats.HiCloudRTCLocalStatistics data, String videoCodec) {
        HashMap<String, String> qosVideoParams = new HashMap<>();
        qosVideoParams.put("streamid",  data.streamId);
        qosVideoParams.put("streamtype", getLogReportStreamType(data.streamType));
        qosVideoParams.put("mediatype", "video");
        qosVideoParams.put("codec", videoCodec);
        qosVideoParams.put("bwtarget", String.valueOf(data.targetEncBps));
        qosVideoParams.put("bwactual", String.valueOf(data.actualEncBps));
        qosVideoParams.put("encodetime", String.valueOf(data.totalEncodeTime));
        qosVideoParams.put("bwsend", String.valueOf(data.transmitBps));
        qosVideoParams.put("mute", data.videoMute ? "1" : "0");
        qosVideoParams.put("fpscap", String.valueOf(data.captureFrameRate));
        qosVideoParams.put("fps", String.valueOf((long) data.frameRate ));
        qosVideoParams.put("remb", String.valueOf(data.sendRemb));
        qosVideoParams.put("reqlayerindex", String.valueOf(data.requireLayerMax));
        qosVideoParams.put("netlevel", String.valueOf(data.quality.ordinal()-1));
        qosVideoParams.put("weak", (data.quality == HiCloudRTCBase.NetworkQuality.Vbad) ? "1" : "0");
        return qosVideoParams;
    }

    /**
     * Uploads one upstream audio record when audio is unmuted, and a list of per-layer video
     * records when video is unmuted and requireLayerMax is 0 or more. Fields the sender has no
     * value for are sent as "-1".
     */
    private void reportSender(@NonNull HiCloudRTCStats.HiCloudRTCLocalStatistics data) {
        if (!data.audioMute) {
            HashMap<String, String> qosAudioParams = new HashMap<>();
            qosAudioParams.put("streamid", data.streamId);
            qosAudioParams.put("streamtype", getLogReportStreamType(data.streamType));
            qosAudioParams.put("mediatype", "audio");
            qosAudioParams.put("ssrc", String.valueOf(data.audioSsrc));
            qosAudioParams.put("bwtransmit", "-1");
            qosAudioParams.put("bwretransmit", "-1");
            qosAudioParams.put("bwtarget", "-1");
            qosAudioParams.put("bwactual", "-1");
            qosAudioParams.put("reqlayerindex", "-1");
            qosAudioParams.put("netlevel", String.valueOf(data.quality.ordinal()-1));
            qosAudioParams.put("weak", (data.quality == HiCloudRTCBase.NetworkQuality.Vbad) ? "1" : "0");
            // The codec is the text after the first "/", e.g. "audio/opus" gives "opus". A missing
            // slash, a trailing slash or an empty string leaves "-1".
            String codecType = "-1";
            if (!TextUtils.isEmpty(data.audioCodec)) {
                int index = data.audioCodec.indexOf("/");
                if (index >= 0 && index < (data.audioCodec.length()-1)) {
                    codecType = data.audioCodec.substring(index+1);
                }
            }
            qosAudioParams.put("codec", codecType);
            qosAudioParams.put("bytessent", String.valueOf(data.audioBytesSent));
            qosAudioParams.put("bwsend", String.valueOf(data.audioBitrate));
            qosAudioParams.put("pktssent", String.valueOf(data.audioPacketsSent));
            qosAudioParams.put("pktslost", String.valueOf(data.audioPacketsLost));
            qosAudioParams.put("rtt", String.valueOf(data.audioRtt));
            qosAudioParams.put("audiolevel", String.valueOf(data.audioLevel));
            qosAudioParams.put("mute", data.audioMute ? "1" : "0");
            qosAudioParams.put("restecho", String.valueOf((long) (data.residualEcho*1000)));
            qosAudioParams.put("restechomax", String.valueOf((long) (data.residualEchoMax*1000)));
            qosAudioParams.put("innoise", String.valueOf((long) (data.audioInputNoise)));
            qosAudioParams.put("outnoise", String.valueOf((long) (data.audioOutputNoise)));
            qosAudioParams.put("inecho", String.valueOf((long) (data.inputEcho*1000)));
            qosAudioParams.put("echojitter", String.valueOf(data.echoJitter));
            qosAudioParams.put("echojittermax", String.valueOf(data.echoJitterMax));
            qosAudioParams.put("echoqsize", String.valueOf(data.echoQSize));
            qosAudioParams.put("audioplayframes", String.valueOf(data.audioPlayFrames));
            qosAudioParams.put("audiolevelmic", String.valueOf(data.audioLevelMic));
            qosAudioParams.put("audiolevelapm", String.valueOf(data.audioLevelApm));
            LogReport.Get().ReportQosUpAudio(qosAudioParams);
        }
        if (!data.videoMute && data.requireLayerMax >= 0) {
            String codecType = "-1";
            if (!TextUtils.isEmpty(data.videoCodec)) {
                int index = data.videoCodec.indexOf("/");
                if (index >= 0 && index < (data.videoCodec.length() - 1)) {
                    codecType = data.videoCodec.substring(index + 1);
                }
            }
            // videoCodecImpl is split on ":". With exactly two parts, a comma list in the second
            // part becomes per-layer names in codecImpls, while a single name replaces codecImpl,
            // which is used only when there are no sub-streams. "x:a,b" yields layers a and b, and
            // "x:a" yields codecImpl "a".
            String codecImpl = data.videoCodecImpl;
            String[] codecImpls = new String[0];
            if (!TextUtils.isEmpty(codecImpl)) {
                String[] items = codecImpl.split(":");
                if (items.length == 2) {
                    if (items[1].contains(",")) {
                        codecImpls = items[1].split(",");
                    } else {
                        codecImpl = items[1];
                    }
                }
            }
            List<HashMap<String, String>> videoQos = new ArrayList<>();
            if (data.videoSubStreams != null && data.videoSubStreams.size() > 0) {
                for (int i = 0; i < data.videoSubStreams.size(); i++) {
                    StatisticsSendSubStream subData = data.videoSubStreams.get(i);
                    // Layers whose width and height are both zero are skipped. layerindex keeps
                    // the list position, so the uploaded indices can have gaps.
                    if (subData.width != 0 || subData.height != 0) {
                        HashMap<String, String> videoSqos = setSenderVideoCommon(data, codecType);
                        videoSqos.put("layerindex", String.valueOf(i));
                        videoSqos.put("ssrc", String.valueOf(subData.ssrc));
                        videoSqos.put("bwtransmit", String.valueOf(subData.totalBps));
                        videoSqos.put("bwretransmit", String.valueOf(subData.reTransmitBps));
                        videoSqos.put("width", String.valueOf(subData.width));
                        videoSqos.put("height", String.valueOf(subData.height));
                        videoSqos.put("bytessent", String.valueOf(subData.bytesSent));
                        videoSqos.put("pktssent", String.valueOf(subData.packetsSent));
                        videoSqos.put("pktslost", String.valueOf(subData.packetsLost));
                        videoSqos.put("fir", String.valueOf(subData.firCount));
                        videoSqos.put("pli", String.valueOf(subData.pliCount));
                        videoSqos.put("nack", String.valueOf(subData.nackCount));
                        videoSqos.put("rtt", String.valueOf(subData.rtt));
                        // Layers beyond the end of the comma list get "-1".
                        videoSqos.put("codecname", (i < codecImpls.length) ? codecImpls[i] : "-1");
                        videoQos.add(videoSqos);
                    }
                }
            } else {
                // Without sub-streams, a single layer 0 is built from the stream-level fields.
                HashMap<String, String> videoSqos = setSenderVideoCommon(data, codecType);
                videoSqos.put("layerindex", "0");
                videoSqos.put("ssrc", String.valueOf(data.videoSsrc));
                videoSqos.put("bwtransmit", String.valueOf(data.transmitBps));
                videoSqos.put("bwretransmit", String.valueOf(data.reTransmitBps));
                videoSqos.put("width", String.valueOf(data.width));
                videoSqos.put("height", String.valueOf(data.height));
                videoSqos.put("bytessent", String.valueOf(data.videoBytesSent));
                videoSqos.put("pktssent", String.valueOf(data.videoPacketsSent));
                videoSqos.put("pktslost", String.valueOf(data.videoPacketsLost));
                videoSqos.put("fir", String.valueOf(data.videoFir));
                videoSqos.put("pli", String.valueOf(data.videoPli));
                videoSqos.put("nack", String.valueOf(data.videoNack));
                videoSqos.put("rtt", String.valueOf(data.videoRtt));
                videoSqos.put("codecname", codecImpl);
                videoQos.add(videoSqos);
            }
            LogReport.Get().ReportQosUpVideo(videoQos);
        }
    }

    /**
     * Always uploads the audio and video stuck records first, then one downstream record for each
     * medium that is not muted.
     */
    private void reportReceiver(@NonNull HiCloudRTCStats.HiCloudRTCRemoteStatistics data) {
        reportAudioStuck(data);
        reportVideoStuck(data);
        if (!data.audioMute) {
            HashMap<String, String> qosAudioParams = new HashMap<>();
            qosAudioParams.put("streamid", data.streamId);
            qosAudioParams.put("streamtype", getLogReportStreamType(data.streamType));
            qosAudioParams.put("mediatype", "audio");
            qosAudioParams.put("ssrc", String.valueOf(data.audioSsrc));
            qosAudioParams.put("bwtransmit", "-1");
            qosAudioParams.put("bwretransmit", "-1");
            String codeType = "-1";
            if (!TextUtils.isEmpty(data.audioCodec)) {
                int index = data.audioCodec.indexOf("/");
                if (index >=0 && index < (data.audioCodec.length() - 1)) {
                    codeType = data.audioCodec.substring(index+1);
                }
            }
            qosAudioParams.put("codec", codeType);
            qosAudioParams.put("bytesrcvd", String.valueOf(data.audioBytesReceive));
            qosAudioParams.put("pktsrcvd", String.valueOf(data.audioPacketsReceive));
            qosAudioParams.put("pktslost", String.valueOf(data.audioPacketsLost));
            qosAudioParams.put("delay", String.valueOf((long)data.audioEstimateDelay));
            qosAudioParams.put("jitter", String.valueOf((long)data.audioJitter));
            qosAudioParams.put("bwrecv", String.valueOf((long)data.audioBitrate));
            qosAudioParams.put("remb", "-1");
            qosAudioParams.put("audiolevel", String.valueOf(data.audioLevel));
            qosAudioParams.put("mute", data.audioMute ? "1" : "0");
            qosAudioParams.put("peeruserid", data.userId);
            qosAudioParams.put("netlevel", String.valueOf(data.quality.ordinal()-1));
            qosAudioParams.put("weak", (data.quality == HiCloudRTCBase.NetworkQuality.Vbad) ? "1" : "0");
            LogReport.Get().ReportQosDownAudio(qosAudioParams);
        }
        if (!data.videoMute) {
            HashMap<String, String> qosVideoParams = new HashMap<>();
            qosVideoParams.put("streamid",  data.streamId);
            qosVideoParams.put("streamtype", getLogReportStreamType(data.streamType));
            qosVideoParams.put("mediatype", "video");
            qosVideoParams.put("layerindex", String.valueOf(data.receivedLayer));
            qosVideoParams.put("ssrc", String.valueOf(data.videoSsrc));
            qosVideoParams.put("bwrecv", String.valueOf(data.videoBitrate));
            qosVideoParams.put("bwtransmit", "-1");
            qosVideoParams.put("bwretransmit", "-1");
            String codeType = "-1";
            if (!TextUtils.isEmpty(data.videoCodec)) {
                int index = data.videoCodec.indexOf("/");
                if (index >=0 && index < (data.videoCodec.length() - 1)) {
                    codeType = data.videoCodec.substring(index + 1);
                }
            }
            qosVideoParams.put("codec", codeType);
            // The implementation name is sent unparsed here, whereas the send side splits it per
            // layer.
            qosVideoParams.put("codecname", data.videoCodecImpl);
            qosVideoParams.put("bytesrcvd", String.valueOf(data.videoBytesReceive));
            qosVideoParams.put("pktsrcvd", String.valueOf(data.videoPacketsReceive));
            qosVideoParams.put("pktslost", String.valueOf(data.videoPacketsLost));
            qosVideoParams.put("framesdropped", String.valueOf(data.frameDropped));
            qosVideoParams.put("width", String.valueOf(data.width));
            qosVideoParams.put("height", String.valueOf(data.height));
            qosVideoParams.put("fps", String.valueOf(data.receiveFps));
            qosVideoParams.put("fpsout", String.valueOf(data.renderFps));
            qosVideoParams.put("fir", String.valueOf(data.videoFir));
            qosVideoParams.put("pli", String.valueOf(data.videoPli));
            qosVideoParams.put("nack", String.valueOf(data.videoNack));
            qosVideoParams.put("remb", String.valueOf(data.videoReceiveRemb));
            qosVideoParams.put("delay", String.valueOf((long) data.videoEstimateDelay));
            qosVideoParams.put("jitter", String.valueOf(data.videoJitter));
            qosVideoParams.put("mute", data.videoMute ? "1" : "0");
            qosVideoParams.put("peeruserid", data.userId);
            qosVideoParams.put("netlevel", String.valueOf(data.quality.ordinal()-1));
            qosVideoParams.put("weak", (data.quality == HiCloudRTCBase.NetworkQuality.Vbad) ? "1" : "0");
            LogReport.Get().ReportQosDownVideo(qosVideoParams);
        }
    }
}
