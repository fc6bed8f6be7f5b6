/*
 * Shows the user's subordinates, fetched from the network, as a single-choice list and opens
 * HistoryTraceMapActivity for the chosen one. The selection lives in mSelectedItemId: it is
 * restored from SPUtils, defaulted to the first entry once data arrives, changed by row taps, and
 * saved again when the bottom button is pressed. Tapping the search bar enters search mode, where
 * each text change filters allEntities through search() and rebuilds ListAdapter with the query so
 * matches are highlighted. Cancel, back, the overlay or a row tap leave search mode and restore
 * the full list.
 */
package com.bradalor.hailianphone.trace;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bradalor.hailianphone.R;
import com.bradalor.hailianphone.net.NetManager;
import com.bradalor.hailianphone.net.RequestSubordinateListResult;
import com.bradalor.hailianphone.net.SubordinateBean;
import com.bradalor.hailianphone.util.Logger;
import com.bradalor.hailianphone.util.SPUtils;
import com.bradalor.hmcttheme5.HmctListItem;
import com.bradalor.hmcttheme5.HmctSearchView;
import com.bradalor.hmcttheme5.HmctToolbar;
import com.bradalor.hmcttheme5.VisionUtils;

import hiretrofit2.Response;

import hisense.phone.net.ReqCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HistoryLocationActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = "HistoryLocationActivity";


    private LinearLayout mEmptyView;
    Context mContext;
    private ListView memberList;
    private ListAdapter mListAdapter;
    private RelativeLayout mSearchBarLayout;
    private HmctToolbar mHmctToolBar;
    private HmctSearchView mSearchView;
    private View mTransparentBackView; //透明背景
    private TextView mSearchrResult;
    private TextView closeTextView;
    /**
     * 0 while the normal toolbar shows and 1 in search mode. onBackPressed reads it to choose
     * between leaving search and finishing.
     */
    private int mMode;
    private boolean isSearch = false;
    /**
     * Starts empty and is replaced as a whole on a successful request, so adapters built earlier
     * still point at the old list.
     */
    private ArrayList<SubordinateBean> allEntities = new ArrayList<SubordinateBean>();
    /**
     * Id of the checked row. "-1" means nothing is chosen yet, and refreshItem swaps it for the
     * first entry's id.
     */
    private String mSelectedItemId = "-1";
    private Button bottomBtn;
    private LinearLayout noSearchLinearLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called ahead of super.onCreate and setContentView, so whatever it sets on the activity
        // is in place before the layout is inflated.
        VisionUtils.initVisionTheme(this, 0);
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.history_location_main);
        initActionBar();
        initView();
        // The list is still empty at this point, so this call only loads the saved id. The request
        // started in initView calls it again when data arrives.
        refreshItem();
    }

    protected void initView() {
        Log.d(TAG, "initView() ++ ");
        //获取列表view
        memberList = findViewById(R.id.voip_history_location_list);
        noSearchLinearLayout = findViewById(R.id.history_search_null);
        // The first adapter binds the still-empty list with no highlight query, so the screen
        // stays blank until the request succeeds.
        mListAdapter = new ListAdapter(this, allEntities, null);

        memberList.setAdapter(mListAdapter);

        memberList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Looks the entry up in allEntities by position and marks its id.
                // notifyDataSetChanged redraws the rows so the check icon moves.
                SubordinateBean Bean = allEntities.get(position);
                String selectedId = Bean.getId();
                mSelectedItemId = selectedId;
                if (mListAdapter != null) {
                    mListAdapter.notifyDataSetChanged();
                }
            }
        });

        bottomBtn = findViewById(R.id.check_trace);
        bottomBtn.setEnabled(true);
        bottomBtn.setOnClickListener(this);
        //搜索结果
        mSearchrResult = findViewById(R.id.search_result_number);

        // Tapping the overlay outside the search field ends search mode.
        mTransparentBackView = findViewById(R.id.transparentback);
        if (mTransparentBackView != null) {
            mTransparentBackView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startToSearch(false);
                }
            });
        }

        mSearchBarLayout = findViewById(R.id.search_bar_layout);
        mSearchBarLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startToSearch(true /* 显示 */);
            }
        });
        // Starts the asynchronous load. Its callback replaces allEntities later.
        getSubordinateList();
    }

    private void refreshItem() {
        // Example: a saved "-1" and a list whose first entry has id "7" give "7". A saved id such
        // as "9" stays as is even if no entry has it, and then no row is checked.
        mSelectedItemId = SPUtils.getSelectedLocationId(mContext);
        Log.d(TAG, "mSelectedItemId=" + mSelectedItemId + "allEntities=" + allEntities.size());
        if (allEntities != null && allEntities.size() > 0 && mSelectedItemId != null) {
            if ("-1".equals(mSelectedItemId)) {
                Logger.d(TAG, "1111");
                mSelectedItemId = allEntities.get(0).getId();
            }
        }
    }

    private void initActionBar() {
        if (mHmctToolBar == null) {
            mHmctToolBar = new HmctToolbar(this);
        }
        mHmctToolBar.setNormalModeWithBack(this, getDrawable(R.drawable.actionbar_background_vision), getResources().getString(R.string.history_trace_user));
        TextView textBack = mHmctToolBar.getTextLeft();
        textBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void getSubordinateList() {
        Logger.d(TAG, "getSubordinateList start...");
        // The company id, token and user id come from SPUtils and are sent as groupId, token and
        // userId.
        Map<String, String> params = new HashMap<String, String>();
        params.put("groupId", SPUtils.getCompanyId(this));
        params.put("token", SPUtils.getToken(this));
        params.put("userId", SPUtils.getUserId(this));
        NetManager.getInstance(this).getSubordinateList(params, new ReqCallBack<RequestSubordinateListResult>() {

            @Override
            public void onReqSuccess(Response<RequestSubordinateListResult> response) {
                Logger.d(TAG, "onReqSuccess response = " + response);
                if (response != null && response.body() != null) {
                    if (response.body().getObj() != null) {
                        RequestSubordinateListResult.SubordinateList userList = response.body().getObj();
                        if (userList != null && userList.getCallUserList() != null) {
                            allEntities = userList.getCallUserList();
                            Log.d(TAG, "allEntities=" + allEntities.size());
                            // refreshItem runs before the new adapter is built, so the default
                            // selection shows its check icon on the first draw. A fresh adapter is
                            // needed because allEntities now refers to a different list.
                            refreshItem();
                            mListAdapter = new ListAdapter(HistoryLocationActivity.this,
                                    allEntities, null);
                            memberList.setAdapter(mListAdapter);
                        } else {
                            Logger.d(TAG, "onReqSuccess patrolRecord data is null");
                        }
                    } else {
                        Logger.d(TAG, "onReqSuccess patrolRecord is null");
                    }
                } else {
                    Logger.d(TAG, "onReqSuccess response is null");
                }
            }

            @Override
            public void onReqFailed(String errorMsg) {
                // Failures are only logged. The list keeps its old content, and the bottom button
                // then shows the toast from onClick.
                Logger.d(TAG, "onReqFailed s = " + errorMsg);
            }
        });
    }


    private void startToSearch(boolean search) {
        Log.d(TAG, "startToSearch() + search=" + search);
        if (search) {
            // Entering search mode: the overlay covers the list, the search bar is hidden, and the
            // toolbar turns into a search field with a cancel action.
            mMode = 1;
            mTransparentBackView.setVisibility(View.VISIBLE);
            mTransparentBackView.bringToFront();
            mSearchBarLayout.setVisibility(View.GONE);
            mHmctToolBar.setSearchMode(this, getDrawable(R.drawable.actionbar_background_vision), "");
            mHmctToolBar.getCancelView().setVisibility(View.VISIBLE);
            mHmctToolBar.getCancelView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel restores the normal toolbar through initActionBar and shows the
                    // search bar again before leaving search mode, the same steps onBackPressed
                    // takes.
                    initActionBar();
                    mSearchBarLayout.setVisibility(View.VISIBLE);
                    startToSearch(false);
                }
            });
            mSearchView = mHmctToolBar.getSearchView();
            mSearchView.getSearchTextView().setFocusable(true);
            mSearchView.getSearchTextView().setHint("搜索人员姓名、编号");
            mSearchView.getSearchTextView().setFocusableInTouchMode(true);
            mSearchView.getSearchTextView().requestFocus();
            mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

                @Override
                public boolean onQueryTextSubmit(String s) {
                    // Submitting adds nothing. Returning false leaves the SearchView's default
                    // handling in place.
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    // Empty text clears the result count and shows the whole list again under the
                    // overlay.
                    if (TextUtils.isEmpty(newText)) {
                        mSearchrResult.setText("");
                        if (allEntities != null) {
                            mTransparentBackView.setVisibility(View.VISIBLE);
                            mTransparentBackView.bringToFront();
                            noSearchLinearLayout.setVisibility(View.GONE);
                            memberList.setVisibility(View.VISIBLE);
                            bottomBtn.setVisibility(View.VISIBLE);
                            mListAdapter = new ListAdapter(mContext, allEntities,
                                    mSearchView.getSearchTextView().getText().toString());
                            memberList.setAdapter(mListAdapter);
                        }
                    } else if (!TextUtils.isEmpty(newText)) {
                        if (allEntities != null) {
                            // Non-empty text hides the overlay and shows a count. Example: query
                            // "12" over entries with ids "3124" and "500", whose names lack "12",
                            // shows 1 result.
                            mTransparentBackView.setVisibility(View.GONE);
                            ArrayList<SubordinateBean> searchList = new ArrayList<>();
                            searchList = search(newText, allEntities);
                            String snumb = searchList.size() + "";
                            mSearchrResult.setText(getString(R.string.search_result, snumb));
                            if (searchList != null && searchList.size() > 0) {
                                noSearchLinearLayout.setVisibility(View.GONE);
                                memberList.setVisibility(View.VISIBLE);
                                bottomBtn.setVisibility(View.VISIBLE);
                                mListAdapter = new ListAdapter(mContext, searchList, mSearchView.getSearchTextView().getText().toString());
                                memberList.setAdapter(mListAdapter);
                            } else {
                                // With no match, the empty-result view replaces the list and the
                                // bottom button.
                                noSearchLinearLayout.setVisibility(View.VISIBLE);
                                memberList.setVisibility(View.GONE);
                                bottomBtn.setVisibility(View.GONE);
                            }
                        }
                    }
                    return false;
                }
            });
            // Focus was requested above. showKeyBoard then asks the input method to open for the
            // field.
            showKeyBoard(mSearchView.getSearchTextView());
        } else {
            // Leaving search mode. mSearchView is assigned only when search mode opens, so there
            // is nothing to reset if it never did.
            mMode = 0;
            if (mSearchView != null) {
                mSearchView.getSearchTextView().clearFocus();
                mSearchView.getSearchTextView().setFocusable(false);
                mSearchView.getSearchTextView().setFocusableInTouchMode(false);
                mSearchView.getSearchTextView().setText("");
                // The overlay is hidden after setText(""), so it ends hidden even if clearing the
                // text reaches the listener's empty-text branch, which shows it.
                // refreshQuaryResult then reads the now-empty text and rebinds the full list.
                mTransparentBackView.setVisibility(View.GONE);
                refreshQuaryResult();
                hideInputMethod();
            }
        }
    }

    @Override
    public void onBackPressed() {
        Log.d(TAG, "onBackPressed");
        // In search mode, back exits search and restores the normal toolbar instead of closing the
        // screen.
        if (mMode == 1) {
            mMode = 0;
            initActionBar();
            mSearchBarLayout.setVisibility(View.VISIBLE);
            startToSearch(false);
        } else {
            finish();
        }
    }

    /**
     * 描述：通用搜索方法，根据list去搜索，然后将结果返回
     *
     * @param key  关键字
     * @param list 待搜索的列表
     * @return 匹配的结果列表
     */
    public ArrayList<SubordinateBean> search(String key, ArrayList<SubordinateBean> list) {
        ArrayList<SubordinateBean> results = new ArrayList<SubordinateBean>();
        String regEx = "" + key;
        // Pattern.quote makes the key match literally, so "." or "(" carry no regex meaning.
        // Matching is case-sensitive, unlike the highlighting in matchSearchContent.
        regEx = Pattern.quote(regEx);
        Pattern pattern = Pattern.compile(regEx);
        for (int i = 0; i < list.size(); i++) {
            SubordinateBean entity = list.get(i);
            Matcher nameMatcher = pattern.matcher(list.get(i).getName());
            Matcher codeMatcher = pattern.matcher(list.get(i).getId());
            // An entry is kept when the key occurs anywhere in its name or its id. Results keep
            // the input order.
            if (nameMatcher.find() || codeMatcher.find()) {
                results.add(entity);
            }
        }
        return results;
    }

    private void hideInputMethod() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // The list's window token identifies the window whose keyboard is hidden.
            imm.hideSoftInputFromWindow(memberList.getWindowToken(), 0);
        }
    }

    /**
     * 显示键盘的方法
     *
     * @param editText
     */
    private void showKeyBoard(final EditText editText) {
        if (editText == null) {
            return;
        }
        editText.requestFocus();
        InputMethodManager inputManager = (InputMethodManager) editText.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputManager != null) {
            // Flag 1 is InputMethodManager.SHOW_IMPLICIT.
            inputManager.showSoftInput(editText, 1);
        }
    }

    /**
     * Rebuilds the list for whatever text the search field holds. It handles empty and non-empty
     * text like the query listener, but does not touch the overlay or the result count.
     */
    private void refreshQuaryResult() {
        Log.d(TAG, "refreshQuaryResult()");
        String quaryString = "";
        if (mSearchView != null) {
            quaryString = mSearchView.getSearchTextView().getText().toString();
        }
        Log.d(TAG, "refreshQuaryResult() " + quaryString);
        if (TextUtils.isEmpty(quaryString)) {
            if (allEntities != null) {
                noSearchLinearLayout.setVisibility(View.GONE);
                memberList.setVisibility(View.VISIBLE);
                bottomBtn.setVisibility(View.VISIBLE);
                mListAdapter = new ListAdapter(mContext, allEntities,
                        quaryString);
                memberList.setAdapter(mListAdapter);
            }
        } else if (!TextUtils.isEmpty(quaryString)) {
            // Filtering runs only once an adapter exists.
            if (mListAdapter != null) {
                ArrayList<SubordinateBean> searchList = new ArrayList<>();
                searchList = search(quaryString, allEntities);
                if (searchList != null && searchList.size() > 0) {
                    noSearchLinearLayout.setVisibility(View.GONE);
                    memberList.setVisibility(View.VISIBLE);
                    bottomBtn.setVisibility(View.VISIBLE);
                    mListAdapter = new ListAdapter(mContext, searchList,
                            quaryString);
                    memberList.setAdapter(mListAdapter);
                } else {
                    noSearchLinearLayout.setVisibility(View.VISIBLE);
                    memberList.setVisibility(View.GONE);
                    bottomBtn.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Adapter over a given list, full or filtered. A non-empty searchStr is highlighted in each
     * row title, and a row is checked when its id equals the activity's mSelectedItemId.
     */
    private class ListAdapter extends BaseAdapter {
        private ArrayList<SubordinateBean> listData;
        private Context context;
        private String searchStr;

        public ListAdapter(Context context, ArrayList<SubordinateBean> listData, String searchStr) {
            this.listData = listData;
            this.context = context;
            this.searchStr = searchStr;
        }

        @Override
        public int getCount() {
            // A null or empty list gives zero rows.
            if (listData != null && listData.size() > 0) {
                return listData.size();
            } else {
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
            // A fresh row is inflated on every call and convertView is not reused, so each call
            // builds a new HmctListItem.
            View view = LayoutInflater.from(context).inflate(R.layout.history_user_list_item, null);

            SubordinateBean bean = listData.get(position);
            // The title is the name followed by the id in parentheses, e.g. name "A" and id "15"
            // give "A(15)".
            String nameId = bean.getName() + "(" + bean.getId() + ")";
            String userId = bean.getId();
            HmctListItem item = initItemText(context, nameId, mSelectedItemId.equals(userId) ? true : false, searchStr);
            ViewGroup itemparent = view.findViewById(R.id.user_item);
            // The item is added only to an empty container, so a row never holds two items.
            if (itemparent.getChildCount() == 0) {
                itemparent.addView(item);
            }

            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // The tap takes the id from this adapter's own list, so the position is right
                    // for filtered lists too. It then redraws and leaves search mode.
                    bottomBtn.setEnabled(true);
                    SubordinateBean bean = listData.get(position);
                    String selectedId = bean.getId();
                    mSelectedItemId = selectedId;
                    if (mListAdapter != null) {
                        mListAdapter.notifyDataSetChanged();
                    }
                    initActionBar();
                    mSearchBarLayout.setVisibility(View.VISIBLE);
                    startToSearch(false);
                }
            });

            return view;
        }

        /**
         * Builds one row item in the go style, with a highlighted or plain title and the check
         * icon only when selected.
         */
        private HmctListItem initItemText(Context ctx, String title, boolean isSelect, String searchStr) {
            HmctListItem itemMode = VisionUtils.inflateListItem(ctx);
            itemMode.setGoStyle();

            if (!TextUtils.isEmpty(searchStr)) {
                itemMode.mTitleView.setText(matchSearchContent(title, searchStr));
            } else {
                itemMode.mTitleView.setText(title);
            }
            itemMode.mTitleView.setVisibility(View.VISIBLE);
            // INVISIBLE rather than GONE keeps the icon's space in unchecked rows.
            itemMode.mRightIcon.setVisibility(View.INVISIBLE);

            if (isSelect) {
                itemMode.mRightIcon.setVisibility(View.VISIBLE);
                itemMode.mRightIcon.setImageDrawable(getDrawable(R.drawable.ic_select_item));
            }
            return itemMode;
        }

        public void updateAdapter(ArrayList<SubordinateBean> entityList) {
            // Swaps the list reference and redraws. The highlight string stays as it was.
            listData = entityList;
            notifyDataSetChanged();
        }

        private SpannableStringBuilder matchSearchContent(String mFullText, String keyword) {
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(mFullText);
            // The keyword is quoted and matched case-insensitively, so "an" also colours "An".
            Pattern mPattern = Pattern.compile(Pattern.quote(keyword), Pattern.CASE_INSENSITIVE);
            Matcher matcher = mPattern.matcher(mFullText);
            int start = 0;
            // Each search resumes at the previous match's end, so matches never overlap. Example:
            // "Banana(5)" with "an" colours 1–3 and 3–5. initItemText calls this only for a
            // non-empty keyword.
            while (matcher.find(start)) {
                spannableStringBuilder.setSpan(new ForegroundColorSpan(context.getResources()
                                .getColor(R.color.text_blue)),
                        matcher.start(), matcher.end(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                start = matcher.end();
            }
            return spannableStringBuilder;
        }
    }

    @Override
    public void onClick(View view) {
        SubordinateBean selectedBean = null;
        // The bottom button resolves the selected id against the full list, not against any
        // filtered one.
        if (allEntities != null && allEntities.size() > 0 && mSelectedItemId != null) {
            for (SubordinateBean Bean : allEntities) {
                if (mSelectedItemId.equals(Bean.getId())) {
                    selectedBean = Bean;
                    break;
                }
            }
        }

        // If no entry has that id, for example because the list never loaded or the saved id is
        // gone, a toast appears and nothing opens.
        if (selectedBean == null) {
            Toast.makeText(mContext, getString(R.string.net_request_fail), Toast.LENGTH_SHORT).show();
            return;
        }

        // Saving the id lets the next refreshItem restore this choice.
        SPUtils.setSelectedLocationId(mContext, mSelectedItemId);
        startHistoryMapActivity(selectedBean);
    }

    private void startHistoryMapActivity(SubordinateBean selectedBean) {
        String userid = selectedBean.getId();
        Intent intent = new Intent();
        // The subordinate's id travels as the "userId" extra, and FLAG_ACTIVITY_NEW_TASK is added
        // to the start intent.
        intent.putExtra("userId", userid);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClass(mContext, HistoryTraceMapActivity.class);
        startActivity(intent);
    }

}
