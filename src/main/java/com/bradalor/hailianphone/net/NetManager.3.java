package com.bradalor.hailianphone.net;
import com.bradalor.hailianphone.util.Logger;

import hiretrofit2.Call;
import hiretrofit2.Callback;
import hiretrofit2.Retrofit;
import hiretrofit2.http.FieldMap;
import hiretrofit2.http.FormUrlEncoded;
import hiretrofit2.http.GET;
import hiretrofit2.http.POST;
import hiretrofit2.http.QueryMap;
import hisense.phone.net.ReqCallBack;
import hisense.phone.net.RequestResult;
import java.util.Map;

/**
 * Wraps each endpoint in an asynchronous request that reports to a ReqCallBack. Any HTTP reply
 * goes to onReqSuccess as the raw response. Transport failures go to onReqFailed as a readable
 * message that ends with the request path.
 */
public class NetManager {
    private static final String TAG = NetManager.class.getSimpleName();
    /**
     * Shared by every request method below. It must be non-null before the first request, since
     * each method calls create on it directly.
     */
    private static Retrofit retrofit = null;
    private interface IGetOnLineUser {
        //获取在线用户列表
        @GET("/user/app/getOnLineUser")
        Call<RequestOnlineUsersResult> getOnLineUserList(@QueryMap Map<String, String> options);
    }

    /**
     * 获取全部用户列表
     */
    private interface IGetAllUserList {
        /**
         * The leading slash resolves against the host root of the base URL, so any path segment in
         * the base URL is dropped. QueryMap sends the options as URL query parameters, and
         * Retrofit rejects null keys or values in that map.
         */
        @GET("/user/leader/getAllUserList")
        Call<RequestFsUsersResult> getAllUserList(@QueryMap Map<String, String> options);
    }

    /**
     * 获取范围内的用户列表
     */
    private interface IGetUserListRange {
        @GET("/user/leader/getUserListRange")
        Call<RequestMapUsersResult> getUserListRange(@QueryMap Map<String, String> options);
    }

    /**
     * 确认消息
     */
    private interface IConfirmMessage {
        @GET("/msg/leader/confirmMessage")
        Call<RequestResult> confirmMessage(@QueryMap Map<String, String> options);
    }

    /**
     * 获取用户数量统计
     */
    private interface IGetUserCntSummary {
        @GET("/user/leader/getUserCntSummary")
        Call<RequestCntSummaryResult> getUserCntSummary(@QueryMap Map<String, String> options);
    }

    /**
     * 搜索用户
     */
    private interface ISearchUsers {
        @FormUrlEncoded
        @POST("/user/leader/searchUsers")
        Call<RequestSearchUsersResult> searchUsers(@FieldMap Map<String, String> options);
    }

    /**
     * 搜索用户
     */
    public void searchUsers(Map<String, String> options, final ReqCallBack<RequestSearchUsersResult> reqCallBack) {

        // A new service proxy and Call are built on every invocation, since a Retrofit Call can
        // only be executed once.
        ISearchUsers iGetUserCntSummary = retrofit.create(ISearchUsers.class);
        Call<RequestSearchUsersResult> call = iGetUserCntSummary.searchUsers(options);
        // enqueue runs the request asynchronously, so this method returns before either callback
        // fires. Exactly one of onResponse or onFailure is invoked per call.
        call.enqueue(new Callback<RequestSearchUsersResult>() {
            @Override
            public void onResponse(Call<RequestSearchUsersResult> call, hiretrofit2.Response<RequestSearchUsersResult> response) {
                // Retrofit calls onResponse for any HTTP reply, including 4xx and 5xx statuses, so
                // the callback gets the raw response and must check its status and body itself.
                // Only transport-level errors reach onFailure.
                reqCallBack.onReqSuccess(response);
            }

            @Override
            public void onFailure(Call<RequestSearchUsersResult> call, Throwable t) {
                if (t.getCause() != null) {
                    // Only failures that carry a cause are logged here. The no-cause branch
                    // reports to the callback without logging.
                    Logger.i(TAG, "http mistake :" + t.getCause() + " encodedPath:" + call.request().url().encodedPath() );

                    // Each test is a case-sensitive substring match on the cause's toString,
                    // checked in this order, and the first hit wins. The lowercase "connection
                    // abort" only matches text spelled exactly that way. For example, a cause
                    // printing as "java.net.ConnectException: Connection refused" on this call
                    // yields " 原因:请检查填写的服务器地址及网络\n位置:/user/leader/searchUsers".
                    if (t.getCause().toString().contains("Connection refused")) {
                        reqCallBack.onReqFailed(" 原因:请检查填写的服务器地址及网络\n位置:"
                                + call.request().url().encodedPath());
                    } else if (t.getCause().toString().contains("Connection reset")) {
                        reqCallBack.onReqFailed(" 原因:连接重置请稍后再试\n位置:"
                                + call.request().url().encodedPath());
                    } else if (t.getCause().toString().contains("Connection timed out")) {
                        reqCallBack.onReqFailed(" 原因:连接服务器超时本地网络或者服务器网络不稳定\n位置:"
                                + call.request().url().encodedPath());
                    } else if (t.getCause().toString().contains("connection abort")) {
                        reqCallBack.onReqFailed(" 原因:网络不稳请稍后再试\n位置:"
                                + call.request().url().encodedPath());
                    } else if (t.getCause().toString().contains("Network is unreachable")) {
                        reqCallBack.onReqFailed(" 原因:没有检测到网络\n位置:"
                                + call.request().url().encodedPath());
                    } else {
                        // Any other cause is passed through by its toString, so unmatched network
                        // errors still reach the caller with their original text.
                        reqCallBack.onReqFailed(" 原因:" + t.getCause() + "位置:"
                                + call.request().url().encodedPath());
                    }

                } else {
                    // Without a cause, the full URL rather than only the path is reported. A null
                    // message is concatenated as the text "null".
                    reqCallBack.onReqFailed("错误地址:" + call.request().url() + " 原因:" +
                            t.getMessage());
                }
            }
        });
    }

    /**
     * 获取用户数量汇总
     */
    public void getUserCntSummary(Map<String, String> options, final ReqCallBack<RequestCntSummaryResult> reqCallBack) {

        // Same request and failure handling as searchUsers; only the endpoint and result type
        // differ.
        IGetUserCntSummary iGetUserCntSummary = retrofit.create(IGetUserCntSummary.class);
        Call<RequestCntSummaryResult> call = iGetUserCntSummary.getUserCntSummary(options);
        call.enqueue(new Callback<RequestCntSummaryResult>() {
            @Override
            public void onResponse(Call<RequestCntSummaryResult> call, hiretrofit2.Response<RequestCntSummaryResult> response) {
                reqCallBack.onReqSuccess(response);
            }

            @Override
            public void onFailure(Call<RequestCntSummaryResult> call, Throwable t) {
                if (t.getCause() != null) {
                    Logger.i(TAG, "http mistake :" + t.getCause() + " encodedPath:" + call.request().url().encodedPath() );

                    if (t.getCause().toString().contains("Connection refused")) {
                        reqCallBack.onReqFailed(" 原因:请检查填写的服务器地址及网络\n位置:"
                                + call.request().url().encodedPath());
                    } else if (t.getCause().toString().contains("Connection reset")) {
                        reqCallBack.onReqFailed(" 原因:连接重置请稍后再试\n位置:"
                                + call.request().url().encodedPath());
                    } else if (t.getCause().toString().contains("Connection timed out")) {
                        reqCallBack.onReqFailed(" 原因:连接服务器超时本地网络或者服务器网络不稳定\n位置:"
                                + call.request().url().encodedPath());
                    } else if (t.getCause().toString().contains("connection abort")) {
                        reqCallBack.onReqFailed(" 原因:网络不稳请稍后再试\n位置:"
                                + call.request().url().encodedPath());
                    } else if (t.getCause().toString().contains("Network is unreachable")) {
                        reqCallBack.onReqFailed(" 原因:没有检测到网络\n位置:"
                                + call.request().url().encodedPath());
                    } else {
                        reqCallBack.onReqFailed(" 原因:" + t.getCause() + "位置:"
                                + call.request().url().encodedPath());
                    }

                } else {
                    reqCallBack.onReqFailed("错误地址:" + call.request().url() + " 原因:" +
                            t.getMessage());
                }
            }
        });
    }

    /**
     * 确认消息
     */
    public void confirmMessage(Map<String, String> options, final ReqCallBack<RequestResult> reqCallBack) {
        // Same request and failure handling as searchUsers; the reply is the plain RequestResult
        // type.
        IConfirmMessage iConfirmMessage = retrofit.create(IConfirmMessage.class);
        Call<RequestResult> call = iConfirmMessage.confirmMessage(options);
        call.enqueue(new Callback<RequestResult>() {
            @Override
            public void onResponse(Call<RequestResult> call, hiretrofit2.Response<RequestResult> response) {
                reqCallBack.onReqSuccess(response);
            }

            @Override
            public void onFailure(Call<RequestResult> call, Throwable t) {
                if (t.getCause() != null) {
                    Logger.i(TAG, "http mistake :" + t.getCause() + " encodedPath:" + call.request().url().encodedPath() );

                    if (t.getCause().toString().contains("Connection refused")) {
                        reqCallBack.onReqFailed(" 原因:请检查填写的服务器地址及网络\n位置:"
                                + call.request().url().encodedPath());
                    } else if (t.getCause().toString().contains("Connection reset")) {
                        reqCallBack.onReqFailed(" 原因:连接重置请稍后再试\n位置:"
                                + call.request().url().encodedPath());
                    } else if (t.getCause().toString().contains("Connection timed out")) {
                        reqCallBack.onReqFailed(" 原因:连接服务器超时本地网络或者服务器网络不稳定\n位置:"
                                + call.request().url().encodedPath());
                    } else if (t.getCause().toString().contains("connection abort")) {
                        reqCallBack.onReqFailed(" 原因:网络不稳请稍后再试\n位置:"
                                + call.request().url().encodedPath());
                    } else if (t.getCause().toString().contains("Network is unreachable")) {
                        reqCallBack.onReqFailed(" 原因:没有检测到网络\n位置:"
                                + call.request().url().encodedPath());
                    } else {
                        reqCallBack.onReqFailed(" 原因:" + t.getCause() + "位置:"
                                + call.request().url().encodedPath());
                    }

                } else {
                    reqCallBack.onReqFailed("错误地址:" + call.request().url() + " 原因:" +
                            t.getMessage());
                }
            }
        });
    }

    /**
     * 获取范围内的用户列表
     */
    public void getUserListRange(Map<String, String> options, final ReqCallBack<RequestMapUsersResult> reqCallBack) {
        // Same request and failure handling as searchUsers; only the endpoint and result type
        // differ.
        IGetUserListRange iGetAllUserListRange = retrofit.create(IGetUserListRange.class);

        Call<RequestMapUsersResult> call = iGetAllUserListRange.getUserListRange(options);
        call.enqueue(new Callback<RequestMapUsersResult>() {
            @Override
            public void onResponse(Call<RequestMapUsersResult> call, hiretrofit2.Response<RequestMapUsersResult> response) {
                reqCallBack.onReqSuccess(response);
            }

            @Override
            public void onFailure(Call<RequestMapUsersResult> call, Throwable t) {
                if (t.getCause() != null) {
                    Logger.i(TAG, "http mistake :" + t.getCause() + " encodedPath:" + call.request().url().encodedPath() );

                    if (t.getCause().toString().contains("Connection refused")) {
                        reqCallBack.onReqFailed(" 原因:请检查填写的服务器地址及网络\n位置:"
                                + call.request().url().encodedPath());
                    } else if (t.getCause().toString().contains("Connection reset")) {
                        reqCallBack.onReqFailed(" 原因:连接重置请稍后再试\n位置:"
                                + call.request().url().encodedPath());
                    } else if (t.getCause().toString().contains("Connection timed out")) {
                        reqCallBack.onReqFailed(" 原因:连接服务器超时本地网络或者服务器网络不稳定\n位置:"
                                + call.request().url().encodedPath());
                    } else if (t.getCause().toString().contains("connection abort")) {
                        reqCallBack.onReqFailed(" 原因:网络不稳请稍后再试\n位置:"
                                + call.request().url().encodedPath());
                    } else if (t.getCause().toString().contains("Network is unreachable")) {
                        reqCallBack.onReqFailed(" 原因:没有检测到网络\n位置:"
                                + call.request().url().encodedPath());
                    } else {
                        reqCallBack.onReqFailed(" 原因:" + t.getCause() + "位置:"
                                + call.request().url().encodedPath());
                    }

                } else {
                    reqCallBack.onReqFailed("错误地址:" + call.request().url() + " 原因:" +
                            t.getMessage());
                }
            }
        });
    }

    /**
     * 获取全部用户列表
     */
    public void getAllUserList(Map<String, String> options, final ReqCallBack<RequestFsUsersResult> reqCallBack) {

        // Same request and failure handling as searchUsers; only the endpoint and result type
        // differ.
        IGetAllUserList iGetAllUserList = retrofit.create(IGetAllUserList.class);

        Call<RequestFsUsersResult> call = iGetAllUserList.getAllUserList(options);
        call.enqueue(new Callback<RequestFsUsersResult>() {
            @Override
            public void onResponse(Call<RequestFsUsersResult> call, hiretrofit2.Response<RequestFsUsersResult> response) {
                reqCallBack.onReqSuccess(response);
            }

            @Override
            public void onFailure(Call<RequestFsUsersResult> call, Throwable t) {
                if (t.getCause() != null) {
                    Logger.i(TAG, "http mistake :" + t.getCause() + " encodedPath:" + call.request().url().encodedPath() );

                    if (t.getCause().toString().contains("Connection refused")) {
                        reqCallBack.onReqFailed(" 原因:请检查填写的服务器地址及网络\n位置:"
                                + call.request().url().encodedPath());
                    } else if (t.getCause().toString().contains("Connection reset")) {
                        reqCallBack.onReqFailed(" 原因:连接重置请稍后再试\n位置:"
                                + call.request().url().encodedPath());
                    } else if (t.getCause().toString().contains("Connection timed out")) {
                        reqCallBack.onReqFailed(" 原因:连接服务器超时本地网络或者服务器网络不稳定\n位置:"
                                + call.request().url().encodedPath());
                    } else if (t.getCause().toString().contains("connection abort")) {
                        reqCallBack.onReqFailed(" 原因:网络不稳请稍后再试\n位置:"
                                + call.request().url().encodedPath());
                    } else if (t.getCause().toString().contains("Network is unreachable")) {
                        reqCallBack.onReqFailed(" 原因:没有检测到网络\n位置:"
                                + call.request().url().encodedPath());
                    } else {
                        reqCallBack.onReqFailed(" 原因:" + t.getCause() + "位置:"
                                + call.request().url().encodedPath());
                    }

                } else {
                    reqCallBack.onReqFailed("错误地址:" + call.request().url() + " 原因:" +
                            t.getMessage());
                }
            }
        });
    }

    /**
     * 获取在线用户列表
     */
    public void getOnLineUserList(Map<String, String> options, final ReqCallBack<RequestOnlineUsersResult> reqCallBack) {
        // Same as searchUsers, but every response and every failure is also logged under its own
        // tags before it is passed on.
        IGetOnLineUser iGetOnLineUser = retrofit.create(IGetOnLineUser.class);
        Call<RequestOnlineUsersResult> call = iGetOnLineUser.getOnLineUserList(options);
        call.enqueue(new Callback<RequestOnlineUsersResult>() {
            @Override
            public void onResponse(Call<RequestOnlineUsersResult> call, hiretrofit2.Response<RequestOnlineUsersResult> response) {
                Logger.i("getOnLineUserList onResponse ReqResult", "response:" + response);

                reqCallBack.onReqSuccess(response);
            }
            @Override
            public void onFailure(Call<RequestOnlineUsersResult> call, Throwable t) {
                // Logged before the cause check, so failures without a cause are recorded here
                // too, unlike in the other methods.
                Logger.i("getOnLineUserList onFailure t ", t.toString());
                if (t.getCause() != null) {
                    Logger.i(TAG, "http mistake :" + t.getCause() + " encodedPath:" + call.request().url().encodedPath() );

                    if (t.getCause().toString().contains("Connection refused")) {
                        reqCallBack.onReqFailed(" 原因:请检查填写的服务器地址及网络\n位置:"
                                + call.request().url().encodedPath());
                    } else if (t.getCause().toString().contains("Connection reset")) {
                        reqCallBack.onReqFailed(" 原因:连接重置请稍后再试\n位置:"
                                + call.request().url().encodedPath());
                    } else if (t.getCause().toString().contains("Connection timed out")) {
                        reqCallBack.onReqFailed(" 原因:连接服务器超时本地网络或者服务器网络不稳定\n位置:"
                                + call.request().url().encodedPath());
                    } else if (t.getCause().toString().contains("connection abort")) {
                        reqCallBack.onReqFailed(" 原因:网络不稳请稍后再试\n位置:"
                                + call.request().url().encodedPath());
                    } else if (t.getCause().toString().contains("Network is unreachable")) {
                        reqCallBack.onReqFailed(" 原因:没有检测到网络\n位置:"
                                + call.request().url().encodedPath());
                    } else {
                        reqCallBack.onReqFailed(" 原因:" + t.getCause() + "位置:"
                                + call.request().url().encodedPath());
                    }

                } else {
                    reqCallBack.onReqFailed("错误地址:" + call.request().url() + " 原因:" +
                            t.getMessage());
                }
            }
        });
    }
}
