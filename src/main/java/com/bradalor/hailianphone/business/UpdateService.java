/*
 * Downloads an app package through DownloadManager as soon as the service is created, then opens
 * the package installer when the download finishes. onCreate stores the static instance, sets the
 * downloading flag in Utils, registers DownloadCompleteReceiver and enqueues the download. The
 * receiver matches the broadcast to downloadId, checks the final status, starts the install on
 * success, and stops the service either way. onDestroy clears the flag and unregisters the
 * receiver. onStartCommand does no work of its own.
 */
package com.bradalor.hailianphone.business;

import android.app.DownloadManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;

import androidx.core.content.FileProvider;

import com.bradalor.hailianphone.util.HelpUtils;
import com.bradalor.hailianphone.util.Logger;
import com.bradalor.hailianphone.util.SPSettingUtils;
import com.bradalor.hailianphone.util.Utils;

import java.io.File;

public class UpdateService extends Service {
    private static final String TAG = "UpdateService";
    DownloadManager manager;
    private long downloadId;
    /**
     * Created with the field, so it is non-null whenever onDestroy checks it.
     */
    private DownloadCompleteReceiver receiver = new DownloadCompleteReceiver();
    private static UpdateService instance = null;
    /**
     * Returns the most recently created service, or null if none has been created yet.
     */
    public static UpdateService instance(){
        if(instance!=null)
            return instance;
        return null;
    }
    /**
     * Both branches delete the same file, so any earlier HaiLian.apk is removed whatever the
     * condition, before the new download targets that name.
     */
    private void initDownManager() {
        if(!HelpUtils.isUpdataVersion() && Build.VERSION.SDK_INT < Build.VERSION_CODES.N){
            File file = new File("/storage/emulated/0/Android/data/com.bradalor.hailianphone/files/Download/HaiLian.apk");
            if (file.exists()){
               file.delete();
                Logger.d(TAG, " delete success ");
            }
        }else{
            File file = new File("/storage/emulated/0/Android/data/com.bradalor.hailianphone/files/Download/HaiLian.apk");
            if (file.exists()){
                file.delete();
                Logger.d(TAG, " delete success ");
            }
        }
        //创建下载任务
        manager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        Logger.d(TAG, " getUpdateURL success "+SPSettingUtils.getUpdateURL(getApplicationContext()));
        // The download URL is read from settings each time the service is created.
        DownloadManager.Request down = new DownloadManager.Request(Uri.parse(SPSettingUtils.getUpdateURL(getApplicationContext())));
        down.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
        down.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        down.setVisibleInDownloadsUi(true);
        // Saves to the app's external Downloads directory as HaiLian.apk, the same file installAPK
        // later opens.
        down.setDestinationInExternalFilesDir(this,Environment.DIRECTORY_DOWNLOADS, "HaiLian.apk");
        Logger.d(TAG," path = "+Environment.DIRECTORY_DOWNLOADS);
        // The returned id is kept so the receiver can ignore completions of other downloads.
        downloadId = manager.enqueue(down);
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.d(TAG, " onStartCommand");
        // The service is not recreated if the system kills it.
        return Service.START_NOT_STICKY;
    }
    private  Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        context = this;
        Logger.d(TAG, " onCreate ++++");
        Utils.setIsAppPkgDownloading(true);
        // Registered before initDownManager enqueues the download, so the completion broadcast
        // cannot arrive before the receiver exists.
        registerReceiver(receiver, new IntentFilter(
                        DownloadManager.ACTION_DOWNLOAD_COMPLETE));//注册广播
        initDownManager();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        Logger.d(TAG, " onDestroy ----");
        Utils.setIsAppPkgDownloading(false);
        if (receiver != null) {        // 解除绑定和回调
            unregisterReceiver(receiver);
        }
        super.onDestroy();
    }

    /**
     * Only setIsAppPkgDownloading changes this flag; the service lifecycle updates the flag in
     * Utils instead.
     */
    public static boolean mIsAppPkgDownloading = false;

    public static void setIsAppPkgDownloading(boolean downloading) {
        mIsAppPkgDownloading = downloading;
    }

    public static boolean getIsAppPkgDownloading() {
        return mIsAppPkgDownloading;
    }

    /**
     * Lets holders of instance() stop the service from outside.
     */
    public void stopUpdateService(){
        stopSelf();
    }



    /**
     * Reads downloadId and manager from the enclosing service.
     */
    class DownloadCompleteReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.d(TAG, "DownloadCompleteReceiver Action = " + intent.getAction());
            //获取下载任务的ID 判断是否下载完成;
            if (intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
                //app下载完成，安装app
                long downId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L);
                Logger.d(TAG, "DownloadCompleteReceiver downId:"+downId+", downloadId:"+downloadId);
                if (downId == downloadId) {
                    Utils.setIsAppPkgDownloading(false);
                    boolean success = false;
                    // The completion broadcast also arrives for failed downloads, so the stored
                    // status decides; success stays false if the cursor is null or has no row.
                    DownloadManager.Query query = new DownloadManager.Query()
                            .setFilterById(downloadId);
                    DownloadManager dwMgr = context.getSystemService(DownloadManager.class);
                    Cursor c = dwMgr.query(query);
                    if (c != null) {
                        try {
                            if (c.moveToFirst()) {
                                int columnIndex = c.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS);
                                success = DownloadManager.STATUS_SUCCESSFUL == c.getInt(columnIndex);
                            }
                        } finally {
                            // Closed in finally, so the cursor is released even if the status
                            // column lookup throws.
                            c.close();
                        }
                    }
                    Logger.d(TAG, "DownloadCompleteReceiver success:"+success);
                    if (success) {
                        //获取下载文件的Uri
                        installAPK(manager.getUriForDownloadedFile(downId));
                        Logger.d(TAG, " Build.VERSION.SDK_INT = "+ Build.VERSION.SDK_INT);
                        Logger.d(TAG, " installAPK uri = "+ manager.getUriForDownloadedFile(downId));
                        // Stopping triggers onDestroy, which clears the flag and unregisters this
                        // receiver.
                        stopSelf();
                    } else {
                        stopSelf();
                    }
                }
            }
        }

        //下载后自动安装apk
        private void installAPK(Uri apk) {
            // Builds the install URI from the HaiLian.apk file path in the downloads directory.
            Intent intents = new Intent();
            intents.setAction(Intent.ACTION_VIEW);
            intents.addCategory(Intent.CATEGORY_DEFAULT);
            // setType clears any data and setData clears the type, so both branches finish with
            // setDataAndType.
            intents.setType("application/vnd.android.package-archive");
            // Needed because the activity is started from a service context, not from an activity.
            intents.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//判读版本是否在7.0以上
                File file = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "HaiLian.apk");
                Uri apkUri = FileProvider.getUriForFile(UpdateService.this, "com.bradalor.hailianphone.fileprovider", file);
                intents.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intents.setDataAndType(apkUri, "application/vnd.android.package-archive");
            } else {
                Logger.d(TAG, " Build.VERSION.SDK_INT D5 = "+ Build.VERSION.SDK_INT);
                File file = new File("/storage/emulated/0/Android/data/com.bradalor.hailianphone/files/Download/HaiLian.apk");
                Uri uri = Uri.fromFile(file);
                intents.setData(uri);
                intents.setDataAndType(uri,"application/vnd.android.package-archive");
            }
            startActivity(intents);

        }

    }
}
