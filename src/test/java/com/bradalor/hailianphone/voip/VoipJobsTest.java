package com.bradalor.hailianphone.voip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.graphics.Point;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.bradalor.hailianphone.AppHost;
import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.bradalor.hailianphone.R;
import com.bradalor.hailianphone.activities.PhoneActivity;
import com.bradalor.hailianphone.business.ContactUserEntry;
import com.bradalor.hailianphone.business.MapDeviceDetailActivity;
import com.bradalor.hailianphone.business.MapOperationActivity;
import com.bradalor.hailianphone.maintentest.MainternTestActivity;
import com.bradalor.hailianphone.net.DeviceMemberBean;
import com.bradalor.hailianphone.util.SPUtils;
import com.bradalor.hailianphone.util.Utils;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.bradalor.hailianphone.video.VideoMonitorTabActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;
import java.util.concurrent.Callable;

import hisense.phone.net.MemberBean;

/** The main screen's media tabs (home menus, contacts, mine) and the voip screens they open. */
@RunWith(RobolectricTestRunner.class)
public class VoipJobsTest {
    @Rule
    public final AppHost host = new AppHost();

    /** The talk-group servers, as the login (WelcomeFragment) sets them; no talk group yet. */
    @Before
    public void noTalkGroupYet() {
        Utils.pttGroupNum = null;
    }

    @Test
    public void homeShowsTheServersMenusAndOpensVideoMonitor() throws Exception {
        final PhoneActivity main = Robolectric.buildActivity(PhoneActivity.class).setup().get();
        final GridView monitor = main.findViewById(R.id.monitor_grid);
        View cell = host.waitFor(new Callable<View>() {
            @Override
            public View call() {
                return monitor.getAdapter() == null || monitor.getAdapter().getCount() == 0 ? null
                        : monitor.getAdapter().getView(0, null, monitor);
            }
        });
        assertEquals("Video monitor", ((TextView) cell.findViewById(R.id.app_name)).getText().toString());
        cell.findViewById(R.id.app_icon).performClick();
        host.nextStarted(VideoMonitorTabActivity.class);
    }

    @Test
    public void homeMenuEditorSavesAHiddenMenuAndTheHomeDropsIt() throws Exception {
        ActivityController<PhoneActivity> controller = Robolectric.buildActivity(PhoneActivity.class).setup();
        final GridView monitor = controller.get().findViewById(R.id.monitor_grid);
        host.waitFor(() -> monitor.getAdapter() != null && monitor.getAdapter().getCount() == 2);
        controller.get().findViewById(R.id.menu_edit_home).performClick();
        final VoipHomeSettingActivity editor = Robolectric.buildActivity(VoipHomeSettingActivity.class,
                host.nextStarted(VoipHomeSettingActivity.class)).setup().get();
        GridView grid = editor.findViewById(R.id.monitor_drag_grid);
        // "Video monitor" is switched off, then Done.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.app_visible).performClick();
        editor.findViewById(R.id.menu_edit_done).performClick();
        host.waitFor(editor::isFinishing);

        controller.pause().resume();
        host.waitFor(() -> monitor.getAdapter().getCount() == 1);
        assertEquals("Map", ((TextView) monitor.getAdapter().getView(0, null, monitor).findViewById(R.id.app_name)).getText().toString());
    }

    @Test
    public void contactsShowTheCompanyTreeAndDialling911OpensMaintenance() throws Exception {
        final PhoneActivity main = Robolectric.buildActivity(PhoneActivity.class).setup().get();
        main.findViewById(R.id.tab_contacts).performClick();
        host.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ListView contacts = main.findViewById(R.id.contact_listview);
                return contacts != null && contacts.getAdapter() != null && contacts.getAdapter().getCount() > 0;
            }
        });
        assertEquals("Harbour District Office", ((TextView) main.findViewById(R.id.contact_list_name)).getText().toString());
        main.findViewById(R.id.contact_keybord).performClick();
        View keyboard = shadowOf(host.app).getLatestPopupWindow().getContentView();
        ((TextView) keyboard.findViewById(R.id.address)).setText("911");
        keyboard.findViewById(R.id.DigitStar).performClick();
        host.nextStarted(MainternTestActivity.class);
    }

    @Test
    public void messagesTabListsTheNoticesReceived() throws Exception {
        final PhoneActivity main = Robolectric.buildActivity(PhoneActivity.class).setup().get();
        main.findViewById(R.id.tab_message).performClick();
        View row = host.waitFor(new Callable<View>() {
            @Override
            public View call() {
                ListView list = main.findViewById(R.id.receive_list_view);
                return list == null || list.getAdapter() == null || list.getAdapter().getCount() == 0 ? null
                        : list.getAdapter().getView(0, null, list);
            }
        });
        assertEquals("Shift briefing at 08:00", ((TextView) row.findViewById(R.id.msg_list_title)).getText().toString());
    }

    @Test
    public void mineTabLogsOutAtTheServer() throws Exception {
        final PhoneActivity main = Robolectric.buildActivity(PhoneActivity.class).setup().get();
        main.findViewById(R.id.tab_mine).performClick();
        host.waitFor(new Callable<View>() {
            @Override
            public View call() {
                return main.findViewById(R.id.quit_layout);
            }
        }).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        AppHost.find(confirm.getWindow().getDecorView(), main.getString(R.string.setting_update_logout)).performClick();
        host.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                synchronized (host.backend.store()) {
                    return !host.backend.store().getAsJsonObject("sessions").has("token-1001");
                }
            }
        });
    }

    @Test
    public void temporaryCallPicksOnlineColleaguesAndNeedsTheSignallingServer() throws Exception {
        SPUtils.setFsUserID(host.app, "2001001");
        final PhoneActivity main = Robolectric.buildActivity(PhoneActivity.class).setup().get();
        main.findViewById(R.id.tab_callgroup).performClick();
        host.waitFor(new Callable<View>() {
            @Override
            public View call() {
                return main.findViewById(R.id.callgroup_temporary);
            }
        }).performClick();
        final VoipTemporaryCallActivity picker = Robolectric.buildActivity(VoipTemporaryCallActivity.class,
                host.nextStarted(VoipTemporaryCallActivity.class)).setup().get();
        final ListView online = picker.findViewById(R.id.voip_temporary_call_list);
        host.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return online.getAdapter() != null;
            }
        });
        assertEquals(1, online.getAdapter().getCount());
        online.performItemClick(null, 0, 0);
        assertTrue(picker.findViewById(R.id.create_temp_call).isEnabled());
        picker.findViewById(R.id.create_temp_call).performClick();
        assertEquals("信令服务器不通不能进行呼叫", ShadowToast.getTextOfLatestToast());
        assertTrue(picker.isFinishing());
    }

    @Test
    public void talkGroupTabShowsTheCurrentGroupAndFollowsTheSwitchKey() throws Exception {
        // The seed lists Harbour Watch first; Patrol is flagged as the default group.
        SPUtils.setFsUserID(host.app, "2001001");
        final PhoneActivity main = Robolectric.buildActivity(PhoneActivity.class).setup().get();
        main.findViewById(R.id.tab_callgroup).performClick();
        host.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return main.findViewById(R.id.callgroup_name) != null
                        && "Patrol".equals(((TextView) main.findViewById(R.id.callgroup_name)).getText().toString());
            }
        });
        assertEquals("880000000001", ((TextView) main.findViewById(R.id.callgroup_number)).getText().toString());

        host.app.sendBroadcast(new Intent("android.intent.action.ACTION_SWITCH_PTT_CHANNEL").setPackage(host.app.getPackageName()));
        host.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Harbour Watch".equals(((TextView) main.findViewById(R.id.callgroup_name)).getText().toString());
            }
        });
        assertEquals("880000000002", ((TextView) main.findViewById(R.id.callgroup_number)).getText().toString());
        main.findViewById(R.id.callgroup_members).performClick();
        VoipCallGroupMemberActivity members = Robolectric.buildActivity(VoipCallGroupMemberActivity.class,
                host.nextStarted(VoipCallGroupMemberActivity.class)).setup().get();
        final ListView list = members.findViewById(R.id.member_list);
        host.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() == 2;
            }
        });
        assertEquals("Zhao Lei", ((MemberBean) list.getAdapter().getItem(1)).getUserName());
    }

    @Test
    public void mapShowsColleaguesInViewForAGroupCall() throws Exception {
        final PhoneActivity main = mapTabBesideLiMing();
        View call = host.waitFor(new Callable<View>() {
            @Override
            public View call() {
                View call = main.findViewById(R.id.right_callscreen_layout);
                return call.isEnabled() && call.hasOnClickListeners() ? call : null;
            }
        });
        call.performClick();
        Intent right = host.nextStarted(VoipMapRightCallActivity.class);
        List<?> users = (List<?>) right.getSerializableExtra("mapUsers");
        assertEquals(1, users.size());
        assertEquals("2001002", ((ContactUserEntry) users.get(0)).getCallNo());
    }

    @Test
    @Config(qualifiers = "h800dp")
    public void mapCallsAColleagueTheServerFindsOnline() throws Exception {
        // The screen size, as the launcher keeps it (the card's buttons work on a screen 750 px high).
        Utils.getDeviceSize(host.app);
        shadowOf(host.app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        final PhoneActivity main = mapTabBesideLiMing();
        host.waitFor(() -> main.findViewById(R.id.right_callscreen_layout).hasOnClickListeners());
        // A tap on Li Ming's marker opens his card; its voice call first asks the server whether he is online.
        MapView map = main.findViewById(R.id.baidu_map);
        Point at = map.getMap().getProjection().toScreenLocation(new LatLng(36.0702, 120.3889));
        long now = SystemClock.uptimeMillis();
        map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at.x, at.y - 5, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, at.x, at.y - 5, 0));
        shadowOf(host.app).getLatestPopupWindow().getContentView().findViewById(R.id.contact_bottom_audio_call).performClick();
        // Online, the call is placed (and needs the signalling server); offline, it is refused.
        String said = host.waitFor(() -> "对方已离线".equals(ShadowToast.getTextOfLatestToast())
                || "信令服务器不通不能进行呼叫".equals(ShadowToast.getTextOfLatestToast()) ? ShadowToast.getTextOfLatestToast() : null);
        assertEquals("信令服务器不通不能进行呼叫", said);
    }

    @Test
    public void deviceMapOpensTheMapOperationScreenOnTheDevice() throws Exception {
        shadowOf(host.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        DeviceMemberBean device;
        synchronized (host.backend.store()) {
            device = new Gson().fromJson(host.backend.store().getAsJsonArray("devices").get(0), DeviceMemberBean.class);
        }
        // The device's map, as its detail screen opens it, then its map operation button.
        MapDeviceDetailActivity deviceMap = Robolectric.buildActivity(MapDeviceDetailActivity.class,
                new Intent(host.app, MapDeviceDetailActivity.class).putExtra("devicebean", device)).setup().get();
        deviceMap.findViewById(R.id.baidu_map_refresh).performClick();
        MapOperationActivity map = Robolectric.buildActivity(MapOperationActivity.class,
                host.nextStarted(MapOperationActivity.class)).setup().get();
        // The phone's own fix lies elsewhere; the map centres on the device.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(36.0703);
        fix.setLongitude(120.3887);
        fix.setTime(System.currentTimeMillis());
        shadowOf(host.app.getSystemService(LocationManager.class)).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        MapStatus status = ((MapView) map.findViewById(R.id.baidu_map)).getMap().getMapStatus();
        assertEquals(36.0690, status.target.latitude, 1e-9);
        assertEquals(120.3840, status.target.longitude, 1e-9);
    }

    /** The main screen on its map tab, the seeded users in field roles, and a fix beside Li Ming. */
    private PhoneActivity mapTabBesideLiMing() {
        SPUtils.setFsUserID(host.app, "2001001");
        // The map draws the field roles, 3 (police) and 5 (sheriff).
        synchronized (host.backend.store()) {
            for (JsonElement account : host.backend.store().getAsJsonArray("accounts")) {
                account.getAsJsonObject().addProperty("roleNo", "5");
            }
        }
        PhoneActivity main = Robolectric.buildActivity(PhoneActivity.class).setup().get();
        main.findViewById(R.id.tab_map).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A fix beside Li Ming (1002), as the app's LocationService hands it on.
        BDLocation fix = new BDLocation();
        ReflectionHelpers.setField(fix, "latitude", 36.0703);
        ReflectionHelpers.setField(fix, "longitude", 120.3887);
        host.app.sendBroadcast(new Intent("com.android.map.location.receive").putExtra("location", fix));
        return main;
    }
}
