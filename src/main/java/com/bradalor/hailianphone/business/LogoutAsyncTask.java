/*
 * Ends the user's session both on the server and locally. onPreExecute may schedule the launcher
 * to reopen, doInBackground stops PhoneService and posts the session fields to the logout
 * endpoint, and onPostExecute dismisses the optional progress dialog. Every result path, including
 * a connection failure or unparseable JSON, ends in procLogoutSuccess. The four constructors
 * accept an Activity, a progress dialog, both, or neither. GlobalVariable.AUTO_LOGIN_CONFIG
 * decides both whether the launcher alarm is set and which logoutShutDown overload runs.
 */
package com.bradalor.hailianphone.business;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.bradalor.hailianphone.PhoneService;
import com.bradalor.hailianphone.R;
import com.bradalor.hailianphone.activities.LauncherActivity;
import com.bradalor.hailianphone.common.GlobalVariable;
import com.bradalor.hailianphone.util.DataUtils;
import com.bradalor.hailianphone.util.HttpUtils;
import com.bradalor.hailianphone.util.SPSettingUtils;
import com.bradalor.hailianphone.util.SPUtils;
import com.bradalor.hmcttheme5.HmctProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class LogoutAsyncTask extends AsyncTask<String, Void, String> {
    private Context mCtx;
    /**
     * Optional. It is used only when AUTO_LOGIN_CONFIG is true, to choose the Activity overload of
     * logoutShutDown.
     */
    private Activity mActivity;
    private HmctProgressDialog progressDialog;

    public LogoutAsyncTask(Context ctx) {
        mCtx = ctx;
    }

    public LogoutAsyncTask(Context ctx,Activity mActivity) {
        mCtx = ctx;
        this.mActivity = mActivity;
    }

    public LogoutAsyncTask(Context ctx,HmctProgressDialog progressDialog) {
        this(ctx);
        this.progressDialog = progressDialog;
    }

    public LogoutAsyncTask(Context ctx,Activity mActivity,HmctProgressDialog progressDialog) {
        this(ctx,mActivity);
        this.progressDialog = progressDialog;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        Log.d("appdemo", "LogoutAsyncTask onPreExecute AUTO_LOGIN_CONFIG = " + GlobalVariable.AUTO_LOGIN_CONFIG);
        // With auto-login off, an RTC alarm is set to start LauncherActivity 100 ms after now,
        // carrying the logout extras. It is set here, before the network request begins.
        if (!GlobalVariable.AUTO_LOGIN_CONFIG) {
            Log.d("appdemo", "LogoutAsyncTask onPreExecute startLauncherActivity");
            Intent mStartActivity = new Intent(mCtx, LauncherActivity.class);
            mStartActivity.putExtra("fromPersonalLogout", true);
            mStartActivity.putExtra("delayed_launcher", true);

            long time = System.currentTimeMillis();
            // The millisecond time cast to int serves only as a request code, giving each logout
            // its own PendingIntent. FLAG_CANCEL_CURRENT replaces any matching one.
            PendingIntent mPendingIntent = PendingIntent.getActivity(mCtx, (int)time, mStartActivity,PendingIntent.FLAG_CANCEL_CURRENT);

            AlarmManager mgr = (AlarmManager) mCtx.getSystemService(Context.ALARM_SERVICE);
            mgr.set(AlarmManager.RTC, 100 + time, mPendingIntent);
        }
    }

    @Override
    protected String doInBackground(String... params) {
        Log.d("Location", "[LogoutAsyncTask] doInBackground ++++");

        // PhoneService is stopped before the logout request is sent, whatever the server later
        // answers.
        mCtx.stopService(new Intent(Intent.ACTION_MAIN).setClass(mCtx, PhoneService.class));

        List<BasicNameValuePair> paramsList = new ArrayList<BasicNameValuePair>();
        paramsList.add(new BasicNameValuePair("userId", SPUtils.getUserId(mCtx)));
        paramsList.add(new BasicNameValuePair("token", SPUtils.getToken(mCtx)));
        paramsList.add(new BasicNameValuePair("groupId", SPUtils.getCompanyId(mCtx)));

        String serverURL = "";

        if(SPSettingUtils.getUseHttps(mCtx)){
            serverURL = "https://" + SPUtils.getServerIp(mCtx) + ":" + SPUtils.getServerPort(mCtx) + "/user/leader/logout";
        }else{
            serverURL = "http://" + SPUtils.getServerIp(mCtx) + ":" + SPUtils.getServerPort(mCtx) + "/user/leader/logout";
        }
        String responseStr = HttpUtils.doPost(serverURL, paramsList);

        Log.d("Location", "[LogoutAsyncTask] doInBackground responseStr:" + responseStr);

        return responseStr;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        if(progressDialog != null){
            progressDialog.dismiss();
        }

        // On "-1" a connection-error toast is shown, but local logout still completes, so the user
        // is logged out even without reaching the server.
        if ("-1".equals(result)) {
            Toast.makeText(mCtx, R.string.login_server_connect_err, Toast.LENGTH_SHORT).show();

            procLogoutSuccess();
        } else {
            procLogoutResponse(result);
        }
    }

    /**
     * The result code is only logged, and msg is read but unused. Success handling runs for any
     * parsed reply and also in the catch block, so parse failures still log out.
     */
    private void procLogoutResponse(String result) {
        try {
            JSONObject resultLogout = new JSONObject(result);
            String resultCode = resultLogout.getString("result");
            String msg = resultLogout.getString("msg");

            Log.d("Location", "[procAppServerResponse] resultCode = " + resultCode);

            procLogoutSuccess();
        } catch (JSONException e) {
            procLogoutSuccess();

            e.printStackTrace();

            Log.d("Location", "JSONException = " + e.toString());
        }
    }

    /**
     * The stored online status is set to 0 first. With auto-login on, the Activity overload is
     * used when an Activity was supplied.
     */
    private void procLogoutSuccess() {
         SPUtils.setAccountOnlineStatus(mCtx,0);
        if (GlobalVariable.AUTO_LOGIN_CONFIG) {
            if (mActivity != null) {
                DataUtils.logoutShutDown(mCtx, mActivity);
            } else {
                DataUtils.logoutShutDown(mCtx);
            }
        } else {
            DataUtils.logoutShutDown(mCtx);
        }
    }
}
