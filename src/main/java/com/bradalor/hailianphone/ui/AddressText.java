package com.bradalor.hailianphone.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/** The number field of the dial pad; tells a listener each change of its text. */
public class AddressText extends EditText {

    public interface TextChangeListener {
        void textChanged(CharSequence text);
    }

    private TextChangeListener mTextChangeListener;

    public AddressText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTextChangeListener(TextChangeListener listener) {
        mTextChangeListener = listener;
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        if (mTextChangeListener != null) {
            mTextChangeListener.textChanged(text);
        }
    }
}
