package com.bradalor.hailianphone.business.message;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A message-list row layout; VoipMessageFragment keeps the rows it has open in a set.
 */
public class SwipeListLayout extends FrameLayout {

    public SwipeListLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
