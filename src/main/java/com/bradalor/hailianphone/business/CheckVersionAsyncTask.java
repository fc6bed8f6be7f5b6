/*
 * Asks the server whether a newer app version exists and guides the user through updating.
 * onPreExecute may show a progress dialog, and doInBackground posts the device's version and login
 * data to the update-check endpoint. onPostExecute treats the string "-1" as a connection failure;
 * any other reply goes to procVersionCheckResponse. A "603" reply saves the update URL and server
 * version, then shows a forced or optional dialog. Accepting calls checkUpdate, which on Android
 * 8+ first needs install permission, and then updateRule. updateRule either starts UpdateService
 * and schedules a shutdown or installs a local APK. mIsShowCheckProgress controls the progress
 * dialog and error toasts; update dialogs appear regardless.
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
import com.bradalor.hmcttheme5.HmctAlertDialog;
import com.bradalor.hmcttheme5.HmctProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckVersionAsyncTask extends AsyncTask<String, Void, String> {
    private final String TAG = "CheckVersionAsyncTask";

    private Context mCtx;
    private Activity mActivity;
    private HmctProgressDialog progressDialog;
    /**
     * When false, the check is silent: no progress dialog, no failure toasts, no server message
     * toast.
     */
    private boolean mIsShowCheckProgress = false;
    /**
     * Replaced by the server's versionNum only on a "603" reply; updateRule compares this value
     * with the local version name.
     */
    private String serverVer = "0.00.000";

    /**
     * The settings screen is opened with startActivityForResult on mActivity, so its result
     * arrives in that activity under this request code.
     */
    private int REQUEST_CODE_UNKNOWN_APP = 500;

    public CheckVersionAsyncTask(Context mCtx, Activity mActivity, boolean isShowCheckProgress) {
        this.mCtx = mCtx;
        this.mActivity = mActivity;
        this.mIsShowCheckProgress = isShowCheckProgress;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        if(mIsShowCheckProgress){
            progressDialog = new HmctProgressDialog(mActivity);
            progressDialog.setMessage(mCtx.getResources().getString(R.string.setting_app_version_checking));
            // Not cancelable, so the user waits until onPostExecute dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    @Override
    protected String doInBackground(String... params) {
        Logger.d(TAG, "[CheckVersionAsyncTask] doInBackground ++++ start");
        // The form carries the local version, a fixed revision code and app type, plus company id,
        // token and user id read from preferences.
        List<BasicNameValuePair> paramsList = new ArrayList<>();
        String localVersion = Utils.getAppCurrentVersion(mCtx);
        paramsList.add(new BasicNameValuePair("localVersionNo", localVersion));
        paramsList.add(new BasicNameValuePair("revisionCode", "20004"));
        paramsList.add(new BasicNameValuePair("appType", "DISPATCH_TML_EX"));
        paramsList.add(new BasicNameValuePair("groupId", SPUtils.getCompanyId(mCtx)));
        paramsList.add(new BasicNameValuePair("token", SPUtils.getToken(mCtx)));
        paramsList.add(new BasicNameValuePair("userId", SPUtils.getUserId(mCtx)));

        String serverURL;
        // Only the scheme depends on the HTTPS setting; host, port and path are the same in both
        // branches.
        if (SPSettingUtils.getUseHttps(mCtx)) {
            serverURL = "https://" + SPUtils.getServerIp(mCtx)
                + ":" + SPUtils.getServerPort(mCtx)
                + "/update/leader/check";
        } else {
            serverURL = "http://" + SPUtils.getServerIp(mCtx)
                    + ":" + SPUtils.getServerPort(mCtx)
                    + "/update/leader/check";
        }

        Logger.d(TAG, "localVersionNo:"+localVersion+", serverURL:"+serverURL);

        // The raw response is passed to onPostExecute, which treats exactly "-1" as a failed
        // connection.
        String responseStr = HttpUtils.doPost(serverURL, paramsList);
        Logger.d(TAG, "doInBackground ++++ end responseStr:"+responseStr);

        return responseStr;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        if(mIsShowCheckProgress && progressDialog != null){
            progressDialog.dismiss();
        }
        if("-1".equals(result)){
            if(mIsShowCheckProgress){
                Toast.makeText(mCtx, R.string.login_server_connect_err, Toast.LENGTH_SHORT).show();
            }
            // Without the progress flag a failed connection ends here with no feedback at all.
            return;
        }

        procVersionCheckResponse(result);
    }

    private void procVersionCheckResponse(String result) {
        Logger.d("Location", "[procVersionCheckResponse] result = " + result);
        try {
            JSONObject resultVersionCheck = new JSONObject(result);
            // getString throws JSONException when a key is missing, so a reply lacking "result" or
            // "msg" ends in the catch block.
            String resultCode = resultVersionCheck.getString("result");
            String msg = resultVersionCheck.getString("msg");
            Logger.d("Location", "[procVersionCheckResponse] resultCode = " + resultCode);
            // Only "603" means an update is offered; any other code just shows the server's msg,
            // and only when progress is visible.
            if ("603".equals(resultCode)) {
                JSONObject downloadAPP = resultVersionCheck.getJSONObject("downloadApp");
                String forceUpdateFlag = downloadAPP.getString("forcedUpdate");
                String urlNameString = downloadAPP.getString("urlName");
                serverVer = downloadAPP.getString("versionNum");
                String[] tempInfo = urlNameString.split(":");
                if (tempInfo != null) {
                    String address = "http://" + SPUtils.getServerIp(mCtx) + ":" + tempInfo[tempInfo.length - 1];
                    Logger.d("Location", "new update address：" + address);
                    SPSettingUtils.setUpdateURL(mCtx, urlNameString);
                } else {
                    SPSettingUtils.setUpdateURL(mCtx, urlNameString);
                }
                Logger.d("Location", "urlName：" + urlNameString);


                Logger.d("Location", "[procVersionCheckResponse] forcedUpdate = " + forceUpdateFlag);
                // "1" forces the update and "0" offers it; any other flag value shows no dialog.
                if ("1".equals(forceUpdateFlag)) {
                    forceUpdate();
                } else if ("0".equals(forceUpdateFlag)) {
                    normalUpdate();
                }
            } else if (mIsShowCheckProgress) {
                Toast.makeText(mCtx, msg, Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Logger.d("Location", "JSONException = " + e.toString());
            if (mIsShowCheckProgress) {
                Toast.makeText(mCtx, R.string.login_server_connect_err, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Not cancelable and not closed by an outside touch, so the user must either update or stop
     * background recording and shut down.
     */
    private void forceUpdate() {
        HmctAlertDialog.Builder builder = new HmctAlertDialog.Builder(mActivity);
        builder.setTitle(R.string.setting_update_tips);
        builder.setMessage(R.string.setting_update_force_message);

        builder.setPositiveButton(R.string.setting_update_immediately, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                checkUpdate();
            }
        });
        builder.setNegativeButton(R.string.setting_update_logout, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (BgVideoService.instance() != null) {
                    BgVideoService.instance().forceStopRecord();
                }
                DataUtils.updateShutDown(ContextUtil.get());
            }
        });
        HmctAlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Touching outside does not close this dialog, but it stays cancelable otherwise; the negative
     * button only closes it.
     */
    private void normalUpdate() {
        HmctAlertDialog.Builder builder = new HmctAlertDialog.Builder(mActivity);
        builder.setTitle(R.string.setting_update_tips);
        builder.setMessage(R.string.setting_update_normal_message);
        builder.setPositiveButton(R.string.setting_update_immediately, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                checkUpdate();
            }
        });
        builder.setNegativeButton(R.string.setting_update_not_update, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                return;
            }
        });
        HmctAlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Does nothing when HelpUtils.isMobile() is true. Otherwise it speaks a fixed message through
     * TTS and, 10000 ms later on the UI thread, stops background recording and shuts down.
     */
    private void updataQuit() {
        if (HelpUtils.isMobile()) {
            return;
        }
        String msg = "程序10秒后退出，并进入后台下载升级，请等待";
        HelpUtils.speakText(ContextUtil.get(), msg, HelpUtils.TTS_TYPE_CUSTOM);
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

    private void checkUpdate() {
        // On API 26+ the app must be allowed to install packages; without that, the system
        // settings screen is opened and this call returns without updating.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            boolean hasInstallPerssion = mCtx.getPackageManager().canRequestPackageInstalls();
            Logger.d(TAG, "UpdateService normalUpdate hasInstallPerssion = " + hasInstallPerssion);
            if (hasInstallPerssion) {
                updateRule();
            } else {
                Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
                mActivity.startActivityForResult(intent, REQUEST_CODE_UNKNOWN_APP);
            }
        } else {
            updateRule();
        }
    }

    private void updateRule() {
        String localVerName = VersionUtils.getLocalVerName();
        Logger.d(TAG, "UpdateService " + TAG + " updateRule serverVer: " + serverVer + " localVerName:" + localVerName);
        // A compareVersion result of 1 or more for (serverVer, localVerName) leads to a download;
        // any lower result installs a local APK instead.
        if (VersionUtils.compareVersion(serverVer, localVerName) >= 1) {
            // Prevents a second UpdateService start while a package download is already under way;
            // a toast is shown instead.
            if (!Utils.getIsAppPkgDownloading()) {
                Intent updateIntent = new Intent(ContextUtil.get(), UpdateService.class);
                Logger.d(TAG, "UpdateService " + TAG + " start UpdateService ");
                mCtx.startService(updateIntent);
                updataQuit();
            } else {
                Toast.makeText(mCtx, "已经在后台下载", Toast.LENGTH_SHORT).show();
            }
        } else {
            Logger.d(TAG, "UpdateService " + TAG + " updateRule local ");
            VersionUtils.installLocalApk();
        }
    }

}
