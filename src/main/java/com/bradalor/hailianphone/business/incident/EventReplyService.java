/*
 * Uploads a reply's attached files one at a time over multipart HTTP, collects the file locations
 * the server returns, then sends the reply itself. The service reads the reply from the
 * "sp_reply_task" preferences and the file paths from the start intent's "files" extra. A
 * foreground-style notification shows upload progress and is replaced by a failure notification
 * when something goes wrong. The static uploadingFlag keeps a second start from beginning a
 * parallel run. Returned locations that were uploaded but not yet delivered are saved back to
 * preferences so a later start can skip the uploads.
 */
package com.bradalor.hailianphone.business.incident;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bradalor.hailianphone.R;
import com.bradalor.hailianphone.UIThreadDispatcher;
import com.bradalor.hailianphone.business.LocationService;
import com.bradalor.hailianphone.compatibility.Compatibility;
import com.bradalor.hailianphone.net.CountingRequestBody;
import com.bradalor.hailianphone.net.HttpManager;
import com.bradalor.hailianphone.net.NetManager;
import com.bradalor.hailianphone.net.RequestEventUpResult;
import com.bradalor.hailianphone.net.ResultBean;
import com.bradalor.hailianphone.receivers.NotificationReceiver;
import com.bradalor.hailianphone.util.HelpUtils;
import com.bradalor.hailianphone.util.Logger;
import com.bradalor.hailianphone.util.SPSettingUtils;
import com.bradalor.hailianphone.util.SPUtils;

import hiretrofit2.Response;
import hiretrofit2.Retrofit;

import hisense.phone.net.ReqCallBack;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * A started service that runs one reply job at a time: the upload chain in updateSelectedFileList
 * ends by calling uploadFail, which either reports failure or hands over to sendTask.
 */
public class EventReplyService extends Service {
    private final String TAG = "EventReplyService";
    /**
     * Set in onCreate and onStartCommand and cleared in onDestroy; isServiceRunning reports
     * whether it is set.
     */
    private static volatile EventReplyService service = null;
    /**
     * Set true when a job starts; cleared on every path that ends a job, including success in
     * sendTask and failure in uploadFail and sendTaskFail.
     */
    public static volatile boolean uploadingFlag = false;
    private Context mContext = this;
    private NotificationManager notificationManager;
    private Notification uploadNotification, failNotification;
    private Notification.Builder builder;
    private long refreshNoti;
    /**
     * Chooses what uploadFail does: true shows the failure notification and drops the collected
     * locations; false sends the reply with whatever was collected.
     */
    private boolean isUploadFail = false;
    /**
     * Comma-joined locations returned by the server, one per uploaded file, for example "a" then
     * "a,b"; it is sent as the "urls" reply parameter.
     */
    private String urlFileList;
    private int index = 0;

    /**
     * Returns null, so the service can only be started, not bound.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.i(TAG, "EventReplyService onCreate()");
        service = this;
        mContext = this;
        notificationManager = (NotificationManager) mContext.getSystemService(NOTIFICATION_SERVICE);
        Intent intent = new Intent(mContext, NotificationReceiver.class);
        // The upload and failure PendingIntents share request code 0 but differ in action, so they
        // stay distinct broadcasts.
        PendingIntent uploadPendingIntent = PendingIntent.getBroadcast(mContext, 0, intent, 0);
        builder = Compatibility.createNotificationBuilder(mContext, R.drawable.notifi_upload, mContext.getString(R.string.eventing_reply_file), mContext.getString(R.string.updating_file_text), false, uploadPendingIntent);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(mContext.getPackageName());
            // On Android O and later the builder uses a channel whose id is the package name; the
            // channel must exist before the notification is posted.
            NotificationChannel notificationChannel = new NotificationChannel(mContext.getPackageName(), "通知", NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        uploadNotification = builder.build();
        Intent failIntent = new Intent(mContext, NotificationReceiver.class);
        failIntent.setAction("REPLY_TASK_ACTION");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, 0, failIntent, 0);
        failNotification = Compatibility.createTypeNotification(mContext.getApplicationContext(), R.drawable.notifi_upload, mContext.getString(R.string.eventing_reply_file), mContext.getString(R.string.updating_mistake_file), pendingIntent);
        // Seeds the progress throttle so the first progress update waits at least 800 ms.
        refreshNoti = System.currentTimeMillis();
        Logger.i(TAG, "EventReplyService onCreate() end");
    }

    /**
     * Three paths: saved locations from a failed earlier reply go straight to sendTask; no "files"
     * extra sends the reply with no files; otherwise each listed file is uploaded first.
     */
    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        service = this;
        Logger.i(TAG, "EventReplyService onStartCommand");
        // A start while a job is running, or a restart with a null intent, does nothing and keeps
        // the service sticky.
        if (uploadingFlag || intent == null) {
            return START_STICKY;
        }
        isUploadFail = false;
        uploadingFlag = true;
        SharedPreferences sharedPreferences = getSharedPreferences("sp_reply_task", MODE_MULTI_PROCESS);
        // A non-empty "urls" value exists only after sendTaskFail saved it, meaning the files were
        // already uploaded and only the reply needs resending.
        urlFileList = sharedPreferences.getString("urls", null);
        if (!TextUtils.isEmpty(urlFileList)) {
            sendTask();
            return START_STICKY;
        }
        String fileStr = intent.getStringExtra("files");
        if (fileStr == null) {
            // No files to upload: send the task reply directly
            notificationManager.notify(R.string.eventing_reply_file, uploadNotification);
            sendTask();
            // sendTask returns at once when processInfo is empty, so the flag is cleared here or
            // it would block every later start.
            if (TextUtils.isEmpty(sharedPreferences.getString("processInfo", ""))) {
                uploadingFlag = false;
            }
            return START_STICKY;
        }
        // "files" is a comma-separated list of paths; empty items between commas are skipped.
        String[] strs = fileStr.split(",");
        if (strs == null || strs.length <= 0) {
            return START_STICKY;
        }
        // fileNames keeps the upload order; selectedFiles maps each bare file name to its
        // canonical path. Two paths with the same name keep both list entries but only the last
        // path, so the second entry later finds no path and is skipped.
        List<String> fileNames = new ArrayList<>();
        HashMap<String, String> selectedFiles = new HashMap<>();
        for (String f : strs) {
            if (TextUtils.isEmpty(f)) {
                continue;
            }
            File fe = new File(f);
            fileNames.add(fe.getName());
            // If the canonical path cannot be resolved, the name stays in the list without a map
            // entry and is skipped during upload.
            try {
                selectedFiles.put(fe.getName(), fe.getCanonicalPath());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        Map<String, String> params = new HashMap<>();
        if (selectedFiles.keySet().size() > 0) {
            notificationManager.notify(R.string.eventing_reply_file, uploadNotification);
            updateSelectedFileList(fileNames, params, selectedFiles);
        } else {
            // Nothing usable was listed, so the job ends here without a notification or a reply.
            uploadingFlag = false;
        }
        return START_STICKY;
    }

    /**
     * Clears the static state so isServiceRunning returns false and a new start can begin a job.
     */
    @Override
    public void onDestroy() {
        Logger.i(TAG, "onDestroy()");
        uploadingFlag = false;
        service = null;
        isUploadFail = false;
        notificationManager.cancel(R.string.eventing_reply_file);
        notificationManager.cancel(R.string.updating_mistake_file);
        notificationManager = null;
        uploadNotification = null;
        super.onDestroy();
    }

    public static boolean isServiceRunning() {
        return service != null;
    }

    /**
     * Formats a fraction as a percentage with two decimals, for example 0.25 as "25.00%".
     */
    DecimalFormat df = new DecimalFormat("0.00%");

    /**
     * Uploads the head of fileNames and, on success, recurses through the callback for the next
     * one, so uploads run strictly one after another. An empty list means all files are done and
     * control passes to uploadFail.
     */
    private void updateSelectedFileList(final List<String> fileNames, final Map<String, String> params, final HashMap<String, String> selectedFiles) {
        if (fileNames.size() > 0) {
            String filePath = selectedFiles.get(fileNames.get(0));
            Logger.i(TAG, "filePath===" + filePath);
            Logger.i(TAG, "fileNames===" + fileNames.toString());
            Logger.i(TAG, "selectedFiles===" + selectedFiles.toString());
            // No path for this name (a duplicate name or an unresolved path): drop it and move to
            // the next entry.
            if (filePath == null) {
                fileNames.remove(0);
                updateSelectedFileList(fileNames, params, selectedFiles);
                return;
            }
            final File file = new File(filePath);
            SPSettingUtils.getVFSUrl(mContext);
            Retrofit retrofit = HttpManager.getRetrofit(SPSettingUtils.getVFSUrl(mContext), SPSettingUtils.getVFSPort(mContext), 15);
            Map<String, RequestBody> files = new HashMap<>();
            RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);
            String fileName = file.getName();
            // The key closes the part name's quote and appends a filename attribute, for example
            // report.jpg gives files";filename="report.jpg.
            String key = "files\";filename=\"" + fileName;

            CountingRequestBody cBody = new CountingRequestBody(requestFile, new CountingRequestBody.UploadListener() {
                @Override
                public void onRequestProgress(final long curCount, final long byteWrited, final long contentLength, final boolean done) {
                    UIThreadDispatcher.dispatch(new Runnable() {
                        @Override
                        public void run() {
                            // Progress callbacks are posted to the UI thread and the notification
                            // is refreshed at most once per 800 ms; 512 of 2048 bytes written
                            // shows "25.00%".
                            if (System.currentTimeMillis() - refreshNoti > 800) {
                                refreshNoti = System.currentTimeMillis();
                                updateNotiText(df.format((double) byteWrited / contentLength));
                            }
                        }
                    });
                }
            });

            files.put(key, cBody);
            RequestBody userId = RequestBody.create(MediaType.parse("multipart/form-data"), SPUtils.getUserId(mContext));
            RequestBody groupId = RequestBody.create(MediaType.parse("multipart/form-data"), SPUtils.getCompanyId(mContext));
            RequestBody token = RequestBody.create(MediaType.parse("multipart/form-data"), SPUtils.getToken(mContext));
            files.put("userId", userId);
            files.put("groupId", groupId);
            files.put("token", token);
            // "isZF" is "1" when HelpUtils.isWriteCard() is true and "0" otherwise.
            String ZF = "1";
            if (!HelpUtils.isWriteCard()) {
                ZF = "0";
            }
            RequestBody isZF = RequestBody.create(MediaType.parse("multipart/form-data"), ZF);
            files.put("isZF", isZF);
            RequestBody channel = RequestBody.create(MediaType.parse("multipart/form-data"), "5");
            files.put("channel", channel);
            RequestBody longitude = RequestBody.create(MediaType.parse("multipart/form-data"), SPUtils.getLocationLongitude(mContext));
            files.put("longitude", longitude);
            RequestBody latitude = RequestBody.create(MediaType.parse("multipart/form-data"), SPUtils.getLocationLatitude(mContext));
            files.put("latitude", latitude);
            RequestBody opTime = RequestBody.create(MediaType.parse("multipart/form-data"), String.valueOf(System.currentTimeMillis()));
            files.put("opTime", opTime);
            String address;
            // The address from the running LocationService is preferred; the stored location
            // description is used when it is not running.
            if (LocationService.instance() != null) {
                address = LocationService.instance().getEventAddress();
            } else {
                address = SPUtils.getLocationDescribe(mContext);
            }
            RequestBody fileDes = RequestBody.create(MediaType.parse("multipart/form-data"), address);
            files.put("fileDes", fileDes);

            new HttpManager().eventUploadFile(retrofit, params, files, new ReqCallBack<RequestEventUpResult>() {
                @Override
                public void onReqSuccess(Response<RequestEventUpResult> result) {
                    // Only an HTTP 200 with a body and result "000" counts as success; anything
                    // else ends the job as a failure.
                    if (result.code() == 200 && result.body() != null) {
                        RequestEventUpResult b = result.body();
                        Logger.i(TAG, "EventService okhttp code:" + result.code() + " getResult:" + b.getResult());
                        if ("000".equals(b.getResult())) {
                            String filePath = selectedFiles.get(fileNames.get(0));
                            File file = new File(filePath);
                            String fileName = file.getName();
                            // The head is removed from both the list and the map only after the
                            // server accepts it, so a failure leaves it at the head.
                            fileNames.remove(0);
                            selectedFiles.remove(fileName);
                            RequestEventUpResult.EventLoad rdt = b.getData();
                            String fileD = rdt.getFileDir();
                            if (!TextUtils.isEmpty(fileD)) {
                                // A returned location is appended to urlFileList; a success
                                // without a location is treated as a failure.
                                if (TextUtils.isEmpty(urlFileList)) {
                                    urlFileList = fileD;
                                } else {
                                    urlFileList = urlFileList + "," + fileD;
                                }
                                updateSelectedFileList(fileNames, params, selectedFiles);
                            } else {
                                isUploadFail = true;
                                uploadFail();
                            }
                        } else {
                            isUploadFail = true;
                            uploadFail();
                        }
                    } else {
                        isUploadFail = true;
                        uploadFail();
                        Logger.i(TAG, "EventReplyService okhttp else response.code():" + result.code());
                    }
                }

                @Override
                public void onReqFailed(String error) {
                    Logger.i(TAG, "EventReplyService okhttp net onReqFailed：" + error);
                    // A missing local file is skipped and the chain continues; any other error
                    // ends the job with the failure notification and a toast.
                    if (!error.contains("No such file or directory")) {
                        isUploadFail = true;
                        uploadFail();
                        Toast.makeText(mContext, "上传失败：" + error, Toast.LENGTH_SHORT).show();
                    } else {
                        selectedFiles.remove(fileNames.get(0));
                        fileNames.remove(0);
                        updateSelectedFileList(fileNames, params, selectedFiles);
                    }
                    // Runs after the failure handling above, so it only clears the flag for later
                    // checks.
                    if (error.contains("limit=0")) {
                        isUploadFail = false;
                    }
                }
            });

        } else {
            // Reached when every file has been uploaded or skipped; with isUploadFail false,
            // uploadFail sends the reply.
            Logger.i(TAG, "EventReplyService  updateSelectedFileList okhttp fileNames.size()<=0");
            uploadFail();
        }
    }

    /**
     * Ends the upload phase either way: the progress notification is cancelled, then failure is
     * reported or the reply is sent.
     */
    private void uploadFail() {
        uploadingFlag = false;
        notificationManager.cancel(R.string.eventing_reply_file);
        // On failure the collected locations are discarded and the reply form is told to allow a
        // resend.
        if (isUploadFail) {
            notificationManager.notify(R.string.eventing_reply_file, failNotification);
            isUploadFail = false;
            urlFileList = null;
            sendFailMark();
        } else {
            sendTask();
        }
    }

    /**
     * Rebuilds the notification with new text and posts it under the same id, replacing the one
     * shown.
     */
    public void updateNotiText(String text) {
        builder.setContentText(text);
        uploadNotification = builder.build();
        notificationManager.notify(R.string.eventing_reply_file, uploadNotification);
    }

    /**
     * 回复
     */
    private void sendTask() {
        // Reads the reply from the same preferences file that onStartCommand checks; it must
        // already be written before the service starts.
        SharedPreferences sharedPreferences = getSharedPreferences("sp_reply_task", MODE_MULTI_PROCESS);
        String processInfo = sharedPreferences.getString("processInfo", "");
        // Without processInfo there is no reply to send; the caller is left to clear
        // uploadingFlag.
        if (TextUtils.isEmpty(processInfo)) {
            return;
        }
        String messageNo = sharedPreferences.getString("messageNo", "");
        Map<String, String> params = new HashMap<>();
        params.put("groupId", SPUtils.getCompanyId(mContext));
        params.put("userId", SPUtils.getUserId(mContext));
        params.put("token", SPUtils.getToken(mContext));
        params.put("messageNo", messageNo);
        // With no uploaded files urlFileList is null and the "urls" parameter is left out.
        if (urlFileList != null) {
            params.put("urls", urlFileList);
        }
        params.put("processInfo", processInfo);
        params.put("longitude", SPUtils.getLocationLongitude(mContext));
        params.put("latitude", SPUtils.getLocationLatitude(mContext));
        params.put("address", SPUtils.getLocationAddress(mContext));
        Logger.i(TAG, "EventReplayService address:" + SPUtils.getLocationAddress(mContext));

        NetManager.getInstance(mContext).processTask(params, new ReqCallBack<ResultBean>() {
            @Override
            public void onReqSuccess(Response<ResultBean> result) {
                if (result.code() == 200 && result.body() != null) {
                    ResultBean b = result.body();
                    // Success broadcasts "succ", clears the flag and locations, and clears the
                    // whole preferences file so the next start does not resend saved locations.
                    if ("000".equals(b.getResult())) {
                        Intent intent = new Intent();
                        intent.setAction("com.bradalor.hailianphone.taskupload");
                        intent.putExtra("mark", "succ");
                        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                        uploadingFlag = false;
                        urlFileList = null;
                        SharedPreferences sharedPreferences = getSharedPreferences("sp_reply_task", MODE_MULTI_PROCESS);
                        sharedPreferences.edit().clear().commit();
                        Toast.makeText(mContext, "任务回复完成", Toast.LENGTH_SHORT).show();
                        notificationManager.cancel(R.string.eventing_reply_file);
                    } else {
                        sendTaskFail();
                    }
                } else {
                    sendTaskFail();
                }
            }

            @Override
            public void onReqFailed(String error) {
                sendTaskFail();
            }
        });
    }

    /**
     * Tells the reply form that sending failed, so it can be edited and sent again.
     */
    private void sendFailMark() {
        Intent intent = new Intent("com.bradalor.hailianphone.taskupload");
        intent.putExtra("mark", "fail");
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    /**
     * Reports a failed reply; unlike uploadFail it keeps the uploaded locations by saving them to
     * preferences.
     */
    private void sendTaskFail() {
        uploadingFlag = false;
        sendFailMark();
        notificationManager.cancel(R.string.eventing_reply_file);
        notificationManager.notify(R.string.eventing_reply_file, failNotification);
        isUploadFail = false;
        SharedPreferences sharedPreferences = getSharedPreferences("sp_reply_task", MODE_MULTI_PROCESS);
        // The next start finds these saved locations and sends the reply without uploading again;
        // a null value removes the key instead.
        sharedPreferences.edit().putString("urls", urlFileList).commit();
        urlFileList = null;
    }
}
