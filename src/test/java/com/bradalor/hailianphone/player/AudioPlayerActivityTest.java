package com.bradalor.hailianphone.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.TextView;

import com.bradalor.hailianphone.R;
import com.bradalor.hailianphone.monitorplayer.media.IjkVideoView;
import com.bradalor.hailianphone.player.audio.AudioPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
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

    @Test
    public void pausedRecordingIsReleasedWhenTheScreenCloses() {
        String url = "http://127.0.0.1:9/files/1001/report.mp3";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AudioPlayerActivity.class)
                .putExtra("video_url", url);
        ActivityController<AudioPlayerActivity> screen = Robolectric.buildActivity(AudioPlayerActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        IjkVideoView video = screen.get().findViewById(R.id.video_view);
        MediaPlayer media = ReflectionHelpers.getField(video, "mMediaPlayer");
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(media).getState());
        video.pause();

        screen.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(media).getState());
    }
}
