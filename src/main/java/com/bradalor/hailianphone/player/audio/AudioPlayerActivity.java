/*
 * Plays one media file, named by the "video_url" intent extra, in a full-width window anchored to
 * the bottom, with a title and a cancel text. onCreate calls initPath, initUi and initPlayer in
 * that order, because the title needs the file name taken from the path and playback needs the
 * path itself. The PlayerManager built in initVideo runs playback, and its state listener switches
 * the AndroidMediaController's loading indicator and play/pause state. onDestroy sets the music
 * volume again and stops the player.
 */
package com.bradalor.hailianphone.player.audio;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.bradalor.hailianphone.R;
import com.bradalor.hailianphone.monitorplayer.media.AndroidMediaController;
import com.bradalor.hailianphone.monitorplayer.media.IjkVideoView;
import com.bradalor.hailianphone.monitorplayer.media.PlayerManager;
import com.bradalor.hailianphone.util.Logger;

public class AudioPlayerActivity extends AppCompatActivity {
    private static final String TAG = "AudioPlayerActivity";
    /**
     * Stays "" until initPath reads the intent; it becomes null when the intent has no "video_url"
     * extra, and is passed unchanged to player.play.
     */
    String mFileUrlPath = "";
    /**
     * Last path segment of mFileUrlPath; it stays "" when the path is null or empty, so the title
     * is then blank.
     */
    String mFileName = "";
    TextView mTitleView;
    TextView mCancelView;
    IjkVideoView videoView;
    PlayerManager player;
    AndroidMediaController controller;
    SeekBar mSeekbar;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_play_layout);

        initPath();
        initUi();
        initPlayer();
    }


    private void initUi() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(mFileName);
        }
        // Anchors the window to the bottom of the screen, and with the width set below it spans
        // the full screen width.
        getWindow().setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = getWindow().getAttributes();

        lp.alpha = 1.0f;  //设置本身透明度
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.horizontalMargin = 0f;//设置水平间距
        getWindow().setBackgroundDrawableResource(R.drawable.audio_player_background);
        getWindow().setAttributes(lp);
        mTitleView = (TextView) findViewById(R.id.title_tv);
        mTitleView.setText(mFileName);
        mCancelView = (TextView) findViewById(R.id.cancel_tv);
        mCancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The Up arrow enabled in initUi closes the screen the same way the cancel text does.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void initPath() {
        Intent intent = getIntent();
        if (intent != null) {
            mFileUrlPath = intent.getStringExtra("video_url");
        }
        Logger.d(TAG, "initPath: mFileUrlPath = " + mFileUrlPath);
        if (!TextUtils.isEmpty(mFileUrlPath)) {
            int lastSlashIndex = mFileUrlPath.lastIndexOf("/");
            mFileName = mFileUrlPath.substring(lastSlashIndex + 1);
            Logger.d(TAG, "initPath mFileName = " + mFileName + ", mFileUrlPath = " + mFileUrlPath);
        }
    }

    private void initPlayer() {
        videoView = (IjkVideoView) this.findViewById(R.id.video_view);
        initVideo();
    }


    private void initVideo() {
        player = new PlayerManager(this);
        player.setFullScreenOnly(false);
        player.live(false);
        player.playInFullScreen(false);
        // Sets the music stream to the fixed index 11, with no UI flags, when playback is set up;
        // onDestroy sets it to 15.
        player.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 11, 0);
        // The callbacks read the controller field at the moment they run; that field is assigned a
        // few lines below.
        player.setPlayerStateListener(new PlayerManager.PlayerStateListener() {
            @Override
            public void onComplete() {
                Logger.e(TAG, "AudioPlayerActivity play onComplete");
                controller.show();
            }

            @Override
            public void onError() {
                Logger.e(TAG, "error");
                Toast toast = Toast.makeText(AudioPlayerActivity.this, "播放失败，网络不好", Toast.LENGTH_LONG);
                // A text toast of an app targeting Android 11+ has no view to style.
                if (toast.getView() != null) {
                    toast.getView().setBackgroundResource(R.color.black);
                }
                controller.showLoading(View.GONE);
                toast.show();
            }

            @Override
            public void onLoading() {
                Logger.e(TAG, "loading");
                controller.showLoading(View.VISIBLE);
            }

            @Override
            public void onPlay() {
                Logger.e(TAG, "play");
                controller.showLoading(View.GONE);
                controller.updatePausePlay();
            }
        });

        // Takes the view that PlayerManager reports; this local hides the field set in initPlayer.
        IjkVideoView videoView = player.getVideoView();
        controller = new AndroidMediaController(AudioPlayerActivity.this);
        videoView.setMediaController(controller);
        videoView.setHudView(new TableLayout(AudioPlayerActivity.this));
        player.play(mFileUrlPath);

        // Showing the controller right after play makes the controls visible without a tap;
        // onComplete shows them again when the file ends.
        if (controller != null) {
            controller.show();
        }
        Logger.i(TAG, "player.getDuration():" + player.getDuration());
    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (player != null) {
            player.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 15, 0);
            // stop() releases the player whether it plays, is paused or has completed.
            player.stop();
        }
        // Clearing the field after stop means any later null check of player skips the stopped
        // instance.
        player = null;
        super.onDestroy();
    }
}
