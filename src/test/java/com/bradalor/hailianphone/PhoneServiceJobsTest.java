package com.bradalor.hailianphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.bradalor.hailianphone.activities.PhoneActivity;
import com.bradalor.hailianphone.common.Const;
import com.bradalor.hailianphone.common.GlobalVariable;
import com.bradalor.hailianphone.face.CarBackListActivity;
import com.bradalor.hailianphone.net.BluRecordTaskEntity;
import com.bradalor.hailianphone.objectbox.CarBlackEntity;
import com.bradalor.hailianphone.objectbox.FaceBlackEntity;
import com.bradalor.hailianphone.objectbox.ObjectBoxManager;
import com.bradalor.hailianphone.socket.SocketManager;
import com.bradalor.hailianphone.speech.AudioUtils;
import com.bradalor.hailianphone.sqlitedb.NotiTaskDB;
import com.bradalor.hailianphone.util.HelpUtils;
import com.bradalor.hailianphone.util.SPSettingUtils;
import com.google.gson.JsonArray;
import com.bradalor.hailianphone.util.SPUtils;
import com.bradalor.hailianphone.util.Utils;
import com.google.gson.JsonObject;
import com.iflytek.speechsuite.SpeechSuiteService;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

import servers.sxshgps.SxshgpsServer;

/**
 * Remote commands that reach the running PhoneService as signalling server messages, and what the
 * running terminal reports by itself.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneServiceJobsTest {
    @Rule
    public final AppHost host = new AppHost();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void startService() throws Exception {
        Robolectric.buildService(PhoneService.class, new Intent().putExtra("from", "custom")).create().startCommand(0, 1);
    }

    private static void serverSays(String childMsgType, String extra) {
        SocketManager.getInstance().handleMessage("{\"msgType\":\"WsOpServerToClient\",\"sig\":\"message\","
                + "\"childMsgType\":\"" + childMsgType + "\"" + extra + "}");
    }

    @Test
    public void newNoticeIsFetchedAndStored() throws Exception {
        serverSays("GrMessage", ",\"messageNo\":\"501\",\"taskType\":\"1\"");
        String[] title = new String[1];
        AppHost.waitFor(() -> {
            try (Cursor c = app.getContentResolver().query(NotiTaskDB.URI, new String[] {NotiTaskDB.COL_TITLE},
                    NotiTaskDB.COL_MSG_NO + "=501 and " + NotiTaskDB.COL_TASK_TYPE + "=1", null, null)) {
                title[0] = c != null && c.moveToFirst() ? c.getString(0) : null;
            }
            return title[0] != null;
        });
        assertEquals("Shift briefing at 08:00", title[0]);
    }

    @Test
    public void configChangeMakesTheTerminalPullItsSettingsAndFollowTheRailwayLine() throws Exception {
        SxshgpsServer railway = new SxshgpsServer(0);
        railway.start();
        System.setProperty("sxshgps.server.url", railway.baseUrl());
        // The terminal's IMEI names it to the railway line server.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        shadowOf(app.getSystemService(TelephonyManager.class)).setImei("860123456789012");
        LocationManager locations = app.getSystemService(LocationManager.class);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        SPSettingUtils.setIsSaveConfig(app, true);

        serverSays("GrConfig", "");
        AppHost.waitFor(() -> SPSettingUtils.getMonitorBitRate(app) == 1536);
        assertEquals(20, SPSettingUtils.getMonitorFrameRate(app));
        // The settings' last field, the railway cycle (10 s), starts the railway line SDK: it
        // registers with its server and loads the line data, then names the line of each position.
        AppHost.waitFor(() -> app.getSharedPreferences("SharedPreferences_Common", 0).contains("gis_version"));
        for (int s = 4; s <= 8; s += 2) {
            Location location = new Location(LocationManager.GPS_PROVIDER);
            location.setLatitude(36.6001);
            location.setLongitude(101.7 + 0.03 * s / 54);
            location.setTime(System.currentTimeMillis() + s * 10_000L);
            location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos() + s * 10_000_000_000L);
            shadowOf(locations).simulateLocation(location);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("青藏线|下|K12.397", HelpUtils.readRoadString());
        System.clearProperty("sxshgps.server.url");
        railway.stop();
    }

    @Test
    public void configChangeWithFacePicturesOnTurnsOnOriginalPictureSaving() throws Exception {
        SPSettingUtils.setIsSaveConfig(app, true);
        synchronized (host.store()) {
            host.store().getAsJsonObject("appSettings").addProperty("facepicture", "1");
            host.store().getAsJsonObject("appSettings").addProperty("facedetecttime", "1");
            // No railway cycle: the railway line SDK, once started, would stay for the other tests.
            host.store().getAsJsonObject("appSettings").addProperty("raillocatecircle", "");
        }
        serverSays("GrConfig", "");
        // The detection time comes right after the face picture setting.
        AppHost.waitFor(() -> SPSettingUtils.getDetectTimeEnable(app));
        assertTrue(SPSettingUtils.getDetectOrignPicEnable(app));
    }

    @Test
    public void remoteRebootAsksTheSystemSettingsAppToReboot() throws Exception {
        serverSays("DaReboot", "");
        // The reboot request goes out 2 s after the command.
        AppHost.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            for (Intent i : shadowOf(app).getBroadcastIntents()) {
                if ("com.bradalor.hailian.remote.reboot".equals(i.getAction())) {
                    return "com.android.settings".equals(i.getPackage());
                }
            }
            return false;
        });
    }

    @Test
    public void platformTextIsSpokenByTheSpeechService() throws Exception {
        SpeechSuiteService speechApp = Robolectric.setupService(SpeechSuiteService.class);
        Intent bind = new Intent("com.iflytek.speechsuite.SpeechService").setPackage("com.iflytek.speechsuite");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.iflytek.speechsuite", SpeechSuiteService.class.getName()), speechApp.onBind(bind));
        AudioUtils.getInstance().release();

        serverSays("DaMsgtts", ",\"msgText\":\"Report to the east gate\"");

        AppHost.waitFor(() -> !speechApp.getSpokenTexts().isEmpty());
        assertEquals("Report to the east gate", speechApp.getSpokenTexts().get(0));
    }

    @Test
    public void runningServiceNoticesTheBatteryBeingTakenOut() {
        GlobalVariable.isPresentBattery = true;
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("present", false));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(GlobalVariable.isPresentBattery);
    }

    @Test
    public void faceListCommandLoadsTheCompanysFaceBlacklistIntoTheTerminal() throws Exception {
        synchronized (host.store()) {
            JsonObject face = host.store().getAsJsonArray("faces").get(0).getAsJsonObject().deepCopy();
            face.addProperty("id", "F902");
            face.addProperty("name", "Zhou Lei");
            host.store().getAsJsonArray("faces").add(face);
        }
        ObjectBoxManager.getInstance().removeAllData(FaceBlackEntity.class);

        serverSays("GrFace", "");
        List<FaceBlackEntity> faces = AppHost.waitFor(() -> {
            List<FaceBlackEntity> stored = ObjectBoxManager.getInstance().getAllData(FaceBlackEntity.class);
            return stored.size() == 2 ? stored : null;
        });
        assertEquals("F901", faces.get(0).getFaceId());
        assertEquals("Fugitive", faces.get(0).getBlacklisttypename());
        assertEquals("Zhou Lei", faces.get(1).getBlackName());
    }

    @Test
    public void vehicleListCommandLoadsTheCompanysVehicleBlacklistIntoTheTerminal() throws Exception {
        ObjectBoxManager.getInstance().removeAllData(CarBlackEntity.class);

        serverSays("GrVehicle", "");
        CarBlackEntity car = AppHost.waitFor(() -> {
            List<CarBlackEntity> stored = ObjectBoxManager.getInstance().getAllData(CarBlackEntity.class);
            return stored.size() == 1 ? stored.get(0) : null;
        });
        assertEquals("LU-B12345", car.getBlackCarNum());
        assertEquals("Stolen", car.getBlacklisttypename());
    }

    @Test
    public void vehicleBlacklistScreenListsTheVehiclesLoadedIntoTheTerminal() throws Exception {
        ObjectBoxManager.getInstance().removeAllData(CarBlackEntity.class);
        serverSays("GrVehicle", "");
        AppHost.waitFor(() -> ObjectBoxManager.getInstance().getStoreCount(CarBlackEntity.class) == 1 ? true : null);

        CarBackListActivity list = Robolectric.buildActivity(CarBackListActivity.class).setup().get();
        assertEquals("库名单(1)", ((TextView) list.findViewById(R.id.title_contact)).getText().toString());
        assertEquals(1, ObjectBoxManager.getInstance().getStoreCount(CarBlackEntity.class));
    }

    @Test
    public void backOnlineTheGateRecordsKeptOfflineAreSentInTurn() throws Exception {
        Robolectric.buildActivity(PhoneActivity.class).setup();
        ObjectBoxManager box = ObjectBoxManager.getInstance();
        box.removeAllData(BluRecordTaskEntity.class);
        // Two lock openings that the lock screen kept while the terminal was offline.
        for (String planNo : new String[] {"RP1201", "-1000"}) {
            BluRecordTaskEntity record = new BluRecordTaskEntity();
            record.setPlanNo(planNo);
            record.setTime("1765843500000");
            record.setLockElectric("87");
            record.setMac("C8:FD:19:12:34:56");
            box.addData(record, BluRecordTaskEntity.class);
        }

        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppHost.waitFor(() -> box.getStoreCount(BluRecordTaskEntity.class) == 0);
        synchronized (host.store()) {
            JsonArray sent = host.store().getAsJsonArray("gateRecords");
            assertEquals(2, sent.size());
            assertEquals("RP1201", sent.get(0).getAsJsonObject().get("planNo").getAsString());
            assertEquals("-1000", sent.get(1).getAsJsonObject().get("planNo").getAsString());
        }
    }

    @Test
    public void newTaskIsFetchedStoredAndAnnounced() throws Exception {
        serverSays("GrMessage", ",\"messageNo\":\"701\",\"taskType\":\"2\"");
        String[] title = new String[1];
        AppHost.waitFor(() -> {
            try (Cursor c = app.getContentResolver().query(NotiTaskDB.URI, new String[] {NotiTaskDB.COL_TITLE},
                    NotiTaskDB.COL_MSG_NO + "=701 and " + NotiTaskDB.COL_TASK_TYPE + "=2", null, null)) {
                title[0] = c != null && c.moveToFirst() ? c.getString(0) : null;
            }
            return title[0] != null;
        });
        assertEquals("Check the north gate lock", title[0]);
        assertFalse(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());
    }

    @Test
    public void companyWifiSettingsReachTheTerminal() throws Exception {
        SPSettingUtils.setNVREnable(app, true);
        serverSays("GrWlan", ",\"srcID\":\"2001002\",\"token\":\"wlan-1\"");
        String settings = AppHost.waitFor(() -> {
            for (Intent i : shadowOf(app).getBroadcastIntents()) {
                if (Const.WIFI_INFO_UPDATE.equals(i.getAction())) {
                    return i.getStringExtra(Utils.EXTRA_WIFI_SETTINGS);
                }
            }
            return null;
        });
        assertEquals("Harbour-Office,a4:5e:60:10:20:30,quay-2026;", settings);
    }

    @Test
    public void lowBatteryIsReportedAsAnAlarm() throws Exception {
        SPUtils.setAccountOnlineStatus(app, 1);
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_LOW));
        JsonObject alarm = AppHost.waitFor(() -> {
            synchronized (host.store()) {
                return host.store().getAsJsonArray("alarms").size() == 0 ? null
                        : host.store().getAsJsonArray("alarms").get(0).getAsJsonObject();
            }
        });
        assertEquals("3", alarm.get("alarmType").getAsString());
        assertEquals("1001", alarm.get("userId").getAsString());
    }
}
