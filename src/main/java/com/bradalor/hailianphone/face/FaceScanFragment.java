/*
 * Shows stored face-scan records in a scroll-to-load list, fifteen per page, each row with a time,
 * an address and the scan image. onCreateView sets up the list with only scroll loading on and
 * shows the first page through setAdapter. It also publishes the fragment as the static instance
 * the host activity reuses. Scrolling to the bottom calls addtoBottom, which appends the next page
 * to scanAllEntities, and then setAdapter, which makes the adapter redraw from that same list.
 * onDestroy clears the static instance.
 */
package com.bradalor.hailianphone.face;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bradalor.hailianphone.R;
import com.bradalor.hailianphone.objectbox.FaceScanEntity;
import com.bradalor.hailianphone.objectbox.FaceScanModel;
import com.bradalor.hailianphone.ui.pulltorefresh.PullToRefreshBase;
import com.bradalor.hailianphone.ui.pulltorefresh.PullToRefreshListView;
import com.bradalor.hailianphone.util.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FaceScanFragment extends Fragment {
    private final String TAG = "FaceScanFragment";
    /**
     * Set at the end of onCreateView and cleared in onDestroy. While it is null, the host builds a
     * new fragment.
     */
    private static FaceScanFragment instance;
    private Context mContext;
    private View view;
    private PullToRefreshListView refreshlistview;
    private ListView mListView;
    /**
     * The adapter holds this same list by reference, so pages appended here appear after the next
     * notify.
     */
    private List<FaceScanEntity> scanAllEntities = new ArrayList<>();
    private ListAdapter adapter;
    /**
     * Rows per page. It is used both as the first page's size and as the step between later
     * offsets.
     */
    private int pageCount = 15;
    /**
     * Count of pages loaded after the first one; the next offset is pageCount*(page+1).
     */
    private int page = 0;

    public static FaceScanFragment instance() {
        return instance;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        Logger.i(TAG, "onCreateView");
        view = inflater.inflate(R.layout.face_fragment_scan, container, false);
        mContext = getActivity();
        getArguments();

        refreshlistview = (PullToRefreshListView)view.findViewById(R.id.scanlistview);
        // Only scroll-to-bottom loading is on; it drives onPullUpToRefresh, and pulling down does
        // nothing.
        refreshlistview.setPullRefreshEnabled(false);
        refreshlistview.setPullLoadEnabled(false);
        refreshlistview.setScrollLoadEnabled(true);

        refreshlistview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                Logger.i(TAG, "FaceScanFragment onPullUpToRefresh");
                // Appends the next page, then redraws, then clears the list's loading state.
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
        Logger.i(TAG, "onResume");
    }
    @Override
    public void onPause() {
        Logger.i(TAG,"onPause()" );
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.i(TAG,"onDestroy()" );
        instance = null;
    }

    /**
     * With no adapter yet, loads page 0 and builds an adapter only if rows came back, so an empty
     * table leaves the list without one and the next call tries again. Once an adapter exists,
     * this only rebinds the accumulated list and notifies.
     */
    public void setAdapter() {
        if(adapter == null) {
            scanAllEntities = FaceScanModel.getPageDate(0, pageCount);
            if(scanAllEntities != null && scanAllEntities.size() > 0) {

                adapter  = new ListAdapter(mContext, scanAllEntities);
                mListView.setAdapter(adapter);
            }
        } else {
            adapter.updateAdapter(scanAllEntities);
        }
    }

    // Loads the next page of scan records, if any remain beyond the first screen.
    public void addtoBottom() {
        List<FaceScanEntity> bottomList ;
        // The count is a double so the division below keeps its fraction, and ceil rounds a
        // partial last page up.
        double count = FaceScanModel.getDateCount();
        double all = Math.ceil((count -pageCount )/pageCount);
        Logger.i(TAG, "FaceScanFragment addtoBottom count:" + count + " all:" + all);
        if(count > pageCount) {
            // Pages after the first = ceil((count-15)/15). With 40 rows this is ceil(25/15)=2.
            // Page 0 loads offset 15 (rows 15 to 29), page 1 loads offset 30 (the last 10), and
            // then 2>=3 fails and loading stops.
            if (Math.ceil((count - pageCount) / pageCount) >= page+1) {
                int offset = pageCount*(page+1);
                bottomList = FaceScanModel.getPageDate(offset, pageCount);
                // page advances only when rows come back, so an empty fetch is tried again at the
                // same offset on the next scroll.
                if (bottomList != null && bottomList.size() > 0) {
                    scanAllEntities.addAll(bottomList);
                    page +=1;
                    Logger.i(TAG, "FaceScanFragment addtoBottom data is page:" + page);
                } else {
                    Logger.i(TAG, "FaceScanFragment addtoBottom is null");
                }

            } else {
                Logger.i(TAG, "FaceScanFragment addtoBottom data is finish");
            }
        } else{
            Logger.i(TAG, "FaceScanFragment addtoBottom only one screen");
        }
    }

    public class ListAdapter extends BaseAdapter {
        private Context context;
        private List<FaceScanEntity> listData;

        public ListAdapter(Context context, List<FaceScanEntity> data) {
            listData = data;
            this.context = context;
        }

        @Override
        public int getCount() {
            // Null data and empty data both report zero rows.
            if(listData != null && listData.size() > 0) {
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
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            // A recycled row keeps its views in a ViewHolder tag, so findViewById runs only once
            // per inflated row.
            if(view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.face_fragment_scan_item, null);
                viewHolder = new ViewHolder();
                viewHolder.scanIconIv = view.findViewById(R.id.face_scan_icon);
                viewHolder.timeTv = view.findViewById(R.id.face_time);
                viewHolder.locTv = view.findViewById(R.id.face_loc);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder)view.getTag();
            }
            viewHolder.timeTv.setText(listData.get(i).getScanTime());
            viewHolder.locTv.setText(listData.get(i).getScanAddress());
            // When the path is missing or the file is gone, any Glide request still bound to the
            // recycled ImageView is cleared before the placeholder is set, so an earlier row's
            // image cannot load into it later.
            if(listData.get(i).getScanPath() != null ) {
                File file = new File(listData.get(i).getScanPath());
                if(file.exists()) {
                    // DiskCacheStrategy.RESOURCE caches the decoded image rather than the source
                    // data.
                    Glide.with(context).load(new File(listData.get(i).getScanPath())).placeholder(R.drawable.person_off).diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                            .into(viewHolder.scanIconIv);
                } else {
                    Glide.with(context).clear(viewHolder.scanIconIv);
                    viewHolder.scanIconIv.setImageResource(R.drawable.person_off);
                }
            } else {
                Glide.with(context).clear(viewHolder.scanIconIv);
                viewHolder.scanIconIv.setImageResource(R.drawable.person_off);
            }
            return view;
        }

        /**
         * Replaces the list reference and redraws; passing the same list only redraws it.
         */
        public void updateAdapter(List<FaceScanEntity> data) {
            listData = data;
            notifyDataSetChanged();
        }

        class ViewHolder {
            ImageView scanIconIv;
            TextView timeTv;
            TextView locTv;
        }
    }
}
