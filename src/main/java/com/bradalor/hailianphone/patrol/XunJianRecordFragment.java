/*
 * Lists patrol records of type PatrolHandle.PATROL_TYPE_XUNJIAN from the server, filtered by a
 * time range, chosen users and a completion state. onCreateView sets the range from the start of
 * today to now, builds the filter popup once and requests the first list. The popup's controls all
 * go through onClick and edit shared filter fields (mStartTime, mEndTime, mUserIds, mTaskType);
 * Confirm requests again with those fields. Dates come from a month-grid dialog: a day tap fills
 * mSelectedCalendarTemp, and OK turns it into a day bound checked against the other end of the
 * range.
 */
package com.bradalor.hailianphone.patrol;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bradalor.hailianphone.R;
import com.bradalor.hailianphone.net.NetManager;
import com.bradalor.hailianphone.ui.MonthAdapter;
import com.bradalor.hailianphone.ui.MonthView;
import com.bradalor.hailianphone.upload.SubordinateListActivity;
import com.bradalor.hailianphone.util.DateUtils;
import com.bradalor.hailianphone.util.Logger;
import com.bradalor.hailianphone.util.SPUtils;
import com.bradalor.hailianphone.util.Utils;
import com.bradalor.hmcttheme5.HmctAlertDialog;

import hiretrofit2.Response;

import hisense.phone.net.ReqCallBack;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The fragment is also the click listener for every control in the filter popup, registered in
 * initFilterPopView and dispatched by view id in onClick.
 */
public class XunJianRecordFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = "XunJianRecordFragment";

    /* init view begin */
    private ListView mListView;
    private LinearLayout mFilterButtonLayout;
    private LinearLayout mPopRoot;
    private TextView mFilterDateView;
    private ListAdapter mListAdapter;
    /**
     * Rows currently shown; each request callback replaces this reference and builds a new adapter
     * over it rather than mutating it.
     */
    private ArrayList<RecordListDataBean> allEntities = new ArrayList<>();
    /**
     * Payload of the last successful response that carried data.
     */
    private RequestPatrolRecordResult.PatrolRecordList patrolRecordList;

    /* pop window view begin */
    private View mPopupView;
    private TextView tvNameContent;
    private TextView tvTimeStart;
    private TextView tvTimeEnd;
    private TextView tvTypeTotal;
    private TextView tvTypeHasdone;
    private  TextView tvTypeUndone;
    private Button btnReset;
    private Button btnConfirm;
    /* pop window view end */

    private PopupWindow mFilterWindow;


    private ImageView mBackView;
    private ImageView mNextView;
    private MonthView mMonthView;
    private TextView mDateDlgTextView;
    private HmctAlertDialog mDateSelectDlg;
    /**
     * mSelectedCalendar is the day last confirmed with OK and decides which month the dialog opens
     * on; mSelectedCalendarTemp is the day tapped in the open dialog, null from each show until a
     * tap.
     */
    private Calendar mSelectedCalendar = Calendar.getInstance();
    private Calendar mSelectedCalendarTemp = Calendar.getInstance();
    /**
     * Year and month the dialog grid is currently showing. Back and next change only the month
     * counter, so it can leave 0..11; Calendar's lenient resolution turns it into a real month
     * when the grid is built.
     */
    private int mYearDlgStart = 0;
    private int mMonthDlgStart = 0;

    /**
     * mTaskType holds one of these and is sent unchanged as checkAllFlag.
     */
    private final int TASK_TYPE_TOTAL = -1;
    private final int TASK_TYPE_HASDONE = 1;
    private final int TASK_TYPE_UNDONE = 0;

    /* init view end */

    /* time variable begin */
    private long mStartTime;
    /**
     * Epoch milliseconds sent as startTime and endTime; the OK handler of the date dialog refuses
     * a start later than the end or an end earlier than the start.
     */
    private long mEndTime;

    /* member multi select begin */
    private String mSelectUsers = "";
    /**
     * mSelectUsers is the display text returned by the member picker; mUserIds is joined into the
     * comma-separated searchUserId parameter.
     */
    private ArrayList<String> mUserIds = new ArrayList<>();
    /**
     * Matches the picker result in onActivityResult.
     */
    public static final int REQUEST_CODE_USER_LIST = 100;
    private int mTaskType = TASK_TYPE_TOTAL;

    /**
     * Static handle to the fragment, set in onCreateView and cleared in onDestroy, so instance()
     * returns null before creation and after destruction.
     */
    @SuppressLint("StaticFieldLeak")
    private static XunJianRecordFragment instance;

    /**
     * Paging offset and page size sent with each request and forwarded to the detail screen;
     * resetFilter restores them to 0 and 50.
     */
    private int mStart = 0;
    private int mLength = 50;

    private Context mContext;

    public static XunJianRecordFragment instance() {
        return instance;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        Logger.i(TAG, " onCreateView");
        instance = this;
        this.mContext = getActivity();


        View view = inflater.inflate(R.layout.patrol_record_fragment_main, container, false);
        // Default range runs from the start of today to the moment the view is created.
        mStartTime = DateUtils.getTodayStartMillim();
        mEndTime = System.currentTimeMillis();
        mFilterButtonLayout = view.findViewById(R.id.filter_button_layout);
        mFilterDateView = view.findViewById(R.id.filter_date_view);

        mFilterButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showFilterPopView(view);
            }
        });



        // Must run after mFilterDateView is found, because it writes the initial "start--end" text
        // into it, and before any tap on the filter button uses mFilterWindow.
        initFilterPopView();

        mListView = view.findViewById(R.id.listview);
        /* set empty view begin */
        LinearLayout emptyLayout = view.findViewById(R.id.empty_layout);
        TextView emptyTv = (TextView) view.findViewById(R.id.empty_tv);
        emptyTv.setText(R.string.task_xunjian_record_empty);
        // The ListView shows this layout while it has no adapter or an empty one, which covers the
        // time before the first response arrives.
        mListView.setEmptyView(emptyLayout);
        /* set empty view end */
        mListAdapter = new ListAdapter(mContext, allEntities);
        // Without a network no request is made, so the empty layout remains until the filter is
        // confirmed later.
        if (Utils.isNetworkAvailable(mContext)) {
            getXunJianRecordList();
        } else {
            Toast.makeText(mContext, "网络不可用", Toast.LENGTH_SHORT).show();
        }

        return view;
    }



    @Override
    public void onResume() {
        super.onResume();
        Logger.i(TAG, "onResume");


    }

    @Override
    public void onPause() {
        Logger.i(TAG, "onPause()");
        super.onPause();


    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            Logger.i(TAG, " onHiddenChanged hide");

        } else {
            Logger.i(TAG, " onHiddenChanged show");

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.i(TAG, " onDestroy()");
        instance = null;

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE_USER_LIST && data != null) {
            Logger.i(TAG, "onActivityResult REQUEST_CODE_USER_LIST");
            mUserIds = data.getStringArrayListExtra("selectUserIds");
            mSelectUsers = data.getStringExtra("selectUsers");
            tvNameContent.setText(mSelectUsers);
        }

    }

    @Override
    public void onClick(View v) {
        // Type buttons and date picks only change fields and highlighting; no request happens
        // until the confirm button.
        switch (v.getId()) {

            // Argument 0 marks the start bound; any other value is treated as the end bound by the
            // OK handler.
            case R.id.clockin_time_start:
                showDateSelectDialog(0);
                break;
            case R.id.clockin_time_end:
                showDateSelectDialog(1);
                break;

            case R.id.name_content:
                enterMemberSelectActivity();
                break;

            case R.id.type_total:
                mTaskType = TASK_TYPE_TOTAL;
                updateTaskTypeLayout();
                break;
            case R.id.type_hasdone:
                mTaskType = TASK_TYPE_HASDONE;
                updateTaskTypeLayout();
                break;

            case R.id.type_undone:
                mTaskType = TASK_TYPE_UNDONE;
                updateTaskTypeLayout();
                break;

            case R.id.filter_btn_reset:
                resetFilter();
                break;

            case R.id.filter_btn_confirm:
                // The request runs asynchronously, so the popup closes before the new rows arrive.
                getXunJianRecordList();
                if (mFilterWindow.isShowing()) {
                    mFilterWindow.dismiss();
                }
                break;
        }
    }


    /**
     * Builds the form map from the stored company id, token and user id plus the current filter
     * fields, then replaces the list from the callback.
     */
    private void getXunJianRecordList() {
        Map<String, String> map = new HashMap<>();
        map.put("groupId", SPUtils.getCompanyId(mContext));
        map.put("token", SPUtils.getToken(mContext));
        map.put("userId", SPUtils.getUserId(mContext));
        map.put("startTime", String.valueOf(mStartTime));
        map.put("endTime", String.valueOf(mEndTime));
        map.put("start", String.valueOf(mStart));
        map.put("length", String.valueOf(mLength));
        map.put("checkAllFlag", String.valueOf(mTaskType));
        // Joins ids with commas and drops the trailing one: ["a","b"] gives "a,b," then "a,b".
        // With no ids selected an empty string is sent.
        String madeString = "";
        for (String id : mUserIds) {
            madeString += id + ",";
        }
        if (!TextUtils.isEmpty(madeString)) {
            madeString = madeString.substring(0, madeString.length() - 1);
        }
        map.put("searchUserId", madeString);
        map.put("patrolType", String.valueOf(PatrolHandle.PATROL_TYPE_XUNJIAN));

        NetManager.getInstance(mContext).findPatrolRecordList(map, new ReqCallBack<RequestPatrolRecordResult>() {
            @Override
            public void onReqSuccess(Response<RequestPatrolRecordResult> response) {
                // Each level is checked in turn; any null leaves the current rows and adapter
                // untouched and only logs.
                if (response != null && response.body() != null) {
                    if (response.body().getObj() != null) {
                        patrolRecordList = response.body().getObj();
                        if (patrolRecordList != null && patrolRecordList.getData() != null) {

                            // A successful response replaces the list and the adapter wholesale; an
                            // empty response leaves the current rows on screen.
                            allEntities = patrolRecordList.getData();
                            mListAdapter = new ListAdapter(mContext, allEntities);
                            mListView.setAdapter(mListAdapter);
                        } else {
                            Logger.d(TAG, "onReqSuccess patrolRecordList data is null");
                        }
                    } else {
                        Logger.d(TAG, "onReqSuccess patrolRecordList is null");
                    }

                } else {
                    Logger.d(TAG, "onReqSuccess response is null");
                }
            }

            @Override
            public void onReqFailed(String s) {
                Logger.d(TAG, "onReqFailed s = " + s);
                // On failure the list is replaced by an empty one, so the empty layout shows along
                // with the toast.
                allEntities = new ArrayList<>();
                mListAdapter = new ListAdapter(mContext, allEntities);
                mListView.setAdapter(mListAdapter);
                Toast.makeText(mContext, "获取记录失败", Toast.LENGTH_SHORT).show();
            }
        });
    }


    /* list adapter begin */
    public class ListAdapter extends BaseAdapter {
        private Context context;
        private List<RecordListDataBean> listData;

        public ListAdapter(Context context, List<RecordListDataBean> listData) {
            this.listData = listData;
            this.context = context;
        }

        @Override
        public int getCount() {
            // A null list counts as zero rows.
            if (null != listData && listData.size() > 0) {
                return listData.size();
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return listData.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row position serves as the item id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.patrol_record_fragment_item, null);
                viewHolder = new ViewHolder();
                viewHolder.layout = (LinearLayout)convertView.findViewById(R.id.patrol_record_item_card_layout);
                viewHolder.userNameTv = (TextView) convertView.findViewById(R.id.tv_username);
                viewHolder.patrolNameTv = (TextView) convertView.findViewById(R.id.tv_patrolname);
                viewHolder.startTimeTv = (TextView) convertView.findViewById(R.id.tv_start_time);
                viewHolder.clockinTimeTv = (TextView) convertView.findViewById(R.id.tv_clock_in_time);
                viewHolder.hasDoneTv = (TextView) convertView.findViewById(R.id.tv_progress_hasdone);
                viewHolder.totalTv = (TextView) convertView.findViewById(R.id.tv_progress_total);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Final so the click listener created below captures this row's bean.
            final RecordListDataBean bean = listData.get(position);

            // Shown as "name(id)".
            viewHolder.userNameTv.setText(bean.getUserName() + "(" + bean.getUserId() + ")");
            viewHolder.patrolNameTv.setText(bean.getPatrolName());
            viewHolder.startTimeTv.setText(DateUtils.getDateZHStr(mContext, DateUtils.getDate(bean.getCreateTime())));
            viewHolder.clockinTimeTv.setText(DateUtils.getDateZHStr(mContext, DateUtils.getDate(bean.getCheckTime())));
            viewHolder.hasDoneTv.setText(String.valueOf(bean.getCheckCnt()));
            viewHolder.totalTv.setText(String.valueOf(bean.getSiteCnt()));

            // A record counts as done when checked sites equal total sites: 5 of 5 gets the done
            // background, 3 of 5 the undone one.
            boolean taskIsDone = bean.getCheckCnt() == bean.getSiteCnt();
            boolean taskIsTimeOut = false;

            int bgRes =  taskIsTimeOut ? R.drawable.patrol_record_total_time_out : (taskIsDone ? R.drawable.patrol_record_total_done_bg : R.drawable.patrol_record_total_undone_bg);
            viewHolder.layout.setBackgroundResource(bgRes);
            // The listener is set on every bind, so a recycled card opens the record it currently
            // shows.
            viewHolder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext,PatrolRecordDetailActivity.class);
                    intent.putExtra("patrolType", PatrolHandle.PATROL_TYPE_XUNJIAN);
                    intent.putExtra("patrolUserId", bean.getUserId());
                    intent.putExtra("patrolNo", bean.getPatrolNo());
                    intent.putExtra("patrolTime", bean.getPatrolTime());
                    // Paging values are passed along with the record keys and the progress counts.
                    intent.putExtra("start", mStart);
                    intent.putExtra("length", mLength);

                    intent.putExtra("userName", bean.getUserName());
                    intent.putExtra("patrolName", bean.getPatrolName());
                    intent.putExtra("hasdone", bean.getCheckCnt());
                    intent.putExtra("total", bean.getSiteCnt());

                    intent.putExtra("rangeType", bean.getRangeType());
                    intent.putExtra("patrolSequence", bean.getPatrolSequence());
                    mContext.startActivity(intent);
                }
            });

            return convertView;
        }

        /**
         * Swaps the backing list in place and redraws, unlike the callbacks, which build a new
         * adapter.
         */
        public void updateAdapter(List<RecordListDataBean> entityList) {
            listData = entityList;
            notifyDataSetChanged();
        }


        /**
         * Cached child views of one card.
         */
        class ViewHolder {
            LinearLayout layout;
            TextView userNameTv;
            TextView patrolNameTv;
            TextView startTimeTv;
            TextView clockinTimeTv;
            TextView hasDoneTv;
            TextView totalTv;
        }
    }
    /* list adapter end */

    private void initFilterPopView() {
        // Inflated once; the same popup view and fields are reused every time the filter opens.
        mPopupView = getLayoutInflater().inflate(R.layout.patrol_filter_popwindow_main, null);
        mPopRoot = mPopupView.findViewById(R.id.filter_pop_root);
        // Tapping the popup's root layout closes the popup.
        mPopRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.i(TAG, "initFilterPopView mPopRoot click");
                mFilterWindow.dismiss();
            }
        });
        WindowManager wm = getActivity().getWindowManager();
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);

        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        Log.i(TAG, "initFilterPopView height:" + height + ", width=" + width);
        // Full screen width and 90% of its height: a 1080x2340 display gives a 1080x2106 window.
        mFilterWindow = new PopupWindow(mPopupView, width, (int) (height * 0.9));
        // Focusable, with a non-null background and outside touch enabled, lets the back key and
        // taps outside the window dismiss it.
        mFilterWindow.setFocusable(true);

        mFilterWindow.setBackgroundDrawable(new BitmapDrawable());
        mFilterWindow.setOutsideTouchable(true);

        tvNameContent = mPopupView.findViewById(R.id.name_content);
        tvTimeStart = mPopupView.findViewById(R.id.clockin_time_start);
        tvTimeEnd = mPopupView.findViewById(R.id.clockin_time_end);
        tvTypeTotal = mPopupView.findViewById(R.id.type_total);
        tvTypeHasdone = mPopupView.findViewById(R.id.type_hasdone);
        tvTypeUndone = mPopupView.findViewById(R.id.type_undone);
        btnReset = mPopupView.findViewById(R.id.filter_btn_reset);
        btnConfirm = mPopupView.findViewById(R.id.filter_btn_confirm);

        tvNameContent.setText(mSelectUsers);
        String startStr = "";
        // Non-positive times show as empty text.
        if (mStartTime > 0) {
            startStr = DateUtils.getDate(mStartTime);
        }
        String endStr = "";
        if (mEndTime > 0) {
            endStr = DateUtils.getDate(mEndTime);
        }

        tvTimeStart.setText(startStr);
        tvTimeEnd.setText(endStr);
        mFilterDateView.setText(startStr + "--" + endStr);
        // All controls route to this fragment's onClick.
        tvNameContent.setOnClickListener(this);
        tvTimeStart.setOnClickListener(this);
        tvTimeEnd.setOnClickListener(this);
        tvTypeTotal.setOnClickListener(this);
        tvTypeHasdone.setOnClickListener(this);
        tvTypeUndone.setOnClickListener(this);
        btnReset.setOnClickListener(this);
        btnConfirm.setOnClickListener(this);

    }

    private void showFilterPopView(View dropTo) {
        // The filter button toggles the popup: open it below the button, or close it if already
        // open.
        boolean isShowing = mFilterWindow.isShowing();
        Logger.d(TAG, "showFilterPopView isShowing = " + isShowing);
        if (!isShowing) {
            mFilterWindow.showAsDropDown(dropTo, 0, 0);
        } else {
            mFilterWindow.dismiss();
        }
    }

    private void enterMemberSelectActivity() {
        Intent intent = new Intent(mContext, SubordinateListActivity.class);
        Logger.d(TAG, "enterMemberSelectActivity mUserIds = " + mUserIds);

        // Current ids are passed as the preselection; the picker's answer arrives in
        // onActivityResult.
        intent.putStringArrayListExtra("preSelectIds", mUserIds);
        intent.putExtra("showMultiSelect", false);
        startActivityForResult(intent, REQUEST_CODE_USER_LIST);
    }

    /**
     * A new dialog is built on every call; timeType 0 edits the start time and any other value the
     * end time.
     */
    private void showDateSelectDialog(final int timeType) {
        Logger.d(TAG, "showDateSelectDialog timeType = " + timeType);

        final HmctAlertDialog.Builder builder = new HmctAlertDialog.Builder(mContext);
        View view = LayoutInflater.from(mContext).inflate(R.layout.fence_warn_date_select_dialog, null);
        builder.setView(view);
        mBackView = view.findViewById(R.id.back);
        mNextView = view.findViewById(R.id.next);
        mDateDlgTextView = view.findViewById(R.id.date);
        // Header and grid open on the month of the last confirmed day, with that day marked.
        mDateDlgTextView.setText(DateUtils.getDateYearMonthZHStr(mContext, mSelectedCalendar.getTimeInMillis()));
        mMonthView = view.findViewById(R.id.monthview);
        initMonthView(mMonthView, mSelectedCalendar, true);
        // Navigation counters start from the shown month.
        mYearDlgStart = mSelectedCalendar.get(Calendar.YEAR);
        mMonthDlgStart = mSelectedCalendar.get(Calendar.MONTH);
        // Next is disabled when the shown month is the current one, so the arrows never move the
        // grid past the current month.
        enableDisableNextBtn(mSelectedCalendar, mNextView);

        mBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.d(TAG, "[mBackView]onClick");
                // Only the month counter moves; lenient Calendar resolution carries the year, so
                // year Y with month -1 resolves to month 11 of Y-1, and month -13 to month 11 of
                // Y-2.
                mMonthDlgStart--;
                boolean isShowSelectedDay = false;
                Calendar cal = Calendar.getInstance();
                // Day 1 keeps the shown month from rolling over when today's day number exceeds
                // its length, such as a 31 in a 30-day month.
                cal.set(Calendar.DAY_OF_MONTH, 1);
                cal.set(Calendar.YEAR, mYearDlgStart);
                cal.set(Calendar.MONTH, mMonthDlgStart);
                int selectYear = mSelectedCalendar.get(Calendar.YEAR);
                int selectMonth = mSelectedCalendar.get(Calendar.MONTH);
                int showYear = cal.get(Calendar.YEAR);
                int showMonth = cal.get(Calendar.MONTH);
                Logger.d(TAG, "[mBackView]onClick, selectYear=" + selectYear + ",selectMonth=" + selectMonth + ",showYear=" + showYear + ",showMonth=" + showMonth);
                // The mark is drawn only when the shown month is the month of the confirmed day,
                // not of a day tapped in this dialog.
                if ((selectYear == showYear) && (selectMonth == showMonth)) {
                    int selectDay = mSelectedCalendar.get(Calendar.DAY_OF_MONTH);
                    cal.set(Calendar.DAY_OF_MONTH, selectDay);
                    isShowSelectedDay = true;
                }
                mDateDlgTextView.setText(DateUtils.getDateYearMonthZHStr(mContext, cal.getTimeInMillis()));
                initMonthView(mMonthView, cal, isShowSelectedDay);
                // After going back one month the shown month is earlier than the current one, so
                // next is turned back on.
                mNextView.setEnabled(true);

                mNextView.setImageDrawable(mContext.getDrawable(R.drawable.ic_fence_date_next));
            }
        });
        mNextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.d(TAG, "[mNextView]onClick");
                mMonthDlgStart++;
                boolean isShowSelectedDay = false;
                Calendar cal = Calendar.getInstance();
                cal.set(Calendar.DAY_OF_MONTH, 1);
                cal.set(Calendar.YEAR, mYearDlgStart);
                cal.set(Calendar.MONTH, mMonthDlgStart);
                int selectYear = mSelectedCalendar.get(Calendar.YEAR);
                int selectMonth = mSelectedCalendar.get(Calendar.MONTH);
                int showYear = cal.get(Calendar.YEAR);
                int showMonth = cal.get(Calendar.MONTH);
                Logger.d(TAG, "[mBackView]onClick, selectYear=" + selectYear + ",selectMonth=" + selectMonth + ",showYear=" + showYear + ",showMonth=" + showMonth);
                if ((selectYear == showYear) && (selectMonth == showMonth)) {
                    int selectDay = mSelectedCalendar.get(Calendar.DAY_OF_MONTH);
                    cal.set(Calendar.DAY_OF_MONTH, selectDay);
                    isShowSelectedDay = true;
                }
                mDateDlgTextView.setText(DateUtils.getDateYearMonthZHStr(mContext, cal.getTimeInMillis()));
                initMonthView(mMonthView, cal, isShowSelectedDay);
                // Next is disabled again once the grid reaches the current month.
                enableDisableNextBtn(cal, mNextView);
            }
        });

        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Logger.d(TAG, "[PositiveButton]onClick, mSelectedCalendarTemp=" + String.valueOf(mSelectedCalendarTemp));
                // Without a tap since this dialog opened, OK reuses the previously confirmed day.
                if (mSelectedCalendarTemp != null) {
                    mSelectedCalendar = mSelectedCalendarTemp;
                }
                // A start pick covers the day from midnight. An end pick runs to the last
                // millisecond of that day.
                long selectMills = DateUtils.dayBound(mSelectedCalendar, timeType != 0);
                if (timeType == 0) { /* start time */
                    // A start after the current end is refused with a toast and the fields stay as
                    // they were; the end check below mirrors this.
                    if (selectMills > mEndTime) {
                        Toast.makeText(mContext, R.string.hs_filter_time_start_error, Toast.LENGTH_SHORT).show();
                    } else {
                        mStartTime = selectMills;
                        tvTimeStart.setText(mStartTime > 0 ? DateUtils.getDate3(mStartTime) : "");
                    }
                } else { /* endtime */
                    if (selectMills < mStartTime) {
                        Toast.makeText(mContext, R.string.hs_filter_time_end_error, Toast.LENGTH_SHORT).show();
                    } else {
                        mEndTime = selectMills;
                        tvTimeEnd.setText(mEndTime > 0 ? DateUtils.getDate3(mEndTime) : "");
                    }
                }

                // The summary is rewritten from the two text views even when a pick was refused,
                // so it always matches them.
                mFilterDateView.setText(tvTimeStart.getText() + "--" + tvTimeEnd.getText());
            }
        });
        // Cancel leaves every field as it was.
        builder.setNegativeButton(android.R.string.cancel, null);
        mDateSelectDlg = builder.create();
        mDateSelectDlg.show();

        /* reset mSelectedCalendarTemp to null */
        mSelectedCalendarTemp = null;
    }

    /**
     * Shared by every grid built through initMonthView; each tap rebuilds mSelectedCalendarTemp
     * and redraws the grid with that day marked.
     */
    MonthView.OnDayClickListener mOnDayClickListener = new MonthView.OnDayClickListener() {
        @Override
        public void onDayClick(MonthAdapter.CalendarDay calendarDay) {
            int year = calendarDay.getYear();
            int month = calendarDay.getMonth();
            int day = calendarDay.getDay();
            Logger.d(TAG, "[onDayClick]year=" + year + ", month=" + month + ", day=" + day);
            // getInstance() starts from the current moment; OK turns the chosen day into its
            // midnight or its last millisecond.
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
     * Passes year, month and, when marking is requested, selected_day to the MonthView in a map;
     * leaving out selected_day draws the month without a mark. invalidate forces the redraw.
     */
    private void initMonthView(final MonthView monthView, final Calendar selectedCalendar, boolean isShowSelected) {
        monthView.setOnDayClickListener(mOnDayClickListener);

        int year = selectedCalendar.get(Calendar.YEAR);
        int month = selectedCalendar.get(Calendar.MONTH);
        int day = selectedCalendar.get(Calendar.DAY_OF_MONTH);
        Logger.d(TAG, "[initMonthView]year=" + year + ", month=" + month + ", day=" + day + ", isShow=" + isShowSelected);

        HashMap<String, Integer> date = new HashMap<>();
        date.put("year", year);
        date.put("month", month);
        if (isShowSelected) {
            date.put("selected_day", day);
        }
        monthView.setMonthParams(date);

        monthView.invalidate();
    }

    /**
     * Compares year and month only: any day of the current month disables next; an earlier month
     * enables it, with the matching icon.
     */
    private void enableDisableNextBtn(Calendar selectedCalendar, ImageView nextView) {
        Calendar curCal = Calendar.getInstance();
        curCal.setTimeInMillis(System.currentTimeMillis());
        if (selectedCalendar.get(Calendar.YEAR) == curCal.get(Calendar.YEAR) &&
                selectedCalendar.get(Calendar.MONTH) == curCal.get(Calendar.MONTH)) {
            nextView.setEnabled(false);

            nextView.setImageDrawable(mContext.getDrawable(R.drawable.ic_fence_date_next_disable));
            Logger.d(TAG, "[enableDisableNextBtn]setEnabled false");
        } else {
            nextView.setEnabled(true);
            nextView.setImageDrawable(mContext.getDrawable(R.drawable.ic_fence_date_next));
            Logger.d(TAG, "[enableDisableNextBtn]setEnabled true");
        }
    }

    private void resetFilter() {
        mSelectUsers = "";
        mUserIds = new ArrayList<>();
        // Unlike the initial range, which starts at midnight today, reset covers the last 24
        // hours: 1000 * 3600 * 24 = 86,400,000 ms, which fits in an int.
        mStartTime = System.currentTimeMillis() - 1000 * 3600 * 24; //default start from check list before 24 hours
        mEndTime =  System.currentTimeMillis();
        mTaskType = TASK_TYPE_TOTAL;
        mStart = 0;
        mLength = 50;
        tvNameContent.setText(mSelectUsers);
        tvTimeStart.setText(DateUtils.getDate3(mStartTime));
        tvTimeEnd.setText(DateUtils.getDate3(mEndTime));
        mFilterDateView.setText(tvTimeStart.getText() + "--" + tvTimeEnd.getText());
        // Reset only restores fields and text; the list is refetched when Confirm is pressed.
        updateTaskTypeLayout();
    }

    /*   -1：全部 0：进行中(未完成)  1：已完成 */
    private void updateTaskTypeLayout() {
        Logger.d(TAG, "updateTaskTypeLayout mTaskType = " + mTaskType);

        switch (mTaskType) {
            case TASK_TYPE_TOTAL:
                tvTypeTotal.setTextColor(mContext.getColor(R.color.text_blue));
                tvTypeHasdone.setTextColor(mContext.getColor(R.color.text_gray));
                tvTypeUndone.setTextColor(mContext.getColor(R.color.text_gray));
                break;
            case TASK_TYPE_HASDONE:
                tvTypeTotal.setTextColor(mContext.getColor(R.color.text_gray));
                tvTypeHasdone.setTextColor(mContext.getColor(R.color.text_blue));
                tvTypeUndone.setTextColor(mContext.getColor(R.color.text_gray));
                break;
            case TASK_TYPE_UNDONE:
                tvTypeTotal.setTextColor(mContext.getColor(R.color.text_gray));
                tvTypeHasdone.setTextColor(mContext.getColor(R.color.text_gray));
                tvTypeUndone.setTextColor(mContext.getColor(R.color.text_blue));
                break;
        }
    }


}
