/*
 * Implements a bottom action bar that shows a menu's visible items as up to five icon buttons, or
 * as up to three text buttons when the first visible item has no icon, and reports taps to a
 * listener. Both setMenu and setHmctMenu end in setMenuInternal, which filters the visible items,
 * inflates a row layout sized by the counts and binds each slot, adding a more slot when items
 * overflow. The more slot calls showMoreMenu. That method rebuilds the bar and then either opens a
 * ListPopupWindow in list mode or moves the icon row into a bottom HmctAlertDialog in grid mode.
 * Dismissing that dialog runs closeMenu, which clears the dialog's row holder and runs any rebuild
 * that was asked for while the dialog was open. The item lists, counts, listeners, dialog and
 * flags are fields shared by all these steps.
 */
package com.bradalor.hmcttheme5;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Items reach callers either as MenuItem through OnMenuItemClickListener or as HmctMenuItem
 * through OnHmctMenuItemClickListener; every click path calls whichever of the two is set, and
 * both when both are set.
 */
public class HmctBottomLayout extends LinearLayout {

    public interface OnMenuItemClickListener {
        void OnMenuItemClick(MenuItem menu);
    }
    public interface OnHmctMenuItemClickListener {
        void OnMenuItemClick(HmctMenuItem menu);
    }

    /**
     * List menu mode. Menu items will be arranged in list mode, default mode.
     * Example: HmctBottomLayout.setMenuMode(MENU_MODE_LIST)
     */
    public static final int MENU_MODE_LIST = 0;
    /**
     * Grid menu mode. Menu items will be arranged in grid layout.
     * Example: HmctBottomLayout.setMenuMode(MENU_MODE_GRID)
     */
    public static final int MENU_MODE_GRID = 1;

    /**
     * Dark style menu theme.
     * Example: HmctBottomLayout.setMenuTheme(MENU_DARK_THEME)
     */
    public static final int MENU_DARK_THEME = 0;
    /**
     * Light style menu theme, default theme.
     * Example: HmctBottomLayout.setMenuTheme(MENU_LIGHT_THEME)
     */
    public static final int MENU_LIGHT_THEME = 1;
    /**
     * Transparent style menu theme. The menu background will be transparent in this theme.
     * Example: HmctBottomLayout.setMenuTheme(MENU_TRANSPARENT_THEME)
     */
    public static final int MENU_TRANSPARENT_THEME = 2;
    /**
     * Using it to set menu text item color.
     */
    public static final int MENU_DEFAULT_COLOR = Color.WHITE;

    /**
     * Given to the more slot's ImageView in setMenuInternal. showMoreMenu looks the icon up by the
     * same id and opens nothing when the row has none, for example when every visible item fits in
     * the bar.
     */
    public static final int MENU_MORE_ID = android.R.id.home;

    private OnMenuItemClickListener mListener;
    private OnHmctMenuItemClickListener mHmctListener;
    /**
     * Set only by setHmctMenu and cleared by setMenu; showMoreMenu checks it to choose
     * refreshHmctMenu over refreshMenu.
     */
    ArrayList<HmctMenuItem> mHmctItemList;
    ArrayList<MenuItem> mItemList;
    /**
     * A reused list of the items whose visible flag is set, in input order. Bar slots and overflow
     * positions both index into it.
     */
    ArrayList<MenuItem> mVisibleItemList;
    /**
     * The row of slots that setMenuInternal inflated last. The text mode does not replace it.
     */
    LinearLayout mIconLayout;
    /**
     * Created only in grid mode by showMoreMenu. While it shows, refreshes are put off and taps on
     * bar actions dismiss it.
     */
    HmctAlertDialog mDialog;
    /**
     * Holds actionCount exactly as passed. setMenuInternal clamps only its local copy, and the
     * overflow handlers offset positions by this stored value.
     */
    int mActionCount;
    int mBackgroundColor;
    /**
     * Set once the first visible item has no icon. onMeasure reads it, but both of its branches
     * give the same height.
     */
    boolean mBottomTextmenu = false;
    /**
     * Set when a refresh is asked for while the dialog shows. closeMenu then runs that rebuild and
     * clears both flags.
     */
    boolean mShouldRefreshHmctMenu = false;
    boolean mShouldRefreshMenu = false;

    int mMenuMode = MENU_MODE_LIST;
    int mMenuTheme = MENU_LIGHT_THEME;

    private Context mContext;
    private OnClickListener mOnMoreClickListener = null;

    /**
     * Set the callback for click the more icon
     * Example:    HmctBottomLayout.setOnMoreClickListener(new OnClickListener() {
     *             @Override
     *             public void onClick(View arg0) {
     *                  HmctBottomLayout.hideOverFlowMenu();
     *             }
     *             });
     */
    public void setOnMoreClickListener(OnClickListener listener) {
        // showMoreMenu calls this listener with a null view before any check, so it also runs when
        // the dialog is already open and nothing else happens.
        mOnMoreClickListener = listener;
    }

    /**
     * Set the theme of menu, which can be {@link #MENU_DARK_THEME}, {@link #MENU_LIGHT_THEME} or {@link #MENU_TRANSPARENT_THEME}.
     * Default value is {@link #MENU_LIGHT_THEME}.
     * Example: HmctBottomLayout.setMenuTheme(MENU_DARK_THEME)
     */
    public void setMenuTheme(int theme) {
        // The theme is read only while the bar is built and in showMoreMenu, so a change shows
        // after the next setMenu, refresh or overflow opening.
        mMenuTheme = theme;
    }

    public void setBackGroundColor(int color) {
        // This color replaces the hmct_bottom_layout_bg drawable that the constructor sets as the
        // background.
        mBackgroundColor = color;
        this.setBackgroundColor(color);
    }

    /**
     * Set the mode of menu, which can be {@link #MENU_MODE_LIST} or {@link #MENU_MODE_GRID}.
     * Default value is {@link #MENU_MODE_LIST}.
     * Example: HmctBottomLayout.setMenuMode(MENU_MODE_GRID)
     */
    public void setMenuMode(int mode) {
        // Read only by showMoreMenu: MENU_MODE_LIST opens a popup list, and any other value opens
        // the grid dialog.
        mMenuMode = mode;
    }

    /**
     * refresh menu layout while add or delete some menu item when bottom menu alert dialog open.
     */
    public void refreshHmctMenu() {
        // While the dialog is open the rebuild is put off; closeMenu sees the flag and calls this
        // method again after dismissal.
        if (mDialog != null && mDialog.isShowing()) {
            mShouldRefreshHmctMenu = true;
            return;
        }

        // Passes the stored list back through setHmctMenu, so the items' current visible flags,
        // icons, titles and colors are read again.
        setHmctMenu(mHmctItemList, mActionCount, mHmctListener);
    }

    /**
     * Same deferral as refreshHmctMenu, but for menus given through setMenu.
     */
    public void refreshMenu() {
        if (mDialog != null && mDialog.isShowing()) {
            mShouldRefreshMenu = true;
            return;
        }

        setMenu(mItemList, mActionCount, mListener);
    }

    /**
     * Choice menu item list to bottom layout.
     */
    public void setHmctMenu(ArrayList<HmctMenuItem> itemList, int actionCount, OnHmctMenuItemClickListener listener) {
        mHmctItemList = itemList;
        // A new list is filled with the HmctMenuItem entries so that setMenuInternal can treat
        // them as plain MenuItem. A null list gives an empty one, which hides the bar.
        mItemList = new ArrayList<MenuItem>();
        if (itemList != null) {
            for (MenuItem item : itemList) {
                mItemList.add(item);
            }
        }
        setMenuInternal(mItemList, actionCount, null, listener);
    }

    /**
     * Choice menu item list to bottom layout.
     * @param actionCount Menu items which number is the value of actionCount will show on the bottom menu layout. Other menu items will show on the popup menu window.
     */
    public void setMenu(ArrayList<MenuItem> itemList, int actionCount, OnMenuItemClickListener listener) {
        // Clearing it sends showMoreMenu's refresh through refreshMenu.
        mHmctItemList = null;
        setMenuInternal(itemList, actionCount, listener, null);
    }

    /**
     * Builds the bar in four steps: keep the visible items, choose text or icon mode, pick a row
     * layout from the item and action counts, then bind each slot and, when items overflow, a
     * trailing more slot.
     */
    public void setMenuInternal(ArrayList<MenuItem> itemList, int actionCount, OnMenuItemClickListener listener, OnHmctMenuItemClickListener hmctlistener) {

        mListener = listener;
        mHmctListener = hmctlistener;
        mItemList = itemList;
        mActionCount = actionCount;

        // Null or empty input hides the whole bar. The listeners and the count are still stored
        // first.
        if (mItemList == null || mItemList.size() == 0) {
            setVisibility(View.GONE);
            return;
        }

        setVisibility(View.VISIBLE);

        if (mVisibleItemList == null) {
            mVisibleItemList = new ArrayList<MenuItem>();
        }
        mVisibleItemList.clear();
        for (MenuItem item : mItemList) {
            if (item.visible) {
                mVisibleItemList.add(item);
            }
        }

        // When every item is flagged invisible the bar is hidden as well. This return comes before
        // removeAllViews, so the old child views stay attached.
        if (mVisibleItemList.size() == 0) {
            setVisibility(View.GONE);
            return;
        }

        // Drops the previous row so that each call builds the bar from scratch.
        removeAllViews();

        final int menuSize = mVisibleItemList.size();
        // Only the local count is clamped; mActionCount keeps the value the caller passed. For
        // example, 3 visible items with actionCount 4 use bottom_button_3 and show no more button.
        // The count is also kept within the five slots the layouts have.
        if (menuSize < actionCount) {
            actionCount = menuSize;
        }
        if (actionCount > 5) {
            actionCount = 5;
        }
        // Only the first visible item decides the mode. Without an icon, the bar shows text
        // buttons for up to three items and none of the icon slots below are built.
        if (mVisibleItemList.get(0).icon == null) {
            mBottomTextmenu = true;
            setBottomTextMenu();
            return;
        }
        // All items fit, so the row has one slot per item. Here menuSize equals the clamped count
        // and therefore lies between 1 and 5.
        if (menuSize - actionCount == 0) {
            if (menuSize == 1) {
                mIconLayout = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.bottom_button_1, null);
                addView(mIconLayout);
            }
            if (menuSize == 2) {
                mIconLayout = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.bottom_button_2, null);
                addView(mIconLayout);
            }
            if (menuSize == 3) {
                mIconLayout = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.bottom_button_3, null);
                addView(mIconLayout);
            }
            if (menuSize == 4) {
                mIconLayout = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.bottom_button_4, null);
                addView(mIconLayout);
            }
            if (menuSize == 5) {
                mIconLayout = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.bottom_button_5, null);
                addView(mIconLayout);
            }
        }

        // Items overflow, so the row has one slot more than the actions, and the last slot holds
        // the more button. For example, 7 visible items with actionCount 2 use bottom_button_3.
        // Both 4 and 5 actions use the five-slot row; with 5 the code below returns before adding
        // a more slot.
        if (menuSize - actionCount > 0) {
            if (actionCount == 0) {
                mIconLayout = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.bottom_button_1, null);
                addView(mIconLayout);
            }
            if (actionCount == 1) {
                mIconLayout = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.bottom_button_2, null);
                addView(mIconLayout);
            }
            if (actionCount == 2) {
                mIconLayout = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.bottom_button_3, null);
                addView(mIconLayout);
            }
            if (actionCount == 3) {
                mIconLayout = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.bottom_button_4, null);
                addView(mIconLayout);
            }
            if (actionCount == 4) {
                mIconLayout = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.bottom_button_5, null);
                addView(mIconLayout);
            }
            if (actionCount == 5) {
                mIconLayout = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.bottom_button_5, null);
                addView(mIconLayout);
            }
        }

        // Slot i of the row gets visible item i, and the icon and title views are looked up by id
        // inside that slot. A color of 0 keeps the layout's own text color.
        if (menuSize == actionCount) {
            for (int i = 0; i < menuSize; i++) {
                final MenuItem item = mVisibleItemList.get(i);
                ViewGroup menuItemParent = (ViewGroup) mIconLayout.getChildAt(i);
                ImageView img = (ImageView) menuItemParent.findViewById(R.id.icon);
                TextView txt = (TextView) menuItemParent.findViewById(R.id.title);
                img.setImageDrawable(item.icon);
                if (img != null) {
                    img.setEnabled(item.enable);
                }
                if (txt != null) {
                    txt.setEnabled(item.enable);
                    txt.setText(item.title);
                    if (item.color != 0) {
                        txt.setTextColor(item.color);
                    }
                }
                menuItemParent.setEnabled(item.enable);
                menuItemParent.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mListener != null) {
                            mListener.OnMenuItemClick(item);
                        }
                        if (mHmctListener != null) {
                            // setHmctMenu is the public path that sets this listener, and the list
                            // it passes holds only HmctMenuItem objects, so the cast holds on that
                            // path.
                            mHmctListener.OnMenuItemClick((HmctMenuItem)item);
                        }
                    }
                });
            }
        }
        if (menuSize > actionCount) {
            for (int i = 0; i < actionCount; i++) {
                final MenuItem item = mVisibleItemList.get(i);
                ViewGroup menuItemParent = (ViewGroup) mIconLayout.getChildAt(i);
                ImageView img = (ImageView) menuItemParent.findViewById(R.id.icon);
                TextView txt = (TextView) menuItemParent.findViewById(R.id.title);
                img.setImageDrawable(item.icon);

                if (img != null) {
                    img.setEnabled(item.enable);
                }
                if (txt != null) {
                    txt.setEnabled(item.enable);
                    txt.setText(item.title);
                    if (item.color != 0) {
                        txt.setTextColor(item.color);
                    }
                }

                menuItemParent.setEnabled(item.enable);
                menuItemParent.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        v.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_CLICKED);
                        // A tap on an action while the overflow dialog is open closes the dialog
                        // first, then reports the item.
                        if (mDialog != null && mDialog.isShowing()) {
                            mDialog.dismiss();
                        }
                        if (mListener != null) {
                            mListener.OnMenuItemClick(item);
                        }
                        if (mHmctListener != null) {
                            mHmctListener.OnMenuItemClick((HmctMenuItem)item);
                        }
                    }
                });
            }
            // With five actions every slot of the five-slot row is taken, so no more button is
            // added.
            if (actionCount >= 5) {
                return;
            }

            // The slot right after the actions becomes the more button. Its text first takes the
            // first visible item's color, unless that color is 0.
            ViewGroup menuItemParent = (ViewGroup) mIconLayout.getChildAt(actionCount);
            ImageView img = (ImageView) menuItemParent.findViewById(R.id.icon);
            TextView txt = (TextView) menuItemParent.findViewById(R.id.title);
            final int txtColor = mVisibleItemList.get(0).color;

            if (txtColor != 0) {
                txt.setTextColor(txtColor);
            }

            if (mMenuTheme == MENU_LIGHT_THEME) {
                img.setImageResource(R.drawable.ic_more_vertical);
            } else {
                img.setImageResource(R.drawable.menu_more_dark);
            }
            // This id is how showMoreMenu finds the more icon again.
            img.setId(MENU_MORE_ID);
            // The label comes from the platform's more_item_label string, looked up by name. When
            // it is not found, the slot keeps its layout text and the first item's color.
            int stringId = getResources().getIdentifier("more_item_label", "string", "android");
            if (stringId != 0) {
                txt.setText(getResources().getString(stringId));

                // Once the label is found, the theme color replaces the first item's color set
                // above.
                if (mMenuTheme == MENU_LIGHT_THEME) {
                    txt.setTextColor(getContext().getColor(R.color.bottom_layout_more_text_color));
                } else {
                    txt.setTextColor(Color.WHITE);
                }
            }

            menuItemParent.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The more slot toggles: a tap while the dialog shows closes it, and otherwise
                    // the tap opens the overflow.
                    v.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_CLICKED);
                    if (mDialog != null && mDialog.isShowing()) {
                        mDialog.dismiss();
                    } else {
                        showMoreMenu();
                    }
                }
            });
        }


    }

    /**
     * Opens the items that follow the first mActionCount visible items, either as a popup list or
     * as a bottom grid dialog.
     */
    void showMoreMenu() {
        if (mOnMoreClickListener != null) {
            mOnMoreClickListener.onClick(null);
        }
        if (mDialog != null && mDialog.isShowing()) {
            return;
        }
        // The current row is captured before the refresh. The refresh rebuilds the bar, so
        // mIconLayout may then point at a newly inflated row while mLayout keeps this one.
        final LinearLayout mLayout = mIconLayout;

        // The dialog cannot be showing at this point, because of the return above, so the refresh
        // runs at once and rereads the items.
        if (mHmctItemList != null && mHmctItemList.size() > 0) {
            refreshHmctMenu();
        } else {
            refreshMenu();
        }

        if (mLayout == null) return;
        // The more icon is looked up in the captured row. Without one, for instance when all items
        // fit or the bar is in text mode, nothing opens.
        ImageView moreImage = (ImageView) mLayout.findViewById(android.R.id.home);

        if (moreImage == null) {
            return;
        }

        moreImage.setImageResource(R.drawable.ic_svg_more);

        ArrayList<String> menus = new ArrayList<String>();
        final int menuSize = mVisibleItemList.size();
        for (int i = 0; i < menuSize - mActionCount; i++) {
            menus.add(mVisibleItemList.get(mActionCount + i).title);
        }

        if (mMenuMode == MENU_MODE_LIST) {
            // The click handlers below map a list position p to visible item mActionCount + p. For
            // example, with 6 visible items and actionCount 3, positions 0, 1 and 2 report items
            // 3, 4 and 5.
            HmctMenuListAdapter ladapter = new HmctMenuListAdapter(mContext, mActionCount, null, mVisibleItemList);
            // The popup is anchored on mIconLayout, with offsets of -14 dp and -7 dp converted to
            // pixels for the device density.
            final ListPopupWindow listPopupWindow = VisionUtils.showListPopupWindow(mContext, ladapter, mIconLayout,
                            VisionUtils.dp2px(mContext, -14), VisionUtils.dp2px(mContext, -7));
            listPopupWindow.setAnimationStyle(R.style.PopupBottomEndDialog);
            ListView listView = listPopupWindow.getListView();
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    view.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_CLICKED);
                    if (mListener != null) {
                        mListener.OnMenuItemClick(mVisibleItemList.get(mActionCount + position));
                    }
                    if (mHmctListener != null) {
                        mHmctListener.OnMenuItemClick((HmctMenuItem)mVisibleItemList.get(mActionCount + position));
                    }
                    // The popup closes after each pick.
                    listPopupWindow.dismiss();
                }
            });
        } else {
            // Grid mode: when no WindowManager service is returned, the dialog is not built.
            WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            if (wm == null)
                return;

            // The captured row is detached from the bar so that it can be added to the dialog's
            // softLayout below, since a view can have only one parent.
            this.removeView(mLayout);
            LayoutInflater inflate = LayoutInflater.from(mContext);
            ViewGroup vg = (ViewGroup) inflate.inflate(R.layout.menu_more_list, null);

            LinearLayout popSoftLayout = (LinearLayout) vg.findViewById(R.id.softLayout);

            // Every dismissal of this dialog runs closeMenu with the bar and the captured row.
            mDialog = new HmctAlertDialog.Builder(mContext).
                    setView(vg).setPanelStyle(true).
                    setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            closeMenu(HmctBottomLayout.this, mLayout);
                        }
                    }).create(Gravity.BOTTOM);

            mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // The hardware menu key closes the dialog on key up; other keys and the key
                    // down are left unhandled.
                    if (keyCode == KeyEvent.KEYCODE_MENU && event.getAction() == KeyEvent.ACTION_UP) {

                        dialog.dismiss();
                        return true;
                    }
                    return false;
                }
            });

            // The row is placed in the dialog's holder, which closeMenu later empties.
            popSoftLayout.addView(mLayout);

            HmctListView lv = (HmctListView) vg.findViewById(R.id.menu_list);
            lv.setPadding(0, 0, 0, 0);
            if (vg instanceof LinearLayout) {
                ((LinearLayout) vg).setShowDividers(LinearLayout.SHOW_DIVIDER_NONE);
            }

            // The grid adapter receives both listeners here and the dialog a few steps further on.
            HmctGridMenuListAdapter adapter = new HmctGridMenuListAdapter(mContext, mActionCount, null, mVisibleItemList);
            adapter.setListener(mListener, mHmctListener);
            lv.setAdapter(adapter);
            lv.setDividerHeight(0);


            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    view.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_CLICKED);
                    if (mListener != null) {
                        mListener.OnMenuItemClick(mVisibleItemList.get(mActionCount + position));
                    }
                    if (mHmctListener != null) {
                        mHmctListener.OnMenuItemClick((HmctMenuItem)mVisibleItemList.get(mActionCount + position));
                    }
                    // Picking an item closes the dialog, and that dismissal runs closeMenu.
                    mDialog.dismiss();
                }
            });

            if (lv.getAdapter() instanceof HmctGridMenuListAdapter) {
                ((HmctGridMenuListAdapter) lv.getAdapter()).setDialog(mDialog);
            }

            // The customPanel padding is cleared after show, looked up in the dialog's window.
            mDialog.show();
            final View views = mDialog.getWindow().findViewById(R.id.customPanel);
            if (views != null) {
                views.setPadding(0, 0, 0, 0);
            }

            // The transparent theme hides the bar and clears the background behind the dialog's
            // custom content; closeMenu makes the bar visible again.
            if (mMenuTheme == MENU_TRANSPARENT_THEME) {
                this.setVisibility(View.INVISIBLE);

                ((View) (mDialog.getWindow().getDecorView().findViewById(android.R.id.custom).getParent())).setBackground(new ColorDrawable(0));
            }

        }
    }

    /**
     * Empties the view that holds mLayout, and puts mLayout back into tmpl only when tmpl has no
     * children. If the bar was rebuilt while the dialog was open, it already has a row, so mLayout
     * is not added back.
     */
    public void closeMenu(ViewGroup tmpl, ViewGroup mLayout) {
        ((ViewGroup) mLayout.getParent()).removeAllViews();
        if (tmpl.getChildCount() == 0) {
            tmpl.addView(mLayout);
        }

        // Rebuilds that were asked for while the dialog was open run here.
        if (mShouldRefreshHmctMenu) {
            refreshHmctMenu();
        }
        if (mShouldRefreshMenu) {
            refreshMenu();
        }
        if (mMenuTheme == MENU_TRANSPARENT_THEME) {
            tmpl.setVisibility(View.VISIBLE);
        }
        // The flags are cleared after the refreshes, so a deferred rebuild runs once per dialog.
        mShouldRefreshMenu = false;
        mShouldRefreshHmctMenu = false;
    }

    /**
     * Text mode: adds the bottom_text layout so that it fills the bar, then binds its three
     * buttons to the first three visible items. Any further items get no button.
     */
    public void setBottomTextMenu() {
        LinearLayout vg = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.bottom_text, null);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        addView(vg, lp);

        // The buttons are looked up across the whole bar, after the new layout has been added.
        Button button1 = (Button) findViewById(R.id.button1);
        Button button2 = (Button) findViewById(R.id.button2);
        Button button3 = (Button) findViewById(R.id.button3);
        // All three start hidden, and each is shown only when a visible item exists for its index,
        // so two items leave button3 gone.
        button1.setVisibility(View.GONE);
        button2.setVisibility(View.GONE);
        button3.setVisibility(View.GONE);

        if (button1 != null && mVisibleItemList.size() > 0) {
            button1.setVisibility(View.VISIBLE);
            button1.setText(mVisibleItemList.get(0).title);
            if (mVisibleItemList.get(0).color != 0) {
                button1.setTextColor(mVisibleItemList.get(0).color);
            }

            button1.setEnabled(mVisibleItemList.get(0).enable);
            button1.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The item is read from mVisibleItemList at tap time, so the click reports
                    // whatever item sits at index 0 then.
                    if (mListener != null) {
                        mListener.OnMenuItemClick(mVisibleItemList.get(0));
                    }
                    if (mHmctListener != null) {
                        mHmctListener.OnMenuItemClick((HmctMenuItem)mVisibleItemList.get(0));
                    }
                }
            });
        }
        if (button2 != null && mVisibleItemList.size() > 1) {
            button2.setVisibility(View.VISIBLE);
            button2.setText(mVisibleItemList.get(1).title);
            if (mVisibleItemList.get(1).color != 0) {
                button2.setTextColor(mVisibleItemList.get(1).color);
            }

            button2.setEnabled(mVisibleItemList.get(1).enable);
            button2.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.OnMenuItemClick(mVisibleItemList.get(1));
                    }
                    if (mHmctListener != null) {
                        mHmctListener.OnMenuItemClick((HmctMenuItem)mVisibleItemList.get(1));
                    }
                }
            });
        }
        if (button3 != null && mVisibleItemList.size() > 2) {
            button3.setVisibility(View.VISIBLE);
            button3.setText(mVisibleItemList.get(2).title);
            if (mVisibleItemList.get(2).color != 0) {
                button3.setTextColor(mVisibleItemList.get(2).color);
            }

            button3.setEnabled(mVisibleItemList.get(2).enable);
            button3.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.OnMenuItemClick(mVisibleItemList.get(2));
                    }
                    if (mHmctListener != null) {
                        mHmctListener.OnMenuItemClick((HmctMenuItem)mVisibleItemList.get(2));
                    }
                }
            });
        }
    }


    /**
     * Only the constructor that takes an AttributeSet exists. mContext keeps the context that
     * every inflation in this class uses, and children sit at the top, centered horizontally.
     */
    public HmctBottomLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        this.setBackgroundResource(R.drawable.hmct_bottom_layout_bg);
        this.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height;
        // Height is fixed at 54 dp converted to pixels, whatever the parent offers, and both
        // branches give the same value. For example, at density 2.0 the bar measures 108 px tall.
        if (mBottomTextmenu) {
            height = MeasureSpec.makeMeasureSpec((int) (54 * getContext().getResources().getDisplayMetrics().density), MeasureSpec.EXACTLY);
        } else {
            height = MeasureSpec.makeMeasureSpec((int) (54 * getContext().getResources().getDisplayMetrics().density), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, height);

        if (mBottomTextmenu) return;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    /**
     * Skips LinearLayout's own onDraw work, such as drawing dividers; the background and children
     * are still drawn through View.draw and dispatchDraw.
     */
    @Override
    protected void onDraw(Canvas canvas) {
    }

    /**
     * Shows more menu.
     * Example: HmctBottomLayout.showOverFlowMenu();
     */
    public void showOverFlowMenu() {
        // Any exception from opening the overflow is logged under the tag hmct and not rethrown.
        try {
            showMoreMenu();
        } catch(Exception e) {
            Log.e("hmct", "showOverFlowMenu exception:" + e);
        }
    }

    /**
     * Hide more menu.
     * Example: HmctBottomLayout.hideOverFlowMenu();
     */
    public void hideOverFlowMenu() {
        // Only the grid dialog is held in a field, so this closes that dialog, which runs
        // closeMenu, and leaves a list popup open.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }
}
