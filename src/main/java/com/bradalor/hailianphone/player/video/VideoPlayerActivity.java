package com.bradalor.hailianphone.player.video;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import com.bradalor.hailianphone.R;
import com.bradalor.hailianphone.util.Logger;

/**
 * Plays the video file at the URL in extra "video_url" (a member's uploaded file) with play/pause
 * and seek controls.
 */
public class VideoPlayerActivity extends Activity {
    private static final String TAG = "VideoPlayerActivity";
    private VideoView mVideoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_player_activity);
        String url = getIntent().getStringExtra("video_url");
        Logger.d(TAG, "play " + url);
        if (TextUtils.isEmpty(url)) {
            Toast.makeText(this, R.string.monitor_play_url_error, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        mVideoView = (VideoView) findViewById(R.id.video_view);
        MediaController controller = new MediaController(this);
        controller.setAnchorView(mVideoView);
        mVideoView.setMediaController(controller);
        mVideoView.setOnErrorListener((mp, what, extra) -> {
            Toast.makeText(VideoPlayerActivity.this, R.string.monitor_play_url_error, Toast.LENGTH_SHORT).show();
            return true;
        });
        mVideoView.setVideoURI(Uri.parse(url));
        mVideoView.start();
    }

    @Override
    protected void onDestroy() {
        if (mVideoView != null) {
            mVideoView.stopPlayback();
        }
        super.onDestroy();
    }
}
