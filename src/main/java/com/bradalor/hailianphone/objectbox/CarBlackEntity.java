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

    public String getBlackCarColor() {
        return blackCarColor;
    }

    public String getCarId() {
        return carId;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getVehiclebrand() {
        return vehiclebrand;
    }

    public String getVehiclecolor() {
        return vehiclecolor;
    }

    public String getBlacklisttypename() {
        return blacklisttypename;
    }
}
