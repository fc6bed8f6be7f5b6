/*
 * Wraps a list-row LinearLayout whose child views are found by id after inflation and exposed as
 * public fields and getters. setGoStyle and setSwitchStyle inflate optional ViewStubs and bind the
 * views they add. setEnabled passes the enabled state to every bound child, and onMeasure picks a
 * one-line or two-line minimum height from the summary text.
 */
package com.bradalor.hmcttheme5;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class HmctListItem extends LinearLayout {

    /**
     * These fields are null until onFinishInflate or a style call finds matching views; later
     * lookups can replace them.
     */
    public TextView mTitleView;
    public TextView mSummaryView;
    public TextView mRightText;
    public ImageView mIconView;
    public ImageView mRightIcon;
    public HmctSwitch mSwitch;
    /**
     * This is looked up again on each setTouchDividerVisible call.
     */
    private View mTouchDivider;

    public HmctListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextView getTitleView() {
        return mTitleView;
    }

    public TextView getSummaryView() {
        return mSummaryView;
    }

    public ImageView getLeftIconView() {
        return mIconView;
    }

    public ImageView getRightIconView() {
        return mRightIcon;
    }

    public TextView getRightTextView() {
        return mRightText;
    }

    public HmctSwitch getSwitchView() {
        return mSwitch;
    }

    public void setGoStyle() {
        // A ViewStub replaces itself when inflated, so a second call finds no stub and only
        // rebinds the views.
        ViewStub vs = (ViewStub) findViewById(R.id.hmct_gogogo);
        if (vs != null) {
            vs.inflate();
        }
        mRightText = (TextView) findViewById(android.R.id.text1);

        mRightIcon = (ImageView) findViewById(android.R.id.extractArea);
    }

    /**
     * With linkageWithBar, a click on the whole row flips the switch; this replaces any click
     * listener already set on the row.
     */
    public void setSwitchStyle(boolean linkageWithBar) {
        ViewStub vs = (ViewStub) findViewById(R.id.hmct_switch);
        if (vs != null) {
            vs.inflate();
        }
        // This binds android.R.id.switch_widget, while onFinishInflate binds R.id.switchWidget.
        mSwitch = (HmctSwitch) findViewById(android.R.id.switch_widget);
        if (mSwitch != null && linkageWithBar) {
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mSwitch.setChecked(!mSwitch.isChecked());
                }
            });
        }
    }

    public void setSwitchStyle() {
        setSwitchStyle(true);
    }

    public void setTouchDividerVisible(boolean visible) {
        mTouchDivider = findViewById(R.id.touch_divider);
        // The layout must contain a touch_divider view for this to work.
        mTouchDivider.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Children found by id get the same enabled state, so their disabled drawables and colours
     * follow the row.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (mTitleView != null) {
            mTitleView.setEnabled(enabled);
        }
        if (mSummaryView != null) {
            mSummaryView.setEnabled(enabled);
        }
        if (mRightText != null) {
            mRightText.setEnabled(enabled);
        }
        if (mRightIcon != null) {
            mRightIcon.setEnabled(enabled);
        }
        if (mSwitch != null) {
            mSwitch.setEnabled(enabled);
        }
        if (mIconView != null) {
            mIconView.setEnabled(enabled);
        }
    }

    /**
     * @see android.view.View#onFinishInflate()
     */
    @Override
    protected void onFinishInflate() {
        // super runs first so the children exist before they are looked up.
        super.onFinishInflate();

        mTitleView = (TextView) findViewById(android.R.id.title);
        mSummaryView = (TextView) findViewById(android.R.id.summary);
        mIconView = (ImageView) findViewById(android.R.id.icon);
        mRightIcon = (ImageView) findViewById(android.R.id.extractArea);
        mRightText = (TextView) findViewById(android.R.id.text1);

        mSwitch = (HmctSwitch) findViewById(R.id.switchWidget);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The summary view must exist; empty summary text gives the single-line minimum height,
        // any text gives the double-line one, both set before measuring.
        if (TextUtils.isEmpty(mSummaryView.getText())) {
            setMinimumHeight(getContext().getResources()
                    .getDimensionPixelSize(R.dimen.vc_list_item_single_line_height));
        } else {
            setMinimumHeight(getContext().getResources().getDimensionPixelSize(
                    R.dimen.vc_list_item_double_line_height));
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

}
