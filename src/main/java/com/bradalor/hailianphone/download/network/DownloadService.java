/*
 * Declares streamed Retrofit GET calls that hand back the raw response body. One call uses a fixed
 * path under the base URL; the other two take their absolute URL on each call.
 */
package com.bradalor.hailianphone.download.network;

import hiretrofit2.Call;
import hiretrofit2.http.GET;
import hiretrofit2.http.QueryMap;
import hiretrofit2.http.Streaming;
import hiretrofit2.http.Url;

import java.util.Map;

import okhttp3.ResponseBody;

public interface DownloadService {
    @GET("01a3bd5737f2e4fcc0c1939b4798b259b3c31247e/com.supercell.clashroyale.mi.apk")
    @Streaming
    Call<ResponseBody> downloadLargeAPK();

    @GET
    @Streaming
    Call<ResponseBody> downloadFileWithDynamicUrlSync(@Url String fileUrl);

    @GET
    @Streaming
    Call<ResponseBody> downloadFileWithDynamicUrlSync(@QueryMap Map<String, String> headers, @Url String fileUrl);
}
