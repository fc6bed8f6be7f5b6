/*
 * Base for helpers that animate a view between an expanded and a collapsed rectangle inside an
 * HmctCollapsingToolbarLayout. setExpansionFraction clamps the fraction to 0..1, then interpolates
 * the bounds and the text size, and hands them to the subclass through updateView. Subclasses fill
 * mExpandedBounds and mCollapsedBounds in onLayout; until both exist, the bounds keep their
 * previous value.
 */
package com.bradalor.hmcttheme5;

import android.content.Context;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;

import androidx.core.math.MathUtils;
import androidx.core.view.ViewCompat;

abstract class HmctCollapsingViewHelper {

    /**
     * Always within 0..1 because setExpansionFraction clamps it.
     */
    private float mExpandedFraction;

    protected Rect mCurrentBounds;
    protected Rect mExpandedBounds;
    protected float mCurrentTextSize;
    protected Rect mCollapsedBounds;

    protected Context mContext;
    protected HmctCollapsingToolbarLayout mHmctCollapsingToolbarLayout;

    /**
     * These are static, so each new helper overwrites them for every instance from its own
     * Context's resources.
     */
    protected static float TITLE_MAX_TEXT_SIZE;
    protected static float TITLE_MIN_TEXT_SIZE;

    protected static int TITLE_MAX_TEXT_WEIGHT;
    protected static int TITLE_MIN_TEXT_WEIGHT;

    public HmctCollapsingViewHelper(Context context,
            HmctCollapsingToolbarLayout parent) {
        mContext = context;
        mHmctCollapsingToolbarLayout = parent;
        mCurrentBounds = new Rect();
        TITLE_MAX_TEXT_SIZE = mContext.getResources().getDimensionPixelSize(
                R.dimen.actionbar_text_max_size);
        TITLE_MIN_TEXT_SIZE = mContext.getResources().getDimensionPixelSize(
                R.dimen.actionbar_text_min_size);
        TITLE_MAX_TEXT_WEIGHT = mContext.getResources().getInteger(
                R.integer.font_weight_medium);
        // The light weight is fixed at 200, while the heavy weight comes from the
        // font_weight_medium resource.
        TITLE_MIN_TEXT_WEIGHT = 200;
    }

    /**
     * mExpandedBounds must already exist, which in practice means onLayout has run; equal values
     * skip the set call.
     */
    public void setExpandedBounds(int left, int top, int right, int bottom) {
        if (!rectEquals(mExpandedBounds, left, top, right, bottom)) {
            mExpandedBounds.set(left, top, right, bottom);
        }
    }

    private boolean calculateIsRtl() {
        return ViewCompat.getLayoutDirection(mHmctCollapsingToolbarLayout) == ViewCompat.LAYOUT_DIRECTION_RTL;
    }

    /**
     * Entry point per frame: 0 gives the expanded rectangle and maximum text size, 1 gives the
     * collapsed rectangle and minimum size.
     */
    public void setExpansionFraction(float fraction) {
        mExpandedFraction = MathUtils.clamp(fraction, 0f, 1f);
        calculateCurrentOffsets();
    }

    private void calculateCurrentOffsets() {
        final float fraction = mExpandedFraction;
        calculateOffsets(fraction);
    }

    private void calculateOffsets(float fraction) {
        interpolateBounds(fraction);
        interpolatedTextSize(fraction);
        updateView(fraction);
    }

    /**
     * A new Rect is built on each call; if either end is null a warning is logged and the previous
     * mCurrentBounds stay in place.
     */
    private void interpolateBounds(float fraction) {
        if (mExpandedBounds != null && mCollapsedBounds != null) {
            mCurrentBounds = new Rect();
            mCurrentBounds.left = (int) lerp(mExpandedBounds.left,
                    mCollapsedBounds.left, fraction);
            mCurrentBounds.top = (int) lerp(mExpandedBounds.top,
                    mCollapsedBounds.top, fraction);
            mCurrentBounds.right = (int) lerp(mExpandedBounds.right,
                    mCollapsedBounds.right, fraction);
            mCurrentBounds.bottom = (int) lerp(mExpandedBounds.bottom,
                    mCollapsedBounds.bottom, fraction);
        } else {
            Log.w("hmctwidget", "interpolateBounds mExpandedBounds or mCollapsedBounds null");
        }
    }

    private void interpolatedTextSize(float fraction) {
        // With a max of 60 and a min of 40 px, fraction 0.25 gives 55 px.
        mCurrentTextSize = lerp(TITLE_MAX_TEXT_SIZE, TITLE_MIN_TEXT_SIZE,
                fraction);
    }

    public abstract void onLayout();
    public abstract void setTargetView(View view);
    public abstract void updateView(float fraction);
    public abstract void clear();

    /**
     * For example, lerp(100, 40, 0.25) = 100 + 0.25 × (−60) = 85.
     */
    private static float lerp(float startValue, float endValue, float fraction) {
        return startValue + (fraction * (endValue - startValue));
    }

    private static boolean rectEquals(Rect r, int left, int top, int right,
            int bottom) {
        return !(r.left != left || r.top != top || r.right != right || r.bottom != bottom);
    }

    /**
     * The 0.001 tolerance catches float sizes that land on an end value after interpolation.
     */
    protected static boolean isClose(float value, float targetValue) {
        return Math.abs(value - targetValue) < 0.001f;
    }
}
