/*
 * Keeps the app's login, server, call, location and selection settings in Android
 * SharedPreferences, plus a process-wide list of selected online users held only in memory. Each
 * setting has a static setter and getter that open a named preferences file with
 * MODE_MULTI_PROCESS and read or write one key in it. Some files hold several keys, such as the
 * location file, the user-id file that also stores auth fields, and the account-status file that
 * also stores duty entries. Getters return a fixed default whenever the key has never been
 * written. Nothing enforces call order, but a getter reflects a setter only after that setter has
 * run.
 */
package com.bradalor.hailianphone.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.bradalor.hailianphone.net.CommonOnlineUser;

import java.util.ArrayList;

/**
 * 保存在SharedPreferences的参数
 *
 */

public class SPUtils {

    /**
     * Public constants for callers; no method in this class reads either one.
     */
    public static final String REVISION_CODE = "20004";
    public static final String APP_TYPE = "DISPATCH_TML_EX";

    /**
     * Shared, mutable selection of online users. Every select method below returns this same list
     * object rather than a copy, so a caller that keeps the returned reference sees all later
     * changes.
     */
    public static ArrayList<CommonOnlineUser> mSelectOnlineUserEntries = new ArrayList<CommonOnlineUser>();
    /**
     * This list and the one below are not read or changed by any method in this class; other code
     * works on the fields directly.
     */
    public static ArrayList<String> mRuningList = new ArrayList<String>();//正在上线并且密码正确账号列表
    public static ArrayList<String> mClosingDestId = new ArrayList<String>();//正在关闭账号列表
    /**
     * Removes at most one entry whose id equals the given id, then returns the shared list.
     */
    public static ArrayList<CommonOnlineUser> removeSelectEntriesById(String Id){

        // A null id cannot match through equals, so the list is returned untouched.
        if(Id == null){
            return mSelectOnlineUserEntries;
        }

        int leng = mSelectOnlineUserEntries.size();
        int index = -1;
        // The loop does not stop at the first match, so index ends at the last matching position.
        // Example: ids [A, B, A] and Id "A" set index to 0 and then 2, so only the entry at 2 is
        // removed, leaving [A, B].
        for (int i = 0; i < leng; i++) {
            CommonOnlineUser tmp = mSelectOnlineUserEntries.get(i);
            if(Id.equals(tmp.getId())){
                index = i;
            }
        }
       // An index of -1 means no entry matched and nothing is removed.
       if(index != -1){
           mSelectOnlineUserEntries.remove(index);
       }

        return mSelectOnlineUserEntries;
    }

    /**
     * Reports whether any selected entry has exactly this id, stopping at the first match; a null
     * id gives false.
     */
    public static boolean hadSelectEntriesById(String Id){

        if(Id == null){
            return false;
        }

        int leng = mSelectOnlineUserEntries.size();
        for (int i = 0; i < leng; i++) {
            CommonOnlineUser tmp = mSelectOnlineUserEntries.get(i);
            if(Id.equals(tmp.getId())){
                return true;
            }
        }
        return false;
    }
    /**
     * Removes the first element equal to the argument by the element's equals method, not by id,
     * and returns the shared list; nothing happens if no element is equal.
     */
    public static ArrayList<CommonOnlineUser> removeSelectEntriesByObg(CommonOnlineUser
                                                                               CommonOnlineUser){

        mSelectOnlineUserEntries.remove(CommonOnlineUser);
        return mSelectOnlineUserEntries;
    }
    /**
     * Appends the user unless an entry with the same non-null id is already selected, and returns
     * the shared list either way.
     */
    public static ArrayList<CommonOnlineUser> addSelectEntries(CommonOnlineUser CommonOnlineUser){
        // On an empty list the duplicate scan is skipped and the user is added directly.
        if(mSelectOnlineUserEntries.size() > 0){
            for(CommonOnlineUser tmp : mSelectOnlineUserEntries){
                // A user whose id is null never counts as a duplicate, so two users with null ids
                // are both kept. A null argument throws NullPointerException at getId.
                if(CommonOnlineUser.getId() != null && CommonOnlineUser.getId().equals(tmp.getId())){
                    return mSelectOnlineUserEntries;
                }
            }
        }

        // Reached only when no existing entry shares the new user's non-null id.
        mSelectOnlineUserEntries.add(CommonOnlineUser);

        return mSelectOnlineUserEntries;
    }
    /**
     * Empties the shared list in place, so every reference obtained earlier also becomes empty.
     */
    public static ArrayList<CommonOnlineUser> clearSelectEntries(){
        mSelectOnlineUserEntries.clear();
        return mSelectOnlineUserEntries;
    }
    /**
     * Returns the shared list object itself, so changes a caller makes to it change the selection.
     */
    public static ArrayList<CommonOnlineUser> getSelectEntries(){

        return mSelectOnlineUserEntries;
    }
    /**
     * Same test as hadSelectEntriesById but takes a user object. A user with a null id gives
     * false, and a null argument throws NullPointerException.
     */
    public static boolean selectEntriesContext(CommonOnlineUser CommonOnlineUser){
        if(mSelectOnlineUserEntries.size() > 0){
            for(CommonOnlineUser tmp : mSelectOnlineUserEntries){
                if(CommonOnlineUser.getId() != null && CommonOnlineUser.getId().equals(tmp.getId())){
                    return true;
                }
            }
        }

        return false;
    }
    /**
     * Each setting pairs a preferences file name with a key inside that file. This user-id file
     * also holds the auth number and auth name keys further down.
     */
    private static final String SP_USER_ID = "sp_user_id";
    private static final String VALUE_USER_ID = "value_user_id";

    /**
     * commit writes synchronously on the calling thread before returning; the same holds for every
     * setter here except the two that use apply.
     */
    public static void setUserId(Context ctx, String userId) {
        SharedPreferences preferences = ctx.getSharedPreferences(SP_USER_ID,
                Context.MODE_MULTI_PROCESS);
        preferences.edit().putString(VALUE_USER_ID, userId).commit();
    }

    public static String getUserId(Context ctx) {
        SharedPreferences preferences = ctx.getSharedPreferences(SP_USER_ID,
                Context.MODE_MULTI_PROCESS);
        // Returns null until a user id has been stored.
        return preferences.getString(VALUE_USER_ID, null);
    }

    /**
     * One file holds both the company id and the company name under different keys, so both
     * getters must open this same file.
     */
    private static final String SP_COMPANY_ID = "sp_company_name";
    private static final String VALUE_COMPANY_ID = "value_company_name";
    private static final String VALUE_COMPANY_NAME = "value_company_name2";

    public static void setCompanyId(Context ctx, String companyId) {
        SharedPreferences preferences = ctx.getSharedPreferences(SP_COMPANY_ID,
                Context.MODE_MULTI_PROCESS);
        preferences.edit().putString(VALUE_COMPANY_ID, companyId).commit();
    }

    public static String getCompanyId(Context ctx) {
        SharedPreferences preferences = ctx.getSharedPreferences(SP_COMPANY_ID,
                Context.MODE_MULTI_PROCESS);
        // Returns null until a company id has been stored.
        return preferences.getString(VALUE_COMPANY_ID, null);
    }
    /**
     * This writes the second key of the company file.
     */
    public static void setCompanyName(Context ctx, String companyName) {
        SharedPreferences preferences = ctx.getSharedPreferences(SP_COMPANY_ID,
                Context.MODE_MULTI_PROCESS);
        preferences.edit().putString(VALUE_COMPANY_NAME, companyName).commit();
    }

    public static String getCompanyName(Context ctx) {
        SharedPreferences preferences = ctx.getSharedPreferences(SP_COMPANY_ID,
                Context.MODE_MULTI_PROCESS);
        // Returns null until a company name has been stored.
        return preferences.getString(VALUE_COMPANY_NAME, null);
    }
    private static final String SP_USER_HEAD_IMG = "sp_user_head_img";
    private static final String VALUE_HEAD_IMG = "value_head_img";

    /**
     * Stores the head image value as the given string; the getter returns null when it is unset.
     */
    public static void setHeadImg(Context ctx, String headImg) {
        SharedPreferences preferences = ctx.getSharedPreferences(SP_USER_HEAD_IMG,
                Context.MODE_MULTI_PROCESS);
        preferences.edit().putString(VALUE_HEAD_IMG, headImg).commit();
    }

    public static String getHeadImg(Context ctx) {
        SharedPreferences preferences = ctx.getSharedPreferences(SP_USER_HEAD_IMG,
                Context.MODE_MULTI_PROCESS);
        return preferences.getString(VALUE_HEAD_IMG, null);
    }

    private static final String SP_USER_NAME = "sp_user_name";
    private static final String VALUE_USER_NAME = "value_user_name";

    /**
     * Stores the user name; getUserName returns null until this has been called.
     */
    public static void setUserName(Context ctx, String userName) {
        SharedPreferences preferences = ctx.getSharedPreferences(SP_USER_NAME,
                Context.MODE_MULTI_PROCESS);
        preferences.edit().putString(VALUE_USER_NAME, userName).commit();
    }

    public static String getUserName(Context ctx) {
        SharedPreferences preferences = ctx.getSharedPreferences(SP_USER_NAME,
                Context.MODE_MULTI_PROCESS);
        return preferences.getString(VALUE_USER_NAME, null);
    }

    private static final String SP_LOCATION_TIME = "sp_location_time";
    private static final String VALUE_SP_LOCATION_TIME = "value_location_time";

    /**
     * The interval is stored as a string, so callers pass and parse text.
     */
    public static void setSerLocationTime(Context ctx, String locationTime) {
        SharedPreferences preferences = ctx.getSharedPreferences(SP_LOCATION_TIME,
                Context.MODE_MULTI_PROCESS);
        preferences.edit().putString(VALUE_SP_LOCATION_TIME, locationTime).commit();
    }

    public static String getSerLocationTime(Context ctx) {
        SharedPreferences preferences = ctx.getSharedPreferences(SP_LOCATION_TIME,
                Context.MODE_MULTI_PROCESS);
        // When nothing has been stored the getter returns the string "560".
        return preferences.getString(VALUE_SP_LOCATION_TIME, "560");
    }

    /**
     * Lives only in this static field and is never written to preferences, so every new process
     * starts with "0".
     */
    private static String sCustomLocationTime = "0";

    /**
     * Returns the in-memory value, which is "0" until setCustomLocationTime runs in this process.
     */
    public static String getCustomLocationTime(Context ctx) {
        return sCustomLocationTime;
    }

    /**
     * Converts the int to text for storage in the field; for example 30 is stored as "30" and -1
     * as "-1".
     */
    public static void setCustomLocationTime(Context ctx, int
            timeInterval) {
        sCustomLocationTime = String.valueOf(timeInterval);
    }

    private static final String SP_FS_ID = "sp_freeswitch_id";
    private static final String VALUE_FS_ID = "value_freeswitch_id";

    /**
     * Stores the id under its own file and key; the getter returns null when unset.
     */
    public static void setFsUserID(Context ctx, String fsUserId) {
        SharedPreferences preferences = ctx.getSharedPreferences(SP_FS_ID,
                Context.MODE_MULTI_PROCESS);
        preferences.edit().putString(VALUE_FS_ID, fsUserId).commit();
    }

    public static String getFsUserID(Context ctx) {
        SharedPreferences preferences = ctx.getSharedPreferences(SP_FS_ID,
                Context.MODE_MULTI_PROCESS);
        return preferences.getString(VALUE_FS_ID, null);
    }

    private static final String SP_DEPARTMENT_ID = "sp_department_id";
    private static final String VALUE_DEPARTMENT_ID = "value_department_id";

    /**
     * Department id is kept as a string; the getter returns null until it is set.
     */
    public static void setDepartmentID(Context ctx, String departmentId) {
        SharedPreferences preferences = ctx.getSharedPreferences(SP_DEPARTMENT_ID,
                Context.MODE_MULTI_PROCESS);
        preferences.edit().putString(VALUE_DEPARTMENT_ID, departmentId).commit();
    }

    public static String getDepartmentID(Context ctx) {
        SharedPreferences preferences = ctx.getSharedPreferences(SP_DEPARTMENT_ID,
                Context.MODE_MULTI_PROCESS);
        return preferences.getString(VALUE_DEPARTMENT_ID, null);
    }

    private static final String SP_USER_PWD = "sp_user_pwd";
    private static final String VALUE_USER_PWD = "value_user_pwd";

    /**
     * Writes the given password string exactly as passed.
     */
    public static void setUserPwd(Context ctx, String pwd) {
        SharedPreferences preferences = ctx.getSharedPreferences(SP_USER_PWD,
                Context.MODE_MULTI_PROCESS);
        preferences.edit().putString(VALUE_USER_PWD, pwd).commit();
    }

    public static String getUserPwd(Context ctx) {
        SharedPreferences preferences = ctx.getSharedPreferences(SP_USER_PWD,
                Context.MODE_MULTI_PROCESS);
        return preferences.getString(VALUE_USER_PWD, null);
    }

    private static final String SP_MD5_PWD = "sp_md5_pwd";
    private static final String VALUE_MD5_PWD = "value_md5_pwd";

    /**
     * Stores whatever string the caller supplies; this class computes no hash itself.
     */
    public static void setMD5Pwd(Context ctx, String md5Pwd) {
        SharedPreferences preferences = ctx.getSharedPreferences(SP_MD5_PWD,
                Context.MODE_MULTI_PROCESS);
        preferences.edit().putString(VALUE_MD5_PWD, md5Pwd).commit();
    }

    public static String getMD5Pwd(Context ctx) {
        SharedPreferences preferences = ctx.getSharedPreferences(SP_MD5_PWD,
                Context.MODE_MULTI_PROCESS);
        return preferences.getString(VALUE_MD5_PWD, null);
    }

    private static final String SP_SERVER_IP = "sp_server_ip";
    private static final String VALUE_SERVER_IP = "value_server_ip";

    /**
     * The server address is stored as text and read back as null until set, so readers must handle
     * null.
     */
    public static void setServerIp(Context ctx, String ip) {
        SharedPreferences preferences = ctx.getSharedPreferences(SP_SERVER_IP,
                Context.MODE_MULTI_PROCESS);
        preferences.edit().putString(VALUE_SERVER_IP, ip).commit();
    }

    public static String getServerIp(Context ctx) {
        SharedPreferences preferences = ctx.getSharedPreferences(SP_SERVER_IP,
                Context.MODE_MULTI_PROCESS);
        return preferences.getString(VALUE_SERVER_IP, null);
    }

    private static final String SP_SERVER_PORT = "sp_server_port";
    private static final String VALUE_SERVER_PORT = "value_server_port";

    /**
     * The port is kept as a string, not an int; callers convert it when they need a number, and
     * the getter gives null when unset.
     */
    public static void setServerPort(Context ctx, String port) {
        SharedPreferences preferences = ctx.getSharedPreferences(SP_SERVER_PORT,
                Context.MODE_MULTI_PROCESS);
        preferences.edit().putString(VALUE_SERVER_PORT, port).commit();
    }

    public static String getServerPort(Context ctx) {
        SharedPreferences preferences = ctx.getSharedPreferences(SP_SERVER_PORT,
                Context.MODE_MULTI_PROCESS);
        return preferences.getString(VALUE_SERVER_PORT, null);
    }

    private static final String SP_REMEMBER_PWD = "sp_remember_pwd";
    private static final String VALUE_REMEMBER_PWD = "value_remember_pwd";

    /**
     * Stores the checkbox state as a boolean.
     */
    public static void setRememberPwd(Context ctx, boolean isChecked) {
        SharedPreferences preferences = ctx.getSharedPreferences(SP_REMEMBER_PWD,
                Context.MODE_MULTI_PROCESS);
        preferences.edit().putBoolean(VALUE_REMEMBER_PWD, isChecked).commit();
    }

    public static boolean getRememberPwd(Context ctx) {
        SharedPreferences preferences = ctx.getSharedPreferences(SP_REMEMBER_PWD,
                Context.MODE_MULTI_PROCESS);
        // Defaults to true, so a fresh install reads as remembering the password before any choice
        // is saved.
        return preferences.getBoolean(VALUE_REMEMBER_PWD, true);
    }

    private static final String SP_WS_SERVER_IP = "sp_ws_server_ip";
    private static final String VALUE_WS_SERVER_IP = "value_ws_server_ip";

    /**
     * Separate file and key from the plain server address; the getter returns null when unset.
     */
    public static void setWsServerIp(Context ctx, String ip) {
        SharedPreferences preferences = ctx.getSharedPreferences(SP_WS_SERVER_IP,
                Context.MODE_MULTI_PROCESS);
        preferences.edit().putString(VALUE_WS_SERVER_IP, ip).commit();
    }

    public static String getWsServerIp(Context ctx) {
        SharedPreferences preferences = ctx.getSharedPreferences(SP_WS_SERVER_IP,
                Context.MODE_MULTI_PROCESS);
        return preferences.getString(VALUE_WS_SERVER_IP, null);
    }

    private static final String SP_IMINFO_IP = "sp_iminfo_ip";
    private static final String VALUE_IMINFO_ID = "value_iminfo_ip";

    /**
     * The key constant's name and its stored text differ from the file-name constant; both setter
     * and getter use the same key, so reads match writes.
     */
    public static void setIMInfoServerIp(Context ctx, String ip) {
        SharedPreferences preferences = ctx.getSharedPreferences(SP_IMINFO_IP,
                Context.MODE_MULTI_PROCESS);
        preferences.edit().putString(VALUE_IMINFO_ID, ip).commit();
    }

    public static String getIMInfoServerIp(Context ctx) {
        SharedPreferences preferences = ctx.getSharedPreferences(SP_IMINFO_IP,
                Context.MODE_MULTI_PROCESS);
        return preferences.getString(VALUE_IMINFO_ID, null);
    }

    private static final String SP_TOKEN = "sp_token";
    private static final String VALUE_TOKEN = "value_token";

    /**
     * Token is stored as a string; getToken returns null until one is saved.
     */
    public static void setToken(Context ctx, String token) {
        SharedPreferences preferences = ctx.getSharedPreferences(SP_TOKEN,
                Context.MODE_MULTI_PROCESS);
        preferences.edit().putString(VALUE_TOKEN, token).commit();
    }

    public static String getToken(Context ctx) {
        SharedPreferences preferences = ctx.getSharedPreferences(SP_TOKEN,
                Context.MODE_MULTI_PROCESS);
        return preferences.getString(VALUE_TOKEN, null);
    }

    /**
     * Besides the status int, this file also holds the duty entries and the duty account written
     * further down.
     */
    private static final String SP_ACCOUNT_LOGIN_STATUS = "account_login_status";
    private static final String VALUE_ACCOUNT_LOGIN_STATUS = "value_account_login_status";

    /**
     * Logs the new status through the project's Logger before saving it.
     */
    public static void setAccountOnlineStatus(Context ctx,
                                              int status) {
        Logger.i("appdemo", "setAccountOnlineStatus =" + status);
        SharedPreferences preferences = ctx.getSharedPreferences(SP_ACCOUNT_LOGIN_STATUS,
                Context.MODE_MULTI_PROCESS);
        preferences.edit().putInt(VALUE_ACCOUNT_LOGIN_STATUS,
                status).commit();
    }

    public static int getAccountOnlineStatus(Context ctx) {
        SharedPreferences preferences = ctx.getSharedPreferences(SP_ACCOUNT_LOGIN_STATUS,
                Context.MODE_MULTI_PROCESS);
        // Returns 0 when no status has been stored.
        return preferences.getInt(VALUE_ACCOUNT_LOGIN_STATUS,
                0);
    }

    /**
     * Public so other code can name the same file and key directly.
     */
    public static final String SP_IS_NO_HINT_ENTRY = "sp_is_no_hint_entry";

    public static final String VALUE_IS_NO_HINT_ENTRY = "value_is_no_hint_entry";

    public static void setNoPrompt(Context ctx,
                                   boolean isNoPrompt) {

        SharedPreferences preferences = ctx.getSharedPreferences(SP_IS_NO_HINT_ENTRY,
                Context.MODE_MULTI_PROCESS);
        preferences.edit().putBoolean(VALUE_IS_NO_HINT_ENTRY,
                isNoPrompt).commit();
    }

    /**
     * Defaults to false until a choice is stored.
     */
    public static boolean getNoPrompt(Context ctx) {
        SharedPreferences preferences = ctx.getSharedPreferences(SP_IS_NO_HINT_ENTRY,
                Context.MODE_MULTI_PROCESS);
        return preferences.getBoolean(VALUE_IS_NO_HINT_ENTRY,
                false);
    }

    private static final String SP_IS_NO_UPLOAD_FILE = "sp_is_no_upload_file";

    private static final String VALUE_IS_NO_UPLOAD_FILE = "value_is_no_upload_file";

    /**
     * Stores the upload flag in its own file; the getter reads false when it was never set.
     */
    public static void setNoUpload(Context ctx,
                                   boolean isNoUpload) {

        SharedPreferences preferences = ctx.getSharedPreferences(SP_IS_NO_UPLOAD_FILE,
                Context.MODE_MULTI_PROCESS);
        preferences.edit().putBoolean(VALUE_IS_NO_UPLOAD_FILE,
                isNoUpload).commit();
    }

    public static boolean getNoUpload(Context ctx) {
        SharedPreferences preferences = ctx.getSharedPreferences(SP_IS_NO_UPLOAD_FILE,
                Context.MODE_MULTI_PROCESS);
        return preferences.getBoolean(VALUE_IS_NO_UPLOAD_FILE,
                false);
    }

    /**
     * Public file and key names used by setUpdatePassword and getUpdatePassword near the end of
     * this class.
     */
    public static final String SP_UPDATE_PASSWORD = "sp_update_password";

    public static final String VALUE_UPDATE_PASSWORD = "value_update_password";

    private static final String ENABLE_VIDEO = "enable_video";
    private static final String VALUE_ENABLE_VIDEO = "value_enable_video";

    /**
     * Stores the video switch; the getter below defaults to true.
     */
    public static void setEnableVideo(Context ctx, boolean enableVideo) {
        SharedPreferences preferences = ctx.getSharedPreferences(ENABLE_VIDEO,
                Context.MODE_MULTI_PROCESS);
        preferences.edit().putBoolean(VALUE_ENABLE_VIDEO, enableVideo).commit();
    }

    public static boolean getEnableVideo(Context ctx) {
        SharedPreferences preferences = ctx.getSharedPreferences(ENABLE_VIDEO,
                Context.MODE_MULTI_PROCESS);
        // With no stored value, video reads as enabled.
        return preferences.getBoolean(VALUE_ENABLE_VIDEO, true);
    }
    private static final String CALL_INITIATE_VIDEO = "call_initiate_video";
    private static final String VALUE_CALL_INITIATE_VIDEO = "value_call_initiate_video";

    public static void setCallInitiateVideo(Context ctx, boolean callInitiateVideo) {
        SharedPreferences preferences = ctx.getSharedPreferences(CALL_INITIATE_VIDEO,
                Context.MODE_MULTI_PROCESS);
        preferences.edit().putBoolean(VALUE_CALL_INITIATE_VIDEO, callInitiateVideo).commit();
    }

    public static boolean getCallInitiateVideo(Context ctx) {
        SharedPreferences preferences = ctx.getSharedPreferences(CALL_INITIATE_VIDEO,
                Context.MODE_MULTI_PROCESS);
        // Defaults to false until a value is stored.
        return preferences.getBoolean(VALUE_CALL_INITIATE_VIDEO, false);
    }
    private static final String CALL_AUTO_VIDEO_REQUESTS = "call_auto_video_requests";
    private static final String VALUE_CALL_AUTO_VIDEO_REQUESTS = "value_call_auto_video_requests";

    public static void setCallAutoVideoRequests(Context ctx, boolean callAutoVideoRequests) {
        SharedPreferences preferences = ctx.getSharedPreferences(CALL_AUTO_VIDEO_REQUESTS,
                Context.MODE_MULTI_PROCESS);
        preferences.edit().putBoolean(VALUE_CALL_AUTO_VIDEO_REQUESTS, callAutoVideoRequests).commit();
    }

    public static boolean getCallAutoVideoRequests(Context ctx) {
        SharedPreferences preferences = ctx.getSharedPreferences(CALL_AUTO_VIDEO_REQUESTS,
                Context.MODE_MULTI_PROCESS);
        // Defaults to false until a value is stored.
        return preferences.getBoolean(VALUE_CALL_AUTO_VIDEO_REQUESTS, false);
    }

    private static final String CALL_VIDEO_PRESET = "call_video_preset";
    private static final String VALUE_CALL_VIDEO_PRESET = "value_call_video_preset";

    /**
     * Stores the preset name as given; an unset preset reads as "default".
     */
    public static void setCallVideoPreset(Context ctx, String callVideoPreset) {
        SharedPreferences preferences = ctx.getSharedPreferences(CALL_VIDEO_PRESET,
                Context.MODE_MULTI_PROCESS);
        preferences.edit().putString(VALUE_CALL_VIDEO_PRESET, callVideoPreset).commit();
    }

    public static String getCallVideoPreset(Context ctx) {
        SharedPreferences preferences = ctx.getSharedPreferences(CALL_VIDEO_PRESET,
                Context.MODE_MULTI_PROCESS);
        return preferences.getString(VALUE_CALL_VIDEO_PRESET, "default");
    }
    private static final String CALL_PREFERED_VIDEO_SIZE = "call_prefered_video_size";
    private static final String VALUE_CALL_PREFERED_VIDEO_SIZE = "value_call_prefered_video_size";

    public static void setCallPreferedVideoSize(Context ctx, String callPreferedVideoSize) {
        SharedPreferences preferences = ctx.getSharedPreferences(CALL_PREFERED_VIDEO_SIZE,
                Context.MODE_MULTI_PROCESS);
        preferences.edit().putString(VALUE_CALL_PREFERED_VIDEO_SIZE, callPreferedVideoSize).commit();
    }

    /**
     * Returns "vga" when no preferred size has been stored.
     */
    public static String getCallPreferedVideoSize(Context ctx) {
        SharedPreferences preferences = ctx.getSharedPreferences(CALL_PREFERED_VIDEO_SIZE,
                Context.MODE_MULTI_PROCESS);
        return preferences.getString(VALUE_CALL_PREFERED_VIDEO_SIZE, "vga");
    }
    /**
     * One file holds every location field below under its own key; clearLocationInfo resets most
     * of them together.
     */
    private static final String SP_LOCATION = "location";
    private static final String VALUE_LOCATION_LONGITUDE = "location_longitude";

    public static void setLocationLongitude(Context ctx, String longitude) {
        SharedPreferences preferences = ctx.getSharedPreferences(SP_LOCATION,
                Context.MODE_MULTI_PROCESS);
        preferences.edit().putString(VALUE_LOCATION_LONGITUDE, longitude).commit();
    }

    public static String getLocationLongitude(Context ctx) {
        SharedPreferences preferences = ctx.getSharedPreferences(SP_LOCATION,
                Context.MODE_MULTI_PROCESS);
        // The default is the text "0", not a number; callers parse it themselves.
        String location = preferences.getString(VALUE_LOCATION_LONGITUDE, "0");
        return location;
    }

    private static final String VALUE_LOCATION_LATITUDE = "location_latitude";

    public static void setLocationLatitude(Context ctx, String latitude) {
        SharedPreferences preferences = ctx.getSharedPreferences(SP_LOCATION,
                Context.MODE_MULTI_PROCESS);
        preferences.edit().putString(VALUE_LOCATION_LATITUDE, latitude).commit();
    }

    public static String getLocationLatitude(Context ctx) {
        SharedPreferences preferences = ctx.getSharedPreferences(SP_LOCATION,
                Context.MODE_MULTI_PROCESS);
        // Unset latitude also reads as the text "0".
        String location = preferences.getString(VALUE_LOCATION_LATITUDE, "0");
        return location;
    }

    private static final String VALUE_LOCATION_RADIUS = "location_radius";

    public static void setLocationRadius(Context ctx, String radius) {
        SharedPreferences preferences = ctx.getSharedPreferences(SP_LOCATION,
                Context.MODE_MULTI_PROCESS);
        preferences.edit().putString(VALUE_LOCATION_RADIUS, radius).commit();
    }

    public static String getLocationRadius(Context ctx) {
        SharedPreferences preferences = ctx.getSharedPreferences(SP_LOCATION,
                Context.MODE_MULTI_PROCESS);
        // Unset radius reads as the text "0".
        String radius = preferences.getString(VALUE_LOCATION_RADIUS, "0");
        return radius;
    }

    private static final String VALUE_LOCATION_ADDRESS = "location_address";

    public static void setLocationAddress(Context ctx, String address) {
        SharedPreferences preferences = ctx.getSharedPreferences(SP_LOCATION,
                Context.MODE_MULTI_PROCESS);
        preferences.edit().putString(VALUE_LOCATION_ADDRESS, address).commit();
    }

    public static String getLocationAddress(Context ctx) {
        SharedPreferences preferences = ctx.getSharedPreferences(SP_LOCATION,
                Context.MODE_MULTI_PROCESS);
        // Unset address reads as an empty string rather than null.
        String address = preferences.getString(VALUE_LOCATION_ADDRESS, "");
        return address;
    }

    private static final String VALUE_LOCATION_TIME = "location_time";

    /**
     * The time is the one location field stored as a long.
     */
    public static void setLocationTime(Context ctx, long time) {
        SharedPreferences preferences = ctx.getSharedPreferences(SP_LOCATION,
                Context.MODE_MULTI_PROCESS);
        preferences.edit().putLong(VALUE_LOCATION_TIME, time).commit();
    }

    public static long getLocationTime(Context ctx) {
        SharedPreferences preferences = ctx.getSharedPreferences(SP_LOCATION,
                Context.MODE_MULTI_PROCESS);
        // Returns 0 when no time has been stored.
        long locationTime = preferences.getLong(VALUE_LOCATION_TIME, 0);
        return locationTime;
    }

    private static final String VALUE_LOCATION_COUNTRY = "location_country";

    public static void setLocationCountry(Context ctx, String country) {
        SharedPreferences preferences = ctx.getSharedPreferences(SP_LOCATION,
                Context.MODE_MULTI_PROCESS);
        preferences.edit().putString(VALUE_LOCATION_COUNTRY, country).commit();
    }

    public static String getLocationCountry(Context ctx) {
        SharedPreferences preferences = ctx.getSharedPreferences(SP_LOCATION,
                Context.MODE_MULTI_PROCESS);
        // Unset country reads as a fixed Chinese place name.
        String country = preferences.getString(VALUE_LOCATION_COUNTRY, "中国");
        return country;
    }

    private static final String VALUE_LOCATION_PROVINCE = "location_province";

    public static void setLocationProvince(Context ctx, String province) {
        SharedPreferences preferences = ctx.getSharedPreferences(SP_LOCATION,
                Context.MODE_MULTI_PROCESS);
        preferences.edit().putString(VALUE_LOCATION_PROVINCE, province).commit();
    }

    public static String getLocationProvince(Context ctx) {
        SharedPreferences preferences = ctx.getSharedPreferences(SP_LOCATION,
                Context.MODE_MULTI_PROCESS);
        // Unset province reads as an empty string.
        String province = preferences.getString(VALUE_LOCATION_PROVINCE, "");
        return province;
    }

    private static final String VALUE_LOCATION_CITY = "location_city";

    public static void setLocationCity(Context ctx, String city) {
        SharedPreferences preferences = ctx.getSharedPreferences(SP_LOCATION,
                Context.MODE_MULTI_PROCESS);
        preferences.edit().putString(VALUE_LOCATION_CITY, city).commit();
    }

    public static String getLocationCity(Context ctx) {
        SharedPreferences preferences = ctx.getSharedPreferences(SP_LOCATION,
                Context.MODE_MULTI_PROCESS);
        // Unset city reads as an empty string.
        String city = preferences.getString(VALUE_LOCATION_CITY, "");
        return city;
    }

    private static final String VALUE_LOCATION_DISTRICT = "location_district";

    public static void setLocationDistrict(Context ctx, String district) {
        SharedPreferences preferences = ctx.getSharedPreferences(SP_LOCATION,
                Context.MODE_MULTI_PROCESS);
        preferences.edit().putString(VALUE_LOCATION_DISTRICT, district).commit();
    }

    public static String getLocationDistrict(Context ctx) {
        SharedPreferences preferences = ctx.getSharedPreferences(SP_LOCATION,
                Context.MODE_MULTI_PROCESS);
        // Unset district reads as an empty string.
        String district = preferences.getString(VALUE_LOCATION_DISTRICT, "");
        return district;
    }

    private static final String VALUE_LOCATION_DESCRIBE = "location_describe";

    public static void setLocationDescribe(Context ctx, String describe) {
        SharedPreferences preferences = ctx.getSharedPreferences(SP_LOCATION,
                Context.MODE_MULTI_PROCESS);
        preferences.edit().putString(VALUE_LOCATION_DESCRIBE, describe).commit();
    }

    public static String getLocationDescribe(Context ctx) {
        SharedPreferences preferences = ctx.getSharedPreferences(SP_LOCATION,
                Context.MODE_MULTI_PROCESS);
        // Unset description reads as an empty string.
        String describe = preferences.getString(VALUE_LOCATION_DESCRIBE, "");
        return describe;
    }

    /**
     * Writes each location key back to the same value its getter uses as a default, so afterwards
     * reads look like a never-set location. Country is not written here and keeps its stored
     * value. Each setter commits separately, so this performs one synchronous write per field.
     */
    public static void clearLocationInfo(Context ctx) {
        setLocationLongitude(ctx, "0");
        setLocationLatitude(ctx, "0");
        setLocationAddress(ctx, "");
        setLocationTime(ctx, 0);
        setLocationProvince(ctx, "");
        setLocationCity(ctx, "");
        setLocationDistrict(ctx, "");
        setLocationDescribe(ctx, "");
    }

    private static final String SP_PTT_CALL_NUMBER = "sp_ptt_call_number";
    private static final String VALUE_UPTT_CALL_NUMBER = "value_ptt_call_number";

    /**
     * Stores the number as text; the getter returns null when unset.
     */
    public static void setPTTCallNumber(Context ctx, String callNumber) {
        SharedPreferences preferences = ctx.getSharedPreferences(SP_PTT_CALL_NUMBER,
                Context.MODE_MULTI_PROCESS);
        preferences.edit().putString(VALUE_UPTT_CALL_NUMBER, callNumber).commit();
    }

    public static String getPTTCallNumber(Context ctx) {
        SharedPreferences preferences = ctx.getSharedPreferences(SP_PTT_CALL_NUMBER,
                Context.MODE_MULTI_PROCESS);
        return preferences.getString(VALUE_UPTT_CALL_NUMBER, null);
    }
    private static final String SP_IMEI_NUMBER = "sp_imei_number";
    private static final String VALUE_IMEI_NUMBER = "value_imei_number";

    /**
     * Stores the value passed at login; the getter returns null until it is set.
     */
    public static void setLoginImei(Context ctx, String imei) {
        SharedPreferences preferences = ctx.getSharedPreferences(SP_IMEI_NUMBER,
                Context.MODE_MULTI_PROCESS);
        preferences.edit().putString(VALUE_IMEI_NUMBER, imei).commit();
    }

    public static String getLoginImei(Context ctx) {
        SharedPreferences preferences = ctx.getSharedPreferences(SP_IMEI_NUMBER,
                Context.MODE_MULTI_PROCESS);
        return preferences.getString(VALUE_IMEI_NUMBER, null);
    }
    /**
     * These keys live in the user-id file, beside the user id, not in a file of their own.
     */
    private static final String VALUE_USER_AUTHNO = "value_user_authno";
    private static final String VALUE_USER_AUTHNAME = "value_user_authname";

    public static void setUserAuthNo(Context ctx, String authNo) {
        SharedPreferences preferences = ctx.getSharedPreferences(SP_USER_ID,
                Context.MODE_MULTI_PROCESS);
        preferences.edit().putString(VALUE_USER_AUTHNO, authNo).commit();
    }

    public static String getUserAuthNo(Context ctx) {
        SharedPreferences preferences = ctx.getSharedPreferences(SP_USER_ID,
                Context.MODE_MULTI_PROCESS);
        // Returns "5" when no auth number has been stored.
        return preferences.getString(VALUE_USER_AUTHNO, "5");
    }
    public static void setUserAuthName(Context ctx, String authName) {
        SharedPreferences preferences = ctx.getSharedPreferences(SP_USER_ID,
                Context.MODE_MULTI_PROCESS);
        preferences.edit().putString(VALUE_USER_AUTHNAME, authName).commit();
    }

    public static String getUserAuthName(Context ctx) {
        SharedPreferences preferences = ctx.getSharedPreferences(SP_USER_ID,
                Context.MODE_MULTI_PROCESS);
        // Returns a fixed Chinese label when no auth name has been stored.
        return preferences.getString(VALUE_USER_AUTHNAME, "警员");
    }

    /**
     * One file holds two keys: a string selection and an int companion value.
     */
    private static final String SP_VIDEO_MONITOR = "video_monitor";
    private static final String VALUE_VIDEO_MONITOR_SELECT = "video_monitor_select";
    private static final String VALUE_VIDEO_MONITOR_SELECT_TMP = "video_monitor_select_tmp";

    /**
     * Stores the selection string; an unset value reads as an empty string.
     */
    public static void setVlaueVideoMonitorSelect(Context ctx,String value) {
        SharedPreferences preferences = ctx.getSharedPreferences(SP_VIDEO_MONITOR,
                Context.MODE_MULTI_PROCESS);
        preferences.edit().putString(VALUE_VIDEO_MONITOR_SELECT, value).commit();
    }
    public static String getVlaueVideoMonitorSelect(Context ctx) {
        SharedPreferences preferences = ctx.getSharedPreferences(SP_VIDEO_MONITOR,
                Context.MODE_MULTI_PROCESS);
        return preferences.getString(VALUE_VIDEO_MONITOR_SELECT, "");
    }
    /**
     * Stores the int value; an unset value reads as 0.
     */
    public static void setVlaueVideoMonitorSelectTmp(Context ctx,int value) {
        SharedPreferences preferences = ctx.getSharedPreferences(SP_VIDEO_MONITOR,
                Context.MODE_MULTI_PROCESS);
        preferences.edit().putInt(VALUE_VIDEO_MONITOR_SELECT_TMP, value).commit();
    }
    public static int getVlaueVideoMonitorSelectTmp(Context ctx) {
        SharedPreferences preferences = ctx.getSharedPreferences(SP_VIDEO_MONITOR,
                Context.MODE_MULTI_PROCESS);
        return preferences.getInt(VALUE_VIDEO_MONITOR_SELECT_TMP, 0);
    }

    /**
     * Two keys in the account-status file; the boolean argument of the duty methods picks which
     * one is used.
     */
    private static final String DUTY_ON = "duty_on";
    private static final String DUTY_OFF = "duty_off";

    /**
     * true reads the duty_on key and false the duty_off key; an unset key gives an empty string.
     */
    public static String getDutyPref(Context context, boolean onDuty) {
        SharedPreferences preferences = context.getSharedPreferences(SP_ACCOUNT_LOGIN_STATUS,
                Context.MODE_MULTI_PROCESS);
        return preferences.getString(onDuty ? DUTY_ON : DUTY_OFF, "");
    }

    public static void setDutyPref(Context context, boolean onDuty, String pref) {
        SharedPreferences preferences = context.getSharedPreferences(SP_ACCOUNT_LOGIN_STATUS,
                Context.MODE_MULTI_PROCESS);
        // Uses apply, so the write is queued and the method returns before it reaches disk; a read
        // in the same process still sees the new value at once.
        preferences.edit().putString(onDuty ? DUTY_ON : DUTY_OFF, pref).apply();
    }
    private static final String DUTY_ACCOUNT = "duty_acc";


    /**
     * Stored in the account-status file; returns an empty string when unset.
     */
    public static String getDutyAccount(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(SP_ACCOUNT_LOGIN_STATUS,
                Context.MODE_MULTI_PROCESS);
        return preferences.getString(DUTY_ACCOUNT, "");
    }

    /**
     * Unlike setDutyPref, this commits synchronously.
     */
    public static void setDutyAccount(Context context, String account) {
        SharedPreferences preferences = context.getSharedPreferences(SP_ACCOUNT_LOGIN_STATUS,
                Context.MODE_MULTI_PROCESS);
        preferences.edit().putString(DUTY_ACCOUNT, account).commit();
    }


    private static final String SP_FENCE = "sp_fence";

    private static final String VALUE_SELECTED_FENCE_ID = "value_selected_fence_id";

    /**
     * A null id is saved as "-1", the same value the getter returns when nothing is stored, so a
     * cleared selection and a never-made one read alike.
     */
    public static void setSelectedFenceId(Context ctx, String fenceId) {
        fenceId = fenceId == null ? "-1" : fenceId;
        SharedPreferences preferences = ctx.getSharedPreferences(SP_FENCE,
                Context.MODE_MULTI_PROCESS);
        preferences.edit().putString(VALUE_SELECTED_FENCE_ID, fenceId).commit();
    }

    public static String getSelectedFenceId(Context ctx) {
        SharedPreferences preferences = ctx.getSharedPreferences(SP_FENCE,
                Context.MODE_MULTI_PROCESS);
        // Returns "-1" when no fence has been selected.
        return preferences.getString(VALUE_SELECTED_FENCE_ID, "-1");
    }

    /**
     * Uses apply, so the write completes in the background; an unset value reads as "0".
     */
    public static void setUpdatePassword(Context ctx,String update) {
        SharedPreferences preferences = ctx.getSharedPreferences(SP_UPDATE_PASSWORD,
                Context.MODE_MULTI_PROCESS);
        preferences.edit().putString(VALUE_UPDATE_PASSWORD, update).apply();
    }

    public static String getUpdatePassword(Context ctx) {
        SharedPreferences preferences = ctx.getSharedPreferences(SP_UPDATE_PASSWORD,
                Context.MODE_MULTI_PROCESS);
        return preferences.getString(VALUE_UPDATE_PASSWORD, "0");
    }

    private static final String SP_LOCATION_ID = "sp_location_id";

    private static final String VALUE_SELECTED_LOCATION_ID = "value_selected_location_id";

    /**
     * Same rule as the fence id: null becomes "-1", matching the getter's default.
     */
    public static void setSelectedLocationId(Context ctx, String locationId) {
        locationId = locationId == null ? "-1" : locationId;
        SharedPreferences preferences = ctx.getSharedPreferences(SP_LOCATION_ID,
                Context.MODE_MULTI_PROCESS);
        preferences.edit().putString(VALUE_SELECTED_LOCATION_ID, locationId).commit();
    }

    public static String getSelectedLocationId(Context ctx) {
        SharedPreferences preferences = ctx.getSharedPreferences(SP_LOCATION_ID,
                Context.MODE_MULTI_PROCESS);
        // Returns "-1" when no location id has been selected.
        return preferences.getString(VALUE_SELECTED_LOCATION_ID, "-1");
    }

    private static final String SP_USER_COLOR = "sp_user_color";
    private static final String VALUE_USER_COLOR = "value_user_color";

    /**
     * Stores the color string as given.
     */
    public static void setUserColor(Context ctx, String userColor) {
        SharedPreferences preferences = ctx.getSharedPreferences(SP_USER_COLOR,
                Context.MODE_MULTI_PROCESS);
        preferences.edit().putString(VALUE_USER_COLOR, userColor).commit();
    }

    public static String getUserColor(Context ctx) {
        SharedPreferences preferences = ctx.getSharedPreferences(SP_USER_COLOR,
                Context.MODE_MULTI_PROCESS);
        // Returns the hex text "#000000" when no color has been stored.
        return preferences.getString(VALUE_USER_COLOR, "#000000");
    }
}
