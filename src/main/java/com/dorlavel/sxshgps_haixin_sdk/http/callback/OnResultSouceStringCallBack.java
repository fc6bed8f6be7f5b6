/*
 * Delivers the raw response body as a String without JSON parsing, always reporting code 1, an
 * empty message and success.
 */
package com.dorlavel.sxshgps_haixin_sdk.http.callback;

import android.content.Context;

import java.io.IOException;

import okhttp3.ResponseBody;

public abstract class OnResultSouceStringCallBack extends OnResultCallBack<String> {

    private Context context;

    private String transform(String s) {
        try {
            // With code fixed at 1, success is true for every response, whatever the server
            // returned.
            code = 1;
            msg = "";
            success = code == 1;
            dataStr = s;
            dataResponse = dataStr;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dataResponse;
    }

    @Override
    public String onHandleResponse(ResponseBody responseBody)throws IOException {
        // The whole body is read into memory with the default charset, and backUrl is never set.
        String b=new String(responseBody.bytes());
        String t=transform(b);
        return t;
    }
}
