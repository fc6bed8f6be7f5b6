/*
 * Lets the user search the cameras of their company by name or id and mark matches in a selection
 * list shared through SPUtils. onCreate puts a search bar in the toolbar, attaches the adapter and
 * asks NetManager for the company camera list, turning each returned camera into a
 * CommonOnlineUser in mAllItemInfos. Each query change stores the trimmed text and posts
 * freshData, which filters mAllItemInfos into mAllItemInfosSearch, redraws the list and switches
 * the match-count and empty views. The list shows only filtered results, so nothing is listed
 * until the user types.
 */
package com.bradalor.hailianphone.video;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.dalsanor.skywebrtc.entity.BusiIMInfoBean;
import com.bradalor.hailianphone.R;
import com.bradalor.hailianphone.net.BusiCameraByCompanyBean;
import com.bradalor.hailianphone.net.BusiOnlineUserBean;
import com.bradalor.hailianphone.net.CommonOnlineUser;
import com.bradalor.hailianphone.net.NetManager;
import com.bradalor.hailianphone.net.RequestCameraByCompanyResult;
import com.bradalor.hailianphone.util.Logger;
import com.bradalor.hailianphone.util.SPUtils;
import com.bradalor.hailianphone.util.Utils;
import com.bradalor.hmcttheme5.HmctSearchBar;
import com.bradalor.hmcttheme5.HmctSearchView;
import com.bradalor.hmcttheme5.VisionUtils;

import hiretrofit2.Response;

import hisense.phone.net.ReqCallBack;
import hisense.phone.net.RequestManager;
import hisense.phone.net.RequestResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CameraByCompanySearchActivity extends AppCompatActivity {

	private static final String TAG = "CameraByCompanySearch";
	private static final int MSG_LOAD_ALL_ITEM_INFO = 0;
	private static final int MSG_DISMISS_DLG = 1;
	ListView mListView;
	TextView mSearchText;
	private VideoMonitorAdapter mAdapter;
	/**
	 * Full camera list filled by initReceiverData. It is never shown directly; it is only the
	 * source that getNewData filters.
	 */
	private List<CommonOnlineUser> mAllItemInfos = new ArrayList<>();
	/**
	 * Backing list of the adapter. getNewData clears and refills it in place, so the adapter keeps
	 * the same list reference.
	 */
	private List<CommonOnlineUser> mAllItemInfosSearch = new ArrayList<>();
	// more: for the nav icon and title
	Toolbar mToolbar;
	// the search view's text field
	private TextView mTextView;
	private ImageView mSearchImageView;
	private FrameLayout mContent;

	public LinearLayout rootline = null;
	private Context mContext;
	
	private ArrayList<BusiOnlineUserBean> mContactEntries;
	private ArrayList<BusiCameraByCompanyBean> mCameraEntries;
	private ArrayList<CommonOnlineUser> mUsersEntries = new ArrayList<>();

	private ArrayList<CommonOnlineUser> mSelectEntries = new ArrayList<>();

	/**
	 * Trimmed current query. freshData reads it to filter, and getView reads it to highlight
	 * matches.
	 */
	private String mSearchStr;
	private LinearLayout mSearchNull;
	private HmctSearchView mSearchView;

	Button mOkBtn=null;

	@Override
	public void onCreate(Bundle icicle) {
		VisionUtils.initVisionTheme(this, 0, false);
		super.onCreate(icicle);

		Log.d(TAG, "onCreate");
		setContentView(R.layout.activity_search_toolbar);
		mToolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(mToolbar);
		// Needs mToolbar, so it runs after the toolbar is found and set as the action bar.
		setupHmctSearchView();
		mSearchNull = (LinearLayout) findViewById(R.id.no_conversations_search);
		mSearchImageView = (ImageView) findViewById(R.id.no_conversations_search_image);

		if(null == rootline)
			rootline = (LinearLayout) findViewById(R.id.root_line);
		mContext = this;
		mListView = (ListView) findViewById(android.R.id.list);
		mSearchText = (TextView) findViewById(R.id.search_count);
		mOkBtn = (Button)findViewById(R.id.button_ok);
		mOkBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                finish();
			}
		});
        mOkBtn.setVisibility(View.GONE);
		mAdapter = new VideoMonitorAdapter(this);
		mListView.setAdapter(mAdapter);
		ImageView mEmptyImage = (ImageView) findViewById(R.id.no_conversations_search_image);
		TextView mEmptyText = (TextView) findViewById(R.id.no_conversations_search_text);
		TextView mEmptyText2 = (TextView) findViewById(android.R.id.empty);
		mEmptyImage.setImageResource(R.drawable.no_company_camera);
		mEmptyText.setText(R.string.no_online_company);
		mEmptyText2.setText(R.string.no_online_company);
		// The request is asynchronous and only fills mAllItemInfos. The visible list changes on
		// the next query change, which filters the loaded data.
		initReceiverData();
	}


	@Override
	public void onResume() {
		super.onResume();
		Log.d(TAG, "onResume");
		// Reads a global setting that defaults to 0 when absent. A value of 1 closes the screen
		// before any refresh is queued.
		int hasSecretMode = Settings.Global.getInt(getContentResolver(),
				"hmct_secret_mode", 0);
		if (hasSecretMode == 1) {
			finish();
			return;
		}
		mRefreshHandler.sendEmptyMessage(MSG_LOAD_ALL_ITEM_INFO);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "onDestroy");
	}


	/**
	 * Created without a Looper argument, so it is bound to the thread that builds the activity,
	 * the main thread. Its messages and posted runnables therefore touch views safely.
	 */
	private Handler mRefreshHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_LOAD_ALL_ITEM_INFO:
				updateStatus();
				break;
			case MSG_DISMISS_DLG:
				break;
			}
		};
	};
	
	private ContentObserver mDataBaseObserver = new ContentObserver(new Handler()) {
		@Override
		public void onChange(boolean selfChange) {
			updateStatus();
		}
	};
	
	/**
	 * Only redraws from the current filtered list and does not filter again.
	 */
	public void updateStatus(){
		mAdapter.notifyDataSetChanged();
	}
	
	private void loadAllItemInfo() {
		mAllItemInfos.clear();
	}

	class ViewHolder{
		public RelativeLayout mainView;
		public TextView userName;
		public CheckBox checkBox;
	}
	
	/**
	 * Rows come from mAllItemInfosSearch, and the position doubles as the row id.
	 */
	class VideoMonitorAdapter extends BaseAdapter{

		private LayoutInflater mInflater; 
		private Context mContext;
		
		public VideoMonitorAdapter(Context context) {
			mContext = context;
			mInflater = LayoutInflater.from(mContext);
			
		}

		@Override
		public int getCount() {
			return mAllItemInfosSearch.size();
		}

		@Override
		public CommonOnlineUser getItem(int position) {
			return mAllItemInfosSearch.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;

			if (convertView == null) {
				viewHolder = new ViewHolder();				
				convertView = mInflater.inflate(R.layout.video_monitor_search_adapter, parent,false);
				viewHolder.userName = (TextView) convertView.findViewById(R.id.user_name_and_id);
				viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.select_checkbox);
				viewHolder.mainView = (RelativeLayout) convertView.findViewById(R.id.adapter_main);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}			
			
			final CommonOnlineUser entry = getItem(position);
			entry.getType();
			// The label is "name(id)", for example "Gate(1001)". The highlight is case-insensitive
			// and can cover any part of the label, while getNewData filters with case-sensitive
			// contains on the name and id separately.
			String fullStr = entry.getUserName() + "(" + entry.getId() + ")";
			viewHolder.userName.setText(TextUtils.isEmpty(mSearchStr) ? fullStr:matchSearchContent(fullStr, mSearchStr));
			
			// The listener is set again on every bind so that a recycled row acts on its current
			// entry and not the one it showed before.
			viewHolder.mainView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					CheckBox mCheckBox = (CheckBox) v.findViewById(R.id.select_checkbox);
					// The cap applies only when checking. With 3 entries selected, a fourth is
					// still accepted; with 4 selected, a fifth is refused with a toast. Unchecking
					// is always allowed.
					if (SPUtils.mSelectOnlineUserEntries.size() > 3 && !mCheckBox.isChecked()) {
						Toast.makeText(CameraByCompanySearchActivity.this, getString(R.string.select_count_max), Toast.LENGTH_SHORT).show();
						return;
					}
					// The checkbox is toggled first, and the shared list is then synced with its
					// new state. The selectEntriesContext checks keep the same entry from being
					// added twice or removed when absent.
					mCheckBox.setChecked(!mCheckBox.isChecked());
					if (mCheckBox.isChecked()) {
						if (!SPUtils.selectEntriesContext(entry)) {
							SPUtils.mSelectOnlineUserEntries.add(entry);
						}
					}
					else {
						if (SPUtils.selectEntriesContext(entry)) {
							SPUtils.removeSelectEntriesById(entry.getId());
						}
					}

				}
			});
			// The check state comes from the shared list on every bind, because a recycled row
			// still carries the state of its previous entry.
			if (SPUtils.selectEntriesContext(entry)) {
				viewHolder.checkBox.setChecked(true);
			} else {
				viewHolder.checkBox.setChecked(false);
			}

            // Ids in SPUtils.mRuningList are shown checked and locked. The else branch turns the
            // row back on, since a recycled row may have been locked earlier.
            if(SPUtils.mRuningList.contains(entry.getId())){
                viewHolder.checkBox.setChecked(true);
                viewHolder.mainView.setEnabled(false);
                viewHolder.checkBox.setEnabled(false);
            } else {
                viewHolder.mainView.setEnabled(true);
                viewHolder.checkBox.setEnabled(true);
            }

			return convertView;
		}
		
	}


		/**
		 * Sends a "DaRtmpS" message from the current user to destID. The BusiIMInfoBean is
		 * serialized to JSON and passed as the content of a sendSipMessage request, together with
		 * the token. Errors are shown as toasts on the given context.
		 */
		public static void startClientRTMP(final Context context, final String destID){
			BusiIMInfoBean entry = new BusiIMInfoBean();
			entry.setSrcId(SPUtils.getFsUserID(context));
			entry.setMsgType("DaRtmpS");
			entry.setDestId(destID);
			entry.setUserName(SPUtils.getUserName(context));
			String content = Utils.jsonToString(entry);
			String callerFrom = SPUtils. getFsUserID(context);
			String callerTo = destID;
			Map<String, String> params = new HashMap<>();
			params.put("token", SPUtils.getToken(context));
			params.put("callerFrom", callerFrom);
			params.put("callerTo", callerTo);
			params.put("content", content);
			RequestManager.getInstance(context).sendSipMessage(params, new ReqCallBack<RequestResult>() {
				@Override
				public void onReqSuccess(Response<RequestResult> result) {
					if (result.code() == 200 && result.body() != null) {

						// A result of "000" counts as success and stays silent. Any other result
						// shows the server message.
						if (!"000".equals(result.body().getResult())) {
							Toast.makeText(context, "" + result.body().getMsg(), Toast.LENGTH_SHORT).show();
						}
					} else {
						// A non-200 status or a null body shows the status code joined to the
						// message. For example, 404 with "Not Found" shows "404Not Found".
						Toast.makeText(context, result.code() + result.message(), Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void onReqFailed(String errorMsg) {
					Toast.makeText(context, errorMsg, Toast.LENGTH_LONG).show();
				}
			});
	}

	/**
	 * Clears the full list, then requests the cameras of the user's company (groupId is the
	 * company id). The callback fills mAllItemInfos; a failure or an empty reply leaves it empty.
	 */
	protected void initReceiverData() {
		Logger.d(TAG, "initReceiverData() ++ ");
		mAllItemInfos.clear();
		Map<String, String> params = new HashMap<>();
		params.put("userId", SPUtils.getUserId(mContext));
		params.put("token", SPUtils.getToken(mContext));
		params.put("groupId", SPUtils.getCompanyId(mContext));
		NetManager.getInstance(mContext).getCameraByCompanyList(params, new ReqCallBack<RequestCameraByCompanyResult>() {
			@Override
			public void onReqSuccess(Response<RequestCameraByCompanyResult> result) {
				Logger.d(TAG, "initReceiverData() getCameraByCompanyList++onReqSuccess  response.code() = " + result.code());
				if (result.code() == 200) {
					Logger.d(TAG, "initReceiverData()getCameraByCompanyList ++onReqSuccess  response.body()!=null = " + (result.body() != null));
					Logger.d(TAG, "initReceiverData() getCameraByCompanyList++onReqSuccess  response.body().getUserList()!=null = " + (result.body() != null ? result.body().getUserList() : null));
					if (null != result.body() && null != result.body().getUserList()) {
						mCameraEntries = result.body().getUserList();
						Logger.d(TAG, "getCameraByCompanyList getAllUserOnline() ++ " + result.body().getUserList());

						if (null == mCameraEntries) return;
						if (mCameraEntries.size() == 0){
							Logger.d(TAG, "mCameraEntries length is " + mCameraEntries.size());
							return;
						}
						if (mCameraEntries != null && mCameraEntries.size() <= 0) {
							Logger.d(TAG, "getCameraByCompanyList mCameraEntries length is: " + mCameraEntries.size());
						}
						// Each camera becomes a CommonOnlineUser of type 1 that carries its id and
						// name.
						for (BusiCameraByCompanyBean tmp : mCameraEntries) {
							CommonOnlineUser now = new CommonOnlineUser();
							now.setId(tmp.getId());
							now.settype(1);
							now.setUserName(tmp.getUserName());
							Logger.d(TAG, "getCameraByCompanyList mCameraEntries length is: " + mCameraEntries.size());
							mAllItemInfos.add(now);
						}
					}
				} else {
					Logger.d(TAG, "initReceiverData() ++onReqSuccess message = " + result.message() + "(" + result.code() + ")");
				}
			}

			@Override
			public void onReqFailed(String errorMsg) {
				Logger.d(TAG, "initReceiverData() ++onReqFailed errorMsg = " + errorMsg);
			}
		});
	}
	/**
	 * Reaches the SearchView's inner text field through the platform id
	 * "android:id/search_src_text". If that lookup throws, the exception is swallowed and only the
	 * query listener stays active.
	 */
	private void setupHmctSearchView() {
		HmctSearchBar mSearchBar = new HmctSearchBar(this, mToolbar);
		mSearchBar.setSearchMode(this, getDrawable(com.bradalor.hailianphone.R.drawable.actionbar_background_vision),
				getString(com.bradalor.hailianphone.R.string.video_monitor_menu_search_device));
		mSearchView = mSearchBar.getSearchView();
		try {
			int searchSrcTextId = mSearchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
			mTextView = (TextView) mSearchView.findViewById(searchSrcTextId);
			// Removing the watcher before adding it keeps it registered only once.
			mTextView.removeTextChangedListener(mSearchEditorWatcher);
			mTextView.addTextChangedListener(mSearchEditorWatcher);
		} catch (Exception e) {
		}
		mSearchView.setOnQueryTextListener(mQueryTextListener);
		mSearchView.setOnCloseListener(mCloseListener);
		// Opens the search view expanded and focused, so the user can type at once.
		mSearchView.setIconified(false);
        mSearchView.setFocusable(true);
        mSearchView.requestFocus();
	}
	SearchView.OnQueryTextListener mQueryTextListener = new SearchView.OnQueryTextListener() {

		@Override
		public boolean onQueryTextSubmit(String query) {
			
			Log.d(TAG, "search activity query: " + query);
			hideSoftInputWindow();
			// Returning false leaves the default submit handling to SearchView. This listener only
			// hides the keyboard.
			return false;
		}

		@Override
		public boolean onQueryTextChange(String newText) {
			
			Log.d(TAG, "search activity onQueryTextChange newText: "
					+ newText);
			if (newText.length() == 0) {
				Log.d(TAG, "newText is empty");
			}
			showSearchMessage(newText);
			
			return true;
		}

	};
	SearchView.OnCloseListener mCloseListener = new SearchView.OnCloseListener() {

		@Override
		public boolean onClose() {
			Log.d(TAG, "search activity onClose");
			
			// Returning true consumes the close event, so SearchView skips its default clearing
			// and collapsing.
			return true;
		}

	};
	private final TextWatcher mSearchEditorWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Fires only when the field becomes empty. It then shows the list and hides both the
			// empty panel and the match count; freshData then leaves the list empty for the empty
			// query.
			if (s.toString().equals("") || s.length() == 0) {
				Log.d(TAG, "can not see it");
				if (mSearchNull == null) {
					mListView.setVisibility(View.INVISIBLE);
					return;
				} else {
					mListView.setVisibility(View.VISIBLE);
					mSearchNull.setVisibility(View.INVISIBLE);
					mSearchText.setVisibility(View.GONE);
				}
			}
		}
	};
	/**
	 * A null text is ignored. Otherwise the trimmed text becomes mSearchStr, and freshData is
	 * posted to run after the current callback. Runs queued by fast typing each read the latest
	 * mSearchStr.
	 */
	public void showSearchMessage(String newText) {

		if (newText == null){
			Log.v(TAG, "newText==null return");
			return;
		}

		String text = newText != null ? newText.trim() : newText;
		rootline.setVisibility(View.VISIBLE);
		if (mContent != null) {
			mContent.setBackgroundResource(R.color.white);
		}

		text = newText.trim();
		Log.v(TAG, "text=" + text);
		mSearchStr = text;
		mRefreshHandler.post(freshData);

	}
    /**
     * Has three outcomes. A non-empty query with no match shows the empty panel. A query with
     * matches shows the count, for example 3 matches shows "共找到3个设备". An empty query hides the
     * count.
     */
    Runnable freshData = new Runnable() {

		@Override
		public void run() {
			Log.v(TAG, "freshData in");
			getNewData(mAllItemInfosSearch, mSearchStr);
			mAdapter.notifyDataSetChanged();
			if ((0 == mAllItemInfosSearch.size())&& !TextUtils.isEmpty(mSearchStr)){
				Log.i(TAG, "READY SHOW");
				if (mSearchNull == null) {
					return;
				}
				mSearchNull.setVisibility(View.VISIBLE);
				mSearchText.setVisibility(View.GONE);
				Log.i(TAG, "SHOW OFF");
			} else {
				if (mSearchNull == null) {
					return;
				}
				if (mAllItemInfosSearch.size() > 0) {
					mSearchText.setVisibility(View.VISIBLE);
					mSearchText.setText("共找到" + mAllItemInfosSearch.size()
							+ "个设备");
				} else {
					mSearchText.setVisibility(View.GONE);
				}
				mSearchNull.setVisibility(View.INVISIBLE);
			}

		}
	};
	/**
	 * Clears the target first, so an empty query leaves it empty. An item matches when its name or
	 * its id contains the text, checked case-sensitively. An item that throws during the check is
	 * skipped, and the loop goes on.
	 */
	private void getNewData(List<CommonOnlineUser> arrayList, String text) {
		Log.v(TAG, "getNewData in text = " + text);
		arrayList.clear();
		int length = mAllItemInfos.size();
		if(TextUtils.isEmpty(text)){
			return;
		}
		for (int i = 0; i < length; i++) {
			try {
				CommonOnlineUser info = mAllItemInfos.get(i);
				Log.d(TAG, "info.getUserName() = " + info.getUserName());
				Log.d(TAG, "info.getId() = " + info.getId());
				if (info.getUserName().contains(text) ||
						info.getId().contains(text)){
					arrayList.add(mAllItemInfos.get(i));
					Log.d(TAG, "arrayList add = ");
				}
			} catch (Exception e) {

			}
		}
	}
	/**
	 * Needs the window token of a focused view. If no view has focus, the keyboard is left as it
	 * is.
	 */
	private void hideSoftInputWindow() {
		InputMethodManager imm = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null && getCurrentFocus() != null) {
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}
	}
	/**
	 * Pattern.quote makes regex characters in the query match literally, and each non-overlapping
	 * case-insensitive match is colored text_blue. For example, "Cam(cam1)" with "cam" colors the
	 * ranges 0-3 and 4-7.
	 */
	private SpannableStringBuilder matchSearchContent(String mFullText, String searchStr) {
		Log.d(TAG, "[matchSearchContent]mFullText=" + mFullText + ", searchStr=" + searchStr);
		if (TextUtils.isEmpty(searchStr)) {
			return new SpannableStringBuilder(mFullText);
		}
		SpannableStringBuilder mSpannable = new SpannableStringBuilder(mFullText);
		Pattern mPattern = Pattern.compile(Pattern.quote(searchStr), Pattern.CASE_INSENSITIVE);
		Matcher matcher = mPattern.matcher(mFullText);
		int start = 0;
		while (matcher.find(start)) {
			Log.d(TAG, "[matchSearchContent]matcher.find(start)");
			mSpannable.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.text_blue)), matcher.start(), matcher.end(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			// The next search starts at the end of the last match, so the same range is not
			// matched again. Because an empty query returns early, every match is non-empty and
			// the loop always moves forward.
			start = matcher.end();
		}
		Log.d(TAG, "[matchSearchContent]spannableStringBuilder=" + mSpannable);
		return mSpannable;
	}
}
