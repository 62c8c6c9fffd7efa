/*
 * Encrypts strings to uppercase hex and decrypts hex back to strings with DES; both directions get
 * their Cipher from cipher(), which builds the key from the key string's UTF-8 bytes.
 */
package com.cn.td.client.tdpay.utils;

import java.math.BigInteger;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES/ECB/PKCS5Padding，密钥取key的前8个字节，密文为大写十六进制
 */
public class DESCryptUtils {

	public static String encrypt(String data, String key) {
		try {
			byte[] out = cipher(Cipher.ENCRYPT_MODE, key).doFinal(data.getBytes("UTF-8"));
			// The width is two characters per output byte, so 8 ciphertext bytes give 16 hex
			// digits, with leading zeros kept.
			return String.format("%0" + (out.length * 2) + "X", new BigInteger(1, out));
		} catch (Exception e) {
			// Encryption failures become unchecked exceptions, while decrypt declares its
			// exceptions to the caller.
			throw new IllegalArgumentException(e);
		}
	}

	public static String decrypt(String data, String key) throws Exception {
		// The 0x10 byte that the "10" prefix adds keeps leading zero bytes of the ciphertext, and
		// the offset of 1 in doFinal drops it again.
		byte[] in = new BigInteger("10" + data, 16).toByteArray();
		byte[] out = cipher(Cipher.DECRYPT_MODE, key).doFinal(in, 1, in.length - 1);
		return new String(out, "UTF-8");
	}

	private static Cipher cipher(int mode, String key) throws Exception {
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		// DESKeySpec reads the first 8 bytes of the key and throws if there are fewer.
		cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key.getBytes("UTF-8"))));
		return cipher;
	}
}
