package com.bradalor.hailianphone.monitorplayer.media;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.view.WindowManager;

import com.bradalor.hailianphone.R;

import tv.danmaku.ijk.media.player.IMediaPlayer;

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
        videoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                mp.start();
                if (playerStateListener != null) {
                    playerStateListener.onPlay();
                }
            }
        });
        videoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer mp) {
                if (playerStateListener != null) {
                    // A live stream that ends has broken off.
                    if (live) {
                        playerStateListener.onError();
                    } else {
                        playerStateListener.onComplete();
                    }
                }
            }
        });
        videoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                if (playerStateListener != null) {
                    playerStateListener.onError();
                }
                return true;
            }
        });
        videoView.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer mp, int what, int extra) {
                if (playerStateListener != null) {
                    if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_START) {
                        playerStateListener.onLoading();
                    } else if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_END) {
                        playerStateListener.onPlay();
                    }
                }
                return false;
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
