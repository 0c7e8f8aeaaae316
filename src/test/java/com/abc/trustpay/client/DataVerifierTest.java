/*
 * Pins down DataVerifier's static field checks with JUnit assertions, one test per family:
 * calendar dates and clock times, amounts given as numbers and as text, free text and digit
 * strings, bank card and certificate numbers, and notification URLs. The tests share no state and
 * need no call order. Each places accepted and refused samples side by side, so a changed rule
 * shows up as a single failing line.
 */
package com.abc.trustpay.client;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The field rules the request classes rest on. */
public class DataVerifierTest {

	@Test public void datesAndTimes() {
		// A leap day passes only in a leap year, so the check reads the calendar rather than just
		// the slash-separated shape. Dashes and a one-digit month fail, and null is refused rather
		// than thrown on.
		assertTrue(DataVerifier.isValidDate("2016/02/29"));
		assertFalse(DataVerifier.isValidDate("2015/02/29"));
		assertFalse(DataVerifier.isValidDate("2015-11-23"));
		assertFalse(DataVerifier.isValidDate("2015/1/23"));
		assertFalse(DataVerifier.isValidDate(null));
		assertTrue(DataVerifier.isValidTime("23:59:59"));
		assertTrue(DataVerifier.isValidTime("00:00:00"));
		// Hours run from 00 to 23 and minutes from 00 to 59, each written as exactly two digits.
		assertFalse(DataVerifier.isValidTime("24:00:00"));
		assertFalse(DataVerifier.isValidTime("12:60:00"));
		assertFalse(DataVerifier.isValidTime("9:05:03"));
	}

	@Test public void amounts() {
		// The second argument is the number of decimal places allowed: 0.02 fits in two, while
		// 0.015 needs three and fails. Zero and negative values are refused.
		assertTrue(DataVerifier.isValidAmount(0.02, 2));
		assertTrue(DataVerifier.isValidAmount(100, 2));
		assertFalse(DataVerifier.isValidAmount(0.015, 2));
		assertFalse(DataVerifier.isValidAmount(0, 2));
		assertFalse(DataVerifier.isValidAmount(-1, 2));
		assertTrue(DataVerifier.isValidDoubleAmount("15.50", 2));
		assertTrue(DataVerifier.isValidDoubleAmount("15", 2));
		assertFalse(DataVerifier.isValidDoubleAmount("15.505", 2));
		assertFalse(DataVerifier.isValidDoubleAmount("-1.00", 2));
		// A text amount may leave out the fraction, but may not use a sign, exponent notation or
		// more than two places.
		assertFalse(DataVerifier.isValidDoubleAmount("1e3", 2));
	}

	@Test public void stringsAndNumbers() {
		assertTrue(DataVerifier.isValid("x"));
		assertFalse(DataVerifier.isValid("  "));
		// The second argument is a maximum length: this 13-character order number passes at 13 and
		// fails at 12.
		assertTrue(DataVerifier.isValidString("ON20151123003", 13));
		assertFalse(DataVerifier.isValidString("ON20151123003", 12));
		// isValid refuses only blank text, whereas isValidString also refuses a double quote or a
		// backslash.
		assertTrue(DataVerifier.isValid("a\"b"));
		assertFalse("would break the JSON message", DataVerifier.isValidString("a\"b"));
		assertFalse(DataVerifier.isValidString("a\\b"));
		// isNum accepts leading zeros but needs at least one character, and every character must
		// be a digit.
		assertTrue(DataVerifier.isNum("0123"));
		assertFalse(DataVerifier.isNum("12a"));
		assertFalse(DataVerifier.isNum(""));
	}

	@Test public void cardAndCertificateNumbers() {
		// Card numbers are plain digit runs. The samples set the bounds at 12 digits accepted, 11
		// and 21 refused, and embedded spaces refused.
		assertTrue(DataVerifier.isValidBankCardNo("6228480010000000018"));
		assertTrue(DataVerifier.isValidBankCardNo("622848001000"));
		assertFalse(DataVerifier.isValidBankCardNo("62284800100"));
		assertFalse(DataVerifier.isValidBankCardNo("622848001000000001812"));
		assertFalse(DataVerifier.isValidBankCardNo("6228 4800 1000 0000"));
		assertTrue(DataVerifier.isValidCertificate("I", "11010519491231002X"));
		assertTrue(DataVerifier.isValidCertificate("I", "110105491231002"));
		assertFalse("no such birth date", DataVerifier.isValidCertificate("I", "110105194902300021"));
		assertFalse(DataVerifier.isValidCertificate("I", "1101051949123100"));
		assertTrue(DataVerifier.isValidCertificate("P", "E12345678"));
		assertFalse(DataVerifier.isValidCertificate("P", "E1234567890123456789012345678901"));
		assertFalse(DataVerifier.isValidCertificate("", "E12345678"));
	}

	@Test public void urls() {
		// Only http and https with an absolute host pass, and a port or query string is allowed. A
		// space, a relative path, another scheme or empty text fails.
		assertTrue(DataVerifier.isValidURL("http://charge.example/notify.aspx?id=1"));
		assertTrue(DataVerifier.isValidURL("https://127.0.0.1:8443/notify"));
		assertFalse(DataVerifier.isValidURL("ftp://127.0.0.1/notify"));
		assertFalse(DataVerifier.isValidURL("/notify"));
		assertFalse(DataVerifier.isValidURL("http://charge.example/a b"));
		assertFalse(DataVerifier.isValidURL(""));
	}
}
