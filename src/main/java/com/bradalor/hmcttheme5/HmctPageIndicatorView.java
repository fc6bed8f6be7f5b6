/*
 * Draws a row of filled dots, one per page, centered in the view, with the active page's dot in
 * its own color and radius. setPagesNum requests a new layout because the wrap-content width
 * depends on the page count, while color and page changes only redraw.
 */
package com.bradalor.hmcttheme5;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** @hide */

public class HmctPageIndicatorView extends View {

    private Paint mCirclePaint;
    private float mActiveDotRadius;
    private float mNormalDotRadius;
    private float mCircleGap;
    private int mNumPages = 0;
    private int mActivePage = 0;
    private int mActiveColor;
    private int mNormalColor;

    public HmctPageIndicatorView(Context context) {
        this(context, null);
    }

    public HmctPageIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mCirclePaint.setStyle(Paint.Style.FILL);
        mActiveDotRadius = getResources().getDimension(R.dimen.pageindicator_circle_active_radius);
        mNormalDotRadius = getResources().getDimension(R.dimen.pageindicator_circle_normal_radius);
        mCircleGap = getResources().getDimension(R.dimen.pageindicator_circle_gap);
        // The active color defaults to the dark primary color returned by VisionUtils for this
        // context.
        mActiveColor = VisionUtils.getPrimaryColorDark(context);
        mNormalColor = getResources().getColor(R.color.pageindicator_normal_color);
    }

    public void setActivePage(int page) {
        if (mActivePage != page) {
            // Clamping runs only when the page changes. Example: with 4 pages, 7 becomes 3 and -2
            // becomes 0; with 0 pages the result is -1, so no dot is highlighted.
            if (page < 0) {
                page = 0;
            }
            if (page >= mNumPages) {
                page = mNumPages-1;
            }

            mActivePage = page;
        }
        invalidate();
    }

    public void setPagesNum(int pages) {
        mNumPages = pages;
        requestLayout();
    }

    public void setActiveColor(int color) {
        mActiveColor = color;
        invalidate();
    }

    public void setNormalColor(int color) {
        mNormalColor = color;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width,height;
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY) {
            width = MeasureSpec.getSize(widthMeasureSpec);
        } else {
            // Unless the size is exact, the width is the span between the first and last centers
            // plus one dot diameter at each end, e.g. radius 3, gap 10 and 4 pages give 12 + 30 =
            // 42 px.
            width = (int)(4 * mNormalDotRadius + ((mNumPages-1) * mCircleGap));
        }
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            height = MeasureSpec.getSize(heightMeasureSpec);
        } else {
            height = (int)(4 * mNormalDotRadius);
        }
        setMeasuredDimension(width,height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Starts at the first center so the row of dots sits centered: width 100, 3 pages and gap
        // 20 give centers at 30, 50 and 70.
        float x = (getWidth()-( (mNumPages-1) * mCircleGap) )/2.0f;
        float y = getHeight()/2.0f;

        mCirclePaint.setColor(mNormalColor);

        for (int i = 0; i < mNumPages; i++) {
            if(mActivePage == i){
                mCirclePaint.setColor(mActiveColor);
                canvas.drawCircle(x, y, mActiveDotRadius, mCirclePaint);
                // Restores the normal color so that later dots are not drawn in the active color.
                mCirclePaint.setColor(mNormalColor);
            }
            else{
                canvas.drawCircle(x, y, mNormalDotRadius, mCirclePaint);
            }
            x = x + mCircleGap;
        }
    }
}
