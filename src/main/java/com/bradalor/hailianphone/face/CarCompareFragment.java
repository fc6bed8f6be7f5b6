/*
 * Fragment that lists CarCompareEntity records from ObjectBox in pages of 15 ordered by oid;
 * tapping a row opens DisplayImageActivity with the entity. onCreateView sets up the list with
 * only scroll-to-bottom loading enabled, loads the first page through setAdapter, and stores
 * itself in the static instance, which onDestroy clears. Each bottom scroll calls addToBottom,
 * which appends the next page to allEntities and advances page, and then setAdapter notifies the
 * adapter.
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
import com.bradalor.hailianphone.objectbox.CarCompareEntity;
import com.bradalor.hailianphone.objectbox.CarCompareEntity_;
import com.bradalor.hailianphone.objectbox.ObjectBoxManager;
import com.bradalor.hailianphone.ui.pulltorefresh.PullToRefreshBase;
import com.bradalor.hailianphone.ui.pulltorefresh.PullToRefreshListView;
import com.bradalor.hailianphone.util.Logger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CarCompareFragment extends Fragment {
    private final String TAG= "CarCompareFragment";

    private Context mContext;
    private ListAdapter adapter;
    private ListView mListView;
    private PullToRefreshListView refreshlistview;
    private View view;

    /**
     * Static handle returned by instance(); it is null before onCreateView finishes and after
     * onDestroy, so callers must check it.
     */
    private static CarCompareFragment instance;
    private List<CarCompareEntity> allEntities= new ArrayList<>();
    /**
     * pageCount is the row count of every store query; page counts how many pages beyond the first
     * are already in allEntities.
     */
    private int pageCount = 15;
    private int page= 0;

    public CarCompareFragment() {

    }

    public static CarCompareFragment instance(){
        return instance;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        Logger.i(TAG, TAG + " onCreateView");
        view= inflater.inflate(R.layout.car_fragment_compare, container, false);
        mContext= getActivity();
        Bundle mBundle= getArguments();

        refreshlistview= (PullToRefreshListView) view.findViewById(R.id.compare_listview);
        // Pull-down is disabled, so the empty onPullDownToRefresh is never reached by a pull
        // gesture.
        refreshlistview.setPullRefreshEnabled(false);//设置支持下拉刷新
        refreshlistview.setPullLoadEnabled(false);//设置支持上拉加载更多
        refreshlistview.setScrollLoadEnabled(true); //自动滚动到底部时，是否允许自动加载更多
        refreshlistview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                Logger.i(TAG, TAG + " onPullUpToRefresh");
                // addToBottom must run before setAdapter so that the notified adapter sees the
                // appended rows.
                addToBottom();
                setAdapter();
                refreshlistview.onRefreshComplete();
            }
        });

        refreshlistview.onRefreshComplete();
        mListView= refreshlistview.getRefreshableView();
        // The first page is loaded before instance is published, so outside callers never see a
        // fragment with no list view.
        setAdapter();
        instance= this;
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.i(TAG, TAG+" onResume");
    }

    @Override
    public void onPause() {
        Logger.i(TAG, TAG+" onPause()");
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.i(TAG, TAG+" onDestroy()");
        instance= null;
    }

    /**
     * On the first call, reads offset 0 and builds the adapter; if the store has no rows, the
     * adapter stays null and the next call queries again. Later calls notify the adapter only when
     * allEntities has rows.
     */
    public void setAdapter() {
        if (this.adapter == null) {
            allEntities= ObjectBoxManager.getInstance().getPageListData(CarCompareEntity.class, CarCompareEntity_.oid, true,0, pageCount);
            if(allEntities!=null && allEntities.size()>0){
                adapter= new ListAdapter(mContext, allEntities);
                mListView.setAdapter(adapter);
            }
        }else if(!allEntities.isEmpty()){     adapter.updateAdapter(allEntities);} 
    }

    //将实体类添加到集合中
    public void addToBottom() {
        // The count is a double so Math.ceil rounds a partial page up, e.g. 31 records give
        // ceil(16/15) = 2 extra pages: offset 15, then offset 30 with one row, then no more reads.
        double count= (double) ObjectBoxManager.getInstance().getStoreCount(CarCompareEntity.class);
        Logger.i(TAG, TAG + " addtoBottom count:" + count+" all:"+ Math.ceil((count-pageCount)/pageCount));

        // With pageCount records or fewer, the first page already holds everything.
        if(count>pageCount) {
            if (Math.ceil((count - pageCount) / pageCount) >= page + 1) {
                // The offset skips the first page and every page already appended: (page + 1) *
                // pageCount.
                List<CarCompareEntity> bottomList= ObjectBoxManager.getInstance().getPageListData(CarCompareEntity.class, CarCompareEntity_.oid, true, page*pageCount+pageCount, pageCount);
                // An empty result leaves page unchanged, so the next scroll retries the same
                // offset.
                if(bottomList!=null&&bottomList.size()>0){
                    allEntities.addAll(bottomList);
                    page++;
                    Logger.i(TAG, TAG + " addtoBottom data is page:" + page);
                }else{
                    Logger.i(TAG, TAG + " addtoBottom is null");
                }
            }else{
                Logger.i(TAG, TAG + " addtoBottom data is finish");
            }
        }else{
            Logger.i(TAG, TAG + " addtoBottom only one screen");
        }
    }

    /**
     * Builds each row from listData with a ViewHolder; updateAdapter swaps the list and redraws.
     */
    public  class ListAdapter extends BaseAdapter{
        private Context context;
        private List<CarCompareEntity> listData;

        public ListAdapter(Context context, List<CarCompareEntity> entityList) {
            this.listData= entityList;
            this.context = context;
        }
        @Override
        public int getCount() {
            // A null or empty list reports zero rows, so the ListView draws nothing instead of
            // failing.
            if(listData!=null&& listData.size()>0){
                return listData.size();
            }else{
                return 0;
            }
        }
        @Override
        public Object getItem(int position) {
            return listData.get(position);
        }
        @Override
        public long getItemId(int position) {
            return position;
        }
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView!=null){
                // A recycled row reuses the holder stored in its tag; a new row is inflated and
                // its views are looked up once.
                viewHolder= (ViewHolder) convertView.getTag();
            }else{
                convertView= LayoutInflater.from(context).inflate(R.layout.car_fragment_compare_item, null);
                viewHolder= new ViewHolder();
                viewHolder.colorTv= (TextView) convertView.findViewById(R.id.car_color);
                viewHolder.numTv= (TextView) convertView.findViewById(R.id.car_number);
                viewHolder.typeTv= (TextView) convertView.findViewById(R.id.car_type);
                viewHolder.idTv= (TextView) convertView.findViewById(R.id.car_id);
                viewHolder.linearLayout= (RelativeLayout) convertView.findViewById(R.id.child_li);
                convertView.setTag(viewHolder);
            }
            viewHolder.colorTv.setText(listData.get(position).getCarColor());
            viewHolder.numTv.setText(listData.get(position).getCarNum());
            viewHolder.typeTv.setText(listData.get(position).getCarBlackType());
            viewHolder.idTv.setText(listData.get(position).getTime());

            // The listener is set on every bind, so a recycled row opens the entity at its current
            // position.
            viewHolder.linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent= new Intent(mContext, DisplayImageActivity.class);
                    intent.putExtra("type", "3");
                    // The entity travels under "object" with type "3"; the cast requires
                    // CarCompareEntity to be Serializable.
                    intent.putExtra("object", (Serializable) listData.get(position));
                    startActivity(intent);
                }
            });
            return convertView;
        }

        public void updateAdapter(List<CarCompareEntity> entityList){
            this.listData= entityList;
            notifyDataSetChanged();
        }

        class ViewHolder{
            TextView colorTv;
            TextView numTv;
            TextView typeTv;
            TextView idTv;
            RelativeLayout linearLayout;
        }
    }
}
