/*
 * Lets the user pick message receivers from the company user list and returns the picks to the
 * caller. onCreate splits three comma-separated extras into parallel arrays and preloads the
 * selection, then initView wires the search box and fetches users from the server. Selection lives
 * in two maps that share one key set, the user id. Item clicks, select-all and the search filter
 * all read and change those maps, and the list checkboxes are drawn from them. Confirming returns
 * both maps under result code 12 with the change flag true; cancelling returns the flag false.
 */
package com.bradalor.hailianphone.business.message;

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
import com.bradalor.hmcttheme5.HmctProgressDialog;
import com.bradalor.hmcttheme5.HmctSearchView;
import com.bradalor.hmcttheme5.MenuItem;

import hiretrofit2.Response;

import hisense.phone.net.ReqCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MsgReceiverActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**** msg edit receiver activiy title ********/
    private TextView msgReceiverTitle;
    /**** msg edit receiver activiy cancel ********/
    private TextView msgReceiverCancle;
    /**** msg edit receiver activiy add all ********/
    private TextView msgReceiverSelAll;
    /**** msg edit receiver activiy list view ********/
    private ListView msgReceiverList;
    /**** msg edit receiver activiy list add ********/
    private HmctBottomLayout msgReceiverAdd;

    /**
     * Parallel arrays built from the launch extras; index i in each refers to the same preselected
     * receiver.
     */
    private               String[] receiverNumArray;
    private               String[] receiverNameArray;
    private               String[] receiverCallNoArray;
    private Context mContext;
    private MsgReceiverListAdapter mAdapter;
    private String                           receiverNums;
    private String                           receiverNames;
    /**
     * Drives the select-all button as a toggle: false means the next tap selects everyone, true
     * means it clears the selection.
     */
    private boolean                          mContactHasSelectAll = false;
    /**
     * Users loaded from the server, excluding the current user and entries of type "1"; search
     * filters this list but never changes it.
     */
    List<MsgReceiverEntry>                   mContactEntries      = null;
    /**
     * Selected user id to display name; every put, remove or clear here is mirrored in
     * mUserSelectedCallNo, so both maps keep the same keys.
     */
    HashMap<String, String> mUserSelectedInfo = new HashMap<String, String>();
    /**
     * Selected user id to call number, which is the full user number that still carries the
     * company prefix.
     */
    HashMap<String, String> mUserSelectedCallNo = new HashMap<String, String>();
    public static  final  String RECEIVER_ERTURN_VALUE = "userSelectedStr";
    public static  final  String RECEIVER_ERTURN_VALUE_2 = "userSelectedcallNo";
    private String TAG = MsgReceiverActivity.class.getSimpleName();
    /**
     * The same result code is used for confirm and cancel; callers tell them apart by the
     * RECEIVER_CHANGE_FLAG extra.
     */
    public static final int msgReceiverAddReturn = 12;

    public static final String RECEIVER_CHANGE_FLAG = "isChanged";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	Logger.d(TAG , "onCreate() ++ ");
        super.onCreate(savedInstanceState);
        Utils.setRequestedOrientation(this);
        mContext = this;
	mContactEntries = new ArrayList<MsgReceiverEntry>();
	requestWindowFeature(Window.FEATURE_NO_TITLE);
	StatusBarUtils.setWindowStatusBarColor(this, R.color.actionbar_background_color);
        setContentView(R.layout.msg_edit_receiver_list);
	// Precondition: the extras and all three strings must be present, since each is trimmed and
	// split without a null check.
	Bundle bundleRNums = this.getIntent().getExtras();
	receiverNums = bundleRNums.getString("msgEditReceiverNos");
	receiverNames = bundleRNums.getString("msgEditReceiverNames");

	String receiverCallNos = bundleRNums.getString("msgEditReceiverCallNos");

	Logger.d(TAG,"receiverNums String is " + receiverNums);

	// For example "1001,1002" gives {"1001","1002"}; an empty string gives {""}, which
	// initSelectedData skips.
	receiverNumArray = receiverNums.trim().split(",");
	receiverNameArray = receiverNames.trim().split(",");
	receiverCallNoArray = receiverCallNos.trim().split(",");


	// Preloading the maps before the list appears means rows the caller already chose show as
	// checked once the adapter binds.
	initSelectedData(receiverNumArray,receiverNameArray,receiverCallNoArray);

	initView();
    }

    /**
     * Index i of the name and call-number arrays must exist whenever number i is non-empty. A
     * repeated number keeps the name and call number of its last occurrence.
     */
    protected void initSelectedData(String[] receiverNumArray, String[] receiverNameArray,String[] receiverCallNoArray) {
	Logger.d(TAG,"initSelectedData() ++ " + " num.length-" + receiverNumArray.length + ", name.length - "
                + receiverNameArray.length);

	for (int i = 0; i < receiverNumArray.length; i++) {
	    if (!"".equals(receiverNumArray[i])) {
                mUserSelectedInfo.put(receiverNumArray[i], receiverNameArray[i]);
		mUserSelectedCallNo.put(receiverNumArray[i], receiverCallNoArray[i]);
            }
        }
        Logger.d(TAG,"mUserSelectedInfo size is " + mUserSelectedInfo.size());

    }


    /**
     * doSearch runs before initReceiverData so the search box is ready while the user list is
     * still loading.
     */
    protected void initView() {
	Logger.d(TAG , "initView() ++ ");
	msgReceiverTitle = (TextView) findViewById(R.id.msg_edit_receiver_title);
        msgReceiverCancle = (TextView) findViewById(R.id.msg_edit_receiver_cancel);
	msgReceiverCancle.setOnClickListener(this);
        msgReceiverSelAll = (TextView) findViewById(R.id.msg_edit_receiver_addall);
	msgReceiverSelAll.setOnClickListener(this);
        msgReceiverList = (ListView) findViewById(R.id.msg_edit_receiver_listview);
        msgReceiverAdd = (HmctBottomLayout) findViewById(R.id.msg_edit_receiver_toadd);

        doSearch();
        initReceiverData();
    }

    /**
     * Shows a non-cancelable progress dialog and requests every user of the company. The adapter
     * is built only in the success callback, so until then the list is empty and doAddAllorNot
     * does nothing.
     */
    protected void initReceiverData() {
        final HmctProgressDialog progressDialog = new HmctProgressDialog(this);
        progressDialog.setMessage(mContext.getResources().getString(R.string.msg_edit_request));
        progressDialog.setCancelable(false);
        progressDialog.show();

        Logger.d(TAG,"initReceiverData() ++ ");
        Map<String, String> para = new HashMap<>();
        para.put("userId", SPUtils.getUserId(mContext));
        para.put("token", SPUtils.getToken(mContext));
        para.put("groupId", SPUtils.getCompanyId(mContext));
        // companyId is sent only when a department id is stored; otherwise the request is scoped
        // by groupId alone.
        if(!TextUtils.isEmpty(SPUtils.getDepartmentID(mContext))){
            para.put("companyId", SPUtils.getDepartmentID(mContext));
        }
        NetManager.getInstance(mContext).getAllUserList(para, new ReqCallBack<RequestFsUsersResult>() {
            @Override
            public void onReqSuccess(Response<RequestFsUsersResult> result) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                if (result.code() == 200) {
                    if (result.body() != null && result.body().getUserList() != null) {
                        List<BusiFsUserBean> memberBeansList = result.body().getUserList();
                        if (memberBeansList != null && memberBeansList.size() > 0) {
                            for (int k = 0; k < memberBeansList.size(); k++) {
                                // Skips the logged-in user and any user whose type is "1", so
                                // neither can be chosen as a receiver.
                                if (!memberBeansList.get(k).getUserNum().equals(SPUtils.getFsUserID(mContext))
                                    &&!memberBeansList.get(k).getType().equals("1")
                                ) {
                                    MsgReceiverEntry entry = new MsgReceiverEntry();
                                    entry.setCallNo(memberBeansList.get(k).getUserNum());
                                    // The user id is the user number with its first
                                    // companyId.length() characters removed; for example company
                                    // id "88" and number "881005" give user id "1005".
                                    entry.setUserId(memberBeansList.get(k).getUserNum().substring(SPUtils.getCompanyId(mContext).length()));
                                    entry.setUserName(memberBeansList.get(k).getUserName());
                                    mContactEntries.add(entry);
                                }
                            }
                        }
                        // The adapter is set even when the filtered list is empty, so an empty but
                        // valid list is shown.
                        mAdapter = new MsgReceiverListAdapter(MsgReceiverActivity.this, mContactEntries);
                        msgReceiverList.setAdapter(mAdapter);
                        Logger.i(TAG , "voip_conference_call.setEnabled(true)");
                    } else {
                        if (result.body() != null) {
                            Toast.makeText(mContext, result.body().getMsg() + "(" + result.body().getResult() + ")", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(mContext, result.message() + "(" + result.code() + ")", Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    Toast.makeText(mContext, result.message() + "(" + result.code() + ")", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onReqFailed(String error) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                Toast.makeText(mContext, error, Toast.LENGTH_LONG).show();
            }
        });
        // The click listener and the bottom menu are registered right away, without waiting for
        // the request, so confirming before the list loads returns only the preselected receivers.
        msgReceiverList.setOnItemClickListener(this);
	ArrayList<MenuItem> menuItems = new ArrayList<MenuItem>();
	MenuItem add = new MenuItem(this.getString(R.string.msg_edit_receiver_add),this.getDrawable(R.drawable.msg_edit_receiver_imgadd),0);
	menuItems.add(add);
	msgReceiverAdd.setMenu(menuItems, 1, new HmctBottomLayout.OnMenuItemClickListener(){
	    @Override
	    public void OnMenuItemClick(MenuItem item) {
		Intent intent = new Intent();
		// Both maps are HashMaps and travel as Serializable extras.
		intent.putExtra(RECEIVER_ERTURN_VALUE, mUserSelectedInfo);
		intent.putExtra(RECEIVER_ERTURN_VALUE_2, mUserSelectedCallNo);
		Logger.d(TAG , "toReturn mUserSelectedInfo size is " + mUserSelectedInfo.size());
		intent.putExtra(RECEIVER_CHANGE_FLAG , true);
		setResult(msgReceiverAddReturn , intent);

		finish();
	    }
	});
    }

    @Override
    public void onClick(View view) {
	switch(view.getId()) {
	case R.id.msg_edit_receiver_cancel:
	    doAddReceiverCancel();
	    break;
	case R.id.msg_edit_receiver_addall:
	    doAddAllorNot();
	    break;
	default:
	    break;
	}
    }

    /**
     * The toggle always works on the full loaded list, not on the search-filtered one. Deselecting
     * clears every selection, including receivers preloaded from the launch extras.
     */
    protected void doAddAllorNot() {
	if (mContactEntries == null || mContactEntries.isEmpty()) {
	    return;
	}

	if (mContactHasSelectAll) {
	    // has selected all
	    String selAll = getResources().getString(R.string.msg_edit_receiver_all);
	    msgReceiverSelAll.setText(selAll);
	    mUserSelectedInfo.clear();
	    mUserSelectedCallNo.clear();
	    msgReceiverTitle.setText(getResources().getString(R.string.msg_edit_receiver_title));
	    mContactHasSelectAll = false;
	    mAdapter.notifyDataSetChanged();
	} else {
	    // has selected not all
	    String selAll = getResources().getString(R.string.msg_edit_receiver_notall);
	    msgReceiverSelAll.setText(selAll);
	    for (int i = 0; i < mContactEntries.size(); i++) {
		MsgReceiverEntry entry = mContactEntries.get(i);
		mUserSelectedInfo.put(entry.getUserId(), entry.getUserName());
		mUserSelectedCallNo.put(entry.getUserId(), entry.getCallNo());
	    }
	    // The title shows the selected count; with 3 loaded users it shows the count 3 after
	    // select-all.
	    msgReceiverTitle.setText("已选择" + mUserSelectedInfo.size() + "人");

	    mContactHasSelectAll = true;
	    // notifyDataSetChanged redraws whichever adapter is current, which can be a search-result
	    // adapter; its checkboxes read the same maps.
	    mAdapter.notifyDataSetChanged();
	}
    }

    protected void doAddReceiverCancel() {
	Intent intent = new Intent();
	intent.putExtra(RECEIVER_CHANGE_FLAG , false);
	setResult(msgReceiverAddReturn , intent);
	finish();
    }

    @Override
    public void onItemClick(AdapterView<?> adapter, View view, int pos, long id) {
	// pos indexes the current adapter, which may hold filtered search results, so the entry comes
	// from mAdapter and not from mContactEntries.
	MsgReceiverEntry entry = mAdapter.getItem(pos);
	String phoneNo = entry.getUserId();
	// Each tap toggles one user. It does not touch mContactHasSelectAll, so the select-all button
	// text can differ from the real selection.
	if (mUserSelectedInfo.containsKey(phoneNo)) {
	    mUserSelectedInfo.remove(phoneNo);
	    mUserSelectedCallNo.remove(phoneNo);
	    // When the last receiver is removed the title goes back to the default string instead of
	    // showing a count of zero.
	    if (mUserSelectedInfo.size() == 0) {
		String title = getResources().getString(R.string.msg_edit_receiver_title);
                msgReceiverTitle.setText(title);
	    } else {
		String title = "已选择" + mUserSelectedInfo.size() + "人";
		msgReceiverTitle.setText(title);
	    }
	} else {
	    mUserSelectedInfo.put(phoneNo, entry.getUserName());
	    mUserSelectedCallNo.put(phoneNo, entry.getCallNo());
	    String title = "已选择" + mUserSelectedInfo.size() + "人";
	    msgReceiverTitle.setText(title);
	}

	mAdapter.notifyDataSetChanged();
	Logger.d(TAG , "onItemClick() ++ ");
    }

    /**
     * The adapter holds a reference to the list it was given and keeps no selection of its own;
     * each row's checkbox is computed from the activity's mUserSelectedInfo.
     */
    class MsgReceiverListAdapter extends BaseAdapter {
	private List<MsgReceiverEntry> mContactEntries;
	private LayoutInflater         mInflater;
	private Context                mContext;

    public MsgReceiverListAdapter(Context context, List<MsgReceiverEntry> contactEntries) {
	this.mContext = context;
    this.mContactEntries = contactEntries;
    this.mInflater = LayoutInflater.from(this.mContext);
    }

    @Override
    public int getCount() {
	return mContactEntries.size();
    }

    @Override
    public MsgReceiverEntry getItem(int pos) {
	return mContactEntries.get(pos);
    }

    @Override
    public long getItemId(int pos) {
	return pos;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
	ViewHolder holder;
	// Recycled rows reuse their ViewHolder from the tag, so findViewById runs only when a row is
	// first inflated.
	if (convertView == null) {
	    holder = new ViewHolder();
	    convertView = mInflater.inflate(R.layout.msg_edit_receiver_list_item, parent, false);
    holder.rName = (TextView)convertView.findViewById(R.id.msg_edit_receiver_item_name);
    holder.userNum = (TextView)convertView.findViewById(R.id.msg_edit_receiver_item_num);
    holder.rCheckbox = (CheckedTextView)convertView.findViewById(R.id.msg_edit_receiver_item_checkbox);
	    convertView.setTag(holder);
	} else {
	    holder = (ViewHolder) convertView.getTag();
	}

	MsgReceiverEntry entry = getItem(position);
	holder.rName.setText(entry.getUserName());
    holder.userNum.setText("("+ entry.getUserId()+")");
    // Selection is keyed by user id, the same key used by the maps and by initSelectedData.
    boolean contactSelected = mUserSelectedInfo.containsKey(entry.getUserId());
    holder.rCheckbox.setChecked(contactSelected);

	return convertView;
    }
    }

    class ViewHolder {
	public TextView        rName;  // the name of contact
    public TextView userNum;
    public CheckedTextView rCheckbox; // the checkbox
    }

    /**
     * Search the id, name of the entry in keyword
     * @param keyword
     * @param syncEntries
     * @return all the entrys contain the keyword
     */
    public ArrayList<MsgReceiverEntry> search(String keyword, List<MsgReceiverEntry> syncEntries) {
    	ArrayList<MsgReceiverEntry> tmpList = new ArrayList<MsgReceiverEntry>();
    	// The match is a literal, case-sensitive substring test on either the name or the user id;
    	// for example keyword "10" matches id "1005".
    	Pattern myPatt = Pattern.compile(Pattern.quote(keyword)); //initialize a pattern matching the keyword literally
    	for (int i = 0; i < syncEntries.size(); i++) {
    	    Matcher nameMatcher = myPatt.matcher((syncEntries.get(i).getUserName()));
            Matcher idMatcher = myPatt.matcher((syncEntries.get(i).getUserId()));
            if (nameMatcher.find() || idMatcher.find()) {
        		tmpList.add(syncEntries.get(i));
    	    }
    	}
    	return tmpList;
    }
    private HmctSearchView hmctSearchView;
    private LinearLayout noSearchLinearLayout;
    /**
     * search contact
     */
    private void doSearch() {
        noSearchLinearLayout = (LinearLayout) findViewById(R.id.contact_search_null);
        hmctSearchView = (HmctSearchView) findViewById(R.id.contact_searchview);

        // Expands the search view and then clears its focus, so the box is visible but the
        // keyboard does not open at launch.
        hmctSearchView.setIconifiedByDefault(false);
        hmctSearchView.setQueryHint(getResources().getString(R.string.contact_search_hint));
        hmctSearchView.onActionViewExpanded();
        hmctSearchView.clearFocus();
        hmctSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String newText) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // An empty query rebuilds the adapter over the full list and shows the list and
                // the add button again.
                if(TextUtils.isEmpty(newText)){
                    if(mContactEntries != null ){
                        noSearchLinearLayout.setVisibility(View.GONE);
                        msgReceiverList.setVisibility(View.VISIBLE);
                        msgReceiverAdd.setVisibility(View.VISIBLE);

                        mAdapter = new MsgReceiverListAdapter(mContext, mContactEntries);
                        msgReceiverList.setAdapter(mAdapter);
                    }
                }else if(!TextUtils.isEmpty(newText) && mContactEntries != null){
                    List<MsgReceiverEntry> syncEntries = new ArrayList<MsgReceiverEntry>();
                    ArrayList<MsgReceiverEntry> resultEntries = search(newText,mContactEntries);
                    if(resultEntries != null && resultEntries.size()>0){
                        noSearchLinearLayout.setVisibility(View.GONE);
                        msgReceiverList.setVisibility(View.VISIBLE);
                        msgReceiverAdd.setVisibility(View.VISIBLE);
                        mAdapter = new MsgReceiverListAdapter(mContext, resultEntries);
                        msgReceiverList.setAdapter(mAdapter);
                    }else {
                        // With no match, the list and the add button are hidden and the no-result
                        // layout is shown instead.
                        noSearchLinearLayout.setVisibility(View.VISIBLE);
                        msgReceiverList.setVisibility(View.GONE);
                        msgReceiverAdd.setVisibility(View.GONE);
                    }
                }
                // Returning false leaves the default handling of the search view in place.
                return false;
            }
        });
    }
}
