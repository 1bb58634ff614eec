/*
 * Encrypts and decrypts strings with DES in CBC mode with PKCS5 padding, writing the ciphertext as
 * uppercase hex and reading it back. Both directions build their cipher through cipher(), so both
 * sides must use the same key string.
 */
package com.elvifen.eduapp.utils;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * 请求协议的 DES 加密：DES/CBC/PKCS5Padding，密钥和 IV 都是 key 的前 8 个字节，
 * 文本按 UTF-8，密文写成大写十六进制（可直接放进请求头和查询串）。
 * 服务端用 decryptDES 和同一个 key 解出原文。
 */
public class DES {

	public static String encryptDES(String encryptString, String encryptKey)
			throws Exception {
		byte[] data = cipher(Cipher.ENCRYPT_MODE, encryptKey).doFinal(
				encryptString.getBytes("UTF-8"));
		StringBuilder sb = new StringBuilder(data.length * 2);
		for (byte b : data) {
			// Each byte becomes two hex digits, high nibble first. Masking with 0xf removes sign
			// extension, so byte -1 gives "ff" before upper-casing.
			sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(
					Character.forDigit(b & 0xf, 16));
		}
		return sb.toString().toUpperCase();
	}

	public static String decryptDES(String decryptString, String decryptKey)
			throws Exception {
		// Input is read two characters per byte; an odd trailing character is ignored, and non-hex
		// text makes parseInt throw.
		byte[] data = new byte[decryptString.length() / 2];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) Integer.parseInt(
					decryptString.substring(2 * i, 2 * i + 2), 16);
		}
		return new String(cipher(Cipher.DECRYPT_MODE, decryptKey).doFinal(data),
				"UTF-8");
	}

	private static Cipher cipher(int mode, String key) throws Exception {
		// DESKeySpec takes the first 8 bytes and throws if the UTF-8 key is shorter than that; the
		// IV reuses those same 8 bytes.
		byte[] keyBytes = key.getBytes("UTF-8");
		Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
		cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(
				new DESKeySpec(keyBytes)), new IvParameterSpec(keyBytes, 0, 8));
		return cipher;
	}
}
