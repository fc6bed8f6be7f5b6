/*
 * Lets the user reorder and show or hide home menus in three drag grids (monitor, duty, file) and
 * submit the result to the server. The three menu lists come from the launching intent, and each
 * grid's adapter wraps the same list object that the field holds. A drag swaps entries in that
 * list and renumbers orderNum, and the visibility toggle rewrites showType on the menu itself.
 * Done posts all three lists as one JSON array and closes on success. Cancel asks for confirmation
 * before closing without saving.
 */
package com.bradalor.hailianphone.voip;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bradalor.hailianphone.R;
import com.bradalor.hailianphone.net.NetManager;
import com.bradalor.hailianphone.objectbox.HomeMenu;
import com.bradalor.hailianphone.ui.DragGridView;
import com.bradalor.hailianphone.ui.GridScrollView;
import com.bradalor.hailianphone.util.Logger;
import com.bradalor.hailianphone.util.SPUtils;
import com.bradalor.hailianphone.util.Utils;
import com.bradalor.hmcttheme5.HmctAlertDialog;
import com.bradalor.hmcttheme5.VisionUtils;

import hiretrofit2.Response;

import hisense.phone.net.ReqCallBack;
import hisense.phone.net.RequestResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VoipHomeSettingActivity extends Activity implements
		View.OnClickListener {
	private final String TAG = "VoipHomeSettingActivity";

	private TextView  mCancelBtn;
	private TextView mDoneBtn;
	private GridViewAdapter mMonitorAdapter;
	private GridViewAdapter mDutyAdapter;
	private GridViewAdapter mFileAdapter;
	
	private DragGridView mMonitorGrid;
	private DragGridView mDutyGrid;
	private DragGridView mFileGrid;
	private GridScrollView mScrollView;
	
	private ArrayList<HomeMenu> mMonitorMenus = new ArrayList<HomeMenu>();
	private ArrayList<HomeMenu> mDutyMenus = new ArrayList<HomeMenu>();
	private ArrayList<HomeMenu> mFileMenus = new ArrayList<HomeMenu>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
	    // Runs before super.onCreate and setContentView, so any theme it applies is in place when
	    // the window and layout are built.
	    VisionUtils.initVisionTheme(this,0);
		super.onCreate(savedInstanceState);
		Logger.i(TAG, "onCreate...");
		setContentView(R.layout.voip_home_setting_main);
		getWindow().setStatusBarColor(Color.TRANSPARENT);
		// The transparent status bar plus the stable and fullscreen layout flags let the content
		// draw behind the status bar.
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
		
		// initViews must come first, because initData reads the grid and scroll view fields it
		// fills.
		initViews();
		initData();
	}
    
	public void onResume() {
		Logger.i(TAG, "onResume...");
		super.onResume();
	}
	
	public void onPause() {
		Logger.i(TAG, "onPause...");
		super.onPause();
	}
	
	public void onDestroy() {
		Logger.i(TAG, "onDestroy...");
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.menu_edit_cancel:
			showCancelDialog();
			break;
			
		case R.id.menu_edit_done:
			saveHomeMenus();
			break;
			
		default:
			break;
		}
	}
	
	private void initViews() {
		mCancelBtn = (TextView)findViewById(R.id.menu_edit_cancel);
		mDoneBtn = (TextView)findViewById(R.id.menu_edit_done);

		mCancelBtn.setOnClickListener(this);
		mDoneBtn.setOnClickListener(this);

		mScrollView = (GridScrollView)findViewById(R.id.scroll_root_layout);
		mMonitorGrid = (DragGridView)findViewById(R.id.monitor_drag_grid);
		mDutyGrid = (DragGridView)findViewById(R.id.duty_drag_grid);
		mFileGrid = (DragGridView)findViewById(R.id.file_drag_grid);
	}

    /**
     * With a null intent nothing is set up: the lists stay empty and the grids get no adapter.
     * Otherwise all three extras must be present, because the lists are used without null checks.
     */
    private void initData() {
		Intent intent = getIntent();
		if (intent != null) {
			mMonitorMenus = intent.getParcelableArrayListExtra("monitorMenus");
			mDutyMenus = intent.getParcelableArrayListExtra("dutyMenus");
			mFileMenus = intent.getParcelableArrayListExtra("fileMenus");

			// Grids with fewer than five menus use the small height
			ViewGroup.LayoutParams params = mMonitorGrid.getLayoutParams();
			params.height = mMonitorMenus.size() < 5 ? getResources().getDimensionPixelSize(R.dimen.home_menu_edit_layout_height_small) : getResources().getDimensionPixelSize(R.dimen.home_menu_edit_layout_height_big);
			mMonitorGrid.setLayoutParams(params);
			params = mDutyGrid.getLayoutParams();
			params.height = mDutyMenus.size() < 5 ? getResources().getDimensionPixelSize(R.dimen.home_menu_edit_layout_height_small) : getResources().getDimensionPixelSize(R.dimen.home_menu_edit_layout_height_big);
			mDutyGrid.setLayoutParams(params);
			params = mFileGrid.getLayoutParams();
			params.height = mFileMenus.size() < 5 ? getResources().getDimensionPixelSize(R.dimen.home_menu_edit_layout_height_small) : getResources().getDimensionPixelSize(R.dimen.home_menu_edit_layout_height_big);
			mFileGrid.setLayoutParams(params);
			
			// Each adapter holds the field's list by reference, so swaps and edits made on the
			// field show up after notifyDataSetChanged.
			mMonitorAdapter = new GridViewAdapter(mMonitorMenus);
			mDutyAdapter = new GridViewAdapter(mDutyMenus);
			mFileAdapter = new GridViewAdapter(mFileMenus);
			mMonitorGrid.setAdapter(mMonitorAdapter);
			mDutyGrid.setAdapter(mDutyAdapter);
			mFileGrid.setAdapter(mFileAdapter);

			// While a grid reports a drag scroll, the outer scroll view is locked and given that
			// grid. When the grid is still, scrolling is unlocked and the grid reference is
			// cleared. The same pattern repeats for the other two grids.
			mMonitorGrid.setOnGridScrollListener(new DragGridView.OnGridScrollListener() {
				public void onGridScroll() {
					mScrollView.setScrollEnable(false);
					mScrollView.setGridView(mMonitorGrid);
				}

				public void onGridStill() {
					mScrollView.setScrollEnable(true);
					mScrollView.setGridView(null);
				}
			});

			mDutyGrid.setOnGridScrollListener(new DragGridView.OnGridScrollListener() {
				public void onGridScroll() {
					mScrollView.setScrollEnable(false);
					mScrollView.setGridView(mDutyGrid);
				}

				public void onGridStill() {
					mScrollView.setScrollEnable(true);
					mScrollView.setGridView(null);
				}
			});

			mFileGrid.setOnGridScrollListener(new DragGridView.OnGridScrollListener() {
				public void onGridScroll() {
					mScrollView.setScrollEnable(false);
					mScrollView.setGridView(mFileGrid);
				}

				public void onGridStill() {
					mScrollView.setScrollEnable(true);
					mScrollView.setGridView(null);
				}
			});

			mMonitorGrid.setOnChangeListener(new DragGridView.OnChanageListener() {

				// Moves the item at from to to with adjacent swaps, shifting the items between by
				// one. Example: [A,B,C,D] with from 0 and to 2 gives swap(0,1) → [B,A,C,D], then
				// swap(1,2) → [B,C,A,D]. If an index is past the last position, no swap happens,
				// but the grid is still refreshed and renumbered.
				public void onChange(int from, int to) {
					int count = mMonitorMenus.size()-1;
					Logger.d(TAG, "mMonitorGrid onChange from = " + from + ", to = " + to + ", count = " + count);
					
					// A negative position ends the call with no refresh and no renumbering.
					if (from < 0 || to < 0) {
						return;
					}
					try {
						if (from < to) {
							if (from <= count && to <= count) {
								for (int i = from; i < to; i++) {
									java.util.Collections.swap(mMonitorMenus, i,
											i + 1);
								}
							}
						} else if (from > to) {
							if (from <= count && to <= count) {
								for (int i = from; i > to; i--) {
									java.util.Collections.swap(mMonitorMenus, i,
											i - 1);
								}
							}
						}
						mMonitorAdapter.notifyDataSetChanged();
						// Rewrites orderNum from the new positions; submitMenusData sends
						// orderNum, not the list order.
						updateMenusOrderNum("monitor");
					} catch (Exception ex) {
						Logger.d(TAG, "mMonitorGrid onChange ex:" + ex);
					}
				}
			});

			mDutyGrid.setOnChangeListener(new DragGridView.OnChanageListener() {

				// Same move as the monitor grid, but with no early return for negative positions.
				// A negative index makes Collections.swap throw, and the catch logs it, skipping
				// the refresh and the renumbering.
				public void onChange(int from, int to) {
					int count = mDutyMenus.size()-1;
					Logger.d(TAG, "mDutyGrid onChange from = " + from + ", to = " + to + ", count = " + count);
					
					try {
						if (from < to) {
							if (from <= count && to <= count) {
								for (int i = from; i < to; i++) {
									java.util.Collections.swap(mDutyMenus, i,
											i + 1);
								}
							}
						} else if (from > to) {
							if (from <= count && to <= count) {
								for (int i = from; i > to; i--) {
									java.util.Collections.swap(mDutyMenus, i, i - 1);
								}
							}
						}
						mDutyAdapter.notifyDataSetChanged();
						updateMenusOrderNum("duty");
					} catch (Exception ex) {
						Logger.d(TAG, "mDutyGrid onChange ex:" + ex);
					}
				}
			});

			mFileGrid.setOnChangeListener(new DragGridView.OnChanageListener() {

				public void onChange(int from, int to) {
					int count = mFileMenus.size()-1;
					Logger.d(TAG, "mFileGrid onChange from = " + from + ", to = " + to + ", count = " + count);
					
					try {
						if (from < to) {
							if (from <= count && to <= count) {
								for (int i = from; i < to; i++) {
									java.util.Collections.swap(mFileMenus, i,
											i + 1);
								}
							}
						} else if (from > to) {
							if (from <= count && to <= count) {
								for (int i = from; i > to; i--) {
									java.util.Collections.swap(mFileMenus, i, i - 1);
								}
							}
						}
						mFileAdapter.notifyDataSetChanged();
						updateMenusOrderNum("file");
					} catch (Exception ex) {
						Logger.d(TAG, "mFileGrid onChange ex:" + ex);
					}
				}
			});
			
		}
	}
    
    /**
     * Adapter over one section's menu list. The item id is simply the position.
     */
    public class GridViewAdapter extends BaseAdapter {
        ArrayList<HomeMenu> list = new ArrayList<HomeMenu>();
        
		public GridViewAdapter(ArrayList<HomeMenu> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycles views: a new cell is inflated only when convertView is null, and its child
			// views are cached in a ViewHolder stored as the view's tag.
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(VoipHomeSettingActivity.this).inflate(
						R.layout.home_menu_edit_layout, null);
				holder.appIcon = (ImageView) convertView
						.findViewById(R.id.app_icon);
				holder.appName = (TextView) convertView
						.findViewById(R.id.app_name);
				holder.appVisible = (ImageView) convertView
						.findViewById(R.id.app_visible);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.postion = position;
			final HomeMenu menu = list.get(position);
            
			Drawable icon = null;
			if(icon == null) {
				// The icon is looked up from the menu code on every bind.
				icon = Utils.getHomeMenuIconFromCode(VoipHomeSettingActivity.this,menu.getMenuCode());
            }
			holder.appIcon.setImageDrawable(icon);
			holder.appName.setText(menu.getMenuName());
			// showType "1" marks a shown menu, "2" a hidden one
			holder.appVisible.setSelected(menu.getShowType().equals("1"));
			// The listener is set again on every bind and captures that bind's menu. A recycled
			// cell therefore always toggles the menu it currently shows.
			final ViewHolder holder1 = holder;
			holder.appVisible.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Flips the selected state, then stores "1" when it is now shown and "2" when
					// hidden.
					boolean showing = !(holder1.appVisible.isSelected());
					holder1.appVisible.setSelected(showing);
					updateMenusShowType(menu,showing ? "1" : "2");
				}
			});
			return convertView;
		}
	}
    
    /**
     * Cached child views of one grid cell, kept as the cell view's tag.
     */
    public class ViewHolder {
		ImageView appIcon;
		TextView appName;
		ImageView appVisible;
		int postion;
	}
    
    /**
     * Confirms leaving without saving. The dialog can't be dismissed by the back key or an outside
     * touch. Exit finishes the activity and leaves the lists unsaved, while the cancel button only
     * closes the dialog.
     */
    private void showCancelDialog() {
        HmctAlertDialog.Builder builder = new HmctAlertDialog.Builder(this);
        builder.setTitle(R.string.setting_update_tips);
        builder.setMessage(R.string.exist_home_menu_setting_msg);
        builder.setPositiveButton(R.string.entry_prompt_exit, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	VoipHomeSettingActivity.this.finish();
            }
        });
        builder.setNegativeButton(R.string.cancel, null);
        HmctAlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }
    
    /**
     * Sends the edited menus with the group id, token and user id taken from SPUtils. Without a
     * network it only shows a toast.
     */
    private void saveHomeMenus() {
    	if(!Utils.isNetworkAvailable(this)) {
		    Toast.makeText(this, R.string.no_network, Toast.LENGTH_SHORT).show();
			return;
		}
    	
    	Map<String, String> userMap = new HashMap<String, String>();
		userMap.put("groupId", SPUtils.getCompanyId(this));
		userMap.put("token", SPUtils.getToken(this));
		userMap.put("userId", SPUtils.getUserId(this));
        
		JSONArray menusData = submitMenusData();
		RequestBody menusDataBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),menusData.toString());
		
		ReqCallBack<RequestResult> reqCallback = new ReqCallBack<RequestResult>() {
			@Override
			public void onReqSuccess(Response<RequestResult> result) {
				Logger.d(TAG,"onReqSuccess response = "+result.toString());
				// Success needs HTTP 200, a body, and a result of "000". It then raises
				// VoipHomeFragment's static mHasMenuEdit flag and closes the activity. Any other
				// outcome shows a failure toast and keeps the screen open, so the user can try
				// again.
				if(result.code() == 200 && result.body() != null && "000".equals(result.body().getResult())) {
					Toast.makeText(VoipHomeSettingActivity.this, R.string.operate_success, Toast.LENGTH_SHORT).show();
					VoipHomeFragment.mHasMenuEdit = true;
					
					VoipHomeSettingActivity.this.finish();
				} else {
					Toast.makeText(VoipHomeSettingActivity.this, R.string.operate_fail, Toast.LENGTH_SHORT).show();
				}
			}
			@Override
			public void onReqFailed(String errorMsg) {
				Logger.d(TAG,"onReqFailed s = "+errorMsg);
				Toast.makeText(VoipHomeSettingActivity.this, R.string.operate_fail, Toast.LENGTH_SHORT).show();
			}
		};
		NetManager.getInstance(this).saveHomeMenus(userMap, menusDataBody, reqCallback);
    }
    
    /**
     * Builds one object per menu with menuNo, orderNum and showType, in list order: first monitor,
     * then duty, then file. Two monitor menus and one duty menu give an array of three objects.
     */
    private JSONArray submitMenusData() {
    	JSONArray jsArray = new JSONArray();
    	try {
    		JSONObject jsData = new JSONObject();
			
    		for(HomeMenu menu : mMonitorMenus) {
    			jsData.put("menuNo", menu.getNo());
    			jsData.put("orderNum", menu.getOrderNum());
    			jsData.put("showType", menu.getShowType());
    			jsArray.put(jsData);
    			
    			// A fresh object is needed after each put, because the array keeps a reference.
    			// Reusing one object would make every entry the same last menu.
    			jsData = new JSONObject();
    		}
			for(HomeMenu menu : mDutyMenus) {
				jsData.put("menuNo", menu.getNo());
    			jsData.put("orderNum", menu.getOrderNum());
    			jsData.put("showType", menu.getShowType());
    			jsArray.put(jsData);
    			
    			jsData = new JSONObject();
    		}
            for(HomeMenu menu : mFileMenus) {
				jsData.put("menuNo", menu.getNo());
    			jsData.put("orderNum", menu.getOrderNum());
    			jsData.put("showType", menu.getShowType());
    			jsArray.put(jsData);
    			
    			jsData = new JSONObject();
    		}
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	Logger.d(TAG,"submitMenusData, jsArray = "+jsArray.toString());
		return jsArray;
    }
    
    /**
     * Sets each menu's orderNum to its 0-based index in the named section. After the drag example
     * above, B gets 0, C 1, A 2 and D 3. A modelCode other than the three names changes nothing.
     */
    private void updateMenusOrderNum(String modelCode) {
		Logger.d(TAG,"updateMenusOrderNum modelCode = " + modelCode);
    	HomeMenu temp = new HomeMenu();
    	if(modelCode.equals("monitor")) {
			for(int order = 0;order < mMonitorMenus.size();order++) {
				temp = mMonitorMenus.get(order);
				temp.setOrderNum(order);
				// set stores back the same object that was just updated in place.
				mMonitorMenus.set(order, temp);
			}
		} else if(modelCode.equals("duty")) {
			for(int order = 0;order < mDutyMenus.size();order++) {
				temp = mDutyMenus.get(order);
				temp.setOrderNum(order);
				mDutyMenus.set(order, temp);
			}
		} else if(modelCode.equals("file")) {
			for(int order = 0;order < mFileMenus.size();order++) {
				temp = mFileMenus.get(order);
				temp.setOrderNum(order);
				mFileMenus.set(order, temp);
			}
		}
    }
    
    /**
     * Changes showType on the menu object itself, then picks a list by the menu's modelCode.
     */
    private void updateMenusShowType(HomeMenu menu,String showType) {
		Logger.d(TAG,"updateMenusShowType menuCode = "+menu.getMenuCode()+", menuNo = "+menu.getNo()+", showType = "+showType);
    	String modelCode = menu.getModelCode();
    	menu.setShowType(showType);
    	// indexOf depends on HomeMenu's equality. If it returns -1, set throws and the catch logs
    	// it, but the menu's showType has already been changed.
    	try {
    	if(modelCode.equals("monitor")) {
    	    mMonitorMenus.set(mMonitorMenus.indexOf(menu), menu);
    	} else if(modelCode.equals("duty")) {
    	    mDutyMenus.set(mDutyMenus.indexOf(menu), menu);
    	} else if(modelCode.equals("file")) {
    	    mFileMenus.set(mFileMenus.indexOf(menu), menu);
    	}
    	} catch (Exception ex) {
    		Logger.d(TAG,"updateMenusShowType ex = "+ex);
    	}
    }
}
