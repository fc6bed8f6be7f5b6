package com.bradalor.hailianphone.net;

/**
 * Gson bean of one record of the server's JSON replies.
 */
public class FenceBean {
    private String alarmType;
    private String alarmTypeName;
    private String circlePointLat;
    private String circlePointLng;
    private String circleRadius;
    private String endTime;
    private String fenceName;
    private String fenceType;
    private String no;
    private String plygonPoints;
    private String rectPoints;
    private String startTime;

    public String getAlarmType() {
        return alarmType;
    }

    public void setAlarmType(String alarmType) {
        this.alarmType = alarmType;
    }

    public String getAlarmTypeName() {
        return alarmTypeName;
    }

    public void setAlarmTypeName(String alarmTypeName) {
        this.alarmTypeName = alarmTypeName;
    }

    public String getCirclePointLat() {
        return circlePointLat;
    }

    public void setCirclePointLat(String circlePointLat) {
        this.circlePointLat = circlePointLat;
    }

    public String getCirclePointLng() {
        return circlePointLng;
    }

    public void setCirclePointLng(String circlePointLng) {
        this.circlePointLng = circlePointLng;
    }

    public String getCircleRadius() {
        return circleRadius;
    }

    public void setCircleRadius(String circleRadius) {
        this.circleRadius = circleRadius;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getFenceName() {
        return fenceName;
    }

    public void setFenceName(String fenceName) {
        this.fenceName = fenceName;
    }

    public String getFenceType() {
        return fenceType;
    }

    public void setFenceType(String fenceType) {
        this.fenceType = fenceType;
    }

    public String getNo() {
        return no;
    }

    public void setNo(String no) {
        this.no = no;
    }

    public String getPlygonPoints() {
        return plygonPoints;
    }

    public void setPlygonPoints(String plygonPoints) {
        this.plygonPoints = plygonPoints;
    }

    public String getRectPoints() {
        return rectPoints;
    }

    public void setRectPoints(String rectPoints) {
        this.rectPoints = rectPoints;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }
}
