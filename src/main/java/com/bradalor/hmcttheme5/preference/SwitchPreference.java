package com.bradalor.hmcttheme5.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.bradalor.hmcttheme5.HmctListItem;

/**
 * An on/off row. A tap offers the flipped value to the change listener and stores it when
 * accepted.
 */
public class SwitchPreference extends Preference {

    private boolean mChecked;

    public SwitchPreference(Context context) {
        this(context, null);
    }

    public SwitchPreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwitchPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Object defaultValue = getDefaultValue();
        mChecked = getPersistedBoolean(defaultValue != null && (Boolean) defaultValue);
    }

    @Override
    Object onGetDefaultValue(TypedArray a, int index) {
        return a.getBoolean(index, false);
    }

    public boolean isChecked() {
        return mChecked;
    }

    public void setChecked(boolean checked) {
        mChecked = checked;
        persistBoolean(checked);
        notifyChanged();
    }

    @Override
    protected void onClick() {
        boolean newValue = !isChecked();
        if (callChangeListener(newValue)) {
            setChecked(newValue);
        }
    }

    @Override
    void onBindView(HmctListItem item) {
        // The row takes the tap (onClick above), so the switch only shows the state.
        item.setSwitchStyle(false);
        item.mSwitch.setChecked(mChecked);
        item.mSwitch.setClickable(false);
        item.mSwitch.setFocusable(false);
    }
}
