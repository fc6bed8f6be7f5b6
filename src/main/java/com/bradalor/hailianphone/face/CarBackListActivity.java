/*
 * Shows a paged list of CarBlackEntity records held in ObjectBox and opens a detail screen for a
 * tapped row. On creation, if the store already holds records, setAdapter reads the first page of
 * 15 ordered by oid; otherwise requestData fetches the list through FaceUtils behind a progress
 * dialog. Scrolling to the bottom runs addtoBottom, which appends the next page to the shared
 * blackLists and advances page, and then setAdapter pushes the longer list to the adapter. Pulling
 * down runs requestData again. The right icon in the title bar opens AddCarBlackActivity.
 */
package com.bradalor.hailianphone.face;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bradalor.hailianphone.R;
import com.bradalor.hailianphone.cache.ContextUtil;
import com.bradalor.hailianphone.objectbox.CarBlackEntity;
import com.bradalor.hailianphone.objectbox.CarBlackEntity_;
import com.bradalor.hailianphone.objectbox.ObjectBoxManager;
import com.bradalor.hailianphone.ui.pulltorefresh.PullToRefreshBase;
import com.bradalor.hailianphone.ui.pulltorefresh.PullToRefreshListView;
import com.bradalor.hailianphone.util.Logger;
import com.bradalor.hailianphone.util.StatusBarUtils;
import com.bradalor.hailianphone.util.Utils;
import com.maning.mndialoglibrary.MProgressDialog;
import com.maning.mndialoglibrary.config.MDialogConfig;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class CarBackListActivity extends Activity {
    public final String TAG= "CarBackListActivity";

    private Context context;
    private BackListAdapter adapter;

    private PullToRefreshListView refreshlistview;
    private View view;
    private TextView titleTv;
    private ListView mListView;

    /**
     * pageCount is the row count of every store query; page counts how many pages beyond the first
     * are already in blackLists.
     */
    private int pageCount = 15;
    private int page= 0;
    /**
     * The list the adapter shows; setAdapter and requestData replace it and addtoBottom extends
     * it, so all three must run on the UI thread.
     */
    private List<CarBlackEntity> blackLists= new ArrayList<>();
    private MDialogConfig mDialogConfig;

    /**
     * Called when the activity is first created.
     **/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.setRequestedOrientation(CarBackListActivity.this);
        setContentView(R.layout.car_backlist_main);
        StatusBarUtils.setWindowStatusBarColor(this, R.color.actionbar_background_color);
        context= this;
        initTitleBar();

        mDialogConfig= new MDialogConfig.Builder()
                .isCanceledOnTouchOutside(false)
                .isCancelable(true)
                .build();
        // The count is a double so that later divisions are floating point and Math.ceil rounds a
        // partial page up, e.g. 40 records give ceil(25/15) = 2 extra pages.
        double count= (double) ObjectBoxManager.getInstance().getStoreCount(CarBlackEntity.class);
        Logger.i(TAG, TAG+" addtoBottom count:" + count+" all:"+ Math.ceil((count-pageCount)/pageCount));

        refreshlistview= (PullToRefreshListView) findViewById(R.id.refreshlistview);
        refreshlistview.setPullRefreshEnabled(true);//设置支持下拉刷新
        refreshlistview.setPullLoadEnabled(false);//设置支持上拉加载更多
        refreshlistview.setScrollLoadEnabled(true); //自动滚动到底部时，是否允许自动加载更多
        refreshlistview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                Logger.i(TAG, TAG+" onPullDownToRefresh");
                // The pull header is reset at once, so it does not wait for the network call; the
                // progress dialog shown by requestData covers the wait.
                refreshlistview.onRefreshComplete();
                requestData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                Logger.i(TAG, TAG+" onPullUpToRefresh");
                // Order matters: addtoBottom first grows blackLists, then setAdapter notifies the
                // adapter, and only then is the loading footer cleared.
                addtoBottom();
                setAdapter();
                refreshlistview.onRefreshComplete();
            }
        });

        refreshlistview.onRefreshComplete();
        mListView = refreshlistview.getRefreshableView();
        // Local data wins whenever the store is non-empty; the title then shows the total store
        // count, not the rows loaded so far.
        if(count>0){
            setAdapter();
            titleTv.setText("库名单("+(int)count+")");
        }else {
            requestData();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A dialog still open from a pending requestData is closed here, so it does not stay
        // attached to a finished activity.
        if(MProgressDialog.isShowing()){
            MProgressDialog.dismissProgress();
        }
    }
    private void initTitleBar(){
        ImageView backIv= (ImageView) findViewById(R.id.back_menu);
        titleTv= (TextView) findViewById(R.id.title_contact);
        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CarBackListActivity.this.finish();
            }
        });

        ImageView rightIv= (ImageView) findViewById(R.id.icon_right);
        rightIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentAddBlack= new Intent(context, AddCarBlackActivity.class);
                startActivity(intentAddBlack);
            }
        });
    }

    /**
     * On the first call, builds the adapter from the first page (offset 0, pageCount rows); later
     * calls only hand the current blackLists to the adapter.
     */
    public void setAdapter() {
        if (this.adapter == null) {
            Logger.i(TAG, "FaceBackListActivity adapter==null");
            // If the store returns null or no rows, no adapter is created, so the next call
            // queries the store again.
            blackLists = ObjectBoxManager.getInstance().getPageListData(CarBlackEntity.class, CarBlackEntity_.oid, false,0, pageCount);
            if (blackLists != null && blackLists.size() > 0) {
                adapter = new BackListAdapter(context, blackLists);
                mListView.setAdapter(adapter);
            }
        } else{
            Logger.i(TAG, "FaceBackListActivity updateAdapter");
            adapter.updateAdapter(blackLists);
        }
        // The title shows the loaded row count, which grows by up to pageCount with each appended
        // page.
        if(blackLists!=null){
            titleTv.setText("黑名单("+blackLists.size()+")");
        }
    }

    //将实体类添加到集合中
    private void addtoBottom() {
        // Extra pages = ceil((count - pageCount) / pageCount); with 40 records, page 0 loads
        // offset 15, page 1 loads offset 30 (10 rows), and at page 2 nothing more is read.
        double count = ObjectBoxManager.getInstance().getStoreCount(CarBlackEntity.class);
        Logger.i(TAG, "FaceBackListActivity addtoBottom count:" + count+" all:"+ Math.ceil((count-pageCount)/pageCount));
        // With pageCount records or fewer, the first page already holds everything.
        if(count>pageCount) {  //进行分页加载
            if (Math.ceil((count - pageCount) / pageCount) >= page + 1) {
                // The offset skips the first page and every page already appended: (page + 1) *
                // pageCount.
                List<CarBlackEntity> bottomList = ObjectBoxManager.getInstance().getPageListData(CarBlackEntity.class, CarBlackEntity_.oid, false, page * pageCount + pageCount, pageCount);
                // An empty result leaves page unchanged, so the next scroll retries the same
                // offset.
                if (bottomList != null && bottomList.size() > 0) {
                    blackLists.addAll(bottomList);
                    page++;
                    Logger.i(TAG, "FaceBackListActivity addtoBottom data is page:" + page);
                }else{
                    Logger.i(TAG, "FaceBackListActivity addtoBottom is null");
                }
            } else{
                   Logger.i(TAG, "FaceBackListActivity addtoBottom data is finish");
            }
        }else{
            Logger.i(TAG, "FaceBackListActivity addtoBottom only one screen");
        }
    }

    /**
     * Builds each row from listData with a ViewHolder and opens CarBlackDetailActivity when a row
     * is tapped.
     */
    public class BackListAdapter extends BaseAdapter{
        private Context context;
        private List<CarBlackEntity> listData;
        public BackListAdapter(Context context, List<CarBlackEntity> blackLists) {
            super();
            this.listData= blackLists;
            this.context = context;
        }

        @Override
        public int getCount() {
            // The size is read from the outer blackLists field; setAdapter and updateAdapter are
            // always given that same list, so it matches listData.
            return blackLists.size();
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
            // A recycled row reuses the holder stored in its tag; a new row is inflated and its
            // views are looked up once.
            if (convertView!=null){
                viewHolder= (ViewHolder) convertView.getTag();
            }else{
                convertView= LayoutInflater.from(context).inflate(R.layout.car_backlist_item, null);
                viewHolder= new ViewHolder();
                viewHolder.carNumTv= convertView.findViewById(R.id.car_number);
                viewHolder.carColorTv= convertView.findViewById(R.id.car_color);
                viewHolder.carTypeTv= convertView.findViewById(R.id.car_type);
                viewHolder.carIdTv= convertView.findViewById(R.id.car_id);
                viewHolder.itemLayout= convertView.findViewById(R.id.linear);
                convertView.setTag(viewHolder);
            }
            viewHolder.carNumTv.setText(listData.get(position).getBlackCarNum());
            viewHolder.carColorTv.setText(listData.get(position).getBlackCarColor());
            viewHolder.carTypeTv.setText(listData.get(position).getBlacklisttypename());
            viewHolder.carIdTv.setText("ID:"+listData.get(position).getCarId());

            // The listener is set on every bind, so a recycled row opens the entity at its current
            // position.
            viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent= new Intent(context, CarBlackDetailActivity.class);
                    // CarBlackDetailActivity reads the "object" extra only when "type" is "1"; the
                    // cast requires CarBlackEntity to be Serializable.
                    intent.putExtra("type","1");
                    intent.putExtra("object",(Serializable) listData.get(position));
                    startActivity(intent);
                }
            });
            return convertView;
        }

        public void updateAdapter(List<CarBlackEntity> entityList){
            this.listData= entityList;
            notifyDataSetChanged();
        }
        class ViewHolder{
            TextView carNumTv;
            TextView carTypeTv;
            TextView carColorTv;
            TextView carIdTv;
            LinearLayout itemLayout;
        }
    }

    /**
     * Shows a progress dialog, fetches the records asynchronously, and on success replaces
     * blackLists and refreshes the adapter and title.
     */
    private void requestData(){
        MProgressDialog.showProgress(this, "正在请求数据", mDialogConfig);
        FaceUtils.findVehicleByCondition(ContextUtil.get(), new OnAsyncTaskListener() {
            @Override
            public void onSuccess(Collection c, Object data) {
                // A List result is kept as it is; any other Collection is copied into an ArrayList
                // so addtoBottom can append to it.
                if(c instanceof List){
                    blackLists= (List<CarBlackEntity>) c;
                }else {
                    blackLists= new ArrayList<>(c);
                }
                Logger.i(TAG, "FaceBackListActivity findFacebyCondition:" + blackLists.size());
                // If no adapter exists yet, setAdapter reloads blackLists from the first store
                // page; otherwise the fetched list is shown.
                setAdapter();
                // Worked example: 40 fetched rows give ceil(25/15.0) = 2, so the next scroll asks
                // for offset 45; 10 rows give ceil(-5/15.0), which casts to 0.
                if(blackLists!=null){
                    titleTv.setText("黑名单("+blackLists.size()+")");
                    // Pages already in the list are not appended again when scrolling.
                    page= (int) Math.ceil((blackLists.size()-pageCount)/(double)pageCount);
                }
                if(MProgressDialog.isShowing()){
                    MProgressDialog.dismissProgress();
                }
            }

            @Override
            public void onFailed(Object data) {
                // On failure, only the dialog is closed; the list, page and title stay as they
                // were.
                if(MProgressDialog.isShowing()){
                    MProgressDialog.dismissProgress();
                }
                Logger.i(TAG, "FaceBackListActivity findFacebyCondition onFailed");
            }
        });
    }

}
