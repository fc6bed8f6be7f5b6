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
import java.util.Map;
import okhttp3.Response;

/**
 * <pre>
 *     desc   : 网络请求管理类
 * </pre>
 */
public class NetManager {
    private static final String TAG = NetManager.class.getSimpleName();
    
    /**
     * Every request method dereferences this field, so it must be assigned before the first call.
     */
    private static Retrofit retrofit;

    /**
     * The leading slash in each path resolves against the host root of the base URL, so any path
     * segment in the base URL is dropped.
     */
    private interface IGetAllUsers {
        @GET("/user/leader/getAllUsers")
        Call<RequestGetAllUsersResult> getAllUsers(@QueryMap Map<String, String> formMap);
    }
    
    /**
     * Sends formMap as query parameters of a GET and returns at once; the outcome arrives later
     * through reqCallBack. A null callback fails only when the response or failure is delivered.
     */
    public void getAllUsers(Map<String, String> formMap, final ReqCallBack<RequestGetAllUsersResult> reqCallBack) {
        // A new service proxy is built on each call; nothing is cached between requests.
        IGetAllUsers iGetAllUsers = retrofit.create(IGetAllUsers.class);
        Call<RequestGetAllUsersResult> call = iGetAllUsers.getAllUsers(formMap);
        call.enqueue(new Callback<RequestGetAllUsersResult>() {
            @Override
            public void onResponse(Call<RequestGetAllUsersResult> call, hiretrofit2.Response<RequestGetAllUsersResult> response) {
                // Every HTTP response arrives here, including error statuses such as 404 or 500,
                // so the callback must check the status and body itself.
                reqCallBack.onReqSuccess(response);
            }

            @Override
            public void onFailure(Call<RequestGetAllUsersResult> call, Throwable t) {
                // A transport failure with a wrapped cause gets a classified message. A failure
                // without a cause gets the full URL and the throwable's own message, and is not
                // logged.
                if (t.getCause() != null) {
                    Logger.i(TAG, "http mistake :" + t.getCause() + " encodedPath:" + call.request().url().encodedPath());
                    // The cause is matched by substring on its toString(), and the first match
                    // wins, so the order of these checks decides the message. Matching is
                    // case-sensitive, which is why the abort check is written in lower case. For
                    // example, a cause whose text contains "Connection refused" asks the user to
                    // check the server address and network, with the request path on a new line.
                    if (t.getCause().toString().contains("Connection refused")) {
                        reqCallBack.onReqFailed(" 原因:" + "请检查填写的服务器地址及网络" + "\n位置:" + call.request().url().encodedPath());
                    } else if (t.getCause().toString().contains("Connection reset")) {
                        reqCallBack.onReqFailed(" 原因:" + "连接重置请稍后再试" + "\n位置:" + call.request().url().encodedPath());
                    } else if (t.getCause().toString().contains("Connection timed out")) {
                        reqCallBack.onReqFailed(" 原因:" + "连接服务器超时本地网络或者服务器网络不稳定" + "\n位置:" + call.request().url().encodedPath());
                    } else if (t.getCause().toString().contains("connection abort")) {
                        reqCallBack.onReqFailed(" 原因:" + "网络不稳请稍后再试" + "\n位置:" + call.request().url().encodedPath());
                    } else if (t.getCause().toString().contains("Network is unreachable")) {
                        reqCallBack.onReqFailed(" 原因:" + "没有检测到网络" + "\n位置:" + call.request().url().encodedPath());
                    } else {
                        // Any unrecognised cause is passed through as its own text. This branch
                        // has no line break before the path label.
                        reqCallBack.onReqFailed(" 原因:" + t.getCause() + "位置:" + call.request().url().encodedPath());
                    }
                } else {
                    // This branch uses the whole URL, including host and query, where the branches
                    // above use only the encoded path.
                    reqCallBack.onReqFailed("错误地址:" + call.request().url() + " 原因:" + t.getMessage());
                }
            }
        });
    }

    private interface IAddCallCollect {
        @GET("/user/app/addCallCollect")
        Call<RequestAddCallCollectResult> addCallCollect(@QueryMap Map<String, String> formMap);
    }
    
    /**
     * Same flow as getAllUsers: a GET with formMap as query parameters. Error statuses still reach
     * onReqSuccess.
     */
    public void addCallCollect(Map<String, String> formMap, final ReqCallBack<RequestAddCallCollectResult> reqCallBack) {
        IAddCallCollect iAddCallCollect = retrofit.create(IAddCallCollect.class);
        Call<RequestAddCallCollectResult> call = iAddCallCollect.addCallCollect(formMap);
        call.enqueue(new Callback<RequestAddCallCollectResult>() {
            @Override
            public void onResponse(Call<RequestAddCallCollectResult> call, hiretrofit2.Response<RequestAddCallCollectResult> response) {
                reqCallBack.onReqSuccess(response);
            }

            @Override
            public void onFailure(Call<RequestAddCallCollectResult> call, Throwable t) {
                // Same classification as in getAllUsers. The first substring match on the cause
                // text picks the message.
                if (t.getCause() != null) {
                    Logger.i(TAG, "http mistake :" + t.getCause() + " encodedPath:" + call.request().url().encodedPath());
                    if (t.getCause().toString().contains("Connection refused")) {
                        reqCallBack.onReqFailed(" 原因:" + "请检查填写的服务器地址及网络" + "\n位置:" + call.request().url().encodedPath());
                    } else if (t.getCause().toString().contains("Connection reset")) {
                        reqCallBack.onReqFailed(" 原因:" + "连接重置请稍后再试" + "\n位置:" + call.request().url().encodedPath());
                    } else if (t.getCause().toString().contains("Connection timed out")) {
                        reqCallBack.onReqFailed(" 原因:" + "连接服务器超时本地网络或者服务器网络不稳定" + "\n位置:" + call.request().url().encodedPath());
                    } else if (t.getCause().toString().contains("connection abort")) {
                        reqCallBack.onReqFailed(" 原因:" + "网络不稳请稍后再试" + "\n位置:" + call.request().url().encodedPath());
                    } else if (t.getCause().toString().contains("Network is unreachable")) {
                        reqCallBack.onReqFailed(" 原因:" + "没有检测到网络" + "\n位置:" + call.request().url().encodedPath());
                    } else {
                        reqCallBack.onReqFailed(" 原因:" + t.getCause() + "位置:" + call.request().url().encodedPath());
                    }
                } else {
                    reqCallBack.onReqFailed("错误地址:" + call.request().url() + " 原因:" + t.getMessage());
                }
            }
        });
    }

    private interface IGetUserCallCollectList {
        @GET("/user/app/getUserCallCollectList")
        Call<RequestGetUserCallCollectList> getUserCallCollectList(@QueryMap Map<String, String> formMap);
    }
    
    /**
     * Same flow as getAllUsers: a GET with formMap as query parameters. Error statuses still reach
     * onReqSuccess.
     */
    public void getUserCallCollectList(Map<String, String> formMap, final ReqCallBack<RequestGetUserCallCollectList> reqCallBack) {
        IGetUserCallCollectList iGetUserCallCollectList = retrofit.create(IGetUserCallCollectList.class);
        Call<RequestGetUserCallCollectList> call = iGetUserCallCollectList.getUserCallCollectList(formMap);
        call.enqueue(new Callback<RequestGetUserCallCollectList>() {
            @Override
            public void onResponse(Call<RequestGetUserCallCollectList> call, hiretrofit2.Response<RequestGetUserCallCollectList> response) {
                reqCallBack.onReqSuccess(response);
            }

            @Override
            public void onFailure(Call<RequestGetUserCallCollectList> call, Throwable t) {
                // Same classification as in getAllUsers. The first substring match on the cause
                // text picks the message.
                if (t.getCause() != null) {
                    Logger.i(TAG, "http mistake :" + t.getCause() + " encodedPath:" + call.request().url().encodedPath());
                    if (t.getCause().toString().contains("Connection refused")) {
                        reqCallBack.onReqFailed(" 原因:" + "请检查填写的服务器地址及网络" + "\n位置:" + call.request().url().encodedPath());
                    } else if (t.getCause().toString().contains("Connection reset")) {
                        reqCallBack.onReqFailed(" 原因:" + "连接重置请稍后再试" + "\n位置:" + call.request().url().encodedPath());
                    } else if (t.getCause().toString().contains("Connection timed out")) {
                        reqCallBack.onReqFailed(" 原因:" + "连接服务器超时本地网络或者服务器网络不稳定" + "\n位置:" + call.request().url().encodedPath());
                    } else if (t.getCause().toString().contains("connection abort")) {
                        reqCallBack.onReqFailed(" 原因:" + "网络不稳请稍后再试" + "\n位置:" + call.request().url().encodedPath());
                    } else if (t.getCause().toString().contains("Network is unreachable")) {
                        reqCallBack.onReqFailed(" 原因:" + "没有检测到网络" + "\n位置:" + call.request().url().encodedPath());
                    } else {
                        reqCallBack.onReqFailed(" 原因:" + t.getCause() + "位置:" + call.request().url().encodedPath());
                    }
                } else {
                    reqCallBack.onReqFailed("错误地址:" + call.request().url() + " 原因:" + t.getMessage());
                }
            }
        });
    }

    private interface IDeleteCallCollect {
        @GET("/user/app/deleteCallCollect")
        Call<RequestDeleteCallCollect> deleteCallCollect(@QueryMap Map<String, String> formMap);
    }

    /**
     * This deletion is sent as a GET, so its parameters travel in the URL query string.
     */
    public void deleteCallCollect(Map<String, String> formMap, final ReqCallBack<RequestDeleteCallCollect> reqCallBack) {
        IDeleteCallCollect iDeleteCallCollect = retrofit.create(IDeleteCallCollect.class);
        Call<RequestDeleteCallCollect> call = iDeleteCallCollect.deleteCallCollect(formMap);
        call.enqueue(new Callback<RequestDeleteCallCollect>() {
            @Override
            public void onResponse(Call<RequestDeleteCallCollect> call, hiretrofit2.Response<RequestDeleteCallCollect> response) {
                reqCallBack.onReqSuccess(response);
            }

            @Override
            public void onFailure(Call<RequestDeleteCallCollect> call, Throwable t) {
                // Same classification as in getAllUsers. The first substring match on the cause
                // text picks the message.
                if (t.getCause() != null) {
                    Logger.i(TAG, "http mistake :" + t.getCause() + " encodedPath:" + call.request().url().encodedPath());
                    if (t.getCause().toString().contains("Connection refused")) {
                        reqCallBack.onReqFailed(" 原因:" + "请检查填写的服务器地址及网络" + "\n位置:" + call.request().url().encodedPath());
                    } else if (t.getCause().toString().contains("Connection reset")) {
                        reqCallBack.onReqFailed(" 原因:" + "连接重置请稍后再试" + "\n位置:" + call.request().url().encodedPath());
                    } else if (t.getCause().toString().contains("Connection timed out")) {
                        reqCallBack.onReqFailed(" 原因:" + "连接服务器超时本地网络或者服务器网络不稳定" + "\n位置:" + call.request().url().encodedPath());
                    } else if (t.getCause().toString().contains("connection abort")) {
                        reqCallBack.onReqFailed(" 原因:" + "网络不稳请稍后再试" + "\n位置:" + call.request().url().encodedPath());
                    } else if (t.getCause().toString().contains("Network is unreachable")) {
                        reqCallBack.onReqFailed(" 原因:" + "没有检测到网络" + "\n位置:" + call.request().url().encodedPath());
                    } else {
                        reqCallBack.onReqFailed(" 原因:" + t.getCause() + "位置:" + call.request().url().encodedPath());
                    }
                } else {
                    reqCallBack.onReqFailed("错误地址:" + call.request().url() + " 原因:" + t.getMessage());
                }
            }
        });
    }

    private interface  IGetMessDetail {
        @GET("/msg/leader/getDetail")
        Call<RequestMessDetailResult> getMessDetail(@QueryMap Map<String, String> formMap);
    }

    /**
     * Same flow as getAllUsers, against the message detail path.
     */
    public void getMessDetail(Map<String, String> formMap, final ReqCallBack<RequestMessDetailResult> reqCallBack) {
        IGetMessDetail iGetMessDetail = retrofit.create(IGetMessDetail.class);
        Call<RequestMessDetailResult> call = iGetMessDetail.getMessDetail(formMap);
        call.enqueue(new Callback<RequestMessDetailResult>() {
            @Override
            public void onResponse(Call<RequestMessDetailResult> call, hiretrofit2.Response<RequestMessDetailResult> response) {
                reqCallBack.onReqSuccess(response);
            }

            @Override
            public void onFailure(Call<RequestMessDetailResult> call, Throwable t) {
                // Same classification as in getAllUsers. The first substring match on the cause
                // text picks the message.
                if (t.getCause() != null) {
                    Logger.i(TAG, "http mistake :" + t.getCause() + " encodedPath:" + call.request().url().encodedPath());
                    if (t.getCause().toString().contains("Connection refused")) {
                        reqCallBack.onReqFailed(" 原因:" + "请检查填写的服务器地址及网络" + "\n位置:" + call.request().url().encodedPath());
                    } else if (t.getCause().toString().contains("Connection reset")) {
                        reqCallBack.onReqFailed(" 原因:" + "连接重置请稍后再试" + "\n位置:" + call.request().url().encodedPath());
                    } else if (t.getCause().toString().contains("Connection timed out")) {
                        reqCallBack.onReqFailed(" 原因:" + "连接服务器超时本地网络或者服务器网络不稳定" + "\n位置:" + call.request().url().encodedPath());
                    } else if (t.getCause().toString().contains("connection abort")) {
                        reqCallBack.onReqFailed(" 原因:" + "网络不稳请稍后再试" + "\n位置:" + call.request().url().encodedPath());
                    } else if (t.getCause().toString().contains("Network is unreachable")) {
                        reqCallBack.onReqFailed(" 原因:" + "没有检测到网络" + "\n位置:" + call.request().url().encodedPath());
                    } else {
                        reqCallBack.onReqFailed(" 原因:" + t.getCause() + "位置:" + call.request().url().encodedPath());
                    }
                } else {
                    reqCallBack.onReqFailed("错误地址:" + call.request().url() + " 原因:" + t.getMessage());
                }
            }
        });
    }

    /**
     * Same path and result type as IGetAllUsers, but sent as a POST with a form body instead of a
     * query string.
     */
    private interface IRefreshAllUsers {
        /**
         * A form-encoded POST needs at least one field annotation, which the FieldMap parameter
         * supplies.
         */
        @FormUrlEncoded
        @POST("/user/leader/getAllUsers")
        Call<RequestGetAllUsersResult> refreshAllUsers(@FieldMap Map<String, String> formMap);
    }

    /**
     * Posts formMap as a form-encoded body to the all-users path and hands back the same result
     * type as getAllUsers.
     */
    public void refreshAllUsers(Map<String, String> formMap, final ReqCallBack<RequestGetAllUsersResult> reqCallBack) {
        IRefreshAllUsers iRefreshAllUsers = retrofit.create(IRefreshAllUsers.class);
        Call<RequestGetAllUsersResult> call = iRefreshAllUsers.refreshAllUsers(formMap);
        call.enqueue(new Callback<RequestGetAllUsersResult>() {
            @Override
            public void onResponse(Call<RequestGetAllUsersResult> call, hiretrofit2.Response<RequestGetAllUsersResult> response) {
                reqCallBack.onReqSuccess(response);
            }

            @Override
            public void onFailure(Call<RequestGetAllUsersResult> call, Throwable t) {
                // Same classification as in getAllUsers. The first substring match on the cause
                // text picks the message.
                if (t.getCause() != null) {
                    Logger.i(TAG, "http mistake :" + t.getCause() + " encodedPath:" + call.request().url().encodedPath());
                    if (t.getCause().toString().contains("Connection refused")) {
                        reqCallBack.onReqFailed(" 原因:" + "请检查填写的服务器地址及网络" + "\n位置:" + call.request().url().encodedPath());
                    } else if (t.getCause().toString().contains("Connection reset")) {
                        reqCallBack.onReqFailed(" 原因:" + "连接重置请稍后再试" + "\n位置:" + call.request().url().encodedPath());
                    } else if (t.getCause().toString().contains("Connection timed out")) {
                        reqCallBack.onReqFailed(" 原因:" + "连接服务器超时本地网络或者服务器网络不稳定" + "\n位置:" + call.request().url().encodedPath());
                    } else if (t.getCause().toString().contains("connection abort")) {
                        reqCallBack.onReqFailed(" 原因:" + "网络不稳请稍后再试" + "\n位置:" + call.request().url().encodedPath());
                    } else if (t.getCause().toString().contains("Network is unreachable")) {
                        reqCallBack.onReqFailed(" 原因:" + "没有检测到网络" + "\n位置:" + call.request().url().encodedPath());
                    } else {
                        reqCallBack.onReqFailed(" 原因:" + t.getCause() + "位置:" + call.request().url().encodedPath());
                    }
                } else {
                    reqCallBack.onReqFailed("错误地址:" + call.request().url() + " 原因:" + t.getMessage());
                }
            }
        });
    }

}
