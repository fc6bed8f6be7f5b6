/*
 * Holds relative endpoint paths for the app's service API; the verification-code path has no
 * leading slash, while the other three begin with one.
 */
package com.dorlavel.sxshgps_haixin_sdk.http;

public final class HttpUrlPath {

    // 获取验证码
    public static final String URL_GET_VERIFY_CODE ="api/appservice/baseinfo/getverificationcode";
    // 校验手机号
    public static final String URL_CHECK_PHONE ="/api/APPSERVICE/BaseInfo/CheckPhonePrivileges";
    //上传定位信息
    public static final String URL_UPLOAD_LOCATION_INFO ="/Api/APPSERVICE/APPSERVICE/UploadLocationInfo";
    //获取app最新版本信息(检测版本更新)
    public static final String URL_GET_LAST_VERSON="/api/APPSERVICE/BaseInfo/GetLastVerson";

}
