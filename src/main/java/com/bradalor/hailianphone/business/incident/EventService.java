/*
 * Reports an incident from a background service: it uploads the chosen attachment files one at a
 * time, then sends the report that lists their server paths. onStartCommand starts a run only when
 * the static uploadingFlag is clear. When the "sp_incident_report" preferences already hold saved
 * "urls", it skips uploading and resends the report. Otherwise updateSelectedFileList uploads each
 * file in turn and joins each returned path onto urlFileList. When the list runs out, uploadFail()
 * hands over to sendTask or sendNotice. If the report fails, sendTaskFail saves urlFileList back
 * to the preferences so that a later start can resend without uploading again.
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
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.documentfile.provider.DocumentFile;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bradalor.hailianphone.R;
import com.bradalor.hailianphone.UIThreadDispatcher;
import com.bradalor.hailianphone.compatibility.Compatibility;
import com.bradalor.hailianphone.net.CountingRequestBody;
import com.bradalor.hailianphone.net.HttpManager;
import com.bradalor.hailianphone.net.NetManager;
import com.bradalor.hailianphone.net.RequestEventUpResult;
import com.bradalor.hailianphone.net.ResultBean;
import com.bradalor.hailianphone.receivers.NotificationReceiver;
import com.bradalor.hailianphone.util.HelpUtils;
import com.bradalor.hailianphone.util.HttpUtils;
import com.bradalor.hailianphone.util.LogUtils;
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

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class EventService extends Service {
    final private String TAG = "EventService";
    private static final String SP_INCIDENT_ID = "sp_incident_report";
    /**
     * Static, so it is shared with the rest of the app. It is set when a run starts and cleared on
     * every finish or failure path, and while it is set onStartCommand ignores new requests.
     */
    public static volatile boolean uploadingFlag = false;
    /**
     * Holds the live instance between onCreate/onStartCommand and onDestroy, and isServiceRunning
     * reads it.
     */
    private static volatile EventService service = null;
    private NotificationManager notificationManager;
    private Notification uploadNotification;
    private Notification failNotification;
    private Notification.Builder builder;
    private Context mContext = this;
    /**
     * Comma-joined list of the server paths returned for the files uploaded so far. It is sent as
     * "urls", and it is either cleared or saved to preferences when a run ends.
     */
    private String urlFileList;
    /**
     * Tells uploadFail whether to show the failure notification (true) or go on and send the
     * report (false).
     */
    private boolean isUploadFail = false;
    private String fileRecordDirectorPath;
    private DocumentFile documentFile;
    private int index = 0;
    /**
     * Formats upload progress, e.g. 0.25 becomes "25.00%".
     */
    DecimalFormat df = new DecimalFormat("0.00%");
    /**
     * Echoed back as "extra_report_id" in the success broadcast, so listeners can tell which
     * report finished.
     */
    private long taskId = 0;
    private boolean isMail = false;
    private boolean isNoti = false;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.i(TAG, "EventService onCreate()");
        service = this;
        mContext = this;
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Intent intent = new Intent(mContext, NotificationReceiver.class);
        // The upload notification and the failure notification both use request code 0 for the
        // same receiver, but the failure intent carries an action, so the two PendingIntents stay
        // distinct.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, 0, intent, 0);
        builder = Compatibility.createNotificationBuilder(mContext, R.drawable.notifi_upload,
                mContext.getString(R.string.eventing_file),
                mContext.getString(R.string.updating_file_text), false, pendingIntent);
        // From Android O on, a notification needs a channel. The channel id is the package name,
        // and it must match the id set on the builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(mContext.getPackageName());
            NotificationChannel mChannel = new NotificationChannel(mContext.getPackageName(), "通知", NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(mChannel);
        }
        uploadNotification = builder.build();
        Intent intent_fail = new Intent(mContext, NotificationReceiver.class);
        intent_fail.setAction("INCIDENT_REPORT_ACTION");
        PendingIntent pending_fail = PendingIntent.getBroadcast(mContext, 0, intent_fail, 0);
        failNotification = Compatibility.createTypeNotification(mContext.getApplicationContext(),
                R.drawable.notifi_upload, mContext.getString(R.string.eventing_file),
                mContext.getString(R.string.updating_mistake_file), pending_fail);
        // Starts the clock that throttles progress updates in the upload listener.
        refreshNoti = System.currentTimeMillis();
        Logger.i(TAG, "EventService onCreate() end");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        service = this;
        Logger.i(TAG, "EventService onStartCommand");
        // A null intent, such as a sticky restart, and any start during a running upload both fall
        // through and do nothing except return START_STICKY.
        if (!uploadingFlag && intent != null) {
        isUploadFail = false;
        uploadingFlag = true;
        taskId = intent.getLongExtra("extra_report_id", 0);
        isMail = intent.getBooleanExtra("extra_ismail", false);
        isNoti = intent.getBooleanExtra("extra_isnoti", false);
        SharedPreferences sp = getSharedPreferences(SP_INCIDENT_ID, MODE_MULTI_PROCESS);
        // A non-empty "urls" value here means that an earlier run uploaded its files but failed to
        // send the report.
        urlFileList = sp.getString("urls", null);
        if (TextUtils.isEmpty(urlFileList)) {
            String selectscreenfiles = intent.getStringExtra("files");
            if (selectscreenfiles != null) {
                // For example, "/a/x.jpg,,/b/y.mp4" splits into three entries. The empty one is
                // skipped below, which leaves fileNames [x.jpg, y.mp4].
                String[] multipleFile = selectscreenfiles.split(",");
                if (multipleFile != null && multipleFile.length > 0) {
                    List<String> fileNames = new ArrayList<String>();
                    HashMap<String, String> selectedFiles = new HashMap<String, String>();
                    for (String fileDirector : multipleFile) {
                        if (!TextUtils.isEmpty(fileDirector)) {
                            File fileRecord = new File(fileDirector);
                            fileNames.add(fileRecord.getName());
                            try {
                                // Files are keyed by bare name. Two paths named x.jpg keep only
                                // the later path, while fileNames lists x.jpg twice; the second
                                // entry then finds no path and is skipped. If getCanonicalPath
                                // throws, the name stays in fileNames without a path and is
                                // skipped in the same way.
                                selectedFiles.put(fileRecord.getName(), fileRecord.getCanonicalPath());
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    Map<String, String> params = new HashMap<String, String>();
                    // If no usable file is left, the flag is released and no report is sent.
                    if (selectedFiles.keySet().size() > 0) {
                        notificationManager.notify(R.string.eventing_file, uploadNotification);
                        updateSelectedFileList(fileNames, params, selectedFiles);
                    } else {
                        uploadingFlag = false;
                    }
                }
            } else {
                // With no "files" extra, the report goes out at once without attachments.
                if (isNoti) {
                    sendNotice();
                } else {
                    sendTask();
                }
            }
        } else {
            // On a resend, the saved "isNoti" preference chooses the endpoint instead of the
            // intent extra.
            if (sp.getBoolean("isNoti", false)) {
                sendNotice();
            } else {
                sendTask();
            }
        }
        }
        // The service asks to be restarted if it is killed; a restart with a null intent is
        // ignored by the guard above.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        Logger.i(TAG, "onDestroy()");
        // Clears the shared flag and the instance, and removes both the progress and failure
        // notifications.
        uploadingFlag = false;
        service = null;
        isUploadFail = false;
        notificationManager.cancel(R.string.eventing_file);
        notificationManager.cancel(R.string.updating_mistake_file);
        notificationManager = null;
        uploadNotification = null;
        super.onDestroy();
    }

    /**
     * True from onCreate or onStartCommand until onDestroy.
     */
    public static boolean isServiceRunning() {
        return service != null;
    }

    /**
     * Uploads the head of fileNames as a multipart request. On success it removes that head and
     * calls itself again, so files go strictly one after another through nested callbacks.
     * fileNames and selectedFiles are changed in place and carried across calls. When the list is
     * empty it ends in uploadFail(), with isUploadFail false, which goes on to send the report.
     */
    private void updateSelectedFileList(final List<String> fileNames, final Map<String, String> params,
                                        final HashMap<String, String> selectedFiles) {
        if (fileNames.size() > 0) {
            String filePath = selectedFiles.get(fileNames.get(0));
            Logger.i(TAG, "filePath===" + filePath);
            Logger.i(TAG, "fileNames===" + fileNames.toString());
            Logger.i(TAG, "selectedFiles===" + selectedFiles.toString());
            // The name has no path (a duplicate or an unresolved file), so it is dropped and the
            // next one is tried.
            if (filePath == null){
                fileNames.remove(0);
                updateSelectedFileList(fileNames, params ,selectedFiles);
                return;
            }
            File file = new File(filePath);
            SPSettingUtils.getVFSUrl(mContext);
            // The file server address and port come from the settings, separate from the report
            // server.
            Retrofit retrofit = HttpManager.getRetrofit(SPSettingUtils.getVFSUrl(mContext), SPSettingUtils.getVFSPort(mContext), 4);
            Map<String, RequestBody> fileMap = new HashMap<String, RequestBody>();
            RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
            String fileName = file.getName();
            // part name that also carries the file name of the multipart entry
            String request_filed = "files\";filename=\"" + fileName;
            CountingRequestBody cBody = new CountingRequestBody(requestBody, new CountingRequestBody.UploadListener() {
                @Override
                public void onRequestProgress(final long curCount, final long byteWrited, final long contentLength, boolean done) {
                    UIThreadDispatcher.dispatch(new Runnable() {
                        @Override
                        public void run() {
                            // Progress arrives on the upload thread and is moved to the UI thread.
                            // The notification is rebuilt at most once every 800 ms.
                            if (System.currentTimeMillis() - refreshNoti > 800) {
                                refreshNoti = System.currentTimeMillis();
                                // For example, 512000 of 2048000 bytes written gives "25.00%".
                                updateNotiText(df.format((double) byteWrited / contentLength));
                            }
                        }
                    });
                }
            });
            fileMap.put(request_filed, cBody);
            RequestBody userId = RequestBody.create(MediaType.parse("multipart/form-data"), SPUtils.getUserId(mContext));
            RequestBody groupId = RequestBody.create(MediaType.parse("multipart/form-data"), SPUtils.getCompanyId(mContext));
            RequestBody token = RequestBody.create(MediaType.parse("multipart/form-data"), SPUtils.getToken(mContext));
            fileMap.put("userId", userId);
            fileMap.put("groupId", groupId);
            fileMap.put("token", token);
            // "1" when HelpUtils.isWriteCard() is true, otherwise "0". Both branches set the
            // value.
            String isZF = "1" ;
            if(HelpUtils.isWriteCard()) {
                isZF = "1";
            }else{
                isZF = "0" ;
            }
            RequestBody isZFValue = RequestBody.create(MediaType.parse("multipart/form-data"), isZF);
            fileMap.put("isZF", isZFValue);
            RequestBody channel = RequestBody.create(MediaType.parse("multipart/form-data"), "5");
            fileMap.put("channel", channel);

            SharedPreferences sp = getSharedPreferences(SP_INCIDENT_ID, MODE_MULTI_PROCESS);
            // Values saved with the report take precedence; the current location and the current
            // time are used only when a key is missing.
            String address = sp.getString("address", SPUtils.getLocationDescribe(mContext));
            String longitude = sp.getString("longitude", SPUtils.getLocationLongitude(mContext));
            String latitude = sp.getString("latitude", SPUtils.getLocationLatitude(mContext));
            String time = sp.getString("time", String.valueOf(System.currentTimeMillis()));
            RequestBody requestLongitude = RequestBody.create(MediaType.parse("multipart/form-data"), longitude);
            fileMap.put("longitude", requestLongitude);
            RequestBody requestLatitude = RequestBody.create(MediaType.parse("multipart/form-data"), latitude);
            fileMap.put("latitude", requestLatitude);
            RequestBody fileDes = RequestBody.create(MediaType.parse("multipart/form-data"), address);
            fileMap.put("fileDes", fileDes);
            RequestBody opTime = RequestBody.create(MediaType.parse("multipart/form-data"), time);
            fileMap.put("opTime", opTime);

            HttpManager httpManager = new HttpManager();
            httpManager.eventUploadFile(retrofit, params, fileMap, new ReqCallBack<RequestEventUpResult>() {
                @Override
                public void onReqSuccess(Response<RequestEventUpResult> response) {
                    // Only HTTP 200 with a body and result "000" counts as success; any other
                    // response marks the run failed.
                    if (response.code() == 200 && response.body() != null) {
                        Logger.i(TAG, "EventService okhttp code:" + response.code() + " getResult:" + response.body().getResult());
                        if ("000".equals(response.body().getResult())) {
                            String filePath = selectedFiles.get(fileNames.get(0));
                            File file = new File(filePath);
                            String fileName = file.getName();
                            // Both the name list and the map drop the finished file, so the next
                            // call uploads the new head.
                            fileNames.remove(0);
                            selectedFiles.remove(fileName);
                            RequestEventUpResult.EventLoad eventLoad = response.body().getData();
                            if (eventLoad != null) {
                                String fileD = eventLoad.getFileDir();
                                if (!TextUtils.isEmpty(fileD)) {
                                    // The first path starts the list and later ones are appended
                                    // after a comma, e.g. "p1" then "p1,p2".
                                    if (TextUtils.isEmpty(urlFileList)) {
                                        urlFileList = fileD;
                                        Logger.i(TAG, "EventService urlFileList:" + urlFileList);
                                    } else {
                                        urlFileList += "," + fileD;
                                    }
                                    // Recurses only when the server returned a non-empty fileDir,
                                    // so each uploaded file adds exactly one entry to urlFileList.
                                    updateSelectedFileList(fileNames, params, selectedFiles);
                                } else {
                                    isUploadFail = true;
                                    uploadFail();
                                }
                            } else {
                                isUploadFail = true;
                                uploadFail();
                                Logger.i(TAG, "EventService eventLoad==null ");
                            }
                        } else {
                            isUploadFail = true;
                            uploadFail();
                        }
                    } else {
                        isUploadFail = true;
                        uploadFail();
                        Logger.i(TAG, "EventService okhttp else response.code():" + response.code());
                    }
                }

                @Override
                public void onReqFailed(String resString) {
                    Logger.i(TAG, "EventService okhttp net onReqFailed：" + resString);
                    // Errors that mention a missing file get no toast; that file is skipped
                    // and the run goes on with the next one.
                    if (!resString.contains("No such file or directory")) {
                        isUploadFail = true;
                        uploadFail();
                        Toast.makeText(mContext, "上传失败：" + resString, Toast.LENGTH_SHORT).show();
                    } else {
                        fileNames.remove(0);
                        updateSelectedFileList(fileNames, params, selectedFiles);
                    }
                    if (resString.contains("limit=0")) {
                        isUploadFail = false;
                    }
                }
            });
        } else {
            // This is the normal end of the upload chain as well as the path taken for an empty
            // list.
            Logger.i(TAG, "EventService  updateSelectedFileList okhttp fileNames.size()<=0");
            uploadFail();
        }
    }

    /**
     * Ends the upload phase either way. When isUploadFail is set, it shows the failure
     * notification and drops the collected paths without saving them. Otherwise it sends the
     * report through sendNotice or sendTask, depending on isNoti.
     */
    private void uploadFail() {
        uploadingFlag = false;
        notificationManager.cancel(R.string.eventing_file);
        if (isUploadFail) {
            notificationManager.notify(R.string.updating_mistake_file, failNotification);
            isUploadFail = false;
            // The paths collected so far are discarded, so a later start uploads all files again.
            urlFileList = null;
        } else {
            if (isNoti) {
                sendNotice();
            } else {
                sendTask();
            }
        }
    }

    private long refreshNoti;

    /**
     * Reuses the builder made in onCreate and re-posts the notification under the same id,
     * replacing the shown progress text.
     */
    public void updateNotiText(String text) {
        builder.setContentText(text);
        uploadNotification = builder.build();
        notificationManager.notify(R.string.eventing_file, uploadNotification);
    }

    /**
     * Posts the report through NetManager. The text fields come from the saved preferences, and
     * company, user, token and province, city and district come from SPUtils. "urls" is added only
     * when paths exist, and "destUserId" only when isMail is set.
     */
    private void sendTask() {
        SharedPreferences sp = getSharedPreferences(SP_INCIDENT_ID, MODE_MULTI_PROCESS);
        String context = sp.getString("context", "");
        String selectType = sp.getString("selectType", "");
        String eventType1 = sp.getString("eventType1", "");
        String eventType2 = sp.getString("eventType2", "");

        String address = sp.getString("address", SPUtils.getLocationDescribe(mContext));
        String longitude = sp.getString("longitude", SPUtils.getLocationLongitude(mContext));
        String latitude = sp.getString("latitude", SPUtils.getLocationLatitude(mContext));
        String time = sp.getString("time", String.valueOf(System.currentTimeMillis()));

        Map<String, String> params = new HashMap<String, String>();
        params.put("groupId", SPUtils.getCompanyId(mContext));
        params.put("userId", SPUtils.getUserId(mContext));
        params.put("token", SPUtils.getToken(mContext));
        params.put("detail", context);
        params.put("title", sp.getString("title", ""));
        if (urlFileList != null)
            params.put("urls", urlFileList);
        params.put("eventtype1", eventType1);
        params.put("eventtype2", eventType2);
        params.put("emgdegree", selectType);

        params.put("longitude", longitude);
        params.put("latitude", latitude);
        params.put("address", address);
        params.put("time", time);
        params.put("province", SPUtils.getLocationProvince(mContext));
        params.put("city", SPUtils.getLocationCity(mContext));
        params.put("district", SPUtils.getLocationDistrict(mContext));
        if (isMail)
            params.put("destUserId", sp.getString("destUserId",null));

        NetManager.getInstance(mContext).sendTask(params, new ReqCallBack<ResultBean>() {
            @Override
            public void onReqSuccess(Response<ResultBean> response) {
                LogUtils.d("sendtask: %d %s", response.code(), response.message());
                if (response.code() == 200 && response.body() != null) {
                    ResultBean result = response.body();
                    if ("000".equals(result.getResult())) {
                        uploadingFlag = false;
                        urlFileList = null;
                        SharedPreferences sp = getSharedPreferences(SP_INCIDENT_ID, MODE_MULTI_PROCESS);
                        // Clears every key in the report preferences, including any saved "urls",
                        // so the next start begins fresh.
                        sp.edit().clear().commit();
                        Toast.makeText(mContext, isMail ? "邮件发送完成" : "事件上报完成", Toast.LENGTH_SHORT).show();
                        LocalBroadcastManager.getInstance(EventService.this).sendBroadcast(
                                new Intent("action_report_success").putExtra("extra_report_id", taskId));
                        return;
                    }
                }
                // Any response that is not 200 with result "000" ends in the same failure handling
                // as a network error.
                sendTaskFail();
            }

            @Override
            public void onReqFailed(String errMsg) {
                sendTaskFail();
            }
        });
    }

    /**
     * Sends the report as a notice through a form POST on an AsyncTask, not through NetManager.
     * The request is built from the same preference and location fields as sendTask, and success
     * and failure are handled the same way.
     */
    private void sendNotice() {
        SharedPreferences sp = getSharedPreferences(SP_INCIDENT_ID, MODE_MULTI_PROCESS);
        String context = sp.getString("context", "");
        String selectType = sp.getString("selectType", "");

        String address = sp.getString("address", SPUtils.getLocationDescribe(mContext));
        String longitude = sp.getString("longitude", SPUtils.getLocationLongitude(mContext));
        String latitude = sp.getString("latitude", SPUtils.getLocationLatitude(mContext));
        String time = sp.getString("time", String.valueOf(System.currentTimeMillis()));

        List<BasicNameValuePair> paramsList = new ArrayList<>();
        Map<String, String> params = new HashMap<>();
        paramsList.add(new BasicNameValuePair("groupId", SPUtils.getCompanyId(mContext)));
        paramsList.add(new BasicNameValuePair("userId", SPUtils.getUserId(mContext)));
        paramsList.add(new BasicNameValuePair("token", SPUtils.getToken(mContext)));
        paramsList.add(new BasicNameValuePair("detail", context));
        paramsList.add(new BasicNameValuePair("title", sp.getString("title", "")));
        if (urlFileList != null)
            paramsList.add(new BasicNameValuePair("urls", urlFileList));
        paramsList.add(new BasicNameValuePair("emgdegree", selectType));

        paramsList.add(new BasicNameValuePair("longitude", longitude));
        paramsList.add(new BasicNameValuePair("latitude", latitude));
        paramsList.add(new BasicNameValuePair("address", address));
        paramsList.add(new BasicNameValuePair("time", time));
        paramsList.add(new BasicNameValuePair("province", SPUtils.getLocationProvince(mContext)));
        paramsList.add(new BasicNameValuePair("city", SPUtils.getLocationCity(mContext)));
        paramsList.add(new BasicNameValuePair("district", SPUtils.getLocationDistrict(mContext)));

        // Unlike sendTask, destUserId is always added here, even when the saved value is absent.
        paramsList.add(new BasicNameValuePair("destUserId", sp.getString("destUserId", null)));

        // HTTP or HTTPS, as the setting says, to the configured server IP and port.
        String serverURL = (SPSettingUtils.getUseHttps(EventService.this) ? "https://" : "http://") + SPUtils.getServerIp(EventService.this) + ":"
                + SPUtils.getServerPort(EventService.this) + "/msg/app/sendNotice";
        AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {
                // The POST runs off the main thread; the reply is parsed in onPostExecute on the
                // main thread.
                String resp = HttpUtils.doPost(serverURL, paramsList);
                LogUtils.d("sendNotice resp: %s", resp);
                return resp;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                try {
                    // A reply that is not JSON throws JSONException and is treated as failure.
                    JSONObject jsonObject = new JSONObject(s);
                    String result = jsonObject.optString("result");
                    if ("000".equals(result)) {
                        uploadingFlag = false;
                        urlFileList = null;
                        sp.edit().clear().commit();
                        Toast.makeText(mContext, R.string.toast_noti_upload, Toast.LENGTH_SHORT).show();
                        LocalBroadcastManager.getInstance(EventService.this).sendBroadcast(
                                new Intent("action_report_success").putExtra("extra_report_id", taskId));
                    } else {
                        sendTaskFail();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    sendTaskFail();
                }
            }
        };
        task.execute();
    }

    /**
     * Shows the failure notification in place of the progress notification, because both use the
     * eventing_file id. It also saves the uploaded paths so the next start resends without
     * uploading again.
     */
    private void sendTaskFail() {
        uploadingFlag = false;
        notificationManager.cancel(R.string.eventing_file);
        notificationManager.notify(R.string.eventing_file, failNotification);
        isUploadFail = false;
        SharedPreferences sp = getSharedPreferences(SP_INCIDENT_ID, MODE_MULTI_PROCESS);
        // When urlFileList is null, putString with null removes the key, so the next start uploads
        // the files again.
        sp.edit().putString("urls", urlFileList).commit();
        urlFileList = null;
    }
}
