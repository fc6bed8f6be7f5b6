/*
 * Holds string constants in a nested Code class whose values are "Data", "Msg", "Statu" and
 * "BackUrl".
 */
package com.dorlavel.sxshgps_haixin_sdk.http;

public class NetConfig {
    public class Code {
        /**
         * 本应用内的错误码
         */
        public static final String MODEL = "Data";
        public static final String MSG = "Msg";
        public static final String CODE = "Statu";
        public static final String BACKURL = "BackUrl";
    }
}
