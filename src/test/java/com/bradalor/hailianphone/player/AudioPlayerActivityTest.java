package com.bradalor.hailianphone.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.bradalor.hailianphone.R;
import com.bradalor.hailianphone.player.audio.AudioPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AudioPlayerActivityTest {

    @Test
    public void unreachableRecordingIsTitledByItsFileNameReportsTheFailureAndCancelCloses() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AudioPlayerActivity.class)
                .putExtra("video_url", "http://127.0.0.1:9/files/1001/briefing.mp3");
        AudioPlayerActivity player = Robolectric.buildActivity(AudioPlayerActivity.class, intent).setup().get();
        assertEquals("briefing.mp3", ((TextView) player.findViewById(R.id.title_tv)).getText().toString());
        assertEquals("播放失败，网络不好", ShadowToast.getTextOfLatestToast());

        player.findViewById(R.id.cancel_tv).performClick();
        assertTrue(player.isFinishing());
    }
}
