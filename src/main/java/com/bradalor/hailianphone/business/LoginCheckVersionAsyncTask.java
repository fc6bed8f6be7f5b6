/*
 * Asks the server whether a newer app version exists and acts on the answer on the UI thread.
 * doInBackground posts the local version and session fields to the update-check endpoint.
 * onPostExecute parses the reply, and on result code "603" it stores the download URL, passes the
 * server version to the optional VoipMineFragment, and shows either a toast or a forced-update
 * dialog that cannot be dismissed. Choosing to update checks install permission on Android O and
 * later, then either starts UpdateService with a delayed shutdown or installs a local APK.
 * serverVer is written by the response parser and read later by updateRule, so the dialog path
 * relies on a parsed 603 reply.
 */
package com.bradalor.hailianphone.business;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.widget.Toast;

import com.bradalor.hailianphone.R;
import com.bradalor.hailianphone.UIThreadDispatcher;
import com.bradalor.hailianphone.cache.ContextUtil;
import com.bradalor.hailianphone.util.DataUtils;
import com.bradalor.hailianphone.util.HelpUtils;
import com.bradalor.hailianphone.util.HttpUtils;
import com.bradalor.hailianphone.util.Logger;
import com.bradalor.hailianphone.util.SPSettingUtils;
import com.bradalor.hailianphone.util.SPUtils;
import com.bradalor.hailianphone.util.Utils;
import com.bradalor.hailianphone.util.VersionUtils;
import com.bradalor.hailianphone.video.BgVideoService;
import com.bradalor.hailianphone.voip.VoipMineFragment;
import com.bradalor.hmcttheme5.HmctAlertDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginCheckVersionAsyncTask extends AsyncTask<String, Void, String> {
    private final String TAG = "LoginCheckVersionAsyncTask";
    private Context mCtx;
    private VoipMineFragment mineFragment;

    /**
     * Stays at this default until a 603 reply sets it. updateRule compares it with the local
     * version name.
     */
    private String serverVer = "0.00.000";
    /**
     * Request code for the unknown-sources settings screen. Its result is delivered to the hosting
     * Activity's onActivityResult, not to this task.
     */
    private int REQUEST_CODE_UNKNOWN_APP = 500;
    /**
     * ctx is cast to Activity in checkUpdate when install permission is missing, so it must be an
     * Activity on that path. mineFragment may be null.
     */
    public LoginCheckVersionAsyncTask(Context ctx, VoipMineFragment mineFragment) {
        mCtx = ctx;
        this.mineFragment = mineFragment;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... params) {
        Logger.d("Location", "[CheckVersionAsyncTask] doInBackground ++++");

        List<BasicNameValuePair> paramsList = new ArrayList<BasicNameValuePair>();
        paramsList.add(new BasicNameValuePair("localVersionNo", Utils.getAppCurrentVersion(mCtx)));
        paramsList.add(new BasicNameValuePair("revisionCode", "20004"));
        paramsList.add(new BasicNameValuePair("appType", "DISPATCH_TML_EX"));
        paramsList.add(new BasicNameValuePair("groupId", SPUtils.getCompanyId(mCtx)));
        paramsList.add(new BasicNameValuePair("token", SPUtils.getToken(mCtx)));
        paramsList.add(new BasicNameValuePair("userId", SPUtils.getUserId(mCtx)));

        String serverURL = "";

        if(SPSettingUtils.getUseHttps(mCtx)){
            serverURL = "https://" + SPUtils.getServerIp(mCtx) + ":" + SPUtils.getServerPort(mCtx) + "/update/leader/check";
        }else{
            serverURL = "http://" + SPUtils.getServerIp(mCtx) + ":" + SPUtils.getServerPort(mCtx) + "/update/leader/check";
        }
        String responseStr = HttpUtils.doPost(serverURL, paramsList);

        return responseStr;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        // A "-1" response is ignored without any message. Any other string is parsed, and
        // malformed JSON ends in the caught JSONException with logging only.
        if (!"-1".equals(result)) {
            procVersionCheckResponse(result);
        }
    }

    private void procVersionCheckResponse(String result) {
        try {
            JSONObject resultVersionCheck = new JSONObject(result);
            // getString throws when a key is absent, so a reply lacking "result" or "msg" is
            // dropped as unparseable even though msg is not used.
            String resultCode = resultVersionCheck.getString("result");
            String msg = resultVersionCheck.getString("msg");

            Logger.d("Location", "[procVersionCheckResponse] resultCode = " + resultCode);

            // Only code 603 triggers any action; every other code is silently ignored.
            if ("603".equals(resultCode)) {
                JSONObject downloadAPP = resultVersionCheck.getJSONObject("downloadApp");
                String forceUpdateFlag = downloadAPP.getString("forcedUpdate");
                String urlName = downloadAPP.getString("urlName");
                serverVer = downloadAPP.getString("versionNum");

                Logger.d("Location", "[procVersionCheckResponse] forcedUpdate = " + forceUpdateFlag+" serverVer:"+serverVer);
                if (mineFragment != null) {
                    mineFragment.setNewVersion(serverVer);
                }

                String [] ipAddress = urlName.split(":");
                if(ipAddress !=null){
                    String address = "http://"+SPUtils.getServerIp(mCtx)+":"+ipAddress[ipAddress.length-1];
                    Logger.d("Location","new update address："+address);
                    // The update URL is stored exactly as received in urlName.
                    SPSettingUtils.setUpdateURL(mCtx,urlName);
                }else{
                    SPSettingUtils.setUpdateURL(mCtx,urlName);
                }

                Logger.d("Location","urlName："+urlName);
                // Only the value "1" forces the blocking dialog. Any other value, including a
                // missing-but-empty string, only shows a short toast.
                if ("1".equals(forceUpdateFlag)) {
                    // force update
                    forceUpdate();
                } else {
                    // no force update
                    Toast.makeText(mCtx, "有新版本可用请及时更新", Toast.LENGTH_SHORT).show();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();

            Logger.d("Location", "JSONException = " + e.toString());
        }
    }

    /**
     * The dialog is non-cancelable and ignores outside touches, so the user must either update or
     * quit. Quitting first stops background recording if BgVideoService is running, then calls
     * updateShutDown.
     */
    private void forceUpdate() {
        HmctAlertDialog.Builder dialogBuilder = new HmctAlertDialog.Builder(mCtx);
        dialogBuilder.setTitle(R.string.setting_update_tips);
        dialogBuilder.setMessage(R.string.setting_update_force_message);
        dialogBuilder.setPositiveButton(R.string.setting_update_immediately, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                checkUpdate();

            }
        });
        dialogBuilder.setNegativeButton(R.string.setting_update_logout, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (BgVideoService.instance() != null) {
                    BgVideoService.instance().forceStopRecord();
                }
                DataUtils.updateShutDown(ContextUtil.get());
            }
        });
        HmctAlertDialog dialog = dialogBuilder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        dialog.show();

    }
    /**
     * Returns at once when HelpUtils.isMobile is true. Otherwise it speaks a notice and, 10000 ms
     * later, stops recording and calls updateShutDown, giving UpdateService time to begin.
     */
    private void updataQuit(){
        if(HelpUtils.isMobile()){
            return;
        }

        HelpUtils.speakText(ContextUtil.get(), "程序10秒后退出，并进入后台下载升级，请等待", HelpUtils.TTS_TYPE_CUSTOM);
        UIThreadDispatcher.dispatchDelayed(new Runnable() {
            @Override
            public void run() {
                if (BgVideoService.instance() != null) {
                    BgVideoService.instance().forceStopRecord();
                }
                DataUtils.updateShutDown(ContextUtil.get());
            }
        }, 10000);
    }

    /**
     * On API 26 and later, install permission is required. Without it, the system unknown-sources
     * settings screen opens with request code 500 and updateRule is not called on that path. Older
     * versions go straight to updateRule.
     */
    private void checkUpdate() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
              boolean hasInstallPerssion = mCtx.getPackageManager().canRequestPackageInstalls();
             Logger.d("LoginCheckVersionAsyncTask", "UpdateService normalUpdate hasInstallPerssion = " + hasInstallPerssion);
            if (hasInstallPerssion) {
                updateRule();
            } else {
                Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
                ((Activity) mCtx).startActivityForResult(intent,REQUEST_CODE_UNKNOWN_APP);
            }
        } else {
            updateRule();
        }

    }

    /**
     * When compareVersion(serverVer, local) returns 1 or more, UpdateService is started and the
     * delayed quit is scheduled, unless a package download is already running, in which case only
     * a toast is shown. Any lower result calls VersionUtils.installLocalApk instead.
     */
    private void updateRule() {

        String localVerName = VersionUtils.getLocalVerName();
        if (VersionUtils.compareVersion(serverVer,localVerName)>=1) {
            if(!Utils.getIsAppPkgDownloading()){
                Intent updateIntent = new Intent(ContextUtil.get(), UpdateService.class);
                Logger.d("LoginCheckVersionAsyncTask", "UpdateService LoginCheckVersionAsyncTask start UpdateService ");
                mCtx.startService(updateIntent);
                updataQuit();
            }else{
                Toast.makeText(mCtx,"已经在后台下载",Toast.LENGTH_SHORT).show();
            }
        } else {
            Logger.d("LoginCheckVersionAsyncTask", "UpdateService LoginCheckVersionAsyncTask installLocalApk updateRule ");
            VersionUtils.installLocalApk();

        }

    }
}
