package com.zalmevik.hirtc.android.kit.utils;

import android.content.Context;

import androidx.annotation.NonNull;

import com.zalmevik.hirtc.android.kit.HiCloudLog;
import com.zalmevik.hirtc.android.kit.SharedRuntime;

import java.io.IOException;

/**
 * Finds out whether the video effect resources (models and materials) ship with the app, in the
 * assets folder "effect", and tells the callback.
 */
public class ResourceHelper {
    private static final String TAG = "ResourceHelper";
    private static final String EFFECT_ASSET_DIR = "effect";

    public interface ResourceCallback {
        void onResourceReady(boolean ready);
    }

    @NonNull
    private final ResourceCallback callback;

    public ResourceHelper(@NonNull ResourceCallback callback) {
        this.callback = callback;
    }

    public void checkResource() {
        boolean ready = false;
        Context context = SharedRuntime.sharedInstance().getAppContext();
        if (context != null) {
            try {
                String[] files = context.getAssets().list(EFFECT_ASSET_DIR);
                ready = files != null && files.length > 0;
            } catch (IOException e) {
                HiCloudLog.w(TAG, "checkResource:" + e);
            }
        }
        HiCloudLog.d(TAG, "effect resource ready:" + ready);
        callback.onResourceReady(ready);
    }
}
