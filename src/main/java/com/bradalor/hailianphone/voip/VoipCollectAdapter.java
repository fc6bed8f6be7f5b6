package com.bradalor.hailianphone.voip;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradalor.hailianphone.R;
import com.bradalor.hailianphone.business.ContactDetailActivity;
import com.bradalor.hailianphone.net.BusiCollectBean;
import com.bradalor.hailianphone.util.FileUtils;

import java.util.ArrayList;

/**
 * class VoipCollectAdapter
 */
public class VoipCollectAdapter extends BaseAdapter {
    public final String TAG = "VoipCollectAdapter";
    private Context context;
    private  ArrayList<BusiCollectBean> searchList = new ArrayList<>();
    private int childSize = 0;

    /**
     * Keeps the caller's list reference rather than a copy, so the caller's later changes show on
     * the next refresh.
     */
    public VoipCollectAdapter(Context context, ArrayList<BusiCollectBean> searchList) {
        this.context = context;
        this.searchList = searchList;
    }

    @Override
    public int getCount() {
        return searchList.size();
    }

    @Override
    public Object getItem(final int position) {
        return searchList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        ViewHolder holder;
        if (convertView == null) {
            // Inflated with a null root, so layout attributes on the row's root view are not
            // applied.
            convertView = inflater.inflate(R.layout.voip_collect_fragment_listitem,null);
            holder = new ViewHolder();
            holder.childName = (TextView)convertView.findViewById(R.id.contact_child_name);
            holder.childId = (TextView)convertView.findViewById(R.id.contact_child_user_num);
            holder.childIcon = (ImageView)convertView.findViewById(R.id.contact_child_icon);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }
        // Guards against binding rows from an empty list.
        if (searchList.size() != 0){
            BusiCollectBean contactInfo = searchList.get(position);
            holder.childName.setText(contactInfo.getCallUserName());
            holder.childId.setText("("+contactInfo.getCallUserId()+")");
            FileUtils.setHeadImg(context, contactInfo.getHeadImg(), holder.childIcon, R.drawable.contact_profile);

            // The listener is set again on every bind, so a recycled row opens the entry at its
            // current position.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, ContactDetailActivity.class);
                    Bundle bundle = new Bundle();
                    // Reads the list when tapped, using the position captured at bind time.
                    BusiCollectBean currentInfo = searchList.get(position);
                    bundle.putString("name", currentInfo.getCallUserName());
                    bundle.putString("number", currentInfo.getCallUserId());
                    bundle.putString("headImg", currentInfo.getHeadImg());
                    // These two flags tell the detail screen the contact came from the collect
                    // list, not from search.
                    bundle.putBoolean("fromSearch", false);
                    bundle.putBoolean("fromCollect", true);
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                }
            });
        }
        return convertView;
    }
    private void setChildIcon(ImageView imageIcon, String onLine, String strRoleNo){
        // Only the exact string "1" counts as online; null or any other value selects the offline
        // icons.
        if ("1".equals(onLine)) {
            // A role number that is not numeric throws NumberFormatException here; role "7" online
            // falls to person_on.
            switch (Integer.parseInt(strRoleNo)) {
                case 2:  // 调度员
                    imageIcon.setImageResource(R.drawable.list_diaoduyuan_on);
                    break;
                case 3:  // 警员
                    imageIcon.setImageResource(R.drawable.list_jingyuan_on);
                    break;
                case 5:  // 警长
                    imageIcon.setImageResource(R.drawable.list_jingzhang_on);
                    break;
                default:
                    imageIcon.setImageResource(R.drawable.person_on);
                    break;
            }
        } else {
            switch (Integer.parseInt(strRoleNo)) {
                case 2:  // 调度员
                    imageIcon.setImageResource(R.drawable.list_diaoduyuan);
                    break;
                case 3:  // 警员
                    imageIcon.setImageResource(R.drawable.list_jingyuan);
                    break;
                case 5:  // 警长
                    imageIcon.setImageResource(R.drawable.list_jingzhang);
                    break;
                default:
                    imageIcon.setImageResource(R.drawable.person_off);
                    break;
            }
        }
    }


    /**
     * Holds the row views looked up once at inflation.
     */
    static class ViewHolder {
        TextView childName;
        TextView childId;
        ImageView childIcon;
    }
}
