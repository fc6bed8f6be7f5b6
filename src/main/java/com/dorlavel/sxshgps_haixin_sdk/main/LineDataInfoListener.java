/*
 * Callback contract with one hook for a single line data record and one for a list of records
 * reported as alarms.
 */
package com.dorlavel.sxshgps_haixin_sdk.main;

import com.dorlavel.sxshgps_haixin_sdk.bean.LineDataBean;

import java.util.List;

public interface LineDataInfoListener {
    public void onLineDataInfo(LineDataBean lineDataBean);

    public void onAlarmLineDataInfo(List<LineDataBean> lineDataBeans);

}
