/*
 * Downloads forced-update APKs in the background and hands each finished file to an installer by
 * broadcast. onStartCommand parses a JSON list of ApkBean from the "queryresult" extra, keeps only
 * entries whose forced-update flag is "1", shows a progress notification and starts the first
 * download. Each Retrofit callback streams the body into a file in the public Downloads directory,
 * posts percentage text to the notification through UIThreadDispatcher, broadcasts the path and
 * package, drops the finished head of the list and starts the next. Downloads therefore run one
 * after another on the same shrinking list, and a failure stops the chain with a failure
 * notification.
 */
package com.bradalor.hailianphone.download.apk;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.text.format.Formatter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bradalor.hailianphone.R;
import com.bradalor.hailianphone.UIThreadDispatcher;
import com.bradalor.hailianphone.cache.ContextUtil;
import com.bradalor.hailianphone.compatibility.Compatibility;
import com.bradalor.hailianphone.net.HttpManager;
import com.bradalor.hailianphone.net.RequestApkListResult;
import com.bradalor.hailianphone.receivers.NotificationReceiver;
import com.bradalor.hailianphone.util.Logger;
import com.bradalor.hailianphone.util.SPUtils;

import hiretrofit2.Call;
import hiretrofit2.Callback;
import hiretrofit2.Response;
import hiretrofit2.Retrofit;
import hiretrofit2.http.GET;
import hiretrofit2.http.Streaming;
import hiretrofit2.http.Url;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.List;

import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

public class DownloadService extends Service {
    private final String TAG = "DownloadService";
    private Context mContext;

    /**
     * Kept so updateNotiText can change the progress text and rebuild the notification.
     */
    private Notification.Builder builder;

    private Notification uploadNotification;

    private NotificationManager notificationManager;

    private Notification failNotification;
    /**
     * Set in onCreate and cleared in onDestroy, so it is non-null only while the service is alive;
     * getInstance and isServiceRunning read it.
     */
    private static DownloadService instance = null;
    /**
     * Gives second-resolution timestamps used as download file names.
     */
    private static final SimpleDateFormat mDateTimeFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");

    public static DownloadService getInstance() {
        if (instance != null) {
            return instance;
        }
        return null;
    }

    public DownloadService() {
        mContext = this;
    }

    @Override
    public IBinder onBind(Intent intent) {
        Logger.i(TAG, "onBind()");
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.i(TAG, "DownloadService onCreate()");
        mContext = this;
        instance = this;
        notificationManager = (NotificationManager) mContext.getSystemService(NOTIFICATION_SERVICE);
        Intent notificationIntent = new Intent(mContext, NotificationReceiver.class);
        // Tapping the progress notification sends a broadcast to NotificationReceiver;
        // FLAG_IMMUTABLE stops the PendingIntent's intent from being altered by whoever fires it.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
        builder = Compatibility.createNotificationBuilder(mContext, R.drawable.notifi_upload, mContext.getString(R.string.download_file), mContext.getString(R.string.download_file_text), false, pendingIntent);
        // From Android O a notification is posted to a channel, so the channel id is set to the
        // package name and that channel is created before the first notify.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            builder.setChannelId(mContext.getPackageName());
            NotificationChannel channel = new NotificationChannel(mContext.getPackageName(),"通知",NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }
        uploadNotification = builder.build();
        // Built once and reused by every failure path under its own id, so it never replaces the
        // progress notification.
        failNotification = Compatibility.createTypeNotification(mContext.getApplicationContext(), R.drawable.notifi_upload, mContext.getString(R.string.download_file), mContext.getString(R.string.download_mistake_file), null);
        Logger.i(TAG, "onCreate() end");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.i("appdemo ", "DownloadService onStartCommand");
        if (intent != null) {
            Gson gson = new Gson();
            String stringExtra = intent.getStringExtra("queryresult");
            // A missing extra gives Gson a null string and thus a null list, which both checks
            // below skip.
            List<RequestApkListResult.ApkBean> apkList = gson.fromJson(stringExtra, new TypeToken<List<RequestApkListResult.ApkBean>>() {
            }.getType());
            if ((apkList != null) && (apkList.size() > 0)) {
                // Removing at i and stepping i back re-examines the element that slid into slot i;
                // for flags [1, 0, 1] the middle entry is removed at i = 1, the third is then
                // checked at i = 1, and two entries remain.
                for (int i = 0; i < apkList.size(); i++) {
                    if (!"1".equals(apkList.get(i).getForcedUpdate())) {// 只保留强制更新
                        apkList.remove(i);
                        i--;
                    }
                }
            }
            if ((apkList != null) && (apkList.size() > 0)) {
                // The string resource id R.string.download_file doubles as the progress
                // notification id; updateNotiText, the completion path and onDestroy all use that
                // same id.
                notificationManager.notify(R.string.download_file, uploadNotification);
                // The first file is named by the timestamp alone; follow-up files add the
                // remaining count, so names stay distinct within the same second.
                File fileTarget = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), getDateTimeString() + ".apk");
                apkDownload(fileTarget, apkList.get(0).getUrlName(), apkList);
            }
        }
        // If the system kills the service, it is not recreated until another start command
        // arrives.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        Logger.i(TAG, "DownloadService onDestroy()");
        instance = null;
        // Both ids are cancelled so no progress or failure notification outlives the service.
        notificationManager.cancel(R.string.download_file);
        notificationManager.cancel(R.string.download_mistake_file);
        notificationManager = null;
        uploadNotification = null;
        super.onDestroy();
    }

    public void stopUpdateService() {
        stopSelf();
    }

    public static boolean isServiceRunning() {
        return instance != null;
    }

    public void apkDownload(File file, String url, List<RequestApkListResult.ApkBean> apkList) {
        Logger.i(TAG, "DownloadService onStartCommand url:" + url);
        Retrofit retrofit = HttpManager.getDownloadRetrofit(SPUtils.getServerIp(ContextUtil.get()), SPUtils.getServerPort(ContextUtil.get()), 15);
        apkDownload(retrofit, url, file, apkList);
    }

    private void apkDownload(Retrofit retrofit, String fileUrl, final File downloadFile, final List<RequestApkListResult.ApkBean> apkList) {
        IApkDownload iApkDownload = retrofit.create(IApkDownload.class);
        Call<ResponseBody> call = iApkDownload.apkDownload(fileUrl);
        // enqueue runs the request asynchronously; the callbacks write the file and start the next
        // download themselves, and every notification change is posted through UIThreadDispatcher.
        call.enqueue(new Callback<ResponseBody>() {


            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    BufferedSink sink = null;
                    try {
                        sink = Okio.buffer(Okio.sink(downloadFile));
                        Buffer buffer = sink.buffer();
                        long total = response.body().contentLength();//文件总大小
                        long downloaded = 0;
                        long len;
                        // Each read moves at most 204800 bytes from the network source into the
                        // sink's buffer, and emit writes them to the file so the buffer does not
                        // grow with the file.
                        int bufferSize = 100 * 1024 * 2;
                        BufferedSource bufferedSource = response.body().source();
                        while ((len = bufferedSource.read(buffer, bufferSize)) != -1) {
                            sink.emit();
                            downloaded += len;
                            // Integer percent of the running total: 409,600 of 1,000,000 bytes
                            // gives 40; an unknown length (contentLength of -1) keeps it at 0.
                            int process = total > 0 ? (int) ((downloaded * 100) / total) : 0;
                            // The size text shows the full length, not the amount downloaded so
                            // far.
                            final String size = Formatter.formatFileSize(hisense.phone.monitor.utils.ContextUtil.get(), total);
                            UIThreadDispatcher.dispatch(new Runnable() {// 更新下载进度通知
                                @Override
                                public void run() {
                                    updateNotiText(process + "%  " + "文件总长:" + size);
                                }
                            });

                        }
                        Logger.i(TAG, "DownloadService start broadcast:" + apkList.get(0).getAppPackage());

                        String filepath = downloadFile.getAbsolutePath();
                        // Installation is left to whatever receiver handles the
                        // "com.install.update.apk" action; the file path and package name are the
                        // only data passed.
                        Intent intent = new Intent();
                        intent.setAction("com.install.update.apk");
                        intent.putExtra("filepath", filepath);
                        intent.putExtra("package", apkList.get(0).getAppPackage());
                        sendBroadcast(intent);
                        // Dropping the finished head makes the next entry index 0, so the
                        // recursive call below always downloads apkList.get(0).
                        apkList.remove(0);

                        if ((apkList != null) && (apkList.size() > 0)) {
                            // With three forced updates the names have no suffix, then _2, then
                            // _1, because the count is taken after each removal.
                            File fileTarget = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), getDateTimeString() + "_" + apkList.size() + ".apk");
                            apkDownload(fileTarget, apkList.get(0).getUrlName(), apkList);
                        } else {
                            // Only an empty list cancels the progress notification; the chain
                            // shows no separate success notification.
                            UIThreadDispatcher.dispatch(new Runnable() {// 全部下载完成
                                @Override
                                public void run() {
                                    notificationManager.cancel(R.string.download_file);
                                    Logger.d(TAG, "DownloadService finish ");
                                }
                            });

                        }

                    } catch (final Exception e) {
                        Logger.i(TAG, "DownloadService Exception()" + e.getMessage());
                        UIThreadDispatcher.dispatch(new Runnable() {//下载失败
                            @Override
                            public void run() {
                                notificationManager.cancel(R.string.download_file);
                                notificationManager.notify(R.string.download_mistake_file, failNotification);
                            }
                        });

                    } finally {
                        // Releases both the HTTP body and the file sink whether or not the loop
                        // finished.
                        response.body().close();
                        if (sink != null) {
                            try {
                                sink.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                } else {
                    // A non-2xx status is handled like a network failure, and no file is written.
                    Logger.d(TAG, "DownloadService ==responseCode==" + response.code());
                    UIThreadDispatcher.dispatch(new Runnable() {//下载失败
                        @Override
                        public void run() {
                            notificationManager.cancel(R.string.download_file);
                            notificationManager.notify(R.string.download_mistake_file, failNotification);
                        }
                    });
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Logger.d(TAG, "DownloadService apkDownload failure");
                UIThreadDispatcher.dispatch(new Runnable() {//下载失败
                    @Override
                    public void run() {
                        notificationManager.cancel(R.string.download_file);
                        notificationManager.notify(R.string.download_mistake_file, failNotification);
                    }
                });

            }
        });
    }

    private interface IApkDownload {
        @Streaming
        @GET
        Call<ResponseBody> apkDownload(@Url String url);
    }

    /***
     * 获取当前时间字符串
     */
    private static String getDateTimeString() {
        // Formats the current local time with the shared static formatter as yyyyMMdd_HHmmss.
        GregorianCalendar now = new GregorianCalendar();
        return mDateTimeFormat.format(now.getTime());
    }

    /***
     * 更新状态栏文本
     */
    private void updateNotiText(String text) {
        // Reposting under the same id replaces the existing progress notification rather than
        // adding a new one.
        builder.setContentText(text);
        uploadNotification = builder.build();
        notificationManager.notify(R.string.download_file, uploadNotification);
    }

}
