/*
 * Stand-in for Matisse (not served): the picker's settings, then forResult() starts it. The
 * settings that only shape Matisse's own gallery UI (theme, counting, original size, the image
 * engine, the size filters, in-picker capture, single media type) have nothing to shape in the
 * system picker the stand-in uses, so they are accepted and not kept.
 */
package com.zhihu.matisse;

import android.content.Intent;

import com.zhihu.matisse.engine.ImageEngine;
import com.zhihu.matisse.filter.Filter;
import com.zhihu.matisse.internal.entity.CaptureStrategy;
import com.zhihu.matisse.listener.OnSelectedListener;
import com.zhihu.matisse.ui.MatisseActivity;

import java.util.ArrayList;
import java.util.Set;

public final class SelectionCreator {
    /** Set by the last picker started; MatisseActivity reports each pick to it. */
    static OnSelectedListener onSelectedListener;

    private final Matisse matisse;
    private final Set<MimeType> mimeTypes;
    private int maxSelectable = 1;
    private boolean originalEnable;
    private OnSelectedListener listener;

    SelectionCreator(Matisse matisse, Set<MimeType> mimeTypes, boolean mediaTypeExclusive) {
        this.matisse = matisse;
        this.mimeTypes = mimeTypes;
    }

    public static OnSelectedListener getOnSelectedListener() {
        return onSelectedListener;
    }

    public SelectionCreator theme(int themeId) {
        return this;
    }

    public SelectionCreator capture(boolean enable) {
        return this;
    }

    public SelectionCreator videoRecord(boolean enable) {
        return this;
    }

    public SelectionCreator captureStrategy(CaptureStrategy strategy) {
        return this;
    }

    public SelectionCreator addFilter(Filter filter) {
        if (filter == null) {
            throw new IllegalArgumentException("filter cannot be null");
        }
        return this;
    }

    public SelectionCreator countable(boolean countable) {
        return this;
    }

    public SelectionCreator maxSelectable(int maxSelectable) {
        if (maxSelectable < 1) {
            throw new IllegalArgumentException("maxSelectable must be greater than or equal to one");
        }
        this.maxSelectable = maxSelectable;
        return this;
    }

    public SelectionCreator originalEnable(boolean enable) {
        originalEnable = enable;
        return this;
    }

    public SelectionCreator maxOriginalSize(int size) {
        return this;
    }

    public SelectionCreator showSingleMediaType(boolean show) {
        return this;
    }

    public SelectionCreator imageEngine(ImageEngine engine) {
        return this;
    }

    public SelectionCreator setOnSelectedListener(OnSelectedListener listener) {
        this.listener = listener;
        return this;
    }

    /** Starts the picker; the caller's onActivityResult gets the picked items under requestCode. */
    public void forResult(int requestCode) {
        onSelectedListener = listener;
        matisse.activity.startActivityForResult(intent(), requestCode);
    }

    /**
     * Starts the picker for the upload screen, with no result to the caller: the picked items go
     * to the OnSelectedListener and to the app's upload (see MatisseActivity). uploading tells
     * that an upload is already running; the app's upload receiver checks that itself.
     */
    public void forUploadActivity(boolean uploading) {
        onSelectedListener = listener;
        matisse.activity.startActivity(intent().putExtra(MatisseActivity.EXTRA_UPLOADING, uploading));
    }

    private Intent intent() {
        ArrayList<String> patterns = new ArrayList<>();
        for (MimeType type : mimeTypes) {
            patterns.add(type.pattern);
        }
        return new Intent(matisse.activity, MatisseActivity.class)
                .putStringArrayListExtra(MatisseActivity.EXTRA_MIME_TYPES, patterns)
                .putExtra(MatisseActivity.EXTRA_MAX_SELECTABLE, maxSelectable)
                .putExtra(Matisse.EXTRA_RESULT_ORIGINAL_ENABLE, originalEnable);
    }
}
