/*
 * Lists stored face comparison records. Each row pairs the scanned face image with the matched
 * library face, shows their similarity, and shows the matched person's name and number. The first
 * pageCount records are read from ObjectBox when the view is created. Further pages are appended
 * to allEntities when the list is scrolled to the bottom, and pull-down refresh is off. Tapping a
 * row opens DisplayImageActivity with that record. instance() returns this fragment from the end
 * of onCreateView until onDestroy.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bradalor.hailianphone.R;
import com.bradalor.hailianphone.display.DisplayImageActivity;
import com.bradalor.hailianphone.objectbox.FaceCompareEntity;
import com.bradalor.hailianphone.objectbox.FaceCompareEntity_;
import com.bradalor.hailianphone.objectbox.ObjectBoxManager;
import com.bradalor.hailianphone.ui.pulltorefresh.PullToRefreshBase;
import com.bradalor.hailianphone.ui.pulltorefresh.PullToRefreshListView;
import com.bradalor.hailianphone.util.Logger;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/***
 * 比对列表
 *
 */
public class FaceCompareFragment extends Fragment {
    public final String TAG = "FaceCompareFragment";
    private PullToRefreshListView refreshlistview;
    private Context mContext;
    private View view;
    private List<FaceCompareEntity> allEntities = new ArrayList<>();
    private ListAdapter adapter;
    private ListView mListView;
    private int pageCount = 15;
    /**
     * Pages appended after the first; the next page starts at offset pageCount * (page + 1).
     */
    private int page = 0;
    private static FaceCompareFragment instance;

    public static FaceCompareFragment instance() {
        return instance;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        Logger.i(TAG, TAG + " onCreateView");
        view = inflater.inflate(R.layout.face_fragment_compare, container, false);
        mContext = getActivity();
        Bundle bundle = getArguments();

        refreshlistview = (PullToRefreshListView) view.findViewById(R.id.compare_listview);
        refreshlistview.setPullRefreshEnabled(false);
        refreshlistview.setPullLoadEnabled(false);
        // Only scroll-to-bottom loading is on, and it drives onPullUpToRefresh below.
        refreshlistview.setScrollLoadEnabled(true);
        refreshlistview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                Logger.i(TAG, TAG + " onPullUpToRefresh");
                // Appends to allEntities first, then setAdapter hands the grown list to the
                // adapter.
                addToBottom();
                setAdapter();
                refreshlistview.onRefreshComplete();
            }
        });
        refreshlistview.onRefreshComplete();
        // Must be set before setAdapter, which attaches the adapter to this ListView.
        mListView = refreshlistview.getRefreshableView();
        setAdapter();
        // Published only after the view and list are set up.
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
        // Cleared so instance() returns null once the fragment is destroyed.
        instance = null;
    }

    /**
     * The first call reads the first pageCount records ordered by oid (flag true here, false in
     * the library list). It attaches an adapter only if records exist, and an empty store leaves
     * adapter null, so the next call reads again. Later calls pass allEntities to the adapter
     * unless it is empty, which keeps the rows already shown.
     */
    public void setAdapter() {
        if (adapter == null) {
            allEntities = ObjectBoxManager.getInstance().getPageListData(FaceCompareEntity.class, FaceCompareEntity_.oid, true, 0, pageCount);
            if (allEntities != null && allEntities.size() > 0) {
                adapter = new ListAdapter(mContext, allEntities);
                mListView.setAdapter(adapter);
            }
        } else if (!allEntities.isEmpty()) {
            adapter.updateAdapter(allEntities);
        }
    }

    /**
     * Uses the same paging as the library list, and count is a double so the division keeps its
     * fraction. With count 20 and pageCount 15, ceil(5 / 15) = 1. At page 0 it reads offset 15 (5
     * rows) and page becomes 1. After that, 1 >= 2 fails and loading stops.
     */
    public void addToBottom() {
        double count = ObjectBoxManager.getInstance().getStoreCount(FaceCompareEntity.class);
        Logger.i(TAG, TAG + " addtoBottom count:" + count + " all:" + Math.ceil((count - pageCount) / pageCount));
        if (count > pageCount) {
            if (Math.ceil((count - pageCount) / pageCount) >= page + 1) {
                List<FaceCompareEntity> bottomList = ObjectBoxManager.getInstance().getPageListData(FaceCompareEntity.class, FaceCompareEntity_.oid, true, pageCount * page + pageCount, pageCount);
                if (bottomList != null && bottomList.size() > 0) {
                    allEntities.addAll(bottomList);
                    // Advances only when rows were read, so an empty read retries the same offset.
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


    public class ListAdapter extends BaseAdapter {
        private List<FaceCompareEntity> listData;
        private Context context;

        public ListAdapter(Context context, List<FaceCompareEntity> data) {
            listData = data;
            this.context = context;
        }

        @Override
        public int getCount() {
            // A null or empty list gives zero rows instead of throwing.
            if (listData != null && listData.size() > 0)
                return listData.size();
            else return 0;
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
            // View recycling: child views are found once and cached in the row's ViewHolder tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.face_fragment_compare_item, null);
                viewHolder = new ViewHolder();
                viewHolder.blackIv = (ImageView) convertView.findViewById(R.id.face_black_icon);
                viewHolder.scanIv = (ImageView) convertView.findViewById(R.id.face_dst_icon);
                viewHolder.similarTv = (TextView) convertView.findViewById(R.id.tv_similar);
                viewHolder.nameTv = (TextView) convertView.findViewById(R.id.face_name);
                viewHolder.numTv = (TextView) convertView.findViewById(R.id.face_num);
                viewHolder.linearLayout = (LinearLayout) convertView.findViewById(R.id.child_rlayout);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Both images come from local file paths. With no path, any Glide load still pending
            // on this recycled view is cleared first. That way a load started for an earlier row
            // cannot later replace the placeholder.
            if (listData.get(position).getScanPath() != null) {
                File file = new File((listData.get(position).getScanPath()));
                Glide.with(context).load(file).placeholder(R.drawable.person_off).into(viewHolder.scanIv);
            } else {
                Glide.with(context).clear(viewHolder.scanIv);
                viewHolder.scanIv.setImageResource(R.drawable.person_off);
            }
            if (listData.get(position).getBlackPath() != null) {
                File file = new File((listData.get(position).getBlackPath()));
                Glide.with(context).load(file).placeholder(R.drawable.person_off).into(viewHolder.blackIv);
            } else {
                Glide.with(context).clear(viewHolder.blackIv);
                viewHolder.blackIv.setImageResource(R.drawable.person_off);
            }
            // The record's similarity, name and number are shown as returned, with no formatting.
            viewHolder.similarTv.setText(listData.get(position).getSmilar());
            viewHolder.nameTv.setText(listData.get(position).getBlackName());
            viewHolder.numTv.setText(listData.get(position).getBlackUsrNum());

            // Set again on each bind so a recycled row opens the record now at its position.
            // DisplayImageActivity receives type "2" with the record as a Serializable extra, and
            // the cast throws ClassCastException if the record is not Serializable.
            viewHolder.linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, DisplayImageActivity.class);
                    intent.putExtra("type", "2");
                    intent.putExtra("object", (Serializable) listData.get(position));
                    startActivity(intent);
                }
            });

            return convertView;
        }

        public void updateAdapter(List<FaceCompareEntity> listData) {
            this.listData = listData;
            notifyDataSetChanged();
        }

        class ViewHolder {
            ImageView blackIv;
            ImageView scanIv;
            TextView similarTv;
            TextView nameTv;
            TextView numTv;
            LinearLayout linearLayout;

        }

    }

}
