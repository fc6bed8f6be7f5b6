package com.dorlavel.sxshgps_haixin_sdk.util;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dorlavel.sxshgps_haixin_sdk.dao.DaoSession;
import com.dorlavel.sxshgps_haixin_sdk.dao.Points;
import com.dorlavel.sxshgps_haixin_sdk.dao.SpecialLine;
import com.dorlavel.sxshgps_haixin_sdk.http.HttpUtils;
import com.dorlavel.sxshgps_haixin_sdk.http.RequestParam;
import com.dorlavel.sxshgps_haixin_sdk.http.callback.OnResultObjectCallBack;
import com.dorlavel.sxshgps_haixin_sdk.net.NetUrl;
import com.tamic.novate.Throwable;
import com.tamic.novate.callback.RxFileCallBack;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/**
 * 线路数据（GIS）更新：服务器版本与本地不同或库中无坐标点时下载线路文件，存入POINTS、SPECIALLINE。
 * 文件为JSON：{"points":[Points...],"speciallines":[SpecialLine...]}，线名、行别加密，坐标、里程变换（见DaoUtils）。
 */
public class GpsServiceUtil {
    private static final String TAG = "GpsServiceUtil";
    private static final String KEY_GIS_VERSION = "gis_version";

    public void get_version(Context context, DaoSession daoSession) {
        String baseUrl = PublicUtil.getIpAddress(context);
        HttpUtils.getInstance(context).setBaseUrl(baseUrl).getRequest(NetUrl.GETGISVERSION,
                new OnResultObjectCallBack<String>(context) {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onFailure(Object requestTag, Exception e) {
                        LogFileUtils.e(TAG, "线路数据版本获取失败：" + e);
                    }

                    @Override
                    public void onSuccess(boolean isOK, int code, String msg, Object requestTag, String version, String backUrl) {
                        if (!isOK || version == null) {
                            LogFileUtils.e(TAG, "线路数据版本获取失败：" + msg);
                            return;
                        }
                        String localVersion = (String) new SharedPreferencesHelper(context,
                                CommonMsg.SHAREED_PREFERENCES_COMMON_FILE_NAME).getSharedPreference(KEY_GIS_VERSION, "");
                        if (version.equals(localVersion) && DaoUtils.get_count(daoSession) > 0) {
                            LogFileUtils.e(TAG, "线路数据已是最新：" + version);
                            return;
                        }
                        download(context, daoSession, baseUrl, version);
                    }
                });
    }

    private void download(Context context, DaoSession daoSession, String baseUrl, String version) {
        RequestParam param = new RequestParam();
        param.addParameter("version", version);
        HttpUtils.getInstance(context).setBaseUrl(baseUrl).getRequest(NetUrl.DOWNLOADGISFILE, param,
                new RxFileCallBack(context.getCacheDir().getPath(), "gis_" + version + ".json") {
                    @Override
                    public void onNext(Object tag, File file) {
                        try {
                            save(context, daoSession, version,
                                    new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
                        } catch (Exception e) {
                            LogFileUtils.e(TAG, "线路数据保存失败：" + e);
                        } finally {
                            file.delete();
                        }
                    }

                    @Override
                    public void onError(Object tag, Throwable e) {
                        LogFileUtils.e(TAG, "线路数据下载失败：" + e);
                    }
                });
    }

    /** 替换库中全部线路数据并记下版本 */
    static void save(Context context, DaoSession daoSession, String version, String gisJson) {
        JSONObject gis = JSON.parseObject(gisJson);
        List<Points> points = gis.getJSONArray("points").toJavaList(Points.class);
        List<SpecialLine> specialLines = gis.getJSONArray("speciallines").toJavaList(SpecialLine.class);
        daoSession.runInTx(() -> {
            daoSession.getPointsDao().deleteAll();
            daoSession.getSpecialLineDao().deleteAll();
            daoSession.getPointsDao().insertInTx(points);
            daoSession.getSpecialLineDao().insertInTx(specialLines);
        });
        new SharedPreferencesHelper(context, CommonMsg.SHAREED_PREFERENCES_COMMON_FILE_NAME).put(KEY_GIS_VERSION, version);
        LogFileUtils.e(TAG, "线路数据已更新：" + version + " 坐标点" + points.size() + " 特殊线路" + specialLines.size());
    }
}
