/*
 * Clears the app's local data on a button tap. onCreate records five folders under the public DCIM
 * directory. The clean button shows a progress dialog and starts CleanTask. In the background,
 * CleanTask calls setUSBDevicePlug with false, calls removeAllData for nine ObjectBox entity
 * classes, clears Glide's disk cache and passes each recorded folder to FileUtils.delete. It then
 * dismisses the dialog on the UI thread. onDestroy also dismisses the dialog in case the activity
 * goes away while it is still shown.
 */
package com.bradalor.hailianphone.business.setting;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bradalor.hailianphone.R;
import com.bradalor.hailianphone.cache.ContextUtil;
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
import com.bradalor.hailianphone.util.FileUtils;
import com.bradalor.hailianphone.util.StatusBarUtils;
import com.bradalor.hailianphone.util.Utils;
import com.maning.mndialoglibrary.MProgressDialog;
import com.serenegiant.utils.CommonUtils;

import java.io.File;
import java.util.ArrayList;

public class CleanActivity extends Activity {
    private Context mCtx;
    /**
     * Holds the absolute folder paths that CleanTask deletes. The list is filled once in onCreate,
     * which always finishes before the clean button can be tapped.
     */
    ArrayList<String> cleanDirList = new ArrayList();

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCtx = this;
        Utils.setRequestedOrientation(this);
        setContentView(R.layout.activity_cheancache_app);
        StatusBarUtils.setWindowStatusBarColor(CleanActivity.this, R.color.actionbar_background_color);
        initView();

        //参与清理目录
        File rootDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        // Concatenating the File uses its path string, so each entry is the DCIM path followed by
        // the subfolder, for example DCIM/Camera/FaceScan.
        String downloadDirPath = rootDir + "/Download";
        String imDirPath = rootDir + "/IM";
        String faceDirPath = rootDir + "/Camera/Face";
        String faceScanDirPath = rootDir + "/Camera/FaceScan";
        String taskDirPath = rootDir + "/Camera/Task";

        cleanDirList.add(downloadDirPath);
        cleanDirList.add(imDirPath);
        cleanDirList.add(faceDirPath);
        cleanDirList.add(faceScanDirPath);
        cleanDirList.add(taskDirPath);


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Dismisses only while the dialog is up, since CleanTask may already have closed it.
        if (MProgressDialog.isShowing()) {
            MProgressDialog.dismissProgress();
        }
    }

    private void initView() {
        ImageView menuIv = (ImageView) findViewById(R.id.back_menu);
        TextView titleTv = (TextView) findViewById(R.id.title_contact);
        menuIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        Button cheanBn = (Button) findViewById(R.id.bt_clean_cache);
        cheanBn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog stays up until CleanTask.onPostExecute or onDestroy dismisses it.
                MProgressDialog.showProgress(mCtx, "正在清理缓存");
                new CleanTask().execute();
            }
        });
    }

    /**
     * A non-static inner task, so it reads mCtx and cleanDirList from the enclosing activity and
     * keeps that activity reachable while it runs.
     */
    public class CleanTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Runs on a worker thread, which Glide's clearDiskCache requires. The params are unused,
         * and onPostExecute ignores the returned string.
         */
        @Override
        protected String doInBackground(String... params) {

            // 1. stop usb
            CommonUtils.setUSBDevicePlug(mCtx, false);

            // 2. clean data(all table)
            ObjectBoxManager.getInstance().removeAllData(CarBlackEntity.class);
            // The same call repeats for each remaining entity class, nine classes in all.
            ObjectBoxManager.getInstance().removeAllData(CarCompareEntity.class);
            ObjectBoxManager.getInstance().removeAllData(CarScanEntity.class);
            ObjectBoxManager.getInstance().removeAllData(FaceScanEntity.class);
            ObjectBoxManager.getInstance().removeAllData(FaceBlackEntity.class);
            ObjectBoxManager.getInstance().removeAllData(FaceCompareEntity.class);
            ObjectBoxManager.getInstance().removeAllData(FileOpEntity.class);
            ObjectBoxManager.getInstance().removeAllData(MessageEntity.class);
            ObjectBoxManager.getInstance().removeAllData(PatrolPunchEntity.class);

            // 3. clean cache
            Glide.get(ContextUtil.get()).clearDiskCache();

            // Runs after the database calls and the Glide cache clear. It deletes the five folders
            // in the order onCreate added them.
            for (int j = 0; j < cleanDirList.size(); j++){
                FileUtils.delete(new File(cleanDirList.get(j)));
            }// 清空image和接收文件

            return "result";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // Closing the dialog is the only sign of completion the user gets; no result or error
            // is shown.
            if (MProgressDialog.isShowing()) {
                MProgressDialog.dismissProgress();
            }
        }
    }
}
