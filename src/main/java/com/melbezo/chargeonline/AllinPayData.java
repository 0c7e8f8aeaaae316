/*
 * Builds the signed order form for the payment gateway. Eleven fields go, in a fixed order, into a
 * JSONObject and into a signing string whose upper-cased MD5 digest becomes signMsg.
 */
package com.melbezo.chargeonline;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import com.mirolio.pay.dncryp.MD5;

/**
 * 通联支付下单请求：订单字段按固定顺序拼成 key=value&...，末尾加商户密钥后取 MD5 作为签名。
 */
public class AllinPayData {
	private static final String[] FIELDS = { "inputCharset", "receiveUrl", "version", "signType",
			"merchantId", "orderNo", "orderAmount", "orderCurrency", "orderDatetime", "productName", "payType" };

	public JSONObject getPostData(String amount, String orderNo, String merchantId, String key,
			String productName, String notifyUrl) {
		// values lines up with FIELDS by index, and the signing string follows that order:
		// "inputCharset=1&receiveUrl=...&payType=27&key=" followed by the key.
		String[] values = { "1", notifyUrl, "v1.0", "0", merchantId, orderNo, amount, "156",
				new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date()), productName, "27" };
		JSONObject order = new JSONObject();
		StringBuilder src = new StringBuilder();
		try {
			for (int i = 0; i < FIELDS.length; i++) {
				order.put(FIELDS[i], values[i]);
				src.append(FIELDS[i]).append('=').append(values[i]).append('&');
			}
			src.append("key=").append(key);
			// The key ends the signed string but is never put into the form. On an error, order
			// comes back without signMsg.
			order.put("signMsg", MD5.getMessageDigest(src.toString().getBytes("UTF-8")).toUpperCase(Locale.US));
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (java.io.UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return order;
	}
}
