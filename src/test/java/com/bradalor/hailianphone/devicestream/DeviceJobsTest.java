package com.bradalor.hailianphone.devicestream;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bradalor.hailianphone.AppHost;
import com.bradalor.hailianphone.R;
import com.bradalor.hailianphone.monitorplayer.daniu.SmartPlayerActivity;
import com.bradalor.hailianphone.net.DeviceMemberBean;
import com.bradalor.hailianphone.ui.pulltorefresh.PullToRefreshListView;
import com.bradalor.hailianphone.util.SPSettingUtils;
import com.google.gson.Gson;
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
        // The company's sub-groups come first, then its devices.
        View row = row((ListView) devices.findViewById(R.id.contact_listview), 1);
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

    @Test
    public void subGroupOfTheDeviceListShowsItsDevices() throws Exception {
        DeviceListActivity devices = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
        row((ListView) devices.findViewById(R.id.contact_listview), 0).findViewById(R.id.group_rlayout).performClick();

        DeviceGroupActivity group = Robolectric.buildActivity(DeviceGroupActivity.class,
                host.nextStarted(DeviceGroupActivity.class)).setup().get();
        View device = row((ListView) group.findViewById(R.id.group_listview), 0);
        assertEquals("Quay equipment", ((TextView) group.findViewById(R.id.contact_group_title)).getText().toString());
        assertEquals("Pier 3 pump house", ((TextView) device.findViewById(R.id.contact_child_name)).getText().toString());
    }

    @Test
    public void alarmOfADeviceShowsItsDetail() throws Exception {
        DeviceMemberBean pumpHouse;
        synchronized (host.store()) {
            pumpHouse = new Gson().fromJson(host.store().getAsJsonArray("devices").get(1), DeviceMemberBean.class);
        }
        DeviceDetailActivity device = Robolectric.buildActivity(DeviceDetailActivity.class,
                new Intent(host.app, DeviceDetailActivity.class).putExtra("devicebean", pumpHouse)).setup().get();
        device.findViewById(R.id.relayout_alarm).performClick();

        DeviceHistoryAlarmActivity alarms = Robolectric.buildActivity(DeviceHistoryAlarmActivity.class,
                host.nextStarted(DeviceHistoryAlarmActivity.class)).setup().get();
        View alarm = row(((PullToRefreshListView) alarms.findViewById(R.id.listview)).getRefreshableView(), 0);
        assertEquals("Pump house door opened", ((TextView) alarm.findViewById(R.id.alarm_list_title)).getText().toString());
        alarm.findViewById(R.id.alarm_list_layout).performClick();

        final DeviceHistoryAlarmDetailActivity detail = Robolectric.buildActivity(DeviceHistoryAlarmDetailActivity.class,
                host.nextStarted(DeviceHistoryAlarmDetailActivity.class)).setup().get();
        final TextView name = detail.findViewById(R.id.device_detail_tv);
        AppHost.waitFor(() -> name.getText().length() > 0);
        assertEquals("Pier 3 pump house", name.getText().toString());
        assertEquals("Pier 3", ((TextView) detail.findViewById(R.id.device_detail_content)).getText().toString());
    }

    /** The row at position of a list, once its adapter holds it. */
    private static View row(final ListView list, final int position) throws Exception {
        return AppHost.waitFor(new Callable<View>() {
            @Override
            public View call() {
                return list.getAdapter() == null || list.getAdapter().getCount() <= position ? null
                        : list.getAdapter().getView(position, null, list);
            }
        });
    }
}
