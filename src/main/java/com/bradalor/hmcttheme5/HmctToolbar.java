/*
 * Builds one custom action-bar view and shows it inside an AppCompat Toolbar in normal, back,
 * edit, select, tab or search layout. Each set*Mode method records mMode, applies the background
 * to the view and the status bar, sets which title, side texts and icons show, and then calls a
 * set*ToolbarView helper. That helper puts the view in the toolbar, inserting a new toolbar into
 * the activity when none was given. The menu setters store items, an action count and listeners,
 * which setMenuInternal, updateActionBarMenuShow and showMoreMenu read later to fill up to three
 * icons and an overflow popup. The expanded flag, mMode and the toolbar's parent decide heights,
 * title position and text weight, while a TextWatcher and a layout listener rerun setTextMaxWidth;
 * setTabLayoutStyle only acts after setTabMode has stored a TabLayout.
 */
package com.bradalor.hmcttheme5;

import android.animation.AnimatorInflater;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.accessibility.AccessibilityEvent;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class HmctToolbar {

    /**
     * Tag for every log line written by this class.
     */
    private static final String LOG_TAG = HmctToolbar.class.getSimpleName();

    /**
     * Mode values kept in mMode; setExpandedInternal, setTitlePosition and setExpanded branch on
     * them.
     */
    private static final int MODE_NORMAL = 0;
    private static final int MODE_NORMAL_BACK = 1;
    private static final int MODE_EDIT = 2;
    private static final int MODE_SELECT = 3;
    private static final int MODE_TAB = 4;
    private static final int MODE_SEARCH = 5;
    /**
     * Set to true whenever a mode method receives a LayerDrawable background. Nothing here sets it
     * back to false, so a later plain background still gets the light-theme title color and icons.
     */
    boolean mLightTheme = false;

    /**
     * Used for inflation and every resource lookup.
     */
    private Context mContext;
    /**
     * Inflated once in initView and reused by every mode except search, so each mode must reset
     * whatever visibility or text the previous mode left behind.
     */
    private ViewGroup mCustomView;
    /**
     * Inflated again on each setSearchMode call, which replaces the previous search view and
     * cancel view references.
     */
    private ViewGroup mCustomSearchView;
    /**
     * Starts fully transparent; callers reach it through getDivider.
     */
    private View mDivider;
    /**
     * Kept so showMoreMenu can skip a second open while it is showing, and so hideOverFlowMenu can
     * dismiss it.
     */
    private ListPopupWindow mListPopupWindow;
    /**
     * Kept so setTitleToolbarView can remove the old listener before adding a new one; otherwise
     * listeners would pile up with each mode switch.
     */
    private View.OnLayoutChangeListener mToolbarLayoutListener;

    private TextView mTitle;
    private TextView mTextLeft;
    private TextView mTextRight;

    /**
     * Left icon acts as the back button; right icon holds the last action item or the overflow
     * trigger.
     */
    private ImageView mIconLeft;
    private ImageView mIconRight;

    /**
     * Extra action slots filled by setMenuInternal; item 0 goes to mIconMenu2 or mIconMenu1
     * depending on the action count.
     */
    private ImageView mIconMenu1;
    private ImageView mIconMenu2;

    /**
     * May stay null until setToolbarView creates one from the activity.
     */
    private Toolbar mToolbar;
    /**
     * Stored by setTabMode; setTabLayoutStyle and setTabPosition need it.
     */
    private TabLayout mTabLayout;

    private HmctSearchView mSearchView;
    private TextView mCancelView;

    /**
     * Applied only in normal mode. Nothing shown changes it, so it stays 1.0.
     */
    private float mCurrentTitleScale = 1.0f;
    /**
     * Current layout mode; changed only by the set*Mode methods.
     */
    private int mMode = MODE_NORMAL;
    /**
     * Changed only through setExpanded, so it survives mode switches. It decides height, title
     * position, text size and weight.
     */
    private boolean mExpanded = false;

    /**
     * How many visible items setMenuInternal tries to show as icons. showMoreMenu derives the
     * overflow start index from it.
     */
    int mActionCount;
    /**
     * Background passed to the last mode method.
     */
    Drawable mBackground;
    /**
     * setMenu sets this and setHmctMenu clears it, so at most one of the two listeners is non-null
     * after a menu is set.
     */
    HmctBottomLayout.OnMenuItemClickListener mListener;
    private HmctBottomLayout.OnHmctMenuItemClickListener mHmctListener;

    /**
     * List iterated by setMenuInternal; setMenu stores the caller's list itself, while setHmctMenu
     * stores a new list holding the same items.
     */
    ArrayList<MenuItem> mItemList;
    /**
     * Original list from setHmctMenu, kept for refreshHmctMenu.
     */
    ArrayList<HmctMenuItem> mHmctItemList;
    /**
     * Only items whose visible flag is true, in the original order; refilled on each
     * setMenuInternal call.
     */
    ArrayList<MenuItem> mVisibleItemList;

    /**
     * mToolbar stays null here, so the first mode call builds a toolbar through
     * addToolbarToActivity, which requires an AppCompatActivity.
     */
    public HmctToolbar(Context context) {
        this(context, null);
    }

    /**
     * The view tree is inflated before the toolbar is stored, so every getter works even when no
     * toolbar is given.
     */
    public HmctToolbar(Context context, Toolbar toolbar) {
        initView(context);
        if (toolbar != null) {
            mToolbar = toolbar;
            // Zero content insets let the custom view span the whole toolbar width.
            mToolbar.setContentInsetsRelative(0, 0);
        }
    }

    /**
     * Finds all child views once; the mode methods only change their state after this.
     */
    private void initView(Context context) {
        mContext = context;
        mCustomView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.custom_action_bar, null);

        mIconLeft = (ImageView) mCustomView.findViewById(R.id.icon_left);
        mIconRight = (ImageView) mCustomView.findViewById(R.id.icon_right);
        mTitle = (TextView) mCustomView.findViewById(R.id.title);
        mTextRight = (TextView) mCustomView.findViewById(R.id.text_right);
        mTextLeft = (TextView) mCustomView.findViewById(R.id.text_left);
        mIconMenu1 = (ImageView) mCustomView.findViewById(R.id.icon_menu1);
        mIconMenu2 = (ImageView) mCustomView.findViewById(R.id.icon_menu2);

        mDivider = mCustomView.findViewById(R.id.actionbar_divider);
        // Alpha 0 hides the divider but keeps its space in the layout.
        mDivider.setAlpha(0);
    }

    public TextView getTextRight() {
        return mTextRight;
    }

    public ViewGroup  getCustomView() {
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

    public Toolbar getToolbar() {
        return mToolbar;
    }

    /**
     * Requires an earlier setHmctMenu call; with mHmctItemList still null, the loop in setHmctMenu
     * throws a NullPointerException.
     */
    public void refreshHmctMenu() {
        setHmctMenu(mHmctItemList, mActionCount, mHmctListener);
    }

    /**
     * Passes only mListener. After setHmctMenu that field is null, so this would re-apply the
     * items with no click handling; use refreshHmctMenu in that case.
     */
    public void refreshMenu() {
        setMenu(mItemList, mActionCount, mListener);
    }

    /**
     * Thin delegate so every mode colors the status bar from the same background it gives the
     * custom view.
     */
    public void setStatusBarColor(Activity act, Drawable cd) {
        VisionUtils.setStatusBarColor(act, cd);
    }

    /** Set Normal mode style.
     */
    public void setNormalMode(final Activity activity, Drawable background, String Title) {
        // Mode is stored first because setTitleToolbarView, through setExpandedInternal and
        // setTitlePosition, positions the title according to mMode.
        mMode = MODE_NORMAL;
        mTitle.setScaleX(mCurrentTitleScale);
        mTitle.setScaleY(mCurrentTitleScale);

        mCustomView.setBackground(background);

        setStatusBarColor(activity, background);
        mBackground = background;
        mTitle.setText(Title);
        // A LayerDrawable background turns on the light theme: dark title color here, and
        // light-theme icons in the back and overflow slots later.
        if (background instanceof LayerDrawable) {
            mLightTheme = true;
        }
        if (mLightTheme) {
            mTitle.setTextColor(mContext.getResources().getColor(R.color.text_title));
        }

        // Normal mode shows only the title and the menu icons; side texts and the back icon are
        // hidden.
        mTextRight.setVisibility(View.GONE);
        mTextLeft.setVisibility(View.GONE);
        mIconLeft.setVisibility(View.GONE);
        // Restores icon visibility from the stored menu items, which edit and select mode hide.
        updateActionBarMenuShow(true);
        // enable MaxWidth changing as menu show
        if (mTitle.getVisibility() != View.VISIBLE) {
            mTextRight.setMaxWidth(Integer.MAX_VALUE);
        } else {
            mTextRight.setMaxWidth(VisionUtils.dp2px(mContext, 100));
        }
        // remove textWatcher as not use.
        mTextLeft.removeTextChangedListener(mTextWidthWatcher);
        // Removing a watcher that was never added does nothing, so this is valid on a first call.
        mTextRight.removeTextChangedListener(mTextWidthWatcher);
        mTitle.removeTextChangedListener(mTextWidthWatcher);
        // Must run last: it installs the view and positions the title, which depends on mMode and
        // the texts set above.
        setTitleToolbarView(activity, mCustomView);

    }

    /** Set NormalBack mode style.
     */
    public void setNormalModeWithBack(final Activity activity, Drawable background, String Title) {
        // Same flow as normal mode, except the left icon is shown as a back button and the title
        // scale is fixed at 1.0.
        mMode = MODE_NORMAL_BACK;
        mTitle.setScaleX(1.0f);
        mTitle.setScaleY(1.0f);

        mCustomView.setBackground(background);

        setStatusBarColor(activity, background);
        mBackground = background;
        mTitle.setText(Title);
        if (background instanceof LayerDrawable) {
            mLightTheme = true;
        }
        if (mLightTheme) {
            mTitle.setTextColor(mContext.getResources().getColor(R.color.text_title));
        }

        mTextRight.setVisibility(View.GONE);
        mTextLeft.setVisibility(View.GONE);
        mIconLeft.setVisibility(View.VISIBLE);
        updateActionBarMenuShow(true);
        // enable MaxWidth changing as menu show
        if (mTitle.getVisibility() != View.VISIBLE) {
            mTextRight.setMaxWidth(Integer.MAX_VALUE);
        } else {
            mTextRight.setMaxWidth(VisionUtils.dp2px(mContext, 100));
        }

        // getIdentifier returns 0 when the platform lacks this string, and then the content
        // description is left unchanged.
        final int backDes = mContext.getResources().getIdentifier("accessibility_system_action_back_label", "string", "android");
        if (backDes != 0) {
            mIconLeft.setContentDescription(mContext.getResources().getString(backDes));
        }

        // Picks the back icon that matches the theme.
        if (mLightTheme) {
            mIconLeft.setImageResource(R.drawable.ic_svg_back_left);
        } else {
            mIconLeft.setImageResource(R.drawable.ic_ab_goback);
        }
        // The listener is replaced on each call and finishes the activity given to this call.
        mIconLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
        // remove textWatcher as not use.
        mTextLeft.removeTextChangedListener(mTextWidthWatcher);
        mTextRight.removeTextChangedListener(mTextWidthWatcher);
        mTitle.removeTextChangedListener(mTextWidthWatcher);
        setTitleToolbarView(activity, mCustomView);
    }

    /** Set Edit mode style.
     */
    public void setEditMode(Activity activity, Drawable background, String Title) {
        // Edit mode shows cancel and complete texts on both sides with a centered title, and no
        // menu icons.
        mMode = MODE_EDIT;
        mTitle.setScaleX(1.0f);
        mTitle.setScaleY(1.0f);

        mCustomView.setBackground(background);
        setStatusBarColor(activity, background);
        mBackground = background;
        mTitle.setText(Title);

        mTextLeft.setVisibility(View.VISIBLE);
        mTextLeft.setText(android.R.string.cancel);

        // Unlike the other modes, edit mode always uses the dark title color, whatever the
        // background.
        mTitle.setTextColor(mContext.getResources().getColor(R.color.text_title));

        mTextRight.setVisibility(View.VISIBLE);
        mTextRight.setText(R.string.edit_mode_complete);

        mIconLeft.setVisibility(View.GONE);

        //enable MaxWidth changing as menu show
        if (mTitle.getVisibility() != View.VISIBLE) {
            mTextRight.setMaxWidth(Integer.MAX_VALUE);
        } else {
            mTextRight.setMaxWidth(VisionUtils.dp2px(mContext, 100));
        }
        // Removing before adding keeps exactly one copy of the watcher on each text; without it,
        // each mode switch would add another setTextMaxWidth call per text change.
        mTextLeft.removeTextChangedListener(mTextWidthWatcher);
        mTextRight.removeTextChangedListener(mTextWidthWatcher);
        mTitle.removeTextChangedListener(mTextWidthWatcher);

        // update text max widths when the texts change.
        mTextLeft.addTextChangedListener(mTextWidthWatcher);
        mTextRight.addTextChangedListener(mTextWidthWatcher);
        mTitle.addTextChangedListener(mTextWidthWatcher);

        // false hides all three menu icons, but only when a menu has been set; with mItemList null
        // they keep their state.
        updateActionBarMenuShow(false);
        setStatusBarColor(activity, background);
        setTitleToolbarView(activity, mCustomView);
    }

    /** Set Select mode style.
     */
    public void setSelectMode(final Activity activity, Drawable background, String Title) {
        // Select mode matches edit mode but uses cancel and ok texts, end-aligns the ok text, and
        // makes cancel finish the activity.
        mMode = MODE_SELECT;
        mTitle.setScaleX(1.0f);
        mTitle.setScaleY(1.0f);

        mCustomView.setBackground(background);
        setStatusBarColor(activity, background);
        mBackground = background;
        mTitle.setText(Title);

        mIconLeft.setVisibility(View.GONE);
        if (background instanceof LayerDrawable) {
            mLightTheme = true;
        }
        if (mLightTheme) {
            mTitle.setTextColor(mContext.getResources().getColor(R.color.text_title));
        }

        //change align of ok text
        mTextRight.setText(android.R.string.ok);
        mTextRight.setVisibility(View.VISIBLE);
        mTextRight.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_END);
        mTextLeft.setText(android.R.string.cancel);
        mTextLeft.setVisibility(View.VISIBLE);
        //enable MaxWidth changing as menu show
        if (mTitle.getVisibility() != View.VISIBLE) {
            mTextRight.setMaxWidth(Integer.MAX_VALUE);
        } else {
            mTextRight.setMaxWidth(VisionUtils.dp2px(mContext, 100));
        }
        mTextLeft.removeTextChangedListener(mTextWidthWatcher);
        mTextRight.removeTextChangedListener(mTextWidthWatcher);
        mTitle.removeTextChangedListener(mTextWidthWatcher);

        // update text max widths when the texts change.
        mTextLeft.addTextChangedListener(mTextWidthWatcher);
        mTextRight.addTextChangedListener(mTextWidthWatcher);
        mTitle.addTextChangedListener(mTextWidthWatcher);

        updateActionBarMenuShow(false);
        setStatusBarColor(activity, background);
        // Only select mode attaches a finishing click listener to the left text; edit mode leaves
        // any earlier listener in place.
        mTextLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
        setTitleToolbarView(activity, mCustomView);
    }

    /** Set Tab mode style.
     */
    public void setTabMode(Activity activity, Drawable background, TabLayout tabLayout) {
        // Tab mode hides the title and all side texts and shows the tab layout in their place.
        mMode = MODE_TAB;
        // Must be stored before setTabToolbarView, which adds it to the custom view or hands it to
        // the collapsing layout.
        mTabLayout = tabLayout;
        mCustomView.setBackground(background);
        setStatusBarColor(activity, background);
        mBackground = background;
        // Because the title is GONE, the check below always takes its first branch and the right
        // text gets no width limit.
        mTitle.setVisibility(View.GONE);

        if (background instanceof LayerDrawable) {
            mLightTheme = true;
        }
        if (mLightTheme) {
            mTitle.setTextColor(mContext.getResources().getColor(R.color.text_title));
        }
        mTextRight.setVisibility(View.GONE);
        mTextLeft.setVisibility(View.GONE);

        mIconLeft.setVisibility(View.GONE);
        updateActionBarMenuShow(true);
        //enable MaxWidth changing as menu show
        if (mTitle.getVisibility() != View.VISIBLE) {
            mTextRight.setMaxWidth(Integer.MAX_VALUE);
        } else {
            mTextRight.setMaxWidth(VisionUtils.dp2px(mContext, 100));
        }
        // Goes through setTabToolbarView rather than setTitleToolbarView, so no layout listener or
        // text watcher is involved in tab mode.
        setTabToolbarView(activity, mCustomView, mTabLayout);
    }

    /** Set tab layout style with the given tab titles.
     */
    public void setTabLayoutStyle(List<String> listTitle) {
        // return if TABLayout is null.
        if (mTabLayout == null) {
            // Nothing is styled before setTabMode has stored a tab layout.
            Log.i(LOG_TAG, "mTabLayout null");
            return;
        }

        // The 80dp height applies only when the tab layout sits directly in a Toolbar; in the
        // custom view, setTabPosition sets the height instead.
        final ViewGroup tabLayoutParent = (ViewGroup) mTabLayout.getParent();
        if (tabLayoutParent != null && tabLayoutParent instanceof Toolbar) {
            ViewGroup.LayoutParams tablayoutParams = mTabLayout.getLayoutParams();
            tablayoutParams.height = VisionUtils.dp2px(mContext, 80);
            mTabLayout.setLayoutParams(tablayoutParams);
        }

        // Each tab gets a new custom view, and its title comes from listTitle at the same index,
        // so listTitle needs at least tabCount entries or get(i) throws.
        final int tabCount = mTabLayout.getTabCount();
        final int tabItemMarginRight = mTabLayout.getResources().getDimensionPixelSize(R.dimen.tablayout_item_padding_right);
        for (int i = 0; i < tabCount; i++) {
            TabLayout.Tab tab = mTabLayout.getTabAt(i);
            tab.setCustomView(R.layout.tab_item_layout);
            TextView titleView = (TextView) tab.getCustomView().findViewById(R.id.tab_item_title);
            titleView.setText(listTitle.get(i));
            RelativeLayout tabLayout = (RelativeLayout) tab.getCustomView().findViewById(R.id.tab_item_layout);
            ViewParent itemParent =  tabLayout.getParent();

            // Available width is the screen minus 49dp and 24dp. On a 1080px screen at density 3
            // this is 1080 - 147 - 72 = 861px, so with 3 tabs each tab gets 287px after integer
            // division.
            int screenWidth = mTabLayout.getResources().getDisplayMetrics().widthPixels;
            int tablayoutWidth = screenWidth - VisionUtils.dp2px(mTabLayout.getContext(), 49)
                    - VisionUtils.dp2px(mTabLayout.getContext(), 24);

            if (itemParent != null && itemParent instanceof ViewGroup) {
                ViewGroup itemParentGroup = (ViewGroup) itemParent;
                // The tab's own container loses its padding and background so only the inflated
                // item layout shows.
                itemParentGroup.setPadding(0, 0, 0, 0);
                itemParentGroup.setBackground(null);
                //the max size of tab item is 4,if the tabCount is >= 5 ,the item layout params will use default
                if (tabCount < 5 && tabCount > 0) {
                    ViewGroup.LayoutParams layoutParams = itemParentGroup.getLayoutParams();
                    layoutParams.width = tablayoutWidth / tabCount;
                    itemParentGroup.setLayoutParams(layoutParams);
                }
            }
        }

        // the first child is Slide View,height must be same with toolbar,vertical center
        int tabLayoutChildCount = mTabLayout.getChildCount();
        // Only the first child's height is changed; this runs when the tab layout has at least one
        // child.
        if (tabLayoutChildCount > 0) {
            View child = mTabLayout.getChildAt(0);
            ViewGroup.LayoutParams layoutParams =  child.getLayoutParams();
            layoutParams.height = VisionUtils.dp2px(mContext, 80);
            child.setLayoutParams(layoutParams);
        }
    }

    /**set Search mode style.
     */
    public void setSearchMode(final Activity activity, Drawable background, String hint) {
        // Search mode does not reuse mCustomView; it inflates a separate layout and shows that in
        // the toolbar.
        mMode = MODE_SEARCH;
        mCustomSearchView = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.custom_search_bar, null);

        mSearchView = (HmctSearchView) mCustomSearchView.findViewById(R.id.search_view);
        mCancelView = (TextView) mCustomSearchView.findViewById(R.id.icon_close);

        // The search bar is always white; the passed background only colors the status bar and
        // selects the light search theme.
        mCustomSearchView.setBackground(new ColorDrawable(Color.WHITE));

        // Light theme here is applied to the search view directly, and mLightTheme is left
        // unchanged.
        if (background instanceof LayerDrawable) {
            mSearchView.setLightTheme();
            mCancelView.setStateListAnimator(
                    AnimatorInflater.loadStateListAnimator(mContext, R.animator.animator_selector_vision_seven));
        }
        setStatusBarColor(activity, background);
        mSearchView.setQueryHint(hint);
        // Keeps the search field expanded instead of collapsing it to an icon.
        mSearchView.setIconifiedByDefault(false);
        mCancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });

        // setSearchToolbarView keeps the bar at the small height when there is no collapsing
        // parent.
        setSearchToolbarView(activity, mCustomSearchView);
    }
    // Recomputes the max widths of title and side texts when a text changes.
    private TextWatcher mTextWidthWatcher = new TextWatcher() {
        // Only afterTextChanged acts, so the widths are measured from the final text.
        public void afterTextChanged(Editable s) {
            setTextMaxWidth();
        }
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        public void onTextChanged(CharSequence s, int start, int before, int count){}
    };

    /**
     * Ensures a toolbar exists, then makes the given view its only child and hides the action
     * bar's own title and home views.
     */
    private void setToolbarView(Activity activity, View customView) {
        // With no toolbar, one is created only for an AppCompatActivity. Otherwise the method
        // returns with mToolbar still null, and each caller checks for that.
        if (mToolbar == null) {
            Log.w(LOG_TAG, " setToolbarView: toolbar is null");
            if (activity == null || !(activity instanceof AppCompatActivity)) {
                Log.w(LOG_TAG, " setToolbarView: activity is null or not AppCompatActivity");
                return;
            }
            mToolbar = addToolbarToActivity((AppCompatActivity) activity);
            if (mToolbar == null) {
                return;
            }
        }

        // Clearing first means switching modes replaces the previous custom or search view instead
        // of stacking it.
        mToolbar.removeAllViews();
        mToolbar.addView(customView);

        // Hiding the default title, home and up views leaves the custom view as the only visible
        // content of the bar.
        if (activity != null && activity instanceof AppCompatActivity) {
            AppCompatActivity appCompatActivity = (AppCompatActivity) activity;
            ActionBar actionBar = appCompatActivity.getSupportActionBar();
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(false);
        }
    }

    /**
     * Used by the normal, back, edit and select modes. It installs the view, watches toolbar
     * width, and places the title either in a collapsing parent or inside the toolbar.
     */
    private void setTitleToolbarView(Activity activity, View customView) {
        setToolbarView(activity, customView);
        if (mToolbar == null) {
            return;
        }
        // Listen toolbar layout changes for updating text max width.
        mToolbar.removeOnLayoutChangeListener(mToolbarLayoutListener);
        mToolbarLayoutListener = new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Max widths depend only on toolbar width, so changes that affect only height are
                // ignored.
                if (left != oldLeft || right != oldRight) {
                    setTextMaxWidth();
                }
            }
        };
        mToolbar.addOnLayoutChangeListener(mToolbarLayoutListener);

        ViewGroup toolbarParent = (ViewGroup) mToolbar.getParent();
        // A collapsing parent takes over the title. The toolbar's own title is made INVISIBLE,
        // keeping its space, and laid out for the current mode.
        if (toolbarParent instanceof HmctCollapsingToolbarLayout) {
            ((HmctCollapsingToolbarLayout) toolbarParent).setTitleMode(mTitle);
            mTitle.setVisibility(View.INVISIBLE);
            setTitlePosition();
        } else {
            // Without a collapsing parent, the stored expanded state decides height and title
            // style.
            mTitle.setVisibility(View.VISIBLE);
            setExpandedInternal(mExpanded);
        }

        // Any tab layout from an earlier tab mode is hidden in title modes.
        if (mTabLayout != null) {
            mTabLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Installs the view, shows the tab layout, and places it either in a collapsing parent or
     * inside the custom view with a back icon.
     */
    private void setTabToolbarView(final Activity activity, ViewGroup customView, TabLayout tabLayout) {
        setToolbarView(activity, customView);
        if (mToolbar == null) {
            Log.e(LOG_TAG, " setTabToolbarView mToolbar null");
            return;
        }

        if (mTabLayout != null) {
            mTabLayout.setVisibility(View.VISIBLE);
        }

        ViewGroup toolbarParent = (ViewGroup) mToolbar.getParent();
        // A collapsing parent hosts the tabs itself, so the custom view gets neither the tab
        // layout nor the back icon.
        if (toolbarParent instanceof HmctCollapsingToolbarLayout) {
            ((HmctCollapsingToolbarLayout) toolbarParent).setTabMode(tabLayout);
        } else {
            // The customized view doesn't include TABLayout so add mTabLayout to customView.
            if (mTabLayout != null && mTabLayout.getParent() == null) {
                customView.addView(mTabLayout);
            }

            // This finds the left icon inside the passed view and shows it as a back button, even
            // though setTabMode hid mIconLeft just before.
            ImageView iconLeft = (ImageView) customView.findViewById(R.id.icon_left);
            if (iconLeft != null) {
                iconLeft.setVisibility(View.VISIBLE);
                iconLeft.setImageResource(R.drawable.ic_svg_back_left);
                iconLeft.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (activity != null) {
                            activity.finish();
                        }
                    }
                });
            }

            // Height and tab placement then follow the stored expanded state, through
            // setTabPosition.
            setExpandedInternal(mExpanded);
        }
    }

    /**
     * Installs the search view and fixes the bar height so the search field stays visible.
     */
    private void setSearchToolbarView(Activity activity, ViewGroup customSearchView) {
        setToolbarView(activity, customSearchView);
        if (mToolbar == null) {
            Log.e(LOG_TAG, " setSearchToolbarView mToolbar null");
            return;
        }

        ViewGroup toolbarParent = (ViewGroup) mToolbar.getParent();
        if (toolbarParent instanceof HmctCollapsingToolbarLayout) {
            // If toolbar parent is collapsing layout. clear mode.
            HmctCollapsingToolbarLayout hmctCollapsingToolbarLayout = (HmctCollapsingToolbarLayout) toolbarParent;
            // The collapsing layout drops its title or tab handling and is held expanded with
            // scrolling turned off.
            hmctCollapsingToolbarLayout.clearViewHelper();
            // keep the app bar expanded and not scrollable to show the search view
            hmctCollapsingToolbarLayout.setAppBarExpanded(true);
            hmctCollapsingToolbarLayout.setAppBarScrollEnable(false);
        } else {
            // Otherwise use the small toolbar height.
            setExpandedInternal(false);
        }

        if (mTabLayout != null) {
            mTabLayout.setVisibility(View.GONE);
        }
    }

    /**
     * set style of menu item.. write menu according to the input items and set listener.
     * @param itemList contains menu item.
     * @param actionCount is  the number of menu item showing.
     * @param listener is the listener of the menu in toolbar and overflow menu.
     */
    public void setHmctMenu(ArrayList<HmctMenuItem> itemList, int actionCount,
        HmctBottomLayout.OnHmctMenuItemClickListener listener) {
        // The original list is kept for refreshHmctMenu. Its items are copied into a MenuItem list
        // because setMenuInternal works on MenuItem.
        mHmctItemList = itemList;
        mItemList = new ArrayList<MenuItem> ();
        for (HmctMenuItem item : itemList) {
            mItemList.add(item);
        }
        // Passing a null plain listener means only the Hmct listener fires. The click handlers
        // cast items to HmctMenuItem only when that listener is set, which holds because every
        // item here came in as an HmctMenuItem.
        setMenuInternal(mItemList, actionCount, null, listener);

    }

    /**
     * set style of menu item.. write menu according to the input items and set listener.
     * @param itemList contains menu item.
     * @param actionCount is  the number of menu item showing.
     * @param listener is the listener of the menu in toolbar and overflow menu.
     */
    public void setMenu(ArrayList<MenuItem> itemList, int actionCount, HmctBottomLayout.OnMenuItemClickListener listener) {
        // Clears the Hmct listener, so the HmctMenuItem casts in the click handlers never run for
        // plain items.
        setMenuInternal(itemList, actionCount, listener, null);
    }

    /** Set the style and click listener of the item in menu.
     * @param itemList is the that need in the menu.
     * @param actionCount is number of menu item showing, indicating how many icon will be in toolbar.
     * @param listener sets the listener of the menu in toolbar and overflow menu.
     * All click callback are reported by this object.
     * @param hmctlistener Interface hmctdefined for handling clicks on menu items.
     */
    public void setMenuInternal(ArrayList<MenuItem> itemList, int actionCount, HmctBottomLayout.OnMenuItemClickListener listener, HmctBottomLayout.OnHmctMenuItemClickListener hmctlistener) {
        // The caller's list is stored itself, so later changes to it appear on refreshMenu.
        mItemList = itemList;
        mListener = listener;
        mHmctListener = hmctlistener;
        mActionCount = actionCount;
        // Created lazily and cleared each time, so it holds only this call's visible items. Click
        // handlers read it when clicked, not when set, so indexes always refer to the latest call.
        if (mVisibleItemList == null) mVisibleItemList = new ArrayList<MenuItem> ();
        mVisibleItemList.clear();
        for (MenuItem item : mItemList) {
            if (item.visible) {
                mVisibleItemList.add(item);
            }
        }

        // If fewer items are visible than actionCount, the icons are hidden and the method
        // returns. The fields above are already overwritten at this point.
        if (mVisibleItemList.size() < mActionCount) {
            Log.w(LOG_TAG, "mVisibleItemList.size should larger or equal mActionCount");
            mIconRight.setVisibility(View.GONE);
            mIconMenu1.setVisibility(View.GONE);
            mIconMenu2.setVisibility(View.GONE);
            return;
        }

        // Reached only when mActionCount is 0 or negative, because an empty list with any positive
        // count already returned above.
        if (mVisibleItemList.size() == 0) {
            mIconRight.setVisibility(View.GONE);
            mIconMenu1.setVisibility(View.GONE);
            mIconMenu2.setVisibility(View.GONE);
            return;
        }

        // One action with exactly one item: the item takes the right icon and there is no
        // overflow, so the method returns before the overflow setup.
        if (actionCount == 1 && mVisibleItemList.size() == 1) {
            mIconMenu1.setVisibility(View.GONE);
            mIconMenu2.setVisibility(View.GONE);

            mIconRight.setImageDrawable(mVisibleItemList.get(0).icon);
            mIconRight.setContentDescription(mVisibleItemList.get(0).title);
            mIconRight.setEnabled(mVisibleItemList.get(0).enable);
            mIconRight.setVisibility(View.VISIBLE);
            mIconRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.OnMenuItemClick(mVisibleItemList.get(0));
                    }
                    if (mHmctListener != null) {
                        mHmctListener.OnMenuItemClick((HmctMenuItem) mVisibleItemList.get(0));
                    }
                }
            });
            return;
            }

        // One action with more items: item 0 goes to mIconMenu1, and the right icon becomes the
        // overflow for items 1 and beyond.
        if (actionCount == 1) {
            mIconMenu2.setVisibility(View.GONE);

            mIconMenu1.setImageDrawable(mVisibleItemList.get(0).icon);
            mIconMenu1.setContentDescription(mVisibleItemList.get(0).title);
            mIconMenu1.setEnabled(mVisibleItemList.get(0).enable);
            mIconMenu1.setVisibility(View.VISIBLE);
            mIconMenu1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.OnMenuItemClick(mVisibleItemList.get(0));
                    }
                    if (mHmctListener != null) {
                        mHmctListener.OnMenuItemClick((HmctMenuItem) mVisibleItemList.get(0));
                    }
                }
            });
        } else if (actionCount == 2 && mVisibleItemList.size() == 2) {
            // Two actions with exactly two items: item 0 on mIconMenu1, item 1 on the right icon,
            // and no overflow.
            mIconMenu2.setVisibility(View.GONE);

            mIconMenu1.setImageDrawable(mVisibleItemList.get(0).icon);
            mIconMenu1.setContentDescription(mVisibleItemList.get(0).title);
            mIconMenu1.setEnabled(mVisibleItemList.get(0).enable);
            mIconMenu1.setVisibility(View.VISIBLE);
            mIconMenu1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.OnMenuItemClick(mVisibleItemList.get(0));
                    }
                    if (mHmctListener != null) {
                        mHmctListener.OnMenuItemClick((HmctMenuItem) mVisibleItemList.get(0));
                    }
                }
            });

            mIconRight.setImageDrawable(mVisibleItemList.get(1).icon);
            mIconRight.setContentDescription(mVisibleItemList.get(1).title);
            mIconRight.setEnabled(mVisibleItemList.get(1).enable);
            mIconRight.setVisibility(View.VISIBLE);
            mIconRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.OnMenuItemClick(mVisibleItemList.get(1));
                    }
                    if (mHmctListener != null) {
                        mHmctListener.OnMenuItemClick((HmctMenuItem) mVisibleItemList.get(1));
                    }
                }
            });

            return;
        } else if (actionCount == 2) {
            mIconMenu2.setImageDrawable(mVisibleItemList.get(0).icon);
            mIconMenu2.setContentDescription(mVisibleItemList.get(0).title);
            mIconMenu2.setEnabled(mVisibleItemList.get(0).enable);
            mIconMenu2.setVisibility(View.VISIBLE);
            mIconMenu2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.OnMenuItemClick(mVisibleItemList.get(0));
                    }
                    if (mHmctListener != null) {
                        mHmctListener.OnMenuItemClick((HmctMenuItem) mVisibleItemList.get(0));
                    }
                }
            });

            mIconMenu1.setImageDrawable(mVisibleItemList.get(1).icon);
            mIconMenu1.setContentDescription(mVisibleItemList.get(1).title);
            mIconMenu1.setEnabled(mVisibleItemList.get(1).enable);
            mIconMenu1.setVisibility(View.VISIBLE);
            mIconMenu1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.OnMenuItemClick(mVisibleItemList.get(1));
                    }
                    if (mHmctListener != null) {
                        mHmctListener.OnMenuItemClick((HmctMenuItem) mVisibleItemList.get(1));
                    }
                }
            });

        } else if (actionCount == 3 && mVisibleItemList.size() == 3) {
            // Three actions with exactly three items: all three are shown as icons and there is no
            // overflow.
            mIconMenu2.setImageDrawable(mVisibleItemList.get(0).icon);
            mIconMenu2.setContentDescription(mVisibleItemList.get(0).title);
            mIconMenu2.setEnabled(mVisibleItemList.get(0).enable);
            mIconMenu2.setVisibility(View.VISIBLE);
            mIconMenu2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.OnMenuItemClick(mVisibleItemList.get(0));
                    }
                    if (mHmctListener != null) {
                        mHmctListener.OnMenuItemClick((HmctMenuItem) mVisibleItemList.get(0));
                    }
                }
            });

            mIconMenu1.setImageDrawable(mVisibleItemList.get(1).icon);
            mIconMenu1.setContentDescription(mVisibleItemList.get(1).title);
            mIconMenu1.setEnabled(mVisibleItemList.get(1).enable);
            mIconMenu1.setVisibility(View.VISIBLE);
            mIconMenu1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.OnMenuItemClick(mVisibleItemList.get(1));
                    }
                    if (mHmctListener != null) {
                        mHmctListener.OnMenuItemClick((HmctMenuItem) mVisibleItemList.get(1));
                    }
                }
            });
            mIconRight.setImageDrawable(mVisibleItemList.get(2).icon);
            mIconRight.setContentDescription(mVisibleItemList.get(2).title);
            mIconRight.setEnabled(mVisibleItemList.get(2).enable);
            mIconRight.setVisibility(View.VISIBLE);
            mIconRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.OnMenuItemClick(mVisibleItemList.get(2));
                    }
                    if (mHmctListener != null) {
                        mHmctListener.OnMenuItemClick((HmctMenuItem) mVisibleItemList.get(2));
                    }
                }
            });
            return;

        } else if (actionCount == 3) {
            // Three actions with more items: only items 0 and 1 become icons, because the right
            // slot becomes the overflow. This is why showMoreMenu treats a count of 3 as 2 shown
            // items.
            mIconMenu2.setImageDrawable(mVisibleItemList.get(0).icon);
            mIconMenu2.setContentDescription(mVisibleItemList.get(0).title);
            mIconMenu2.setEnabled(mVisibleItemList.get(0).enable);
            mIconMenu2.setVisibility(View.VISIBLE);
            mIconMenu2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.OnMenuItemClick(mVisibleItemList.get(0));
                    }
                    if (mHmctListener != null) {
                        mHmctListener.OnMenuItemClick((HmctMenuItem) mVisibleItemList.get(0));
                    }
                }
            });

            mIconMenu1.setEnabled(mVisibleItemList.get(1).enable);
            mIconMenu1.setVisibility(View.VISIBLE);
            mIconMenu1.setImageDrawable(mVisibleItemList.get(1).icon);
            mIconMenu1.setContentDescription(mVisibleItemList.get(1).title);
            mIconMenu1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.OnMenuItemClick(mVisibleItemList.get(1));
                    }
                    if (mHmctListener != null) {
                        mHmctListener.OnMenuItemClick((HmctMenuItem) mVisibleItemList.get(1));
                    }
                }
            });
        }
        // the remaining items go to the overflow menu opened by mIconRight.
        if (mLightTheme) {
            // The overflow is reached for actionCount 1, 2 or 3 with extra items, and for any
            // other count, such as 0, where no branch above placed an icon; showMoreMenu then
            // lists every visible item.
            getIconRight().setImageResource(R.drawable.ic_svg_more);
        } else {
            getIconRight().setImageResource(R.drawable.ic_ab_more);
        }
        getIconRight().setVisibility(View.VISIBLE);
        // The platform string is looked up by name; when it is missing (id 0), the content
        // description left from an earlier item stays.
        int moreDes = mContext.getResources().getIdentifier("more_item_label", "string", "android");
        if (moreDes != 0) {
            getIconRight().setContentDescription(mContext.getResources().getString(moreDes));
        }
        // The right icon's listener is replaced, so a click opens the popup instead of triggering
        // an item.
        getIconRight().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMoreMenu();
            }
        });
    }

    /**
     * menu list, showing under icon when clicked
     */
    private void showMoreMenu() {
        // Guards against opening a second popup while one is showing.
        if (mListPopupWindow != null && mListPopupWindow.isShowing()) {
            return;
        }
        // Nothing to show before any menu has been set.
        if (mVisibleItemList == null) {
            return;
        }
        // set the list of menu up.
        int menuSize = mVisibleItemList.size();
        // Items already on icons are skipped. For example, actionCount 3 with 5 visible items
        // gives shownCount 2, so popup rows 0 to 2 map to items 2 to 4; actionCount 1 with 4 items
        // maps rows 0 to 2 to items 1 to 3.
        final int shownCount = mActionCount == 3 ? 2 : mActionCount;
        ArrayList<String> menus = new ArrayList<String> ();
        for (int i = 0; i < menuSize - shownCount; i++) {
            menus.add(mVisibleItemList.get(shownCount + i).title);
        }

        // The adapter receives the whole visible list together with shownCount.
        HmctMenuListAdapter adapter = new HmctMenuListAdapter(mContext, shownCount, null, mVisibleItemList);
        adapter.setTopMenu(true);
        // The returned popup is stored, so the guard above and hideOverFlowMenu can see it.
        mListPopupWindow = VisionUtils.showListPopupWindow(mContext, adapter, getIconRight(),
                0, VisionUtils.dp2px(mContext, 7));
        mListPopupWindow.setAnimationStyle(R.style.PopupUpDialog);
        ListView listView = mListPopupWindow.getListView();

        // sets listener of the item.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                // Sends a click accessibility event for the chosen row before the callbacks run.
                view.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_CLICKED);
                if (mListener != null) {
                    // The popup position is shifted by shownCount to get the item's index in the
                    // visible list.
                    mListener.OnMenuItemClick(
                            mVisibleItemList.get(shownCount + position));
                }
                if (mHmctListener != null) {
                    mHmctListener.OnMenuItemClick((HmctMenuItem)
                            mVisibleItemList.get(shownCount + position));
                }
                // Dismisses only after both listeners have run.
                mListPopupWindow.dismiss();
            }
        });
    }

    /**
     * Opens the menu list.
     */
    public void showOverFlowMenu() {
        // Opens the popup even when the overflow icon is not visible, as long as a menu has been
        // set.
        showMoreMenu();
    }

    /**
     * Closes the menu list.
     */
    public void hideOverFlowMenu() {
        // Does nothing when no popup has been created or it is already closed.
        if (mListPopupWindow != null && mListPopupWindow.isShowing()) {
            mListPopupWindow.dismiss();
        }
    }

    //Update Normal ActionBar Menu Show or Hide
    private void updateActionBarMenuShow(boolean isNormal) {
        // Before any menu is set, the icons keep their current visibility.
        if (mItemList == null) {
            return;
        }

        // reset to GONE
        mIconRight.setVisibility(View.GONE);
        // All three are hidden first, so the rules below only need to turn icons on.
        mIconMenu1.setVisibility(View.GONE);
        mIconMenu2.setVisibility(View.GONE);

        // false is used by edit and select mode, which show no menu icons.
        if (!isNormal) {
            return;
        }

        // Counts every item, including those with visible false, and changes only visibility, not
        // images or listeners.
        int size = mItemList.size();

        boolean has2Icon = false;
        boolean has3Icon = false;

        if (size >= 1) {
            mIconRight.setVisibility(View.VISIBLE);
        }

        // return if size less than mActionCount
        if (size < mActionCount) {
            return;
        }

        // && binds tighter than ||. Two items with a count of 1 or 2, or more than two items with
        // a count of 1, show mIconMenu1 next to the right icon.
        if (size == 2 && mActionCount >= 1 && mActionCount <= 2 || (size > 2 && mActionCount == 1)) {
            has2Icon = true;
        }

        // Three items with a count of 2 or 3, or more than three items with a count of at least 2,
        // show both extra icons. For example, 4 items with count 3 show all three icons.
        if (size == 3 && mActionCount >= 2 && mActionCount <= 3 || (size > 3 && mActionCount >= 2)) {
            has3Icon = true;
        }

        // change visibility
        if (has2Icon || has3Icon) {
            mIconMenu1.setVisibility(View.VISIBLE);
        }

        if (has3Icon) {
            mIconMenu2.setVisibility(View.VISIBLE);
        }
    }

    //a View under the Toolbar used to show a division line.
    public View getDivider() {
        return mDivider;
    }

    /**
     * Wraps the activity content with a toolbar layout and sets the toolbar as support action bar.
     */
    private Toolbar addToolbarToActivity(AppCompatActivity activity) {
        // Moves the activity's existing content under an inflated layout that holds a toolbar,
        // then makes that toolbar the support action bar.
        try {
            LinearLayout toolbarLayout = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.layout_toolbar_activity, null);
            Toolbar toolbar = (Toolbar) toolbarLayout.findViewById(R.id.toolbar);
            ViewGroup viewGroup = (ViewGroup) activity.findViewById(android.R.id.content);
            // The content child is taken before the frame is cleared. Only this first child is
            // moved back in, after the layout's toolbar.
            View content = viewGroup.getChildAt(0);
            viewGroup.removeAllViews();
            viewGroup.addView(toolbarLayout);
            toolbarLayout.addView(content);
            toolbar.setContentInsetsRelative(0, 0);
            activity.setSupportActionBar(toolbar);
            return toolbar;
        } catch (Exception e) {
            Log.e(LOG_TAG, "addToolbarToActivity ", e);
            return null;
        }
    }

    /**
     * A toolbar inside a collapsing layout gets its height from that layout instead of from
     * setExpanded.
     */
    private boolean isCollapsingLayout(ViewGroup toolbar) {
        return toolbar != null && toolbar.getParent() instanceof HmctCollapsingToolbarLayout;
    }

    public ImageView getCloseView() {
        // Returns null until setSearchMode has created the search view.
        if (mSearchView == null) {
            return null;
        }
        return mSearchView.getCloseView();
    }

    public TextView getCancelView() {
        return mCancelView;
    }

    public HmctSearchView getSearchView() {
        return mSearchView;
    }

    public View getCustomSearchView() {
        return mCustomSearchView;
    }

    /**
     * Toolbar can work with CollapsingToolbarLayout, so app need
     * pass scroll state to let toolbar change. e.g. If activity in
     * expanded state, provide true to this method, else false.Normally
     * toolbar layout change with CollapsingToolbarLayout's height change.
     * But hmct toolbar can work without CollapsingToolbarLayout,then app
     * need set as true, else false.
     * @param expanded
     */
    public void setExpanded(boolean expanded) {
        // Needs a toolbar, so it has no effect before the first mode call when none was passed to
        // the constructor.
        if (mToolbar == null) {
            Log.w(LOG_TAG, "setExpanded : toolbar null");
            return;
        }

        if (isCollapsingLayout(mToolbar)) {
            Log.w(LOG_TAG, "setExpanded : toolbar in CollapsingLayout");
            return;
        }

        // Search mode ignores the call and does not store the flag, so the search bar stays at the
        // small height.
        if (mMode == MODE_SEARCH) {
            return;
        }

        mExpanded = expanded;
        setExpandedInternal(mExpanded);
    }

    /**
     * Sets the toolbar and custom view to the same height, then repositions the title or tabs.
     * Callers must ensure mToolbar is not null.
     */
    private void setExpandedInternal(boolean expanded) {
        ViewGroup.LayoutParams toolbarLayoutParams = mToolbar.getLayoutParams();
        if (expanded) {
            int unfoldSize = mContext.getResources().getDimensionPixelSize(R.dimen.actionbar_unfold_size);
            toolbarLayoutParams.height = unfoldSize;

            if (mCustomView != null) {
                ViewGroup.LayoutParams customParams = mCustomView.getLayoutParams();
                // The custom view has no layout params until it is added to the toolbar, and then
                // only the toolbar height is changed.
                if (customParams != null) {
                    customParams.height = unfoldSize;
                    mCustomView.setLayoutParams(customParams);
                }
            }
        } else {
            int actionBarSize = mContext.getResources().getDimensionPixelSize(R.dimen.actionbar_size);
            toolbarLayoutParams.height = actionBarSize;
            if (mCustomView != null) {
                ViewGroup.LayoutParams customParams = mCustomView.getLayoutParams();
                if (customParams != null) {
                    customParams.height = actionBarSize;
                    mCustomView.setLayoutParams(customParams);
                }
            }
        }

        // Title style follows mExpanded, not the argument: weight 200 when expanded, 500 when
        // collapsed. The search-mode call with false skips this block.
        if (mMode == MODE_NORMAL || mMode == MODE_NORMAL_BACK || mMode == MODE_SELECT || mMode == MODE_EDIT) {
            setTitlePosition();
            if (mExpanded) {
                Utils.setTextWeight(mTitle, 200);
            } else {
                Utils.setTextWeight(mTitle, 500);
            }
        } else if (mMode == MODE_TAB) {
            setTabPosition();
        }

        // Toolbar params are applied last, after the title or tabs have been repositioned for the
        // new height.
        mToolbar.setLayoutParams(toolbarLayoutParams);
    }

    private void setTitlePosition() {
        // The title must be inside a RelativeLayout, as the cast requires. The rules are cleared
        // first so rules from the previous mode do not combine with the new ones.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mTitle.getLayoutParams();
        layoutParams.removeRule(RelativeLayout.START_OF);
        layoutParams.removeRule(RelativeLayout.END_OF);
        layoutParams.removeRule(RelativeLayout.CENTER_IN_PARENT);
        layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_START);
        // Expanded: the title starts at the side padding with the large text size and no width
        // limits on any of the three texts.
        if (mExpanded) {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);
            layoutParams.leftMargin = mContext.getResources().getDimensionPixelSize(R.dimen.vc_activity_padding_horizontal);
            layoutParams.rightMargin = mContext.getResources().getDimensionPixelSize(R.dimen.vc_activity_padding_horizontal);

            mTitle.setTextSize(0, mContext.getResources().getDimensionPixelSize(R.dimen.actionbar_text_max_size));

            mTitle.setMaxWidth(Integer.MAX_VALUE);
            mTextLeft.setMaxWidth(Integer.MAX_VALUE);
            mTextRight.setMaxWidth(Integer.MAX_VALUE);
        } else {
            switch (mMode) {
                case MODE_NORMAL:
                    // Collapsed normal mode: the title starts at the side padding and ends before
                    // the menu icons.
                    layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);
                    layoutParams.addRule(RelativeLayout.START_OF, R.id.menu_layout);
                    layoutParams.setMarginStart(mContext.getResources().getDimensionPixelSize(R.dimen.vc_activity_padding_horizontal));
                    break;
                case MODE_NORMAL_BACK:
                    // Collapsed back mode: the title sits between the back icon area and the menu
                    // icons, 10dp after the back area.
                    layoutParams.addRule(RelativeLayout.END_OF, R.id.left_layout);
                    layoutParams.addRule(RelativeLayout.START_OF, R.id.menu_layout);
                    layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                    layoutParams.setMarginStart(VisionUtils.dp2px(mContext, 10));
                    break;
                case MODE_EDIT:
                case MODE_SELECT:
                    // Collapsed edit and select mode: the title is centered, and setTextMaxWidth
                    // shares the width among title and side texts.
                    layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                    layoutParams.setMarginStart(VisionUtils.dp2px(mContext, 0));
                    setTextMaxWidth();
                    break;
                default:
                    break;
            }

            // Unit 0 is TypedValue.COMPLEX_UNIT_PX, matching the pixel size from
            // getDimensionPixelSize.
            mTitle.setTextSize(0, mContext.getResources().getDimensionPixelSize(R.dimen.actionbar_text_min_size));
        }

        mTitle.setLayoutParams(layoutParams);
    }

    private void setTabPosition() {
        // The tab layout must sit in a RelativeLayout, as it does after setTabToolbarView adds it
        // to the custom view.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mTabLayout.getLayoutParams();
        layoutParams.removeRule(RelativeLayout.START_OF);
        layoutParams.removeRule(RelativeLayout.END_OF);
        layoutParams.removeRule(RelativeLayout.CENTER_IN_PARENT);
        layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_START);
        float textSize;
        int paddingRight;
        int tablayoutWidth;
        layoutParams.height = VisionUtils.dp2px(mContext, 80);
        if (mExpanded) {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);
            layoutParams.leftMargin = mContext.getResources().getDimensionPixelSize(R.dimen.vc_activity_padding_horizontal);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            textSize = mContext.getResources().getDimensionPixelSize(R.dimen.actionbar_text_max_size);
        } else {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);
            // The collapsed 49dp start margin matches the 49dp subtracted from the tab width
            // below.
            layoutParams.leftMargin = VisionUtils.dp2px(mContext, 49);
            layoutParams.rightMargin = mContext.getResources().getDimensionPixelSize(R.dimen.vc_activity_padding_horizontal);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            textSize = mContext.getResources().getDimensionPixelSize(R.dimen.actionbar_text_min_size);
        }
        paddingRight = mTabLayout.getResources().getDimensionPixelSize(R.dimen.tablayout_item_padding_right);
        int screenWidth = mTabLayout.getResources().getDisplayMetrics().widthPixels;
        // Same width formula as in setTabLayoutStyle, so both give each tab the same share.
        tablayoutWidth = screenWidth - VisionUtils.dp2px(mTabLayout.getContext(), 49)
                - VisionUtils.dp2px(mTabLayout.getContext(), 24);
        int tabCount = mTabLayout.getTabCount();
        TabLayout.Tab tab;
        TextView titleView;
        View view;
        for (int i = 0; i < tabCount; i++) {
            tab = mTabLayout.getTabAt(i);
            view = tab.getCustomView();
            // Tabs without a custom view, which is the case before setTabLayoutStyle, are skipped.
            if (view != null) {
                titleView = (TextView) view.findViewById(R.id.tab_item_title);
                titleView.setTextSize(0, textSize);
                //the max size of tab item is 4,if the tabCount is >= 5 ,the item layout params will use default
                if (tabCount < 5 && tabCount > 0) {
                    ViewParent itemParent =  view.getParent();
                    if (itemParent != null && itemParent instanceof ViewGroup) {
                        ViewGroup itemParentGroup = (ViewGroup) itemParent;
                        ViewGroup.LayoutParams itemlayoutParams = itemParentGroup.getLayoutParams();
                        itemlayoutParams.width = tablayoutWidth / tabCount;
                        itemParentGroup.setLayoutParams(itemlayoutParams);
                    }
                }
                if (mExpanded) {
                    Utils.setTextWeight(titleView, 200);
                } else {
                    Utils.setTextWeight(titleView, 500);
                }
            }
        }
        mTabLayout.setLayoutParams(layoutParams);
    }

    /**
     * Splits the toolbar width between the title and the two side texts from their measured
     * widths. When expanded, all limits are removed instead.
     */
    private void setTextMaxWidth() {
        if (mExpanded) {
            mTitle.setMaxWidth(Integer.MAX_VALUE);
            mTextLeft.setMaxWidth(Integer.MAX_VALUE);
            mTextRight.setMaxWidth(Integer.MAX_VALUE);
        } else {
            if (mToolbar == null || mTextLeft == null || mTextRight == null) {
                return;
            }
            // The width is 0 before the first layout. The layout listener calls this again once
            // the width is known.
            if (mToolbar.getWidth() == 0) {
                return;
            }

            // toolbar width minus paddings, the max value used by title and text.
            int totalWith = mToolbar.getWidth() - mContext.getResources().getDimensionPixelSize(R.dimen.vc_activity_padding_horizontal) * 2;
            int defaultTitleMaxWidth = totalWith / 2;
            int defaultTextMaxWidth = totalWith / 4;

            CharSequence leftTextString = mTextLeft.getText();
            CharSequence rightTextString = mTextRight.getText();
            CharSequence titleTextString = mTitle.getText();

            int leftTextWidth = 0;
            int rightTextWidth = 0;
            int titleTexWidth = 0;

            if (leftTextString != null) {
                leftTextWidth = (int) mTextLeft.getPaint().measureText(leftTextString.toString());
            }

            if (rightTextString != null) {
                rightTextWidth = (int) mTextRight.getPaint().measureText(rightTextString.toString());
            }

            if (titleTextString != null) {
                titleTexWidth = (int) mTitle.getPaint().measureText(titleTextString.toString());
            }

            // Both side texts get the width of the longer one, so the centered title stays
            // centered.
            int textMaxWidth = Math.max(leftTextWidth, rightTextWidth);

            // Both too long, for example title 600 and text 300: both get the defaults, 492 and
            // 246.
            if (titleTexWidth > defaultTitleMaxWidth && textMaxWidth > defaultTextMaxWidth) {
                mTitle.setMaxWidth(defaultTitleMaxWidth);
                mTextLeft.setMaxWidth(defaultTextMaxWidth);
                mTextRight.setMaxWidth(defaultTextMaxWidth);
            } else if (titleTexWidth > defaultTitleMaxWidth && textMaxWidth < defaultTextMaxWidth) {
                // Only the title is too long, for example title 600 and text 100: the title gets
                // 984 - 200 = 784 and each side gets 100.
                mTitle.setMaxWidth(totalWith - 2 * textMaxWidth);
                mTextLeft.setMaxWidth(textMaxWidth);
                mTextRight.setMaxWidth(textMaxWidth);
            } else if (titleTexWidth < defaultTitleMaxWidth && textMaxWidth > defaultTextMaxWidth) {
                // Only the sides are too long, for example title 300 and text 300: the title keeps
                // 300 and each side gets (984 - 300) / 2 = 342.
                mTitle.setMaxWidth(titleTexWidth);
                textMaxWidth = (totalWith - titleTexWidth) / 2;
                mTextLeft.setMaxWidth(textMaxWidth);
                mTextRight.setMaxWidth(textMaxWidth);
            } else {
                // Both short, or a width exactly equal to its default, since the tests are strict:
                // the defaults are used.
                mTitle.setMaxWidth(defaultTitleMaxWidth);
                mTextLeft.setMaxWidth(defaultTextMaxWidth);
                mTextRight.setMaxWidth(defaultTextMaxWidth);
            }
        }
    }
}
