/*
 * Shows a list of XUNLUO-type patrol records fetched from the server, with a drop-down filter
 * panel for members, a date range and a completion state. onCreateView builds the list and the
 * filter popup, sets the default range from the start of today to now, and sends the first request
 * when the network is up. Clicks in the popup go through onClick, which edits the shared filter
 * fields (user ids, start and end time, task type). Only the confirm button sends a new request,
 * and its callback attaches a fresh ListAdapter. Start and end dates are picked in a month-grid
 * dialog that keeps a tapped day in mSelectedCalendarTemp until OK is pressed, and tapping a
 * record card opens its detail screen.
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
 * Serves as the click listener for every control in the filter popup; the drop-down trigger and
 * the record cards use their own listeners.
 */
public class XunLuoRecordFragment extends Fragment implements View.OnClickListener {

    private final String TAG = "XunLuoRecordFragment";
    /**
     * Holds the fragment whose view was last created, for instance(); it is set in onCreateView
     * and cleared to null in onDestroy, so callers must handle null.
     */
    @SuppressLint("StaticFieldLeak")
    private static XunLuoRecordFragment instance;

    private Context mContext;
    /**
     * Records currently shown. Each response replaces this with a new list object rather than
     * changing it, so an adapter still holding the old list must be replaced too.
     */
    private ArrayList<RecordListDataBean> allEntities = new ArrayList<>();

    private ListAdapter mListAdapter;
    private LinearLayout mFilterButtonLayout;
    private ListView mListView;
    private TextView mFilterDateView;
    private PopupWindow mFilterWindow;
    private View mPopupView;
    private LinearLayout mPopRoot;
    private TextView tvNameContent, tvTimeStart, tvTimeEnd, tvTypeTotal, tvTypeHasdone, tvTypeUndone;
    private Button btnReset, btnConfirm;

    /**
     * mSelectedCalendar is the committed date the picker opens on; mSelectedCalendarTemp holds a
     * day tapped in the open dialog and is copied in only when OK is pressed.
     */
    private Calendar mSelectedCalendar = Calendar.getInstance();
    private Calendar mSelectedCalendarTemp = Calendar.getInstance();

    /**
     * Year and month counters for the month shown in the date dialog; the month counter may run
     * below 0 or above 11 and is normalised by Calendar when applied.
     */
    private int mYearDlgStart = 0;
    private int mMonthDlgStart = 0;

    /**
     * Sent as the checkAllFlag parameter: -1 for all records, 1 for done, 0 for not done.
     */
    private final int TASK_TYPE_TOTAL = -1;
    private final int TASK_TYPE_HASDONE = 1;
    private final int TASK_TYPE_UNDONE = 0;

    /**
     * Filter state shared by the popup, the date dialog and the request: mSelectUsers is display
     * text, and mUserIds holds the ids sent as searchUserId.
     */
    private String mSelectUsers = "";
    private ArrayList<String> mUserIds = new ArrayList<>();
    private int mTaskType = TASK_TYPE_TOTAL;
    private long mStartTime;
    private long mEndTime;
    /**
     * Paging offset and page size, sent as start and length and passed on to the detail screen;
     * reset restores 0 and 50.
     */
    private int mStart = 0;
    private int mLength = 50;

    private ImageView mBackView;
    private ImageView mNextView;
    private TextView mDateDlgTextView;
    private MonthView mMonthView;

    private HmctAlertDialog mDateSelectDlg;
    public static final int REQUEST_CODE_USER_LIST = 100;

    /**
     * Last obj payload received; its data list becomes allEntities.
     */
    private RequestPatrolRecordResult.PatrolRecordList patrolRecordList;

    public static XunLuoRecordFragment instance() {
        return instance;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        Logger.i(TAG, " onCreateView");
        instance = this;
        // mContext is the hosting activity and is used below for toasts, drawables, colors and
        // intents, so it is set before anything else.
        mContext = getActivity();

        View view = inflater.inflate(R.layout.patrol_record_fragment_main, container, false);

        // The default range runs from the start of today up to the moment the view is created.
        mStartTime = DateUtils.getTodayStartMillim();
        mEndTime = System.currentTimeMillis();

        mFilterButtonLayout = (LinearLayout) view.findViewById(R.id.filter_button_layout);
        mFilterDateView = (TextView)view.findViewById(R.id.filter_date_view);
        mFilterButtonLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showFilterPopView(v);
            }
        });
        // Must run after mFilterDateView is found, because it writes the initial range into that
        // view.
        initFilterPopView();

        mListView = (ListView)view.findViewById(R.id.listview);
        LinearLayout emptyLayout =(LinearLayout)view.findViewById(R.id.empty_layout);
        TextView tv = (TextView)view.findViewById(R.id.empty_tv);
        tv.setText(R.string.task_xunluo_record_empty);
        mListView.setEmptyView(emptyLayout);
        // This adapter is not attached to the list. The list view gets an adapter only when the
        // request below answers.
        mListAdapter = new ListAdapter(mContext, allEntities);

        // Without a network only a toast is shown, no request is made, and the list gets no
        // records.
        if (Utils.isNetworkAvailable(mContext)) {
            getXunLuoRecordList();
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
        // Clears the static handle so instance() no longer returns a destroyed fragment.
        instance = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handled only for the member picker and a non-null intent, whatever the resultCode.
        if (requestCode == REQUEST_CODE_USER_LIST && data != null) {
            Logger.i(TAG, "onActivityResult REQUEST_CODE_USER_LIST");
            // Replaces both the id list used by the next request and the name text in the popup;
            // the list is not reloaded until confirm.
            mUserIds = data.getStringArrayListExtra("selectUserIds");
            mSelectUsers = data.getStringExtra("selectUsers");
            tvNameContent.setText(mSelectUsers);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            /* filter pop window */
            case R.id.name_content:
                enterMemberSelectActivity();
                break;
            // 0 picks the start date and 1 the end date; showDateSelectDialog uses this value when
            // OK is pressed.
            case R.id.clockin_time_start:
                showDateSelectDialog(0);
                break;
            case R.id.clockin_time_end:
                showDateSelectDialog(1);
                break;
            // The three type buttons only change mTaskType and recolor the buttons; no request is
            // sent.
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
            // Sends the request with the current filter first, then closes the popup; the response
            // arrives later and replaces the list.
            case R.id.filter_btn_confirm:
                getXunLuoRecordList();
                if (mFilterWindow.isShowing()) {
                    mFilterWindow.dismiss();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Builds the request from stored login data and the current filter fields and posts it through
     * NetManager. The callback below attaches a fresh adapter instead of updating the existing
     * one.
     */
    private void getXunLuoRecordList() {
        Map<String, String> params = new HashMap<>();
        params.put("groupId", SPUtils.getCompanyId(mContext));
        params.put("token", SPUtils.getToken(mContext));
        params.put("userId", SPUtils.getUserId(mContext));
        params.put("startTime", String.valueOf(mStartTime));
        params.put("endTime", String.valueOf(mEndTime));

        params.put("start", String.valueOf(mStart));
        params.put("length", String.valueOf(mLength));
        params.put("checkAllFlag", String.valueOf(mTaskType));
        // Joins ids with commas and then trims the trailing one, e.g. [a, b] gives "a,b," and then
        // "a,b"; an empty list leaves an empty string, which is still sent.
        String searchUserIdStr = "";
        for (String item : mUserIds) {
            searchUserIdStr += item + ",";
        }

        if (!TextUtils.isEmpty(searchUserIdStr)) {
            searchUserIdStr = searchUserIdStr.substring(0, searchUserIdStr.length() - 1);
        }
        params.put("searchUserId", searchUserIdStr);
        params.put("patrolType", String.valueOf(PatrolHandle.PATROL_TYPE_XUNLUO));

        NetManager.getInstance(mContext).findPatrolRecordList(params, new ReqCallBack<RequestPatrolRecordResult>() {

            @Override
            public void onReqSuccess(Response<RequestPatrolRecordResult> response) {
                // Each null level (response, body, obj, data) is checked in order and only logged;
                // the list changes only when data is present.
                if (response != null && response.body() != null) {
                    if (response.body().getObj() != null) {
                        patrolRecordList = response.body().getObj();
                        if (patrolRecordList != null && patrolRecordList.getData() != null) {
                            // The received list object becomes allEntities directly, and a new
                            // adapter is attached so the ListView redraws from it.
                            allEntities = patrolRecordList.getData();
                            mListAdapter = new ListAdapter(mContext, allEntities);
                            mListView.setAdapter(mListAdapter);
                        } else {
                            // On a missing body or data, the list keeps its previous
                            // contents.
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
                // On failure the list is cleared by attaching an adapter over a new empty list,
                // which brings up the empty layout, and a toast reports the failure.
                allEntities = new ArrayList<>();
                mListAdapter = new ListAdapter(mContext, allEntities);
                mListView.setAdapter(mListAdapter);
                Toast.makeText(mContext, "获取记录失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void initFilterPopView() {
        // Inflates the filter panel once. The same PopupWindow is shown and hidden on each
        // trigger, so its text views keep their values between openings.
        mPopupView = getLayoutInflater().inflate(R.layout.patrol_filter_popwindow_main,null);
        mPopRoot = (LinearLayout) mPopupView.findViewById(R.id.filter_pop_root);
        // The root spans the popup, so a tap that lands on it outside the child controls dismisses
        // the window; the controls handle their own clicks.
        mPopRoot.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.i(TAG, "initFilterPopView mPopRoot click");
                mFilterWindow.dismiss();
            }
        });

        WindowManager manager = getActivity().getWindowManager();
        DisplayMetrics outMetrics = new DisplayMetrics();
        manager.getDefaultDisplay().getMetrics(outMetrics);
        int width = outMetrics.widthPixels;
        int height = outMetrics.heightPixels;
        Log.i(TAG, "initFilterPopView height:" + height + ", width=" + width);

        // Sized to the full screen width and 90 percent of the screen height, e.g. a
        // 2000-pixel-tall display gives 1800.
        mFilterWindow = new PopupWindow(mPopupView, width, (int)(height * 0.9));
        mFilterWindow.setFocusable(true);
        // A non-null background, together with the focusable and outside-touchable flags, lets
        // taps outside the popup and the back key close it.
        mFilterWindow.setBackgroundDrawable(new BitmapDrawable());
        mFilterWindow.setOutsideTouchable(true);

        tvNameContent = (TextView) mPopupView.findViewById(R.id.name_content);
        tvTimeStart = (TextView) mPopupView.findViewById(R.id.clockin_time_start);
        tvTimeEnd = (TextView) mPopupView.findViewById(R.id.clockin_time_end);
        tvTypeTotal = (TextView) mPopupView.findViewById(R.id.type_total);
        tvTypeHasdone = (TextView) mPopupView.findViewById(R.id.type_hasdone);
        tvTypeUndone = (TextView) mPopupView.findViewById(R.id.type_undone);
        btnReset = (Button) mPopupView.findViewById(R.id.filter_btn_reset);
        btnConfirm = (Button) mPopupView.findViewById(R.id.filter_btn_confirm);

        // Popup texts start from the current filter fields. Start and end are formatted only when
        // positive, so a zero time shows as blank.
        tvNameContent.setText(mSelectUsers);

        String start = "";
        String end = "";
        if (mStartTime > 0) {
            start = DateUtils.getDate3(mStartTime);
        }
        if (mEndTime > 0) {
            end = DateUtils.getDate3(mEndTime);
        }

        tvTimeStart.setText(start);
        tvTimeEnd.setText(end);
        // The header shows the range as "start--end", using the same formatted strings.
        mFilterDateView.setText(start + "--" + end);

        // All popup controls share this fragment's onClick, which tells them apart by view id.
        tvNameContent.setOnClickListener(this);
        tvTimeStart.setOnClickListener(this);
        tvTimeEnd.setOnClickListener(this);
        tvTypeTotal.setOnClickListener(this);
        tvTypeHasdone.setOnClickListener(this);
        tvTypeUndone.setOnClickListener(this);
        btnReset.setOnClickListener(this);
        btnConfirm.setOnClickListener(this);
    }

    /**
     * Works as a toggle: the same header tap opens the popup under the anchor, or closes it if it
     * is already shown.
     */
    private void showFilterPopView(View anchor) {
        boolean showing = mFilterWindow.isShowing();
        Logger.d(TAG, "showFilterPopView isShowing = " + showing);
        if (!showing){
            mFilterWindow.showAsDropDown(anchor, 0, 0);
        } else {
            mFilterWindow.dismiss();
        }
    }

    private void enterMemberSelectActivity() {
        // Passes the current ids as the preselection; the result comes back in onActivityResult
        // under REQUEST_CODE_USER_LIST.
        Intent intent = new Intent(mContext, SubordinateListActivity.class);
        Logger.d(TAG, "enterMemberSelectActivity mUserIds = " + mUserIds);
        intent.putStringArrayListExtra("preSelectIds", mUserIds);
        intent.putExtra("showMultiSelect", false);
        startActivityForResult(intent, REQUEST_CODE_USER_LIST);
    }

    /**
     * timeType 0 edits the start time and any other value edits the end time. The dialog opens on
     * the month of mSelectedCalendar with that day marked. The arrows move a separate shown-month
     * counter, and mSelectedCalendar stays fixed until OK.
     */
    private void showDateSelectDialog(final int timeType) {
        Logger.d(TAG, "showDateSelectDialog timeType = " + timeType);
        HmctAlertDialog.Builder builder = new HmctAlertDialog.Builder(mContext);
        View v = LayoutInflater.from(mContext).inflate(
                R.layout.fence_warn_date_select_dialog, null);
        builder.setView(v);

        // These views are held in fields because the arrow listeners and the day-click listener
        // redraw them after this method returns.
        mBackView = (ImageView) v.findViewById(R.id.back);
        mNextView = (ImageView) v.findViewById(R.id.next);
        mDateDlgTextView = (TextView) v.findViewById(R.id.date);
        mDateDlgTextView.setText(DateUtils.getDateYearMonthZHStr(
                mContext, mSelectedCalendar.getTimeInMillis()));
        mMonthView = (MonthView) v.findViewById(R.id.monthview);
        initMonthView(mMonthView, mSelectedCalendar, true);
        // The counters start at the committed date's month. The arrows change only the month
        // counter and leave the year for Calendar to roll.
        mYearDlgStart = mSelectedCalendar.get(Calendar.YEAR);
        mMonthDlgStart = mSelectedCalendar.get(Calendar.MONTH);

        // If the dialog opens on the current month, the forward arrow starts disabled.
        enableDisableNextBtn(mSelectedCalendar, mNextView);

        mBackView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Logger.d(TAG, "[mBackView]onClick");
                // Going back lowers the month counter, which can go negative. For example, year
                // 2024 with counter -1 is read back as December 2023 because Calendar is lenient.
                mMonthDlgStart--;
                Calendar showMonthCal = Calendar.getInstance();
                // The day is set to 1 before the year and month, so a day such as the 31st cannot
                // overflow into the next month when a shorter month is set.
                showMonthCal.set(Calendar.DAY_OF_MONTH, 1);
                showMonthCal.set(Calendar.YEAR, mYearDlgStart);
                showMonthCal.set(Calendar.MONTH, mMonthDlgStart);

                int selectYear = mSelectedCalendar.get(Calendar.YEAR);
                int selectMonth = mSelectedCalendar.get(Calendar.MONTH);
                int showYear = showMonthCal.get(Calendar.YEAR);
                int showMonth = showMonthCal.get(Calendar.MONTH);
                Logger.d(TAG, "[mBackView]onClick, "
                        + "selectYear=" + selectYear + ","
                        + "selectMonth=" + selectMonth + ","
                        + "showYear=" + showYear + ","
                        + "showMonth=" + showMonth);
                boolean flag = false;
                // The committed day is marked only when the shown month is the month of
                // mSelectedCalendar; other months are drawn with no selected day.
                if (selectYear == showYear && selectMonth == showMonth) {
                    flag = true;
                    showMonthCal.set(Calendar.DAY_OF_MONTH,
                            mSelectedCalendar.get(Calendar.DAY_OF_MONTH));
                }

                mDateDlgTextView.setText(DateUtils.getDateYearMonthZHStr(
                        mContext, showMonthCal.getTimeInMillis()));
                initMonthView(mMonthView, showMonthCal, flag);
                // Moving back always re-enables the forward arrow and restores its normal icon.
                mNextView.setEnabled(true);
                mNextView.setImageDrawable(mContext.getDrawable(R.drawable.ic_fence_date_next));
            }
        });

        mNextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Logger.d(TAG, "[mNextView]onClick");
                // Same steps as the back arrow, with the counter raised; e.g. counter 12 in 2024
                // is read as January 2025.
                mMonthDlgStart++;
                Calendar showMonthCal = Calendar.getInstance();
                showMonthCal.set(Calendar.DAY_OF_MONTH, 1);
                showMonthCal.set(Calendar.YEAR, mYearDlgStart);
                showMonthCal.set(Calendar.MONTH, mMonthDlgStart);

                int selectYear = mSelectedCalendar.get(Calendar.YEAR);
                int selectMonth = mSelectedCalendar.get(Calendar.MONTH);
                int showYear = showMonthCal.get(Calendar.YEAR);
                int showMonth = showMonthCal.get(Calendar.MONTH);
                Logger.d(TAG, "[mBackView]onClick, "
                        + "selectYear=" + selectYear + ","
                        + "selectMonth=" + selectMonth + ","
                        + "showYear=" + showYear + ","
                        + "showMonth=" + showMonth);
                boolean flag = false;
                if (selectYear == showYear && selectMonth == showMonth) {
                    flag = true;
                    showMonthCal.set(Calendar.DAY_OF_MONTH,
                            mSelectedCalendar.get(Calendar.DAY_OF_MONTH));
                }

                mDateDlgTextView.setText(DateUtils.getDateYearMonthZHStr(
                        mContext, showMonthCal.getTimeInMillis()));
                initMonthView(mMonthView, showMonthCal, flag);
                // Unlike the back arrow, forward checks the limit again and disables itself once
                // the shown month is the current month.
                enableDisableNextBtn(showMonthCal, mNextView);
            }
        });

        builder.setPositiveButton(android.R.string.ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Logger.d(TAG, "[PositiveButton]onClick, "
                                + "mSelectedCalendarTemp="
                                + mSelectedCalendarTemp);
                        // A day tapped in this dialog is adopted here. If none was tapped, the
                        // temp is still null from the reset after show(), and the previous
                        // mSelectedCalendar is used.
                        if (mSelectedCalendarTemp != null) {
                            mSelectedCalendar = mSelectedCalendarTemp;
                        }

                        // A start pick covers the day from midnight. An end pick runs to the
                        // last millisecond of that day.
                        long selectedTimeMills = DateUtils.dayBound(mSelectedCalendar, timeType != 0);
                        if (timeType == 0) {
                            // A start after the current end is rejected with a toast, and the
                            // start is left unchanged.
                            if (selectedTimeMills > mEndTime) {
                                Toast.makeText(mContext, R.string.hs_filter_time_start_error, Toast.LENGTH_SHORT).show();
                            } else {
                                mStartTime = selectedTimeMills;
                                tvTimeStart.setText(mStartTime > 0 ?
                                        DateUtils.getDate3(mStartTime) : "");
                            }
                        } else {
                            // An end before the current start is rejected with the same message
                            // resource, and the end is left unchanged.
                            if (selectedTimeMills < mStartTime) {
                                Toast.makeText(mContext, R.string.hs_filter_time_start_error, Toast.LENGTH_SHORT).show();
                            } else {
                                mEndTime = selectedTimeMills;
                                tvTimeEnd.setText(mEndTime > 0 ?
                                        DateUtils.getDate3(mEndTime) : "");
                            }
                        }
                        // The header is rebuilt from the popup texts, so after a rejected pick it
                        // shows the same range as before.
                        mFilterDateView.setText(tvTimeStart.getText() + "--" + tvTimeEnd.getText());
                    }
                });
        builder.setNegativeButton(android.R.string.cancel, null);
        mDateSelectDlg = builder.create();
        mDateSelectDlg.show();

        // Cleared after show() returns, because show does not wait for the user; later day taps
        // fill it again and OK reads it.
        mSelectedCalendarTemp = null;
    }

    /**
     * Redraws the month grid for cal's year and 0-based month, and adds the selected_day key only
     * when isShowSelected is true. The day listener is registered again on each call.
     */
    private void initMonthView(MonthView monthView, Calendar cal, boolean isShowSelected) {
        monthView.setOnDayClickListener(mOnDayClickListener);
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DATE);
        Logger.d(TAG, "[initMonthView]year=" + year + ", month=" + month
                + ", day=" + day + ", isShow=" + isShowSelected);
        HashMap<String, Integer> monthParams = new HashMap<>();
        monthParams.put("year", year);
        monthParams.put("month", month);
        if (isShowSelected) {
            monthParams.put("selected_day", day);
        }
        monthView.setMonthParams(monthParams);
        monthView.invalidate();
    }

    private MonthView.OnDayClickListener mOnDayClickListener = new MonthView.OnDayClickListener() {

        @Override
        public void onDayClick(MonthAdapter.CalendarDay calendarDay) {
            int year = calendarDay.getYear();
            int month = calendarDay.getMonth();
            int day = calendarDay.getDay();
            Logger.d(TAG, "[onDayClick]year=" + year + ", month=" + month
                    + ", day=" + day);
            // A new Calendar is made for each tap, so mSelectedCalendar, which may be the previous
            // temp after OK, is not changed by later taps; the time of day comes from the current
            // clock.
            mSelectedCalendarTemp = Calendar.getInstance();
            if (mSelectedCalendarTemp != null) {
                mSelectedCalendarTemp.set(Calendar.YEAR, year);
                mSelectedCalendarTemp.set(Calendar.MONTH, month);
                mSelectedCalendarTemp.set(Calendar.DAY_OF_MONTH, day);
                // Redraws the grid with the tapped day marked; the day is committed only by the OK
                // button.
                initMonthView(mMonthView, mSelectedCalendarTemp, true);
            }
        }
    };

    /**
     * Disables next and shows the disabled icon when c's year and month equal the current ones,
     * and enables it otherwise. Comparing both fields keeps March of last year from matching this
     * March.
     */
    private void enableDisableNextBtn(Calendar c, ImageView next) {
        Calendar curMonth = Calendar.getInstance();
        curMonth.setTimeInMillis(System.currentTimeMillis());//对比的时间（当前时间）
        if (c.get(Calendar.YEAR) == curMonth.get(Calendar.YEAR)
                && c.get(Calendar.MONTH) == curMonth.get(Calendar.MONTH)) {
            next.setEnabled(false);
            next.setImageDrawable(mContext.getDrawable(R.drawable.ic_fence_date_next_disable));
            Logger.d(TAG, "[enableDisableNextBtn]setEnabled false");
        } else {
            next.setEnabled(true);
            next.setImageDrawable(mContext.getDrawable(R.drawable.ic_fence_date_next));
            Logger.d(TAG, "[enableDisableNextBtn]setEnabled true");
        }
    }

    private void resetFilter() {
        mSelectUsers = "";
        mUserIds = new ArrayList<>();
        // The reset range is the last 24 hours, 86,400,000 ms before now, unlike the
        // start-of-today default set in onCreateView.
        mStartTime = System.currentTimeMillis() - 1000 * 60 * 60 * 24;
        // Reset only changes fields, popup texts and mFilterDateView. The list is refreshed on
        // confirm.
        mEndTime = System.currentTimeMillis();
        mTaskType = TASK_TYPE_TOTAL;
        mStart = 0;
        mLength = 50;

        // Popup texts and type colors are refreshed from the reset fields.
        tvNameContent.setText(mSelectUsers);
        tvTimeStart.setText(DateUtils.getDate3(mStartTime));
        tvTimeEnd.setText(DateUtils.getDate3(mEndTime));
        mFilterDateView.setText(tvTimeStart.getText() + "--" + tvTimeEnd.getText());
        updateTaskTypeLayout();
    }

    /**
     * The selected type's button turns blue and the other two gray; a value outside the three
     * constants leaves the colors as they were.
     */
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

    /**
     * Adapter over the list given at construction; the fragment builds a new one for each
     * response.
     */
    public class ListAdapter extends BaseAdapter {
        private List<RecordListDataBean> listData;
        private Context context;

        public ListAdapter(Context context, List<RecordListDataBean> listData) {
            this.listData = listData;
            this.context = context;
        }

        /**
         * A null or empty list counts as 0 rows.
         */
        public int getCount() {
            if (listData != null && listData.size() > 0) {
                return listData.size();
            }
            return 0;
        }

        public Object getItem(int position) {
            return listData.get(position);
        }

        /**
         * The position serves as the row id.
         */
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ViewHolder holder;

            // Rows are inflated once and their child views cached in a ViewHolder stored as the
            // tag; recycled rows reuse that holder.
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.patrol_record_fragment_item, null);
                holder = new ViewHolder();
                holder.layout = (LinearLayout) view.findViewById(R.id.patrol_record_item_card_layout);
                holder.userNameTv = (TextView) view.findViewById(R.id.tv_username);
                holder.patrolNameTv = (TextView) view.findViewById(R.id.tv_patrolname);
                holder.startTimeTv = (TextView) view.findViewById(R.id.tv_start_time);
                holder.clockinTimeTv = (TextView) view.findViewById(R.id.tv_clock_in_time);
                holder.hasDoneTv = (TextView) view.findViewById(R.id.tv_progress_hasdone);
                holder.totalTv = (TextView) view.findViewById(R.id.tv_progress_total);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            final RecordListDataBean bean = listData.get(position);
            //1.获得单个任务对象属性的值
            holder.userNameTv.setText(bean.getUserName() + "(" + bean.getUserId() + ")");
            holder.patrolNameTv.setText(bean.getPatrolName());
            // createTime and checkTime are converted with DateUtils.getDate and shown as localized
            // date strings.
            holder.startTimeTv.setText(DateUtils.getDateZHStr(mContext, DateUtils.getDate(bean.getCreateTime())));
            holder.clockinTimeTv.setText(DateUtils.getDateZHStr(mContext, DateUtils.getDate(bean.getCheckTime())));
            holder.hasDoneTv.setText(String.valueOf(bean.getCheckCnt()));
            holder.totalTv.setText(String.valueOf(bean.getSiteCnt()));

            // A card counts as done only when checkCnt equals siteCnt; e.g. 3 of 5 sites gives the
            // undone background and 5 of 5 the done one.
            boolean isDone = true;
            boolean isTimeOut = false;
            if (bean.getCheckCnt() != bean.getSiteCnt()) {
                isDone = false;
            }
            holder.layout.setBackgroundResource(isTimeOut ? R.drawable.patrol_record_total_time_out :
                    isDone ? R.drawable.patrol_record_total_done_bg :
                            R.drawable.patrol_record_total_undone_bg);

            // The listener is set on each bind, so it captures the bean at the current position
            // and not the one the recycled row showed before.
            holder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the record's keys and counts, plus the fragment's current start and
                    // length paging values, to the detail screen.
                    Intent intent = new Intent(mContext, PatrolRecordDetailActivity.class);
                    intent.putExtra("patrolType", PatrolHandle.PATROL_TYPE_XUNLUO);
                    intent.putExtra("patrolUserId", bean.getUserId());
                    intent.putExtra("patrolNo", bean.getPatrolNo());
                    intent.putExtra("patrolTime", bean.getPatrolTime());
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
            return view;
        }

        /**
         * Swaps the backing list and tells the ListView to redraw without creating a new adapter.
         */
        public void updateAdapter(List<RecordListDataBean> entityList) {
            this.listData = entityList;
            this.notifyDataSetChanged();
        }

        class ViewHolder {
            LinearLayout layout;
            TextView userNameTv, patrolNameTv, startTimeTv, clockinTimeTv, hasDoneTv, totalTv;
        }
    }
}
