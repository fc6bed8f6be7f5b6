/*
 * Shows the sites of one patrol task, read from PatrolHandle by the task number passed in the
 * launching intent, under a header with the task's name, range, ordering and progress. onCreate
 * reads the extras, builds the header and list once through initView, and prepares NFC
 * foreground-dispatch parameters. onResume finishes the activity when the task has no subtask
 * rows; otherwise it turns dispatch on until onPause. Tapping a row of a XUNJIAN task checks
 * ordering and start time before opening PunchInActivityNfc for that site. The map button, shown
 * only for XUNLUO tasks, opens PatrolGpsMapActivity.
 */
package com.bradalor.hailianphone.patrol;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.nfc.NfcAdapter;
import android.nfc.tech.IsoDep;
import android.nfc.tech.MifareClassic;
import android.nfc.tech.MifareUltralight;
import android.nfc.tech.Ndef;
import android.nfc.tech.NdefFormatable;
import android.nfc.tech.NfcA;
import android.nfc.tech.NfcB;
import android.nfc.tech.NfcF;
import android.nfc.tech.NfcV;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bradalor.hailianphone.R;
import com.bradalor.hailianphone.util.Logger;
import com.bradalor.hailianphone.util.StatusBarUtils;
import com.bradalor.hmcttheme5.VisionUtils;

public class SubtaskListActivity extends Activity {

    private static final String TAG = "SubtaskListActivity";
    /**
     * Task number used as the key for every PatrolHandle subtask query in this class.
     */
    private int mPatrolNo;
    private String mPatrolName;
    private int mPatrolSequence;
    private int mPatrolType; //0-xunjian, 1-xunluo
    private int mRangeType; //0-daily, 1-weekly, 2-monthly
    /**
     * Site total from the caller; it is the denominator of the progress header, not a count taken
     * from the subtask cursor.
     */
    private int mSiteCnt;
    private TextView mTaskNameView;
    private TextView mTypeView;
    private TextView mOrderView;
    private TextView mProgressHasDoneView;
    private TextView mProgressTotalView;
    private TextView mStatusView;
    private Button mShowMapBtn;
    private ListView mListView;
    private CursorAdapter mListAdapter;
    private NfcAdapter mNfcAdapter;
    private PendingIntent mPendingIntent;
    private IntentFilter[] mIntentFiltersArray;
    /**
     * Alternatives for foreground dispatch: a tag matches when it supports every technology of any
     * one inner array.
     */
    private String[][] mTechListsArray;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        VisionUtils.initVisionTheme(this, 0);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.patrol_subtask_list_activity);
        StatusBarUtils.setStatusBarLight(getWindow());
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        // Lets the layout draw under the transparent status bar while keeping insets stable.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        Intent intent = getIntent();
        // Missing extras fall back to defaults: task number 0, patrol type 1, and 0 for sequence,
        // range and site count.
        mPatrolNo = intent.getIntExtra("no", 0);
        mPatrolType = intent.getIntExtra("patrolType", 1);
        mPatrolName = intent.getStringExtra("patrolName");
        // The key is spelled "patrolSequnce" by the senders in XunJianFragment and XunLuoFragment,
        // so renaming it here alone would always yield the default 0.
        mPatrolSequence = intent.getIntExtra("patrolSequnce", 0);
        mRangeType = intent.getIntExtra("rangeType", 0);
        mSiteCnt = intent.getIntExtra("siteCnt", 0);
        Logger.d(TAG, "onCreate: " + mPatrolNo + "," + mPatrolType + "," + mSiteCnt);
        initView();
        mNfcAdapter = NfcAdapter.getDefaultAdapter(this);
        // Tags discovered while this activity is in front come back to this activity; SINGLE_TOP
        // reuses the running instance, and FLAG_MUTABLE lets the system fill the tag extras into
        // the intent.
        mPendingIntent = PendingIntent.getActivity(this, 0,
                new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), PendingIntent.FLAG_MUTABLE);
        IntentFilter ndef = new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED);
        // addDataType declares a checked MalformedMimeTypeException, so the call sits in a try;
        // the wildcard type accepts any data.
        try {
            ndef.addDataType("*/*");
        } catch (Exception e) {
        }
        mIntentFiltersArray = new IntentFilter[] { ndef };
        // Each inner array holds one technology, so a tag offering any one of them is dispatched
        // here.
        mTechListsArray = new String[][] {
                new String[] { IsoDep.class.getName()
                }, new String[] { NfcA.class.getName()
                }, new String[] { Ndef.class.getName()
                }, new String[] { NfcB.class.getName()
                }, new String[] { NfcF.class.getName()
                }, new String[] { NfcV.class.getName()
                }, new String[] { Ndef.class.getName()
                }, new String[] { NdefFormatable.class.getName()
                }, new String[] { MifareUltralight.class.getName()
                }, new String[] { MifareClassic.class.getName()
        } };
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This cursor only serves as an existence check and is closed at once; the list keeps its
        // own cursor from initView.
        Cursor c = PatrolHandle.get().getSubtaskData(mPatrolNo);
        // A null cursor or zero rows means there is nothing left for this task, so the activity
        // closes without enabling NFC dispatch.
        if (c != null && c.getCount() == 0) {
            c.close();
            finishActivity();
            return;
        }
        if (c != null) {
            c.close();
            // Foreground dispatch may only be enabled while the activity is resumed and is paired
            // with disableForegroundDispatch in onPause; devices without NFC get a null adapter
            // and skip both.
            if (mNfcAdapter != null)
                mNfcAdapter.enableForegroundDispatch(this, mPendingIntent,
                        mIntentFiltersArray, mTechListsArray);
        } else {
            finishActivity();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mNfcAdapter != null)
            mNfcAdapter.disableForegroundDispatch(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The adapter holds the list cursor, so the last one it has is closed when the activity
        // goes away.
        if (mListAdapter != null && mListAdapter.getCursor() != null) {
            mListAdapter.getCursor().close();
        }
    }

    private void initView() {

        Logger.d(TAG, "initView...");
        ImageView backView = (ImageView) findViewById(R.id.actionbar_back_view);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Status reads finished only when the checked count equals the site total exactly: 3 of 5
        // gives unfinished, 5 of 5 finished; with no siteCnt extra the total is 0, so a checked
        // count of 0 reads finished.
        int hasdone = PatrolHandle.get().getCheckedSubtaskCount(mPatrolNo);
        int total = mSiteCnt;
        int statusInt = hasdone == total ? R.string.task_finished : R.string.task_unfinished;

        mTaskNameView = (TextView) findViewById(R.id.tv_patrolname);
        mTypeView = (TextView) findViewById(R.id.task_type_content);
        mOrderView = (TextView) findViewById(R.id.task_order_content);
        mProgressHasDoneView = (TextView) findViewById(R.id.task_progress_hasdone);
        mProgressTotalView = (TextView) findViewById(R.id.task_progress_total);
        mStatusView = (TextView) findViewById(R.id.task_status_content);

        mTaskNameView.setText(mPatrolName);
        // Any range value other than week or month, including an unknown one, shows the daily
        // label.
        mTypeView.setText(mRangeType == PatrolHandle.PATROL_RANGE_DAY ? R.string.task_type_today
                : mRangeType == PatrolHandle.PATROL_RANGE_WEEK ? R.string.task_type_week
                        : mRangeType == PatrolHandle.PATROL_RANGE_MONTH ? R.string.task_type_month : R.string.task_type_today);
        // Every sequence value other than PATROL_SEQ_ORDERED is shown as unordered.
        mOrderView.setText(
                mPatrolSequence == PatrolHandle.PATROL_SEQ_ORDERED ? R.string.task_orderly : R.string.task_disorder);
        mProgressHasDoneView.setText("" + hasdone);
        mProgressTotalView.setText("" + total);
        mStatusView.setText(statusInt);
        Cursor cursor = PatrolHandle.get().getSubtaskData(mPatrolNo);
        // Flags of -1 set every CursorAdapter flag bit, which includes auto-requery and
        // content-observer registration.
        mListAdapter = new SubtaskListAdapter(this, cursor, -1);
        mListView = (ListView) findViewById(R.id.listview);
        mListView.setAdapter(mListAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // getItem returns the adapter's cursor moved to the tapped position, and
                // getSubtaskBrief reads that row; a null brief, or a patrol type other than the
                // two constants, does nothing.
                PatrolHandle.SubtaskBrief subtask = PatrolHandle.get().getSubtaskBrief((Cursor) mListAdapter.getItem(position));
                Log.d(TAG, "on subtask click: " + (subtask != null ? subtask.siteId : null)
                        + ", mPatrolType =" + mPatrolType);
                if (null != subtask) {
                    if (mPatrolType == PatrolHandle.PATROL_TYPE_XUNJIAN)
                        processSubtaskByXunJian(subtask);
                    else if (mPatrolType == PatrolHandle.PATROL_TYPE_XUNLUO)
                        processSubtaskByXunLuo(subtask);
                }
            }
        });
        mShowMapBtn = (Button) findViewById(R.id.sub_task_show_map);
        // The map is offered only for XUNLUO tasks; every other type hides the button without
        // leaving space.
        mShowMapBtn.setVisibility(mPatrolType != PatrolHandle.PATROL_TYPE_XUNLUO ? View.GONE : View.VISIBLE);
        mShowMapBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SubtaskListActivity.this, PatrolGpsMapActivity.class);
                intent.putExtra("no", mPatrolNo);
                intent.putExtra("patrolName", mPatrolName);
                startActivity(intent);
            }
        });

    }

    private void processSubtaskByXunJian(PatrolHandle.SubtaskBrief subtask) {

        // A site that is not the current focus is refused: in an ordered task a toast asks the
        // user to punch in in order, and in an unordered one the tap is silently ignored.
        if (!PatrolHandle.get().isFocusSubtaskByNfc(subtask.patrolNo, subtask.siteId)) {
            if (mPatrolSequence == PatrolHandle.PATROL_SEQ_ORDERED)
                Toast.makeText(this, "请按照顺序打卡", Toast.LENGTH_SHORT).show();
            return;
        }

        // siteStart and currentLongTime are compared directly, so both must share the unit and
        // time base PatrolHandle uses.
        long tLong = PatrolHandle.get().currentLongTime();
        if (subtask.siteStart > tLong) {
            Toast.makeText(this, "未到打卡时间", Toast.LENGTH_SHORT).show();
            return;
        }

        Intent intent = new Intent(this, PunchInActivityNfc.class);
        // batch 0 with patrolNo and siteId targets this one site, whereas the fragments' punch-in
        // buttons send batch 1 without a site.
        intent.putExtra("batch", 0);
        intent.putExtra("patrolNo", mPatrolNo);
        intent.putExtra("siteId", subtask.siteId);
        startActivity(intent);

    }

    private void processSubtaskByXunLuo(PatrolHandle.SubtaskBrief subtask) {
    }

    private void finishActivity() {
        this.finish();
    }

    /**
     * Inner class so rows can read mPatrolType and close the activity through finishActivity.
     */
    private class SubtaskListAdapter extends CursorAdapter {
        private LayoutInflater mLayoutInflater;

        @SuppressWarnings("deprecation")
        public SubtaskListAdapter(Context context, Cursor c, int flags) {
            super(context, c, flags);
            mLayoutInflater = LayoutInflater.from(context);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
            return mLayoutInflater.inflate(R.layout.patrol_subtask_list_item, null);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            LinearLayout itemLayout = (LinearLayout) view
                    .findViewById(R.id.sub_task_item_layout);
            TextView vno = (TextView) view.findViewById(R.id.no);
            TextView vname = (TextView) view.findViewById(R.id.name);
            TextView vposition = (TextView) view.findViewById(R.id.position);
            TextView vtime = (TextView) view.findViewById(R.id.time);
            TextView vpositionTitle = (TextView) view.findViewById(R.id.position_title);
            TextView vtimeTitle = (TextView) view.findViewById(R.id.time_title);

            // Titles switch on patrol type: XUNLUO gets its own strings and any other type gets
            // the XUNJIAN ones.
            vpositionTitle.setText(mPatrolType == PatrolHandle.PATROL_TYPE_XUNLUO ?
                    R.string.xunluo_sub_task_position : R.string.xunjian_sub_task_position);
            vtimeTitle.setText(mPatrolType == PatrolHandle.PATROL_TYPE_XUNLUO ?
                    R.string.xunluo_sub_task_time : R.string.xunjian_sub_task_time);

            PatrolHandle.SubtaskBrief subtask = PatrolHandle.get().getSubtaskBrief(cursor);
            // The parent task is looked up for every bound row; if it no longer exists the
            // activity closes and the row is left unbound.
            PatrolHandle.TaskBrief task = PatrolHandle.get().getTaskBrief(subtask.patrolNo);
            if (task == null) {// parent task not found, close this activity
                finishActivity();
                return;
            }

            vno.setText("" + subtask.siteOrder);
            vname.setText(subtask.siteName);
            vposition.setText(subtask.sitePosition);
            // Only time-limited tasks show the site's own window; others show the whole day.
            if (task.patrolTimeLimit == PatrolHandle.PATROL_TIME_LIMIT)
                vtime.setText(subtask.siteStartS + " - " + subtask.siteEndS);
            else
                vtime.setText("00:00 - 23:59");

            long tlong = PatrolHandle.get().currentLongTime();
            // A check counts toward the done state only when inSameTimeRange returns true for the
            // check time and now under the task's rangeType.
            boolean inSameTimeRange = PatrolHandle.get().inSameTimeRange(task.rangeType, subtask.checkTime,
                    tlong);

            // Time-out outranks done: in a time-limited task whose siteEnd lies before now, even a
            // checked row gets the time-out background. Otherwise a row is done when in range and
            // flagged uploading or checked, and undone in every other case.
            boolean isTimeOut = task.patrolTimeLimit == PatrolHandle.PATROL_TIME_LIMIT && tlong > subtask.siteEnd;
            int bdId = R.drawable.patrol_detail_undone;
            if (isTimeOut)
                bdId = R.drawable.patrol_detail_time_out;
            else if (inSameTimeRange && (subtask.checkFlag == PatrolHandle.PATROL_TASK_UPLOADING || subtask.checkFlag == PatrolHandle.PATROL_TASK_CHECKED))
                bdId = R.drawable.patrol_detail_has_done;
            itemLayout.setBackgroundResource(bdId);
        }

    }
}
