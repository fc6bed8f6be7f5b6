package com.bradalor.hmcttheme5;

import android.content.Context;
import android.util.AttributeSet;

import com.bradalor.hmcttheme5.preference.DialogPreference;

/**
 * create Dialog preference with hmct own UI style
 * deprecated please use
 * {@link com.bradalor.hmcttheme5.preference.DialogPreference} instead
 */
@Deprecated
public class HmctDialogPreference extends DialogPreference {

    /**
     * Construct new {@code HmctDialogPreference} object with given {@code Context} object and
     * {@code AttributeSet} object.
     *
     * @param context A {@code Context} object.
     * @param attrs   A {@code AttributeSet} object.
     */
    public HmctDialogPreference(Context context, AttributeSet attrs) {
        // All behaviour comes from com.bradalor.hmcttheme5.preference.DialogPreference; this
        // constructor only forwards the XML attributes.
        super(context, attrs);
    }
}
