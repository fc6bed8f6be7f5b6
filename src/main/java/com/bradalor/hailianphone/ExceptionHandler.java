/*
 * Installs xCrash handlers for ANR, Java and native crashes, writing logs to an event folder on
 * external storage. All four crash types report to one callback that only logs the log path and
 * the emergency text. init builds the single instance on its first call; later calls and their
 * contexts are ignored.
 */
package com.bradalor.hailianphone;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;

import xcrash.ICrashCallback;
import xcrash.XCrash;

public class ExceptionHandler {
    private static final String TAG = "ExceptionHandler";
    private static ExceptionHandler sInstance = null;
    private Context mContext = null;
    /**
     * Set below for all four callback slots, so each crash type produces the same debug line.
     */
    private ICrashCallback sCrashCallback = new ICrashCallback() {
        @Override
        public void onCrash(String logPath, String emergency) throws Exception {
            Log.d(TAG, "onCrash s = "+logPath+", s1 = "+emergency);
        }
    };

    private ExceptionHandler(Context context) {
        mContext = context;
        XCrash.InitParameters initParameters = new XCrash.InitParameters();
        initParameters.enableAnrCrashHandler();
        initParameters.enableJavaCrashHandler();
        initParameters.enableNativeCrashHandler();
        String logPath = Environment.getExternalStorageDirectory().getPath()+"/event";
        boolean creatDirResult = false;
        try {
            File folder = new File(logPath);
            // A folder that is missing and cannot be made falls back to the app's external cache dir.
            creatDirResult = folder.exists() || folder.mkdir();
        } catch (Exception e){
            e.printStackTrace();
        }
        if(creatDirResult)
            initParameters.setLogDir(logPath);
        else
            initParameters.setLogDir(context.getExternalCacheDir().getPath());
        initParameters.setAnrCallback(sCrashCallback);
        initParameters.setAnrFastCallback(sCrashCallback);
        initParameters.setJavaCallback(sCrashCallback);
        initParameters.setNativeCallback(sCrashCallback);
        XCrash.init(context, initParameters);
    }

    public static void init(Context context) {
        if (sInstance == null) {
            sInstance = new ExceptionHandler(context);
        }
    }
}
