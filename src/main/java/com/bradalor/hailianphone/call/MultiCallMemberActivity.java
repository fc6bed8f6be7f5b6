/*
 * Shows the members of a multi-party call as a list, taken from the "memberlist" string list extra
 * on the launching intent. Each row is labelled with a display name and the member id. onCreate
 * stores the live activity in a static field and onDestroy clears it, so other code can check
 * isInstanced and then push a new list through updateMemberList. That method swaps the adapter's
 * data and redraws the rows.
 */
package com.bradalor.hailianphone.call;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.dalsanor.skywebrtc.ContextUtil;
import com.bradalor.hailianphone.R;
import com.bradalor.hailianphone.sqlitedb.SqliteDBOpt;
import com.bradalor.hailianphone.util.Logger;
import com.bradalor.hailianphone.util.SPUtils;
import com.bradalor.hmcttheme5.HmctToolbar;
import com.bradalor.hmcttheme5.VisionUtils;

import java.util.ArrayList;
import java.util.List;

public class MultiCallMemberActivity extends AppCompatActivity{
    private Context context;
    /**
     * Holds the activity most recently created; it is null before onCreate and after onDestroy.
     */
    private static MultiCallMemberActivity instance;
    private HmctToolbar mHmctToolBar;

    private ListView memberListView;
    private List<String> memberList = new ArrayList<String>();
    private MemberAdapter memberAdapter;

    /**
     * Returns null when no activity is alive, so callers should check isInstanced first.
     */
    public  static MultiCallMemberActivity instance() {
        return instance;
    }
    public static boolean isInstanced() {
        return instance != null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        instance = null;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The theme is set before super.onCreate so it is in place when the layout is inflated.
        VisionUtils.initVisionTheme(this,0);
        super.onCreate(savedInstanceState);
        context = this;
        instance = this;
        setContentView(R.layout.multicall_member_activity);
        memberListView = (ListView) findViewById(R.id.multicall_member_list);
        Intent intent = getIntent();
        memberList = intent.getStringArrayListExtra("memberlist");
        Logger.v("MultiCallMemberActivity","memberList.size()="+memberList.size());
        // The adapter gets the same list object held by the field, so both see the same entries.
        memberAdapter = new MemberAdapter(context,memberList);
        memberListView.setAdapter(memberAdapter);
        initActionBar();
    }

    private void initActionBar() {
        mHmctToolBar = new HmctToolbar(this);
        mHmctToolBar.setNormalModeWithBack(this, this.getDrawable(R.drawable.actionbar_background_vision),"成员列表");
    }

    /**
     * Afterwards the field and the adapter both point at the caller's list, and
     * notifyDataSetChanged makes the ListView request its rows again.
     */
    public void updateMemberList(List<String> memberlist) {
        memberList = memberlist;
        memberAdapter.listData = memberlist;
        memberAdapter.notifyDataSetChanged();
    }

    public class MemberAdapter extends BaseAdapter{
        private List<String> listData;
        private Context context;

        public MemberAdapter(Context context,List<String> memberList){
            this.listData = memberList;
            this.context = context;
        }
        @Override
        public int getCount() {
            // A null or empty list counts as zero rows, so the list shows nothing instead of being
            // read.
            if (listData!= null && listData.size() > 0){
                return listData.size();

            }else{
                return  0;
            }
        }
        @Override
        public Object getItem(int position) {
            return listData.get(position);
        }
        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = LayoutInflater.from(context).inflate(R.layout.multicall_member_item,null);
            TextView callName = (TextView) view.findViewById(R.id.multicall_member_name);
            String id = listData.get(position);
            // strip the company id prefix
            if (id.startsWith(SPUtils.getCompanyId(ContextUtil.get()))) {
                // With company id 88 and member 881002, the id shown and looked up becomes 1002.
                id = id.substring(SPUtils.getCompanyId(ContextUtil.get()).length(),id.length());
            }
            String name = SqliteDBOpt.getInstance(ContextUtil.get()).getUnameByUserId(id);
            // Only the current user's own id falls back to the stored user name when the database
            // has no name for it.
            if (TextUtils.isEmpty(name) && id.equals(SPUtils.getUserId(ContextUtil.get())))
                name = SPUtils.getUserName(ContextUtil.get());
            // Name N and id 1002 give the label N(1002).
            callName.setText(name + "(" + id + ")");
            return view;
        }

    }
}
