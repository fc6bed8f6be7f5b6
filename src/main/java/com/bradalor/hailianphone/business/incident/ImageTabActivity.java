/*
 * Shows a set of images and videos as swipeable, titled tabs. onCreate sets up the layout first.
 * initContent then turns the comma-separated "image_list" and "video_list" intent extras into
 * TabContentBean entries, wraps each entry in a TabContentFragment and attaches a pager adapter.
 * initTab binds the tab strip to that pager. The bean list and the fragment list are filled in the
 * same order and read by position, so index i of one always matches index i of the other.
 */
package com.bradalor.hailianphone.business.incident;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.bradalor.hailianphone.R;
import com.bradalor.hailianphone.util.Logger;
import com.bradalor.hailianphone.util.StatusBarUtils;
import com.bradalor.hailianphone.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class ImageTabActivity extends FragmentActivity {
    private final String TAG = "ImageTabActivity";

    private TabLayout mTabTl;
    private ViewPager mContentVp;

    private List<Fragment> tabFragments;
    private ContentPagerAdapter contentAdapter;
    /**
     * Images come before videos here. ContentPagerAdapter reads titles from this list and
     * fragments from tabFragments at the same position.
     */
    private List<TabContentBean> tabContentList;//fragments数据

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.setRequestedOrientation(this);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        StatusBarUtils.setWindowStatusBarColor(this, R.color.actionbar_background_color);
        setContentView(R.layout.incident_activity_image_tab);
        Logger.i(TAG, "ImageTabActivity onCreate");
        mTabTl = (TabLayout) findViewById(R.id.tl_tab);
        mContentVp = (ViewPager) findViewById(R.id.vp_content);
        ImageView backIv = (ImageView) findViewById(R.id.back_menu);
        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Content must be set up first so the pager already has its adapter when initTab links the
        // tab strip to it.
        initContent();
        initTab();
    }

    private void initTab() {
        // There is one tab per attachment and no upper bound on the count, so the strip scrolls
        // instead of squeezing the tabs.
        mTabTl.setTabMode(TabLayout.MODE_SCROLLABLE);
        mTabTl.setTabTextColors(ContextCompat.getColor(this,R.color.gray),ContextCompat.getColor(this,R.color.white));
        mTabTl.setSelectedTabIndicatorColor(ContextCompat.getColor(this,R.color.white));
        ViewCompat.setElevation(mTabTl,10);
        mTabTl.setupWithViewPager(mContentVp);
    }

    private void initContent() {
        tabContentList = new ArrayList<>();
        String imageList = getIntent().getStringExtra("image_list");
        String videoList = getIntent().getStringExtra("video_list");

        addContentBean(imageList, "image");
        addContentBean(videoList, "video");

        Logger.i(TAG, "ImageTabActivity initContent tabContentList:" + imageList);
        tabFragments = new ArrayList<>();
        for (TabContentBean i : tabContentList) {
            tabFragments.add(TabContentFragment.newInstance(i));
        }
        contentAdapter = new ContentPagerAdapter(getSupportFragmentManager());
        mContentVp.setAdapter(contentAdapter);
        // This is the index of the tab to open first, defaulting to 0. It indexes the combined
        // list, so the number of images shifts where the videos start.
        int current = getIntent().getIntExtra("current_item",0);
        mContentVp.setCurrentItem(current);
    }

    /**
     * Appends one bean per non-empty path, and any type other than "image" gets the video label.
     * Each title uses the path's index in the split array plus one. So "a,,b" yields titles
     * numbered 1 and 3: the empty middle entry is skipped but still counted.
     */
    private void addContentBean(String pathList, String type) {

        String type_cn;
        if ("image".equals(type)) {
            type_cn = "图片";
        } else {
            type_cn = "视频";
        }

        // A null or empty extra adds nothing, so that media type gets no tabs.
        if (!TextUtils.isEmpty(pathList)) {
            String[] paths = pathList.split(",");
            if (paths.length > 0) {
                for (int i = 0; i < paths.length; i++) {
                    String path = paths[i];

                    if (!TextUtils.isEmpty(path)) {
                        TabContentBean bean = new TabContentBean();
                        bean.setPath(path);
                        bean.setType(type);
                        bean.setTitle(type_cn + (i + 1));
                        tabContentList.add(bean);
                    }
                }
            }
        }
    }

    /**
     * Serves the prebuilt fragments by position instead of creating them on demand. The page count
     * comes from tabFragments.
     */
    class ContentPagerAdapter extends FragmentPagerAdapter {


        public ContentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return tabFragments.get(position);
        }

        @Override
        public int getCount() {
            return tabFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabContentList.get(position).getTitle();
        }
    }


}
