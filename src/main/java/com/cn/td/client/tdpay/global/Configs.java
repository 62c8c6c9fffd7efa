/*
 * Holds one mutable debug-logging flag, switched on by default.
 */
package com.cn.td.client.tdpay.global;

public class Configs {
	/** 调试日志开关 */
	public static boolean DEBUG = true;
}
