package com.bradalor.hailianphone.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.bradalor.hailianphone.R;
import com.bradalor.hailianphone.ShellTestSupport;
import com.bradalor.hailianphone.util.SPUtils;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    @Test
    public void pickedUserColourIsSavedOnTheServerAndLocally() throws Exception {
        ShellTestSupport.login();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserColorSelectActivity.class)
                .putExtra("userColor", "#000000");
        ActivityController<UserColorSelectActivity> controller =
                Robolectric.buildActivity(UserColorSelectActivity.class, intent).setup();
        UserColorSelectActivity activity = controller.get();
        assertTrue(activity.findViewById(R.id.user_color_1).isSelected());

        activity.findViewById(R.id.user_color_4).performClick();
        activity.findViewById(R.id.select_ok_view).performClick();

        assertTrue(activity.isFinishing());
        ShellTestSupport.await(() -> "#91c66a".equals(SPUtils.getUserColor(RuntimeEnvironment.getApplication())));
        synchronized (ShellTestSupport.store()) {
            JsonObject me = ShellTestSupport.store().getAsJsonArray("accounts").get(0).getAsJsonObject();
            assertEquals("#91c66a", me.get("color").getAsString());
        }
    }
}
