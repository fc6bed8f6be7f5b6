package com.bradalor.hailianphone.net;

/**
 * Gson bean of the server's JSON reply; "000" in code means success.
 */
public class RequestGBPlayResult {
    private String code;
    private String msg;
    private GBPlayData data;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public GBPlayData getData() {
        return data;
    }

    public static class GBPlayData {
        private String rtmpUrl;
        private String ssrc;

        public String getRtmpUrl() {
            return rtmpUrl;
        }

        public String getSsrc() {
            return ssrc;
        }
    }
}
