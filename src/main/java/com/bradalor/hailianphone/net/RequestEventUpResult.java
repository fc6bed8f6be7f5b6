/*
 * Carries a result code, a message and an EventLoad of three String fields, exposed through paired
 * getters and setters with no checks.
 */
package com.bradalor.hailianphone.net;

public class RequestEventUpResult {
    private String result;
    private String msg;
    /**
     * This is null until setData runs, so getData().getFileDir() on an unset result throws
     * NullPointerException.
     */
    private EventLoad data;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public EventLoad getData() {
        return data;
    }

    public void setData(EventLoad data) {
        this.data = data;
    }

    /**
     * This is a non-static inner class, so each EventLoad belongs to an enclosing
     * RequestEventUpResult instance.
     */
    public class EventLoad{
        private String fileDir;
        private String imageDir;
        private String fileType;

        public String getFileDir() {
            return fileDir;
        }

        public void setFileDir(String fileDir) {
            this.fileDir = fileDir;
        }

        public String getImageDir() {
            return imageDir;
        }

        public void setImageDir(String imageDir) {
            this.imageDir = imageDir;
        }

        public String getFileType() {
            return fileType;
        }

        public void setFileType(String fileType) {
            this.fileType = fileType;
        }
    }
}
