/*
 * Shows stored car scan records in a list that grows by one page of pageCount rows each time the
 * user scrolls to the bottom. On its first call, setAdapter loads the first page from the
 * ObjectBox store and builds the adapter; later calls refresh the adapter with scanAllEntities.
 * Each scroll load calls addtoBottom, which appends the next page to that same list and advances
 * page, and then setAdapter redraws it. Tapping a row opens DisplayImageActivity with that
 * record's image path. A static instance is set once the view exists and cleared on destroy, so
 * the host activity can reuse the fragment.
 */
package com.bradalor.hailianphone.face;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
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
import com.bradalor.hailianphone.display.DisplayImageActivity;
import com.bradalor.hailianphone.objectbox.CarScanEntity;
import com.bradalor.hailianphone.objectbox.CarScanEntity_;
import com.bradalor.hailianphone.objectbox.ObjectBoxManager;
import com.bradalor.hailianphone.ui.pulltorefresh.PullToRefreshBase;
import com.bradalor.hailianphone.ui.pulltorefresh.PullToRefreshListView;
import com.bradalor.hailianphone.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class CarScanFragment extends Fragment {

    public final String TAG = "CarScanFragment";
    /**
     * Set at the end of onCreateView and cleared in onDestroy, so instance() returns null until
     * the view is built and again after the fragment is destroyed.
     */
    private static CarScanFragment instance;
    private Context mContext;
    /**
     * After the first load this is the same list object the adapter holds, and addtoBottom appends
     * to it in place.
     */
    private List<CarScanEntity> scanAllEntities =new ArrayList<CarScanEntity>();
    private ListView mListView;
    private PullToRefreshListView refreshlistview;
    private ListAdapter adapter;
    private View view;
    /**
     * Rows fetched per page, for the first page and for every later one.
     */
    private int pageCount =15;
    /**
     * Count of pages loaded after the first; the next offset is pageCount + page * pageCount.
     */
    private int page = 0;

    public static CarScanFragment instance() {
        return instance;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container, Bundle savedInstanceState) {
        Logger.i(TAG, TAG + " onCreateView");
        view = inflater.inflate(R.layout.car_fragment_scan, container, false);
        mContext = getActivity();
        getArguments();
        refreshlistview = (PullToRefreshListView) view.findViewById(R.id.scanlistview);
        // Pull gestures are off; reaching the end of the list by scrolling is what fires
        // onPullUpToRefresh.
        refreshlistview.setPullRefreshEnabled(false);
        refreshlistview.setPullLoadEnabled(false);
        refreshlistview.setScrollLoadEnabled(true);

        refreshlistview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                Logger.i(TAG, TAG + " onPullUpToRefresh");
                // The next page is appended first, then the adapter is refreshed, then the loading
                // state is ended.
                addtoBottom();
                setAdapter();
                refreshlistview.onRefreshComplete();
            }
        });
        refreshlistview.onRefreshComplete();
        mListView = refreshlistview.getRefreshableView();
        setAdapter();
        instance = this;
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.i(TAG, TAG + " onResume");
    }

    @Override
    public void onPause() {
        Logger.i(TAG, TAG + " onPause()");
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.i(TAG, TAG + " onDestroy()");
        instance = null;
    }

    public void setAdapter(){
        // With no adapter yet, the first pageCount rows are queried from offset zero; if none come
        // back the adapter stays null, and the next call queries again.
        if(adapter==null){
            scanAllEntities = ObjectBoxManager.getInstance().getPageListData(CarScanEntity.class, CarScanEntity_.oid,true,0L,pageCount);
            if (scanAllEntities !=null && scanAllEntities.size()>0){
                adapter = new ListAdapter(mContext, scanAllEntities);
                mListView.setAdapter(adapter);
            }
        }else{
            // scanAllEntities is normally the list the adapter already holds, so this mainly
            // triggers notifyDataSetChanged after addtoBottom has grown it.
            adapter.updateAdapter(scanAllEntities);
        }
    }

    public class ListAdapter extends BaseAdapter {
        private List<CarScanEntity> listData;
        private Context context;

        public ListAdapter(Context context, List<CarScanEntity> listData) {
            this.listData = listData;
            this.context = context;
        }

        @Override
        public int getCount() {
            // A null or empty list counts as zero rows.
            if (listData !=null && listData.size()>0){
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
        public View getView(final int postion, View convertView, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.car_fragment_scan_item, null);
                viewHolder = new ViewHolder();
                viewHolder.timeTv = (TextView) convertView.findViewById(R.id.car_time);
                viewHolder.locTv  = (TextView) convertView.findViewById(R.id.car_loc);
                viewHolder.numTv =  (TextView) convertView.findViewById(R.id.car_number);
                viewHolder.colorTv =  (TextView) convertView.findViewById(R.id.car_color);
                viewHolder.linearLayout = (RelativeLayout) convertView.findViewById(R.id.child_rlayout);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.timeTv.setText(listData.get(postion).getScanTime());
            viewHolder.locTv.setText(listData.get(postion).getScanAddress());
            viewHolder.numTv.setText(listData.get(postion).getScanCarNum());
            viewHolder.colorTv.setText(listData.get(postion).getScanCarColor());
            // A new listener is set on every bind, so a recycled row opens the image for the
            // position it now shows, not the one it was first inflated for.
            viewHolder.linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intents = new Intent(mContext,DisplayImageActivity.class);
                    intents.putExtra("imgpath", listData.get(postion).getScanPath());
                    startActivity(intents);
                }
            });
            return convertView;
        }

        public void updateAdapter(List<CarScanEntity> scanEntities) {
            this.listData=scanEntities;
            this.notifyDataSetChanged();
        }

        class ViewHolder {
            TextView timeTv;
            TextView locTv;
            TextView numTv;
            TextView colorTv;
            RelativeLayout linearLayout;
        }
    }

    public void addtoBottom(){
        // Held as a double so the page division below stays fractional until Math.ceil rounds it
        // up.
        double count = ObjectBoxManager.getInstance().getStoreCount(CarScanEntity.class);
        Logger.i(TAG, TAG + " addtoBottom count:" + count+" all:"+Math.ceil(((count - pageCount) /pageCount)));
        // Example with 40 stored rows and pageCount 15: ceil((40 - 15) / 15) = 2 extra pages. With
        // page 0 the check 2 >= 1 loads offset 15; with page 1 it loads offset 30 and gets 10
        // rows; with page 2 the check 2 >= 3 fails and nothing more is loaded.
        if (count > pageCount) {
            // pages beyond the first one that are still left to load
            if (Math.ceil(((count - pageCount) /pageCount))>=page+1){
                List<CarScanEntity> entityList = ObjectBoxManager.getInstance().getPageListData(CarScanEntity.class,CarScanEntity_.oid, true, pageCount + page*pageCount, pageCount);
                if (entityList != null && entityList.size() > 0) {
                    scanAllEntities.addAll(entityList);
                    // page advances only when rows came back, so an empty result leaves the same
                    // offset to be queried on the next scroll.
                    page++;
                    Logger.i(TAG, TAG + " addtoBottom data is page:" + page);
                } else {
                    Logger.i(TAG, TAG + " addtoBottom is null");
                }
            }else{
                Logger.i(TAG, TAG + " addtoBottom data is finish");
            }
        } else {
            Logger.i(TAG, TAG + " addtoBottom only one screen");
        }
    }
}
