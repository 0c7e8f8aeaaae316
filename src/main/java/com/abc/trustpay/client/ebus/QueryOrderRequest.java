/*
 * Builds an order query as an ordered map, checks that PayTypeID is one of eight accepted payment
 * type names and that OrderNo is present and not too long, then serialises the map to JSON. Every
 * entry starts as an empty string, so the checks can call toString on each lookup.
 */
package com.abc.trustpay.client.ebus;

import com.abc.trustpay.client.ILength;
import com.abc.trustpay.client.JSON;
import com.abc.trustpay.client.TrxException;
import com.abc.trustpay.client.TrxRequest;

import java.util.LinkedHashMap;

public class QueryOrderRequest extends TrxRequest
{
	public QueryOrderRequest()
	{
		super("EBUS");
		
		/*-- 设定订单查询信息 --*/	
		queryRequest = new LinkedHashMap();
		queryRequest.put("TrxType","Query");
		queryRequest.put("PayTypeID","");	     
		queryRequest.put("OrderNo","");	
		queryRequest.put("QueryDetail","");						     
	}
	
	public LinkedHashMap queryRequest = null;
	
	@Override
	protected void checkRequest() throws TrxException 
	{
		/*-- 验证交易类型 --*/
		if (!queryRequest.get("PayTypeID").toString().equals("ImmediatePay") &&
				!queryRequest.get("PayTypeID").toString().equals("PreAuthPay") &&
				!queryRequest.get("PayTypeID").toString().equals("DividedPay") &&
				!queryRequest.get("PayTypeID").toString().equals("AgentPay") &&
				!queryRequest.get("PayTypeID").toString().equals("Refund") &&
				!queryRequest.get("PayTypeID").toString().equals("DefrayPay") &&
				!queryRequest.get("PayTypeID").toString().equals("PreAuthed") &&
				!queryRequest.get("PayTypeID").toString().equals("PreAuthCancel"))
		{
			// Any PayTypeID outside the eight listed names, including the initial empty string,
			// fails here before OrderNo is examined; the comparison is exact and case-sensitive.
			throw new TrxException("1100","商户提交的交易资料不完整","设定交易类型不合法！");
		}
		else if (queryRequest.get("OrderNo").toString().length()==0)
		{
			throw new TrxException("1100","商户提交的交易资料不完整","未设定交易编号！");
		}
		else if (queryRequest.get("OrderNo").toString().getBytes().length>ILength.ORDERID_LEN)
		{
			throw new TrxException("1101","商户提交的交易资料不合法","交易编号不合法！");
		}
	}

	@Override
	protected String getRequestMessage() throws TrxException 
	{
		 return JSON.WriteDictionary(queryRequest);
	}

}
