/*
 * Stand-in for Matisse (not served): file helpers of the picker.
 */
package com.zhihu.matisse.internal.utils;

import android.content.Context;
import android.media.MediaScannerConnection;

import java.io.File;

public final class PathUtils {
    /** Asks the media scanner to add (or refresh) the file in the media database. */
    public static void updateFileFromDatabase(Context context, File file) {
        MediaScannerConnection.scanFile(context, new String[] {file.getAbsolutePath()}, null, null);
    }
}
