package com.bradalor.hailianphone.monitorplayer.media;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.TableLayout;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Video view of the players: a surface that the platform media player draws the stream or file
 * into, driven by PlayerManager and an optional IMediaController. Info and error events reach the
 * IMediaPlayer listeners with the codes of the platform player (701/702 buffering start/end);
 * there is no IMediaPlayer object behind this view, so their player argument is null.
 */
public class IjkVideoView extends FrameLayout implements MediaController.MediaPlayerControl {
    private final SurfaceView mSurfaceView;
    private SurfaceHolder mSurfaceHolder;
    private MediaPlayer mMediaPlayer;
    private boolean mPrepared;
    private boolean mFitXY = true;
    private IMediaController mMediaController;
    private TableLayout mHudView;
    private PlayerManager.PlayerStateListener mStateListener;
    private IMediaPlayer.OnErrorListener mOnErrorListener;
    private IMediaPlayer.OnInfoListener mOnInfoListener;

    public IjkVideoView(Context context) {
        this(context, null);
    }

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSurfaceView = new SurfaceView(context);
        addView(mSurfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        mSurfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                mSurfaceHolder = holder;
                if (mMediaPlayer != null) {
                    mMediaPlayer.setDisplay(holder);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                mSurfaceHolder = null;
                if (mMediaPlayer != null) {
                    mMediaPlayer.setDisplay(null);
                }
            }
        });
    }

    /** Stops any running playback and opens the path; playback starts once it is prepared. */
    public void setVideoPath(String path) {
        release();
        MediaPlayer player = new MediaPlayer();
        mMediaPlayer = player;
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mPrepared = true;
                fitVideo(mp.getVideoWidth(), mp.getVideoHeight());
                mp.start();
                if (mMediaController != null) {
                    mMediaController.setEnabled(true);
                }
                if (mStateListener != null) {
                    mStateListener.onPlay();
                }
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (mStateListener != null) {
                    mStateListener.onComplete();
                }
            }
        });
        player.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                if (mStateListener != null) {
                    if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                        mStateListener.onLoading();
                    } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                        mStateListener.onPlay();
                    }
                }
                return mOnInfoListener != null && mOnInfoListener.onInfo(null, what, extra);
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                return onPlayError(what, extra);
            }
        });
        try {
            player.setDataSource(path);
            if (mSurfaceHolder != null) {
                player.setDisplay(mSurfaceHolder);
            }
            player.prepareAsync();
        } catch (Exception e) {
            onPlayError(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    private boolean onPlayError(int what, int extra) {
        if (mStateListener != null) {
            mStateListener.onError();
        }
        if (mOnErrorListener != null) {
            mOnErrorListener.onError(null, what, extra);
        }
        return true;
    }

    /** With fitXY the picture fills the view; otherwise it keeps the video's aspect ratio. */
    public void setFitXY(boolean fitXY) {
        mFitXY = fitXY;
    }

    private void fitVideo(int videoWidth, int videoHeight) {
        LayoutParams lp = (LayoutParams) mSurfaceView.getLayoutParams();
        if (mFitXY || videoWidth <= 0 || videoHeight <= 0 || getWidth() <= 0 || getHeight() <= 0) {
            lp.width = LayoutParams.MATCH_PARENT;
            lp.height = LayoutParams.MATCH_PARENT;
        } else if (videoWidth * getHeight() > getWidth() * videoHeight) {
            lp.width = getWidth();
            lp.height = getWidth() * videoHeight / videoWidth;
        } else {
            lp.width = getHeight() * videoWidth / videoHeight;
            lp.height = getHeight();
        }
        mSurfaceView.setLayoutParams(lp);
    }

    public void setMediaController(IMediaController controller) {
        if (mMediaController != null) {
            mMediaController.hide();
        }
        mMediaController = controller;
        if (controller != null) {
            controller.setMediaPlayer(this);
            controller.setAnchorView(this);
            controller.setEnabled(mPrepared);
        }
    }

    public void setHudView(TableLayout hudView) {
        mHudView = hudView;
    }

    void setPlayerStateListener(PlayerManager.PlayerStateListener listener) {
        mStateListener = listener;
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener l) {
        mOnErrorListener = l;
    }

    public void setOnInfoListener(IMediaPlayer.OnInfoListener l) {
        mOnInfoListener = l;
    }

    public void stopPlayback() {
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
        }
        release();
    }

    private void release() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        mPrepared = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mMediaController != null && ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (mMediaController.isShowing()) {
                mMediaController.hide();
            } else {
                mMediaController.show();
            }
        }
        return true;
    }

    @Override
    public void start() {
        if (mPrepared) {
            mMediaPlayer.start();
        }
    }

    @Override
    public void pause() {
        if (mPrepared && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
        }
    }

    @Override
    public int getDuration() {
        return mPrepared ? mMediaPlayer.getDuration() : -1;
    }

    @Override
    public int getCurrentPosition() {
        return mPrepared ? mMediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public void seekTo(int pos) {
        if (mPrepared) {
            mMediaPlayer.seekTo(pos);
        }
    }

    @Override
    public boolean isPlaying() {
        return mPrepared && mMediaPlayer.isPlaying();
    }

    @Override
    public int getBufferPercentage() {
        return 0;
    }

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    @Override
    public int getAudioSessionId() {
        return mMediaPlayer == null ? 0 : mMediaPlayer.getAudioSessionId();
    }
}
