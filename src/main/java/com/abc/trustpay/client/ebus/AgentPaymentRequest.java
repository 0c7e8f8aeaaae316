/*
 * Builds and validates an agent-payment request for the EBUS channel from two public maps.
 * dicRequest holds the flat order fields, seeded in a fixed order with empty strings, and
 * orderitems maps keys to per-item LinkedHashMaps. Callers fill both maps; checkRequest then
 * validates the fields and item names, throwing TrxException at the first failure, and
 * getRequestMessage serializes both maps with JSON. checkRequest also deletes the installment keys
 * when InstallmentMark is "0", so running it before getRequestMessage changes the message
 * produced.
 */
package com.abc.trustpay.client.ebus;

import com.abc.trustpay.client.DataVerifier;
import com.abc.trustpay.client.ILength;
import com.abc.trustpay.client.JSON;
import com.abc.trustpay.client.TrxException;
import com.abc.trustpay.client.TrxRequest;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class AgentPaymentRequest extends TrxRequest
{
	/**
	 * Each value must be a LinkedHashMap of one item's fields, because getOrderItemsError casts
	 * every value to it and inspects only the ProductName key.
	 */
	public LinkedHashMap orderitems = null;//购买的产品项信息
	/**
	 * Every key read in checkRequest must stay mapped to a non-null value, since each check calls
	 * toString on the result of get; LinkedHashMap keeps the insertion order set below.
	 */
	public LinkedHashMap dicRequest = null; //定义字典型

		public AgentPaymentRequest() {
			super("EBUS");
			orderitems = new LinkedHashMap();
			dicRequest = new LinkedHashMap();
			// TrxType is the only field given a non-empty value here; the rest are placeholders
			// for the caller to overwrite.
			dicRequest.put("TrxType", "AgentPay");
			dicRequest.put("OrderDate", "");	//必填
			dicRequest.put("OrderTime", "");	//必填
			dicRequest.put("OrderNo", "");		//必填
			dicRequest.put("AgentSignNo", "");	//必填
			dicRequest.put("CardNo", "");		//非必填
			//<-- 基本信息 -->
			dicRequest.put("CurrencyCode", "");		//必填
			dicRequest.put("Amount", "");		//必填
			//<-- 收货信息 -->
			dicRequest.put("ReceiverAddress", "");		//非必填
			dicRequest.put("Fee", "");		//非必填
			//<-- 消费者信息 -->
			dicRequest.put("CertificateNo", "");//非必填
			//<-- 分期标识信息 -->
			dicRequest.put("InstallmentMark", "");//必填
			dicRequest.put("InstallmentCode", "");//非必填
			dicRequest.put("InstallmentNum", "");//非必填
			//<-- 基本信息 -->
			dicRequest.put("CommodityType", "");//必填
			dicRequest.put("PaymentLinkType", "");//必填
			dicRequest.put("BuyIP", "");		//非必填
			dicRequest.put("ExpiredDate", "");	//非必填
			dicRequest.put("ReceiveAccount", "");		//非必填
			dicRequest.put("ReceiveAccName", "");	//非必填
			dicRequest.put("MerchantRemarks", "");	//非必填
			dicRequest.put("IsBreakAccount", "");	//必填		
			dicRequest.put("SplitAccTemplate", "");	//非必填
		}
		
		/** 检查交易请求数据的合法性 */
		protected void checkRequest() throws TrxException {
			// 订单日期非法
			if (!DataVerifier.isValidDate(dicRequest.get("OrderDate").toString())) {
				throw new TrxException("1101", "商户提交的交易资料不合法",
						"订单日期格式不正确");
			}
			// 订单时间非法
			if (!DataVerifier.isValidTime(dicRequest.get("OrderTime").toString())) {
				throw new TrxException("1101", "商户提交的交易资料不合法",
						"订单时间格式不正确");
			}
			// 订单号非法
			if (!DataVerifier.isValidString(dicRequest.get("OrderNo")
					.toString(), ILength.ORDERID_LEN)) { //必填字符串长度最大值 
				throw new TrxException("1100", "商户提交的交易资料不合法",
						"交易编号不合法");
			}
			
			// 协议号非法
			if (!DataVerifier.isValidString(dicRequest.get("AgentSignNo")
					.toString(), 60)) { //必填字符串长度最大值
				throw new TrxException("1100", "商户提交的交易资料不合法",
						"签约协议号不合法");
			}

			// Currency非法
			if (!DataVerifier.isValidString(dicRequest.get("CurrencyCode")
					.toString())
					|| !(dicRequest.get("CurrencyCode").toString()).equals("156")) {
				// Besides being non-empty, the currency code must equal the string "156" exactly,
				// so a value such as "156 " with a trailing space is rejected.
				throw new TrxException("1100", "商户提交的交易资料不合法",
						"账单币种不合法");
			}
			// 账单金额Amount非法
			if (!DataVerifier.isValidString(dicRequest.get("Amount").toString())) {
				throw new TrxException("1100", "商户提交的交易资料不完整",
						"账单金额不合法");
			}
			// A non-numeric Amount such as "12a" makes the Double constructor throw
			// NumberFormatException rather than TrxException; a parsed value such as 12.50 goes on
			// to isValidAmount with 2 as its second argument.
			double Amount = new Double(dicRequest.get("Amount").toString())
					.doubleValue();
			if (!DataVerifier.isValidAmount(Amount, 2)) {
				throw new TrxException("1101", "商户提交的交易资料不合法",
						"账单金额不合法");
			}

			if (!DataVerifier.isValidString(dicRequest.get("CommodityType").toString())) {
				throw new TrxException("1100", "商户提交的交易资料不完整",
						"商品种类不合法");
			}else
			{
				// CommodityType must be exactly four characters, so "1001" passes while "101" or
				// "10011" fail with code 1101.
				if(dicRequest.get("CommodityType").toString().length()!=4)
				{
					throw new TrxException("1101", "商户提交的交易资料不合法",
							"商品种类不合法");
				}
			}
			
			if (!DataVerifier.isValidString(dicRequest.get("InstallmentMark").toString())) {
				throw new TrxException("1100", "商户提交的交易资料不完整",
						"分期标识不合法");
			}else
			{
				if(!(dicRequest.get("InstallmentMark").toString().equals("1") || dicRequest.get("InstallmentMark").toString().equals("0")))
				{
					throw new TrxException("1101", "商户提交的交易资料不合法",
							"分期标识不合法");
				}
				 // For installment payments InstallmentCode must have 8 characters and
				 // InstallmentNum must be numeric with at most 2 characters, so "12345678" with
				 // "12" passes but a period count of "123" fails.
				 if(dicRequest.get("InstallmentMark").toString().equals("1")) //如果是分期交易
			     {
					if(!DataVerifier.isValidString(dicRequest.get("InstallmentCode").toString()) ||
					   dicRequest.get("InstallmentCode").toString().length()!=8)
					{
						throw new TrxException("1101", "商户提交的交易资料不合法",
								"分期代码长度应该为8位");
					}
					
					if(!DataVerifier.isNum(dicRequest.get("InstallmentNum").toString()) ||
							dicRequest.get("InstallmentNum").toString().length()>2)
					{
						throw new TrxException("1101", "商户提交的交易资料不合法",
								"分期期数非有效数字或者长度超过2");
					}
			     }else
			     {
			    	 // For a non-installment order ("0") both installment keys are dropped, so
			    	 // they are missing from the request message; a later checkRequest call after
			    	 // the mark is switched to "1" throws NullPointerException on these keys
			    	 // unless the caller puts them back.
			    	 dicRequest.remove("InstallmentCode");
					 dicRequest.remove("InstallmentNum");
			     }
			}

			
			// 支付渠道非法
			if (!DataVerifier.isValidString(dicRequest.get("PaymentLinkType").toString())) {
				throw new TrxException("1100", "商户提交的交易资料不完整",
						"支付渠道不合法");
			}
			
			// 分账信息非法
			if (!DataVerifier.isValidString(dicRequest.get("IsBreakAccount").toString())) {
				throw new TrxException("1100", "商户提交的交易资料不完整",
						"分账信息不合法");
			}else
			{
				if(!(dicRequest.get("IsBreakAccount").toString().equals("0") || dicRequest.get("IsBreakAccount").toString().equals("1")))
				{
					throw new TrxException("1101", "商户提交的交易资料不合法",
							"分账信息不合法");
				}
			}

			// 检查订单明细是否合法
			String tError = getOrderItemsError();
			// An empty string from getOrderItemsError means the items are valid.
			if (tError.length() != 0) {
				throw new TrxException("1101", "商户提交的交易资料不合法",
						"订单信息不合法！[" + tError + "]");
			}
		}

		/**
		 * Scans every item map and returns a message for the first item whose ProductName value is
		 * an empty string; items without a ProductName key, and an empty orderitems map, yield the
		 * empty string.
		 */
		private String getOrderItemsError() {
			LinkedHashMap orderitem;
			Set<Map.Entry> entries = orderitems.entrySet();
			Iterator<Map.Entry> iters = entries.iterator();

			while (iters.hasNext()) {
				Map.Entry itemEntry = iters.next();
				orderitem = (LinkedHashMap) itemEntry.getValue();

				Set<Map.Entry> fields = orderitem.entrySet();
				Iterator<Map.Entry> iter = fields.iterator();
				while (iter.hasNext()) {
					Map.Entry entry = iter.next();
					if (entry.getKey().toString().equals("ProductName")) { //产品名称信息至少不能为空的字符串
						if (entry.getValue().toString().length() == 0) {
							return "产品名称为空";
						}
					}
				}

			}

			return "";
		}

		/** 生成交易请求数据报文 */
		protected String getRequestMessage() throws TrxException {
			// The item list is serialized first but appended only when at least one item exists,
			// joined to the dictionary output by a comma.
			String js = "\"OrderItems\":";
			js += JSON.WriteDictionarys(orderitems);
			
			String tMessage = JSON.WriteDictionary(dicRequest);
			if(orderitems.size()>0)
			{
				tMessage += ",";
				tMessage += js;
			}
			
			return tMessage;
		}


}
