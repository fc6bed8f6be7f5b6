package com.bradalor.hmcttheme5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HmctKitTest {

    private ActivityController<KitActivity> controller;
    private KitActivity activity;

    @Before
    public void setUp() {
        controller = Robolectric.buildActivity(KitActivity.class).setup();
        activity = controller.get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ArrayList<MenuItem> items(int count, boolean withIcons) {
        ArrayList<MenuItem> list = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            list.add(new MenuItem("item" + i, withIcons ? new ColorDrawable(0xff0000ff) : null, 100 + i));
        }
        return list;
    }

    @Test
    public void themedDialogIsShownAndReportsItsButton() {
        final List<Integer> clicked = new ArrayList<>();
        HmctAlertDialog dialog = new HmctAlertDialog.Builder(activity)
                .setTitle("Exit")
                .setMessage("Leave the report?")
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        clicked.add(which);
                    }
                })
                .setNegativeButton("Cancel", null)
                .create();
        dialog.show();
        idle();

        assertTrue(dialog.isShowing());
        assertEquals("Exit", ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
        assertEquals("Leave the report?", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals(View.GONE, dialog.findViewById(android.R.id.button3).getVisibility());
        // The Hmct activity theme names the blue alert theme, whose accent is the kit's blue.
        assertEquals(ContextCompat.getColor(activity, R.color.primary_blue),
                VisionUtils.getColorFromAttr(dialog.getContext(), androidx.appcompat.R.attr.colorAccent));

        dialog.findViewById(android.R.id.button1).performClick();
        assertEquals(1, clicked.size());
        assertEquals(DialogInterface.BUTTON_POSITIVE, (int) clicked.get(0));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void toolbarShowsTitleGoesBackAndReportsMenu() {
        // No Toolbar given (as on the settings screen): the content is wrapped under one that
        // becomes the support action bar.
        HmctToolbar bar = new HmctToolbar(activity);
        bar.setNormalModeWithBack(activity, activity.getDrawable(R.drawable.title_bg), "Settings");
        final List<MenuItem> tapped = new ArrayList<>();
        bar.setMenu(items(1, true), 1, new HmctBottomLayout.OnMenuItemClickListener() {
            @Override
            public void OnMenuItemClick(MenuItem menu) {
                tapped.add(menu);
            }
        });

        assertNotNull(activity.getSupportActionBar());
        assertSame(bar.getToolbar(), bar.getCustomView().getParent());
        assertTrue(bar.getCustomView().isAttachedToWindow());
        assertEquals("Settings", bar.getCustomTitle().getText().toString());
        assertEquals(View.VISIBLE, bar.getIconRight().getVisibility());
        bar.getIconRight().performClick();
        assertEquals(100, tapped.get(0).id);

        assertEquals(View.VISIBLE, bar.getIconLeft().getVisibility());
        bar.getIconLeft().performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void searchBarReportsTypedText() {
        // As the search screens do: the layout's Toolbar is the support action bar.
        activity.setSupportActionBar(activity.toolbar);
        HmctSearchBar searchBar = new HmctSearchBar(activity, activity.toolbar);
        searchBar.setSearchMode(activity, activity.getDrawable(R.drawable.title_bg), "Search contacts");
        final List<String> typed = new ArrayList<>();
        HmctSearchView searchView = searchBar.getSearchView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                typed.add(newText);
                return true;
            }
        });

        assertSame(activity.toolbar, searchBar.getCustomView().getParent());
        assertEquals("Search contacts", searchView.getSearchTextView().getHint().toString());
        searchView.getSearchTextView().setText("li");
        assertEquals("li", typed.get(typed.size() - 1));

        searchBar.getCancelView().performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void bottomMenuReportsTappedItem() {
        HmctBottomLayout bottom = new HmctBottomLayout(activity, null);
        activity.content.addView(bottom);
        final List<MenuItem> tapped = new ArrayList<>();
        bottom.setMenu(items(2, true), 2, new HmctBottomLayout.OnMenuItemClickListener() {
            @Override
            public void OnMenuItemClick(MenuItem menu) {
                tapped.add(menu);
            }
        });

        ViewGroup row = (ViewGroup) bottom.getChildAt(0);
        assertEquals(2, row.getChildCount());
        assertEquals("item1", ((TextView) row.getChildAt(1).findViewById(R.id.title)).getText().toString());
        row.getChildAt(1).performClick();
        assertEquals(101, tapped.get(0).id);
    }

    @Test
    public void bottomMenuOverflowListsTheRestAndTextModeShowsThree() {
        HmctBottomLayout bottom = new HmctBottomLayout(activity, null);
        activity.content.addView(bottom);
        final List<MenuItem> tapped = new ArrayList<>();
        HmctBottomLayout.OnMenuItemClickListener listener = new HmctBottomLayout.OnMenuItemClickListener() {
            @Override
            public void OnMenuItemClick(MenuItem menu) {
                tapped.add(menu);
            }
        };
        // Four items, two actions: two slots and a more slot; items 2 and 3 go to the popup list.
        bottom.setMenu(items(4, true), 2, listener);
        ViewGroup row = (ViewGroup) bottom.getChildAt(0);
        assertEquals(3, row.getChildCount());
        assertNotNull(row.getChildAt(2).findViewById(HmctBottomLayout.MENU_MORE_ID));
        bottom.showOverFlowMenu();
        idle();
        ListView popupList = findShownList();
        assertEquals(2, popupList.getAdapter().getCount());
        popupList.performItemClick(popupList.getAdapter().getView(1, null, popupList), 1, 0);
        assertEquals(103, tapped.get(0).id);

        // Items without icons make a text bar of at most three buttons.
        bottom.setMenu(items(4, false), 2, listener);
        assertEquals(View.VISIBLE, bottom.findViewById(R.id.button3).getVisibility());
        assertEquals("item2", ((TextView) bottom.findViewById(R.id.button3)).getText().toString());
    }

    @Test
    public void bottomMenuWithNoActionsOrMoreThanFiveBuildsARow() {
        HmctBottomLayout bottom = new HmctBottomLayout(activity, null);
        activity.content.addView(bottom);
        // actionCount 0: the row is only the more slot, and the popup lists every item.
        bottom.setMenu(items(3, true), 0, null);
        ViewGroup row = (ViewGroup) bottom.getChildAt(0);
        assertEquals(1, row.getChildCount());
        assertNotNull(row.getChildAt(0).findViewById(HmctBottomLayout.MENU_MORE_ID));
        bottom.showOverFlowMenu();
        idle();
        assertEquals(3, findShownList().getAdapter().getCount());

        // Six items all asked for as actions fill the five slots there are.
        bottom.setMenu(items(6, true), 6, null);
        row = (ViewGroup) bottom.getChildAt(0);
        assertEquals(5, row.getChildCount());
        assertEquals("item4", ((TextView) row.getChildAt(4).findViewById(R.id.title)).getText().toString());
    }

    private ListView findShownList() {
        android.view.WindowManagerGlobal windows = android.view.WindowManagerGlobal.getInstance();
        for (String name : windows.getViewRootNames()) {
            ListView list = findList(windows.getRootView(name));
            if (list != null) {
                return list;
            }
        }
        return null;
    }

    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void progressDialogShowsMessageAndProgress() {
        HmctProgressDialog spinner = HmctProgressDialog.show(activity, "", "Logging out...");
        idle();
        assertTrue(spinner.isShowing());
        assertEquals("Logging out...", ((TextView) spinner.findViewById(R.id.message)).getText().toString());
        spinner.dismiss();

        // A dialog made after a title-less show() keeps its own title and its divider.
        HmctProgressDialog bar = new HmctProgressDialog(activity);
        bar.setProgressStyle(HmctProgressDialog.STYLE_HORIZONTAL);
        bar.setTitle("Downloading");
        bar.setMax(100);
        bar.show();
        bar.setProgress(30);
        idle();
        assertEquals("Downloading", ((TextView) bar.findViewById(R.id.alertTitle)).getText().toString());
        assertEquals(View.VISIBLE, bar.findViewById(R.id.title_divider).getVisibility());
        assertEquals("30/100", ((TextView) bar.findViewById(R.id.progress_number)).getText().toString());
        assertEquals(30, bar.getProgress());
    }

    @Test
    public void singleChoiceItemsReportTheChoiceAndPlainItemsClose() {
        final List<Integer> chosen = new ArrayList<>();
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                chosen.add(which);
            }
        };
        HmctAlertDialog choice = new HmctAlertDialog.Builder(activity)
                .setSingleChoiceItems(new String[]{"front", "back"}, 0, listener).create();
        choice.show();
        ListView list = (ListView) choice.findViewById(R.id.select_dialog_listview);
        assertEquals(0, list.getCheckedItemPosition());
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals(1, (int) chosen.get(0));
        assertTrue(choice.isShowing());

        HmctAlertDialog plain = new HmctAlertDialog.Builder(activity)
                .setItems(new String[]{"copy", "delete"}, listener).create();
        plain.show();
        list = (ListView) plain.findViewById(R.id.select_dialog_listview);
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals(1, (int) chosen.get(1));
        assertFalse(plain.isShowing());
    }

    @Test
    public void toolbarTabModeTitlesTheTabs() {
        activity.setSupportActionBar(activity.toolbar);
        com.google.android.material.tabs.TabLayout tabs = new com.google.android.material.tabs.TabLayout(activity);
        tabs.addTab(tabs.newTab());
        tabs.addTab(tabs.newTab());
        HmctToolbar bar = new HmctToolbar(activity, activity.toolbar);
        bar.setTabMode(activity, activity.getDrawable(R.drawable.title_bg), tabs);
        List<String> titles = new ArrayList<>();
        titles.add("Users");
        titles.add("Cameras");
        bar.setTabLayoutStyle(titles);

        assertSame(bar.getCustomView(), tabs.getParent());
        assertEquals(View.GONE, bar.getCustomTitle().getVisibility());
        TextView second = (TextView) tabs.getTabAt(1).getCustomView().findViewById(R.id.tab_item_title);
        assertEquals("Cameras", second.getText().toString());
    }

    @Test
    public void gridOverflowMovesTheRowIntoABottomPanelAndBack() {
        HmctBottomLayout bottom = new HmctBottomLayout(activity, null);
        activity.content.addView(bottom);
        bottom.setMenuMode(HmctBottomLayout.MENU_MODE_GRID);
        final List<MenuItem> tapped = new ArrayList<>();
        bottom.setMenu(items(5, true), 2, new HmctBottomLayout.OnMenuItemClickListener() {
            @Override
            public void OnMenuItemClick(MenuItem menu) {
                tapped.add(menu);
            }
        });
        ViewGroup row = (ViewGroup) bottom.getChildAt(0);
        row.getChildAt(2).performClick();
        idle();

        Dialog panel = ShadowDialog.getLatestDialog();
        assertTrue(panel.isShowing());
        assertEquals(android.view.Gravity.BOTTOM, panel.getWindow().getAttributes().gravity);
        // Items 2 to 4 fill one grid row of actionCount + 1 slots.
        ListView grid = (ListView) panel.findViewById(R.id.menu_list);
        assertEquals(1, grid.getAdapter().getCount());
        ViewGroup gridRow = (ViewGroup) grid.getAdapter().getView(0, null, grid);
        gridRow.getChildAt(1).performClick();
        assertEquals(103, tapped.get(0).id);
        idle();
        assertFalse(panel.isShowing());
        assertEquals(1, bottom.getChildCount());
    }

    @Test
    public void toolbarOverflowListsTheRest() {
        activity.setSupportActionBar(activity.toolbar);
        HmctToolbar bar = new HmctToolbar(activity, activity.toolbar);
        bar.setNormalMode(activity, activity.getDrawable(R.drawable.title_bg), "Contacts");
        final List<MenuItem> tapped = new ArrayList<>();
        // One action: item 0 on the first icon, the right icon opens items 1 and 2.
        bar.setMenu(items(3, true), 1, new HmctBottomLayout.OnMenuItemClickListener() {
            @Override
            public void OnMenuItemClick(MenuItem menu) {
                tapped.add(menu);
            }
        });
        ImageView first = (ImageView) bar.getCustomView().findViewById(R.id.icon_menu1);
        assertEquals(View.VISIBLE, first.getVisibility());
        first.performClick();
        assertEquals(100, tapped.get(0).id);

        bar.getIconRight().performClick();
        idle();
        ListView popupList = findShownList();
        assertEquals(2, popupList.getAdapter().getCount());
        View row = popupList.getAdapter().getView(1, null, popupList);
        assertEquals("item2", ((TextView) row.findViewById(R.id.title)).getText().toString());
        popupList.performItemClick(row, 1, 0);
        assertEquals(102, tapped.get(1).id);
    }

    @Test
    public void toastAndTipViewsShowTheirText() {
        HmctToast.showToast(activity, "Saved", 3000);
        Toast toast = ShadowToast.getLatestToast();
        assertEquals(Toast.LENGTH_LONG, toast.getDuration());
        assertEquals("Saved", ((TextView) toast.getView().findViewById(R.id.toast_text)).getText().toString());
        assertEquals(View.GONE, toast.getView().findViewById(R.id.toast_loading).getVisibility());

        HmctNoteTipView note = new HmctNoteTipView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.hntv_content, "Tap to call")
                .addAttribute(R.attr.hntv_has_cancel_button, "false")
                .build());
        assertEquals("Tap to call", ((TextView) note.findViewById(R.id.content)).getText().toString());
        assertEquals(View.GONE, note.findViewById(R.id.cancel).getVisibility());

        HmctEmbeddedTipView tip = new HmctEmbeddedTipView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.hetv_title, "New version")
                .addAttribute(R.attr.hetv_positive_option, "Update")
                .build());
        assertEquals("New version", ((TextView) tip.findViewById(R.id.title)).getText().toString());
        assertEquals("Update", ((TextView) tip.findViewById(R.id.positive_option)).getText().toString());
    }

    /** A screen of the framework Activity kind, like the two that use HmctActionBar. */
    public static class PlainActivity extends Activity {
        HmctActionBar bar;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            VisionUtils.initVisionTheme(this);
            super.onCreate(savedInstanceState);
            bar = new HmctActionBar(this);
            bar.setNormalModeWithBack(this, getDrawable(R.drawable.title_bg), "Task detail");
            setContentView(new LinearLayout(this));
        }
    }

    @Test
    public void actionBarShowsAboveTheContentAndGoesBack() {
        PlainActivity plain = Robolectric.buildActivity(PlainActivity.class).setup().get();
        HmctActionBar bar = plain.bar;
        assertTrue(bar.getCustomView().isAttachedToWindow());
        assertEquals("Task detail", bar.getCustomTitle().getText().toString());
        assertSame(bar.getIconLeft(), plain.findViewById(R.id.icon_left));
        View content = plain.findViewById(android.R.id.content);
        ViewGroup parent = (ViewGroup) content.getParent();
        assertEquals(parent.indexOfChild(content) - 1, parent.indexOfChild(bar.getCustomView()));

        bar.getIconLeft().performClick();
        assertTrue(plain.isFinishing());

        // A screen that asked for no title keeps its own bar and its own ids.
        NoTitleActivity own = Robolectric.buildActivity(NoTitleActivity.class).setup().get();
        assertFalse(own.bar.getCustomView().isAttachedToWindow());
        assertSame(own.ownRight, own.findViewById(R.id.icon_right));
    }

    public static class NoTitleActivity extends Activity {
        HmctActionBar bar;
        View ownRight;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            VisionUtils.initVisionTheme(this, 0);
            super.onCreate(savedInstanceState);
            requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
            LinearLayout layout = new LinearLayout(this);
            ownRight = new View(this);
            ownRight.setId(R.id.icon_right);
            layout.addView(ownRight);
            setContentView(layout);
            bar = new HmctActionBar(this);
            bar.setNormalModeWithBack(this, getDrawable(R.drawable.title_bg), "");
        }
    }

    @Test
    public void firstRunDialogShowsUntilAgreedAndReportsKeys() {
        final List<Integer> keys = new ArrayList<>();
        final List<String> events = new ArrayList<>();
        FirstRunDialogBuilder first = new FirstRunDialogBuilder(activity)
                .setMessage("Terms of use")
                .setOnAgreeListener(new VisionUtils.OnAgreeListener() {
                    @Override
                    public void onAgree() {
                        events.add("agree");
                    }
                })
                .setOnKeyListener(new VisionUtils.OnKeyListener() {
                    @Override
                    public void onKey(int keyCode) {
                        keys.add(keyCode);
                    }
                });
        first.show();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(KeyEvent.KEYCODE_BACK, (int) keys.get(0));
        // Not cancelable: the back key leaves it open.
        assertTrue(dialog.isShowing());

        dialog.findViewById(android.R.id.button1).performClick();
        assertEquals("agree", events.get(0));
        assertFalse(activity.getSharedPreferences(activity.getPackageName() + "_tip", 0)
                .getBoolean("show_again", true));

        new FirstRunDialogBuilder(activity).setMessage("Terms of use").show();
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void listRowsTakeTheirStyle() {
        HmctListItem go = VisionUtils.inflateGoItem(activity, "Fence", null, "3 areas");
        assertEquals("3 areas", go.getRightTextView().getText().toString());
        assertEquals(View.GONE, go.getSummaryView().getVisibility());
        assertNull(go.getSwitchView());

        HmctListItem sw = VisionUtils.inflateSwitchItem(activity, "Watermark", "On video");
        sw.performClick();
        assertTrue(sw.getSwitchView().isChecked());
        sw.setEnabled(false);
        assertFalse(sw.getSwitchView().isEnabled());
    }
}
