package com.bradalor.hmcttheme5;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

/**
 * On/off switch of the kit's rows and settings screens.
 */
public class HmctSwitch extends Switch {

    public HmctSwitch(Context context) {
        super(context);
    }

    public HmctSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
