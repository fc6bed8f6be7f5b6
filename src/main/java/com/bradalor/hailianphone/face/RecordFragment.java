/*
 * Lists the current user's file operation records of type "1" from ObjectBox, pageCount rows at a
 * time, and appends more rows as the user scrolls to the bottom. setAdapter loads the first page
 * into allEntities and creates the adapter. addtoBottom appends the next page to that same list,
 * and the setAdapter call that follows refreshes the adapter holding it. A static reference to the
 * live fragment is kept from view creation until onDestroy.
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

public class RecordFragment  extends Fragment {
    private final String TAG = "RecordFragment";
    private Context mContext;
    private List<FileOpEntity> allEntities = new ArrayList<>();
    private PullToRefreshListView refreshlistview;
    private ListView mListView;
    private View view;
    private ListAdapter adapter;
    /**
     * Set at the end of onCreateView and cleared in onDestroy, so instance() returns null before
     * the view exists and after destruction.
     */
    private static RecordFragment instance;
    /**
     * Page size. page counts how many extra pages addtoBottom has appended after the first.
     */
    private int  pageCount= 15;
    private int page =0 ;
    public static RecordFragment instance(){
        return instance;
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater  inflater , @Nullable ViewGroup container, Bundle savedInstanceState) {
        Logger.i(TAG,"CarScanFragment onCreateView");
        view = inflater.inflate(R.layout.record_fragment_scan, container, false);
        mContext =getActivity();
        getArguments();

        refreshlistview = (PullToRefreshListView)  view.findViewById(R.id.scanlistview);
        // Both pull gestures are turned off, so only reaching the end of the list by scrolling
        // triggers onPullUpToRefresh.
        refreshlistview.setPullRefreshEnabled(false);
        refreshlistview.setPullLoadEnabled(false);
        refreshlistview.setScrollLoadEnabled(true);
        refreshlistview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                Logger.i(TAG,"CarScanFragment onPullUpToRefresh");
                // Appends the next page, refreshes the adapter, then ends the loading state.
                // setAdapter can only show rows that addtoBottom has already added, so this order
                // matters.
                addtoBottom();
                setAdapter();
                refreshlistview.onRefreshComplete();
            }
        });

        refreshlistview.onRefreshComplete();
        mListView = refreshlistview.getRefreshableView();
        setAdapter();
        instance =this;
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.i(TAG,"CarScanFragment onResume");

    }
    @Override
    public void onPause() {
        Logger.i(TAG,"CarScanFragment onPause()");
        super.onPause();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.i(TAG,"CarScanFragment onDestroy()");
        instance = null;
    }

    /**
     * On first use it queries page one with the user and type filter. If that returns nothing, no
     * adapter is made and the next call queries again. Later calls only hand the existing list
     * back to the adapter and notify it.
     */
    public void setAdapter() {
        if (adapter == null) {
            Map<Property, Object> mapParamter = new HashMap<>();
            mapParamter.put(FileOpEntity_.opUserID, SPUtils.getUserId(mContext));
            mapParamter.put(FileOpEntity_.opType, "1");
            // Reads the first page with start 0 and size pageCount; addtoBottom makes the same
            // call with a later start.
            allEntities = ObjectBoxManager.getInstance().getListEqualCacheData(FileOpEntity.class, mapParamter,FileOpEntity_.oid, 0L, pageCount);
            if(allEntities !=null && allEntities.size() >0) {
                adapter = new ListAdapter(mContext, allEntities);
                mListView.setAdapter(adapter);
            }
        } else {
            adapter.updateAdapter(allEntities);
        }
    }

    public void addtoBottom(){
        // Counts the whole FileOpEntity box with no user or type filter. The count is held as a
        // double so the division below is not truncated.
        double count  = ObjectBoxManager.getInstance().getStoreCount(FileOpEntity.class);
        Logger.i(TAG,"CarScanFragment addtoBottom count:"+count + " all:"+Math.ceil((count-pageCount)/pageCount));
        if(count >pageCount){
            // Worked example with pageCount 15 and count 40: ceil((40-15)/15) = ceil(1.67) = 2
            // extra pages. Loads happen while page is 0 and 1 and stop once page reaches 2.
            if(Math.ceil((count-pageCount)/pageCount)>=page+1){
                Map<Property,Object> mapParamter = new HashMap<>();
                mapParamter.put(FileOpEntity_.opUserID, SPUtils.getUserId(mContext));
                mapParamter.put(FileOpEntity_.opType, "1");
                // The start is pageCount*(page+1), for example 15 for page 0 and 30 for page 1,
                // because setAdapter already loaded page one.
                List<FileOpEntity> bottomList = ObjectBoxManager.getInstance().getListEqualCacheData(FileOpEntity.class,mapParamter,FileOpEntity_.oid,pageCount*page+pageCount,pageCount);
                if(bottomList !=null && bottomList.size() >0){
                    allEntities.addAll(bottomList);
                    // page advances only when rows came back, so an empty result retries the same
                    // start on the next scroll.
                    page++;
                    Logger.i(TAG,"CarScanFragment addtoBottom data is page:"+page);
                }else{
                    Logger.i(TAG,"CarScanFragment addtoBottom is null");
                }
            }else{
                Logger.i(TAG,"CarScanFragment addtoBottom data is finish");
            }

        }else{
            Logger.i(TAG,"CarScanFragment addtoBottom only one screen");
        }
    }
    /**
     * Adapter over the list passed in. From setAdapter this is the same list object as
     * allEntities, so appended rows show after notifyDataSetChanged.
     */
    public class  ListAdapter extends BaseAdapter {
        private List<FileOpEntity> listData;
        private Context context;


        public ListAdapter(Context context, List<FileOpEntity> listData) {
            this.listData = listData;
            this.context = context;
        }

        @Override
        public int getCount() {
            // A null list counts as empty.
            return (listData != null && listData.size() > 0) ? listData.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return listData.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions serve as ids, so an id does not stay with a record when the list changes.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            final ViewHolder viewHolder;
            // Inflates a row and looks up its two text views only when no view is recycled; a
            // recycled row reuses the holder stored in its tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.record_fragment_scan_item, null);
                viewHolder = new ViewHolder();
                viewHolder.describeTv = (TextView) convertView.findViewById(R.id.record_describe);
                viewHolder.fileTv =(TextView) convertView.findViewById(R.id.record_filename);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Shows the operation time and name separated by a space, with the file name in the
            // other text view.
            viewHolder.describeTv.setText(listData.get(position).getOpTime() + " "+listData.get(position).getOpName());

            viewHolder.fileTv.setText(listData.get(position).getFileName());
            return convertView;
        }

        public void updateAdapter(List<FileOpEntity> ent) {
            this.listData = ent;
            this.notifyDataSetChanged();
        }


        class ViewHolder {
            RelativeLayout linearLayout;
            TextView describeTv;
            TextView fileTv;
        }

    }
}
