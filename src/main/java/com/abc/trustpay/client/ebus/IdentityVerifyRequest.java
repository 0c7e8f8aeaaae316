/*
 * Builds an identity verification request for a bank card holder. The constructor seeds an ordered
 * string map with the fixed TrxType and empty fields, and the caller fills them. checkRequest
 * throws TrxException at the first field that fails, and getRequestMessage serializes the whole
 * map to JSON. The checks run in two passes: first that each required field is set, then that its
 * format is valid.
 */
package com.abc.trustpay.client.ebus;

import com.abc.trustpay.client.DataVerifier;
import com.abc.trustpay.client.JSON;
import com.abc.trustpay.client.TrxException;
import com.abc.trustpay.client.TrxRequest;

import java.util.LinkedHashMap;

public class IdentityVerifyRequest extends TrxRequest {
	
	public LinkedHashMap<String, String> dicRequest = null;
	
	/**
	 * Inclusive upper bound on the length of ResultNotifyURL: a 200-character URL passes and a
	 * 201-character one is refused.
	 */
	public int	RESULT_NOTIFY_URL_LEN = 200;
	
	// 支付渠道
	public String PAY_LINK_TYPE_NET = "1"; // 网银支付
	public String PAY_LINK_TYPE_MOBILE = "2"; // 移动支付
	public String PAY_LINK_TYPE_TV = "3"; // 电视支付
	public String PAY_LINK_TYPE_IC = "4"; // ic卡支付
	public String PAY_LINK_TYPE_TEL = "5"; // 电话支付
	/** 
	 * 构造方法
	 * TrxType：交易类型。本接口固定赋值IdentityVerifyReq
	 * CustomType：客户类型 0或1
	 * BankCardNo：银行卡号
	 * CertificateNo：证件号码
	 * CertificateType：证件类型
	 * ResultNotifyURL：结果回传网址
	 * OrderDate：订单日期
	 * OrderTime：订单时间
	 * PaymentLinkType：支付渠道
	 */
	public IdentityVerifyRequest() {
		super("EBUS");
		dicRequest = new LinkedHashMap<String, String>();
		dicRequest.put("TrxType", "IdentityVerifyReq");		
		dicRequest.put("CustomType", "");
		dicRequest.put("BankCardNo", "");
		dicRequest.put("CertificateNo", "");
		dicRequest.put("CertificateType", "");
		dicRequest.put("ResultNotifyURL", "");
		dicRequest.put("OrderDate", "");
		dicRequest.put("OrderTime", "");
		dicRequest.put("PaymentLinkType", "");
	}

	/**
	 * 检查发往银行的交易请求报文数据合法性
	 * 
	 * @throws TrxException
	 *             if check failed.
	 */
	@Override
	protected void checkRequest() throws TrxException {

		String customType = dicRequest.get("CustomType");
		// Only the exact strings "0" or "1" pass, so " 1" is refused. A null value set by the
		// caller throws NullPointerException here.
		if (!customType.equals("0") && !customType.equals("1")) {
			throw new TrxException("1100", "商户提交的交易资料不合法", "客户类型不合法");
		}
		// Presence checks come first, so an empty field is reported as not set rather than as
		// badly formatted.
		if (!DataVerifier.isValidString(dicRequest.get("ResultNotifyURL").toString())) {
			throw new TrxException("1100", "商户提交的交易资料不合法", "验证结果回传网址未设置");
		}
		if (!DataVerifier.isValidString(dicRequest.get("OrderDate").toString())) {
			throw new TrxException("1100", "商户提交的交易资料不合法", "订单日期未设置");
		}
		if (!DataVerifier.isValidString(dicRequest.get("OrderTime").toString())) {
			throw new TrxException("1100", "商户提交的交易资料不合法", "订单时间未设置");
		}
		if (!DataVerifier.isValidString(dicRequest.get("CertificateNo").toString())) {
			throw new TrxException("1100", "商户提交的交易资料不合法", "证件号码未设置");
		}
		if (!DataVerifier.isValidString(dicRequest.get("CertificateType").toString())) {
			throw new TrxException("1100", "商户提交的交易资料不合法", "证件类型未设置");
		}
		if (!DataVerifier.isValidBankCardNo(dicRequest.get("BankCardNo").toString())) {
			throw new TrxException("1101", "商户提交的交易资料不合法", "银行卡号不合法");
		}
		// Type and number are validated together in one call, after each was checked to be set.
		if (!DataVerifier.isValidCertificate(dicRequest.get("CertificateType").toString(), dicRequest.get("CertificateNo").toString())) {
			throw new TrxException("1101", "商户提交的交易资料不合法", "证件类型、证件号码不合法");
		}
		if (!DataVerifier.isValidURL(dicRequest.get("ResultNotifyURL").toString())) {
			throw new TrxException("1101", "商户提交的交易资料不合法", "结果回传网址不合法");
		}
		// The length limit is applied after the URL format check, so a well-formed but over-long
		// URL gets its own message.
		if (dicRequest.get("ResultNotifyURL").toString().length() > RESULT_NOTIFY_URL_LEN) {
			throw new TrxException("1101", "商户提交的交易资料不合法", "验证结果回传网址不合法！");
		}
		if (!DataVerifier.isValidDate(dicRequest.get("OrderDate").toString())) {
			throw new TrxException("1101", "商户提交的交易资料不合法", "订单日期格式不正确");
		}
		if (!DataVerifier.isValidTime(dicRequest.get("OrderTime").toString())) {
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
