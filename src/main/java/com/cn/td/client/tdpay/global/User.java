/*
 * Static fields for the current user, shared across the whole process. They hold null, false or 0
 * until something assigns them.
 */
package com.cn.td.client.tdpay.global;

/**
 * 当前登录用户
 */
public class User {
	public static String uid;
	public static String uidcard;
	public static String ustatus;
	public static String umobile;
	public static boolean isEmail;
	public static String ulocation;
	public static double longtitude;
	public static double latitude;
	public static boolean hasUpdate;
	public static boolean bind;
	public static int cardNum;
}
