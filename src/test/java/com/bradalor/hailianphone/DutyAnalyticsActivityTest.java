package com.bradalor.hailianphone;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.bradalor.hailianphone.ui.DutyAnalyticView;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class DutyAnalyticsActivityTest {
    @Rule
    public final AppHost host = new AppHost();

    @Test
    public void todaysClockInsOfTheCompanyAreListed() throws Exception {
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 8);
        synchronized (host.store()) {
            JsonObject record = new JsonObject();
            record.addProperty("userId", "1002");
            record.addProperty("recordType", "1");
            record.addProperty("recordCheck", 1);
            record.addProperty("recordTime", today.getTimeInMillis());
            record.addProperty("recordAddr", "Taiping Road 8");
            host.store().getAsJsonArray("attendRecords").add(record);
        }
        DutyAnalyticsActivity activity = Robolectric.buildActivity(DutyAnalyticsActivity.class).setup().get();
        ListView list = activity.findViewById(android.R.id.list);
        AppHost.waitFor(() -> list.getAdapter().getCount() == 1);
        DutyAnalyticView.DataHolder row = (DutyAnalyticView.DataHolder) list.getAdapter().getItem(0);
        assertEquals("Li Ming (1002)", row.nameStr);
        assertEquals(1, row.state);
    }
}
