package com.bradalor.hailianphone.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/** The list of fences; it is as tall as all its rows, so that the page around it scrolls. */
public class FenceListView extends ListView {

    public FenceListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
