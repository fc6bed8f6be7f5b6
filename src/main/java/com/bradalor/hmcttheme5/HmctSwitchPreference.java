/*
 * Adds nothing to the library's SwitchPreference: each of the three constructors passes its
 * arguments straight to the matching superclass constructor.
 */
package com.bradalor.hmcttheme5;

import android.content.Context;
import android.util.AttributeSet;

import com.bradalor.hmcttheme5.preference.SwitchPreference;

public class HmctSwitchPreference extends SwitchPreference {

    public HmctSwitchPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public HmctSwitchPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HmctSwitchPreference(Context context) {
        super(context);
    }
}
