/*
 * Lets the user pick colleagues from a server-supplied list and start an audio conference with
 * them. onCreate builds the layout, and initView wires the buttons and search box and then
 * requests the user list; the adapter, item-click listener and bottom add menu are installed only
 * when that reply succeeds. Selection lives in mUserSelectedInfo, a number-to-name map read and
 * written by the adapter, item clicks, select-all and the add action. The add action joins the
 * selected numbers, sends the start-conference request, finishes the screen and broadcasts the
 * conference number. Searching swaps in an adapter over a filtered copy, while the selection map
 * stays the same.
 */
package com.bradalor.hailianphone.business;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.bradalor.hailianphone.R;
import com.bradalor.hailianphone.net.BusiFsUserBean;
import com.bradalor.hailianphone.net.NetManager;
import com.bradalor.hailianphone.net.RequestFsUsersResult;
import com.bradalor.hailianphone.util.Logger;
import com.bradalor.hailianphone.util.SPUtils;
import com.bradalor.hailianphone.util.StatusBarUtils;
import com.bradalor.hailianphone.util.Utils;
import com.bradalor.hmcttheme5.HmctBottomLayout;
import com.bradalor.hmcttheme5.HmctSearchView;
import com.bradalor.hmcttheme5.MenuItem;

import hiretrofit2.Response;

import hisense.phone.net.ReqCallBack;
import hisense.phone.net.RequestManager;
import hisense.phone.net.RequestResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ConferanceCreatActivity extends Activity implements
        View.OnClickListener, AdapterView.OnItemClickListener {

    private String TAG = "ConferanceCreatActivity";
    /**
     * Result code passed to setResult when the user cancels.
     */
    public static final int msgReceiverAddReturn = 0x0C;
    public static final String RECEIVER_ERTURN_VALUE = "userSelectedStr";

    /**
     * Extra key for the boolean put in the cancel result, always false there.
     */
    public static final String RECEIVER_CHANGE_FLAG = "isChanged";

    private HmctBottomLayout msgReceiverAdd;
    private TextView msgReceiverTitle, msgReceiverCancle, msgReceiverSelAll;
    private ListView msgReceiverList;
    private Context mContext;
    private MsgReceiverListAdapter mAdapter;
    private HmctSearchView hmctSearchView;
    private LinearLayout noSearchLinearLayout;
    /**
     * Tracks only the select-all button's state; single item clicks do not change it.
     */
    private boolean mContactHasSelectAll = false;
    /**
     * Starts as an empty list in onCreate and is replaced by the server's list after filtering;
     * search always filters against this full list, not the one currently shown.
     */
    List<BusiFsUserBean> mContactEntries = null;
    /**
     * Keys are user numbers, so selecting the same user twice keeps one entry; HashMap iteration
     * order is unspecified, so the order of the joined member list is arbitrary.
     */
    HashMap<String, String> mUserSelectedInfo = new HashMap<String, String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.d(TAG, "onCreate() ++ ");
        super.onCreate(savedInstanceState);
        Utils.setRequestedOrientation(this);
        mContext = this;
        mContactEntries = new ArrayList<BusiFsUserBean>();
        // Must run before setContentView, because Android rejects window features requested after
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        StatusBarUtils.setWindowStatusBarColor(this, R.color.actionbar_background_color);
        setContentView(R.layout.msg_edit_receiver_list);
        // Runs after setContentView, since initView looks up views from that layout.
        initView();
    }

    /**
     * Preselects users from two parallel arrays, skipping empty numbers; nameStrList must be at
     * least as long as numStrList, or indexing it fails.
     */
    protected void initSelectedData(String[] numStrList, String[] nameStrList) {
        Logger.d(TAG, "initSelectedData() ++  num.length-"
                + numStrList.length + ", name.length - " + nameStrList.length);
        for (int i = 0; i < numStrList.length; i++) {
            if (!"".equals(numStrList[i])) {
                mUserSelectedInfo.put(numStrList[i], nameStrList[i]);
            }
        }
        Logger.d(TAG, "mUserSelectedInfo size is " + mUserSelectedInfo.size());
    }

    protected void initView() {
        Logger.d(TAG, "initView() ++ ");
        msgReceiverTitle = (TextView) findViewById(R.id.msg_edit_receiver_title);
        msgReceiverCancle = (TextView) findViewById(R.id.msg_edit_receiver_cancel);
        msgReceiverCancle.setOnClickListener(this);
        msgReceiverSelAll = (TextView) findViewById(R.id.msg_edit_receiver_addall);
        msgReceiverSelAll.setOnClickListener(this);
        msgReceiverList = (ListView) findViewById(R.id.msg_edit_receiver_listview);
        msgReceiverAdd = (HmctBottomLayout) findViewById(R.id.msg_edit_receiver_toadd);
        // The search listener is set before the asynchronous load, so it can fire while
        // mContactEntries is still the empty list from onCreate.
        doSearch();
        initReceiverData();
    }

    /**
     * Sends the stored user id, token and company id, and builds the list UI inside the success
     * callback.
     */
    protected void initReceiverData() {
        Logger.d(TAG, "initReceiverData() ++ ");
        Map<String, String> queryParamsMap = new HashMap<>();
        queryParamsMap.put("userId", SPUtils.getUserId(mContext));
        queryParamsMap.put("token", SPUtils.getToken(mContext));
        queryParamsMap.put("groupId", SPUtils.getCompanyId(mContext));
        NetManager.getInstance(mContext).getAllUserOnline(queryParamsMap, new ReqCallBack<RequestFsUsersResult>() {

            @Override
            public void onReqSuccess(Response<RequestFsUsersResult> response_b) {
                if (response_b.code() == 200) {
                    // A 200 reply with no body or no user list changes nothing, leaving the list
                    // empty and the add menu unset.
                    if (response_b.body() != null && response_b.body().getUserList() != null) {
                        Logger.d(TAG,"initReceiverData() ++ " + response_b.body().getUserList());
                        mContactEntries = response_b.body().getUserList();
                        // Drop entries of type "2" and the current user, iterating backwards so removal is safe
                        for (int i = mContactEntries.size() - 1; i >= 0; i--) {
                            String type = mContactEntries.get(i).getType();
                            if(type != null && type.equals("2")) {
                                mContactEntries.remove(i);
                            } else {
                                // Removes the signed-in user's own number so they are not offered
                                // as an invitee.
                                if(mContactEntries.get(i).getUserNum().equals(SPUtils.getFsUserID(mContext))) {
                                    mContactEntries.remove(i);
                                }
                            }
                        }

                        Logger.d(TAG,"mContactEntries length is " + mContactEntries.size());
                        // The adapter holds the same list object as mContactEntries, not a copy.
                        mAdapter = new MsgReceiverListAdapter(mContext,mContactEntries);
                        msgReceiverList.setAdapter(mAdapter);
                        msgReceiverList.setOnItemClickListener(ConferanceCreatActivity.this);
                        ArrayList<MenuItem> listMenu = new ArrayList<>();
                        listMenu.add(new MenuItem(getString(R.string.conferance_creat_add), getDrawable(R.drawable.msg_edit_receiver_imgadd), 0));
                        msgReceiverAdd.setMenu(listMenu, 1, new HmctBottomLayout.OnMenuItemClickListener() {
                            @Override
                            public void OnMenuItemClick(MenuItem menuItem) {
                                // With nothing selected, only a toast is shown and the screen
                                // stays open.
                                if (mUserSelectedInfo != null && !mUserSelectedInfo.isEmpty()){
                                    // Joins the map's keys with commas, e.g.
                                    // {"1001":"A","1002":"B"} becomes "1001,1002" in iteration
                                    // order.
                                    StringBuilder sBuilder = new StringBuilder();
                                    final Set<Map.Entry<String, String>> entries = mUserSelectedInfo.entrySet();
                                    for (Map.Entry<String, String> entry : entries) {
                                        if (sBuilder.length() > 0) {
                                            sBuilder.append(",");
                                        }
                                        sBuilder.append(entry.getKey());
                                    }
                                    String conferanceNum = Utils.getConferenceNum(mContext);
                                    Map<String, String> queryParamsMap = new HashMap<>();
                                    queryParamsMap.put("confNum", conferanceNum);
                                    queryParamsMap.put("memberList", sBuilder.toString());
                                    queryParamsMap.put("audioRecord", "0");
                                    Logger.i(TAG,"ConferanceCreateActivity memberList:" + sBuilder.toString());
                                    // The request is asynchronous, so finish runs without waiting
                                    // for its reply.
                                    startAudioConference(mContext, queryParamsMap, conferanceNum);
                                    finish();
                                    // Announces the new conference by broadcast with its number,
                                    // the current user's name as group name, and a creator flag.
                                    Intent intent = new Intent();
                                    intent.setAction("hisense.phone.conferance");
                                    intent.putExtra("groupNum" , conferanceNum);
                                    intent.putExtra("groupName", SPUtils.getUserName(mContext));
                                    intent.putExtra("isCreatUser", true);
                                    sendBroadcast(intent);
                                } else {
                                    Toast.makeText(mContext, "您忘了选择了呢", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                        Logger.i(TAG,"voip_conference_call.setEnabled(true)");
                    }
                } else {
                    // Non-200 replies show the message followed by the code in parentheses.
                    Toast.makeText(mContext,response_b.message() + "(" + response_b.code() + ")",
                    Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onReqFailed(String error) {
                Toast.makeText(mContext,error,
                Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Check state comes from the outer selection map rather than the list, so it stays correct
     * whichever list, full or filtered, the adapter wraps.
     */
    class MsgReceiverListAdapter extends BaseAdapter {
        private List<BusiFsUserBean> mContactEntries;
        private LayoutInflater mInflater;
        private Context mContext;

        public MsgReceiverListAdapter(Context context, List<BusiFsUserBean> fsConAddrEntity) {
            this.mContext = context;
            this.mContactEntries = fsConAddrEntity;
            mInflater = LayoutInflater.from(mContext);
        }

        @Override
        public int getCount() {
            return mContactEntries.size();
        }

        @Override
        public BusiFsUserBean getItem(int position) {
            return mContactEntries.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions double as ids, so ids change when the adapter is rebuilt for a search.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder viewHolder;
            // Inflates a row only when no recycled view is offered, caching its child views in a
            // ViewHolder tag so recycled rows skip findViewById.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.msg_edit_receiver_list_item, parent, false);
                viewHolder.rName = (TextView) convertView.findViewById(R.id.msg_edit_receiver_item_name);
                viewHolder.userNum = (TextView) convertView.findViewById(R.id.msg_edit_receiver_item_num);
                viewHolder.rCheckbox = (CheckedTextView) convertView.findViewById(R.id.msg_edit_receiver_item_checkbox);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            BusiFsUserBean receiver = getItem(position);
            viewHolder.rName.setText(receiver.getUserName());
            // Show the user number without the company id prefix
            viewHolder.userNum.setText("(" + (receiver.getUserNum()).substring(SPUtils.getCompanyId(mContext).length()) + ")");
            boolean checked = mUserSelectedInfo.containsKey(receiver.getUserNum());
            viewHolder.rCheckbox.setChecked(checked);
            return convertView;
        }
    }

    class ViewHolder {
        public TextView rName;
        public TextView userNum;
        public CheckedTextView rCheckbox;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.msg_edit_receiver_addall:
                doAddAllorNot();
                break;
            case R.id.msg_edit_receiver_cancel:
                doAddReceiverCancel();
                break;
            default:
                break;
        }
    }

    /**
     * Posts the start request; a 200 reply is only logged, any other code shows the code directly
     * followed by the message, with no separator.
     */
    private void startAudioConference(Context context, Map<String, String> queryParamsMap, String conferanceNum) {
        RequestManager.getInstance(mContext).startAudioConference(queryParamsMap, new ReqCallBack<RequestResult>() {

            @Override
            public void onReqSuccess(Response<RequestResult> response) {
                if (response.code() == 200) {
                    if(response.body() != null) {
                        Logger.i(TAG,"request");
                    }

                } else {
                    Toast.makeText(mContext,response.code()
                            + response.message(),
                    Toast.LENGTH_SHORT).show();
                }
            }
            @Override
            public void onReqFailed(String errMsg) {
                Toast.makeText(mContext, errMsg, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Toggles between selecting every user in the full list and clearing the map; it does nothing
     * when the list is empty.
     */
    protected void doAddAllorNot() {
        if (mContactEntries != null && !mContactEntries.isEmpty()) {
            if (mContactHasSelectAll) {
                msgReceiverSelAll.setText(getResources().getString(R.string.msg_edit_receiver_all));
                // Clearing also drops selections made one by one, and any made through
                // initSelectedData.
                mUserSelectedInfo.clear();
                msgReceiverTitle.setText(getResources().getString(R.string.msg_edit_receiver_title));
                mContactHasSelectAll = false;
                mAdapter.notifyDataSetChanged();
            } else {
                msgReceiverSelAll.setText(getResources().getString(R.string.msg_edit_receiver_notall));

                // Adds all users from the full list even while a search shows fewer rows.
                for (int i = 0; i < mContactEntries.size(); i++) {
                    BusiFsUserBean receiver = mContactEntries.get(i);
                    mUserSelectedInfo.put(receiver.getUserNum(),receiver.getUserName());
                }
                msgReceiverTitle.setText("已选择" + mUserSelectedInfo.size() + "人");
                mContactHasSelectAll = true;
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Returns the cancel result code with the change flag false and closes the screen.
     */
    protected void doAddReceiverCancel() {
        Intent mIntent = new Intent();
        mIntent.putExtra(RECEIVER_CHANGE_FLAG, false);
        setResult(msgReceiverAddReturn, mIntent);
        finish();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Reads from mAdapter, not mContactEntries, because the position refers to whichever list
        // is shown, possibly the filtered one.
        BusiFsUserBean fsUserBean = mAdapter.getItem(position);
        String num = fsUserBean.getUserNum();
        if (mUserSelectedInfo.containsKey(num)) {
            mUserSelectedInfo.remove(num);
            // The title falls back to the default text when the last selection is removed,
            // otherwise it shows the count.
            if (mUserSelectedInfo.size() == 0) {
                String title = getResources().getString(R.string.msg_edit_receiver_title);
                msgReceiverTitle.setText(title);
            } else {
                String title = "已选择" + mUserSelectedInfo.size() + "人";
                msgReceiverTitle.setText(title);
            }
        } else {
            mUserSelectedInfo.put(num, fsUserBean.getUserName());
            String title = "已选择" + mUserSelectedInfo.size() + "人";
            msgReceiverTitle.setText(title);
        }

        mAdapter.notifyDataSetChanged();
        Logger.d(TAG, "onItemClick() ++ ");
    }

    /**
     * Returns users whose name or number contains str as a literal, case-sensitive substring;
     * Pattern.quote stops regex characters from being interpreted, e.g. "12" matches number
     * "88123".
     */
    public ArrayList<BusiFsUserBean> search(String str, List<BusiFsUserBean> list) {
        ArrayList<BusiFsUserBean> arrayList = new ArrayList<BusiFsUserBean>();
        Pattern pattern = Pattern.compile(Pattern.quote(str));
        for (int i = 0; i < list.size(); i++) {
            Matcher nameMatcher = pattern.matcher(list.get(i).getUserName());
            Matcher numberMatcher = pattern.matcher(list.get(i).getUserNum());
            if (nameMatcher.find() || numberMatcher.find()) {
                arrayList.add(list.get(i));
            }
        }
        return arrayList;
    }

    private void doSearch() {
        noSearchLinearLayout = (LinearLayout) findViewById(R.id.contact_search_null);
        hmctSearchView = ( HmctSearchView ) findViewById(R.id.contact_searchview);

        hmctSearchView.setIconifiedByDefault(false);
        String query = getResources().getString(R.string.contact_search_hint);
        hmctSearchView.setQueryHint(query);
        // Expands the box so it is shown open, then drops focus so it does not start focused.
        hmctSearchView.onActionViewExpanded();
        hmctSearchView.clearFocus();
        hmctSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Empty text restores the full list and shows the list and add bar again.
                if (TextUtils.isEmpty(newText)) {
                    //No search, need to display
                    if (null != mContactEntries) {
                        noSearchLinearLayout.setVisibility(View.GONE);
                        msgReceiverList.setVisibility(View.VISIBLE);
                        msgReceiverAdd.setVisibility(View.VISIBLE);
                        mAdapter = new MsgReceiverListAdapter(mContext, mContactEntries);
                        msgReceiverList.setAdapter(mAdapter);
                    }
                } else {
                    if (!TextUtils.isEmpty(newText)
                            && null != mContactEntries) {
                        //search is noempty.
                        List<BusiFsUserBean> contactListTemp = new ArrayList<BusiFsUserBean>();
                        //search contact
                        ArrayList<BusiFsUserBean> searchContactList = search(newText, mContactEntries);
                        // With no match, the list and add bar are hidden and the empty-result
                        // layout is shown.
                        if (searchContactList != null
                                && searchContactList.size() > 0) {
                            noSearchLinearLayout.setVisibility(View.GONE);
                            msgReceiverList.setVisibility(View.VISIBLE);
                            msgReceiverAdd.setVisibility(View.VISIBLE);
                            //display search list
                            mAdapter = new MsgReceiverListAdapter(mContext, searchContactList);
                            msgReceiverList.setAdapter(mAdapter);
                        } else {
                            //search null
                            noSearchLinearLayout.setVisibility(View.VISIBLE);
                            msgReceiverList.setVisibility(View.GONE);
                            msgReceiverAdd.setVisibility(View.GONE);
                        }
                    }
                }
                // Returning false leaves the search view's default handling in place.
                return false;
            }
        });
    }
}
