/*
 * Gathers recorded video, image and audio files and uploads them one at a time. Each file goes
 * either as a multipart POST through HttpManager, or, when the break-upload setting is on, as a
 * resumable tus upload. onStartCommand builds a list of file names and a name-to-path map, either
 * by scanning three directories or by parsing ";"-joined intent extras, then hands both to
 * updateSelectedFileList. That method uploads the head of the list, and every completion callback
 * drops or keeps the head and calls it again until the list is empty. Static uploadingFlag,
 * isUploadFail, the retry strings and counter, and the tempFileNames/tempSelectedFiles aliases
 * carry state across these asynchronous callbacks. At the end of a batch an alarm may restart the
 * service with the failed files, at most three times 1, 3 and 5 minutes apart; otherwise the
 * result is announced and a refresh broadcast is sent.
 */
package com.bradalor.hailianphone.upload;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.os.SystemClock;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;
import android.widget.Toast;

import androidx.documentfile.provider.DocumentFile;

import com.bradalor.hailianphone.R;
import com.bradalor.hailianphone.UIThreadDispatcher;
import com.bradalor.hailianphone.cache.ContextUtil;
import com.bradalor.hailianphone.compatibility.Compatibility;
import com.bradalor.hailianphone.net.CountingRequestBody;
import com.bradalor.hailianphone.net.HttpManager;
import com.bradalor.hailianphone.receivers.NotificationReceiver;
import com.bradalor.hailianphone.util.DataUtils;
import com.bradalor.hailianphone.util.HelpUtils;
import com.bradalor.hailianphone.util.Logger;
import com.bradalor.hailianphone.util.Md5Util;
import com.bradalor.hailianphone.util.SPSettingUtils;
import com.bradalor.hailianphone.util.SPUtils;
import com.bradalor.hailianphone.util.Utils;

import hiretrofit2.Response;
import hiretrofit2.Retrofit;

import hisense.phone.monitor.utils.DocumentUtil;
import hisense.phone.monitor.utils.FileUtil;
import hisense.phone.net.ReqCallBack;
import hisense.phone.net.RequestResult;

import io.tus.android.client.TusAndroidUpload;
import io.tus.android.client.TusPreferencesURLStore;
import io.tus.java.client.TusClient;
import io.tus.java.client.TusUpload;
import io.tus.java.client.TusUploader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class UploadService extends Service {
    private final String TAG = "UploadService";
    /**
     * Set true when a batch begins and false when the list drains, when a tus upload fails, or in
     * onDestroy. onStartCommand ignores new requests while it is true, so only one batch runs at a
     * time.
     */
    public static volatile boolean uploadingFlag = false;
    /**
     * Assigned in onCreate and cleared in onDestroy. getInstance and isServiceRunning read it, so
     * it is non-null only while a service instance is alive.
     */
    private static UploadService instance = null;
    private Context mContext = this;
    /**
     * Batch-wide failure marker. At the end of a batch it chooses between scheduling a retry,
     * posting the failure notification and announcing success. It is cleared when a retry run
     * starts and after the failure notice is shown.
     */
    private boolean isUploadFail = false;
    /**
     * Recomputed from HelpUtils.getExOrInternal on every start. A value of 1 selects the save-path
     * directories and DocumentUtil deletion; any other value uses the DCIM or configured
     * directories and File.delete.
     */
    private int index = 0;
    private String fileVideoDirectorPath;
    private String filePicDirectorPath;
    private String fileRecordDirectorPath;

    private NotificationManager notificationManager;
    private Notification uploadNotification;
    private Notification failNotification;

    private Notification retryNotification;

    /**
     * Multipart parts for the file currently uploading, rebuilt on each call; each key becomes a
     * part name.
     */
    Map<String, RequestBody> fileMap;
    Retrofit retrofit;

    private DocumentFile documentFile;
    private Notification.Builder builder;
    /**
     * Formats a ratio as a percentage with two decimals, e.g. 0.4567 becomes "45.67%".
     */
    DecimalFormat df = new DecimalFormat("0.00%");
    /**
     * Time of the last progress-notification refresh, used to limit refreshes to about one per
     * second.
     */
    private long refreshNoti;
    /**
     * Byte count at the previous refresh. Since refreshes are about a second apart, (current -
     * previous) / 1024 is shown as a KB-per-second rate.
     */
    private long oldByteWrited;
    /**
     * Last error text; it is only written to the log.
     */
    private String misStr;
    /**
     * Paths queued by addForceFile. Each updateSelectedFileList call moves at most one of them to
     * the end of the current list.
     */
    private List<String> pathList = new ArrayList<>();

    /**
     * A multipart retry is scheduled only while mRetryNumber is below this value.
     */
    private static final int MAX_RETYR_COUNT = 3;
    /**
     * Failed names joined by ";" and "name=path" pairs joined by ";", the same formats
     * onStartCommand parses from the retry intent.
     */
    private String mRetryFileName = "";
    private String mRetrySelectedDirectorFiles = "";
    /**
     * Number of the current retry attempt, carried between runs in the KEY_RETRY_NUMBER extra. Any
     * progress report resets it to 0.
     */
    private int mRetryNumber = 0;
    private static final String KEY_RETRY_NUMBER = "retry_number";
    /**
     * Aliases of the list and map of the running batch, set in updateSelectedFileList, so tus
     * callbacks outside that call chain can advance the same batch.
     */
    private List<String> tempFileNames = new ArrayList<>();
    private HashMap<String, String> tempSelectedFiles = new HashMap<String, String>();

    //重试间隔：1min，3min，5min
    long[] retryTimeInterval = (new long[]{60000,180000,300000});

    //TUS
    private TusClient client;
    /**
     * Persists the tus upload URL, fingerprint and file path in the "tus" preferences, so an
     * interrupted upload can be found and resumed on a later start.
     */
    private TusPreferencesURLStore tusPreferencesURLStore;
    /**
     * The running tus task; pauseUpload cancels it.
     */
    private UploadTask uploadTask;
    /**
     * Path of an interrupted tus upload, read from the URL store. When set, onPostExecute treats
     * it as the finished file instead of the list head.
     */
    private String tusFilePath;

    /**
     * Returns the live instance, or null when none exists.
     */
    public static UploadService getInstance() {
        if (instance != null) {
            return instance;
        }
        return null;
    }

    /**
     * Only started through startService; returning null means clients cannot bind.
     */
    @Override
    public IBinder onBind(Intent intent) {
        Logger.i(TAG, "onBind()");
        return null;
    }


    /**
     * Service被创建时调用
     */
    @Override
    public void onCreate() {
        super.onCreate();
        Logger.i(TAG, "UploadService onCreate()");
        mContext = this;
        instance = this;
        notificationManager = (NotificationManager) mContext.getSystemService(NOTIFICATION_SERVICE);//获取系统的通知管理器
        Intent resultIntent = new Intent(mContext, NotificationReceiver.class);
        // Tapping the progress notification broadcasts to NotificationReceiver. FLAG_IMMUTABLE is
        // required for PendingIntents on recent Android versions.
        PendingIntent resultPendingIntent = PendingIntent.getBroadcast(mContext, 0, resultIntent, PendingIntent.FLAG_IMMUTABLE);

        builder = Compatibility.createNotificationBuilder(mContext, R.drawable.notifi_upload, mContext.getString(R.string.updating_file), mContext.getString(R.string.updating_file_text), false, resultPendingIntent);

        // Android 8.0 and later drop notifications that have no channel, so a channel is created
        // with the package name as its id.
        if (Build.VERSION.SDK_INT >= 26) {
            builder.setChannelId(mContext.getPackageName());
            NotificationChannel channel = new NotificationChannel(mContext.getPackageName(), "通知", NotificationManager.IMPORTANCE_DEFAULT);//创建渠道
            notificationManager.createNotificationChannel(channel);
        }
        // Built once here; updateNotiText rebuilds it with new text.
        uploadNotification = builder.build();
        failNotification = Compatibility.createTypeNotification(mContext.getApplicationContext(),
                R.drawable.notifi_upload, mContext.getString(R.string.updating_file),
                mContext.getString(R.string.updating_mistake_file), null);
        retryNotification = Compatibility.createTypeNotification(mContext.getApplicationContext(),
                R.drawable.notifi_upload, mContext.getString(R.string.updating_file),
                mContext.getString(R.string.retry_upload_file), null);
        // String resource ids double as notification ids, so each of the three notifications has a
        // fixed slot. Cancelling them removes leftovers from an earlier instance.
        notificationManager.cancel(R.string.updating_file);
        notificationManager.cancel(R.string.updating_mistake_file);
        notificationManager.cancel(R.string.retry_upload_file);
        // Starts the one-second progress throttle.
        refreshNoti = System.currentTimeMillis();
        Logger.i(TAG, "onCreate() end");
    }

    /**
     * 通过startService使Service运行时触发
     */
    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        // With break upload enabled, a fresh tus client is made on every start.
        // enableRemoveFingerprintOnSuccess makes the library drop the stored URL once an upload
        // completes.
        if (SPSettingUtils.getBreakUpload(mContext)) {
            Logger.i(TAG, "this is  tus upload");
            try {
                SharedPreferences pref = getSharedPreferences("tus", 0);
                client = new TusClient();
                client.enableRemoveFingerprintOnSuccess();
                String url;
                if (SPSettingUtils.getUseHttps(mContext)) {
                    url = "https://" + SPSettingUtils.getVFSUrl(mContext) + ":" + SPSettingUtils.getVFSPort(mContext) + "/files/";
                } else {
                    url = "http://" + SPSettingUtils.getVFSUrl(mContext) + ":" + SPSettingUtils.getVFSPort(mContext) + "/files/";
                }
                Logger.i(TAG, "this is  tus upload url：" + url);
                client.setUploadCreationURL(new URL(url));
                tusPreferencesURLStore = new TusPreferencesURLStore(pref);
                client.enableResuming(tusPreferencesURLStore);
                // The stored upload URL of an earlier, unfinished upload.
                String urlString = tusPreferencesURLStore.getUrlString();
                Logger.i(TAG, "this is  tus upload urlString：" + urlString);
                String fingerprint = tusPreferencesURLStore.getUriString();
                // If the stored URL does not contain the current creation URL, the server has
                // changed. Its fingerprint is removed so no resume is attempted against the old
                // server.
                if ((!TextUtils.isEmpty(url)) && (!urlString.contains(url))) {
                    if (!TextUtils.isEmpty(fingerprint)) {
                        tusPreferencesURLStore.remove(fingerprint);
                    }
                }
            } catch (Exception e) {
                Logger.i(TAG, "tus init Exception: " + e.getMessage());
            }
        } else {
            Logger.i(TAG, "this is not tus upload");
        }

        Logger.i(TAG, "onStartCommand");
        Logger.i(TAG, "uploadingFlag" + (!uploadingFlag && intent != null));
        index = HelpUtils.getExOrInternal(mContext);
        // Clears the retry accumulators so each run records only its own failures.
        mRetryFileName = "";
        mRetrySelectedDirectorFiles = "";
        //新的上传任务，清除重试通知
        notificationManager.cancel(R.string.retry_upload_file);
        // A start while a batch is running, or a null intent from a START_STICKY restart, does
        // nothing except return START_STICKY.
        if (!uploadingFlag && intent != null) {
            uploadingFlag = true;
            // "all" scans the three directories; any other request reads the file list from the
            // intent extras.
            if ("all".equals(intent.getStringExtra("uploadType"))) {//全部文件
                // A full scan starts the retry count from zero.
                mRetryNumber = 0;
                if (index == 1) {
                    fileVideoDirectorPath = HelpUtils.getSavePath(mContext) + "/DCIM/Camera/Video";
                    filePicDirectorPath = HelpUtils.getSavePath(mContext) + "/DCIM/Camera/Image";
                    fileRecordDirectorPath = HelpUtils.getSavePath(mContext) + "/DCIM/SoundRecorder";
                } else {
                    if (HelpUtils.isWriteCard()) {
                        fileVideoDirectorPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/Camera/Video";
                        filePicDirectorPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/Camera/Image";
                        fileRecordDirectorPath = Environment.getExternalStorageDirectory() + "/SoundRecorder";
                    } else {
                        fileVideoDirectorPath = SPSettingUtils.getUploadVideoAddress(mContext);
                        filePicDirectorPath = SPSettingUtils.getUploadImgAddress(mContext);
                        fileRecordDirectorPath = SPSettingUtils.getUploadRecordAddress(mContext);
                    }
                }
                List<String> fileNames = new ArrayList<>();
                HashMap<String, String> selectedFiles = new HashMap<String, String>();
                // Recordings are read two levels deep: every file in every child directory, except
                // ".aac_TAG" tag files and ".nomedia". There is no isFile check at this level.
                File fileRecordDirector = new File(fileRecordDirectorPath);
                Logger.i(TAG, "fileRecordDirector" + fileRecordDirector.exists());
                File[] fileRecordChildDirectors = fileRecordDirector.listFiles();
                if (fileRecordChildDirectors != null && fileRecordChildDirectors.length > 0) {
                    for (File fileRecordChildDirector : fileRecordChildDirectors) {
                        File[] fileRecords = fileRecordChildDirector.listFiles();
                        if (fileRecords != null && fileRecords.length > 0) {
                            for (File fileRecord : fileRecords) {
                                if (!fileRecord.getName().endsWith(".aac_TAG") && !fileRecord.getName().endsWith(".nomedia")) {
                                    fileNames.add(fileRecord.getName());
                                    try {
                                        // If getCanonicalPath fails, the name stays in the list
                                        // without a map entry; updateSelectedFileList skips such
                                        // names because their path is null.
                                        selectedFiles.put(fileRecord.getName(), fileRecord.getCanonicalPath());
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }
                }

                File filePicDirector = new File(filePicDirectorPath);
                File[] filePicChildDirectors = filePicDirector.listFiles();
                if (filePicChildDirectors != null && filePicChildDirectors.length > 0) {
                    for (File filePicChildDirector : filePicChildDirectors) {
                        File[] filePics = filePicChildDirector.listFiles();
                        if (filePics != null && filePics.length > 0) {
                            for (File filePic : filePics) {
                                // The test is a case-insensitive contains, not endsWith, so a name
                                // such as "a.JPG.bak" also matches.
                                if (filePic.isFile() && (filePic.getName().toLowerCase().contains(".jpeg") || filePic.getName().toLowerCase().contains(".jpg") || filePic.getName().toLowerCase().contains(".png"))) {
                                    fileNames.add(filePic.getName());
                                    try {
                                        selectedFiles.put(filePic.getName(), filePic.getCanonicalPath());
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }
                }

                File fileVideoDirector = new File(fileVideoDirectorPath);
                File[] fileVideoChildDirectors = fileVideoDirector.listFiles();
                if (fileVideoChildDirectors != null && fileVideoChildDirectors.length > 0) {
                    for (File fileVideoChildDirector : fileVideoChildDirectors) {
                        File[] fileVideos = fileVideoChildDirector.listFiles();
                        if (fileVideos != null && fileVideos.length > 0) {
                            for (File fileVideo : fileVideos) {
                                if (fileVideo.isFile() && (fileVideo.getName().toLowerCase().contains(".mp4") || fileVideo.getName().toLowerCase().contains(".flv"))) {
                                    // Names are map keys, so two files with the same name in
                                    // different subdirectories share the last path seen, while the
                                    // name appears twice in the list.
                                    fileNames.add(fileVideo.getName());
                                    Logger.i(TAG, "uploadFile fileNames size:" + fileNames.size());
                                    try {
                                        selectedFiles.put(fileVideo.getName(), fileVideo.getCanonicalPath());
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }
                }
                // Empty map, passed through to the upload as its header map.
                final Map<String, String> params = new HashMap<String, String>();
                // With nothing found the flag is reset at once, and no notification or spoken
                // prompt is given.
                if (selectedFiles.keySet().size() > 0) {
                    HelpUtils.speakText(this, "开始文件上传", HelpUtils.TTS_TYPE_CUSTOM);
                    notificationManager.notify(R.string.updating_file, uploadNotification);
                    updateSelectedFileList(fileNames, params, selectedFiles);
                } else {
                    uploadingFlag = false;
                }
            } else {
                // Expected formats are "a.mp4;b.jpg" and "a.mp4=/p/a.mp4;b.jpg=/p/b.jpg". Each
                // pair is split on "=" and only its first two pieces are kept.
                String fileNameString = intent.getStringExtra("fileNames");
                String selectedDirectorFilesString = intent.getStringExtra("selectedDirectorFiles");
                // 0 for a request from the app, and 1 to 3 for a run started by a retry alarm.
                mRetryNumber = intent.getIntExtra(KEY_RETRY_NUMBER, 0);
                String[] fileNames = fileNameString.split(";");
                List<String> fileNameList = new ArrayList<>();
                for (String fileName : fileNames) {
                    fileNameList.add(fileName);
                    Logger.i(TAG, "fileNameList add fileName = " + fileName);
                }
                String[] selectedDirectorFiles = selectedDirectorFilesString.split(";");
                HashMap<String, String> selectedFiles = new HashMap<String, String>();
                for (String selectedDirectorFile : selectedDirectorFiles) {
                    selectedFiles.put(selectedDirectorFile.split("=")[0], selectedDirectorFile.split("=")[1]);
                    Logger.i(TAG, "selectedFiles add selectedDirectorFile.split(\"=\")[0] = " + selectedDirectorFile.split("=")[0] + " selectedDirectorFile.split(\"=\")[1] = " + selectedDirectorFile.split("=")[1]);
                }

                final Map<String, String> params = new HashMap<String, String>();

                Logger.d(TAG, "onStartCommand mRetryNumber = " + mRetryNumber + ", isUploadFail = " + isUploadFail);
                // Only a first attempt speaks the start prompt; a retry run silently clears the
                // failure flag left by the previous run.
                if (mRetryNumber <= 0) {
                    HelpUtils.speakText(this, "开始文件上传", HelpUtils.TTS_TYPE_CUSTOM);
                } else {
                    isUploadFail = false;
                }
                notificationManager.notify(R.string.updating_file, uploadNotification);
                Logger.i(TAG, "uploadFile fileNameList size:" + fileNameList.size());
                updateSelectedFileList(fileNameList, params, selectedFiles);
            }
        }

        return START_STICKY;
    }

    /**
     * 当Service被停止的时调用此方法
     */
    @Override
    public void onDestroy() {
        Logger.i(TAG, "onDestroy()");
        // Clearing the static flag and instance lets a later start begin a new batch.
        uploadingFlag = false;
        instance = null;
        isUploadFail = false;
        notificationManager.cancel(R.string.updating_file);
        notificationManager.cancel(R.string.updating_mistake_file);
        notificationManager.cancel(R.string.retry_upload_file);
        notificationManager = null;
        uploadNotification = null;
        super.onDestroy();
    }

    /**
     * True between onCreate and onDestroy.
     */
    public static boolean isServiceRunning() {
        return instance != null;
    }

    /**
     * Processes the head of fileNames, then every path calls this method again, directly or from
     * an asynchronous callback, after either removing the head or leaving it to be tried again. It
     * returns quietly when the list empties after the end-of-batch work. Calls may run on the
     * caller's thread, the media-scanner callback, a worker thread or the AsyncTask main-thread
     * callbacks.
     */
    private void updateSelectedFileList(final List<String> fileNames, final Map<String, String> header, final HashMap<String, String> selectedFiles) {
        // Forced paths are added one per call, at the end of the list, so they follow the files
        // already queued.
        if (pathList != null && pathList.size() > 0) {
            File file = new File(pathList.get(0));
            Logger.i(TAG, "pathList[0]: " + file.getName());
            fileNames.add(file.getName());
            selectedFiles.put(file.getName(), file.getAbsolutePath());
            pathList.remove(0);
        }
        if (fileNames.size() > 0) {
            // Keeps the tus callbacks pointed at the same list and map objects as this call chain.
            tempFileNames = fileNames;
            tempSelectedFiles = selectedFiles;
            // When online, reports Upload "1" once at the start of a batch. The end-of-batch
            // branch reports it back to "0".
            if (SPUtils.getAccountOnlineStatus(mContext) == 1) {
                if (DataUtils.Upload.equals("0")) {
                    DataUtils.Upload = "1";
                    DataUtils.reportStatus(ContextUtil.get(),DataUtils.Monitor, DataUtils.AudioCall,
                            DataUtils.VideoCall,DataUtils.Upload);
                }
            }

            if (SPSettingUtils.getBreakUpload(mContext)) {
                // A stored path means an earlier tus upload was interrupted; it is resumed first,
                // and the list head is not consumed here.
                tusFilePath = tusPreferencesURLStore.getFilePath();
                String urlString = tusPreferencesURLStore.getUriString();
                Logger.i(TAG, "UploadService tus filePath:" + tusFilePath);
                Logger.i(TAG, "UploadService tus urlString:" + urlString);
                if (!TextUtils.isEmpty(tusFilePath)) {
                    // The media scan yields the content Uri that TusAndroidUpload reads from; its
                    // callback runs off the main thread.
                    MediaScannerConnection.scanFile(mContext, new String[]{tusFilePath}, null, new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String s, Uri uri) {
                            try {
                                Logger.i(TAG, "UploadService tus scanFile again beginUpload uri:" + uri);
                                // A null Uri means the stored file could not be resolved. The
                                // stored path is dropped and the method is called again, now
                                // taking the new-upload branch.
                                if (uri != null) {
                                    Logger.i(TAG, "UploadService tus beginUpload start");
                                    beginUpload(uri);
                                } else {
                                    tusPreferencesURLStore.removeFileString();
                                    Logger.i(TAG, "UploadService tus beginUpload removeFileString");

                                    updateSelectedFileList(fileNames, header, selectedFiles);
                                }
                            } catch (Exception e) {
                                tusPreferencesURLStore.removeFileString();
                                Logger.i(TAG, "UploadService tus Exception then removeUriString");
                                Logger.i(TAG, "UploadService tus  beginUpload Exception:" + e.getMessage());
                                updateSelectedFileList(fileNames, header, selectedFiles);
                            }
                        }
                    });
                } else {
                    // New tus upload of the list head; a name with no path is skipped.
                    String filePath = selectedFiles.get(fileNames.get(0));
                    Logger.i(TAG, "UploadService tus filePath===" + filePath);
                    Logger.i(TAG, "UploadService tus fileNames===" + fileNames.toString());
                    Logger.i(TAG, "UploadService tus selectedFiles===" + selectedFiles.toString());
                    if (filePath == null) {
                        fileNames.remove(0);
                        updateSelectedFileList(fileNames, header, selectedFiles);
                        return;
                    }
                    final File file = new File(filePath);
                    if (file.exists()) {
                        final String path = file.getAbsolutePath();
                        // Scans first to get a content Uri. If firstBeginUpload throws, the head
                        // is dropped and the next file is tried.
                        MediaScannerConnection.scanFile(mContext, new String[]{path}, null,
                                new MediaScannerConnection.OnScanCompletedListener() {
                                    @Override
                                    public void onScanCompleted(String s, Uri uri) {
                                        Logger.i(TAG, "UploadService tus firstBeginUpload scanFile start uri:" + uri);
                                        try {
                                            firstBeginUpload(uri, path);
                                        } catch (Exception e) {
                                            Logger.i(TAG, "UploadService tus  firstBeginUpload:" + e.getMessage());
                                            fileNames.remove(0);
                                            updateSelectedFileList(fileNames, header, selectedFiles);
                                        }
                                    }
                                });
                    } else {
                        Log.i("appdemo", "UploadService tus file is not exist, filePath = " + filePath);
                        fileNames.remove(0);
                        updateSelectedFileList(fileNames, header, selectedFiles);
                    }
                }
            } else {
                // Multipart branch: one HTTP upload per file on a worker thread.
                String filePath = selectedFiles.get(fileNames.get(0));
                Logger.i(TAG, "filePath===" + filePath);
                Logger.i(TAG, "fileNames===" + fileNames.toString());
                Logger.i(TAG, "selectedFiles===" + selectedFiles.toString());
                if (filePath == null) {
                    fileNames.remove(0);
                    updateSelectedFileList(fileNames, header, selectedFiles);
                    return;
                }
                final File file = new File(filePath);
                retrofit = HttpManager.getRetrofit(SPSettingUtils.getVFSUrl(mContext), SPSettingUtils.getVFSPort(mContext), 4);
                fileMap = new HashMap<String, RequestBody>();
                // The whole file is sent as a single request body.
                RequestBody fileBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
                String fileName = file.getName();
                // When the map is sent as a part map that quotes each key into name="key", this
                // key yields name="files";filename="<name>", so the server receives a file part
                // named "files" with its filename.
                String key = "files\";filename=\"" + fileName;
                // Progress is posted to the UI thread and shown at most once a second. Any
                // progress resets mRetryNumber, so retries count from zero again after data moves.
                CountingRequestBody cBody = new CountingRequestBody(fileBody, new CountingRequestBody.UploadListener() {
                    @Override
                    public void onRequestProgress(long curCount, final long writeByte, final long count, boolean done) {
                        UIThreadDispatcher.dispatch(new Runnable() {
                            @Override
                            public void run() {
                                if (System.currentTimeMillis() - refreshNoti > 1000) {
                                    mRetryNumber = 0;
                                    refreshNoti = System.currentTimeMillis();
                                    String size = Formatter.formatFileSize(hisense.phone.monitor.utils.ContextUtil.get(), count);
                                    // Example: writeByte 5242880 of count 10485760 shows "50.00%".
                                    // If oldByteWrited was 4194304, the rate is 1048576 / 1024 =
                                    // 1024 "/kbs".
                                    updateNotiText(df.format((double) writeByte / count) + " " + (writeByte - oldByteWrited) / 1024 + "/kbs 总长:" + size);
                                    oldByteWrited = writeByte;
                                }
                            }
                        });
                    }
                });
                fileMap.put(key, cBody);
                RequestBody userId = RequestBody.create(MediaType.parse("multipart/form-data"), SPUtils.getUserId(mContext));
                RequestBody companyId = RequestBody.create(MediaType.parse("multipart/form-data"), SPUtils.getCompanyId(mContext));
                RequestBody token = RequestBody.create(MediaType.parse("multipart/form-data"), SPUtils.getToken(mContext));
                fileMap.put("userId", userId);
                // The company id is sent under the part name "groupId".
                fileMap.put("groupId", companyId);
                fileMap.put("token", token);

                // isZF is "1" when HelpUtils.isWriteCard() is true, otherwise "0";
                // firstBeginUpload sends the same value for tus.
                String isZF = "1";
                if(!HelpUtils.isWriteCard())
                    isZF = "0";
                RequestBody zf = RequestBody.create(MediaType.parse("multipart/form-data"), isZF);
                fileMap.put("isZF", zf);

                // 读取同名标记文件，把标记时间点（秒）作为impTimes一并上传
                boolean mp4f = filePath.endsWith(".mp4");
                // A video's tag file shares its base name with a ".txt" extension and holds a
                // serialized ArrayList<Long> of milliseconds. Each value is truncated to whole
                // seconds and joined with commas, e.g. [1500, 62000] gives "1,62".
                boolean flvf = false;
                if(!mp4f)
                    flvf = filePath.endsWith(".flv");
                if(mp4f || flvf){
                    int index = -1;
                    if(mp4f){
                        index = filePath.lastIndexOf(".mp4");
                    }else if(flvf){
                        index = filePath.lastIndexOf(".flv");
                    }
                    if(index > -1){
                        String txtpath = filePath.substring(0, index) + ".txt";
                        File txtFile = new File(txtpath);
                        if(txtFile.exists()){
                            // Both streams close on exit. Any read, cast or class-check error is
                            // only logged, and the file is uploaded without impTimes.
                            try (FileInputStream fileInputStream = new FileInputStream(txtFile);
                                 ObjectInputStream objectInputStream = openTagObjectStream(fileInputStream)) {
                                ArrayList<Long> objects = (ArrayList<Long>) objectInputStream.readObject();
                                if(objects != null && objects.size() > 0){
                                    String flat ="";
                                    Iterator<Long> iterator = objects.iterator();
                                    while (iterator.hasNext()){
                                        Long l = iterator.next();
                                        int ss = (int) (l / 1000);
                                        flat += ss + ",";
                                    }
                                    // Drops the trailing comma; the list was checked to be
                                    // non-empty, so at least one value was appended.
                                    flat = flat.substring(0,flat.length()-1);
                                    Log.d("zzz","flat: " + flat);
                                    RequestBody impTimes = RequestBody.create(MediaType.parse("multipart/form-data"), flat);
                                    fileMap.put("impTimes", impTimes);
                                }
                            }catch (Exception e){
                                Log.d("zzz","flat exception: " + e);
                            }
                        }
                    }
                }else{
                    // An audio file's tag is "<base>.aac_TAG", holding a list of maps whose "data"
                    // entry is "hh:mm:ss". "01:02:03" becomes 3600 + 120 + 3 = 3723 seconds.
                    boolean aacf = filePath.endsWith(".aac");
                    if(aacf){
                        int index = -1;
                        if(aacf){
                            index = filePath.lastIndexOf(".aac");
                        }
                        if(index > -1){
                            String txtpath = filePath.substring(0, index) + ".aac_TAG";
                            File txtFile = new File(txtpath);
                            if(txtFile.exists()){
                                try (FileInputStream fileInputStream = new FileInputStream(txtFile);
                                     ObjectInputStream objectInputStream = openTagObjectStream(fileInputStream)) {
                                    ArrayList<HashMap<String,String>> objects = (ArrayList<HashMap<String,String>> ) objectInputStream.readObject();
                                    if(objects != null && objects.size() > 0){
                                        String flat ="";
                                        for(HashMap<String,String> h : objects){
                                            String v = h.get("data");
                                            String[] vs = v.split(":");
                                            // Entries that do not split into exactly three parts
                                            // are skipped. If none are valid, flat stays empty and
                                            // no impTimes part is added.
                                            if(vs != null && vs.length== 3){
                                                int hur = Integer.parseInt(vs[0]);
                                                int min = Integer.parseInt(vs[1]);
                                                int sec = Integer.parseInt(vs[2]);
                                                int ss = hur * 60 * 60 + min * 60 + sec;
                                                flat += ss + ",";
                                            }
                                        }
                                        if(!TextUtils.isEmpty(flat)){
                                            flat = flat.substring(0,flat.length()-1);
                                            Log.d("zzz","flat: " + flat);
                                            RequestBody impTimesBody = RequestBody.create(MediaType.parse("multipart/form-data"), flat);
                                            fileMap.put("impTimes", impTimesBody);
                                        }
                                    }
                                }catch (Exception e){
                                    Log.d("zzz","flat exception: " + e);
                                }
                            }
                        }
                    }
                }

                // The request runs on a new thread. Each callback ends by calling
                // updateSelectedFileList, which continues the chain.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        new HttpManager().uploadFile(retrofit, header, fileMap, new ReqCallBack<RequestResult>() {
                            @Override
                            public void onReqSuccess(Response<RequestResult> responseBody) {
                                Logger.i(TAG, "responseCode: " + responseBody.code());
                                // A file counts as uploaded only on HTTP 200 with a body whose
                                // result is "000"; the local copy is then deleted and recorded.
                                if (responseBody.code() == 200 && responseBody.body() != null) {
                                    Logger.i(TAG, "responseBody getResult:" + responseBody.body().getResult());
                                    if ("000".equals(responseBody.body().getResult())) {
                                        String filePath = selectedFiles.get(fileNames.get(0));
                                        File file = new File(filePath);
                                        String fileName = file.getName();
                                        HelpUtils.opFileRecord(fileName, FileUtil.getDateTimeString(), "上传结束", filePath, null, "2");
                                        // With index 1 the head is always removed after a
                                        // DocumentUtil delete. Otherwise it is removed only if
                                        // File.delete really removed the file, so an undeleted
                                        // file stays at the head and is uploaded again on the next
                                        // call.
                                        if (index == 1) {
                                            DocumentUtil.delete(hisense.phone.monitor.utils.ContextUtil.get(), file);
                                            Utils.updateFileFromDatabase(mContext, file);
                                            Logger.i(TAG, "UploadService index = " + index);
                                            fileNames.remove(0);
                                            selectedFiles.remove(fileName);
                                        } else {
                                            file.delete();
                                            Utils.updateFileFromDatabase(mContext, file);
                                            // 文件未能删除时，不从待上传列表中移除
                                            if (!file.exists()) {
                                                fileNames.remove(0);
                                                selectedFiles.remove(fileName);
                                            }
                                        }
                                        updateSelectedFileList(fileNames, header, selectedFiles);
                                    } else {
                                        // Any other result code toasts the server message and
                                        // skips the file without marking failure, so it is neither
                                        // retried nor counted as failed.
                                        misStr = responseBody.body().getMsg();
                                        Toast.makeText(mContext, "" + responseBody.body().getMsg(), Toast.LENGTH_SHORT).show();
                                        misStr = responseBody.body().getMsg();
                                        fileNames.remove(0);
                                        updateSelectedFileList(fileNames, header, selectedFiles);
                                    }
                                } else {
                                    // A non-200 status or empty body marks the batch failed but
                                    // does not add the file to the retry strings.
                                    misStr = "请求数据返回空";
                                    Toast.makeText(mContext, "请求数据返回空", Toast.LENGTH_SHORT).show();
                                    isUploadFail = true;
                                    Logger.i(TAG, "UploadService okhttp else response.code():" + responseBody.code());
                                    fileNames.remove(0);
                                    updateSelectedFileList(fileNames, header, selectedFiles);
                                }
                            }

                            @Override
                            public void onReqFailed(String errorMsg) {
                                Logger.i(TAG, "UploadService okhttp net onReqFailed：" + errorMsg);
                                if(!errorMsg.contains("No such file or directory")){
                                    misStr = "请求失败：" + errorMsg;
                                    isUploadFail = true;
                                    Toast.makeText(mContext, "请求失败：" + errorMsg, Toast.LENGTH_SHORT).show();
                                    if(!errorMsg.contains("limit=0")){
                                        mRetryFileName = TextUtils.isEmpty(mRetryFileName) ? fileNames.get(0) : (mRetryFileName + ";" + fileNames.get(0));
                                        mRetrySelectedDirectorFiles = TextUtils.isEmpty(mRetrySelectedDirectorFiles) ? fileNames.get(0) + "=" + selectedFiles.get(fileNames.get(0)) : (mRetrySelectedDirectorFiles + ";" + fileNames.get(0) + "=" + selectedFiles.get(fileNames.get(0)));
                                    }
                                }
                                if(errorMsg.contains("limit=0")){
                                    isUploadFail = false;
                                    String filePath = selectedFiles.get(fileNames.get(0));
                                    File file = new File(filePath);
                                    file.delete();
                                }
                                fileNames.remove(0);
                                updateSelectedFileList(fileNames, header, selectedFiles);
                            }
                        });
                    }
                }).start();
            }

        } else {
            // List empty: end of the batch.
            Logger.i(TAG, "uploadFile updateSelectedFileList okhttp fileNames.size()<=0" + misStr);
            uploadingFlag = false;
            notificationManager.cancel(R.string.updating_file);
            // A retry is scheduled only if something failed, retry entries were recorded, and
            // fewer than three retries have run; the alarm carries only the recorded files.
            if (isUploadFail && (!TextUtils.isEmpty(mRetryFileName)) && (!TextUtils.isEmpty(mRetrySelectedDirectorFiles)) && mRetryNumber < MAX_RETYR_COUNT) {
                try {
                    retryUploadFile();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Returning skips the announcements, status reset and refresh broadcast; these
                // happen when a later run ends without scheduling another retry.
                return;
            }

            if (isUploadFail) {
                HelpUtils.speakText(this, "文件上传失败", HelpUtils.TTS_TYPE_CUSTOM);
                // The failure notification uses its own id, so it stays after the progress
                // notification is cancelled.
                notificationManager.notify(R.string.updating_mistake_file, failNotification);
                isUploadFail = false;
            } else {
                HelpUtils.speakText(this, "文件上传完成", HelpUtils.TTS_TYPE_CUSTOM);
                Logger.i(TAG, "UploadService uploadFile updateSelectedFileList file end notificationManager.cancel");
                notificationManager.cancel(R.string.updating_file);
                Toast.makeText(this, "文件上传完成", Toast.LENGTH_SHORT).show();
            }

            // Counterpart of the start-of-batch report: Upload goes back to "0" when it was "1".
            if (SPUtils.getAccountOnlineStatus(mContext) == 1) {
                if (DataUtils.Upload.equals("1")) {
                    DataUtils.Upload = "0";
                    DataUtils.reportStatus(ContextUtil.get(),DataUtils.Monitor, DataUtils.AudioCall,
                            DataUtils.VideoCall,DataUtils.Upload);
                }
            }
            // Tells receivers of this action to reload their file lists, since uploaded files may
            // have been deleted.
            Intent intent = new Intent("com.bradalor.hailianphone.upload.reFreshFileList");
            sendBroadcast(intent);
        }
    }

    /**
     * Restricts deserialization of tag files to the listed classes. Any other class or proxy
     * throws InvalidClassException, which the callers catch, so the upload continues without
     * impTimes. Number is listed because a serialized Long also describes its superclass Number.
     */
    private static ObjectInputStream openTagObjectStream(InputStream in) throws IOException {
        return new ObjectInputStream(in) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                switch (desc.getName()) {
                    case "java.util.ArrayList":
                    case "java.util.HashMap":
                    case "java.lang.Long":
                    case "java.lang.Number":
                    case "java.lang.String":
                        return super.resolveClass(desc);
                    default:
                        throw new InvalidClassException(desc.getName(), "Unexpected class in tag file");
                }
            }

            @Override
            protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
                throw new InvalidClassException("Unexpected proxy class in tag file");
            }
        };
    }

    /**
     * Rebuilds the notification with new text and re-posts it under the same id, replacing the one
     * shown.
     */
    public void updateNotiText(String text) {
        builder.setContentText(text);
        uploadNotification = builder.build();
        notificationManager.notify(R.string.updating_file, uploadNotification);
    }

    /**
     * Queues a path to be uploaded in the running or next batch; updateSelectedFileList takes one
     * per call, and null is ignored.
     */
    public void addForceFile(String path) {
        Logger.d("UploadService", "addForceFile");
        if (path != null) {
            Logger.d("UploadService", "addForceFile: file is not null");
            pathList.add(path);
        }
    }

    //tus
    private void beginUpload(Uri fileUri) throws FileNotFoundException {
        // A resumed upload uses the same path as any other, through resumeUpload.
        resumeUpload(fileUri);
    }

    private void pauseUpload() {
        // cancel(false) does not interrupt the thread; the chunk loop stops when it next checks
        // isCancelled(). With no exception set, onCancelled then schedules nothing.
        uploadTask.cancel(false);
    }

    /**
     * Used for an interrupted upload. The task gets tusFilePath, so its MD5 is computed for the
     * stored file rather than the list head.
     */
    private void resumeUpload(Uri fileUri) throws FileNotFoundException {
        Logger.d("UploadService", "UploadService resumeUpload fileUri:" + fileUri);
        TusUpload upload = new TusAndroidUpload(fileUri, mContext);
        Logger.d("UploadService", "UploadService resumeUpload 1111");
        uploadTask = new UploadTask(UploadService.this, client, upload);
        uploadTask.setFilePath(tusFilePath);
        uploadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Stores the path in the URL store before the task starts, so an interrupted upload can be
     * resumed on a later start. The upload object is built on a new thread.
     */
    private void firstBeginUpload(final Uri fileUri, final String filePath) throws FileNotFoundException {
        Logger.d("UploadService", "firstBeginUpload fileUri = " + fileUri + ", filePath = " + filePath);
        final Map<String, String> metadata = new HashMap<>();
        metadata.put("userId", SPUtils.getUserId(mContext));
        metadata.put("groupId", SPUtils.getCompanyId(mContext));
        metadata.put("token", SPUtils.getToken(mContext));
        String isZF = "1";
        if(!HelpUtils.isWriteCard())
            isZF = "0";
        metadata.put("isZF",isZF);
        tusPreferencesURLStore.setFilePath(filePath);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    TusUpload upload = new TusAndroidUpload(fileUri, mContext, metadata);
                    Logger.d("UploadService", "UploadService firstBeginUpload ");
                    uploadTask = new UploadTask(UploadService.this, client, upload);
                    uploadTask.setFilePath(filePath);
                    uploadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    // An unreadable Uri drops the head through the shared alias, and the next file
                    // is tried.
                    tempFileNames.remove(0);
                    updateSelectedFileList(tempFileNames, null, tempSelectedFiles);
                }
            }
        }).start();
    }

    /**
     * Uploads one tus file on the thread pool in 1 MB chunks and reports progress to the
     * notification. On success, onPostExecute deletes the local file and advances the list. On an
     * exception, doInBackground cancels the task, so AsyncTask calls onCancelled instead of
     * onPostExecute, and that schedules a retry.
     */
    private class UploadTask extends AsyncTask<Void, Long, URL> {

        private Context context;
        private TusClient client;
        private TusUpload upload;
        /**
         * Set only when doInBackground fails, which lets onCancelled tell a failure from a plain
         * pause.
         */
        private Exception exception;
        private String filePath;

        public UploadTask(Context context, TusClient client, TusUpload upload) {
            this.context = context;
            this.client = client;
            this.upload = upload;
        }

        public void setFilePath(String filePath) {
            this.filePath = filePath;
        }

        @Override
        protected void onPreExecute() {
            updateNotiText("准备上传中.....");
        }

        @Override
        protected void onPostExecute(URL uploadURL) {
            Logger.d("UploadService", "UploadService onPostExecute  end uploadURL:" + uploadURL);
            String filePath;
            // A resumed upload refers to the stored path, and a new one to the list head.
            if (!TextUtils.isEmpty(tusFilePath)) {
                filePath = tusFilePath;
                Logger.d("UploadService", "UploadService onPostExecute  tusFilePath:" + tusFilePath);
            } else {
                filePath = tempSelectedFiles.get(tempFileNames.get(0));
                Logger.d("UploadService", "UploadService onPostExecute  filePath:" + filePath);
            }

            File file = new File(filePath);
            String fileName = file.getName();
            HelpUtils.opFileRecord(fileName, FileUtil.getDateTimeString(), "上传结束", filePath, null, "2");
            // Deletion follows the same index rule as the multipart success path.
            if (index == 1) {
                DocumentUtil.delete(hisense.phone.monitor.utils.ContextUtil.get(), file);
                Utils.updateFileFromDatabase(mContext, file);
                Logger.i(TAG, "UploadService index = " + index);
            } else {
                file.delete();
                Utils.updateFileFromDatabase(mContext, file);
            }

            // Cleared here; updateSelectedFileList reloads it from the URL store on its next call.
            if (!TextUtils.isEmpty(tusFilePath)) {
                tusFilePath = null;
                Logger.i(TAG, "UploadService break here  ");
            }

            // The head is removed only when its file is gone and it is the file just uploaded.
            // After a resumed upload of another path the head stays, so it is uploaded next.
            if (!file.exists() && filePath.equals(tempSelectedFiles.get(tempFileNames.get(0)))) {
                Logger.i(TAG, "UploadService remove ");
                tempFileNames.remove(0);
                tempSelectedFiles.remove(fileName);
            }
            updateSelectedFileList(tempFileNames, null, tempSelectedFiles);
        }

        @Override
        protected void onCancelled() {
            Logger.i(TAG, "onCancelled exception = " + exception);
            // On failure the flag is released so new start requests are accepted, the notification
            // shows the reason, and the remaining list is retried by alarm.
            if (exception != null) {
                uploadingFlag = false;
                // A message containing "404", in any case, shows the server-unreachable text;
                // "connection abort" shows the connection-cancelled text; anything else shows the
                // raw message.
                if (exception.getMessage() != null && exception.getMessage().toLowerCase().contains("404")) {
                    updateNotiText("上传失败：服务器不通(404)");
                } else if (exception.getMessage() != null && exception.getMessage().contains("connection abort")) {
                    updateNotiText("上传失败：链接被取消");
                } else {
                    updateNotiText("上传失败：" + exception.getMessage());
                }

                retryUploadTusFile();
            }
        }

        @Override
        protected void onProgressUpdate(Long... updates) {
            // publishProgress passes the uploaded offset first and the total size second. The same
            // one-second throttle and rate display as the multipart path apply.
            long uploadedBytes = updates[0];
            long totalBytes = updates[1];
            if (System.currentTimeMillis() - refreshNoti > 1000) {
                mRetryNumber = 0;
                refreshNoti = System.currentTimeMillis();
                String size = Formatter.formatFileSize(hisense.phone.monitor.utils.ContextUtil.get(), totalBytes);
                updateNotiText(df.format((double) uploadedBytes / totalBytes) + " " + (uploadedBytes - oldByteWrited) / 1024 + "/kbs 总长:" + size);
                oldByteWrited = uploadedBytes;
            }
        }

        @Override
        protected URL doInBackground(Void... params) {
            try {
                Logger.d("UploadService", "UploadService doInBackground filePath:" + filePath);
                // When an MD5 can be computed, it is added to the upload metadata as "filemd5"; an
                // empty result leaves the metadata unchanged.
                if (!TextUtils.isEmpty(filePath)) {
                    File file = new File(filePath);
                    String filemd = Md5Util.getFileMD5(file);
                    if (!TextUtils.isEmpty(filemd)) {
                        Map<String, String> metadata = upload.getMetadata();
                        metadata.put("filemd5", filemd);
                        upload.setMetadata(metadata);
                        Logger.i(TAG, "UploadService doInBackground filemd:" + filemd);
                    } else {
                        Logger.i(TAG, "UploadService doInBackground filemd is null");
                    }
                }

                // Resume the upload if it was already created, otherwise create it.
                TusUploader uploader = client.resumeOrCreateUpload(upload);
                // Calculate the total size of the upload
                long totalBytes = upload.getSize();
                long uploadedBytes = uploader.getOffset();

                // Set the chunk size to 1MB.
                uploader.setChunkSize(1024 * 1024);
                // Perform the actual upload
                Logger.d("UploadService", "tester UploadService doInBackground while");
                // The loop ends on cancellation or when uploadChunk reports no more bytes.
                // Example: a 2.5 MB file sends three chunks and publishes offsets of 1 MB, 2 MB
                // and 2.5 MB.
                while (!isCancelled() && uploader.uploadChunk() > 0) {
                    uploadedBytes = uploader.getOffset();
                    publishProgress(uploadedBytes, totalBytes);
                }
                // Finish upload
                uploader.finish();
                Logger.d("UploadService", "UploadService doInBackground finesh upload fileUri:" + ((TusAndroidUpload) upload).getUploadFileUri());
                // The upload URL goes to onPostExecute; it is only logged there.
                return uploader.getUploadURL();
            } catch (Exception e) {
                exception = e;
                Logger.d("UploadService", "UploadService doInBackground Exception:" + e.getMessage());
                // cancel(true) routes completion to onCancelled, which reads the exception saved
                // above.
                cancel(true);
            }
            return null;
        }

    }

    //重新上传文件(网络断开类型)
    private void retryUploadFile() {
        // Restarts the service with the failed multipart files after a delay. The counter is
        // incremented first: 1 waits 60000 ms, 2 waits 180000 ms and 3 waits 300000 ms; beyond 3
        // the delay stays 0 and nothing is scheduled.
        AlarmManager am;
        am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent retryIntent = new Intent(this,UploadService.class);
        retryIntent.putExtra("fileNames", mRetryFileName);
        retryIntent.putExtra("selectedDirectorFiles", mRetrySelectedDirectorFiles);
        mRetryNumber = mRetryNumber + 1;
        retryIntent.putExtra(KEY_RETRY_NUMBER,mRetryNumber);
        // Request code 0 with FLAG_UPDATE_CURRENT means a newer schedule replaces the extras of
        // one still pending rather than adding a second.
        PendingIntent operation = PendingIntent.getService(this,0,retryIntent,PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        long retryTime = 0;
        if(null != retryTimeInterval && retryTimeInterval.length>=mRetryNumber && mRetryNumber >=1){
            retryTime = retryTimeInterval[mRetryNumber-1];
        }
        if(retryTime <= 0){
            return;
        }
        notificationManager.notify(R.string.retry_upload_file, retryNotification);
        // Counts on the since-boot clock, wakes the device, and fires even in Doze idle mode.
        am.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP,SystemClock.elapsedRealtime()+retryTime,operation);
    }

    //重新上传（重传类型）
    private void retryUploadTusFile() {
        // Retries every file still in the list, the failed head included, rebuilt into the retry
        // formats. No count check is made here, but the three-entry interval table stops
        // scheduling after the third retry.
        Logger.d("UploadService", "retryUploadTusFile..." + "mRetryNumber = " + mRetryNumber + ", tempFileNames = " + tempFileNames);
        // Nothing left to send, so no alarm is set.
        if(null == tempFileNames || tempFileNames.size() == 0){
            return;
        }
        AlarmManager am;
        am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent retryIntent = new Intent(this,UploadService.class);

        // Example: names [a.mp4, b.jpg] give "a.mp4;b.jpg" here and
        // "a.mp4=/x/a.mp4;b.jpg=/x/b.jpg" below.
        StringBuilder retryFileNameBuilder = new StringBuilder();
        for (int i = 0; i < tempFileNames.size(); i++) {
            if (i > 0) {
                retryFileNameBuilder.append(";");
            }
            retryFileNameBuilder.append(tempFileNames.get(i));
        }
        String retryFileName = retryFileNameBuilder.toString();

        StringBuilder retrySelectedDirectorFilesBuilder = new StringBuilder();
        for (int j = 0; j < tempFileNames.size(); j++) {
            if (j > 0) {
                retrySelectedDirectorFilesBuilder.append(";");
            }
            retrySelectedDirectorFilesBuilder.append(tempFileNames.get(j));
            retrySelectedDirectorFilesBuilder.append("=");
            retrySelectedDirectorFilesBuilder.append(tempSelectedFiles.get(tempFileNames.get(j)));
        }
        String retrySelectedDirectorFiles = retrySelectedDirectorFilesBuilder.toString();
        Logger.d("UploadService", "retryUploadTusFile..." + "retryFileName = " + retryFileName + ", retrySelectedDirectorFiles = " + retrySelectedDirectorFiles);

        retryIntent.putExtra("fileNames", retryFileName);
        retryIntent.putExtra("selectedDirectorFiles", retrySelectedDirectorFiles);
        mRetryNumber = mRetryNumber + 1;
        retryIntent.putExtra(KEY_RETRY_NUMBER,mRetryNumber);
        // Uses the same request code as retryUploadFile, so either method's alarm replaces the
        // other's pending one.
        PendingIntent operation = PendingIntent.getService(this,0,retryIntent,PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        long retryTime = 0;
        if(null != retryTimeInterval && retryTimeInterval.length>=mRetryNumber && mRetryNumber >=1){
            retryTime = retryTimeInterval[mRetryNumber-1];
        }
        if(retryTime <= 0){
            return;
        }
        notificationManager.notify(R.string.retry_upload_file, retryNotification);
        am.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP,SystemClock.elapsedRealtime()+retryTime,operation);
    }

}
