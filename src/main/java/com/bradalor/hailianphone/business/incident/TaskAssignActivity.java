/*
 * Lets the user choose one subordinate and add a note, then posts an assignment for the task
 * number given in the launching intent. onCreate reads the task number and an optional preselected
 * subordinate from the intent. It sets up the toolbar: cancel asks for confirmation and then
 * finishes, and submit asks for confirmation, disables itself and calls assignTask. Tapping the
 * assignee row opens TaskSubordinateActivity in single-select mode, and onActivityResult stores
 * the returned id and name. assignTask posts in the background; on success it returns RESULT_OK
 * and closes, otherwise it re-enables submit and shows the error.
 */
package com.bradalor.hailianphone.business.incident;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bradalor.hailianphone.R;
import com.bradalor.hailianphone.activities.BaseActivityX;
import com.bradalor.hailianphone.util.HttpUtils;
import com.bradalor.hailianphone.util.LogUtils;
import com.bradalor.hailianphone.util.SPSettingUtils;
import com.bradalor.hailianphone.util.SPUtils;
import com.bradalor.hmcttheme5.HmctAlertDialog;
import com.bradalor.hmcttheme5.HmctListItem;
import com.bradalor.hmcttheme5.VisionUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskAssignActivity extends BaseActivityX {

    private TextView tv_right;
    private EditText et;

    private String taskNo;
    public static final String EXTRA_MSG_NO = "messageNo";
    private String subName;
    public static final String EXTRA_NAME = "extra_name";

    public static final String EXTRA_SUB_ID = "extra_id";
    private String subId;

    private HmctListItem view_assign;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_assign);

        // taskNo is later sent as the "no" parameter; subName and subId stay null when the caller
        // preselects nobody.
        taskNo = getIntent().getStringExtra(EXTRA_MSG_NO);
        subName = getIntent().getStringExtra(EXTRA_NAME);
        subId = getIntent().getStringExtra(EXTRA_SUB_ID);

        initToolbarSelect(getString(R.string.tx_task_assign));

        // Add cancel (back)
        TextView tv_left = mHmctToolbar.getTextLeft();
        tv_left.setText(android.R.string.cancel);
        tv_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new HmctAlertDialog.Builder(mContext)
                        .setMessage(R.string.dialog_report_exit)
                        .setPositiveButton(R.string.dialog_btn_exit, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        }).setNegativeButton(android.R.string.cancel, null)
                        .create().show();
            }
        });
        // Add submit
        tv_right = mHmctToolbar.getTextRight();
        tv_right.setText(R.string.tx_task_submit);
        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new HmctAlertDialog.Builder(mContext)
                        .setTitle(R.string.prompt)
                        .setMessage(R.string.dialog_task_assign)
                        .setPositiveButton(R.string.dialog_btn_submit, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Disabling submit before the request starts means a second tap
                                // cannot post again while the background request runs;
                                // onPostExecute turns it back on only on failure.
                                tv_right.setEnabled(false);
                                assignTask();
                            }
                        }).setNegativeButton(android.R.string.cancel, null)
                        .create().show();
            }
        });

        // ui
        view_assign = VisionUtils.inflateGoItem(this, getString(R.string.tx_task_assign_bar), null, null);
        LinearLayout inner_layout = (LinearLayout) findViewById(R.id.inner);
        inner_layout.addView(view_assign);
        view_assign.mSummaryView.setText(R.string.tx_task_assign_bar);
        view_assign.mRightText.setVisibility(View.VISIBLE);
        // Submit starts enabled only when the intent supplied both name and id; otherwise it stays
        // disabled until a pick comes back through onActivityResult.
        if (subName != null && subId != null) {
            view_assign.mRightText.setText(formatAssignName(subName, subId));
        } else {
            tv_right.setEnabled(false);
        }

        view_assign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Single-select mode, so the picker returns EXTRA_SUB_ID and EXTRA_NAME, the keys
                // onActivityResult reads, rather than the multi-select id set.
                TaskSubordinateActivity.startRecipientSelect(TaskAssignActivity.this, 0, false);
            }
        });

        et = (EditText) findViewById(R.id.et);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is checked; backing out of the picker leaves the previous selection
        // and button state as they were.
        if (resultCode == Activity.RESULT_OK) {
            subId = data.getStringExtra(EXTRA_SUB_ID);
            subName = data.getStringExtra(EXTRA_NAME);
            view_assign.mRightText.setText(formatAssignName(subName, subId));
            tv_right.setEnabled(true);
        }
    }

    /**
     * Joins with one space, e.g. name "A" and number "7" give "A 7".
     */
    private String formatAssignName(String name, String no) {
        return name + " " + no;
    }

    /**
     * Returns null from the background step to mean success, and otherwise the text to show in a
     * toast; the context is held through a WeakReference, so the pending task does not hold the
     * activity strongly.
     */
    private void assignTask() {
        final WeakReference<Context> contextRef = new WeakReference<Context>(this);
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                List<BasicNameValuePair> paramsList = new ArrayList<BasicNameValuePair>();
                // Only userId is trimmed; the company id and token are sent as stored, and the
                // note text is sent even when empty.
                paramsList.add(new BasicNameValuePair("userId", SPUtils.getUserId(contextRef.get()).trim()));
                paramsList.add(new BasicNameValuePair("groupId", SPUtils.getCompanyId(contextRef.get())));
                paramsList.add(new BasicNameValuePair("token", SPUtils.getToken(contextRef.get())));
                paramsList.add(new BasicNameValuePair("no", taskNo));
                paramsList.add(new BasicNameValuePair("tasksprocessuser", subId));
                paramsList.add(new BasicNameValuePair("processInfo", et.getText().toString()));
                String serverURL = (SPSettingUtils.getUseHttps(contextRef.get()) ? "https://" : "http://") + SPUtils.getServerIp(contextRef.get()) + ":" +
                        SPUtils.getServerPort(contextRef.get()) + "/msg/app/dispachTask";
                String responseStr = HttpUtils.doPost(serverURL, paramsList);
                LogUtils.d("[assignTask] responseStr = " + responseStr);

                try {
                    JSONObject jsonObject = new JSONObject(responseStr);
                    // Only a "result" of "000" counts as success; any other value returns "msg",
                    // which optString gives as an empty string when absent.
                    if ("000".equals(jsonObject.optString("result"))) {
                        return null;
                    } else {
                        return jsonObject.optString("msg");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    return e.getMessage();
                }
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                // null means the post succeeded: RESULT_OK goes back to the caller and the screen
                // closes.
                if (null == result) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    tv_right.setEnabled(true);
                    Toast.makeText(contextRef.get(), result, Toast.LENGTH_LONG).show();
                }
            }
        }.execute();
    }
}
