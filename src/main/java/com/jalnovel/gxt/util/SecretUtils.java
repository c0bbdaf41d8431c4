package com.jalnovel.gxt.util;

import android.util.Base64;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 3DES加密工具类
 */
public class SecretUtils {

	/**
	 * 3DES(DESede/ECB/PKCS5Padding)加密，返回Base64字符串。
	 * The key's UTF-8 bytes are cut or padded with zero bytes to the 24 bytes DESede needs.
	 */
	public static String encryptThreeDESECB(String data, String key) throws Exception {
		// Pads with zero bytes or cuts to 24. A 5-byte key gets 19 zeros, and a 30-byte key keeps
		// its first 24.
		byte[] keyBytes = Arrays.copyOf(key.getBytes("UTF-8"), 24);
		Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, "DESede"));
		byte[] result = cipher.doFinal(data.getBytes("UTF-8"));
		// NO_WRAP leaves no line breaks in the result.
		return Base64.encodeToString(result, Base64.NO_WRAP);
	}
}
