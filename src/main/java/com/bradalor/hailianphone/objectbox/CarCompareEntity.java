package com.bradalor.hailianphone.objectbox;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;

import java.io.Serializable;

/**
 * Plate recognition hit against the vehicle blacklist.
 */
@Entity
public class CarCompareEntity implements Serializable {
    @Id
    long oid;
    String bgPath;
    String carColor;
    String carNum;
    String carBlackType;
    String blackCarId;
    String address;
    String time;
    String mark;
    String bak;

    public String getBgPath() {
        return bgPath;
    }

    public String getCarColor() {
        return carColor;
    }

    public String getCarNum() {
        return carNum;
    }

    public String getCarBlackType() {
        return carBlackType;
    }

    public String getBlackCarId() {
        return blackCarId;
    }

    public String getAddress() {
        return address;
    }

    public String getTime() {
        return time;
    }
}
