package com.bradalor.hailianphone.net;

/**
 * Gson bean of one record of the server's JSON replies.
 */
public class BlackPeopleBean {
    private String blacklisttype;
    private String certnum;
    private String certtype;
    private String id;
    private String imgurl;
    private String name;
    private String sex;

    public String getBlacklisttype() {
        return blacklisttype;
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
