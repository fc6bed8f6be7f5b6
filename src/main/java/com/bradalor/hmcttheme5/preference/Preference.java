package com.bradalor.hmcttheme5.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bradalor.hmcttheme5.HmctListItem;
import com.bradalor.hmcttheme5.R;

import java.util.Arrays;

/**
 * One row of a settings screen shown by PreferenceFragmentCompat, in the kit's list row
 * (R.layout.preference_header_item). It reads android:key, title, summary, enabled, persistent and
 * defaultValue from XML. Values of persistent rows with a key live in the app's default shared
 * preferences under that key. A tap runs onClick (subclasses toggle or open their dialog), then the
 * fragment's onPreferenceTreeClick.
 */
public class Preference {

    public interface OnPreferenceChangeListener {
        boolean onPreferenceChange(Preference preference, Object newValue);
    }

    public interface OnPreferenceClickListener {
        boolean onPreferenceClick(Preference preference);
    }

    /** The android attributes read by the preferences, sorted as obtainStyledAttributes needs. */
    private static final int[] ATTRS = sorted(android.R.attr.key, android.R.attr.title,
            android.R.attr.summary, android.R.attr.enabled, android.R.attr.persistent,
            android.R.attr.defaultValue, android.R.attr.entries, android.R.attr.entryValues,
            android.R.attr.dialogTitle);

    private final Context mContext;
    private String mKey;
    private CharSequence mTitle;
    private CharSequence mSummary;
    private boolean mEnabled = true;
    private boolean mPersistent = true;
    private Object mDefaultValue;
    private OnPreferenceChangeListener mOnChangeListener;
    PreferenceFragmentCompat mFragment;

    public Preference(Context context) {
        this(context, null);
    }

    public Preference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Preference(Context context, AttributeSet attrs, int defStyle) {
        mContext = context;
        if (attrs != null) {
            TypedArray a = obtainAttributes(context, attrs);
            mKey = a.getString(index(android.R.attr.key));
            mTitle = a.getText(index(android.R.attr.title));
            mSummary = a.getText(index(android.R.attr.summary));
            mEnabled = a.getBoolean(index(android.R.attr.enabled), true);
            mPersistent = a.getBoolean(index(android.R.attr.persistent), true);
            mDefaultValue = onGetDefaultValue(a, index(android.R.attr.defaultValue));
            onReadAttributes(a);
            a.recycle();
        }
    }

    static TypedArray obtainAttributes(Context context, AttributeSet attrs) {
        return context.obtainStyledAttributes(attrs, ATTRS);
    }

    /** Index of an android attribute in the TypedArray that subclasses receive. */
    static int index(int attr) {
        return Arrays.binarySearch(ATTRS, attr);
    }

    private static int[] sorted(int... attrs) {
        Arrays.sort(attrs);
        return attrs;
    }

    /** Reads the attributes of a subclass; called from the constructor. */
    void onReadAttributes(TypedArray a) {
    }

    /** The default value given in XML, in the type the subclass stores. */
    Object onGetDefaultValue(TypedArray a, int index) {
        return a.getString(index);
    }

    Object getDefaultValue() {
        return mDefaultValue;
    }

    public Context getContext() {
        return mContext;
    }

    public String getKey() {
        return mKey;
    }

    public CharSequence getTitle() {
        return mTitle;
    }

    public void setSummary(CharSequence summary) {
        mSummary = summary;
        notifyChanged();
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
        notifyChanged();
    }

    public void setOnPreferenceChangeListener(OnPreferenceChangeListener listener) {
        mOnChangeListener = listener;
    }

    /**
     * Asks the change listener whether newValue may be stored; true when there is no listener.
     */
    protected boolean callChangeListener(Object newValue) {
        return mOnChangeListener == null || mOnChangeListener.onPreferenceChange(this, newValue);
    }

    public void performClick() {
        if (!isEnabled()) {
            return;
        }
        onClick();
        if (mFragment != null) {
            mFragment.onPreferenceTreeClick(this);
        }
    }

    protected void onClick() {
    }

    public SharedPreferences getSharedPreferences() {
        return mContext.getSharedPreferences(mContext.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    protected boolean shouldPersist() {
        return mPersistent && !TextUtils.isEmpty(mKey);
    }

    protected void persistString(String value) {
        if (shouldPersist()) {
            getSharedPreferences().edit().putString(mKey, value).apply();
        }
    }

    protected String getPersistedString(String defaultReturnValue) {
        return shouldPersist() ? getSharedPreferences().getString(mKey, defaultReturnValue) : defaultReturnValue;
    }

    protected void persistBoolean(boolean value) {
        if (shouldPersist()) {
            getSharedPreferences().edit().putBoolean(mKey, value).apply();
        }
    }

    protected boolean getPersistedBoolean(boolean defaultReturnValue) {
        return shouldPersist() ? getSharedPreferences().getBoolean(mKey, defaultReturnValue) : defaultReturnValue;
    }

    /** Redraws the row when it is on screen. */
    protected void notifyChanged() {
        if (mFragment != null) {
            mFragment.onPreferenceChanged();
        }
    }

    /** Builds the row for the fragment's list. */
    View getView(ViewGroup parent) {
        HmctListItem item = (HmctListItem) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.preference_header_item, parent, false);
        item.mIconView.setVisibility(View.GONE);
        item.mTitleView.setText(mTitle);
        item.mSummaryView.setText(mSummary);
        item.mSummaryView.setVisibility(TextUtils.isEmpty(mSummary) ? View.GONE : View.VISIBLE);
        onBindView(item);
        item.setEnabled(isEnabled());
        return item;
    }

    void onBindView(HmctListItem item) {
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" + mKey + "}";
    }
}
