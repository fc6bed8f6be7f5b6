/*
 * Hosts two swipeable tabs, an online-user list and a per-company camera list, in a ViewPager
 * linked to a TabLayout styled by HmctToolbar. onCreate finds the views, registers the activity as
 * page listener and calls initData, which builds the fragments and titles and hands them to the
 * pager and toolbar. The page callbacks are empty.
 */
package com.bradalor.hailianphone.video;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.bradalor.hailianphone.R;
import com.bradalor.hmcttheme5.HmctToolbar;
import com.bradalor.hmcttheme5.VisionUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class VideoMonitorTabActivity extends AppCompatActivity implements
        ViewPager.OnPageChangeListener {

    public static final String TAG = "VideoMonitorActivity";
    private TabLayout mTabLayout;
    Context mContext;
    private TabsAdapter mTabsAdapter;
    private ViewPager mViewPager;
    private List<String> mListTitle = new ArrayList<>();
    private ImageView mMore;
    private Toolbar toolbar;
    private HmctToolbar mHmctToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The theme is applied before super.onCreate so the inflated layout uses it.
        VisionUtils.initVisionTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_monitor_activity_toolbar);
        mContext = this;
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        mTabLayout = (TabLayout) findViewById(R.id.tab_layout);
        mViewPager = (ViewPager) findViewById(R.id.desk_clock_pager);
        // Removing before adding keeps the activity registered as page listener exactly once.
        mViewPager.removeOnPageChangeListener(this);
        mViewPager.addOnPageChangeListener(this);

        mHmctToolbar = new HmctToolbar(this, toolbar);
        initData();
        Drawable background = getDrawable(R.drawable.actionbar_background_vision);
        VisionUtils.setStatusBarColor(this, background);
    }
    protected void initData() {
        // The fragment list and the title list are built in the same order, so the first title
        // belongs to the first fragment.
        mTabsAdapter = new TabsAdapter(getSupportFragmentManager());

        List<Fragment> listFragement = new ArrayList<>();

        listFragement.add(new OnlineUserFragment());
        listFragement.add(new CameraByCompanyFragment());
        // add title
        mListTitle.add(getString(R.string.video_monitor_activity_tab_user));
        mListTitle.add(getString(R.string.video_monitor_activity_tab_camera));
        // Must run before setAdapter, because getCount dereferences the list as soon as the pager
        // queries it.
        mTabsAdapter.setListFragment(listFragement);
        mViewPager.setAdapter(mTabsAdapter);
        // TabsAdapter does not override getPageTitle, so the tabs created here carry no adapter
        // titles; mListTitle is handed to the toolbar below instead.
        mTabLayout.setupWithViewPager(mViewPager);
        mHmctToolbar.setTabMode(this,
                getDrawable(R.drawable.actionbar_background_vision), mTabLayout);
        mHmctToolbar.setTabLayoutStyle(mListTitle);
    }
    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    private class TabsAdapter extends FragmentPagerAdapter {

        private static final String KEY_TAB_POSITION = "tab_position";
        ViewPager pager;
        HashSet<String> mFragmentTags = new HashSet<>();
        private List<Fragment> mListFragment;

        public TabsAdapter(FragmentManager fm) {
            super(fm);
        }

        public void setListFragment(List<Fragment> listFragment) {
            this.mListFragment = listFragment;
        }

        /**
         * Returns the pre-built instance for that page rather than creating a new fragment.
         */
        @Override
        public Fragment getItem(int i) {
            return mListFragment.get(i);
        }

        @Override
        public int getCount() {
            return mListFragment.size();
        }

        /**
         * Records the fragment's tag; the set ignores duplicates, so the contains check only skips
         * a redundant add.
         */
        public void registerPageChangedListener(Fragment frag) {
            String tag = frag.getTag();
            if (!mFragmentTags.contains(tag)) {
                mFragmentTags.add(frag.getTag());
            }
        }

        /**
         * Removing a tag that was never recorded has no effect.
         */
        public void unregisterPageChangedListener(Fragment frag) {
            mFragmentTags.remove(frag.getTag());
        }
    }
}
