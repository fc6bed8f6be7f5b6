/*
 * Lets the user pick online colleagues from a server-supplied list and start a temporary call with
 * them. onCreate builds the toolbar and views, then initReceiverData fetches the online users
 * asynchronously. It drops dispatchers (type "2") and the user's own number and binds the rest to
 * MsgReceiverListAdapter. Selection state lives in mUserSelectedInfo, keyed by user number, and is
 * shared by item taps, the select-all toggle, the search filter, the row checkboxes and
 * createGroup. Search mode swaps the toolbar and shows a filtered adapter; leaving it restores the
 * full list and recomputes the title and select-all label from the selection.
 */
package com.bradalor.hailianphone.voip;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bradalor.hailianphone.PhonePreferences;
import com.bradalor.hailianphone.PhoneUtils;
import com.bradalor.hailianphone.R;
import com.bradalor.hailianphone.cache.ContextUtil;
import com.bradalor.hailianphone.net.BusiFsUserBean;
import com.bradalor.hailianphone.net.NetManager;
import com.bradalor.hailianphone.net.RequestFsUsersResult;
import com.bradalor.hailianphone.util.Logger;
import com.bradalor.hailianphone.util.SPUtils;
import com.bradalor.hailianphone.util.Utils;
import com.bradalor.hmcttheme5.HmctAlertDialog;
import com.bradalor.hmcttheme5.HmctSearchView;
import com.bradalor.hmcttheme5.HmctToolbar;
import com.bradalor.hmcttheme5.VisionUtils;

import hiretrofit2.Response;

import hisense.phone.net.ReqCallBack;
import hisense.phone.net.RequestManager;
import hisense.phone.net.RequestResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Receives clicks from the create button and the transparent overlay, and row taps from the member
 * list.
 */
public class VoipTemporaryCallActivity extends AppCompatActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    public static final String TAG = "VoipTemporaryCall";

    public static final String RECEIVER_CHANGE_FLAG = "isChanged";
    public static final String RECEIVER_ERTURN_VALUE = "userSelectedStr";
    public static final int msgReceiverAddReturn = 12;
    private Context mContext;
    private ListView memberList;
    private MsgReceiverListAdapter mAdapter;
    private TextView actionBarRightText;
    private LinearLayout noSearchLinearLayout;
    private Button createBtn;
    private int mMode;//0: base_mode , 1:search_mode;
    private PhonePreferences mPrefs;

    private HmctToolbar mHmctToolBar;
    private HmctSearchView mSearchView;
    private TextView actionBarTitle;
    private LinearLayout mSearchBar;
    /**
     * True when every entry of mContactEntries is selected; doAddAllorNot reads it to decide
     * between selecting all and clearing, and the toolbar's right text follows it.
     */
    private boolean mContactHasSelectAll = false;
    /**
     * Full candidate list after filtering in initReceiverData; searches build new lists from it
     * and never change it.
     */
    ArrayList<BusiFsUserBean> mContactEntries=null;
    /**
     * Maps user number to user name for the chosen members; because it is keyed by number it
     * outlives every adapter swap made by searching.
     */
    HashMap<String, String> mUserSelectedInfo = new HashMap<String, String>();

    /**
     * Overlay shown in search mode while the query is empty; tapping it leaves search mode through
     * onClick.
     */
    private View mTransparentBackView;
    /**
     * Always put first in the member list that createGroup passes to the call.
     */
    private String ownNumber;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate and setContentView, so whatever it applies is in place before
        // the layout is inflated.
        VisionUtils.initVisionTheme(this, 0);
        super.onCreate(savedInstanceState);
        Utils.setRequestedOrientation(this);
        setContentView(R.layout.voip_temporary_call_main);
        mContext=this;
        // Starts empty rather than null, so select-all and search see an empty list until the
        // server answers.
        mContactEntries=new ArrayList<BusiFsUserBean>();
        initActionBar();
        // initView ends by starting the network request, so the list fills in later on the
        // callback.
        initView();

        // Only createGroup reads this value, so it does not matter that it is read after the
        // request has started.
        ownNumber= SPUtils.getFsUserID(ContextUtil.get());
    }

    /**
     * Puts the toolbar into selection mode: the left text closes the screen and the right text
     * toggles select-all. It is also run by the search cancel button to rebuild the toolbar, so
     * the title and right-text fields are fetched again on every call.
     */
    private void initActionBar(){
        // Reuses the existing toolbar on later calls instead of building a new one.
        if (mHmctToolBar == null) {
            mHmctToolBar = new HmctToolbar(this);
        }
        mHmctToolBar.setSelectMode(this, getDrawable(R.drawable.actionbar_background_vision), getResources().getString(R.string.msg_edit_receiver_title));
        mHmctToolBar.getTextLeft().setText(getString(R.string.msg_edit_cancel));
        mHmctToolBar.getTextLeft().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mHmctToolBar.getTextRight().setText(getString(R.string.msg_edit_receiver_all));
        mHmctToolBar.getTextRight().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doAddAllorNot();
            }
        });
        actionBarTitle = mHmctToolBar.getCustomTitle();
        actionBarRightText = mHmctToolBar.getTextRight();
    }

    protected void initView() {
        Log.d(TAG, "initView() ++ ");
        mSearchBar = (LinearLayout) findViewById(R.id.search_bar_parent);
        mSearchBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the search bar is the only way shown here into search mode (mMode 1).
                setToSearch(true);
            }
        });

        mTransparentBackView=findViewById(R.id.transparentback);
        if (mTransparentBackView!=null){
            mTransparentBackView.setOnClickListener(this);
        }

        noSearchLinearLayout = (LinearLayout) findViewById(R.id.contact_search_null);
        memberList = (ListView) findViewById(R.id.voip_temporary_call_list);
        createBtn = (Button) findViewById(R.id.create_temp_call);
        // Stays disabled until at least one member is selected; onItemClick and doAddAllorNot
        // update it.
        createBtn.setEnabled(false);
        createBtn.setOnClickListener(this);
        initReceiverData();
    }

    /**
     * init data to member list
     */
    protected void initReceiverData() {
        // Sends the stored user id, token and company id as userId, token and groupId. The reply
        // replaces mContactEntries only when it has a non-null user list.
        Logger.d(TAG, "initReceiverData() ++ ");
        Map<String, String> params = new HashMap<>();
        params.put("userId", SPUtils.getUserId(mContext));
        params.put("token", SPUtils.getToken(mContext));
        params.put("groupId", SPUtils.getCompanyId(mContext));
        NetManager.getInstance(mContext).getAllUserOnline(params, new ReqCallBack<RequestFsUsersResult>() {
            @Override
            public void onReqSuccess(Response<RequestFsUsersResult> result) {
                if (result.code() == 200) {
                    if (result.body() != null && result.body().getUserList() != null) {
                        mContactEntries = result.body().getUserList();
                        Logger.d(TAG, "getAllUserOnline() ++ " + result.body().getUserList());
                        if (mContactEntries == null || mContactEntries.size() == 0) {
                            Logger.d(TAG, "mContactEntries length is " + mContactEntries.size());
                        } else {

                            Logger.d(TAG, "mContactEntries length is " + mContactEntries.size());
                            BusiFsUserBean temp;
                            String userType;
                            // Walks backwards so removing index i does not shift entries not yet
                            // visited. Example: [A(type 2), B, C(own number)] gives i=2 removing
                            // C, i=1 keeping B, i=0 removing A, which leaves [B].
                            for (int i = mContactEntries.size() - 1; i >= 0; i--) {
                                temp = mContactEntries.get(i);
                                userType = temp.getType();
                                // Only type "2" is dropped; an entry with a null type is kept and
                                // checked against the own number.
                                if (userType != null && userType.equals("2")) {//2->scheduler
                                    mContactEntries.remove(i);
                                } else {
                                    if (temp.getUserNum().equals(SPUtils.getFsUserID(mContext))) {//ownself

                                        mContactEntries.remove(i);
                                    }

                                }
                            }

                            Logger.d(TAG, "mContactEntries length is: " + mContactEntries.size());
                            // When filtering removes everyone, select-all is hidden and a toast
                            // says no one is online besides the user and dispatchers; the empty
                            // adapter is still bound below.
                            if (mContactEntries != null && mContactEntries.size() <= 0) {
                                actionBarRightText.setVisibility(View.INVISIBLE);
                                Toast.makeText(mContext, "除本人和调度员外，在线人数为0", Toast.LENGTH_SHORT).show();
                            }

                            // Binding happens only in this branch, so an empty list straight from
                            // the server leaves no adapter set and no item listener attached.
                            memberList.setVisibility(View.VISIBLE);
                            mAdapter = new MsgReceiverListAdapter(mContext, mContactEntries);
                            memberList.setAdapter(mAdapter);
                            memberList.setOnItemClickListener(VoipTemporaryCallActivity.this);

                            Logger.i(TAG, "voip_conference_call.setEnabled(true)");
                        }
                    }
                } else {
                    // Any HTTP status other than 200 is shown as the response message followed by
                    // the code in parentheses.
                    Toast.makeText(mContext, result.message() + "(" + result.code() + ")", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onReqFailed(String errorMsg) {
                Toast.makeText(mContext, errorMsg, Toast.LENGTH_LONG).show();
            }
        });

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Logger.d(TAG, "onItemClick() ++ ");
        // Reads from whichever adapter is bound, so while a search filter is shown the position
        // refers to the filtered list, not mContactEntries.
        BusiFsUserBean entry = mAdapter.getItem(position);
        String number = entry.getUserNum();
        // Tapping a selected member deselects it; the title falls back to the default once nothing
        // is left, otherwise it shows the count as "N selected".
        if (mUserSelectedInfo.containsKey(number)) {
            mUserSelectedInfo.remove(number);
            if (mUserSelectedInfo.size() == 0) {//deselected
                String selectTitle = getResources().getString(R.string.msg_edit_receiver_title);
                actionBarTitle.setText(selectTitle);
            }else{
                String selectTitle = "已选择" + mUserSelectedInfo.size() + "人";
                actionBarTitle.setText(selectTitle);
            }

        }else{
            mUserSelectedInfo.put(number, entry.getUserName());
            String selectTitle = "已选择" + mUserSelectedInfo.size() + "人";
            actionBarTitle.setText(selectTitle);
        }

        // Compares against the full list even during a search. Example: with 5 entries, selecting
        // the fifth makes both sizes 5, so the right text switches to "select none" and the flag
        // becomes true.
        if (mContactEntries != null && mContactEntries.size() == mUserSelectedInfo.size()) {
            mHmctToolBar.getTextRight().setText(getResources().getString(R.string.msg_edit_receiver_notall));
            mContactHasSelectAll = true;
        } else {
            mHmctToolBar.getTextRight().setText(getResources().getString(R.string.msg_edit_receiver_all));
            mContactHasSelectAll = false;
        }
        if (mUserSelectedInfo.size() > 0)
        {
            createBtn.setEnabled(true);
        }else{
            createBtn.setEnabled(false);
        }
        // getView reads mUserSelectedInfo, so a redraw is enough to update the checkmarks.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.msg_edit_receiver_cancel:
                finish();
                break;
            case R.id.msg_edit_receiver_addall:
                doAddAllorNot();
                break;
            // The create button starts the call.
            case R.id.create_temp_call:
                createGroup();
                break;
        // The overlay only shows in search mode, so this always leaves search mode.
        case R.id.transparentback:
            setToSearch(false);
            break;
        }

    }
    /**
     * Builds the member list for the call and closes the screen; with nothing selected it only
     * shows a reminder toast.
     */
    private void createGroup() {

        Logger.i(TAG, "createGroup" );
        if(mUserSelectedInfo == null || mUserSelectedInfo.isEmpty()) {
            Toast.makeText(mContext, "您忘了选择了呢", Toast.LENGTH_SHORT).show();
            return;
        }

        ArrayList<String> memberList = new ArrayList<>();
        // Own number goes first, then the selected numbers in HashMap iteration order, which
        // follows no fixed order.
        memberList.add(ownNumber);

        for (Map.Entry<String, String> entry : mUserSelectedInfo.entrySet()){
            memberList.add(entry.getKey());
        }

        Logger.i(TAG, "createGroup memberList:" + memberList.size() );

        //create a temporarycall
        PhoneUtils.startTempCall(memberList, "0");
        // The screen closes right after handing the list to PhoneUtils.
        finish();

        return;
    }
    /**
     * Toggles between selecting every entry of the full list and clearing the selection. It does
     * nothing while the list is empty, including before the server replies.
     */
    protected void doAddAllorNot() {
        if (mContactEntries != null && !mContactEntries.isEmpty()) {
            if (mContactHasSelectAll) {
                actionBarRightText.setText(getResources().getString(R.string.msg_edit_receiver_all));
                mUserSelectedInfo.clear();
                mContactHasSelectAll = false;
                actionBarTitle.setText(getResources().getString(R.string.msg_edit_receiver_title));
                mAdapter.notifyDataSetChanged();
            } else {
                actionBarRightText.setText(getResources().getString(R.string.msg_edit_receiver_notall));
                // Adds every entry of mContactEntries, not only those in a visible search result.
                for (int i = 0; i < mContactEntries.size(); i++) {
                    BusiFsUserBean entry = mContactEntries.get(i);
                    mUserSelectedInfo.put(entry.getUserNum(), entry.getUserName());
                }
                actionBarTitle.setText("已选择" + mUserSelectedInfo.size() + "人");
                mContactHasSelectAll = true;
                mAdapter.notifyDataSetChanged();
            }

            // After clearing, the map is empty and the button is disabled; after selecting all it
            // is enabled.
            if(mUserSelectedInfo.size() >0)
            {
                createBtn.setEnabled(true);
            }else{
                createBtn.setEnabled(false);
            }

        }
    }
    /**
     * Returns, in list order, each entry whose name or number contains the query. Example: query
     * "a.b" matches "xa.by" but not "axb", and the match is case-sensitive.
     */
    public ArrayList<BusiFsUserBean> search(String quary, ArrayList<BusiFsUserBean> dataList) {
        ArrayList<BusiFsUserBean> searchlist = new ArrayList<BusiFsUserBean>();
        // match the typed text literally
        Pattern pattern = Pattern.compile(Pattern.quote(quary));
        for (int i = 0; i < dataList.size(); i++) {
            Matcher matcher = pattern.matcher(dataList.get(i).getUserName());
            Matcher matcher2 = pattern.matcher(dataList.get(i).getUserNum());
            if (matcher.find() || matcher2.find()) {
                searchlist.add(dataList.get(i));
            }
        }
        return searchlist;
    }

    /**
     * set to search mode to add receiver
     *
     * @param toSearch true to enter search mode, false to leave it
     */
    private void setToSearch(boolean toSearch) {
        Log.d(TAG, "setToSearch() + search=" + toSearch);
        if (toSearch) {
            mMode = 1;
            mTransparentBackView.setVisibility(View.VISIBLE);
            mTransparentBackView.bringToFront();
            mSearchBar.setVisibility(View.GONE);
            mHmctToolBar.setSearchMode(this, getDrawable(R.drawable.actionbar_background_vision), "");
            mHmctToolBar.getCancelView().setVisibility(View.VISIBLE);
            // Cancel first rebuilds the selection toolbar, then leaves search mode, which
            // overwrites the title and right text from the current selection.
            mHmctToolBar.getCancelView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    initActionBar();
                    mSearchBar.setVisibility(View.VISIBLE);
                    setToSearch(false);
                }
            });

            mSearchView = mHmctToolBar.getSearchView();
            mSearchView.getSearchTextView().setHint("搜索人员姓名、编号");
            mSearchView.getSearchTextView().setFocusable(true);
            mSearchView.getSearchTextView().setFocusableInTouchMode(true);
            mSearchView.getSearchTextView().requestFocus();
            mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {


                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    // An empty query brings back the overlay and the full list.
                    if (TextUtils.isEmpty(newText)) {
                        if (mContactEntries != null) {
                            mTransparentBackView.setVisibility(View.VISIBLE);
                            mTransparentBackView.bringToFront();
                            noSearchLinearLayout.setVisibility(View.GONE);
                            memberList.setVisibility(View.VISIBLE);
                            createBtn.setVisibility(View.VISIBLE);

                            mAdapter = new MsgReceiverListAdapter(mContext, mContactEntries);
                            memberList.setAdapter(mAdapter);

                        }
                    } else {
                        if (!TextUtils.isEmpty(newText)) {
                            //filter the member list and refresh
                            if (mContactEntries != null) {
                                // A non-empty query hides the overlay. When nothing matches, the
                                // empty-result view replaces both the list and the create button.
                                mTransparentBackView.setVisibility(View.GONE);
                                ArrayList<BusiFsUserBean> contacts = new ArrayList<BusiFsUserBean>();
                                contacts = search(newText, mContactEntries);
                                if(contacts!=null&&contacts.size()>0){
                                    noSearchLinearLayout.setVisibility(View.GONE);
                                    memberList.setVisibility(View.VISIBLE);
                                    createBtn.setVisibility(View.VISIBLE);

                                    mAdapter = new MsgReceiverListAdapter(mContext, contacts);
                                    memberList.setAdapter(mAdapter);
                                }else{
                                    noSearchLinearLayout.setVisibility(View.VISIBLE);
                                    memberList.setVisibility(View.GONE);
                                    createBtn.setVisibility(View.GONE);
                                }
                            }
                        }
                    }

                    // Returning false leaves SearchView's default handling in place.
                    return false;
                }
            });
            showKeyBoard(mSearchView.getSearchTextView());
        } else {
            // Leaving search drops focus from the text field so the keyboard does not come back by
            // itself.
            mMode = 0;
            mSearchBar.setVisibility(View.VISIBLE);
            mSearchView.getSearchTextView().clearFocus();//不聚焦
            mSearchView.getSearchTextView().setFocusable(false);//不聚焦
            mSearchView.getSearchTextView().setFocusableInTouchMode(false);
            String selectTitle;
            // The title and the select-all label and flag are worked out from the selection the
            // same way onItemClick does it, because the search toolbar replaced them.
            if(mUserSelectedInfo.size()==0){
                selectTitle = getResources().getString(R.string.msg_edit_receiver_title);
            }else{
                selectTitle = "已选择" + mUserSelectedInfo.size() + "人";
                if (mContactEntries != null && mContactEntries.size() == mUserSelectedInfo.size()) {
                    mContactHasSelectAll = true;
                } else {
                    mContactHasSelectAll = false;
                }
            }
            mHmctToolBar.setSelectMode(this, getDrawable(R.drawable.actionbar_background_vision), selectTitle);
          if(mUserSelectedInfo.size()==0){
                mHmctToolBar.getTextRight().setText(getString(R.string.msg_edit_receiver_all));
            }else{
                if (mContactEntries != null && mContactEntries.size() == mUserSelectedInfo.size()) {
                    mHmctToolBar.getTextRight().setText(getResources().getString(R.string.msg_edit_receiver_notall));
                    mContactHasSelectAll = true;
                } else {
                    mHmctToolBar.getTextRight().setText(getString(R.string.msg_edit_receiver_all));
                    mContactHasSelectAll = false;
                }
            }
            // Clears the query so that refreshQuaryResult below takes its empty-text branch and
            // rebinds the full list.
            mSearchView.getSearchTextView().setText("");//clear the search result
            mTransparentBackView.setVisibility(View.GONE);
            refreshQuaryResult();
            hideInputMethod();
        }
    }

    private void hideInputMethod() {
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Uses the list's window token because the search field may already have lost focus.
            imm.hideSoftInputFromWindow(memberList.getWindowToken(), 0);
        }
    }

    /**
     * Focuses the field and asks for the soft keyboard with SHOW_IMPLICIT; a null field is
     * ignored.
     */
    private void showKeyBoard(EditText editText) {
        if (editText == null) {
            return;
        }
        editText.requestFocus();
        final InputMethodManager inputManager = (InputMethodManager) editText.getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        if (inputManager != null) {
            inputManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Rebinds the list to match the current query text, in the same way as onQueryTextChange but
     * without touching the overlay. An empty or missing search field means the full list.
     */
    private void refreshQuaryResult() {
        Log.d(TAG, "refreshQuaryResult()");
        String quaryString = "";
        if (mSearchView != null) {
            quaryString = mSearchView.getSearchTextView().getText().toString();
        }
        Log.d(TAG, "refreshQuaryResult() quaryString=" + quaryString);

        if (TextUtils.isEmpty(quaryString)) {
            if (mContactEntries != null) {

                noSearchLinearLayout.setVisibility(View.GONE);
                memberList.setVisibility(View.VISIBLE);
                createBtn.setVisibility(View.VISIBLE);

                mAdapter = new MsgReceiverListAdapter(mContext, mContactEntries);
                memberList.setAdapter(mAdapter);


            }
        } else if (!TextUtils.isEmpty(quaryString)) {
            if (mContactEntries != null) {
                ArrayList<BusiFsUserBean> contacts = new ArrayList<BusiFsUserBean>();
                contacts = search(quaryString, mContactEntries);
                if(contacts!=null&&contacts.size()>0){
                    noSearchLinearLayout.setVisibility(View.GONE);
                    memberList.setVisibility(View.VISIBLE);
                    createBtn.setVisibility(View.VISIBLE);

                    mAdapter = new MsgReceiverListAdapter(mContext, contacts);
                    memberList.setAdapter(mAdapter);
                }else{
                    noSearchLinearLayout.setVisibility(View.VISIBLE);
                    memberList.setVisibility(View.GONE);
                    createBtn.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        Log.d(TAG, "onBackPressed");
        // In search mode, back leaves search instead of closing the screen.
        if (mMode == 1) {
            mMode = 0;
            setToSearch(false);
        } else {
            finish();
        }
    }


    /**
     * Holds a row's views in its tag so recycled rows skip findViewById.
     */
    class ViewHolder
    {
        public TextView rName;
        public TextView userNum;
        public CheckedTextView rCheckbox;
    }

    /**
     * Wraps the list it is given, either full or filtered, without copying it. Checked state comes
     * from the outer mUserSelectedInfo, so it stays right after the adapter is swapped.
     */
    class MsgReceiverListAdapter extends BaseAdapter
    {
        private ArrayList<BusiFsUserBean> mContactEntries = null;
        private Context mContext = null;
        private LayoutInflater mInflater;


        public MsgReceiverListAdapter(Context context, ArrayList<BusiFsUserBean> data)
        {
            mContext = context;
            mContactEntries = data;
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
            // The id is just the position, so it is only meaningful within this adapter's own
            // list.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;

            if(convertView == null)
            {
                viewHolder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.msg_edit_receiver_list_item, parent, false);

                viewHolder.rName = (TextView)convertView.findViewById(R.id.msg_edit_receiver_item_name);
                viewHolder.userNum = (TextView)convertView.findViewById(R.id.msg_edit_receiver_item_num);
                viewHolder.rCheckbox = (CheckedTextView)convertView.findViewById(R.id.msg_edit_receiver_item_checkbox);

                convertView.setTag(viewHolder);
            }
            else
            {
                viewHolder = (ViewHolder)convertView.getTag();
            }

            BusiFsUserBean entry =getItem(position);
            viewHolder.rName.setText(entry.getUserName());
            // Removes as many leading characters as the company id is long. Example: company id
            // "12" and number "12005" show "(005)".
            viewHolder.userNum.setText("("+entry.getUserNum().substring(SPUtils.getCompanyId(mContext).length())+")");

            // A row is checked when its number is a key of the selection map.
            boolean isChecked = mUserSelectedInfo.containsKey(entry.getUserNum());
            viewHolder.rCheckbox.setChecked(isChecked);

            return convertView;
        }

    }


    /**
     * Builds a dialog to create a temporary group. The name is fixed to the "temporary" prefix
     * plus groupNum and cannot be edited. On accept, all six fields must be filled and the level
     * must not be 0 or above 10. The values are then written into groupMap under six keys and
     * passed to createTmpPttGroup.
     */
    private Dialog createSubmitDialog(Context context, final Map<String, String> groupMap, final String groupNum) {

        View muilt_group = LayoutInflater.from(mContext).inflate(R.layout.voip_tempcall_dialog, null);
        final EditText groupName = (EditText) muilt_group.findViewById(R.id.webmanager_et_username);

        final EditText userLevelEditText = (EditText) muilt_group.findViewById(R.id.webmanager_et_userlevel);
        final EditText idleToutEt = (EditText) muilt_group.findViewById(R.id.voip_gm_idleout_et);
        final EditText speakToutEt = (EditText) muilt_group.findViewById(R.id.voip_gm_speakout_et);

        final EditText refreshIntervalEt = (EditText) muilt_group.findViewById(R.id.voip_gm_status_et);
        final EditText arEt = (EditText) muilt_group.findViewById(R.id.voip_gm_ar_et);

        groupName.setText("临"+groupNum);
        groupName.setEnabled(false);
        HmctAlertDialog.Builder builder = new HmctAlertDialog.Builder(context);
        builder.setPositiveButton(context.getString(R.string.accept), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                if (TextUtils.isEmpty(userLevelEditText.getText()) ||
                        TextUtils.isEmpty(groupName.getText()) ||
                        TextUtils.isEmpty(idleToutEt.getText()) ||
                        TextUtils.isEmpty(speakToutEt.getText()) ||
                        TextUtils.isEmpty(refreshIntervalEt.getText()) ||
                        TextUtils.isEmpty(arEt.getText())) {
                    Toast.makeText(mContext, getString(R.string.webmanager_register_error_info), Toast.LENGTH_LONG).show();
                } else {
                    // Only 0 and values above 10 are rejected here, so a negative level passes
                    // this check.
                    if (Integer.parseInt(userLevelEditText.getText().toString()) > 10 || Integer.parseInt(userLevelEditText.getText().toString()) == 0) {
                        Toast.makeText(mContext, getString(R.string.webmanager_register_error_info2), Toast.LENGTH_LONG).show();
                    } else {

                        groupMap.put("groupName", groupName.getText().toString());
                        groupMap.put("groupLevel", userLevelEditText.getText().toString());
                        groupMap.put("idleTimeout", idleToutEt.getText().toString());
                        groupMap.put("speakTimeout", speakToutEt.getText().toString());
                        groupMap.put("refreshInterval", refreshIntervalEt.getText().toString());
                        groupMap.put("audioRecord", arEt.getText().toString());

                        createTmpPttGroup(mContext, groupMap,groupNum);
                        dialog.dismiss();
                    }
                }
            }
        }).setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        builder.setView(muilt_group);
        // show() both displays the dialog and returns it.
        return builder.show();


    }

    /**
     * Posts the group parameters. Only HTTP 200 with result "000" counts as success: it shows a
     * toast, broadcasts "hisense.phone.temporarycall" with the group number and name, and closes
     * the screen. A 200 with any other result does nothing.
     */
    private void createTmpPttGroup(Context context, final Map<String, String> paraMap, final String groupNum) {
        RequestManager.getInstance(mContext).createTmpPttGroup(paraMap, new ReqCallBack<RequestResult>() {
            @Override
            public void onReqSuccess(Response<RequestResult> result) {
                if (result.code() == 200) {
                    if (result.body() != null && result.body().getResult().equals("000")) {
                        Logger.i(TAG, "request");

                        Toast.makeText(mContext, "创建成功", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent();
                        intent.setAction("hisense.phone.temporarycall");
                        intent.putExtra("groupNum", groupNum);//通话id
                        intent.putExtra("groupName", paraMap.get("groupName"));//群名

                        sendBroadcast(intent);

                        finish();
                    }
                } else {
                    // The code and message are joined with nothing in between.
                    Toast.makeText(mContext, result.code()+result.message(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onReqFailed(String errorMsg) {
                Toast.makeText(mContext, errorMsg, Toast.LENGTH_LONG).show();
            }
        });
    }



}
