package com.dorlavel.sxshgps_haixin_sdk.main;

import android.content.Context;

import com.dorlavel.sxshgps_haixin_sdk.util.LogFileUtils;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 未捕获异常写入SDK日志后交给原有的处理器（宿主应用自己的崩溃处理不被替换）
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "CrashHandler";
    private static final CrashHandler INSTANCE = new CrashHandler();
    private Thread.UncaughtExceptionHandler defaultHandler;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        if (current != this) {
            defaultHandler = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        StringWriter trace = new StringWriter();
        ex.printStackTrace(new PrintWriter(trace));
        LogFileUtils.e(TAG, "线程" + thread.getName() + "崩溃：" + trace);
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }
}
