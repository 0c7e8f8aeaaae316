/*
 * Builds a batch refund request from two caller-filled maps: batchRefundRequest holds the batch
 * header, and dic maps each entry to one refund item, itself a LinkedHashMap of field names to
 * strings. The caller also keeps iSumAmount as the sum of the item amounts, since nothing here
 * adds them up. checkRequest first matches the header totals against dic and iSumAmount, then
 * checks the header fields, then each item's fields, throwing TrxException at the first failure.
 * getRequestMessage writes the header map and then the items under the OrderData label.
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

public class BatchRefundRequest extends TrxRequest {
	/**
	 * Holds the detail items. Each value must be a LinkedHashMap, because checkRequest casts it,
	 * and the number of entries must equal TotalCount.
	 */
	public LinkedHashMap dic = null;
	public BatchRefundRequest() {
		super("EBUS");
		// The header map is created here even though its field is declared further down. Java runs
		// field initializers before the constructor body, so that field's null initializer does
		// not undo this.
		batchRefundRequest = new LinkedHashMap();
		batchRefundRequest.put("TrxType", "BatchRefund");
		dic = new LinkedHashMap();
		batchRefundRequest.put("BatchNo", "");
		batchRefundRequest.put("BatchDate", "");
		batchRefundRequest.put("BatchTime", "");
		batchRefundRequest.put("MerRefundAccountNo", "");
		batchRefundRequest.put("MerRefundAccountName", "");
		batchRefundRequest.put("TotalCount", "");
		batchRefundRequest.put("TotalAmount", "");
		
	}

	/**
	 * 批次信息
	 */
	public LinkedHashMap batchRefundRequest = null;
	/**
	 * Running total of the detail refund amounts, maintained by the caller; checkRequest needs it
	 * to equal the parsed TotalAmount in whole fen, e.g. items 10.00 and 5.50 need
	 * iSumAmount 15.5 for TotalAmount "15.50", and 0.1 + 0.2 matches "0.30".
	 */
	public double iSumAmount = 0;
	/**
	 * 检查发往银行的交易请求报文数据合法性
	 * @throws TrxException
	 *             if check failed.
	 */
	@Override
	protected void checkRequest() throws TrxException {
		if (batchRefundRequest == null) {
			throw new TrxException("1101", "商户提交的交易资料不合法", "批次信息不允许为空");
		}
		String totalAmount=batchRefundRequest.get("TotalAmount").toString();
		String totalCount=batchRefundRequest.get("TotalCount").toString();
		// The caller must put exactly TotalCount detail entries in dic; a count that is not
		// digits is refused before it is parsed.
		if (!DataVerifier.isNum(totalCount)) {
			throw new TrxException("1100", "商户提交的交易资料不完整", "交易总笔数不合法！");
		}
		if(Integer.parseInt(totalCount)!=dic.size())
		{
			throw new TrxException("1101", "商户提交的交易资料不合法", "批内明细合计笔数("+dic.size()+")与批次的总笔数("+Integer.parseInt(totalCount)+")不符");	
		}
		//本次允许最大批量笔数
		if(dic.size()>ILength.MAXSUMCOUNT)
		{
			throw new TrxException("1101", "商户提交的交易资料不合法", "批次的总笔数("+dic.size()+")超过最大限制("+"10000)");
		}
		double dTotalAmount=0;
		try
		{
			// Any parse failure, such as "12.3a", becomes a TrxException carrying only a code and
			// a message.
			dTotalAmount=Double.parseDouble(totalAmount);
		}
		catch(Exception e)
		{
			throw new TrxException("1101", "批量退款总金额不正确");
		}
		// Compared in whole fen, so the binary rounding of a summed double does not count.
		if(Math.round(dTotalAmount*100)!=Math.round(iSumAmount*100))
		{
			throw new TrxException("1101", "商户提交的交易资料不合法", "批内明细合计金额("+iSumAmount+")与批次的总金额("+totalAmount+")不符");
		}
		
		
		
		//批量编号
		if (!DataVerifier.isValidString(batchRefundRequest.get("BatchNo").toString().trim(),ILength.BATCHNO_LEN )) {
			throw new TrxException("1100", "商户提交的交易资料不完整", "批量编号未设置！");
		}
		//批次日期
		if (!DataVerifier.isValidDate(batchRefundRequest.get("BatchDate").toString())) {
			throw new TrxException("1100", "商户提交的交易资料不完整", "订单日期不合法！");
		}
		//批次时间
		if (!DataVerifier.isValidTime(batchRefundRequest.get("BatchTime").toString())) {
			throw new TrxException("1100", "商户提交的交易资料不完整", "订单时间不合法！");
		}
		//交易总笔数
		if (!DataVerifier.isValid(totalCount)) {
			throw new TrxException("1100", "商户提交的交易资料不完整", "交易总笔数不合法！");
		}
		// This still matters after the count was matched against dic: TotalCount "0" with an empty
		// dic passes that match, since 0 == 0, and is refused here.
		if(Integer.parseInt(totalCount)<=0)
		{
			throw new TrxException("1100", "商户提交的交易资料不合法", "交易总笔数不能小于1笔");
		}
		if(Integer.parseInt(totalCount)>ILength.MAXSUMCOUNT)
		{
			throw new TrxException("1100", "商户提交的交易资料不合法", "交易总笔数不能大于10000笔");
		}
		//交易总金额
		if (!DataVerifier.isValidString(totalAmount)) {
			throw new TrxException("1100", "商户提交的交易资料不完整", "交易总金额不合法！");
		}		
		if (!DataVerifier.isValidDoubleAmount(totalAmount,2)) {
			throw new TrxException("1101", "商户提交的交易资料不合法", "交易总金额保留2位小数！");
		}
		// Likewise, TotalAmount "0.00" with iSumAmount 0 passes the fen comparison above and is
		// refused here.
		if (Double.parseDouble(totalAmount)<=0) {
			throw new TrxException("1101", "商户提交的交易资料不合法", "交易总金额不能小于0！");
		}	
		///退款订单明细		
		 LinkedHashMap<String,String> item;
		 Set entries=dic.entrySet();
		Iterator iters=entries.iterator();
        // Each item's fields are checked by key name. A key that is absent is not checked at all,
        // and keys other than the five below go into the message unchecked.
        while(iters.hasNext())
        {
        	 Map.Entry itemEntry = (Map.Entry) iters.next();
        	 item=(LinkedHashMap)itemEntry.getValue();    	
        	 Set fields=item.entrySet();Iterator iter=fields.iterator();
            while(iter.hasNext())
            {
            	Map.Entry entry = (Map.Entry) iter.next();
            	 if(entry.getKey().toString().equals("SeqNo"))
                 {
                 	if (!DataVerifier.isValidString(entry.getValue().toString())) {
            			throw new TrxException("1100", "商户提交的交易资料不完整", "退款订单明细序号未设置！");
            		}
                 	// Sequence numbers must lie from 1 to ILength.MAXSUMCOUNT inclusive. A value
                 	// that is not a number makes parseInt throw NumberFormatException, not
                 	// TrxException.
                 	if(Integer.parseInt(entry.getValue().toString())<1||Integer.parseInt(entry.getValue().toString())>ILength.MAXSUMCOUNT)
            		{
            			throw new TrxException("1101", "商户提交的交易资料不合法", "退款订单明细中序号不合法！");
            		}
                 }//SeqNo                 
            	if(entry.getKey().toString().equals("OrderNo"))
                {
                	if (!DataVerifier.isValidString(entry.getValue().toString(),ILength.ORDERID_LEN)) {
            			throw new TrxException("1101", "商户提交的交易资料不合法", "退款订单明细中原交易编号不合法！");
            		}
                }//OrderNo
            	if(entry.getKey().toString().equals("NewOrderNo"))
                {
                	if (!DataVerifier.isValidString(entry.getValue().toString(),ILength.ORDERID_LEN)) {
            			throw new TrxException("1101", "商户提交的交易资料不合法", "退款订单明细中交易编号不合法！");
            		}
                }//NewOrderNo
            	if(entry.getKey().toString().equals("CurrencyCode"))
                {
                	if (!DataVerifier.isValid(entry.getValue().toString())) {
            			throw new TrxException("1101", "商户提交的交易资料不合法", "退款订单明细中交易币种不合法！");
            		}
            		// Only the exact string "156" is accepted as the currency code.
            		if(!entry.getValue().equals("156")){
            			throw new TrxException("1101", "商户提交的交易资料不合法", "退款订单明细中交易币种不合法！");
            		}
                }//CurrencyCode
            	if(entry.getKey().toString().equals("RefundAmount"))
                {
                	if (!DataVerifier.isValidString(entry.getValue().toString())) {
                		throw new TrxException("1100", "商户提交的交易资料不完整", "退款订单明细中交易金额未设置！");
            		}
                	if (!DataVerifier.isValidDoubleAmount(entry.getValue().toString(),2)) {
            			throw new TrxException("1101", "商户提交的交易资料不合法", "退款订单明细中交易金额不合法！");
            		}
            		// The item amount is checked here for format and sign only. Matching the sum
            		// of amounts against TotalAmount relies on iSumAmount.
            		if (Double.parseDouble(entry.getValue().toString())<=0) {
            			throw new TrxException("1101", "商户提交的交易资料不合法", "退款订单明细中交易金额不合法！");
            		}
                 }//RefundAmount
            }   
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
			 // The result is the header JSON, a comma, then "OrderData": followed by the
			 // serialized items. No braces are added around the joined parts here.
			 String js = "\"OrderData\":";	
			 js +=JSON.WriteDictionarys(dic);
			 String tMessage = JSON.WriteDictionary(batchRefundRequest);
			 tMessage += ",";
			 tMessage += js;
			 return tMessage;		
	}
}
