package com.bradalor.hmcttheme5.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import com.bradalor.hmcttheme5.HmctAlertDialog;

/**
 * A row holding a text; its dialog edits the text and OK offers it to the change listener, storing
 * it when accepted.
 */
public class EditTextPreference extends DialogPreference {

    private String mText;
    private EditText mEditText;

    public EditTextPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        mText = getPersistedString((String) getDefaultValue());
    }

    public void setText(String text) {
        mText = text;
        persistString(text);
        notifyChanged();
    }

    @Override
    void onPrepareDialogBuilder(HmctAlertDialog.Builder builder) {
        mEditText = new EditText(builder.getContext());
        mEditText.setText(mText);
        builder.setView(mEditText);
    }

    @Override
    void onDialogClosed(boolean positiveResult) {
        String value = mEditText.getText().toString();
        if (positiveResult && callChangeListener(value)) {
            setText(value);
        }
    }
}
