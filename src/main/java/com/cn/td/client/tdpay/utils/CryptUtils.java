/*
 * Decrypts hex-encoded AES ciphertext into a UTF-8 string.
 */
package com.cn.td.client.tdpay.utils;

import java.math.BigInteger;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/ECB/PKCS5Padding 解密，密钥取key的前16个字节（不足补0），密文为十六进制
 */
public class CryptUtils {

	public static String decrypt(String data, String key) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Arrays.copyOf(key.getBytes("UTF-8"), 16), "AES"));
		// Prefixing "10" makes the first byte 0x10, which keeps leading zero bytes and needs no
		// sign byte: "0A1B" becomes 10 0A 1B, and doFinal then skips index 0.
		byte[] in = new BigInteger("10" + data, 16).toByteArray();
		return new String(cipher.doFinal(in, 1, in.length - 1), "UTF-8");
	}
}
