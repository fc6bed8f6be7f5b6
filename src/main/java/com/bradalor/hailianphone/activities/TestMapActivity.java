/*
 * Shows one drill task's details and a small map, first from intent extras and then from a server
 * fetch. onCreate renders the intent values, and each onStart runs DrillTask, which overwrites the
 * fields and moves the map once the server answers. The confirm action posts a status change
 * through reportDrillAsync, and on success updates the screen and starts monitoring. Static
 * helpers turn status codes into labels and colours, build the drill notification and its intent,
 * and ask the recording services to stop. Leaving by back returns the current status to the
 * caller.
 */
package com.bradalor.hailianphone.activities;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bradalor.hailianphone.R;
import com.bradalor.hailianphone.UIThreadDispatcher;
import com.bradalor.hailianphone.common.GlobalVariable;
import com.bradalor.hailianphone.compatibility.Compatibility;
import com.bradalor.hailianphone.ui.TaskMapView;
import com.bradalor.hailianphone.util.DateUtils;
import com.bradalor.hailianphone.util.HttpUtils;
import com.bradalor.hailianphone.util.LogUtils;
import com.bradalor.hailianphone.util.SPSettingUtils;
import com.bradalor.hailianphone.util.SPUtils;
import com.bradalor.hailianphone.uvccam.UvcCameraService;
import com.bradalor.hailianphone.video.BgVideoService;
import com.bradalor.hailianphone.video.CheckTypeUtil;
import com.bradalor.hmcttheme5.HmctActionBar;
import com.bradalor.hmcttheme5.VisionUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class TestMapActivity extends Activity{
    public static final int LOC_PERIOD = 10;

    public static final String MESSAGE_NO = "messageNo";
    public static final String MESSAGE_TITLE = "messageTitle";
    public static final String MESSAGE_START_TIME = "startTime";
    public static final String MESSAGE_END_TIME = "endTime";
    public static final String MESSAGE_STATUS = "status";
    public static final String MESSAGE_POSITION = "itemPosition";

    public static final String EXTRA_STATUS_RESULT = "status_change";

    /**
     * Server task status codes; 0 and 1 are handled as literals in getStatusStr only.
     */
    public static final int DRILL_STATUS_TO_CONFIRM = 2;
    public static final int DRILL_STATUS_CONFIRMED = 3;
    public static final int DRILL_STATUS_COMPLETE = 4;
    public static final int DRILL_STATUS_OVERTIME = 5;

    /**
     * Also the result code set on back and the fallback PendingIntent request code.
     */
    public static final int DRILL_RESULT_CODE = 14;
    /**
     * Added to the numeric message number to form the notification id, e.g. msgNo "42" gives id
     * 1042.
     */
    public static final int NOTIF_OFFSET = 1000;

    private String msgNo;
    private String title;
    private int statusInt;
    private String status;
    private String startTime;
    private String endTime;
    private String address;
    /**
     * Stay -1 until a DrillTask fetch succeeds.
     */
    private double lat = -1, lon = -1;

    private TextView tv_title, tv_start_time, tv_end_time, tv_addr, tv_status;
    private View btn_view;

    LinearLayout layout;
    TaskMapView mapView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        VisionUtils.initVisionTheme(this);
        super.onCreate(savedInstanceState);
        
        HmctActionBar ab = new HmctActionBar(this);
        ab.setNormalModeWithBack(this,getDrawable(R.drawable.actionbar_background_vision),
                        getString(R.string.title_activity_task_detail));
        ab.getIconLeft().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        
        setContentView(R.layout.test_map_layout);
        
        layout = (LinearLayout) findViewById(R.id.layout_view);
        mapView = new TaskMapView(this);
        // The MATCH_PARENT values are overwritten at once, so the map is laid out at 216 by 84,
        // the same size passed to setViewSize.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        params.width = 216;
        params.height = 84;
        // Fixed longitude and latitude shown until DrillTask supplies the task's own point; the
        // order is longitude first, as in onPostExecute.
        mapView.setLocation(120.525792, 36.202443);
        mapView.setViewSize(216, 84);
        layout.addView(mapView, params);

        tv_title = (TextView) findViewById(R.id.drill_title);
        tv_start_time = (TextView) findViewById(R.id.drill_start_time);
        tv_end_time = (TextView) findViewById(R.id.drill_end_time);
        tv_addr = (TextView) findViewById(R.id.drill_address);
        tv_status = (TextView) findViewById(R.id.drill_status);
        btn_view = findViewById(R.id.btn_layout);

        Intent intent = getIntent();
        msgNo = intent.getStringExtra(MESSAGE_NO);
        title = intent.getStringExtra(MESSAGE_TITLE);
        // A missing status extra becomes 0, the first label in getStatusStr.
        statusInt = intent.getIntExtra(MESSAGE_STATUS, 0);
        status = getStatusStr(statusInt);
        startTime = intent.getStringExtra(MESSAGE_START_TIME);
        endTime = intent.getStringExtra(MESSAGE_END_TIME);
        // The address is read from the MESSAGE_POSITION key.
        address = intent.getStringExtra(MESSAGE_POSITION);

        // Shows the intent values right away; the server values replace them when DrillTask
        // finishes.
        refreshView();
    }


    @Override
    protected void onStart() {
        super.onStart();
        // A new task on every start, so coming back to the screen fetches the details again.
        DrillTask dt = new DrillTask();
        dt.execute();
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
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Carries statusInt back so the caller sees a confirmation made on this screen.
        setResult(DRILL_RESULT_CODE, new Intent().putExtra(EXTRA_STATUS_RESULT, statusInt));
        finish();
        super.onBackPressed();
    }


    /**
     * Always reports DRILL_STATUS_CONFIRMED for the current message number.
     */
    public void onClick(View v) {
        reportDrillAsync(this, msgNo, DRILL_STATUS_CONFIRMED);
    }

    /**
     * Codes 0 and 1 and the three named codes 2 to 4 each get their own label; every other value,
     * including DRILL_STATUS_OVERTIME (5) and negatives, falls to the default label.
     */
    public static final String getStatusStr(int statusInt) {
        String status = "";
        switch (statusInt) {
            case 0:
                status = "未下发";
                break;
            case 1:
                status = "处理中";
                break;
            case DRILL_STATUS_TO_CONFIRM:
                status = "待确认";
                break;
            case DRILL_STATUS_CONFIRMED:
                status = "已确认";
                break;
            case DRILL_STATUS_COMPLETE:
                status = "已完成";
                break;
            default:
                status = "已超时";
                break;
        }
        return status;
    }

    public static int getStatusColor(int statusInt) {
        // Codes 0, 1 and any unknown value keep this starting colour, which is the same as the
        // DRILL_STATUS_TO_CONFIRM colour.
        int color = 0xFFFECB1A;
        switch (statusInt) {
            case DRILL_STATUS_OVERTIME:
                color = 0xFFFF3A30;
                break;
            case DRILL_STATUS_COMPLETE:
                color = 0xFF3B55E7;
                break;
            case DRILL_STATUS_CONFIRMED:
                color = 0xFF3FCA74;
                break;
            case DRILL_STATUS_TO_CONFIRM:
                color = 0xFFFECB1A;
                break;
        }
        return color;
    }

    public static void stopDrillTrack() {
        // Nothing is dispatched unless BgVideoService exists, so the UVC camera is only reached
        // through this branch.
        if ( BgVideoService.instance() != null) {
            UIThreadDispatcher.dispatch(new Runnable() {
                @Override
                public void run() {
                    // Checked again on the UI thread because the service instance can change
                    // between the outer check and the dispatched run.
                    if ( BgVideoService.instance() != null) {
                        int type ;
                        if ( GlobalVariable.SEND_AND_RECORD) {
                            type = 1;
                        } else if ( GlobalVariable.ONLY_MONITOR) {
                            type = 0;
                        } else {
                            // This return leaves run() entirely, so with neither flag set the UVC
                            // camera block is skipped as well.
                            return;
                        }
                        BgVideoService.instance().requestRecordStatus(type, true);
                    }
                    if (UvcCameraService.instance() !=null) {
                        int type ;
                        if (GlobalVariable.SEND_AND_RECORD) {
                            type = 1;
                        } else if (GlobalVariable.ONLY_MONITOR) {
                            type = 0;
                        } else {
                            return;
                        }
                        UvcCameraService.instance().requestRecordStatus(type,true);
                    }
                }
            });
        }
    }

    /**
     * Blocking POST of a status change, so it is called from doInBackground. It returns null when
     * result is "000", otherwise the server's msg (an empty string if absent), or the parse error
     * text when the response is not the expected JSON.
     */
    public static String reportDrillSync(Context context, String postNo, int status) {
        List<BasicNameValuePair> paramsList = new ArrayList<BasicNameValuePair>();
        paramsList.add(new BasicNameValuePair("no", postNo));
        paramsList.add(new BasicNameValuePair("userId", SPUtils.getUserId(context).trim()));
        paramsList.add(new BasicNameValuePair("groupId", SPUtils.getCompanyId(context)));
        paramsList.add(new BasicNameValuePair("token", SPUtils.getToken(context)));
        paramsList.add(new BasicNameValuePair("taskStatus", String.valueOf(status)));
        // The time of reporting, in epoch milliseconds, is sent as the end time.
        paramsList.add(new BasicNameValuePair("endTime", String.valueOf(System.currentTimeMillis())));

        // The scheme follows the HTTPS setting, and host and port come from stored preferences.
        String serverURL = (SPSettingUtils.getUseHttps(context) ? "https://" : "http://") + SPUtils.getServerIp(context) + ":"
                + SPUtils.getServerPort(context) + "/drill/leader/reciveTaskDrill";

        String responseStr = HttpUtils.doPost(serverURL, paramsList);
        LogUtils.d("reportDrill responseStr = " + responseStr);
        // json解析返回结果
        try {
            JSONObject json = new JSONObject(responseStr);
            String result = json.getString("result");
            if ("000".equals(result)) {
                return null;
            } else {
                return json.optString("msg");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return e.getMessage();
        }
    }

    private void reportDrillAsync(Context context, final String postNo, final int status) {
        // A weak reference keeps the running task from holding the activity; the same reference
        // serves the network call and the toasts.
        final WeakReference<Context> wr = new WeakReference<Context>(context);
        AsyncTask<Void, Void, String> at = new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {
                return reportDrillSync(wr.get(), postNo, status);
            }

            @Override
            protected void onPostExecute(String errMsg) {
                super.onPostExecute(errMsg);
                // A null message means success; the status is set locally without a refetch, which
                // hides the confirm button because it shows only for DRILL_STATUS_TO_CONFIRM.
                if (errMsg == null) {
                    statusInt = DRILL_STATUS_CONFIRMED;
                    refreshConfirmButton(statusInt);
                    Toast.makeText(wr.get(), R.string.drill_toast_confirm, Toast.LENGTH_SHORT)
                            .show();
                    // After a confirmed drill, monitoring is started in TYPE_ONLY_MONITOR mode.
                    CheckTypeUtil.startMonitorOp(wr.get(), CheckTypeUtil.TYPE_ONLY_MONITOR);
                } else {
                    Toast.makeText(wr.get(), errMsg, Toast.LENGTH_SHORT).show();
                }
            }
        };
        at.execute();
    }

    private void refreshView() {
        tv_title.setText(title);
        tv_start_time.setText(startTime);
        tv_end_time.setText(endTime);
        tv_status.setText(status);
        tv_status.setTextColor(getStatusColor(statusInt));
        tv_addr.setText(address);
        // Called after every field update, so the button always follows the current statusInt.
        refreshConfirmButton(statusInt);
    }

    private void refreshConfirmButton(int status) {
        btn_view.setVisibility(status == DRILL_STATUS_TO_CONFIRM ? View.VISIBLE : View.GONE);
    }

    public static PendingIntent getPendingIntentForNotification(Context context, String msgNo,
                                                                String msgTitle) {
        Intent intent = new Intent(context, TestMapActivity.class);
        // NEW_TASK is needed because the intent may be started from a non-activity context such as
        // a notification.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(MESSAGE_NO, msgNo);
        intent.putExtra(MESSAGE_TITLE, msgTitle);
        // A numeric msgNo becomes the request code so each message gets its own PendingIntent;
        // non-numeric values share code 14, and FLAG_UPDATE_CURRENT then replaces the extras of
        // the shared one.
        int requestCode = DRILL_RESULT_CODE;
        try {
            requestCode = Integer.parseInt(msgNo);
        } catch (Exception e) {
        }
        return PendingIntent.getActivity(context, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    public static void showDrillNotification(Context context, String msgNo, String msgTitle,
                                             String msgDetail) {
        PendingIntent pi = getPendingIntentForNotification(context, msgNo, msgTitle);
        Notification notif = Compatibility.createSimpleNotification(context,
                msgTitle, msgDetail, pi);
        NotificationManager nm = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // msgNo must be numeric here, since this parseInt has no fallback, unlike the one in
        // getPendingIntentForNotification.
        nm.notify(Integer.parseInt(msgNo) + NOTIF_OFFSET, notif);
    }

    /**
     * Fetches the task details. doInBackground writes the activity fields off the main thread, and
     * onPostExecute then renders them on the main thread.
     */
    private class DrillTask extends AsyncTask<Void, Integer, String> {
        WeakReference<TestMapActivity> wr = new WeakReference<TestMapActivity>(TestMapActivity.this);
        /**
         * Stays null on success; on failure it holds the server message or the JSON error text.
         */
        String msg = null;

        @Override
        protected String doInBackground(Void... params) {
            List<BasicNameValuePair> paramsList = new ArrayList<BasicNameValuePair>();
            paramsList.add(new BasicNameValuePair("no", msgNo));
            paramsList.add(new BasicNameValuePair("userId", SPUtils.getUserId(wr.get()).trim()));
            paramsList.add(new BasicNameValuePair("groupId", SPUtils.getCompanyId(wr.get())));
            paramsList.add(new BasicNameValuePair("token", SPUtils.getToken(wr.get())));

            String serverURL = (SPSettingUtils.getUseHttps(wr.get()) ? "https://" : "http://") + SPUtils.getServerIp(wr.get()) + ":"
                    + SPUtils.getServerPort(wr.get()) + "/drill/leader/getTaskDrillDetaill";

            String responseStr = HttpUtils.doPost(serverURL, paramsList);
            LogUtils.d("DrillTask responseStr = " + responseStr);
            // json解析返回结果
            try {
                JSONObject json = new JSONObject(responseStr);
                String result = json.getString("result");
                if ("000".equals(result)) {
                    // The payload is in obj.data, with the drill's status, address and circle
                    // centre nested under taskDrill. A missing key throws, and fields already
                    // assigned before that key keep their new values.
                    json = json.getJSONObject("obj").getJSONObject("data");
                    title = json.getString("taskName");
                    startTime = DateUtils.formatDetailTime(wr.get(), json.getString("startTime"));
                    endTime = DateUtils.formatDetailTime(wr.get(), json.getString("timeOut"));
                    JSONObject drillObj = json.getJSONObject("taskDrill");
                    statusInt = drillObj.getInt("taskStatus");
                    status = getStatusStr(statusInt);
                    address = drillObj.getString("taskAdress");
                    lat = drillObj.getDouble("circlePointLat");
                    lon = drillObj.getDouble("circlePointLng");
                } else {
                    msg = json.getString("msg");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                msg = e.getMessage();
            }
            return msg;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // Tests the field, which holds the same value as the returned result.
            if ( msg == null) {
                refreshView();

                LogUtils.d("drill map refresh %s %s", lon, lat);
                // Longitude comes first, matching the initial call in onCreate; refresh redraws
                // the map with the new point and size.
                mapView.setLocation(lon,lat);
                mapView.setContentDescription(address);
                mapView.setViewSize(216,84);
                mapView.refresh();

            } else {
                Toast.makeText(wr.get(), msg, Toast.LENGTH_LONG).show();
            }
        }
    }
}
