package com.zalmevik.hirtc.android.kit;

/**
 * 音频激励评估标准
 */
class AudioInspireInfo {
    // 用户ID
    public  String userId;

    // 音量为0的连续时间
    public  int audioMuteTime ;

    // 音量不为0的连续时间
    public int audioContinueTime;

    // 该音轨是否被激励
    public  boolean isInspired ;

    // 该音轨是否被弹出了
    public  boolean isExit ;

    // 连续多少次（轮）没有上报音量
    public  int unReportTimes ;
}
