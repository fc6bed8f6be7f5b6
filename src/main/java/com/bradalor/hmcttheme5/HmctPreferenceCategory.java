/*
 * A PreferenceCategory subclass that adds no behaviour. Each of its three constructors passes its
 * arguments unchanged to the matching parent constructor, so it can be built in code or inflated
 * from XML.
 */
package com.bradalor.hmcttheme5;

import android.content.Context;
import android.util.AttributeSet;

import com.bradalor.hmcttheme5.preference.PreferenceCategory;

/**
 * Hmct Theme preference category.
 * @hide
 */
public class HmctPreferenceCategory extends PreferenceCategory {
    public HmctPreferenceCategory( Context context ) {
        super(context);
    }

    public HmctPreferenceCategory( Context context, AttributeSet attrs ) {
        super(context, attrs);
    }

    public HmctPreferenceCategory( Context context, AttributeSet attrs, int defStyle ) {
        super(context, attrs, defStyle);
    }
}
