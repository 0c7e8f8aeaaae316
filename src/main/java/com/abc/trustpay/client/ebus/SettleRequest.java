/*
 * Builds an EBUS settlement request in an ordered map seeded with the Settle type and blank
 * SettleDate and ZIP; checkRequest rejects a bad date or ZIP with error code 1101, and
 * getRequestMessage writes the map as JSON.
 */
package com.abc.trustpay.client.ebus;

import com.abc.trustpay.client.DataVerifier;
import com.abc.trustpay.client.JSON;
import com.abc.trustpay.client.TrxException;
import com.abc.trustpay.client.TrxRequest;

import java.util.LinkedHashMap;

public class SettleRequest extends TrxRequest {
	public LinkedHashMap<String, String> dicRequest = null;
	public SettleRequest(){
		super("EBUS");
		dicRequest = new LinkedHashMap<String,String>();
		dicRequest.put("TrxType", TrxType.TRX_TYPE_SETTLE);
		dicRequest.put("SettleDate","");
		dicRequest.put("ZIP","");
	}
	
	protected void checkRequest() throws TrxException
	{	
		String settleDate = dicRequest.get("SettleDate");
		String ZIP = dicRequest.get("ZIP");
		if(!DataVerifier.isValidDate(settleDate)) {
			throw new TrxException("1101", "商户提交的交易资料不合法", "对账日期不合法！");
		}
		else if(!ZIP.equals("0") && !ZIP.equals("1")) {
			throw new TrxException("1101", "商户提交的交易资料不合法", "压缩标识不合法！");
		}
	}
	
	protected String getRequestMessage() throws TrxException 
	{
		return JSON.WriteDictionary(dicRequest);
	}

}
