package com.bradalor.hailianphone.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradalor.hailianphone.R;
import com.bradalor.hailianphone.AppHost;
import com.google.gson.JsonArray;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DrillTaskTest {
    @Rule
    public final AppHost host = new AppHost();

    @Test
    public void drillNotificationOpensTheTaskAndConfirmsItOnTheServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = shadowOf(TestMapActivity.getPendingIntentForNotification(app, "1201", "drill"))
                .getSavedIntent();
        TestMapActivity activity = Robolectric.buildActivity(TestMapActivity.class, intent).setup().get();
        TextView title = activity.findViewById(R.id.drill_title);
        AppHost.waitFor(() -> "Harbour fire drill".equals(title.getText().toString()));
        assertEquals("East Gate Square", ((TextView) activity.findViewById(R.id.drill_address)).getText().toString());
        assertEquals(TestMapActivity.getStatusStr(2), ((TextView) activity.findViewById(R.id.drill_status)).getText().toString());
        LinearLayout mapArea = activity.findViewById(R.id.layout_view);
        mapArea.getChildAt(mapArea.getChildCount() - 1).performClick();
        Intent map = shadowOf(activity).getNextStartedActivity();
        assertEquals(OpenMapActivity.class.getName(), map.getComponent().getClassName());
        assertEquals(36.0671, map.getDoubleExtra("LAT", 0), 1e-9);
        assertEquals(120.3826, map.getDoubleExtra("LON", 0), 1e-9);
        assertEquals("East Gate Square", map.getStringExtra(OpenMapActivity.KEY_EXTRA_NAME));
        ActivityController<OpenMapActivity> mapScreen = Robolectric.buildActivity(OpenMapActivity.class, map).setup();
        // The open map screen, handed another place, centres on that one.
        mapScreen.newIntent(new Intent(map).putExtra("LAT", 36.0702).putExtra("LON", 120.3911));
        assertEquals(36.0702, mapScreen.get().mCurrentPt.latitude, 1e-9);
        assertEquals(120.3911, mapScreen.get().mCurrentPt.longitude, 1e-9);
        // Closing the map screen destroys its map, overlays and all.
        List<?> drawn = ReflectionHelpers.getField(mapScreen.get().mBaiduMap, "overlays");
        assertFalse(drawn.isEmpty());
        mapScreen.pause().stop().destroy();
        assertTrue(drawn.isEmpty());

        View confirm = activity.findViewById(R.id.btn_layout);
        assertEquals(View.VISIBLE, confirm.getVisibility());

        activity.onClick(confirm);

        AppHost.waitFor(() -> confirm.getVisibility() == View.GONE);
        synchronized (host.store()) {
            JsonArray drills = host.store().getAsJsonArray("drills");
            assertEquals(3, drills.get(0).getAsJsonObject().get("taskStatus").getAsInt());
        }
    }
}
