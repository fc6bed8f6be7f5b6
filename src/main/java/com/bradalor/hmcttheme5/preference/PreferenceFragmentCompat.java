package com.bradalor.hmcttheme5.preference;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.List;

/**
 * A fragment showing a preference hierarchy read from XML as a list: each category as a section
 * header followed by its rows. Tags name a preference class: a full class name, or a simple name
 * of this package (the root tag, e.g. PreferenceScreen, is read as an untitled category).
 */
public abstract class PreferenceFragmentCompat extends Fragment {

    private PreferenceCategory mRoot;
    private ListView mListView;
    private final PreferenceAdapter mAdapter = new PreferenceAdapter();

    public abstract void onCreatePreferences(Bundle savedInstanceState, String rootKey);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onCreatePreferences(savedInstanceState, null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout frame = new FrameLayout(inflater.getContext());
        mListView = new ListView(inflater.getContext());
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mAdapter.getItem(position).performClick();
            }
        });
        frame.addView(mListView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return frame;
    }

    public ListView getListView() {
        return mListView;
    }

    public void addPreferencesFromResource(int preferencesResId) {
        Context context = getContext();
        XmlResourceParser parser = context.getResources().getXml(preferencesResId);
        try {
            AttributeSet attrs = Xml.asAttributeSet(parser);
            List<PreferenceCategory> groups = new ArrayList<>();
            int type;
            while ((type = parser.next()) != XmlPullParser.END_DOCUMENT) {
                if (type == XmlPullParser.START_TAG) {
                    if (groups.isEmpty()) {
                        // The root tag: its children join the root category.
                        if (mRoot == null) {
                            mRoot = new PreferenceCategory(context, attrs);
                            mRoot.mFragment = this;
                        }
                        groups.add(mRoot);
                        continue;
                    }
                    Preference preference = createPreference(context, parser.getName(), attrs);
                    preference.mFragment = this;
                    groups.get(groups.size() - 1).addPreference(preference);
                    // A plain preference gets its parent pushed again, so its END_TAG pops a level.
                    groups.add(preference instanceof PreferenceCategory
                            ? (PreferenceCategory) preference : groups.get(groups.size() - 1));
                } else if (type == XmlPullParser.END_TAG) {
                    groups.remove(groups.size() - 1);
                }
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("Cannot read preferences " + preferencesResId, e);
        } finally {
            parser.close();
        }
        onPreferenceChanged();
    }

    private static Preference createPreference(Context context, String tag, AttributeSet attrs)
            throws Exception {
        String className = tag.indexOf('.') >= 0 ? tag : Preference.class.getPackage().getName() + "." + tag;
        return (Preference) Class.forName(className)
                .getConstructor(Context.class, AttributeSet.class)
                .newInstance(context, attrs);
    }

    public Preference findPreference(CharSequence key) {
        return mRoot == null ? null : mRoot.find(key);
    }

    /**
     * Called for a tapped row after its own click handling and click listener; subclasses react to
     * rows of their own here. Returns whether it was handled.
     */
    public boolean onPreferenceTreeClick(Preference preference) {
        return false;
    }

    void onPreferenceChanged() {
        mAdapter.refresh();
    }

    /** The flattened rows: each category's header, then its preferences. */
    private class PreferenceAdapter extends BaseAdapter {
        private final List<Preference> mRows = new ArrayList<>();

        void refresh() {
            mRows.clear();
            if (mRoot != null) {
                addRows(mRoot);
            }
            notifyDataSetChanged();
        }

        private void addRows(PreferenceCategory group) {
            for (int i = 0; i < group.getPreferenceCount(); i++) {
                Preference preference = group.getPreference(i);
                mRows.add(preference);
                if (preference instanceof PreferenceCategory) {
                    addRows((PreferenceCategory) preference);
                }
            }
        }

        @Override
        public int getCount() {
            return mRows.size();
        }

        @Override
        public Preference getItem(int position) {
            return mRows.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean isEnabled(int position) {
            Preference preference = mRows.get(position);
            return !(preference instanceof PreferenceCategory) && preference.isEnabled();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows differ in the parts they inflate (switch, arrow), so each is built afresh.
            return mRows.get(position).getView(parent);
        }
    }
}
