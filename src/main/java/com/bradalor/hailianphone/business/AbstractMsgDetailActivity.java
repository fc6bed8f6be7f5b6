/*
 * Base activity for showing one message or task. It reads the message number and type from the
 * intent, marks the message read, and runs two cursor loaders: one for the message row and one for
 * its attachment rows. The message row reaches subclasses through onMsgLoaded. The attachment rows
 * go to the AttachmentListView and are checked for local files that no longer exist. Helpers split
 * a comma-separated URL string into image and video lists, and store document entries in
 * AttachmentDB. ImageAdapter shows images and then video thumbnails in a grid, and static helpers
 * build the notification that reopens a detail activity with the same extras.
 */
package com.bradalor.hailianphone.business;

import android.app.LoaderManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.bradalor.hailianphone.PhoneUtils;
import com.bradalor.hailianphone.R;
import com.bradalor.hailianphone.activities.BaseActivityX;
import com.bradalor.hailianphone.business.incident.ImageTabActivity;
import com.bradalor.hailianphone.business.incident.MsgTaskDetailActivity;
import com.bradalor.hailianphone.business.message.MsgDetailActivity;
import com.bradalor.hailianphone.cache.ContextUtil;
import com.bradalor.hailianphone.cache.DataCache;
import com.bradalor.hailianphone.compatibility.Compatibility;
import com.bradalor.hailianphone.sqlitedb.AttachmentDB;
import com.bradalor.hailianphone.sqlitedb.NotiTaskDB;
import com.bradalor.hailianphone.ui.AttachmentListView;
import com.bradalor.hailianphone.ui.InnerGridView;
import com.bradalor.hailianphone.util.AsyncTaskUtils;
import com.bradalor.hailianphone.util.LogUtils;
import com.bradalor.hailianphone.util.SPUtils;
import com.bradalor.hailianphone.util.Utils;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

public abstract class AbstractMsgDetailActivity extends BaseActivityX {
    public static final String MESSAGE_NO = "messageNo";
    public static final String MESSAGE_TYPE = "messageType";
    public static final String EXTRA_FROM_NOTIFICATION = "from_notification";
    protected static final String TAG = "AbstractMsgDetailActivity";
    /**
     * These loader ids keep the message query and the attachment query apart in the activity's
     * LoaderManager; each id is passed to init, restart and destroy.
     */
    private static final int LOADER_MSG = 0;
    private static final int LOADER_ATT = 1;
    protected String msgNo;
    /**
     * These are comma-joined full URLs of image and video attachments; startTab passes them to
     * ImageTabActivity as they are.
     */
    protected String imageList;
    protected String videoList;
    protected InnerGridView gridView;
    protected ImageAdapter imageAdapter;

    protected AttachmentListView attListView;
    /**
     * This is the message number from the intent, or -1 when the extra is absent; it keys both
     * loader queries and every attachment row created here.
     */
    protected int msgId;
    protected ArrayList<AttachmentDB.Attachment> attachments = new ArrayList<>();
    protected int msgType;
    protected Context mContext;

    protected MyLoader myLoader;
    protected AttachLoader attLoader;
    private int viewAttId = -1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this;
        msgId = getIntent().getIntExtra(MESSAGE_NO, -1);
        msgNo = String.valueOf(msgId);

        // getPendingIntentForNotification sets this extra to 1 or 2, and MyLoader matches it
        // against the tasktype column.
        msgType = getIntent().getIntExtra(MESSAGE_TYPE, -1);
        // mark read
        NotiTaskDB.markReadAsync(mContext, msgId, msgType);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The first start creates each loader; later starts restart it, so the query runs again
        // and shows rows that changed while the activity was stopped.
        if (myLoader == null) {
            getLoaderManager().initLoader(LOADER_MSG, null, myLoader = new MyLoader());
        } else {
            getLoaderManager().restartLoader(LOADER_MSG, null, myLoader);
        }

        if (attLoader == null) {
            getLoaderManager().initLoader(LOADER_ATT, null, attLoader = new AttachLoader());
        } else {
            getLoaderManager().restartLoader(LOADER_ATT, null, attLoader);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both loaders are destroyed by id, so their callbacks, which read this activity's fields,
        // are not kept.
        getLoaderManager().destroyLoader(LOADER_MSG);
        getLoaderManager().destroyLoader(LOADER_ATT);
    }

    /**
     * Called only with a cursor already moved to its first row, which is the row whose messageNo
     * and tasktype match msgId and msgType.
     */
    protected abstract void onMsgLoaded(Cursor cursor);

    /**
     * Subclasses call this after setting a layout; an id missing from that layout leaves its field
     * null, and onAttLoaded then does nothing.
     */
    protected void initView() {
        gridView = (InnerGridView) findViewById(R.id.gridview);
        attListView = (AttachmentListView) findViewById(R.id.att_listview);
    }

    /**
     * Returns {images, videos}, each a comma-joined list of full URLs. With prefix P and input
     * "a.jpg,,b.mp4,c.doc", if Utils classes jpg as image and mp4 as video, the result is
     * {"Pa.jpg", "Pb.mp4"}. Empty entries and other types are dropped, and empty input gives two
     * empty strings.
     */
    protected String[] getImageVideoList(String urls) {
        String[] imageVideo = new String[2];
        StringBuilder image = new StringBuilder();
        StringBuilder video = new StringBuilder();
        if (!TextUtils.isEmpty(urls)) {
            String url_prefix = "http://" + SPUtils.getServerIp(mContext) + ":" + SPUtils.getServerPort(mContext) + "/LeaderMessagePhoto/";
            String[] urlArray = urls.split(",");
            if (urlArray != null && urlArray.length > 0) {
                for (String url : urlArray) {
                    if (!TextUtils.isEmpty(url)) {
                        // The extension is the text after the last dot; when there is no dot,
                        // lastIndexOf gives -1 and the whole entry is tested.
                        String name = url.substring(url.lastIndexOf(".") + 1);
                        if (Utils.isImage(name)) {
                            // Entries that already start with http are kept as given; others get
                            // the LeaderMessagePhoto prefix built from the saved server ip and
                            // port.
                            if (!url.startsWith("http")) {
                                image.append(url_prefix);
                            }
                            image.append(url);
                            image.append(",");
                        } else if (Utils.isVideo(name)) {
                            if (!url.startsWith("http")) {
                                video.append(url_prefix);
                            }
                            video.append(url);
                            video.append(",");
                        }
                    }
                }
            }
        }

        // Drops the trailing comma left by the loop, so "x,y," becomes "x,y".
        if (image.length() > 0) {
            image.deleteCharAt(image.length() - 1);
        }

        if (video.length() > 0) {
            video.deleteCharAt(video.length() - 1);
        }

        imageVideo[0] = image.toString();
        imageVideo[1] = video.toString();
        return imageVideo;
    }

    /**
     * Unlike getImageVideoList, this keeps only document entries, names each by its file name, and
     * stores them as AttachmentDB rows tied to msgId; nothing is written when no entry is a
     * document.
     */
    protected void syncMsgAtts(String urls) {
        if (TextUtils.isEmpty(urls)) return;

        String url_prefix = "http://" + SPUtils.getServerIp(mContext) + ":" + SPUtils.getServerPort(mContext) + "/LeaderMessagePhoto/";
        String[] urlArray = urls.split(",");
        ArrayList<AttachmentDB.Attachment> attList = new ArrayList<>();
        if (urlArray != null && urlArray.length > 0) {
            for (String url : urlArray) {
                if (!TextUtils.isEmpty(url)) {
                    String name = PhoneUtils.getNameFromFilePath(url);
                    String suffix = PhoneUtils.getExtensionFromFileName(name);
                    if (Utils.isDoc(suffix)) {
                        if (!url.startsWith("http")) {
                            url = url_prefix + url;
                        }
                        attList.add(new AttachmentDB.Attachment(msgId, name, url));
                    }
                }
            }

            if (!attList.isEmpty()) {
                // The background runnable reaches the activity only through a WeakReference, so
                // pending inserts do not keep a finished activity in memory; insertAttIfNotExist
                // is called once per attachment.
                final WeakReference<AbstractMsgDetailActivity> wr = new WeakReference<>(this);
                AsyncTaskUtils.postAynscTaskSerial(new Runnable() {
                    @Override
                    public void run() {
                        for (AttachmentDB.Attachment attachment : attList) {
                            AttachmentDB.insertAttIfNotExist(wr.get(), attachment);
                        }
                    }
                });
            }
        }
    }

    /**
     * position is a grid position: below the image count it opens the image list, otherwise the
     * video list, and current_item is the index inside that list; imageAdapter must already be
     * set.
     */
    protected void startTab(int position) {
        Intent intent = new Intent(mContext, ImageTabActivity.class);
        if (imageAdapter.isImgAtt(position)) {
            intent.putExtra("image_list", imageList);
        } else {
            intent.putExtra("video_list", videoList);
        }
        intent.putExtra("current_item", imageAdapter.getTabIndex(position));
        startActivity(intent);
    }

    /**
     * Blocks the calling thread until Glide delivers the full-size bitmap, with the disk cache
     * bypassed; any failure, including interruption, is logged and yields null.
     */
    public Bitmap getBitmap(String url) {
        Log.d(TAG, "MsgDetailActivity getBitmap() url is " + url);
        try {

            FutureTarget<Bitmap> target =
                    Glide.with(ContextUtil.get())
                            .asBitmap()
                            .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE))
                            .load(url)
                            .fitCenter()
                            .into(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
            return target.get();
        } catch (Exception e) {
            Log.d(TAG, "MsgDetailActivity getBitmap() Exception is " + e.getMessage());
            return null;
        }
    }

    private class AttachLoader implements LoaderManager.LoaderCallbacks<Cursor> {

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // Selects every attachment row of this message and passes the cursor to onAttLoaded.
            return new CursorLoader(mContext, AttachmentDB.URI, null, "messageNo=" + msgId, null, null);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
            // An empty result is passed on too, so the list drops rows that no longer exist.
            if (null != cursor) {
                onAttLoaded(cursor);
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {

        }
    }

    private class MyLoader implements LoaderManager.LoaderCallbacks<Cursor> {

        @NonNull
        @Override
        public Loader<Cursor> onCreateLoader(int i, @Nullable Bundle bundle) {
            // Matches on both message number and task type, so a message and a task that share a
            // number stay separate.
            return new CursorLoader(mContext, NotiTaskDB.URI, null, "messageNo=" + msgId + " and tasktype=" + msgType, null, null);
        }

        @Override
        public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor cursor) {
            // An empty result is not passed on, so subclasses never see a cursor without a row.
            if (null != cursor && cursor.moveToFirst()) {
                onMsgLoaded(cursor);
            }
        }

        @Override
        public void onLoaderReset(@NonNull Loader<Cursor> loader) {
        }
    }


    /**
     * Hands the cursor to the list first and then scans it for missing files; the scan moves the
     * cursor's position.
     */
    protected void onAttLoaded(Cursor cursor) {
        if (null != attListView) {
            attListView.setData(cursor);
            checkIfAttFileDeleted(cursor);
        }
    }

    protected void checkIfAttFileDeleted(Cursor cursor) {
        if (null != cursor && cursor.moveToFirst()) {
            final LinkedList<AttachmentDB.Attachment> list = new LinkedList<>();
            do {
                AttachmentDB.Attachment attachment = new AttachmentDB.Attachment(cursor);
                // a downloaded attachment whose local file is gone is reset for download
                if (attachment.status == AttachmentDB.Attachment.STATUS_SAVED
                        && !isAttFileExist(mContext, Uri.parse(attachment.contentUri))) {
                    LogUtils.w("AttFileExist false " + attachment.name);
                    // Status and contentUri change only on the copied object, not in the cursor;
                    // the changed rows are written back through updateAttachment off this thread.
                    attachment.status = AttachmentDB.Attachment.STATUS_NOT_SAVED;
                    attachment.contentUri = null;
                    list.add(attachment);
                }
            } while (cursor.moveToNext());
            if (!list.isEmpty()) {
                // The context is held weakly for the same reason as in syncMsgAtts.
                final WeakReference<Context> wr = new WeakReference<>(mContext);
                AsyncTaskUtils.postAynscTaskSerial(new Runnable() {
                    @Override
                    public void run() {
                        for (AttachmentDB.Attachment att: list) {
                            AttachmentDB.updateAttachment(wr.get(), att);
                        }
                    }
                });
            }
        }
    }

    /**
     * Tests existence by opening the uri for reading through the ContentResolver.
     * Try-with-resources closes the descriptor at once, and a FileNotFoundException or any other
     * IOException gives false.
     */
    protected boolean isAttFileExist(Context context, Uri uri) {
        try (ParcelFileDescriptor fd = context.getContentResolver().openFileDescriptor(uri, "r")) {
            LogUtils.d("isAttFileExist %s", uri);
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            LogUtils.e("isAttFileExist %s %s", uri, e.getMessage());
        } catch (IOException e) {
            e.printStackTrace();
            LogUtils.e("isAttFileExist %s %s", uri, e.getMessage());
        }
        return false;
    }

    /**
     * Grid items are laid out images first, then videos: with 3 images and 2 videos, offset_img is
     * 3, getCount is 5, and position 4 is video index 1.
     */
    public static class ImageAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
        private final int offset_img;
        private final int att_size;
        private Context context;
        private String imgStr;
        private String videoStr;
        private String[] imgs;
        private String[] videos;
        private boolean isEmbedded = false;

        public ImageAdapter(Context context, String imgStr, String videoStr) {
            this.context = context;
            this.imgStr = imgStr;
            this.videoStr = videoStr;
            // An empty or null string gives an empty array rather than the single empty entry that
            // split would return.
            imgs = TextUtils.isEmpty(imgStr) ? new String[0] : imgStr.split(",");
            videos = TextUtils.isEmpty(videoStr) ? new String[0] : videoStr.split(",");
            offset_img = imgs.length;
            att_size = offset_img + videos.length;
            LogUtils.d("ImageAdapter size %d %d", offset_img, att_size);
        }

        public ImageAdapter(Context context, String imgStr, String videoStr, boolean isEmbedded) {
            this(context, imgStr, videoStr);
            this.isEmbedded = isEmbedded;
        }

        public int getTabIndex(int position) {
            // Converts a grid position to an index within its own list; using the example above,
            // position 4 gives 4 - 3 = 1.
            return isImgAtt(position) ? position : position - offset_img;
        }

        public boolean isImgAtt(int position) {
            return position < offset_img;
        }

        @Override
        public int getCount() {
            return att_size;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Each item view is itself an ImageView, so the inflated root is cast directly;
                // isEmbedded only selects the layout.
                convertView = LayoutInflater.from(context).inflate(isEmbedded ? R.layout.item_msg_detail_grid_embedded : R.layout.item_msg_detail_grid, parent, false);
            }

            if (position < offset_img) {
                Glide.with(context).load(imgs[position]).into((ImageView) convertView);
            } else {
                ImageView imageView = (ImageView) convertView;
                // The video placeholder is shown first. It is replaced by the cached thumbnail
                // when DataCache holds bytes under the video's file name.
                imageView.setImageResource(R.drawable.att_video);
                String url = videos[position - offset_img];

                String cacheName = PhoneUtils.getNameFromFilePath(url);
                byte[] bytes;

                if ((bytes = DataCache.getInstance().get(cacheName)) != null) {
                    Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    imageView.setImageBitmap(bitmap);
                } else {
                    // On a cache miss, a background task builds the thumbnail and refreshes the
                    // grid, so this branch then finds the bytes.
                    new DownVideoImgTask(url).execute();
                }
            }
            return convertView;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent(context, ImageTabActivity.class);
            if (isImgAtt(position)) {
                intent.putExtra("image_list", imgStr);
            } else {
                intent.putExtra("video_list", videoStr);
            }
            intent.putExtra("current_item", getTabIndex(position));
            context.startActivity(intent);
        }

        private class DownVideoImgTask extends AsyncTask<String, Void, Bitmap> {

            private String url;

            public DownVideoImgTask(String url) {
                this.url = url;
            }

            @Override
            protected Bitmap doInBackground(String... params) {
                String name = PhoneUtils.getNameFromFilePath(url);
                // check cache again
                if (DataCache.getInstance().get(name) != null) {
                    // Another task for the same video may already have filled the cache;
                    // cancelling means onPostExecute is not called, so no extra refresh happens.
                    cancel(true);
                    return null;
                }
                long time = SystemClock.elapsedRealtime();
                Bitmap bmp = null;
                try (MediaMetadataRetriever retriever = new MediaMetadataRetriever(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
                    // Takes a frame from the video at the URL and stores it as a JPEG at quality
                    // 100 under the file name; any failure along the way is only logged.
                    retriever.setDataSource(url, new HashMap<String, String>());
                    bmp = retriever.getFrameAtTime();
                    bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    DataCache.getInstance().save(name, out.toByteArray());
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtils.e("DownVideoImgTask " + e.getMessage());
                }
                LogUtils.d("DownVideoImgTask %s cost %s", name, SystemClock.elapsedRealtime() - time);
                return bmp;
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                if (bitmap != null) {
                    // notifyDataSetChanged makes getView run again, and it now reads the thumbnail
                    // from DataCache.
                    notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * msgId is the request code, so each message keeps its own PendingIntent, and
     * FLAG_UPDATE_CURRENT refreshes the extras of an existing one with the same code. MESSAGE_TYPE
     * is 2 for tasks and 1 otherwise, which matches the msgType read in onCreate.
     */
    public static PendingIntent getPendingIntentForNotification(Context context, int msgId, boolean isTask) {
        Intent i = new Intent(context, isTask ? MsgTaskDetailActivity.class : MsgDetailActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra(MESSAGE_NO, msgId);
        i.putExtra(MESSAGE_TYPE, isTask ? 2 : 1);
        i.putExtra(EXTRA_FROM_NOTIFICATION, true);
        return PendingIntent.getActivity(context, msgId, i, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static void showMsgNotification(Context context, String msgNo, String msgTitle, String msgDetail, boolean isTask) {
        // If msgNo is not a number, the parse failure is ignored and -1 is used as both the
        // request code and the notification id.
        int msgId = -1;
        try {
            msgId = Integer.parseInt(msgNo);
        } catch (Exception e) {
        }
        PendingIntent pi = getPendingIntentForNotification(context, msgId, isTask);
        Notification notification = Compatibility.createSimpleNotification(context, msgTitle, msgDetail, pi);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Because msgId is the notification id, a new notice for the same message replaces the one
        // already shown.
        notificationManager.notify(msgId, notification);
    }
}
