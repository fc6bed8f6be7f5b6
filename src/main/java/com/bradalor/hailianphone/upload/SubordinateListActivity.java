/*
 * Shows the subordinates returned by the server for the stored company, token and user id as a
 * pickable list, and returns the chosen ones to the calling activity. onCreate reads the
 * pre-selected ids and the single/multi-select flag from the intent, builds the toolbar and list,
 * then starts the network request. That request's success callback replaces allEntities and the
 * adapter, then re-checks the pre-selected rows. Checked state lives only in the ListView's choice
 * state, which the adapter reads when drawing each row; the confirm button, the select-all toggle
 * and confirmSelect all derive from it. In single-select mode a search bar filters the list by
 * name or id, with a new adapter for each query, and tapping a row confirms and finishes at once.
 */
package com.bradalor.hailianphone.upload;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bradalor.hailianphone.R;
import com.bradalor.hailianphone.net.NetManager;
import com.bradalor.hailianphone.net.RequestSubordinateListResult;
import com.bradalor.hailianphone.net.SubordinateBean;
import com.bradalor.hailianphone.util.Logger;
import com.bradalor.hailianphone.util.SPUtils;
import com.bradalor.hailianphone.util.StatusBarUtils;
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

public class SubordinateListActivity extends AppCompatActivity {
    private static final String TAG = "SubordinateListActivity";
    private LinearLayout mEmptyView;
    private ListView mListView;
    private Button mConfirmBtn;
    private HmctToolbar mActionbar;
    /**
     * Full unfiltered list from the last successful request. It starts empty, so the first adapter
     * has zero rows, and every search filters from it.
     */
    private ArrayList<SubordinateBean> allEntities = new ArrayList<>();
    /**
     * Ids to check once the list arrives. This is null when the intent lacks the extra.
     * selectFromPre empties it after applying, so the ids are used once.
     */
    private ArrayList<String> mPreSelectIds = new ArrayList<>();
    /**
     * Chooses multiple-choice versus single-choice list mode and the toolbar layout. It also
     * decides whether the confirm button or the search bar is shown.
     */
    private boolean mShowMultiSelect = false;//多选

    /**
     * Right toolbar text that acts as the select-all toggle. It is only assigned in multi-select
     * mode, and every use of it sits inside a mShowMultiSelect branch.
     */
    private TextView mRightTextActionbar;
    private TextView mBackView;
    /**
     * Whether the toggle is in its select-all state. The toggle itself, the item click handler,
     * selectAll, unSelectAll and selectFromPre keep it in step with the checked count.
     */
    private boolean mHasSelectAll = false;
    /**
     * Extras must be read before initActionBar and initView, which both branch on
     * mShowMultiSelect. The list request comes last because its callback uses the views and
     * adapter they create.
     */
    @RequiresApi(api = Build.VERSION_CODES.Q)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        VisionUtils.initVisionTheme(this, 0);
        super.onCreate(savedInstanceState);
        Logger.d(TAG, "onCreate...");
        setContentView(R.layout.select_user_list_activity);
        StatusBarUtils.setStatusBarLight(getWindow());
        Intent intent = getIntent();
        if (intent != null) {
            mPreSelectIds = intent.getStringArrayListExtra("preSelectIds");
            mShowMultiSelect = intent.getBooleanExtra("showMultiSelect", false);
        }
        initActionBar();
        initView();
        getSubordinateList();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Installs the layout's Toolbar as the support action bar and wraps it in a new HmctToolbar.
     * Each call makes a fresh wrapper, which callers store in mActionbar.
     */
    private HmctToolbar initHmctToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        return new HmctToolbar(this, toolbar);
    }

    /**
     * In multi-select mode, the left text closes without a result, and the right text flips
     * mHasSelectAll, its own label and every row's check. Otherwise a plain title with back
     * navigation is shown. The search cancel button also calls this to rebuild the toolbar.
     */
    private void initActionBar() {
        mActionbar = initHmctToolbar();
        if (mShowMultiSelect) {
            mActionbar.setSelectMode(this, getDrawable(R.drawable.actionbar_background_vision),
                    getString(R.string.select_member_title));
            mBackView = mActionbar.getTextLeft();
            if (mBackView != null) {
                mBackView.setText(getString(R.string.msg_edit_cancel));
                mBackView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
            }
            mRightTextActionbar = mActionbar.getTextRight();
            if (mRightTextActionbar != null) {
                mRightTextActionbar.setVisibility(View.VISIBLE);
                mRightTextActionbar.setText(R.string.back_pass_all_accept);
                mRightTextActionbar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Flipped first, so that the label and the branch below both follow the
                        // new state.
                        mHasSelectAll = !mHasSelectAll;
                        mRightTextActionbar.setText(mHasSelectAll ?
                                R.string.back_pass_all_not_accept : R.string.back_pass_all_accept);
                        if (mHasSelectAll) {
                            selectAll();
                        } else {
                            unSelectAll();
                        }
                    }
                });
            }
        } else {
            mActionbar.setNormalModeWithBack(this, getDrawable(R.drawable.actionbar_background_vision),
                    getString(R.string.select_member_title));
        }
    }

    private LinearLayout mSearchBarLayout;
    private HmctSearchView mSearchView;
    private TextView mSearchrResult;
    private View mTransparentBackView;
    /**
     * Wires search entry and exit, sets an empty adapter until the request returns, and sets the
     * choice mode and the confirm button according to mShowMultiSelect.
     */
    private void initView() {
        Logger.d(TAG, "initView...");
        mSearchBarLayout = (LinearLayout) findViewById(R.id.search_bar_layout);
        mSearchBarLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startToSearch(true);
            }
        });
        mSearchrResult = (TextView) findViewById(R.id.search_result_number);
        mTransparentBackView = findViewById(R.id.transparent_back);
        if (mTransparentBackView != null) {
            mTransparentBackView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startToSearch(false);
                }
            });
        }
        // Search is only offered in single-select mode.
        if (mShowMultiSelect) {
            mSearchBarLayout.setVisibility(View.GONE);
        } else {
            mSearchBarLayout.setVisibility(View.VISIBLE);
        }
        mEmptyView = (LinearLayout) findViewById(R.id.empty_view);
        mListView = (ListView) findViewById(R.id.listview);
        // Placeholder adapter over the still-empty allEntities, so the ListView has an adapter
        // before the request completes.
        mListAdapter = new ListAdapter(SubordinateListActivity.this, allEntities, null);
        mListView.setAdapter(mListAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long l) {
                Logger.d(TAG, "onItemClick position = " + position + ", l = " + l);
                // The ListView has already toggled the row's check when this runs. Redrawing makes
                // each row's CheckBox, which getView copies from isItemChecked, show the new
                // state.
                mListView.invalidateViews();
                refreshConfirmBtnText();
                if (mShowMultiSelect) {
                    int selectCount = mListView.getCheckedItemCount();
                    int totalCount = mListView.getCount();
                    Logger.d(TAG, "onItemClick selectCount = " + selectCount + ", totalCount = " + totalCount);
                    // Example: 5 rows with 5 checked switch the toggle to its unselect label;
                    // unchecking one, leaving 4 of 5, restores the select-all label.
                    if (selectCount == totalCount) {
                        mHasSelectAll = true;
                        mRightTextActionbar.setText(getResources().getString(R.string.back_pass_all_not_accept));
                    } else {
                        mHasSelectAll = false;
                        mRightTextActionbar.setText(getResources().getString(R.string.back_pass_all_accept));
                    }
                } else {
                    mHasSelectAll = false;
                    // In single-choice mode the tapped row is now the only checked one, so
                    // confirmSelect returns just that row before the activity closes.
                    confirmSelect();//自动确认选择并退出
                    finish();
                }
            }
        });

        mListView.clearChoices();
        // 2 and 1 are ListView's multiple-choice and single-choice modes. clearChoices above drops
        // any earlier check state.
        mListView.setChoiceMode(mShowMultiSelect ? 2 : 1);
        mConfirmBtn = (Button) findViewById(R.id.confirm_btn);
        mConfirmBtn.setVisibility(mShowMultiSelect ? View.VISIBLE : View.GONE);
        // Stays disabled until refreshConfirmBtnText sees at least one checked row.
        mConfirmBtn.setEnabled(false);
        mConfirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmSelect();
                finish();
            }
        });
    }

    /**
     * Checks every row of the current adapter. It then redraws, so getView copies the new states
     * into the CheckBoxes, and updates the confirm button count.
     */
    private void selectAll() {
        int count = mListAdapter.getCount();
        for (int i = 0; i < count; i++) {
            mListView.setItemChecked(i, true);
        }
        mListView.invalidateViews();
        refreshConfirmBtnText();
        mHasSelectAll = true;
    }

    /**
     * Mirror of selectAll: it unchecks every row, and refreshConfirmBtnText then disables the
     * confirm button because the count is zero.
     */
    private void unSelectAll() {
        int count = mListAdapter.getCount();
        for (int i = 0; i < count; i++) {
            mListView.setItemChecked(i, false);
        }
        mListView.invalidateViews();
        refreshConfirmBtnText();
        mHasSelectAll = false;
    }

    /**
     * Checks each row whose bean id is in mPreSelectIds; for example, ids ["7","9"] over rows with
     * ids 3, 7 and 9 check positions 1 and 2. It must run after the adapter holding the fetched
     * list is set, because positions refer to that adapter.
     */
    private void selectFromPre() {
        Logger.d(TAG, "selectFromPre mPreSelectIds = " + mPreSelectIds);
        if (mPreSelectIds == null || mPreSelectIds.size() <= 0) {
            return;
        }
        int count = mListAdapter.getCount();
        for (int i = 0; i < count; i++) {
            SubordinateBean bean = (SubordinateBean) mListAdapter.getItem(i);
            if (mPreSelectIds.contains(bean.getId())) {
                mListView.setItemChecked(i, true);
            }
        }
        mListView.invalidateViews();
        refreshConfirmBtnText();
        if (mShowMultiSelect) {
            // Counts as all selected when every row is checked.
            mHasSelectAll= (count > 0 && mListView.getCheckedItemCount() == count);
            mRightTextActionbar.setText(mHasSelectAll ? R.string.unselect_all : R.string.select_all);
        } else {
            mHasSelectAll = false;
        }
        // Replaced with an empty list, so any later call returns at the guard above and does not
        // re-check rows.
        mPreSelectIds = new ArrayList<>();
    }

    /**
     * Results arrive asynchronously in the callback. On failure, or on a null response, body or
     * obj, only a log line is written and the list stays as it was.
     */
    private void getSubordinateList() {
        Logger.d(TAG, "getSubordinateList start...");

        Map<String, String> params = new HashMap<>();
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
                            SubordinateListActivity.this.mEmptyView.setVisibility(View.GONE);
                            SubordinateListActivity.this.mListView.setVisibility(View.VISIBLE);
                            // Replaces the whole backing list. search and refreshQuaryResult
                            // filter from this field, so it must hold the unfiltered data.
                            allEntities = userList.getCallUserList();
                            mListAdapter = new ListAdapter(SubordinateListActivity.this, allEntities, null);
                            // Setting a new adapter resets the ListView's checked positions, so
                            // pre-selection must follow it.
                            mListView.setAdapter(mListAdapter);

                            if (mPreSelectIds != null && mPreSelectIds.size() > 0) {
                                selectFromPre();
                            }

                        } else {
                            // Only a null user list shows the empty view. An empty but non-null
                            // list takes the branch above and shows a list with no rows.
                            SubordinateListActivity.this.mEmptyView.setVisibility(View.VISIBLE);
                            SubordinateListActivity.this.mListView.setVisibility(View.GONE);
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
                Logger.d(TAG, "onReqFailed s = " + errorMsg);
            }
        });
    }

    /**
     * Walks the checked-position map, which can hold false entries for rows that were unchecked,
     * so each position is confirmed with isItemChecked. Positions index the current adapter, which
     * may be a filtered search result.
     */
    private void confirmSelect() {
        Logger.d(TAG, "confirmSelect...");
        String selectUsers = "";
        ArrayList<String> userIds = new ArrayList<>();
        ArrayList<SubordinateBean> selectEntities = new ArrayList<>();
        SparseBooleanArray booleanArray = mListView.getCheckedItemPositions();
        int size = booleanArray.size();
        for (int i = 0; i < size; i++) {
             int position = booleanArray.keyAt(i);
            if (mListView.isItemChecked(position)) {
                SubordinateBean bean = (SubordinateBean) mListAdapter.getItem(position);
                if (bean != null) {
                    selectEntities.add(bean);
                }
            }
        }
        Logger.d(TAG, "confirmSelect selectEntities size = " + selectEntities.size());
        if (selectEntities.size() > 0) {
            for (SubordinateBean bean : selectEntities) {
                // Example: beans Ann/12 and Bo/30 give "Ann(12),Bo(30)," with a trailing comma,
                // and userIds [12, 30] in list order.
                selectUsers += (bean.getName() + "(" + bean.getId() + "),");
                userIds.add(bean.getId());
            }
            Intent result = new Intent();
            result.putStringArrayListExtra("selectUserIds", userIds);
            result.putExtra("selectUsers", selectUsers);
            // Result code 100 carries both extras. When nothing is checked no result is set, and
            // the caller receives the default.
            setResult(100, result);
        }
    }

    /**
     * Puts the checked count in the button label and enables the button only when that count is
     * positive. It is called after every change to the checks and after each query change.
     */
    private void refreshConfirmBtnText() {
        int selectCount = mListView.getCheckedItemCount();
        int totalCount = mListView.getCount();
        Logger.d(TAG, "refreshUploadBtnText selectCount = " + selectCount + ", totalCount = " + totalCount);
        String btnText = "";
        if (selectCount > 0) {
            btnText = getString(R.string.confirm_selected_count, selectCount);
        } else {
            btnText = getString(R.string.btn_confirm);
        }
        mConfirmBtn.setText(btnText);
        mConfirmBtn.setEnabled(selectCount > 0 ? true : false);
    }

    /**
     * 1 while the search UI is active, 0 otherwise; only startToSearch writes it.
     */
    private int mMode = 0;

    /**
     * true enters search: it shows a transparent overlay over the list, turns the toolbar into a
     * search field and attaches the query listener. false restores the normal toolbar, clears the
     * query, rebuilds the full list and hides the keyboard. The false branch relies on mSearchView
     * having been set by an earlier call with true.
     */
    private void startToSearch(boolean search) {
        Logger.d(TAG, "startToSearch() + search=" + search);
        if (search) {
            mMode = 1;
            // search mode
            mTransparentBackView.setVisibility(View.VISIBLE);
            // Raises the overlay above its siblings so it is drawn over the list and takes taps
            // there, which leave search.
            mTransparentBackView.bringToFront();
            mSearchBarLayout.setVisibility(View.GONE);
            mActionbar.setSearchMode(SubordinateListActivity.this, getDrawable(R.drawable.actionbar_background_vision),"");
            mActionbar.getCancelView().setVisibility(View.VISIBLE);
            mActionbar.getCancelView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A fresh toolbar wrapper replaces the one in search mode;
                    // startToSearch(false) then puts it into normal mode.
                    initActionBar();
                    mSearchBarLayout.setVisibility(View.VISIBLE);
                    mTransparentBackView.setVisibility(View.GONE);
                    startToSearch(false);
                }
            });
            mSearchView = mActionbar.getSearchView();
            mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    // An empty query restores the full list and the overlay. Any text hides the
                    // overlay and shows only the matches, with their count; for example, "Li" over
                    // Lisa, Liam and Bo shows 2.
                    if (TextUtils.isEmpty(newText)) {
                        if (allEntities != null) {
                            mSearchrResult.setText("");
                            mSearchrResult.setVisibility(View.GONE);
                            mTransparentBackView.setVisibility(View.VISIBLE);
                            mTransparentBackView.bringToFront();
                            mListAdapter = new ListAdapter(SubordinateListActivity.this, allEntities, null);
                            mListView.setAdapter(mListAdapter);
                        }
                    } else if (!TextUtils.isEmpty(newText) && allEntities != null) {
                        mTransparentBackView.setVisibility(View.GONE);
                        ArrayList<SubordinateBean> list = new ArrayList<SubordinateBean>();
                        list = search(newText, allEntities);
                        String mSearchNumber = "";
                        mSearchNumber += list.size();
                        mSearchrResult.setText(getString(R.string.search_result, mSearchNumber));
                        mSearchrResult.setVisibility(View.VISIBLE);
                        // The adapter gets the query so that getView highlights it. Its positions
                        // differ from allEntities, and confirmSelect reads rows through this
                        // adapter.
                        mListAdapter = new ListAdapter(SubordinateListActivity.this, list, newText);
                        mListView.setAdapter(mListAdapter);
                    }

                    refreshConfirmBtnText();
                    // Returning false leaves default handling to the search view.
                    return false;
                }
            });

            TextView searchTextView = mSearchView.getSearchTextView();
            if (searchTextView != null) {
                searchTextView.setFocusable(true);
                searchTextView.setFocusableInTouchMode(true);
                searchTextView.requestFocus();
                searchTextView.setText("");
            }
            showKeyBoard(mSearchView.getSearchTextView());
        } else {
            mMode = 0;
            TextView searchTextView = mSearchView.getSearchTextView();
            if (searchTextView != null) {
                searchTextView.clearFocus();
                searchTextView.setFocusable(false);
                searchTextView.setFocusableInTouchMode(false);
                searchTextView.setText("");
            }
            mActionbar.setNormalModeWithBack(this, getDrawable(R.drawable.actionbar_background_vision),
                    getString(R.string.select_member_title));
            mSearchBarLayout.setVisibility(View.VISIBLE);
            mTransparentBackView.setVisibility(View.GONE);
            refreshQuaryResult();
            hideInputMethod();
        }
    }

    /**
     * Focuses the field and asks the input method to show the keyboard, with SHOW_IMPLICIT marking
     * it as not an explicit user request. It returns quietly on a null field.
     */
    private void showKeyBoard(EditText editText) {
        if (null == editText) {
            return;
        }

        editText.requestFocus();
        InputMethodManager inputManager = (InputMethodManager) editText.getContext().
                getSystemService(Context.INPUT_METHOD_SERVICE);
        if (null != inputManager) {
            inputManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Rebuilds the adapter from the search field's text: empty text gives all of allEntities, and
     * other text gives the filtered, highlighted list. After startToSearch(false) clears the
     * field, this yields the full list.
     */
    private void refreshQuaryResult() {
        Logger.d(TAG, "refreshQuaryResult()");
        String quaryString = "";
        if (mSearchView != null) {
            quaryString = mSearchView.getSearchTextView().getText().toString();
        }
        Logger.d(TAG, "refreshQuaryResult() " + quaryString);
        if (TextUtils.isEmpty(quaryString)) {
            if (allEntities != null) {
                mListAdapter = new ListAdapter(this, allEntities, quaryString);
                mListView.setAdapter(mListAdapter);
            }
        } else if (!TextUtils.isEmpty(quaryString) && mListAdapter != null) {
            ArrayList<SubordinateBean> list = new ArrayList<SubordinateBean>();
            list = search(quaryString, allEntities);
            mListAdapter = new ListAdapter(this, list, quaryString);
            mListView.setAdapter(mListAdapter);
        }
    }

    /**
     * Draws subordinates as "name(id)" rows with a CheckBox. It keeps no selection state of its
     * own and reads it from mListView on each draw.
     */
    private class ListAdapter extends BaseAdapter {
        private Context context;
        private ArrayList<SubordinateBean> listData;
        private String searchStr;

        public ListAdapter(Context context, ArrayList<SubordinateBean> listData, String searchStr) {
            this.context = context;
            this.listData = listData;
            this.searchStr = searchStr;
        }

        @Override
        public int getCount() {
            // A null list and an empty list both report zero rows, so the ListView shows nothing.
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
            // The position serves as the id, so an id only identifies a row within this adapter
            // instance.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;

            // Inflates a row only when no recycled view is offered, and caches its child views in
            // a ViewHolder tag for reuse.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.select_user_list_item, null);
                viewHolder = new ViewHolder();
                viewHolder.layout = (RelativeLayout) convertView.findViewById(R.id.select_user_item_layout);
                viewHolder.vicon = (ImageView) convertView.findViewById(R.id.user_icon);
                viewHolder.vname = (TextView) convertView.findViewById(R.id.user_name);
                viewHolder.checkbox = (CheckBox) convertView.findViewById(R.id.checkbox);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            SubordinateBean bean = listData.get(position);
            String nameId = bean.getName() + "(" + bean.getId() + ")";
            // Highlights only when a query is set, which also keeps matchSearchContent from
            // running with an empty keyword.
            if (!TextUtils.isEmpty(searchStr)) {
                viewHolder.vname.setText(matchSearchContent(nameId, searchStr));
            } else {
                viewHolder.vname.setText(nameId);
            }
            // Recycled row views keep their last CheckBox state, so it is reset from the
            // ListView's state on every bind.
            viewHolder.checkbox.setChecked(mListView.isItemChecked(position));//必须放在getView里
            return convertView;
        }

        /**
         * Swaps the backing list of this same adapter and asks the ListView to redraw, instead of
         * creating a new adapter.
         */
        public void updateAdapter(ArrayList<SubordinateBean> entityList) {
            listData = entityList;
            notifyDataSetChanged();
        }

        class ViewHolder {
            RelativeLayout layout;
            ImageView vicon;
            TextView vname;
            CheckBox checkbox;
        }

        /**
         * Colours every case-insensitive, literal occurrence of the keyword in text_blue; for
         * example, "Anna(a12)" with "a" colours positions 0, 3 and 5. Searching resumes at each
         * match's end, so matches never overlap. A non-empty keyword makes every match at least
         * one character long, so the index keeps moving forward.
         */
        private SpannableStringBuilder matchSearchContent(final String mFullText, final String keyword) {
            final SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(mFullText);
            final Pattern mPattern = Pattern.compile(Pattern.quote(keyword), Pattern.CASE_INSENSITIVE);
            final Matcher matcher = mPattern.matcher(mFullText);
            int mIndex = 0;
            while (matcher.find(mIndex)) {
                spannableStringBuilder.setSpan(new ForegroundColorSpan(this.context.getResources().getColor(R.color.text_blue)),
                        matcher.start(), matcher.end(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                mIndex = matcher.end();
            }
            return spannableStringBuilder;
        }
    }

    /**
     * Hides the keyboard using the list's window token, which belongs to the same window as the
     * search field.
     */
    private void hideInputMethod() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(mListView.getWindowToken(), 0);
        }
    }

    /**
     * The current adapter, replaced on each fetch, query change and search exit. The selection
     * helpers and confirmSelect read rows through it.
     */
    private ListAdapter mListAdapter;

    /**
     * Returns the beans whose name or id contains the query as literal, case-sensitive text, in
     * list order; unlike the highlighting, "li" does not match "Lisa". Example: a bean named Bo
     * with id 13 matches "3" through its id.
     */
    public ArrayList<SubordinateBean> search(String quary, ArrayList<SubordinateBean> list) {
        ArrayList<SubordinateBean> result = new ArrayList<SubordinateBean>();
        // match the typed text literally, not as a regular expression
        Pattern pat = Pattern.compile(Pattern.quote(quary));
        for (int i = 0; i < list.size(); i++) {
            Matcher mat = pat.matcher(list.get(i).getName());
            Matcher mat2 = pat.matcher(list.get(i).getId());
            // Either field is enough: the id is tried only when the name does not match.
            boolean rs = mat.find()|| mat2.find();
            if (rs) {
                result.add(list.get(i));
            }
        }
        return result;
    }
}
