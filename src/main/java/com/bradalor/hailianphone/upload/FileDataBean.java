package com.bradalor.hailianphone.upload;

/**
 * An evidence file a member uploaded. filetype: "1" audio, "2" video, "3" image.
 */
public class FileDataBean {
    private String filetype;
    private String fileTypeDesc;
    private String fileurlpath;
    private String imgurlpath;
    private String uploadtime;
    private String username;

    public String getFiletype() {
        return filetype;
    }

    public String getFileTypeDesc() {
        return fileTypeDesc;
    }

    public String getFileurlpath() {
        return fileurlpath;
    }

    public String getImgurlpath() {
        return imgurlpath;
    }

    public String getUploadtime() {
        return uploadtime;
    }

    public String getUsername() {
        return username;
    }
}
