/*
 * Checks that a string is an eleven-digit mobile number beginning 13 to 19.
 */
package com.cn.td.client.tdpay.utils;

public class RegexpUtils {

	/** 11位手机号，1开头，第二位3到9 */
	public static boolean isPhoneNumberValid(String phone) {
		return phone != null && phone.matches("1[3-9]\\d{9}");
	}
}
