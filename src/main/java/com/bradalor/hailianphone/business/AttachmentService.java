/*
 * Queues attachment downloads with the system DownloadManager and writes each finished download's
 * status back to the attachment database. Callers use downloadAtt, which starts the service.
 * onStartCommand hands the parcelled attachment to addDownloadTask, which enqueues a request and
 * records the attachment under its download id. The receiver registered in onCreate passes only
 * ids found in attArray to updateAttStatus. That method reads the status on a serial background
 * task and stores it, adding the file's content URI on success. attArray is read and written from
 * both the main thread and that task, so each access is synchronized on it.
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
import android.os.Environment;
import android.os.IBinder;
import android.util.SparseArray;

import java.io.File;

import com.bradalor.hailianphone.sqlitedb.AttachmentDB;
import com.bradalor.hailianphone.util.AsyncTaskUtils;
import com.bradalor.hailianphone.util.LogUtils;

public class AttachmentService extends Service {

    private static final String ACTION_DOWNLOAD = "action_download";

    private static final String EXTRA_ATT = "extra_attachment";

    private static final String EXTRA_URL = "extra_url";

    /**
     * Keys are DownloadManager ids cast to int. An entry is removed only when its download
     * succeeds, so other outcomes leave it in place.
     */
    private SparseArray<AttachmentDB.Attachment> attArray = new SparseArray<AttachmentDB.Attachment>();

    private DownloadManager downloadManager;

    private DownloadReceiver mReceiver;

    @Override
    public void onCreate() {
        super.onCreate();
        // The class-based getSystemService overload needs API 23 or later.
        downloadManager = getSystemService(DownloadManager.class);
        mReceiver = new DownloadReceiver();
        // Stays registered for the whole service lifetime and is paired with unregisterReceiver in
        // onDestroy; completions of downloads not started here are filtered out in the receiver.
        registerReceiver(mReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The default return value below is START_STICKY or its compatibility variant, so the
        // system may restart the service with a null intent.
        if (intent != null) {
            String action = intent.getAction();
            switch (action) {
                case ACTION_DOWNLOAD:
                    AttachmentDB.Attachment attachment;
                    attachment = intent.getParcelableExtra(EXTRA_ATT);
                    addDownloadTask(attachment);
                    break;
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mReceiver);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void addDownloadTask(AttachmentDB.Attachment attachment) {
        // Keeps only the last path segment, so a name like "a/b/report.pdf" becomes "report.pdf".
        // Names that reduce to empty, "." or ".." are dropped with a log line, and nothing is
        // enqueued for them.
        String fileName = new File(attachment.name).getName();
        if (fileName.isEmpty() || ".".equals(fileName) || "..".equals(fileName)) {
            LogUtils.d("addDownloadTask invalid name: " + attachment.name);
            return;
        }
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(attachment.url));
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE
                | DownloadManager.Request.NETWORK_WIFI);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        request.setVisibleInDownloadsUi(true);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
        long id = downloadManager.enqueue(request);
        LogUtils.d("addDownloadTask id: " + id);
        // Runs after enqueue, so a completion broadcast that arrives before this append finds no
        // entry and is ignored.
        synchronized (attArray) {
            attArray.append((int) id, attachment);
        }
    }

    /**
     * Posts the work to a serial async queue, so the cursor query and database write run off the
     * receiver's thread, one download at a time.
     */
    private void updateAttStatus(final long downloadId) {
        AsyncTaskUtils.postAynscTaskSerial(new Runnable() {
            @Override
            public void run() {
                AttachmentDB.Attachment attachment;
                synchronized (attArray) {
                    attachment = attArray.get((int) downloadId, null);
                }
                if (attachment == null)
                    return;
                // Yields -1 when the download has no row any more.
                int status = getDownloadStatus(downloadId);
                attachment.status = status;
                Uri uri = null;
                // Every status is written to the database, but only a successful download clears
                // its entry and gets a content URI; all others are written with a null URI.
                if (status == DownloadManager.STATUS_SUCCESSFUL) {
                    synchronized (attArray) {
                        attArray.delete((int) downloadId);
                    }
                    uri = downloadManager.getUriForDownloadedFile(downloadId);
                    attachment.contentUri = uri.toString();
                }
                LogUtils.d("updateAttStatus %s %d %s", downloadId, status, uri);
                AttachmentDB.updateAttachmentStatus(AttachmentService.this, attachment, status, uri);
            }
        });
    }

    /**
     * Returns the COLUMN_STATUS value of the row for this id, or -1 when the query yields a null
     * cursor or no row; the cursor is closed in the finally block.
     */
    private int getDownloadStatus(long id) {
        int status = -1;

        DownloadManager.Query query = new DownloadManager.Query().setFilterById(id);

        Cursor c = downloadManager.query(query);
        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    int columnIndex = c.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS);
                    status = c.getInt(columnIndex);
                }
            } finally {
                c.close();
            }
        }

        return status;
    }

    /**
     * Logs the local URI of the download's file and changes no state.
     */
    private void queryFileName(long id) {
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(id);
        Cursor cursor = downloadManager.query(query);

        if (cursor.moveToFirst()) {
            int fileUriIdx = cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_LOCAL_URI);
            String file = cursor.getString(fileUriIdx);
            LogUtils.i("att service queryFileName %s", file);
        }
    }

    /**
     * The attachment travels as a Parcelable intent extra, so the service works on its own
     * deserialized copy.
     */
    public static void downloadAtt(Context context, AttachmentDB.Attachment attachment) {
        Intent intent = new Intent(ACTION_DOWNLOAD);
        intent.putExtra(EXTRA_ATT, attachment);
        intent.setClass(context, AttachmentService.class);
        context.startService(intent);
    }


    private class DownloadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra gives -1, which is never a stored key, so that broadcast is ignored.
            long downId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            int index;
            synchronized (attArray) {
                index = attArray.indexOfKey((int) downId);
            }
            // A negative index means the id was not enqueued by this service, or it already
            // completed successfully.
            if (index < 0) {
                LogUtils.d("att service download ignore " + downId);
                return;
            }
            updateAttStatus(downId);
        }
    }

}
