package com.abc.trustpay.client;

import java.io.ByteArrayOutputStream;

/**
 * Base64 decoding of notices. Characters outside the alphabet (line breaks, spaces) are skipped,
 * and decoding stops at the first '='.
 */
public class Base64 {

	private static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

	public byte[] decode(String aText) {
		ByteArrayOutputStream tOut = new ByteArrayOutputStream();
		int tBits = 0, tCount = 0;
		for (int i = 0; i < aText.length(); i++) {
			char c = aText.charAt(i);
			if (c == '=')
				break;
			int tValue = ALPHABET.indexOf(c);
			if (tValue < 0)
				continue;
			tBits = (tBits << 6) | tValue;
			tCount += 6;
			if (tCount >= 8) {
				tCount -= 8;
				tOut.write((tBits >> tCount) & 0xFF);
			}
		}
		return tOut.toByteArray();
	}
}
