package com.bradalor.hmcttheme5;

import android.content.Context;
import android.util.AttributeSet;

import com.bradalor.hmcttheme5.preference.EditTextPreference;

/**
 * A subclass of {@code com.bradalor.hmcttheme5.preference.EditTextPreference}.
 */
public class HmctEditTextPreference extends EditTextPreference {

    /**
     * Construct new {@code HmctEditTextPreference} object with given {@code Context} object and
     * {@code AttributeSet} object.
     *
     * @param context A {@code Context} object.
     * @param attrs   A {@code AttributeSet} object.
     */
    public HmctEditTextPreference(Context context, AttributeSet attrs) {
        // Adds no behaviour; the context and XML attributes are passed straight to the parent
        // EditTextPreference.
        super(context, attrs);
    }

}
