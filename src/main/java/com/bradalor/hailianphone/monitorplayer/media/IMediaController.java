package com.bradalor.hailianphone.monitorplayer.media;

import android.view.View;
import android.widget.MediaController;

/**
 * Interface for media controllers. Media controller provides basic interface
 * for controlling user choice: play, pause, show related information.
 *
 */
public interface IMediaController {

    void hide();

    boolean isShowing();

    void setAnchorView(View view);

    void setEnabled(boolean enabled);

    /**
     * Takes the platform MediaController.MediaPlayerControl, so any player implementing that
     * interface can be driven.
     */
    void setMediaPlayer(MediaController.MediaPlayerControl player);

    void show(int timeout);

    void show();

	void showOnce(View view);

}
