package com.bradalor.hailianphone.net;

import java.util.ArrayList;

/**
 * Gson bean of one record of the server's JSON replies.
 */
public class FaceBean {
    private ArrayList<FaceDetailBean> data;

    public ArrayList<FaceDetailBean> getData() {
        return data;
    }

    public static class FaceDetailBean {
        private String blacklisttype;
        private String blacklisttypename;
        private String certnum;
        private String certtype;
        private String certtypename;
        private String id;
        private String imgurl;
        private String name;
        private String sex;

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

        public String getCerttypename() {
            return certtypename;
        }

        public String getId() {
            return id;
        }

        public String getImgurl() {
            return imgurl;
        }

        public String getName() {
            return name;
        }

        public String getSex() {
            return sex;
        }
    }
}
