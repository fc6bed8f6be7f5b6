/*
 * Holds the display data for one permission row: a title, a summary, a checked flag and an
 * optional permission string. Every constructor ends up in the three-argument one, so overloads
 * without an isChecked argument start checked and those without a permission leave it null. All
 * fields can be changed through plain setters.
 */
package com.bradalor.hmcttheme5;

public class PermissionItem {
    protected CharSequence mTitle;
    protected CharSequence mSummary;
    /**
     * The true initializer is always overwritten, because every constructor chain passes through
     * the three-argument constructor, which assigns isChecked.
     */
    protected boolean mIsChecked = true;
    protected String mPermission;

    public PermissionItem(CharSequence title, CharSequence summary,
                          boolean isChecked) {
        this.mTitle = title;
        this.mSummary = summary;
        this.mIsChecked = isChecked;
    }

    public PermissionItem(CharSequence title, CharSequence summary) {
        this(title, summary, true);
    }

    public PermissionItem(CharSequence title, CharSequence summary,
                          String permission) {
        this(title, summary);
        this.mPermission = permission;
    }

    public PermissionItem(CharSequence title, CharSequence summary,
                          boolean isChecked, String permission) {
        this(title, summary, isChecked);
        this.mPermission = permission;
    }

    public void setTitle(CharSequence title) {
        this.mTitle = title;
    }

    public CharSequence getTitle() {
        return this.mTitle;
    }

    public void setSummary(CharSequence summary) {
        this.mSummary = summary;
    }

    public CharSequence getSummary() {
        return this.mSummary;
    }
    public void setChecked(boolean checked) {
        this.mIsChecked = checked;
    }

    public boolean isChecked() {
        return this.mIsChecked;
    }

    public void setPermission(String permission) {
        this.mPermission = permission;
    }

    public String getPermission() {
        return this.mPermission;
    }

    @Override
    public String toString() {
        // Prints only the title and checked flag, e.g. a title of Camera that is unchecked gives
        // [title=Camera false].
        return "[title=" + mTitle + " " + mIsChecked + "]";
    }
}
