/*
 * Writes debug and error log lines through android.util.Log only while Configs.DEBUG is true;
 * String.valueOf logs a null message as the text "null".
 */
package com.cn.td.client.tdpay.utils;

import android.util.Log;

import com.cn.td.client.tdpay.global.Configs;

/**
 * 日志，仅在调试时输出
 */
public class Logger {

	public static void d(String tag, String msg) {
		if (Configs.DEBUG) {
			Log.d(tag, String.valueOf(msg));
		}
	}

	public static void e(String tag, String msg) {
		if (Configs.DEBUG) {
			Log.e(tag, String.valueOf(msg));
		}
	}
}
