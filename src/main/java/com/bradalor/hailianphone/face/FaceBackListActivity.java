/*
 * Shows the stored face library list page by page. On creation it counts FaceBlackEntity records
 * in ObjectBox: if any exist it shows the first pageCount of them, otherwise it fetches records
 * through FaceUtils behind a progress dialog. Scrolling to the bottom appends the next stored page
 * to blackLists, and pulling down fetches again. blackLists, page and adapter are shared state:
 * setAdapter either builds the adapter from the store or pushes blackLists into it, and page
 * counts the pages appended after the first. Tapping a row opens FaceBlackDetailActivity for that
 * entity, and the right title icon opens AddFaceBlackActivity.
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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bradalor.hailianphone.R;
import com.bradalor.hailianphone.cache.ContextUtil;
import com.bradalor.hailianphone.objectbox.FaceBlackEntity;
import com.bradalor.hailianphone.objectbox.FaceBlackEntity_;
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

/***
 * 库名单列表
 */
public class FaceBackListActivity extends Activity {
    /**
     * Static handle to the most recent instance; assigned in onCreate and cleared in onDestroy, so
     * it is null while no instance is alive.
     */
    public static final String TAG = "FaceBackListActivity";
    private Context context;
    private TextView titleTv;
    private View view;
    private ListView mListView;
    private BackListAdapter adapter;
    private List<FaceBlackEntity> blackLists = new ArrayList<>();
    private PullToRefreshListView refreshlistview;
    private int pageCount = 15;
    /**
     * Number of pages appended after the first; the next page starts at offset pageCount * (page +
     * 1).
     */
    private int page = 0;
    private static FaceBackListActivity instance;
    /**
     * Used by requestData: the back key can cancel the dialog, a touch outside cannot.
     */
    private MDialogConfig mDialogConfig;

    public static FaceBackListActivity instance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.setRequestedOrientation(this);
        setContentView(R.layout.face_backlist_main);
        StatusBarUtils.setWindowStatusBarColor(this, R.color.actionbar_background_color);
        context = this;
        instance = this;
        initTitleBar();

        mDialogConfig = new MDialogConfig.Builder()
                .isCanceledOnTouchOutside(false)
                .isCancelable(true)
                .build();

        // Kept as a double so the page arithmetic divides without integer truncation.
        double count = ObjectBoxManager.getInstance().getStoreCount(FaceBlackEntity.class);
        Logger.i(TAG, TAG + " addtoBottom count:" + count + " all:" + Math.ceil((count - pageCount) / pageCount));

        refreshlistview = (PullToRefreshListView) findViewById(R.id.refreshlistview);
        // Pull-down fetches again; pull-up loading is off, and appending is driven by scrolling to
        // the bottom instead.
        refreshlistview.setPullRefreshEnabled(true);
        refreshlistview.setPullLoadEnabled(false);
        refreshlistview.setScrollLoadEnabled(true);
        refreshlistview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                Logger.i(TAG, TAG + " onPullDownToRefresh");

                // The pull header closes at once; progress for the fetch is shown by the
                // MProgressDialog that requestData opens.
                refreshlistview.onRefreshComplete();
                requestData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                Logger.i(TAG, TAG + " onPullUpToRefresh");
                // addtoBottom only grows blackLists; setAdapter then hands the grown list to the
                // existing adapter so the new rows appear.
                addtoBottom();
                setAdapter();
                refreshlistview.onRefreshComplete();
            }
        });
        refreshlistview.onRefreshComplete();
        // Must be set before setAdapter runs, since the adapter is attached to this inner
        // ListView.
        mListView = refreshlistview.getRefreshableView();
        if (count > 0) {
            setAdapter();
            // Replaces the loaded-row count that setAdapter just wrote with the total stored
            // count.
            titleTv.setText("库名单(" + (int) count + ")");
        } else {
            requestData();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static handle only if it still points here, so a newer instance is not lost
        // when an older one is destroyed.
        if (instance == this) {
            instance = null;
        }
        // The dialog is driven through a static API, so it is closed here in case the screen ends
        // while a fetch is still running.
        if (MProgressDialog.isShowing()) {
            MProgressDialog.dismissProgress();
        }

    }

    private void initTitleBar() {
        ImageView backIv = (ImageView) findViewById(R.id.back_menu);
        titleTv = (TextView) findViewById(R.id.title_contact);
        backIv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ImageView rightIv = (ImageView) findViewById(R.id.icon_right);
        rightIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentAddBlack = new Intent(context, AddFaceBlackActivity.class);
                startActivity(intentAddBlack);
            }
        });
    }

    /**
     * The first call reads the first pageCount entities ordered by oid into blackLists and
     * attaches an adapter only if that page is non-empty. With an empty store no adapter is made,
     * so the next call reads again. Later calls pass the current blackLists to the adapter. The
     * title then shows loaded rows, not all stored ones.
     */
    public void setAdapter() {
        if (adapter == null) {
            Logger.i(TAG, TAG + " adapter==null");
            blackLists = ObjectBoxManager.getInstance().getPageListData(FaceBlackEntity.class, FaceBlackEntity_.oid, false, 0, pageCount);
            if (blackLists != null && blackLists.size() > 0) {
                adapter = new BackListAdapter(context, blackLists);
                mListView.setAdapter(adapter);
            }
        } else {
            Logger.i(TAG, TAG + " updateAdapter");
            adapter.updateAdapter(blackLists);
        }
        if (null != blackLists) {
            titleTv.setText("黑名单(" + blackLists.size() + ")");
        }
    }

    /**
     * Appends the next stored page. With count 40 and pageCount 15 the number of extra pages is
     * ceil(25 / 15) = 2. At page 0 it reads offset 15 (15 rows) and page becomes 1. At page 1 it
     * reads offset 30 (10 rows) and page becomes 2. At page 2 the check 2 >= 3 fails. A store of
     * one page or less never appends.
     */
    public void addtoBottom() {
        double count = ObjectBoxManager.getInstance().getStoreCount(FaceBlackEntity.class);
        Logger.i(TAG, TAG + " addtoBottom count:" + count + " all:" + Math.ceil((count - pageCount) / pageCount));
        if (count > pageCount) {
            if (Math.ceil((count - pageCount) / pageCount) >= page + 1) {
                List<FaceBlackEntity> bottomList = ObjectBoxManager.getInstance().getPageListData(FaceBlackEntity.class, FaceBlackEntity_.oid, false, pageCount * page + pageCount, pageCount);
                if (bottomList != null && bottomList.size() > 0) {
                    blackLists.addAll(bottomList);
                    // page advances only when rows were read, so an empty result retries the same
                    // offset next time.
                    page++;
                    Logger.i(TAG, TAG + " addtoBottom data is page:" + page);
                } else {
                    Logger.i(TAG, TAG + " addtoBottom is null");
                }
            } else {
                Logger.i(TAG, TAG + " addtoBottom data is finish");
            }
        } else {
            Logger.i(TAG, TAG + " addtoBottom only one screen");
        }
    }

    /**
     * Returns the field itself, so changes made through it show after the next setAdapter.
     */
    public List<FaceBlackEntity> getBlackLists() {
        return blackLists;
    }

    /**
     * A null or empty list is ignored and the current rows stay. Otherwise paging restarts from
     * the first page. If no adapter exists yet, setAdapter reloads from the store and the given
     * list is replaced.
     */
    public void refreshBlacklistAndUI(List<FaceBlackEntity> tmpData) {
        if (tmpData != null && tmpData.size() > 0) {
            blackLists = tmpData;
            setAdapter();
            page = 0;
        }
    }

    public class BackListAdapter extends BaseAdapter {
        private Context context;
        private List<FaceBlackEntity> listData;

        public BackListAdapter(Context context, List<FaceBlackEntity> blackData) {
            this.listData = blackData;
            this.context = context;
        }

        @Override
        public int getCount() {
            return blackLists.size();
        }

        @Override
        public Object getItem(int pos) {
            return listData.get(pos);
        }

        @Override
        public long getItemId(int pos) {
            return pos;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // View recycling: a new row is inflated and its child views cached in a ViewHolder
            // tag, and recycled rows reuse that holder.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.face_backlist_item, null);
                viewHolder = new ViewHolder();

                viewHolder.backIconIv = (ImageView) convertView.findViewById(R.id.face_child_icon);
                viewHolder.backNameTv = (TextView) convertView.findViewById(R.id.face_child_name);
                viewHolder.backNoTv = (TextView) convertView.findViewById(R.id.face_child_num);
                viewHolder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.child_rlayout);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Shows person_off until the URL image loads; RESOURCE keeps the decoded image in the
            // disk cache.
            Glide.with(context).load(listData.get(position).getBlackUrl()).placeholder(R.drawable.person_off).diskCacheStrategy(DiskCacheStrategy.RESOURCE).into(viewHolder.backIconIv);
            viewHolder.backNameTv.setText(listData.get(position).getBlackName());
            viewHolder.backNoTv.setText("(" + listData.get(position).getFaceId() + ")");

            // Set again on every bind so a recycled row opens the entity now at its position.
            viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, FaceBlackDetailActivity.class);
                    intent.putExtra("type", "1");
                    // FaceBlackDetailActivity reads this extra only when type is "1". The cast
                    // picks the Serializable overload of putExtra and throws ClassCastException if
                    // the entity is not Serializable.
                    intent.putExtra("object", (Serializable) listData.get(position));
                    startActivity(intent);
                }
            });

            return convertView;
        }

        public void updateAdapter(List<FaceBlackEntity> datas) {
            this.listData = datas;
            notifyDataSetChanged();
        }

        class ViewHolder {
            ImageView backIconIv;
            TextView backNameTv;
            TextView backNoTv;
            RelativeLayout itemLayout;

        }

    }

    public static void initFace(Context context) {
    }

    /**
     * Fetches records asynchronously behind a modal progress dialog that both callbacks dismiss.
     */
    private void requestData() {
        MProgressDialog.showProgress(this, "正在请求数据", mDialogConfig);
        initFace(ContextUtil.get());
        FaceUtils.findFacebyCondition(ContextUtil.get(), new OnAsyncTaskListener() {
            @Override
            public void onSuccess(Collection collection, Object obj) {
                // The callback gives a raw Collection: a List is used as is, and any other
                // collection is copied into an ArrayList.
                if (collection instanceof List) {
                    blackLists = (List) collection;
                } else {
                    blackLists = new ArrayList<>(collection);
                }
                Logger.i(TAG, TAG + " findFacebyCondition:" + blackLists.size());
                // If no adapter exists yet, setAdapter reloads the first stored page into
                // blackLists in place of the fetched collection.
                setAdapter();
                if (null != blackLists) {
                    // With 40 fetched rows and pageCount 15, page below becomes ceil(25 / 15.0) =
                    // 2, so the next scroll reads from offset 45. With 10 rows, ceil(-5 / 15.0) is
                    // -0.0 and page becomes 0.
                    titleTv.setText("黑名单(" + blackLists.size() + ")");
                    // Pages already in the list are not appended again when scrolling.
                    page = (int) Math.ceil((blackLists.size() - pageCount) / (double) pageCount);
                }
                if (MProgressDialog.isShowing()) {
                    MProgressDialog.dismissProgress();
                }
            }

            @Override
            public void onFailed(Object obj) {
                if (MProgressDialog.isShowing()) {
                    MProgressDialog.dismissProgress();
                }
                Logger.i(TAG, TAG + " findFacebyCondition onFailed");
            }
        });
    }

}
