package com.bradalor.hailianphone.im;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The picture of an image or video message inside a chat bubble.
 */
public class BubbleImageView extends ImageView {

    public BubbleImageView(Context context) {
        super(context);
    }

    public BubbleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
