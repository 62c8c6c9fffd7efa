/*
 * Produces the MD5 digest of UTF-8 text as 32 hex characters: uppercase from getMD5Str and
 * lowercase from md5.
 */
package com.cn.td.client.tdpay.utils;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5摘要，用于请求签名
 */
public class MD5Util {

	/** 大写十六进制，sText 的 sign */
	public static String getMD5Str(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			return String.format("%0" + (digest.length * 2) + "X", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
			// Both caught exceptions are rethrown as unchecked, so callers need no throws clause.
			throw new IllegalStateException(e);
		}
	}

	/** 小写十六进制，银联交易接口的 SIGNATURE */
	public static String md5(String str) {
		return getMD5Str(str).toLowerCase();
	}
}
