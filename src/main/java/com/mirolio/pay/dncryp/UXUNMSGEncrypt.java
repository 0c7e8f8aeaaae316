package com.mirolio.pay.dncryp;

import android.util.Base64;
import android.util.Log;

import com.mirolio.pay.common.Common;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

/**
 * Message encryption shared with the payment platform: AES/CBC/PKCS5Padding keyed by the UTF-8
 * bytes of Common.SecretKey with the UTF-8 bytes of Common.iv, cipher text as Base64. A message
 * travels as {"msgName": name, "encryptData": Base64 cipher text of the message's JSON}.
 */
public class UXUNMSGEncrypt {

	public static final String MSG_NAME = "msgName";
	public static final String ENCRYPT_DATA = "encryptData";
	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

	private static UXUNMSGEncrypt instance;

	private UXUNMSGEncrypt() {
	}

	public static synchronized UXUNMSGEncrypt getInstance() {
		if (instance == null) {
			instance = new UXUNMSGEncrypt();
		}
		return instance;
	}

	/** Base64 cipher text of text, or "" when it cannot be encrypted (no or bad key). */
	public String encrypt(String text) {
		try {
			byte[] data = cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes(StandardCharsets.UTF_8));
			return Base64.encodeToString(data, Base64.NO_WRAP);
		} catch (Exception e) {
			Log.e("UXUNMSGEncrypt", "encrypt failed", e);
			return "";
		}
	}

	/**
	 * The plain text of a reply's encryptData, or "" when the reply carries none or it does not
	 * decrypt with the current key.
	 */
	public String decrypt(JSONObject response) {
		try {
			byte[] data = Base64.decode(response.getString(ENCRYPT_DATA), Base64.NO_WRAP);
			return new String(cipher(Cipher.DECRYPT_MODE).doFinal(data), StandardCharsets.UTF_8);
		} catch (Exception e) {
			Log.e("UXUNMSGEncrypt", "decrypt failed", e);
			return "";
		}
	}

	private Cipher cipher(int mode) throws Exception {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(mode, new SecretKeySpec(Common.SecretKey.getBytes(StandardCharsets.UTF_8), "AES"),
				new IvParameterSpec(Common.iv.getBytes(StandardCharsets.UTF_8)));
		return cipher;
	}
}
