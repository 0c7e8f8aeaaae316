/*
 * Builds an InterfaceAgentSignResend request carrying an order number and a card number, checks
 * both, and serialises the map to JSON.
 */
package com.abc.trustpay.client.ebus;

import com.abc.trustpay.client.DataVerifier;
import com.abc.trustpay.client.ILength;
import com.abc.trustpay.client.JSON;
import com.abc.trustpay.client.TrxException;
import com.abc.trustpay.client.TrxRequest;

import java.util.LinkedHashMap;

public class QuickAgentSignResendReq extends TrxRequest 
{
	public QuickAgentSignResendReq() 
	{
		super("EBUS");
		// With String-typed values the toString calls in checkRequest return the same text, and
		// the empty defaults keep get from returning null for these keys.
		dicRequest = new LinkedHashMap<String, String>();	
		
		dicRequest.put("TrxType", "InterfaceAgentSignResend");
		dicRequest.put("OrderNo","");
		dicRequest.put("CardNo","");	
	}
	
	public LinkedHashMap<String, String> dicRequest = null;
	
	@Override
	protected void checkRequest() throws TrxException 
	{
		if(!DataVerifier.isValidString(dicRequest.get("OrderNo").toString()))
		{
			throw new TrxException("1100","商户提交的交易资料不合法","交易编号不合法");
		}
		// Checks run OrderNo presence, OrderNo character length against ILength.ORDERID_LEN, then
		// CardNo; every failure uses code 1100, unlike the 1101 format code used in
		// QuickAgentSignContractRequest.
		if(dicRequest.get("OrderNo").toString().length() > ILength.ORDERID_LEN)
		{
			throw new TrxException("1100","商户提交的交易资料不合法","交易编号长度不合法");
		}
		if(!DataVerifier.isValidBankCardNo(dicRequest.get("CardNo").toString()))
		{
			throw new TrxException("1100","商户提交的交易资料不合法","签约账号不合法");
		}
	}
	
	@Override
	protected String getRequestMessage() throws TrxException 
	{
		return JSON.WriteDictionary(dicRequest);
	}
}
