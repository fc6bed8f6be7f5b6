/*
 * Stand-in for the KSYun media player (not served). The maker's player engine is native and not
 * rebuilt: this one hands on to android.media.MediaPlayer, so it plays what the platform player
 * plays (a stream it can't open ends in onError), and reports through KSYun's listeners.
 */
package com.ksyun.media.player;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import java.io.IOException;

public class KSYMediaPlayer implements IMediaPlayer {
    public enum KSYDecodeMode {
        KSY_DECODE_MODE_SOFTWARE,
        KSY_DECODE_MODE_HARDWARE,
        KSY_DECODE_MODE_AUTO
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private MediaPlayer player = new MediaPlayer();
    private OnPreparedListener onPrepared;
    private OnErrorListener onError;
    private OnBufferingUpdateListener onBuffering;
    private OnCompletionListener onCompletion;
    private OnInfoListener onInfo;
    private Surface surface;
    private float leftVolume = 1f;
    private float rightVolume = 1f;

    public KSYMediaPlayer() {
        attach();
    }

    private void attach() {
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (onPrepared != null) {
                    onPrepared.onPrepared(KSYMediaPlayer.this);
                }
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                return onError != null && onError.onError(KSYMediaPlayer.this, what, extra);
            }
        });
        player.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                if (onBuffering != null) {
                    onBuffering.onBufferingUpdate(KSYMediaPlayer.this, percent);
                }
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (onCompletion != null) {
                    onCompletion.onCompletion(KSYMediaPlayer.this);
                }
            }
        });
        player.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                return onInfo != null && onInfo.onInfo(KSYMediaPlayer.this, what, extra);
            }
        });
        if (surface != null) {
            player.setSurface(surface);
        }
        player.setVolume(leftVolume, rightVolume);
    }

    public void setDataSource(String path) throws IOException {
        try {
            player.setDataSource(path);
        } catch (RuntimeException e) {
            reportError();
        }
    }

    public void prepareAsync() {
        try {
            player.prepareAsync();
        } catch (RuntimeException e) {
            reportError();
        }
    }

    public void start() {
        try {
            player.start();
        } catch (RuntimeException e) {
            reportError();
        }
    }

    /** Plays another source (or the same again) from the start. */
    public void reload(String path, boolean flushBuffer) {
        player.reset();
        attach();
        try {
            setDataSource(path);
            prepareAsync();
        } catch (IOException e) {
            reportError();
        }
    }

    @Override
    public boolean isPlaying() {
        try {
            return player.isPlaying();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    public void setVolume(float left, float right) {
        leftVolume = left;
        rightVolume = right;
        player.setVolume(left, right);
    }

    public void setSurface(Surface surface) {
        this.surface = surface;
        player.setSurface(surface);
    }

    public void setVideoScalingMode(int mode) {
        try {
            player.setVideoScalingMode(mode);
        } catch (IllegalArgumentException | IllegalStateException e) {
            // Not a mode the platform player knows, or not prepared: the picture keeps its scaling.
        }
    }

    public void release() {
        player.release();
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        onPrepared = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        onError = listener;
    }

    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        onBuffering = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletion = listener;
    }

    public void setOnInfoListener(OnInfoListener listener) {
        onInfo = listener;
    }

    /** A source the platform player refuses or fails on ends in onError, as an unreachable stream does. */
    private void reportError() {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (onError != null) {
                    onError.onError(KSYMediaPlayer.this, MEDIA_ERROR_UNKNOWN, 0);
                }
            }
        });
    }
}
