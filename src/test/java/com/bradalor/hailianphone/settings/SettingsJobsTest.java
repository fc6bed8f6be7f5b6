package com.bradalor.hailianphone.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.bradalor.hailianphone.R;
import com.bradalor.hailianphone.AppHost;
import com.bradalor.hailianphone.util.SPUtils;
import com.google.gson.JsonObject;

import android.app.Dialog;
import android.widget.ListView;

import com.bradalor.hmcttheme5.preference.Preference;
import com.bradalor.hailianphone.util.SPSettingUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {
    @Rule
    public final AppHost host = new AppHost();

    @Test
    public void pickedUserColourIsSavedOnTheServerAndLocally() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserColorSelectActivity.class)
                .putExtra("userColor", "#000000");
        ActivityController<UserColorSelectActivity> controller =
                Robolectric.buildActivity(UserColorSelectActivity.class, intent).setup();
        UserColorSelectActivity activity = controller.get();
        assertTrue(activity.findViewById(R.id.user_color_1).isSelected());

        activity.findViewById(R.id.user_color_4).performClick();
        activity.findViewById(R.id.select_ok_view).performClick();

        assertTrue(activity.isFinishing());
        AppHost.waitFor(() -> "#91c66a".equals(SPUtils.getUserColor(RuntimeEnvironment.getApplication())));
        synchronized (host.store()) {
            JsonObject me = host.store().getAsJsonArray("accounts").get(0).getAsJsonObject();
            assertEquals("#91c66a", me.get("color").getAsString());
        }
    }

    @Test
    public void monitorBitrateChosenInSettingsIsStoredAndColourRowOpensThePicker() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        SettingsFragment fragment = (SettingsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_prefs);
        fragment.findPreference("pref_key_code_rate").performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = (ListView) dialog.findViewById(com.bradalor.hmcttheme5.R.id.select_dialog_listview);
        list.performItemClick(list.getChildAt(2), 2, 2);
        assertEquals(2048, SPSettingUtils.getMonitorBitRate(activity));

        SPUtils.setUserColor(activity, "#967db4");
        Preference colour = fragment.findPreference("pref_key_user_color_set");
        colour.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(UserColorSelectActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("#967db4", started.getStringExtra("userColor"));
    }
}
