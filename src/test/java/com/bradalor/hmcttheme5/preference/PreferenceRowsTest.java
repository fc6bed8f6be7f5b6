package com.bradalor.hmcttheme5.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.bradalor.hmcttheme5.HmctListItem;
import com.bradalor.hmcttheme5.HmctListPreference;
import com.bradalor.hmcttheme5.HmctSwitchPreference;
import com.bradalor.hmcttheme5.KitActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The settings rows as SettingsFragment uses them: a list row opening its choice dialog and a
 * switch row, each offering the new value to its change listener and storing it when accepted.
 */
@RunWith(RobolectricTestRunner.class)
public class PreferenceRowsTest {

    private KitActivity activity;
    private FrameLayout parent;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(KitActivity.class).setup().get();
        parent = new FrameLayout(activity);
        prefs = activity.getSharedPreferences(activity.getPackageName() + "_preferences", 0);
    }

    @Test
    public void listRowShowsItsChoiceAndStoresThePick() {
        // Entries and values: the framework's Home, Work, Other, Custom.
        HmctListPreference row = new HmctListPreference(activity, Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.key, "pref_key_video_coding")
                .addAttribute(android.R.attr.title, "Video coding")
                .addAttribute(android.R.attr.entries, "@android:array/emailAddressTypes")
                .addAttribute(android.R.attr.entryValues, "@android:array/emailAddressTypes")
                .build());
        final List<Object> offered = new ArrayList<>();
        row.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                offered.add(newValue);
                return true;
            }
        });
        row.setValue("Work");
        row.setSummary("Work");

        HmctListItem view = (HmctListItem) ((Preference) row).getView(parent);
        assertEquals("Video coding", view.getTitleView().getText().toString());
        assertEquals("Work", view.getSummaryView().getText().toString());

        row.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ListView list = (ListView) dialog.findViewById(com.bradalor.hmcttheme5.R.id.select_dialog_listview);
        assertEquals(4, list.getCount());
        assertEquals(1, list.getCheckedItemPosition());
        list.performItemClick(list.getChildAt(2), 2, 2);

        assertEquals("Other", offered.get(0));
        assertFalse(dialog.isShowing());
        assertEquals("Other", prefs.getString("pref_key_video_coding", null));
    }

    @Test
    public void switchRowStoresOnlyAcceptedValues() {
        HmctSwitchPreference row = new HmctSwitchPreference(activity, Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.key, "pref_key_mark")
                .addAttribute(android.R.attr.title, "Watermark")
                .build());
        final boolean[] accept = {true};
        row.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                return accept[0];
            }
        });

        row.performClick();
        assertTrue(prefs.getBoolean("pref_key_mark", false));
        HmctListItem view = (HmctListItem) ((Preference) row).getView(parent);
        assertTrue(view.getSwitchView().isChecked());

        accept[0] = false;
        row.performClick();
        assertTrue(prefs.getBoolean("pref_key_mark", false));

        // A disabled row ignores taps and shows disabled.
        row.setEnabled(false);
        accept[0] = true;
        row.performClick();
        assertTrue(prefs.getBoolean("pref_key_mark", false));
        assertFalse(((Preference) row).getView(parent).isEnabled());
    }

    @Test
    public void listRowWithDialogOffOpensNothing() {
        HmctListPreference row = new HmctListPreference(activity, Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.key, "pref_key_extern_camera")
                .addAttribute(android.R.attr.entries, "@android:array/emailAddressTypes")
                .addAttribute(android.R.attr.entryValues, "@android:array/emailAddressTypes")
                .build());
        row.setShowDialog(false);
        row.performClick();
        assertNull(ShadowDialog.getLatestDialog());
    }
}
