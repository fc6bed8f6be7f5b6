package com.bradalor.hailianphone.fence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.bradalor.hailianphone.R;
import com.bradalor.hailianphone.AppHost;
import com.bradalor.hailianphone.util.DateUtils;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

/** J14: the fence list opens the only fence's warning screen, which lists today's alarms. */
@RunWith(RobolectricTestRunner.class)
public class FenceJobTest {
    @Rule
    public final AppHost backend = new AppHost();

    @Test
    public void singleFenceOpensItsWarningsOfToday() throws Exception {
        JsonObject alarm = new JsonObject();
        alarm.addProperty("fenceNo", "31");
        alarm.addProperty("date", DateUtils.getCurrentDate());
        alarm.addProperty("userId", "1003");
        alarm.addProperty("userName", "Zhao Lei");
        alarm.addProperty("alarmTime", String.valueOf(System.currentTimeMillis()));
        alarm.addProperty("alarmType", "1");
        synchronized (backend.store()) {
            backend.store().getAsJsonArray("fenceRecords").add(alarm);
        }
        final ActivityController<FenceListActivity> list = Robolectric.buildActivity(FenceListActivity.class).setup();
        Intent warn = AppHost.waitFor(new Callable<Intent>() {
            @Override
            public Intent call() {
                return shadowOf(backend.app).getNextStartedActivity();
            }
        });
        assertEquals(FenceWarnActivity.class.getName(), warn.getComponent().getClassName());
        assertEquals("31", warn.getStringExtra("no"));
        assertEquals("500", warn.getStringExtra("circleRadius"));
        assertTrue(list.get().isFinishing());

        final FenceWarnActivity screen = Robolectric.buildActivity(FenceWarnActivity.class, warn).setup().get();
        final ListView alarms = screen.findViewById(R.id.list);
        AppHost.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return alarms.getAdapter() != null && alarms.getAdapter().getCount() == 1;
            }
        });
        String row = String.valueOf(((android.widget.TextView) alarms.getAdapter().getView(0, null, alarms)
                .findViewById(R.id.fence_warn_text)).getText());
        assertTrue(row, row.contains("Zhao Lei(1003)"));
    }
}
