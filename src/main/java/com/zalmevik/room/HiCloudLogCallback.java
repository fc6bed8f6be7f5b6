/*
 * Receives one log line, with its tag and numeric level.
 */
package com.zalmevik.room;

import androidx.annotation.NonNull;

public interface HiCloudLogCallback {
    void onLog(@NonNull String tag, int level, @NonNull String logLine);
}
