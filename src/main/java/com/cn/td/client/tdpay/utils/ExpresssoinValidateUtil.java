/*
 * Checks whole strings against regular expressions for input fields; every method returns false
 * for null.
 */
package com.cn.td.client.tdpay.utils;

/**
 * 输入校验的正则表达式
 */
public class ExpresssoinValidateUtil {

	/** 登录密码：6到20位字母或数字 */
	public static boolean isPassword(String str) {
		return str != null && str.matches("[0-9A-Za-z]{6,20}");
	}

	/** 支付密码：6位数字 */
	public static boolean isPayPwd(String str) {
		return str != null && str.matches("\\d{6}");
	}

	public static boolean isEmail(String str) {
		return str != null && str.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
	}

	/** 全部是汉字 */
	public static boolean isChineseString(String str) {
		return str != null && str.matches("[\\u4e00-\\u9fa5]+");
	}

	/** 15位数字，或17位数字加一位数字或X */
	public static boolean isIdCard(String str) {
		// Checks only the shape; IdcardUtil also checks the birth date and the check character.
		return str != null && str.matches("\\d{15}|\\d{17}[\\dXx]");
	}
}
