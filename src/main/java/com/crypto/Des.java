package com.crypto;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES/ECB/PKCS5Padding on UTF-8 text, keyed with the first 8 bytes of the key's UTF-8 form. The
 * cipher bytes travel as Base64 text without line breaks. A key shorter than 8 bytes is refused
 * (InvalidKeyException).
 */
public class Des {
	private static final String TRANSFORMATION = "DES/ECB/PKCS5Padding";
	private static final String CHARSET = "UTF-8";

	public static String encrypt(String data, String key) throws Exception {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, makeKey(key));
		byte[] out = cipher.doFinal(data.getBytes(CHARSET));
		return Base64.encodeToString(out, Base64.NO_WRAP);
	}

	public static String decrypt(String data, String key) throws Exception {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.DECRYPT_MODE, makeKey(key));
		byte[] out = cipher.doFinal(Base64.decode(data, Base64.NO_WRAP));
		return new String(out, CHARSET);
	}

	private static SecretKey makeKey(String key) throws Exception {
		// DESKeySpec reads the first 8 bytes and ignores the rest.
		DESKeySpec spec = new DESKeySpec(key.getBytes(CHARSET));
		return SecretKeyFactory.getInstance("DES").generateSecret(spec);
	}
}
