/*
 * Backs the device list with a flat view of one DeviceGroupBean: its sub-groups take the first
 * rows, followed by its devices. The constructor takes both lists and their sizes once, and
 * getCount, getView and updataView all rely on that fixed split. getView fills a recycled row
 * either as a group row, which opens DeviceGroupActivity on click, or as a device row with an
 * online or offline icon, which opens DeviceDetailActivity. updataView changes the icon of one
 * visible device row in place without rebuilding the list.
 */
package com.bradalor.hailianphone.devicestream;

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
import com.bradalor.hailianphone.net.DeviceCGroupBean;
import com.bradalor.hailianphone.net.DeviceGroupBean;
import com.bradalor.hailianphone.net.DeviceMemberBean;
import com.bradalor.hailianphone.util.Logger;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 设备列表Adapter
 * 
 */
public class DeviceListAdapter extends BaseAdapter {

    private final String TAG = "DeviceListAdapter";
    private Context context;
    private DeviceGroupBean deviceGroupBean;
    /**
     * Both lists start empty, so a bean with a null list still gives a size of 0. Otherwise they
     * hold the bean's own list objects.
     */
    private ArrayList<DeviceMemberBean> childrenList = new ArrayList<DeviceMemberBean>();
    private ArrayList<DeviceCGroupBean> cGroupList = new ArrayList<DeviceCGroupBean>();
    private int childSize = 0; // 顶级group的child list size
    private int cGroupSize = 0; // 顶级group的cGroup list size
    private int allSize = 0; // 总集合的size

    public DeviceListAdapter(Context context, DeviceGroupBean deviceGroupBean) {
        super();
        this.context = context;
        this.deviceGroupBean = deviceGroupBean;

        if (deviceGroupBean.getChildren() != null) {
            childSize = deviceGroupBean.getChildren().size();
            childrenList = deviceGroupBean.getChildren();
        }

        if (deviceGroupBean.getcGroup() != null) {
            cGroupSize = deviceGroupBean.getcGroup().size();
            cGroupList = deviceGroupBean.getcGroup();
        }

        // Example: 2 sub-groups and 3 devices give allSize 5. Rows 0–1 are groups, and rows 2–4
        // are devices 0–2.
        allSize = childSize + cGroupSize;
    }

    @Override
    public int getCount() {

        return allSize;
    }

    @Override
    public Object getItem(int position) {

        // Returns the position itself rather than a bean, so getItem gives no access to the row's
        // data.
        return position;
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = LayoutInflater.from(context);
        ViewHolder viewHolder;

        // Only new rows are inflated and their views cached. Recycled rows reuse the ViewHolder
        // stored in their tag.
        if (null == convertView) {
            convertView = inflater.inflate(R.layout.device_listitem, null);

            viewHolder = new ViewHolder();
            viewHolder.groupNameTv = (TextView) convertView.findViewById(R.id.contact_group_name);
            viewHolder.childName = (TextView) convertView.findViewById(R.id.contact_child_name);
            viewHolder.childId = (TextView) convertView.findViewById(R.id.contact_child_user_num);
            viewHolder.groupIcon = (ImageView) convertView.findViewById(R.id.contact_group_icon);
            viewHolder.childIcon = (ImageView) convertView.findViewById(R.id.contact_child_icon);
            viewHolder.groupLayout = (LinearLayout) convertView.findViewById(R.id.group_rlayout);
            viewHolder.childLayout = (LinearLayout) convertView.findViewById(R.id.child_rlayout);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Each branch sets the visibility of both layouts, because a recycled row may last have
        // shown the other kind. When both sizes are 0, getCount is 0, so getView is not reached.
        if (0 == childSize && 0 != cGroupSize) {
            // 都为组
            viewHolder.childLayout.setVisibility(View.GONE);
            viewHolder.groupLayout.setVisibility(View.VISIBLE);
            viewHolder.groupNameTv.setText(cGroupList.get(position).getName());
            // The click listener is set again on every bind so that it uses this row's position,
            // not the one the recycled view had before.
            setGroupChilck(viewHolder.groupLayout, position);
        } else if (0 != childSize && 0 == cGroupSize) {
            // 都为Child
            viewHolder.childLayout.setVisibility(View.VISIBLE);
            viewHolder.groupLayout.setVisibility(View.GONE);
            viewHolder.childName.setText(childrenList.get(position).getName());
            viewHolder.childId.setText("(" + childrenList.get(position).getId() + ")");
            setChildIcon(viewHolder.childIcon, childrenList.get(position).getOnline(), childrenList.get(position).getDevicetype());
            setChildChilck(viewHolder.childLayout, position);
        } else if (0 != childSize && 0 != cGroupSize) {
            // 有组有也有child
            if (position < cGroupSize) {
                // 为组
                viewHolder.childLayout.setVisibility(View.GONE);
                viewHolder.groupLayout.setVisibility(View.VISIBLE);
                viewHolder.groupNameTv.setText(cGroupList.get(position).getName());
                setGroupChilck(viewHolder.groupLayout, position);
            }
            if (position >= cGroupSize) {
                // 为Child
                viewHolder.childLayout.setVisibility(View.VISIBLE);
                viewHolder.groupLayout.setVisibility(View.GONE);
                // Subtracting cGroupSize turns the row position into a device index: with 2
                // groups, row 3 shows device 1.
                viewHolder.childName.setText(childrenList.get(position - cGroupSize).getName());
                viewHolder.childId.setText("(" + childrenList.get(position - cGroupSize).getId() + ")");
                setChildIcon(viewHolder.childIcon, childrenList.get(position - cGroupSize).getOnline(), childrenList.get(position - cGroupSize).getDevicetype());
                // Passes the device index, not the row position, because the click handler indexes
                // childrenList directly.
                setChildChilck(viewHolder.childLayout, position - cGroupSize);
            }
        }

        return convertView;
    }

    /**
     * Holds both the group views and the device views of a row, since every row inflates the same
     * layout and shows one half of it.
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

    /**
     * onlineStr "1" selects the _on icons, and any other value, null included, selects the _off
     * set. deviceType 0–5 picks the kind, and other integers fall back to the type-0 icon. A
     * deviceType that is null or not an integer makes Integer.parseInt throw
     * NumberFormatException.
     */
    private void setChildIcon(ImageView imageIcon, String onlineStr, String deviceType) {

        if ("1".equals(onlineStr)) {
            switch (Integer.parseInt(deviceType)) {
                case 0:
                    imageIcon.setImageResource(R.drawable.device_fixtantou0_on);
                    break;
                case 1:
                    imageIcon.setImageResource(R.drawable.device_bukongqiu1_on);
                    break;
                case 2:
                    imageIcon.setImageResource(R.drawable.device_air2_on);
                    break;
                case 3:
                    imageIcon.setImageResource(R.drawable.device_hat3_on);
                    break;
                case 4:
                    imageIcon.setImageResource(R.drawable.device_mobile4_on);
                    break;
                case 5:
                    imageIcon.setImageResource(R.drawable.device_house5_on);
                    break;

                default:
                    imageIcon.setImageResource(R.drawable.device_fixtantou0_on);
                    break;
            }
        } else {
            switch (Integer.parseInt(deviceType)) {
                case 0:
                    imageIcon.setImageResource(R.drawable.device_fixtantou0_off);
                    break;
                case 1:
                    imageIcon.setImageResource(R.drawable.device_bukongqiu1_off);
                    break;
                case 2:
                    imageIcon.setImageResource(R.drawable.device_air2_off);
                    break;
                case 3:
                    imageIcon.setImageResource(R.drawable.device_hat3_off);
                    break;
                case 4:
                    imageIcon.setImageResource(R.drawable.device_mobile4_off);
                    break;
                case 5:
                    imageIcon.setImageResource(R.drawable.device_house5_off);
                    break;

                default:
                    imageIcon.setImageResource(R.drawable.device_fixtantou0_off);
                    break;
            }
        }

    }

    /**
     * 设置组点击事件
     * 
     * @param groupLayout
     */
    private void setGroupChilck(LinearLayout groupLayout, final int position) {

        // Opens DeviceGroupActivity with the sub-group's name, id and upper id, read from
        // cGroupList at click time.
        groupLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, DeviceGroupActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("groupName", cGroupList.get(position).getName());
                bundle.putString("groupId", cGroupList.get(position).getId());
                bundle.putString("groupUperId",cGroupList.get(position).getUperId());
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });
    }

    /**
     * 设置Child点击事件
     * 
     * @param childLayout
     */
    private void setChildChilck(LinearLayout childLayout, final int position) {

        childLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The device is passed twice: name and id as strings, and the whole bean as a
                // Serializable extra. fromSearch is set to false.
                Intent intent = new Intent(context, DeviceDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("name", childrenList.get(position).getName());
                bundle.putString("number", childrenList.get(position).getId());
                bundle.putBoolean("fromSearch", false);
                intent.putExtras(bundle);
                intent.putExtra("devicebean", (Serializable)childrenList.get(position));
                context.startActivity(intent);

            }
        });
    }

    public DeviceGroupBean getDeviceGroupBean() {
        return deviceGroupBean;
    }

    /**
     * Replaces only the stored bean. The lists, sizes and rows built by the constructor stay as
     * they were.
     */
    public void setDeviceGroupBean(DeviceGroupBean deviceGroupBean) {
        this.deviceGroupBean = deviceGroupBean;
    }
    
    /**
     * 
     * @param postion 第几个设备
     * @param stutas 状态
     */
    public void updataView(int postion, ListView listView, String stutas) {
        // postion is a device index, and adding cGroupSize gives its list row. Example: with 3
        // groups, device 2 is row 5, and with rows 4–9 on screen it is child view 1.
        int visiblePostion = listView.getFirstVisiblePosition();
        int typeMinPostion = visiblePostion;
        int typeMaxPostion = listView.getLastVisiblePosition();
        if ((postion+cGroupSize >= typeMinPostion && postion+cGroupSize <= typeMaxPostion)) { // 只更新可见项
            // getChildAt takes an index among the on-screen views, which is why the first visible
            // position is subtracted.
            View view = listView.getChildAt(postion+cGroupSize - visiblePostion);
            ViewHolder viewHolder = (ViewHolder) view.getTag();
            // In the all-group case there are no device rows, so nothing is updated.
            if(0 == childSize && 0 != cGroupSize) {
                // 都为组
            } else if(0 != childSize && 0 == cGroupSize) {
                // 都为child
                // 更新图标
                setChildIcon(viewHolder.childIcon, stutas, childrenList.get(postion).getDevicetype());
            } else if(0 != childSize && 0 != cGroupSize) {
                // 混合情况
                Logger.i(TAG, "DeviceListAdapter updataView cGroupSize:" + cGroupSize + " position:" + postion);
                // Only the icon changes, and the bean's online value is left as it was, so getView
                // draws the icon from the bean again when the row is rebound.
                setChildIcon(viewHolder.childIcon, stutas, childrenList.get(postion).getDevicetype());
            }
            
        }
    }

}
