/*
 * Draws a collapsing-toolbar title by copying the text of a supplied TextView into a separate
 * marquee view, which this helper adds to the collapsing layout and moves and resizes itself.
 * setTargetView must run first: it attaches listeners that keep the copy's text in sync and reset
 * the collapsed bounds whenever the title's text or horizontal position changes. onLayout then
 * rebuilds any bounds that are null. The base class calls updateView on every fraction change to
 * apply the interpolated rectangle and text size.
 */
package com.bradalor.hmcttheme5;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

class HmctCollapsingTitleHelper extends HmctCollapsingViewHelper {

    /**
     * Marquee scrolling in a TextView only runs while the view counts as focused, so this subclass
     * claims focus permanently.
     */
    class MarqueeTextView extends TextView {
        public MarqueeTextView(Context context) {
            super(context);
        }

        public MarqueeTextView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        // Always report focus so the marquee keeps scrolling.
        @Override
        public boolean isFocused() {
            return true;
        }

        /**
         * Skipping the TextView handling of focus and window-focus changes leaves the marquee
         * state to isFocused alone.
         */
        @Override
        protected void onFocusChanged(boolean focused, int direction,
                android.graphics.Rect previouslyFocusedRect) {
        }

        @Override
        public void onWindowFocusChanged(boolean hasWindowFocus) {
        }
    }
    /**
     * The view that is actually drawn and animated; the real title view only supplies text and its
     * collapsed position.
     */
    private TextView mScapeGoatView;
    private TextView mTitleView;
    /**
     * Last width written into the copy's layout params; it starts at 0, so the first non-zero
     * width applies the params and the font weight.
     */
    private int mScapeWidth;
    private ColorStateList mTitleTextColor;
    /**
     * Both listeners are kept in fields so removeTitleListeners can detach them from the current
     * title before another is attached or on clear.
     */
    private View.OnLayoutChangeListener mTitleLayoutListener;
    private TextWatcher mTitleTextWatcher;

    public HmctCollapsingTitleHelper(Context context,
            HmctCollapsingToolbarLayout parent) {
        super(context, parent);
        mScapeGoatView = new MarqueeTextView(mContext);
        mCurrentBounds = new Rect();
    }

    @Override
    public void setTargetView(View view) {
        if (view != null && view instanceof TextView) {
            // Detaching first stops a previous title from still pushing text into the shared
            // marquee view.
            removeTitleListeners();
            mTitleView = (TextView)view;
            mScapeGoatView.setText(mTitleView.getText());
            // The colour starts from R.color.primary_black, not from the title's own colour;
            // setTitleTextColor replaces it later.
            mTitleTextColor = mContext.getColorStateList(R.color.primary_black);
            mScapeGoatView.setTextColor(mTitleTextColor);

            // The copy becomes a child of the collapsing layout with actionbar_size height, a
            // single line and a repeat limit of -1, so the marquee loops without end.
            mHmctCollapsingToolbarLayout.addView(mScapeGoatView);
            ViewGroup.LayoutParams lp = mScapeGoatView.getLayoutParams();
            lp.height = mContext.getResources().getDimensionPixelSize(R.dimen.actionbar_size);
            mScapeGoatView.setLayoutParams(lp);
            mScapeGoatView.setGravity(Gravity.CENTER_VERTICAL);
            mScapeGoatView.setSingleLine();
            mScapeGoatView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            mScapeGoatView.setMarqueeRepeatLimit(-1);

            mTitleView.addOnLayoutChangeListener(mTitleLayoutListener = new View.OnLayoutChangeListener() {

                @Override
                public void onLayoutChange(View v, int left, int top, int right,
                        int bottom, int oldLeft, int oldTop, int oldRight,
                        int oldBottom) {
                    // Only horizontal moves matter; nulling mCollapsedBounds makes the next
                    // onLayout rebuild them from the title's new left and right.
                    if (left != oldLeft || right != oldRight) {
                        mScapeGoatView.setText(mTitleView.getText());
                        mCollapsedBounds = null;
                    }
                }
            });
            mTitleView.addTextChangedListener(mTitleTextWatcher = new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                        int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before,
                        int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // New text can change the title's width, so the collapsed bounds are rebuilt
                    // as well.
                    mScapeGoatView.setText(s);
                    mCollapsedBounds = null;
                }
            });
        }
    }

    @Override
    public void onLayout() {

        // Collapsed bounds are the title's own rectangle shifted down by the layout height minus
        // VisionUtils.dp2px(mContext, 80); if that returns 240 and the height is 600, the offset
        // is 360, so a title spanning top 10 and bottom 70 maps to 370 and 430.
        if (mCollapsedBounds == null && mTitleView != null) {
            final int paddingBottom = VisionUtils.dp2px(mContext, 80);
            final int offset = mHmctCollapsingToolbarLayout.getHeight()
                    - paddingBottom;
            mCollapsedBounds = new Rect();
            mCollapsedBounds.set(mTitleView.getLeft(), mTitleView.getTop()
                    + offset, mTitleView.getRight(), mTitleView.getBottom()
                    + offset);
        }
        // Expanded bounds are built once: inset 24 from the left and from the layout's right edge,
        // starting 80 down, and reaching the layout's bottom.
        if (mExpandedBounds == null) {
            mExpandedBounds = new Rect();
            mExpandedBounds.left = VisionUtils.dp2px(mContext, 24);
            mExpandedBounds.top = VisionUtils.dp2px(mContext, 80);
            mExpandedBounds.right = mHmctCollapsingToolbarLayout.getRight()
                    - VisionUtils.dp2px(mContext, 24);
            mExpandedBounds.bottom = mHmctCollapsingToolbarLayout.getBottom();
        }
    }

    @Override
    public void updateView(float fraction) {
        // Applies the rectangle and the pixel text size that the base class has just interpolated
        // for this fraction.
        mScapeGoatView.layout(mCurrentBounds.left, mCurrentBounds.top,
                mCurrentBounds.right, mCurrentBounds.bottom);
        mScapeGoatView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                mCurrentTextSize);

        // Linear text is on only between the two end sizes, that is, while the size is still
        // animating.
        mScapeGoatView.getPaint().setLinearText(
                !isClose(mCurrentTextSize, TITLE_MAX_TEXT_SIZE)
                        && !isClose(mCurrentTextSize, TITLE_MIN_TEXT_SIZE));

        // Layout params and weight change only when the width changes; at fraction 0.97
        // TITLE_MAX_TEXT_WEIGHT applies, at 0.5 TITLE_MIN_TEXT_WEIGHT.
        int scapeWidth = mCurrentBounds.right - mCurrentBounds.left;
        if (scapeWidth != mScapeWidth) {
            mScapeWidth = scapeWidth;
            ViewGroup.LayoutParams lp = mScapeGoatView.getLayoutParams();
            lp.width = mScapeWidth;
            mScapeGoatView.setLayoutParams(lp);
            if (fraction >= 0.95) {
                Utils.setTextWeight(mScapeGoatView, TITLE_MAX_TEXT_WEIGHT);
            } else {
                Utils.setTextWeight(mScapeGoatView, TITLE_MIN_TEXT_WEIGHT);
            }
        }
    }

    @Override
    public void clear() {
        // Removes the marquee copy from its parent and drops the listeners; a later setTargetView
        // adds the copy back and reattaches them.
        if (mScapeGoatView != null && mScapeGoatView.getParent() != null) {
            ((ViewGroup)(mScapeGoatView.getParent())).removeView(mScapeGoatView);
        }
        removeTitleListeners();
        mCollapsedBounds = null;
    }

    /**
     * The listener fields are cleared even when no title was set, so the next setTargetView stores
     * fresh ones.
     */
    private void removeTitleListeners() {
        if (mTitleView != null) {
            mTitleView.removeOnLayoutChangeListener(mTitleLayoutListener);
            mTitleView.removeTextChangedListener(mTitleTextWatcher);
        }
        mTitleLayoutListener = null;
        mTitleTextWatcher = null;
    }

    /**
     * The colour is kept in mTitleTextColor and applied directly to the marquee copy.
     */
    void setTitleTextColor(ColorStateList color) {
        if (mScapeGoatView != null) {
            mTitleTextColor = color;
            mScapeGoatView.setTextColor(mTitleTextColor);
        }
    }
}
