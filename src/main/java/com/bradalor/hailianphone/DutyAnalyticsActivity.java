/*
 * Shows one day's attendance records for a group: the date row opens a month-picker dialog, the
 * chosen day is fetched from the server in the background, and the result feeds both a pie panel
 * of counts per duty state and a filterable list. mCalendar holds the chosen day and is shared by
 * the fetch, the date label and the dialog. Raw records live in rawList. refreshListView copies
 * into the adapter the rows matching checkedState, set from the pie panel, and checkedName, set
 * from the search bar. refreshPieView always counts the whole of rawList.
 */
package com.bradalor.hailianphone;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bradalor.hailianphone.activities.BaseActivityX;
import com.bradalor.hailianphone.ui.DutyAnalyticView;
import com.bradalor.hailianphone.ui.MonthAdapter;
import com.bradalor.hailianphone.ui.MonthView;
import com.bradalor.hailianphone.ui.PanelPieView;
import com.bradalor.hailianphone.ui.PieView;
import com.bradalor.hailianphone.util.DateUtils;
import com.bradalor.hailianphone.util.HttpUtils;
import com.bradalor.hailianphone.util.LogUtils;
import com.bradalor.hailianphone.util.SPSettingUtils;
import com.bradalor.hailianphone.util.SPUtils;
import com.bradalor.hmcttheme5.HmctAlertDialog;
import com.bradalor.hmcttheme5.HmctListItem;
import com.bradalor.hmcttheme5.VisionUtils;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DutyAnalyticsActivity extends BaseActivityX {

  private Calendar mCalendar;
  private SimpleDateFormat dateFormat;
  private HmctListItem timePickView;
  private PanelPieView panelView;
  private MyAdapter myAdapter;
  /**
   * Duty state codes in panel order: panel index i maps to state statusListArray[i], and the same
   * index picks the color from statusColorArray and the label from R.array.duty_states_array, so
   * those arrays must be at least this long.
   */
  private int[] statusListArray = {0, 1, 2, 3};
  private int[] statusColorArray = {0xFF5FACFF, 0xFFFF8C40, 0xFFFCCF34, 0xFFFF2B20};
  private String checkedState;// 选中的状态-[0,1,2,3]
  private String checkedName;// 姓名
  /**
   * Pie entries keyed by state code; refreshPieView zeroes and recounts their value fields, so the
   * same ItemData objects are reused for every day shown.
   */
  private SparseArray<PieView.ItemData> pieItemArray = new SparseArray<>(statusListArray.length);
  private ArrayList<DutyAnalyticView.DataHolder> rawList = new ArrayList<>();
  /**
   * Server JSON array text per day, keyed by the same dateFormat text shown in the date row; only
   * successful fetches are stored here.
   */
  private TreeMap<String, String> dateMap = new TreeMap<>();

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_duty_analytics);
    setToolbarTransparent(true);
    setToolbarBack();

    if (true) {// 列表
      myAdapter = new MyAdapter();
      ListView listView = findViewById(android.R.id.list);
      listView.setAdapter(myAdapter);
      View emptyView = findViewById(android.R.id.empty);
      listView.setEmptyView(emptyView);
      TextView emptyTextView = emptyView.findViewById(R.id.tv_empty);
      emptyTextView.setText(R.string.duty_analytics_empty);
    }
    if (true) {// 时间选择
      LinearLayout inner_time = findViewById(R.id.inner_time);
      timePickView = VisionUtils.inflateGoItem(this, null, null, null);
      timePickView.mRightText.setVisibility(View.VISIBLE);
      timePickView.mRightText.setTextColor(0xFFFFFFFF);
      timePickView.mRightIcon.getDrawable().setTint(0xFFFFFFFF);
      inner_time.addView(timePickView);
      timePickView.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          showDateSelectDlg();
        }
      });
    }
    if (true) {// PieView+panel
      panelView = findViewById(R.id.panel);
      panelView.setOnItemCheckListener(new PanelPieView.OnItemCheckListener() {
        @Override public void onItemChecked(int status) {
          // Converts the panel index to a state code and narrows only the list; the pie keeps
          // counting the whole day.
          checkedState = String.valueOf(statusListArray[status]);
          refreshListView();
        }

        @Override public void onCheckedClear() {
          checkedState = null;
          refreshListView();
        }
      });
      String[] stateStrArray = getResources().getStringArray(R.array.duty_states_array);
      for (int i = 0; i < statusListArray.length; i++) {
        // Item ids start at 1, while the SparseArray keys are the state codes 0..3.
        PieView.ItemData itemData = new PieView.ItemData(i + 1, stateStrArray[i], statusColorArray[i]);
        pieItemArray.append(statusListArray[i], itemData);
      }
    }
    // getAllDutyData recomputes the start and end of the day from this calendar, so only its date
    // matters.
    mCalendar = Calendar.getInstance();// 时间归零
    mCalendar.set(Calendar.HOUR_OF_DAY, 0);
    mCalendar.set(Calendar.MINUTE, 0);
    mCalendar.set(Calendar.SECOND, 0);
    dateFormat = new SimpleDateFormat(getString(R.string.date_format_duty));
    getAllDutyData();// 获取打卡信息
  }

  /**
   * Restores the normal toolbar with a search icon; the icon switches to the search bar, whose
   * cancel button calls back here, so the two methods alternate.
   */
  private void setToolbarBack() {
    initToolbarBack(R.string.title_duty_analytics);
    ImageView iv_right = mHmctToolbar.getIconRight();
    iv_right.setImageResource(R.drawable.ic_search_white);
    iv_right.setVisibility(View.VISIBLE);
    iv_right.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        setToolbarSearch();
      }
    });
    mHmctToolbar.getIconLeft().getDrawable().setTint(0xFFFFFFFF);
    mHmctToolbar.getIconRight().getDrawable().setTint(0xFFFFFFFF);
    mHmctToolbar.getCustomTitle().setTextColor(0xFFFFFFFF);
    setTransparentToolbarFullscreen();
  }

  private void setToolbarSearch() {
    initSearchBar(getString(R.string.hint_duty_analytics));
    EditText et_search = mHmctSearchBar.getSearchView().getSearchTextView();
    et_search.addTextChangedListener(inputWatcher);
    mHmctSearchBar.getCancelView().setVisibility(View.VISIBLE);
    mHmctSearchBar.getCancelView().setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        hideKeyboard(v);
        setToolbarBack();
        // Leaving search clears the name filter, so the list goes back to matching only the pie
        // state and the panel can show again.
        checkedName = null;
        refreshListView();
      }
    });
    mHmctSearchBar.getCancelView().setTextColor(0xFFFFFFFF);
    mHmctSearchBar.getCustomView().setBackground(getToolbarBg());
    setTransparentToolbarFullscreen();
    showKeyBoard(et_search);
  }

  /**
   * Updates the date label first, then shows a cached day at once without a request; otherwise a
   * background POST fetches the day and onPostExecute fills the list on the main thread.
   */
  private void getAllDutyData() {
    String dateKey = dateFormat.format(mCalendar.getTimeInMillis());
    timePickView.mRightText.setText(dateKey);
    if (dateMap.containsKey(dateKey)) {
      LogUtils.d("getAllDutyDatas cached %s", dateKey);
      String dutyDataStr = dateMap.get(dateKey);
      resetList(dutyDataStr);
      return;
    }
    // 从当天零点开始查询
    mCalendar.set(Calendar.HOUR_OF_DAY, 0);
    mCalendar.set(Calendar.MINUTE, 0);
    mCalendar.set(Calendar.SECOND, 0);
    final long timeStart = mCalendar.getTimeInMillis();
    // The range runs from 00:00:00 to 23:59:59 with the millisecond field untouched, so timeEnd -
    // timeStart is 86,399,000 ms on a normal day; mCalendar is left at 23:59:59 until the next
    // call resets the hour fields.
    mCalendar.set(Calendar.HOUR_OF_DAY, 23);
    mCalendar.set(Calendar.MINUTE, 59);
    mCalendar.set(Calendar.SECOND, 59);
    final long timeEnd = mCalendar.getTimeInMillis();
    final Context context = new WeakReference<>(this).get();
    AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
      @Override protected String doInBackground(Void... arg0) {
        List<BasicNameValuePair> paramsList = new ArrayList<>();
        paramsList.add(new BasicNameValuePair("userId", SPUtils.getUserId(context).trim()));
        paramsList.add(new BasicNameValuePair("groupId", SPUtils.getCompanyId(context)));
        paramsList.add(new BasicNameValuePair("token", SPUtils.getToken(context)));
        paramsList.add(new BasicNameValuePair("fromTime", String.valueOf(timeStart)));
        paramsList.add(new BasicNameValuePair("toTime", String.valueOf(timeEnd)));
        paramsList.add(new BasicNameValuePair("userName", ""));
        String SERVICE_URL =
            (SPSettingUtils.getUseHttps(context) ? "https://" : "http://")
                + SPUtils.getServerIp(context)
                + ":"
                + SPUtils.getServerPort(context)
                + "/attend/leader/getUsersAttendRecords";
        String responseStr = HttpUtils.doPost(SERVICE_URL, paramsList);
        LogUtils.d("[getAllDutyData] responseStr = " + responseStr);
        try {
          JSONObject json = new JSONObject(responseStr);// must wrapped with {}
          // Only a response whose code field is the string "000" counts as success; its obj field
          // is returned as raw text for resetList to parse. Any other code, or text that is not a
          // JSON object, yields null.
          if ("000".equals(json.optString("code"))) {
            return json.optString("obj");
          }
        } catch (JSONException e) {
          e.printStackTrace();
        }
        return null;
      }

      @Override protected void onPostExecute(String dutyJsonArray) {
        super.onPostExecute(dutyJsonArray);
        // Null results are not cached, so picking the same day again retries the request;
        // resetList still runs and empties the list.
        if (dutyJsonArray != null) {
          dateMap.put(dateKey, dutyJsonArray);
        }
        resetList(dutyJsonArray);
      }
    };
    task.execute();
  }

  /**
   * Rebuilds rawList from a JSON array string. Null leaves it empty, and a parse error keeps the
   * rows read before the error. Both the list and the pie are then redrawn from it.
   */
  private void resetList(String dutyJsonArray) {
    rawList.clear();
    if (dutyJsonArray != null) {
      try {
        JSONArray array = new JSONArray(dutyJsonArray);
        for (int i = 0; i < array.length(); i++) {
          JSONObject json = array.getJSONObject(i);
          rawList.add(new DutyAnalyticView.DataHolder(this, json));
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
    refreshListView();
    refreshPieView();
  }

  private class MyAdapter extends BaseAdapter {
    ArrayList<DutyAnalyticView.DataHolder> dataList = new ArrayList<>();

    @Override public int getCount() {
      return dataList.size();
    }

    @Override public Object getItem(int position) {
      return dataList.get(position);
    }

    @Override public long getItemId(int position) {
      return position;
    }

    @Override public View getView(int position, View convertView, ViewGroup parent) {
      View view = convertView;
      if (view == null) {
        view =
            LayoutInflater.from(mContext).inflate(R.layout.listitem_duty_analytics, parent, false);
      }
      // The cast requires the root of listitem_duty_analytics to be a DutyAnalyticView; recycled
      // rows are rebound on every call.
      DutyAnalyticView analyticView = (DutyAnalyticView) view;
      analyticView.bindDutyData(dataList.get(position));
      return view;
    }
  }

  /**
   * Both filters must match: the name is a substring match on nameStr and the state an exact match
   * on the parsed code. Example: checkedName "an" with checkedState "2" keeps only rows whose name
   * contains "an" and whose state is 2.
   */
  private void refreshListView() {
    myAdapter.dataList.clear();
    if (checkedName == null && checkedState == null) {
      myAdapter.dataList.addAll(rawList);
    } else {
      for (DutyAnalyticView.DataHolder holder : rawList) {
        boolean flag = true;
        if (checkedName != null) {
          flag = holder.nameStr.contains(checkedName);
        }
        if (flag) {
          if (checkedState != null) {
            flag = Integer.parseInt(checkedState) == holder.state;
          }
        }
        if (flag) {
          myAdapter.dataList.add(holder);
        }
      }
    }
    // The pie panel is hidden while a name search is active or when no row matches.
    if (myAdapter.dataList.isEmpty() || checkedName != null) {
      panelView.setVisibility(View.GONE);
    } else {
      panelView.setVisibility(View.VISIBLE);
    }
    myAdapter.notifyDataSetChanged();
  }

  /**
   * Counts rawList per state, ignoring the filters. Example: rows with states 0, 0, 2, 3 give
   * values 2, 0, 1, 1 in panel order.
   */
  private void refreshPieView() {
    for (int statusInt : statusListArray) {
      pieItemArray.get(statusInt).value = 0;
    }
    for (DutyAnalyticView.DataHolder dataHolder : rawList) {
      pieItemArray.get(dataHolder.state).value++;
    }
    ArrayList<PieView.ItemData> pieList = new ArrayList<>(pieItemArray.size());
    for (int statusInt : statusListArray) {
      PieView.ItemData item = pieItemArray.get(statusInt);
      pieList.add(item);
    }
    panelView.refreshView(pieList);
  }

  private TextWatcher inputWatcher = new TextWatcher() {
    @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    // Each edit refilters at once; an emptied box sets null rather than an empty string, so the
    // panel is no longer kept hidden by the search.
    @Override public void afterTextChanged(Editable s) {
      checkedName = s == null || s.length() == 0 ? null : s.toString();
      refreshListView();
    }
  };

  // 月视图
  private MonthView mMonthView;
  /**
   * Year and month shown in the dialog; the month index moves past 0..11 freely, and the lenient
   * Calendar built from it rolls it into the neighbouring year.
   */
  private int mMonthDlgStart;
  private int mYearDlgStart;
  private boolean isDateSelect = false;

  /**
   * Day tapped in the open dialog; null means none was tapped, so OK keeps mCalendar as it was.
   */
  private Calendar mSelectedCalendarTemp = Calendar.getInstance();

  private MonthView.OnDayClickListener mOnDayClickListener = new MonthView.OnDayClickListener() {
    @Override
    public void onDayClick(MonthAdapter.CalendarDay day) {
      final int year = day.getYear();
      final int month = day.getMonth();
      final int dayOfMonth = day.getDay();
      LogUtils.d("[onDayClick]year=" + year + ", month=" + month
          + ", day=" + dayOfMonth);

      // A fresh instance on each tap leaves mCalendar alone until OK is pressed; its time of day
      // is the current time, which getAllDutyData overwrites.
      mSelectedCalendarTemp = Calendar.getInstance();
      if (mSelectedCalendarTemp != null) {
        mSelectedCalendarTemp.set(Calendar.YEAR, year);
        mSelectedCalendarTemp.set(Calendar.MONTH, month);
        mSelectedCalendarTemp.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        initMonthView(mMonthView, mSelectedCalendarTemp, true);
      }
    }
  };

  // 初始化月视图
  private void initMonthView(
      MonthView monthView, Calendar calendar, boolean forceSelectedDay) {
    // Passes the year, the month and, only when forceSelectedDay is set, the day, so the MonthView
    // highlights that day; without selected_day no day is marked. invalidate redraws it at once.
    monthView.setOnDayClickListener(mOnDayClickListener);
    final int year = calendar.get(Calendar.YEAR);
    final int month = calendar.get(Calendar.MONTH);
    final int selected_day = calendar.get(Calendar.DAY_OF_MONTH);
    LogUtils.d("[initMonthView]year=" + year + ", month=" + month + ", day=" + selected_day
        + ", isShow=" + forceSelectedDay);
    HashMap<String, Integer> params = new HashMap<String, Integer>();
    params.put("year", year);
    params.put("month", month);
    if (forceSelectedDay) params.put("selected_day", selected_day);
    monthView.setMonthParams(params);
    monthView.invalidate();
  }

  // 根据系统的月份与选择的月份之关系，确定月单位的“下一个”按钮之状态
  private void enableDisableNextBtn(Calendar calendar, ImageView mNextView) {
    // Disabling next on the current month keeps the dialog from paging into future months; any
    // other month enables it.
    Calendar currentCalendar = Calendar.getInstance();
    currentCalendar.setTimeInMillis(System.currentTimeMillis());
    if (calendar.get(Calendar.YEAR) == currentCalendar.get(Calendar.YEAR)
        && calendar.get(Calendar.MONTH) == currentCalendar.get(Calendar.MONTH)) {
      mNextView.setEnabled(false);
      mNextView.setImageDrawable(getDrawable(R.drawable.ic_fence_date_next_disable));
      LogUtils.d("[enableDisableNextBtn]setEnabled false");
    } else {
      mNextView.setEnabled(true);
      mNextView.setImageDrawable(getDrawable(R.drawable.ic_fence_date_next));
      LogUtils.d("[enableDisableNextBtn]setEnabled true");
    }
  }

  /**
   * Builds the month dialog on mCalendar's month with its day highlighted. Back and next shift
   * mMonthDlgStart and rebuild a calendar for the 1st of that month, highlighting mCalendar's day
   * only when it falls in the shown month.
   */
  private void showDateSelectDlg() {
    final Context mCtx = mContext;
    HmctAlertDialog.Builder mDateSelectDlg = new HmctAlertDialog.Builder(mCtx);
    View view = LayoutInflater.from(mCtx)
        .inflate(R.layout.fence_warn_date_select_dialog, null);
    mDateSelectDlg.setView(view);
    final ImageView mBackView = (ImageView) view.findViewById(R.id.back);
    final ImageView mNextView = (ImageView) view.findViewById(R.id.next);
    final TextView mDateDlgTextView = (TextView) view.findViewById(R.id.date);
    mDateDlgTextView.setText(DateUtils.getDateYearMonthZHStr(mCtx,
        mCalendar.getTimeInMillis()));
    mMonthView = (MonthView) view.findViewById(R.id.monthview);
    initMonthView(mMonthView, mCalendar, true);
    mYearDlgStart = mCalendar.get(Calendar.YEAR);
    mMonthDlgStart = mCalendar.get(Calendar.MONTH);
    enableDisableNextBtn(mCalendar, mNextView);

    mBackView.setOnClickListener(new View.OnClickListener() {
      public void onClick(View arg0) {
        LogUtils.d("[mBackView]onClick");
        // Example: going back from month 0 gives -1, which the lenient Calendar turns into month
        // 11 of the previous year, so the year and month are read back from calendar after
        // normalising.
        mMonthDlgStart--;
        Calendar calendar = Calendar.getInstance();
        // Setting the day to 1 before the month stops a late day from spilling over: on the 31st,
        // moving to a 30-day month would otherwise roll into the month after.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.YEAR, mYearDlgStart);
        calendar.set(Calendar.MONTH, mMonthDlgStart);

        int mCalendarYear = mCalendar.get(Calendar.YEAR);
        int mCalendarMonth = mCalendar.get(Calendar.MONTH);
        int calendarYear = calendar.get(Calendar.YEAR);
        int calendarMonth = calendar.get(Calendar.MONTH);
        boolean isShowSelectedDay = false;
        LogUtils.d("[mBackView]onClick, selectYear=" + mCalendarYear + ",selectMonth=" + mCalendarMonth
            + ",showYear=" + calendarYear + ",showMonth=" + calendarMonth);
        if (mCalendarYear == calendarYear && mCalendarMonth == calendarMonth) {
          // 仅当选择的存为日期是当月，同步状态
          calendar.set(Calendar.DAY_OF_MONTH, mCalendar.get(Calendar.DAY_OF_MONTH));
          isShowSelectedDay = true;
        }
        mDateDlgTextView.setText(DateUtils.getDateYearMonthZHStr(mCtx, calendar.getTimeInMillis()));
        initMonthView(mMonthView, calendar, isShowSelectedDay);
        // Next may always be used after stepping back, so it is enabled without checking the
        // month.
        mNextView.setEnabled(true);
        mNextView.setImageDrawable(getDrawable(R.drawable.ic_fence_date_next));
      }
    });
    mNextView.setOnClickListener(new View.OnClickListener() {
      public void onClick(View arg0) {
        LogUtils.d("[mNextView]onClick");
        mMonthDlgStart++;
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.YEAR, mYearDlgStart);
        calendar.set(Calendar.MONTH, mMonthDlgStart);

        int mCalendarYear = mCalendar.get(Calendar.YEAR);
        int mCalendarMonth = mCalendar.get(Calendar.MONTH);
        int calendarYear = calendar.get(Calendar.YEAR);
        int calendarMonth = calendar.get(Calendar.MONTH);
        boolean isShowSelectedDay = false;
        LogUtils.d("[mBackView]onClick, selectYear=" + mCalendarYear + ",selectMonth=" + mCalendarMonth
            + ",showYear=" + calendarYear + ",showMonth=" + calendarMonth);
        if (mCalendarYear == calendarYear && mCalendarMonth == calendarMonth) {
          // 仅当选择的存为日期是当月，同步状态
          calendar.set(Calendar.DAY_OF_MONTH, mCalendar.get(Calendar.DAY_OF_MONTH));
          isShowSelectedDay = true;
        }
        mDateDlgTextView.setText(DateUtils.getDateYearMonthZHStr(mCtx, calendar.getTimeInMillis()));
        initMonthView(mMonthView, calendar, isShowSelectedDay);

        // 根据(下一个)按钮，则需要再根据月份确定
        enableDisableNextBtn(calendar, mNextView);
      }
    });
    mDateSelectDlg.setPositiveButton(android.R.string.ok,
        new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {

            LogUtils.d("[PositiveButton]onClick, mSelectedCalendarTemp="
                + mSelectedCalendarTemp);
            // Stays null when no day was tapped, so the previous day is kept. Either way the state
            // filter is cleared and the day is loaded from the cache or the server.
            if (mSelectedCalendarTemp != null) {
              mCalendar = mSelectedCalendarTemp;
            }
            checkedState = null;
            isDateSelect = true;
            getAllDutyData();
          }
        });
    mDateSelectDlg.setNegativeButton(android.R.string.cancel,// 取消pickview
        null);
    mDateSelectDlg.create().show();
    // show() does not block, so this runs as the dialog opens, and each dialog starts with no
    // tapped day.
    mSelectedCalendarTemp = null;
  }
}
