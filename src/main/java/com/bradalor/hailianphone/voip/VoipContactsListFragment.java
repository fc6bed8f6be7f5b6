/*
 * Shows the signed-in user's department members as a list, with an "online/total" counter in the
 * title, a keyword search, and shortcuts to the keypad, the map and the call log. getAllUsers or
 * getRefreshUsers fetch the group from the server and drop the user's own entry. They then bind a
 * fresh VoipContactsAdapter and start InitContactDataTask, which rewrites the local company and
 * user tables and fills an online map. One broadcast receiver handles per-member line-status
 * events (counter, database row, single list row) and also the periodic alarm tick that
 * re-requests the data. The alarm runs from onResume or being shown until onPause or being hidden;
 * the receiver lives from onCreateView to onDestroy, and the static instance is published over the
 * same span.
 */
package com.bradalor.hailianphone.voip;

import android.app.AlarmManager;
import android.app.Fragment;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.bradalor.hailianphone.PhoneManager;
import com.bradalor.hailianphone.R;
import com.bradalor.hailianphone.UIThreadDispatcher;
import com.bradalor.hailianphone.activities.PhoneActivity;
import com.bradalor.hailianphone.business.KeyboardActivity;
import com.bradalor.hailianphone.business.MapOperationActivity;
import com.bradalor.hailianphone.business.calllog.CallLogFragmentActivity;
import com.bradalor.hailianphone.net.BusiCGroupBean;
import com.bradalor.hailianphone.net.BusiGroupBean;
import com.bradalor.hailianphone.net.BusiMemberBean;
import com.bradalor.hailianphone.net.NetManager;
import com.bradalor.hailianphone.net.RequestCntSummaryResult;
import com.bradalor.hailianphone.net.RequestGetAllUsersResult;
import com.bradalor.hailianphone.net.RequestSearchUsersResult;
import com.bradalor.hailianphone.net.SummaryBean;
import com.bradalor.hailianphone.sqlitedb.SqliteDBHelper;
import com.bradalor.hailianphone.sqlitedb.SqliteDBOpt;
import com.bradalor.hailianphone.ui.HmctSearchView;
import com.bradalor.hailianphone.util.HelpUtils;
import com.bradalor.hailianphone.util.Logger;
import com.bradalor.hailianphone.util.SPUtils;
import com.bradalor.hailianphone.util.Utils;

import hiretrofit2.Response;

import hisense.phone.net.ReqCallBack;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Handles clicks for the three header icons (refresh, locate, search) through onClick; the keypad
 * and call-log icons use their own anonymous listeners.
 */
public class VoipContactsListFragment extends Fragment implements View.OnClickListener {

    private final String TAG = "VoipContactsListFragment";

    /**
     * Set at the end of onCreateView and cleared in onDestroy, so it stays null when onCreateView
     * returns early or after the view is destroyed.
     */
    private static VoipContactsListFragment instance = null;
    /**
     * Rebuilt on every successful full fetch; put back on the list when the search text is
     * cleared, and used by the status receiver to redraw one row.
     */
    private VoipContactsAdapter voipContactsAdapter;
    private VoipSearchContactsAdapter voipSearchContactsAdapter;
    private Context mContext;
    /**
     * Latest group from the server with the current user's entry already removed; checkUserById
     * changes member statuses inside it in place, and the adapters read it.
     */
    private BusiGroupBean busiGroupBean;
    private SqliteDBHelper sqliteHelper;
    /**
     * Assigned on the AsyncTask worker thread each time InitContactDataTask runs.
     */
    SQLiteDatabase sqldb;
    private HashSet<String> offlineSet = new HashSet<String>();
    /**
     * Static, so the counters outlive a recreated fragment; getCntSummary sets them and status
     * broadcasts move onlineCount by one per event.
     */
    private static int onlineCount = 0;
    private static int allCount;

    /**
     * Both values mean offline: InitContactDataTask stores "9" as "0", so the local table and the
     * receiver only deal with "0" for offline.
     */
    private final String USER_ATATUS_OFF2 = "0";     //用户状态-离线1
    private final String USER_ATATUS_OFF = "9";     //用户状态-离线2


    /**
     * Shown in numTextView while no search is active, and restored when the search field is
     * emptied.
     */
    private String groupName;
    private LinearLayout noSearchLinearLayout;
    private LinearLayout contactLiLayout;
    private TextView numTextView;

    private TextView contactTitle;
    private ListView contactsList;
    private ImageView refreshIv;
    private ImageView locateIv;
    private ImageView searchIv;
    private String groupId;

    private HmctSearchView hmctSearchView;
    /**
     * Lets onDestroy skip unregistering when onCreateView returned before registering the
     * receiver.
     */
    private boolean statusReceiverRegistered = false;


    /**
     * Returns null unless a view has been created and not yet destroyed, so callers must check
     * before use.
     */
    public static VoipContactsListFragment instance() {
        return instance;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        mContext = getActivity();

        if (PhoneManager.getInstance() == null) {
            Logger.i(TAG, "VoipContactsListFragment onCreateView is null");
            return null;
        }

        Logger.i(TAG, "VoipContactsListFragment onCreateView");

        View view = inflater.inflate(R.layout.fragment_contact, container, false);
        getArguments();


        // Only builds the helper; the database is opened later in
        // InitContactDataTask.doInBackground.
        sqliteHelper = new SqliteDBHelper(mContext, "dispath.db", 1);

        boolean isDebug = Utils.isApkInDebug(mContext);
        Logger.i(TAG,"VoipContactsListFragment isDebug:" + isDebug);

        contactTitle = (TextView) view.findViewById(R.id.contact_title_contact);
        contactsList = (ListView) view.findViewById(R.id.contact_listview);
        refreshIv = (ImageView) view.findViewById(R.id.contact_icon_left);
        refreshIv.setOnClickListener(this);
        locateIv = (ImageView) view.findViewById(R.id.contact_icon_right);
        locateIv.setOnClickListener(this);
        searchIv = (ImageView) view.findViewById(R.id.search_iv);
        searchIv.setOnClickListener(this);
        hmctSearchView = (HmctSearchView) view.findViewById(R.id.contact_searchview);

        hmctSearchView = (HmctSearchView) view.findViewById(R.id.contact_searchview);
        // Keeps the field expanded, and clearFocus afterwards means it does not hold input focus
        // when the list first appears.
        hmctSearchView.setIconifiedByDefault(false);
        hmctSearchView.setQueryHint(getResources().getString(R.string.contact_search_hint));
        hmctSearchView.onActionViewExpanded();
        hmctSearchView.clearFocus();

        // Submitting returns false and runs no search; a search is only sent from the search icon
        // in onClick.
        hmctSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // An emptied field leaves search mode: the group list comes back with its adapter
                // and the group name. Non-empty text changes nothing until the icon is pressed.
                if (TextUtils.isEmpty(newText)){
                    contactLiLayout.setVisibility(View.VISIBLE);
                    noSearchLinearLayout.setVisibility(View.GONE);
                    contactsList.setAdapter(voipContactsAdapter);
                    numTextView.setText(groupName);
                }
                return false;
            }
        });


        // These views are used by the query listener and the network callbacks, which only run
        // after onCreateView has returned.
        noSearchLinearLayout = (LinearLayout) view.findViewById(R.id.contact_search_null);
        contactLiLayout = (LinearLayout) view.findViewById(R.id.contact_li);
        numTextView = (TextView) view.findViewById(R.id.contact_list_num);


        ImageView keyboardIv = (ImageView) view.findViewById(R.id.contact_keybord);
        keyboardIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.i(TAG,"VoipContactsListFragment keyboardIv:");
                Intent intent = new Intent(mContext, KeyboardActivity.class);
                mContext.startActivity(intent);
            }
        });

        // The member list is requested on every view creation; the summary counter is requested
        // below only when the title bar is visible.
        getAllUsers();

        // The horizontal layout hides both the title bar and the search bar, so no counter is
        // fetched; the receiver also skips counter updates in this layout.
        if (HelpUtils.isHorzLayout()) {
            RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.title_top);
            relativeLayout.setVisibility(View.GONE);
            LinearLayout searchlayout = (LinearLayout) view.findViewById(R.id.search_layout);
            searchlayout.setVisibility(View.GONE);
        } else {
            getCntSummary();
        }

        // The call-log shortcut is wired only on mobile layouts.
        if (HelpUtils.isMobile()) {
            ImageView callIv = (ImageView) view.findViewById(R.id.call_icon_miss);
            callIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(mContext, CallLogFragmentActivity.class);
                    startActivity(intent);
                }
            });
        }

        // One receiver serves two actions: single-member line-status events, and the action that
        // startRequestData's repeating alarm broadcasts.
        IntentFilter statusIntentFilter = new IntentFilter("com.bradalor.dispatchleader.ACTION_USER_LINE_STATUS");
        statusIntentFilter.addAction("voip.contact.request.online");
        mContext.registerReceiver(statusLineReceiver, statusIntentFilter);
        statusReceiverRegistered = true;

        instance = this;
        // startRequestData fetches the service again if cancelAlertManager has set this to null.
        am = (AlarmManager)mContext.getSystemService(Context.ALARM_SERVICE);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        Logger.i(TAG, "VoipContactsListFragment onResume");
        startRequestData();
    }

    @Override
    public void onPause() {
        Logger.i(TAG, "VoipContactsListFragment onPause()");
        super.onPause();
        cancelAlertManager();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            cancelAlertManager();
        } else {
            startRequestData();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (statusLineReceiver!=null && statusReceiverRegistered){
            mContext.unregisterReceiver(statusLineReceiver);
            statusReceiverRegistered = false;
        }
        Logger.i(TAG, "VoipContactsListFragment onDestroy()");
        instance = null;
    }

    /**
     * Refresh asks for both the summary and the full list through the refresh endpoint. Locate
     * opens the map with "single" set to false. Search sends the typed text only when it is not
     * empty, and passes no company id.
     */
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.contact_icon_left) {
            getCntSummary();
            getRefreshUsers();
        }
        if (id == R.id.contact_icon_right) {
            Intent intent = new Intent();
            intent.setClass(mContext, MapOperationActivity.class);
            Bundle bundle = new Bundle();
            bundle.putBoolean("single", false);
            intent.putExtras(bundle);
            startActivity(intent);
        }
        if (id == R.id.search_iv) {
            String contentString = hmctSearchView.getSearchTextView().getText().toString();
            if (!Utils.isEmpty(contentString)) {
                searchUsers(contentString,null);
            }
        }
    }

    /**
     * Finds the member by a linear scan of busiGroupBean's children, writes the new status into
     * that member and returns its index. Returns -1 when there is no group, the list is empty or
     * the id is absent. With ids [a, b, c] and userId "b", b gets the status and 1 is returned.
     * The current user was removed from the list, so their own events return -1.
     */
    private int checkUserById(String userId,String status) {
        if (busiGroupBean != null && busiGroupBean.getChildren() != null) {

            if (busiGroupBean.getChildren().isEmpty()) {
                return -1;
            }

            for (int i = 0; i < busiGroupBean.getChildren().size(); i++) {
                String id = busiGroupBean.getChildren().get(i).getId();
                if (id.equals(userId)) {
                    busiGroupBean.getChildren().get(i).setUserStatusValue(status);
                    return i;
                }
            }
        }
        return -1;
    }



     /**
      * Runs on the main thread for registered receivers, so it can touch contactTitle and show
      * toasts directly.
      */
     BroadcastReceiver statusLineReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.bradalor.dispatchleader.ACTION_USER_LINE_STATUS")) {
                String userId = intent.getStringExtra("memberID");
                String status = intent.getStringExtra("status");
                // Keys used by SqliteDBOpt.updateUserOnOffline to find the row and set its status.
                final ContentValues updatedValues = new ContentValues();
                updatedValues.put("userId", userId);
                updatedValues.put("status", status);

                if (HelpUtils.isHorzLayout()==false) {
                    if (status != null) {
                        // "0" lowers the count by one and "1" raises it; null or any other status
                        // leaves it unchanged. For example, a count of 1 that gets two "0" events
                        // goes to 0, then to -1, which is reset to 0 with a toast.
                        if (status.equals(USER_ATATUS_OFF2)) {
                            onlineCount=onlineCount-1;
                            // 网络不稳定，多次发出离线，人数可能出现负值
                            if (onlineCount < 0) {
                                onlineCount=0;
                                Toast.makeText(mContext, "网络不稳定，人数统计不准，请刷新获取", Toast.LENGTH_SHORT).show();
                            }
                        } else if (status.equals("1")) {
                            onlineCount=onlineCount+1;
                        }
                    }

                    // Shows online over total; for example 5 online of 20 reads "(5/20)".
                    contactTitle.setText("联系人" + "(" + onlineCount + "/" + allCount + ")");
                }


                Logger.i(TAG, "VoipContactsListFragment statusLineReceiver: userId" + userId + " status:" + status);
                // The number of rows changed; more than zero means the member already exists in
                // the local user table.
                int result = SqliteDBOpt.getInstance(mContext).updateUserOnOffline(updatedValues);
                if (result > 0) {
                    // Also updates the in-memory group, so the adapter sees the new status when it
                    // is given the bean again below.
                    final int isCurrent = checkUserById(userId,status);
                    Logger.i(TAG, "VoipContactsListFragment statusLineReceiver isCurrent:" + isCurrent);
                    if (isCurrent > -1) {
                        // Redraws only the affected row through updataView instead of the whole
                        // list.
                        UIThreadDispatcher.dispatch(new Runnable() {
                            @Override
                            public void run() {
                                if (voipContactsAdapter != null) {
                                    voipContactsAdapter.setBusiGroupBean(busiGroupBean);
                                    voipContactsAdapter.updataView(isCurrent, contactsList,status);
                                    Logger.i(TAG, "VoipContactsListFragment statusLineReceiver voipContactsAdapter notify");
                                }
                            }
                        });
                    }
                } else {
                    // No local row matched, so the member is not in the stored list yet; a "1"
                    // status asks the user to refresh.
                    if ("1".equals(status)) {
                        Toast.makeText(mContext, "有人员上线，请刷新部门成员", Toast.LENGTH_SHORT).show();
                    }
                }

            } else if ("voip.contact.request.online".equals(intent.getAction())) {
                Logger.i(TAG, "VoipContactsListFragment statusLineReceiver  request data");
                getAllUsers();
                if (HelpUtils.isHorzLayout()==false) {
                    getCntSummary();
                }
            }
        }
    };


    /**
     * Posts the user id, token and company id as groupId. On HTTP 200 with result "000", both
     * counts are parsed and lowered by one to leave out the current user, then held at zero or
     * above. For example, onlineCnt "6" and totalCnt "21" give "(5/20)". Other results show
     * msg(result), and non-200 replies show message(code).
     */
    private void getCntSummary() {


        Map<String, String> map = new HashMap();
        map.put("userId", SPUtils.getUserId(mContext));
        map.put("token", SPUtils.getToken(mContext));
        map.put("groupId", SPUtils.getCompanyId(mContext));


        NetManager.getInstance(mContext).getUserCntSummary(map, new ReqCallBack<RequestCntSummaryResult>() {
            @Override
            public void onReqSuccess(Response<RequestCntSummaryResult> result) {
                if (result.code() == 200 && result.body() != null) {
                    if ("000".equals(result.body().getResult())) {
                        Logger.i(TAG, "VoipContactsListFragment getSummary :" + result.body().getSummary());
                        if (result.body().getSummary() != null) {
                            SummaryBean summaryBean = result.body().getSummary();
                            // Integer.parseInt needs both counts to be decimal integer strings;
                            // anything else makes it throw.
                            onlineCount=Integer.parseInt(summaryBean.getOnlineCnt());
                            allCount=Integer.parseInt(summaryBean.getTotalCnt());
                            onlineCount=onlineCount-1;
                            allCount=allCount-1;
                            if(onlineCount<=0)
                                onlineCount=0;
                            if(allCount<=0)
                                allCount=0;

                            contactTitle.setText("联系人" + "(" + onlineCount + "/" + allCount + ")");
                        }

                    } else {
                        Toast.makeText(mContext, (result.body().getMsg() + "(" + result.body().getResult() + ")"), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(mContext, (result.message() + "(" + result.code() + ")"), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onReqFailed(String error) {
                Toast.makeText(mContext, error, Toast.LENGTH_LONG).show();
            }
        });
    }



    /**
     * On HTTP 200 with result "000" and a group present, replaces busiGroupBean, removes the
     * user's own entry, binds a new adapter and rewrites the local tables in the background. A
     * non-"000" result shows nothing here, while getRefreshUsers shows it in a toast.
     */
    private void getAllUsers() {


        Map<String, String> map = new HashMap();
        map.put("userId", SPUtils.getUserId(mContext));
        map.put("token", SPUtils.getToken(mContext));
        map.put("groupId", SPUtils.getCompanyId(mContext));


        NetManager.getInstance(mContext).getAllUsers(map, new ReqCallBack<RequestGetAllUsersResult>() {
            @Override
            public void onReqSuccess(Response<RequestGetAllUsersResult> result) {
                if (result.code() == 200 && result.body() != null) {
                    Logger.d(TAG, "getAllUsers result:" + result.body().getResult());
                    if ("000".equals(result.body().getResult())) {
                        if (result.body().getGroup() != null) {
                            busiGroupBean = result.body().getGroup();
                            groupName = busiGroupBean.getName();
                            numTextView.setText(groupName);

                            // Children are checked for null on each pass; the loop stops right
                            // after the first removal, so the shift in indices does not matter.
                            for (int i = 0; busiGroupBean.getChildren() != null && i < busiGroupBean.getChildren().size(); i++) {
                                BusiMemberBean busiMemberBean = busiGroupBean.getChildren().get(i);
                                if (busiMemberBean.getId().equals(SPUtils.getUserId(mContext))) {
                                    busiGroupBean.getChildren().remove(i);
                                    break;
                                }
                            }

                            voipContactsAdapter = new VoipContactsAdapter(mContext, busiGroupBean, true);
                            contactsList.setAdapter(voipContactsAdapter);

                            // The task gets the list after the user's own entry was removed, so
                            // the local user table never holds the current user.
                            new InitContactDataTask(busiGroupBean).execute();
                        }
                    }
                } else {
                    Toast.makeText(mContext, (result.code()+result.message()), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onReqFailed(String error) {
                Toast.makeText(mContext, error, Toast.LENGTH_LONG).show();
            }
        });
    }


    /**
     * Same flow as getAllUsers but through the refresh endpoint, and it also reports non-"000"
     * results in a toast.
     */
    private void getRefreshUsers() {

        Map<String, String> map = new HashMap();
        map.put("userId", SPUtils.getUserId(mContext));
        map.put("token", SPUtils.getToken(mContext));
        map.put("groupId", SPUtils.getCompanyId(mContext));


        NetManager.getInstance(mContext).refreshAllUsers(map, new ReqCallBack<RequestGetAllUsersResult>() {
            @Override
            public void onReqSuccess(Response<RequestGetAllUsersResult> result) {
                if (result.code() == 200 && result.body() != null) {
                    if ("000".equals(result.body().getResult())) {
                        if (result.body().getGroup() != null) {
                            busiGroupBean = result.body().getGroup();
                            groupName = busiGroupBean.getName();
                            numTextView.setText(groupName);

                            for (int i = 0; busiGroupBean.getChildren() != null && i < busiGroupBean.getChildren().size(); i++) {
                                BusiMemberBean busiMemberBean = busiGroupBean.getChildren().get(i);
                                if (busiMemberBean.getId().equals(SPUtils.getUserId(mContext))) {
                                    busiGroupBean.getChildren().remove(i);
                                    break;
                                }
                            }
                            voipContactsAdapter = new VoipContactsAdapter(mContext, busiGroupBean, true);
                            contactsList.setAdapter(voipContactsAdapter);

                            new InitContactDataTask(busiGroupBean).execute();
                        }
                    } else {
                        Toast.makeText(mContext, (result.body().getMsg() + "(" + result.body().getResult() + ")"), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(mContext, (result.message() + "(" + result.code() + ")"), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onReqFailed(String error) {
                Toast.makeText(mContext, error, Toast.LENGTH_LONG).show();
            }
        });
    }


    /**
     * Sends the keywords, and companyId only when it is not null. An empty result list hides the
     * list container and shows the no-result view. A non-empty one shows the result count and
     * binds a VoipSearchContactsAdapter built from the list and the keywords. A null list leaves
     * the screen as it was.
     */
    private void searchUsers(String keyWords,String companyId) {

        Map<String, String> map = new HashMap();
        map.put("userId", SPUtils.getUserId(mContext));
        map.put("token", SPUtils.getToken(mContext));
        map.put("keywords", keyWords);
        map.put("groupId", SPUtils.getCompanyId(mContext));
        if(companyId!=null){
            map.put("companyId",  companyId);
        }


        NetManager.getInstance(mContext).searchUsers(map, new ReqCallBack<RequestSearchUsersResult>() {
            @Override
            public void onReqSuccess(Response<RequestSearchUsersResult> result) {
                if (result.code() == 200 && result.body() != null) {
                    if ("000".equals(result.body().getResult())) {
                        if (result.body().getUserList() != null) {
                           if(result.body().getUserList().isEmpty()){
                               contactLiLayout.setVisibility(View.GONE);
                               noSearchLinearLayout.setVisibility(View.VISIBLE);


                           }else{
                               contactLiLayout.setVisibility(View.VISIBLE);
                               noSearchLinearLayout.setVisibility(View.GONE);
                               numTextView.setText("共查询到"+result.body().getUserList().size()+"个结果");

                               voipSearchContactsAdapter = new VoipSearchContactsAdapter(mContext, result.body().getUserList(),keyWords);
                               contactsList.setAdapter(voipSearchContactsAdapter);
                           }
                        }

                    } else {
                        Toast.makeText(mContext, (result.body().getMsg() + "(" + result.body().getResult() + ")"), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(mContext, (result.message() + "(" + result.code() + ")"), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onReqFailed(String error) {
                Toast.makeText(mContext, error, Toast.LENGTH_LONG).show();
            }
        });
    }


    /**
     * Replaces the local company and user tables with one group snapshot and records each member's
     * call number and status in an online map. It keeps its own reference to the bean it was
     * given.
     */
    public class InitContactDataTask extends AsyncTask<String, Void, String> {

        private BusiGroupBean busiGroupBean;

        public InitContactDataTask(BusiGroupBean busiGroupBean) {
            this.busiGroupBean = busiGroupBean;
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }


        @Override
        protected String doInBackground(String... params) {

            // Starts as a local empty map that is discarded. When PhoneActivity exists, its shared
            // map is used instead, so the entries written below become visible there.
            ConcurrentMap<String, String> map = new ConcurrentHashMap<String, String>();
            if (PhoneActivity.isInstanciated()) {
                map = PhoneActivity.instance().getEslOnlineMap();
                Logger.d(TAG, "VoipContactListFragment getOnlineMap size:" + map.size());
            }


            sqldb = sqliteHelper.getWritableDatabase();
            // Deletes and inserts commit together. An exception skips setTransactionSuccessful, so
            // endTransaction rolls everything back and the previous rows stay.
            sqldb.beginTransaction();
            try {
                // A full replace, not a merge: rows for members missing from this snapshot
                // disappear.
                sqldb.execSQL("DELETE FROM company");
                sqldb.execSQL("DELETE FROM user");


                // The root group row is written first; the child-group loop reuses this same
                // ContentValues and overwrites all three keys each time.
                ContentValues companyCv = new ContentValues();
                companyCv.put("id", busiGroupBean.getId());
                companyCv.put("name", busiGroupBean.getName());
                companyCv.put("uper_id", busiGroupBean.getUperId());

                // insert returns -1 on failure instead of throwing, so a failed row is only logged
                // and the transaction still commits.
                long result = sqldb.insert("company", null, companyCv);
                if (-1 == result) {
                    Logger.d(TAG, "CompanyDB insert fail");
                }


                if (busiGroupBean.getcGroup() != null && !busiGroupBean.getcGroup().isEmpty()) {
                    for (int i = 0; i < busiGroupBean.getcGroup().size(); i++) {
                        BusiCGroupBean busiCGroupBean = busiGroupBean.getcGroup().get(i);

                        companyCv.put("id", busiCGroupBean.getId());
                        companyCv.put("name", busiCGroupBean.getName());
                        companyCv.put("uper_id", busiCGroupBean.getUperId());

                        result = sqldb.insert("company", null, companyCv);
                        if (-1 == result) {
                            Logger.d(TAG, "CompanyDB insert fail");
                        }
                    }
                }


                if (busiGroupBean.getChildren() != null && !busiGroupBean.getChildren().isEmpty()) {
                    for (int i = 0; i < busiGroupBean.getChildren().size(); i++) {
                        BusiMemberBean busiMemberBean = busiGroupBean.getChildren().get(i);

                        ContentValues cv = new ContentValues();

                        // Turns the second offline code into the first, so statuses stored here
                        // and in the map use "0" for offline.
                        String cStatus = busiMemberBean.getUserStatusValue();
                        if(USER_ATATUS_OFF.equals(cStatus)){
                            cStatus = USER_ATATUS_OFF2;
                        }

                        // The value joins call number and status with a colon, e.g. call number
                        // 8001 online gives "8001:1".
                        map.put(busiMemberBean.getId(), busiMemberBean.getCallNo() + ":" + cStatus);
                        cv.put("loc_report_time", busiMemberBean.getReportTime());
                        cv.put("loc_address", busiMemberBean.getAddress());
                        cv.put("longitude", busiMemberBean.getLongitude());
                        cv.put("latitude", busiMemberBean.getLatitude());
                        cv.put("_id", busiMemberBean.getId());
                        cv.put("name", busiMemberBean.getName());
                        cv.put("call_no", busiMemberBean.getCallNo());
                        cv.put("role_no", busiMemberBean.getRoleNo());
                        cv.put("status", cStatus);
                        // Every member is filed under the root group's id, not under a child
                        // group.
                        cv.put("company_no", busiGroupBean.getId());
                        cv.put("authno", busiMemberBean.getAuthNo());
                        cv.put("auth_name", busiMemberBean.getAuthName());


                        Logger.d(TAG, "VoipContactListFragment userID:" + busiMemberBean.getId() + " cStatus:" + cStatus+"getAuthNo"+busiMemberBean.getAuthNo()+" "+busiMemberBean.getAuthName());
                        result = sqldb.insert("user", null, cv);
                        if (-1 == result) {
                            Logger.d(TAG, "user insert fail");
                        }
                    }
                }



                sqldb.setTransactionSuccessful();
            } catch (Exception e) {

                Logger.i(TAG, "VoipContactsFragment " + Log.getStackTraceString(e));
            } finally {
                sqldb.endTransaction();
            }
            // The returned string is not used by onPostExecute.
            return "result";
        }


        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

        }
    }


    /**
     * Shared by startRequestData and cancelAlertManager; the cancel sets it to null.
     */
    private AlarmManager am;
    /**
     * Schedules a repeating broadcast carrying the receiver's refresh action: first after 100 ms,
     * then every 155 s of elapsed realtime. ELAPSED_REALTIME alarms do not wake a sleeping device.
     * Request code 0 with the same action makes an equal PendingIntent, so a second call replaces
     * the alarm instead of adding one, and cancelAlertManager can match it.
     */
    public void startRequestData() {
        Logger.i(TAG, "VoipContactsFragment startRequestData");

        Intent intent = new Intent();
        intent.setAction("voip.contact.request.online");
        PendingIntent p = PendingIntent.getBroadcast(mContext, 0, intent, 0);
        if (am == null){
            am = (AlarmManager)mContext.getSystemService(Context.ALARM_SERVICE);
        }
        // 155 * 1000 = 155000 ms between ticks.
        long intervalMillis = 155 * 1000;
        long triggerAtTime = 100;
        if (android.os.Build.VERSION.SDK_INT <= 19) {
            am.setRepeating(AlarmManager.ELAPSED_REALTIME,  SystemClock.elapsedRealtime()+triggerAtTime,intervalMillis, p);
        } else {
            am.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime()+triggerAtTime, intervalMillis, p);
        }
    }

    /**
     * Builds a PendingIntent equal to the scheduled one so AlarmManager.cancel can match it. It
     * then drops am, which startRequestData fetches again; when am is already null nothing is
     * cancelled.
     */
    public void cancelAlertManager() {
        Logger.i(TAG, "VoipContactsFragment cancelAlertManager");
        Intent intent = new Intent();
        intent.setAction("voip.contact.request.online");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, 0, intent, 0);
        if(am!=null) {
            am.cancel(pendingIntent);
            am = null;
        }
    }



}
