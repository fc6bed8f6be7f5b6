/*
 * Holds the fixed base address of the production server as a single string constant.
 */
package com.dorlavel.sxshgps_haixin_sdk.http;

public class HttpHostPath {
    /**线上环境主机地址**/
    public static final String HOST="http://203.0.113.61:8397/";

}
