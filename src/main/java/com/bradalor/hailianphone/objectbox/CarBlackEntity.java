package com.bradalor.hailianphone.objectbox;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;

import java.io.Serializable;

/**
 * Vehicle blacklist entry cached from the server for plate recognition.
 */
@Entity
public class CarBlackEntity implements Serializable {
    @Id
    long oid;
    String blackCarNum;
    String blackCarType;
    String blackCarColor;
    String carId;
    String mark;
    String bak;
    String name;
    String phone;
    String vehiclebrand;
    String vehiclecolor;
    String blacklisttypename;

    public String getBlackCarNum() {
        return blackCarNum;
    }

    public void setBlackCarNum(String blackCarNum) {
        this.blackCarNum = blackCarNum;
    }

    public void setBlackCarType(String blackCarType) {
        this.blackCarType = blackCarType;
    }

    public String getBlackCarColor() {
        return blackCarColor;
    }

    public void setBlackCarColor(String blackCarColor) {
        this.blackCarColor = blackCarColor;
    }

    public String getCarId() {
        return carId;
    }

    public void setCarId(String carId) {
        this.carId = carId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getVehiclebrand() {
        return vehiclebrand;
    }

    public void setVehiclebrand(String vehiclebrand) {
        this.vehiclebrand = vehiclebrand;
    }

    public String getVehiclecolor() {
        return vehiclecolor;
    }

    public void setVehiclecolor(String vehiclecolor) {
        this.vehiclecolor = vehiclecolor;
    }

    public String getBlacklisttypename() {
        return blacklisttypename;
    }

    public void setBlacklisttypename(String blacklisttypename) {
        this.blacklisttypename = blacklisttypename;
    }
}
