/*
 * Process-wide singleton holding the application Context and one root EglBase created with the
 * instance. Callers get SurfaceTextureHelpers that can share that EGL context, plus context-backed
 * helpers for system services, broadcast receivers and feature checks. destroyInstance releases
 * the EGL base and clears the context, and the next sharedInstance call builds a new instance with
 * a new EglBase.
 */
package com.zalmevik.hirtc.android.kit;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

import androidx.annotation.NonNull;

import org.webrtc.EglBase;
import org.webrtc.SurfaceTextureHelper;

public class SharedRuntime {
    private static String TAG = "SharedRuntime";

    private static SharedRuntime sharedRuntime;
    private Context appContext;
    private final EglBase rootEglBase = EglBase.create();

    public static SharedRuntime sharedInstance() {
        // The class lock makes concurrent first calls create only one instance.
        synchronized (SharedRuntime.class) {
            if (sharedRuntime == null) {
                sharedRuntime = new SharedRuntime();
            }
        }
        return sharedRuntime;
    }

    public static void destroyInstance() {
        synchronized (SharedRuntime.class) {
            if (sharedRuntime != null) {
                sharedRuntime.release();
                sharedRuntime = null;
            }
        }
    }

    private SharedRuntime() {
    }

    public void setAppContext(@NonNull Context context) {
        // Storing the application context keeps the singleton from holding on to the component
        // that was passed in.
        appContext = context.getApplicationContext();
    }

    public EglBase getRootEglBase() {
        return rootEglBase;
    }

    public Context getAppContext() {
        return appContext;
    }

    public SurfaceTextureHelper createSurfaceTextureHelper(String threadName, boolean hasSharedContext) {
        // With hasSharedContext false, the helper gets its own EGL context, so its textures are
        // not shared with rootEglBase.
        return SurfaceTextureHelper.create(threadName, hasSharedContext ? rootEglBase.getEglBaseContext() : null);
    }

    public Object getSystemService(String name) {
        Object serviceRef = null;
        // Returns null until setAppContext has been called, and again after release.
        if (appContext != null) {
            serviceRef = appContext.getSystemService(name);
        }
        return serviceRef;
    }

    public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (appContext != null) {
            appContext.registerReceiver(receiver, filter);
        }
    }

    public void unregisterReceiver(BroadcastReceiver receiver) {
        // Any failure, including having no context, is logged and ignored.
        try {
            appContext.unregisterReceiver(receiver);
        } catch (Exception e) {
            HiCloudLog.w(TAG, "unregisterReceiver:" + e);
        }
    }

    public boolean hasSystemFeature(String feature) {
        boolean hasFeature = false;
        // Returns false on any exception, such as when no context has been set.
        try {
            hasFeature = appContext.getPackageManager().hasSystemFeature(feature);
        } catch (Exception e) {
            HiCloudLog.w(TAG, "hasSystemFeature:" + e);
        }
        return hasFeature;
    }

    public void release() {
        if (rootEglBase != null) {
            rootEglBase.release();
        }
        appContext = null;
    }
}
