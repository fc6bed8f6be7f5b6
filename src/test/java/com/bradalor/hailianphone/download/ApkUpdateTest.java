package com.bradalor.hailianphone.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.bradalor.hailianphone.AppHost;
import com.bradalor.hailianphone.download.apk.DownloadService;
import com.bradalor.hailianphone.util.DataUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ApkUpdateTest {
    @Rule
    public final AppHost host = new AppHost();
    private final Application app = RuntimeEnvironment.getApplication();

    private Intent lastBroadcast(String action) {
        Intent found = null;
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            found = action.equals(i.getAction()) ? i : found;
        }
        return found;
    }

    @Test
    public void forcedThirdPartyUpdateIsDownloadedAndHandedToTheInstaller() throws Exception {
        DataUtils.getThirdLatest(app);
        AppHost.waitFor(() -> lastBroadcast("com.install.query.apk") != null);
        String query = lastBroadcast("com.install.query.apk").getStringExtra("query");

        // The system installer answers with the apps it has to update: here all of them.
        app.sendBroadcast(new Intent("com.install.query.result.apk").putExtra("queryresult", query)
                .setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        Intent download = host.nextService(DownloadService.class);
        Robolectric.buildService(DownloadService.class, download).create().startCommand(0, 1);

        AppHost.waitFor(() -> lastBroadcast("com.install.update.apk") != null);
        Intent install = lastBroadcast("com.install.update.apk");
        assertEquals("com.example.fieldtools", install.getStringExtra("package"));
        File apk = new File(install.getStringExtra("filepath"));
        assertTrue(new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8).contains("fieldtools-2.1.0.apk"));
    }
}
