/*
 * Decides storage behaviour by matching the device model name against two fixed lists of
 * substrings, ignoring case.
 */
package hisense.phone.monitor.utils;

import android.text.TextUtils;

import java.util.Arrays;
import java.util.List;

public class DeviceUtil {

	/***外置sd卡使用黑名单*/
    private final static String[] EXTERNAL_STORAGE = new String[] {
            "YL-T5","N9S","ZXAN9"
    };
    /***限制使用外置sd卡的设备*/
    private final static String[] EXTERNAL_STORAGE_ANDROID8 = new String[] {
           "0"
    };

    public static final boolean XinZhengJianYu = false;


    /**
     * Returns true when Build.MODEL contains any listed entry, so a model such as "ABC-N9S Pro"
     * matches "N9S". A null or empty model returns false.
     */
    public static boolean isExtStorage(){
        List<String> externalStorageBlackList = Arrays.asList(EXTERNAL_STORAGE);
        for (String blackModel : externalStorageBlackList) {
            String model = android.os.Build.MODEL;
            if (!TextUtils.isEmpty(model) && model.toLowerCase().contains(blackModel.toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断设备型号是否需要使用外置存储
     */
    public static boolean isUseExtStorage(){

        // This uses the same matching as isExtStorage, so with the single listed entry, any model
        // name containing that character returns true.
        List<String> externalStorageBlackListAndroid8 = Arrays.asList(EXTERNAL_STORAGE_ANDROID8);
        for (String blackModel : externalStorageBlackListAndroid8) {
            String model = android.os.Build.MODEL;
            if (!TextUtils.isEmpty(model) && model.toLowerCase().contains(blackModel.toLowerCase())) {
                return true;
            }
        }
        return false;
    }

}
