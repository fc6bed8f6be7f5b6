/*
 * Drives a screen with three tabs (call history, group contacts and favourites) plus a dial-pad
 * popup. Its data comes from the network layer, a local SQLite copy and the stored call log.
 * Contact data from getAllUsers or getRefreshUsers lands in busiGroupBean, which backs the
 * contacts adapter and is copied into the database by InitContactDataTask on a worker thread.
 * Status broadcasts go to statusLineReceiver, which adjusts the shared online/total counters,
 * updates the database row and busiGroupBean, and redraws one list row. A repeating alarm is
 * started on resume or show and cancelled on pause or hide; it fires the action that makes the
 * same receiver reload contacts and counts. onCreateView must bind the views before any click,
 * search text or network callback uses them.
 */
package com.bradalor.hailianphone.voip;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bradalor.hailianphone.PhoneManager;
import com.bradalor.hailianphone.PhonePreferences;
import com.bradalor.hailianphone.PhoneUtils;
import com.bradalor.hailianphone.R;
import com.bradalor.hailianphone.UIThreadDispatcher;
import com.bradalor.hailianphone.activities.PhoneActivity;
import com.bradalor.hailianphone.business.CallHistoryEntry;
import com.bradalor.hailianphone.business.ContactGroupActivity;
import com.bradalor.hailianphone.business.blulock.LockMainActivity;
import com.bradalor.hailianphone.common.GlobalVariable;
import com.bradalor.hailianphone.maintentest.MainternTestActivity;
import com.bradalor.hailianphone.net.BusiCGroupBean;
import com.bradalor.hailianphone.net.BusiCollectBean;
import com.bradalor.hailianphone.net.BusiGroupBean;
import com.bradalor.hailianphone.net.BusiMemberBean;
import com.bradalor.hailianphone.net.NetManager;
import com.bradalor.hailianphone.net.RequestCntSummaryResult;
import com.bradalor.hailianphone.net.RequestGetAllUsersResult;
import com.bradalor.hailianphone.net.RequestGetUserCallCollectList;
import com.bradalor.hailianphone.net.RequestSearchUsersResult;
import com.bradalor.hailianphone.net.SummaryBean;
import com.bradalor.hailianphone.sqlitedb.SqliteDBHelper;
import com.bradalor.hailianphone.sqlitedb.SqliteDBOpt;
import com.bradalor.hailianphone.ui.AddressText;
import com.bradalor.hailianphone.ui.Digit;
import com.bradalor.hailianphone.ui.EraseButton;
import com.bradalor.hailianphone.ui.NumPadTypeListener;
import com.bradalor.hailianphone.ui.Numpad;
import com.bradalor.hailianphone.util.DateTimeUtil;
import com.bradalor.hailianphone.util.DateUtils;
import com.bradalor.hailianphone.util.HelpUtils;
import com.bradalor.hailianphone.util.Logger;
import com.bradalor.hailianphone.util.SPSettingUtils;
import com.bradalor.hailianphone.util.SPUtils;
import com.bradalor.hailianphone.util.Utils;
import com.bradalor.hailianphone.video.CheckTypeUtil;
import com.bradalor.hmcttheme5.HmctProgressDialog;
import com.bradalor.hmcttheme5.HmctSearchView;

import hiretrofit2.Response;

import hisense.phone.net.ReqCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.regex.Pattern;

/**
 * The fragment is its own click listener for the tab titles, the call-log filter tabs, the refresh
 * icon and the search overlay; onClick dispatches on the clicked view's id.
 */
public class VoipContactListNewFragment extends Fragment
        implements View.OnClickListener {
    private final String TAG = "VoipContactListNewFragment";
    /**
     * Set in onCreateView and cleared in onDestroy, so instance() returns null before the view is
     * built, after destruction, and when onCreateView returned early.
     */
    private static VoipContactListNewFragment instance;
    private Context mContext;
    private PhoneActivity mActivity;
    private LayoutInflater mInflater;
    /**
     * Holds the latest group tree from the server with the current user removed from its children.
     * Each successful load replaces it, and checkUserById patches member status in place; the
     * contacts adapter reads row positions from the same object.
     */
    private BusiGroupBean busiGroupBean;//联系人
    private BusiGroupBean collectBusiGroupBean;//收藏
    private String groupName;

    private ImageView callSearchBack;//通话记录过滤返回
    private RelativeLayout callSearchTop;//通话记录搜索标题
    private LinearLayout callSearchEmpty;//通话记录搜索empty
    private LinearLayout callSearchListLayout;//通话记录搜索列表显示
    private ListView callSearchListView;
    private VoipSearchContactsAdapter callSearchAdapter;
    private CallLogAdapter callLogAdapter;
    private TextView callTitle;//通话记录

    private LinearLayout callLayout;
    private FrameLayout callFrameLayout;
    private LinearLayout callAllLayout;//通话记录 全部显示
    private ListView callAllListView;
    private LinearLayout callAllEmptyView;
    private CallLogAdapter callOutLogAdapter;
    private LinearLayout callOutLayout;//通话记录 去电显示
    private ListView callOutListView;
    private LinearLayout callOutEmptyView;
    private CallLogAdapter callInLogAdapter;
    private LinearLayout callInLayout;//通话记录 来电显示
    private ListView callInListView;
    private LinearLayout callInEmptyView;
    private CallLogAdapter callMissedLogAdapter;
    private LinearLayout callMissedLayout;//通话记录 未接显示
    private ListView callMissedListView;
    private LinearLayout callMissedEmptyView;

    /**
     * True while a searchContacts request is in flight. While it is set, new search text is only
     * recorded in searchingText, and the follow-up search runs when the response comes back.
     */
    private boolean isSearching = false;
    /**
     * Set by updateCallSearchLayout when the dial entry becomes empty, so that a searchUsers
     * response arriving after the user cleared the entry hides the results instead of showing
     * them.
     */
    private boolean emptySearchKey = false; //是否是空关键字
    /**
     * Holds the newest contact search text, or an empty string once the field is cleared. A
     * finished request compares it with its own keyword to decide whether another search is
     * needed.
     */
    private String searchingText;
    private RelativeLayout searchBar;//联系人搜索栏
    private TextView closeTextView;//搜索关闭

    private RelativeLayout contactLiLayout;//联系人布局
    private LinearLayout contactLayout;//联系人下面布局
    private View noNumberLine;
    /**
     * A see-through overlay shown over the contact list in search mode; clicking it calls
     * setToSearch(false) through onClick.
     */
    private View mTransparentBackView;//透明背景
    private ListView contactsList;
    private VoipContactsAdapter voipContactsAdapter;
    private TextView groupNameTv;//部门名字
    private TextView groupNumberTv;//部门人数

    private LinearLayout contactSearchLayout;//联系人搜索
    private ListView contactSearchList;
    private TextView contactSearchResult;//搜索结果共找到N位联系人
    private LinearLayout contactSearchEmpty;
    private VoipSearchContactsAdapter voipSearchContactsAdapter;

    private LinearLayout collectList;//收藏
    private ListView collectListView;
    private ArrayList<BusiCollectBean> collectBeanArrayList = new ArrayList<BusiCollectBean>();
    private LinearLayout collectEmpty;
    private VoipCollectAdapter voipCollectAdapter;

    private HmctSearchView mSearchView;

    private TextView callAll, callOut, callIn, callMissed;
    private TextView contactTitle, collectTitle;

    private ImageView refreshIv;

    private RelativeLayout titleTop, addressBar;

    /**
     * Becomes 1 when the search field is touched or search mode starts, and 0 when search mode
     * ends; the back-key listener acts only while it is 1.
     */
    private int mMode = 0; // 0->默认   1->搜索
    private boolean isSearch = false;
    /**
     * Static, so the counts are shared by every instance of the fragment and keep their values
     * between instances; groupNumberTv shows them as "online/all".
     */
    private static int onlineCount = 0;
    private static int allCount = 0;

    private HashSet<String> offlineSet = new HashSet<>();
    /**
     * A member status of "9" from the server is rewritten to "0" before it is stored or put into
     * eslOnlineMap. "0" is also the status that lowers onlineCount in statusLineReceiver.
     */
    private final String USER_ATATUS_OFF2 = "0";
    private final String USER_ATATUS_OFF = "9";

    private HmctProgressDialog progressDialog;

    public static VoipContactListNewFragment instance() {
        return instance;
    }

    /**
     * The numpad, popup, address field and digit buttons below all belong to the dial-pad popup
     * inflated in showKeyboardWindow, not to the fragment's own layout.
     */
    private Numpad numpad;
    private PopupWindow keyboardWindow;
    private View keyboardView;
    private AddressText mAddress;
    /**
     * Screen size in pixels, read in showKeyboardWindow; the popup uses the full width and 60% of
     * the height.
     */
    private int width, height;
    private RelativeLayout keyboardLayout;
    private ImageView keyboardIv;
    private Digit audioDigit;
    private Digit videoDigit;
    private TextView audioTextView;
    private TextView videoTextView;
    /**
     * Company id read when the popup is built; it is prefixed to every number dialled from the pad
     * and to the fallback display name.
     */
    private String groupID;
    /**
     * The writable database handle used by InitContactDataTask on its worker thread; it is taken
     * from sqliteHelper on each run.
     */
    SQLiteDatabase sqldb;
    private SqliteDBHelper sqliteHelper;
    /**
     * Becomes true only after both receivers are registered. It stays false when onCreateView
     * returns early, and onDestroy then skips unregistering.
     */
    private boolean receiversRegistered = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // mContext and mActivity are set before the PhoneManager check, so lifecycle callbacks
        // that use mContext still have it when no view is built.
        mContext = getActivity();
        mActivity = (PhoneActivity) getActivity();
        // With no PhoneManager instance the fragment shows no view and skips all view binding,
        // receiver registration and the first data loads.
        if (PhoneManager.getInstance() == null) {
            Log.i(TAG, "VoipContactsListNewFragment onCreateView is null");
            return null;
        }
        Log.i(TAG, "VoipContactsListNewFragment onCreateView");
        View view = inflater.inflate(R.layout.contact_new_fragment, container, false);
        getArguments();
        instance = VoipContactListNewFragment.this;

        // Opens the local database "dispath.db" at version 1; InitContactDataTask rewrites its
        // company and user tables from each contact load.
        sqliteHelper = new SqliteDBHelper(mContext, "dispath.db", 1);

        titleTop = (RelativeLayout) view.findViewById(R.id.title_top);
        callTitle = (TextView) view.findViewById(R.id.call_history);
        callTitle.setOnClickListener(this);
        callSearchBack = (ImageView) view.findViewById(R.id.call_back);
        callSearchBack.setOnClickListener(this);
        callLayout = (LinearLayout) view.findViewById(R.id.call_layout);
        callSearchListLayout = (LinearLayout) view.findViewById(R.id.call_search_list);
        callSearchEmpty = (LinearLayout) view.findViewById(R.id.call_search_empty);
        callSearchTop = (RelativeLayout) view.findViewById(R.id.call_search_title);
        callSearchListView = (ListView) view.findViewById(R.id.call_search_listview);
        callFrameLayout = (FrameLayout) view.findViewById(R.id.call_frame);
        callAll = (TextView) view.findViewById(R.id.call_all);
        callAll.setOnClickListener(this);
        // The "all" filter starts selected, matching the initial state of the call-log filter
        // tabs.
        callAll.setSelected(true);
        callAllLayout = (LinearLayout) view.findViewById(R.id.call_all_layout);
        callAllListView = (ListView) view.findViewById(R.id.call_all_listview);
        callAllEmptyView = (LinearLayout) view.findViewById(R.id.call_all_search_empty);
        callOut = (TextView) view.findViewById(R.id.call_out);
        callOut.setOnClickListener(this);
        callOutLayout = (LinearLayout) view.findViewById(R.id.call_out_layout);
        callOutListView = (ListView) view.findViewById(R.id.call_out_listview);
        callOutEmptyView = (LinearLayout) view.findViewById(R.id.call_out_search_empty);
        callIn = (TextView) view.findViewById(R.id.call_in);
        callIn.setOnClickListener(this);
        callInLayout = (LinearLayout) view.findViewById(R.id.call_in_layout);
        callInListView = (ListView) view.findViewById(R.id.call_in_listview);
        callInEmptyView = (LinearLayout) view.findViewById(R.id.call_in_search_empty);
        callMissed = (TextView) view.findViewById(R.id.call_missed);
        callMissed.setOnClickListener(this);
        callMissedLayout = (LinearLayout) view.findViewById(R.id.call_missed_layout);
        callMissedListView = (ListView) view.findViewById(R.id.call_missed_listview);
        callMissedEmptyView = (LinearLayout) view.findViewById(R.id.call_missed_search_empty);

        keyboardIv = (ImageView) view.findViewById(R.id.contact_keybord);
        // Same positioning as showKeyBoard(): the popup's bottom edge is placed on the top edge of
        // the activity's tab bar.
        keyboardIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "VoipContactsListNewFragment keyboardIv:");
                int[] location = new int[2];
                View tabView = mActivity.getTabLayout();
                tabView.getLocationOnScreen(location);
                int tabHeight = tabView.getMeasuredHeight();
                Log.i(TAG, "VoipContactsListNewFragment tabHeight:" + tabHeight);
                keyboardWindow.showAtLocation(tabView, Gravity.NO_GRAVITY, location[0], location[1] - keyboardWindow.getHeight());
            }
        });
        // Builds the dial-pad popup and mAddress now, because the keyboard icon, the call-log rows
        // and the call_back click all expect them to exist.
        showKeyboardWindow(inflater);

        contactTitle = (TextView) view.findViewById(R.id.contact);
        contactTitle.setOnClickListener(this);
        contactTitle.setSelected(true);
        searchBar = (RelativeLayout) view.findViewById(R.id.search_bar_parent);
        mSearchView = (HmctSearchView) view.findViewById(R.id.search_view);
        mSearchView.setQueryHint("搜索联系人姓名、编号");
        mSearchView.setIconifiedByDefault(false);
        closeTextView = (TextView) view.findViewById(R.id.icon_close);
        closeTextView.setTextColor(getResources().getColor(R.color.text_blue));
        closeTextView.setVisibility(View.GONE);
        contactsList = (ListView) view.findViewById(R.id.contact_listview);
        // The search listeners reference contactLayout, contactSearchLayout and
        // mTransparentBackView, which are bound a few lines later; this is fine because the
        // listeners run only after the user interacts.
        initSearch();
        refreshIv = (ImageView) view.findViewById(R.id.refresh);
        refreshIv.setOnClickListener(this);
        contactLiLayout = (RelativeLayout) view.findViewById(R.id.contact_li);
        mTransparentBackView = view.findViewById(R.id.transparentback);
        mTransparentBackView.setOnClickListener(this);
        contactLayout = (LinearLayout) view.findViewById(R.id.contact_layout);
        groupNameTv = (TextView) view.findViewById(R.id.contact_list_name);
        groupNumberTv = (TextView) view.findViewById(R.id.contact_list_number);
        // Starts the first contact and count loads. Their callbacks write into contactsList,
        // groupNameTv and groupNumberTv, which are already bound at this point.
        getAllUsers();
        getCntSummary();
        contactSearchLayout = (LinearLayout) view.findViewById(R.id.contact_search_layout);
        contactSearchList = (ListView) view.findViewById(R.id.contact_search_listview);
        contactSearchResult = (TextView) view.findViewById(R.id.contact_search_result);
        contactSearchEmpty = (LinearLayout) view.findViewById(R.id.contact_search_empty);
        //注册广播接收器
        IntentFilter statusIntentFilter = new IntentFilter("com.bradalor.dispatchleader.ACTION_USER_LINE_STATUS");
        statusIntentFilter.addAction("voip.contact.request.online");
        // Registered on the activity context and unregistered only in onDestroy, so status updates
        // keep arriving while the fragment is paused or hidden.
        mContext.registerReceiver(statusLineReceiver, statusIntentFilter);

        IntentFilter intentFilterRefreshContactBook = new IntentFilter();
        intentFilterRefreshContactBook.addAction("com.bradalor.hailianphone.ACTION_REFRESH_CONTACT_LIST");
        mContext.registerReceiver(mrefreshContactListReceiver, intentFilterRefreshContactBook);
        receiversRegistered = true;

        // Kept in the am field. cancelAlertManager sets the field to null, and startRequestData
        // fetches the service again when that has happened.
        am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        // The favourites views are bound last; getUserCallCollectList, which fills them, runs only
        // later from the favourites tab or the refresh icon.
        collectTitle = (TextView) view.findViewById(R.id.collect);
        collectTitle.setOnClickListener(this);
        collectList = (LinearLayout) view.findViewById(R.id.collect_layout);
        collectListView = (ListView) view.findViewById(R.id.collect_listview);
        collectEmpty = (LinearLayout) view.findViewById(R.id.collect_list_empty);
        return view;
    }

    /**
     * 隐藏的情况下不能定时执行
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "VoipContactsListNewFragment onResume");
        // Schedules the repeating reload alarm. onPause cancels it again, so resume and pause stay
        // paired.
        startRequestData();
    }

    @Override
    public void onPause() {
        Log.i(TAG, "VoipContactsListNewFragment onPause()");
        super.onPause();
        cancelAlertManager();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding the fragment stops the reload alarm and showing it restarts the alarm, matching
        // the onResume/onPause pairing.
        if(hidden) {
            cancelAlertManager();
        } else {
            startRequestData();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both receivers were registered on mContext in onCreateView; the flag keeps
        // unregisterReceiver from throwing when the early return skipped registration.
        if (receiversRegistered && statusLineReceiver != null) {
            mContext.unregisterReceiver(statusLineReceiver);
        }
        if (receiversRegistered && mrefreshContactListReceiver != null) {
            mContext.unregisterReceiver(mrefreshContactListReceiver);
        }
        Log.i(TAG, "VoipContactsListNewFragment onDestroy()");
        instance = null;
    }

    @Override
    public void onClick(View v) {
        // The id checks are separate ifs, not else-ifs; since each id is distinct, a click still
        // runs at most one branch.
        int id = v.getId();
        if(id == R.id.call_history){
            callTitle.setSelected(true);
            contactTitle.setSelected(false);
            collectTitle.setSelected(false);
            // Selects the call-history title and switches to layout 1, which also reloads the call
            // log from the database.
            updateLayout(1);
        }
        if(id == R.id.call_back){
            // Clears the dial entry and then explicitly restores the call-log view with an empty
            // key. This also turns the digit buttons off again.
            mAddress.getEditableText().clear();
            updateCallSearchLayout("");
        }

        if(id == R.id.call_all){
            callAll.setSelected(true);
            callOut.setSelected(false);
            callIn.setSelected(false);
            callMissed.setSelected(false);
            // Each filter tab marks itself selected, clears the other three, and lets
            // updateCallLayout show the matching list.
            updateCallLayout("all");
        }
        if(id == R.id.call_out){
            callAll.setSelected(false);
            callOut.setSelected(true);
            callIn.setSelected(false);
            callMissed.setSelected(false);
            updateCallLayout("out");
        }
        if(id ==R.id.call_in){
            callAll.setSelected(false);
            callOut.setSelected(false);
            callIn.setSelected(true);
            callMissed.setSelected(false);
            updateCallLayout("in");
        }
        if(id == R.id.call_missed){
            callAll.setSelected(false);
            callOut.setSelected(false);
            callIn.setSelected(false);
            callMissed.setSelected(true);
            updateCallLayout("missed");
        }
        if(id == R.id.refresh){
            // The spinner is dismissed by a fixed 500 ms delay on a Handler, not by the requests
            // finishing, so it can close before the reloads below are done.
            progressDialog = new HmctProgressDialog(mContext);
            progressDialog.setMessage("刷新联系人...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(true);
            progressDialog.show();
            Handler mHandler = new Handler();
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Logger.d(TAG, "progressDialog -----");
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                }
            }, 500);
            // A refresh reloads four things: the online/total summary, the contact tree, the local
            // call log, and the favourites list.
            getCntSummary();
            getRefreshUsers();
            setCallLogAdapter();
            getUserCallCollectList();
        }
        if(id ==R.id.contact){
            // Picking the contacts tab always fetches a fresh contact tree before the layout
            // switches.
            getRefreshUsers();
            callTitle.setSelected(false);
            contactTitle.setSelected(true);
            collectTitle.setSelected(false);
            updateLayout(2);
        }

        if(id ==R.id.collect){
            callTitle.setSelected(false);
            contactTitle.setSelected(false);
            collectTitle.setSelected(true);
            updateLayout(3);
        }
        if(id == R.id.transparentback){
            // A click on the transparent overlay leaves search mode the same way the close text
            // does.
            setToSearch(false);
        }
    }

    /**
     * Computes y as the tab bar's screen top minus the popup height. Example: tab bar at y=1800
     * and popup height 1200 gives y=600, so the pad sits directly above the tabs.
     */
    private void showKeyBoard() {
        int[] location = new int[2];
        View tabView = mActivity.getTabLayout();
        tabView.getLocationOnScreen(location);
        int tabHeight = tabView.getMeasuredHeight();
        Log.i(TAG, "VoipContactsListNewFragment tabHeight:" + tabHeight);
        keyboardWindow.showAtLocation(tabView, Gravity.NO_GRAVITY, location[0], location[1] - keyboardWindow.getHeight());
    }
    //-------------------------------------搜索---------------------
    private void initSearch() {
        // Search is driven by text changes. The touch listener enters search mode, the
        // editor-action listener swallows IME actions, and afterTextChanged switches between the
        // list and the results.
        Log.d(TAG, "initSearch()");
        mSearchView.getSearchTextView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                int action = motionEvent.getAction();

                // Only ACTION_DOWN switches into search mode; returning false lets the text field
                // still handle the touch normally.
                if (action == MotionEvent.ACTION_DOWN) {
                    mMode = 1;
                    if (!isSearch) {
                        setToSearch(true);
                    }
                }
                return false;
            }
        });

        mSearchView.getSearchTextView().setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int i, KeyEvent keyEvent) {
                // Returning true consumes the IME action such as Enter, so pressing it neither
                // moves focus nor triggers a separate search.
                return true;
            }
        });

        mSearchView.getSearchTextView().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                Log.d(TAG, "onTextChanged()");
                // The close icon is visible only while the field holds text.
                if (charSequence.length() == 0) {
                    mSearchView.getCloseView().setVisibility(View.GONE);
                } else {
                    mSearchView.getCloseView().setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                Log.d(TAG, "afterTextChanged()" + mSearchView.getSearchTextView().getText());
                // An empty field restores the normal contact list, keeps the overlay in front of
                // it, and empties the search adapter so old results don't flash when the next
                // search begins.
                if (TextUtils.isEmpty(mSearchView.getSearchTextView().getText())) {
                    isSearching = false;
                    searchingText = "";
                    contactLayout.setVisibility(View.VISIBLE);
                    contactSearchLayout.setVisibility(View.GONE);
                    mTransparentBackView.setVisibility(View.VISIBLE);
                    mTransparentBackView.bringToFront();
                    if (voipSearchContactsAdapter != null) {
                        voipSearchContactsAdapter.setSearchList(new ArrayList<>());
                        voipSearchContactsAdapter.notifyDataSetChanged();
                    }
                } else {
                    // searchingText is updated before searchContacts is called. If a request is
                    // already running the call below returns at once, and the finishing request
                    // then re-searches with this newer text.
                    searchingText = mSearchView.getSearchTextView().getText().toString();
                    contactLayout.setVisibility(View.GONE);
                    contactSearchLayout.setVisibility(View.VISIBLE);
                    mTransparentBackView.setVisibility(View.GONE);
                    searchContacts(mSearchView.getSearchTextView().getText().toString(), null);
                }
            }
        });

        closeTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                setToSearch(false);
            }
        });

    }
    /**
     * Switches the search UI on or off. Entering search hides the title bar and shows the overlay
     * and the IME; leaving search undoes all of that and empties the results.
     */
    private void setToSearch(boolean search) {
        Log.d(TAG, "setToSearch() + search=" + search);
        if (search) {
            mMode = 1;
            titleTop.setVisibility(View.GONE);
            mTransparentBackView.setVisibility(View.VISIBLE);
            mTransparentBackView.bringToFront();
            // The field is made focusable only in search mode; leaving search mode makes it
            // unfocusable again, so a later tap is needed to re-enter.
            mSearchView.getSearchTextView().setFocusable(true);
            mSearchView.getSearchTextView().setFocusableInTouchMode(true);
            mSearchView.getSearchTextView().requestFocus();
            // Back pressed while in mode 1 leaves search and is consumed. In mode 0 the key is not
            // consumed and falls through to normal handling.
            mSearchView.getSearchTextView().setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                    if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            if (mMode == 1) {
                                mMode = 0;
                                setToSearch(false);
                                return true;
                            }
                        }
                    }
                    return false;
                }
            });
            showKeyBoard(mSearchView.getSearchTextView());
            closeTextView.setVisibility(View.VISIBLE);
        } else {
            mMode = 0;
            searchingText = "";
            titleTop.setVisibility(View.VISIBLE);
            // Clearing the text fires afterTextChanged, which makes the overlay visible. The
            // overlay is therefore hidden again further down, and that line must stay after this
            // one.
            mSearchView.getSearchTextView().setText("");
            mSearchView.getSearchTextView().clearFocus();

            mSearchView.getSearchTextView().setFocusable(false);
            mSearchView.getSearchTextView().setFocusableInTouchMode(false);

            closeTextView.setVisibility(View.GONE);
            mTransparentBackView.setVisibility(View.GONE);
            hideInputMethod();
            if (voipSearchContactsAdapter != null) {
                voipSearchContactsAdapter.setSearchList(new ArrayList<>());
                voipSearchContactsAdapter.notifyDataSetChanged();
            }
        }
    }
    private void hideInputMethod() {
        // Hides the IME using the search view's window token, so it works whatever view currently
        // has focus.
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(mSearchView.getWindowToken(), 0);
        }
    }
    private void showKeyBoard(EditText editText) {
        if (editText == null) {
            return;
        }
        editText.requestFocus();
        InputMethodManager inputManager =
                (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputManager != null) {
            // Flag value 1 is InputMethodManager.SHOW_IMPLICIT, so the IME appears as an implicit
            // request.
            inputManager.showSoftInput(editText, 1);
        }
    }
    //-------------------------------------------------
    private void showKeyboardWindow(LayoutInflater inflater) {
        // Builds the dial-pad popup once per view creation and wires up its address field, erase
        // button and numpad. The popup is then shown from the keyboard icon or a call-log row.
        WindowManager manager = getActivity().getWindowManager();
        DisplayMetrics metrics = new DisplayMetrics();
        manager.getDefaultDisplay().getMetrics(metrics);
        width = metrics.widthPixels;
        height = metrics.heightPixels;
        mInflater = inflater;
        keyboardView = mInflater.inflate(R.layout.keybord_dialer, null);
        keyboardLayout = (RelativeLayout) keyboardView.findViewById(R.id.pop_root);
        // Any down, move or up event on the popup's root layout dismisses the pad. Returning false
        // still passes the event on to the root.
        keyboardLayout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.v(TAG, "action = " + event.getAction());
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (null != keyboardWindow)
                            keyboardWindow.dismiss();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        Log.v(TAG, "action = move");
                        if (keyboardWindow != null) {
                            keyboardWindow.dismiss();
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        Log.v(TAG, "action == up");
                        if (keyboardWindow != null) {
                            keyboardWindow.dismiss();
                        }
                        break;
                }
                return false;
            }
        });
        // Example: on a 1080×2000 screen the popup is 1080 pixels wide and (int)(2000 × 0.6) =
        // 1200 pixels tall; showKeyBoard uses that height to position it.
        keyboardWindow = new PopupWindow(keyboardView, width, (int) (height * 0.6));
        keyboardWindow.setFocusable(true);
        // A background drawable is set so that, with outside-touchable on, a tap outside the popup
        // dismisses it.
        keyboardWindow.setBackgroundDrawable(new BitmapDrawable());
        keyboardWindow.setOutsideTouchable(true);

        noNumberLine = keyboardView.findViewById(R.id.no_number_line);
        audioTextView = (TextView) keyboardView.findViewById(R.id.audio_tv);
        audioDigit = (Digit) keyboardView.findViewById(R.id.DigitStar);
        videoTextView = (TextView) keyboardView.findViewById(R.id.video_tv);
        videoDigit = (Digit) keyboardView.findViewById(R.id.DigitHash);
        addressBar = (RelativeLayout) keyboardView.findViewById(R.id.address_bar);
        mAddress = (AddressText) keyboardView.findViewById(R.id.address);
        // Each change to the dial entry runs a call search. An empty entry instead restores the
        // call-log layout and disables the audio and video keys.
        mAddress.setTextChangeListener(new AddressText.TextChangeListener() {
            @Override
            public void textChanged(CharSequence text) {
                Log.i(TAG, "mAddress textChanged " + text);
                updateCallSearchLayout(text.toString());
            }
        });
        // Removing the key listener stops keyboard keys from editing the field; text comes in
        // through the numpad, the erase button or setText.
        mAddress.setKeyListener(null);
        final EraseButton erase = (EraseButton) keyboardView.findViewById(R.id.erase);
        erase.setAddressWidget(mAddress);
        groupID = SPUtils.getCompanyId(mContext);
        numpad = (Numpad) keyboardView.findViewById(R.id.numpad);
        // setNumpad needs numpad and mAddress, which are both bound just above.
        setNumpad();
    }

    /**
     * Looks up the framework resource id for the navigation-bar flag. When that id resolves (is
     * non-zero) it returns the framework's navigation-bar height dimension; otherwise it returns
     * 0.
     */
    public int getNavigationBarHeight() {
        int rid = mContext.getResources().getIdentifier("config_showNavigationBar", "bool", "android");
        if (rid!=0){
            int resourceId=mContext.getResources().getIdentifier("navigation_bar_height","dimen","android");
            return mContext.getResources().getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    /** 键盘按键点击监听*/
    private void setNumpad(){
        // The numpad reports a call request as type 0 for audio or type 1 for video; the listener
        // checks the entry and then places the call.
        if (null != numpad) {
            numpad.setAddressWidget(mAddress);
            numpad.setNumPadTypeListener(new NumPadTypeListener() {
                @Override
                public void onNumPadType(int type) {
                    // A leading company id is stripped. Example: with company id "86", the entry
                    // "86123456" becomes "123456"; the id is added back when the call is placed.
                    if (!TextUtils.isEmpty(mAddress.getText()) && mAddress.getText().toString().startsWith(SPUtils.getCompanyId(mContext))) {
                        mAddress.setText(mAddress.getText().toString().substring(SPUtils.getCompanyId(mContext).length()).trim());
                    }
                    // An entry equal to the user's own id is refused with a toast and no call is
                    // placed.
                    if (!TextUtils.isEmpty(mAddress.getText()) && mAddress.getText().toString().equals(SPUtils.getUserId(mContext))) {
                        Toast.makeText(mContext, "亲，有点无聊哎呼自己玩", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if(type==0) {//audio
                        Logger.i("softkey", "VoipContactsListNewFragment type==0 " + mAddress.getText());

                        // The audio path needs a non-empty, numeric entry; anything else returns
                        // silently.
                        if (TextUtils.isEmpty(mAddress.getText()) || !Utils.isNumber(mAddress.getText().toString())) {
                            return;
                        }
                        // Lengths 6 and 11, and the entry "911", are accepted as they are. Any
                        // other length must match the configured callNumPattern, or a toast
                        // rejects it. Example: "1234567" (7 digits) is refused unless the pattern
                        // matches.
                        if ((mAddress.getText().toString().length() != 6) && (mAddress.getText().toString().length() != 11) && !mAddress.getText().toString().equals("911")) {
                            String callNumPattern = SPSettingUtils.getCallNumPattern(mContext);
                            if (TextUtils.isEmpty(callNumPattern) || !Pattern.matches(callNumPattern, mAddress.getText().toString())) {
                                Log.d("VoipContactsListNewFragment", "invalid input");
                                Toast.makeText(mContext, "号码不正确", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            Log.d("VoipContactsListNewFragment", "匹配 callNumPattern = " + callNumPattern);
                        }
                        // "911" opens MainternTestActivity instead of placing a call.
                        if (mAddress.getText().toString().equals("911")) {
                            Intent intent = new Intent(mContext, MainternTestActivity.class);
                            mContext.startActivity(intent);
                        } else {
                            String text = mAddress.getText().toString();
                            // This check runs only after the pattern check above has passed,
                            // because 12 digits is neither 6 nor 11. With GlobalVariable.TieLu set
                            // to 1, the current time from DateUtils.StrToDateMMdd is split at ':'.
                            // If the entry starts with the first piece and ends with the second,
                            // LockMainActivity opens with type 1 and no call is placed.
                            if (mAddress.getText().toString().length() == 12 && GlobalVariable.TieLu == 1) {
                                String[] data = DateUtils.StrToDateMMdd(System.currentTimeMillis()).split(":");
                                Logger.i(TAG, "wangpeng data:" + data[0] + " " + data[1]);
                                if (text.startsWith(data[0]) && text.endsWith(data[1])) {
                                    Intent intent = new Intent(mContext, LockMainActivity.class);
                                    intent.putExtra("type", 1);
                                    mContext.startActivity(intent);
                                    return;
                                }
                            }
                            PhonePreferences.instance();
                            // Clears the stored video-call flag before the audio call.
                            SPUtils.setCallInitiateVideo(mContext, false);
                            // The display name comes from the local user table by id; when none is
                            // found, the prefixed number is used as the name. The final boolean is
                            // true on this path and false in checkCall.
                            String uName = SqliteDBOpt.getInstance(mContext).getUnameByUserId(mAddress.getText().toString());
                            if (!TextUtils.isEmpty(uName)) {
                                PhoneUtils.choiceCloseCalls(mContext,groupID+ mAddress.getText().toString(), uName, true);
                            }else{
                                PhoneUtils.choiceCloseCalls(mContext,groupID+ mAddress.getText().toString(), groupID+mAddress.getText().toString(), true);
                            }
                        }
                    }else if(type==1){//video
                        Logger.i("softkey", "KeyboardActivity type==1" + mAddress.getText());
                        // The video path checks only that the entry is non-empty and numeric; the
                        // length and pattern rules of the audio path don't apply here.
                        if (TextUtils.isEmpty(mAddress.getText()) || !Utils.isNumber(mAddress.getText().toString())) {
                            return;
                        }
                        // When checkCamTakeUp returns false, a stop-camera broadcast is sent and
                        // the stored video-call flag is set before the call. When it returns true,
                        // checkCall runs without either step.
                        if (!CheckTypeUtil.checkCamTakeUp()) {
                            Intent intent = new Intent();
                            intent.setAction("com.bradalor.policedispatchapp.action.STOP_CAMERA");
                            mContext.sendBroadcast(intent);
                            PhonePreferences.instance();
                            SPUtils.setCallInitiateVideo(mContext, true);
                            checkCall();
                        } else {
                            if (GlobalVariable.CALL_VIDEO) {
                                checkCall();
                            } else {
                                checkCall();
                            }

                        }
                    }
                }
            });
        }
    }

    /**
     * Places the call with the company id prefixed to the dial entry. It uses the local user name
     * as the display name when one exists, and passes false as the final argument.
     */
    private void checkCall() {

        String uName = SqliteDBOpt.getInstance(mContext).getUnameByUserId(mAddress.getText().toString());
        if (!TextUtils.isEmpty(uName)) {
            PhoneUtils.choiceCloseCalls(mContext, groupID + mAddress.getText().toString(), uName, false);
        } else {
            PhoneUtils.choiceCloseCalls(mContext, groupID + mAddress.getText().toString(), groupID + mAddress.getText().toString(), false);
        }
    }

    /**
     * Keeps the popup and the page in sync with the dial entry. Empty text shows the call log and
     * greys out the call keys. Non-empty text enables them, starts a server search and swaps the
     * call log for the search results.
     */
    private void updateCallSearchLayout(String searchText) {
        Log.i(TAG, "updateCallSearchLayout " + searchText);
        if (TextUtils.isEmpty(searchText)) {
            emptySearchKey = true;
            Log.i(TAG, "updateCallSearchLayout search null");
            // 0x1f000000 is ARGB black with a low alpha, which gives greyed-out labels; 0xff000000
            // below is opaque black.
            audioTextView.setTextColor(0x1f000000);
            videoTextView.setTextColor(0x1f000000);
            audioDigit.setEnabled(false);
            audioDigit.setSoundEffectsEnabled(false);
            videoDigit.setEnabled(false);
            videoDigit.setSoundEffectsEnabled(false);
            addressBar.setVisibility(View.GONE);
            noNumberLine.setVisibility(View.VISIBLE);
            titleTop.setVisibility(View.VISIBLE);
            callLayout.setVisibility(View.VISIBLE);
            callSearchListLayout.setVisibility(View.GONE);
            callSearchEmpty.setVisibility(View.GONE);
            callSearchTop.setVisibility(View.GONE);
        } else {
            emptySearchKey = false;
            audioTextView.setTextColor(0xff000000);
            videoTextView.setTextColor(0xff000000);
            audioDigit.setEnabled(true);
            videoDigit.setEnabled(true);
            audioDigit.setSoundEffectsEnabled(true);
            videoDigit.setSoundEffectsEnabled(true);
            addressBar.setVisibility(View.VISIBLE);
            noNumberLine.setVisibility(View.GONE);
            // The search starts before the layout swap, but the result views change only in
            // searchUsers' callback, once the response arrives.
            searchUsers(searchText, null);
            titleTop.setVisibility(View.GONE);
            callLayout.setVisibility(View.GONE);
            Log.i(TAG, "updateCallSearchLayout callSearchListLayout visible");
            callSearchTop.setVisibility(View.VISIBLE);
            // The search header takes focus so that its key listener gets the back key; back
            // clears the entry and restores the call log.
            callSearchTop.setFocusable(true);
            callSearchTop.setFocusableInTouchMode(true);
            callSearchTop.requestFocus();
            callSearchTop.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                    if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            mAddress.getEditableText().clear();
                            updateCallSearchLayout("");
                            return true;
                        }
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Types: 1 shows call history and reloads the log, 2 shows the search bar and contacts, and
     * any other value shows favourites after requesting a fresh favourites list.
     */
    private void updateLayout(int type) {
        if(type==1){
            callFrameLayout.setVisibility(View.VISIBLE);
            searchBar.setVisibility(View.GONE);
            contactLiLayout.setVisibility(View.GONE);
            collectList.setVisibility(View.GONE);
            setCallLogAdapter();
        }else if(type ==2){
            callFrameLayout.setVisibility(View.GONE);
            searchBar.setVisibility(View.VISIBLE);
            contactLiLayout.setVisibility(View.VISIBLE);
            collectList.setVisibility(View.GONE);
        }else{
            getUserCallCollectList();
            callFrameLayout.setVisibility(View.GONE);
            searchBar.setVisibility(View.GONE);
            contactLiLayout.setVisibility(View.GONE);
            collectList.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows one of the four call-log lists and reloads all of them from the database; a type
     * string other than the four known ones changes nothing.
     */
    private void updateCallLayout(String type){
        if(type.equals("all")){
            callAllLayout.setVisibility(View.VISIBLE);
            callOutLayout.setVisibility(View.GONE);
            callInLayout.setVisibility(View.GONE);
            callMissedLayout.setVisibility(View.GONE);
            setCallLogAdapter();
        }else if(type.equals("out")){
            callAllLayout.setVisibility(View.GONE);
            callOutLayout.setVisibility(View.VISIBLE);
            callInLayout.setVisibility(View.GONE);
            callMissedLayout.setVisibility(View.GONE);
            setCallLogAdapter();
        }else if(type.equals("in")){
            callAllLayout.setVisibility(View.GONE);
            callOutLayout.setVisibility(View.GONE);
            callInLayout.setVisibility(View.VISIBLE);
            callMissedLayout.setVisibility(View.GONE);
            setCallLogAdapter();
        }else if(type.equals("missed")){
            callAllLayout.setVisibility(View.GONE);
            callOutLayout.setVisibility(View.GONE);
            callInLayout.setVisibility(View.GONE);
            callMissedLayout.setVisibility(View.VISIBLE);
            setCallLogAdapter();
        }
    }

    /**
     * Scans busiGroupBean's children for the first id equal to userId, sets that member's status
     * and returns its index; it returns -1 when the tree is missing or empty or no id matches. The
     * index is the row position the contacts adapter uses.
     */
    private int checkUserById(String userId, String status) {
        // 遍历判断
        int isCurrentUser = -1;
        if (busiGroupBean == null || busiGroupBean.getChildren() == null || busiGroupBean.getChildren().isEmpty()) {
            return isCurrentUser;
        }

        for (int i = 0; i < busiGroupBean.getChildren().size(); i++) {
            if (busiGroupBean.getChildren().get(i).getId().equals(userId)) {
                busiGroupBean.getChildren().get(i).setUserStatusValue(status);
                isCurrentUser = i;
                break;
            }
        }
        return isCurrentUser;
    }

    //================================================网络请求==========================================
    /**人数统计*/
    private void getCntSummary() {
        // Requests the group's online and total counts with the user id, token and company id
        // taken from SPUtils.
        Map<String, String> params = new HashMap<>();
        params.put("userId", SPUtils.getUserId(mContext));
        params.put("token", SPUtils.getToken(mContext));
        params.put("groupId", SPUtils.getCompanyId(mContext));
        NetManager.getInstance(mContext).getUserCntSummary(params, new ReqCallBack<RequestCntSummaryResult>() {
            @Override
            public void onReqSuccess(Response<RequestCntSummaryResult> result) {
                // HTTP 200 with a body and result "000" counts as success. A different result code
                // shows the server message with the code, and a non-200 response shows the HTTP
                // message and status.
                if (result.code() == 200 && result.body() != null) {
                    if ("000".equals(result.body().getResult())) {
                        Log.i(TAG, "VoipContactsListNewFragment getSummary :" + result.body().getSummary());
                        if (result.body().getSummary() != null) {
                            SummaryBean summaryBean = result.body().getSummary();
                            // Both counts are lowered by one and clamped at 0. Example: online "5"
                            // and total "12" give "4/11"; online "0" gives -1, which is clamped to
                            // 0.
                            onlineCount = Integer.parseInt(summaryBean.getOnlineCnt());
                            allCount = Integer.parseInt(summaryBean.getTotalCnt());
                            onlineCount = onlineCount - 1;
                            allCount = allCount - 1;
                            if (onlineCount <= 0) {
                                onlineCount = 0;
                            }
                            if (allCount <= 0) {
                                allCount = 0;
                            }
                            groupNumberTv.setText("" + onlineCount + "/" + allCount);
                        }
                    } else {
                        Toast.makeText(mContext, result.body().getMsg() + "(" + result.body().getResult() + ")", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(mContext, result.message() + "(" + result.code() + ")", Toast.LENGTH_SHORT).show();
                }
            }
            @Override
            public void onReqFailed(String errorMsg) {
                Toast.makeText(mContext, errorMsg, Toast.LENGTH_LONG).show();
            }
        });

    }

    /**请求全部联系人*/
    private void getAllUsers() {
        // Loads the full group tree. On success it drops the current user, rebuilds the contacts
        // adapter and copies the tree into the local database; a non-"000" result is ignored
        // without a toast.
        Log.i(TAG, "getAllUsers");
        Map<String, String> params = new HashMap<>();
        params.put("userId", SPUtils.getUserId(mContext));
        params.put("token", SPUtils.getToken(mContext));
        params.put("groupId", SPUtils.getCompanyId(mContext));
        NetManager.getInstance(mContext).getAllUsers(params, new ReqCallBack<RequestGetAllUsersResult>() {
            @Override
            public void onReqSuccess(Response<RequestGetAllUsersResult> result) {
                if (result.code() == 200 && result.body() != null) {
                    Logger.d(TAG, "getAllUsers result:" + result.body().getResult());
                    if ("000".equals(result.body().getResult()) && result.body().getGroup() != null) {
                        busiGroupBean = result.body().getGroup();
                        groupName = busiGroupBean.getName();
                        groupNameTv.setText(groupName);
                        // Only the first child whose id matches the logged-in user is removed, so
                        // the list never offers a call to yourself; the loop stops right after the
                        // removal.
                        for (int i = 0; busiGroupBean.getChildren() != null && i < busiGroupBean.getChildren().size(); i++) {
                            if (busiGroupBean.getChildren().get(i).getId().equals(SPUtils.getUserId(mContext))) {
                                busiGroupBean.getChildren().remove(i);
                                break;
                            }
                        }
                        // A new adapter is built on every load, so the adapter and
                        // statusLineReceiver both work with the new busiGroupBean.
                        voipContactsAdapter = new VoipContactsAdapter(mContext, busiGroupBean,true);
                        contactsList.setAdapter(voipContactsAdapter);
                        // The database copy runs in the background, after the list already shows
                        // the new tree.
                        new InitContactDataTask(busiGroupBean).execute();
                    }
                } else {
                    Toast.makeText(mContext, result.code() + result.message(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onReqFailed(String errorMsg) {
                Toast.makeText(mContext, errorMsg, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**请求收藏列表函数*/
    private void getUserCallCollectList() {
        // Replaces collectBeanArrayList with the server's list. It shows the favourites list when
        // the list has entries and the empty view when the list is null or empty.
        Log.v(TAG, "getUserCallCollectList");
        Map<String, String> params = new HashMap<>();
        params.put("userId", SPUtils.getUserId(mContext));
        params.put("token", SPUtils.getToken(mContext));
        params.put("groupId", SPUtils.getCompanyId(mContext));
        NetManager.getInstance(mContext).getUserCallCollectList(params, new ReqCallBack<RequestGetUserCallCollectList>() {
            @Override
            public void onReqSuccess(Response<RequestGetUserCallCollectList> result) {
                if (result.code() == 200 && result.body() != null) {
                    Log.v(TAG, "getUserCallCollectList success 200");
                    if ("000".equals(result.body().getResult())) {
                        if (result.body().getObj() != null) {
                            Log.v(TAG, "getUserCallCollectList had data");
                            collectBeanArrayList = result.body().getObj();
                            if (collectBeanArrayList.size() > 0) {
                                for (int i = 0; i < collectBeanArrayList.size(); i++) {
                                    Log.v(TAG, " =" + collectBeanArrayList.get(i).getCallUserId());
                                    Log.v(TAG, " =" + collectBeanArrayList.get(i).getCallUserName());
                                }
                                collectEmpty.setVisibility(View.GONE);
                                collectListView.setVisibility(View.VISIBLE);
                                // A new adapter is created over the new list each time, not an
                                // update of the old one.
                                voipCollectAdapter = new VoipCollectAdapter(mContext, collectBeanArrayList);
                                collectListView.setAdapter(voipCollectAdapter);
                            } else {
                                Log.v(TAG, "getUserCallCollectList had no data");
                                collectEmpty.setVisibility(View.VISIBLE);
                                collectListView.setVisibility(View.GONE);
                            }
                        } else {
                            Log.v(TAG, "getUserCallCollectList had no data");
                            collectEmpty.setVisibility(View.VISIBLE);
                            collectListView.setVisibility(View.GONE);
                        }
                    } else {
                        Toast.makeText(mContext, result.body().getMsg() + "", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(mContext, result.code() + result.message(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onReqFailed(String errorMsg) {
                Toast.makeText(mContext, errorMsg, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**刷新联系人列表函数
     *
     */
    private void getRefreshUsers() {
        // Does the same work as getAllUsers through refreshAllUsers, but also shows a toast when
        // the result code is not "000". It runs from the refresh icon, the contacts tab and the
        // contact-list refresh broadcast.
        Log.v(TAG,"getRefreshUsers");
        Map<String, String> params = new HashMap<>();
        params.put("userId", SPUtils.getUserId(mContext));
        params.put("token", SPUtils.getToken(mContext));
        params.put("groupId", SPUtils.getCompanyId(mContext));
        NetManager.getInstance(mContext).refreshAllUsers(params, new ReqCallBack<RequestGetAllUsersResult>() {
            @Override
            public void onReqSuccess(Response<RequestGetAllUsersResult> result) {
                if (result.code() == 200 && result.body() != null) {
                    if ("000".equals(result.body().getResult())) {
                        if (result.body().getGroup() != null) {
                            busiGroupBean = result.body().getGroup();
                            groupName = busiGroupBean.getName();
                            groupNameTv.setText(groupName);
                            for (int i = 0; busiGroupBean.getChildren() != null && i < busiGroupBean.getChildren().size(); i++) {
                                if (busiGroupBean.getChildren().get(i).getId().equals(SPUtils.getUserId(mContext))) {
                                    busiGroupBean.getChildren().remove(i);
                                    break;
                                }
                            }
                            voipContactsAdapter = new VoipContactsAdapter(mContext, busiGroupBean,true);
                            contactsList.setAdapter(voipContactsAdapter);
                            new InitContactDataTask(busiGroupBean).execute();
                        }
                    }else {
                          Toast.makeText(mContext, result.body().getMsg() + "(" + result.body().getResult() + ")", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(mContext, result.message() + "(" + result.code() + ")", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onReqFailed(String errorMsg) {
                Toast.makeText(mContext, errorMsg, Toast.LENGTH_LONG).show();
            }
        });
    }
    /**
     * Searches users for the dial entry. Its results fill the call-search list, and the companyId
     * parameter is sent only when it is non-null.
     */
    private void searchUsers(String keywords, String companyId) {
        Log.i(TAG, "searchUsers " + keywords);
        Map<String, String> params = new HashMap<>();
        params.put("userId", SPUtils.getUserId(mContext));
        params.put("token", SPUtils.getToken(mContext));
        params.put("keywords", keywords);
        params.put("groupId", SPUtils.getCompanyId(mContext));
        if (companyId != null) {
            params.put("companyId", companyId);
        }
        NetManager.getInstance(mContext).searchUsers(params, new ReqCallBack<RequestSearchUsersResult>() {
            @Override
            public void onReqSuccess(Response<RequestSearchUsersResult> result) {
                if (result.code() == 200 && result.body() != null) {
                    if ("000".equals(result.body().getResult())) {
                        Log.i(TAG, "searchUsers " + result.body().getUserList());
                        if (result.body().getUserList() != null) {
                            // The empty-list check comes before the emptySearchKey check, so an
                            // empty result shows the empty view whatever state the dial entry is
                            // in.
                            if (result.body().getUserList().isEmpty()) {
                                Log.i(TAG, "searchUsers isEmpty");
                                callSearchListLayout.setVisibility(View.GONE);
                                callSearchEmpty.setVisibility(View.VISIBLE);
                                callSearchAdapter = new VoipSearchContactsAdapter(mContext, result.body().getUserList(), keywords);
                                callSearchListView.setAdapter(callSearchAdapter);
                            } else if (emptySearchKey) {
                                Log.i(TAG, "searchUsers emptySearchKey");
                                callSearchListLayout.setVisibility(View.GONE);
                                callSearchEmpty.setVisibility(View.GONE);
                            } else {
                                callSearchEmpty.setVisibility(View.GONE);
                                callSearchListLayout.setVisibility(View.VISIBLE);
                                callSearchAdapter = new VoipSearchContactsAdapter(mContext, result.body().getUserList(), keywords);
                                callSearchListView.setAdapter(callSearchAdapter);
                            }
                        }
                    } else {
                        Toast.makeText(mContext,
                                result.body().getMsg() + "(" + result.body().getResult() + ")", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(mContext,
                            result.message() + "(" + result.code() + ")", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onReqFailed(String errorMsg) {
                Toast.makeText(mContext, errorMsg, Toast.LENGTH_LONG).show();
            }
        });
    }

    /** 联系人搜索，请求进行中时只记录最新关键字，返回后再补搜 */
    private void searchContacts(String keywords, String companyId) {
        // Allows one request at a time. Example: typing "a" sends "a"; typing "ab" before the
        // reply only updates searchingText; when the "a" reply comes back, searchingText "ab"
        // differs, so "ab" is searched next.
        Log.d(TAG, "searchContacts() " + keywords + " isSearching=" + isSearching);
        if (isSearching) {
            return;
        }
        isSearching = true;
        // Captures the keyword this request is for; the callback compares it with searchingText
        // and uses it for highlighting.
        final String currentKeyWord = keywords;
        Map<String, String> params = new HashMap<>();
        params.put("userId", SPUtils.getUserId(mContext));
        params.put("token", SPUtils.getToken(mContext));
        params.put("keywords", currentKeyWord);
        params.put("groupId", SPUtils.getCompanyId(mContext));
        if (companyId != null) {
            params.put("companyId", companyId);
        }
        NetManager.getInstance(mContext).searchUsers(params, new ReqCallBack<RequestSearchUsersResult>() {
            @Override
            public void onReqSuccess(Response<RequestSearchUsersResult> result) {
                // The flag is cleared first so that the follow-up searchContacts call at the end
                // is not turned away.
                isSearching = false;
                if (result.code() == 200 && result.body() != null) {
                    Log.d(TAG, "searchContacts() " + result.code());
                    if ("000".equals(result.body().getResult())) {
                        Log.d(TAG, "searchContacts() success");
                        if (result.body().getUserList() != null) {
                            Log.d(TAG, "searchContacts() userList");
                            if (result.body().getUserList().isEmpty()) {
                                Log.d(TAG, "searchContacts() empty");
                                contactSearchResult.setVisibility(View.GONE);
                                contactSearchList.setVisibility(View.GONE);
                                contactSearchEmpty.setVisibility(View.VISIBLE);
                                // When the results are empty and no adapter exists yet, only the
                                // visibility changes; the adapter is created on the first
                                // non-empty result.
                                if (voipSearchContactsAdapter != null) {
                                    voipSearchContactsAdapter.setSearchList(result.body().getUserList());
                                    voipSearchContactsAdapter.notifyDataSetChanged();
                                }
                            } else {
                                Log.d(TAG, "searchContacts() not empty");
                                contactSearchEmpty.setVisibility(View.GONE);
                                contactSearchResult.setVisibility(View.VISIBLE);
                                contactSearchList.setVisibility(View.VISIBLE);
                                contactSearchResult.setText("共找到" + result.body().getUserList().size() + "位联系人");
                                if (voipSearchContactsAdapter == null) {
                                    voipSearchContactsAdapter = new VoipSearchContactsAdapter(mContext, result.body().getUserList(), currentKeyWord);
                                    contactSearchList.setAdapter(voipSearchContactsAdapter);
                                } else {
                                    voipSearchContactsAdapter.setSearchList(result.body().getUserList());
                                    voipSearchContactsAdapter.setKeyWord(currentKeyWord);
                                    voipSearchContactsAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                    } else {
                        Toast.makeText(mContext,
                                result.body().getMsg() + "(" + result.body().getResult() + ")", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(mContext,
                            result.message() + "(" + result.code() + ")", Toast.LENGTH_SHORT).show();
                }
                // A follow-up search runs only when the field still holds text and that text
                // differs from this request's keyword; this also happens after a failure, below.
                if (!TextUtils.isEmpty(searchingText) && !searchingText.equals(currentKeyWord)) {
                    searchContacts(searchingText, null);
                }
            }

            @Override
            public void onReqFailed(String errorMsg) {
                isSearching = false;
                Toast.makeText(mContext, errorMsg, Toast.LENGTH_LONG).show();
                if (!TextUtils.isEmpty(searchingText) && !searchingText.equals(currentKeyWord)) {
                    searchContacts(searchingText, null);
                }
            }
        });
    }

    /** 异步加载联系人数据到数据库 */
    public class InitContactDataTask extends AsyncTask<String, Void, String> {
        /**
         * Holds the tree passed at construction, separate from the fragment's field of the same
         * name, so a later load can't swap the data partway through a run.
         */
        private BusiGroupBean busiGroupBean = null;

        public InitContactDataTask(BusiGroupBean busiGroupBean) {
            this.busiGroupBean = busiGroupBean;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // When PhoneActivity exists, its shared map is filled with "callNo:status" per member
            // id. Otherwise a local map is filled and then dropped.
            ConcurrentMap<String, String> eslOnlineMap = new ConcurrentHashMap<>();
            if (PhoneActivity.isInstanciated()) {
                eslOnlineMap = PhoneActivity.instance().getEslOnlineMap();
                Log.d(TAG, "getOnlineMap size:" + eslOnlineMap.size());
            }
            // While ContactGroupActivity.instance is set, the database rewrite and the
            // eslOnlineMap update are both skipped.
            if (ContactGroupActivity.instance != null)
            {
                Log.d(TAG, "ContactGroupActivity skip user delete");
            }
            else
            {
            sqldb = sqliteHelper.getWritableDatabase();
            // The deletes and all inserts share one transaction. An exception skips
            // setTransactionSuccessful, so endTransaction rolls everything back and the old tables
            // stay.
            sqldb.beginTransaction();
            try {
                // Both tables are emptied first, so after a successful run the tables hold exactly
                // the tree passed in.
                sqldb.execSQL("DELETE FROM company");
                Log.d(TAG, "user delete");
                sqldb.execSQL("DELETE FROM user");

                //插入联系人部门父组
                ContentValues companyCv = null;
                // The root group goes into the company table with its id, name and parent id.
                companyCv = new ContentValues();
                companyCv.put("id", busiGroupBean.getId());
                companyCv.put("name", busiGroupBean.getName());
                companyCv.put("uper_id", busiGroupBean.getUperId());

                long company = sqldb.insert("company", null, companyCv);
                if (-1 == company) {
                    Log.d(TAG, "CompanyDB insert fail");
                }

                //插入联系人部门子组
                if (busiGroupBean.getcGroup() != null && !busiGroupBean.getcGroup().isEmpty()) {
                    for (int i = 0; i < busiGroupBean.getcGroup().size(); i++) {
                        {
                            // The same ContentValues object is reused for each subgroup; all three
                            // keys are overwritten every time, so no value carries over from the
                            // previous row.
                            BusiCGroupBean busiCGroupBean = busiGroupBean.getcGroup().get(i);
                            companyCv.put("id", busiCGroupBean.getId());
                            Log.d(TAG, "insert " + busiCGroupBean.getId());

                            companyCv.put("name", busiCGroupBean.getName());

                            companyCv.put("uper_id", busiCGroupBean.getUperId());
                            long companyRes = sqldb.insert("company", null, companyCv);
                            if (-1 == companyRes) {
                                Log.d(TAG, "CompanyDB insert fail");
                            }
                        }
                    }
                }

                //插入父组联系人成员
                if (busiGroupBean.getChildren() != null && !busiGroupBean.getChildren().isEmpty()) {
                    for (int i = 0; i < busiGroupBean.getChildren().size(); i++) {
                        BusiMemberBean busiMemberBean = busiGroupBean.getChildren().get(i);
                        ContentValues userCv = new ContentValues();
                        String cStatus = busiMemberBean.getUserStatusValue();

                        // Status "9" is stored as "0" in both the table and the map.
                        if (USER_ATATUS_OFF.equals(cStatus))
                            cStatus = USER_ATATUS_OFF2;
                        // The map value joins the call number and status with ':'. Example: call
                        // number "1001" and status "1" give "1001:1".
                        eslOnlineMap.put(busiMemberBean.getId(), busiMemberBean.getCallNo() + ":" +cStatus);
                        userCv.put("loc_report_time", busiMemberBean.getReportTime());
                        userCv.put("loc_address", busiMemberBean.getAddress());
                        userCv.put("longitude", busiMemberBean.getLongitude());
                        userCv.put("latitude", busiMemberBean.getLatitude());
                        userCv.put("_id", busiMemberBean.getId());
                        userCv.put("name", busiMemberBean.getName());

                        userCv.put("call_no", busiMemberBean.getCallNo());
                        userCv.put("role_no", busiMemberBean.getRoleNo());

                        userCv.put("status", cStatus);

                        // Every member gets the root group's id as company_no, including members
                        // of subgroups.
                        userCv.put("company_no", busiGroupBean.getId());

                        userCv.put("authno", busiMemberBean.getAuthNo());

                        userCv.put("auth_name", busiMemberBean.getAuthName());


                        long userRes = sqldb.insert("user", null, userCv);
                        // A failed insert returns -1 and is only logged; the transaction still
                        // completes for the other rows.
                        if (-1 == userRes) {
                            Log.d(TAG, "user insert fail");
                        }
                    }
                }
                sqldb.setTransactionSuccessful();
            } catch (Exception e) {
                Log.e(TAG, "VoipContactsFragment", e);
            } finally {
                sqldb.endTransaction();
            }
            }

            return "result";
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
        }
    }
    //==============================================================================================
    /**开启定时任务后台定时获取用户在线状态*/
    private AlarmManager am;

    /**
     * Schedules a repeating broadcast with action "voip.contact.request.online" on
     * elapsed-realtime, first 100 ms from now and then every 155000 ms (2 min 35 s).
     * statusLineReceiver catches it and reloads contacts.
     */
    public void startRequestData() {
        Log.i(TAG, "VoipContactsFragment startRequestData");
        Intent intent = new Intent();
        intent.setAction("voip.contact.request.online");
        // Request code 0 and the same action as in cancelAlertManager make both PendingIntents
        // match, so cancel removes this alarm.
        PendingIntent pi = PendingIntent.getBroadcast(mContext, 0, intent, 0);
        if (am == null) {
            am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        }
        if (Build.VERSION.SDK_INT <= 19) {
            am.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 100, 155000, pi);
        } else {
            am.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 100, 155000, pi);
        }
    }

    /**
     * Cancels the alarm with an equal PendingIntent and drops the AlarmManager reference;
     * startRequestData looks the service up again when needed.
     */
    public void cancelAlertManager() {
        Log.i(TAG, "VoipContactsFragment cancelAlertManager");
        Intent intent = new Intent();
        intent.setAction("voip.contact.request.online");
        PendingIntent pi = PendingIntent.getBroadcast(mContext, 0, intent, 0);
        if (am != null) {
            am.cancel(pi);
            am = null;
        }
    }
    //-----------------------------通话记录------------------------
    public void setCallLogAdapter() {
        // Reads the user's call log from the local store, sorts it into all, outgoing, incoming
        // and missed lists, and rebuilds the four list adapters, switching to each list's empty
        // view when that list has no entries.
        Logger.i(TAG, "setCallLogAdapter");
        String ownerId = SPUtils.getCompanyId(mContext) + SPUtils.getUserId(mContext);
        Logger.i(TAG, "setCallLogAdapter ownerId=" + ownerId);
        // The lookup uses the bare user id; ownerId above, with the company prefix, is only
        // logged.
        List<CallHistoryEntry> callHistoryList = SqliteDBOpt.getInstance(mContext).getAllCallLog(SPUtils.getUserId(mContext));

        if (callHistoryList != null && callHistoryList.size() > 0) {
            List<CallHistoryEntry> allCalls = new ArrayList<>();
            List<CallHistoryEntry> outCalls = new ArrayList<>();
            List<CallHistoryEntry> inCalls = new ArrayList<>();
            List<CallHistoryEntry> missedCalls = new ArrayList<>();
            // Every entry goes into the all list. An entry with status "miss" goes only into
            // missed; otherwise direction "out" goes to outgoing and "in" to incoming. Example: an
            // incoming missed call shows in all and missed, not in incoming.
            for (CallHistoryEntry callLog : callHistoryList) {
                Logger.i(TAG, "setCallLogAdapter " + callLog.getCallFrom() + " " + callLog.getCallTo() + " " + callLog.getCallType());
                Logger.i(TAG, "setCallLogAdapter " + callLog.getCallStatus() + " " + callLog.getCallDirection() + " " + callLog.getCallDuration());

                // 全部通话记录
                allCalls.add(callLog);
                // 未接来电
                if ("miss".equals(callLog.getCallStatus())) {
                    missedCalls.add(callLog);
                    continue;
                }
                // 去电
                if ("out".equals(callLog.getCallDirection())) {
                    outCalls.add(callLog);
                    continue;
                }
                //来电
                if ("in".equals(callLog.getCallDirection())) {
                    inCalls.add(callLog);
                }
            }
            if (allCalls.size() > 0) {
                Logger.i(TAG, "PhoneService setAdapter allCalls.size()：" + allCalls.size());
                callAllListView.setVisibility(View.VISIBLE);
                callAllEmptyView.setVisibility(View.GONE);
                // New adapters are created on every reload, so each list shows the latest database
                // contents.
                callLogAdapter = new CallLogAdapter(mContext, allCalls);
                callAllListView.setAdapter(callLogAdapter);
                if (outCalls.size() > 0) {
                    callOutListView.setVisibility(View.VISIBLE);
                    callOutEmptyView.setVisibility(View.GONE);
                    callOutLogAdapter = new CallLogAdapter(mContext, outCalls);
                    callOutListView.setAdapter(callOutLogAdapter);
                } else {
                    callOutListView.setVisibility(View.GONE);
                    callOutEmptyView.setVisibility(View.VISIBLE);
                }
                if (inCalls.size() > 0) {
                    callInListView.setVisibility(View.VISIBLE);
                    callInEmptyView.setVisibility(View.GONE);
                    callInLogAdapter = new CallLogAdapter(mContext, inCalls);
                    callInListView.setAdapter(callInLogAdapter);
                } else {
                    callInListView.setVisibility(View.GONE);
                    callInEmptyView.setVisibility(View.VISIBLE);
                }
                if (missedCalls.size() > 0) {
                    callMissedListView.setVisibility(View.VISIBLE);
                    callMissedEmptyView.setVisibility(View.GONE);
                    callMissedLogAdapter = new CallLogAdapter(mContext, missedCalls);
                    callMissedListView.setAdapter(callMissedLogAdapter);
                } else {
                    callMissedListView.setVisibility(View.GONE);
                    callMissedEmptyView.setVisibility(View.VISIBLE);
                }
            } else {
                callAllListView.setVisibility(View.GONE);
                callAllEmptyView.setVisibility(View.VISIBLE);
                callOutListView.setVisibility(View.GONE);
                callOutEmptyView.setVisibility(View.VISIBLE);
                callInListView.setVisibility(View.GONE);
                callInEmptyView.setVisibility(View.VISIBLE);
                callMissedListView.setVisibility(View.GONE);
                callMissedEmptyView.setVisibility(View.VISIBLE);
            }
        } else {
            Logger.i(TAG, "setAdapter callHistoryList.size()：" + (callHistoryList == null ? 0 : callHistoryList.size()));
            callAllListView.setVisibility(View.GONE);
            callAllEmptyView.setVisibility(View.VISIBLE);
            callOutListView.setVisibility(View.GONE);
            callOutEmptyView.setVisibility(View.VISIBLE);
            callInListView.setVisibility(View.GONE);
            callInEmptyView.setVisibility(View.VISIBLE);
            callMissedListView.setVisibility(View.GONE);
            callMissedEmptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows one list of call records. The name comes from the other party, the icon from the call
     * type, and the state text from direction, status and duration; tapping a row opens the dial
     * pad already filled with the number.
     */
    public class CallLogAdapter extends BaseAdapter {
        private List<CallHistoryEntry> listData;
        private Context context;

        public CallLogAdapter(Context context, List<CallHistoryEntry> listData) {
            this.listData = listData;
            this.context = context;
        }

        @Override
        public int getCount() {
            // A null list counts as zero rows.
            if (null != listData && listData.size() > 0) {
                return listData.size();
            } else {
                return 0;
            }
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Rows are reused through a ViewHolder stored as the view tag, so findViewById runs
            // only when a row is first inflated.
            if (null == convertView) {
                convertView = LayoutInflater.from(context).inflate(R.layout.voip_call_log_list_item, null);
                viewHolder = new ViewHolder();
                viewHolder.callName = (TextView) convertView.findViewById(R.id.call_name);
                viewHolder.callTime = (TextView) convertView.findViewById(R.id.call_time);
                viewHolder.callState = (TextView) convertView.findViewById(R.id.call_state);
                viewHolder.callIcon = (ImageView) convertView.findViewById(R.id.call_icon);
                viewHolder.linearLayout = (LinearLayout) convertView.findViewById(R.id.call_item);
                convertView.setTag(viewHolder);

            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            String name;
            // Incoming calls show the caller and all other directions show the callee; this name
            // is also the source of the redial number.
            if ("in".equals(listData.get(position).getCallDirection())) {
                name = listData.get(position).getCallFrom();
            } else {
                name = listData.get(position).getCallTo();
            }
            Log.v(TAG, "name=" + name);
            viewHolder.callName.setText(name);
            if (listData.get(position).getCallType().equals("video")) {//视频图标
                viewHolder.callIcon.setImageResource(R.drawable.call_log_video);
            } else {//音频或者选择
                viewHolder.callIcon.setImageResource(R.drawable.call_log_audio);
            }
            // The stored timestamp is a string and is parsed into a long before formatting.
            viewHolder.callTime.setText(DateTimeUtil.timeToDataFormatForCall(Long.valueOf(listData.get(position).getCallTimestamp())));
            String state = "";
            String duration = "";
            // Incoming calls are either "missed" or "incoming". Outgoing calls with status
            // "timeout" or "Hangup" are "not connected", and other outgoing calls are "outgoing".
            if ("in".equals(listData.get(position).getCallDirection())) {
                if ("miss".equals(listData.get(position).getCallStatus()))
                    state = "未接来电";
                else state = "呼入";
            } else {
                if ("timeout".equals(listData.get(position).getCallStatus()) || "Hangup".equals(listData.get(position).getCallStatus()))
                    state = "未接通";
                else state = "呼出";
            }
            // A duration is appended only for status "Success", "End" or "Reject"; any other
            // status leaves it empty.
            if ("Success".equals(listData.get(position).getCallStatus()) ||
                    "End".equals(listData.get(position).getCallStatus()) ||
                    "Reject".equals(listData.get(position).getCallStatus())) {
                duration = listData.get(position).getCallDuration();
            } else {
                duration = "";
            }
            if (state.equals("呼入")) {
                state = state + duration;
            } else if (state.equals("呼出")) {
                state = state + duration;
                // Example: an outgoing call with status "End" and duration "0秒钟" forms "呼出0秒钟",
                // which is then shown as not connected.
                if ("呼出0秒钟".equals(state)) {
                    state = "未接通";
                }
            }
            // Missed incoming calls are drawn in red and all others in black; the colour is set
            // both ways because rows are reused.
            if (state.equals("未接来电")) {
                viewHolder.callName.setTextColor(mContext.getResources().getColor(R.color.red));
            } else {
                viewHolder.callName.setTextColor(mContext.getResources().getColor(R.color.black));
            }
            viewHolder.callState.setText(state);
            final String s = name;
            viewHolder.linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String callNumber = s;

                    // Takes the text between the first '(' and the last character. Example:
                    // "Ops(1001)" has '(' at index 3, so substring(4, 8) gives "1001". Names
                    // without both parentheses are used whole.
                    if (s.contains("(") && s.contains(")")) {
                        int i = 0;
                        i = s.indexOf("(");
                        callNumber = s.substring(i + 1, s.length() - 1);
                    }
                    // Shows the pad first, then sets the entry; the address text listener then
                    // runs the call search for that number.
                    showKeyBoard();
                    mAddress.setText(callNumber);
                }
            });

            return convertView;
        }

        class ViewHolder {
            ImageView callIcon;
            TextView callName;
            TextView callTime;
            LinearLayout linearLayout;
            TextView callState;
        }

    }
    //-----------------------------

    /**连接状态监听*/
    BroadcastReceiver statusLineReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.bradalor.dispatchleader.ACTION_USER_LINE_STATUS")) {
                String userId = intent.getStringExtra("memberID");
                String status = intent.getStringExtra("status");

                //update status to database
                ContentValues cv = new ContentValues();
                cv.put("userId", userId);
                cv.put("status", status);
                // The counter changes only outside the horizontal layout. A status of "0"
                // subtracts one, with a reset to 0 and a toast if it drops below zero; "1" adds
                // one; other statuses leave it unchanged. Example: 3/10 followed by "0" becomes
                // 2/10.
                if (!HelpUtils.isHorzLayout()){
                if (status != null) {
                    if (status.equals(USER_ATATUS_OFF2)) {
                        onlineCount = onlineCount - 1;
                        if (onlineCount < 0) {
                            onlineCount = 0;
                            Toast.makeText(mContext, "网络不稳定，人数统计不准，请刷新获取", Toast.LENGTH_SHORT).show();
                        }
                    } else if (status.equals("1")) {
                        onlineCount = onlineCount + 1;
                    }
                }
                groupNumberTv.setText("" + onlineCount + "/" + allCount);}
                Log.i(TAG, "VoipContactsListNewFragment statusLineReceiver: userId" + userId + " status:" + status);
                int updatedRows = SqliteDBOpt.getInstance(mContext).updateUserOnOffline(cv);

                // A row is redrawn only when the database had the member and busiGroupBean
                // contains them; the index from checkUserById is the adapter position.
                if (updatedRows > 0) {
                    int isCurrent = checkUserById(userId, status);
                    Log.i(TAG, "VoipContactsListNewFragment statusLineReceiver isCurrent:" + isCurrent);
                    if (isCurrent > -1) {
                        final int finalIsCurrent = isCurrent;
                        final String finalStatus = status;
                        // The adapter update is posted through UIThreadDispatcher so that it runs
                        // on the main thread.
                        UIThreadDispatcher.dispatch(new Runnable() {
                            @Override
                            public void run() {
                                if (voipContactsAdapter != null) {
                                    voipContactsAdapter.setBusiGroupBean(busiGroupBean);
                                    voipContactsAdapter.updataView(finalIsCurrent, contactsList, finalStatus);
                                    Log.i(TAG, "VoipContactsListNewFragment statusLineReceiver voipContactsAdapter notify");
                                }
                            }
                        });
                    }
                } else if ("1".equals(status)) {
                    Toast.makeText(mContext, "有人员上线，请刷新部门成员", Toast.LENGTH_SHORT).show();
                }
            } else if ("voip.contact.request.online".equals(intent.getAction())) {
                Log.i(TAG, "VoipContactsListNewFragment statusLineReceiver  request data");
                // The periodic reload always refreshes the tree; the count summary is skipped in
                // the horizontal layout, just as the status handler skips the counter there.
                getAllUsers();
                if (!HelpUtils.isHorzLayout()){
                getCntSummary();}
            }
        }
    };

    //更新联系人
    BroadcastReceiver mrefreshContactListReceiver = new BroadcastReceiver()
    {
        // Any broadcast of the contact-list refresh action reloads the tree through
        // getRefreshUsers; exceptions are caught and printed so the receiver itself doesn't throw.
        @Override
        public void onReceive(Context context, Intent intent) {
            // A null intent is ignored.
            if (null == intent)
                return;
            try
            {
                Log.i(TAG, "[mrefreshContactListReceiver]action=" + intent.getAction());
                getRefreshUsers();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    };
}
