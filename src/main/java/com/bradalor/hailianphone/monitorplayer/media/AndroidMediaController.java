package com.bradalor.hailianphone.monitorplayer.media;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;

/**
 * The platform media controller as an IMediaController, with a loading indicator.
 */
public class AndroidMediaController extends MediaController implements IMediaController {
    private final ProgressBar mLoading;

    public AndroidMediaController(Context context) {
        super(context);
        mLoading = new ProgressBar(context);
        mLoading.setVisibility(View.GONE);
        addView(mLoading, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void showLoading(int visibility) {
        mLoading.setVisibility(visibility);
    }

    /** Showing the controller refreshes its play/pause button. */
    public void updatePausePlay() {
        show();
    }

    @Override
    public void showOnce(View view) {
        setAnchorView(view);
        show();
    }
}
