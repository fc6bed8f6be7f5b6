/*
 * Presents a list of child video views as one view and forwards each rendering call to every
 * child, so one stream can be drawn into several texture or surface views. init stores the view
 * context, creates a Handler on the calling thread's looper and initializes every child already
 * added. release frees each child and drops both the handler and the context but keeps the list,
 * so a later init re-initializes the same children. Adding, removing and clearing run on the
 * handler's thread when one exists, and the object's monitor guards all list access. A pause flag
 * remembers the last pause or resume so children added later start in the same state.
 */
package com.zalmevik.hirtc.android.kit.engine;

import androidx.annotation.NonNull;

import com.zalmevik.hirtc.android.kit.HiCloudLog;
import com.zalmevik.hirtc.android.kit.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class MultiVideoViewProxy implements HiCloudVideoView {

  private final String TAG = this.getClass().getSimpleName(); // NOPMD
  /**
   * Insertion-ordered children; add skips duplicates, so each view appears at most once.
   */
  private final List<HiCloudVideoView> multiViews = new ArrayList<>();

  /**
   * Set by init and cleared by release; while null, adding a child does not initialize it and
   * removing one does not release it.
   */
  private IHiCloudVideoViewContext viewContext = null;
  /**
   * Null before init and after release, and then list changes run directly on the caller's thread.
   */
  private android.os.Handler handler = null;
  /**
   * True after pauseVideo until disableFpsReduction or clear; initVideoView reads it so a new
   * child copies the current state.
   */
  private boolean pause = false;

  public void addTextureView(@NonNull final HiCloudTextureView view) {
    addVideoView(view);
  }

  public void addSurfaceView(@NonNull final HiCloudSurfaceView view) {
    addVideoView(view);
  }

  public void removeTextureView(@NonNull final HiCloudTextureView view) {
    HiCloudLog.d(TAG, "removeTextureView:" + StringUtil.simplify(view));
    removeVideoView(view);
  }

  public void removeSurfaceView(@NonNull final HiCloudSurfaceView view) {
    HiCloudLog.d(TAG, "removeSurfaceView:" + StringUtil.simplify(view));
    removeVideoView(view);
  }

  /**
   * Runs clear inline when there is no handler or the caller is already on the handler's thread.
   * Otherwise it queues clear there, and if the post is rejected it clears on the current thread
   * so the request is not lost. addVideoView and removeVideoView use the same dispatch.
   */
  public void clearVideoView() {
    synchronized (this) {
      if (null == handler) {
        clear();
      } else if (handler.getLooper().getThread() == Thread.currentThread()) {
        clear();
      } else {
        final boolean posted = handler.post(this::clear);
        if (!posted) {
          HiCloudLog.w(TAG, "clearVideoView post failed");
          clear();
        }
      }
    }
  }

  private void clear() {
    synchronized (this) {
      HiCloudLog.d(TAG, "clear:" + multiViews.size());
      // Children are released only when a context is set; the list is emptied either way.
      if (null != viewContext) {
        for (HiCloudVideoView view : multiViews) {
          view.release(viewContext);
        }
      }
      multiViews.clear();
      pause = false;
    }
  }

  @Override
  public void init(@NonNull IHiCloudVideoViewContext viewContext) {
    HiCloudLog.d(TAG, "init:" + StringUtil.simplify(viewContext));
    synchronized (this) {
      this.viewContext = viewContext;
      // A Handler built with no looper argument binds to the current thread's looper, so init must
      // run on a thread that has one.
      handler = new android.os.Handler();
      for (HiCloudVideoView view : multiViews) {
        initVideoView(view);
      }
    }
  }

  @Override
  public void onFrame(@NonNull IHiCloudVideoViewContext viewContext) {
    synchronized (this) {
      for (HiCloudVideoView view : multiViews) {
        // Uses the context passed in, not the stored one, handing each child to it in list order.
        viewContext.onVideoFrame(view);
      }
    }
  }

  @Override
  public void release(@NonNull IHiCloudVideoViewContext viewContext) {
    synchronized (this) {
      HiCloudLog.d(TAG, "release, view size:" + multiViews.size() + ",this:" + StringUtil.simplify(this));
      for (HiCloudVideoView view : multiViews) {
        view.release(viewContext);
      }
      // Children stay in the list; only the handler and the context are dropped.
      handler = null;
      this.viewContext = null;
    }
  }

  @Override
  public void setScalingMode(@NonNull HiCloudRTCBase.VideoFillMode videoFillMode) {
    synchronized (this) {
      HiCloudLog.d(TAG, "setScalingMode:" + videoFillMode + ",view size:" +
          multiViews.size() + ",this:" + StringUtil.simplify(this));
      for (HiCloudVideoView view : multiViews) {
        view.setScalingMode(videoFillMode);
      }
    }
  }

  @Override
  public void setFpsReduction(float fps) {
    synchronized (this) {
      for (HiCloudVideoView view : multiViews) {
        view.setFpsReduction(fps);
      }
    }
  }

  @Override
  public void disableFpsReduction() {
    synchronized (this) {
      // Resuming also clears the pause flag so children added later start unpaused.
      pause = false;
      for (HiCloudVideoView view : multiViews) {
        view.disableFpsReduction();
      }
    }
  }

  @Override
  public void pauseVideo() {
    synchronized (this) {
      pause = true;
      for (HiCloudVideoView view : multiViews) {
        view.pauseVideo();
      }
    }
  }

  @Override
  public void setMirror(boolean mirror) {
    synchronized (this) {
      for (HiCloudVideoView view : multiViews) {
        view.setMirror(mirror);
      }
    }
  }

  @Override
  public void clearImage() {
    synchronized (this) {
      for (HiCloudVideoView view : multiViews) {
        view.clearImage();
      }
    }
  }

  @Override
  public void clearImage(float r, float g, float b, float a) {
    synchronized (this) {
      for (HiCloudVideoView view : multiViews) {
        view.clearImage(r, g, b, a);
      }
    }
  }

  /**
   * Called with the monitor held; does nothing before init. After pauseVideo, for example, a newly
   * added child is paused at once.
   */
  private void initVideoView(@NonNull HiCloudVideoView view) {
    if (null != viewContext) {
      viewContext.onInit(view);
      if (pause) {
        view.pauseVideo();
      } else {
        view.disableFpsReduction();
      }
    }
  }

  private void addVideoView(@NonNull final HiCloudVideoView view) {
    synchronized (this) {
      if (null == handler) {
        add(view);
      } else if (handler.getLooper().getThread() == Thread.currentThread()) {
        add(view);
      } else {
        final boolean posted = handler.post(() -> add(view));
        if (!posted) {
          HiCloudLog.w(TAG, "addVideoView post failed");
          add(view);
        }
      }
    }
  }

  private void add(@NonNull HiCloudVideoView view) {
    synchronized (this) {
      HiCloudLog.d(TAG, "add:" + StringUtil.simplify(view) + ",contains:" + multiViews.contains(view) +
          ",list size:" + multiViews.size() + ",this:" + StringUtil.simplify(this));
      // Skipping duplicates keeps add from initializing the same view twice.
      if (!multiViews.contains(view)) {
        multiViews.add(view);
        initVideoView(view);
      }
    }
  }

  private void removeVideoView(@NonNull final HiCloudVideoView view) {
    synchronized (this) {
      if (null == handler) {
        remove(view);
      } else if (handler.getLooper().getThread() == Thread.currentThread()) {
        remove(view);
      } else {
        final boolean posted = handler.post(() -> remove(view));
        if (!posted) {
          HiCloudLog.w(TAG, "removeVideoView post failed");
          remove(view);
        }
      }
    }
  }

  private void remove(@NonNull HiCloudVideoView view) {
    synchronized (this) {
      // Removing a view that is not in the list does nothing.
      if (multiViews.contains(view)) {
        final boolean removed = multiViews.remove(view);
        HiCloudLog.d(TAG, "removeVideoView:" + StringUtil.simplify(view) + ",removed:" + removed);
        if (null != viewContext) {
          view.release(viewContext);
        }
      }
    }
  }

}
