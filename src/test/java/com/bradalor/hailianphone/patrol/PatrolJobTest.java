package com.bradalor.hailianphone.patrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.baidu.location.BDLocation;
import com.bradalor.hailianphone.AppHost;
import com.bradalor.hailianphone.R;
import com.bradalor.hailianphone.business.LocationService;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

/**
 * J12: the patrol rules are fetched into the patrol database, an NFC tag of a site punches in,
 * the result screen opens and the sync service reports the punch to the backend; the tabs show the
 * user's rules and a location fix at a site punches in. J13: the members' punches make records.
 */
@RunWith(RobolectricTestRunner.class)
public class PatrolJobTest {
    @Rule
    public final AppHost backend = new AppHost();

    @Test
    public void nfcPunchInIsStoredAndReported() throws Exception {
        final boolean[] fetched = new boolean[1];
        PatrolHandle.get().addFetchTaskCallback(new PatrolHandle.FetchTaskCallback() {
            @Override
            public void complete(boolean taskAvailable) {
                fetched[0] = true;
            }
        });
        PatrolHandle.get().fetchTask();
        AppHost.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return fetched[0];
            }
        });
        Cursor sites = backend.app.getContentResolver().query(Uri.parse(PatrolHandle.URI_SUBTASK), null,
                "no = ?", new String[]{"51"}, null);
        assertEquals(2, sites.getCount());
        sites.close();

        Intent start = new Intent(backend.app, PunchInActivityNfc.class).putExtra("batch", 0)
                .putExtra("patrolNo", 51).putExtra("siteId", "04A1B2C3");
        ActivityController<PunchInActivityNfc> punch = Robolectric.buildActivity(PunchInActivityNfc.class, start).setup();
        Tag tag = (Tag) Tag.class.getMethod("createMockTag", byte[].class, int[].class, Bundle[].class, long.class)
                .invoke(null, new byte[]{0x04, (byte) 0xA1, (byte) 0xB2, (byte) 0xC3}, new int[]{1}, new Bundle[]{new Bundle()}, 0L);
        punch.newIntent(new Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag));
        Intent result = AppHost.waitFor(new Callable<Intent>() {
            @Override
            public Intent call() {
                return shadowOf(backend.app).getNextStartedActivity();
            }
        });
        assertEquals(PunchInResultActivity.class.getName(), result.getComponent().getClassName());
        assertFalse(result.getStringExtra("dbIndexs").isEmpty());

        // The host's part: one service instance gets each start request.
        PatrolSyncService sync = Robolectric.buildService(PatrolSyncService.class).create().get();
        Intent request;
        for (int id = 1; (request = shadowOf(backend.app).getNextStartedService()) != null; id++) {
            if (PatrolSyncService.ACTION_TASK_REPORT.equals(request.getAction())) {
                sync.onStartCommand(request, 0, id);
            }
        }
        AppHost.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                synchronized (backend.store()) {
                    for (JsonElement e : backend.store().getAsJsonArray("patrolRecords")) {
                        JsonObject record = e.getAsJsonObject();
                        if (record.get("siteId").getAsString().equals("04A1B2C3") && record.get("patrolNo").getAsString().equals("51")) {
                            return true;
                        }
                    }
                }
                return false;
            }
        });
    }

    @Test
    public void failedReportIsRetriedByAForegroundStart() {
        new PatrolSyncRetryMgr(backend.app).setRetry(1, true);
        AlarmManager alarms = (AlarmManager) backend.app.getSystemService(Context.ALARM_SERVICE);
        PendingIntent retry = shadowOf(alarms).getNextScheduledAlarm().operation;
        assertTrue(shadowOf(retry).isForegroundService());
        assertEquals(PatrolSyncService.ACTION_TASK_REPORT_RETRY, shadowOf(retry).getSavedIntent().getAction());
    }

    @Test
    public void siteUpdateAtItsRowKeepsToThatRowUnderAnOrSelection() {
        Uri sites = Uri.parse(PatrolHandle.URI_SUBTASK);
        ContentValues site = new ContentValues();
        site.put("no", 61);
        Uri first = backend.app.getContentResolver().insert(sites, site);
        backend.app.getContentResolver().insert(sites, site);
        ContentValues moved = new ContentValues();
        moved.put("siteId", "04D4E5F6");
        assertEquals(1, backend.app.getContentResolver().update(first, moved, "no = ? OR no = ?", new String[]{"61", "62"}));
        assertEquals(1, backend.app.getContentResolver().delete(first, "no = ? OR no = ?", new String[]{"61", "62"}));
    }

    @Test
    public void tabsShowTheUsersRulesAndAFixAtTheSitePunchesIn() throws Exception {
        final PatrolMainActivity screen = Robolectric.buildActivity(PatrolMainActivity.class).setup().get();
        // Only an inspection rule: the inspection tab opens with it, and shows it again when tapped.
        assertEquals("Quay Round", AppHost.waitFor(ruleShown(screen, XunJianFragment.class)));
        screen.findViewById(R.id.page_xunjian).performClick();
        assertEquals("Quay Round", AppHost.waitFor(ruleShown(screen, XunJianFragment.class)));

        // A patrol rule is added for the user (the server's DaPatrolChg makes the app fetch again).
        synchronized (backend.store()) {
            backend.store().getAsJsonArray("patrolRules").add(JsonParser.parseString("{\"no\": 52, \"patrolName\": \"Berth Round\","
                    + "\"patrolType\": 1, \"rangeType\": 0, \"patrolSequnce\": 0, \"patrolTimeLimit\": 0, \"rangeRadius\": \"50\","
                    + "\"disableFlg\": \"0\", \"updateTime\": 1765843200000, \"siteCnt\": 1, \"userId\": \"1001\", \"allChecked\": 0,"
                    + "\"siteList\": [{\"patrolNo\": 52, \"siteId\": \"GPS-52-1\", \"siteName\": \"East Berth\", \"siteOrder\": 1,"
                    + "\"distanceRange\": 50, \"siteLatitude\": \"36.07136\", \"siteLongitude\": \"120.39160\","
                    + "\"updateTime\": 1765843200000}]}"));
        }
        PatrolHandle.get().fetchTask();
        assertEquals("Berth Round", AppHost.waitFor(ruleShown(screen, XunLuoFragment.class)));

        // Standing at the berth: the terminal locates by network (its default location type), a
        // WGS-84 fix that the location SDK turns into the Baidu coordinates of the site.
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(36.0650);
        fix.setLongitude(120.3800);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        shadowOf(backend.app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) backend.app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (f instanceof XunLuoFragment && f.isResumed()) {
                f.getView().findViewById(R.id.xunluo_punchin).performClick();
            }
        }
        Intent start = backend.nextStarted(PunchInActivityGps.class);
        PunchInActivityGps punch = Robolectric.buildActivity(PunchInActivityGps.class, start).setup().get();
        punch.findViewById(R.id.gps_punch_in_btn).performClick();
        // The host's part: the location service the screen starts.
        Robolectric.buildService(LocationService.class, backend.nextService(LocationService.class)).create().startCommand(0, 1);
        Intent result = backend.nextStarted(PunchInResultActivity.class);
        assertEquals(1, result.getIntExtra("patrolType", 0));
        assertFalse(result.getStringExtra("dbIndexs").isEmpty());

        // The same fix again on the same day is no new punch: the site keeps its one report.
        BDLocation atSite = null;
        for (Intent sent : shadowOf(backend.app).getBroadcastIntents()) {
            if ("com.android.map.location.receive".equals(sent.getAction())) {
                atSite = sent.getParcelableExtra("location");
            }
        }
        final Boolean[] again = new Boolean[1];
        PatrolHandle.get().punchInByGps(-1, atSite, (succ, out) -> again[0] = succ);
        AppHost.waitFor(() -> again[0] != null);
        assertFalse(again[0]);
        Cursor reports = backend.app.getContentResolver().query(Uri.parse(PatrolHandle.URI_REPORT), null,
                "siteId = ?", new String[]{"GPS-52-1"}, null);
        assertEquals(1, reports.getCount());
        reports.close();
    }

    @Test
    public void membersPunchesMakeARecordWithItsSites() throws Exception {
        long punched = System.currentTimeMillis() - 60000;
        synchronized (backend.store()) {
            backend.store().getAsJsonArray("patrolRecords").add(JsonParser.parseString("{\"userId\": \"1002\", \"patrolNo\": \"51\","
                    + "\"patrolType\": \"0\", \"siteId\": \"04D4E5F6\", \"recordAddr\": \"Pier 3\", \"checkTime\": \"" + punched + "\"}"));
        }
        final PatrolRecordMainActivity screen = Robolectric.buildActivity(PatrolRecordMainActivity.class).setup().get();
        screen.findViewById(R.id.page_xunjian).performClick();
        final ListView list = AppHost.waitFor(new Callable<ListView>() {
            @Override
            public ListView call() {
                for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
                    ListView rows = f instanceof XunJianRecordFragment && f.isResumed() ? (ListView) f.getView().findViewById(R.id.listview) : null;
                    if (rows != null && rows.getAdapter() != null && rows.getAdapter().getCount() > 0) {
                        return rows;
                    }
                }
                return null;
            }
        });
        AppHost.click(list.getAdapter().getView(0, null, list), "Li Ming(1002)");
        final PatrolRecordDetailActivity detail = Robolectric.buildActivity(PatrolRecordDetailActivity.class,
                backend.nextStarted(PatrolRecordDetailActivity.class)).setup().get();
        final ListView sites = detail.findViewById(R.id.listview);
        AppHost.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return sites.getAdapter() != null && sites.getAdapter().getCount() == 2;
            }
        });
        assertEquals(0, ((RecordDataBean) sites.getAdapter().getItem(0)).getCheckFlag());
        assertEquals(punched, ((RecordDataBean) sites.getAdapter().getItem(1)).getCheckTime());
    }

    /** The name of the first rule listed on the given tab once that tab is shown, else null. */
    private static Callable<String> ruleShown(final PatrolMainActivity screen, final Class<?> tab) {
        return new Callable<String>() {
            @Override
            public String call() {
                for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
                    ListView list = tab.isInstance(f) && f.isResumed() ? (ListView) f.getView().findViewById(R.id.listview) : null;
                    if (list != null && list.getAdapter().getCount() > 0) {
                        return PatrolHandle.get().getTaskBrief((Cursor) list.getAdapter().getItem(0)).patrolName;
                    }
                }
                return null;
            }
        };
    }
}
