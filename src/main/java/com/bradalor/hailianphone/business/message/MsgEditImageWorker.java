package com.bradalor.hailianphone.business.message;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.widget.ImageView;

import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads gallery thumbnails by their MediaStore image id into the grid's ImageViews, off the UI
 * thread. The load bitmap is shown until the thumbnail arrives; a view that has been given another
 * id meanwhile is not overwritten. Loading waits while paused (the grid is scrolling) and stops
 * once setExitTasksEarly(true) is called.
 */
public class MsgEditImageWorker {

    private static final ExecutorService LOAD_EXECUTOR = Executors.newFixedThreadPool(2);
    private final ContentResolver mContentResolver;
    private Bitmap mLoadBitmap;
    private boolean mExitTasksEarly = false;
    private boolean mPauseWork = false;
    private final Object mPauseWorkLock = new Object();

    public MsgEditImageWorker(Context context) {
        mContentResolver = context.getContentResolver();
    }

    public void setLoadBitmap(Bitmap bitmap) {
        mLoadBitmap = bitmap;
    }

    public void loadImage(long origId, ImageView imageView) {
        imageView.setTag(origId);
        imageView.setImageBitmap(mLoadBitmap);
        new ThumbnailTask(origId, imageView).executeOnExecutor(LOAD_EXECUTOR);
    }

    public void setPauseWork(boolean pauseWork) {
        synchronized (mPauseWorkLock) {
            mPauseWork = pauseWork;
            if (!mPauseWork) {
                mPauseWorkLock.notifyAll();
            }
        }
    }

    public void setExitTasksEarly(boolean exitTasksEarly) {
        mExitTasksEarly = exitTasksEarly;
        setPauseWork(false);
    }

    private class ThumbnailTask extends AsyncTask<Void, Void, Bitmap> {
        private final long origId;
        private final WeakReference<ImageView> imageViewReference;

        ThumbnailTask(long origId, ImageView imageView) {
            this.origId = origId;
            imageViewReference = new WeakReference<ImageView>(imageView);
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            synchronized (mPauseWorkLock) {
                while (mPauseWork && !mExitTasksEarly) {
                    try {
                        mPauseWorkLock.wait();
                    } catch (InterruptedException e) {
                        return null;
                    }
                }
            }
            if (mExitTasksEarly || getAttachedImageView() == null) {
                return null;
            }
            return MediaStore.Images.Thumbnails.getThumbnail(mContentResolver, origId,
                    MediaStore.Images.Thumbnails.MINI_KIND, null);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            ImageView imageView = getAttachedImageView();
            if (bitmap != null && imageView != null && !mExitTasksEarly) {
                imageView.setImageBitmap(bitmap);
            }
        }

        private ImageView getAttachedImageView() {
            ImageView imageView = imageViewReference.get();
            if (imageView != null && Long.valueOf(origId).equals(imageView.getTag())) {
                return imageView;
            }
            return null;
        }
    }
}
