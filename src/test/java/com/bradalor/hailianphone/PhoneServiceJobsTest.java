package com.bradalor.hailianphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import com.bradalor.hailianphone.common.Const;
import com.bradalor.hailianphone.common.GlobalVariable;
import com.bradalor.hailianphone.socket.SocketManager;
import com.bradalor.hailianphone.speech.AudioUtils;
import com.bradalor.hailianphone.sqlitedb.NotiTaskDB;
import com.bradalor.hailianphone.util.SPSettingUtils;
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
    public void configChangeMakesTheTerminalPullItsMediaSettings() throws Exception {
        SPSettingUtils.setIsSaveConfig(app, true);
        serverSays("GrConfig", "");
        AppHost.waitFor(() -> SPSettingUtils.getMonitorBitRate(app) == 1536);
        assertEquals(20, SPSettingUtils.getMonitorFrameRate(app));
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
