/*
 * Lets the user search the online-user list by name or id and pick entries, which are kept in a
 * static selection list on SPUtils. onCreate wires the toolbar search view and the list, then
 * initReceiverData fills mAllItemInfos from the server. Each query change goes through
 * showSearchMessage, which stores the trimmed query and posts freshData. freshData filters
 * mAllItemInfos into mAllItemInfosSearch and toggles the count text and the empty-result view. The
 * adapter draws only mAllItemInfosSearch and highlights matches. startClientRTMP is a static
 * helper that sends a "DaRtmpS" message to another user through RequestManager.
 */
package com.bradalor.hailianphone.video;

import android.content.Context;
import android.database.ContentObserver;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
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
import com.bradalor.hailianphone.net.BusiOnlineUserBean;
import com.bradalor.hailianphone.net.CommonOnlineUser;
import com.bradalor.hailianphone.net.NetManager;
import com.bradalor.hailianphone.net.RequestOnlineUsersResult;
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

public class VideoMonitorSearchActivity extends AppCompatActivity  {

    private static final String TAG = "likai";
    private VideoMonitorAdapter mAdapter;
    private static final int MSG_LOAD_ALL_ITEM_INFO = 0;
    private static final int MSG_DISMISS_DLG = 1;
    /**
     * Full user list built from the server response; it is never shown directly, only used as the
     * source for filtering.
     */
    private List<CommonOnlineUser> mAllItemInfos = new ArrayList<CommonOnlineUser>();
    /**
     * Filtered result of the current query and the adapter's only data source; getNewData clears
     * and refills it on every query.
     */
    private List<CommonOnlineUser> mAllItemInfosSearch = new ArrayList<CommonOnlineUser>();
    private HmctSearchView mSearchView;
    private ImageView mSearchImageView;
    private LinearLayout mSearchNull;
    public LinearLayout rootline = null;
    private ArrayList<BusiOnlineUserBean> mContactEntries;
    private FrameLayout mContent;
    private TextView mTextView = null;
    /**
     * Trimmed current query; getNewData uses it for filtering and getView uses it for
     * highlighting, so both always agree on the same text.
     */
    private String mSearchStr;
    Button mOkBtn=null;
    private ArrayList<CommonOnlineUser> mUsersEntries = new ArrayList<>();
    private ArrayList<CommonOnlineUser> mSelectEntries = new ArrayList<>();
    ListView mListView;
    TextView mSearchText;

    /**
     * Created during construction on the main thread, so it is bound to the main looper and its
     * messages and posted runnables touch views safely; only MSG_LOAD_ALL_ITEM_INFO does anything
     * here.
     */
    private Handler mRefreshHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LOAD_ALL_ITEM_INFO:
                    updateStatus();
                    break;
                default:
                    break;
            }
        }
    };
    private ContentObserver mDataBaseObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            updateStatus();
        }
    };
    Toolbar mToolbar;
    private Context mContext;

    @Override
    public void onCreate(Bundle icicle) {

        // The theme is applied before super.onCreate so that every view inflated afterwards picks
        // it up.
        VisionUtils.initVisionTheme(this, 0, false);
        super.onCreate(icicle);

        Log.d(TAG, "onCreate");

        setContentView(R.layout.activity_search_toolbar);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        setupHmctSearchView();

        mSearchNull = (LinearLayout) findViewById(R.id.no_conversations_search);
        mSearchImageView = (ImageView)findViewById(R.id.no_conversations_search_image);
        if (rootline == null) {
            rootline = (LinearLayout) this.findViewById(R.id.root_line);
        }

        // Must be set before initReceiverData, which reads mContext for the user id, token and
        // company id.
        mContext = this;

        mListView = (ListView) findViewById(android.R.id.list);
        mAdapter = new VideoMonitorAdapter(this);
        mListView.setAdapter(mAdapter);
        mSearchText=(TextView)findViewById(R.id.search_count);
        mOkBtn=(Button)findViewById(R.id.button_ok);
        mOkBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        // The confirm button is hidden, so the screen is left only through normal navigation.
        mOkBtn.setVisibility(View.GONE);
        initReceiverData();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");

        // leave while the secret mode is on
        int status = Settings.Global.getInt(getContentResolver(), "hmct_secret_mode", 0);
        if (status == 1) {
            this.finish();
            return;
        }
        // Re-binds the visible rows on every resume so checkbox and enabled state reflect any
        // selection or running-list change made elsewhere.
        mRefreshHandler.sendEmptyMessage(MSG_LOAD_ALL_ITEM_INFO);
    }

    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");
    }

    /**
     * @Title: updateStatus
     * @Description: update status
     */
    public void updateStatus() {
        // Only re-binds rows from the current filtered list; it does not refilter.
        mAdapter.notifyDataSetChanged();
    }

    /**
     * @Title: loadAllItemInfo
     * @Description: load info
     */
    private void loadAllItemInfo() {
        // Empties the source list without reloading it; initReceiverData refills it.
        mAllItemInfos.clear();
    }

    /**
     * video monitor adapter
     */
    class VideoMonitorAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private Context mContext;

        public VideoMonitorAdapter(Context context) {
            mContext = context;
            mInflater = LayoutInflater.from(mContext);
        }

        /**
         * Rows come only from the filtered list, so the list is empty while the query is empty or
         * matches nothing.
         */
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
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Standard holder pattern: the row is inflated and its child views looked up once,
            // then reused through the view tag when the row is recycled.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.video_monitor_search_adapter, parent, false);
                holder.userName = (TextView) convertView.findViewById(R.id.user_name_and_id);
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.select_checkbox);
                holder.mainView = (RelativeLayout) convertView.findViewById(R.id.adapter_main);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final CommonOnlineUser entry = getItem(position);
            entry.getType();
            // Row text is "name(id)", for example "Alice(1002)"; with query "10" the highlight
            // covers characters 6 to 8.
            String fullStr=entry.getUserName() +"("+ entry.getId()+")";

            holder.userName.setText(TextUtils.isEmpty(mSearchStr) ? fullStr : matchSearchContent(
                    fullStr, mSearchStr));


            holder.mainView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CheckBox mCheckBox = ((CheckBox) v.findViewById(R.id.select_checkbox));
                    // Caps the selection: with four entries already selected, checking another is
                    // refused with a toast, while unchecking an entry is never blocked because a
                    // checked box skips this branch.
                    if( SPUtils.mSelectOnlineUserEntries.size()>3 && !mCheckBox.isChecked()){
                        Toast.makeText(VideoMonitorSearchActivity.this,getString(R.string.select_count_max), Toast.LENGTH_SHORT).show();
                    }else {
                        // The box is toggled first and its new state decides whether the entry is
                        // added to or removed from the shared list; the contains check stops
                        // duplicate adds.
                        mCheckBox.setChecked(!mCheckBox.isChecked());
                        if (mCheckBox.isChecked()) {
                            if(!SPUtils.selectEntriesContext(entry)){
                                SPUtils.mSelectOnlineUserEntries.add(entry);
                            }
                        } else {
                            if(SPUtils.selectEntriesContext(entry)) {
                                SPUtils.removeSelectEntriesById(entry.getId());
                            }
                        }
                    }
                }
            });
            // Checked state is recomputed on every bind because a recycled row still carries the
            // previous entry's state.
            if(SPUtils.selectEntriesContext(entry)){
                holder.checkBox.setChecked(true);
            }else{
                holder.checkBox.setChecked(false);
            }
            // Users in SPUtils.mRuningList are shown checked and locked: disabling mainView stops
            // its click listener, so they cannot be toggled. The else branch re-enables recycled
            // rows that were locked before.
            if(SPUtils.mRuningList.contains(entry.getId())){
                holder.checkBox.setChecked(true);
                holder.mainView.setEnabled(false);
                holder.checkBox.setEnabled(false);
            }else {
                holder.mainView.setEnabled(true);
                holder.checkBox.setEnabled(true);
            }
            return convertView;
        }
    }
    /**
     * Builds a chat message with this user as source, callerTo as destination and the user name,
     * serializes it to JSON and sends it as the "content" field of a SIP message. Results surface
     * only as toasts: a 200 response whose result is not "000" shows the body message, any other
     * code or a null body shows code plus HTTP message, and a transport failure shows the error
     * text.
     */
    public static void startClientRTMP(final Context context, String callerTo) {
        BusiIMInfoBean chatInfo = new BusiIMInfoBean();
        chatInfo.setSrcId(SPUtils.getFsUserID(context));
        chatInfo.setMsgType("DaRtmpS");
        chatInfo.setDestId(callerTo);
        chatInfo.setUserName(SPUtils.getUserName(context));

        String informations = Utils.jsonToString(chatInfo);
        String callerFrom = SPUtils.getFsUserID(context);

        Map<String, String> map = new HashMap<>();
        map.put("token", SPUtils.getToken(context));
        map.put("callerFrom", callerFrom);
        map.put("callerTo", callerTo);
        map.put("content", informations);
        RequestManager.getInstance(context).sendSipMessage(map, new ReqCallBack<RequestResult>() {
            @Override
            public void onReqSuccess(Response<RequestResult> result) {
                if (result.code() == 200 && result.body() != null) {
                    if (!"000".equals(result.body().getResult())) {
                        Toast.makeText(context, "" + result.body().getMsg(), Toast.LENGTH_SHORT).show();
                    }
                } else {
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
     * Requests the online users of the caller's company group and converts each returned user into
     * a CommonOnlineUser in mAllItemInfos. The adapter is not notified here; the filtered list is
     * rebuilt from the new data on the next query change.
     */
    protected void initReceiverData() {
        Logger.d(TAG, "initReceiverData() ++ ");
        // Cleared before the request, so a failed, non-200 or empty response leaves the source
        // list empty.
        mAllItemInfos.clear();
        Map<String, String> map = new HashMap<>();
        map.put("userId", SPUtils.getUserId(mContext));
        map.put("token", SPUtils.getToken(mContext));
        map.put("groupId", SPUtils.getCompanyId(mContext));
        NetManager.getInstance(mContext).getOnLineUserList(map, new ReqCallBack<RequestOnlineUsersResult>() {

            @Override
            public void onReqSuccess(Response<RequestOnlineUsersResult> loginResultResponse) {
                Logger.d(TAG, "initReceiverData() ++" + "onReqSuccess " + " response.code() = " + loginResultResponse.code());

                if (loginResultResponse.code() == 200) {
                    Logger.d(TAG, "initReceiverData() ++" + "onReqSuccess " + " response.body()!=null = " + (loginResultResponse.body() != null));
                    Logger.d(TAG, "initReceiverData() ++" + "onReqSuccess " + " response.body().getUserList()!=null = "
                            + (loginResultResponse.body() != null ? loginResultResponse.body().getUserList() : null));

                    if (loginResultResponse.body() != null && loginResultResponse.body().getUserList() != null)
                    {
                        mContactEntries = loginResultResponse.body().getUserList();

                        Logger.d(TAG, "getAllUserOnline() ++ " + loginResultResponse.body().getUserList());

                        // The outer check already guarantees a non-null list, so only the empty
                        // case returns here, keeping mAllItemInfos empty.
                        if (mContactEntries == null || mContactEntries.size() == 0) {
                            Logger.d(TAG, "mContactEntries length is " + mContactEntries.size());
                            return;
                        }else{
                            Logger.d(TAG, "mContactEntries length is: " + mContactEntries.size() );
                        }

                        for (BusiOnlineUserBean tmp : mContactEntries) {
                            CommonOnlineUser now = new CommonOnlineUser();
                            now.setId(tmp.getId());
                            // Every user from this response is given type 0.
                            now.settype(0);
                            now.setUserCallNum(tmp.getUserCallNum());
                            now.setUserName(tmp.getUserName());
                            now.setVlaue(tmp.getVlaue());
                            Logger.i(TAG, "ContactDetailActivity mUsersEntries.add.getUserName()():"+tmp.getUserName()  );
                            mAllItemInfos.add(now);
                        }
                        Logger.i(TAG, "voip_conference_call.setEnabled(true)"   );

                    }

                } else {


                    Logger.d(TAG, "initReceiverData() ++" + "onReqSuccess " + " message = " + loginResultResponse.message()
                            + "(" + loginResultResponse.code() + ")");


                }
            }

            @Override
            public void onReqFailed(String errorMsg) {
                Logger.d(TAG, "initReceiverData() ++" + "onReqFailed " + " errorMsg = " + errorMsg);

            }
        });
    }

    /**
     * @Title: setupHmctSearchView
     * @Description: set up search view
     */
    private void setupHmctSearchView() {
        // HmctSearchBar switches the toolbar into search mode with the given background and hint,
        // and supplies the HmctSearchView used below.
        HmctSearchBar bar = new HmctSearchBar(this, mToolbar);
        final Drawable background = getDrawable(R.drawable.actionbar_background_vision);
        bar.setSearchMode(this, background, getString(R.string.video_monitor_menu_search));
        mSearchView = bar.getSearchView();
        try {
            // watch the text of the query field
            int id = mSearchView.getContext().getResources()
                    .getIdentifier("android:id/search_src_text", null, null);
            // Looks up SearchView's internal query field by its framework id so a TextWatcher can
            // react to the field being emptied. Any exception in this lookup or wiring is ignored,
            // leaving only the query listener to drive the search.
            mTextView = mSearchView.findViewById(id);

            // Removing before adding keeps the watcher registered exactly once if this setup runs
            // again.
            mTextView.removeTextChangedListener(mSearchEditorWatcher);
            mTextView.addTextChangedListener(mSearchEditorWatcher);
        } catch (Exception e) {
        }
        mSearchView.setOnQueryTextListener(mQueryTextListener);
        mSearchView.setOnCloseListener(mCloseListener);

        // Expands the view and focuses it so the user can type at once.
        mSearchView.setIconified(false);
        mSearchView.setFocusable(true);
        mSearchView.requestFocus();
    }

  /**
   * Runs on the main-looper handler: refilters, re-binds the list, then updates the extra views.
   * Empty query with no results shows neither the count nor the empty view; a non-empty query with
   * no results shows the empty view; any results show the count, e.g. three matches give a count
   * text with 3.
   */
  Runnable freshData = new Runnable(){
      public void run() {
          Log.v(TAG, "freshData in");

          getNewData(mAllItemInfosSearch, mSearchStr);

          mAdapter.notifyDataSetChanged();
          // mSearchNull is checked before use, and when it is null the count text is left
          // unchanged.
          if(mAllItemInfosSearch.size()==0 && !TextUtils.isEmpty(mSearchStr)){
              Log.i(TAG,"READY SHOW");
              if (mSearchNull == null) {
                  return;
              }

              mSearchNull.setVisibility(View.VISIBLE);

              mSearchText.setVisibility(View.GONE);
              Log.i(TAG, "SHOW OFF");
          }else{
              if (mSearchNull == null) {
                  return;
              }
            if(mAllItemInfosSearch.size()>0){
                mSearchText.setVisibility(View.VISIBLE);
                mSearchText.setText("共找到"+mAllItemInfosSearch.size()+"位联系人");
            }else {
                mSearchText.setVisibility(View.GONE);
            }
            mSearchNull.setVisibility(View.INVISIBLE);
          }
      }
  };
    /**
     * @Title: showSearchMessage
     * @Description: show search message
     */
    public void showSearchMessage(String newText) {
        // A null query changes nothing, so the previous results stay on screen.
        if(newText == null) {
            Log.v(TAG, "newText==null return");
            return;
        }

        String text = null;
        if(newText != null){
            text = newText.trim();
        }
        rootline.setVisibility(View.VISIBLE);
        if (mContent != null) {
            mContent.setBackgroundResource(R.color.white);
        }
        text = newText.trim();
        Log.v(TAG, "text=" + text);
        // Stored before posting so freshData and the following getView calls read the same trimmed
        // text.
        mSearchStr = text;
        // Posted rather than run inline, so filtering happens on the next handler turn after the
        // text change returns.
        mRefreshHandler.post(freshData);
    }

    /**
     * @Title: getNewData
     * @Description: show new data by user search content
     */
    private void getNewData(List<CommonOnlineUser> arrayList, String text) {
        Log.v(TAG, "getNewData in text = " + text);
        // The target is cleared first, so an empty query yields an empty result, not the full
        // list.
        arrayList.clear();
        int length = mAllItemInfos.size();
        Log.v(TAG, "getNewData length = " + length);
        if(TextUtils.isEmpty(text)){
            return;
        }
        for (int i = 0; i < length; i++) {
            try {
                CommonOnlineUser info = mAllItemInfos.get(i);
                Log.d(TAG,"info.getUserName() = " + info.getUserName());
                Log.d(TAG,"info.getId() = " + info.getId());
                // Match is a case-sensitive substring test on the name, then on the id; an entry
                // matching both is added once because of the else. A null name or id throws inside
                // the try and that entry is skipped.
                if ((info.getUserName()).contains(text)) {

                    arrayList.add(mAllItemInfos.get(i));
                    Log.d(TAG,"arrayList add = ");
                }
                else if((info.getId()).contains(text)) {

                    arrayList.add(mAllItemInfos.get(i));
                    Log.d(TAG,"arrayList add = ");
                }

            } catch (Exception ex) {

            }

        }
    }

    /**
     * @Title: hideSoftInputWindow
     * @Description: hide input window
     */
    private void hideSoftInputWindow() {
        // Hide soft inputs
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Needs a focused view because the keyboard is hidden through that view's window token.
        if (null != imm && null != getCurrentFocus()) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    SearchView.OnQueryTextListener mQueryTextListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            Log.d(TAG, "search activity query: " + query);
            hideSoftInputWindow();
            // Returning false leaves the submit to SearchView's default handling after the
            // keyboard is hidden.
            return false;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            Log.d(TAG, "search activity onQueryTextChange newText: " + newText);
            if (newText.length() == 0) {

                Log.d(TAG, "newText is empty");
            }
            showSearchMessage(newText);
            // Returning true marks the change as handled; every change, including an empty one,
            // goes through showSearchMessage.
            return true;
        }
    };

    SearchView.OnCloseListener mCloseListener = new SearchView.OnCloseListener() {
        @Override
        public boolean onClose() {
            Log.d(TAG, "search activity onClose");
            // Returning true overrides SearchView's default close behaviour of clearing and
            // collapsing the field.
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
            // Reacts only when the field becomes empty: the count is hidden, the list shown and
            // the empty-result view hidden, so no stale state stays from the last query.
            if (s.toString().equals("") || s.length() == 0) {
                Log.d(TAG, "can not see it");

                // Without the empty-result view the list is hidden instead and the count text is
                // left untouched.
                if (mSearchNull == null) {
                    mListView.setVisibility(View.INVISIBLE);
                    return;
                }
                mSearchText.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
                mSearchNull.setVisibility(View.INVISIBLE);
            }
        }
    };

    /**
     * description:config ViewHolder
     */
    class ViewHolder {
        public CheckBox checkBox;
        public TextView userName;
        public RelativeLayout mainView;
    }
    /**
     * Returns the full text with every non-overlapping, case-insensitive match of searchStr
     * colored with R.color.text_blue. Unlike getNewData's case-sensitive filter, "ali" here would
     * also color "Ali" inside a row.
     */
    private SpannableStringBuilder matchSearchContent(String mFullText, String 	searchStr) {
        Log.d(TAG, "[matchSearchContent]mFullText=" + mFullText + ", searchStr=" + searchStr);
        // The empty check also keeps the loop below from running with a zero-length pattern, where
        // matcher.end() would equal start and find(start) would match the same spot forever.
        if (TextUtils.isEmpty(searchStr)) {
            return new SpannableStringBuilder(mFullText);
        } else {
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(mFullText);
            // Pattern.quote makes characters such as "(" or "." in the query match literally
            // instead of as regex syntax.
            Pattern mPattern = Pattern.compile(Pattern.quote(searchStr), Pattern.CASE_INSENSITIVE);
            Matcher matcher = mPattern.matcher(mFullText);
            int start = 0;
            while (matcher.find(start)) {
                Log.d("likai", "[matchSearchContent]matcher.find(start)");
                spannableStringBuilder.setSpan(new ForegroundColorSpan(
                                mContext.getResources().
                                        getColor(R.color.text_blue)), matcher.start(), matcher.end(),
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                // Restarting at the end of the previous match keeps matches from overlapping: "aa"
                // in "aaa" colors only characters 0 to 1.
                start = matcher.end();
            }
            Log.d("likai", "[matchSearchContent]spannableStringBuilder=" + spannableStringBuilder);
            return spannableStringBuilder;
        }
    }
}
