/*
 * Builds a batch-refund query as an ordered map of string fields, checks the batch date, time and
 * serial number, and serialises the map to JSON. The constructor puts an empty string under every
 * key, so checkRequest can call toString on each lookup without a null check as long as callers
 * overwrite values rather than remove keys.
 */
package com.abc.trustpay.client.ebus;

import com.abc.trustpay.client.DataVerifier;
import com.abc.trustpay.client.ILength;
import com.abc.trustpay.client.JSON;
import com.abc.trustpay.client.TrxException;
import com.abc.trustpay.client.TrxRequest;

import java.util.LinkedHashMap;

public class QueryBatchRequest extends TrxRequest
{
	public QueryBatchRequest()
	{
		super("EBUS");
		
		// LinkedHashMap keeps insertion order, so iterating the map yields TrxType first and the
		// other keys in the order they are put here.
		queryBatchRequest = new LinkedHashMap();
		queryBatchRequest.put("TrxType","QueryBatchRefund");
		queryBatchRequest.put("BatchDate","");	     
		queryBatchRequest.put("BatchTime","");	
		queryBatchRequest.put("SerialNumber","");						     
	}
	
	public LinkedHashMap queryBatchRequest = null;
	
	@Override
	protected void checkRequest() throws TrxException 
	{
		//验证订单日期
		if(!DataVerifier.isValidDate(queryBatchRequest.get("BatchDate").toString()))
		{
			 // The three checks run in order and stop at the first failure, so a request with both
			 // a bad date and a bad time reports only the date.
			 throw new TrxException("1101","商户提交的交易资料不合法","订单日期不合法！");
		}
		
		//验证订单时间
		if(!DataVerifier.isValidTime(queryBatchRequest.get("BatchTime").toString()))
		{
			 throw new TrxException("1101","商户提交的交易资料不合法","订单时间不合法！");
		}
		
		//验证批量编号
		if(!DataVerifier.isValidString(queryBatchRequest.get("SerialNumber").toString(),ILength.BATCHNO_LEN))
		{
			 throw new TrxException("1101","商户提交的交易资料不合法","批量编号不合法！");
		}
		
	}

	@Override
	protected String getRequestMessage() throws TrxException 
	{
		return JSON.WriteDictionary(queryBatchRequest);
	}
}
