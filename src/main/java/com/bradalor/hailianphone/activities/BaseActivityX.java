/*
 * Provides the shared base for the app's AppCompat screens. It applies the vision theme before the
 * normal creation steps, then lets subclasses build one toolbar variant (plain, with back, select,
 * search mode or a separate search bar) on top of the single `Toolbar` found in the layout. That
 * `Toolbar` is looked up and installed as the support action bar once. Each later toolbar call
 * strips its children so the new variant replaces the old one. The toolbar background is loaded
 * once and cached, so the transparency choice must be made before the first toolbar is built.
 * Status-bar and soft-keyboard helpers complete the class.
 */
package com.bradalor.hailianphone.activities;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bradalor.hailianphone.R;
import com.bradalor.hailianphone.util.StatusBarUtils;
import com.bradalor.hmcttheme5.HmctSearchBar;
import com.bradalor.hmcttheme5.HmctToolbar;
import com.bradalor.hmcttheme5.VisionUtils;

public abstract class BaseActivityX extends AppCompatActivity {

    /**
     * Set to this activity in onCreate, so it is null only before then.
     */
    public Context mContext;
    public HmctToolbar mHmctToolbar;
    public HmctSearchBar mHmctSearchBar;
    /**
     * Shared by every toolbar builder below; it stays null until the first of them runs.
     */
    private Toolbar mToolbar;
    /**
     * Cached by getToolbarBg, so later changes to the transparency flag no longer change it.
     */
    private Drawable drawableToolbarBg;
    private boolean isTranparentToolbar = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // initVisionTheme runs before super.onCreate, so whatever it configures is in place before
        // AppCompat creates the activity.
        mContext = this;
        VisionUtils.initVisionTheme(mContext);
        super.onCreate(savedInstanceState);
    }

    private Toolbar initToolbar(){
        // The first call looks up R.id.toolbar, so setContentView must already have run. Later
        // calls reuse the same view and remove the previous variant's children.
        if(mToolbar==null) {
            mToolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(mToolbar);

        }else{
            mToolbar.removeAllViews();
        }
        return mToolbar;
    }
    public HmctToolbar initToolbar(String title) {
        mHmctToolbar = new HmctToolbar(this, initToolbar());
        mHmctToolbar.setNormalMode(this,getToolbarBg(),title );
        return mHmctToolbar;
    }

    /**
     * Resolves the string resource and builds the same back-button toolbar as the String overload.
     */
    public HmctToolbar initToolbarBack(int resId) {
        return initToolbarBack(getString(resId));
    }

    public HmctToolbar initToolbarBack(String title) {
        mHmctToolbar = new HmctToolbar(this, initToolbar());
        mHmctToolbar.setNormalModeWithBack(this,getToolbarBg(), title);
        return mHmctToolbar;
    }

    public HmctToolbar initToolbarSelect(String title) {
        mHmctToolbar = new HmctToolbar(this, initToolbar());
        mHmctToolbar.setSelectMode(this,getToolbarBg(), title );
        return mHmctToolbar;
    }

    public HmctSearchBar initSearchBar(String hint) {
        mHmctSearchBar = new HmctSearchBar(this, initToolbar());
        mHmctSearchBar.setSearchMode(this,getToolbarBg(),hint);
        // In transparent mode the search bar's custom view also gets the toolbar background, not
        // just the bar itself.
        if (isTranparentToolbar) mHmctSearchBar.getCustomView().setBackground(getToolbarBg());
        return mHmctSearchBar;
    }
    public HmctToolbar initToolbarSearch(String hint) {
        mHmctToolbar = new HmctToolbar(this, initToolbar());
        mHmctToolbar.setSearchMode(this,getToolbarBg(),hint);
        return mHmctToolbar;
    }

    /**
     * This only has an effect if it is called before the first getToolbarBg call, because the
     * drawable is cached after that.
     */
    public void setToolbarTransparent(boolean transparent) {
        this.isTranparentToolbar = transparent;
    }

    /**
     * This makes the status bar transparent with light styling and lets content lay out behind it,
     * full-screen but with stable insets.
     */
    public void setTransparentToolbarFullscreen() {
        StatusBarUtils.setStatusBarLight(getWindow());
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    public void setStatusBarTransparent() {
        try {
            getWindow().setStatusBarColor(Color.TRANSPARENT);
            // Starts from the current visibility flags, so only the light-status-bar bit is
            // changed and the other flags are kept.
            int flag = getWindow().getDecorView().getSystemUiVisibility();
            if ((getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                    == Configuration.UI_MODE_NIGHT_YES) {
                // 深色模式，取消FLAG_LIGHT_STATUS_BAR
                flag &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                // 浅色模式，加上FLAG_LIGHT_STATUS_BAR
                flag |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            getWindow().getDecorView().setSystemUiVisibility(flag);
        } catch (Exception e) {
            // Any failure is only printed and the status bar keeps whatever state it reached.
            e.printStackTrace();
        }
    }

    public Drawable getToolbarBg() {
        if(drawableToolbarBg == null){
            // Chooses the transparent or the normal background from the flag as it stands on this
            // first call.
            drawableToolbarBg = getDrawable(isTranparentToolbar?R.drawable.toolbar_transparent_bg:R.drawable.actionbar_background_vision);
        }
        return drawableToolbarBg;
    }

    public void hideKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Does nothing when the view or the input service is missing. Otherwise it hides the
        // keyboard attached to the view's window.
        if (imm != null && v != null) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    public void showKeyBoard(EditText editText) {
        if(editText == null) return;
        // Focus is requested first so that the implicit showSoftInput request applies to this
        // field.
        editText.requestFocus();
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputManager != null) {
            inputManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
