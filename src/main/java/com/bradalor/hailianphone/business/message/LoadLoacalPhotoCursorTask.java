/*
 * Loads local photos in the background from the external MediaStore image table, keeping images of
 * at least 102400 bytes, newest date taken first. Each row becomes a MsgEditImgEntry holding its
 * media id and file path, marked as a local image. The list goes to the OnLoadPhotoCursor listener
 * on the UI thread once the work ends. Set the listener before execute. Cancelling the task or
 * calling setExitTasksEarly(true) stops the scan and suppresses delivery.
 */
package com.bradalor.hailianphone.business.message;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;

import java.util.ArrayList;

public class LoadLoacalPhotoCursorTask extends AsyncTask<Object, Object, Object> {

    /**
     * Stop flag set by setExitTasksEarly or onCancelled, and read by both the background loop and
     * onPostExecute.
     */
    private boolean mExitTasksEarly = false;
    private final ContentResolver mContentResolver;
    private OnLoadPhotoCursor onLoadPhotoCursor;
    private Context mContext;
    /**
     * Filled on the worker thread and read only in onPostExecute, which AsyncTask runs after
     * doInBackground returns.
     */
    private ArrayList<MsgEditImgEntry> imgArray = new ArrayList<MsgEditImgEntry>();

    public LoadLoacalPhotoCursorTask(Context context) {
        mContext = context;
        mContentResolver = context.getContentResolver();
    }

    @Override
    protected Object doInBackground(Object... params) {
        long origId;
        String path;
        String[] projection = { MediaStore.Images.ImageColumns._ID, MediaStore.Images.ImageColumns.DATA };
        Uri ext_uri = MediaStore.Images.Media.getContentUri("external");
        String selection = MediaStore.Images.Media.SIZE + ">=?";
        // SIZE is in bytes, so 102400 keeps only images of 100 KiB or more.
        String[] selArgs = { "102400"};
        String order = MediaStore.Images.Media.DATE_TAKEN + " DESC";
        Cursor cursor = MediaStore.Images.Media.query(mContentResolver, ext_uri, projection, selection, selArgs, order);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
        int column_data = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        // The exit flag is checked before each row, so a stop request ends the scan at the next
        // row rather than at once.
        for (int i = 0; cursor.moveToNext() && i < cursor.getCount() && !mExitTasksEarly; i++) {
            origId = cursor.getLong(column_index);
            path = cursor.getString(column_data);
            MsgEditImgEntry imgEntry = new MsgEditImgEntry();
            Uri uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + origId);
            imgEntry.setOrgId(origId).setPath(path).setImgType(MsgEditImgEntry.MSG_EDIT_LOCAL_IMG);
            imgArray.add(imgEntry);
            cursor.moveToPosition(i);
        }
        cursor.close();
        // A stopped scan throws away the partial list, so no caller gets half a result.
        if (mExitTasksEarly) {
            imgArray = new ArrayList<MsgEditImgEntry>();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Object value) {
        // A missing listener or an earlier stop request both skip delivery.
        if (onLoadPhotoCursor != null && !mExitTasksEarly) {
            onLoadPhotoCursor.onLoadPhotoSursorResult(imgArray);
        }
    }

    public void setExitTasksEarly(boolean exitTasksEarly) {
        mExitTasksEarly = exitTasksEarly;
    }

    /**
     * Callback interface
     */
    public interface OnLoadPhotoCursor {
        public void onLoadPhotoSursorResult(ArrayList<MsgEditImgEntry> imgCursor);
    }

    public void setOnLoadPhotoCursor(OnLoadPhotoCursor onLoadPhotoCursor) {
        this.onLoadPhotoCursor = onLoadPhotoCursor;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        // Setting the flag here also makes the background loop stop at its next check.
        mExitTasksEarly = true;
    }
}
