/*
 * Shows a pie panel of task counts per status and syncs task records from the server into the
 * local task database. onCreate builds one pie item per status from the parallel arrays
 * statusListArray and statusColorArray. It wires the panel's check listener so the fragment tagged
 * "fragment" filters by the chosen status, then starts the background sync once. refreshPieView
 * recounts the slices from a cursor of task rows unless a status is checked. getSubTasks pages
 * through the server's findByCondition endpoint, updates or inserts rows of type 4, and then
 * deletes local rows of that type that the server did not return.
 */
package com.bradalor.hailianphone.business;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.SparseArray;

import com.bradalor.hailianphone.R;
import com.bradalor.hailianphone.activities.BaseActivityX;
import com.bradalor.hailianphone.business.incident.MsgTaskDetailActivity;
import com.bradalor.hailianphone.sqlitedb.NotiTaskDB;
import com.bradalor.hailianphone.sqlitedb.SqliteDBHelper;
import com.bradalor.hailianphone.ui.PanelPieView;
import com.bradalor.hailianphone.ui.PieView;
import com.bradalor.hailianphone.util.HttpUtils;
import com.bradalor.hailianphone.util.LogUtils;
import com.bradalor.hailianphone.util.SPSettingUtils;
import com.bradalor.hailianphone.util.SPUtils;
import com.bradalor.hailianphone.voip.VoipMessageFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskMonitorActivity extends BaseActivityX {

    /**
     * Page size for each request, and also the step that advances the "start" offset between
     * pages.
     */
    private final static int REQ_TASK_LEN = 15;
    /**
     * Passes the same four status codes as statusListArray, in the same order, to
     * SqliteDBHelper.genSQL.
     */
    public final static String SELECTION_TASK_TYPE
            = SqliteDBHelper.genSQL("taskstatus", " in (",
            2, ",",
            0, ",",
            1, ",",
            9, ")"
    );

    /**
     * Index i pairs with statusColorArray[i] and is the position the panel reports in
     * onItemChecked, so reordering one array requires reordering the other.
     */
    private int[] statusListArray = new int[]{
            2, 0,
            1, 9,
    };

    private int []  statusColorArray = {
            0xFF3FCA74, 0xFFFCCF34,
            0xFF5FACFF, 0xFFA9A9A9,
    };

    /**
     * Keyed by status code rather than index, so refreshPieView can look a slice up directly from
     * a row's taskstatus value.
     */
    private SparseArray<PieView.ItemData> pieItemArray = new SparseArray<>(statusListArray.length);

    private PanelPieView panelView;
    /**
     * Non-null while a slice is checked; it also freezes refreshPieView so the counts stay as they
     * were.
     */
    private String checkedStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_monitor);
        setToolbarTransparent(true);
        initToolbarBack(R.string.home_menu_task_supervision);
        setTransparentToolbarFullscreen(); // 标题栏填充状态栏
        mHmctToolbar.getIconLeft().getDrawable().setTint(Color.WHITE);
        mHmctToolbar.getCustomTitle().setTextColor(Color.WHITE);

        panelView = findViewById(R.id.panel);
        panelView.setOnItemCheckListener(new PanelPieView.OnItemCheckListener() {
            @Override
            public void onItemChecked(int pos) {
                // pos indexes statusListArray, which works because refreshPieView hands the panel
                // its slices in that same order.
                checkedStatus = String.valueOf(statusListArray[pos]);
                VoipMessageFragment fragment = (VoipMessageFragment) getSupportFragmentManager().findFragmentByTag("fragment");
                fragment.queryTaskByStatus(checkedStatus);
            }
            @Override
            public void onCheckedClear() {
                // Passing null to queryTaskByStatus lifts the status filter.
                checkedStatus =  null;
                VoipMessageFragment fragment = (VoipMessageFragment) getSupportFragmentManager().findFragmentByTag("fragment");
                fragment.queryTaskByStatus(checkedStatus);
            }
        });

        for (int i=0; i<statusListArray.length; i++) {
            // Each count starts at 0 and the label comes from MsgTaskDetailActivity.getTaskStatus
            // for that code.
            PieView.ItemData itemData = new PieView.ItemData(0,
                    MsgTaskDetailActivity.getTaskStatus(statusListArray[i]),
                    statusColorArray[i]
            );
            pieItemArray.append(statusListArray[i], itemData);
        }

        getSubTasks();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Counts the cursor's rows per status and redraws the panel; each row's taskstatus must be one
     * of the four codes, because SparseArray.get gives null for any other key.
     */
    public void refreshPieView(Cursor cursor) {
        if (checkedStatus != null) {
            return;  // 已被选中的Menu, 不进行更新
        }
        // Counts are zeroed first so that repeated calls do not add to the previous totals.
        for (int i : statusListArray) {
            pieItemArray.get(i).value = 0;
        }
        if (cursor != null && cursor.moveToFirst()) {
            int index_status = cursor.getColumnIndex("taskstatus");
            do {
                int status = cursor.getInt(index_status);
                // Example: rows with statuses 2, 2, 9 give the counts 2, 0, 0, 1 in
                // statusListArray order.
                pieItemArray.get(status).value ++;
            } while (cursor.moveToNext());
            // Rewinds the cursor so the caller can read it again from the first row.
            cursor.moveToFirst();
        }
        // Built in statusListArray order, so a panel position maps back to the right status code.
        ArrayList<PieView.ItemData> pieList = new ArrayList<>(pieItemArray.size());
        for (int i : statusListArray) {
            PieView.ItemData item = pieItemArray.get(i);
            pieList.add(item);
        }
        panelView.refreshView(pieList);
    }

    private void getSubTasks() {

        // get() is called at once, so the task holds a strong reference to the activity for its
        // whole run.
        final Context context = new WeakReference<Context>(TaskMonitorActivity.this).get();
        new AsyncTask<Void, Void, ArrayList>() {
            @Override
            protected ArrayList doInBackground(Void... voids) {

                // One list is reused for every page; only the "start" parameter is added and
                // removed per request.
                List<BasicNameValuePair> paramsList = new ArrayList<>();
                paramsList.add(new BasicNameValuePair("userId", SPUtils.getUserId(context).trim()));
                paramsList.add(new BasicNameValuePair("groupId", SPUtils.getCompanyId(context)));
                paramsList.add(new BasicNameValuePair("token", SPUtils.getToken(context)));
                paramsList.add(new BasicNameValuePair("length", String.valueOf(REQ_TASK_LEN)));
                paramsList.add(new BasicNameValuePair("tasktype", String.valueOf(2)));
                paramsList.add(new BasicNameValuePair("isPhone", "1"));

                // The window runs from 0 to a "now" fixed before the loop, so every page queries
                // the same range.
                long nowTimeStamp = System.currentTimeMillis();
                paramsList.add(new BasicNameValuePair("fromTime", "0"));
                paramsList.add(new BasicNameValuePair("toTime", String.valueOf(nowTimeStamp)));

                // resp_task_len starts at 0, so if the first page does not set it, the loop ends
                // after one pass.
                int req_start = 0, resp_task_len = 0;
                String serverURL = (SPSettingUtils.getUseHttps(context) ? "https://" : "http://") + SPUtils.getServerIp(context) +
                        ":" + SPUtils.getServerPort(context) + "/msg/app/findByCondition";

                // 数据库原有的Ids
                TreeSet<Integer> idSet = NotiTaskDB.getAllIdsByType(context,
                        4);
                // Cleared on a non-"000" result or a JSON error; local rows are deleted only while
                // it stays true, so a failed sync never removes them.
                boolean isSucceed = true;

                do {
                    // Added here and removed after the page, so each request carries exactly one
                    // "start".
                    BasicNameValuePair param_start = new BasicNameValuePair("start", String.valueOf(req_start));
                    paramsList.add(param_start);

                    String responseStr = HttpUtils.doPost(serverURL, paramsList);
                    LogUtils.d("[getSubTasks] responseStr = " + responseStr);
                    try {
                        // 解析收到的字符串到ContentValues
                        JSONObject json = new JSONObject(responseStr);
                        if ("000".equals(json.optString("result"))) {
                            JSONObject obj = json.getJSONObject("obj");
                            // Example: a total of 40 gives requests at start 0, 15 and 30;
                            // req_start then becomes 45 and the loop stops.
                            resp_task_len = obj.getInt("recordsTotal"); // 设置变量

                            JSONArray array = obj.getJSONArray("data");
                            // An empty page ends the paging early, even if the total says more
                            // records remain.
                            if (array != null && array.length() == 0) {
                                break;
                            }

                            for (int i = 0; i < array.length(); i++) { // 将解析好的消息写入数据库
                                JSONObject jsonItem = array.getJSONObject(i);
                                ContentValues cv = new ContentValues();
                                int msgId = jsonItem.optInt("no");
                                cv.put("title", jsonItem.optString("title"));
                                cv.put("detail", jsonItem.optString("detail"));
                                cv.put("delFlag", jsonItem.optString("delFlg"));
                                cv.put("createTime", jsonItem.optString("createTime"));
                                cv.put("createUserId", jsonItem.optString("createUser"));
                                cv.put("eventtype1", jsonItem.optString("eventtype1"));
                                cv.put("eventtype2", jsonItem.optString("eventtype2"));
                                cv.put("emgdegree", jsonItem.optString("emgdegree"));
                                cv.put("taskstatus", jsonItem.optString("taskstatus"));
                                cv.put("taskprocessuser", jsonItem.optString("tasksprocessuser"));
                                cv.put("createUserName", jsonItem.optString("createName")); // 发送人
                                cv.put("confirmCount", jsonItem.optInt("confirmCount"));
                                cv.put("notifyCount", jsonItem.optInt("notifyCount"));
                                cv.put("eventname1", jsonItem.optString("bigEventName")); // 添加任务类型
                                cv.put("eventname2", jsonItem.optString("smallEventName")); // 添加任务类型
                                cv.put("updateUserName", jsonItem.optString("tasksprocessusername")); // 处理人
                                // A matched id is removed from idSet, so after paging idSet holds
                                // only the local ids that the server did not return.
                                if (idSet.contains(msgId)) {
                                    NotiTaskDB.updateMsg(context, msgId,
                                            4, cv);
                                    idSet.remove(msgId);
                                } else {
                                    // New rows also get messageNo and tasktype, which updates
                                    // leave unchanged.
                                    cv.put("messageNo", msgId);
                                    cv.put("tasktype", 4);
                                    NotiTaskDB.insertMsg(context, cv);
                                }
                            }
                        }
                        else {
                            isSucceed = false;
                            break;
                        }
                    } catch (JSONException e) {
                        // A parse error does not break the loop; paging moves on with the last
                        // total received.
                        isSucceed = false;
                        e.printStackTrace();
                        LogUtils.e("getSubTasks " + e.getMessage());
                    }

                    paramsList.remove(param_start);
                    req_start += REQ_TASK_LEN;
                } while (req_start < resp_task_len);

                // 删除未出现的消息id
                if (isSucceed && !idSet.isEmpty()) {
                    // These ids did not appear in any page, so their rows of type 4 are deleted.
                    Integer [] orphanIds = idSet.toArray(new Integer[idSet.size()]);
                    NotiTaskDB.deleteById(context, 4, orphanIds);
                }

                // No result is used; there is no onPostExecute.
                return null;
            }
        }.execute();
    }

    /**
     * Launches the activity from any context.
     */
    public static void startTaskMonitorPage(Context context) {
        Intent intent = new Intent(context, TaskMonitorActivity.class);
        context.startActivity(intent);
    }

}
