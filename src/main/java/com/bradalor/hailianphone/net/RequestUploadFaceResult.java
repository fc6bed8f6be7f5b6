package com.bradalor.hailianphone.net;

/**
 * Gson bean of the face server's JSON reply; "0" in code means success, message tells why not.
 */
public class RequestUploadFaceResult {
    private String code;
    private String message;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
