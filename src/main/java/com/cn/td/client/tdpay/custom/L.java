/*
 * Wraps android.util.Log so that messages are written only while Configs.DEBUG is true. A null
 * object prints as the literal "null", and any other object prints its toString().
 */
package com.cn.td.client.tdpay.custom;

import android.util.Log;

import com.cn.td.client.tdpay.global.Configs;

/**
 * 日志输出封装类
 */
public class L {
	/**
	 * 日志输出标识符
	 */
	public static String tag = "[Debug-TAG]";

	/**
	 * 打印调试信息
	 *
	 * @param object
	 */
	public static void d(Object object) {
		if (Configs.DEBUG) {
			if (object == null) {
				Log.d(tag, "null");
			} else {
				Log.d(tag, object.toString());
			}
		}
	}

	/**
	 * The tag parameter shadows the shared static tag field, so this overload logs under the
	 * caller's tag instead of "[Debug-TAG]".
	 */
	public static void d(String tag, Object object) {
		if (Configs.DEBUG) {
			if (object == null) {
				Log.d(tag, "null");
			} else {
				Log.d(tag, object.toString());
			}
		}
	}
	/**
	 * 打印信息
	 */
	public static void i(Object object) {
		if (Configs.DEBUG) {
			if (object == null) {
				Log.d(tag, "null");
			} else {
				Log.d(tag, object.toString());
			}
		}
	}

	public static void i(String tag, Object object) {
		if (Configs.DEBUG) {
			if (object == null) {
				Log.d(tag, "null");
			} else {
				Log.d(tag, object.toString());
			}
		}
	}

}
