package com.bradalor.hailianphone.im;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A received chat row (layout im_chat_bg_from).
 */
public class ChatItemFrom extends ChatItemView {

    public ChatItemFrom(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
