/*
 * Shows the detail of one incident or task message. A row from local storage fills the header
 * fields, status, urgency, attachment grid and the list of processing records. Each resume also
 * fetches the latest detail from the server, stores it in NotiTaskDB and syncs its attachments.
 * msgType picks the toolbar title and the bottom action: complete the task, assign it, or none for
 * reports. The status read from the row decides whether that action stays visible. Static helpers
 * map a status code to its label and display color.
 */
package com.bradalor.hailianphone.business.incident;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bradalor.hailianphone.R;
import com.bradalor.hailianphone.business.AbstractMsgDetailActivity;
import com.bradalor.hailianphone.net.BusiTaskDetail;
import com.bradalor.hailianphone.net.NetManager;
import com.bradalor.hailianphone.net.RequestTaskDetailResult;
import com.bradalor.hailianphone.sqlitedb.NotiTaskDB;
import com.bradalor.hailianphone.ui.BottomButtonLayout;
import com.bradalor.hailianphone.util.DateUtils;
import com.bradalor.hailianphone.util.SPUtils;

import hiretrofit2.Response;

import hisense.phone.net.ReqCallBack;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 事件
 */

public class MsgTaskDetailActivity extends AbstractMsgDetailActivity {
    public static final String EXTRA_SELF_REPORT = "self_report";
    /**
     * Handler name and ID, read from the row in addTaskInfo; each is passed to the assign screen
     * as an extra only when it is non-null.
     */
    private String processUser;
    private String processUserId;

    // UI
    private TextView msgDetailTitle;
    private TextView msgDetailContent;

    private LinearLayout detailContainer;
    private TextView msg_detail_content_event1;
    private TextView msg_detail_content_status;
    private TextView msg_detail_content_emgdegree;
    private TextView msg_detail_content_createtime;
    private TextView msg_detail_address;
    private MsgDetailItemAdapter itemAdapter;
    private List<MsgDetailItemEntry> itemList;

    private BottomButtonLayout bottomLayout;

    // 请求码
    public static final int REQUEST_REPLY = 11;
    public static final int REQUEST_ASSIGN = 12;

    public static final String MESSAGE_STATUS = "messageStatus";

    /**
     * Last status read from the row; stays -1 until a row has been loaded.
     */
    private int mTaskStatus = -1;
    /**
     * Status codes stored in the taskstatus column; codes 3 to 7 have no label here, so
     * getTaskStatus returns null for them.
     */
    public static final int TASK_STATUS_TODO = 0;
    public static final int TASK_STATUS_DONE = 1;
    public static final int TASK_STATUS_ASSIGN = 2;
    public static final int TASK_STATUS_DISCARD = 8;
    public static final int TASK_STATUS_END = 9;

    /**
     * Opaque ARGB colors (alpha byte 0xFF) returned by getTaskStatusColor.
     */
    public static final int COLOR_RED = 0xFFFF3A30;
    public static final int COLOR_GREEN = 0xFF3FCA74;
    public static final int COLOR_YELLOW = 0xFFFECB1A;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg_task_detail);
        setToolbarTransparent(true);
        // An app_type of "2" switches non-report messages to the mail title; msgType 0 is checked
        // first, so reports always get the report title.
        boolean isSWGL = "2".equals(getString(R.string.app_type));
        int titleRes;
        if (msgType == 0) {
            titleRes = R.string.title_activity_report_detail;
        } else if (isSWGL) {
            titleRes = R.string.title_activity_mail_detail;
        } else {
            titleRes = R.string.title_activity_task_detail;
        }
        initToolbarBack(titleRes);
        setTransparentToolbarFullscreen();
        // The toolbar is transparent over the header, so its back icon and title are tinted white
        // to stay visible.
        mHmctToolbar.getIconLeft().getDrawable().setTint(Color.WHITE);
        mHmctToolbar.getCustomTitle().setTextColor(Color.WHITE);
        initView();

        Log.i("appdemo", "MsgTaskDetailActivity onCreate");
    }

    @Override
    protected void onResume() {
        // Fetched on every resume, so coming back from the reply or assign screen pulls the
        // server's current state; the response is written to the database rather than straight
        // into the views.
        super.onResume();

        // 请求详情
        getTaskDetail(msgNo);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both bottom-button screens are started with REQUEST_REPLY, so a RESULT_OK from either
        // one hides the button until addTaskInfo checks it again.
        if (requestCode == REQUEST_REPLY && resultCode == RESULT_OK) {
            // 回复任务成功
            // 隐藏处理按钮
            bottomLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initView() {
        super.initView();

        msgDetailTitle = (TextView) findViewById(R.id.msg_detail_content_title);
        msgDetailContent = (TextView) findViewById(R.id.msg_detail_content);

        itemList = new ArrayList<>();
        // The adapter is never attached to a list view; addTaskItem only asks it for item views
        // and adds them to the container by hand.
        itemAdapter = new MsgDetailItemAdapter(mContext, itemList);

        detailContainer = (LinearLayout) findViewById(R.id.msg_detail_img_list_view2);
        msg_detail_content_event1 = (TextView) findViewById(R.id.msg_detail_content_event1);
        msg_detail_content_status = (TextView) findViewById(R.id.msg_detail_content_status);
        msg_detail_content_emgdegree = (TextView) findViewById(R.id.msg_detail_content_emgdegree);
        msg_detail_content_createtime = (TextView) findViewById(R.id.msg_detail_content_createtime);
        msg_detail_address = (TextView) findViewById(R.id.msg_detail_address);

        bottomLayout = (BottomButtonLayout) findViewById(R.id.bottom_layout);
        // msgType 2 offers completing the task, 4 offers assigning it, and 0 (report) has no
        // action; other types keep the layout's default button. addTaskInfo later overrides the
        // visibility based on the task status.
        if (msgType == 2) {
            bottomLayout.setButtonText(R.string.tx_task_accomplish);
            bottomLayout.setOnClickButtonListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, MsgReplyTaskActivity.class);
                    intent.putExtra("messageNo", msgNo);
                    startActivityForResult(intent, REQUEST_REPLY);

                }
            });
        } else if (msgType == 4) {
            bottomLayout.setButtonText(R.string.tx_task_assign);
            bottomLayout.setOnClickButtonListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, TaskAssignActivity.class);
                    intent.putExtra("messageNo", msgNo);
                    // The current handler is passed so the assign screen can prefill it; missing
                    // values are simply left out.
                    if (null != processUser) intent.putExtra("extra_name", processUser);
                    if (null != processUserId) intent.putExtra("extra_id", processUserId);
                    startActivityForResult(intent, REQUEST_REPLY);

                }
            });
        } else if (msgType == 0) {
            // 隐藏底部按钮
            bottomLayout.setVisibility(View.GONE);
        }

    }

    @Override
    protected void onMsgLoaded(Cursor cursor) {
        // Header fields are filled first, then the processing records from the proclist JSON
        // column; a null column returns early and leaves any record views already built.
        addTaskInfo(cursor);

        String procjson = cursor.getString(cursor.getColumnIndex("proclist"));
        if (null == procjson) return;
        Gson gson = new Gson();
        List<BusiTaskDetail> processList = null;
        // The TypeToken keeps the generic element type, so Gson builds BusiTaskDetail objects
        // instead of plain maps.
        processList = gson.fromJson(procjson, new TypeToken<ArrayList<BusiTaskDetail>>() {
        }.getType());
        addTaskItem((ArrayList<BusiTaskDetail>) processList);
    }

    /** 网络请求相关 */

    private void getTaskDetail(String messageNo) {
        // Credentials come from SPUtils preferences; messageNo selects the task.
        Map<String, String> params = new HashMap<>();
        params.put("userId", SPUtils.getUserId(mContext));
        params.put("groupId", SPUtils.getCompanyId(mContext));
        params.put("token", SPUtils.getToken(mContext));
        params.put("messageNo", messageNo);

        NetManager.getInstance(mContext).getTaskDetail(params, new ReqCallBack<RequestTaskDetailResult>() {

            @Override
            public void onReqSuccess(Response<RequestTaskDetailResult> response) {
                // Success needs HTTP 200, a body and result code "000"; any other outcome only
                // shows a toast and leaves the stored data unchanged.
                if (response.code() == 200 && response.body() != null) {
                    RequestTaskDetailResult resultBack = response.body();
                    if ("000".equals(resultBack.getResult())) {
                        // 更新数据库
                        NotiTaskDB.insertOrUpdateDetail(mContext, resultBack.getTaskInfo(), resultBack.getProcList(), msgType);

                        //同步消息内容中的图片 videos
                        syncMsgAtts(resultBack.getTaskInfo().getUrlS());

                        // Each processing record can carry its own attachments, so they are synced
                        // one by one; a missing list is skipped.
                        List<BusiTaskDetail> list = resultBack.getProcList();
                        if (null != list) {
                            for (BusiTaskDetail busiTaskDetail : list) {
                                syncMsgAtts(busiTaskDetail.getUrlS());
                            }
                        }
                    } else {
                        // 返回失败
                        Toast.makeText(mContext, resultBack.getMsg(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // An int plus a String concatenates, so code 404 with message "Not Found"
                    // shows as "404Not Found".
                    Toast.makeText(mContext, response.code()+response.message(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onReqFailed(String errorMsg) {
                Toast.makeText(mContext, errorMsg, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Reads one row into the header. For example, taskprocessuser "Team A" with userIds "7" shows
     * "Team A (7)". A null ID shows only the name, and an empty name leaves the view untouched.
     */
    private void addTaskInfo(Cursor cursor) {
        processUser = cursor.getString(cursor.getColumnIndex("taskprocessuser"));
        processUserId = cursor.getString(cursor.getColumnIndex("userIds"));
        if (!TextUtils.isEmpty(processUser)) {
            TextView tv_process = (TextView) findViewById(R.id.msg_process_user);
            tv_process.setText((null == processUserId) ? processUser : String.format("%s (%s)", processUser, processUserId));
        }

        msgDetailTitle.setText(cursor.getString(cursor.getColumnIndex("title")));
        msgDetailContent.setText(cursor.getString(cursor.getColumnIndex("detail")));
        // createTime holds epoch milliseconds, formatted with the date_format_detail pattern
        // resource.
        msg_detail_content_createtime.setText(new SimpleDateFormat(getString(R.string.date_format_detail)).format(cursor.getLong(cursor.getColumnIndex("createTime"))));
        msg_detail_address.setText(cursor.getString(cursor.getColumnIndex("address")));

        // The action shows only for a pending task (status 0) on a non-report message. For
        // example, status 1 hides it even for msgType 2, overriding what initView set.
        mTaskStatus = cursor.getInt(cursor.getColumnIndex("taskstatus"));
        if (mTaskStatus == TASK_STATUS_TODO && msgType != 0) {
            bottomLayout.setVisibility(View.VISIBLE);
        } else {
            bottomLayout.setVisibility(View.GONE);
        }
        // 任务状态
        msg_detail_content_status.setText(getTaskStatus(mTaskStatus));

        // 紧急程度
        String degree = cursor.getString(cursor.getColumnIndex("emgdegree"));
        // Urgency codes "1" to "3" map to ordinary, important and urgent. Any other code sets null
        // and clears the text, and a null column leaves the view as it was.
        if (null != degree) {
            String degreeS = null;
            switch (degree) {
                case "1":
                    degreeS = "普通";
                    break;
                case "2":
                    degreeS = "重要";
                    break;
                case "3":
                    degreeS = "紧急";
                    break;
                default:
                    break;
            }
            msg_detail_content_emgdegree.setText(degreeS);
        }

        // Both event name columns are shown on one line, separated by a space.
        msg_detail_content_event1.setText(cursor.getString(cursor.getColumnIndex("eventname1")) +
                " " +
                cursor.getString(cursor.getColumnIndex("eventname2")));

        // 显示图片
        String imgjson = cursor.getString(cursor.getColumnIndex("urlS"));
        // urlS is JSON that getImageVideoList splits into image and video lists. The grid is
        // hidden when both are empty, and an empty column leaves the grid as it was.
        if (!TextUtils.isEmpty(imgjson)) {
            String[] urls = getImageVideoList(imgjson);
            imageList = urls[0];
            videoList = urls[1];
            if (TextUtils.isEmpty(imageList) && TextUtils.isEmpty(videoList)) {
                gridView.setVisibility(View.GONE);
            } else {
                gridView.setVisibility(View.VISIBLE);
                imageAdapter = new ImageAdapter(mContext, imageList, videoList);
                gridView.setAdapter(imageAdapter);
                gridView.setOnItemClickListener(imageAdapter);
            }
        }
    }

    /**
     * Rebuilds the record views only for a non-empty list, so an empty or null list keeps the old
     * views. itemList is cleared and refilled, then the container gets a title row plus one
     * freshly inflated view per adapter position.
     */
    private void addTaskItem(ArrayList<BusiTaskDetail> processList) {
        if (processList != null && processList.size() > 0) {
            itemList.clear();
            for (BusiTaskDetail obj : processList) {
                MsgDetailItemEntry entry = new MsgDetailItemEntry();
                entry.setContent(obj.getProcessInfo());
                entry.setHandleLocation(obj.getPosition());
                entry.setCreateTime(DateUtils.formatDetailTime(this, obj.getCreateTime()));
                entry.setCreateName(obj.getCreateUser());
                entry.setHandleName(obj.getUserName());
                entry.setHandleTime(DateUtils.formatDetailTime(this, obj.getProcessTime()));
                String[] urls = getImageVideoList(obj.getUrlS());
                entry.setImageList(urls[0]);
                entry.setVideoList(urls[1]);
                itemList.add(entry);
            }
            // Cleared first so that repeated loads from each resume do not stack duplicate rows.
            detailContainer.removeAllViews();
            View view = LayoutInflater.from(mContext).inflate(R.layout.task_conduct_list_title, detailContainer, false);
            detailContainer.addView(view);

            int size = itemAdapter.getCount();
            for (int i = 0; i < size; i++) {
                view = itemAdapter.getView(i, null, detailContainer);
                detailContainer.addView(view);
            }
        }
    }

    /**
     * Maps a status code to its label: 0 pending, 1 processed, 2 awaiting assignment, 8 discarded
     * and 9 ended; any other code gives null.
     */
    public static String getTaskStatus(int taskStatus) {
        String result;
        switch (taskStatus) {
            case TASK_STATUS_TODO:
                result = "待处理";
                break;
            case TASK_STATUS_DONE:
                result = "已处理";
                break;
            case TASK_STATUS_ASSIGN:
                result = "待指派";
                break;
            case TASK_STATUS_DISCARD:
                result = "已废弃";
                break;
            case TASK_STATUS_END:
                result = "已结束";
                break;
            default:
                result = null;
        }
        return result;
    }

    /**
     * Yellow for pending, red for discarded, and green for every other code, including unknown
     * ones.
     */
    public static int getTaskStatusColor(int taskStatus) {
        int result;
        switch (taskStatus) {
            case TASK_STATUS_TODO:
                result = COLOR_YELLOW;
                break;
            case TASK_STATUS_DONE:
                result = COLOR_GREEN;
                break;
            case TASK_STATUS_ASSIGN:
                result = COLOR_GREEN;
                break;
            case TASK_STATUS_END:
                result = COLOR_GREEN;
                break;
            case TASK_STATUS_DISCARD:
                result = COLOR_RED;
                break;
            default:
                result = COLOR_GREEN;
        }
        return result;
    }
}
