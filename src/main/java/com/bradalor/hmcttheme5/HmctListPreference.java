package com.bradalor.hmcttheme5;

import android.content.Context;
import android.util.AttributeSet;

import com.bradalor.hmcttheme5.preference.ListPreference;

/**
 * A subclass of {@code com.bradalor.hmcttheme5.preference.ListPreference}.
 */
public class HmctListPreference extends ListPreference {
    /**
     * The dialog title is hidden by default.
     */
    private boolean mIsShowTitle = false; 
	private boolean mNeedShowDialog = true;
    /**
     * Construct new {@code HmctListPreference} object with given {@code Context} object and
     * {@code AttributeSet} object.
     *
     * @param context A {@code Context} object.
     * @param attrs   A {@code AttributeSet} object.
     */
    public HmctListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets whether the dialog shows its title; not shown by default.
     *@param isShow
     */
    @Override
    public void setShowDialogTitle(boolean isShow) {
        // Only stores the flag; isShowDialogTitle returns it.
        mIsShowTitle = isShow;
    }

    @Override
    public boolean isShowDialogTitle() {
        return mIsShowTitle;
    }
    
    public void setShowDialog(boolean isShow) {
        mNeedShowDialog = isShow;
    } 

    /**
     * The choice dialog opens only while setShowDialog has not turned it off.
     */
    @Override
    protected void onClick() {
        if (mNeedShowDialog) {
            super.onClick();
        }
    }
}
