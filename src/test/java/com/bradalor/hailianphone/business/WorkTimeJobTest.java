package com.bradalor.hailianphone.business;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.bradalor.hailianphone.R;
import com.bradalor.hailianphone.business.setting.WorkTimeActivity;
import com.bradalor.hailianphone.util.SPSettingUtils;
import com.bradalor.hailianphone.util.SPUtils;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/** J16: the attendance rule is shown and clocking in reports the last known position. */
@RunWith(RobolectricTestRunner.class)
public class WorkTimeJobTest {
    @Rule
    public final Backend backend = new Backend();

    @Test
    public void clockInReportsThePosition() throws Exception {
        SPSettingUtils.setLocationSwitch(backend.app, true);
        SPUtils.setLocationLatitude(backend.app, "36.0672");
        SPUtils.setLocationLongitude(backend.app, "120.3827");
        SPUtils.setLocationAddress(backend.app, "Zhongshan Road 2");
        final WorkTimeActivity screen = Robolectric.buildActivity(WorkTimeActivity.class).setup().get();
        Backend.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Harbour day shift".contentEquals(((TextView) screen.findViewById(R.id.tv_tip)).getText());
            }
        });
        screen.findViewById(R.id.duty_item_on).findViewById(R.id.btn).performClick();
        JsonObject record = Backend.waitFor(new Callable<JsonObject>() {
            @Override
            public JsonObject call() {
                synchronized (backend.store()) {
                    return backend.store().getAsJsonArray("attendRecords").size() == 0 ? null
                            : backend.store().getAsJsonArray("attendRecords").get(0).getAsJsonObject();
                }
            }
        });
        assertEquals("1", record.get("recordType").getAsString());
        assertEquals("36.0672", record.get("latitude").getAsString());
        assertEquals("Zhongshan Road 2", record.get("address").getAsString());
    }
}
