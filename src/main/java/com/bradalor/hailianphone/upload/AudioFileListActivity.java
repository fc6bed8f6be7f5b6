/*
 * Shows the audio files found by a MediaStore query in a multi-choice list, lets the user check
 * some or all of them, and broadcasts a start-upload intent carrying the chosen names and paths.
 * onResume registers the refresh receiver, clears the checks and starts the async query.
 * BackgroundQueryHandler then builds a fresh list and hands it to the adapter. Which rows are
 * checked is kept only by the ListView. The adapter, the toolbar toggle, the item clicks and the
 * upload button all read it back from there, so mHasSelectAll and the button label follow the
 * checks. Tapping a row icon resolves a content uri and opens a preview activity for that file.
 */
package com.bradalor.hailianphone.upload;

import android.content.AsyncQueryHandler;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.bradalor.hailianphone.R;
import com.bradalor.hailianphone.util.DateUtils;
import com.bradalor.hailianphone.util.Logger;
import com.bradalor.hailianphone.util.StatusBarUtils;
import com.bradalor.hailianphone.util.StorageUtils;
import com.bradalor.hmcttheme5.HmctAlertDialog;
import com.bradalor.hmcttheme5.HmctToolbar;
import com.bradalor.hmcttheme5.VisionUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AudioFileListActivity extends AppCompatActivity {
    private final static String TAG = "AudioFileListActivity";
    private ListView mListView;
    private LinearLayout mEmptyView;
    /**
     * Replaced by a new list on every completed query; updateAdapter then points the adapter at
     * that same new list.
     */
    private ArrayList<FileBean> allEntities = new ArrayList<FileBean>();
    private ContentResolver mContentResolver;
    private Button mUploadBtn;
    private ListAdapter mListAdapter;
    /**
     * Identifies the single list query, so cancelOperation can drop a pending one before a new one
     * starts.
     */
    private final int QUERY_TOKEN = 0;
    private BackgroundQueryHandler mBackgroundQueryHandler;
    /**
     * True when every row is checked; it decides which label the right toolbar text shows and what
     * the next tap on it does.
     */
    private boolean mHasSelectAll = false;

    private final String ACTION_REFRESH_LIST = "com.bradalor.hailianphone.upload.reFreshFileList";

    private TextView mRightTextActionbar;
    private ImageView mBackView;
    private HmctToolbar mActionbar;

    @RequiresApi(api = Build.VERSION_CODES.Q)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        VisionUtils.initVisionTheme(this, 0);
        super.onCreate(savedInstanceState);
        Logger.d(TAG, "onCreate...");

        setContentView(R.layout.backpass_file_list_activity);
        StatusBarUtils.setStatusBarLight(getWindow());

        initActionBar();
        initView();

        mContentResolver = getContentResolver();
        // Created after initView and before onResume runs, so startAsyncQuery always finds the
        // handler set when the activity resumes.
        mBackgroundQueryHandler = new BackgroundQueryHandler(mContentResolver);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The receiver is registered here and unregistered in onPause, so refresh broadcasts are
        // handled only while the screen is in front; the query below covers changes made while
        // paused.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_REFRESH_LIST);
        // From API 33 the receiver is registered as not exported, so broadcasts from other apps
        // don't reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            registerReceiver(mRefreshListBroadcast, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        else
            registerReceiver(mRefreshListBroadcast, intentFilter);

        // Checks are cleared before reloading because row positions may point at different files
        // once the new list arrives.
        unSelectAll();
        startAsyncQuery();
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (mRefreshListBroadcast != null) {
            unregisterReceiver(mRefreshListBroadcast);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Makes the layout's Toolbar the support action bar and returns the themed wrapper that
     * supplies the left icon and right text views.
     */
    private HmctToolbar initHmctToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        return new HmctToolbar(this,toolbar);
    }

    private void initActionBar() {
        mActionbar = initHmctToolbar();
        mActionbar.setNormalModeWithBack(this, getDrawable(R.drawable.actionbar_background_vision), getString(R.string.back_pass_all_record));

        // The wrapper may give no left icon; when it does, tapping it just closes the screen.
        mBackView = mActionbar.getIconLeft();
        if (mBackView != null) {
            mBackView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }

        mRightTextActionbar = mActionbar.getTextRight();
        if (mRightTextActionbar != null) {
            mRightTextActionbar.setVisibility(View.VISIBLE);
            mRightTextActionbar.setText(R.string.back_pass_all_accept);
            mRightTextActionbar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flips the flag, then shows the opposite action as the label: after a tap
                    // that selects all rows, the label reads back_pass_all_not_accept.
                    mHasSelectAll = !mHasSelectAll;
                    mRightTextActionbar.setText(mHasSelectAll ? R.string.back_pass_all_not_accept : R.string.back_pass_all_accept);
                    if (mHasSelectAll) {
                        selectAll();
                    } else {
                        unSelectAll();
                    }
                }

            });
        }

    }

    private void initView() {
        Logger.d(TAG, "initView...");
        mEmptyView = (LinearLayout) findViewById(R.id.empty_view);
        mListView = (ListView) findViewById(R.id.listview);
        mListView.setEmptyView(mEmptyView);
        mListAdapter = new ListAdapter(this, allEntities);
        mListView.setAdapter(mListAdapter);
        // In CHOICE_MODE_MULTIPLE the ListView has already toggled the tapped row before this
        // runs; invalidateViews makes getView re-read isItemChecked into each checkbox, and
        // comparing counts (3 checked of 3 rows) sets the select-all state.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                Logger.d(TAG, "onItemClick position = " + position + ", l = " + l);
                mListView.invalidateViews();

                int selectCount = mListView.getCheckedItemCount();
                int totalCount = mListView.getCount();
                Logger.d(TAG, "onItemClick selectCount = " + selectCount + ", totalCount = " + totalCount);

                refreshUploadBtnText();

                if (selectCount == totalCount) {
                    mHasSelectAll = true;
                    mRightTextActionbar.setText(getResources().getString(R.string.back_pass_all_not_accept));
                } else {
                    mHasSelectAll = false;
                    mRightTextActionbar.setText(getResources().getString(R.string.back_pass_all_accept));
                }
            }
        });
        // Any leftover checks are dropped before multi-choice mode is switched on.
        mListView.clearChoices();
        mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

        mUploadBtn = (Button) findViewById(R.id.upload_btn);
        // Stays disabled until refreshUploadBtnText sees at least one checked row.
        mUploadBtn.setEnabled(false);
        mUploadBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // While UploadService reports an upload in progress, the tap only shows a toast
                // and no dialog opens.
                if (UploadService.uploadingFlag) {
                    Toast.makeText(AudioFileListActivity.this, R.string.uploading_fail, Toast.LENGTH_SHORT).show();
                } else {
                    showUploadDlg();
                }
            }
        });
    }

    /**
     * A pending query is cancelled first, so only the latest result replaces the list; a failure
     * to start is only logged and the current list stays.
     */
    private void startAsyncQuery() {
        try {
            stopAsyncQuery();

            Uri contentUri = MediaStore.Audio.Media.getContentUri(MediaStore.VOLUME_EXTERNAL);

            // Matches any audio MIME type plus Ogg; with a null projection every column comes
            // back, and onQueryComplete reads the ones it needs by name.
            String selection = "mime_type LIKE 'audio/%' OR mime_type = 'application/ogg'";

            mBackgroundQueryHandler.startQuery(QUERY_TOKEN, null, contentUri,
                    null, selection, null, null);
        } catch (Exception e) {
            Logger.d(TAG, "startAsyncQuery e = " + e);
        }
    }

    private void stopAsyncQuery() {
        if (mBackgroundQueryHandler != null) {
            mBackgroundQueryHandler.cancelOperation(QUERY_TOKEN);
        }
    }

    private class BackgroundQueryHandler extends AsyncQueryHandler {
        public BackgroundQueryHandler(ContentResolver cr) {
            super(cr);
        }

        /**
         * AsyncQueryHandler delivers this on the thread that created the handler, here the main
         * thread, so touching the adapter is allowed; a null cursor yields an empty list and the
         * empty view shows.
         */
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            switch (token) {
                case QUERY_TOKEN:
                    allEntities = new ArrayList<FileBean>();
                    try {
                        Logger.d(TAG, "onQueryComplete cursor = " + cursor);
                        if (cursor != null) {
                            Logger.d(TAG, "onQueryComplete cursor count = " + cursor.getCount());
                            // Rewinds to before the first row so the loop below visits every row
                            // from the start.
                            cursor.moveToPosition(-1);
                            while (cursor.moveToNext()) {
                                String name = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.DISPLAY_NAME));
                                String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.DATA));
                                // DATE_ADDED is in seconds since the epoch; getView multiplies it
                                // by 1000 for display.
                                long time = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.DATE_ADDED));
                                long size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.SIZE));

                                FileBean temp = new FileBean();
                                temp.setName(name);
                                temp.setPath(path);
                                temp.setModifyTime(time);
                                temp.setSize(size);

                                allEntities.add(temp);
                            }
                        }

                    } finally {
                        // The cursor is closed even if getColumnIndexOrThrow throws, but in that
                        // case the exception leaves this method before the adapter is updated.
                        if (cursor != null) {
                            cursor.close();
                            cursor = null;
                        }
                    }

                    // Check positions are not reset here; both refresh paths call unSelectAll
                    // before starting the query.
                    mListAdapter.updateAdapter(allEntities);
                    break;
            }
        }
    }

    /**
     * Checks every row by position, then redraws so the checkboxes and the button label match.
     */
    private void selectAll() {
        int count = mListAdapter.getCount();
        for (int i = 0; i < count; i++) {
            mListView.setItemChecked(i, true);
        }
        mListView.invalidateViews();
        refreshUploadBtnText();
        mHasSelectAll = true;
    }

    private void unSelectAll() {
        int count = mListAdapter.getCount();
        for (int i = 0; i < count; i++) {
            mListView.setItemChecked(i, false);
        }
        mListView.invalidateViews();
        refreshUploadBtnText();
        mHasSelectAll = false;
    }

    private void showUploadDlg() {
        HmctAlertDialog.Builder builder = new HmctAlertDialog.Builder(this);
        builder.setTitle(R.string.upload_audio_title);
        // The dialog message is formatted with the number of checked rows.
        String dialogMsg = getString(R.string.upload_audio_summary, mListView.getCheckedItemCount());
        builder.setMessage(dialogMsg);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.update_file_operation,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                        uploadFile();
                    }
                });
        // A null listener means Cancel only closes the dialog.
        builder.setNegativeButton(R.string.update_file_cancel, null);
        HmctAlertDialog dialog = builder.create();
        dialog.show();
    }

    private void uploadFile() {
        Logger.d(TAG, "uploadFile...");
        ArrayList<FileBean> selectEntities = new ArrayList<FileBean>();

        // The returned array can keep false entries for rows that were checked and then unchecked,
        // so each key is tested again with isItemChecked.
        SparseBooleanArray sparseBooleanArray = mListView.getCheckedItemPositions();
        int arraySize = sparseBooleanArray.size();
        for (int i = 0; i < arraySize; i++) {
            int id = sparseBooleanArray.keyAt(i);
            if (mListView.isItemChecked(id)) {
                FileBean bean = null;
                bean = (FileBean) mListAdapter.getItem(id);
                if (bean != null) {
                    selectEntities.add(bean);
                }
            }
        }

        Logger.d(TAG, "uploadFile selectEntities size = " + selectEntities.size());
        // Two picks a.mp3 and b.ogg give fileNames "a.mp3;b.ogg" and selectedDirectorFiles
        // "a.mp3=<path>;b.ogg=<path>"; the trailing ';' is cut off by the substring calls.
        if (selectEntities.size() > 0) {
            Intent uploadIntent = new Intent();
            uploadIntent.setAction("com.bradalor.hailianphone.START_UPLOAD");
            uploadIntent.putExtra("uploadType", "some");
            StringBuilder fileNameBuilder = new StringBuilder();
            StringBuilder selectedDirectorFiles = new StringBuilder();
            for (FileBean selectEntity : selectEntities) {
                String fileName = selectEntity.getName();
                fileNameBuilder.append(fileName + ";");
                selectedDirectorFiles.append(fileName + "=" + selectEntity.getPath() + ";");
            }
            Logger.d(TAG, "uploadFile selectedFile = " + selectedDirectorFiles);
            // Each entry appends at least ";", so with one or more beans the length is at least 1
            // and length - 1 is never negative.
            String fileName = fileNameBuilder.toString().substring(0, fileNameBuilder.toString().length() - 1);
            uploadIntent.putExtra("fileNames", fileName);
            uploadIntent.putExtra("selectedDirectorFiles", selectedDirectorFiles.toString().substring(0, selectedDirectorFiles.toString().length() - 1));
            // Limits delivery to receivers in this app's own package.
            uploadIntent.setPackage(getPackageName());
            sendBroadcast(uploadIntent);
        }
    }

    /**
     * With 2 rows checked the button shows upload_selected_count formatted with 2 and is enabled;
     * with none it shows the plain upload label and is disabled.
     */
    private void refreshUploadBtnText() {
        int selectCount = mListView.getCheckedItemCount();
        int totalCount = mListView.getCount();

        Logger.d(TAG, "refreshUploadBtnText selectCount = " + selectCount + ", totalCount = " + totalCount);

        String uploadBtnText = null;
        if (selectCount > 0) {
            uploadBtnText = getString(R.string.upload_selected_count, selectCount);
        } else {
            uploadBtnText = getString(R.string.update_file_operation);
        }
        mUploadBtn.setText(uploadBtnText);
        mUploadBtn.setEnabled(selectCount > 0);
    }

    /**
     * From API 24 a content uri is built first: a MediaStore lookup, then FileProvider, then a
     * file uri as a last resort; any failure of startActivity is caught at the end and shown as a
     * toast.
     */
    private void playAudio(String path) {

        Intent openAudioInent = new Intent(Intent.ACTION_VIEW);
        Uri contentUri = null;
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            openAudioInent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            // Passed as a one-element array because getItemContentUri may rewrite the path inside
            // it and uses the array as its query arguments.
            final String[] mfilePath = {path};
            contentUri = getItemContentUri(this,mfilePath);
            if(contentUri == null){
                try {
                    contentUri = FileProvider.getUriForFile(this, "com.bradalor.hailianphone.fileprovider", new File(path));
                }catch (Exception e){
                    contentUri = Uri.fromFile(new File(path));
                }
            }
            Logger.d(TAG, "playAudio contentUri:" + contentUri);

            if(contentUri != null){
                // Targets a preview activity by explicit package and class, and also passes the
                // raw file path as an extra.
                openAudioInent.setClassName("com.bradalor.music","com.bradalor.music.activitys.AudioPreview");
                openAudioInent.setData(contentUri);
                openAudioInent.putExtra("file_absolute_path",path);
            }else{
                Toast.makeText(this, "没有打开的程序", Toast.LENGTH_SHORT).show();
            }

        }else{
            openAudioInent.setDataAndType(Uri.fromFile(new File(path)), "audio/*");
        }

        try {
            startActivity(openAudioInent);
        } catch (Exception ex) {
            Logger.d(TAG, "playAudio e:" + ex);
            Toast.makeText(this, "没有打开的程序", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Binds one row per FileBean; the checked state is not stored in the beans but read from
     * mListView on every bind.
     */
    private class ListAdapter extends BaseAdapter {
        private Context context;
        private ArrayList<FileBean> listData;

        public ListAdapter(Context context, ArrayList<FileBean> listdata) {
            this.listData = listdata;
            this.context = context;
        }

        @Override
        public int getCount() {
            // A null or empty list both count as 0 rows, which shows the empty view.
            if (listData != null && listData.size() > 0) {
                return listData.size();
            } else {
                return 0;
            }
        }

        @Override
        public Object getItem(int position) {
            return listData.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is just the position, so ids change whenever the list is reloaded.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Recycled rows reuse the ViewHolder stored in their tag instead of looking the child
            // views up again.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.backpass_file_list_item, null);
                holder = new ViewHolder();

                holder.layout = (LinearLayout) convertView.findViewById(R.id.file_item_layout);
                holder.vicon = (ImageView) convertView.findViewById(R.id.file_icon);
                holder.vname = (TextView) convertView.findViewById(R.id.file_name);
                holder.vtime = (TextView) convertView.findViewById(R.id.file_time);
                holder.vsize = (TextView) convertView.findViewById(R.id.file_size);
                holder.checkbox = (CheckBox) convertView.findViewById(R.id.checkbox);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final FileBean bean = listData.get(position);
            holder.vname.setText(bean.getName());
            // Seconds are turned into milliseconds as a long, for example 1,000 s becomes
            // 1,000,000 ms, and the product can't overflow an int.
            holder.vtime.setText(DateUtils.getDate2(Long.valueOf(bean.getModifyTime() * 1000L)));
            holder.vsize.setText(StorageUtils.fmtSpace(bean.getSize()));
            // Rebinding after invalidateViews keeps the checkbox in step with the ListView's check
            // state.
            holder.checkbox.setChecked(mListView.isItemChecked(position));

            // A new listener is set on every bind, so a recycled row plays the file of its current
            // bean and not the previous one.
            holder.vicon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String path = bean.getPath();
                    Logger.d(TAG, "vicon onClick path = " + path);
                    playAudio(path);
                }
            });
            return convertView;
        }

        /**
         * Swaps in the new list reference and asks the ListView to redraw from it.
         */
        public void updateAdapter(ArrayList<FileBean> list) {
            listData = list;
            notifyDataSetChanged();
        }

        class ViewHolder {
            LinearLayout layout;
            ImageView vicon;
            TextView vname;
            TextView vtime;
            TextView vsize;
            CheckBox checkbox;
        }
    }

    /**
     * On the refresh action it clears all checks and reloads the list, as onResume does.
     */
    private final BroadcastReceiver mRefreshListBroadcast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "mRefreshListBroadcast onReceive intent = " + intent);
            if (intent.getAction().equals(ACTION_REFRESH_LIST)) {
                unSelectAll();
                Log.d(TAG, "mRefreshListBroadcast onReceive startAsyncQuery");
                startAsyncQuery();
            }
        }
    };

    /**
     * Picks the media provider receiver class by API level: 30 and up uses module.MediaReceiver,
     * 29 uses MediaReceiver, and anything older uses MediaScannerReceiver.
     */
    private String getMediaProviderClassName() {
        String className = "com.android.providers.media.MediaScannerReceiver";
        int currentVion = android.os.Build.VERSION.SDK_INT;
        int AndroidQ_Vion = 29;  // 29: android10
        int AndroidR_Vion = 30;  // 30: android11
        if (currentVion >= AndroidR_Vion) {
            className = "com.android.providers.media.module.MediaReceiver";
        } else if (currentVion >= AndroidQ_Vion) {
            className = "com.android.providers.media.MediaReceiver";
        }
        return className;
    }

    /**
     * Case-insensitive; group 1 captures the first path segment after /storage/.
     */
    private final Pattern PATTERN_VOLUME_NAME = Pattern.compile("(?i)^/storage/([^/]+)");

    // Looks up the MediaStore content uri of the file at pathList[0], or null if none is found
    private Uri getItemContentUri(Context context,final String[] pathList) {
        Uri itemUri = null;
        // A path under /mnt/media_rw/ is rewritten to its /storage/ form and written back into
        // pathList, so the query below compares against that form and the caller's array changes
        // too.
        String filePath = pathList[0];
        if (filePath.startsWith("/mnt/media_rw/")) {
            filePath = filePath.replaceFirst("/mnt/media_rw/", "/storage/");
            pathList[0] = filePath;
        }
        String volumeName = MediaStore.VOLUME_EXTERNAL;
        String[] projection = new String[]{MediaStore.MediaColumns._ID};

        // "/storage/emulated/0/a.mp3" gives "emulated" and keeps the external volume; any other
        // segment is lower-cased and used as the volume name; a path not under /storage/ keeps the
        // external volume.
        final Matcher matcher = PATTERN_VOLUME_NAME.matcher(pathList[0]);
        if (matcher.find()) {
            final String foundVolume = matcher.group(1);
            if (foundVolume.equals("emulated")) {
                volumeName = MediaStore.VOLUME_EXTERNAL;
            } else {
                volumeName = foundVolume.toLowerCase(Locale.ROOT);
            }
        }

        Uri baseUri = MediaStore.Files.getContentUri(volumeName);
        context.grantUriPermission(getMediaProviderClassName(),baseUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);


        Cursor c = null;
        try {
            Log.d(TAG, ">>>>>>>>>>getItemContentUri START ");

            // pathList is the single argument bound to the DATA = ? selection, so only an exact
            // path match is found.
            c = context.getContentResolver().query(baseUri, projection,
                    MediaStore.MediaColumns.DATA + " = ?", pathList, null);

            // Only the first matching row is used; an id of 0 counts as not found, and a real id
            // is appended to the base uri to give the item uri.
            if (c != null && c.moveToNext()) {
                int id = c.getInt(c.getColumnIndexOrThrow(MediaStore.Files.FileColumns._ID));
                if (id != 0) {
                    long imageId = c.getLong(c.getColumnIndexOrThrow(MediaStore.Files.FileColumns._ID));
                    itemUri = Uri.withAppendedPath(baseUri, String.valueOf(imageId));
                }
            }
        } catch (Exception ex) {
            Log.d(TAG, ">>>>>>>>>>getItemContentUri exception = " + ex);
        }finally {
            if (c != null) {
                c.close();
            }
        }
        Log.d("Mydebug", ">>>>>>>>>>getItemContentUri itemUri:" + itemUri);

        return itemUri;
    }

}
