/*
 * Lets the user pick a colleague to receive the task for one message. onCreate reads the message
 * number from the launching intent and calls getAllUserList. That method asks the server for the
 * group's users, drops the signed-in user and users of type "1", and binds the rest to the list
 * through ListAdapter. Tapping a row opens a confirmation dialog; confirming calls assignTask with
 * the stored message number and the row's user number minus its company-id prefix. A "000" result
 * closes the screen, while each failure path shows a toast built from the server or HTTP message
 * and code.
 */
package com.bradalor.hailianphone.business.incident;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bradalor.hailianphone.R;
import com.bradalor.hailianphone.net.BusiFsUserBean;
import com.bradalor.hailianphone.net.NetManager;
import com.bradalor.hailianphone.net.RequestFsUsersResult;
import com.bradalor.hailianphone.net.ResultBean;
import com.bradalor.hailianphone.util.DialogUtil;
import com.bradalor.hailianphone.util.SPUtils;
import com.bradalor.hailianphone.util.StatusBarUtils;
import com.bradalor.hailianphone.util.Utils;

import hiretrofit2.Response;

import hisense.phone.net.ReqCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class EventAssignActivity extends Activity {

    private Context mContext;
    /**
     * Filtered users shown in the list; the adapter holds this same list, so it is also the source
     * for each row's assignment.
     */
    private ArrayList<BusiFsUserBean> memberList = new ArrayList<>();
    private ListView listview;
    private ListAdapter adapter;
    /**
     * Taken from the launching intent's "messageNo" extra, which must be present, and sent
     * unchanged as messageNo when assigning.
     */
    private String msgNo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.setRequestedOrientation(this);
        setContentView(R.layout.incident_assign_task);

        mContext = this;
        ImageView
                backIv = (ImageView) findViewById(R.id.back_menu);
        TextView  titleTv = (TextView) findViewById(R.id.title_contact);
        titleTv.setText(getString(R.string.msg_detail_title));
        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventAssignActivity.this.finish();
            }
        });

        msgNo = getIntent().getExtras().getString("messageNo");
        StatusBarUtils.setWindowStatusBarColor(this, R.color.actionbar_background_color);
        listview = (ListView) findViewById(R.id.assign_task_list);
        getAllUserList();
    }

    /**
     * Builds the request from stored session values; companyId is added only when a department id
     * is stored, so an empty one is left out rather than sent blank.
     */
    protected void getAllUserList() {
        Map<String, String> params = new HashMap<>();
        params.put("userId", SPUtils.getUserId(mContext));
        params.put("token", SPUtils.getToken(mContext));
        params.put("groupId", SPUtils.getCompanyId(mContext));
        if (!TextUtils.isEmpty(SPUtils.getDepartmentID(mContext))) {
            params.put("companyId", SPUtils.getDepartmentID(mContext));
        }
        NetManager.getInstance(mContext).getAllUserList(params, new ReqCallBack<RequestFsUsersResult>() {
            @Override
            public void onReqSuccess(Response<RequestFsUsersResult> result) {
                // Three outcomes on HTTP 200: a user list, which is filtered and shown; a body
                // without a list, which shows the server message and result code; or no body,
                // which shows the HTTP message and code.
                if (result.code() == 200) {
                    if (result.body() != null && result.body().getUserList() != null) {
                        ArrayList<BusiFsUserBean> memberBeansList = result.body()
                                .getUserList();
                        // An empty list sets no adapter, so the list view stays empty without any
                        // toast.
                        if (memberBeansList != null && memberBeansList.size() > 0) {
                            for (int i = 0; i < memberBeansList.size(); i++) {
                                // Keeps a user only if their number differs from the signed-in
                                // user's stored number and their type is not "1"; both getters
                                // must return non-null since equals is called on them. Matches are
                                // appended to memberList, which this method does not clear.
                                if (!memberBeansList.get(i).getUserNum().equals(SPUtils.getFsUserID(mContext))
                                        && !memberBeansList.get(i).getType().equals("1")) {
                                    memberList.add(memberBeansList.get(i));
                                }

                            }

                            // Created once the whole response is filtered; the adapter shares
                            // memberList by reference.
                            adapter = new ListAdapter(mContext, memberList);
                            listview.setAdapter(adapter);
                        }
                    } else if (result.body() != null) {
                        // Reached when the user list is null; shows the server message
                        // followed by its result code.
                        Toast
                                .makeText(
                                        mContext,
                                        result.body().getMsg()
                                                + "("
                                                + result.body()
                                                .getResult()
                                                + ")", Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        Toast.makeText(mContext,
                                result.message() + "(" + result.code() + ")",
                                Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(mContext,
                            result.message() + "(" + result.code() + ")",
                            Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onReqFailed(String errorMsg) {
                Toast.makeText(mContext,
                        errorMsg,
                        Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Sends the assignment: groupId, userId and token identify the caller, messageNo the message
     * and tasksprocessuser the chosen user. Unlike getAllUserList, companyId is always sent, even
     * when no department id is stored.
     */
    private void assignTask(String messageNo, String assignedUser) {
        Map<String, String> params = new HashMap<>();
        params.put("groupId", SPUtils.getCompanyId(mContext));
        params.put("userId", SPUtils.getUserId(mContext));
        params.put("token", SPUtils.getToken(mContext));
        params.put("messageNo", messageNo);
        params.put("tasksprocessuser", assignedUser);
        params.put("companyId", SPUtils.getDepartmentID(mContext));
        NetManager.getInstance(mContext).dispachTask(params, new ReqCallBack<ResultBean>() {
            @Override
            public void onReqSuccess(Response<ResultBean> result) {
                if (result.code() == 200 && result.body() != null) {
                    ResultBean resultBean = result.body();
                    // Only a result of "000" counts as success: a toast confirms it and the screen
                    // closes; any other result shows the server message and code and leaves the
                    // screen open for another choice.
                    if ("000".equals(resultBean.getResult())) {
                        Toast.makeText(mContext, "指派成功", Toast.LENGTH_SHORT).show();
                        EventAssignActivity.this.finish();
                    } else {
                        Toast
                                .makeText(
                                        mContext,
                                        result.body().getMsg()
                                                + "("
                                                + result.body()
                                                .getResult()
                                                + ")", Toast.LENGTH_SHORT)
                                .show();
                    }
                } else {
                    Toast.makeText(mContext,
                            result.message() + "(" + result.code() + ")",
                            Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onReqFailed(String errorMsg) {
                Toast.makeText(mContext,
                        errorMsg,
                        Toast.LENGTH_LONG).show();
            }
        });
    }


    /**
     * Binds BusiFsUserBean rows to the assign_task_list_item layout; the item id is just the
     * position.
     */
    class ListAdapter extends BaseAdapter {

        private Context mContext;
        private ArrayList<BusiFsUserBean> mContactEntries;
        private LayoutInflater mInflater;

        public ListAdapter(Context context, ArrayList<BusiFsUserBean> list) {
            mContext = context;
            mContactEntries = list;
            mInflater = LayoutInflater.from(mContext);
        }

        @Override
        public int getCount() {
            return mContactEntries.size();
        }

        @Override
        public BusiFsUserBean getItem(int position) {
            return mContactEntries.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            final ViewHolder viewHolder;
            // Recycled rows keep their looked-up views in the ViewHolder tag, so findViewById runs
            // only when a row is first inflated.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.assign_task_list_item, parent, false);
                viewHolder.rName = (TextView) convertView
                        .findViewById(R.id.msg_edit_receiver_item_name);
                viewHolder.userNum = (TextView) convertView
                        .findViewById(R.id.msg_edit_receiver_item_num);
                viewHolder.rCheckbox = (CheckedTextView) convertView
                        .findViewById(R.id.msg_edit_receiver_item_checkbox);
                viewHolder.assignRR = (RelativeLayout) convertView
                        .findViewById(R.id.rr_assign_task);
                convertView.setTag(viewHolder);

            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.rName.setText(mContactEntries.get(position).getUserName());
            // Shows the user number inside brackets with as many leading characters removed as the
            // company id has; e.g. company id "12" and user number "12801" display as "(801)". The
            // number must be at least as long as the company id.
            viewHolder.userNum.setText("(" + mContactEntries.get(position).getUserNum().substring(SPUtils.getCompanyId(mContext).length()) + ")");
            // Set on every bind, not only on inflation, so a recycled row always acts on its
            // current position.
            viewHolder.assignRR.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogUtil.showAlertDlg(mContext,"您确认指派任务到此人吗?", new DialogUtil.OnDialogCallBackListener() {
                        @Override
                        public void onCallBack(DialogInterface dialog, int which) {
                            // Same prefix removal as the label, so the user sent is the number
                            // shown, e.g. "801"; the dialog closes once the request is started,
                            // before its response arrives.
                            assignTask(msgNo, mContactEntries.get(position).getUserNum().substring(SPUtils.getCompanyId(mContext).length()));
                            dialog.dismiss();
                        }

                        @Override
                        public void onCallBackCancel(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                }
            });

            return convertView;
        }
    }

    /**
     * Cache of one row's views, stored as the row's tag.
     */
    class ViewHolder {
        public TextView rName;
        public TextView userNum;
        public CheckedTextView rCheckbox;
        public RelativeLayout assignRR;
    }

}
