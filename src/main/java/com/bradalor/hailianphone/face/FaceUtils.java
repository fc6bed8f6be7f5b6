/*
 * Downloads the face and vehicle lists for the logged-in user and replaces the locally stored
 * copies with them. Each public method builds the same request from values in SPUtils and, on a
 * usable reply, hands the rows to a private AsyncTask. That task maps each row to an ObjectBox
 * entity off the main thread, empties that entity's box, stores the new rows, and reports back
 * through OnAsyncTaskListener in onPostExecute. Every other outcome ends in onFailed("Failed"),
 * often after a toast.
 */
package com.bradalor.hailianphone.face;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.bradalor.hailianphone.net.CarBean;
import com.bradalor.hailianphone.net.FaceBean;
import com.bradalor.hailianphone.net.NetManager;
import com.bradalor.hailianphone.net.RequestFindCarResult;
import com.bradalor.hailianphone.net.RequestFindFaceResult;
import com.bradalor.hailianphone.objectbox.CarBlackEntity;
import com.bradalor.hailianphone.objectbox.FaceBlackEntity;
import com.bradalor.hailianphone.objectbox.ObjectBoxManager;
import com.bradalor.hailianphone.util.Logger;
import com.bradalor.hailianphone.util.SPUtils;

import hiretrofit2.Response;

import hisense.phone.net.ReqCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FaceUtils {
    private static final String TAG = "FaceUtils";

    /**
     * Fetches the face list and, on a usable reply, starts a FaceFilelTask. The listener may be
     * null: the store is still rewritten on success, and failures then only show toasts.
     */
    public static void findFacebyCondition(final Context context , final OnAsyncTaskListener asyncTaskListener){
        Map<String, String> params = new HashMap<>();
        // token, groupId and userId are read from SPUtils on every call, so a change of login is
        // used on the next sync; groupId is filled from the company id.
        params.put("token", SPUtils.getToken(context));
        params.put("groupId", SPUtils.getCompanyId(context));
        params.put("userId", SPUtils.getUserId(context));
        // A single request with start 0 and length 1000 is sent; no further request is made for
        // rows past that range.
        params.put("start", "0");
        params.put("length", "1000");
        NetManager.getInstance(context).findFacebyCondition(params, new ReqCallBack<RequestFindFaceResult>() {
            @Override
            public void onReqSuccess(Response<RequestFindFaceResult> result) {
                // A usable reply needs HTTP 200, a body, result code "000" and a non-empty data
                // list. Each failed check below calls onFailed once; the branches differ only in
                // whether a toast is shown.
                if (result.code() == 200 && result.body() != null) {
                    if ("000".equals(result.body().getResult())) {
                        if(result.body().getObj() != null && result.body().getObj().getData() != null){
                            ArrayList<FaceBean.FaceDetailBean> faceList = result.body().getObj().getData();
                            if(faceList !=null && faceList.size() >0){
                                // The database writes happen in the task's doInBackground, not in
                                // this network callback.
                                new FaceFilelTask(context,faceList,asyncTaskListener).execute();
                            }else{
                                if(asyncTaskListener!=null){
                                    asyncTaskListener.onFailed("Failed");
                                }
                            }
                        }else if(asyncTaskListener!=null){
                            asyncTaskListener.onFailed("Failed");
                        }
                    }else{
                        if(asyncTaskListener!=null){
                            asyncTaskListener.onFailed("Failed");
                        }
                        // Shows the server's message followed by its result code in brackets, for
                        // example "msg(001)".
                        Toast.makeText(context, result.body().getMsg() + "(" + result.body().getResult() + ")", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Reached for a non-200 status or a 200 with no body, and shows the HTTP
                    // status text with its code, such as "Not Found(404)".
                    Toast.makeText(context, result.message() + "(" + result.code() + ")", Toast.LENGTH_SHORT).show();
                    if(asyncTaskListener!=null){
                        asyncTaskListener.onFailed("Failed");
                    }
                }
            }

            @Override
            public void onReqFailed(String errorMsg) {
                // A request that failed outright shows its error text as a long toast, while the
                // reply-level errors above use short toasts.
                Toast.makeText(context, errorMsg, Toast.LENGTH_LONG).show();
                if(asyncTaskListener!=null){
                    asyncTaskListener.onFailed("Failed");
                }
            }
        });
    }

    /**
     * Same request and checks as findFacebyCondition, but for the vehicle list, ending in a
     * CarFileTask.
     */
    public static void findVehicleByCondition(final Context context ,final OnAsyncTaskListener asyncTaskListener){
        Map<String, String> params = new HashMap<>();
        params.put("token", SPUtils.getToken(context));
        params.put("groupId", SPUtils.getCompanyId(context));
        params.put("userId", SPUtils.getUserId(context));
        params.put("start", "0");
        params.put("length", "1000");
        NetManager.getInstance(context).findVehicleByCondition(params, new ReqCallBack<RequestFindCarResult>() {
            @Override
            public void onReqSuccess(Response<RequestFindCarResult> result) {
                if (result.code() == 200 && result.body() != null) {
                    if ("000".equals(result.body().getResult())) {
                        if(result.body().getObj() != null && result.body().getObj().getData() != null){
                            ArrayList<CarBean.CarDetailBean> carList = result.body().getObj().getData();
                            if(carList !=null && carList.size() >0){
                                new CarFileTask(context,carList,asyncTaskListener).execute();
                            }else{
                                if(asyncTaskListener!=null){
                                    asyncTaskListener.onFailed("Failed");
                                }
                            }
                        }else if(asyncTaskListener!=null){
                            asyncTaskListener.onFailed("Failed");
                        }
                    }else{
                        if(asyncTaskListener!=null){
                            asyncTaskListener.onFailed("Failed");
                        }
                        Toast.makeText(context, result.body().getMsg() + "(" + result.body().getResult() + ")", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, result.message() + "(" + result.code() + ")", Toast.LENGTH_SHORT).show();
                    if(asyncTaskListener!=null){
                        asyncTaskListener.onFailed("Failed");
                    }
                }
            }

            @Override
            public void onReqFailed(String errorMsg) {
                Toast.makeText(context, errorMsg, Toast.LENGTH_LONG).show();
                if(asyncTaskListener!=null){
                    asyncTaskListener.onFailed("Failed");
                }
            }
        });
    }


    /**
     * Converts the downloaded face rows into FaceBlackEntity objects and replaces the stored face
     * set with them. The field blackEntityList carries the converted list from doInBackground to
     * onPostExecute, where it is given to the listener.
     */
    private static class FaceFilelTask extends AsyncTask<String, Void, String> {
        private Context context;
        private OnAsyncTaskListener asyncTaskListener;
        private ArrayList<FaceBean.FaceDetailBean> faceList;
        private List<FaceBlackEntity> blackEntityList;
        public final String TAG ="FaceFilelTask";
        public FaceFilelTask(Context context,ArrayList<FaceBean.FaceDetailBean> faceList,OnAsyncTaskListener asyncTaskListener){
            this.context = context ;
            this.asyncTaskListener= asyncTaskListener ;
            this.faceList= faceList ;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... args) {
            // Stays null unless the store was rewritten; onPostExecute treats null as failure and
            // "OK" as success.
            String resultData = null;
            Logger.i(TAG, "FaceBackListActivity [FaceFilelTask] doInBackground +++ ");

            if(faceList!=null && faceList.size() >0){
                List<FaceBlackEntity> blackLists = new ArrayList<FaceBlackEntity>();
                // Copies the image url, name, list type and its display name, id, certificate type
                // and number with its display name, and sex; the entity's feature is not set here.
                for (int i = 0;i<faceList.size();i++){
                    FaceBlackEntity blackEntity = new FaceBlackEntity();
                    blackEntity.setBlackUrl(faceList.get(i).getImgurl());
                    blackEntity.setBlackName(faceList.get(i).getName());
                    blackEntity.setBlackType(faceList.get(i).getBlacklisttype());
                    blackEntity.setFaceId(faceList.get(i).getId());

                    blackEntity.setBlackCertType(faceList.get(i).getCerttype());
                    blackEntity.setBlackCertNum(faceList.get(i).getCertnum());
                    blackEntity.setBlackSex(faceList.get(i).getSex());
                    blackEntity.setBlacklisttypename(faceList.get(i).getBlacklisttypename());
                    blackEntity.setBlackcerttypename(faceList.get(i).getCerttypename());
                    blackLists.add(blackEntity);
                }
                // Assigned only inside this branch, so with an empty input the field stays null
                // and the store check below fails.
                blackEntityList =blackLists;
                Logger.i(TAG, "FaceUtils findFacebyCondition :" + blackLists);
            }
            // The box is emptied before the insert so it ends up holding only this download, with
            // no rows left from an earlier sync. Both steps run only when the new list has
            // entries, so an empty download never clears the old data.
            if(blackEntityList!=null && blackEntityList.size() >0) {
                ObjectBoxManager.getInstance().removeAllData(FaceBlackEntity.class);
                ObjectBoxManager.getInstance().addDatas(blackEntityList,FaceBlackEntity.class);
                resultData = "OK";
            }else{
                Logger.i(TAG, "FaceBackListActivity [FaceFilelTask] blackEntityList ==null ");
            }
            return resultData;
        }
        @Override
        protected void onPostExecute(String resultData) {
            super.onPostExecute(resultData);
            // Runs on the main thread after doInBackground, so the listener callbacks and the
            // toast here may touch views.
            if(asyncTaskListener !=null){
                if(resultData != null) {
                    asyncTaskListener.onSuccess(blackEntityList,resultData);
                    // After success is reported, a short warning toast is shown if the first
                    // entity has no feature; only that first entry is checked.
                    if(blackEntityList!=null && blackEntityList.size() >0 && blackEntityList.get(0).getFeature() ==null){
                        Toast.makeText(context, "获取特征异常，重启机器后清除缓存后再次获取", Toast.LENGTH_SHORT).show();
                    }
                }else{
                    asyncTaskListener.onFailed("Failed");
                }
            }else{
                if(asyncTaskListener!=null){
                    asyncTaskListener.onFailed("Failed");
                }
                Logger.i(TAG, "FaceBackListActivity [FaceFilelTask] doInBackground asyncTaskListener is null");
            }
        }
    }

    /**
     * Vehicle counterpart of FaceFilelTask; it writes CarBlackEntity rows and uses the same
     * replace-all rule.
     */
    private static class CarFileTask extends AsyncTask<String, Void, String> {
        private Context context;
        private OnAsyncTaskListener asyncTaskListener;
        private ArrayList<CarBean.CarDetailBean> carList;
        private List<CarBlackEntity> blackEntityList;
        public CarFileTask(Context context,ArrayList<CarBean.CarDetailBean> carList,OnAsyncTaskListener asyncTaskListener){
            this.context = context ;
            this.asyncTaskListener= asyncTaskListener ;
            this.carList= carList ;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... args) {
            String resultData = null;
            Logger.i(TAG, "CarFilelTask [FaceFilelTask] doInBackground +++ ");

            if(carList!=null && carList.size() >0){
                List<CarBlackEntity> blackLists = new ArrayList<CarBlackEntity>();
                for (int i = 0;i<carList.size();i++){
                    CarBlackEntity blackEntity = new CarBlackEntity();
                    // The bean's certnum is stored as the car number and its certtype as the car
                    // colour, next to the separate vehiclecolor and vehiclebrand fields.
                    blackEntity.setCarId(carList.get(i).getId());
                    blackEntity.setBlackCarNum(carList.get(i).getCertnum());
                    blackEntity.setBlackCarColor(carList.get(i).getCerttype());
                    blackEntity.setBlackCarType(carList.get(i).getBlacklisttype());
                    blackEntity.setBlacklisttypename(carList.get(i).getBlacklisttypename());
                    blackEntity.setName(carList.get(i).getName());
                    blackEntity.setPhone(carList.get(i).getPhone());
                    blackEntity.setVehiclecolor(carList.get(i).getVehiclecolor());
                    blackEntity.setVehiclebrand(carList.get(i).getVehiclebrand());
                    blackLists.add(blackEntity);
                }
                blackEntityList =blackLists;
                Logger.i(TAG, "FaceUtils CarFilelTask :" + blackLists);
            }
            // Same replace step as for faces: CarBlackEntity is cleared and then refilled, and
            // only when converted rows exist.
            if(blackEntityList!=null && blackEntityList.size() >0) {
                ObjectBoxManager.getInstance().removeAllData(CarBlackEntity.class);
                ObjectBoxManager.getInstance().addDatas(blackEntityList,CarBlackEntity.class);
                resultData = "OK";
            }else{
                Logger.i(TAG, "CarFilelTask [CarFilelTask] blackEntityList ==null ");
            }
            return resultData;
        }
        @Override
        protected void onPostExecute(String resultData) {
            super.onPostExecute(resultData);
            if(asyncTaskListener !=null){
                if(resultData != null) {
                    // Unlike the face task, this task makes no follow-up check on the stored
                    // entities.
                    asyncTaskListener.onSuccess(blackEntityList,resultData);
                }else{
                    asyncTaskListener.onFailed("Failed");
                }
            }else{
                if(asyncTaskListener!=null){
                    asyncTaskListener.onFailed("Failed");
                }
                Logger.i(TAG, "FaceBackListActivity [FaceFilelTask] doInBackground asyncTaskListener is null");
            }
        }
    }

}
