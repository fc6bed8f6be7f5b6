/*
 * Holds one line record with a name, direction, mileage, distances and alarm and error fields,
 * built either empty and filled through setters or all at once through the ten-argument
 * constructor. Numeric fields are primitives, so unset ones read as 0 or 0.0 rather than null,
 * while the three string fields read as null. The Javadoc sample shows dir and wrong_msg arriving
 * as empty text and mileage carrying fractions such as 96.68425, which is why it is a double.
 */
package com.dorlavel.sxshgps_haixin_sdk.bean;

public class LineDataBean {

    /**
     * line_name : NJS2DCGG
     * dir :
     * mileage : 96.68425
     * id : 135218
     * type : 4
     * alarm_distance : 0
     * distance : 24
     * remind : 0
     * wrong_type : 0
     * wrong_msg :
     */

    private String line_name;
    private String dir;
    private double mileage;
    private int id;
    private int type;
    private double alarm_distance;
    private double distance;
    private int remind;
    private int wrong_type;
    private String wrong_msg;

    /**
     * Leaves every number at 0 and every string at null, so the bean can be created first and
     * filled field by field through the setters.
     */
    public LineDataBean() {
    }

    /**
     * Argument order matters: alarm_distance and distance are adjacent doubles, and type, remind
     * and wrong_type are ints, so swapping two of the same type still compiles but stores the
     * values in the wrong fields.
     */
    public LineDataBean(String line_name, String dir, double mileage, int id, int type, double alarm_distance, double distance, int remind, int wrong_type, String wrong_msg) {
        this.line_name = line_name;
        this.dir = dir;
        this.mileage = mileage;
        this.id = id;
        this.type = type;
        this.alarm_distance = alarm_distance;
        this.distance = distance;
        this.remind = remind;
        this.wrong_type = wrong_type;
        this.wrong_msg = wrong_msg;
    }

    public double getAlarm_distance() {
        return alarm_distance;
    }

    public String getDir() {
        return dir;
    }

    /**
     * Returns the raw stored value with no unit conversion; with the sample data this is 24.0.
     */
    public double getDistance() {
        return distance;
    }

    public int getId() {
        return id;
    }

    public String getLine_name() {
        return line_name;
    }

    public double getMileage() {
        return mileage;
    }

    public int getRemind() {
        return remind;
    }

    public int getType() {
        return type;
    }

    public String getWrong_msg() {
        return wrong_msg;
    }

    public int getWrong_type() {
        // Returns 0 for a bean built with the empty constructor and never given a wrong_type.
        return wrong_type;
    }

    public void setAlarm_distance(double alarm_distance) {
        this.alarm_distance = alarm_distance;
    }

    public void setDir(String dir) {
        this.dir = dir;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLine_name(String line_name) {
        this.line_name = line_name;
    }

    public void setMileage(double mileage) {
        this.mileage = mileage;
    }

    public void setRemind(int remind) {
        this.remind = remind;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setWrong_msg(String wrong_msg) {
        this.wrong_msg = wrong_msg;
    }

    public void setWrong_type(int wrong_type) {
        this.wrong_type = wrong_type;
    }
}
