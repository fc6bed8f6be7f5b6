/*
 * Shows the devices of one group. The group name and id arrive as intent extras, and the name is
 * shown as the title straight away. One request in onCreate then fetches the group: its
 * server-side name replaces the title and its data feeds a DeviceListAdapter on the list. While
 * the screen is in the foreground, an AlarmManager alarm broadcasts the action
 * voip.contact.request.online. onResume starts that alarm and onPause cancels it, so the polling
 * stops once the screen is left, and both calls share the lazily fetched alarm manager handle.
 */
package com.bradalor.hailianphone.devicestream;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bradalor.hailianphone.R;
import com.bradalor.hailianphone.net.DeviceGroupBean;
import com.bradalor.hailianphone.net.NetManager;
import com.bradalor.hailianphone.net.RequestGetAllDevicesResult;
import com.bradalor.hailianphone.util.Logger;
import com.bradalor.hailianphone.util.SPUtils;
import com.bradalor.hailianphone.util.StatusBarUtils;
import com.bradalor.hailianphone.util.Utils;

import hiretrofit2.Response;

import hisense.phone.net.ReqCallBack;

import java.util.HashMap;
import java.util.Map;

public class DeviceGroupActivity extends Activity{

    public static final String NAME = "name";
    public static final String NUMBER = "number";
    public static final String MEMBER_STATU = "memberStatu";
    private static final String TAG = DeviceGroupActivity.class.getSimpleName();
    private ListView contactsList;
    private DeviceListAdapter deviceListAdapter;
    /**
     * groupId
     */
    private String groupId;
    /**
     * Starts as the intent extra and is overwritten with the name from the server response once it
     * arrives.
     */
    private String groupName;
    private String groupUperId;
    /**
     * 返回图标
     */
    private ImageView leftIcon;
    /**
     * 标题
     */
    private TextView groupTitle;
    /**
     * 接口返回的数据
     */
    private DeviceGroupBean deviceGroupBean;
    /**
     * Fetched lazily in startRequestData; cancelAlertManager skips cancelling while it is still
     * null, which only happens if onResume never ran.
     */
    private AlarmManager am;
    private Context mContext;

    /**
     * 用户状态：下线
     */
    private final String USER_ATATUS_OFF = "9";
    private final String USER_ATATUS_OFF2 = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.d(TAG, "DeviceGroupActivity onCreate ++ ");
        super.onCreate(savedInstanceState);
        Utils.setRequestedOrientation(this);
        StatusBarUtils.setWindowStatusBarColor(this, R.color.actionbar_background_color);
        mContext = this;
        setContentView(R.layout.device_activity_group);
        // Extras may be absent; then groupName and groupId stay null, the title shows empty text
        // and null goes into the request parameters.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            groupName = bundle.getString("groupName");
            groupId = bundle.getString("groupId");
        }
        contactsList = (ListView) findViewById(R.id.group_listview);
        leftIcon = (ImageView) findViewById(R.id.contact_group_left_icon);
        leftIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DeviceGroupActivity.this.finish();
            }
        });
        groupTitle = (TextView) findViewById(R.id.contact_group_title);
        groupTitle.setText(groupName);
        getAllDevices();
        getCntSummary();
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.i(TAG, "DeviceGroupActivity onResume");
        // Runs on every resume, so returning to the screen reschedules the alarm, with the first
        // broadcast 3 seconds later.
        startRequestData();
    }

    @Override
    public void onPause() {
        Logger.i(TAG, "DeviceGroupActivity onPause()");
        super.onPause();
        // Pairs with startRequestData in onResume; without it the repeating RTC_WAKEUP alarm would
        // keep firing every two minutes after the screen is left.
        cancelAlertManager();
    }

    @Override
    protected void onDestroy() {
        Logger.d(TAG, "onDestroy() ++ ");
        super.onDestroy();
    }

    /**
     * Builds the request from the stored user id, token and company id plus the group id from the
     * intent, then handles three outcomes: a usable group, a server-side error code, or an HTTP or
     * transport failure.
     */
    private void getAllDevices() {
        Map<String, String> params =new HashMap<>();
        params.put("userId", SPUtils.getUserId(mContext));
        params.put("token", SPUtils.getToken(mContext));
        params.put("companyId", groupId);
        params.put("groupId", SPUtils.getCompanyId(mContext));
        NetManager.getInstance(mContext)
                .getAllDevices(params, new ReqCallBack<RequestGetAllDevicesResult>(){

                    @Override
                    public void onReqSuccess(Response<RequestGetAllDevicesResult> response) {
                        // Only an HTTP 200 with a parsed body is looked at further; otherwise the
                        // toast shows the HTTP message followed by the status code, e.g. "Not
                        // Found(404)".
                        if(response.code()==200&&null!=response.body()){
                            // "000" is the success result; any other result shows the server
                            // message with that code in parentheses. A success with no group
                            // changes nothing and leaves the list empty.
                            if("000".equals(response.body().getResult())){
                                if(null!=response.body().getGroup()) {
                                    deviceGroupBean = response.body().getGroup();
                                    groupName = deviceGroupBean.getName();
                                    groupTitle.setText(groupName);
                                    // A fresh adapter is built for each response instead of
                                    // updating an existing one.
                                    deviceListAdapter = new DeviceListAdapter(mContext, deviceGroupBean);
                                    contactsList.setAdapter(deviceListAdapter);
                                }
                            }else{
                                Toast.makeText(mContext,response.body().getMsg()+"("+response.body().getResult()+")",Toast.LENGTH_SHORT).show();
                            }
                        }else{
                            Toast.makeText(mContext,response.message()+"("+response.code()+")",Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onReqFailed(String errorMsg) {
                        // Transport failures get a long toast with the raw error text.
                        Toast.makeText(mContext,errorMsg,Toast.LENGTH_LONG).show();
                    }
                });

    }

    private void getCntSummary(){

    }

    /**
     * Schedules a repeating broadcast, first at now + 3000 ms and then every 120000 ms (two
     * minutes). RTC_WAKEUP makes it fire even while the device sleeps; receivers of
     * voip.contact.request.online act on it, and this class only schedules it.
     */
    public void startRequestData() {
        Logger.i(TAG, "DeviceGroupActivity startRequestData");
        Intent intent = new Intent();
        intent.setAction(
                "voip.contact.request.online");
        // Request code 0 and flags 0 with the same action give a PendingIntent equal to the one
        // rebuilt in cancelAlertManager, and that equality is what lets cancel find this alarm.
        PendingIntent pi = PendingIntent.getBroadcast(mContext, 0, intent, 0);
        if (am == null) {
            am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        }
        am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 3000,
                120000, pi);
    }

    /**
     * cancel removes only the alarm whose PendingIntent matches the one built here, so the action
     * string and request code must stay in step with startRequestData.
     */
    public void cancelAlertManager() {
        Logger.i(TAG, "DeviceGroupActivity cancelAlertManager");
        Intent intent = new Intent();
        intent.setAction(
                "voip.contact.request.online");
        PendingIntent pi = PendingIntent.getBroadcast(mContext, 0, intent, 0);
        if (am != null) {
            am.cancel(pi);
        }
    }

}
