/*
 * Shows the result of a patrol clock-in. The launching Intent carries the patrol type, patrol
 * number, site id and a db index string, and the clock-in counts as a success only when that index
 * string is non-empty. On success it asks PatrolHandle for the matching subtask rows: by db index
 * for xunluo and by site id for xunjian. It passes the joined site names to HelpUtils.speakText
 * and lists the rows through an inner CursorAdapter. While resumed it holds NFC foreground
 * dispatch, so tags scanned on this screen are delivered back to this activity.
 */
package com.bradalor.hailianphone.patrol;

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
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bradalor.hailianphone.R;
import com.bradalor.hailianphone.util.HelpUtils;
import com.bradalor.hailianphone.util.Logger;
import com.bradalor.hailianphone.util.StatusBarUtils;
import com.bradalor.hmcttheme5.HmctToolbar;
import com.bradalor.hmcttheme5.VisionUtils;

import java.util.Calendar;

public class PunchInResultActivity extends AppCompatActivity {
    private static final String TAG = "PunchInResult";

    private int mPatrolType;
    private int mPatrolNo;
    private String mSiteId;
    /**
     * Raw index string from the Intent; whether it is empty decides success, and for xunluo it is
     * passed unchanged to getSubtaskDataByDbIdx.
     */
    private String mDbIndexs;
    private NfcAdapter mNfcAdapter;
    private PendingIntent mPendingIntent;
    /**
     * These arrays are built once in onCreate and reused by every enableForegroundDispatch call in
     * onResume.
     */
    private IntentFilter[] mIntentFiltersArray;
    private String[][] mTechListsArray;
    private ListView mListView;
    /**
     * Owns the subtask cursor, which onDestroy closes through getCursor().
     */
    private CursorAdapter mListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate and setContentView so the theme is in place when the layout
        // is inflated.
        VisionUtils.initVisionTheme(this, 0);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.patrol_punch_in_result_activity);

        StatusBarUtils.setStatusBarLight(getWindow());
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        // The layout flags let content draw behind the now transparent status bar.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE|View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        Intent intent = getIntent();
        // A missing patrolType extra falls back to 0 and a missing patrolNo to -1.
        mPatrolType = intent.getIntExtra("patrolType", 0);
        mPatrolNo = intent.getIntExtra("patrolNo", -1);
        mSiteId = intent.getStringExtra("siteId");
        mDbIndexs = intent.getStringExtra("dbIndexs");
        Log.d(TAG, "onCreate " + mPatrolType+", "+mPatrolNo+", "+mSiteId+", "+mDbIndexs);

        ImageView backView = (ImageView) findViewById(R.id.actionbar_back_view);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        TextView titleView = (TextView) findViewById(R.id.actionbar_title_view);
        titleView.setText(getString(mPatrolType == PatrolHandle.PATROL_TYPE_XUNJIAN ?
                R.string.start_xunjian_clock_in : R.string.start_xunluo_clock_in));

        boolean success = !TextUtils.isEmpty(mDbIndexs);
        Logger.d(TAG, "onCreate success = " + success);

        TextView vResult = (TextView) findViewById(R.id.result);
        vResult.setText(success ? R.string.clock_in_success :
         (mPatrolType == PatrolHandle.PATROL_TYPE_XUNJIAN ? R.string.xunjian_no_clock_in : R.string.xunluo_no_clock_in));

        TextView vTip = (TextView) findViewById(R.id.tip);
        vTip.setVisibility(success ? View.GONE : View.VISIBLE);

        // The cursor stays null on failure or when the type matches neither constant, and then no
        // list adapter is created.
        Cursor cursor = null;
        if(success){
            if(mPatrolType == PatrolHandle.PATROL_TYPE_XUNLUO) {
                cursor = PatrolHandle.get().getSubtaskDataByDbIdx(mDbIndexs);
            } else if(mPatrolType == PatrolHandle.PATROL_TYPE_XUNJIAN) {
                cursor = PatrolHandle.get().getSubtaskDataBySiteId(mSiteId);
            }
        }
        int count = cursor != null ? cursor.getCount() : 0;
        Log.d(TAG, "onCreate cursor count = "+count);
        if(mPatrolType == PatrolHandle.PATROL_TYPE_XUNLUO){
            if(cursor != null && count > 0) {
                // start before the first row so the loop reads every row
                cursor.moveToPosition(-1);
                // Names are concatenated with no separator, so sites "A" and "B" give "AB"
                // followed by the success phrase.
                String names = "";
                while(cursor.moveToNext()){
                    PatrolHandle.SubtaskBrief stb = PatrolHandle.get().getSubtaskBrief(cursor);
                    names += stb.siteName;
                }
                names += getString(R.string.xunluo_clock_in_success);
                HelpUtils.speakText(this, names, HelpUtils.TTS_TYPE_CUSTOM);
            }

        } else if(mPatrolType == PatrolHandle.PATROL_TYPE_XUNJIAN){
            if(cursor != null && count > 0) {
                String names = "";
                while(cursor.moveToNext()){
                    PatrolHandle.SubtaskBrief stb = PatrolHandle.get().getSubtaskBrief(cursor);
                    names += stb.siteName;
                }
                names += getString(R.string.xunjian_clock_in_success);
                HelpUtils.speakText(this, names, HelpUtils.TTS_TYPE_CUSTOM);
            }
        }

        // The tip is the list's empty view, so the ListView shows it whenever the adapter has no
        // rows, even after success hid it above.
        if(cursor != null){
            mListAdapter = new PunchInResultAdatpr(this, cursor, -1, success);
            mListView = (ListView) findViewById(R.id.listview);
            mListView.setEmptyView(findViewById(R.id.tip));
            mListView.setAdapter(mListAdapter);
        }

        mNfcAdapter = NfcAdapter.getDefaultAdapter(this);
        // SINGLE_TOP makes a scanned tag reach the running instance instead of stacking a new one,
        // and FLAG_MUTABLE lets the system add the tag extras to the intent.
        mPendingIntent = PendingIntent.getActivity(this, 0, new Intent(this,
                getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), PendingIntent.FLAG_MUTABLE);
        IntentFilter ndef = new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED);

        // addDataType declares a checked MIME-type exception, and the wildcard type is accepted,
        // so the catch is left empty.
        try {
            ndef.addDataType("*/*");
        } catch (Exception e) {
        }
        mIntentFiltersArray = new IntentFilter[] {ndef, };
        // Each inner array is one alternative, and a tag matches if it supports every tech in any
        // one of them, so any single listed technology is enough.
        mTechListsArray = new String[][] { new String[] { IsoDep.class.getName() },
                new String[] { NfcA.class.getName() },
                new String[] { Ndef.class.getName() },
                new String[] { NfcB.class.getName() },
                new String[] { NfcF.class.getName() },
                new String[] { NfcV.class.getName() },
                new String[] { Ndef.class.getName() },
                new String[] { NdefFormatable.class.getName() },
                new String[] { MifareUltralight.class.getName() },
                new String[] { MifareClassic.class.getName() } };
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mNfcAdapter != null) {
            mNfcAdapter.disableForegroundDispatch(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mNfcAdapter != null) {
            mNfcAdapter.enableForegroundDispatch(this, mPendingIntent,
                    mIntentFiltersArray, mTechListsArray);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The adapter does not close its cursor by itself, so the cursor is released here once the
        // screen is gone.
        if(mListAdapter != null && mListAdapter.getCursor() != null) mListAdapter.getCursor().close();
    }

    /**
     * Installs the layout's Toolbar as the support action bar and wraps it in an HmctToolbar.
     */
    private HmctToolbar initHmctToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        return new HmctToolbar(this, toolbar);
    }


    /**
     * Binds each subtask row to a list item showing the task name, site order, name, position and
     * a time text, with a background that marks whether the site window has passed.
     */
    private class PunchInResultAdatpr extends CursorAdapter{
        private LayoutInflater mLayoutInflater;
        private boolean mSuccess;

        public PunchInResultAdatpr(Context context, Cursor c, int flags, boolean success) {
            super(context, c, flags);
            mSuccess = success;
            mLayoutInflater = LayoutInflater.from(context);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
            // Inflating with a null parent means the item root's layout_ parameters are not
            // applied by the list.
            return mLayoutInflater.inflate(R.layout.patrol_punch_in_result_list_item, null);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            LinearLayout rootlayout = (LinearLayout) view.findViewById(R.id.punchin_item_root_layout);
            TextView vtname = (TextView) view.findViewById(R.id.taskname);
            TextView vno = (TextView) view.findViewById(R.id.no);
            TextView vname = (TextView) view.findViewById(R.id.name);
            TextView vposition = (TextView) view.findViewById(R.id.position);
            TextView vtime = (TextView) view.findViewById(R.id.time);

            // Each bind reads the subtask from the current cursor row and then looks up its parent
            // task by patrolNo.
            PatrolHandle.SubtaskBrief brief = PatrolHandle.get().getSubtaskBrief(cursor);
            PatrolHandle.TaskBrief tb = PatrolHandle.get().getTaskBrief(brief.patrolNo);
            vtname.setText(tb.patrolName);

            vno.setText(""+brief.siteOrder);
            vname.setText(brief.siteName);
            vposition.setText(brief.sitePosition);

            final long UNIT_TIME = 500L;
            long now = PatrolHandle.get().currentLongTime();
            boolean insame = PatrolHandle.get().inSameTimeRange(tb.rangeType, brief.checkTime, now);
            if(insame && now - brief.checkTime > 3 * UNIT_TIME && mSuccess){
            }

            // A row counts as timed out only when the task has a time limit and the current time
            // is past the site's end.
            boolean timeOut = tb.patrolTimeLimit == PatrolHandle.PATROL_TIME_LIMIT && now > brief.siteEnd;

            // When the check time falls in the same range as now, the check time is shown.
            // Calendar months start at 0, so MONTH 0 is printed as 1, and hour 9 minute 7 prints
            // as 09:07.
            if(insame){
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(brief.checkTime);
                String timestr = String.format("%d月%d日%02d:%02d", cal.get(Calendar.MONTH)+1, cal.get(Calendar.DAY_OF_MONTH),
                        cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE));
                vtime.setText(timestr);

            } else if(tb.patrolTimeLimit == PatrolHandle.PATROL_TIME_LIMIT){
                String timestr = brief.siteStartS + "-" + brief.siteEndS;
                vtime.setText(timestr);
            }

            // Every row starts with the done background, and only a timeout replaces it.
            int bgId = R.drawable.patrol_clockin_has_done;
            if(timeOut) bgId = R.drawable.patrol_clockin_timeout;

            rootlayout.setBackgroundResource(bgId);
        }

    }

}
