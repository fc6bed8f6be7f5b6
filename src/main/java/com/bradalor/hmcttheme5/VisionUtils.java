/*
 * Static helpers for the app's look: they apply one of five color themes to a context, activity or
 * dialog, and build preference rows from the shared preference_header_item layout. They also style
 * section headers and tab widgets, and show a long-press popup menu and an anchored list popup.
 * The remaining helpers compute pixel sizes, theme colors and the status bar look. The only
 * mutable shared state is mApplyDayNightCalled, read by shouldRecreateOnNightModeChange. The theme
 * setters change the theme of the context they are given, so they affect views inflated from it
 * afterwards; getHmctContext instead returns a new themed wrapper and leaves the caller's context
 * alone.
 */
package com.bradalor.hmcttheme5;

import android.animation.AnimatorInflater;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.bradalor.hmcttheme5.menu.ContextMenuBuilder;
import com.bradalor.hmcttheme5.menu.MenuPopupHelper;

import java.util.Locale;

public class VisionUtils {
    /**
     * Width units for setPreferenceTxtWidth, each multiplied there by the display density
     * truncated to an int. They are the smallest width for the trailing text, the space reserved
     * next to the leading text, and the fallback maximum width for the trailing text.
     */
    private static final int MIN_PREF_TEXT_WIDTH = 24;
    private static final int MIN_PREF_SPACE_WIDTH = 80;
    private static final int MAX_PREF_TXT_WIDTH = 64;
    /**
     * While this is false, shouldRecreateOnNightModeChange returns false without asking the
     * package manager.
     */
    private static boolean mApplyDayNightCalled;
    /**
     * Color selectors accepted by initVisionTheme, initVisionDialog and getHmctContext; each of
     * those switches maps any other value to the blue style.
     */
    public static final int THEME_BLUE = 0;
    public static final int THEME_YELLOW = 1;
    public static final int THEME_RED = 2;
    public static final int THEME_GREEN = 3;
    public static final int THEME_ORANGE = 4;
    /**
     * Size selectors matched as case labels in TextStyle; any other value leaves the TextView as
     * it was.
     */
    public static final int TEXT_SIZE_XSMALL = 12;
    public static final int TEXT_SIZE_SMALL = 14;
    public static final int TEXT_SIZE_MEDIUM = 16;
    /**
     * updateForNightMode tests only for MODE_NIGHT_YES, so MODE_NIGHT_NO and every other value
     * select day mode.
     */
    public static final int MODE_NIGHT_NO = 1;
    public static final int MODE_NIGHT_YES = 2;

    public static void initVisionTheme(Context activity) {
        // Defaults enableInk to true.
        initVisionTheme(activity, true);
    }

    public static void initVisionTheme(Context activity, boolean enableInk) {
        // Applies only the blue DarkActionBar style and, unlike the overload taking a theme index,
        // never hides an action bar.
        activity.setTheme(R.style.Theme_Hmct_Light_DarkActionBar_Blue);          
    }

    public static void initVisionTheme(Context activity, int whichTheme) {
        // Defaults enableInk to true, so the action bars are hidden after the theme is set.
        initVisionTheme(activity, whichTheme, true);
    }

    public static void initVisionTheme(Context activity, int whichTheme, boolean enableInk) {
        // Maps the theme index to a DarkActionBar style; for example 2 (THEME_RED) selects the red
        // style and 7 falls to blue.
        switch (whichTheme) {
            case THEME_BLUE:
                activity.setTheme(R.style.Theme_Hmct_Light_DarkActionBar_Blue);
                break;
            case THEME_YELLOW:
                activity.setTheme(R.style.Theme_Hmct_Light_DarkActionBar_Yellow);
                break;
            case THEME_RED:
                activity.setTheme(R.style.Theme_Hmct_Light_DarkActionBar_Red);
                break;
            case THEME_GREEN:
                activity.setTheme(R.style.Theme_Hmct_Light_DarkActionBar_Green);
                break;
            case THEME_ORANGE:
                activity.setTheme(R.style.Theme_Hmct_Light_DarkActionBar_Orange);
                break;
            default:
                activity.setTheme(R.style.Theme_Hmct_Light_DarkActionBar_Blue);
                break;
        }

            // An AppCompatActivity is also an Activity, so both checks can run for one object and
            // hide both the support bar and the framework bar. Each bar is null-checked because
            // the current theme may not provide it.
            if (enableInk) {
                if (activity instanceof AppCompatActivity) {
                    ActionBar bar = ((AppCompatActivity) activity).getSupportActionBar();
                    if (bar != null) {
                        bar.hide();
                    }
                }
                if (activity instanceof Activity) {
                    android.app.ActionBar bar = ((Activity) activity).getActionBar();
                    if (bar != null) {
                        bar.hide();
                    }
                }
            }
    }

    /**
     * Update the night mode setting without recreating activities. This will call
     * {@link android.content.res.Resources#updateConfiguration(Configuration, DisplayMetrics)}
     *
     * @param mode MODE_NIGHT_YES, or any other value for day mode
     * @return true if mode has been changed, false otherwise.
     */
    private static boolean updateForNightMode(Context context, final int mode) {
        final Resources res = context.getResources();
        final Configuration conf = res.getConfiguration();
        // Turns the public constant into Configuration night bits, e.g. MODE_NIGHT_YES (2) becomes
        // UI_MODE_NIGHT_YES and MODE_NIGHT_NO (1) becomes UI_MODE_NIGHT_NO.
        final int newNightMode = mode == MODE_NIGHT_YES ?
                Configuration.UI_MODE_NIGHT_YES : Configuration.UI_MODE_NIGHT_NO;

        // Only the night bits of uiMode are compared, so the UI mode type bits held in the same
        // field never cause an update.
        if ((conf.uiMode & Configuration.UI_MODE_NIGHT_MASK) != newNightMode) {
            Log.d("hmct", "applyNightMode() | Night mode changed, updating configuration");
            // Works on a copy so the live configuration is only replaced through
            // updateConfiguration. The night bits are cleared and then set again, so the type bits
            // are kept.
            Configuration config = new Configuration(conf);
            DisplayMetrics metrics = res.getDisplayMetrics();
            config.uiMode = (config.uiMode & ~Configuration.UI_MODE_NIGHT_MASK) | newNightMode;
            res.updateConfiguration(config, metrics);
            // Runs after updateConfiguration so that it acts on Resources that already carry the
            // new night mode.
            ResourcesFlusher.flush(res);
            return true;
        } else {
            Log.d("hmct","applyNightMode() | Skipping. Night mode has not changed: " + mode);
            return false;
        }
    }

    @Deprecated
    public static void setNightMode(Context context) {
    }

    /**
     * Returns true only when mApplyDayNightCalled is set, the context is an Activity, and either
     * its manifest entry lacks uiMode in configChanges or its ActivityInfo cannot be found. Every
     * other case returns false.
     */
    private static boolean shouldRecreateOnNightModeChange(Context context) {
        if (mApplyDayNightCalled && (context instanceof Activity)) {
            PackageManager pm = context.getPackageManager();
            try {
                // The ComponentName is built from the runtime class, so a subclass is looked up
                // under its own manifest entry.
                final ActivityInfo info = pm.getActivityInfo(
                        new ComponentName(context, context.getClass()), 0);

                if ((info.configChanges & ActivityInfo.CONFIG_UI_MODE) == 0) {
                    // If this Activity does not handle uiMode config changes, we assume that
                    // this Activity cares about uiMode and may have changed its resources.
                    // Therefore we need to recreate() the Activity.
                    return true;
                }
            } catch (PackageManager.NameNotFoundException e) {
                Log.d("hmct","Exception while getting ActivityInfo", e);

                // If we couldn't successfully get the info we will just to be safe
                return true;
            }
        }

        return false;
    }

    /**
     * Callbacks passed to FirstRunDialogBuilder by the showFirstRunDialog helpers below.
     */
    public interface OnQuitListener {
        void onQuit();
    }

    public interface OnAgreeListener {
        void onAgree();
    }

    public interface OnKeyListener {
        void onKey(int keyCode);
    }

    public static void initVisionDialog(Context context) {
        // Defaults to the blue alert dialog style.
        initVisionDialog(context, THEME_BLUE);
    }

    /**
     * Applies the alert dialog theme of the given color.
     */
    public static void initVisionDialog(Context context, int whichTheme) {

        // Uses the same index mapping as initVisionTheme but with alert dialog styles, and falls
        // back to blue for unknown values.
        switch (whichTheme) {
        case THEME_BLUE:
            context.setTheme(R.style.Theme_Hmct_Light_Dialog_Alert_Blue);
            break;
        case THEME_YELLOW:
            context.setTheme(R.style.Theme_Hmct_Light_Dialog_Alert_Yellow);
            break;
        case THEME_RED:
            context.setTheme(R.style.Theme_Hmct_Light_Dialog_Alert_Red);
            break;
        case THEME_GREEN:
            context.setTheme(R.style.Theme_Hmct_Light_Dialog_Alert_Green);
            break;
        case THEME_ORANGE:
            context.setTheme(R.style.Theme_Hmct_Light_Dialog_Alert_Orange);
            break;
        default:
            context.setTheme(R.style.Theme_Hmct_Light_Dialog_Alert_Blue);
        }
    }

    public static HmctListItem inflateListItem(Context context) {
        // Inflated without a parent, so the layout params of the root in XML are not applied until
        // the caller adds the row to a parent. The cast requires the layout root to be an
        // HmctListItem.
        return (HmctListItem)LayoutInflater.from(context).inflate(R.layout.preference_header_item, null);
    }

    public static HmctListItem inflateSwitchItem(Context context, String title, String summary) {
        // Builds a switch row without an icon. A null title hides the title view. A non-null
        // summary is set and forced visible, while a null summary hides it.
        HmctListItem item = (HmctListItem) LayoutInflater.from(context).inflate(R.layout.preference_header_item, null);
        item.setSwitchStyle();
        item.mIconView.setVisibility(View.GONE);
        if (title != null) {
            item.mTitleView.setText(title);
        } else {
            item.mTitleView.setVisibility(View.GONE);
        }
        if (summary != null) {
            item.mSummaryView.setText(summary);
            item.mSummaryView.setVisibility(View.VISIBLE);
        } else {
            item.mSummaryView.setVisibility(View.GONE);
        }
        return item;
    }

    public static HmctListItem inflateSwitchItem(Context context, Drawable icon, String title, String summary) {
        // Same as the icon-less switch row, except that a non-null icon is shown and a null icon
        // hides the icon view.
        HmctListItem item = (HmctListItem) LayoutInflater.from(context).inflate(R.layout.preference_header_item, null);
        item.setSwitchStyle();
        if (icon != null) {
            item.mIconView.setImageDrawable(icon);
            item.mIconView.setVisibility(View.VISIBLE);
        } else {
            item.mIconView.setVisibility(View.GONE);
        }
        if (title != null) {
            item.mTitleView.setText(title);
        } else {
            item.mTitleView.setVisibility(View.GONE);
        }
        if (summary != null) {
            item.mSummaryView.setText(summary);
            item.mSummaryView.setVisibility(View.VISIBLE);
        } else {
            item.mSummaryView.setVisibility(View.GONE);
        }
        return item;
    }

    public static HmctListItem inflateGoItem(Context context, Drawable icon, String title, String summary, String selectedString) {
        // Builds a go-style row. Icon, title and summary follow the same null rules as the switch
        // rows, and selectedString fills the right-hand text.
        HmctListItem item = (HmctListItem) LayoutInflater.from(context).inflate(R.layout.preference_header_item, null);
        item.setGoStyle();
        if (icon != null) {
            item.mIconView.setImageDrawable(icon);
            item.mIconView.setVisibility(View.VISIBLE);
        } else {
            item.mIconView.setVisibility(View.GONE);
        }
        if (title != null) {
            item.mTitleView.setText(title);
        } else {
            item.mTitleView.setVisibility(View.GONE);
        }
        if (summary != null) {
            item.mSummaryView.setText(summary);
            item.mSummaryView.setVisibility(View.VISIBLE);
        } else {
            item.mSummaryView.setVisibility(View.GONE);
        }
        if (selectedString != null) {
            // The current selection is limited to one line; a null selectedString hides the
            // right-hand text instead.
            item.mRightText.setText(selectedString);
            item.mRightText.setVisibility(View.VISIBLE);
            item.mRightText.setMaxLines(1);
        } else {
            item.mRightText.setVisibility(View.GONE);
        }
        return item;
    }

    public static HmctListItem inflateGoItem(Context context, String title, String summary, String selectedString) {
        // Same as the go-style row above but always hides the icon view.
        HmctListItem item = (HmctListItem) LayoutInflater.from(context).inflate(R.layout.preference_header_item, null);
        item.setGoStyle();
        item.mIconView.setVisibility(View.GONE);
        if (title != null) {
            item.mTitleView.setText(title);
        } else {
            item.mTitleView.setVisibility(View.GONE);
        }
        if (summary != null) {
            item.mSummaryView.setText(summary);
            item.mSummaryView.setVisibility(View.VISIBLE);
        } else {
            item.mSummaryView.setVisibility(View.GONE);
        }
        if (selectedString != null) {
            item.mRightText.setText(selectedString);
            item.mRightText.setVisibility(View.VISIBLE);
            item.mRightText.setMaxLines(1);
        } else {
            item.mRightText.setVisibility(View.GONE);
        }
        return item;
    }

    public static void setSectionStyle(Context context, TextView tv) {
        // The text appearance is applied first because it sets size and color from the style. The
        // explicit size, color and weight set after it override those values.
        tv.setTextAppearance(context, R.style.HmcttextAppearanceSmall);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().
                getDimensionPixelSize(R.dimen.vc_list_category_text_size));
        tv.setTextColor(context.getColor(R.color.vc_list_category_text_color));
        tv.setBackgroundColor(Color.WHITE);
        tv.setSingleLine(true);
        Utils.setTextWeight(tv, context.getResources()
                .getInteger(R.integer.vc_list_category_font_weight));
        // A view not yet attached has no layout params, so setHeight fixes the TextView's own
        // height. Otherwise the height goes into the params, which are set again so the parent
        // lays the view out afresh.
        ViewGroup.LayoutParams lp = tv.getLayoutParams();
        int height = context.getResources().getDimensionPixelSize(R.dimen.vc_list_category_min_height);
        if (lp == null) {
            tv.setHeight(height);
        } else {
            lp.height = height;
            tv.setLayoutParams(lp);
        }
        tv.setGravity(Gravity.LEFT | Gravity.BOTTOM);
        // Keeps the top and right padding and replaces the left with the activity's horizontal
        // padding. The bottom becomes 3dp, e.g. 8px at density 2.625 since (int)(3*2.625+0.5)=8.
        tv.setPadding(
                context.getResources().getDimensionPixelSize(R.dimen.vc_activity_padding_horizontal),
                tv.getPaddingTop(),
                tv.getPaddingRight(),
                dp2px(context, 3));
        tv.setAllCaps(true);
    }

    public static void setSegmentTabStyle(Context context, TabHost host) {
        TabWidget tw = host.getTabWidget();
        tw.setDividerDrawable(null);
        Resources resources = context.getResources();
        int width = 0;
        int tabNum = tw.getTabCount();
        // Tab counts from 2 to 6 have their own width dimens, while 0, 1 or more than 6 tabs all
        // use the single-tab width.
        if (tabNum == 6) {
            width = (int) resources.getDimension(R.dimen.segment_tab_item_width_6);
        } else if (tabNum == 5) {
            width = (int) resources.getDimension(R.dimen.segment_tab_item_width_5);
        } else if (tabNum == 4) {
            width = (int) resources.getDimension(R.dimen.segment_tab_item_width_4);
        } else if (tabNum == 3) {
            width = (int) resources.getDimension(R.dimen.segment_tab_item_width_3);
        } else if (tabNum == 2) {
            width = (int) resources.getDimension(R.dimen.segment_tab_item_width_2);
        } else {
            width = (int) resources.getDimension(R.dimen.segment_tab_item_width_1);
        }
        for (int i = 0; i < tabNum; i++) {
            View v = tw.getChildTabViewAt(i);
            // Each tab view must already have layout params, i.e. it must have been added to the
            // TabWidget, before this runs.
            ViewGroup.LayoutParams lp = v
                    .getLayoutParams();
            lp.height = (int) resources.getDimension(R.dimen.segment_tab_height);
            lp.width = width;
            v.setPadding(0, 0, 0, 0);
            v.setLayoutParams(lp);
            v.setBackground(null);
            // Loaded anew for each tab, so no two tabs share one StateListAnimator.
            v.setStateListAnimator(AnimatorInflater.loadStateListAnimator(context, R.animator.animator_selector_vision_seven));
            // Expects each tab indicator to contain a TextView with id android.R.id.title, as the
            // default indicator layout does.
            TextView textview = (TextView) v.findViewById(android.R.id.title);
            textview.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.segment_tab_text_size));
            textview.setAllCaps(false);
            textview.setSingleLine(true);
            textview.setElevation(0);
            // A null family name gives the default family at normal weight, undoing any bold from
            // the theme.
            textview.setTypeface(Typeface.create((String) null, Typeface.NORMAL));
            textview.setBackgroundResource(R.drawable.bg_tab_segment_text_selected);
            textview.setPadding(dp2px(context, 6), dp2px(context, 3), dp2px(context, 6), dp2px(context, 3));
            textview.setTextColor(resources.getColorStateList(R.color.segment_primary_text_holo_light, context.getTheme()));
        }
    }

    public static void setSecondaryTabStyle(Context context, TabHost host, Drawable bg) {
        TabWidget tw = host.getTabWidget();
        tw.setDividerDrawable(null);
        for (int i = 0; i < tw.getTabCount(); i++) {
            View v = tw.getChildTabViewAt(i);
            // The same Drawable instance is set on every tab.
            v.setBackground(bg);
            ViewGroup.LayoutParams lp = v
                    .getLayoutParams();
            // 49dp is converted without rounding; at density 2.625 that is 128.625, which is
            // truncated to 128px.
            lp.height = (int) (49 * context.getResources().getDisplayMetrics().density);
            v.setLayoutParams(lp);
            TextView textview = (TextView) v.findViewById(android.R.id.title);
            textview.setTextSize(TypedValue.COMPLEX_UNIT_SP, (float) 16);
            textview.setAllCaps(false);
            textview.setTypeface(Typeface.create((String) null, Typeface.NORMAL));
            // A LayerDrawable background gets the light-theme tab text colors. Any other
            // background, including null, gets the dark-theme primary text colors.
            if (bg instanceof LayerDrawable) {
                textview.setTextColor(context.getResources().getColorStateList(R.color.tab_text_holo_light_vision));
            } else {
                textview.setTextColor(context.getResources().getColorStateList(R.color.primary_text_holo_dark));
            }
        }
    }

    public static void initHmctContextMenu(final Window window, final View.OnCreateContextMenuListener listener, final AdapterView av) {
        // The framework context menu is replaced by a popup built on each long press and anchored
        // to the pressed row.
        av.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Carries the same view, position and id that an adapter context menu would
                // receive.
                AdapterView.AdapterContextMenuInfo menuInfo = new AdapterView.AdapterContextMenuInfo(view, position, id);
                ContextMenuBuilder cmb = new ContextMenuBuilder(av.getContext());
                // The menu info is set only around the listener call and then cleared on the
                // builder.
                cmb.setCurrentMenuInfo(menuInfo);
                listener.onCreateContextMenu(cmb, av, menuInfo);
                cmb.setCurrentMenuInfo(null);
                // When the listener adds no visible item, returning false leaves the long press
                // unconsumed and no popup is shown.
                if (cmb.getVisibleItems().size() == 0) {
                    return false;
                } else {
                    MenuPopupHelper popupHelper = new MenuPopupHelper(av.getContext(), cmb, view);
                    // Hands the window's callback to the popup helper before it is shown.
                    popupHelper.setWindowCallBack(window.getCallback());
                    popupHelper.tryShow();
                    return true;
                }
            }

        });
    }

    public static int getHmctDialogTheme(Context context) {
        // Passes the blue alert style to HmctAlertDialog.resolveDialogTheme as the default theme
        // id.
        return HmctAlertDialog.resolveDialogTheme(context, R.style.Theme_Hmct_Light_Dialog_Alert_Blue);
    }

    public static int getHmctDialogTheme() {
        // Needs no context and always returns the blue alert style.
        return R.style.Theme_Hmct_Light_Dialog_Alert_Blue;
    }

    public static Context getHmctContext(Context context) {
        return getHmctContext(context, true);
    }

    public static Context getHmctContext(Context context, boolean enableInk) {
        // Index 0 is THEME_BLUE.
        return getHmctContext(context, 0, enableInk);
    }

    private static Context getHmctContextInternal(Context context) {
        // Wraps the context with its own current Theme object rather than a style id.
        return new ContextThemeWrapper(context, context.getTheme());
    }

    public static Context getHmctContext(Context context, int whichTheme) {
        return getHmctContext(context, whichTheme, true);
    }

    public static Context getHmctContext(Context context, int whichTheme, boolean enableInk) {
        // Returns a new ContextThemeWrapper and leaves the given context's theme untouched. Views
        // must be inflated from the returned context to get the chosen style, and enableInk is not
        // read.
        int styleId;
        switch (whichTheme) {
        case THEME_BLUE:
            styleId = R.style.Theme_Hmct_Light_DarkActionBar_Blue;
            break;
        case THEME_YELLOW:
            styleId = R.style.Theme_Hmct_Light_DarkActionBar_Yellow;
            break;
        case THEME_RED:
            styleId = R.style.Theme_Hmct_Light_DarkActionBar_Red;
            break;
        case THEME_GREEN:
            styleId = R.style.Theme_Hmct_Light_DarkActionBar_Green;
            break;
        case THEME_ORANGE:
            styleId = R.style.Theme_Hmct_Light_DarkActionBar_Orange;
            break;
        default:
            styleId = R.style.Theme_Hmct_Light_DarkActionBar_Blue;
        }

        ContextThemeWrapper hmctContext = new ContextThemeWrapper(context, styleId);
        return hmctContext;        
    }

    @Deprecated
    public static void showFirstRunDialog(int idStirng, final Activity activity, final OnQuitListener onQuit, final OnAgreeListener onAgree) {
        // Each first-run helper builds a FirstRunDialogBuilder with the same preferences key,
        // "show_again", and shows the dialog at once.
        new FirstRunDialogBuilder(activity)
                .setSharedPreferencesKey("show_again")
                .setMessage(idStirng)
                .setOnQuitListener(onQuit)
                .setOnAgreeListener(onAgree)
                .show();
    }

    @Deprecated
    public static void showFirstRunDialogWithTheme(int idStirng, final Activity activity, final OnQuitListener onQuit, final OnAgreeListener onAgree, int whichTheme) {
        // Same as the resource-id form, except that the dialog uses the chosen color theme.
        new FirstRunDialogBuilder(activity)
                .setSharedPreferencesKey("show_again")
                .setMessage(idStirng)
                .setOnQuitListener(onQuit)
                .setOnAgreeListener(onAgree)
                .setVisionTheme(whichTheme)
                .show();
    }

    @Deprecated
    public static void showFirstRunDialog(CharSequence text, final Activity activity, final OnQuitListener onQuit, final OnAgreeListener onAgree) {
        new FirstRunDialogBuilder(activity)
                .setSharedPreferencesKey("show_again")
                .setMessage(text)
                .setOnQuitListener(onQuit)
                .setOnAgreeListener(onAgree)
                .show();
    }

    @Deprecated
    public static void showFirstRunDialogNoFinish(int idStirng, final Activity activity, final OnQuitListener onQuit, final OnAgreeListener onAgree) {
        // Same as the resource-id form, but also calls setNoFinish(true) on the builder.
        new FirstRunDialogBuilder(activity)
                .setSharedPreferencesKey("show_again")
                .setMessage(idStirng)
                .setOnQuitListener(onQuit)
                .setOnAgreeListener(onAgree)
                .setNoFinish(true)
                .show();
    }


    @Deprecated
    public static void showFirstRunDialog(CharSequence text, final Activity activity, final OnQuitListener onQuit, final OnAgreeListener onAgree, OnKeyListener onKeyListener) {
        // Same as the text form, but also passes a key listener to the builder.
        new FirstRunDialogBuilder(activity)
                .setSharedPreferencesKey("show_again")
                .setMessage(text)
                .setOnQuitListener(onQuit)
                .setOnAgreeListener(onAgree)
                .setOnKeyListener(onKeyListener)
                .show();
    }

    static Drawable getDefaultActionBarBackground(Context context) {
        return context.getDrawable(R.drawable.title_bg);
    }

    public static boolean isRtl(){
        // Reads the process-wide default locale, not the layout direction of any view or the
        // configuration of a context.
        return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
    }

    public static void TextStyle(Context mContext, TextView mTextView, int size){
        // The density converts the dp line spacing to pixels; at density 3, XSMALL adds 21px,
        // SMALL 24px and MEDIUM 30px per line, with the multiplier kept at 1.
        final float scale = mContext.getResources().getDisplayMetrics().density;
        switch (size){
            case VisionUtils.TEXT_SIZE_XSMALL:
                mTextView.setTextAppearance(R.style.HmctNewTextAppearanceXSmall);
                /**
                 * Set line spacing
                 */
                float XSmallLineSpace = scale * 7f;
                mTextView.setLineSpacing(XSmallLineSpace, 1);
                break;
            case VisionUtils.TEXT_SIZE_SMALL:
                mTextView.setTextAppearance(R.style.HmctNewTextAppearanceSmall);
                /**
                 * Set line spacing
                 */
                float SmallLineSpace = scale * 8f;
                mTextView.setLineSpacing(SmallLineSpace, 1);
                break;
            case VisionUtils.TEXT_SIZE_MEDIUM:
                mTextView.setTextAppearance(R.style.HmctNewTextAppearanceMedium);
                /**
                 * Set line spacing
                 */
                float MediumLineSpace = scale * 10f;
                mTextView.setLineSpacing(MediumLineSpace, 1);
                break;
        }
    }

    public static int getScreenWidth(Context context) {
        WindowManager windowManager =
                (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Returns the default display's width in pixels through the WindowManager of the given
        // context.
        return windowManager.getDefaultDisplay().getWidth();
    }

    public static int getScreenHeight(Context context) {
        WindowManager windowManager =
                (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Returns the default display's height in pixels, in the same way as getScreenWidth.
        return windowManager.getDefaultDisplay().getHeight();
    }

    public static int getColorFromAttr(Context context, int attr) {
        int [] attrs = new int[] {attr};
        // Resolves the attribute against the context's theme. If it is missing or not a color, the
        // primary_blue color is returned instead.
        TypedArray typedArray = context.obtainStyledAttributes(attrs);
        int color = typedArray.getColor(0, context.getColor(R.color.primary_blue));
        // TypedArray instances are pooled and must be recycled after use.
        typedArray.recycle();
        return color;
    }

    public static int getPrimaryColorDark(Context context) {
        int [] attrs = new int[] {android.R.attr.colorPrimaryDark};
        TypedArray typedArray = context.obtainStyledAttributes(attrs);
        // Falls back to primary_blue when the theme has no colorPrimaryDark.
        int color = typedArray.getColor(0, context.getColor(R.color.primary_blue));
        typedArray.recycle();
        return color;
    }

    public static int getPrimaryColor(Context context) {
        int [] attrs = new int[] {android.R.attr.colorPrimary};
        TypedArray typedArray = context.obtainStyledAttributes(attrs);
        // Falls back to primary_blue_light rather than primary_blue when the theme has no
        // colorPrimary.
        int color = typedArray.getColor(0, context.getColor(R.color.primary_blue_light));
        typedArray.recycle();
        return color;
    }

    public static int dp2px(Context context, int dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds positive values to the nearest pixel, e.g. 3dp at
        // density 2.625 gives 8. Truncation runs toward zero, so -3dp gives (int)(-7.375), which
        // is -7.
        return (int) (dpValue * scale + 0.5);
    }

    public static int getStatusBarHeight(Context context) {
        int result = 0;
        // Looks up the platform dimen by name; getIdentifier returns 0 when it is absent, and the
        // method then returns 0.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    public static void updateTabDividerAlphaWithScroll(RelativeLayout tabWidgetParent, int scrollY) {
        View divider = tabWidgetParent.findViewById(R.id.tab_first_level_h_divider);
        int scroll_max_distance = tabWidgetParent.getResources().getDimensionPixelSize(R.dimen.max_scroll_distance_line_alpha_change);
        // The alpha ramps linearly with scroll, e.g. with a 100px maximum a scrollY of 50 gives
        // 0.5. Any scrollY past the maximum gives 1.
        float alpha = 1.0f * scrollY / scroll_max_distance;
        if (scrollY > scroll_max_distance) {
            alpha = 1.0f;
        }
        divider.setAlpha(alpha);
    }

    /**
     * Does nothing.
     */
    @Deprecated
    public static void compatEInk(Context context) {
    }

    public static void setPreferenceTxtWidth(TextView frontTxt, TextView backTxt) {
        // The measured widths are in pixels, using each TextView's own paint.
        String frontStr = frontTxt.getText().toString();
        float length = frontTxt.getPaint().measureText(frontStr);
        DisplayMetrics dlm = backTxt.getResources().getDisplayMetrics();

        // Density is truncated to an int, e.g. 2.625 becomes 2. With a 1080px screen and a 200px
        // leading text, maxWidth = 1080 - 2*80 - 200 = 720.
        int density = (int) dlm.density;
        int maxWidth = (int) (dlm.widthPixels - (density * MIN_PREF_SPACE_WIDTH) - length);

        int minWidth = density * MIN_PREF_TEXT_WIDTH;
        String backStr = backTxt.getText().toString();
        length = backTxt.getPaint().measureText(backStr);
        // The minimum is 2*24 = 48px at density 2, lowered to the trailing text's measured width
        // when that is shorter, e.g. 30px.
        if (minWidth > length) {
            minWidth = (int) length;
        }
        backTxt.setMinWidth(minWidth);
        // If the space left is smaller than the minimum width, the maximum becomes 64*density,
        // e.g. 128px, instead.
        maxWidth = (maxWidth < minWidth ? (MAX_PREF_TXT_WIDTH * density) : maxWidth);
        backTxt.setMaxWidth(maxWidth);
    }

    // Update status bar color
    public static void setStatusBarColor(Activity act, Drawable cd) {
        // A ColorDrawable sets the bar to its own color. A LayerDrawable gives a white bar whose
        // icon style follows night mode. Any other drawable, including null, leaves the status bar
        // unchanged.
        if (cd instanceof ColorDrawable) {
            try {
                act.getWindow().setStatusBarColor(((ColorDrawable) cd).getColor());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (cd instanceof LayerDrawable) {
            try {
                act.getWindow().setStatusBarColor(Color.WHITE);
                int flag = act.getWindow().getDecorView().getSystemUiVisibility();
                // In night mode the light-status-bar flag is cleared, so the icons are light. In
                // day mode it is set, so dark icons show on the white bar.
                if ((act.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES) {
                    flag &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                } else {
                    flag |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                }
                act.getWindow().getDecorView().setSystemUiVisibility(flag);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static ListPopupWindow showListPopupWindow(final Context context, final ListAdapter adapter, View anchor, int horizontalOffset, int verticalOffset) {
        // The popup is modal, right-aligned to the anchor and shown before this method returns.
        final ListPopupWindow listPopupWindow = new ListPopupWindow(context);
        listPopupWindow.setAnchorView(anchor);
        listPopupWindow.setAdapter(adapter);
        listPopupWindow.setModal(true);
        listPopupWindow.setBackgroundDrawable(context.getDrawable(R.drawable.dialog_full_holo_light));
        listPopupWindow.setWidth(context.getResources().getDimensionPixelSize(R.dimen.dialog_topmenu_width));
        listPopupWindow.setDropDownGravity(Gravity.RIGHT);
        listPopupWindow.setHorizontalOffset(horizontalOffset);
        listPopupWindow.setVerticalOffset(verticalOffset);
        listPopupWindow.show();
        // ListPopupWindow creates its ListView during show(), so the list view is fetched only
        // after that call.
        final ListView listView = listPopupWindow.getListView();
        // On each ACTION_DOWN the selector is chosen by the touched row, so that the pressed
        // highlight matches the row's place in the list. Row 0 of a one-item list gets single, row
        // 0 otherwise gets top, the last row gets bottom and any other row gets center. For
        // example, with 3 items a touch on row 2 gives bottom.
        listView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                int itemnum;
                int x,y;
                int adapterNum = adapter.getCount();

                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    x = (int) motionEvent.getX();
                    y = (int) motionEvent.getY();
                    itemnum = listView.pointToPosition(x, y);
                    // INVALID_POSITION means the touch hit no row, e.g. the list padding, and the
                    // current selector is kept.
                    if (itemnum == AdapterView.INVALID_POSITION)
                        ;
                    else {
                        if (itemnum == 0) {
                            if (itemnum == (adapterNum - 1)) {
                                listView.setSelector(R.drawable.selector_list_item_single);
                            } else {
                                listView.setSelector(R.drawable.selector_list_item_top);
                            }
                        } else if (itemnum == (adapterNum - 1)) {
                            listView.setSelector(R.drawable.selector_list_item_bottom);
                        } else {
                            listView.setSelector(R.drawable.selector_list_item_center);
                        }
                    }
                }
                // Returning false lets the ListView still handle the touch, so pressing and
                // clicking work as usual.
                return false;
            }
        });
        return listPopupWindow;
    }
}
