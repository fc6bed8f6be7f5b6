package com.bradalor.hmcttheme5;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.tabs.TabLayout;

/**
 * Collapsing title area for HmctToolbar inside an AppBarLayout. In title mode a helper draws the
 * toolbar's title large at the bottom when expanded and moves and shrinks it into the toolbar as the
 * app bar collapses; in tab mode the tabs sit at its bottom edge.
 */
public class HmctCollapsingToolbarLayout extends CollapsingToolbarLayout {

    private HmctCollapsingViewHelper mViewHelper;
    private float mCollapsedFraction;

    private final AppBarLayout.OnOffsetChangedListener mOffsetListener = new AppBarLayout.OnOffsetChangedListener() {
        @Override
        public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
            int range = appBarLayout.getTotalScrollRange();
            mCollapsedFraction = range == 0 ? 0f : -verticalOffset / (float) range;
            if (mViewHelper != null) {
                mViewHelper.setExpansionFraction(mCollapsedFraction);
            }
        }
    };

    public HmctCollapsingToolbarLayout(Context context) {
        this(context, null);
    }

    public HmctCollapsingToolbarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The helpers draw the title; the material title would show twice.
        setTitleEnabled(false);
    }

    public void setTitleMode(TextView title) {
        clearViewHelper();
        mViewHelper = new HmctCollapsingTitleHelper(getContext(), this);
        mViewHelper.setTargetView(title);
        requestLayout();
    }

    public void setTabMode(TabLayout tabLayout) {
        clearViewHelper();
        if (tabLayout.getParent() == null) {
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
            addView(tabLayout, lp);
        }
        tabLayout.setVisibility(VISIBLE);
    }

    public void clearViewHelper() {
        if (mViewHelper != null) {
            mViewHelper.clear();
            mViewHelper = null;
        }
    }

    public void setAppBarExpanded(boolean expanded) {
        AppBarLayout appBar = getAppBar();
        if (appBar != null) {
            appBar.setExpanded(expanded);
        }
    }

    public void setAppBarScrollEnable(boolean enable) {
        if (getLayoutParams() instanceof AppBarLayout.LayoutParams) {
            AppBarLayout.LayoutParams lp = (AppBarLayout.LayoutParams) getLayoutParams();
            lp.setScrollFlags(enable ? AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL
                    | AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED : 0);
            setLayoutParams(lp);
        }
    }

    private AppBarLayout getAppBar() {
        ViewParent parent = getParent();
        return parent instanceof AppBarLayout ? (AppBarLayout) parent : null;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        AppBarLayout appBar = getAppBar();
        if (appBar != null) {
            appBar.addOnOffsetChangedListener(mOffsetListener);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        AppBarLayout appBar = getAppBar();
        if (appBar != null) {
            appBar.removeOnOffsetChangedListener(mOffsetListener);
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mViewHelper != null) {
            mViewHelper.onLayout();
            mViewHelper.setExpansionFraction(mCollapsedFraction);
        }
    }
}
