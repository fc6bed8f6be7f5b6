/*
 * Reads the Statu, Msg and Data envelope, keeps Data as a String, and toasts Msg when Statu is not
 * 1. onHandleResponse reads the body as text, transform fills the inherited code, msg, success,
 * dataStr and dataResponse fields, and the base onNext reports them.
 */
package com.dorlavel.sxshgps_haixin_sdk.http.callback;

import android.content.Context;

import com.dorlavel.sxshgps_haixin_sdk.util.ToastUtils;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONObject;

public abstract class OnResultStringCallBack extends OnResultCallBack<String> {
    private Context context;

    public OnResultStringCallBack(Context context) {
        this.context = context;
    }

    private String transform(String s) {
        try {
            JSONObject jsonObject = new JSONObject(s);
            code = jsonObject.optInt("Statu");
            msg = jsonObject.optString("Msg");
            success = code == 1;
            // optString never yields null: an absent Data becomes an empty string, and a nested
            // object or array becomes its JSON text.
            dataStr = jsonObject.optString("Data");
            dataResponse = dataStr;
            if(!success)
                ToastUtils.showToast(context, msg);
        } catch (Exception e) {
            // Malformed JSON is only printed, and the previous dataResponse is returned.
            e.printStackTrace();
        }
        return dataResponse;
    }


    @Override
    public String onHandleResponse(ResponseBody responseBody)throws IOException {
        String b=new String(responseBody.bytes());
        String t=transform(b);
        return t;
    }
}
