/*
 * Turns a byte array into its MD5 digest written as lower-case hex.
 */
package com.mirolio.pay.dncryp;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {

	/** MD5 digest of buffer as 32 lower-case hex digits. */
	public static String getMessageDigest(byte[] buffer) {
		char[] hexDigits = "0123456789abcdef".toCharArray();
		try {
			byte[] md = MessageDigest.getInstance("MD5").digest(buffer);
			char[] str = new char[md.length * 2];
			for (int i = 0; i < md.length; i++) {
				// A byte such as 0xA5 widens to a negative int, so both nibbles are masked to 0 to
				// 15 before indexing, which gives "a5".
				str[2 * i] = hexDigits[(md[i] >>> 4) & 0xf];
				str[2 * i + 1] = hexDigits[md[i] & 0xf];
			}
			return new String(str);
		} catch (NoSuchAlgorithmException e) {
			return null;
		}
	}
}
