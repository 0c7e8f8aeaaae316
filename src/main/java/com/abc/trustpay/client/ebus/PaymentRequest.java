/*
 * Builds the gateway payment request from three public maps the caller fills. postRequest first
 * calls checkRequest, which rejects bad payment settings, order fields and items. It then calls
 * getRequestMessage, which writes dicRequest with Order and OrderItems nested after it. The
 * constructor seeds every expected order and request key with an empty string, so the checks can
 * call toString without meeting null. Only orderitems starts empty.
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

/**
 * Builds a "PayReq" EBUS request: dicRequest holds the payment settings, dicOrder the order and
 * orderitems the order's items (each a LinkedHashMap). Every key is seeded with "" so
 * checkRequest's get(...).toString() calls do not meet null. The gateway answers with the
 * PaymentURL the customer pays at.
 */
public class PaymentRequest extends TrxRequest
{
	/**
	 * LinkedHashMap iterates in insertion order, so keys come out in the order the constructor
	 * seeds them.
	 */
	public LinkedHashMap dicOrder = null;	//订单信息
	/**
	 * The caller adds one entry per item. Each value must be a LinkedHashMap holding ProductName,
	 * because checkRequest casts every value; an empty map fails with 1100.
	 */
	public LinkedHashMap orderitems = null;	//订单明细
	public LinkedHashMap dicRequest = null;	//支付请求信息

	public PaymentRequest() {
		super("EBUS");
		dicOrder = new LinkedHashMap();
		dicOrder.put("PayTypeID", "");		//必填
		dicOrder.put("OrderDate", "");		//必填
		dicOrder.put("OrderTime", "");		//必填
		dicOrder.put("orderTimeoutDate", "");	//非必填
		dicOrder.put("OrderNo", "");		//必填
		dicOrder.put("CurrencyCode", "");	//必填
		dicOrder.put("OrderAmount", "");	//必填
		dicOrder.put("Fee", "");		//非必填
		dicOrder.put("OrderDesc", "");		//非必填
		dicOrder.put("OrderURL", "");		//非必填
		dicOrder.put("ReceiverAddress", "");	//非必填
		dicOrder.put("InstallmentMark", "");	//必填
		dicOrder.put("CommodityType", "");	//必填
		dicOrder.put("BuyIP", "");		//非必填
		dicOrder.put("ExpiredDate", "");	//非必填
		orderitems = new LinkedHashMap();
		dicRequest = new LinkedHashMap();
		// TrxType is the only value preset here. The caller must fill the rest before postRequest,
		// and optional fields left alone stay empty strings.
		dicRequest.put("TrxType", TrxType.TRX_TYPE_PAY_REQ);
		dicRequest.put("PaymentType", "");	//必填
		dicRequest.put("PaymentLinkType", "");	//必填
		dicRequest.put("NotifyType", "");	//必填
		dicRequest.put("ResultNotifyURL", "");	//必填
		dicRequest.put("MerchantRemarks", "");	//非必填
		dicRequest.put("IsBreakAccount", "");	//必填
		dicRequest.put("SplitAccTemplate", "");	//非必填
	}

	/** 检查交易请求数据的合法性 */
	protected void checkRequest() throws TrxException {
		// 付款方式非法
		String tPayTypeID = dicOrder.get("PayTypeID").toString();
		// The first failing rule throws, so one call reports only one problem; later fields are
		// not checked.
		if (!tPayTypeID.equals("ImmediatePay") && !tPayTypeID.equals("PreAuthPay") && !tPayTypeID.equals("DividedPay")) {
			throw new TrxException("1100", "商户提交的交易资料不完整", "付款方式不合法");
		}
		// 订单日期、时间非法
		if (!DataVerifier.isValidDate(dicOrder.get("OrderDate").toString())) {
			throw new TrxException("1101", "商户提交的交易资料不合法", "订单日期格式不正确");
		}
		if (!DataVerifier.isValidTime(dicOrder.get("OrderTime").toString())) {
			throw new TrxException("1101", "商户提交的交易资料不合法", "订单时间格式不正确");
		}
		// 订单号非法
		if (!DataVerifier.isValidString(dicOrder.get("OrderNo").toString(), ILength.ORDERID_LEN)) {
			throw new TrxException("1100", "商户提交的交易资料不合法", "交易编号不合法");
		}
		// 币种非法
		if (!dicOrder.get("CurrencyCode").toString().equals("156")) {
			throw new TrxException("1100", "商户提交的交易资料不合法", "账单币种不合法");
		}
		// 金额非法
		if (!DataVerifier.isValidDoubleAmount(dicOrder.get("OrderAmount").toString(), 2)
				|| !DataVerifier.isValidAmount(Double.parseDouble(dicOrder.get("OrderAmount").toString()), 2)) {
			// The text test runs first, so parseDouble only ever sees a plain decimal. For
			// example, "15.50" passes both tests, "0.00" passes the pattern but fails the
			// above-zero test, and "15.505" or "1e3" fails the pattern.
			throw new TrxException("1101", "商户提交的交易资料不合法", "账单金额不合法");
		}
		// 分期标识非法
		if (!dicOrder.get("InstallmentMark").toString().equals("0") && !dicOrder.get("InstallmentMark").toString().equals("1")) {
			throw new TrxException("1101", "商户提交的交易资料不合法", "分期标识不合法");
		}
		if (!DataVerifier.isValidString(dicOrder.get("CommodityType").toString())) {
			throw new TrxException("1100", "商户提交的交易资料不完整", "商品种类不合法");
		}
		if (!DataVerifier.isValidString(dicRequest.get("PaymentType").toString())) {
			throw new TrxException("1100", "商户提交的交易资料不完整", "支付账户类型不合法");
		}
		if (!DataVerifier.isValidString(dicRequest.get("PaymentLinkType").toString())) {
			throw new TrxException("1100", "商户提交的交易资料不完整", "支付渠道不合法");
		}
		// 通知方式非法
		if (!dicRequest.get("NotifyType").toString().equals("0") && !dicRequest.get("NotifyType").toString().equals("1")) {
			throw new TrxException("1101", "商户提交的交易资料不合法", "通知方式不合法");
		}
		// 结果回传地址非法
		if (!DataVerifier.isValidURL(dicRequest.get("ResultNotifyURL").toString())
				|| dicRequest.get("ResultNotifyURL").toString().length() > ILength.RESULT_NOTIFY_URL_LEN) {
			// Besides being an absolute http or https address, the notify address must fit within
			// RESULT_NOTIFY_URL_LEN.
			throw new TrxException("1101", "商户提交的交易资料不合法", "结果回传网址不合法");
		}
		// 分账标识非法
		if (!dicRequest.get("IsBreakAccount").toString().equals("0") && !dicRequest.get("IsBreakAccount").toString().equals("1")) {
			throw new TrxException("1101", "商户提交的交易资料不合法", "分账信息不合法");
		}
		// 订单明细
		if (orderitems.size() == 0) {
			throw new TrxException("1100", "商户提交的交易资料不完整", "订单明细未设置");
		}
		Set<Map.Entry> entries = orderitems.entrySet();
		Iterator<Map.Entry> iters = entries.iterator();
		while (iters.hasNext()) {
			LinkedHashMap orderitem = (LinkedHashMap) iters.next().getValue();
			// Items get no seeded keys, so a missing ProductName is null and is tested before
			// toString. Other item keys are not checked here.
			Object tName = orderitem.get("ProductName");
			if (tName == null || !DataVerifier.isValidString(tName.toString())) {
				throw new TrxException("1101", "商户提交的交易资料不合法", "订单信息不合法！[产品名称为空]");
			}
		}
	}

	/** 生成交易请求数据报文 */
	protected String getRequestMessage() throws TrxException {
		// dicRequest, then "Order": the order with its "OrderItems"; dicRequest stays open.
		String tMessage = JSON.WriteDictionary(dicRequest);
		tMessage += ",\"Order\":";
		tMessage += JSON.WriteDictionary(dicOrder);
		tMessage += ",\"OrderItems\":";
		tMessage += JSON.WriteDictionarys(orderitems);
		// This brace closes Order, which keeps OrderItems inside it. The dicRequest object is
		// closed by the braces postRequest appends, so changing the count here shifts the nesting.
		tMessage += "}";
		return tMessage;
	}
}
