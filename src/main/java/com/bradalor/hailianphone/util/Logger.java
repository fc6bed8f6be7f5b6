package com.bradalor.hailianphone.util;

import android.util.Log;

/**
 * logger util for log message
 */
public class Logger {

    /**
     * All output goes under this one tag, with the caller's clsName prefixed to the message.
     */
    private static final String TAG = "HailianPhoneApp";
    /**
     * When false, every method here logs nothing, whatever LOG_LEVEL is.
     */
    private static boolean SWITCHER = true; // set it false for switching all log off
    private static final boolean SWITCH_OF_VERBOSE = true;
    private static final boolean SWITCH_OF_DEBUG = true;
    private static final boolean SWITCH_OF_INFO = true;
    private static final boolean SWITCH_OF_WARN = true;
    /**
     * Starts at Log.VERBOSE (2) and adds one per false switch, and only the count matters. Any
     * single false switch gives 3 and hides v(), whichever switch it was. All four false gives 6,
     * equal to Log.ERROR, so e() still logs.
     */
    private static final int LOG_LEVEL =
            Log.VERBOSE + ((SWITCH_OF_VERBOSE) ? 0 : 1) + ((SWITCH_OF_DEBUG) ? 0 : 1) + ((SWITCH_OF_INFO) ? 0 : 1)
                    + ((SWITCH_OF_WARN) ? 0 : 1);

    /**
     * Send an ERROR log message.
     * @param clsName The class name that logged from.
     * @param msg The message to log.
     */
    public static void e(String clsName, String msg) {
        if (SWITCHER && LOG_LEVEL <= Log.ERROR) {
            Log.e(TAG, clsName + ": " + msg);
        }
    }

    /**
     * Send an ERROR log message.
     * @param clsName The class name that logged from.
     * @param msg The message to log.
     * @param exception exception to be handled.
     */
    public static void e(String clsName, String msg, Throwable exception) {
        if (SWITCHER && LOG_LEVEL <= Log.ERROR) {
            Log.e(TAG, clsName + ": " + msg, exception);
        }
    }

    /**
     * Send an WARN log message.
     * @param clsName The class name that logged from.
     * @param msg The message to log.
     */
    public static void w(String clsName, String msg) {
        if (SWITCHER && LOG_LEVEL <= Log.WARN) {
            Log.w(TAG, clsName + ": " + msg);
        }
    }

    /**
     * Send a WARN log message.
     * @param clsName The class name that logged from.
     * @param msg The message to log.
     * @param exception exception to be handled.
     */
    public static void w(String clsName, String msg, Throwable exception) {
        if ( SWITCHER && LOG_LEVEL <= Log.WARN) {
            Log.w(TAG, clsName + ": " + msg, exception);
        }
    }

    /**
     * Send a INFO log message.
     * @param clsName The class name that logged from.
     * @param msg The message to log.
     */
    public static void i(String clsName, String msg) {
        if (SWITCHER && LOG_LEVEL <= Log.INFO) {
            Log.i(TAG, clsName + ": " + msg);
        }
    }

    /**
     * Send a INFO log message.
     * @param clsName The class name that logged from.
     * @param msg The message to log.
     * @param exception exception to be handled.
     */
    public static void i(String clsName, String msg, Throwable exception) {
        if (SWITCHER && LOG_LEVEL <= Log.INFO) {
            Log.i(TAG, clsName + ": " + msg, exception);
        }
    }

    /**
     * Send a DEBUG log message.
     * @param clsName The class name that logged from.
     * @param msg The message to log.
     */
    public static void d(String clsName, String msg) {
        if (SWITCHER && LOG_LEVEL <= Log.DEBUG) {
            Log.d(TAG, clsName + ": " + msg);
        }
    }

    /**
     * Send a DEBUG log message.
     * @param clsName The class name that logged from.
     * @param msg The message to log.
     * @param exception exception to be handled.
     */
    public static void d(String clsName, String msg, Throwable exception) {
        if (SWITCHER && LOG_LEVEL <= Log.DEBUG) {
            Log.d(TAG, clsName + ": " + msg, exception);
        }
    }

    /**
     * Send a VERBOSE log message.
     * @param clsName The class name that logged from.
     * @param msg The message to log.
     */
    public static void v(String clsName, String msg) {
        if (SWITCHER && LOG_LEVEL <= Log.VERBOSE) {
            Log.v(TAG, clsName + ": " + msg);
        }
    }
}
