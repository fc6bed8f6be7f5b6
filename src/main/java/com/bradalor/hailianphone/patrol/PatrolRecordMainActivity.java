/*
 * Hosts two record lists, XunLuoRecordFragment and XunJianRecordFragment, as tabs of a TabHost
 * paired with a ViewPager through TabsAdapter. A pair of radio buttons in the custom toolbar
 * serves as the visible switch. mCurTabId (0 or 1) is the shared state: tab changes set it from
 * the tab tag, and updateTabTitle mirrors it onto the radio buttons. Clicking a radio button goes
 * through mHandler, which rebuilds both tabs and fragments and then selects the chosen tab.
 */
package com.bradalor.hailianphone.patrol;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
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

public class PatrolRecordMainActivity extends BaseActivityX {

    private final static String TAG = "PatrolRecordMainActivity";
    private RadioGroup mRadioGroup;
    private RadioButton mXunLuoButton;
    private RadioButton mXunJianButton;
    private Fragment mXunLuoFragment;
    private Fragment mXunJianFragment;

    /**
     * 0 is the xunluo tab and 1 is the xunjian tab, matching the order in which the tabs are
     * added.
     */
    private int mCurTabId = 0;
    private ImageView mBackView;
    private TabHost mTabHost;
    private TabWidget mTabWidget;
    private ViewPager mViewPager;
    private TabsAdapter mTabsAdapter;
    private TabHost.OnTabChangeListener mTabChangeListener;
    private final int MSG_UPDATE_TAB = 1;
    /**
     * The buttons call dispatchMessage directly, so handleMessage runs at once on the clicking
     * thread rather than through the message queue.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == MSG_UPDATE_TAB) {
                Logger.d(TAG, "mHandler handleMessage MSG_UPDATE_TAB mCurTabId = " + mCurTabId);
                // Clears the old indicators so that re-adding does not stack a second pair of tabs
                // in the widget.
                if (mTabWidget.getTabCount() > 0) {
                    mTabWidget.removeAllViews();
                }
                // Each click creates new fragments and a new TabsAdapter; the previous instances
                // are dropped from these fields.
                mXunLuoFragment = new XunLuoRecordFragment();
                mXunJianFragment = new XunJianRecordFragment();
                mTabsAdapter = new TabsAdapter(getSupportFragmentManager(), mTabHost, mViewPager);
                mTabsAdapter.addTab(mTabHost.newTabSpec("xunluoRecord")
                                .setIndicator(getString(R.string.xunluo_record_title)),
                        mXunLuoFragment, null);
                mTabsAdapter.addTab(mTabHost.newTabSpec("xunjianRecord")
                                .setIndicator(getString(R.string.xunjian_record_title)),
                        mXunJianFragment, null);

                VisionUtils.setSegmentTabStyle(PatrolRecordMainActivity.this, mTabHost);
                // Attached after the new TabsAdapter is built, so the activity's listener is the
                // one in place. It forwards to the field mTabsAdapter, which by now refers to the
                // new adapter.
                mTabHost.setOnTabChangedListener(mTabChangeListener);

                // arg1 is 0 from the xunluo button and 1 from the xunjian button.
                mCurTabId = msg.arg1;
                mTabHost.setCurrentTab(mCurTabId);
                updateTabTitle();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.patrol_record_main_activity);
        // initToolbarBack is called first, and only then is mHmctToolbar's custom view read and
        // replaced with the tab layout.
        initToolbarBack("");
        ViewGroup customToolbarView = mHmctToolbar.getCustomView();
        customToolbarView.removeAllViews();
        customToolbarView.addView(getLayoutInflater().inflate(R.layout.patrol_tab_layout, customToolbarView, false));
        mBackView = customToolbarView.findViewById(R.id.iv_back);
        mBackView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mRadioGroup = (RadioGroup)customToolbarView.findViewById(R.id.radio_group);
        mXunLuoButton = (RadioButton) mRadioGroup.findViewById(R.id.page_xunluo);
        mXunJianButton = (RadioButton) mRadioGroup.findViewById(R.id.page_xunjian);
        mXunLuoButton.setText(R.string.xunluo_record_title);
        mXunJianButton.setText(R.string.xunjian_record_title);

        // Must run after the radio buttons are found, because it sets their click listeners and
        // checked state.
        initDisplayView();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initDisplayView() {
        LinearLayout emptyScreenView = (LinearLayout) findViewById(R.id.empty_srceen);
        mTabHost = (TabHost) findViewById(R.id.tabhost);
        emptyScreenView.setVisibility(View.GONE);
        mTabHost.setVisibility(View.VISIBLE);
        // setup() is required before adding tabs to a TabHost obtained through findViewById.
        mTabHost.setup();

        mTabWidget = mTabHost.getTabWidget();
        if (mTabWidget.getTabCount() > 0) {
            mTabWidget.removeAllViews();
        }
        mViewPager = (ViewPager) findViewById(R.id.my_view_pager);
        mTabsAdapter = new TabsAdapter(getSupportFragmentManager(), mTabHost, mViewPager);

        mXunLuoFragment = new XunLuoRecordFragment();
        mTabsAdapter.addTab(mTabHost.newTabSpec("xunluoRecord")
                        .setIndicator(getString(R.string.xunluo_record_title)),
                mXunLuoFragment, null);
        mXunJianFragment = new XunJianRecordFragment();
        mTabsAdapter.addTab(mTabHost.newTabSpec("xunjianRecord")
                        .setIndicator(getString(R.string.xunjian_record_title)),
                mXunJianFragment, null);
        VisionUtils.setSegmentTabStyle(this, mTabHost);

        // Also kept in mTabChangeListener so the handler can re-attach it after rebuilding the
        // tabs.
        mTabHost.setOnTabChangedListener(mTabChangeListener = new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                Logger.d(TAG, "tabhost onTabChanged tabId = " + tabId);
                if (!TextUtils.isEmpty(tabId)) {
                    // Any non-empty tag other than "xunjianRecord" maps to 0. An empty tag leaves
                    // mCurTabId unchanged but is still forwarded to the adapter.
                    mCurTabId = tabId.equals("xunjianRecord") ? 1 : 0;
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
                Logger.d(TAG, "mXunJianButton onClick");
                Message msg = new Message();
                msg.what = MSG_UPDATE_TAB;
                msg.arg1 = 1;
                mHandler.dispatchMessage(msg);
            }
        });
        // On first display mCurTabId still holds its initial 0, so the xunluo tab opens.
        mTabHost.setCurrentTab(mCurTabId);
        Logger.d(TAG, "postDelayed mCurTabId = " + mCurTabId);
        updateTabTitle();
    }

    private void updateTabTitle() {
        Logger.d(TAG, "updateTabTitle mCurTabId = " + mCurTabId);
        // Any nonzero value checks the xunjian button.
        if (mCurTabId == 0) {
            mXunLuoButton.setChecked(true);
            mXunJianButton.setChecked(false);
        } else {
            mXunLuoButton.setChecked(false);
            mXunJianButton.setChecked(true);
        }
    }

}
