package com.bradalor.hailianphone.net;
import android.util.Log;
import com.bradalor.hailianphone.patrol.RequestGetPatrolTaskResult;
import com.bradalor.hailianphone.patrol.RequestJobDetailResult;
import com.bradalor.hailianphone.patrol.RequestNfcInfoResult;
import com.bradalor.hailianphone.patrol.RequestOneRecordResult;
import com.bradalor.hailianphone.patrol.RequestOneRuleResult;
import com.bradalor.hailianphone.patrol.RequestPatchRuleResult;
import com.bradalor.hailianphone.patrol.RequestPatrolRecordResult;
import com.bradalor.hailianphone.patrol.RequestPatrolRuleResult;
import com.bradalor.hailianphone.upload.RequestFileListResult;

import hiretrofit2.Call;
import hiretrofit2.Callback;
import hiretrofit2.Retrofit;
import hiretrofit2.http.Body;
import hiretrofit2.http.FieldMap;
import hiretrofit2.http.FormUrlEncoded;
import hiretrofit2.http.GET;
import hiretrofit2.http.Multipart;
import hiretrofit2.http.POST;
import hiretrofit2.http.PartMap;
import hiretrofit2.http.QueryMap;
import hisense.phone.net.ReqCallBack;
import hisense.phone.net.RequestResult;
import java.util.Map;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Declares one private Retrofit interface per server endpoint. The public methods build a service
 * from a Retrofit instance, enqueue the call, and hand the outcome to a ReqCallBack: success for
 * any HTTP response, failure with readable text.
 */
public class NetManager {
    private static Retrofit retrofit;

    private interface IColorSave {
        /**
         * A POST whose params travel in the query string; no request body is sent.
         */
        @POST("/status/leader/colorSave")
        Call<RequestResult> colorSave(@QueryMap Map<String, String> params);
    }

    /**
     * Reads the static retrofit field instead of taking one as a parameter. That field must be set
     * before this is called, or create() throws a NullPointerException.
     */
    public void colorSave(Map<String, String> params, final ReqCallBack<RequestResult> reqCallBack) {
        // A new service proxy is built on every call. enqueue() runs the request asynchronously,
        // so the result reaches reqCallBack only after this method has returned.
        IColorSave service = retrofit.create(IColorSave.class);
        Call<RequestResult> call = service.colorSave(params);
        call.enqueue(new Callback<RequestResult>() {
            @Override
            public void onResponse(Call<RequestResult> call, hiretrofit2.Response<RequestResult> response) {
                // Any HTTP response lands here, error statuses included. The callback gets the raw
                // response and has to check the status and body itself.
                reqCallBack.onReqSuccess(response);
            }

            @Override
            public void onFailure(Call<RequestResult> call, Throwable t) {
                // Only a wrapped cause is classified here. Its toString() is matched by substring
                // in the order below, and the first match wins. Matching is case-sensitive, so
                // "connection abort" matches only lowercase text, while the other patterns need
                // their exact capitalization.
                if (t.getCause() != null) {
                    // Logs the cause and the encoded path only, not the query string, so parameter
                    // values do not reach this log line.
                    Log.i("appdemo", "http mistake :" + t.getCause() + " encodedPath:" + call.request().url().encodedPath());
                    if (t.getCause().toString().contains("Connection refused")) {
                        reqCallBack.onReqFailed(" 原因:请检查填写的服务器地址及网络" + "\n位置:" + call.request().url().encodedPath());
                    } else if (t.getCause().toString().contains("Connection reset")) {
                        reqCallBack.onReqFailed(" 原因:连接重置请稍后再试" + "\n位置:" + call.request().url().encodedPath());
                    } else if (t.getCause().toString().contains("Connection timed out")) {
                        reqCallBack.onReqFailed(" 原因:连接服务器超时本地网络或者服务器网络不稳定" + "\n位置:" + call.request().url().encodedPath());
                    } else if (t.getCause().toString().contains("connection abort")) {
                        reqCallBack.onReqFailed(" 原因:网络不稳请稍后再试" + "\n位置:" + call.request().url().encodedPath());
                    } else if (t.getCause().toString().contains("Network is unreachable")) {
                        reqCallBack.onReqFailed(" 原因:没有检测到网络" + "\n位置:" + call.request().url().encodedPath());
                    } else {
                        // Causes that match no known pattern are reported with their own text,
                        // followed by the request path.
                        reqCallBack.onReqFailed(" 原因:" + t.getCause() + "位置:" + call.request().url().encodedPath());
                    }
                } else {
                    // Without a cause the whole URL is reported, query string included, so every
                    // value passed in params ends up in the callback text. The classified branches
                    // above report only the encoded path.
                    reqCallBack.onReqFailed("错误地址:" + call.request().url() + " 原因:" + t.getMessage());
                }
            }
        });
    }

    private interface IReportStatus {
        @POST("/status/leader/report")
        Call<RequestResult> reportStatus(@QueryMap Map<String, String> params);
    }

    private interface IGetUserOnLine {
        @GET("/user/leader/checkOnline")
        Call<ResultOnline> getUserOnLine(@QueryMap Map<String, String> params);
    }

    private interface IGetSubordinateList {
        @GET("/video/app/findUserList")
        Call<RequestSubordinateListResult> getSubordinateList(@QueryMap Map<String, String> params);
    }

    private interface IhistoryTraceQuery {
        @POST("/loc/leader/getLocInfoByTime")
        Call<RequestHistoryTraceResult> historyTraceQurey(@QueryMap Map<String, String> params);
    }

    private interface IGetFenceWarnList {
        @GET("/fence/leader/recordList")
        Call<RequestFenceWarnListResult> getFenceList(@QueryMap Map<String, String> params);
    }

    private interface IGetFenceList {
        @GET("/fence/leader/list")
        Call<RequestFenceListResult> getFenceList(@QueryMap Map<String, String> params);
    }

    private interface IGetMemberFileList {
        @GET("/video/app/getevirecord")
        Call<RequestFileListResult> getMemberFileList(@QueryMap Map<String, String> params);
    }

    private interface IGetPatrolRecordDetail {
        @GET("/patrol/app/getPatrolDetail")
        Call<RequestOneRecordResult> getPatrolRecordDetail(@QueryMap Map<String, String> params);
    }

    private interface IFindPatrolRecordList {
        @GET("/patrol/app/findPatrolRecordList")
        Call<RequestPatrolRecordResult> findPatrolRecordList(@QueryMap Map<String, String> params);
    }

    /**
     * Uses the same recordJob path as IRecordJob, but sends params as a form body in a POST, where
     * IRecordJob sends them as a GET query.
     */
    private interface IPostPatrolReport {
        /**
         * Without a leading slash, this path is resolved against the base URL's own path. The
         * slash-prefixed paths elsewhere start again at the host root instead. The two forms reach
         * the same place only when the base URL has no path beyond the host.
         */
        @POST("patrol/app/recordJob")
        @FormUrlEncoded
        Call<RequestResult> postPatrolReport(@FieldMap Map<String, String> params);
    }

    private interface IGetPatrolTask {
        /**
         * Same path as IFindPatrolRuleList, but as a form-encoded POST rather than a GET with a
         * query string. It is also relative, so it resolves against the base URL's path.
         */
        @POST("patrol/app/findPatrolRuleList")
        @FormUrlEncoded
        Call<RequestGetPatrolTaskResult> getPatrolTask(@FieldMap Map<String, String> params);
    }

    private interface ISaveHomeMenus {
        /**
         * params go into the query string, while route is sent unchanged as the body, with
         * whatever media type it carries.
         */
        @POST("/home/app/menuSave")
        Call<RequestResult> saveHomeMenus(@QueryMap Map<String, String> params, @Body RequestBody route);
    }

    private interface IGetHomeMenus {
        @GET("/home/app/menus")
        Call<RequestHomeMenusResult> getHomeMenus(@QueryMap Map<String, String> params);
    }

    private interface IDeleteCompletedPlan {
        @POST("/rail/app/deleteCompletedPlan")
        Call<RequestObjResult> deleteCompletedPlan(@QueryMap Map<String, String> params);
    }

    private interface ISaveLockLog {
        @POST("/rail/app/saveLockLog")
        Call<RequestObjResult> saveLockLog(@QueryMap Map<String, String> params);
    }

    private interface ISaveGateRecord {
        @POST("/rail/app/saveGateRecord")
        Call<RequestObjResult> saveGateRecord(@QueryMap Map<String, String> params);
    }

    private interface IGetRailWorkData {
        @POST("/rail/app/getRailWorkData")
        Call<RequestBluTaskRequest> getRailWorkData(@QueryMap Map<String, String> params);
    }

    private interface IGateLineList {
        @POST("/rail/app/gateLineList")
        Call<RequestLineResult> gateLineList(@QueryMap Map<String, String> params);
    }

    private interface IAddGateRecord {
        @POST("/rail/app/addGateRecord")
        Call<ResultBean> addGateRecord(@QueryMap Map<String, String> params);
    }

    private interface IAddWorkGate {
        @POST("/rail/app/addWorkGate")
        Call<ResultBean> addWorkGate(@QueryMap Map<String, String> params);
    }

    private interface IQueryFileDirs {
        /**
         * Each map entry becomes one multipart part named by its key. An empty map gives a
         * multipart request with no parts.
         */
        @Multipart
        @POST("/upload/app/fileDirs")
        Call<ResultBean> queryFileDirs(@PartMap Map<String, RequestBody> params);
    }

    private interface Istatistic {
        @GET("/msg/leader/statistic")
        Call<RequestStatisticResult> getStatistic(@QueryMap Map<String, String> params);
    }

    private interface IGetThirdLatest {
        @GET("/update/leader/getThirdLatest")
        Call<RequestApkListResult> getThirdLatest(@QueryMap Map<String, String> params);
    }

    private interface IRecordOptLog {
        @GET("/user/leader/recordOptLog")
        Call<RequestResult> recordOptLog(@QueryMap Map<String, String> params);
    }

    private interface IDispachTask {
        @POST("/msg/app/dispachTask")
        Call<ResultBean> dispachTask(@QueryMap Map<String, String> params);
    }

    private interface IProcessTask {
        /**
         * Relative path, resolved against the base URL's path like recordJob above. The sibling
         * task endpoints use absolute paths.
         */
        @POST("msg/app/processTask")
        Call<ResultBean> processTask(@QueryMap Map<String, String> params);
    }

    private interface IGetTaskDetail {
        @POST("/msg/app/getTaskDetail")
        Call<RequestTaskDetailResult> getTaskDetail(@QueryMap Map<String, String> params);
    }

    private interface IGetTaskTypeList {
        @POST("/msg/app/getTaskTypeList")
        Call<RequestTaskTypeList> getTaskTypeList(@QueryMap Map<String, String> params);
    }

    private interface ISendTask {
        /**
         * Relative path, resolved against the base URL's path rather than the host root.
         */
        @POST("msg/app/sendTask")
        Call<ResultBean> sendTask(@QueryMap Map<String, String> params);
    }

    private interface IRecordJobBatch {
        @GET("/patrol/app/recordJobBatch")
        Call<RequestPatchRuleResult> recordJobBatch(@QueryMap Map<String, String> params);
    }

    private interface IGetRuleDetail {
        @GET("/patrol/app/getRuleDetail")
        Call<RequestOneRuleResult> getRuleDetail(@QueryMap Map<String, String> params);
    }

    private interface IGetJobDetail {
        @GET("/patrol/app/getJobDetail")
        Call<RequestJobDetailResult> getJobDetail(@QueryMap Map<String, String> params);
    }

    private interface IFindPatrolRuleList {
        @GET("/patrol/app/findPatrolRuleList")
        Call<RequestPatrolRuleResult> findPatrolRuleList(@QueryMap Map<String, String> params);
    }

    private interface IGetNfcInfo {
        @GET("/patrol/app/getNfcInfo")
        Call<RequestNfcInfoResult> getNfcInfo(@QueryMap Map<String, String> params);
    }

    private interface IRecordJob {
        @GET("/patrol/app/recordJob")
        Call<RequestResult> recordJob(@QueryMap Map<String, String> params);
    }

    private interface IGetSceneList {
        @GET("/common/leader/getSceneList")
        Call<RequestReocrdSceneResult> getSceneList(@QueryMap Map<String, String> params);
    }

    private interface IGetExpAlarmDetail {
        @GET("/attend/leader/getExpAlarmDetail")
        Call<RequestDeviceAlarmDetailRecordsResult> getExpAlarmDetail(@QueryMap Map<String, String> params);
    }

    private interface IGetExpAlarmRecords {
        @GET("/attend/leader/getExpAlarmRecords")
        Call<RequestDeviceAlarmRecordsResult> getExpAlarmRecords(@QueryMap Map<String, String> params);
    }

    private interface IGetPttGroupListByUserNum {
        /**
         * Relative path, resolved against the base URL's path rather than the host root.
         */
        @GET("ptt/app/getPttGroupListByUserNum")
        Call<RequestPttGroupListByUserNum> getPttGroupListByUserNum(@QueryMap Map<String, String> params);
    }

    private interface IGetAllDevices {
        @GET("/user/leader/getAllDevices")
        Call<RequestGetAllDevicesResult> getAllDevices(@QueryMap Map<String, String> params);
    }

    private interface IAddFaceBlack {
        /**
         * Query params stay in the URL, and each entry of files becomes a separate part named by
         * its key. The image and vehicle endpoints below follow the same layout.
         */
        @Multipart
        @POST("/imagelib/app/faceAdd")
        Call<RequestAddFaceResult> addFaceBlack(@QueryMap Map<String, String> params, @PartMap Map<String, RequestBody> files);
    }

    private interface IFaceDetectInfo {
        @Multipart
        @POST("/imagelib/app/faceDetectInfo")
        Call<ResultBean> faceDetectInfo(@QueryMap Map<String, String> params, @PartMap Map<String, RequestBody> files);
    }

    private interface IFaceRecogInfo {
        @Multipart
        @POST("/imagelib/app/faceRecogInfo")
        Call<ResultBean> faceRecogInfo(@QueryMap Map<String, String> params, @PartMap Map<String, RequestBody> files);
    }

    private interface IVehicleDetectInfo {
        @Multipart
        @POST("/imagelib/app/vehicleDetectInfo")
        Call<ResultBean> vehicleDetectInfo(@QueryMap Map<String, String> params, @PartMap Map<String, RequestBody> files);
    }

    private interface IVehicleRecogInfo {
        @Multipart
        @POST("/imagelib/app/vehicleRecogInfo")
        Call<ResultBean> vehicleRecogInfo(@QueryMap Map<String, String> params, @PartMap Map<String, RequestBody> files);
    }

    private interface IFindVehicleByCondition {
        @GET("/imagelib/app/findVehicleByCondition")
        Call<RequestFindCarResult> findVehicleByCondition(@QueryMap Map<String, String> params);
    }

    private interface IFindFacebyCondition {
        @POST("/imagelib/app/findFaceByCondition")
        Call<RequestFindFaceResult> findFacebyCondition(@QueryMap Map<String, String> params);
    }

    private interface IStayAlarm {
        @GET("/attend/leader/stayAlarm")
        Call<RequestResult> stayAlarm(@QueryMap Map<String, String> params);
    }

    private interface IReportRecord {
        @GET("/attend/leader/reportRecord")
        Call<RequestResult> reportRecord(@QueryMap Map<String, String> params);
    }

    private interface IGetAppSettings {
        @GET("/user/leader/getAppSettings")
        Call<RequestAppSettingResult> getAppSettings(@QueryMap Map<String, String> params);
    }

    private interface ISOSRecord {
        @GET("/sos/app/SOSRecord")
        Call<RequestSOSRecordResult> getSOSRecord(@QueryMap Map<String, String> params);
    }

    private interface IGetWifiSetting {
        @GET("/wifi/app/getWifiSetting")
        Call<RequestWifiSettingResult> getWifiSetting(@QueryMap Map<String, String> params);
    }

    private interface IUpLoadSnapShotFile {
        @Multipart
        @POST("/upload/app/snapshotUpload")
        Call<RequestResult> upLoadSnapShotFiledFile(@QueryMap Map<String, String> params, @PartMap Map<String, RequestBody> map);
    }

    private interface IUpLoadFile {
        @Multipart
        @POST("/user/leader/getUserListRange")
        Call<RequestResult> uploadFile(@QueryMap Map<String, String> params, @PartMap Map<String, RequestBody> map);
    }

    private interface IGetAllUserOnline {
        @POST("/user/leader/getAllUserOnline")
        @FormUrlEncoded
        Call<RequestFsUsersResult> getAllUserOnline(@FieldMap Map<String, String> params);
    }

    private interface IgetCameraByCompanyList {
        @GET("/user/app/getCameraByCompany")
        Call<RequestCameraByCompanyResult> getCameraByCompanyList(@QueryMap Map<String, String> params);
    }

    private interface IGetOnLineUser {
        @GET("/user/app/getOnLineUser")
        Call<RequestOnlineUsersResult> getOnLineUserList(@QueryMap Map<String, String> params);
    }

    private interface IGetAllUserList {
        @GET("/user/leader/getAllUserList")
        Call<RequestFsUsersResult> getAllUserList(@QueryMap Map<String, String> params);
    }

    private interface IGetUserListRange {
        @GET("/user/leader/getUserListRange")
        Call<RequestMapUsersResult> getUserListRange(@QueryMap Map<String, String> params);
    }

    private interface IConfirmMessage {
        @GET("/msg/leader/confirmMessage")
        Call<RequestResult> confirmMessage(@QueryMap Map<String, String> params);
    }

    private interface IGetUserCntSummary {
        @GET("/user/leader/getUserCntSummary")
        Call<RequestCntSummaryResult> getUserCntSummary(@QueryMap Map<String, String> params);
    }

    private interface ISearchUsers {
        @POST("/user/leader/searchUsers")
        @FormUrlEncoded
        Call<RequestSearchUsersResult> searchUsers(@FieldMap Map<String, String> params);
    }

    private interface IRefreshAllUsers {
        /**
         * Same path as IGetAllUsers, but as a form-encoded POST with the params in the body
         * instead of the URL.
         */
        @POST("/user/leader/getAllUsers")
        @FormUrlEncoded
        Call<RequestGetAllUsersResult> refreshAllUsers(@FieldMap Map<String, String> params);
    }

    private interface IGetMessDetail {
        @GET("/msg/leader/getDetail")
        Call<RequestMessDetailResult> getMessDetail(@QueryMap Map<String, String> params);
    }

    private interface IDeleteCallCollect {
        @GET("/user/app/deleteCallCollect")
        Call<RequestDeleteCallCollect> deleteCallCollect(@QueryMap Map<String, String> params);
    }

    private interface IGetUserCallCollectList {
        @GET("/user/app/getUserCallCollectList")
        Call<RequestGetUserCallCollectList> getUserCallCollectList(@QueryMap Map<String, String> params);
    }

    private interface IAddCallCollect {
        @GET("/user/app/addCallCollect")
        Call<RequestAddCallCollectResult> addCallCollect(@QueryMap Map<String, String> params);
    }

    private interface IGetAllUsers {
        @GET("/user/leader/getAllUsers")
        Call<RequestGetAllUsersResult> getAllUsers(@QueryMap Map<String, String> params);
    }

    private interface IGetUserView {
        @GET("/user/leader/getUserView")
        Call<RequestGetUserViewResult> getUserView(@QueryMap Map<String, String> params);
    }

    private interface ILogout {
        @POST("/user/leader/logout")
        @FormUrlEncoded
        Call<RequestResult> logout(@FieldMap Map<String, String> params);
    }

    private interface ILogin {
        /**
         * Login fields are sent form-encoded in the request body, not in the query string, so they
         * stay out of the URL.
         */
        @POST("/user/leader/login")
        @FormUrlEncoded
        Call<RequestLoginResult> login(@FieldMap Map<String, String> params);
    }

    /**
     * Static helper that uses the Retrofit instance the caller passes in, unlike colorSave.
     * Failures are reported as the raw cause text, or as "error:" plus the message, with no URL or
     * path and no friendly wording.
     */
    public static void createOrUpdateMonitor(Retrofit retrofit, Map<String, String> memberMap, final ReqCallBack<ResultBean> reqCallBack) {
        ICreateOrUpdateMonitor service = retrofit.create(ICreateOrUpdateMonitor.class);
        Call<ResultBean> call = service.createOrUpdateMonitor(memberMap);
        call.enqueue(new Callback<ResultBean>() {
            @Override
            public void onResponse(Call<ResultBean> call, hiretrofit2.Response<ResultBean> response) {
                reqCallBack.onReqSuccess(response);
            }

            @Override
            public void onFailure(Call<ResultBean> call, Throwable t) {
                if (t.getCause() != null) {
                    reqCallBack.onReqFailed(t.getCause().toString());
                } else {
                    reqCallBack.onReqFailed("error:" + t.getMessage());
                }
            }
        });
    }

    /**
     * Same shape as createOrUpdateMonitor. Any HTTP response goes to onReqSuccess unchecked, and
     * only transport-level failures reach onReqFailed.
     */
    public static void createOrUpdateDefGroup(Retrofit retrofit, Map<String, String> memberMap, final ReqCallBack<ResultBean> reqCallBack) {
        ICreateOrUpdateDefGroup service = retrofit.create(ICreateOrUpdateDefGroup.class);
        Call<ResultBean> call = service.createOrUpdateDefGroup(memberMap);
        call.enqueue(new Callback<ResultBean>() {
            @Override
            public void onResponse(Call<ResultBean> call, hiretrofit2.Response<ResultBean> response) {
                reqCallBack.onReqSuccess(response);
            }

            @Override
            public void onFailure(Call<ResultBean> call, Throwable t) {
                if (t.getCause() != null) {
                    reqCallBack.onReqFailed(t.getCause().toString());
                } else {
                    reqCallBack.onReqFailed("error:" + t.getMessage());
                }
            }
        });
    }

    private interface ICreateOrUpdateMonitor {
        /**
         * Relative path under the base URL. The request is a GET, so the flag values are carried
         * in the query string.
         */
        @GET("ptt/app/updateMonitorFlag")
        Call<ResultBean> createOrUpdateMonitor(@QueryMap Map<String, String> params);
    }

    private interface ICreateOrUpdateDefGroup {
        /**
         * Relative path under the base URL. The group settings are sent as GET query parameters.
         */
        @GET("ptt/app/createOrUpdateDefGroup")
        Call<ResultBean> createOrUpdateDefGroup(@QueryMap Map<String, String> params);
    }
}
