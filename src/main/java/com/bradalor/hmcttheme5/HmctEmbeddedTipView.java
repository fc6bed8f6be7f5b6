/*
 * Builds a RelativeLayout card from view_hmct_embedded_tip, filling its title, message and up to
 * three option labels from XML attributes. Every constructor chains to the four-argument one,
 * which inflates the layout before reading the attributes. Getters hand out the inner TextViews so
 * callers can change text or attach click handling.
 */
package com.bradalor.hmcttheme5;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class HmctEmbeddedTipView extends RelativeLayout {
    private View mView;
    private TextView mTitle;
    private TextView mMessage;
    private TextView mPositiveOption;
    private TextView mNegativeOption;
    private TextView mNeutralOption;

    public HmctEmbeddedTipView(Context context) {
        this(context, null);
    }

    public HmctEmbeddedTipView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HmctEmbeddedTipView(Context context, AttributeSet attrs,
            int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * init must run before the attributes are read, because it fills the fields that the attribute
     * code writes into.
     */
    public HmctEmbeddedTipView(Context context, AttributeSet attrs,
            int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
        final TypedArray a = getContext().obtainStyledAttributes(attrs,
                R.styleable.HmctEmbeddedTipView);
        String text = a.getString(R.styleable.HmctEmbeddedTipView_hetv_title);
        // An empty or missing title or message leaves whatever text the layout already defines.
        if (!TextUtils.isEmpty(text)) {
            mTitle.setText(text);
        }

        text = a.getString(R.styleable.HmctEmbeddedTipView_hetv_message);
        if (!TextUtils.isEmpty(text)) {
            mMessage.setText(text);
        }

        // Each option shows only when its attribute has text; otherwise it is GONE, so it takes no
        // space in the card.
        text = a.getString(R.styleable.HmctEmbeddedTipView_hetv_positive_option);
        if (!TextUtils.isEmpty(text)) {
            mPositiveOption.setVisibility(VISIBLE);
            mPositiveOption.setText(text);
        } else {
            mPositiveOption.setVisibility(GONE);
        }

        text = a.getString(R.styleable.HmctEmbeddedTipView_hetv_neutral_option);
        if (!TextUtils.isEmpty(text)) {
            mNeutralOption.setVisibility(VISIBLE);
            mNeutralOption.setText(text);
        } else {
            mNeutralOption.setVisibility(GONE);
        }

        text = a.getString(R.styleable.HmctEmbeddedTipView_hetv_negative_option);
        if (!TextUtils.isEmpty(text)) {
            mNegativeOption.setVisibility(VISIBLE);
            mNegativeOption.setText(text);
        } else {
            mNegativeOption.setVisibility(GONE);
        }
        // The TypedArray is recycled once all five strings have been read.
        a.recycle();
    }

    private void init() {
        // Inflating with this as root attaches the layout directly to this view, so the returned
        // view is this same container.
        mView = inflate(getContext(), R.layout.view_hmct_embedded_tip, this);
        mTitle = (TextView) mView.findViewById(R.id.title);
        mMessage = (TextView) mView.findViewById(R.id.message);
        mPositiveOption = (TextView) findViewById(R.id.positive_option);
        mNeutralOption = (TextView) findViewById(R.id.neutral_option);
        mNegativeOption = (TextView) findViewById(R.id.negative_option);
    }

    /**
     * These getters return the inflated children themselves, so changes made through them show up
     * in the card directly.
     */
    public TextView getTitle() {
        return mTitle;
    }

    public TextView getMessage() {
        return mMessage;
    }

    public TextView getPositiveOption() {
        return mPositiveOption;
    }

    public TextView getNegativeOption() {
        return mNegativeOption;
    }

    public TextView getNeutralOption() {
        return mNeutralOption;
    }
}
