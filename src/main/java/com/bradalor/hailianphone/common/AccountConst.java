/*
 * Defines two fixed login-state codes (0 not logged in, 1 online), mutable static account ids that
 * stay null until assigned, and default host and port strings.
 */
package com.bradalor.hailianphone.common;

public class AccountConst {
	public static final int ACCOUNT_NOT_LOGIN = 0;
	public static final int ACCOUNT_ONLINE = 1;
	public static String ACCOUNT_COMPANYID = null;
	public static String ACCOUNT_USEID = null;
    public static String AnHuiDianXinURL = "dispatch.example";
	public static String AnHuiDianXinPORT = "9299";
	public static String DefaultHttp = "203.0.113.1";
	public static String DefaultPort = "8804";
};
