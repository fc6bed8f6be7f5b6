/*
 * Stand-in for Matisse (not served): takes a photo or video with the system camera app into a
 * new file that the capture strategy places (public or app pictures folder, its sub-folder)
 * and shares through its FileProvider authority.
 */
package com.zhihu.matisse.internal.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.zhihu.matisse.internal.entity.CaptureStrategy;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MediaStoreCompat {
    private final Activity activity;
    private CaptureStrategy strategy;
    private Uri currentUri;
    private String currentPath;

    public MediaStoreCompat(Activity activity) {
        this.activity = activity;
    }

    public void setCaptureStrategy(CaptureStrategy strategy) {
        this.strategy = strategy;
    }

    /**
     * Starts the camera app for a photo (or a video) into a new file; the result comes to the
     * activity's onActivityResult under requestCode. Does nothing when no camera app answers or
     * the file can't be made.
     */
    public void dispatchCaptureIntent(Context context, int requestCode, boolean video) {
        Intent intent = new Intent(video ? MediaStore.ACTION_VIDEO_CAPTURE : MediaStore.ACTION_IMAGE_CAPTURE);
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            return;
        }
        File file;
        try {
            file = createFile(video);
        } catch (IOException e) {
            return;
        }
        currentPath = file.getAbsolutePath();
        currentUri = FileProvider.getUriForFile(activity, strategy.authority, file);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, currentUri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivityForResult(intent, requestCode);
    }

    public Uri getCurrentPhotoUri() {
        return currentUri;
    }

    public String getCurrentPhotoPath() {
        return currentPath;
    }

    private File createFile(boolean video) throws IOException {
        String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        String name = String.format(video ? "VID_%s.mp4" : "JPEG_%s.jpg", stamp);
        File dir = strategy.isPublic
                ? Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                : activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            throw new IOException("no pictures folder");
        }
        if (strategy.directory != null) {
            dir = new File(dir, strategy.directory);
        }
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot make " + dir);
        }
        return new File(dir, name);
    }
}
