/*
 * Builds a search bar on top of an app Toolbar. Each constructor wraps the given context in a
 * ContextThemeWrapper and hands it, with the toolbar, to one HmctToolbar created for this
 * instance. Every view getter and setSearchMode forward to that same HmctToolbar, while the status
 * bar colour goes to VisionUtils.
 */
package com.bradalor.hmcttheme5;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

public class HmctSearchBar {

    private static final String LOG_TAG = HmctSearchBar.class.getSimpleName();

    private Context mContext;
    private HmctToolbar mHmctToolbar;

    /**
     * Wraps the context with its own current theme, so the toolbar gets a separate context that
     * still resolves the caller's theme attributes.
     */
    public HmctSearchBar(Context context, Toolbar mToolbar) {
        mContext = new ContextThemeWrapper(context, context.getTheme());
        mHmctToolbar = new HmctToolbar(mContext, mToolbar);
    }

    /**
     * whichTheme picks one of five colour themes: 0 blue, 1 yellow, 2 red, 3 green, 4 orange; any
     * other value, negative ones included, falls back to blue just as 0 does.
     */
    public HmctSearchBar(Context context, Toolbar mToolbar, int whichTheme) {
        mContext = context;
        switch(whichTheme) {
        case 0:
            mContext = new ContextThemeWrapper(mContext, R.style.Theme_Hmct_Light_DarkActionBar_Blue);
            break;
        case 1:
            mContext = new ContextThemeWrapper(mContext, R.style.Theme_Hmct_Light_DarkActionBar_Yellow);
            break;
        case 2:
            mContext = new ContextThemeWrapper(mContext, R.style.Theme_Hmct_Light_DarkActionBar_Red);
            break;
        case 3:
            mContext = new ContextThemeWrapper(mContext, R.style.Theme_Hmct_Light_DarkActionBar_Green);
            break;
        case 4:
            mContext = new ContextThemeWrapper(mContext, R.style.Theme_Hmct_Light_DarkActionBar_Orange);
            break;
        default:
            mContext = new ContextThemeWrapper(mContext, R.style.Theme_Hmct_Light_DarkActionBar_Blue);
            break;
        }

        // Built after the switch so the toolbar receives the themed wrapper rather than the
        // caller's context.
        mHmctToolbar = new HmctToolbar(mContext, mToolbar);
    }

    /**
     * Does not touch the toolbar; it only passes the activity and drawable on to VisionUtils.
     */
    public void setStatusBarColor(Activity act, Drawable cd) {
        VisionUtils.setStatusBarColor(act, cd);
    }

    public ImageView getCloseView() {
        return mHmctToolbar.getCloseView();
    }

    public TextView getCancelView() {
        return mHmctToolbar.getCancelView();
    }

    public HmctSearchView getSearchView() {
        return mHmctToolbar.getSearchView();
    }

    public View getCustomView() {
        return mHmctToolbar.getCustomSearchView();
    }

    /**
     * Forwards the activity, status bar drawable and hint unchanged to the toolbar.
     */
    public void setSearchMode(Activity activity, Drawable statusbarColor,
                                      String hint) {
        mHmctToolbar.setSearchMode(activity, statusbarColor, hint);
    }
}
