package com.bradalor.hmcttheme5;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Spinning indicator of the spinner style progress dialog.
 */
public class HmctLoadingView extends ProgressBar {

    public HmctLoadingView(Context context) {
        super(context);
    }

    public HmctLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
