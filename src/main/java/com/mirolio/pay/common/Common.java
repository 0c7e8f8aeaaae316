package com.mirolio.pay.common;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Values shared by the payment screens. TESTPAYAPI (the payment platform's address), SecretKey and
 * iv (the message encryption's key and vector) start from the settings file payconfig.properties
 * and are replaced by the httpUrl, SecretKey and iv extras the cashier desk is started with; mode
 * comes from the "mode" extra of OrderOptionPayActivity and travels in each message's head.
 */
public class Common {

	/** Address every request is posted to. */
	public static String TESTPAYAPI;
	/** AES initialisation vector, 16 characters. */
	public static String iv;
	/** AES key, 16, 24 or 32 characters. */
	public static String SecretKey;
	public static String mode;

	/** Transaction codes sent with each request (the message name less "ReqMsg"). */
	public static final String UPPORDERNO = "pushOrder";
	public static final String BALANCEBYTRANS = "qurBalanceByTrans";
	public static final String SENDCODENO = "quickPaySendCode";
	public static final String PAYNUMBERNO = "plugPay";

	static {
		Properties config = new Properties();
		InputStream in = Common.class.getResourceAsStream("/payconfig.properties");
		if (in != null) {
			try {
				config.load(in);
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		TESTPAYAPI = config.getProperty("httpUrl");
		SecretKey = config.getProperty("SecretKey");
		iv = config.getProperty("iv");
	}
}
