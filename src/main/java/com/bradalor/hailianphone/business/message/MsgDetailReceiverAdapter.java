/*
 * Turns the activity's flat row list into list-view rows, picking one of four layouts per row from
 * the entry's msgType.
 */
package com.bradalor.hailianphone.business.message;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bradalor.hailianphone.R;
import com.bradalor.hailianphone.util.Logger;

import java.util.List;

public class MsgDetailReceiverAdapter extends BaseAdapter{
    private String TAG = MsgDetailReceiverAdapter.class.getSimpleName();

    private LayoutInflater mInflater;

    private Context mContext;

    private List<MsgDetailReceiverItemEntry> entries;

    public MsgDetailReceiverAdapter(Context context,List<MsgDetailReceiverItemEntry> msgEntrise){
        this.mContext = context;
        // The caller's list is kept by reference, so later changes to it show through getCount and
        // getItem.
        this.entries = msgEntrise;
        this.mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return entries.size();
    }

    @Override
    public MsgDetailReceiverItemEntry getItem(int position) {
        return entries.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * convertView is never reused, so every call inflates a fresh layout; this keeps the four row
     * layouts from being mixed up when rows are recycled.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Logger.d(TAG,"getView() ++ ");
        MsgDetailReceiverItemEntry entry = getItem(position);
        int type = entry.getMsgType();
        View view;
        // A divider row has no text to bind.
        if(MsgDetailReceiverItemEntry.MSG_TYPE_DIVIDER == type){
            view = mInflater.inflate(R.layout.msg_detail_receiver_deliver, parent, false);
        }else if(MsgDetailReceiverItemEntry.MSG_TYPE_READ == type){
            // Read rows show the name, "(userId)", the formatted confirm time and the confirm
            // position.
            view = mInflater.inflate(R.layout.msg_detail_receiver_read,parent,false);
            TextView itemName = (TextView)view.findViewById(R.id.msg_detail_receiver_read);
            TextView itemNum = (TextView)view.findViewById(R.id.msg_detail_receiver_read_num);
            TextView itemTime = (TextView)view.findViewById(R.id.msg_detail_receiver_read_time);
            TextView itemPosition = (TextView)view.findViewById(R.id.msg_detail_receiver_read_position);
            itemName.setText(entry.getItemName());
            // For person rows itemNum holds a user id, so "12" displays as "(12)".
            itemNum.setText("(" + entry.getitemNum() + ")");
            itemTime.setText(entry.getMsgReadTime());
            itemPosition.setText(entry.getMsgReadPosition());
        }else if(MsgDetailReceiverItemEntry.MSG_TYPE_TAG == type){
            // For tag rows, itemNum holds the count string, so "2" displays as "(2)".
            view = mInflater.inflate(R.layout.msg_detail_receiver_tag,parent,false);
            TextView tagName = (TextView)view.findViewById(R.id.msg_detail_receiver_tag);
            TextView tagNum = (TextView)view.findViewById(R.id.msg_detail_receiver_tag_num);
            tagName.setText(entry.getItemName());
            tagNum.setText("(" + entry.getitemNum() + ")");
        }else{
            // The else branch covers MSG_TYPE_UNREAD and any type value not matched above.
            view = mInflater.inflate(R.layout.msg_detail_receiver_noread,parent,false);
            TextView itemName = (TextView)view.findViewById(R.id.msg_detail_receiver_unread);
            TextView itemNum = (TextView)view.findViewById(R.id.msg_detail_receiver_unread_num);
            itemName.setText(entry.getItemName());
            itemNum.setText("(" + entry.getitemNum() + ")");
        }

        return view;
    }
}
