/*
 * Binds MsgDetailItemEntry records to list rows. Each row shows the handle time, the handler and
 * creator names, the content text and an optional attachment grid. getView reuses row views
 * through a ViewHolder stored as the view's tag. For entries with image or video lists, it builds
 * an AbstractMsgDetailActivity.ImageAdapter that both fills the grid and handles its item clicks.
 */
package com.bradalor.hailianphone.business.incident;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bradalor.hailianphone.R;
import com.bradalor.hailianphone.business.AbstractMsgDetailActivity;
import com.bradalor.hailianphone.ui.InnerGridView;
import com.bradalor.hailianphone.util.Logger;

import java.util.List;

public class MsgDetailItemAdapter extends BaseAdapter{
    private final String TAG="MsgDetailItemAdapter";
    /**
     * The list is kept by reference as passed in, not copied, so later changes to it show up on
     * the next getView.
     */
    private List<MsgDetailItemEntry> dataList;
    private Context mContext;


    public MsgDetailItemAdapter(Context context, List<MsgDetailItemEntry> list) {
        this.mContext = context;
        dataList = list;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not stay attached to an entry when the list
        // changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Child views are inflated and looked up only for a new row. Recycled rows reuse the
        // holder saved in the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.task_conduct_item, null);
            viewHolder = new ViewHolder();
            viewHolder.text_create_time = (TextView) convertView.findViewById(R.id.text_create_time);
            viewHolder.text_create_name=(TextView) convertView.findViewById(R.id.text_create_name);
            viewHolder.text_title = (TextView) convertView.findViewById(R.id.text_title);
            viewHolder.gridView = (InnerGridView) convertView.findViewById(R.id.subgridview);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        MsgDetailItemEntry entry = dataList.get(position);
        viewHolder.text_create_time.setText(entry.getHandleTime());
        // Both names share one label, joined by a single space.
        viewHolder.text_create_name.setText(entry.getHandleName()+" "+entry.getCreateName());
        viewHolder.text_title.setText(entry.getContent());
        Logger.i(TAG,"VoipMessageFragment text_create_name:"+entry.getCreateName());
        // A row gets the grid when either list is non-empty. A fresh ImageAdapter is built on
        // every bind, so a recycled grid never shows the previous entry's files.
        if (!TextUtils.isEmpty(entry.getImageList())||!TextUtils.isEmpty(entry.getVideoList())){
            viewHolder.gridView.setVisibility(View.VISIBLE);
            AbstractMsgDetailActivity.ImageAdapter imageAdapter = new AbstractMsgDetailActivity.ImageAdapter(mContext, entry.getImageList(), entry.getVideoList(),true);
            viewHolder.gridView.setAdapter(imageAdapter);
            viewHolder.gridView.setOnItemClickListener(imageAdapter);
        } else {
            // recycled rows must not keep the previous item's attachments
            viewHolder.gridView.setVisibility(View.GONE);
        }

        return convertView;
    }

    class ViewHolder {
        public TextView text_create_time;
        public TextView text_create_name;
        public TextView text_title;
        public InnerGridView gridView;
    }

    private void startTab(String type,int position){
        String image_list=null;
        String video_list=null;
        if ("image".equals(type)){
            image_list = dataList.get(position).getImageList();
        }else{
            video_list = dataList.get(position).getVideoList();
        }
        if (image_list!=null||video_list!=null) {
            Intent intent = new Intent(mContext, ImageTabActivity.class);
            if (image_list != null) {
                intent.putExtra("image_list", image_list);
            }
            if (video_list != null) {
                intent.putExtra("video_list", video_list);
            }
            intent.putExtra("current_item", 0);
            mContext.startActivity(intent);
        }
    }
}
