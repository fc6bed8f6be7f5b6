package com.bradalor.hailianphone.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;

/** The bar at the bottom of a screen with its one action button. */
public class BottomButtonLayout extends LinearLayout {
    private final Button mButton;

    public BottomButtonLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        mButton = new Button(context);
        addView(mButton, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setButtonText(int resId) {
        mButton.setText(resId);
    }

    public void setOnClickButtonListener(OnClickListener listener) {
        mButton.setOnClickListener(listener);
    }
}
