package com.bradalor.hmcttheme5;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

/**
 * NumberPicker whose change listener receives the HmctNumberPicker itself.
 */
public class HmctNumberPicker extends NumberPicker {

    public interface OnValueChangeListener {
        void onValueChange(HmctNumberPicker picker, int oldVal, int newVal);
    }

    public HmctNumberPicker(Context context) {
        super(context);
    }

    public HmctNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnValueChangedListener(final OnValueChangeListener listener) {
        if (listener == null) {
            super.setOnValueChangedListener(null);
            return;
        }
        super.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                listener.onValueChange(HmctNumberPicker.this, oldVal, newVal);
            }
        });
    }
}
