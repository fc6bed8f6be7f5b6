/*
 * Shows a list view for missed calls inside CallLogFragmentActivity and publishes itself through a
 * static instance so the activity can reuse it instead of creating another. The instance is set at
 * the end of onCreateView and cleared in onDestroy, so instance() returns null before the first
 * view is built and after destruction.
 */
package com.bradalor.hailianphone.business.calllog;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.Nullable;

import com.bradalor.hailianphone.R;
import com.bradalor.hailianphone.ui.pulltorefresh.PullToRefreshBase;
import com.bradalor.hailianphone.ui.pulltorefresh.PullToRefreshListView;
import com.bradalor.hailianphone.util.Logger;

public class MissCallFragment extends Fragment {

    /**
     * Last fragment whose view was created; a later onCreateView replaces it and onDestroy clears
     * it.
     */
    private static MissCallFragment instance;
    private View view;
    private Context mContext;
    private final String TAG = "MissCallFragment";
    private ListView mListView;
    private PullToRefreshListView refreshlistview;


    public static MissCallFragment instance() {
        return instance;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        Logger.i(TAG, "CarScanFragment onCreateView");
        view = inflater.inflate(R.layout.misscall_fragment, container, false);
        mContext = getActivity();

        getArguments();

        // All three loading modes are switched off below, so pull-down, pull-up and scroll-end
        // loading are disabled for this list.
        refreshlistview = (PullToRefreshListView) view.findViewById(R.id.scanlistview);
        refreshlistview.setPullRefreshEnabled(false);
        refreshlistview.setPullLoadEnabled(false);
        refreshlistview.setScrollLoadEnabled(false);
        refreshlistview
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ListView> refreshView) {

                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        Logger.i(TAG, "CarScanFragment onPullUpToRefresh");
                    }
                });
        refreshlistview.onRefreshComplete();
        mListView = refreshlistview.getRefreshableView();



        // Published only after the views are set up, so the activity never gets an instance whose
        // list is not yet found.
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
        // Cleared so the activity creates a fresh fragment next time rather than reusing a
        // destroyed one.
        instance = null;
    }

}
