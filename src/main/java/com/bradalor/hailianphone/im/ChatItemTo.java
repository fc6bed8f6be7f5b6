package com.bradalor.hailianphone.im;

import android.content.Context;
import android.util.AttributeSet;

/**
 * An own chat row (layout im_chat_bg_to).
 */
public class ChatItemTo extends ChatItemView {

    public ChatItemTo(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
