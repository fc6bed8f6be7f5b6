/*
 * Stand-in for the KSYun media player (not served): a view that shows a KSYMediaPlayer's
 * picture on its surface. Buffer, timeout and decoder settings tune the maker's engine and have
 * nothing to tune in the platform player, so they are accepted and not kept.
 */
package com.ksyun.media.player;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.TextureView;

import java.io.IOException;

public class KSYTextureView extends TextureView implements TextureView.SurfaceTextureListener {
    private final KSYMediaPlayer player = new KSYMediaPlayer();
    private Surface surface;

    public KSYTextureView(Context context) {
        super(context);
        setSurfaceTextureListener(this);
    }

    public void setDataSource(String path) throws IOException {
        player.setDataSource(path);
    }

    public void prepareAsync() {
        player.prepareAsync();
    }

    public void start() {
        player.start();
    }

    public void reload(String path, boolean flushBuffer) {
        player.reload(path, flushBuffer);
    }

    public void setVolume(float left, float right) {
        player.setVolume(left, right);
    }

    public void setVideoScalingMode(int mode) {
        player.setVideoScalingMode(mode);
    }

    public void setBufferTimeMax(float seconds) {
    }

    public void setBufferSize(int size) {
    }

    public void setTimeout(int prepareTimeout, int readTimeout) {
    }

    public void setDecodeMode(KSYMediaPlayer.KSYDecodeMode mode) {
    }

    public void release() {
        player.release();
        if (surface != null) {
            surface.release();
            surface = null;
        }
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener) {
        player.setOnPreparedListener(listener);
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener listener) {
        player.setOnErrorListener(listener);
    }

    public void setOnBufferingUpdateListener(IMediaPlayer.OnBufferingUpdateListener listener) {
        player.setOnBufferingUpdateListener(listener);
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener listener) {
        player.setOnCompletionListener(listener);
    }

    public void setOnInfoListener(IMediaPlayer.OnInfoListener listener) {
        player.setOnInfoListener(listener);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        surface = new Surface(texture);
        player.setSurface(surface);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        player.setSurface(null);
        if (surface != null) {
            surface.release();
            surface = null;
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }
}
