/*
 * Builds the account tab of the phone app. It inflates a layout chosen by device model, shows the
 * stored user name, id and login status, and sends taps on each row to a screen, an update check,
 * a cache cleanup or a logout dialog. Cache size is measured by walking the app's internal and
 * external cache folders, and clearCacheTask deletes those folders off the main thread before
 * blanking the shown size. A password change comes back through onActivityResult, which ends
 * recording, calls and the server session before opening the launcher. A static instance points at
 * the live fragment between onCreateView and onDestroy.
 */
package com.bradalor.hailianphone.voip;

import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.text.format.Formatter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.bradalor.hailianphone.PhoneManager;
import com.bradalor.hailianphone.R;
import com.bradalor.hailianphone.activities.LauncherActivity;
import com.bradalor.hailianphone.business.CheckVersionAsyncTask;
import com.bradalor.hailianphone.business.LogoutAsyncTask;
import com.bradalor.hailianphone.business.setting.AboutAppActivity;
import com.bradalor.hailianphone.business.setting.ModifyPasswordActivity;
import com.bradalor.hailianphone.business.setting.PersonalInfoActivity;
import com.bradalor.hailianphone.objectbox.CarBlackEntity;
import com.bradalor.hailianphone.objectbox.CarCompareEntity;
import com.bradalor.hailianphone.objectbox.CarScanEntity;
import com.bradalor.hailianphone.objectbox.FaceBlackEntity;
import com.bradalor.hailianphone.objectbox.FaceCompareEntity;
import com.bradalor.hailianphone.objectbox.FaceScanEntity;
import com.bradalor.hailianphone.objectbox.FileOpEntity;
import com.bradalor.hailianphone.objectbox.MessageEntity;
import com.bradalor.hailianphone.objectbox.ObjectBoxManager;
import com.bradalor.hailianphone.objectbox.PatrolPunchEntity;
import com.bradalor.hailianphone.settings.SettingsActivity;
import com.bradalor.hailianphone.util.FileUtils;
import com.bradalor.hailianphone.util.Logger;
import com.bradalor.hailianphone.util.SPUtils;
import com.bradalor.hailianphone.util.Utils;
import com.bradalor.hailianphone.video.BgVideoService;
import com.bradalor.hmcttheme5.HmctAlertDialog;
import com.bradalor.hmcttheme5.HmctProgressDialog;
import com.maning.mndialoglibrary.MProgressDialog;
import com.serenegiant.utils.CommonUtils;

import java.io.File;
import java.util.ArrayList;

public class VoipMineFragment extends Fragment implements View.OnClickListener{

    private final static String TAG = "VoipMineFragment";
    private RelativeLayout mPersonInfoLayout;
    private RelativeLayout mModifyPwdLayout;
    private RelativeLayout mSettingLayout;
    private RelativeLayout mVersionCheckLayout;

    private RelativeLayout mCleanCacheLayout;
    private RelativeLayout mAboutLayout;

    private RelativeLayout mQuitLayout;
    private TextView cacheText;
    /**
     * Set in onCreateView and cleared in onDestroy, so instance() returns null before the view is
     * first created and after the fragment is destroyed.
     */
    private static VoipMineFragment instance;
    private Context mContext;
    /**
     * Request code for the password screen; onActivityResult acts only when both the request code
     * and the result code equal 1.
     */
    private int MODIFY_SUCESS = 1;

    private TextView mVersionSummary;

    private LinearLayout defaultAccount;
    private ImageView headImg;
    private TextView address;
    private TextView displayName;
    private ImageView status;
    private TextView statuStext;

    public static VoipMineFragment instance() {
        return instance;
    }

    /**
     * mContext is taken from the activity before anything else, since every handler and both tasks
     * use it. Models whose name contains D8 get their own layout, and both layouts must define
     * every id looked up below, or the casts and listener calls fail on a null view.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        instance = this;
        Logger.d(TAG,"onCreateView mContext = "+mContext);
        int layoutView = R.layout.voip_mine_fg;
        if (Build.MODEL.contains("D8")) {
            layoutView = R.layout.voip_mine_fg_d8;
        }
        View view = inflater.inflate(layoutView, container, false);

        defaultAccount = (LinearLayout) view.findViewById(R.id.default_account);
        // Z2 devices hide the default account block; the views inside it are still bound and
        // filled by refreshAccounts.
        if(Utils.isZ2Device()){
            defaultAccount.setVisibility(View.GONE);
        }else{
            defaultAccount.setVisibility(View.VISIBLE);
        }
        headImg    = (ImageView) view.findViewById(R.id.head_photo);
        address = (TextView) view.findViewById(R.id.main_account_address);
        displayName = (TextView) view.findViewById(R.id.main_account_display_name);
        statuStext = (TextView) view.findViewById(R.id.status_text);

        mPersonInfoLayout = (RelativeLayout)view.findViewById(R.id.person_info_layout);
        mModifyPwdLayout = (RelativeLayout)view.findViewById(R.id.modify_pwd_layout);
        mSettingLayout = (RelativeLayout)view.findViewById(R.id.setting_layout);
        mVersionCheckLayout = (RelativeLayout)view.findViewById(R.id.version_check_layout);
        mCleanCacheLayout = (RelativeLayout) view.findViewById(R.id.clean_cache_layout);
        mAboutLayout = (RelativeLayout) view.findViewById(R.id.about_layout);
        mQuitLayout = (RelativeLayout) view.findViewById(R.id.quit_layout);

        cacheText = (TextView) view.findViewById(R.id.cache_size);
        mPersonInfoLayout.setOnClickListener(this);
        mModifyPwdLayout.setOnClickListener(this);
        mSettingLayout.setOnClickListener(this);
        mVersionCheckLayout.setOnClickListener(this);
        mCleanCacheLayout.setOnClickListener(this);
        mAboutLayout.setOnClickListener(this);
        mQuitLayout.setOnClickListener(this);

        // A failure while measuring the cache leaves the size text as the layout defines it, so
        // view creation still finishes.
        try {
            String cacheData = getTotalCacheSize(mContext);
            cacheText.setText(cacheData);
        }catch (Exception e) {
            e.printStackTrace();
        }

        // Runs last because it writes to displayName, address and statuStext, which are only bound
        // above.
        refreshAccounts();
        return view;
    }

    /**
     * Opens the system usage-access settings screen; if no activity handles that intent, the
     * exception is printed and nothing else happens.
     */
    private void addPermission(){
        Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);

        try{
            startActivity(intent);
        }catch (ActivityNotFoundException e){
            e.printStackTrace();
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        Logger.i(TAG, "onResume...");
    }
    
    @Override
    public void onPause(){ 
        super.onPause();
    }  
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        instance = null;
    }
    
    @Override
    public void onClick(View view){
        // Each row id maps to one action; a view with any other id is ignored. The settings row
        // opens SettingsActivity through displayTestActivity.
        switch (view.getId()){
            case R.id.person_info_layout:
                displayPersonalInfoActivity();
                break;
            case R.id.modify_pwd_layout:
                displayModifyPwdActivity();
                break;
            case R.id.setting_layout:
                displayTestActivity();
                break;
            case R.id.version_check_layout:
                checkUpdate();
                break;
            case R.id.clean_cache_layout:
                displayCleanActivity();
                break;
            case R.id.about_layout:
                displayAboutActivity();
                break;
            case R.id.quit_layout:
                showExitDialog();
                break;
        }
    }

    private void showExitDialog(){
        HmctAlertDialog.Builder builder = new HmctAlertDialog.Builder(mContext);
        builder.setTitle(R.string.prompt);
        builder.setMessage(R.string.quit_accout);

        builder.setPositiveButton(R.string.setting_update_logout, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Logout is only attempted when a network is available; otherwise a toast is shown
                // and no state changes. If the background video service is running, its recording
                // is force-stopped before LogoutAsyncTask starts with the progress dialog shown
                // here.
                if (Utils.isNetworkAvailable(mContext)) {

                    if(BgVideoService.instance() != null) {
                        BgVideoService.instance().forceStopRecord();
                    }
                    final HmctProgressDialog logoutDg = HmctProgressDialog.show(mContext, null, getString(R.string.setting_logout_running), true, false);
                    new LogoutAsyncTask(mContext, logoutDg).execute(new String[]{""});
                } else {
                    Toast.makeText(mContext, R.string.jsr_no_network, Toast.LENGTH_SHORT).show();
                }

            }
        });
        // Cancel passes a null listener, so it only closes the dialog.
        builder.setNegativeButton(R.string.cancel, null);
        HmctAlertDialog dialog = builder.create();
        // the dialog can only be dismissed through its buttons
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();

    }

    public void displayPersonalInfoActivity() {
        Intent intentPersonalInfo = new Intent(mContext, PersonalInfoActivity.class);
        startActivity(intentPersonalInfo);
    }

    public void displayModifyPwdActivity() {
        Intent intentModifyPwd = new Intent(mContext, ModifyPasswordActivity.class);
        // Started for a result so that onActivityResult can react when the password was changed.
        startActivityForResult(intentModifyPwd, MODIFY_SUCESS);
    }

    private void displayTestActivity() {
        Intent intent = new Intent(mContext, SettingsActivity.class);
        mContext.startActivity(intent);
    }

    public void checkUpdate() {

        // While an app package download is in progress, a toast is shown instead of starting a
        // second version check.
        if(Utils.getIsAppPkgDownloading()) {
            Toast.makeText(mContext, R.string.setting_app_pkg_downloading, Toast.LENGTH_SHORT).show();
        }else{
            new CheckVersionAsyncTask(mContext, getActivity(), true).execute(new String[]{""});
        }

    }
 

    /**
     * After a password change (request 1, result 1) the steps run in order: recording is stopped
     * and all calls are ended before the business-server logout, and only then is LauncherActivity
     * started. The 500 ms sleep blocks the calling thread before the launcher starts; an interrupt
     * skips starting the launcher and is only logged.
     */
    public void onActivityResult(int requestcode,int resultCode,Intent data){
        // check result
        Logger.d(TAG,"onActivityResult requestcode="+requestcode+"resultCode="+resultCode);
        if (requestcode == MODIFY_SUCESS && resultCode == 1) {
            if(BgVideoService.instance() != null) {
                BgVideoService.instance().forceStopRecord();
            }

            if(PhoneManager.getInstance() != null) {
                PhoneManager.getInstance().terminateAllCall();
            }


            if (PhoneManager.getInstance() != null) {
                Logger.i(TAG, "PhoneManager.getInstance()!=null ");
                PhoneManager.getInstance().logoutBusinessServer(mContext);

            }

            // wait for 500ms, then start the login activity
            try {
                Thread.sleep(500);
                Intent intent = new Intent(mContext, LauncherActivity.class);
                mContext.startActivity(intent);
            }catch (InterruptedException ex) {
                Logger.d(TAG, "procLogoutSuccess startLauncherActivity ex = " + ex);
            }
        }
    }

    /**
     * Asks StorageStatsManager for the cache bytes of this app's uid on the storage volume of the
     * named package, then formats them with the platform formatter. Any exception, including a
     * missing package, returns an empty string.
     */
    private String getCacheSizeinfo(){

        String sCacheSize = "";
        try {
            StorageStatsManager storageStatsManager = (StorageStatsManager)getActivity().getSystemService(Context.STORAGE_STATS_SERVICE);
            ApplicationInfo ai = mContext.getPackageManager().getApplicationInfo("com.bradalor.hailianphone", 0);
            StorageStats storageStats = storageStatsManager.queryStatsForUid(ai.storageUuid, mContext.getApplicationInfo().uid);
            final long mCacheSize = storageStats.getCacheBytes();
            sCacheSize = Formatter.formatFileSize(mContext, mCacheSize);

            Logger.d(TAG, "mCacheSize=" + sCacheSize);

        }catch (Exception ex) {
            ex.printStackTrace();
        }

        return sCacheSize;
    }

    /**
     * Sums the internal cache folder and, only when external storage is mounted, the external
     * cache folder, then formats the byte total with getFormatSize. A null external cache folder
     * adds 0 because getFolderSize catches the failure.
     */
    private String getTotalCacheSize(Context context) throws Exception {
        long cacheSize = getFolderSize(context.getCacheDir());
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            cacheSize += getFolderSize(context.getExternalCacheDir());
        }
        Logger.d(TAG, "cacheSize=" + cacheSize);
        return getFormatSize(cacheSize);
    }

    private void displayCleanActivity() {
        Log.d(TAG, "displayCleanActivity...");
        // Runs clearCacheTask, which deletes the cache folders in the background and blanks the
        // size text when done.
        new clearCacheTask().execute();

    }

    /**
     * Static and touching no fragment state, so it can run on clearCacheTask's worker thread. The
     * external cache is cleared only when external storage is mounted.
     */
    public static void clearAllCache(Context context) {
        Log.d(TAG, "clearAllCache...start");
        boolean CacheRes=deleteDir(context.getCacheDir());
        Log.d(TAG, "clearAllCache...end CacheRes:"+CacheRes);
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            boolean ExternalCacheRes=deleteDir(context.getExternalCacheDir());
            Log.d(TAG, "clearAllCache...end ExternalCacheRes:"+ExternalCacheRes);
        }
    }
    /**
     * Deletes depth-first: each child is removed before its parent, and the first child that fails
     * stops the walk and returns false, leaving the rest in place. A plain file skips the loop and
     * is deleted directly, and null returns false. The top folder itself is deleted too, not just
     * emptied.
     */
    private static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        return dir != null && dir.delete();
    }

    /**
     * Shows a progress dialog, clears the caches on a worker thread, then shows a toast and hides
     * the dialog on the main thread.
     */
    public class clearCacheTask extends android.os.AsyncTask<String , Void , String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.d(TAG, "clearCacheTask onPreExecute...");
            // Any progress dialog still open is closed first so only one is shown at a time.
            if ( MProgressDialog.isShowing()) {
                MProgressDialog.dismissProgress();
            }
            MProgressDialog.showProgress(mContext, "正在清理缓存");
        }

        @Override
        protected String doInBackground(String... user) {
            // Returns "ok" when clearAllCache finishes and "fail" when it throws; the result is
            // only logged.
            String result="fail";
            try {
                clearAllCache(mContext);
                return "ok";
            } catch (Exception ex) {
                Log.d(TAG, "clearCacheTask doInBackground clearAllCache ex:" + ex);
            }
            return result;
        }

        @Override
        protected void onPostExecute( String result) {
            super.onPostExecute(result);
            Log.d(TAG, "clearCacheTask onPostExecute result:" + result);
            try {
                // The toast and the blank size text appear whatever the result was; the size is
                // not measured again.
                Toast.makeText(mContext, "清理完成", Toast.LENGTH_SHORT).show();
                String cacheData = "";
                cacheText.setText(cacheData);

                if(MProgressDialog.isShowing()) {
                    MProgressDialog.dismissProgress();
                }

            }catch (Exception ex) {
                Log.d(TAG, "clearCacheTask onPostExecute end ex:" + ex);
            }
        }
    }

    /**
     * 计算指定文件夹(含其中所有文件)的大小
     *
     * @param file
     *
     */
    public static long getFolderSize(File file){
        Logger.d(TAG, "file=" + file);
        // Recurses into subfolders and adds each file's length. A null file or a listing failure
        // throws inside the try, is logged, and returns what was summed so far, which is 0 for
        // null.
        long size = 0;
        try {
            // For a plain file listFiles returns null, so only its own length is counted.
            File[] fileList = file.listFiles();
            Logger.d(TAG, "filelist=" + fileList);
            if(fileList != null && fileList.length != 0) {
                for (File f : fileList) {
                    if (f.isDirectory()) {
                        size = size + getFolderSize(f);
                    } else {
                        size = size + f.length();
                    }
                }
            }
            // count the current folder
            size += file.length();

        }catch (Exception e) {
            Logger.e("cleanActivity", "[getFolderSize]ex="+e.getMessage());
            e.printStackTrace();
        }
        return size;
    }

    /**
     * 格式化的大小的单位
     *
     * @param size 所占的容量
     */
    public static String getFormatSize(double size) {
        // Divides by 1024 per step and stops at the first unit where the value is at least 1,
        // printing two decimals. Below 1024 the raw double prints, so 500 gives 500.0B, while 1536
        // gives 1.50KB and 3145728 gives 3.00MB. String.format uses the default locale, so the
        // decimal separator can differ by device.
        double kiloByte = size / 1024;
        if (kiloByte < 1) {
            return size + "B";
        }
        double megaByte = kiloByte / 1024;
        if (megaByte < 1) {
            return String.format("%.2f", kiloByte) + "KB";
        }
        double gigaByte = megaByte / 1024;
        if (gigaByte < 1) {
            return String.format("%.2f", megaByte) + "MB";
        }
        return String.format("%.2f", gigaByte) + "GB";
    }

    /**
     * Filled only by CaculateCacheData. CleanTask deletes whatever paths this list holds, so that
     * method must run before the task or no folders are deleted.
     */
    ArrayList<String> cleanDirList  = new ArrayList<>();
    public String CaculateCacheData() {

        // Builds five folder paths under the public DCIM directory and sums their sizes. The list
        // is never cleared, so each call appends the same five paths again and the loop sums every
        // entry. A total of exactly 0 returns an empty string instead of 0.0B.
        File storageDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        String downloadDirPath = storageDirectory + "/Download";
        String imDirPath = storageDirectory + "/IM";
        String faceDirPath = storageDirectory + "/Camera/Face";
        String faceScanDirPath = storageDirectory + "/Camera/FaceScan";
        String taskDirPath = storageDirectory + "/Camera/Task";

        cleanDirList.add(downloadDirPath);
        cleanDirList.add(imDirPath);
        cleanDirList.add(faceDirPath);
        cleanDirList.add(faceScanDirPath);
        cleanDirList.add(taskDirPath);

        Logger.d(TAG,"cleanDirList="+cleanDirList+"SIZE="+cleanDirList.size());
        long cacheSize = 0;
        for(int i = 0; i < cleanDirList.size(); i++) {
            cacheSize += getFolderSize(new File(cleanDirList.get(i)));
        }

        String cacheStr = "";
        if(cacheSize != 0) {
            cacheStr = getFormatSize(cacheSize);
        }

        return cacheStr;
    }


    /**
     * All work happens in doInBackground: it calls CommonUtils.setUSBDevicePlug with false, calls
     * removeAllData for nine ObjectBox entity types, then deletes each folder in cleanDirList.
     */
    public class CleanTask extends AsyncTask<String, Void, String>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... url) {

            CommonUtils.setUSBDevicePlug(mContext, false);

            ObjectBoxManager.getInstance().removeAllData(CarBlackEntity.class);
            ObjectBoxManager.getInstance().removeAllData(CarCompareEntity.class);
            ObjectBoxManager.getInstance().removeAllData(CarScanEntity.class);
            ObjectBoxManager.getInstance().removeAllData(FaceScanEntity.class);
            ObjectBoxManager.getInstance().removeAllData(FaceBlackEntity.class);
            ObjectBoxManager.getInstance().removeAllData(FaceCompareEntity.class);
            ObjectBoxManager.getInstance().removeAllData(FileOpEntity.class);
            ObjectBoxManager.getInstance().removeAllData(MessageEntity.class);
            ObjectBoxManager.getInstance().removeAllData(PatrolPunchEntity.class);

            for(int i = 0; i < cleanDirList.size(); i++) {
                FileUtils.delete(new File(cleanDirList.get(i)));
            }


            // The returned string is ignored by onPostExecute.
            return "result";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // This task shows no dialog of its own; it closes one left open elsewhere, if any.
            if(MProgressDialog.isShowing()){
                MProgressDialog.dismissProgress();
            }
        }
    }

    public void displayAboutActivity() {
        Intent intentAboutApp = new Intent(mContext, AboutAppActivity.class);
        startActivity(intentAboutApp);
    }

    /**
     * Reads the name and user id from SPUtils on each call, so calling it again after a login
     * change refreshes the labels. It needs the views from onCreateView and fails on null views if
     * called before.
     */
    public void refreshAccounts() {
        displayName.setText(SPUtils.getUserName(mContext));
        address.setText(SPUtils.getUserId(mContext));

        statuStext.setText(Utils.hasCommonLogin(mContext) ? mContext.getString(R.string.status_connected)
                : mContext.getString(R.string.status_not_connected));
    }

    public void setNewVersion(String serverVer) {
        Logger.i(TAG, "setNewVersion");
    }

   
}
