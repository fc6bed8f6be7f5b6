/*
 * Supplies thumbnail views for a list of attachment strings. The item "pick_att" is drawn as the
 * add-attachment icon, with no delete button and no video badge. Every other item is loaded by
 * Glide as an image source, with a fallback drawable, a delete button and a video badge chosen by
 * file extension. Thumbnail taps and delete taps are reported by position to an optional
 * OnDeleteItemListener.
 */
package com.bradalor.hailianphone.business.incident;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bradalor.hailianphone.PhoneUtils;
import com.bradalor.hailianphone.R;
import com.bradalor.hailianphone.util.LogUtils;
import com.bradalor.hailianphone.util.Utils;

import java.util.List;

public class HorizontalListAdapter extends BaseAdapter {

    /**
     * The caller's list itself, not a copy, so the caller's changes show the next time views are
     * bound.
     */
    private List<String> dataList;
    private Context context;
    private Bitmap bitmap_pick;

    private OnDeleteItemListener listener;

    public HorizontalListAdapter(Context c, List<String> data) {
        this.context = c;
        this.dataList = data;
        bitmap_pick = Utils.getBitmapFromVectorDrawable(c, R.drawable.att_pick_icon, false, 0f, 0f);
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
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.incident_listview_item, null);
            viewHolder = new ViewHolder();
            viewHolder.screenshot_image = (ImageView) convertView.findViewById(R.id.screenshot_image);
            viewHolder.imgDel = convertView.findViewById(R.id.msg_edit_img_delete);
            viewHolder.icon_video = (ImageView) convertView.findViewById(R.id.icon_video);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Clears the image left in a recycled view before the new one loads.
        viewHolder.screenshot_image.setImageBitmap(null);
        String item = dataList.get(position);
        if ("pick_att".equals(item)) {
            Glide.with(context).load(bitmap_pick).into(viewHolder.screenshot_image);
            viewHolder.imgDel.setVisibility(View.GONE);
            viewHolder.icon_video.setVisibility(View.GONE);
            LogUtils.d("set add pick view at %d", position);
        } else {
            Glide.with(context).load(item).error(R.drawable.im_cygs_cs).into(viewHolder.screenshot_image);

            // Set again on every bind so the captured position matches the current item. The
            // "pick_att" branch leaves the old delete listener in place but hides the view.
            viewHolder.imgDel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onDelete(position);
                    }
                }
            });
            viewHolder.imgDel.setVisibility(View.VISIBLE);
            String suffix = PhoneUtils.getExtensionFromFileName(item);
            boolean isVideo = Utils.isVideo(suffix);
            viewHolder.icon_video.setVisibility(isVideo ? View.VISIBLE : View.GONE);

        }
        // Tapping any thumbnail, including the pick item, reports its position through onClick.
        viewHolder.screenshot_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(position);
                }
            }
        });
        return convertView;
    }

    class ViewHolder {
        public ImageView screenshot_image;
        public View imgDel;
        public ImageView icon_video;
    }

    public OnDeleteItemListener getListener() {
        return listener;
    }

    public void setListener(OnDeleteItemListener listener) {
        this.listener = listener;
    }

    /**
     * Receives positions in dataList: onDelete from the delete button and onClick from the
     * thumbnail.
     */
    public interface OnDeleteItemListener {
        void onDelete(int position);

        void onClick(int position);
    }
}
