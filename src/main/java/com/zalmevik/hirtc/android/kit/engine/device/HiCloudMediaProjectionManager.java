/*
 * Holds the screen-capture projection and a display flag, which
 * HiCloudCameraManager.addSubScreenCapture passes to HiCloudScreenCapture. initProjection turns a
 * result Intent into a MediaProjection. enabled and getMediaProjection report whether one is held,
 * and release stops it and sets it to null. Below API 21 the system service is never fetched and
 * the projection stays null.
 */
package com.zalmevik.hirtc.android.kit.engine.device;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;

import com.zalmevik.hirtc.android.kit.SharedRuntime;

public class HiCloudMediaProjectionManager {
    private final MediaProjectionManager mProjectionManager;
    private MediaProjection mMediaProjection;
    private int mDisplayFlag;

    public HiCloudMediaProjectionManager() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The MediaProjectionManager comes from SharedRuntime's shared instance.
            mProjectionManager = (MediaProjectionManager) SharedRuntime.sharedInstance().getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        } else {
            mProjectionManager = null;
        }
    }

    public synchronized void initProjection(Intent data, int displayFlag) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // RESULT_OK is always passed as the result code, so data must come from a
            // screen-capture request that the user approved.
            mMediaProjection = mProjectionManager.getMediaProjection(Activity.RESULT_OK, data);
            mDisplayFlag = displayFlag;
        } else {
            mMediaProjection = null;
        }
    }

    public synchronized MediaProjection getMediaProjection() {
        return mMediaProjection;
    }

    public int getDisplayFlag() {
        return mDisplayFlag;
    }

    public synchronized boolean enabled() {
        return mMediaProjection != null;
    }

    /**
     * Stops and drops the projection; the display flag keeps its last value.
     */
    public synchronized void release() {
        if (mMediaProjection != null) {
            mMediaProjection.stop();
        }
        mMediaProjection = null;
    }
}
