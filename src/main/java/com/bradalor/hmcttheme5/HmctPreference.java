/*
 * A Preference subclass that adds nothing beyond a two-argument constructor passed straight to its
 * parent.
 */
package com.bradalor.hmcttheme5;

import android.content.Context;
import android.util.AttributeSet;

import com.bradalor.hmcttheme5.preference.Preference;

/**
 * Hmct Theme Preference.
 * @hide
 */
public class HmctPreference extends Preference{
    public HmctPreference( Context context, AttributeSet attrs ) {
        super(context, attrs);
    }
}
