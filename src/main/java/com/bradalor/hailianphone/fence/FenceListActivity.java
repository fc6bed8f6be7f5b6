/*
 * Lets the user pick one geofence from the list the server returns for the stored user, token and
 * company, then opens FenceWarnActivity with that fence's fields. onCreate binds the views with
 * the initial empty list, and the network callback later swaps in the fetched list and rebinds the
 * adapter. With no fences it shows the empty view; with exactly one it skips the list and
 * finishes. The chosen fence is tracked by its number in mSelectedItemId, seeded from SPUtils and
 * saved back there when the confirm button is pressed.
 */
package com.bradalor.hailianphone.fence;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bradalor.hailianphone.R;
import com.bradalor.hailianphone.net.FenceBean;
import com.bradalor.hailianphone.net.NetManager;
import com.bradalor.hailianphone.net.RequestFenceListResult;
import com.bradalor.hailianphone.ui.FenceListView;
import com.bradalor.hailianphone.util.Logger;
import com.bradalor.hailianphone.util.SPUtils;
import com.bradalor.hailianphone.util.Utils;
import com.bradalor.hmcttheme5.HmctListItem;
import com.bradalor.hmcttheme5.HmctToolbar;
import com.bradalor.hmcttheme5.VisionUtils;

import hiretrofit2.Response;

import hisense.phone.net.ReqCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FenceListActivity extends AppCompatActivity {
	private Context mCtx = null;
	private String TAG = "[Fence]";
	/**
	 * Replaced by a new instance in each initView call, so the click listeners go through this
	 * field rather than holding this first instance.
	 */
	private FenceAdapter mFenceListAdapter = new FenceAdapter();
	private ArrayList<FenceBean> mFenceArrayList = new ArrayList<FenceBean>();
	private Button mBtn = null;
	private FenceListView mFenceListView = null;
	private LinearLayout mEmpty = null;
	/**
	 * Number of the highlighted fence; "-1" marks that none is chosen yet.
	 */
	private String mSelectedItemId = "-1";
	/**
	 * Becomes true when refreshSelectedItem finds the stored id among the loaded fences.
	 */
	private boolean mHasSelectedItem = false;
	public FenceListActivity() {
		super();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//主题初始化
		VisionUtils.initVisionTheme(this, 0);
		print("onCreate");
		setContentView(R.layout.activity_fence_list);

		mCtx = this;

		HmctToolbar actionBar = initHmctToolbar();
		actionBar.setNormalModeWithBack(this, getDrawable(R.drawable.actionbar_background_vision),
				getString(R.string.fence_title_activity));
		boolean locationSwitchState = Utils.isLocationSwitchOpen(this);
		if(!locationSwitchState){
			Toast.makeText(this,R.string.open_location_switch_msg,Toast.LENGTH_SHORT).show();
		}
		// The request is sent before the views are bound, but its success callback touches mEmpty,
		// mFenceListView and mBtn, which initView assigns; unless the callback has already run,
		// the list is still empty here, so refreshSelectedItem only loads the stored id.
		getFenceList();
		refreshSelectedItem();
		// Shows the list and confirm button and hides the empty view until the fetched result
		// decides otherwise.
		initView();
	}

	@Override
	protected void onResume() {
		print("[onResume]");
		super.onResume();
	}

	@Override
	protected void onPause() {
		print("[onPause]");
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		print("[onDestroy]");
		super.onDestroy();
	}

	private class FenceAdapter extends BaseAdapter {
		public FenceAdapter() {
			super();
		}

		@Override
		public int getCount() {
			return mFenceArrayList.size();
		}

		@Override
		public Object getItem(int position) {
			return mFenceArrayList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated on every call and convertView is ignored, so the container
			// starts empty and the check below adds the item exactly once.
			View v = LayoutInflater.from(mCtx).inflate(R.layout.fence_item, null);
			String fenceName = mFenceArrayList.get(position).getFenceName();
			String fenceId = mFenceArrayList.get(position).getNo();
			// The row shows the checkmark only when its fence number matches mSelectedItemId.
			HmctListItem item = initItemText(mCtx, fenceName, mSelectedItemId.equals(fenceId));
			ViewGroup itemparent = (ViewGroup) v.findViewById(R.id.fence_item);
			if(itemparent.getChildCount() == 0){
				itemparent.addView(item);
			}
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					FenceBean fenceBean = mFenceArrayList.get(position);
					// Tapping a row moves the selection; notifyDataSetChanged redraws every row so
					// the old checkmark disappears.
					mSelectedItemId = fenceBean.getNo();
					if (mFenceListAdapter != null) {
						mFenceListAdapter.notifyDataSetChanged();
					}
				}
			});
			return v;
		}
	}

	private HmctListItem initItemText(Context ctx, String title, boolean isSelect) {
		HmctListItem itemMode = VisionUtils.inflateListItem(ctx);
		itemMode.setGoStyle();
		itemMode.mTitleView.setText(title);
		itemMode.mTitleView.setVisibility(View.VISIBLE);
		// INVISIBLE rather than GONE keeps the icon's space, so selected and unselected rows line
		// up.
		itemMode.mRightIcon.setVisibility(View.INVISIBLE);
		if (isSelect) {
			itemMode.mRightIcon.setVisibility(View.VISIBLE);
			itemMode.mRightIcon.setImageDrawable(getDrawable(R.drawable.ic_select_item));
		}
		return itemMode;
	}

	private HmctToolbar initHmctToolbar() {
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		return new HmctToolbar(mCtx, toolbar);
	}


	private void getFenceList() {
		print("[getFenceList]");
		// Request parameters come from values stored by SPUtils: the user id, the token, and the
		// company id sent as groupId.
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", SPUtils.getUserId(mCtx));
		params.put("token", SPUtils.getToken(mCtx));
		params.put("groupId", SPUtils.getCompanyId(mCtx));
		NetManager.getInstance(mCtx).getFenceList(params, new ReqCallBack<RequestFenceListResult>() {

			@Override
			public void onReqSuccess(Response<RequestFenceListResult> response) {
				print("getFenceList onReqSuccess response = " + response);
				// A null response, a non-200 HTTP code or an empty body all count as a network
				// failure and close the screen.
				if (response != null && response.code() == 200 && response.body() != null) {
					RequestFenceListResult body = response.body();
					// Only a result code of "000" is treated as success; any other code shows the
					// server's message and closes the screen.
					if ("000".equals(body.getResult())) {
						// The field is replaced by the server's list, which can be null; the
						// adapter reads this field, so it sees the new data.
						mFenceArrayList = body.getFenceList();
						if (mFenceArrayList == null || mFenceArrayList.size() == 0) {
							mEmpty.setVisibility(View.VISIBLE);
							mFenceListView.setVisibility(View.GONE);
							mBtn.setVisibility(View.GONE);
							return;
						}
						// With several fences, the selection is recomputed against the real list
						// and initView rebinds a new adapter; with exactly one, the choice is
						// skipped and this screen finishes after launching the warning screen.
						if(mFenceArrayList.size() > 1){
							refreshSelectedItem();
							initView();
						} else {
							startFenceWarnActivity(mFenceArrayList.get(0));
							finish();
						}
					} else {
						Toast.makeText(mCtx, response.body().getMsg(), Toast.LENGTH_SHORT).show();
						finish();
					}
				} else {
					Toast.makeText(mCtx, getString(R.string.net_request_fail), Toast.LENGTH_SHORT).show();
					finish();
				}
			}

			@Override
			public void onReqFailed(String s) {
				print("getFenceList onReqFailed s = " + s);
				// A transport failure also closes the screen after the toast.
				Toast.makeText(mCtx, getString(R.string.net_request_fail), Toast.LENGTH_SHORT).show();
				finish();
			}
		});
	}

	private void initView() {

		// Views are looked up again on each call, since initView runs once from onCreate and again
		// after the list arrives.
		mBtn = (Button) findViewById(R.id.confirm_btn);
		mBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The selection is persisted before the lookup, so it is saved even if no matching
				// fence is found below.
				SPUtils.setSelectedFenceId(mCtx, mSelectedItemId);
				FenceBean selectedFence = null;
				if (mFenceArrayList != null && mFenceArrayList.size() > 0 && mSelectedItemId != null) {
					for (FenceBean fence : mFenceArrayList) {
						if (mSelectedItemId.equals(fence.getNo())) {
							selectedFence = fence;
							break;
						}
					}
				}

				// No fence matches the selected number, for example when the list is empty, so the
				// warning screen is not opened.
				if (selectedFence == null) {
					Toast.makeText(mCtx, getString(R.string.net_request_fail), Toast.LENGTH_SHORT).show();
					return;
				}
				startFenceWarnActivity(selectedFence);
			}
		});
		mFenceListView = (FenceListView) findViewById(R.id.list);
		// A new adapter is attached so the list view re-reads mFenceArrayList, which may now be a
		// different list object.
		mFenceListAdapter = new FenceAdapter();
		mFenceListView.setAdapter(mFenceListAdapter);
		mFenceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Same selection update as the row's own click listener, for clicks the list view
				// delivers itself.
				FenceBean fenceBean = mFenceArrayList.get(position);
				mSelectedItemId = fenceBean.getNo();
				if (mFenceListAdapter != null) {
					mFenceListAdapter.notifyDataSetChanged();
				}
			}
		});
		mEmpty = (LinearLayout) findViewById(R.id.empty);
		// Reset to the list state; the success callback hides the list again if the server returns
		// no fences.
		mEmpty.setVisibility(View.GONE);
		mFenceListView.setVisibility(View.VISIBLE);
		mBtn.setVisibility(View.VISIBLE);
	}

	private void refreshSelectedItem(){
		print("[refreshSelectedItem]");
		// Start from the stored fence number; a null value becomes the "-1" no-selection marker.
		mSelectedItemId = SPUtils.getSelectedFenceId(mCtx);
		if(mSelectedItemId == null){
			mSelectedItemId = "-1";
		}
		if (mFenceArrayList != null && mFenceArrayList.size() > 0 && mSelectedItemId != null) {
			for (FenceBean fence : mFenceArrayList) {
				if (mSelectedItemId.equals(fence.getNo())) {
					mHasSelectedItem = true;
					break;
				}
			}
			// Falls back to the first fence: with stored "7" and loaded numbers "3" and "5", no
			// match is found and the selection becomes "3".
			if(!mHasSelectedItem || "-1".equals(mSelectedItemId)){
				mSelectedItemId = mFenceArrayList.get(0).getNo();
			}
		}
		print("[refreshSelectedItem]mSelectedItemId=" + mSelectedItemId);
	}

	private void startFenceWarnActivity(FenceBean selectedFence) {
		print("[startFenceWarnActivity]selectedFence=" + selectedFence);
		// Each fence field is passed as a string extra under its own key, including the circle,
		// rectangle and polygon geometry and the start and end times.
		Bundle data = new Bundle();
		data.putString("alarmType", selectedFence.getAlarmType());
		data.putString("alarmTypeName", selectedFence.getAlarmTypeName());
		data.putString("fenceName", selectedFence.getFenceName());
		data.putString("fenceType", selectedFence.getFenceType());
		data.putString("no", selectedFence.getNo());
		data.putString("circlePointLat", selectedFence.getCirclePointLat());
		data.putString("circlePointLng", selectedFence.getCirclePointLng());
		data.putString("circleRadius", selectedFence.getCircleRadius());
		data.putString("rectPoints", selectedFence.getRectPoints());
		data.putString("plygonPoints", selectedFence.getPlygonPoints());
		data.putString("startTime", selectedFence.getStartTime());
		data.putString("endTime", selectedFence.getEndTime());

		Intent intent = new Intent();
		intent.putExtras(data);
		intent.setClass(mCtx, FenceWarnActivity.class);
		startActivity(intent);
	}

	private void print(String str) {
		// Every log line carries both the [Fence] tag and the class name prefix.
		Logger.i(TAG, "[FenceListActivity]" + str);
	}
}
