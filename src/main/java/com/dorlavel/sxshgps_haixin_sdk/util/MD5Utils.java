package com.dorlavel.sxshgps_haixin_sdk.util;

/**
 * MD5工具
 */
public class MD5Utils {

    /** 16位MD5：32位MD5的第9到24位 */
    public static String Md516(String str) {
        return PublicUtil.md5(str).substring(8, 24);
    }
}
