package com.bradalor.hailianphone;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import com.bradalor.hailianphone.business.setting.WorkTimeActivity;
import com.bradalor.hailianphone.ui.DutyAnalyticView;
import com.bradalor.hailianphone.util.SPSettingUtils;
import com.bradalor.hailianphone.util.SPUtils;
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

    @Test
    public void ownClockInShowsInTodaysAnalytics() throws Exception {
        SPSettingUtils.setLocationSwitch(host.app, true);
        SPUtils.setLocationLatitude(host.app, "36.0672");
        SPUtils.setLocationLongitude(host.app, "120.3827");
        SPUtils.setLocationAddress(host.app, "Zhongshan Road 2");
        WorkTimeActivity clock = Robolectric.buildActivity(WorkTimeActivity.class).setup().get();
        AppHost.waitFor(() -> "Harbour day shift".contentEquals(((TextView) clock.findViewById(R.id.tv_tip)).getText()));
        clock.findViewById(R.id.duty_item_on).findViewById(R.id.btn).performClick();
        AppHost.waitFor(() -> {
            synchronized (host.store()) {
                return host.store().getAsJsonArray("attendRecords").size() == 1;
            }
        });
        DutyAnalyticsActivity activity = Robolectric.buildActivity(DutyAnalyticsActivity.class).setup().get();
        ListView list = activity.findViewById(android.R.id.list);
        AppHost.waitFor(() -> list.getAdapter().getCount() == 1);
        DutyAnalyticView.DataHolder row = (DutyAnalyticView.DataHolder) list.getAdapter().getItem(0);
        assertEquals("Wang Fang (1001)", row.nameStr);
        assertEquals(0, row.state);
    }
}
