package com.lanvotec.util;

import android.util.Base64;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-GCM encryption of strings. The key is Base64 text of 16, 24 or 32 bytes (as KeyDerivation
 * gives); the result is Base64 text of a random 12-byte IV followed by the ciphertext. Decrypting
 * with another key, or altered text, throws.
 */
public class CryptoUtil {

	private static final int IV_LENGTH = 12;

	public static String encrypt(String text, String key) throws Exception {
		byte[] iv = new byte[IV_LENGTH];
		new SecureRandom().nextBytes(iv);
		byte[] enc = cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(text.getBytes("UTF-8"));
		byte[] out = new byte[IV_LENGTH + enc.length];
		System.arraycopy(iv, 0, out, 0, IV_LENGTH);
		System.arraycopy(enc, 0, out, IV_LENGTH, enc.length);
		return Base64.encodeToString(out, Base64.NO_WRAP);
	}

	public static String decrypt(String text, String key) throws Exception {
		byte[] in = Base64.decode(text, Base64.NO_WRAP);
		if (in.length <= IV_LENGTH) {
			throw new IllegalArgumentException("not an encrypted text");
		}
		byte[] iv = new byte[IV_LENGTH];
		System.arraycopy(in, 0, iv, 0, IV_LENGTH);
		byte[] dec = cipher(Cipher.DECRYPT_MODE, key, iv).doFinal(in, IV_LENGTH, in.length - IV_LENGTH);
		return new String(dec, "UTF-8");
	}

	private static Cipher cipher(int mode, String key, byte[] iv) throws Exception {
		Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
		c.init(mode, new SecretKeySpec(Base64.decode(key, Base64.NO_WRAP), "AES"), new GCMParameterSpec(128, iv));
		return c;
	}
}
