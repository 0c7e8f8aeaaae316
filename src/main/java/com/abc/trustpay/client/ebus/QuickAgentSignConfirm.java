/*
 * Builds the confirmation step of a quick agent signing, carrying the order number and a
 * verification code, checks both, and serialises the map to JSON. The checks run in a fixed order:
 * OrderNo presence, then its length, then VerifyCode, each failing with code 1100.
 */
package com.abc.trustpay.client.ebus;

import com.abc.trustpay.client.DataVerifier;
import com.abc.trustpay.client.ILength;
import com.abc.trustpay.client.JSON;
import com.abc.trustpay.client.TrxException;
import com.abc.trustpay.client.TrxRequest;

import java.util.LinkedHashMap;

public class QuickAgentSignConfirm extends TrxRequest 
{
	public QuickAgentSignConfirm() 
	{
		super("EBUS");
		dicRequest = new LinkedHashMap();	
		
		/*-- 设定交易信息 --*/
		dicRequest.put("TrxType", TrxType.TRX_TYPE_QuickAgent_CONFIRM);
		dicRequest.put("OrderNo","");
		dicRequest.put("VerifyCode","");	
	}	
	
	public LinkedHashMap dicRequest = null;
	
	@Override
	protected void checkRequest() throws TrxException 
	{
		if(!DataVerifier.isValidString(dicRequest.get("OrderNo").toString()))
		{
			throw new TrxException("1100","商户提交的交易资料不合法","交易编号不合法");
		}
		// This counts characters, unlike the byte count used by QueryOrderRequest, so an order
		// number with multi-byte characters is measured differently in the two classes.
		if(dicRequest.get("OrderNo").toString().length() > ILength.ORDERID_LEN)
		{
			throw new TrxException("1100","商户提交的交易资料不合法","交易编号长度不合法");
		}
		if(!DataVerifier.isValid(dicRequest.get("VerifyCode").toString()))
		{
			throw new TrxException("1100","商户提交的交易资料不合法","验证码不合法");
		}
	}	
	
	@Override
	protected String getRequestMessage() throws TrxException 
	{
		return JSON.WriteDictionary(dicRequest);
	}
}
