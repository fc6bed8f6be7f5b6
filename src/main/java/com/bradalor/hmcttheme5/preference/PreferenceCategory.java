package com.bradalor.hmcttheme5.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bradalor.hmcttheme5.VisionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A titled group of preferences; shown as a section header followed by its rows. The root of a
 * preference XML is read as a category without a title.
 */
public class PreferenceCategory extends Preference {

    private final List<Preference> mPreferences = new ArrayList<>();

    public PreferenceCategory(Context context) {
        super(context);
    }

    public PreferenceCategory(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PreferenceCategory(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void addPreference(Preference preference) {
        mPreferences.add(preference);
        notifyChanged();
    }

    public boolean removePreference(Preference preference) {
        boolean removed = mPreferences.remove(preference);
        notifyChanged();
        return removed;
    }

    public int getPreferenceCount() {
        return mPreferences.size();
    }

    public Preference getPreference(int index) {
        return mPreferences.get(index);
    }

    /** This group or a preference below it with the key, or null. */
    Preference find(CharSequence key) {
        if (key.toString().equals(getKey())) {
            return this;
        }
        for (Preference preference : mPreferences) {
            Preference found = preference instanceof PreferenceCategory
                    ? ((PreferenceCategory) preference).find(key)
                    : (key.toString().equals(preference.getKey()) ? preference : null);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Override
    View getView(ViewGroup parent) {
        TextView header = new TextView(parent.getContext());
        header.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        header.setText(getTitle());
        VisionUtils.setSectionStyle(parent.getContext(), header);
        return header;
    }
}
