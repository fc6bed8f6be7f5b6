/*
 * Shows the current user's file operation records of type "2" from the ObjectBox store as a list
 * that grows by a page of 15 rows as the user scrolls to the bottom. onCreateView sets up the
 * scroll-loading list and calls setAdapter, which runs the first query and builds the adapter.
 * Each scroll-load event calls addtoBottom to append the next page to allEntities, then setAdapter
 * again to refresh the view. page counts the pages appended after the first. The static instance
 * field lets the hosting activity reuse the live fragment between tab switches.
 */
package com.bradalor.hailianphone.face;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bradalor.hailianphone.R;
import com.bradalor.hailianphone.objectbox.FileOpEntity;
import com.bradalor.hailianphone.objectbox.FileOpEntity_;
import com.bradalor.hailianphone.objectbox.ObjectBoxManager;
import com.bradalor.hailianphone.ui.pulltorefresh.PullToRefreshBase;
import com.bradalor.hailianphone.ui.pulltorefresh.PullToRefreshListView;
import com.bradalor.hailianphone.util.Logger;
import com.bradalor.hailianphone.util.SPUtils;

import io.objectbox.Property;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UploadFragment extends Fragment {

    private final String TAG = "UploadFragment";

    private PullToRefreshListView refreshlistview;
    private ListView mListView;
    private View view;
    private ListAdapter adapter;
    private Context mContext;
    /**
     * Set when the view is created and cleared in onDestroy, so instance() returns null before the
     * first view and after destruction.
     */
    private static UploadFragment instance;

    /**
     * Shared by setAdapter and addtoBottom; once the adapter exists, this is the very list object
     * it displays.
     */
    private List<FileOpEntity> allEntities = new ArrayList<>();
    private int pageCount = 15;
    /**
     * Number of extra pages appended so far; 0 means only the first pageCount rows are loaded.
     */
    private int page = 0;


    public static UploadFragment instance() {
        return instance;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            Bundle savedInstanceState) {
        Logger.i(TAG, "CarScanFragment onCreateView");
        view = inflater.inflate(R.layout.upload_fragment_scan, container, false);
        mContext = getActivity();
        Bundle arguments = getArguments();
        refreshlistview = (PullToRefreshListView) view.findViewById(R.id.scanlistview);
        // Pull-down and pull-up gestures are off; only scrolling to the end of the list triggers
        // onPullUpToRefresh.
        refreshlistview.setPullRefreshEnabled(false);
        refreshlistview.setPullLoadEnabled(false);
        refreshlistview.setScrollLoadEnabled(true);
        refreshlistview.setOnRefreshListener(
                new PullToRefreshBase.OnRefreshListener<ListView>() {
                    @Override
                    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                    }

                    @Override
                    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                        Logger.i(TAG, "CarScanFragment onPullUpToRefresh");
                        // Appends first, then rebinds, then ends the loading state so the footer
                        // can trigger the next load.
                        addtoBottom();
                        setAdapter();
                        refreshlistview.onRefreshComplete();
                    }
                });
        refreshlistview.onRefreshComplete();
        mListView = refreshlistview.getRefreshableView();
        setAdapter();
        // Published only after the view and list are set up, so callers of instance() get a
        // fragment with its view built.
        instance = this;
        return view;
    }



    @Override
    public void onResume() {
        super.onResume();
        Logger.i(TAG, "CarScanFragment onResume");

    }

    @Override
    public void onPause() {
        Logger.i(TAG, "CarScanFragment onPause()");
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.i(TAG, "CarScanFragment onDestroy()");
        instance = null;
    }



    /**
     * set adapter start
     */

    public void setAdapter() {
        // While no adapter exists, each call re-runs the first-page query and replaces
        // allEntities; an empty result leaves the list without an adapter.
        if (adapter == null) {
            Map<Property, Object> conditionHashMap = new HashMap<>();
            conditionHashMap.put(FileOpEntity_.opUserID, SPUtils.getUserId(mContext));
            conditionHashMap.put(FileOpEntity_.opType, "2");
            allEntities = ObjectBoxManager.getInstance().getListEqualCacheData(FileOpEntity.class,
                    conditionHashMap, FileOpEntity_.oid, 0L, pageCount);
            if (allEntities != null && allEntities.size() > 0) {
                adapter = new ListAdapter(mContext, allEntities);
                mListView.setAdapter(adapter);
            }
        } else {
            // Passes the same list object the adapter already holds, so the effect is mainly
            // notifyDataSetChanged.
            adapter.updateAdapter(allEntities);
        }

    }

    public void addtoBottom() {

        // Counts every stored FileOpEntity, not only the rows matching the user and type filter.
        double count = ObjectBoxManager.getInstance().getStoreCount(FileOpEntity.class);
        // Pages remaining beyond the first; with count 40, (40-15)/15 = 1.67 rounds up to 2, so
        // loads run at page 0 (start 15) and page 1 (start 30), and at page 2 the check 2 >= 3
        // fails and loading stops.
        double all = Math.ceil((count - pageCount) / pageCount);
        Logger.i(TAG, "CarScanFragment addtoBottom count:" + count + " all:" + all);
        // With 15 rows or fewer, everything fits in the first page and nothing more is queried.
        if (count > pageCount) {
            if (all >= page + 1) {
                Map<Property, Object> conditionHashMap = new HashMap<>();
                conditionHashMap.put(FileOpEntity_.opUserID, SPUtils.getUserId(mContext));
                conditionHashMap.put(FileOpEntity_.opType, "2");
                // The start value skips the first page plus the pages already appended: page * 15
                // + 15.
                List<FileOpEntity> bottomList =
                        ObjectBoxManager.getInstance().getListEqualCacheData(FileOpEntity.class,
                                conditionHashMap, FileOpEntity_.oid, page * pageCount + pageCount,
                                pageCount);
                // page advances only on a non-empty result, so an empty query retries the same
                // start on the next scroll.
                if (bottomList != null && bottomList.size() > 0) {
                    allEntities.addAll(bottomList);
                    page++;
                    Logger.i(TAG, "CarScanFragment addtoBottom data is page:" + page);
                } else {
                    Logger.i(TAG, "CarScanFragment addtoBottom is null");
                }
            } else {
                Logger.i(TAG, "CarScanFragment addtoBottom data is finish");
            }
        } else {
            Logger.i(TAG, "CarScanFragment addtoBottom only one screen");
        }
    }

    public class ListAdapter extends BaseAdapter {

        private List<FileOpEntity> listData;
        private Context context;

        public ListAdapter(Context context, List<FileOpEntity> listData) {
            this.listData = listData;
            this.context = context;
        }

        @Override
        public int getCount() {
            // Returns 0 for a null or empty list, so the view shows no rows.
            if (listData != null && listData.size() > 0) {
                return listData.size();
            }
            return 0;
        }

        @Override
        public Object getItem(int i) {
            return listData.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            final ViewHolder viewHolder;
            // Recycled rows reuse the ViewHolder stored in the view's tag instead of looking up
            // the text views again.
            if (view == null) {
                view = LayoutInflater.from(context).inflate(
                        R.layout.upload_fragment_scan_item, null);
                viewHolder = new ViewHolder();
                viewHolder.fileTv = (TextView) view.findViewById(R.id.upload_filename);
                viewHolder.describeTv = (TextView) view.findViewById(R.id.upload_describe);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            // Second text line is the operation time and the operation name joined by a space.
            viewHolder.describeTv.setText(listData.get(position).getOpTime() + " "
                    + listData.get(position).getOpName());
            viewHolder.fileTv.setText(listData.get(position).getFileName());
            return view;
        }

        class ViewHolder {
            RelativeLayout linearLayout;
            TextView fileTv;
            TextView describeTv;
        }

        /**
         * Stores the given list reference rather than a copy, so later changes to that list appear
         * after the next notify.
         */
        public void updateAdapter(List<FileOpEntity> updateList) {
            listData = updateList;
            notifyDataSetChanged();
        }

    }



}
