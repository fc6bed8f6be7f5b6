/*
 * Runs queries through a greenDAO session. getallInfo is the main path: it finds stored points
 * near a position, undoes their coordinate transform, and decodes each point's line name,
 * direction and masked mileage. It then keeps the nearest point and flags matching entries in the
 * caller's reminder list. Those entries are changed in place, so reminder state carries over
 * between calls through that list.
 */
package com.dorlavel.sxshgps_haixin_sdk.util;

import android.content.Context;

import com.dorlavel.sxshgps_haixin_sdk.bean.LineDataBean;
import com.dorlavel.sxshgps_haixin_sdk.dao.DaoSession;
import com.dorlavel.sxshgps_haixin_sdk.dao.Points;
import com.dorlavel.sxshgps_haixin_sdk.dao.SpecialLine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DaoUtils {


    /**
     * 判断给定里程在不在这条特殊线路区间内
     */
    public static boolean    getSpectialLine(DaoSession daoSession, String specialline, double nowmileage){
        //单字符串查询数据
        SpecialLine se = daoSession.getSpecialLineDao().queryRawCreate(
                "where line_name=?", specialline).unique();
        // Both bounds are inclusive, and an unknown line name gives false.
        if (se!=null&&nowmileage>=se.getMileage_begin()&&nowmileage<=se.getMileage_end()){
            return true;
        }
        return false;
    }

    /**
     * 查询数据库里面一共有多少条坐标点数据
     * @return
     */
   public static Integer get_count(DaoSession daoSession){

       Integer count = (int) daoSession.getPointsDao().count();


        return count;
    }




    /**
     * 查询数据库里面一共有多少条特殊线路数据
     * @return
     */
    public static Integer get_count_spectial(DaoSession daoSession){

        Integer count = (int) daoSession.getSpecialLineDao().count();
        return count;
    }

    /**
     *
     * @param daoSession
     *这个方法的意義就是獲取給定點與綫路的距離，和找到距離在給定區間的目標綫路。
     * @return
     */
    public static Map<String ,Object> getallInfo(double lat, double lng, DaoSession daoSession, Context context,
                                                 List<LineDataBean> linelist ){
        Map<String,Object> map = new HashMap<>();

        LineDataBean line = new LineDataBean();
        List<LineDataBean> linelist_tomsg = new ArrayList<>();
        // Stored coordinates are kept as lat*1.5-40 and lng*2-100, so the query position is
        // transformed the same way. For example, lat 36.6 becomes 14.9 and lng 101.8 becomes
        // 103.6.
        double lat2 = (lat*1.5)-40;
        double lng2 = (lng*2)-100;


        //按经纬度范围查询坐标点，库中经纬度为变换后的值
        String sql = "where " +
                "(lng>="+(lng2-0.03)+" and lng<="+(lng2+0.03)+") " + "and (lat>="+(lat2-0.03)+" and lat<="+(lat2+0.03)+");";
        // The ±0.03 window is in stored units, which is ±0.02 degrees of latitude and ±0.015
        // degrees of longitude.
        List<Points> pointDate = daoSession.getPointsDao().queryRawCreate(sql).list();
        double nowdistane = 0.0;
        for (int i= 0;i<pointDate.size();i++){
            double lat_2 = (pointDate.get(i).getLat()+40)/1.5;
            double lng_2 = (pointDate.get(i).getLng()+100)/2;
            Points p = pointDate.get(i);
            String skey = PublicUtil.md5("青藏");
            String linename = PublicUtil.decrypt(skey,p.getLine_name());
            String dir = p.getDir();
            dir = PublicUtil.decrypt(skey,dir);
            String tem = PublicUtil.md5(linename+dir);
            // Eight hex characters from positions 0, 8, 16 and 24 of the hash form a key of at
            // most 32 bits. XOR with the stored decimal mileage recovers the value: key 0x10 with
            // stored 12361 gives 12377, shown as 12.377 after dividing by 1000. A hash shorter
            // than 26 characters or a non-numeric mileage throws out of the method.
            String key = tem.substring(0,2) + tem.substring(8,10) + tem.substring(16,18) + tem.substring(24,26);
            Long mileage_key = Long.parseLong(key,16);
            String mileage_val = p.getMileage();
            Long mileage_nowlong = Long.parseLong(mileage_val,10);
            mileage_nowlong = mileage_key^mileage_nowlong;

            String nowmileage = String.valueOf(mileage_nowlong/1000d);
            double nowdistane_0 = PublicUtil.getMileage(lat,lng,lat_2,lng_2);
            // The first point seeds the nearest candidate. Later points replace it only when
            // strictly closer, so on ties the earlier point wins.
            if (i==0){
                line.setLine_name(linename);
                line.setMileage(Double.valueOf(nowmileage));
                line.setDistance(nowdistane_0);
                nowdistane = nowdistane_0;
            }
            if (nowdistane_0<nowdistane){
                line.setLine_name(linename);
                line.setMileage(Double.valueOf(nowmileage));
                line.setDistance(nowdistane_0);
                nowdistane = nowdistane_0;
            }

            for (int k =0;k<linelist.size();k++){
                LineDataBean temLIne = linelist.get(k);
                String line_td = temLIne.getLine_name();
                double mileage_td = temLIne.getMileage();
                int remind = temLIne.getRemind();
                // An entry fires once. It must not be reminded yet, must match the line name, must
                // lie within 0.051 of this mileage and must be closer than its alarm distance.
                // setRemind(1) then blocks it on later points and later calls.
                if (remind==0&&linename.equals(line_td)&&(Math.abs(mileage_td-Double.valueOf(nowmileage)))<=0.051
                        &&nowdistane_0<temLIne.getAlarm_distance()){
                    linelist_tomsg.add(temLIne);
                    linelist.get(k).setDistance(nowdistane_0);
                    linelist.get(k).setRemind(1);
                }

            }

        }
        // "line" is added only when the nearest distance is at most 51. "linelist" is always
        // present, possibly empty.
        if (line.getDistance()<=51){
            map.put("line",line);
        }
        map.put("linelist",linelist_tomsg);


        return map;
    }
}
