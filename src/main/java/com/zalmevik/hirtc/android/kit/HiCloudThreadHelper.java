/*
 * Runs work on one Android Handler, bound either to a HandlerThread it starts or to the main
 * looper, and can trace posted tasks to catch slow ones. When the static monitor flag is on and
 * the helper is not disposed, each post wraps the Runnable in a RunnableProxy and records a Task
 * in the shared static taskList. The proxy deletes its record after running, and removals and
 * failed posts delete it too. A Timer started by initialize or startMonitor wakes every 10 s and
 * warns once about each record still pending 10 s past its delay, printing the target thread's
 * current stack. The taskList lock guards the lists, flag and timer; disposed is volatile and read
 * without the lock.
 */
package com.zalmevik.hirtc.android.kit;

import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class HiCloudThreadHelper {
    private static final String TAG = "HiCloudThreadHelper";
    private static final boolean taskTrace = false;
    private static final int MONITOR_PERIOD = 10 * 1000;

    /**
     * Volatile because post and insert paths read it without the lock. While it is set, posts skip
     * the proxy and no records are added.
     */
    private static volatile boolean disposed = false;
    private final static List<Task> taskList = new LinkedList<>();
    // 是否打开监控，只有打开的情况下才生效
    private static boolean monitorEnable = taskTrace;
    /**
     * Both are non-null only between startMonitor and stopMonitor. The null check on statsTimer
     * keeps a second start from creating another timer.
     */
    private static Timer statsTimer = null;
    private static TimerTask statsTask = null;

    private final Handler handler;
    /**
     * Kernel thread id of the HandlerThread, written from that thread in onLooperPrepared. It
     * stays 0 for the main-looper helper.
     */
    private int threadTid;
    private final String threadTag;

    /**
     * Only flips the flag and does not start or stop the timer, so enabling it after initialize
     * needs another startMonitor call before checks begin. Posts made while the flag is off carry
     * no proxy and are never tracked.
     */
    public static void enableTaskMonitor(boolean enable) {
        synchronized (taskList) {
            if (monitorEnable != enable) {
                monitorEnable = enable;
            }
        }
    }

    public static boolean isTaskMonitorEnable() {
        synchronized (taskList) {
            return monitorEnable;
        }
    }

    /**
     * Allows task recording again after dispose and starts the timer if monitoring is already
     * enabled.
     */
    public static void initialize() {
        disposed = false;
        startMonitor();
    }

    public static void dispose() {
        disposed = true;
        stopMonitor();
    }

    // 开启任务执行监控
    public static void startMonitor() {
        synchronized (taskList) {
            if (monitorEnable && statsTimer == null) {
                statsTimer = new Timer("TaskMonitorTimer");
                statsTask = new MonitorTask();
                // The first check runs at once, then every MONITOR_PERIOD ms on the timer's own
                // thread.
                statsTimer.schedule(statsTask, 0, MONITOR_PERIOD);
            }
        }
    }

    // 关闭任务执行监控
    public static void stopMonitor() {
        int size = 0;
        synchronized (taskList) {
            if (statsTimer != null) {
                statsTimer.cancel();
                statsTimer = null;
            }
            if (statsTask != null) {
                statsTask.cancel();
                statsTask = null;
            }
            // The size is read under the lock but logged after the lock is released.
            size = taskList.size();
        }
        HiCloudLog.d(TAG, "stopMonitor:" + size);
    }

    private static class MonitorTask extends TimerTask {
        @Override
        public void run() {
            HiCloudLog.d(TAG, "start checking");
            int listSize = 0;
            List<String> warnList = new ArrayList<>();
            synchronized (taskList) {
                listSize = taskList.size();
                for (Task task : taskList) {
                    // Time a task has waited beyond its requested delay. Posted at elapsed time 0
                    // with delay 2000 and checked at 13000, it gives 11000, which is over the
                    // 10000 limit, so it is reported.
                    long duration = SystemClock.elapsedRealtime() - task.fromTime - task.delay;
                    // printed limits each task to one warning, although the task is checked again
                    // every period.
                    if (duration > MONITOR_PERIOD && task.printed == false) {
                        task.printed = true;
                        String fromStack = "[" + task.fromThread.getName() + ":" + task.fromTid + "]";
                        String executeStack = "[" + task.executeThread.getName() + ":" + task.executeTid + "]";
                        // The stack is the executing thread's current one, showing what is keeping
                        // it busy. The messages are built under the lock, and the warnings are
                        // logged after the lock is released.
                        warnList.add(task.task.runnable + " timeout:" + duration + " for " + fromStack + executeStack + " execute stack:" + Arrays.toString(task.executeThread.getStackTrace()));
                    }
                }
            }
            HiCloudLog.d(TAG, "end checking:" + listSize);
            if (warnList.size() > 0) {
                for (String warn : warnList) {
                    HiCloudLog.w(TAG, warn);
                }
            }
        }
    }

    /**
     * Posted in place of the caller's Runnable while monitoring is on. The Handler holds this
     * proxy, so removing the work means finding the proxy through removeTask(Runnable, Handler).
     */
    private static class RunnableProxy implements Runnable {
        @NonNull
        final Runnable runnable;

        RunnableProxy(@NonNull Runnable runnable) {
            this.runnable = runnable;
        }

        @Override
        public void run() {
            Runnable task = runnable;
            if (task != null) {
                task.run();
            }
            // Runs after the wrapped code and drops this task's record, so the monitor stops
            // checking it.
            removeTask(this);
        }

        /**
         * Matches by identity. When other's class looks like a lambda class (a synthetic class
         * whose run is not synthetic), it also matches by equal class, so another instance from
         * the same lambda expression matches a pending proxy. If run cannot be found, only
         * identity counts.
         */
        boolean sameTask(Runnable other) {
            boolean isLambda = false;
            Class<?> clz = other.getClass();
            try {
                isLambda = (clz.isSynthetic() && !clz.getDeclaredMethod("run").isSynthetic());
            } catch (NoSuchMethodException e) {
            }
            return runnable == other || (isLambda && other.getClass().equals(runnable.getClass()));
        }
    }

    /**
     * One record per tracked post: which thread posted it and when, which looper thread will run
     * it, and the requested delay.
     */
    private static class Task {
        long fromTime;
        Thread fromThread;
        Thread executeThread;
        RunnableProxy task;
        Handler handler;
        long delay;
        int fromTid;
        int executeTid;
        boolean printed;

        boolean sameExecuteThread(Thread other) {
            return (executeThread == other);
        }
    }

    /**
     * Breaks after the first removal, so the for-each iterator does not advance over the changed
     * list.
     */
    private static void removeTask(@NonNull RunnableProxy cb) {
        synchronized (taskList) {
            for (Task task : taskList) {
                if (task.task == cb) {
                    taskList.remove(task);
                    break;
                }
            }
        }
    }


    /**
     * Returns the removed proxy, or null when no record on this handler matches. Returning right
     * after the removal also ends the iteration.
     */
    private static RunnableProxy removeTask(@NonNull Runnable cb, @NonNull Handler h) {
        synchronized (taskList) {
            for (Task task : taskList) {
                if (task.handler == h && task.task.sameTask(cb)) {
                    taskList.remove(task);
                    return task.task;
                }
            }
        }
        return null;
    }

    /**
     * Drops every record whose target is this thread, using Iterator.remove so several can go in
     * one pass. Helpers that share a looper thread, such as main-looper ones, lose each other's
     * records as well.
     */
    private static void removeThreadTask(@NonNull Thread thread) {
        synchronized (taskList) {
            Iterator<Task> it = taskList.iterator();
            while (it.hasNext()) {
                Task task = it.next();
                if (task.sameExecuteThread(thread)) {
                    it.remove();
                }
            }
        }
    }

    /**
     * Records nothing after dispose. Exceptions while building the record are swallowed, so
     * tracking never stops the post itself.
     */
    private void insertTask(@NonNull RunnableProxy cb, long delay) {
        if (disposed) {
            return;
        }
        try {
            Task task = new Task();
            task.fromTime = SystemClock.elapsedRealtime();
            task.fromThread = Thread.currentThread();
            task.executeThread = handler.getLooper().getThread();
            task.task = cb;
            task.handler = handler;
            task.delay = delay;
            task.fromTid = android.os.Process.myTid();
            // 0 on the main-looper helper, where threadTid is never set.
            task.executeTid = threadTid;
            task.printed = false;
            synchronized (taskList) {
                taskList.add(task);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Starts a HandlerThread named after tag, at priority 0.
     */
    public HiCloudThreadHelper(String tag) {
        this(tag, 0);
    }

    public HiCloudThreadHelper(String tag, int priority) {
        this(tag, priority, true);
    }

    /**
     * Uses the main looper with the tag "main" and creates no thread. quitRunnableThread will not
     * quit this looper.
     */
    public HiCloudThreadHelper() {
        this("main", 0, false);
    }

    private HiCloudThreadHelper(String tag, int priority, boolean needHandler) {
        threadTag = tag;
        if (needHandler) {
            // priority is passed to HandlerThread as a process thread priority.
            HandlerThread mediaThread = new HandlerThread(tag, priority) {
                @Override
                protected void onLooperPrepared() {
                    threadTid = android.os.Process.myTid();
                }
            };
            mediaThread.start();
            // getLooper blocks until the new thread has prepared its looper, so the handler can be
            // used once the constructor returns.
            handler = new Handler(mediaThread.getLooper());
        } else {
            handler = new Handler(Looper.getMainLooper());
        }
    }

    public Handler getHandler() {
        return handler;
    }

    public void postRunnable(Runnable runnable) {
        if (runnable == null) {
            HiCloudLog.w(threadTag, "postRunnable invalid runnable");
            return;
        }
        try {
            boolean ret = false;
            // The monitor flag is read on each call, so whether a post is wrapped depends on the
            // flag at that moment.
            if (isTaskMonitorEnable() && !disposed) {
                RunnableProxy cb = new RunnableProxy(runnable);
                insertTask(cb, 0);
                ret = handler.post(cb);
            } else {
                ret = handler.post(runnable);
            }
            // post returns false when the looper is quitting. The record just added is then
            // removed.
            if (!ret) {
                HiCloudLog.w(threadTag, "post runnable failed:" + runnable);
                removeTask(runnable, handler);
            }
        } catch (Exception e) {
            HiCloudLog.w(threadTag, "post runnable:" + runnable + " exception " + e);
        }
    }

    public void postAtFrontOfQueue(Runnable runnable) {
        if (runnable == null) {
            HiCloudLog.w(threadTag, "postAtFrontOfQueue invalid runnable");
            return;
        }
        HiCloudLog.v(threadTag, "postAtFrontOfQueue:" + runnable);
        try {
            boolean ret = false;
            if (isTaskMonitorEnable() && !disposed) {
                RunnableProxy cb = new RunnableProxy(runnable);
                insertTask(cb, 0);
                // The record gets delay 0, as a normal post does, so the monitor measures from the
                // moment of posting.
                ret = handler.postAtFrontOfQueue(cb);
            } else {
                ret = handler.postAtFrontOfQueue(runnable);
            }
            if (!ret) {
                HiCloudLog.w(threadTag, "postAtFrontOfQueue failed:" + runnable);
                removeTask(runnable, handler);
            }
        } catch (Exception e) {
            HiCloudLog.w(threadTag, "postAtFrontOfQueue:" + runnable + " exception " + e);
        }
    }

    public boolean isCurrent() {
        return Thread.currentThread() == handler.getLooper().getThread();
    }

    public void postRunnableIfNeeded(Runnable runnable) {
        if (runnable == null) {
            HiCloudLog.w(threadTag, "post null runnable");
            return;
        }
        // On the handler's own looper the runnable runs synchronously, with no proxy or record.
        if (Looper.myLooper() == handler.getLooper()) {
            HiCloudLog.v(threadTag, "already in destination thread");
            runnable.run();
        } else {
            postRunnable(runnable);
        }
    }

    public void postRunnableDelayed(Runnable runnable, int delayTimeMS) {
        if (runnable == null) {
            HiCloudLog.w(threadTag, "postRunnableDelayed invalid runnable");
            return;
        }
        HiCloudLog.v(threadTag, "will post runnable:" + runnable);
        try {
            boolean ret = false;
            if (isTaskMonitorEnable() && !disposed) {
                RunnableProxy cb = new RunnableProxy(runnable);
                // The delay is stored so the monitor measures only the time beyond it.
                insertTask(cb, delayTimeMS);
                ret = handler.postDelayed(cb, delayTimeMS);
            } else {
                ret = handler.postDelayed(runnable, delayTimeMS);
            }
            if (!ret) {
                HiCloudLog.w(threadTag, "postDelayed failed:" + runnable);
                removeTask(runnable, handler);
            }
        } catch (Exception e) {
            HiCloudLog.w(threadTag, "postDelayed runnable:" + runnable + " exception " + e);
        }
    }

    public void removeCallback(Runnable runnable) {
        try {
            // If a record matched, the Handler holds the proxy, so the proxy is what gets removed.
            // Otherwise the runnable was posted unwrapped. Because of lambda matching, the proxy
            // removed is the first pending one of the same lambda class on this handler.
            Runnable task = removeTask(runnable, handler);
            if (task != null) {
                handler.removeCallbacks(task);
            } else {
                handler.removeCallbacks(runnable);
            }
        } catch (Exception e) {
            HiCloudLog.w(threadTag, "removeCallback runnable:" + runnable + " exception " + e);
        }
    }

    public void removeAllCallbacks() {
        HiCloudLog.d(threadTag, "removeAllCallbacks");
        try {
            // Records are dropped first, then the Handler's queue. Passing null to
            // removeCallbacksAndMessages clears every message and callback of this handler.
            removeThreadTask(handler.getLooper().getThread());
            handler.removeCallbacksAndMessages(null);
        } catch (Exception e) {
            HiCloudLog.w(threadTag, "removeAllCallbacks exception " + e);
        }
    }

    public void quitRunnableThread() {
        HiCloudLog.d(threadTag, "quitRunnableThread");
        try {
            handler.removeCallbacksAndMessages(null);
            // The main looper is never quit, though this handler's pending messages are still
            // cleared.
            if (handler.getLooper() != Looper.getMainLooper()) {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    // quitSafely (API 18+) still runs messages that are already due and drops
                    // later ones, while quit drops all pending ones.
                    handler.getLooper().quitSafely();
                } else {
                    handler.getLooper().quit();
                }
            }
        } catch (Exception e) {
            HiCloudLog.w(threadTag, "quitRunnableThread exception " + e);
        }
    }
}
