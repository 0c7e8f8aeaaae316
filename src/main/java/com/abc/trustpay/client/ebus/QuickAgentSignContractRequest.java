/*
 * Builds a quick agent signing request carrying order, card, mobile and holder identity fields,
 * checks them in a fixed order that stops at the first failure, and serialises the map to JSON.
 * Most fields follow a two-step pattern: an isValidString test reported with code 1100 as
 * incomplete data, then a format test reported with code 1101. CVV2 and CardDueDate are checked
 * only when CardType is "3". PaymentLinkType, MerCustomNo and AgentSignNo are not examined by
 * checkRequest and are sent as set.
 */
package com.abc.trustpay.client.ebus;

import com.abc.trustpay.client.DataVerifier;
import com.abc.trustpay.client.ILength;
import com.abc.trustpay.client.JSON;
import com.abc.trustpay.client.TrxException;
import com.abc.trustpay.client.TrxRequest;

import java.util.LinkedHashMap;

public class QuickAgentSignContractRequest extends TrxRequest 
{
	public QuickAgentSignContractRequest() 
	{
		super("EBUS");
		// Every key is seeded with an empty string so each get in checkRequest returns a String; a
		// removed key would make the toString calls throw NullPointerException.
		dicRequest = new LinkedHashMap();
		
		/*-- 设定交易信息 --*/
		dicRequest.put("TrxType","InterfaceAgentSignReq");
		dicRequest.put("OrderDate","");
		dicRequest.put("OrderTime","");	
		dicRequest.put("OrderNo","");
		dicRequest.put("PaymentLinkType","");
		dicRequest.put("MerCustomNo","");
		dicRequest.put("AgentSignNo","");
		dicRequest.put("CardNo","");
		dicRequest.put("CardType","");
		dicRequest.put("MobileNo","");
		dicRequest.put("InvaidDate","");
		dicRequest.put("IsSign","");
		dicRequest.put("CertificateType","");
		dicRequest.put("CertificateNo","");
		dicRequest.put("AccName","");
		dicRequest.put("CVV2","");
		dicRequest.put("CardDueDate","");
	}		
	
	public LinkedHashMap dicRequest = null;
	
	@Override
	protected void checkRequest() throws TrxException 
	{
		/*-- 验证订单信息 --*/
		if(!DataVerifier.isValidString(dicRequest.get("OrderNo").toString(),ILength.ORDERID_LEN))
		{
			throw new TrxException("1101","商户提交的交易资料不合法","交易编号不合法");
		}

		// For OrderDate, OrderTime and InvaidDate the isValidString test runs first, so a missing
		// value is reported with 1100 before the format test can report 1101.
		if(!DataVerifier.isValidString(dicRequest.get("OrderDate").toString()))
		{
			throw new TrxException("1100","商户提交的交易资料不完整","订单日期不合法");
		}
		
		if(!DataVerifier.isValidDate(dicRequest.get("OrderDate").toString()))
		{
			throw new TrxException("1101","商户提交的交易资料不合法","订单日期格式不正确");
		}
		
		if(!DataVerifier.isValidString(dicRequest.get("OrderTime").toString()))
		{
			throw new TrxException("1100","商户提交的交易资料不完整","订单时间不合法");
		}
		
		if(!DataVerifier.isValidTime(dicRequest.get("OrderTime").toString()))
		{
			throw new TrxException("1101","商户提交的交易资料不合法","订单时间格式不正确");
		}
	
		if(!DataVerifier.isValidString(dicRequest.get("InvaidDate").toString()))
		{
			throw new TrxException("1100","商户提交的交易资料不完整","过期时间不合法");
		}
		
		if(!DataVerifier.isValidDate(dicRequest.get("InvaidDate").toString()))
		{
			throw new TrxException("1101","商户提交的交易资料不合法","过期时间格式不正确");
		}
		if(!DataVerifier.isValidBankCardNo(dicRequest.get("CardNo").toString()))
		{
			throw new TrxException("1101","商户提交的交易资料不合法","签约账号不合法");
		}
		if(!DataVerifier.isValidString(dicRequest.get("CardType").toString()))
		{
			throw new TrxException("1100","商户提交的交易资料不完整","农行卡类型不合法");
		}
		// Object.equals is used here without toString, so only a value equal to the String "1",
		// "3" or "A" passes; any other value, even one that passed the previous check, fails with
		// 1101.
		if(!dicRequest.get("CardType").equals("1") && !dicRequest.get("CardType").equals("3")&&!dicRequest.get("CardType").equals("A"))
		{
			throw new TrxException("1101","商户提交的交易资料不合法","农行卡类型不合法");
		}
		if(!DataVerifier.isValid(dicRequest.get("MobileNo").toString()))
		{
			throw new TrxException("1100","商户提交的交易资料不合法","签约手机号不合法");
		}
		// IsSign must be the exact text Sign, so the empty default always fails and no signing
		// request passes checkRequest without it.
		if(!dicRequest.get("IsSign").toString().equals("Sign"))
		{
			throw new TrxException("1101","商户提交的交易资料不合法","设置签约标识不合法");
		}
		if(!DataVerifier.isValidString(dicRequest.get("CertificateType").toString()))
		{
			throw new TrxException("1100","商户提交的交易资料不完整","证件类型未设置");
		}
		if(!DataVerifier.isValidString(dicRequest.get("CertificateNo").toString()))
		{
			throw new TrxException("1100","商户提交的交易资料不完整","证件号码未设置");
		}
		// Type and number are tested together only after each has passed isValidString on its own,
		// so a missing value is reported as incomplete rather than as a bad pair.
		if(!DataVerifier.isValidCertificate(dicRequest.get("CertificateType").toString(),dicRequest.get("CertificateNo").toString()))
		{
			throw new TrxException("1101","商户提交的交易资料不合法","证件类型证件号码不合法");
		}
		if(!DataVerifier.isValidString(dicRequest.get("AccName").toString()))
		{
			throw new TrxException("1100","商户提交的交易资料不完整","客户姓名未设置");
		}

		// Only card type "3" requires CVV2 and CardDueDate; for example a numeric CVV2 "12" still
		// fails the length test below because it is not exactly three characters, and a due date
		// must be exactly four characters after passing isNum.
		if(dicRequest.get("CardType").equals("3")){
			if(!DataVerifier.isValidString(dicRequest.get("CVV2").toString()))
			{
				throw new TrxException("1100","商户提交的交易资料不完整","贷记卡CVV2未设置");
			}
			if(!DataVerifier.isNum(dicRequest.get("CVV2").toString()))
			{
				throw new TrxException("1101","商户提交的交易资料不合法","贷记卡CVV2不合法");
			}
			if(dicRequest.get("CVV2").toString().length() != 3)
			{
				throw new TrxException("1101","商户提交的交易资料不合法","贷记卡CVV2不合法");
			}
			if(!DataVerifier.isValidString(dicRequest.get("CardDueDate").toString()))
			{
				throw new TrxException("1100","商户提交的交易资料不完整","贷记卡有效期未设置");
			}
			if(!DataVerifier.isNum(dicRequest.get("CardDueDate").toString()))
			{
				throw new TrxException("1101","商户提交的交易资料不合法","贷记卡有效期不合法");
			}
			if(dicRequest.get("CardDueDate").toString().length() != 4)
			{
				throw new TrxException("1101","商户提交的交易资料不合法","贷记卡有效期不合法");
			}
		}
	}
	
	@Override
	protected String getRequestMessage() throws TrxException 
	{
		return JSON.WriteDictionary(dicRequest);
	}
}
