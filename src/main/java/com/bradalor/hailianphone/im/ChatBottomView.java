package com.bradalor.hailianphone.im;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The panel under the input box with one button per media source: 1 camera, 2 gallery. A tap
 * hands the button's code to the listener.
 */
public class ChatBottomView extends LinearLayout {

    public interface OnHeadIconClickListener {
        void onClick(int from);
    }

    private OnHeadIconClickListener onHeadIconClickListener;

    public ChatBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        showBottomView(new int[]{2, 1});
    }

    public void setOnHeadIconClickListener(OnHeadIconClickListener listener) {
        this.onHeadIconClickListener = listener;
    }

    /** Shows the buttons of the given codes, in that order. */
    public void showBottomView(int[] froms) {
        removeAllViews();
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        for (final int from : froms) {
            TextView button = new TextView(getContext());
            button.setText(from == 1 ? "拍摄" : "相册");
            button.setGravity(Gravity.CENTER);
            button.setPadding(padding, padding, padding, padding);
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onHeadIconClickListener != null) {
                        onHeadIconClickListener.onClick(from);
                    }
                }
            });
            addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }
}
