/*
 * Lists XUNLUO-type patrol tasks in a TaskListAdapter, with an empty view when there are none, and
 * opens SubtaskListActivity for a tapped task. The view starts with a null cursor. Each onResume
 * queries PatrolHandle afresh, swaps the new cursor in, and enables the GPS batch punch-in button
 * only when at least one task exists.
 */
package com.bradalor.hailianphone.patrol;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bradalor.hailianphone.R;

public class XunLuoFragment extends Fragment {
    private static final String TAG = "XunLuoFragment";

    private ListView mListView;
    private TaskListAdapter mListAdapter;
    private Button mButton;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = View.inflate(getContext(), R.layout.patrol_xunluo_fragment, null);

	// A fragment instance can outlive its view, so an adapter from an earlier view gives up its
	// cursor before a new one replaces it; changeCursor closes the old cursor.
	if (null != mListAdapter)
	    mListAdapter.changeCursor(null);
	// No cursor yet, so the list shows the empty view until onResume supplies data.
	mListAdapter = new TaskListAdapter(getContext(), null, -1);
	LinearLayout emptyLayout = (LinearLayout) view.findViewById(R.id.empty_view);
	mListView = (ListView) view.findViewById(R.id.listview);
	mListView.setEmptyView(emptyLayout);
	mListView.setAdapter(mListAdapter);
	mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
	    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		PatrolHandle.TaskBrief tb = PatrolHandle.get().getTaskBrief((Cursor) mListAdapter.getItem(position));
		if (null != tb) {
		Intent intent = new Intent(getActivity(), SubtaskListActivity.class);
                // These extra keys, including the spelling "patrolSequnce", must match what
                // SubtaskListActivity reads.
                intent.putExtra("no", tb.no);
                intent.putExtra("patrolType", tb.patrolType);
                intent.putExtra("patrolName", tb.patrolName);
                intent.putExtra("patrolSequnce", tb.patrolSequnce);
                intent.putExtra("rangeType", tb.rangeType);
                intent.putExtra("siteCnt", tb.siteCnt);
                getActivity().startActivity(intent);
		}
	    }
	});
	mButton = (Button) view.findViewById(R.id.xunluo_punchin);
	// Stays disabled until onResume finds at least one task.
	mButton.setEnabled(false);
	mButton.setOnClickListener(new View.OnClickListener() {
            @Override
	    public void onClick(View view) {
		Intent intent = new Intent(getActivity(), PunchInActivityGps.class);
                // batch 1 with no site asks PunchInActivityGps for a batch punch-in covering the
                // listed tasks rather than one chosen site.
                intent.putExtra("batch", 1);
                getActivity().startActivity(intent);
	    }
	});

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        Cursor c = PatrolHandle.get().getTaskData(PatrolHandle.PATROL_TYPE_XUNLUO);
        // changeCursor closes the previously held cursor, so requerying on every resume does not
        // leak; a null result leaves the list empty and the button disabled.
        mListAdapter.changeCursor(c);
	if ((c != null ? c.getCount() : 0) > 0)
	    mButton.setEnabled(true);
	else
	    mButton.setEnabled(false);
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
		// Closes the cursor still held after the last resume.
		if (null != mListAdapter && mListAdapter.getCursor() != null) {
            mListAdapter.getCursor().close();
		}
    }
}
