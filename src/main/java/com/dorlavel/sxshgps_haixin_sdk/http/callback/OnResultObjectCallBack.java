/*
 * Parses the same Statu, Msg and Data envelope into a single object of class T. It also records
 * BackUrl, which the base class passes to onSuccess. T is taken as a raw Class from the subclass's
 * generic superclass on every response, then transform fills the inherited code, msg, success,
 * dataStr and dataResponse fields. Unlike the list variant, it shows no toast and sets success to
 * false when parsing throws.
 */
package com.dorlavel.sxshgps_haixin_sdk.http.callback;

import android.content.Context;

import com.alibaba.fastjson.JSON;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;

import okhttp3.Call;
import okhttp3.ResponseBody;

import org.json.JSONObject;

public abstract class OnResultObjectCallBack<T> extends OnResultCallBack<T> {
    private Context context;

    public OnResultObjectCallBack(Context context) {
        this.context = context;
    }

    @Override
    public void onError(Object tag, com.tamic.novate.Throwable e) {
        super.onError(tag, e);
    }

    @Override
    public void onFailure(Call call, IOException e) {
        super.onFailure(call, e);
    }

    @Override
    public T onHandleResponse(ResponseBody responseBody)throws IOException {
        ParameterizedType type = (ParameterizedType) this.getClass().getGenericSuperclass();
        // The cast to Class requires T to be a plain class. A parameterized T such as List<Foo>
        // makes this cast throw ClassCastException.
        Class clss = (Class) type.getActualTypeArguments()[0];
        String b=new String(responseBody.bytes());
        T t=transform(b, clss);
        return t;
    }

    @Override
    public T transform(String s, Class clss) {
        try {
            JSONObject jsonObject = new JSONObject(s);
            code = jsonObject.optInt("Statu");
            msg = jsonObject.optString("Msg");
            success = code == 1;
            // opt returns null when Data is absent, so toString throws here. The catch then sets
            // success to false, and backUrl is left unchanged.
            dataStr = jsonObject.opt("Data").toString();
            dataResponse=(T) JSON.parseObject(dataStr,clss);
            backUrl = jsonObject.optString("BackUrl");
        } catch (Exception e) {
            e.printStackTrace();
            success = false;
        }
        return dataResponse;
    }
}
