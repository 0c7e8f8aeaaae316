/*
 * Drives each ebus request class through its protected checkRequest and getRequestMessage, and
 * through postRequest against a BankGateway started once for the whole class. Builders such as
 * payment and agentPayment fill the public maps with a request that passes. Each test then does
 * one of two things: it parses the message with Jackson, posts it and reads ReturnCode from the
 * JSON reply, or it corrupts one field and expects rejects to see a TrxException with a given code
 * and detail prefix. The gateway keeps state across tests, and the unreachable-gateway test stops
 * and restarts it itself.
 */
package com.abc.trustpay.client.ebus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.abc.trustpay.client.JSON;
import com.abc.trustpay.client.TrxException;
import com.abc.trustpay.client.TrxRequest;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.bank.BankGateway;

/** Each request class: its checks, its message, and postRequest's round trip to the gateway stand-in. */
public class RequestsTest {
	/**
	 * Formatted once when the class loads, in the slash-separated date and colon-separated time
	 * shapes that the checks accept.
	 */
	static final String DATE = new SimpleDateFormat("yyyy/MM/dd").format(new Date());
	static final String TIME = new SimpleDateFormat("HH:mm:ss").format(new Date());
	static final String ID = "11010519491231002X", CARD = "6228480010000000018";

	@BeforeClass public static void startGateway() throws Exception { BankGateway.start(); }
	@AfterClass public static void stopGateway() { BankGateway.stop(); }

	/** Calls the protected checkRequest / getRequestMessage of any request class. */
	static Object call(TrxRequest r, String method) throws Exception {
		// The method is looked up on TrxRequest itself, so it must be declared there and take no
		// arguments. setAccessible opens the protected method, and invoke dispatches to the
		// subclass override.
		Method m = TrxRequest.class.getDeclaredMethod(method);
		m.setAccessible(true);
		try {
			return m.invoke(r);
		} catch (InvocationTargetException e) {
			// Unwraps the reflection wrapper so that callers such as rejects catch the
			// TrxException itself.
			throw (Exception) e.getCause();
		}
	}

	/** Checks the request, returns its message part closed as postRequest closes it. */
	static JsonNode message(TrxRequest r) throws Exception {
		call(r, "checkRequest");
		// The message text lacks its final brace, and without the appended one Jackson would fail
		// on an unterminated object.
		return new ObjectMapper().readTree(call(r, "getRequestMessage") + "}");
	}

	static String code(TrxRequest r) {
		// postRequest reports failed checks and transport errors in the reply's ReturnCode instead
		// of throwing, so this helper covers both outcomes.
		return r.postRequest().GetKeyValue("ReturnCode");
	}

	static void put(Map m, String... kv) {
		// Arguments pair up as key, value. An odd count throws ArrayIndexOutOfBoundsException on
		// the last key.
		for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
	}

	/**
	 * Passes only when checkRequest throws TrxException with the expected code and a detail
	 * message starting with detail. An accepted request fails the test, and any other exception is
	 * raised as an AssertionError. The prefix match lets detail leave out any suffix the class
	 * appends.
	 */
	static void rejects(TrxRequest r, String code, String detail) {
		try {
			call(r, "checkRequest");
			fail("accepted: " + detail);
		} catch (TrxException e) {
			assertEquals(detail, code, e.getCode());
			assertTrue(e.getDetailMessage(), e.getDetailMessage().startsWith(detail));
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** A payment request as TestPayICBCActivity builds it. */
	static PaymentRequest payment(String orderNo) {
		PaymentRequest r = new PaymentRequest();
		put(r.dicOrder, "PayTypeID", "ImmediatePay", "OrderDate", DATE, "OrderTime", TIME, "OrderNo", orderNo,
				"CurrencyCode", "156", "OrderAmount", "0.02", "InstallmentMark", "0", "CommodityType", "2", "BuyIP", "255.255.255.255");
		LinkedHashMap item = new LinkedHashMap();
		put(item, "ProductID", "IP000001", "ProductName", "学费", "UnitPrice", "0.01", "Qty", "1");
		// Items are keyed by position from 1, and the message lists them as an array under
		// Order.OrderItems.
		r.orderitems.put(1, item);
		put(r.dicRequest, "PaymentType", "1", "PaymentLinkType", "2", "NotifyType", "1",
				"ResultNotifyURL", "http://charge.example/notify.aspx", "IsBreakAccount", "0");
		return r;
	}

	@Test public void paymentRequestGetsPaymentURLAndStaysUnpaid() throws Exception {
		PaymentRequest r = payment("ON-PAY-1");
		JsonNode m = message(r);
		assertEquals("PayReq", m.path("TrxType").asText());
		assertEquals("0.02", m.path("Order").path("OrderAmount").asText());
		assertEquals("学费", m.path("Order").path("OrderItems").get(0).path("ProductName").asText());
		// The gateway answers with a payment page on the loopback address but keeps the order
		// unpaid, as the query below confirms.
		JSON reply = r.postRequest();
		assertEquals("0000", reply.GetKeyValue("ReturnCode"));
		assertTrue(reply.GetKeyValue("PaymentURL").startsWith("http://127.0.0.1:"));

		QueryOrderRequest q = new QueryOrderRequest();
		put(q.queryRequest, "PayTypeID", "ImmediatePay", "OrderNo", "ON-PAY-1", "QueryDetail", "0");
		assertEquals("Query", message(q).path("TrxType").asText());
		JSON status = q.postRequest();
		assertEquals("0000", status.GetKeyValue("ReturnCode"));
		assertEquals("Unpaid", status.GetKeyValue("Status"));
		// The same query object is reused with an order number the gateway never saw, so any code
		// other than 0000 passes.
		q.queryRequest.put("OrderNo", "ON-NEVER-SENT");
		assertFalse(code(q).equals("0000"));
	}

	@Test public void failedCheckAndUnreachableGatewayComeBackAsReturnCode() {
		PaymentRequest r = payment("ON-PAY-2");
		// A dashed date fails the local check, and postRequest turns that failure into a 1101
		// reply whose message ends with the check's own detail, rather than throwing.
		r.dicOrder.put("OrderDate", "2015-11-23");
		JSON reply = r.postRequest();
		assertEquals("1101", reply.GetKeyValue("ReturnCode"));
		assertTrue(reply.GetKeyValue("ErrorMessage").endsWith("订单日期格式不正确"));
		// With the gateway down, a valid request yields 1201. The finally block restarts the
		// gateway so later tests still reach it, and a failed restart is raised as an
		// AssertionError.
		BankGateway.stop();
		try {
			assertEquals("1201", code(payment("ON-PAY-3")));
		} finally {
			try { BankGateway.start(); } catch (Exception e) { throw new AssertionError(e); }
		}
	}

	@Test public void paymentRequestRules() {
		PaymentRequest r = payment("ON-PAY-4");
		// Each case starts from a fresh request so that only one field is wrong. The two amount
		// cases share one request because only OrderAmount changes between them.
		r.dicOrder.put("PayTypeID", "Later");
		rejects(r, "1100", "付款方式不合法");
		r = payment("ON-PAY-4");
		r.dicOrder.put("OrderAmount", "0.015");
		rejects(r, "1101", "账单金额不合法");
		r.dicOrder.put("OrderAmount", "0");
		rejects(r, "1101", "账单金额不合法");
		r = payment("ON-PAY-4");
		r.dicRequest.put("NotifyType", "2");
		rejects(r, "1101", "通知方式不合法");
		r = payment("ON-PAY-4");
		// An empty item map is refused, so a payment needs at least one item.
		r.orderitems.clear();
		rejects(r, "1100", "订单明细未设置");
	}

	static AgentPaymentRequest agentPayment() {
		AgentPaymentRequest r = new AgentPaymentRequest();
		// InstallmentMark 0 is set while the installment fields are filled, so the message check
		// can confirm that those fields are left out.
		put(r.dicRequest, "OrderDate", DATE, "OrderTime", TIME, "OrderNo", "AP-1", "AgentSignNo", "AS-UNKNOWN",
				"CurrencyCode", "156", "Amount", "10.00", "CommodityType", "0101", "InstallmentMark", "0",
				"InstallmentCode", "12345678", "InstallmentNum", "3", "PaymentLinkType", "1", "IsBreakAccount", "0");
		return r;
	}

	@Test public void agentPaymentIsNotPaid() throws Exception {
		AgentPaymentRequest r = agentPayment();
		JsonNode m = message(r);
		assertEquals("AgentPay", m.path("TrxType").asText());
		assertTrue("installment fields dropped when InstallmentMark is 0", m.path("InstallmentCode").isMissingNode());
		// A fresh request is posted because the one above has already been checked; the gateway
		// must refuse it with any code other than 0000.
		assertFalse(code(agentPayment()).equals("0000"));
	}

	@Test public void agentPaymentRules() {
		AgentPaymentRequest r = agentPayment();
		// CommodityType is four digits here, and a two-digit value is refused.
		r.dicRequest.put("CommodityType", "01");
		rejects(r, "1101", "商品种类不合法");
		r = agentPayment();
		// Installment fields are checked only once InstallmentMark is 1: the code must be exactly
		// 8 characters and the count a number of at most 2 digits. The request is reused, so each
		// put repairs one field and breaks the next.
		put(r.dicRequest, "InstallmentMark", "1", "InstallmentCode", "1234567");
		rejects(r, "1101", "分期代码长度应该为8位");
		put(r.dicRequest, "InstallmentCode", "12345678", "InstallmentNum", "123");
		rejects(r, "1101", "分期期数非有效数字或者长度超过2");
		r = agentPayment();
		r.dicRequest.put("CurrencyCode", "840");
		rejects(r, "1100", "账单币种不合法");
		r = agentPayment();
		// Items on an agent payment are checked too, and the error names the empty product name in
		// brackets.
		LinkedHashMap item = new LinkedHashMap();
		item.put("ProductName", "");
		r.orderitems.put(1, item);
		rejects(r, "1101", "订单信息不合法！[产品名称为空]");
	}

	static AgentSignContractRequest agentSign() {
		AgentSignContractRequest r = new AgentSignContractRequest();
		put(r.agentSignRequest, "CertificateNo", ID, "CertificateType", "I", "NotifyType", "1",
				"ResultNotifyURL", "http://127.0.0.1/notify", "OrderNo", "SIGN-1", "CardType", "1",
				"RequestDate", DATE, "RequestTime", TIME, "InvaidDate", "2030/12/31", "IsSign", "Sign");
		return r;
	}

	@Test public void agentSignContractGetsSigningPage() throws Exception {
		AgentSignContractRequest r = agentSign();
		assertEquals("AgentSign", message(r).path("TrxType").asText());
		JSON reply = r.postRequest();
		assertEquals("0000", reply.GetKeyValue("ReturnCode"));
		assertTrue(reply.GetKeyValue("PaymentURL").length() > 0);
		AgentSignContractRequest bad = agentSign();
		// CardType 2 is refused for signing, and the sign flag is case-sensitive. A certificate
		// number whose birth date has month 13 fails the combined type-and-number check.
		bad.agentSignRequest.put("CardType", "2");
		rejects(bad, "1101", "卡类型不合法");
		bad = agentSign();
		bad.agentSignRequest.put("IsSign", "sign");
		rejects(bad, "1101", "签约标识不合法");
		bad = agentSign();
		bad.agentSignRequest.put("CertificateNo", "110105194913310021");
		rejects(bad, "1101", "证件类型、证件号码不合法");
	}

	@Test public void agentUnSignOfUnknownContractIsRefused() throws Exception {
		AgentUnSignRequest r = new AgentUnSignRequest();
		put(r.dicRequest, "OrderNo", "UNSIGN-1", "AgentSignNo", "AS-UNKNOWN", "RequestDate", DATE, "RequestTime", TIME);
		// Unsigning sends AgentSignNo at the top level of the message rather than under a nested
		// object.
		assertEquals("AS-UNKNOWN", message(r).path("AgentSignNo").asText());
		assertFalse(code(r).equals("0000"));
		// 24:00:00 is out of range, as DataVerifier.isValidTime also requires.
		r.dicRequest.put("RequestTime", "24:00:00");
		rejects(r, "1101", "订单时间格式不正确");
	}

	static BatchRefundRequest batchRefund() {
		BatchRefundRequest r = new BatchRefundRequest();
		// The header's TotalCount and TotalAmount must agree with the two detail rows.
		put(r.batchRefundRequest, "BatchNo", "B001", "BatchDate", DATE, "BatchTime", TIME, "TotalCount", "2", "TotalAmount", "15.50");
		LinkedHashMap a = new LinkedHashMap(), b = new LinkedHashMap();
		put(a, "SeqNo", "1", "OrderNo", "ON-PAY-1", "NewOrderNo", "RF-1", "CurrencyCode", "156", "RefundAmount", "10.00");
		put(b, "SeqNo", "2", "OrderNo", "ON-PAY-1", "NewOrderNo", "RF-2", "CurrencyCode", "156", "RefundAmount", "5.50");
		r.dic.put(1, a);
		r.dic.put(2, b);
		// The caller must keep iSumAmount in step with the rows: the check compares against this
		// field, and setting it to 15.0 further down makes the total check fail.
		r.iSumAmount = 15.5;
		return r;
	}

	@Test public void batchRefundOfUnpaidOrdersIsRefused() throws Exception {
		JsonNode m = message(batchRefund());
		assertEquals("RF-2", m.path("OrderData").get(1).path("NewOrderNo").asText());
		assertFalse(code(batchRefund()).equals("0000"));

		BatchRefundRequest r = batchRefund();
		r.batchRefundRequest.put("TotalCount", "3");
		rejects(r, "1101", "批内明细合计笔数(2)与批次的总笔数(3)不符");
		r = batchRefund();
		put((Map) r.dic.get(1), "RefundAmount", "0.10");
		put((Map) r.dic.get(2), "RefundAmount", "0.20");
		r.batchRefundRequest.put("TotalAmount", "0.30");
		// As a double, 0.1 + 0.2 is 0.30000000000000004, yet this request with TotalAmount 0.30
		// must pass, so the total comparison tolerates floating-point error.
		r.iSumAmount = 0.1 + 0.2;
		call(r, "checkRequest");
		r = batchRefund();
		r.iSumAmount = 15.0;
		rejects(r, "1101", "批内明细合计金额");
		r = batchRefund();
		((Map) r.dic.get(2)).put("SeqNo", "10001");
		rejects(r, "1101", "退款订单明细中序号不合法");
		r = batchRefund();
		((Map) r.dic.get(1)).put("RefundAmount", "10.001");
		rejects(r, "1101", "退款订单明细中交易金额不合法");
	}

	@Test public void identityVerifyIsTaken() throws Exception {
		IdentityVerifyRequest r = new IdentityVerifyRequest();
		put(r.dicRequest, "CustomType", "0", "BankCardNo", CARD, "CertificateNo", ID, "CertificateType", "I",
				"ResultNotifyURL", "https://127.0.0.1/verify", "OrderDate", DATE, "OrderTime", TIME, "PaymentLinkType", "1");
		assertEquals(CARD, message(r).path("BankCardNo").asText());
		assertEquals("0000", code(r));
		// The request is reused. An ftp URL fails the URL check, and once CustomType becomes 2 the
		// customer-type error with code 1100 is reported, even though the URL is still bad.
		r.dicRequest.put("ResultNotifyURL", "ftp://127.0.0.1/verify");
		rejects(r, "1101", "结果回传网址不合法");
		r.dicRequest.put("CustomType", "2");
		rejects(r, "1100", "客户类型不合法");
	}

	@Test public void queryBatchOfUnknownBatchIsRefused() throws Exception {
		QueryBatchRequest r = new QueryBatchRequest();
		put(r.queryBatchRequest, "BatchDate", DATE, "BatchTime", TIME, "SerialNumber", "B001");
		assertEquals("QueryBatchRefund", message(r).path("TrxType").asText());
		assertFalse(code(r).equals("0000"));
		// SerialNumber holds the batch number; 21 characters fail its check, while B001 passes.
		r.queryBatchRequest.put("SerialNumber", "123456789012345678901");
		rejects(r, "1101", "批量编号不合法");
	}

	@Test public void settlementAndRecordsListNothingPaid() throws Exception {
		SettleRequest s = new SettleRequest();
		put(s.dicRequest, "SettleDate", DATE, "ZIP", "1");
		assertEquals("Settle", message(s).path("TrxType").asText());
		JSON reply = s.postRequest();
		assertEquals("0000", reply.GetKeyValue("ReturnCode"));
		// With no paid orders, the settlement reports zero transactions.
		assertEquals("0", reply.GetKeyValue("TotalCount"));
		s.dicRequest.put("ZIP", "2");
		rejects(s, "1101", "压缩标识不合法");

		QueryTrnxRecords t = new QueryTrnxRecords();
		// Equal start and end hours pass, and a start later than the end is refused. An empty
		// start gives a different message, so emptiness is tested before order.
		put(t.dicRequest, "SettleDate", DATE, "SettleStartHour", "7", "SettleEndHour", "7", "ZIP", "0");
		assertEquals("7", message(t).path("SettleStartHour").asText());
		assertEquals("0000", code(t));
		put(t.dicRequest, "SettleStartHour", "18");
		rejects(t, "1101", "对账起止时间不合法");
		put(t.dicRequest, "SettleStartHour", "");
		rejects(t, "1101", "查询起止时间不合法");
	}

	@Test public void quickAgentSignRequestResendAndConfirm() throws Exception {
		QuickAgentSignContractRequest r = new QuickAgentSignContractRequest();
		put(r.dicRequest, "OrderNo", "QS-1", "OrderDate", DATE, "OrderTime", TIME, "InvaidDate", "2030/12/31",
				"CardNo", CARD, "CardType", "1", "MobileNo", "13800000000", "IsSign", "Sign",
				"CertificateType", "I", "CertificateNo", ID, "AccName", "张三");
		assertEquals("InterfaceAgentSignReq", message(r).path("TrxType").asText());
		assertEquals("0000", code(r));

		QuickAgentSignResendReq resend = new QuickAgentSignResendReq();
		put(resend.dicRequest, "OrderNo", "QS-1", "CardNo", CARD);
		assertEquals(CARD, message(resend).path("CardNo").asText());
		assertEquals("0000", code(resend));
		// The resend reuses order QS-1, and an 8-digit card number is refused with code 1100.
		resend.dicRequest.put("CardNo", "62284800");
		rejects(resend, "1100", "签约账号不合法");

		QuickAgentSignConfirm confirm = new QuickAgentSignConfirm();
		put(confirm.dicRequest, "OrderNo", "QS-1", "VerifyCode", "wrong");
		assertEquals("InterfaceAgentSignSubmit", message(confirm).path("TrxType").asText());
		assertFalse(code(confirm).equals("0000"));
		// A non-blank wrong code passes the local check and is refused by the gateway; a blank
		// code never gets past checkRequest.
		confirm.dicRequest.put("VerifyCode", " ");
		rejects(confirm, "1100", "验证码不合法");

		// CardType 3 brings in the CVV2 and CardDueDate checks. A two-digit CVV2 fails first; with
		// three digits, a five-character due date fails; CardType 2 is refused outright.
		put(r.dicRequest, "CardType", "3", "CVV2", "12", "CardDueDate", "1230");
		rejects(r, "1101", "贷记卡CVV2不合法");
		put(r.dicRequest, "CVV2", "123", "CardDueDate", "12300");
		rejects(r, "1101", "贷记卡有效期不合法");
		put(r.dicRequest, "CardType", "2");
		rejects(r, "1101", "农行卡类型不合法");
	}
}
