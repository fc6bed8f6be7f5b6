package com.bradalor.hailianphone.monitorplayer.media;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.view.WindowManager;

import com.bradalor.hailianphone.R;

/**
 * Plays one stream or file in the activity's IjkVideoView (id video_view) and reports its state.
 */
public class PlayerManager {
    public interface PlayerStateListener {
        void onComplete();

        void onError();

        void onLoading();

        void onPlay();
    }

    public final AudioManager audioManager;
    private final Activity activity;
    private final IjkVideoView videoView;
    private PlayerStateListener playerStateListener;
    private boolean fullScreenOnly;
    private boolean live;

    public PlayerManager(Activity activity) {
        this.activity = activity;
        audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        videoView = (IjkVideoView) activity.findViewById(R.id.video_view);
        videoView.setPlayerStateListener(new PlayerStateListener() {
            @Override
            public void onComplete() {
                if (playerStateListener != null) {
                    // A live stream that ends has broken off.
                    if (live) {
                        playerStateListener.onError();
                    } else {
                        playerStateListener.onComplete();
                    }
                }
            }

            @Override
            public void onError() {
                if (playerStateListener != null) {
                    playerStateListener.onError();
                }
            }

            @Override
            public void onLoading() {
                if (playerStateListener != null) {
                    playerStateListener.onLoading();
                }
            }

            @Override
            public void onPlay() {
                if (playerStateListener != null) {
                    playerStateListener.onPlay();
                }
            }
        });
    }

    /** Only full screen: the player keeps landscape. */
    public void setFullScreenOnly(boolean fullScreenOnly) {
        this.fullScreenOnly = fullScreenOnly;
        if (fullScreenOnly) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
    }

    public void live(boolean live) {
        this.live = live;
    }

    /** "fitXY" stretches the picture over the view; any other type keeps its aspect ratio. */
    public void setScaleType(String scaleType) {
        videoView.setFitXY("fitXY".equals(scaleType));
    }

    public void playInFullScreen(boolean fullScreen) {
        if (fullScreen || fullScreenOnly) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    public void setPlayerStateListener(PlayerStateListener playerStateListener) {
        this.playerStateListener = playerStateListener;
    }

    public void play(String url) {
        if (playerStateListener != null) {
            playerStateListener.onLoading();
        }
        videoView.setVideoPath(url);
    }

    public IjkVideoView getVideoView() {
        return videoView;
    }

    public boolean isPlaying() {
        return videoView.isPlaying();
    }

    public int getDuration() {
        return videoView.getDuration();
    }

    public void stop() {
        videoView.stopPlayback();
    }
}
