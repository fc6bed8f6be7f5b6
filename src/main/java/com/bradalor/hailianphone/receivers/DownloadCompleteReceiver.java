/*
 * Handles DownloadManager broadcasts. When a download completes, it looks up the file's URI by
 * download id, hands it to the package installer through an ACTION_VIEW intent, and then stops
 * UpdateService. When a download notification is tapped, it removes the tapped downloads instead.
 * installAPK builds the install intent differently on each side of API 24.
 */
package com.bradalor.hailianphone.receivers;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import androidx.core.content.FileProvider;

import com.bradalor.hailianphone.business.UpdateService;
import com.bradalor.hailianphone.cache.ContextUtil;
import com.bradalor.hailianphone.util.Logger;

import java.io.File;

public class DownloadCompleteReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.d("UpdateService", "[DownloadCompleteReceiver] Action = " + intent.getAction());
        if (intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
            // A missing id defaults to -1. getUriForDownloadedFile returns null for an unknown or
            // unsuccessful download, and in that case no install is attempted.
            long downId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            DownloadManager dManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            Uri downloadedUri = dManager.getUriForDownloadedFile(downId);
            if (downloadedUri != null) {
                installAPK(downloadedUri);
            }
            Logger.d("UpdateService","[DownloadCompleteReceiver] Build.VERSION.SDK_INT = "+ Build.VERSION.SDK_INT);
            Logger.d("UpdateService","[DownloadCompleteReceiver] installAPK uri = "+ dManager.getUriForDownloadedFile(downId));
            Logger.d("UpdateService","[DownloadCompleteReceiver] installAPK getAbsolutePath: = "
                    + context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath());
            // The update service is stopped whether or not an install was launched.
            if (UpdateService.instance() != null) {
                UpdateService.instance().stopUpdateService();
            }


        } else if (DownloadManager.ACTION_NOTIFICATION_CLICKED.equals(intent.getAction())) {
            Logger.d("UpdateService", "[DownloadCompleteReceiver] cancel download");
            long[] downloadIds = intent.getLongArrayExtra(DownloadManager.EXTRA_NOTIFICATION_CLICK_DOWNLOAD_IDS);
            DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            // DownloadManager.remove cancels each listed download and deletes its file. An absent
            // or empty id array is skipped.
            if (downloadIds != null && downloadIds.length > 0) {
                dm.remove(downloadIds);
            }
        }
    }

    private void installAPK(Uri apk) {
        Intent intents = new Intent();
        intents.setAction(Intent.ACTION_VIEW);
        intents.addCategory("android.intent.category.DEFAULT");
        intents.setType("application/vnd.android.package-archive");
        // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the application
        // context, not from an activity.
        intents.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        //兼容Android 7.0及以上系统
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/HaiLian.apk");
            Uri apkUri = FileProvider.getUriForFile(ContextUtil.get(), "com.bradalor.hailianphone.fileprovider", file);
            intents.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intents.setData(apkUri);
            // setDataAndType replaces the data set just above, so the installer receives the
            // DownloadManager URI passed in, and the read grant applies to that URI.
            intents.setDataAndType(apk, "application/vnd.android.package-archive");
        } else {
            // Below API 24, a plain file URI for a fixed path in the app's external files
            // directory is used, and the passed-in URI is not used.
            File file = new File("/storage/emulated/0/Android/data/com.bradalor.hailianphone/files/Download/HaiLian.apk");
            Uri uri = Uri.fromFile(file);
            intents.setData(uri);
            intents.setDataAndType(uri, "application/vnd.android.package-archive");
        }
        ContextUtil.get().startActivity(intents);
    }
}
