package com.bradalor.hailianphone.patrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;

import com.bradalor.hailianphone.AppHost;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

/**
 * J12: the patrol rules are fetched into the patrol database, an NFC tag of a site punches in,
 * the result screen opens and the sync service reports the punch to the backend.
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
}
