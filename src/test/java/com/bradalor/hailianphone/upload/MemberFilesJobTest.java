package com.bradalor.hailianphone.upload;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.bradalor.hailianphone.R;
import com.bradalor.hailianphone.AppHost;
import com.bradalor.hailianphone.player.audio.AudioPlayerActivity;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/** J18: the members' files of the last month are listed and a recording opens in the audio player. */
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
}
