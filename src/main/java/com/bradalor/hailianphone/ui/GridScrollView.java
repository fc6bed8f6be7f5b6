package com.bradalor.hailianphone.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

/**
 * The page of the home-menu editor: it stops scrolling while one of its grids drags an item, so
 * that the grid keeps the touch.
 */
public class GridScrollView extends ScrollView {
    private boolean mScrollEnable = true;
    private View mGridView;

    public GridScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollEnable(boolean enable) {
        mScrollEnable = enable;
    }

    /** The grid that is dragging now, or null. */
    public void setGridView(View gridView) {
        mGridView = gridView;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!mScrollEnable || mGridView != null) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mScrollEnable) {
            return false;
        }
        return super.onTouchEvent(ev);
    }
}
