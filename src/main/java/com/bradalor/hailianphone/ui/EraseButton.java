package com.bradalor.hailianphone.ui;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/** The erase key of the dial pad: a tap removes the character before the cursor, a long press clears all. */
public class EraseButton extends ImageView implements AddressAware, View.OnClickListener, View.OnLongClickListener {
    private AddressText mAddress;

    public EraseButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
        setOnLongClickListener(this);
    }

    @Override
    public void setAddressWidget(AddressText address) {
        mAddress = address;
    }

    @Override
    public void onClick(View v) {
        if (mAddress == null) {
            return;
        }
        Editable text = mAddress.getText();
        int start = mAddress.getSelectionStart();
        int end = mAddress.getSelectionEnd();
        if (start < 0) {
            start = end = text.length();
        }
        if (start != end) {
            text.delete(Math.min(start, end), Math.max(start, end));
        } else if (start > 0) {
            text.delete(start - 1, start);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (mAddress != null) {
            mAddress.getText().clear();
        }
        return true;
    }
}
