package com.bradalor.hailianphone.voip;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bradalor.hailianphone.R;
import com.bradalor.hmcttheme5.HmctToolbar;
import com.bradalor.hmcttheme5.VisionUtils;

import hisense.phone.net.MemberBean;

import java.util.ArrayList;

public class VoipCallGroupMemberActivity extends AppCompatActivity {
    public static final String TAG = "VoipCallGroupMember";
    /**
     * Set in onCreate and cleared in onDestroy so other code can reach the open screen, e.g. to
     * call refreshMemberList.
     */
    public static VoipCallGroupMemberActivity instance=null;
    private HmctToolbar mHmctToolBar;
    private Context mContext;
    private String groupNumber;
    private ListView memberListView;
    /**
     * Replaced in onCreate by the fragment's own list object, not a copy.
     */
    ArrayList<MemberBean> memberofGroupList = new ArrayList<>();
    private MemberAdapter memberAdapter;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        instance = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        VisionUtils.initVisionTheme(this, 0);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.voip_callgroup_member_activity);
        mContext = this;
        instance = this;
        initActionBar();
        groupNumber = getIntent().getStringExtra("group_number");
        Log.v(TAG, "groupNumber=" + groupNumber);
        memberListView = (ListView)findViewById(R.id.member_list);
        // Needs VoipCallGroupFragment.instance() to be non-null here, or this line throws.
        memberofGroupList = VoipCallGroupFragment.instance().memberofGroupList;
        memberAdapter = new MemberAdapter(mContext,memberofGroupList);
        memberListView.setAdapter(memberAdapter);
    }

    private void initActionBar() {
        if (mHmctToolBar == null) {
            mHmctToolBar = new HmctToolbar(this);
        }
        mHmctToolBar.setNormalModeWithBack(this, getDrawable(R.drawable.actionbar_background_vision), "对讲组成员");
    }

    public void refreshMemberList() {
        // Re-read because the fragment may have replaced its list object since onCreate.
        memberofGroupList = VoipCallGroupFragment.instance().memberofGroupList;
        if (memberAdapter != null) {
            memberAdapter.setMemberList(memberofGroupList);
            memberAdapter.notifyDataSetChanged();
        }
    }
    class MemberAdapter extends BaseAdapter{
        private Context context;
        private ArrayList<MemberBean> memberList = new ArrayList<MemberBean>();

        MemberAdapter(Context context, ArrayList<MemberBean> memberList) {
            // Keeps the caller's list reference, so outside changes show after
            // notifyDataSetChanged.
            this.memberList = memberList;
            this.context = context;
        }

        @Override
        public int getCount() {
            return memberList.size();
        }

        @Override
        public Object getItem(int position) {
            return memberList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the id; no stable ids are provided.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            final View view;
            if(convertView != null){
                view = convertView;
                holder = (ViewHolder)view.getTag();
            }else{
                // Inflated against the parent without attaching, so the row's layout parameters
                // apply.
                view = LayoutInflater.from(mContext).inflate(R.layout.voip_callgroup_member_listitem,parent,false);
                holder = new ViewHolder(view);
                view.setTag(holder);
            }
            holder.textView.setText(memberList.get(position).getUserName());
            // Numbers over seven characters lose their first four: "12345678" shows "(5678)",
            // while "1234567" shows "(1234567)".
            if (memberList.get(position).getUserNum().length()>7) {
                holder.userNum.setText("("+ memberList.get(position).getUserNum().substring(4) + ")");
            } else {
                holder.userNum.setText("("+ memberList.get(position).getUserNum() + ")");
            }
            try {
                // Status 90 marks a member as in the group; a non-numeric status skips this block,
                // leaving a recycled row's icon and status from its previous binding.
                if (  Integer.parseInt(memberList.get(position).getStatus()) == 90) {
                    holder.imageView.setVisibility(View.VISIBLE);
                    holder.status.setText("在组");
                    holder.status.setTextColor(getColor(R.color.text_blue));
                } else {
                    holder.imageView.setVisibility(View.GONE);
                    holder.status.setText("离组");
                    holder.status.setTextColor(getColor(R.color.black));
                }
            }catch (NumberFormatException ex) {
                // do nth;
            }
            return view;
        }
        /**
         * Only swaps the reference; the caller must call notifyDataSetChanged afterwards.
         */
        public void setMemberList(ArrayList<MemberBean> memberList) {
            this.memberList = memberList;
        }
        /**
         * Caches the four row views so recycled rows skip findViewById.
         */
        private class ViewHolder{
            TextView textView;
            ImageView imageView;
            TextView userNum;
            TextView status;

            public ViewHolder(View view){
                textView = (TextView)view.findViewById(R.id.item_text);
                imageView = (ImageView)view.findViewById(R.id.item_img);
                userNum = (TextView)view.findViewById(R.id.item_num);
                status = (TextView)view.findViewById(R.id.item_status);
            }
        }
    }
}
