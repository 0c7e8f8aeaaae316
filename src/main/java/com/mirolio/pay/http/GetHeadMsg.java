package com.mirolio.pay.http;

import android.content.Context;
import android.os.Bundle;

import com.mirolio.pay.common.Common;
import com.mirolio.pay.dncryp.UXUNMSGEncrypt;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the request messages sent to the payment platform. Each message is
 * {msgName: {"msghead": {...}, "msgreq": {the bundle's fields the request needs}}}, sent encrypted
 * as {"msgName": msgName, "encryptData": ...}. Replies come back the same way under the matching
 * ...RspMsg name with a "msgrsp" part (retcode, retshow and the reply's fields).
 */
public class GetHeadMsg {

	/** Fields naming the order, sent with every request. */
	private static final String[] ORDER = { "platTransNo", "orderTransNo", "outTradeNo", "totalFee" };
	/** Card holder's fields of a quick (bank card) payment. */
	private static final String[] CARD = { "bankName", "bankno", "name", "idCard", "phone" };

	/** WeChat order: the platform answers with the prepay id and the WeChat merchant's data. */
	public static JSONObject GetPushOrderReqMsg(String msgName, Bundle bundle, Context context) {
		return message(msgName, context, bundle, "HXWeChatPay", ORDER);
	}

	/** UnionPay order: the platform answers with the transaction number the plugin pays. */
	public static JSONObject GetUPPOrderNoReqMsg(String msgName, Bundle bundle, Context context) {
		return message(msgName, context, bundle, "HXUPPay", ORDER, new String[] { "modeType" });
	}

	/** Account balance and points of the customer of the platform transaction. */
	public static JSONObject GetByTransReqMsg(String msgName, Bundle bundle, Context context) {
		return message(msgName, context, bundle, "HXAccountBalancePay", ORDER);
	}

	/** First SMS code of a bank card payment. */
	public static JSONObject GetSendCodeReqMsg(String msgName, Bundle bundle, Context context) {
		return message(msgName, context, bundle, "HXBankEasyPay", ORDER, CARD);
	}

	/** A new SMS code for the sequence of an earlier send (seqid, seqToken). */
	public static JSONObject GetSendCodeAgainReqMsg(String msgName, Bundle bundle, Context context) {
		return message(msgName, context, bundle, "HXBankEasyPay", ORDER, CARD, new String[] { "seqid", "seqToken" });
	}

	/** Bank card payment confirmed with the SMS code. */
	public static JSONObject GetCheckCardReqMsg(String msgName, Bundle bundle, Context context) {
		return message(msgName, context, bundle, "HXBankEasyPay", ORDER, CARD,
				new String[] { "seqid", "seqToken", "msgCode" });
	}

	/** Account payment with the payment password, part of it in points. */
	public static JSONObject GetPlugPayReqMsg(String msgName, Bundle bundle, Context context) {
		return message(msgName, context, bundle, "HXAccountBalancePay", ORDER,
				new String[] { "pointRate", "payTotalPoint", "payPassword" });
	}

	private static JSONObject message(String msgName, Context context, Bundle bundle, String payType, String[]... keys) {
		JSONObject envelope = new JSONObject();
		try {
			JSONObject head = new JSONObject();
			head.put("msgName", msgName);
			head.put("reqTime", new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date()));
			head.put("appId", context.getPackageName());
			head.put("mode", Common.mode);
			JSONObject req = new JSONObject();
			req.put("payType", payType);
			for (String[] group : keys) {
				for (String key : group) {
					req.put(key, bundle.getString(key));
				}
			}
			JSONObject msg = new JSONObject();
			msg.put("msghead", head);
			msg.put("msgreq", req);
			JSONObject plain = new JSONObject();
			plain.put(msgName, msg);
			envelope.put(UXUNMSGEncrypt.MSG_NAME, msgName);
			envelope.put(UXUNMSGEncrypt.ENCRYPT_DATA, UXUNMSGEncrypt.getInstance().encrypt(plain.toString()));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return envelope;
	}
}
