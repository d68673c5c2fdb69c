/*
 * Static helpers for joining strings, hashing bytes with MD5 into hex, and checking an e-mail
 * address with a regex.
 */
package com.zalnelix.phone.android.makeup.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * String helpers of the older version: joining the array fields that FavoriteUniversity stores,
 * the MD5 of the login password and the e-mail check of the register dialog in UserUtils.
 */
public class StringUtils {

	/**
	 * {"a","b"} with " " gives "a b"; a null array gives "".
	 */
	public static String join(String[] parts, String separator) {
		StringBuilder sb = new StringBuilder();
		if (parts != null) {
			for (int i = 0; i < parts.length; i++) {
				if (i > 0) {
					sb.append(separator);
				}
				// A null element is appended as "null".
				sb.append(parts[i]);
			}
		}
		return sb.toString();
	}

	/**
	 * Lower-case hex of the bytes' MD5 digest, 32 characters.
	 */
	public static String getMD5(byte[] data) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(data);
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// b & 0xff turns the signed byte into 0..255 first, so -1 prints as "ff" rather
				// than a negative value, and %02x pads 10 to "0a".
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * True for a plain address of the form name@host.domain.
	 */
	public static boolean isValidAddress(String address) {
		return address != null && address.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
	}
}
