/*
 * Lets the user pick which contacts, passed in from the map screen, join a temporary group call,
 * and then starts that call. onCreate reads the contact list from the intent and preselects every
 * entry in mUserSelectedInfo before building the toolbar and list. The adapter, toolbar title,
 * right-hand label and create button all follow that one map. Single taps in onItemClick and the
 * bulk toggle in doAddAllorNot each change the map first, then refresh the list and controls. The
 * create button passes the own user id plus every selected key to PhoneUtils.startTempCall and
 * closes this screen and the map screen.
 */
package com.bradalor.hailianphone.voip;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bradalor.hailianphone.PhonePreferences;
import com.bradalor.hailianphone.PhoneUtils;
import com.bradalor.hailianphone.R;
import com.bradalor.hailianphone.activities.PhoneActivity;
import com.bradalor.hailianphone.business.ContactUserEntry;
import com.bradalor.hailianphone.cache.ContextUtil;
import com.bradalor.hailianphone.util.Logger;
import com.bradalor.hailianphone.util.SPUtils;
import com.bradalor.hailianphone.util.Utils;
import com.bradalor.hmcttheme5.HmctToolbar;
import com.bradalor.hmcttheme5.VisionUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Serves as its own click listener for the create button and as the item click listener for the
 * member list.
 */
public class VoipMapRightCallActivity extends AppCompatActivity implements View.OnClickListener,AdapterView.OnItemClickListener
{
    public static final String TAG = "VoipMapRightCallActivity";
    Context mContext;
    ArrayList<ContactUserEntry> mContactEntries = null;
    /**
     * Selection set keyed by company id concatenated with the contact id, valued by name; company
     * "12" and contact "345" give key "12345". A contact is shown checked only while its key is
     * present.
     */
    HashMap<String, String> mUserSelectedInfo = new HashMap<String, String>();
    /**
     * Starts true because onCreate preselects every contact, which matches the initial "not all"
     * label on the toolbar's right text.
     */
    private boolean mContactHasSelectAll = true;
    private MsgListAdapter mAdapter;
    private ListView memberList;
    private Button createBtn;
    private String ownNumber;
    private PhonePreferences mPrefs;
    private HmctToolbar mHmctToolBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        VisionUtils.initVisionTheme(this, 0);
        super.onCreate(savedInstanceState);
        Utils.setRequestedOrientation(this);
        setContentView(R.layout.voip_map_call);
        mContext = this;
        Intent intent = getIntent();
        // The launching intent must carry a serializable ContactUserEntry list under "mapUsers";
        // neither the extras nor the list is checked for null here.
        mContactEntries = (ArrayList<ContactUserEntry>) intent.getExtras().getSerializable("mapUsers");
        String companyId = SPUtils.getCompanyId(mContext);
        for (int i = 0; i < mContactEntries.size(); i++) {
            ContactUserEntry contactUserEntry = mContactEntries.get(i);
            // 存放key：companyId+userid
            mUserSelectedInfo.put(companyId + contactUserEntry.getId(), contactUserEntry.getName());
        }
        initActionBar();
        initView();
    }

    protected void initView() {
        Log.d(TAG, "initView() ++ ");
        mPrefs = PhonePreferences.instance();
        ownNumber = SPUtils.getFsUserID(ContextUtil.get());

        memberList = (ListView) findViewById(R.id.voip_voip_call_list);
        createBtn = (Button) findViewById(R.id.create_temp_call);
        // Enabled from the start because every contact is preselected; with an empty list,
        // createGroup shows a toast instead of calling.
        createBtn.setEnabled(true);
        createBtn.setOnClickListener(this);
        // The adapter holds the same list instance, so its rows and positions match
        // mContactEntries as used by doAddAllorNot.
        mAdapter = new MsgListAdapter(mContext, mContactEntries);
        memberList.setAdapter(mAdapter);
        memberList.setOnItemClickListener(this);
    }
    private void initActionBar() {
        mHmctToolBar = new HmctToolbar(this);
        mHmctToolBar.setSelectMode(
                this,
                getDrawable(R.drawable.actionbar_background_vision),
                getResources().getString(R.string.msg_edit_receiver_title));
        mHmctToolBar.getTextLeft().setText(
                getString(R.string.msg_edit_cancel));
        mHmctToolBar.getTextLeft().setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
        // Starts as the "not all" label, so the first tap clears the full preselection made in
        // onCreate.
        mHmctToolBar.getTextRight()
                .setText(getString(R.string.msg_edit_receiver_notall));
        mHmctToolBar.getTextRight().setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        doAddAllorNot();
                    }
                });
    }
    @Override
    public void onClick(View v) {
        // Only the create button is registered with this listener, so any click reaching here
        // starts the call.
        createGroup();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ContactUserEntry contactUserEntry = mAdapter.getItem(position);
        String number = contactUserEntry.getId();
        String companyid = SPUtils.getCompanyId(mContext);
        Logger.d(TAG, "companyid=" + companyid);

        // Toggles the tapped contact: removes its key when selected, adds it otherwise, so
        // repeated taps alternate.
        if (mUserSelectedInfo.containsKey(companyid + number)) {
            mUserSelectedInfo.remove(companyid + number);
            if(0 == mUserSelectedInfo.size()) {
                String mString = getResources().getString(R.string.msg_edit_receiver_title);
                mHmctToolBar.getCustomTitle().setText(mString);
                // The right label switches to "select all" on every single tap, because the flag
                // below is cleared and the next bulk action will select all.
                mHmctToolBar.getTextRight().setText(getString(R.string.msg_edit_receiver_all));
            }else{
                String mString = "已选择" + mUserSelectedInfo.size() +"人";
                mHmctToolBar.getCustomTitle().setText(mString);
                mHmctToolBar.getTextRight().setText(getString(R.string.msg_edit_receiver_all));
            }
        }
        else {
            mUserSelectedInfo.put(companyid + number, contactUserEntry.getName());
            String mString = "已选择" + mUserSelectedInfo.size() +"人";
            mHmctToolBar.getCustomTitle().setText(mString);
            mHmctToolBar.getTextRight().setText(getString(R.string.msg_edit_receiver_all));
        }
        mContactHasSelectAll = false;
        // The create button tracks whether anything is still selected, so deselecting the last
        // contact disables it.
        if (mUserSelectedInfo.size() > 0) {
            createBtn.setEnabled(true);
        } else {
            createBtn.setEnabled(false);
        }
        // Rebinds visible rows so the tapped row's checkbox reflects the updated map.
        mAdapter.notifyDataSetChanged();
        Logger.d(TAG, "onItemClick() ++ ");
    }

    private void createGroup()
    {
        if (mUserSelectedInfo == null || mUserSelectedInfo.isEmpty())
        {
            String msgString = "您忘了选择了呢";
            Toast.makeText(mContext, msgString, Toast.LENGTH_SHORT).show();
            return;
        }
        else
        {
            // This local list shadows the memberList ListView field within this method.
            ArrayList<String> memberList = new ArrayList<>();
            // the own user always takes part in the call
            String userid = SPUtils.getFsUserID(mContext);
            // The own id goes first, ahead of the selected entries.
            memberList.add(userid);
            // HashMap iteration order is unspecified, so selected members follow no fixed order
            // after the own id; each key is added as it stands, company prefix included.
            for (Map.Entry<String, String> entry : mUserSelectedInfo.entrySet()) {
                memberList.add(entry.getKey().toString());
            }
            Log.i(TAG, TAG + " memberList:" + memberList.size());
            PhoneUtils.startTempCall(memberList, "0");
            // Closes the map screen too if it is still alive, so returning does not land back on
            // it after the call starts.
            if(ViopMapActivity.instance != null) {
                ViopMapActivity.instance.finish();
            }
            finish();
            // Only if the phone activity exists does it switch to the group call view; otherwise
            // the call starts without that switch.
            if (PhoneActivity.isInstanciated()) {
                PhoneActivity.instance().displayCallGroupFragment();
            }
        }
    }

    protected void doAddAllorNot() {
        String companyid = SPUtils.getCompanyId(mContext);
        if (mContactEntries == null || mContactEntries.isEmpty()){
            return;
        }
        // The flag records the last bulk action. Single taps in onItemClick clear it, so the next
        // bulk action follows the flag and the label, not the current count.
        if (mContactHasSelectAll) {
            // Clearing everything leaves the title reset and the button disabled by the check at
            // the end of this method.
            mHmctToolBar.getTextRight().setText(
                    getResources().getString(R.string.msg_edit_receiver_all));
            mUserSelectedInfo.clear();
            mContactHasSelectAll = false;
        } else {
            mHmctToolBar.getTextRight().setText(
                    getResources().getString(R.string.msg_edit_receiver_notall));
            for (int i = 0; i < mContactEntries.size(); i++) {
                ContactUserEntry contactUserEntry = mContactEntries.get(i);
                mUserSelectedInfo.put(companyid + contactUserEntry.getId(),
                        contactUserEntry.getName());
            }
            mContactHasSelectAll = true;
        }
        // Refreshes every row's checkbox after the bulk change, before the title and button are
        // updated from the new count.
        mAdapter.notifyDataSetChanged();
        if(mUserSelectedInfo.size() > 0){
            String mString = "已选择" + mUserSelectedInfo.size() +"人";
            mHmctToolBar.getCustomTitle().setText(mString);
            createBtn.setEnabled(true);
        }else{
            mHmctToolBar.getCustomTitle().setText(getString(R.string.msg_edit_receiver_title));
            createBtn.setEnabled(false);
        }
    }

    class MsgListAdapter extends BaseAdapter {
        private Context mContext;
        private ArrayList<ContactUserEntry> mContactEntries;
        private LayoutInflater mInflater;

        public MsgListAdapter(Context context, ArrayList<ContactUserEntry> arrayList) {
            mContext = context;
            mContactEntries = arrayList;
            mInflater = LayoutInflater.from(mContext);
        }

        public int getCount() {
            return mContactEntries.size();
        }

        public ContactUserEntry getItem(int position) {
            return mContactEntries.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses recycled row views through the ViewHolder stored in the view tag, so each row's
         * sub-views are looked up only once.
         */
        public View getView(int position, View view, ViewGroup parent) {
            ViewHolder holder = null;
            if (view == null) {
                holder = new ViewHolder();

                view = mInflater.inflate(R.layout.msg_edit_map_call_list_item, parent, false);
                holder.rName = (TextView) view.findViewById(R.id.msg_edit_receiver_item_name);
                holder.userNum = (TextView) view.findViewById(R.id.msg_edit_receiver_item_num);
                holder.rCheckbox = (CheckedTextView) view.findViewById(R.id.msg_edit_receiver_item_checkbox);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            ContactUserEntry contactUserEntry = getItem(position);

            holder.rName.setText(contactUserEntry.getName());
            holder.userNum.setText("("+contactUserEntry.getId()+")");
            String companyid = SPUtils.getCompanyId(mContext);
            // The checked state is recomputed from the map on every bind, so a recycled row never
            // keeps a previous contact's check mark; the key uses the same company-id prefix as
            // the activity.
            boolean isChecked = mUserSelectedInfo.containsKey(companyid + contactUserEntry.getId());
            holder.rCheckbox.setChecked(isChecked);
            return view;
        }
    }
    /**
     * Caches one row's views; stored as the row's tag so getView can rebind without new lookups.
     */
    class ViewHolder {
        public CheckedTextView rCheckbox;
        public TextView rName;
        public TextView userNum;
    }
}
