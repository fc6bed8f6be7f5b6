/*
 * Deprecated Preference subclass whose only constructor passes context and attributes to the
 * superclass unchanged.
 */
package com.bradalor.hmcttheme5;

import android.content.Context;
import android.util.AttributeSet;

import com.bradalor.hmcttheme5.preference.Preference;

@Deprecated
public class HmctVolumePreference extends Preference {

    public HmctVolumePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
