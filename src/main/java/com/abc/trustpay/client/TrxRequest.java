package com.abc.trustpay.client;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * A request to the bank's payment gateway. A subclass checks its fields (checkRequest) and
 * writes its part of the message (getRequestMessage: a JSON object left open, as
 * JSON.WriteDictionary leaves it); postRequest wraps it as
 * {"MSG":{"Message":{"Merchant":{"ECMerchantType":…,"MerchantID":…},"TrxRequest":{…}}}},
 * posts it to the gateway of MerchantConfig's settings and returns the gateway's reply
 * {"MSG":{"Message":{"TrxResponse":{"ReturnCode":…,"ErrorMessage":…,…}}}} as compact JSON.
 * A failed check or a failed exchange comes back in the same form with its code, never thrown.
 */
public abstract class TrxRequest {

	private static final int TIMEOUT = 30000;

	private String iECMerchantType = "";

	public TrxRequest(String aECMerchantType) {
		iECMerchantType = aECMerchantType;
	}

	/** 检查交易请求数据的合法性 */
	protected abstract void checkRequest() throws TrxException;

	/** 生成交易请求数据报文 */
	protected abstract String getRequestMessage() throws TrxException;

	public JSON postRequest() {
		ObjectMapper tMapper = new ObjectMapper();
		LogWriter tLogWriter = new LogWriter();
		String tResponse;
		tLogWriter.logNewLine("交易开始==========================");
		try {
			checkRequest();
			MerchantConfig tConfig = MerchantConfig.getUniqueInstance();
			ObjectNode tMerchant = tMapper.createObjectNode();
			tMerchant.put("ECMerchantType", iECMerchantType);
			tMerchant.put("MerchantID", tConfig.getMerchantID());
			String tMessage = "{\"MSG\":{\"Message\":{\"Merchant\":" + tMerchant.toString()
					+ ",\"TrxRequest\":" + getRequestMessage() + "}}}}";
			tLogWriter.logNewLine("提交网上支付平台的交易报文：\n" + tMessage);

			String tReply = send(tConfig.getGatewayURL(), tMessage);
			tLogWriter.logNewLine("网上支付平台的响应报文：\n" + tReply);
			JsonNode tReplyNode;
			try {
				tReplyNode = tMapper.readTree(tReply);
			} catch (Exception e) {
				tReplyNode = null;
			}
			if (tReplyNode == null || !tReplyNode.path("MSG").path("Message").path("TrxResponse").path("ReturnCode").isValueNode())
				throw new TrxException("1303", "无法辨识网上支付平台的交易结果", "无法取得[ReturnCode]!");
			tResponse = tReplyNode.toString();
		} catch (TrxException e) {
			tLogWriter.logNewLine("交易失败：" + e.getCode() + " " + e.getMessage() + "-" + e.getDetailMessage());
			ObjectNode tRoot = tMapper.createObjectNode();
			ObjectNode tTrxResponse = tRoot.putObject("MSG").putObject("Message").putObject("TrxResponse");
			tTrxResponse.put("ReturnCode", e.getCode());
			tTrxResponse.put("ErrorMessage", e.getMessage() + "-" + e.getDetailMessage());
			tResponse = tRoot.toString();
		}
		tLogWriter.logNewLine("交易结束==================================================");
		try {
			tLogWriter.closeWriter(MerchantConfig.getTrxLogFile("TrxLog"));
		} catch (Exception e) {
			// the result does not depend on the log
		}
		return new JSON(tResponse);
	}

	/** Posts the message (UTF-8) and returns the reply body. */
	private String send(String aURL, String aMessage) throws TrxException {
		HttpURLConnection tConnection = null;
		try {
			tConnection = (HttpURLConnection) new URL(aURL).openConnection();
			tConnection.setConnectTimeout(TIMEOUT);
			tConnection.setReadTimeout(TIMEOUT);
			tConnection.setDoOutput(true);
			tConnection.setRequestMethod("POST");
			tConnection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			OutputStream tOut = tConnection.getOutputStream();
			tOut.write(aMessage.getBytes("UTF-8"));
			tOut.close();
			int tStatus = tConnection.getResponseCode();
			if (tStatus != HttpURLConnection.HTTP_OK)
				throw new TrxException("1202", "网上支付平台拒绝了交易请求", "HTTP " + tStatus);
			InputStream tIn = tConnection.getInputStream();
			ByteArrayOutputStream tBody = new ByteArrayOutputStream();
			byte[] tBuffer = new byte[4096];
			int n;
			while ((n = tIn.read(tBuffer)) > 0)
				tBody.write(tBuffer, 0, n);
			tIn.close();
			return tBody.toString("UTF-8");
		} catch (TrxException e) {
			throw e;
		} catch (Exception e) {
			throw new TrxException("1201", "无法连线网上支付平台", aURL + " " + e.getMessage());
		} finally {
			if (tConnection != null)
				tConnection.disconnect();
		}
	}
}
