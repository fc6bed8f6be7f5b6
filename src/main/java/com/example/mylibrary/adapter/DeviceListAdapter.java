/*
 * Feeds Bluetooth scan results into a list view, showing each result's name and address in a
 * recycled row. setDataList merges new results into the held list without duplicates and refreshes
 * the view. The adapter also acts as a Comparator that orders results by signal strength,
 * strongest first.
 */
package com.example.mylibrary.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.mylibrary.R;
import com.inuker.bluetooth.library.search.SearchResult;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class DeviceListAdapter extends BaseAdapter implements Comparator<SearchResult> {

    private Context context;
    /**
     * Items must be SearchResult objects, because getView casts each item to that type.
     */
    public List mDataList;

    public DeviceListAdapter(Context context) {
        this.context = context;
        mDataList = new ArrayList<>();
    }


    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DeviceViewHolder viewHolder;
        // A row is inflated once and its two TextViews are cached in a DeviceViewHolder tag.
        // Recycled rows reuse them and skip findViewById.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_list_device, null, false);
            viewHolder = new DeviceViewHolder();
            viewHolder.nameText = (TextView) convertView.findViewById(R.id.name);
            viewHolder.macText = (TextView) convertView.findViewById(R.id.mac);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (DeviceViewHolder) convertView.getTag();
        }

        SearchResult device = (SearchResult) getItem(position);
        viewHolder.nameText.setText(device.getName());
        viewHolder.macText.setText(device.getAddress());
        return convertView;
    }

    public void setDataList(List list) {
        // Entries already present by equals are skipped. Existing entries are never removed or
        // replaced, and no sorting happens here.
        for (int i = 0; i < list.size(); i++) {
            if (!mDataList.contains(list.get(i))) {
                mDataList.add(list.get(i));
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int compare(SearchResult result, SearchResult other) {
        // Sorts by rssi in descending order. For example, compare(result at -50, other at -70) gives
        // -70 - (-50) = -20, so the -50 result sorts first.
        return other.rssi - result.rssi;
    }
}
