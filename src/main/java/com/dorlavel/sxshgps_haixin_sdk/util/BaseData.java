/*
 * Holds process-wide static state. initialize stores a Context and creates a Handler bound to the
 * main looper, and the getters return them. Until initialize runs, getContext and getHandler
 * return null and getPackageName throws NullPointerException. The public lists and strings are
 * plain mutable fields with no locking, shared by every caller.
 */
package com.dorlavel.sxshgps_haixin_sdk.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dorlavel.sxshgps_haixin_sdk.bean.CH_MessageBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 全局变量
 *
 */
public class BaseData {
    public static boolean isDebug = true;// 调试模式


    @SuppressLint("StaticFieldLeak")
    private static Context context; // 上下文
    private static Handler handler; // 全局handler

    public static List<CH_MessageBean> chMsgList = new ArrayList<>(); // 行车叫号

    public static List<Integer> notifyIdList = new ArrayList<>(); // 通知ID
    public static String msg_RC_WorkPlan = "";//命令
    public static String msg_ID = "";//控制器ID
    public static String vehicleIpAddr = "";//本机ip地址

    // 初始化与生成
    public static void initialize(Context context) {
        BaseData.context = context;
        BaseData.handler = new Handler(Looper.getMainLooper());
    }

    public static Context getContext() {
        return context;
    }

    public static Handler getHandler() {
        return handler;
    }

    public static String getPackageName() {
        return context.getPackageName();
    }// 获取包名





}
