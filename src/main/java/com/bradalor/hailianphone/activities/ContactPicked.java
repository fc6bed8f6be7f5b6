package com.bradalor.hailianphone.activities;

import android.net.Uri;

/**
 * Callback that receives a picked contact's number, name and photo Uri.
 */
interface ContactPicked {
    /**
     * @param address 电话号码
     * @param name 姓名
     * @param photoUri 头像
     */
    void setAddresGoToDialerAndCall(String address, String name, Uri photoUri);
}
