package com.bradalor.hailianphone.devicestream;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bradalor.hailianphone.AppHost;
import com.bradalor.hailianphone.R;
import com.bradalor.hailianphone.monitorplayer.daniu.SmartPlayerActivity;
import com.bradalor.hailianphone.util.SPSettingUtils;
import com.google.gson.JsonArray;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/** The device list, a device's details and its live video through the GB28181 gateway. */
@RunWith(RobolectricTestRunner.class)
public class DeviceJobsTest {
    @Rule
    public final AppHost host = new AppHost();

    @Before
    public void setUp() throws Exception {
        SPSettingUtils.setGBIp(host.app, "127.0.0.1");
        SPSettingUtils.setGBPort(host.app, String.valueOf(host.port));
    }

    @Test
    public void deviceFromTheListShowsItsDetailsAndPlaysItsVideo() throws Exception {
        final DeviceListActivity devices = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
        final ListView list = devices.findViewById(R.id.contact_listview);
        View row = host.waitFor(new Callable<View>() {
            @Override
            public View call() {
                return list.getAdapter() == null || list.getAdapter().getCount() == 0 ? null
                        : list.getAdapter().getView(0, null, list);
            }
        });
        assertEquals("Harbour District Office", ((TextView) devices.findViewById(R.id.contact_list_num)).getText().toString());
        row.findViewById(R.id.child_rlayout).performClick();
        Intent detail = host.nextStarted(DeviceDetailActivity.class);

        DeviceDetailActivity screen = Robolectric.buildActivity(DeviceDetailActivity.class, detail).setup().get();
        assertEquals("North gate camera", ((TextView) screen.findViewById(R.id.device_detail_name)).getText().toString());
        screen.findViewById(R.id.relayout_monitor).performClick();
        Intent player = host.nextStarted(SmartPlayerActivity.class);
        assertEquals("34020000001320000001", player.getStringExtra("deviceId"));
        JsonArray streams = host.backend.store().getAsJsonArray("gbStreams");
        synchronized (host.backend.store()) {
            assertEquals(player.getStringExtra("ssrc"), streams.get(0).getAsJsonObject().get("ssrc").getAsString());
        }
    }
}
