package com.bradalor.hailianphone.ui.pulltorefresh;

import android.content.Context;

/** The menu shown when a row is swiped aside; a SwipeMenuCreator fills it. */
public class SwipeMenu {
    private final Context mContext;

    public SwipeMenu(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }
}
