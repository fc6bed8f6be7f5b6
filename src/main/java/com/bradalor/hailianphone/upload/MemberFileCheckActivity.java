/*
 * Shows the files that chosen members have uploaded, as fetched from the server, and lets the user
 * narrow them by member, upload date range and file type through a popup filter. onCreate sets a
 * default date window, builds the popup and the list, then requests the first page. The filter
 * controls only change shared fields (mUserIds, mSelectUsers, mStartTime, mEndTime, mFileType),
 * and getMemberFileList reads those fields when the confirm button is pressed. The date dialog
 * stores each day click in mSelectedCalendarTemp and commits it on OK. Tapping a row opens a
 * viewer chosen by file type, and video rows without a server thumbnail get a frame pulled on an
 * AsyncTask, which is applied only if the row still shows that file.
 */
package com.bradalor.hailianphone.upload;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bradalor.hailianphone.R;
import com.bradalor.hailianphone.net.NetManager;
import com.bradalor.hailianphone.player.audio.AudioPlayerActivity;
import com.bradalor.hailianphone.player.image.ImageViewActivity;
import com.bradalor.hailianphone.player.video.VideoPlayerActivity;
import com.bradalor.hailianphone.ui.MonthAdapter;
import com.bradalor.hailianphone.ui.MonthView;
import com.bradalor.hailianphone.util.DateUtils;
import com.bradalor.hailianphone.util.Logger;
import com.bradalor.hailianphone.util.SPUtils;
import com.bradalor.hailianphone.util.StatusBarUtils;
import com.bradalor.hailianphone.util.Utils;
import com.bradalor.hmcttheme5.HmctAlertDialog;
import com.bradalor.hmcttheme5.HmctToolbar;
import com.bradalor.hmcttheme5.VisionUtils;

import hiretrofit2.Response;

import hisense.phone.net.ReqCallBack;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Implements View.OnClickListener so that every control in the filter popup goes to the single
 * onClick switch, keyed by view id.
 */
public class MemberFileCheckActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = "MemberFileCheckActivity";
    private HmctToolbar mActionbar;
    private TextView mRightFilterMenu;
    /**
     * Replaced by a new instance on each successful response. The item click handler and
     * onPostExecute always read whichever adapter is current.
     */
    private ListAdapter listAdapter;
    /**
     * The first adapter wraps this empty list. A successful response points the field at the
     * server's list instead of filling it, and the new adapter wraps that list. listAdapter
     * therefore always wraps the same list object as allEntities.
     */
    private ArrayList<FileDataBean> allEntities = new ArrayList<>();
    private LinearLayout mEmptyView;
    private ListView mListView;
    /**
     * Created once in initFilterPopView. onPause, onClick and showFilterPopView call it without a
     * null check, so initFilterPopView must run before any of them.
     */
    private PopupWindow mFilterWindow;
    private View mPopupView;
    private LinearLayout mPopRoot;

    private TextView tvNameContent;
    private TextView tvTimeStart;
    private TextView tvTimeEnd;
    private TextView tvTypeTotal;
    private TextView tvTypeVideo;
    private TextView tvTypePicture;
    private TextView tvTypeAudio;
    private Button btnReset;
    private Button btnConfirm;

    /**
     * These four dialog views are reassigned each time showDateSelectDialog inflates a new dialog.
     * mOnDayClickListener uses mMonthView, so it always redraws the most recently opened dialog.
     */
    private ImageView mBackView;
    private ImageView mNextView;
    private TextView mDateDlgTextView;
    private MonthView mMonthView;
    /**
     * The committed date pick, set to midnight today at first. It sets the month the dialog opens
     * on and the day it highlights. After OK it becomes the same object as the pending pick, so it
     * can carry the clock time of that click.
     */
    private Calendar mSelectedCalendar;
    /**
     * The pending pick, written by each day click. showDateSelectDialog clears it once the dialog
     * is shown, so pressing OK without tapping a day keeps the previous mSelectedCalendar.
     */
    private Calendar mSelectedCalendarTemp;
    private HmctAlertDialog mDateSelectDlg;
    private TextView mSelectedTimeView;

    /**
     * Navigation cursor for the month the dialog shows. Only the month changes while paging. It
     * can go below 0 or above 11 because the lenient Calendar.set rolls it over: year Y with month
     * -1 resolves to December of Y-1.
     */
    private int mYearDlgStart = 0;
    private int mMonthDlgStart = 0;

    /**
     * Sent as the fileType request parameter, except FILE_TYPE_TOTAL, which sends no parameter.
     * The item click handler and getView compare the server's filetype against the same numbers: 1
     * audio, 2 video, 3 picture.
     */
    private final int FILE_TYPE_TOTAL = 0;
    private final int FILE_TYPE_AUDIO = 1;
    private final int FILE_TYPE_VIDEO = 2;
    private final int FILE_TYPE_PICTURE = 3;

    private final int FILE_LEVEL_NORMAL = 0;
    private final int FILE_LEVEL_IMPORT = 1;

    /**
     * Display text for the chosen members, as returned by the member picker. It is shown as is in
     * the popup's name field.
     */
    private String mSelectUsers = "";
    /**
     * Member ids that getMemberFileList joins with commas into userIds. They are also passed back
     * to the picker as its preselection.
     */
    private ArrayList<String> mUserIds = new ArrayList<>();
    private int mFileType = FILE_TYPE_TOTAL;
    /**
     * Epoch-millisecond bounds of the upload window. A value of 0 or less is shown as an empty
     * label.
     */
    private long mStartTime;
    private long mEndTime;

    /**
     * Paging values sent with every request. Only the first page is ever requested, and
     * resetFilter restores both values.
     */
    private int mLength = 50;
    private int mPageNum = 1;
    public static final int REQUEST_CODE_USER_LIST = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        VisionUtils.initVisionTheme(this, 0);
        super.onCreate(savedInstanceState);
        Logger.d(TAG, "onCreate...");
        setContentView(R.layout.member_file_list_activity);
        StatusBarUtils.setStatusBarLight(getWindow());
        mActionbar = initHmctToolbar();
        mActionbar.setNormalModeWithBack(this,getDrawable(R.drawable.actionbar_background_vision), getString(R.string.member_file_check_title));

        // The toolbar's right-hand text acts as the filter button. It is configured only when the
        // toolbar provides that view.
        mRightFilterMenu = mActionbar.getTextRight();
        if(mRightFilterMenu != null){
            mRightFilterMenu.setVisibility(View.VISIBLE);
            mRightFilterMenu.setText(R.string.hs_filter);
            mRightFilterMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showFilterPopView(view);
                }
            });
        }
        // Both calendars start at midnight today. mSelectedCalendar sets the dialog's starting
        // month, and the temp copy holds a pick until OK.
        mSelectedCalendar = Calendar.getInstance();
        mSelectedCalendar.set(Calendar.HOUR_OF_DAY,0);
        mSelectedCalendar.set(Calendar.MINUTE,0);
        mSelectedCalendar.set(Calendar.SECOND,0);
        mSelectedCalendar.set(Calendar.MILLISECOND,0);
        mSelectedCalendarTemp = Calendar.getInstance();
        mSelectedCalendarTemp.set(Calendar.HOUR_OF_DAY,0);
        mSelectedCalendarTemp.set(Calendar.MINUTE,0);
        mSelectedCalendarTemp.set(Calendar.SECOND,0);
        mSelectedCalendarTemp.set(Calendar.MILLISECOND,0);

        // The default window runs from DateUtils.getPreMonthDayMillim() to the end of today.
        // getMemberFileList rounds both bounds again before sending.
        mStartTime = DateUtils.getPreMonthDayMillim();
        mEndTime = DateUtils.getTodayEndMillim();
        // The popup must be built before initView and the first request, because its fields and
        // mFilterWindow are used by click handlers and lifecycle callbacks. initView must run
        // before getMemberFileList so that mListView exists when the response callback sets its
        // adapter.
        initFilterPopView();
        initView();
        getMemberFileList();
    }

    @Override
    protected void onResume(){
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Dismisses the popup so it is not left showing while another screen, such as the member
        // picker, is in front.
        if(mFilterWindow.isShowing()){
            mFilterWindow.dismiss();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked: any return that carries data replaces the ids and the label.
        // The popup was dismissed in onPause when the picker opened, so it is reopened under the
        // filter menu to return the user to the filter.
        if (requestCode == REQUEST_CODE_USER_LIST && (data != null)) {
            mUserIds = data.getStringArrayListExtra("selectUserIds");
            mSelectUsers= data.getStringExtra("selectUsers");
            tvNameContent.setText(mSelectUsers);
            showFilterPopView(mRightFilterMenu);
        }
    }

    private HmctToolbar initHmctToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        return new HmctToolbar(this, toolbar);
    }

    private void initView(){
        Logger.d(TAG,"initView...");
        listAdapter = new ListAdapter(this, allEntities);
        mSelectedTimeView = (TextView) findViewById(R.id.selected_time_view);
        // Builds a label of the form "start-end" with DateUtils.getDate3. A side whose value is 0
        // or less is left empty, but the dash is still shown.
        String date03 = (mStartTime > 0? DateUtils.getDate3(mStartTime):"") + "-" + (mEndTime > 0? DateUtils.getDate3(mEndTime):"");
        mSelectedTimeView.setText(date03);

        mEmptyView = (LinearLayout) findViewById(R.id.empty_view);
        mListView = (ListView) findViewById(R.id.listview);
        mListView.setAdapter(listAdapter);
        // The list shows the empty view whenever the adapter's count is 0, which includes after a
        // failed or empty response.
        mListView.setEmptyView(mEmptyView);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
                // Guards getItem, which does no bounds check of its own.
                if (listAdapter == null || position >= listAdapter.getCount()) {
                    return;
                }

                FileDataBean fileDataBean = (FileDataBean)listAdapter.getItem(position);
                if (fileDataBean != null) {
                    Logger.d(TAG, "onItemClick fileType = " + fileDataBean.getFiletype()
                            + ", fileTypeDec = " + fileDataBean.getFileTypeDesc()
                            + ", filePath = " + fileDataBean.getFileurlpath()
                            + ", fileImgPath = " + fileDataBean.getImgurlpath());

                    // Every viewer receives the file URL under the key "video_url", whatever the
                    // file type.
                    String video_url = fileDataBean.getFileurlpath();
                    Logger.d(TAG, "final url = " + video_url);
                    // Defaults to the video player. Filetype "1" switches to audio and "3" to the
                    // image viewer, so "2" and any other value open the video player.
                    Intent intent = new Intent(MemberFileCheckActivity.this, VideoPlayerActivity.class);
                    if ("1".equals(fileDataBean.getFiletype())) {
                        intent = new Intent(MemberFileCheckActivity.this, AudioPlayerActivity.class);
                    }else if ("3".equals(fileDataBean.getFiletype())) {
                        intent = new Intent(MemberFileCheckActivity.this, ImageViewActivity.class);
                    }
                    intent.putExtra("video_url", video_url);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Builds the query from the stored session values (group, token, user) and the current filter
     * fields, then requests the list asynchronously. The response either replaces the adapter or
     * empties the list.
     */
    private void getMemberFileList() {
        Logger.d(TAG, "getMemberFileList start...");
        Map<String, String> map = new HashMap<String, String>();
        map.put("groupId", SPUtils.getCompanyId(MemberFileCheckActivity.this));
        map.put("token", SPUtils.getToken(MemberFileCheckActivity.this));
        map.put("userId", SPUtils.getUserId(MemberFileCheckActivity.this));
        map.put("length", String.valueOf(mLength));
        map.put("pageNum", String.valueOf(mPageNum));
        // The bounds pass through DateUtils.getDayStartMillim and getDayEndMillim and the results
        // are written back to the fields. The label that onClick builds after this call, and later
        // date checks, therefore use the rounded values.
        mStartTime = DateUtils.getDayStartMillim(mStartTime);
        mEndTime = DateUtils.getDayEndMillim(mEndTime);
        map.put("startTime", String.valueOf(mStartTime));
        map.put("endTime", String.valueOf(mEndTime));

        // Leaving out fileType asks for every type.
        if (mFileType != FILE_TYPE_TOTAL) {
            map.put("fileType", String.valueOf(mFileType));
        }
        // A constant channel value sent with every request.
        map.put("channel", "4");

        // Joins the ids and trims the trailing comma, so ["a","b"] becomes "a,b," and then "a,b".
        // An empty list gives an empty string, and userIds is still sent.
        String selectIds = "";
        for (String ids : mUserIds) {
            selectIds += ids + ",";
        }
        if (!TextUtils.isEmpty(selectIds)) {
            selectIds = selectIds.substring(0,selectIds.length() -1);
        }

        map.put("userIds", selectIds);
        NetManager.getInstance(MemberFileCheckActivity.this).getMemberFileList(map, new ReqCallBack<RequestFileListResult>(){
            
            @Override
            public void onReqSuccess(Response<RequestFileListResult> result) {
                Logger.d(TAG, "onReqSuccess response = " + result);
                // Cleared before the branches, so every path that does not return early ends at
                // notifyDataSetChanged with an empty list. That works because the current adapter
                // wraps this same list.
                allEntities.clear();
                Logger.d(TAG, "onReqSuccess response body = " + result.body());
                if (result != null && result.body() != null) {
                    RequestFileListResult.FileListData fileList = result.body().getObj();
                    Logger.d(TAG, "onReqSuccess response fileList = " + fileList);
                    if (fileList != null) {
                        Logger.d(TAG, "onReqSuccess response fileList getList = " + fileList.getList());
                        if (fileList.getList() != null) {
                            // The success path swaps in the server's list and a new adapter, then
                            // returns. Setting the adapter refreshes the view, so no notify call
                            // is needed.
                            allEntities = fileList.getList();
                            listAdapter = new ListAdapter(MemberFileCheckActivity.this, allEntities);
                            mListView.setAdapter(listAdapter);
                            return;
                        } else {
                            Logger.d(TAG, "onReqSuccess member file data is null");
                        }
                    } else {
                        Logger.d(TAG, "onReqSuccess member file is null");
                    }
                } else {
                    Logger.d(TAG, "onReqSuccess response is null");
                }
                listAdapter.notifyDataSetChanged();
            }

            @Override
            public void onReqFailed(String errorMsg) {

                // A failure only logs: the list keeps whatever it showed before.
                Logger.d(TAG, "onReqFailed s = " + errorMsg);
            }
        });
    }

    @Override
    public void onClick(View view) {
        // The type buttons only change mFileType and its highlight, and the date fields only
        // change their bounds. No request is made until the confirm button is pressed.
        switch (view.getId()) {
            case R.id.name_content:
                enterMemberSelectActivity();
                break;
            case R.id.upload_time_start:
                showDateSelectDialog(0);
                break;
            case R.id.upload_time_end:
                showDateSelectDialog(1);
                break;
            case R.id.type_total:
                mFileType = FILE_TYPE_TOTAL;
                updateFileTypeLayout();
                break;
            case R.id.type_video:
                mFileType = FILE_TYPE_VIDEO;
                updateFileTypeLayout();
                break;
            case R.id.type_picture:
                mFileType = FILE_TYPE_PICTURE;
                updateFileTypeLayout();
                break;
            case R.id.type_audio:
                mFileType = FILE_TYPE_AUDIO;
                updateFileTypeLayout();
                break;
            case R.id.filter_btn_reset:
                resetFilter();
                break;
            case R.id.filter_btn_confirm:
                // getMemberFileList rounds mStartTime and mEndTime synchronously before the
                // request goes out. The label built below therefore shows the rounded bounds that
                // were sent.
                getMemberFileList();
                if(mFilterWindow.isShowing()){
                    mFilterWindow.dismiss();
                }
                Log.d(TAG,"===>onClick filter_btn_confirm mStartTime:" + mStartTime
                        + ", mEndTime:" + mEndTime);
                String date03 = (mStartTime > 0? DateUtils.getDate3(mStartTime):"") + "-" + (mEndTime > 0? DateUtils.getDate3(mEndTime):"");
                mSelectedTimeView.setText(date03);
                break;
        }
    }

    private void initFilterPopView() {
        // Utils.isD8Device() selects between two layouts. Both must contain every id looked up
        // below.
        mPopupView = getLayoutInflater().inflate(Utils.isD8Device() ? R.layout.member_file_filter_popwindow_main_d8 : R.layout.member_file_filter_popwindow_main, null);
        mPopRoot = (LinearLayout) mPopupView.findViewById(R.id.filter_pop_root);
        // Clicks that reach the root layout, rather than one of its child controls, close the
        // popup.
        mPopRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "initFilterPopView mPopRoot click");
                mFilterWindow.dismiss();
            }
        });

        WindowManager wm = this.getWindowManager();
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        Log.i(TAG, "initFilterPopView height:" + height + ", width=" + width);
        // Full screen width and 90% of the height: a 1080x2160 display gives a 1080x1944 window.
        mFilterWindow = new PopupWindow(mPopupView, width, (int) (0.9 * height));
        // Making the popup focusable and giving it a background lets outside touches and the back
        // key dismiss it. setOutsideTouchable needs a non-null background drawable to take effect.
        mFilterWindow.setFocusable(true);
        mFilterWindow.setBackgroundDrawable(new BitmapDrawable());
        mFilterWindow.setOutsideTouchable(true);

        tvNameContent = (TextView) mPopupView.findViewById(R.id.name_content);
        tvTimeStart = (TextView) mPopupView.findViewById(R.id.upload_time_start);
        tvTimeEnd = (TextView) mPopupView.findViewById(R.id.upload_time_end);
        tvTypeTotal = (TextView) mPopupView.findViewById(R.id.type_total);
        tvTypeVideo = (TextView) mPopupView.findViewById(R.id.type_video);
        tvTypePicture = (TextView) mPopupView.findViewById(R.id.type_picture);
        tvTypeAudio = (TextView) mPopupView.findViewById(R.id.type_audio);
        btnReset = (Button) mPopupView.findViewById(R.id.filter_btn_reset);
        btnConfirm = (Button) mPopupView.findViewById(R.id.filter_btn_confirm);

        // The popup's fields start from the field values at build time. Later changes update these
        // TextViews directly.
        tvNameContent.setText(mSelectUsers);
        tvTimeStart.setText(mStartTime > 0?DateUtils.getDate3(mStartTime):"");
        tvTimeEnd.setText(mEndTime > 0?DateUtils.getDate3(mEndTime):"");
        tvNameContent.setOnClickListener(this);
        tvTimeStart.setOnClickListener(this);
        tvTimeEnd.setOnClickListener(this);
        tvTypeTotal.setOnClickListener(this);
        tvTypeVideo.setOnClickListener(this);
        tvTypePicture.setOnClickListener(this);
        tvTypeAudio.setOnClickListener(this);
        btnReset.setOnClickListener(this);
        btnConfirm.setOnClickListener(this);
    }

    /**
     * Toggles the popup: it shows under the given anchor, or dismisses if already visible.
     */
    private void showFilterPopView(View view) {
        boolean isShowing = mFilterWindow.isShowing();
        Logger.d(TAG, "showFilterPopView isShowing = " + isShowing);
        if (!isShowing) {
            mFilterWindow.showAsDropDown(view, 0, 0);
        } else {
            mFilterWindow.dismiss();
        }
    }

    /**
     * Opens the member picker with multi-select and the current ids preselected. The result
     * arrives in onActivityResult under REQUEST_CODE_USER_LIST.
     */
    private void enterMemberSelectActivity() {
        Intent intent = new Intent(MemberFileCheckActivity.this, SubordinateListActivity.class);
        Logger.d(TAG, "enterMemberSelectActivity mUserIds = " + mUserIds);
        intent.putStringArrayListExtra("preSelectIds", mUserIds);
        intent.putExtra("showMultiSelect", true);
        startActivityForResult(intent, REQUEST_CODE_USER_LIST);
    }

    /**
     * timeType 0 edits the start bound and any other value edits the end bound. Each call inflates
     * and shows a new dialog built around mSelectedCalendar.
     */
    private void showDateSelectDialog(final int timeType) {
        Logger.d(TAG, "showDateSelectDialog timeType = " + timeType);
        HmctAlertDialog.Builder builder = new HmctAlertDialog.Builder(this);
        View dlgView = LayoutInflater.from(this).inflate(R.layout.fence_warn_date_select_dialog, null);
        builder.setView(dlgView);
        mBackView = (ImageView) dlgView.findViewById(R.id.back);
        mNextView = (ImageView) dlgView.findViewById(R.id.next);
        mDateDlgTextView = (TextView) dlgView.findViewById(R.id.date);
        mDateDlgTextView.setText(DateUtils.getDateYearMonthZHStr(this, mSelectedCalendar.getTimeInMillis()));
        mMonthView = (MonthView) dlgView.findViewById(R.id.monthview);
        initMonthView(mMonthView, mSelectedCalendar,true);

        // Each time the dialog opens, the navigation cursor goes back to the committed date's
        // month, not to wherever the last dialog was left.
        mYearDlgStart = mSelectedCalendar.get(Calendar.YEAR);
        mMonthDlgStart = mSelectedCalendar.get(Calendar.MONTH);
        // The next arrow is disabled when the committed month is the current month, so paging
        // cannot go past the present month.
        enableDisableNextBtn(mSelectedCalendar,mNextView);

        mBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Logger.d(TAG, "[mBackView]onClick");
                // The cursor may leave 0..11. The cal.set calls below rely on Calendar leniency to
                // turn it into the right year and month.
                mMonthDlgStart = mMonthDlgStart - 1;
                Calendar cal = Calendar.getInstance();
                // Day 1 is set first so that moving to a shorter month cannot overflow: if today
                // is the 31st and the target is April, 31 would roll over into May.
                cal.set(Calendar.DAY_OF_MONTH,1);
                cal.set(Calendar.YEAR,mYearDlgStart);
                cal.set(Calendar.MONTH,mMonthDlgStart);
                int selectYear = mSelectedCalendar.get(Calendar.YEAR);
                int selectMonth = mSelectedCalendar.get(Calendar.MONTH);
                int tempYear = cal.get(Calendar.YEAR);
                int tempMonth = cal.get(Calendar.MONTH);
                Logger.d(TAG, "[mBackView]onClick, selectYear=" + selectYear + ",selectMonth=" + selectMonth
                        + ",showYear=" + tempYear + ",showMonth=" + tempMonth);
                boolean showSelected = false;
                // The highlight appears only when the shown month matches the committed date. A
                // pending pick made in another month is not highlighted after paging.
                if (selectYear == tempYear && selectMonth == tempMonth) {
                    showSelected = true;
                    cal.set(Calendar.DAY_OF_MONTH,mSelectedCalendar.get(Calendar.DAY_OF_MONTH));
                }
                mDateDlgTextView.setText(DateUtils.getDateYearMonthZHStr(MemberFileCheckActivity.this, cal.getTimeInMillis()));
                initMonthView(mMonthView, cal, showSelected);
                // Going back always leaves a month earlier than one already shown, so the next
                // arrow is enabled without checking.
                mNextView.setEnabled(true);
                mNextView.setImageDrawable(getDrawable(R.drawable.ic_fence_date_next));
            }
        });
        mNextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Logger.d(TAG, "[mNextView]onClick");
                // Uses the same day-1 and lenient-month steps as the back handler.
                // enableDisableNextBtn then disables the arrow on reaching the current month.
                mMonthDlgStart = mMonthDlgStart + 1;
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.DAY_OF_MONTH,1);
                calendar.set(Calendar.YEAR,mYearDlgStart);
                calendar.set(Calendar.MONTH,mMonthDlgStart);
                int selectYear = mSelectedCalendar.get(Calendar.YEAR);
                int selectMonth = mSelectedCalendar.get(Calendar.MONTH);
                int tempYear = calendar.get(Calendar.YEAR);
                int tempMonth = calendar.get(Calendar.MONTH);
                Logger.d(TAG, "[mBackView]onClick, selectYear=" + selectYear + ",selectMonth=" + selectMonth
                        + ",showYear=" + tempYear + ",showMonth=" + tempMonth);
                boolean showSelected = false;
                if (selectYear == tempYear && selectMonth == tempMonth) {
                    showSelected = true;
                    calendar.set(Calendar.DAY_OF_MONTH,mSelectedCalendar.get(Calendar.DAY_OF_MONTH));
                }
                mDateDlgTextView.setText(DateUtils.getDateYearMonthZHStr(MemberFileCheckActivity.this, calendar.getTimeInMillis()));
                initMonthView(mMonthView, calendar, showSelected);
                enableDisableNextBtn(calendar,mNextView);
            }
        });
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Logger.d(TAG, "[PositiveButton]onClick, mSelectedCalendarTemp=" + mSelectedCalendarTemp);
                // Null here means no day was tapped since the dialog opened, so the committed date
                // is kept.
                if (mSelectedCalendarTemp != null) {
                    // Shares the object rather than copying it. The next dialog's day clicks
                    // create a new temp, so the committed date is not changed afterward.
                    mSelectedCalendar = mSelectedCalendarTemp;
                }
                long millis = mSelectedCalendar.getTimeInMillis();
                // The start must not be later than mEndTime, and the end must not be earlier than
                // mStartTime. A rejected pick shows a toast and leaves the bound and its label
                // unchanged, although mSelectedCalendar has already moved. Example: with mEndTime
                // at the end of the 10th, picking the 12th as the start is rejected.
                if (timeType == 0) {
                    if (millis > mEndTime) {
                        Toast.makeText(MemberFileCheckActivity.this,R.string.hs_filter_time_start_error,Toast.LENGTH_SHORT).show();
                    }else{
                        mStartTime = millis;
                        tvTimeStart.setText(mStartTime > 0?DateUtils.getDate3(mStartTime):"");
                    }
                } else {
                    if (millis < mStartTime) {
                        Toast.makeText(MemberFileCheckActivity.this,R.string.hs_filter_time_end_error,Toast.LENGTH_SHORT).show();
                    }else{
                        mEndTime = millis;
                        tvTimeEnd.setText(mEndTime > 0?DateUtils.getDate3(mEndTime):"");
                    }
                }
            }
        });
        builder.setNegativeButton(android.R.string.cancel, null);
        mDateSelectDlg = builder.create();
        mDateSelectDlg.show();
        // show() does not block, so this runs before the user can tap anything. It ensures only
        // day clicks in this dialog can set a pending pick.
        mSelectedCalendarTemp = null;
    }

    /**
     * Passes the year, the zero-based Calendar month and, when showSelected is true, the day to
     * highlight to MonthView as a parameter map. It reattaches the shared day listener, then
     * invalidates so the grid redraws.
     */
    private void initMonthView(MonthView monthView, Calendar calendarSelected, boolean showSelected) {
        monthView.setOnDayClickListener(mOnDayClickListener);
        int selectedYear = calendarSelected.get(Calendar.YEAR);
        int selectedMonth = calendarSelected.get(Calendar.MONTH);
        int selectedDayOfMonth = calendarSelected.get(Calendar.DAY_OF_MONTH);
        Logger.d(TAG, "[initMonthView]year=" + selectedYear
                + ", month=" + selectedMonth
                + ", day=" + selectedDayOfMonth
                + ", isShow=" + showSelected);
        HashMap<String, Integer> params = new HashMap<>();
        params.put("year", selectedYear);

        params.put("month", selectedMonth);
        if (showSelected) {
            params.put("selected_day", selectedDayOfMonth);
        }
        monthView.setMonthParams(params);
        monthView.invalidate();
    }

    /**
     * Each tap replaces the pending pick with a new Calendar set to the tapped year, month and
     * day, then redraws with that day highlighted. The time of day stays at the moment of the tap.
     */
    MonthView.OnDayClickListener mOnDayClickListener = new MonthView.OnDayClickListener() {
        @Override
        public void onDayClick(MonthAdapter.CalendarDay calendarDay) {
            int year = calendarDay.getYear();
            int month = calendarDay.getMonth();
            int day = calendarDay.getDay();
            Logger.d(TAG, "[onDayClick]year=" + year
                    + ", month=" + month
                    + ", day=" + day);
            mSelectedCalendarTemp = Calendar.getInstance();
            if (mSelectedCalendarTemp != null) {
                mSelectedCalendarTemp.set(Calendar.YEAR, year);
                mSelectedCalendarTemp.set(Calendar.MONTH, month);
                mSelectedCalendarTemp.set(Calendar.DAY_OF_MONTH, day);
                initMonthView(mMonthView, mSelectedCalendarTemp, true);
            }
        }
    };

    /**
     * Disables the next arrow and shows its disabled icon only when selectCal falls in the current
     * year and month. Any other month enables it.
     */
    private void enableDisableNextBtn(Calendar selectCal, ImageView nextView) {

        Calendar inCalendar = Calendar.getInstance();
        inCalendar.setTimeInMillis(System.currentTimeMillis());
        if (selectCal.get(Calendar.YEAR) == inCalendar.get(Calendar.YEAR) && selectCal.get(Calendar.MONTH) == inCalendar.get(Calendar.MONTH)) {
            nextView.setEnabled(false);
            nextView.setImageDrawable(getDrawable(R.drawable.ic_fence_date_next_disable));
            Logger.d(TAG, "[enableDisableNextBtn]setEnabled false");
        } else {
            nextView.setEnabled(true);
            nextView.setImageDrawable(getDrawable(R.drawable.ic_fence_date_next));
            Logger.d(TAG, "[enableDisableNextBtn]setEnabled true");
        }
    }

    /**
     * Restores the default members, date window, type and paging, and updates the popup and the
     * range label. It does not fetch: the list changes only after the confirm button is pressed.
     */
    private void resetFilter() {
        mSelectUsers = "";
        mUserIds = new ArrayList<>();
        mStartTime = DateUtils.getPreMonthDayMillim();
        // The end bound is set to the current time here. getMemberFileList rounds it when the next
        // request is built.
        mEndTime = System.currentTimeMillis();
        mFileType = FILE_TYPE_TOTAL;

        mLength = 50;
        mPageNum = 1;

        // The range label updates right away, before any new request is made.
        String date03 = (mStartTime > 0? DateUtils.getDate3(mStartTime):"") + "-" + (mEndTime > 0? DateUtils.getDate3(mEndTime):"");
        mSelectedTimeView.setText(date03);
        tvNameContent.setText(mSelectUsers);
        tvTimeStart.setText(DateUtils.getDate3(mStartTime));
        tvTimeEnd.setText(DateUtils.getDate3(mEndTime));

        updateFileTypeLayout();
    }

    /**
     * Highlights the button for mFileType in blue and grays out the other three. Any unknown value
     * leaves the colors unchanged.
     */
    private void updateFileTypeLayout() {
        Logger.d(TAG, "updateFileTypeLayout mFileType = " + mFileType);
        switch (mFileType) {
            case FILE_TYPE_TOTAL:
                tvTypeTotal.setTextColor(getColor(R.color.text_blue));
                tvTypeVideo.setTextColor(getColor(R.color.text_gray));
                tvTypePicture.setTextColor(getColor(R.color.text_gray));
                tvTypeAudio.setTextColor(getColor(R.color.text_gray));
                break;
            case FILE_TYPE_AUDIO:
                tvTypeTotal.setTextColor(getColor(R.color.text_gray));
                tvTypeVideo.setTextColor(getColor(R.color.text_gray));
                tvTypePicture.setTextColor(getColor(R.color.text_gray));
                tvTypeAudio.setTextColor(getColor(R.color.text_blue));
                break;
            case FILE_TYPE_PICTURE:
                tvTypeTotal.setTextColor(getColor(R.color.text_gray));
                tvTypeVideo.setTextColor(getColor(R.color.text_gray));
                tvTypePicture.setTextColor(getColor(R.color.text_blue));
                tvTypeAudio.setTextColor(getColor(R.color.text_gray));
                break;
            case FILE_TYPE_VIDEO:
                tvTypeTotal.setTextColor(getColor(R.color.text_gray));
                tvTypeVideo.setTextColor(getColor(R.color.text_blue));
                tvTypePicture.setTextColor(getColor(R.color.text_gray));
                tvTypeAudio.setTextColor(getColor(R.color.text_gray));
                break;
            default:
                break;
        }
    }

    /**
     * Wraps the given list by reference, without copying it, so changes to that list appear after
     * notifyDataSetChanged. getCount treats a null list as empty.
     */
    public class ListAdapter extends BaseAdapter {
        private ArrayList<FileDataBean> listData;
        private Context context;
        public ListAdapter(Context context, ArrayList<FileDataBean> listData){
            this.listData = listData;
            this.context = context;
        }
        @Override
        public int getCount() {
            if(listData != null && listData.size() > 0)
                return listData.size();
            else
                return 0;
        }
        @Override
        public Object getItem(int position) {
            // Has no bounds check. Callers check the position against getCount first.
            return listData.get(position);
        }
        @Override
        public long getItemId(int position) {
            return position;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder=null;
            if(convertView==null){
                convertView=LayoutInflater.from(context).inflate(R.layout.member_file_list_item, null);
                holder=new ViewHolder();
                holder.layout = (LinearLayout) convertView.findViewById(R.id.member_file_item_layout);
                holder.vfileicon = (ImageView)convertView.findViewById(R.id.file_icon);
                holder.vfilename =(TextView)convertView.findViewById(R.id.file_name);
                holder.vuploadtime=(TextView)convertView.findViewById(R.id.upload_time);
                holder.vusername=(TextView)convertView.findViewById(R.id.user_name);

                convertView.setTag(holder);
            }
            else{
                holder=(ViewHolder)convertView.getTag();
            }
            FileDataBean imgfile = listData.get(position);
            String filepath = imgfile.getFileurlpath();
            String imgurl = imgfile.getImgurlpath();
            // filetype must be a numeric string, because Integer.valueOf throws
            // NumberFormatException otherwise.
            int filetype = Integer.valueOf(imgfile.getFiletype()).intValue();

            Logger.d(TAG, "getView filetype = " + filetype + ", fileurlpath = " + filepath
                    + ", imageurlpath = " + imgurl);
            if (filetype == 1) {
                holder.vfileicon.setImageResource(R.drawable.audio_icon);
            } else if (filetype == 3) {
                // Picture rows use the file itself as the thumbnail, with the upload icon as
                // placeholder and error image.
                Glide.with(MemberFileCheckActivity.this).load(filepath).
                        diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).centerCrop().
                        placeholder(R.drawable.menu_icon_image_upload).error(R.drawable.menu_icon_image_upload).into(holder.vfileicon);
            } else if (filetype == 2) {
                    if (TextUtils.isEmpty(imgurl)) {
                        // No thumbnail on the server: extract a frame from the video in the background
                        holder.vfileicon.setImageResource(R.drawable.menu_icon_video_upload);
                        // Each bind with an empty thumbnail URL starts a new task. The position
                        // and path are recorded so that onPostExecute can check the row still
                        // holds this file.
                        Req req = new Req(position, filepath);
                        MediaMetaDataBackgroundRequest mmdbr = new MediaMetaDataBackgroundRequest();
                        mmdbr.execute(req);
                    } else {
                        Glide.with(MemberFileCheckActivity.this).load(imgurl).
                                diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).centerCrop().
                                placeholder(R.drawable.menu_icon_video_upload).error(R.drawable.menu_icon_video_upload).into(holder.vfileicon);
                    }
            }
            // The shown name is the text after the last '/': "a/b/c.mp4" gives "c.mp4". If there
            // is no '/', lastIndexOf returns -1 and the whole path is kept.
            String fileName = filepath.substring(filepath.lastIndexOf("/") + 1);
            holder.vfilename.setText(fileName);
            holder.vuploadtime.setText(imgfile.getUploadtime());
            holder.vusername.setText(imgfile.getUsername());
            
            return convertView;
        }

        class ViewHolder{
            LinearLayout layout;
            ImageView vfileicon;
            TextView vfilename;
            TextView vuploadtime;
            TextView vusername;
        }
        
        /**
         * Swaps the wrapped list and refreshes. allEntities is not updated, so it and the adapter
         * can then hold different lists.
         */
        public void updateAdapter(ArrayList<FileDataBean> list){
            listData = list;
            notifyDataSetChanged();
        }
    }

    /**
     * pos stays -1 unless setDataSource succeeds, and onPostExecute treats -1 as "nothing to
     * apply".
     */
    private class ReqResult {
        public int pos = -1;
        public String path;
        public Bitmap bitmap;
    }

    /**
     * The row position and file path a frame extraction was started for.
     */
    private class Req {
        public int pos;
        public String path;

        public Req(int pos, String path) {
            this.pos = pos;
            this.path = path;
        }
    }

    /**
     * Extracts a video frame off the main thread. onPostExecute runs on the main thread, where it
     * may touch the list's views.
     */
    private class MediaMetaDataBackgroundRequest extends AsyncTask<Req, Void, ReqResult> {

        @Override
        protected ReqResult doInBackground(Req... reqs) {
            int pos = reqs[0].pos;
            String path = reqs[0].path;

            ReqResult reqResult = new ReqResult();
            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
            try {
                // If setDataSource throws, the catch blocks run and pos, path and bitmap stay
                // unset.
                mmr.setDataSource(path);
                reqResult.pos = pos;
                reqResult.path = path;
                // getFrameAtTime() with no arguments lets the retriever pick a frame. If it
                // returns null, the video placeholder icon is decoded instead, so a successful
                // result always has a bitmap.
                reqResult.bitmap = mmr.getFrameAtTime();
                if (reqResult.bitmap == null) {
                    reqResult.bitmap = BitmapFactory.decodeResource(MemberFileCheckActivity.this.getResources(),
                            R.drawable.menu_icon_video_upload);
                }
            } catch(IllegalArgumentException ex) {
                ex.printStackTrace();
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                // The retriever is released on every path, including after an exception; since
                // API 29 release() declares IOException.
                try {
                    mmr.release();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            return reqResult;
        }

        @Override
        protected void onPostExecute(ReqResult reqResult) {
            // Skips results whose extraction failed.
            if (reqResult.pos == -1) {
                return;
            }

            // Only update the row if it is still visible and still holds the same file
            int visiblePos = mListView.getFirstVisiblePosition();
            int lastPos = mListView.getLastVisiblePosition();
            // The position must be on screen and within the current adapter, and the item must
            // still have the same file path. This rejects results for rows that have scrolled away
            // or for a list replaced by a newer response.
            if (reqResult.pos >= visiblePos && reqResult.pos <= lastPos
                    && reqResult.pos < listAdapter.getCount()
                    && TextUtils.equals(reqResult.path,
                    ((FileDataBean) listAdapter.getItem(reqResult.pos)).getFileurlpath())) {
                // Visible children are indexed from the first visible position: if the first
                // visible position is 5 and pos is 7, the row is child 2.
                View view = mListView.getChildAt(reqResult.pos - visiblePos);
                ImageView imageView = (ImageView)view.findViewById(R.id.file_icon);
                if(reqResult.bitmap != null){
                    imageView.setImageBitmap(reqResult.bitmap);
                }
            }
        }
    }
}
