/*
 * Converts amounts between yuan and fen, and subtracts or compares amounts, using BigDecimal so
 * that decimal strings and doubles are worked out without binary rounding errors.
 */
package com.cn.td.client.tdpay.utils;

import java.math.BigDecimal;

/**
 * 金额计算，元与分的换算
 */
public class AmountUtils {

	/** 元转分 */
	public static String changeY2F(String amount) {
		// Rounds half up after the shift, so 12.345 yuan becomes 1234.5 and then 1235 fen; input
		// that is not a number throws NumberFormatException.
		return new BigDecimal(amount).movePointRight(2).setScale(0, BigDecimal.ROUND_HALF_UP).toPlainString();
	}

	/** 分转元，保留两位小数 */
	public static String changeFen2Yuan(String amount) {
		// Scale 2 keeps two decimals, so "5" fen becomes "0.05".
		return new BigDecimal(amount).movePointLeft(2).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
	}

	public static String sub(String v1, String v2) {
		return new BigDecimal(v1).subtract(new BigDecimal(v2)).toPlainString();
	}

	public static double sub(double v1, double v2) {
		// Going through Double.toString makes 0.3 minus 0.1 come out as 0.2, where plain double
		// subtraction gives 0.19999999999999998.
		return new BigDecimal(Double.toString(v1)).subtract(new BigDecimal(Double.toString(v2))).doubleValue();
	}

	/** v1小于、等于、大于v2时分别返回-1、0、1 */
	public static int compareTo(double v1, double v2) {
		return new BigDecimal(Double.toString(v1)).compareTo(new BigDecimal(Double.toString(v2)));
	}
}
