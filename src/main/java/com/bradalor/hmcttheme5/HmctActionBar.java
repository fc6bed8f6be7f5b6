/*
 * Builds a custom title bar from the custom_action_bar layout and hands its child views out
 * through getters so callers can restyle them. setNormalModeWithBack sets the background and
 * title, shows a back icon that finishes the activity, and then places the bar with
 * attachToActivity. That step uses the window's action bar when there is one and otherwise inserts
 * the bar into the decor just above the content frame. The refresh methods replay the stored menu
 * list, action count and listener through setMenu or setHmctMenu.
 */
package com.bradalor.hmcttheme5;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

@Deprecated
public class HmctActionBar{
    private static final String TAG = "HmctActionBar";

    /**
     * Values for mMode; setNormalModeWithBack stores MODE_NORMAL_BACK.
     */
    private static final int MODE_NORMAL = 0;
    private static final int MODE_NORMAL_BACK = 1;
    private static final int MODE_EDIT = 2;
    private static final int MODE_SELECT = 3;

    Drawable mBackground;
    /**
     * Only setNormalModeWithBack writes this, and it only ever sets it to true. The title colour
     * and back icon then follow it for the rest of this instance.
     */
    boolean mLightTheme = false;
    private Context mContext;

    private ViewGroup mCustomView;
    private ImageView mIconLeft;
    private TextView mTextLeft;
    private TextView mTitle;
    private ImageView mIconRight;
    private TextView mTextRight;
    private ImageView mIconMenu1;
    private ImageView mIconMenu2;
    private View mDivider;

    /**
     * These are static, so every constructor call overwrites them for all instances with pixel
     * sizes read from the given context's resources.
     */
    private static int TITLE_MAX_SCALE_SCROLL_DISTANCE;
    private static float TITLE_MAX_TEXT_SIZE;
    private static float TITLE_MIN_TEXT_SIZE;

    private float mCurrentTitleScale = 1f;
    private int mMode = MODE_NORMAL;

    ArrayList<MenuItem> mItemList;
    ArrayList<MenuItem> mVisibleItemList;
    HmctBottomLayout.OnMenuItemClickListener mListener;

    ArrayList<HmctMenuItem> mHmctItemList;
    private HmctBottomLayout.OnHmctMenuItemClickListener mHmctListener;

    int mActionCount;

    private HmctAlertDialog mDialog;

    public HmctActionBar(Context context) {
        Log.i(TAG, " super(context) ");
        mContext = context;
        // Inflated with a null parent, so the root's XML layout params are not applied;
        // attachToActivity supplies width and height when it adds the view to the decor.
        mCustomView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.custom_action_bar,
                null);
        mIconLeft = (ImageView) mCustomView.findViewById(R.id.icon_left);
        mIconRight = (ImageView) mCustomView.findViewById(R.id.icon_right);
        mTitle = (TextView) mCustomView.findViewById(R.id.title);
        mTextRight = (TextView) mCustomView.findViewById(R.id.text_right);
        mTextLeft = (TextView) mCustomView.findViewById(R.id.text_left);
        mIconMenu1 = (ImageView) mCustomView.findViewById(R.id.icon_menu1);
        mIconMenu2 = (ImageView) mCustomView.findViewById(R.id.icon_menu2);
        mDivider = mCustomView.findViewById(R.id.actionbar_divider);

        // The divider starts fully transparent.
        mDivider.setAlpha(0);

        TITLE_MAX_SCALE_SCROLL_DISTANCE = mContext.getResources().getDimensionPixelSize(R.dimen.max_scroll_distance_line_alpha_change);
        TITLE_MAX_TEXT_SIZE = mContext.getResources().getDimensionPixelSize(R.dimen.actionbar_text_max_size);
        TITLE_MIN_TEXT_SIZE = mContext.getResources().getDimensionPixelSize(R.dimen.actionbar_text_min_size);
        // With the pivot at the left edge, any scaling of the title grows and shrinks it from its
        // start instead of its centre.
        mTitle.setPivotX(0);
    }

    public TextView getTextRight() {
        return mTextRight;
    }

    public ViewGroup getCustomView() {
        return mCustomView;
    }

    public TextView getCustomTitle() {
        return mTitle;
    }

    public ImageView getIconLeft() {
        return mIconLeft;
    }

    public TextView getTextLeft() {
        return mTextLeft;
    }

    public ImageView getIconRight() {
        return mIconRight;
    }

    public void setStatusBarColor(Activity act, Drawable cd) {
    }

    public void refreshHmctMenu() {
        // Replays the last stored list, count and listener, so a caller can rebuild the menu
        // without passing them again.
        setHmctMenu(mHmctItemList, mActionCount, mHmctListener);
    }

    public void refreshMenu() {
        setMenu(mItemList, mActionCount, mListener);
    }

    public void setNormalMode(Activity activity, Drawable c, String Title) {
    }

    public void setNormalModeWithBack(final Activity activity, Drawable c, String Title) {
        mMode = MODE_NORMAL_BACK;
        mCustomView.setBackground(c);
        VisionUtils.setStatusBarColor(activity, c);
        mBackground = c;
        mTitle.setText(Title);
        // A LayerDrawable background is the signal for the light theme, which switches the title
        // to R.color.text_title and uses the svg back arrow.
        if (c instanceof LayerDrawable) {
            mLightTheme = true;
        }
        if (mLightTheme) {
            mTitle.setTextColor(mContext.getResources().getColor(R.color.text_title));
        }
        mTextRight.setVisibility(View.GONE);
        mTextLeft.setVisibility(View.GONE);
        mIconLeft.setVisibility(View.VISIBLE);
        mIconLeft.setImageResource(mLightTheme ? R.drawable.ic_svg_back_left : R.drawable.ic_ab_goback);
        // The activity parameter is final so this anonymous listener can capture it; tapping the
        // left icon closes that activity.
        mIconLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
        attachToActivity(activity);
    }

    /**
     * Puts the bar into the window's action bar. The Hmct themes give none, so then it goes into
     * the decor above the content frame, where setContentView leaves it in place; unless the screen
     * asked for no title (read before getActionBar installs the decor with the theme's flags), as a
     * screen does whose layout carries its own title bar.
     */
    private void attachToActivity(Activity activity) {
        boolean noTitle = activity.getWindow().hasFeature(Window.FEATURE_NO_TITLE);
        android.app.ActionBar actionBar = activity.getActionBar();
        if (actionBar != null) {
            // Passing DISPLAY_SHOW_CUSTOM alone clears the other display flags, so only the custom
            // view appears, without the platform's home icon or title.
            actionBar.setDisplayOptions(android.app.ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(mCustomView);
            return;
        }
        View content = activity.findViewById(android.R.id.content);
        // A view can have only one parent, and addView throws if the bar is already attached.
        // Checking getParent makes a second call a no-op instead of an error.
        if (noTitle || content == null || mCustomView.getParent() != null) {
            return;
        }
        ViewGroup parent = (ViewGroup) content.getParent();
        // Inserting at the content's own index puts the bar directly before the content in the
        // same parent, full width and actionbar_size tall.
        parent.addView(mCustomView, parent.indexOfChild(content), new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                mContext.getResources().getDimensionPixelSize(R.dimen.actionbar_size)));
    }

    public void setEditMode(Activity activity, Drawable c, String Title) {
    }

    public void setSelectMode(Activity activity, Drawable c, String Title) {
    }

    public void setHmctMenu(ArrayList<HmctMenuItem> itemList, int actionCount,
            HmctBottomLayout.OnHmctMenuItemClickListener listener) {
    }

    public void setMenu(ArrayList<MenuItem> itemList, int actionCount, HmctBottomLayout.OnMenuItemClickListener listener) {
    }

    private void showMoreMenu() {

    }

    public void showOverFlowMenu() {
        showMoreMenu();
    }

    public void hideOverFlowMenu() {

    }

    private void updateActionBarMenuShow(boolean isNormal) {
    }

    public void setMenuInternal(ArrayList<MenuItem> itemList, int actionCount,
                                 HmctBottomLayout.OnMenuItemClickListener listener, HmctBottomLayout.OnHmctMenuItemClickListener hmctlistener) {
    }

    public void updateTitleSizeWithScroll(int scrollY) {

    }

    public void updateDividerAlphaWithScroll(int scrollY) {

    }

    public View getDivider() {
        return mDivider;
    }

}
