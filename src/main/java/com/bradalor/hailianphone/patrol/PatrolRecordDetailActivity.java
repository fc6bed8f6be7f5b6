/*
 * Shows the checkpoints of one patrol record for one patrolled user. onCreate reads the record's
 * identity and summary counts from the launching Intent. initView fills the header and binds an
 * adapter over an empty list. getPatrolRecordDetail then requests one page of checkpoints and, on
 * success, binds a new adapter over the returned list. The inner ListAdapter reads the activity's
 * mPatrolType to pick row titles and each RecordDataBean's check flag to pick the row background.
 * Failed or empty responses are only logged, so the header stays and the list stays empty.
 */
package com.bradalor.hailianphone.patrol;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bradalor.hailianphone.R;
import com.bradalor.hailianphone.net.NetManager;
import com.bradalor.hailianphone.util.DateUtils;
import com.bradalor.hailianphone.util.Logger;
import com.bradalor.hailianphone.util.SPUtils;
import com.bradalor.hailianphone.util.StatusBarUtils;
import com.bradalor.hmcttheme5.VisionUtils;

import hiretrofit2.Response;

import hisense.phone.net.ReqCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PatrolRecordDetailActivity extends Activity {

    private static final String TAG = "PatrolRecordDetailActivity";
    private ListView mListView;
    private ListAdapter mListAdapter;
    private TextView mStatusView;
    private TextView mTaskNameView;
    private TextView mOrderView;
    private TextView mProgressHasDoneView;
    private TextView mProgressTotalView;
    private TextView mTypeView;
    private int mStart;
    private int mLength;
    private long mPatrolTime;
    private int mPatrolNo;
    private String mPatrolUserId;
    private int mHasDone;
    private int mTotal;
    private String mPatrolName;
    private String mUserName;
    private int mPatrolType;
    private int mRangeType;
    private int mPatrolSequence;
    /**
     * Starts empty, so the adapter bound in initView shows no rows until the request returns. The
     * success callback replaces this reference rather than filling the old list.
     */
    private ArrayList<RecordDataBean> allEntities = new ArrayList<RecordDataBean>();

    protected void onCreate(Bundle savedInstanceState) {
        VisionUtils.initVisionTheme(this, 0);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.patrol_subtask_list_activity);

        StatusBarUtils.setStatusBarLight(getWindow());
        // A transparent status bar combined with LAYOUT_FULLSCREEN | LAYOUT_STABLE lets the
        // content draw under the status bar. The layout has to keep its own top spacing.
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);

        Intent intent = getIntent();
        // Defaults when an extra is missing: type 1, page length 50, total 1. With no extras at
        // all, hasdone 0 against total 1 makes the header read unfinished.
        mPatrolType = intent.getIntExtra("patrolType", 1);
        mPatrolUserId = intent.getStringExtra("patrolUserId");
        mPatrolNo = intent.getIntExtra("patrolNo", 0);
        mPatrolTime = intent.getLongExtra("patrolTime", 0);
        mStart = intent.getIntExtra("start", 0);
        mLength= intent.getIntExtra("length", 50);
        mUserName = intent.getStringExtra("userName");
        mPatrolName = intent.getStringExtra("patrolName");
        mHasDone = intent.getIntExtra("hasdone", 0);
        mTotal = intent.getIntExtra("total", 1);
        mRangeType = intent.getIntExtra("rangeType", 0);
        mPatrolSequence = intent.getIntExtra("patrolSequence", 0);
        Logger.d(TAG, "onCreate: " + mUserName + "," + mPatrolName);
        // initView must come before the request, because the success callback uses mListView,
        // which initView assigns.
        initView();
        getPatrolRecordDetail();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    public void onDestroy() {
        super.onDestroy();
    }

    private void initView(){
        Logger.d(TAG, "initView...");
        int statusId = R.string.task_unfinished;
        // Finished only on exact equality. For example, 5 of 5 reads finished, while 3 of 5 (and
        // any hasDone above total) reads unfinished.
        if (mHasDone == mTotal) {
            statusId = R.string.task_finished;
        }

        mTaskNameView = findViewById(R.id.tv_patrolname);
        mTypeView = findViewById(R.id.task_type_content);
        mOrderView = findViewById(R.id.task_order_content); 

        mProgressHasDoneView = findViewById(R.id.task_progress_hasdone); 
        mProgressTotalView = findViewById(R.id.task_progress_total); 
        mStatusView = findViewById(R.id.task_status_content); 

        mTaskNameView.setText(mPatrolName);
        // range type: 0 = today, 1 = week, 2 = month
        int strId = R.string.task_type_today;
        // Any rangeType outside the three constants keeps the today string set just above.
        if (mRangeType == PatrolHandle.PATROL_RANGE_DAY) {
            strId = R.string.task_type_today;
        } else if (mRangeType == PatrolHandle.PATROL_RANGE_WEEK) {
            strId = R.string.task_type_week;
        } else if (mRangeType == PatrolHandle.PATROL_RANGE_MONTH) {
            strId = R.string.task_type_month;
        }
        mTypeView.setText(strId);
        strId = R.string.task_orderly;
        // Every sequence value other than PATROL_SEQ_ORDERED shows the disorder text.
        if (mPatrolSequence == PatrolHandle.PATROL_SEQ_ORDERED) {
            strId = R.string.task_orderly;
        } else {
            strId = R.string.task_disorder;
        }
        mOrderView.setText(strId);
        // Appending "" turns the int into a String. Passed as a bare int, setText would treat it
        // as a string resource id.
        mProgressHasDoneView.setText(mHasDone + "");
        mProgressTotalView.setText(mTotal + "");
        mStatusView.setText(statusId);

        mListView = (ListView) findViewById(R.id.listview);
        mListAdapter = new ListAdapter(this, allEntities);
        mListView.setAdapter(mListAdapter);
        ImageView mBackView = (ImageView) findViewById(R.id.actionbar_back_view);
        mBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        TextView titleView = findViewById(R.id.actionbar_title_view);
        // The title reads "name(id)". A missing extra prints as the text null.
        titleView.setText(mUserName + "(" + mPatrolUserId + ")");
        LinearLayout bottomLayout = (LinearLayout) findViewById(R.id.bottom_button_layout);
        // The shared layout's bottom button bar is hidden on this screen.
        bottomLayout.setVisibility(View.GONE);
    }

    /**
     * Sends the session values from SPUtils plus this record's time, number, user and type, with
     * the paging window mStart/mLength. Only this one page is fetched; nothing here requests
     * further pages.
     */
    private void getPatrolRecordDetail() {
        Logger.d(TAG, "getPatrolRecordDetail start...mPatrolType = " + mPatrolType);
        Map<String, String> params = new HashMap<String, String>();
        params.put("groupId", SPUtils.getCompanyId(this));
        params.put("token", SPUtils.getToken(this));
        params.put("userId", SPUtils.getUserId(this));
        params.put("patrolTime", String.valueOf(mPatrolTime));
        params.put("patrolNo", String.valueOf(mPatrolNo));
        params.put("start", String.valueOf(mStart));
        params.put("length", String.valueOf(mLength));
        params.put("patrolUserId", mPatrolUserId);
        params.put("patrolType", String.valueOf(mPatrolType));
        NetManager.getInstance(this).getPatrolRecordDetail(params, new ReqCallBack<RequestOneRecordResult>() {
            @Override
            public void onReqSuccess(Response<RequestOneRecordResult> response) {
                Logger.d(TAG, "onReqSuccess response = " + response);
                // Each level is null-checked in turn. A null at any level keeps the current list
                // and only logs.
                if (response != null && response.body() != null) {
                    if (response.body().getObj() != null) {
                        RequestOneRecordResult.PatrolRecord patrolRecord = response.body().getObj();
                        if (patrolRecord != null && patrolRecord.getData() != null) {
                            // The reference is repointed and a fresh adapter is bound, so the
                            // ListView reloads from the new list. allEntities and the adapter
                            // share the same list object.
                            allEntities = patrolRecord.getData();
                            mListAdapter = new ListAdapter(PatrolRecordDetailActivity.this, allEntities);
                            mListView.setAdapter(mListAdapter);
                        } else {
                            Logger.d(TAG, "onReqSuccess patrolRecord data is null");
                        }
                    } else {
                        Logger.d(TAG, "onReqSuccess patrolRecord is null");
                    }
                } else {
                    Logger.d(TAG, "onReqSuccess response is null");
                }
            }

            @Override
            public void onReqFailed(String s) {
                // Failure is only logged. The screen keeps its header and whatever list was
                // already shown.
                Logger.d(TAG, "onReqFailed s = " + s);
            }
        });
    }

    /**
     * A non-static inner class, so getView can read the activity's mPatrolType and call its
     * getString.
     */
    public class ListAdapter extends BaseAdapter {
        private ArrayList<RecordDataBean> listData;
        private Context context;

        public ListAdapter(Context context, ArrayList<RecordDataBean> listData) {
            this.listData = listData;
            this.context = context;
        }

        @Override
        public int getCount() {
            // A null list and an empty list both report 0 rows, so getItem and getView are not
            // called on them.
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
            // The position doubles as the id, so ids are not stable across data changes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // The row is inflated and its child views are looked up only when there is no view to
            // reuse. The ViewHolder stored as the tag saves repeated findViewById calls on
            // recycled rows.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.patrol_subtask_list_item,
                        null);
                holder = new ViewHolder();
                holder.layout = (LinearLayout) convertView
                        .findViewById(R.id.sub_task_item_layout);
                holder.vno = (TextView) convertView.findViewById(R.id.no);
                holder.vname = (TextView) convertView.findViewById(R.id.name);
                holder.vposition = (TextView) convertView.findViewById(R.id.position);
                holder.vtime = (TextView) convertView.findViewById(R.id.time);
                holder.vpositionTitle = (TextView) convertView.findViewById(R.id.position_title);
                holder.vtimeTitle = (TextView) convertView.findViewById(R.id.time_title);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            int strId = R.string.xunluo_sub_task_position;
            // Titles are set on every bind, so a recycled row never keeps the other type's text.
            // Every type other than PATROL_TYPE_XUNLUO uses the xunjian strings.
            if (mPatrolType == PatrolHandle.PATROL_TYPE_XUNLUO) {
                strId = R.string.xunluo_sub_task_position;
            } else {
                strId = R.string.xunjian_sub_task_position;
            }
            holder.vpositionTitle.setText(strId);
            strId = R.string.xunluo_sub_task_time;
            if (mPatrolType == PatrolHandle.PATROL_TYPE_XUNLUO) {
                strId = R.string.xunluo_sub_task_time;
            } else {
                strId = R.string.xunjian_sub_task_time;
            }
            holder.vtimeTitle.setText(strId);

            RecordDataBean rd = listData.get(position);
            holder.vno.setText(rd.getSiteOrder() + "");
            holder.vname.setText(rd.getSiteName());
            // A null or empty position shows the to-do text.
            holder.vposition.setText(TextUtils.isEmpty(rd.getSitePosition()) ? getString(R.string.status_todo) : rd.getSitePosition());
            // A check time of 0 or less counts as not yet checked and shows the to-do text.
            // Otherwise DateUtils formats the value.
            holder.vtime.setText(rd.getCheckTime()>0 ? DateUtils.getDate2(rd.getCheckTime()) : getString(R.string.status_todo));
            int resId = R.drawable.patrol_detail_undone;
            // The background is reset on each bind: checked, then timeout, otherwise undone. This
            // keeps a recycled row from showing a previous row's state.
            if (rd.getCheckFlag() == PatrolHandle.PATROL_TASK_CHECKED) {
                resId = R.drawable.patrol_detail_has_done;
            } else if (rd.getCheckFlag() == PatrolHandle.PATROL_TASK_TIMEOUT) {
                resId = R.drawable.patrol_detail_time_out;
            }
            holder.layout.setBackgroundResource(resId);
            return convertView;
        }

        /**
         * Swaps the backing list in place and notifies the ListView to redraw, as an alternative
         * to binding a new adapter.
         */
        public void updateAdapter(ArrayList<RecordDataBean> entityList) {
            this.listData = entityList;
            notifyDataSetChanged();
        }

        class ViewHolder {
            LinearLayout layout;
            TextView vno;
            TextView vname;
            TextView vposition;
            TextView vtime;
            TextView vpositionTitle;
            TextView vtimeTitle;
        }
    }
}
