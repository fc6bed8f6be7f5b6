/*
 * Shows a two-tab screen, "xunluo" and "xunjian", and keeps the tabs, a swipeable ViewPager and
 * two toolbar radio buttons in step. onCreate builds the toolbar, registers fetchTaskCallback with
 * PatrolHandle and starts fetchTask. When the fetch completes, initDisplayView runs on the UI
 * thread: it builds the tabs through TabsAdapter and picks the starting tab from the task counts.
 * Radio button taps rebuild the tabs through mHandler, and tab changes update mCurTabId, which
 * updateTabTitle uses to check the matching button. While the activity is resumed, NFC foreground
 * dispatch sends discovered tags to this activity.
 */
package com.bradalor.hailianphone.patrol;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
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
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TabWidget;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.bradalor.hailianphone.R;
import com.bradalor.hailianphone.activities.BaseActivityX;
import com.bradalor.hailianphone.util.Logger;
import com.bradalor.hmcttheme5.VisionUtils;

public class PatrolMainActivity extends BaseActivityX {

    private static final String TAG = "PatrolMainActivity";

    private TabHost mTabHost;
    private TabWidget mTabWidget;
    private ViewPager mViewPager;
    private TabsAdapter mTabsAdapter;
    /**
     * Index of the selected tab: 0 for "xunluo" and 1 for "xunjian". updateTabTitle reads it to
     * decide which radio button is checked.
     */
    private int mCurTabId = 0;
    private Fragment mXunLuoFragment;
    private Fragment mXunJianFragment;
    private ImageView mBackView;
    private RadioGroup mRadioGroup;
    private RadioButton mXunLuoButton;
    private RadioButton mXunJianButton;
    /**
     * Set in initDisplayView and attached again by mHandler after each rebuild, so swipes and tab
     * taps keep updating mCurTabId and the buttons.
     */
    private TabHost.OnTabChangeListener mTabChangeListener;

    /** Nfc相关实例变量. */
    private NfcAdapter mNfcAdapter;
    /**
     * Built in onCreate and passed to enableForegroundDispatch in onResume.
     */
    private PendingIntent mPendingIntent;
    private IntentFilter[] mIntentFiltersArray;
    private String[][] mTechListsArray;

    /**
     * Message code for a tab rebuild; the message's arg1 carries the tab index to select.
     */
    private final int MSG_UPDATE_TAB = 1;

    /**
     * Called when PatrolHandle finishes fetchTask. The success flag is only logged, so the tabs
     * are built whether or not the fetch worked.
     */
    private PatrolHandle.FetchTaskCallback fetchTaskCallback = new PatrolHandle.FetchTaskCallback() {
        @Override
        public void complete(boolean success) {
            Log.d(TAG, "fetch complete: " + success);
            // runOnUiThread keeps the view work on the main thread, whatever thread calls
            // complete.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    initDisplayView();
                }
            });
        }
    };

    /**
     * Rebuilds both tabs and selects tab msg.arg1. The radio button listeners call
     * dispatchMessage, which runs handleMessage at once on the calling thread instead of queueing
     * the message.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_UPDATE_TAB) {
                Logger.d(TAG, "mHandler handleMessage MSG_UPDATE_TAB mCurTabId = " +
                        mCurTabId);

                // Old tabs are cleared first so each rebuild does not stack a second set of tabs.
                if (mTabWidget.getTabCount() > 0) {
                    mTabHost.clearAllTabs();
                }

                // Each rebuild makes new fragment instances and a new adapter, bound to the same
                // TabHost and ViewPager.
                mXunLuoFragment = new XunLuoFragment();
                mXunJianFragment = new XunJianFragment();

                mTabsAdapter = new TabsAdapter(getSupportFragmentManager(), mTabHost, mViewPager);
                mTabsAdapter.addTab(mTabHost.newTabSpec("xunluo")
                                .setIndicator(getString(R.string.xunluo_title)),
                        mXunLuoFragment, null);
                mTabsAdapter.addTab(mTabHost.newTabSpec("xunjian")
                                .setIndicator(getString(R.string.xunjian_title)),
                        mXunJianFragment, null);

                VisionUtils.setSegmentTabStyle(PatrolMainActivity.this, mTabHost);
                mTabHost.setOnTabChangedListener(mTabChangeListener);

                // arg1 is 0 from the "xunluo" button and 1 from the "xunjian" button. The same
                // index selects the tab and checks the matching button.
                mCurTabId = msg.arg1;
                mTabHost.setCurrentTab(mCurTabId);
                updateTabTitle();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.patrol_main_activity);

        initToolbarBack("");

        // The toolbar's custom view is emptied and given a layout holding a back image and the
        // radio group. The buttons are looked up here but only get click listeners in
        // initDisplayView.
        ViewGroup customView = mHmctToolbar.getCustomView();
        customView.removeAllViews();
        View childView = getLayoutInflater().inflate(R.layout.patrol_tab_layout, customView, false);
        customView.addView(childView);
        mBackView = (ImageView) customView.findViewById(R.id.iv_back);
        mBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PatrolMainActivity.this.finish();
            }
        });
        mRadioGroup = (RadioGroup) customView.findViewById(R.id.radio_group);
        mXunLuoButton = (RadioButton) mRadioGroup.findViewById(R.id.page_xunluo);
        mXunJianButton = (RadioButton) mRadioGroup.findViewById(R.id.page_xunjian);

        // The callback is added before fetchTask starts, so a fetch that completes during the call
        // still reaches this activity.
        PatrolHandle.get().addFetchTaskCallback(fetchTaskCallback);
        PatrolHandle.get().fetchTask();

        mNfcAdapter = NfcAdapter.getDefaultAdapter(PatrolMainActivity.this);
        // FLAG_ACTIVITY_SINGLE_TOP on an intent for this same class sends tag intents to the
        // running instance instead of starting a new one. FLAG_MUTABLE lets the system add the tag
        // extras to the intent.
        mPendingIntent = PendingIntent.getActivity(PatrolMainActivity.this, 0,
                new Intent(this, getClass()).addFlags(
                        Intent.FLAG_ACTIVITY_SINGLE_TOP), PendingIntent.FLAG_MUTABLE);

        // A single filter catches tech discovery with any MIME type. Each inner array below names
        // one technology, so a tag with any one of them matches.
        IntentFilter techDetected = new IntentFilter(
                "android.nfc.action.TECH_DISCOVERED");
        try {
            techDetected.addDataType("*/*");
        } catch (Exception e) {
        }
        mIntentFiltersArray = new IntentFilter[] {
                techDetected
        };
        mTechListsArray = new String[][] {
                {
                        IsoDep.class.getName()
                }, {
                        NfcA.class.getName()
                }, {
                        Ndef.class.getName()
                }, {
                        NfcB.class.getName()
                }, {
                        NfcF.class.getName()
                }, {
                        NfcV.class.getName()
                }, {
                        Ndef.class.getName()
                }, {
                                NdefFormatable.class.getName()
                }, {
                                MifareUltralight.class.getName()
                }, {
                                MifareClassic.class.getName()
                }
        };
    }

    @Override
    protected void onResume() {
        super.onResume();
        // getDefaultAdapter returns null on devices without NFC, so dispatch is skipped there.
        // Dispatch is on only while the activity is resumed and is turned off in onPause, as the
        // platform requires.
        if (mNfcAdapter != null)
            mNfcAdapter.enableForegroundDispatch(this, mPendingIntent,
                    mIntentFiltersArray, mTechListsArray);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mNfcAdapter != null)
            mNfcAdapter.disableForegroundDispatch(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the callback stops a fetch that completes after this activity is destroyed from
        // calling initDisplayView on it.
        PatrolHandle.get().removeFetchTaskCallback(fetchTaskCallback);
    }

    /**
     * Builds the tabs after a fetch and attaches the radio button listeners, so button taps do
     * nothing until this has run. mHandler also relies on mTabChangeListener being set here.
     */
    private void initDisplayView() {
        LinearLayout emptyTab = (LinearLayout) findViewById(R.id.empty_srceen);
        mTabHost = (TabHost) findViewById(R.id.tabhost);

        // first is read as the NFC task count and second as the GPS task count; together they
        // choose the starting tab below.
        Pair<Integer, Integer> taskcnt = PatrolHandle.get().getTaskCount();
        int nfctaskcnt = taskcnt.first;
        int gpstaskcnt = taskcnt.second;
        Log.d(TAG, "initDisplayView nfctaskcnt = " + nfctaskcnt + ", " +
                "gpstaskcnt = " + gpstaskcnt);

        // setup must be called before tabs are added to a TabHost found by id. Tabs left from an
        // earlier call are cleared, so a second fetch does not add a duplicate pair.
        mTabHost.setup();
        mTabWidget = mTabHost.getTabWidget();
        if (mTabWidget.getTabCount() > 0) {
            mTabHost.clearAllTabs();
        }

        mViewPager = (ViewPager) findViewById(R.id.my_view_pager);

        mTabsAdapter = new TabsAdapter(getSupportFragmentManager(), mTabHost, mViewPager);

        mXunLuoFragment = new XunLuoFragment();
        mTabsAdapter.addTab(mTabHost.newTabSpec("xunluo")
                        .setIndicator(getString(R.string.xunluo_title)),
                mXunLuoFragment, null);

        mXunJianFragment = new XunJianFragment();
        mTabsAdapter.addTab(mTabHost.newTabSpec("xunjian")
                        .setIndicator(getString(R.string.xunjian_title)),
                mXunJianFragment, null);

        VisionUtils.setSegmentTabStyle(this, mTabHost);

        mTabHost.setOnTabChangedListener(mTabChangeListener = new TabHost.OnTabChangeListener() {

            @Override
            public void onTabChanged(String tabId) {
                Logger.d(TAG, "tabhost onTabChanged tabId = " + tabId);

                if (!TextUtils.isEmpty(tabId)) {
                    // Any non-empty tab id other than "xunjian" maps to 0. An empty id leaves
                    // mCurTabId and the buttons unchanged, but the adapter is still told about it.
                    mCurTabId = tabId.equals("xunjian") ? 1 : 0;
                    updateTabTitle();
                }
                // This listener replaces the adapter's, so the pager is turned from here.
                mTabsAdapter.onTabChanged(tabId);
            }
        });

        mXunLuoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Logger.d(TAG, "mXunLuoButton onClick");

                Message msg = new Message();
                msg.what = MSG_UPDATE_TAB;
                msg.arg1 = 0;
                mHandler.dispatchMessage(msg);
            }
        });

        mXunJianButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Message msg = new Message();
                msg.what = MSG_UPDATE_TAB;
                msg.arg1 = 1;
                mHandler.dispatchMessage(msg);
            }
        });

        // Open the inspection tab only when there are NFC tasks but no GPS tasks
        if (gpstaskcnt <= 0 && nfctaskcnt > 0) {
            // For example, 3 NFC and 0 GPS tasks give tab 1, while 0 and 0, or 5 NFC and 2 GPS,
            // give tab 0.
            mCurTabId = 1;
        } else {
            mCurTabId = 0;
        }

        mTabHost.setCurrentTab(mCurTabId);
        Logger.d(TAG, "postDelayed mCurTabId = " +
                mCurTabId);
        updateTabTitle();
    }

    /**
     * Keeps the radio buttons in step with mCurTabId: 0 checks the "xunluo" button and any other
     * value checks the "xunjian" button.
     */
    private void updateTabTitle() {
        Logger.d(TAG, "updateTabTitle mCurTabId = " + mCurTabId);
        if (mCurTabId == 0) {
            mXunLuoButton.setChecked(true);
            mXunJianButton.setChecked(false);
        } else {
            mXunLuoButton.setChecked(false);
            mXunJianButton.setChecked(true);
        }
    }
}
