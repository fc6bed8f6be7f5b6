package com.bradalor.hailianphone.trace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bradalor.hailianphone.R;
import com.bradalor.hailianphone.AppHost;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/** J15: a subordinate picked from the list has today's track shown on the map screen. */
@RunWith(RobolectricTestRunner.class)
public class TraceJobTest {
    @Rule
    public final AppHost backend = new AppHost();

    @Test
    public void subordinateTrackOfTodayIsShown() throws Exception {
        synchronized (backend.store()) {
            for (long ago : new long[]{60000, 30000}) {
                JsonObject fix = new JsonObject();
                fix.addProperty("userId", "1002");
                fix.addProperty("latitude", "36.07");
                fix.addProperty("longitude", "120.38" + ago / 10000);
                fix.addProperty("reportTime", String.valueOf(System.currentTimeMillis() - ago));
                fix.addProperty("address", "Quay");
                backend.store().getAsJsonArray("locations").add(fix);
            }
        }
        HistoryLocationActivity list = Robolectric.buildActivity(HistoryLocationActivity.class).setup().get();
        final ListView members = list.findViewById(R.id.voip_history_location_list);
        AppHost.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return members.getAdapter().getCount() == 2;
            }
        });
        list.findViewById(R.id.check_trace).performClick();
        Intent map = shadowOf(backend.app).getNextStartedActivity();
        assertEquals(HistoryTraceMapActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("1002", map.getStringExtra("userId"));

        HistoryTraceMapActivity screen = Robolectric.buildActivity(HistoryTraceMapActivity.class, map).setup().get();
        screen.findViewById(R.id.day_today).performClick();
        final TextView name = screen.findViewById(R.id.user_name);
        AppHost.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Li Ming".contentEquals(name.getText());
            }
        });
        assertEquals("(1002)", ((TextView) screen.findViewById(R.id.user_id_info)).getText().toString());
    }

    @Test
    public void backLeavesTheMemberSearchAndBringsBackTheSearchBar() throws Exception {
        HistoryLocationActivity list = Robolectric.buildActivity(HistoryLocationActivity.class).setup().get();
        View searchBar = list.findViewById(R.id.search_bar_layout);
        searchBar.performClick();
        assertEquals(View.GONE, searchBar.getVisibility());
        list.onBackPressed();
        assertEquals(View.VISIBLE, searchBar.getVisibility());
        assertFalse(list.isFinishing());
    }
}
