package com.abc.trustpay.client;

import java.math.BigDecimal;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * Field rules of the request classes. Dates are YYYY/MM/DD, times HH:MM:SS (24 hours); every
 * check answers false for null.
 */
public class DataVerifier implements ILength {

	/** Certificate type of the resident identity card, whose number has a fixed form. */
	public static final String CERTIFICATE_TYPE_ID_CARD = "I";

	/** Present: not null and not blank. */
	public static boolean isValid(String aString) {
		return aString != null && aString.trim().length() > 0;
	}

	/**
	 * Present and fit to stand in the request message as it is written (JSON.WriteDictionary
	 * quotes values without escaping): no double quote, backslash or control character.
	 */
	public static boolean isValidString(String aString) {
		if (!isValid(aString))
			return false;
		for (int i = 0; i < aString.length(); i++) {
			char c = aString.charAt(i);
			if (c == '"' || c == '\\' || c < ' ')
				return false;
		}
		return true;
	}

	/** isValidString, and at most aMaxLength characters. */
	public static boolean isValidString(String aString, int aMaxLength) {
		return isValidString(aString) && aString.length() <= aMaxLength;
	}

	/** Digits only, at least one. */
	public static boolean isNum(String aString) {
		return aString != null && aString.matches("[0-9]+");
	}

	/** A real calendar date written YYYY/MM/DD. */
	public static boolean isValidDate(String aDate) {
		if (aDate == null || aDate.length() != DATEYYYYMMDD_LEN || !aDate.matches("\\d{4}/\\d{2}/\\d{2}"))
			return false;
		SimpleDateFormat tFormat = new SimpleDateFormat("yyyy/MM/dd");
		tFormat.setLenient(false);
		try {
			tFormat.parse(aDate);
			return true;
		} catch (ParseException e) {
			return false;
		}
	}

	/** A time of day written HH:MM:SS, hours 00-23. */
	public static boolean isValidTime(String aTime) {
		return aTime != null && aTime.length() == TIMEHHMMSS_LEN
				&& aTime.matches("([01]\\d|2[0-3]):[0-5]\\d:[0-5]\\d");
	}

	/** Above zero, with at most aDigits decimals. */
	public static boolean isValidAmount(double aAmount, int aDigits) {
		if (!(aAmount > 0) || Double.isInfinite(aAmount))
			return false;
		return BigDecimal.valueOf(aAmount).stripTrailingZeros().scale() <= aDigits;
	}

	/** A plain unsigned decimal number with at most aDigits decimals, e.g. "15.50" for 2. */
	public static boolean isValidDoubleAmount(String aAmount, int aDigits) {
		return aAmount != null && aAmount.matches("\\d+(\\.\\d{1," + aDigits + "})?");
	}

	/** 12 to CARDNO_LEN digits. */
	public static boolean isValidBankCardNo(String aCardNo) {
		return isNum(aCardNo) && aCardNo.length() >= 12 && aCardNo.length() <= CARDNO_LEN;
	}

	/**
	 * Type given, number of letters and digits up to CERTIFICATENO_LEN; an identity card number
	 * is 15 digits, or 17 digits and a check character (digit or X) whose digits 7-14 are a
	 * real birth date.
	 */
	public static boolean isValidCertificate(String aType, String aNumber) {
		if (!isValid(aType) || aNumber == null || aNumber.length() > CERTIFICATENO_LEN
				|| !aNumber.matches("[0-9A-Za-z]+"))
			return false;
		if (!aType.equals(CERTIFICATE_TYPE_ID_CARD))
			return true;
		if (aNumber.matches("\\d{15}"))
			return true;
		if (!aNumber.matches("\\d{17}[0-9Xx]"))
			return false;
		String tBirth = aNumber.substring(6, 14);
		return isValidDate(tBirth.substring(0, 4) + "/" + tBirth.substring(4, 6) + "/" + tBirth.substring(6, 8));
	}

	/** An absolute http or https address with a host. */
	public static boolean isValidURL(String aURL) {
		if (!isValidString(aURL) || aURL.indexOf(' ') >= 0)
			return false;
		try {
			URL tURL = new URL(aURL);
			return (tURL.getProtocol().equals("http") || tURL.getProtocol().equals("https"))
					&& tURL.getHost().length() > 0;
		} catch (Exception e) {
			return false;
		}
	}
}
