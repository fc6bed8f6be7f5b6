package com.bradalor.hailianphone.upload;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.os.Looper;
import android.widget.ListView;

import androidx.core.content.FileProvider;

import com.bradalor.hailianphone.R;
import com.bradalor.hailianphone.AppHost;
import com.bradalor.hailianphone.player.audio.AudioPlayerActivity;
import com.bradalor.hailianphone.util.SPSettingUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.Callable;

/**
 * J18: the members' files of the last month are listed and a recording opens in the audio player.
 * J17: a video goes up resumably (tus) with all its bytes.
 */
@RunWith(RobolectricTestRunner.class)
public class MemberFilesJobTest {
    @Rule
    public final AppHost backend = new AppHost();

    @Test
    public void recordingOfTodayOpensInTheAudioPlayer() throws Exception {
        JsonObject recording = new JsonObject();
        recording.addProperty("userId", "1003");
        recording.addProperty("username", "Zhao Lei");
        recording.addProperty("filetype", "1");
        recording.addProperty("fileTypeDesc", "audio");
        recording.addProperty("uploadtime", String.valueOf(System.currentTimeMillis()));
        recording.addProperty("fileurlpath", "/upload/1003/REC_0001.aac");
        recording.addProperty("imgurlpath", "");
        synchronized (backend.store()) {
            backend.store().getAsJsonArray("evidenceFiles").add(recording);
        }
        MemberFileCheckActivity screen = Robolectric.buildActivity(MemberFileCheckActivity.class).setup().get();
        final ListView files = screen.findViewById(R.id.listview);
        AppHost.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return files.getAdapter().getCount() == 1;
            }
        });
        files.performItemClick(files.getAdapter().getView(0, null, files), 0, 0);
        Intent player = shadowOf(backend.app).getNextStartedActivity();
        assertEquals(AudioPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("/upload/1003/REC_0001.aac", player.getStringExtra("video_url"));
    }

    @Test
    @Config(shadows = MediaScanner.class)
    public void videoGoesUpResumably() throws Exception {
        File folder = new File(backend.app.getExternalFilesDir(null), "Video");
        File video = new File(folder, "20260110/VID_0002.mp4");
        video.getParentFile().mkdirs();
        byte[] bytes = new byte[1536 * 1024];
        new Random(7).nextBytes(bytes);
        Files.write(video.toPath(), bytes);
        SPSettingUtils.setUploadVideoAddress(backend.app, folder.getPath());
        SPSettingUtils.setBreakUpload(backend.app, true);
        backend.app.sendBroadcast(new Intent("com.bradalor.hailianphone.START_UPLOAD").putExtra("uploadType", "all")
                .setPackage(backend.app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        // The host's part: the upload service gets its start request.
        Robolectric.buildService(UploadService.class, backend.nextService(UploadService.class)).create().startCommand(0, 1);
        // Polled without running the main looper: the upload's end there (the local file's
        // removal and its record) needs ObjectBox, which has no native library on Arm yet.
        long end = System.currentTimeMillis() + 20000;
        JsonObject upload = null;
        while (upload == null && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            synchronized (backend.store()) {
                for (JsonElement e : backend.store().getAsJsonArray("tusUploads")) {
                    if (e.getAsJsonObject().get("offset").getAsLong() == bytes.length) {
                        upload = e.getAsJsonObject();
                    }
                }
            }
        }
        assertEquals("VID_0002.mp4", upload.get("filename").getAsString());
        assertEquals("1001", upload.get("userId").getAsString());
    }

    /**
     * The system's media scanner: a scanned file is answered with a content Uri it can be read
     * through (here the app's own FileProvider's).
     */
    @Implements(MediaScannerConnection.class)
    public static class MediaScanner {
        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                MediaScannerConnection.OnScanCompletedListener callback) {
            for (String path : paths) {
                callback.onScanCompleted(path, FileProvider.getUriForFile(context, "com.bradalor.hailianphone.fileprovider", new File(path)));
            }
        }
    }
}
