package com.zalmevik.hirtc.android.kit.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.display.VirtualDisplay;
import android.media.projection.MediaProjection;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Surface;

import androidx.annotation.NonNull;

import com.zalmevik.hirtc.android.kit.HiCloudCapture;
import com.zalmevik.hirtc.android.kit.HiCloudLog;
import com.zalmevik.hirtc.android.kit.SharedRuntime;

/**
 * Screen capture for the sub stream: a virtual display of the granted MediaProjection draws into
 * the capture's SurfaceTexture, and each texture frame is emitted like a camera frame.
 */
@TargetApi(21)
public class HiCloudScreenCapture extends HiCloudCapture {
    private static final String DISPLAY_NAME = "HiCloudScreenCapture";
    @NonNull
    private final MediaProjection mediaProjection;
    @NonNull
    private final MediaProjection.Callback projectionCallback;
    private final int displayFlag;
    private VirtualDisplay virtualDisplay;
    private Surface surface;

    public HiCloudScreenCapture(@NonNull MediaProjection mediaProjection,
                                @NonNull MediaProjection.Callback projectionCallback, int displayFlag) {
        this.mediaProjection = mediaProjection;
        this.projectionCallback = projectionCallback;
        this.displayFlag = displayFlag;
    }

    @Override
    public boolean isScreenCast() {
        return true;
    }

    @Override
    protected void startInternal() {
        if (virtualDisplay != null) {
            HiCloudLog.w(TAG, "screen capture already started");
            return;
        }
        HiCloudLog.d(TAG, "startInternal " + width + "x" + height + ", flag:" + displayFlag);
        setTextureSize(width, height);
        mediaProjection.registerCallback(projectionCallback, new Handler(Looper.myLooper()));
        surface = new Surface(getSurfaceTexture());
        virtualDisplay = mediaProjection.createVirtualDisplay(DISPLAY_NAME, width, height, getDensityDpi(),
                displayFlag, surface, null, null);
        started = true;
        startListen(frame -> {
            inputFrame();
            captureFrame(frame);
        });
    }

    @Override
    protected void stopInternal() {
        HiCloudLog.d(TAG, "stopInternal");
        stopListen();
        if (virtualDisplay != null) {
            virtualDisplay.release();
            virtualDisplay = null;
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
        mediaProjection.unregisterCallback(projectionCallback);
        started = false;
    }

    /**
     * The projection ends with the capture.
     */
    @Override
    protected void disposeInternal() {
        stopInternal();
        mediaProjection.stop();
    }

    private static int getDensityDpi() {
        Context context = SharedRuntime.sharedInstance().getAppContext();
        if (context == null) {
            return DisplayMetrics.DENSITY_DEFAULT;
        }
        return context.getResources().getDisplayMetrics().densityDpi;
    }
}
