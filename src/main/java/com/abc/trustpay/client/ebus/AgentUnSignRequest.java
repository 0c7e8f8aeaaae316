/*
 * Builds an agent unsign request. The constructor seeds an ordered map with the fixed TrxType and
 * empty fields for the caller to fill. checkRequest throws a TrxException at the first field that
 * fails, and getRequestMessage turns the whole map, TrxType included, into JSON.
 */
package com.abc.trustpay.client.ebus;

import com.abc.trustpay.client.DataVerifier;
import com.abc.trustpay.client.ILength;
import com.abc.trustpay.client.JSON;
import com.abc.trustpay.client.TrxException;
import com.abc.trustpay.client.TrxRequest;

import java.util.LinkedHashMap;

public class AgentUnSignRequest extends TrxRequest {
	public LinkedHashMap dicRequest = null;

	public AgentUnSignRequest() {
		super("EBUS");
		// LinkedHashMap keeps keys in the order they are put here, so a caller's later put on the
		// same key replaces the value without moving its position.
		dicRequest = new LinkedHashMap();
		dicRequest.put("TrxType", "AgentUnSign");
		dicRequest.put("OrderNo", "");
		dicRequest.put("AgentSignNo", "");
		dicRequest.put("RequestDate", "");
		dicRequest.put("RequestTime", "");

	}

	/**
	 * 检查发往银行的交易请求报文数据合法性
	 * 
	 * @throws TrxException
	 *             if check failed.
	 */
	@Override
	protected void checkRequest() throws TrxException {
		// Each get is followed by toString, so a key removed from the map or set to null throws
		// NullPointerException here rather than a TrxException.
		if (!DataVerifier.isValidString(dicRequest.get("OrderNo").toString(), ILength.ORDERID_LEN)) {
			throw new TrxException("1100", "商户提交的交易资料不合法", "交易编号不合法");
		}
		if (!DataVerifier.isValidString(dicRequest.get("AgentSignNo").toString(), 60)) {
			throw new TrxException("1100", "商户提交的交易资料不合法", "签约编号不合法");
		}
		if (!DataVerifier.isValidDate(dicRequest.get("RequestDate").toString())) {
			throw new TrxException("1101", "商户提交的交易资料不合法", "订单日期格式不正确");
		}
		if (!DataVerifier.isValidTime(dicRequest.get("RequestTime").toString())) {
			throw new TrxException("1101", "商户提交的交易资料不合法", "订单时间格式不正确");
		}
		
	}

	/**
	 * 获取支付网关需要请求报文数据
	 * 
	 * @return Returns the request message to payment gateway.
	 * @throws TrxException
	 *             if building message failed
	 */
	@Override
	protected String getRequestMessage() throws TrxException {
		return JSON.WriteDictionary(dicRequest);
	}
}
