/*
 * Validates an 18-character ID number in three stages: its format, then the birth date in
 * characters 6 to 13, then the weighted check character.
 */
package com.cn.td.client.tdpay.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 18位居民身份证号校验：出生日期与校验码
 */
public class IdcardUtil {
	private static final int[] WEIGHTS = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
	private static final String CHECK_CODES = "10X98765432";

	public static boolean isIdcard(String idcard) {
		if (idcard == null || !idcard.matches("[1-9]\\d{16}[\\dXx]")) {
			return false;
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
		// Strict parsing rejects impossible dates, such as day 30 of February, instead of rolling
		// them into the next month.
		format.setLenient(false);
		try {
			Date birthday = format.parse(idcard.substring(6, 14));
			if (birthday.after(new Date()) || birthday.before(format.parse("19000101"))) {
				return false;
			}
		} catch (ParseException e) {
			return false;
		}
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (idcard.charAt(i) - '0') * WEIGHTS[i];
		}
		// The weighted sum modulo 11 indexes CHECK_CODES, so a remainder of 2 requires X;
		// toUpperCase lets a lowercase x pass as well.
		return CHECK_CODES.charAt(sum % 11) == Character.toUpperCase(idcard.charAt(17));
	}
}
