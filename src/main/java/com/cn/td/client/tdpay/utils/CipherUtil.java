/*
 * Hashes a password's UTF-8 bytes with SHA-256 and returns 64 uppercase hex characters; the width
 * of two characters per digest byte keeps leading zero bytes.
 */
package com.cn.td.client.tdpay.utils;

import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * 密码摘要：服务器保存并比对的是密码的这一形式
 */
public class CipherUtil {

	/** SHA-256，大写十六进制 */
	public static String encrypt(String password) throws Exception {
		byte[] digest = MessageDigest.getInstance("SHA-256").digest(password.getBytes("UTF-8"));
		return String.format("%0" + (digest.length * 2) + "X", new BigInteger(1, digest));
	}
}
