package com.serenegiant.utils;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

/**
 * Free space of the storage that recordings go to.
 */
public class StorageSizeUtil {

    /**
     * Bytes available on the removable card (external true) or on the device's own shared storage
     * (external false). 0 when the wanted storage is not mounted.
     */
    public static long getExternalStorageSizeAvailableSize(Context context, boolean external) {
        File root = null;
        if (!external) {
            root = Environment.getExternalStorageDirectory();
        } else {
            // The app's folders on every mounted volume; the first is the primary storage, a
            // later one lies on a removable card.
            File[] dirs = context.getExternalFilesDirs(null);
            for (int i = 1; i < dirs.length; i++) {
                if (dirs[i] != null && Environment.isExternalStorageRemovable(dirs[i])) {
                    root = dirs[i];
                    break;
                }
            }
        }
        if (root == null || !root.exists()) {
            return 0;
        }
        return new StatFs(root.getPath()).getAvailableBytes();
    }
}
