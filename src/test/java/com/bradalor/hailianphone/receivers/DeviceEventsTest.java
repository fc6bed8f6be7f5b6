package com.bradalor.hailianphone.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.ListAdapter;

import com.bradalor.hailianphone.PhoneManager;
import com.bradalor.hailianphone.AppHost;
import com.bradalor.hailianphone.R;
import com.bradalor.hailianphone.activities.LauncherActivity;
import com.bradalor.hailianphone.activities.PhoneActivity;
import com.bradalor.hailianphone.face.RecordFragment;
import com.bradalor.hailianphone.face.RecordFragmentActivity;
import com.bradalor.hailianphone.objectbox.FileOpEntity;
import com.bradalor.hailianphone.ui.pulltorefresh.PullToRefreshListView;
import com.bradalor.hailianphone.upload.UploadService;
import com.bradalor.hailianphone.util.SPSettingUtils;
import com.bradalor.hailianphone.util.SPUtils;
import com.bradalor.hailianphone.util.Utils;
import com.google.gson.JsonArray;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Broadcasts of keys, other apps and the system, delivered to the receivers the manifest declares. */
@RunWith(RobolectricTestRunner.class)
public class DeviceEventsTest {
    @Rule
    public final AppHost host = new AppHost();
    private final Application app = RuntimeEnvironment.getApplication();

    private void broadcast(Intent intent) {
        app.sendBroadcast(intent.setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void sosKeyBeforeLoginStartsTheAppForAnSos() {
        broadcast(new Intent("android.intent.action.ACTION_SOS_LONG_PRESS"));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(LauncherActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("sos", started.getStringExtra("startType"));
    }

    @Test
    public void sosKeyWhileLoggedInReportsTheSos() throws Exception {
        ActivityController<PhoneActivity> main = Robolectric.buildActivity(PhoneActivity.class).setup();
        broadcast(new Intent("android.intent.action.ACTION_SOS_LONG_PRESS"));
        AppHost.waitFor(() -> {
            synchronized (host.store()) {
                return host.store().getAsJsonArray("sosRecords").size() > 0;
            }
        });
        synchronized (host.store()) {
            assertEquals("1001", host.store().getAsJsonArray("sosRecords").get(0).getAsJsonObject().get("userId").getAsString());
        }
        main.pause().stop().destroy();
    }

    @Test
    public void lawEnforcementAppControlsSettingsAndIsLogged() throws Exception {
        broadcast(new Intent("hailian.intent.action.tts.enable").putExtra("tts", false));
        broadcast(new Intent("hailian.intent.action.record.bitrate").putExtra("bitrate", 3000));
        assertFalse(SPSettingUtils.getTtsEnable(app));
        assertEquals(3000, SPSettingUtils.getRecordBitRate(app));

        broadcast(new Intent("com.hailian.small.camera"));
        AppHost.waitFor(() -> {
            synchronized (host.store()) {
                return host.store().getAsJsonArray("optLogs").size() > 0;
            }
        });
        synchronized (host.store()) {
            JsonArray logs = host.store().getAsJsonArray("optLogs");
            assertEquals("录像后台", logs.get(0).getAsJsonObject().get("operation").getAsString());
        }
    }

    @Test
    public void startUploadBroadcastStartsTheUploadService() {
        SPSettingUtils.setVFSUrl(app, "127.0.0.1");
        broadcast(new Intent("com.bradalor.hailianphone.START_UPLOAD").putExtra("uploadType", "all"));
        Intent started = host.nextService(UploadService.class);
        assertEquals("all", started.getStringExtra("uploadType"));
    }

    @Test
    public void startAndShutdownAreListedNewestFirstInTheRecords() {
        SPUtils.setUserId(app, "1001");
        broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        broadcast(new Intent(Intent.ACTION_SHUTDOWN));

        RecordFragmentActivity records = Robolectric.buildActivity(RecordFragmentActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListAdapter rows = ((PullToRefreshListView) records.findViewById(R.id.scanlistview))
                .getRefreshableView().getAdapter();
        assertEquals(2, rows.getCount());
        assertEquals("SHUTDOWN_1001", ((FileOpEntity) rows.getItem(0)).getFileName());
        assertEquals("START_1001", ((FileOpEntity) rows.getItem(1)).getFileName());
    }

    @Test
    public void recordsTabStillSwitchesAfterTheRecordsScreenIsRecreated() {
        ActivityController<RecordFragmentActivity> screen = Robolectric.buildActivity(RecordFragmentActivity.class).setup();
        screen.recreate();
        screen.get().findViewById(R.id.save_record_left).performClick();
        assertTrue(RecordFragment.instance().isVisible());
    }

    private boolean sent(String action) {
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(i.getAction())) {
                return true;
            }
        }
        return false;
    }

    @Test
    @Config(shadows = ShadowVendorAudioManager.class)
    public void simCallEndsAppCallsAndItsEndRestoresTheTalkGroup() {
        PhoneManager.createAndStart(app);
        broadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING));
        assertTrue(PhoneManager.getInstance().getCallGsmON());
        assertTrue(sent("hisense.phone.conferance.end"));
        assertTrue(sent("hisense.phone.voipcall.state"));

        SPUtils.setPTTCallNumber(app, "880001");
        broadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE));
        assertFalse(PhoneManager.getInstance().getCallGsmON());
        assertEquals("880001", Utils.pttGroupNum);
        assertTrue(sent("hisense.phone.voipcall.sim_idle"));
    }
}
