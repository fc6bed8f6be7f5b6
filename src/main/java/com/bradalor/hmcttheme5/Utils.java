package com.bradalor.hmcttheme5;

import android.graphics.Typeface;
import android.os.Build;
import android.widget.TextView;

class Utils {

    /**
     * Sets the font weight (100 to 900, 400 normal, 700 bold) of the view's current typeface.
     * Before Android 9 only normal and bold exist, so 600 and above become bold.
     */
    static void setTextWeight(TextView textView, int weight) {
        Typeface base = textView.getTypeface();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            textView.setTypeface(Typeface.create(base, weight, false));
        } else {
            textView.setTypeface(Typeface.create(base, weight >= 600 ? Typeface.BOLD : Typeface.NORMAL));
        }
    }
}
