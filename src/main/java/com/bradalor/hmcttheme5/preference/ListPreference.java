package com.bradalor.hmcttheme5.preference;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.bradalor.hmcttheme5.HmctAlertDialog;

/**
 * A row that picks one of android:entries; the matching android:entryValues string is the stored
 * value. The dialog lists the entries with the current one checked; a pick is offered to the change
 * listener and stored when accepted.
 */
public class ListPreference extends DialogPreference {

    private CharSequence[] mEntries;
    private CharSequence[] mEntryValues;
    private String mValue;
    private boolean mShowDialogTitle = true;

    public ListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        mValue = getPersistedString((String) getDefaultValue());
    }

    @Override
    void onReadAttributes(TypedArray a) {
        super.onReadAttributes(a);
        mEntries = a.getTextArray(index(android.R.attr.entries));
        mEntryValues = a.getTextArray(index(android.R.attr.entryValues));
    }

    public void setValue(String value) {
        mValue = value;
        persistString(value);
        notifyChanged();
    }

    private int findIndexOfValue(String value) {
        if (value != null && mEntryValues != null) {
            for (int i = mEntryValues.length - 1; i >= 0; i--) {
                if (value.contentEquals(mEntryValues[i])) {
                    return i;
                }
            }
        }
        return -1;
    }

    public void setShowDialogTitle(boolean isShow) {
        mShowDialogTitle = isShow;
    }

    public boolean isShowDialogTitle() {
        return mShowDialogTitle;
    }

    @Override
    void onPrepareDialogBuilder(HmctAlertDialog.Builder builder) {
        if (!isShowDialogTitle()) {
            builder.setTitle(null);
        }
        builder.setPositiveButton(null, null);
        builder.setSingleChoiceItems(mEntries, findIndexOfValue(mValue), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                String value = mEntryValues[which].toString();
                if (callChangeListener(value)) {
                    setValue(value);
                }
            }
        });
    }
}
