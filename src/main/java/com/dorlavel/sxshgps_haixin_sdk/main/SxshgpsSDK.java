package com.dorlavel.sxshgps_haixin_sdk.main;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.dorlavel.sxshgps_haixin_sdk.bean.Common_DeviceInfoBean;
import com.dorlavel.sxshgps_haixin_sdk.bean.LineDataBean;
import com.dorlavel.sxshgps_haixin_sdk.dao.DaoMaster;
import com.dorlavel.sxshgps_haixin_sdk.dao.DaoSession;
import com.dorlavel.sxshgps_haixin_sdk.dao.Points;
import com.dorlavel.sxshgps_haixin_sdk.http.HttpUtils;
import com.dorlavel.sxshgps_haixin_sdk.http.RequestParam;
import com.dorlavel.sxshgps_haixin_sdk.http.callback.OnResultObjectCallBack;
import com.dorlavel.sxshgps_haixin_sdk.util.BaseData;
import com.dorlavel.sxshgps_haixin_sdk.util.DaoUtils;
import com.dorlavel.sxshgps_haixin_sdk.util.DateUtils;
import com.dorlavel.sxshgps_haixin_sdk.util.FileUtils;
import com.dorlavel.sxshgps_haixin_sdk.util.GpsServiceUtil;
import com.dorlavel.sxshgps_haixin_sdk.util.L;
import com.dorlavel.sxshgps_haixin_sdk.util.LogFileUtils;
import com.dorlavel.sxshgps_haixin_sdk.util.MD5Utils;
import com.dorlavel.sxshgps_haixin_sdk.util.PublicUtil;
import com.dorlavel.sxshgps_haixin_sdk.util.SharedPreferencesHelper;
import com.dorlavel.sxshgps_haixin_sdk.util.SqliteOpenHelper;
import com.dorlavel.sxshgps_haixin_sdk.util.StringUtils;
import com.tamic.novate.util.NetworkUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class SxshgpsSDK {
    private static SxshgpsSDK sxshgpsSDK;
    private String TAG = "SxshgpsSDK";
    private boolean remind_flag = true;
    private List<LineDataBean> LineDataBeanList = new ArrayList<>();
    private List<Points> points = new ArrayList<>();
    double lat1 = 0, lng1 = 0;
    private float speed=0;//速度
    private float bearing=0;//偏航角
    private String info_temp = "";//计算信息

    private String dbName = "SXSHGPS";
    private SqliteOpenHelper helper;
    private DaoSession daoSession;
    private LocationManager locationManager;
    private Context mcontext;
    private LocationListener listener;
    private LineDataInfoListener lineDataInfoListener;
    private long minTimeMs=1000;
    private Timer timer;
    private TimerTask task;
    private Timer timer1;
    private TimerTask task1;

    Looper looper;
    MyHandler myHandler;

    private List<Double> mileage_temp = new ArrayList<>();
    private String line_name_temp="";
    private int count = 0;

    private PowerManager.WakeLock mWakeLock;
    private String haixin_imei;
    private SxshgpsSDK() {
        looper= Looper.myLooper();
        myHandler = new MyHandler(looper);
    }

    private SxshgpsSDK(Context context, LineDataInfoListener lineDataInfoListener, String haixin_imei,long minTimeMs) {

        looper= Looper.myLooper();
        myHandler = new MyHandler(looper);
        CrashHandler.getInstance().init(context);
        L.e(TAG,"初始化！");
        this.mcontext = context;
        this.lineDataInfoListener = lineDataInfoListener;
        this.haixin_imei = haixin_imei;
        this.minTimeMs=minTimeMs;
        //数据库初始化
        helper = new SqliteOpenHelper(mcontext, dbName);
        daoSession = new DaoMaster(helper.getWritableDb()).newSession();
        checkPermissions();

    }



    public static synchronized SxshgpsSDK getInstance(Context context, LineDataInfoListener lineDataInfoListener,
                                                      String haixin_imei,long minTimeMs) {

        if (sxshgpsSDK == null) {
            sxshgpsSDK = new SxshgpsSDK(context, lineDataInfoListener, haixin_imei,minTimeMs);
        }
        return sxshgpsSDK;
    }

    //SDK服务器地址，系统属性sxshgps.server.url可指向其他服务器
    private static String serverUrl() {
        return System.getProperty("sxshgps.server.url", "http://203.0.113.1:8397/");
    }

    public static SxshgpsSDK getSxshgpsSDK() {
        return sxshgpsSDK;
    }

    //设置作业点
    public void setLineDataBeans(List<LineDataBean> lineDataBeans) {
        LogFileUtils.e(TAG, "设置作业点集合  " + lineDataBeans.size());
        for (int i=0;i<lineDataBeans.size();i++){
            lineDataBeans.get(i).setRemind(0);
        }
        LineDataBeanList.clear();
        this.LineDataBeanList.addAll(lineDataBeans);
    }

    //设置提醒标记
    public void setStop_flag(boolean stop_flag) {
        LogFileUtils.e(TAG, "设置提醒标记  " + stop_flag);
        this.remind_flag = stop_flag;
    }

    //校验设备机串号
    private void checkPermissions() {
        LogFileUtils.e(TAG, "版本：" + Build.VERSION.SDK_INT);
        if (Build.VERSION.SDK_INT >= 29) {
            LogFileUtils.e(TAG, "AndroidQ以上Acme提供机串号" + haixin_imei);
            if (!TextUtils.isEmpty(haixin_imei)) {
                String[] codes = FileUtils.readTxtFile(mcontext);
                L.e("aaaaaaaaaaaa", "aaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaa" + codes.length);
                if (codes.length != 3) {
                    //本地无记录时生成随机卡串并保存
                    try {
                        String firstCode = MD5Utils.Md516(UUID.randomUUID().toString().replace("-", ""));
                        String secondCode = MD5Utils.Md516(UUID.randomUUID().toString().replace("-", ""));
                        FileUtils.write(mcontext, firstCode + "\n" + secondCode);
                        checkPhonePrivileges(haixin_imei, haixin_imei + "_acme", secondCode + "_acme", "", "", "", "1");
                    } catch (IOException e) {
                        e.printStackTrace();
                        L.e("aaaaaaaaaaa", "异常：" + e.toString());
                    }
                    return;
                }
                checkPhonePrivileges(haixin_imei, haixin_imei + "_acme", codes[1] + "_acme", "", "", "", codes[2]);
                return;
            }
            LogFileUtils.e(TAG, "AndroidQ以上Acme提供机串号为空！");
            LineDataBean lineDataBean = new LineDataBean();
            lineDataBean.setWrong_type(-208);
            lineDataBean.setWrong_msg("AndroidQ以上Acme提供机串号为空！");
            if (remind_flag) {
                if (lineDataInfoListener != null) {
                    lineDataInfoListener.onLineDataInfo(lineDataBean);
                }
            }
        } else {
            if (PublicUtil.getIMEICode(mcontext) != null) {
                checkPhonePrivileges(PublicUtil.getIMEICode(mcontext), PublicUtil.getIMEICode(mcontext) + "_acme",
                        PublicUtil.getIMEICode(mcontext) + "_acme", "", "", "", "1");
                return;
            }
            LogFileUtils.e(TAG, "机串号获取失败");
            LineDataBean lineDataBean = new LineDataBean();
            lineDataBean.setWrong_type(-202);
            lineDataBean.setWrong_msg("机串号获取失败");
            if (remind_flag) {
                if (lineDataInfoListener != null) {
                    lineDataInfoListener.onLineDataInfo(lineDataBean);
                }
            }
        }
    }

    //校验结束处理
    private void checkPhoneFinish(String phoneNum, boolean checked, String IMEICode, String SIMCode) {
        if (checked) {
            LineDataBean lineDataBean = new LineDataBean();
            if (PublicUtil.getDeviceInfo(mcontext).getIsForbidden().equals("1")) {
                LogFileUtils.e(TAG, "该设备已禁用");
                lineDataBean.setWrong_type(-201);
                lineDataBean.setWrong_msg("该设备已禁用！");
            } else {
                LogFileUtils.e(TAG, "校验通过准备开启服务");
                init();
                String currentDate = DateUtils.getCurrentDateStr3();
                new SharedPreferencesHelper(mcontext, "checkphonedatetime").put("datetime", currentDate);
                lineDataBean.setWrong_type(200);
                lineDataBean.setWrong_msg("校验通过！");
            }
            if (remind_flag) {
                if (lineDataInfoListener != null) {
                    lineDataInfoListener.onLineDataInfo(lineDataBean);
                }
            }
        } else {
            LogFileUtils.e(TAG, "后台获取校验码");
            requestGetVerification(phoneNum, StringUtils.SubStringlength11(phoneNum), IMEICode, SIMCode);
        }
    }

    //机串卡串校验
    private void checkPhonePrivileges(String phone_num, String IMEICode, String SIMCode, String mobile,
                                      String verificationCode, String phoneIP, String flag) {
        Log.e(TAG, "当前网络是否可用net:" + NetworkUtil.isNetworkAvailable(mcontext));
        LogFileUtils.e(TAG, "机串IMEICode:" + IMEICode);
        LogFileUtils.e(TAG, "卡串SIMCode:" + SIMCode);
        if (NetworkUtil.isNetworkAvailable(mcontext)) {
            RequestParam param = new RequestParam();
            param.addParameter("IMEICode", IMEICode);
            param.addParameter("SIMCode", SIMCode);
            param.addParameter("MOBILE", mobile);
            param.addParameter("VERIFICATIONCode", verificationCode);
            param.addParameter("versionName", "Acmesdk");
            param.addParameter("phoneModel", PublicUtil.getPhoneModel());
            param.addParameter("systemVersion", PublicUtil.getSystemVersion());
            param.addParameter("phoneIP", phoneIP);
            HttpUtils.getInstance(mcontext).setBaseUrl(serverUrl()).
                    postRequest("/api/APPSERVICE/BaseInfo/CheckPhonePrivileges",
                            param, new OnResultObjectCallBack<String>(mcontext) {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onFailure(Object requestTag, Exception e) {
                            LogFileUtils.e(TAG + "检验失败onFailure", e.toString());
                            LineDataBean lineDataBean = new LineDataBean();
                            lineDataBean.setWrong_type(-204);
                            lineDataBean.setWrong_msg("检验失败onFailure");
                            if (remind_flag) {
                                if (lineDataInfoListener != null) {
                                    lineDataInfoListener.onLineDataInfo(lineDataBean);
                                }
                            }
                        }

                        @Override
                        public void onSuccess(boolean isOK, int code, String msg, Object requestTag, String object, String originalData) {
                            LogFileUtils.e(TAG, "机串卡串校验返回值：" + object);
                            if (isOK) {
                                //保存设备信息及服务地址
                                Common_DeviceInfoBean deviceInfoBean = JSONObject.parseObject(object, Common_DeviceInfoBean.class);
                                String phone = deviceInfoBean.getPhone();
                                String ipAddress = deviceInfoBean.getIpAddress();
                                SharedPreferencesHelper preferencesHelper = new SharedPreferencesHelper(mcontext,
                                        "SharedPreferences_Common");
                                preferencesHelper.put("device_info", object);
                                preferencesHelper.put("phone_number", phone);
                                preferencesHelper.put("ip_address", ipAddress);
                                preferencesHelper.put("ip_address_for_rain", deviceInfoBean.getIpAddress2());
                                preferencesHelper.put("ip_address_for_push", deviceInfoBean.getIpAddress3());
                                BaseData.vehicleIpAddr = deviceInfoBean.getIpAddress3();
                                preferencesHelper.put("ip_address_for_flood", deviceInfoBean.getIpAddress4());
                                preferencesHelper.put("ip_address5", deviceInfoBean.getIpAddress5());
                                checkPhoneFinish(phone_num, true, IMEICode, SIMCode);
                            } else {
                                checkPhoneFinish(phone_num, false, IMEICode, SIMCode);
                            }
                        }
                    });
        } else {
            //无网络时，24小时内校验过则视为通过
            String currentDate = DateUtils.getCurrentDateStr3();
            long lastCheckTime = DateUtils.getStringToTimeStamp4((String) new SharedPreferencesHelper(mcontext,
                    "checkphonedatetime").getSharedPreference("datetime", ""));
            LineDataBean lineDataBean = new LineDataBean();
            if (DateUtils.getStringToTimeStamp4(currentDate) - lastCheckTime <= 86400000L) {
                LogFileUtils.e(TAG, "无网络！且在24小时内有验证");
                checkPhoneFinish(phone_num, true, IMEICode, SIMCode);
                lineDataBean.setWrong_type(-206);
                lineDataBean.setWrong_msg("无网络！且在24小时内有验证");
            } else {
                LogFileUtils.e(TAG, "无网络！");
                lineDataBean.setWrong_type(-207);
                lineDataBean.setWrong_msg("无网络！请在网络良好时使用！");
            }
            if (remind_flag) {
                if (lineDataInfoListener != null) {
                    lineDataInfoListener.onLineDataInfo(lineDataBean);
                }
            }
        }
    }

    //获取校验码
    private void requestGetVerification(String phoneNum, String mobile, String IMEICode, String SIMCode) {
        RequestParam param = new RequestParam();
        param.addParameter("mobile", mobile);
        HttpUtils.getInstance(mcontext).setBaseUrl(serverUrl()).
                jsonRequest("api/appservice/baseinfo/getverificationcode",
                        param, new OnResultObjectCallBack<String>(mcontext) {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onFailure(Object requestTag, Exception e) {
                        LogFileUtils.e(TAG + "检验码获取失败onFailure", e.toString());
                        LineDataBean lineDataBean = new LineDataBean();
                        lineDataBean.setWrong_type(-209);
                        lineDataBean.setWrong_msg("检验码获取失败onFailure");
                        if (remind_flag) {
                            if (lineDataInfoListener != null) {
                                lineDataInfoListener.onLineDataInfo(lineDataBean);
                            }
                        }
                    }

                    @Override
                    public void onSuccess(boolean isOK, int code, String msg, Object requestTag, String object, String originalData) {
                        if (isOK) {
                            JSONObject jsonObject = JSONObject.parseObject(object);
                            if (jsonObject.containsKey("verificationcode")) {
                                String verificationCode = jsonObject.getString("verificationcode");
                                checkPhonePrivileges(phoneNum, IMEICode, SIMCode, mobile, verificationCode, "", "1");
                            }
                        } else {
                            String errorMsg = JSONObject.parseObject(object).getString("msg");
                            LogFileUtils.e(TAG, errorMsg);
                            LineDataBean lineDataBean = new LineDataBean();
                            lineDataBean.setWrong_type(-205);
                            lineDataBean.setWrong_msg(errorMsg);
                            if (remind_flag) {
                                if (lineDataInfoListener != null) {
                                    lineDataInfoListener.onLineDataInfo(lineDataBean);
                                }
                            }
                        }
                    }
                });
    }


    private void releaseWakeLock() {
        Log.i(TAG, "releaseWakeLock");
        if (mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.release();
        }
        mWakeLock = null;
    }

    private void acquireWakeLock() {
        Log.i(TAG, "acquireWakeLock");
        if (null == mWakeLock) {
            mWakeLock = ((PowerManager) mcontext.getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "myapp:sxshgps_acme");
            if (mWakeLock != null) {
                mWakeLock.acquire();
            }
        }
    }
    //初始化定位
    private void initLocation() {
        LogFileUtils.e(TAG, "定位开启");
        LocationManager locationManager = (LocationManager) mcontext.getSystemService(Context.LOCATION_SERVICE);
        boolean gpsstart = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (gpsstart) {
            setLocationListener();
            getLocation();
        }
    }
    private void init(){
        Log.i("readRoadStringdata","判断信息00-  "+(lineDataInfoListener!=null));
        LogFileUtils.e(TAG, "服务开启");
        new Thread(){
            @Override
            public void run() {
                try {
                    while (true){
                        Thread.sleep(60*1000);
                        LogFileUtils.e(TAG+"定时记录",lng1+" |  "+lat1+"  -  "+info_temp);
                        if (lng1==10000){
                            LineDataBean lineDataBean=new LineDataBean();
                            lineDataBean.setWrong_type(-102);
                            lineDataBean.setWrong_msg("GPS数据为空！");
                            if (remind_flag) {
                                if (lineDataInfoListener != null) {
                                    lineDataInfoListener.onLineDataInfo(lineDataBean);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
        LogFileUtils.e(TAG,"定位时长"+minTimeMs);
        if (minTimeMs<=60*1000){
            initLocation();
        }else{
            TimerTaskLocation();
        }
        Common_DeviceInfoBean deviceInfoBean= PublicUtil.getDeviceInfo(mcontext);
        if (deviceInfoBean.getIsLocation().equals("Y")){
            TimerUploadLocatipon();
        }else {
            LogFileUtils.e(TAG, "用户返回N，不上传定位  "+deviceInfoBean.getIsLocation());
        }
        new GpsServiceUtil().get_version(mcontext,daoSession);

    }


    private void TimerTaskLocation() {
        timer = new Timer();
        task = new TimerTask() {
            @Override
            public void run() {
                try {
                    Message msg = myHandler.obtainMessage();
                    msg.arg1 = 1;
                    msg.sendToTarget();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        timer.schedule(task, 1000,minTimeMs);
    }

    private void TimerUploadLocatipon() {
        timer1 = new Timer();
        task1 = new TimerTask() {
            @Override
            public void run() {
                try {
                    GPSUpload();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        timer1.schedule(task1, 30*1000,2*60*1000);
    }
    private void GPSUpload() {
        LogFileUtils.e("aaaaaaaa", "=======================上传定位开始");
        RequestParam param = new RequestParam();
        param.addParameter("time", ""+ DateUtils.getCurrentDateStr3());//采集时间
        param.addParameter("longitude", this.lng1);//经度
        param.addParameter("latitude", this.lat1);//纬度
        param.addParameter("speed", this.speed);//速度
        param.addParameter("bearing", this.bearing);//偏航角
        param.addParameter("satelliteNum", "0");//卫星数
        param.addParameter("battery","0");//电量
        param.addParameter("signal","0");//信号值
        param.addParameter("locationType","GPS");//定位类型
        param.addParameter("locationflag","1");//定位标记
        param.addParameter("check_type",0);//校验方式
        String baseurl = PublicUtil.getIpAddress(mcontext);
        HttpUtils.getInstance(mcontext).setBaseUrl(baseurl).
                jsonRequest("/Api/APPSERVICE/APPSERVICE/UploadLocationInfo",
                        param, new OnResultObjectCallBack<String>(mcontext) {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onFailure(Object requestTag, Exception e) {
                        LogFileUtils.e("定位上传", "上传失败2：" + requestTag + e.toString() + " 入参：" + param.toString());


                    }

                    @Override
                    public void onSuccess(boolean isOK, int code, String msg, Object requestTag, String object, String originalData) {
                        if (isOK) {
                            LogFileUtils.e("aaaaaaaa定位上传","上传成功："+object+" 入参："+param.toString());
                        } else {
                            LogFileUtils.e("定位上传","上传失败1："+msg+" 入参："+param.toString());
                        }
                    }
                });

    }

    private void setLocationListener() {
        listener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                try {
                    Map<String, Object> map;
                    if (location != null) {
                        //经纬度GPS数据保存
                        lat1 = location.getLatitude();
                        lng1 = location.getLongitude();
                        speed=location.getSpeed();
                        bearing=location.getBearing();//偏航角
                        location.getAltitude();
                        Log.i(TAG, "onLocationChanged GPS数据-" + "" + lat1 + "  |  " + lng1);
                        //获取定位点所在线路及提醒信息
                        map = DaoUtils.getallInfo(lat1, lng1,daoSession,mcontext,LineDataBeanList);
                        LineDataBean lineDataBean = (LineDataBean) map.get("line");
                        List<LineDataBean> line_info_listdata = (List<LineDataBean>) map.get("linelist");
                        if (lineDataBean==null) {
                            Log.i(TAG, "计算信息-未找到" );
                            lineDataBean=new LineDataBean();
                        }
                        if (TextUtils.isEmpty(lineDataBean.getLine_name())){
                            lineDataBean.setWrong_type(-101);
                            lineDataBean.setWrong_msg("有定位无线名信息！");
                        }else{
                            //返回值 线名，行别，里程数
                            lineDataBean.setWrong_type(100);
                            lineDataBean.setWrong_msg("正常返回线名行别里程信息！");
                            if (!line_name_temp.equals(lineDataBean.getLine_name())) {
                                mileage_temp.clear();
                            }
                            mileage_temp.add(lineDataBean.getMileage());
                            line_name_temp = lineDataBean.getLine_name();

                            if (mileage_temp.size() >= 3) {
                                //判断是否为特殊路段
                                boolean low_speed_road = DaoUtils.getSpectialLine(daoSession,lineDataBean.getLine_name(),lineDataBean.getMileage());
                                L.e(TAG,"数据符合,计算行别  "+low_speed_road);
                                //根据最近三次里程连续增加或连续减少判断行别
                                if (mileage_temp.get(mileage_temp.size() - 1) >= mileage_temp.get(mileage_temp.size() - 2) && mileage_temp.get(mileage_temp.size() - 2) >= mileage_temp.get(mileage_temp.size() - 3)) {
                                    if(low_speed_road){
                                        lineDataBean.setDir("上");
                                        L.e(TAG, "特殊行别上");
                                    }else{
                                        lineDataBean.setDir("下");
                                        L.e(TAG, "正常行别下");
                                    }
                                } else if (mileage_temp.get(mileage_temp.size() - 1) < mileage_temp.get(mileage_temp.size() - 2) && mileage_temp.get(mileage_temp.size() - 2) < mileage_temp.get(mileage_temp.size() - 3)) {
                                    if(low_speed_road) {
                                        lineDataBean.setDir("下");
                                        L.e(TAG, "特殊行别下");
                                    }else{
                                        lineDataBean.setDir("上");
                                        L.e(TAG, "正常行别上");
                                    }
                                }
                            }
                            info_temp=lineDataBean.getLine_name()+"|"+lineDataBean.getDir()+"|"+lineDataBean.getMileage();
                        }
                        Log.i(TAG, "计算信息-" + info_temp+"  "+remind_flag);
                        Log.i(TAG, "提醒信息-" + line_info_listdata.size()+"  "+remind_flag);
                        Log.i("readRoadStringdata","判断信息-  "+(lineDataInfoListener!=null));
                        if(lineDataBean!=null) {
                            if (remind_flag) {
                                if (lineDataInfoListener != null) {
                                    lineDataInfoListener.onLineDataInfo(lineDataBean);
                                }
                            }
                        }
                        if (line_info_listdata.size()>0) {//有提醒信息
                            if (remind_flag) {
                                if (lineDataInfoListener != null) {
                                    lineDataInfoListener.onAlarmLineDataInfo(line_info_listdata);
                                }
                            }
                        }
                    } else {
                        Log.i(TAG, "gps数据为空");
                        LineDataBean lineDataBean=new LineDataBean();
                        lineDataBean.setWrong_type(-102);
                        lineDataBean.setWrong_msg("GPS数据为空！");
                        if (remind_flag) {
                            if (lineDataInfoListener != null) {
                                lineDataInfoListener.onLineDataInfo(lineDataBean);
                            }
                        }
                    }
                    count++;
                    if (minTimeMs>60*1000) {
                        if (count >= 10) {
                            LogFileUtils.e(TAG,"获取定位后关闭监听");
                            stopLocation();
                        }
                    }
                } catch (Exception e) {
                    Log.i(TAG, "错误信息-2  " + e.getMessage());
                    e.printStackTrace();
                }

            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
                Log.i(TAG, "onStatusChanged   " + "provider " + provider + "  status  " + status);
            }

            @Override
            public void onProviderEnabled(String provider) {
                Log.i(TAG, "onProviderEnabled   " + "provider " + provider);
            }

            @Override
            public void onProviderDisabled(String provider) {
                Log.i(TAG, "onProviderDisabled   " + "provider " + provider);
            }
        };
    }



    @SuppressLint("MissingPermission")
    private void getLocation() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (mcontext.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                    mcontext.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                //版本适配，已有权限
                LogFileUtils.e(TAG, "GlobexGPS模块正常");
                LineDataBean lineDataBean=new LineDataBean();
                lineDataBean.setWrong_type(-102);
                lineDataBean.setWrong_msg("GlobexGPS模块正常");
                if (remind_flag) {
                    if (lineDataInfoListener != null) {
                        lineDataInfoListener.onLineDataInfo(lineDataBean);
                    }
                }
                //权限ok,初始化定位
                //获得定位服务
                locationManager = (LocationManager) mcontext.getSystemService(Context.LOCATION_SERVICE);
                //查找服务信息
                Criteria criteria = new Criteria();
                criteria.setAccuracy(Criteria.ACCURACY_COARSE);//粗略精度
                criteria.setAltitudeRequired(false);//不要求海拔信息
                criteria.setBearingRequired(false);//不要求方位信息
                criteria.setCostAllowed(true);//允许产生费用
                criteria.setPowerRequirement(Criteria.POWER_LOW);//低功耗

                String provider_best = locationManager.getBestProvider(criteria, true);
                Log.i(TAG, "provider_best " + provider_best);
                if (minTimeMs<=60*1000){
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, minTimeMs, 0, listener);
                }else{
                    //定位间隔大于1分钟时由定时器重启定位，监听按1秒间隔
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1 * 1000, 0, listener);
                }

            } else {
                //权限缺失
                Log.i(TAG, "权限缺失");

            }

        } else {
            Log.i(TAG, "api版本低于23");
        }
    }
    public void stopLocation() {
        Log.e(TAG, "去除定位监听");
        if (locationManager != null && listener != null) {
            locationManager.removeUpdates(listener);
            listener=null;
        }
        if (listener!=null){
            listener=null;
        }
        if (locationManager!=null){
            locationManager=null;
        }
    }

    class MyHandler extends Handler {
        public MyHandler() {
        }

        public MyHandler(Looper L) {
            super(L);
        }

        // 接收定时消息
        @Override
        public void handleMessage(Message msg) {
            if (msg.arg1 == 1) {
                count=0;
                //重新定位
                LogFileUtils.e(TAG,"定时重启定位");
                lng1=0;
                lat1=0;
                stopLocation();
                initLocation();
            }
        }
    }

}
