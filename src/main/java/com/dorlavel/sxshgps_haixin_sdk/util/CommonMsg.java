/*
 * Compile-time constants: two logging switches, a department name, the names of two
 * SharedPreferences files and the keys stored in them.
 */
package com.dorlavel.sxshgps_haixin_sdk.util;

/**
 * 程序使用到的常量
 *
 */
public final class CommonMsg {

    public static final boolean LOG_SHOW = true;
    public static final boolean LOG_WRITE_TO_FILE = true;
    /**
     * DaoUtils.getallInfo hashes the same literal to build its decryption key, but it writes the
     * literal itself rather than reading this constant.
     */
    public static final String deptname = "青藏";

    // 首选参数文件名
    public static final String SHAREED_PREFERENCES_USER_FILE_NAME = "SharedPreferences_User";
    public static final String SHAREED_PREFERENCES_COMMON_FILE_NAME = "SharedPreferences_Common";

    // KEY
    public static final String SHAREED_KEY_DEVICE_INFO = "device_info";
    public static final String SHAREED_KEY_IP_ADDRESS = "ip_address";
    public static final String SHAREED_KEY_IP_ADDRESS2 = "ip_address_for_rain";
    public static final String SHAREED_KEY_IP_ADDRESS3 = "ip_address_for_push";
    public static final String SHAREED_KEY_IP_ADDRESS4 = "ip_address_for_flood";
    public static final String SHAREED_KEY_IP_ADDRESS5 = "ip_address5";
    public static final String SHAREED_KEY_USERID = "userId";
    public static final String SHAREED_KEY_PHONE_NUMBER = "phone_number";
    public static final String SHAREED_KEY_CRASH_PATH = "crash_path";

}
