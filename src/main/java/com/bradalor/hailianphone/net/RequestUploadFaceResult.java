package com.bradalor.hailianphone.net;

/**
 * Gson bean of the server's JSON reply; "000" in result means success.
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
