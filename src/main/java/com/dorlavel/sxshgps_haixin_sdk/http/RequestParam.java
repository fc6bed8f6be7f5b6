package com.dorlavel.sxshgps_haixin_sdk.http;

import com.alibaba.fastjson.JSON;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 接口请求参数：GET/表单请求取getParameter，JSON请求取toJson
 */
public class RequestParam {
    private final Map<String, Object> parameter = new LinkedHashMap<>();

    public void addParameter(String key, Object value) {
        parameter.put(key, value);
    }

    public Map<String, Object> getParameter() {
        return parameter;
    }

    public String toJson() {
        return JSON.toJSONString(parameter);
    }

    @Override
    public String toString() {
        return toJson();
    }
}
