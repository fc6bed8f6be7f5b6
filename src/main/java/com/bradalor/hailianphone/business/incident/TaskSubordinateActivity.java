/*
 * Shows the subordinates held in the local SubordinateDB provider, filtered by a search box, and
 * returns one pick (single mode) or a set of picks (multi mode) through setResult. The mode is
 * read once in onCreate and decides the list choice mode, the toolbar, the bottom OK button and
 * whether rows carry a check box. onStart shows the stored rows at once and starts
 * getSubordinates, which syncs the table with the server list and then re-queries with the current
 * search keyword. Every query runs in an AsyncTask and swaps the adapter's cursor. The destroyed
 * flag, set in onDestroy, makes late results close their cursor or return without touching the
 * adapter.
 */
package com.bradalor.hailianphone.business.incident;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradalor.hailianphone.R;
import com.bradalor.hailianphone.activities.BaseActivityX;
import com.bradalor.hailianphone.sqlitedb.SubordinateDB;
import com.bradalor.hailianphone.ui.BottomButtonLayout;
import com.bradalor.hailianphone.util.HttpUtils;
import com.bradalor.hailianphone.util.LogUtils;
import com.bradalor.hailianphone.util.SPSettingUtils;
import com.bradalor.hailianphone.util.SPUtils;
import com.bradalor.hmcttheme5.HmctListItem;
import com.bradalor.hmcttheme5.HmctListView;
import com.bradalor.hmcttheme5.HmctSearchView;
import com.bradalor.hmcttheme5.VisionUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.TreeSet;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskSubordinateActivity extends BaseActivityX {

    /**
     * The adapter's cursor positions match list positions, which the item click handler, the OK
     * button and bindView all rely on.
     */
    private MyAdapter myAdapter;
    /**
     * Column order matters: index 0 is the id and index 1 the name, as read by every getString(0)
     * and getString(1) here.
     */
    private String[] projection = new String[]{"_id", "name"};
    private HmctListView listView;
    /**
     * Select-all toggle state; it flips on each tap and is not recomputed from the checked rows,
     * so checking rows by hand does not change it.
     */
    private boolean hasSelectAll = false;
    /**
     * Filled only when OK is pressed in multi mode; being a set, a repeated id is kept once before
     * it is sent as the EXTRA_IDS extra.
     */
    private HashSet<String> idSet = new HashSet<>();

    public static final String EXTRA_IDS = "extra_ids";
    public static final String EXTRA_MULTI_MODE = "extra_mode";
    public static final String EXTRA_NAMES = "extra_names";
    private boolean isMultiSelect;
    /**
     * Written in onDestroy and read in the AsyncTask callbacks, both on the main thread, so
     * results arriving after destruction are dropped.
     */
    private boolean destroyed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read before any view setup because the mode decides choice mode, toolbar buttons, the
        // bottom button and the row layout.
        isMultiSelect = getIntent().getBooleanExtra(EXTRA_MULTI_MODE, false);

        setContentView(R.layout.activity_task_subordinate);

        HmctSearchView mSearchView = (HmctSearchView) findViewById(R.id.search_view);
        mSearchView.setLightTheme();
        mSearchView.setQueryHint(getString(R.string.hint_task_assign));
        mSearchView.setIconifiedByDefault(false);
        EditText et_input = mSearchView.getSearchTextView();
        et_input.addTextChangedListener(inputWatcher);
        et_input.requestFocus();

        listView = (HmctListView) findViewById(android.R.id.list);
        if (isMultiSelect) {
            listView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);

            initToolbarSelect(getString(R.string.tx_mail_pick));

            TextView tv_left = mHmctToolbar.getTextLeft();
            tv_left.setText(android.R.string.cancel);
            tv_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

            final TextView tv_right = mHmctToolbar.getTextRight();
            tv_right.setVisibility(View.VISIBLE);
            tv_right.setText(R.string.tx_select_all);
            tv_right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hasSelectAll = !hasSelectAll;
                    // Changes only the rows in the current cursor, so with a search filter active
                    // only the matching rows are checked or cleared; invalidateViews rebinds rows
                    // so their check boxes follow.
                    for (int i = 0, j = myAdapter.getCount(); i < j; i++)
                        listView.setItemChecked(i, hasSelectAll);
                    listView.invalidateViews();
                    tv_right.setText(hasSelectAll ? R.string.tx_select_none : R.string.tx_select_all);
                }
            });

            BottomButtonLayout bottomLayout = (BottomButtonLayout) findViewById(R.id.bottom_layout);
            bottomLayout.setVisibility(View.VISIBLE);
            bottomLayout.setButtonText(android.R.string.ok);
            bottomLayout.setOnClickButtonListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    idSet.clear();
                    // Checked positions are read against the rows of the current cursor, moving
                    // the cursor to each checked position to read its id and name.
                    SparseBooleanArray array = listView.getCheckedItemPositions();
                    Cursor cursor = myAdapter.getCursor();
                    StringBuilder names = new StringBuilder();
                    for (int i = 0, j = myAdapter.getCount(); i < j; i++) {
                        if (array.get(i)) {
                            cursor.moveToPosition(i);
                            idSet.add(cursor.getString(0));
                            // Names are comma-joined and the trailing comma is removed afterwards,
                            // e.g. "A,B," becomes "A,B".
                            names.append(cursor.getString(1)).append(",");
                        }
                    }
                    Intent intent = new Intent();
                    intent.putExtra(EXTRA_IDS, idSet);
                    // With no row checked, the name builder is empty and deleting its last
                    // character would throw, so EXTRA_NAMES is left out and only an empty id set
                    // is returned.
                    if (!idSet.isEmpty())
                        intent.putExtra(EXTRA_NAMES, names.deleteCharAt(names.length() - 1).toString());
                    setResult(Activity.RESULT_OK, intent);
                    finish();

                }
            });

        } else {
            // Single mode has no OK button; a row tap finishes the screen.
            initToolbarBack(getString(R.string.tx_mail_pick));
        }

        // The adapter starts without a cursor and fills when the first query from onStart returns.
        myAdapter = new MyAdapter(this, null);
        listView.setAdapter(myAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In multi mode the list toggles the row's checked state itself; rebinding only
                // updates the check boxes.
                if (isMultiSelect) {
                    // Rebind rows so the check boxes follow the checked state
                    listView.invalidateViews();
                } else {
                    Cursor cursor = myAdapter.getCursor();
                    // The id and name go back under TaskAssignActivity's keys, which its
                    // onActivityResult reads.
                    cursor.moveToPosition(position);
                    String subId = cursor.getString(0);
                    String name = cursor.getString(1);
                    // Finish the activity
                    Intent intent = new Intent();
                    intent.putExtra(TaskAssignActivity.EXTRA_SUB_ID, subId);
                    intent.putExtra(TaskAssignActivity.EXTRA_NAME, name);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start: the unfiltered local rows appear first, and when the sync finishes
        // its re-query applies the current keyword.
        querySubordinates(null);
        getSubordinates(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyed = true;
        // changeCursor(null) closes the cursor the adapter still holds.
        myAdapter.changeCursor(null);
    }

    private TextWatcher inputWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Kept in a field so the query after a server sync applies the same filter as the
            // search box.
            keyword = s == null ? null : s.toString();
            querySubordinates(keyword);
        }
    };

    private String keyword;

    private void querySubordinates(String keywords) {
        String where = null;
        String[] whereArgs = null;
        // A null or empty keyword means no selection clause, so every row is returned.
        if (!TextUtils.isEmpty(keywords)) {
            // Wrapped for a substring match on name or id, e.g. "12" becomes "%12%" and matches id
            // "3120"; the value is bound as an argument, not joined into the SQL.
            keywords = "%" + keywords + "%";
            where = "name LIKE ? OR _id LIKE ?";
            whereArgs = new String[]{keywords, keywords};
        }
        final WeakReference<Context> contextRef = new WeakReference<Context>(this);
        final String selection = where;
        final String[] selectionArgs = whereArgs;
        new AsyncTask<Void, Void, Cursor>() {

            @Override
            protected Cursor doInBackground(Void... params) {
                return contextRef.get().getContentResolver().query(
                        SubordinateDB.URI, projection, selection, selectionArgs, null);
            }

            @Override
            protected void onPostExecute(Cursor cursor) {
                super.onPostExecute(cursor);
                // The adapter never receives this cursor, so it is closed here.
                if (destroyed) {
                    if (cursor != null)
                        cursor.close();
                    return;
                }
                // changeCursor closes the previous cursor; when two queries overlap, whichever
                // finishes last decides what is shown.
                myAdapter.changeCursor(cursor);
            }
        }.execute();
    }

    /**
     * The result arrives in the caller's onActivityResult with this request code; the multi flag
     * decides whether EXTRA_IDS and EXTRA_NAMES or the single id and name come back.
     */
    public static void startRecipientSelect(Activity context, int requestCode, boolean isMultiSelect) {
        context.startActivityForResult(new Intent(context, TaskSubordinateActivity.class)
                .putExtra(EXTRA_MULTI_MODE, isMultiSelect), requestCode);
    }


    private class MyAdapter extends CursorAdapter {

        /**
         * Row title format, e.g. name "A" and id "7" give "A (7)".
         */
        private String name_format = "%s (%s)";

        public MyAdapter(Context context, Cursor c) {
            super(context, c);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            HmctListItem listItem = VisionUtils.inflateListItem(context);
            // Keeping the row non-clickable lets taps reach the list's item click listener and
            // choice handling.
            listItem.setClickable(false);
            if (isMultiSelect) {
                // In multi mode the widget frame's contents are replaced by the check box layout
                // that bindView later looks up by check_box_select.
                LinearLayout widget_frame = (LinearLayout) listItem.findViewById(android.R.id.widget_frame);
                widget_frame.removeAllViews();
                widget_frame.addView(LayoutInflater.from(mContext).inflate(R.layout.checkbox_list_multi, widget_frame, false));
            }
            return listItem;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            HmctListItem listItem = (HmctListItem) view;
            String str = String.format(name_format, cursor.getString(1), cursor.getString(0));
            listItem.mTitleView.setText(str);
            if (isMultiSelect) {
                CheckBox checkBox = (CheckBox) listItem.findViewById(R.id.check_box_select);
                // The check state comes from the list's checked positions, not from the row view,
                // so a recycled row shows the right state for its position.
                checkBox.setChecked(listView.isItemChecked(cursor.getPosition()));
            }
        }
    }

    /**
     * Fetches the server's user list and makes the local table match it, then re-queries; the work
     * runs off the main thread.
     */
    private void getSubordinates(Context context) {
        final WeakReference<Context> contextRef = new WeakReference<Context>(context);
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                List<BasicNameValuePair> paramsList = new ArrayList<BasicNameValuePair>();
                paramsList.add(new BasicNameValuePair("userId", SPUtils.getUserId(contextRef.get()).trim()));
                paramsList.add(new BasicNameValuePair("groupId", SPUtils.getCompanyId(contextRef.get())));
                paramsList.add(new BasicNameValuePair("token", SPUtils.getToken(contextRef.get())));
                // "isAll" is sent with the fixed value "0".
                paramsList.add(new BasicNameValuePair("isAll", "0"));
                String serverURL = (SPSettingUtils.getUseHttps(contextRef.get()) ? "https://" : "http://") + SPUtils.getServerIp(contextRef.get()) + ":" +
                        SPUtils.getServerPort(contextRef.get()) + "/msg/app/findUserList";
                String responseStr = HttpUtils.doPost(serverURL, paramsList);
                LogUtils.d("[getSubordinates] responseStr = " + responseStr);

                try {
                    JSONObject json = new JSONObject(responseStr);
                    // The local table is changed only when the result is "000"; any other response
                    // leaves it as it was.
                    if ("000".equals(json.optString("result"))) {
                        ContentResolver resolver = contextRef.get().getContentResolver();

                        // Get subordinates in the database. Let's perform update operation.
                        TreeSet<String> idSet = new TreeSet<String>();
                        Cursor cursor = resolver.query(SubordinateDB.URI,
                                new String[]{"_id"},
                                null, null, null);
                        if (cursor != null) {
                            if (cursor.moveToFirst()) {
                                do {
                                    idSet.add(cursor.getString(0));
                                } while (cursor.moveToNext());
                            }
                            cursor.close();
                        }

                        SubordinateDB.SubOrdinate customer;
                        // A missing "obj" array throws before any change; a bad entry partway
                        // through leaves earlier updates and inserts in place and skips the
                        // deletions.
                        JSONArray array = json.getJSONArray("obj");
                        for (int i = 0; i < array.length(); i++) {
                            customer = new SubordinateDB.SubOrdinate(array.getJSONObject(i));
                            if (idSet.contains(customer.id)) {
                                idSet.remove(customer.id);
                                resolver.update(SubordinateDB.URI,
                                        customer.toContentValues(),
                                        "_id=?",
                                        new String[]{customer.id});
                            } else {
                                resolver.insert(SubordinateDB.URI, customer.toContentValues());
                            }
                        }

                        // Delete local IDs the server no longer returns.
                        for (String id : idSet) {
                            resolver.delete(SubordinateDB.URI,
                                    "_id=?",
                                    new String[]{id});
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


                // Always returns null; onPostExecute ignores the value and re-queries whether or
                // not the sync worked.
                return null;
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                super.onPostExecute(aBoolean);
                // Nothing is queried after destruction, because a new cursor could no longer be
                // attached to the adapter.
                if (destroyed)
                    return;
                // Re-query with the current keyword.
                querySubordinates(keyword);
            }
        }.execute();
    }
}
