package com.bradalor.hailianphone.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/** A list whose owner loads more rows when it is scrolled to its end; isLoading is true while a load runs. */
public class PullUpLoadMoreListView extends ListView {
    public boolean isLoading = false;

    public PullUpLoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
