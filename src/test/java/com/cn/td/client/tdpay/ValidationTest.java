/*
 * Pins the accept and reject limits of the app's input checkers with sample strings: login and pay
 * passwords, mobile numbers, and 18- and 15-digit ID numbers.
 */
package com.cn.td.client.tdpay;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cn.td.client.tdpay.utils.ExpresssoinValidateUtil;
import com.cn.td.client.tdpay.utils.IdcardUtil;
import com.cn.td.client.tdpay.utils.RegexpUtils;

import org.junit.Test;

/** The input rules that the login, register, password and ID screens rest on. */
public class ValidationTest {

	@Test
	public void loginPasswordIsSixToTwentyLettersOrDigits() {
		assertTrue(ExpresssoinValidateUtil.isPassword("abc123"));
		assertTrue(ExpresssoinValidateUtil.isPassword("123456"));
		assertTrue(ExpresssoinValidateUtil.isPassword("Abcdefghij0123456789"));
		// Five characters is one too few; the next rejected case is 21 characters, one more than
		// the 20 accepted above.
		assertFalse(ExpresssoinValidateUtil.isPassword("ab123"));
		assertFalse(ExpresssoinValidateUtil.isPassword("Abcdefghij01234567890"));
		// A space or non-ASCII letters fail even when the length fits.
		assertFalse(ExpresssoinValidateUtil.isPassword("abc 123"));
		assertFalse(ExpresssoinValidateUtil.isPassword("密码abc123"));
	}

	@Test
	public void payPasswordIsSixDigits() {
		// A leading zero still counts as one of the six digits.
		assertTrue(ExpresssoinValidateUtil.isPayPwd("012345"));
		assertFalse(ExpresssoinValidateUtil.isPayPwd("12345"));
		assertFalse(ExpresssoinValidateUtil.isPayPwd("1234567"));
		assertFalse(ExpresssoinValidateUtil.isPayPwd("12345a"));
	}

	@Test
	public void mobileIsElevenDigitsStartingOneThreeToNine() {
		assertTrue(RegexpUtils.isPhoneNumberValid("13800138000"));
		assertTrue(RegexpUtils.isPhoneNumberValid("19912345678"));
		// A second digit of 2 is refused, while 3 and 9 above pass.
		assertFalse(RegexpUtils.isPhoneNumberValid("12800138000"));
		assertFalse(RegexpUtils.isPhoneNumberValid("1380013800"));
		assertFalse(RegexpUtils.isPhoneNumberValid("138001380001"));
		assertFalse(RegexpUtils.isPhoneNumberValid("1380013800a"));
	}

	@Test
	public void idNumberNeedsAValidBirthdayAndCheckDigit() {
		assertTrue(IdcardUtil.isIdcard("11010519491231002X"));
		// The final X is accepted in either case.
		assertTrue(IdcardUtil.isIdcard("11010519491231002x"));
		assertTrue(IdcardUtil.isIdcard("440524198001010013"));
		// This is the number above with only the last character changed, so the check digit alone
		// decides.
		assertFalse(IdcardUtil.isIdcard("110105194912310021"));
		// The birthday 19490230 names a day that February lacks, so the number is refused.
		assertFalse(IdcardUtil.isIdcard("110105194902300020"));
		assertFalse(IdcardUtil.isIdcard("11010519491231002"));
		assertFalse(IdcardUtil.isIdcard("01010519491231002X"));
		// A 15-digit number goes through ExpresssoinValidateUtil.isIdCard instead, which accepts
		// it and rejects 14 digits.
		assertTrue(ExpresssoinValidateUtil.isIdCard("110105491231002"));
		assertFalse(ExpresssoinValidateUtil.isIdCard("11010549123100"));
	}
}
