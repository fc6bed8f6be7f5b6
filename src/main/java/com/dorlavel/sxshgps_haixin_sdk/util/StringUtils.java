package com.dorlavel.sxshgps_haixin_sdk.util;

/**
 * 字符串工具
 */
public class StringUtils {

    /** 取末尾11位（手机号长度），不足11位时原样返回 */
    public static String SubStringlength11(String str) {
        if (str == null || str.length() <= 11) {
            return str;
        }
        return str.substring(str.length() - 11);
    }
}
