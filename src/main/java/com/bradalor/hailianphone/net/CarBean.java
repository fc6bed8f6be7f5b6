package com.bradalor.hailianphone.net;

import java.util.ArrayList;

/**
 * Gson bean of one record of the server's JSON replies.
 */
public class CarBean {
    private ArrayList<CarDetailBean> data;

    public ArrayList<CarDetailBean> getData() {
        return data;
    }

    public static class CarDetailBean {
        private String blacklisttype;
        private String blacklisttypename;
        private String certnum;
        private String certtype;
        private String id;
        private String name;
        private String phone;
        private String vehiclebrand;
        private String vehiclecolor;

        public String getBlacklisttype() {
            return blacklisttype;
        }

        public String getBlacklisttypename() {
            return blacklisttypename;
        }

        public String getCertnum() {
            return certnum;
        }

        public String getCerttype() {
            return certtype;
        }

        public String getId() {
            return id;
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
    }
}
