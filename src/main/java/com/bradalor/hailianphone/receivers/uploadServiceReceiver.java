/*
 * Starts, feeds and stops UploadService in response to START_UPLOAD and STOP_UPLOAD broadcasts.
 * When no upload is running, START_UPLOAD starts the service with the request's extras; while one
 * is running, the paths in selectedDirectorFiles are handed to the live instance through
 * addForceFile instead. Nothing happens for START_UPLOAD when no VFS URL is stored, and
 * STOP_UPLOAD stops the service only if it is running.
 */
package com.bradalor.hailianphone.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.bradalor.hailianphone.upload.UploadService;
import com.bradalor.hailianphone.util.Logger;
import com.bradalor.hailianphone.util.SPSettingUtils;

import java.util.Arrays;

public class uploadServiceReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // One explicit intent targeting UploadService serves both actions: it receives extras for
        // a start, and stopService matches it by component alone.
        Intent intent_service = new Intent(context, UploadService.class);
        if (intent.getAction().equals("com.bradalor.hailianphone.START_UPLOAD")) {
            Logger.i("UploadService", "uploadServiceReceiver");
            // A null URL returns before any start or file hand-off.
            if(SPSettingUtils.getVFSUrl(context)==null){
                return;
            }
            Logger.i("UploadService", "uploadServiceReceiver uploadingFlag:" + UploadService.uploadingFlag);
            if (!UploadService.uploadingFlag) {
                String uploadType = intent.getStringExtra("uploadType");
                // For "all" only uploadType is forwarded; fileNames and selectedDirectorFiles are
                // dropped.
                if (uploadType.equals("all")) {
                    intent_service.putExtra("uploadType", "all");
                    context.startService(intent_service);
                } else {
                    // Otherwise the force-upload setting decides: when on, the three extras are
                    // forwarded unchanged; when off, a "force" extra of exactly "100" suppresses
                    // the start, and any other value or none forwards them.
                    if (SPSettingUtils.getForceUpload(context)) {
                        Logger.i("UploadService", "uploadServiceReceiver ForceUpload");
                        intent_service.putExtra("uploadType", intent.getStringExtra("uploadType"));
                        intent_service.putExtra("fileNames", intent.getStringExtra("fileNames"));
                        intent_service.putExtra("selectedDirectorFiles", intent.getStringExtra("selectedDirectorFiles"));
                        context.startService(intent_service);
                    } else {
                        String forceString = intent.getStringExtra("force");
                        Logger.i("UploadService", "uploadServiceReceiver forceString：" + forceString);
                        if (!TextUtils.isEmpty(forceString) && forceString.equals("100")) {

                        } else {
                            intent_service.putExtra("uploadType", intent.getStringExtra("uploadType"));
                            intent_service.putExtra("fileNames", intent.getStringExtra("fileNames"));
                            intent_service.putExtra("selectedDirectorFiles", intent.getStringExtra("selectedDirectorFiles"));
                            context.startService(intent_service);
                        }
                    }
                }
            } else {
                // While uploading, the force-upload setting, the force extra and fileNames are
                // ignored; only paths are queued to the running instance, and nothing happens if
                // getInstance() returns null.
                if (UploadService.getInstance() != null) {
                    Logger.i("UploadService", "uploadServiceReceiver UploadService.getInstance()");
                    String selectedDirectorFiles = intent.getStringExtra("selectedDirectorFiles");
                    if (selectedDirectorFiles != null) {
                        // "name=path" pairs joined with ';'
                        for (String pair : selectedDirectorFiles.split(";")) {
                            // Only pairs splitting into exactly two parts are used, with the path
                            // taken from the second. Example: "a.mp4=/x/a.mp4;b=" gives one
                            // addForceFile("/x/a.mp4"), since String.split drops trailing empty
                            // strings and "b=" becomes ["b"]; "k=v=w" has three parts and is
                            // skipped.
                            String[] splits = pair.split("=");
                            if (splits != null && splits.length == 2) {
                                Logger.i("UploadService", "splits[]: " + Arrays.toString(splits));
                                String filePath = splits[1];
                                Logger.i("UploadService", "filePath: " + filePath);
                                UploadService.getInstance().addForceFile(filePath);
                            }
                        }
                    }
                }
            }
        }else if(intent.getAction().equals("com.bradalor.hailianphone.STOP_UPLOAD")){
            // Skipping stopService when the service is not running makes a STOP_UPLOAD with no
            // active service a no-op.
            if(UploadService.isServiceRunning()){
                context.stopService(intent_service);
            }
        }
    }
}
