/*
 * Builds and validates an agent contract-signing request for the EBUS channel, held in the single
 * public map agentSignRequest, which is seeded with TrxType "AgentSign" and empty placeholders.
 * Callers set the fields, checkRequest checks them in a fixed order and throws TrxException with
 * code 1100 or 1101 at the first failure, and getRequestMessage passes the whole map to
 * JSON.WriteDictionary.
 */
package com.abc.trustpay.client.ebus;

import com.abc.trustpay.client.DataVerifier;
import com.abc.trustpay.client.ILength;
import com.abc.trustpay.client.JSON;
import com.abc.trustpay.client.TrxException;
import com.abc.trustpay.client.TrxRequest;

import java.util.LinkedHashMap;

public class AgentSignContractRequest extends TrxRequest{
	
	
	/**
	 * Keys read by checkRequest must keep non-null values because each lookup is dereferenced;
	 * LinkedHashMap preserves the insertion order set in the constructor.
	 */
	public LinkedHashMap<String, String> agentSignRequest = null;
    public AgentSignContractRequest() {
    	super("EBUS");
		agentSignRequest = new LinkedHashMap<String, String>();
		agentSignRequest.put("TrxType", "AgentSign");
		agentSignRequest.put("CertificateNo", "");	//必填
		agentSignRequest.put("CertificateType", "");	//必填
		agentSignRequest.put("NotifyType", "");	//必填
		agentSignRequest.put("ResultNotifyURL", "");		//必填
		agentSignRequest.put("OrderNo", "");//必填
		// PaymentLinkType and MerCustomNo are never read by checkRequest, so whatever the caller
		// sets is sent unchecked.
		agentSignRequest.put("PaymentLinkType", "");		//非必填
		agentSignRequest.put("MerCustomNo", "");		//非必填
		agentSignRequest.put("CardType", "");
		//<-- 基本信息 -->
		agentSignRequest.put("RequestDate", "");
		agentSignRequest.put("RequestTime", "");		//必填
		agentSignRequest.put("InvaidDate", "");		//必填
		agentSignRequest.put("IsSign", "");
    }
    
    /** 检查交易请求数据的合法性 */
	protected void checkRequest() throws TrxException {
		// 证件类型、证件号码非法
		if(!DataVerifier.isValidString(agentSignRequest.get("CertificateType").toString())) {
			throw new TrxException("1100", "商户提交的交易资料不完整", "客户证件类型不合法!");
		}
		
		if(!DataVerifier.isValidString(agentSignRequest.get("CertificateNo").toString())) {
			throw new TrxException("1100", "商户提交的交易资料不完整", "客户证件号码不合法!");
		}
		
		// Type and number are each confirmed non-empty first, so isValidCertificate sees only
		// filled-in values, and an empty field reports code 1100 instead of the combined 1101
		// error.
		if(!DataVerifier.isValidCertificate(agentSignRequest.get("CertificateType").toString(), agentSignRequest.get("CertificateNo").toString())) {
			throw new TrxException("1101", "商户提交的交易资料不合法",	"证件类型、证件号码不合法!");
		}
		// 通知类型非法
		if(!DataVerifier.isValidString(agentSignRequest.get("NotifyType").toString())) {
			throw new TrxException("1100", "商户提交的交易资料不完整", "通知类型不合法!");
		}else
		{
			if(!agentSignRequest.get("NotifyType").toString().equals("0") && !agentSignRequest.get("NotifyType").toString().equals("1"))
				throw new TrxException("1101", "商户提交的交易资料不合法",	"通知类型不合法!");
		}
		// 结果回传地址非法
		if(!DataVerifier.isValidURL(agentSignRequest.get("ResultNotifyURL").toString())) {
			throw new TrxException("1100", "商户提交的交易资料不完整", "结果回传地址不合法!");
		}
		
		// The URL must pass isValidURL and also be no longer than ILength.RESULT_NOTIFY_URL_LEN;
		// this length check runs second and reports code 1101.
		if(agentSignRequest.get("ResultNotifyURL").toString().length() > ILength.RESULT_NOTIFY_URL_LEN) {
			throw new TrxException("1101", "商户提交的交易资料不合法",	"结果回传网址地址不合法!");
		}
		// 订单号非法
		if(!DataVerifier.isValidString(agentSignRequest.get("OrderNo").toString(), ILength.ORDERID_LEN)) {
			throw new TrxException("1100", "商户提交的交易资料不完整", "交易编号不合法!");
		}
		// 卡类型非法
		if(!DataVerifier.isValidString(agentSignRequest.get("CardType").toString())) {
			throw new TrxException("1100", "商户提交的交易资料不完整", "卡类型不合法!");
		}else
		{
			// CardType is accepted only as "1", "3" or "A", and the match is case-sensitive, so
			// "a" is rejected.
			if(!agentSignRequest.get("CardType").toString().equals("1") && !agentSignRequest.get("CardType").toString().equals("3") && !(agentSignRequest.get("CardType")).equals("A")) {

				throw new TrxException("1101", "商户提交的交易资料不合法",	"卡类型不合法!");
			}
		}
		// 订单日期非法
		if(!DataVerifier.isValidDate(agentSignRequest.get("RequestDate").toString())) {
			throw new TrxException("1101", "商户提交的交易资料不合法",	"订单日期格式不正确!");
		}
		// 订单时间非法
		if(!DataVerifier.isValidTime(agentSignRequest.get("RequestTime").toString())) {
			throw new TrxException("1101", "商户提交的交易资料不合法",	"订单时间格式不正确!");
		}
		// 有效期时间非法
		if(!DataVerifier.isValidDate(agentSignRequest.get("InvaidDate").toString())) {
			// InvaidDate goes through the same date check as RequestDate.
			throw new TrxException("1101", "商户提交的交易资料不合法",	"有效期时间格式不正确!");
		}
		// 签约标识非法
		if(!DataVerifier.isValidString(agentSignRequest.get("IsSign").toString())) {
			throw new TrxException("1100", "商户提交的交易资料不完整", "签约标识不合法!");
		}else
		{
			// IsSign is accepted only as the exact string "Sign".
			if(!agentSignRequest.get("IsSign").toString().equals("Sign")) {
				throw new TrxException("1101", "商户提交的交易资料不合法",	"签约标识不合法!");
			}
		}
	}
	
	/** 生成交易请求数据报文 */
	protected String getRequestMessage() throws TrxException {
		// Every entry is serialized, including unchecked optional fields that still hold empty
		// strings.
		return JSON.WriteDictionary(agentSignRequest);
	}
	
	
}
