package com.bradalor.hailianphone.maintentest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.bradalor.hailianphone.AppHost;
import com.bradalor.hailianphone.R;
import com.bradalor.hailianphone.util.DataUtils;
import com.bradalor.hailianphone.util.SPSettingUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import hisense.phone.monitor.utils.CommonUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The hidden engineering settings: a page picked from the menu writes its setting. */
@RunWith(RobolectricTestRunner.class)
public class MaintenanceJobsTest {
    @Rule
    public final AppHost host = new AppHost();

    @Test
    public void otherPageSwitchStoresTheDataAirbagSetting() {
        MainternTestActivity screen = page("其它");
        assertFalse(SPSettingUtils.getDataAirbag(screen));
        ((CompoundButton) screen.findViewById(R.id.save_dataairbag)).setChecked(true);
        assertTrue(SPSettingUtils.getDataAirbag(screen));
    }

    @Test
    public void speedTestSwitchFetchesTheProbeAndItsUploadStoresASpeed() throws Exception {
        MainternTestActivity screen = page("KCP");
        CompoundButton speedTest = screen.findViewById(R.id.speed_test);
        speedTest.setChecked(true);
        File probe = new File(Environment.getExternalStorageDirectory(), "aa.flv");
        long size = host.store().get("brandTestBytes").getAsLong();
        AppHost.waitFor(() -> probe.length() == size);
        // The upload runs a minute after the switch, then every 30 minutes: run it now.
        ScheduledThreadPoolExecutor scheduler = (ScheduledThreadPoolExecutor) DataUtils.scheduler;
        Runnable upload = scheduler.getQueue().iterator().next();
        scheduler.remove(upload);
        upload.run();
        AppHost.waitFor(() -> CommonUtils.getSpeed(screen) > 0);
        JsonObject received = AppHost.waitFor(() -> {
            synchronized (host.store()) {
                JsonArray uploads = host.store().getAsJsonArray("uploads");
                return uploads.size() == 0 ? null : uploads.get(0).getAsJsonObject();
            }
        });
        assertEquals(size, received.get("length").getAsLong());
        speedTest.setChecked(false);
        assertTrue(scheduler.isShutdown());
    }

    private static MainternTestActivity page(String name) {
        MainternTestActivity screen = Robolectric.buildActivity(MainternTestActivity.class).setup().get();
        ListView menu = screen.findViewById(R.id.event_listview);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            View row = menu.getAdapter().getView(i, null, menu);
            if (name.equals(((TextView) row.findViewById(R.id.backpass_tv)).getText().toString())) {
                row.findViewById(R.id.backpass_rl).performClick();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }
}
