/*
 * Helpers that prepare car blacklist records and run a registration step on an AsyncTask, which
 * reports back through OnAsyncTaskListener. getBlackFeatures reads every CarBlackEntity from the
 * ObjectBox store. startCarFeatureTask starts a CarFileTask, whose background step produces a
 * string result. On the main thread, onPostExecute turns a non-null result into onSuccess, with a
 * fresh read of all blacklist entities, and a null result into onFailed.
 */
package com.bradalor.hailianphone.face;

import android.content.Context;
import android.os.AsyncTask;

import com.bradalor.hailianphone.objectbox.CarBlackEntity;
import com.bradalor.hailianphone.objectbox.ObjectBoxManager;
import com.bradalor.hailianphone.util.Logger;

import java.util.List;

public class CarUtils {

    public static final String TAG ="CarUtils";
    /**
     * 准备黑名单注册数据
     */
    public static List<CarBlackEntity> getBlackFeatures(List<CarBlackEntity> rourceLists) {
        return ObjectBoxManager.getInstance().getAllData(CarBlackEntity.class);
    }

    /**
     * 执行注册任务
     */
    public static void startCarFeatureTask(Context context, List<CarBlackEntity>blackEntityList,OnAsyncTaskListener asyncTaskListener) {
        // A new task is built on every call, because an AsyncTask instance can be executed only
        // once.
        new CarFileTask(context, blackEntityList, asyncTaskListener).execute();
    }

    private static class CarFileTask extends AsyncTask<String, Void, String> {

        private Context context;
        private String path;
        private List<CarBlackEntity> blackEntityList;
        private OnAsyncTaskListener asyncTaskListener;

        public CarFileTask(Context context, List<CarBlackEntity> blackEntityList, OnAsyncTaskListener asyncTaskListener) {
            super();
            this.context = context;
            this.blackEntityList = blackEntityList;
            this.asyncTaskListener = asyncTaskListener;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            Logger.i(TAG, "FaceBackListActivity [FaceFilelTask] doInBackground +++ ");
            String result = null;
            if (blackEntityList == null || blackEntityList.size() <= 0) {
                Logger.i(TAG, "FaceBackListActivity [FaceFilelTask] blackEntityList ==null ");
            }
            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (asyncTaskListener != null) {
                if (s != null) {
                    // The entities passed to onSuccess are re-read from the store rather than
                    // taken from blackEntityList.
                    asyncTaskListener.onSuccess(ObjectBoxManager.getInstance().getAllData(CarBlackEntity.class), s);
                } else {
                    asyncTaskListener.onFailed("Failed");
                }

            } else {
                Logger.i(TAG, "FaceBackListActivity [FaceFilelTask] doInBackground asyncTaskListener is null");
            }
        }
    }
}
