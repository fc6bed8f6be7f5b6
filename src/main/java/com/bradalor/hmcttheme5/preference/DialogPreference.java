package com.bradalor.hmcttheme5.preference;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.bradalor.hmcttheme5.HmctAlertDialog;
import com.bradalor.hmcttheme5.HmctListItem;

/**
 * A row whose tap opens an HmctAlertDialog titled with android:dialogTitle (or the row title).
 * Subclasses fill the dialog in onPrepareDialogBuilder; OK ends in onDialogClosed(true).
 */
public class DialogPreference extends Preference {

    private CharSequence mDialogTitle;

    public DialogPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    void onReadAttributes(TypedArray a) {
        mDialogTitle = a.getText(index(android.R.attr.dialogTitle));
    }

    public CharSequence getDialogTitle() {
        return mDialogTitle != null ? mDialogTitle : getTitle();
    }

    @Override
    protected void onClick() {
        HmctAlertDialog.Builder builder = new HmctAlertDialog.Builder(getContext())
                .setTitle(getDialogTitle())
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onDialogClosed(true);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null);
        onPrepareDialogBuilder(builder);
        builder.show();
    }

    void onPrepareDialogBuilder(HmctAlertDialog.Builder builder) {
    }

    void onDialogClosed(boolean positiveResult) {
    }

    @Override
    void onBindView(HmctListItem item) {
        item.setGoStyle();
        item.mRightText.setVisibility(android.view.View.GONE);
    }
}
