package com.example.mylibrary.util;

/**
 * Failure codes and texts that the BLE lock callbacks report.
 */
public class ExceptionUtils {
    /** The lock has no code written yet (clear-code on an empty lock). */
    private static final int EMPTY_CODE = 1001;
    /** The lock already has a code (read-code on a coded lock). */
    private static final int ENCODE = 1002;

    public int getEmptyCode() {
        return EMPTY_CODE;
    }

    public int getENCODE() {
        return ENCODE;
    }

    /**
     * @param code the non-zero result byte of a lock reply
     * @return the text reported with it
     */
    public String ExceptionUtils(byte code) {
        return "锁具操作失败，错误码：" + (code & 0xFF);
    }
}
