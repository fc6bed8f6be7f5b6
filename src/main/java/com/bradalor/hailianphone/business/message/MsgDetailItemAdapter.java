/*
 * Backs a list view with MsgDetailItemEntry items and shows each entry's name, time and title in a
 * recycled row. Each row's image and video labels start ImageTabActivity through startTab, passing
 * an image_list or video_list extra and position 0. The list passed in is kept as is, so changes
 * to it appear only after the adapter is told its data changed.
 */
package com.bradalor.hailianphone.business.message;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bradalor.hailianphone.R;
import com.bradalor.hailianphone.business.incident.ImageTabActivity;

import java.util.List;

public class MsgDetailItemAdapter extends BaseAdapter {
    private Context mContext;
    private List<MsgDetailItemEntry> dataList;

    public MsgDetailItemAdapter(Context context, List<MsgDetailItemEntry> list) {
        super();
        mContext = context;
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
        // Ids are just positions, so they do not stay stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        // A new row is inflated only when no recycled view is offered. The ViewHolder kept in the
        // tag saves repeated findViewById calls on reuse.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.msg_item_detail_item, null);
            viewHolder = new ViewHolder();
            viewHolder.text_name = (TextView) convertView.findViewById(R.id.text_name);
            viewHolder.text_time = (TextView) convertView.findViewById(R.id.text_time);
            viewHolder.text_title = (TextView) convertView.findViewById(R.id.text_title);
            viewHolder.text_image = (TextView) convertView.findViewById(R.id.text_image);
            viewHolder.text_video = (TextView) convertView.findViewById(R.id.text_video);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        MsgDetailItemEntry view = dataList.get(position);
        viewHolder.text_name.setText(view.getName());
        viewHolder.text_time.setText(view.getTime());
        viewHolder.text_title.setText(view.getTitle());
        // Listeners are set again on every bind, recycled rows included. They do not depend on
        // position, so every row opens the same tab.
        viewHolder.text_image.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startTab("image");
            }
        });
        viewHolder.text_video.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startTab("video");
            }
        });

        return convertView;
    }

    /**
     * "image" sends an empty image_list, and any other tag sends an empty video_list. The other
     * extra is left out.
     */
    private void startTab(String tag) {
        String image_list = null;
        String video_list = null;
        if ("image".equals(tag)) {
            image_list = "";
        } else {
            video_list = "";
        }
        if (image_list != null || video_list != null) {
            Intent intent = new Intent(mContext, ImageTabActivity.class);
            if (image_list != null) {
                intent.putExtra("image_list", image_list);
            }
            if (video_list != null) {
                intent.putExtra("video_list", video_list);
            }
            // The tab always opens at item 0, whichever row was tapped.
            intent.putExtra("current_item", 0);
            mContext.startActivity(intent);
        }
    }

    class ViewHolder {
        public TextView text_name;
        public TextView text_time;
        public TextView text_title;
        public TextView text_image;
        public TextView text_video;
    }

}
