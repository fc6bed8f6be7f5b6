/*
 * Parses a JSON envelope with Statu, Msg and Data keys into a generic T. T is read reflectively as
 * a full Type from the subclass's type argument, so parameterized types keep their element type
 * for fastjson. onHandleResponse reads the whole body as text and hands it to transform. transform
 * fills the inherited code, msg, success, dataStr and dataResponse fields, which onNext later
 * reports.
 */
package com.dorlavel.sxshgps_haixin_sdk.http.callback;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.dorlavel.sxshgps_haixin_sdk.util.ToastUtils;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import org.json.JSONObject;

public abstract class OnResultListCallBack<T> extends OnResultCallBack<T> {

    private Type collectionType;
    private Context context;

    public OnResultListCallBack(Context context) {
        this.context = context;
    }

    @Override
    public T onHandleResponse(ResponseBody responseBody)throws IOException {
        // The type is cached after the first response. The generic superclass must be a
        // ParameterizedType, so the callback has to be a subclass that binds T, such as an
        // anonymous class, or the cast throws.
        if (collectionType == null) {
            ParameterizedType parameterizedType = (ParameterizedType) this.getClass().getGenericSuperclass();
            collectionType = parameterizedType.getActualTypeArguments()[0];
        }
        // Reads the entire body into memory and decodes it with the platform default charset.
        String b=new String(responseBody.bytes());
        T t=transform(b, null);
        return t;
    }

    @Override
    public T transform(String s, Class clss) {
        try {
            JSONObject jsonObject = new JSONObject(s);
            code = jsonObject.optInt("Statu");
            msg = jsonObject.optString("Msg");
            // success is true only when Statu is exactly 1. A missing Statu reads as 0, so success
            // is false and Msg is toasted.
            success = code == 1;
            Object data = jsonObject.opt("Data");
            // If Data is absent, dataStr is null. Otherwise toString turns a nested object or
            // array back into JSON text, which fastjson re-parses into collectionType.
            dataStr = data == null ? null : data.toString();
            dataResponse=JSON.parseObject(dataStr, collectionType);
            if(!success)
                ToastUtils.showToast(context, msg);
        } catch (Exception e) {
            // A parse failure is only printed. The method then returns whatever dataResponse
            // already held, and success keeps its previous value.
            e.printStackTrace();
        }
        return dataResponse;
    }
}
