/*
 * Builds a reconciliation-record query for one settle date and an hour window, checks the date,
 * the window and the ZIP flag, and serialises the map to JSON. The hour window is checked in two
 * stages: a format test on length and digits, then a numeric range and order test on the parsed
 * values.
 */
package com.abc.trustpay.client.ebus;

import com.abc.trustpay.client.DataVerifier;
import com.abc.trustpay.client.JSON;
import com.abc.trustpay.client.TrxException;
import com.abc.trustpay.client.TrxRequest;

import java.util.LinkedHashMap;

public class QueryTrnxRecords extends TrxRequest 
{
	public QueryTrnxRecords() 
	{
		super("EBUS");
		dicRequest = new LinkedHashMap<String, String>();
		
		dicRequest.put("TrxType","QueryTrnxRecords");
		dicRequest.put("SettleDate","");                
		dicRequest.put("SettleStartHour","");            
		dicRequest.put("SettleEndHour","");         
		dicRequest.put("ZIP","");         
	} 
	
	public LinkedHashMap<String, String> dicRequest = null; 
	
	@Override
	protected void checkRequest() throws TrxException
	{
		String settleDate = dicRequest.get("SettleDate");
		String startHour = dicRequest.get("SettleStartHour");
		String endHour = dicRequest.get("SettleEndHour");
		String ZIP = dicRequest.get("ZIP");
		
		//验证对账日期
		if(!DataVerifier.isValidDate(settleDate))
		{
			throw new TrxException("1101","商户提交的交易资料不合法","对账日期不合法！");
		}
		
		//验证查询时间
		if(startHour.length() > 2 || startHour.length() == 0 || endHour.length() > 2 || endHour.length() == 0
				|| !DataVerifier.isNum(startHour) || !DataVerifier.isNum(endHour))
		{
			// Each hour must be one or two digits; this runs before parsing, so "", "123" or "ab"
			// never reach the range check.
			throw new TrxException("1101","商户提交的交易资料不合法","查询起止时间不合法，必输输入0-23之间的有效时间段，且截止时间不小于开始时间！");
		}
		else
		{
			// Left-padding, which turns "7" into "07", changes only these local copies and not the
			// parsed value; the map still holds exactly what the caller set.
			if(startHour.length() < 2){startHour = "0" + startHour;}
			if(endHour.length() < 2){endHour = "0" + endHour;}
		}
		
		// Example: start "9" and end "05" parse to 9 and 5, and the test below rejects them
		// because the start exceeds the end; equal hours such as 8 and 8 pass.
		int startHourInt = new Integer(startHour);
		int endHourInt = new Integer(endHour);
		if(startHourInt < 0 || startHourInt > 23 || endHourInt < 0 || endHourInt > 23 || (startHourInt > endHourInt))
		{
			throw new TrxException("1101","商户提交的交易资料不合法","对账起止时间不合法，必须输入0-23之间的有效时间段，且截止时间不小于开始时间！");
		}
		
		//验证压缩标识
		if(!ZIP.equals("0") && !ZIP.equals("1"))
		{
			throw new TrxException("1101","商户提交的交易资料不合法","压缩标识不合法！");
		}
		
	}

	@Override
	protected String getRequestMessage() throws TrxException 
	{
		return JSON.WriteDictionary(dicRequest);
	}

}
