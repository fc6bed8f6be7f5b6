/*
 * Feeds a ListView with one group's contents, flattening its sub-groups (cGroup) and its members
 * (children) into a single index range with the sub-groups first. The constructor reads both lists
 * and their sizes once. getView uses cGroupSize as an offset to decide whether a position is a
 * sub-group row or a member row. It then binds click handlers that open either the group screen or
 * the contact detail screen. updataView uses the same offset to redraw one visible member's status
 * icon in place, and setBusiGroupBean replaces only the stored bean, leaving the captured lists
 * and counts unchanged.
 */
package com.bradalor.hailianphone.video;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bradalor.hailianphone.R;
import com.bradalor.hailianphone.business.ContactDetailActivity;
import com.bradalor.hailianphone.business.ContactGroupActivity;
import com.bradalor.hailianphone.net.BusiCGroupBean;
import com.bradalor.hailianphone.net.BusiGroupBean;
import com.bradalor.hailianphone.net.BusiMemberBean;
import com.bradalor.hailianphone.util.Logger;

import java.util.ArrayList;

/**
 * 视频监控群组adapter
 *
 */
public class VideoMonitorAdapter extends BaseAdapter {
    private Context context;
    private BusiGroupBean busiGroupBean;
    public final String TAG = "VideoMonitorAdapter";
    /**
     * Start as empty lists so that a bean with a null list still leaves a usable, empty list here.
     */
    private ArrayList<BusiMemberBean> childrenList = new ArrayList<BusiMemberBean>();
    private ArrayList<BusiCGroupBean> cGroupList = new ArrayList<BusiCGroupBean>();
    /**
     * These counts are fixed at construction and drive both getCount and the position mapping; for
     * example, 3 sub-groups and 5 members give allSize 8.
     */
    private int childSize = 0;
    private int cGroupSize = 0;
    private int allSize = 0;

    /**
     * The bean must be non-null because it is dereferenced at once; a null children or cGroup list
     * counts as size zero.
     */
    public VideoMonitorAdapter(Context context, BusiGroupBean busiGroupBean) {
        this.context = context;
        this.busiGroupBean = busiGroupBean;

        if (busiGroupBean.getChildren() != null) {
            childSize = busiGroupBean.getChildren().size();
            childrenList = busiGroupBean.getChildren();
        }

        if (busiGroupBean.getcGroup() != null) {
            cGroupSize = busiGroupBean.getcGroup().size();
            cGroupList = busiGroupBean.getcGroup();
        }

        allSize = childSize + cGroupSize;
    }

    @Override
    public int getCount() {
        return allSize;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than a bean, so callers cannot get row data through
        // getItem.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        ViewHolder holder = null;
        // Inflates and looks up the views only for a new row; a recycled row reuses the holder
        // stored in its tag.
        if (convertView == null) {
            convertView = inflater.inflate(
                    R.layout.voip_contacts_fragment_listitem, null);
            holder = new ViewHolder();
            holder.groupNameTv = (TextView) convertView
                    .findViewById(R.id.contact_group_name);
            holder.childName = (TextView) convertView
                    .findViewById(R.id.contact_child_name);
            holder.childId = (TextView) convertView
                    .findViewById(R.id.contact_child_user_num);
            holder.groupIcon = (ImageView) convertView
                    .findViewById(R.id.contact_group_icon);
            holder.childIcon = (ImageView) convertView
                    .findViewById(R.id.contact_child_icon);
            holder.groupLayout = (LinearLayout) convertView.findViewById(R.id.group_rlayout);
            holder.childLayout = (LinearLayout) convertView.findViewById(R.id.child_rlayout);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Each row layout holds both a group part and a member part, and each branch shows one and
        // hides the other. When both sizes are zero getCount is 0, so no branch is needed.
        if (childSize == 0 && cGroupSize != 0) {
            holder.childLayout.setVisibility(View.GONE);
            holder.groupLayout.setVisibility(View.VISIBLE);
            // With no online count the row shows only the name; otherwise it appends online and
            // total users, for example "Team  (2/7)".
            if (cGroupList.get(position).getOnlineCnt() == null) {
                holder.groupNameTv.setText(cGroupList.get(position).getName());
            } else {
                holder.groupNameTv.setText(cGroupList.get(position).getName()
                        + "  ("
                        + cGroupList.get(position).getOnlineCnt()
                        + "/"
                        + cGroupList.get(position)
                        .getUserCnt() + ")");
            }
            setGroupChilck(holder.groupLayout, position);
        } else if (childSize != 0 && cGroupSize == 0) {
            holder.childLayout.setVisibility(View.VISIBLE);
            holder.groupLayout.setVisibility(View.GONE);
            holder.childName.setText(childrenList.get(
                    position).getName());
            holder.childId.setText("(" + childrenList.get(position).getId()
                    + ")");
            setChildIcon(holder.childIcon,childrenList.get(
                    position).getUserStatusValue(),childrenList.get(
                    position).getRoleNo());
            setChildChilck(holder.childLayout, position);
        } else if (childSize != 0 && cGroupSize != 0) {
            // Sub-groups take positions 0 to cGroupSize-1 and members follow. With cGroupSize 3,
            // position 3 maps to childrenList index 0.
            if (position < cGroupSize) {
                holder.childLayout.setVisibility(View.GONE);
                holder.groupLayout.setVisibility(View.VISIBLE);
                if (cGroupList.get(position).getOnlineCnt() == null) {
                    holder.groupNameTv.setText(cGroupList.get(position)
                            .getName());
                } else {
                    holder.groupNameTv
                            .setText(cGroupList.get(position).getName()
                                    + "  ("
                                    + cGroupList.get(position).getOnlineCnt()
                                    + "/"
                                    + cGroupList.get(position).getUserCnt()
                                    + ")");
                }
                setGroupChilck(holder.groupLayout, position);
            }
            if (position >= cGroupSize) {
                holder.childLayout.setVisibility(View.VISIBLE);
                holder.groupLayout.setVisibility(View.GONE);
                holder.childName.setText(childrenList.get(
                        position - cGroupSize).getName());
                holder.childId.setText("("
                        + childrenList.get(position - cGroupSize).getId() + ")");
                setChildIcon(holder.childIcon,childrenList.get(
                        position - cGroupSize).getUserStatusValue(),childrenList.get(
                        position - cGroupSize).getRoleNo());
                // Passes the member index rather than the list position, because the click handler
                // indexes childrenList directly.
                setChildChilck(holder.childLayout, position - cGroupSize);
            }

        }

        return convertView;
    }

    /**
     * Status "1" selects the online drawable and anything else selects the offline one. Role
     * numbers 2, 3 and 5 have their own icons, and other roles get the generic person icon. The
     * type must be a decimal integer string, or Integer.parseInt throws.
     */
    private void setChildIcon(ImageView imageIcon,String Status,String type) {
        if("1".equals(Status)){
           switch (Integer.parseInt(type)){
               case 2:
                   imageIcon.setImageResource(R.drawable.list_diaoduyuan_on);
                   break;
               case 3:
                   imageIcon.setImageResource(R.drawable.list_jingyuan_on);
                   break;
               case 5:
                   imageIcon.setImageResource(R.drawable.list_jingzhang_on);
                   break;
                default:
                    imageIcon.setImageResource(R.drawable.person_on);
                    break;

           }
        }else {
            switch (Integer.parseInt(type)){
                case 2:
                    imageIcon.setImageResource(R.drawable.list_diaoduyuan);
                    break;
                case 3:
                    imageIcon.setImageResource(R.drawable.list_jingyuan);
                    break;
                case 5:
                    imageIcon.setImageResource(R.drawable.list_jingzhang);
                    break;
                default:
                    imageIcon.setImageResource(R.drawable.person_off);
                    break;

            }
        }
    }

    /**
     * The position is captured as final and read from cGroupList only when the row is clicked. The
     * extras groupName, groupId and groupUperId carry the sub-group's fields to
     * ContactGroupActivity.
     */
    private void setGroupChilck(LinearLayout groupLayout, final int position) {
        groupLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ContactGroupActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("groupName", cGroupList.get(position)
                        .getName());
                bundle.putString("groupId", cGroupList.get(position).getId());
                bundle.putString("groupUperId", cGroupList.get(position)
                        .getUperId());
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });
    }

    /**
     * Opens ContactDetailActivity for the member at this childrenList index, passing its name and
     * its id as "number". fromSearch is false to mark that the screen was opened from this list.
     */
    private void setChildChilck(LinearLayout childLayout, final int position) {
        childLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, ContactDetailActivity.class);
                Bundle detailData = new Bundle();
                detailData.putString("name",
                        childrenList.get(position).getName());
                detailData.putString("number",
                        childrenList.get(position).getId());
                detailData.putBoolean("fromSearch", false);
                intent.putExtras(detailData);
                context.startActivity(intent);
            }
        });
    }

    /**
     * Holds the row's views, found once per inflated row, so that recycled rows skip findViewById.
     */
    static class ViewHolder {
        TextView groupNameTv;
        TextView childName;
        TextView childId;
        ImageView groupIcon;
        ImageView childIcon;
        LinearLayout groupLayout;
        LinearLayout childLayout;
    }

    public BusiGroupBean getBusiGroupBean() {
        return busiGroupBean;
    }

    public void setBusiGroupBean(BusiGroupBean busiGroupBean) {
        this.busiGroupBean = busiGroupBean;
    }

    /**
     * The position is a member index, and the value is a status string handled like
     * getUserStatusValue in setChildIcon. The list position is the member index plus cGroupSize.
     * For example, with cGroupSize 2 and member 4, the list position is 6, and if the first
     * visible row is 3 the view is getChildAt(3).
     */
    public void updataView(int position, ListView itemListView, String value) {
        int visibleFirstPosi = itemListView.getFirstVisiblePosition();

        int visibleLastPosi = itemListView.getLastVisiblePosition();

        // Rows outside the visible range have no child view to update, so nothing is done for
        // them.
        if (position + cGroupSize >= visibleFirstPosi && position + cGroupSize <= visibleLastPosi) {
            View view = itemListView.getChildAt(position + cGroupSize
                    - visibleFirstPosi);
            ViewHolder holder = (ViewHolder) view.getTag();

            // A list with only sub-groups has no member icons, so this case does nothing.
            if (childSize == 0 && cGroupSize != 0) {

            } else if (childSize != 0 && cGroupSize == 0) {
                setChildIcon(holder.childIcon,value,childrenList.get(
                        position).getRoleNo());

            } else if (childSize != 0 && cGroupSize != 0) {
                Logger.i(TAG, "VideoMonitorAdapter updataView cGroupSize:"
                        + cGroupSize + " position:" + position);
                // Reads the role from childrenList by member index and applies the new status icon
                // to the holder's childIcon.
                setChildIcon(holder.childIcon, value, childrenList.get(
                        position).getRoleNo());
            }
        }
    }
}
