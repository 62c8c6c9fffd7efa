/*
 * Base64-encodes byte arrays through Android's Base64 class with its default flags.
 */
package com.cn.td.client.tdpay.utils;

import android.util.Base64;

public class Base64Util {

	/** 结果每76个字符换行 */
	public static String encode(byte[] data) {
		return Base64.encodeToString(data, Base64.DEFAULT);
	}
}
