package com.lanvotec.util;

import android.util.Base64;

import java.security.MessageDigest;

/**
 * Derives a CryptoUtil key from a seed: the SHA-256 of the seed's UTF-8 bytes, as Base64 text.
 */
public class KeyDerivation {

	public static String derive(String seed) {
		try {
			byte[] hash = MessageDigest.getInstance("SHA-256").digest(seed.getBytes("UTF-8"));
			return Base64.encodeToString(hash, Base64.NO_WRAP);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
