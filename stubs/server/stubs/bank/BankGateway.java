/*
 * Serves a bank trade gateway over HTTP on 127.0.0.1. POSTed JSON on the configured path goes to
 * handleTrx, which checks for a TrxRequest object and a MerchantID. It then calls answer under the
 * instance lock, which writes ReturnCode and ErrorMessage into MSG.Message.TrxResponse. Orders are
 * held in memory, keyed both by order number and by a random token; the /ebus/pay page looks the
 * token up in the orders first, then in the contracts by order number. A contract made by
 * AgentSign or InterfaceAgentSignReq can be found by its agentSignNo, as AgentPay and AgentUnSign
 * need, only after InterfaceAgentSignSubmit matches its six-digit code. No request changes an
 * order's status from "Unpaid", so Query reports it unpaid, AgentPay and BatchRefund always answer
 * with a failure code, and Settle lists no records. start stops any running instance first, so the
 * static field running holds the one server that listens.
 */
package stubs.bank;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Random;

/**
 * Stand-in for the bank's payment gateway (the EBUS trade gateway that
 * com.abc.trustpay.client.TrxRequest.postRequest posts to). Reads the request
 * {"MSG":{"Message":{"Merchant":{…},"TrxRequest":{"TrxType":…,…}}}} and answers
 * {"MSG":{"Message":{"TrxResponse":{"ReturnCode":…,"ErrorMessage":…,…}}}}, "0000" when taken.
 * It listens at gateway.url of /bankgateway.properties (127.0.0.1:8093), keeps its orders and
 * contracts in memory, and, as a billing stand-in, never marks a payment paid: a PayReq gets a
 * PaymentURL whose page shows the order unpaid, an AgentPay is declined, refunds find nothing paid.
 * Start: mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=stubs.bank.BankGateway
 */
public class BankGateway {

	static class Order {
		String orderNo, amount, token, status = "Unpaid";
	}

	static class Contract {
		String orderNo, cardNo, verifyCode, agentSignNo;
		boolean signed;
	}

	private static BankGateway running;

	private final HttpServer server;
	private final int port;
	private final ObjectMapper mapper = new ObjectMapper();
	private final Random random = new Random();
	private final Map<String, Order> orders = new HashMap<>();
	private final Map<String, Order> ordersByToken = new HashMap<>();
	private final Map<String, Contract> contractsByOrder = new HashMap<>();
	private final Map<String, Contract> contractsBySignNo = new HashMap<>();

	private BankGateway(int port, String path) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		this.port = server.getAddress().getPort();
		server.createContext(path, exchange -> {
			try {
				handleTrx(exchange);
			} catch (RuntimeException | Error e) {
				e.printStackTrace();
				send(exchange, 500, "text/plain", "gateway stand-in failed: " + e);
			}
		});
		server.createContext("/ebus/pay", this::handlePayPage);
		server.start();
	}

	/** The gateway address of the client's settings. */
	public static URI settingsURL() throws IOException {
		Properties settings = new Properties();
		try (InputStream in = BankGateway.class.getResourceAsStream("/bankgateway.properties")) {
			settings.load(in);
		}
		return URI.create(settings.getProperty("gateway.url").trim());
	}

	/** Starts on the address of the settings. */
	public static BankGateway start() throws IOException {
		URI url = settingsURL();
		return start(url.getPort(), url.getPath());
	}

	public static synchronized BankGateway start(int port, String path) throws IOException {
		stop();
		running = new BankGateway(port, path);
		return running;
	}

	public static synchronized void stop() {
		if (running != null) {
			running.server.stop(0);
			running = null;
		}
	}

	public static void main(String[] args) throws IOException {
		URI url = settingsURL();
		start(args.length > 0 ? Integer.parseInt(args[0]) : url.getPort(), url.getPath());
		System.out.println("Bank gateway stand-in on http://127.0.0.1:" + running.port + url.getPath());
	}

	private void handleTrx(HttpExchange exchange) throws IOException {
		if (!exchange.getRequestMethod().equals("POST")) {
			send(exchange, 405, "text/plain", "POST only");
			return;
		}
		ObjectNode reply = mapper.createObjectNode();
		ObjectNode response = reply.putObject("MSG").putObject("Message").putObject("TrxResponse");
		JsonNode message;
		try {
			message = mapper.readTree(readBody(exchange.getRequestBody())).path("MSG").path("Message");
		} catch (IOException e) {
			message = null;
		}
		if (message == null || !message.path("TrxRequest").isObject()) {
			fail(response, "2002", "交易报文格式不正确");
		} else if (message.path("Merchant").path("MerchantID").asText().isEmpty()) {
			fail(response, "2003", "未提供商户编号");
		} else {
			JsonNode request = message.path("TrxRequest");
			String trxType = request.path("TrxType").asText();
			response.put("TrxType", trxType);
			synchronized (this) {
				answer(trxType, request, response);
			}
		}
		send(exchange, 200, "application/json; charset=UTF-8", mapper.writeValueAsString(reply));
	}

	private void answer(String trxType, JsonNode request, ObjectNode response) {
		switch (trxType) {
			case "PayReq": {
				JsonNode order = request.path("Order");
				if (!need(response, order, "OrderNo", "OrderAmount", "CurrencyCode"))
					return;
				String orderNo = order.path("OrderNo").asText();
				BigDecimal amount = amount(order.path("OrderAmount").asText());
				if (amount == null) {
					fail(response, "2004", "订单金额不正确");
					return;
				}
				Order known = orders.get(orderNo);
				if (known != null && new BigDecimal(known.amount).compareTo(amount) != 0) {
					fail(response, "2101", "订单号已存在且金额不同");
					return;
				}
				if (known == null) {
					known = new Order();
					known.orderNo = orderNo;
					known.amount = amount.toPlainString();
					known.token = Long.toHexString(random.nextLong() & Long.MAX_VALUE);
					orders.put(orderNo, known);
					ordersByToken.put(known.token, known);
				}
				ok(response);
				response.put("OrderNo", orderNo);
				response.put("OrderAmount", known.amount);
				response.put("PaymentURL", "http://127.0.0.1:" + port + "/ebus/pay?token=" + known.token);
				return;
			}
			case "Query": {
				if (!need(response, request, "OrderNo"))
					return;
				Order order = orders.get(request.path("OrderNo").asText());
				if (order == null) {
					fail(response, "2301", "订单不存在");
					return;
				}
				ok(response);
				response.put("OrderNo", order.orderNo);
				response.put("OrderAmount", order.amount);
				response.put("Status", order.status);
				return;
			}
			case "AgentPay": {
				if (!need(response, request, "OrderNo", "AgentSignNo", "Amount"))
					return;
				Contract contract = contractsBySignNo.get(request.path("AgentSignNo").asText());
				if (contract == null || !contract.signed)
					fail(response, "2304", "签约协议不存在");
				else
					fail(response, "2401", "扣款未成功，订单未支付");
				return;
			}
			case "BatchRefund": {
				if (!need(response, request, "BatchNo", "TotalCount", "TotalAmount"))
					return;
				for (JsonNode item : request.path("OrderData")) {
					Order order = orders.get(item.path("OrderNo").asText());
					if (order == null || !order.status.equals("Paid")) {
						fail(response, "2302", "原订单未支付，不能退款[" + item.path("OrderNo").asText() + "]");
						return;
					}
				}
				fail(response, "2303", "退款批次无明细");
				return;
			}
			case "QueryBatchRefund":
				if (need(response, request, "SerialNumber"))
					fail(response, "2303", "退款批次不存在");
				return;
			case "AgentSign": {
				if (!need(response, request, "OrderNo", "CertificateNo"))
					return;
				Contract contract = newContract(request.path("OrderNo").asText(), "");
				ok(response);
				response.put("OrderNo", contract.orderNo);
				response.put("PaymentURL", "http://127.0.0.1:" + port + "/ebus/pay?token=" + contract.orderNo);
				return;
			}
			case "InterfaceAgentSignReq": {
				if (!need(response, request, "OrderNo", "CardNo", "MobileNo"))
					return;
				Contract contract = newContract(request.path("OrderNo").asText(), request.path("CardNo").asText());
				System.out.println("[bank gateway stand-in] SMS code for sign-up " + contract.orderNo + ": " + contract.verifyCode);
				ok(response);
				response.put("OrderNo", contract.orderNo);
				return;
			}
			case "InterfaceAgentSignResend": {
				Contract contract = contractsByOrder.get(request.path("OrderNo").asText());
				if (contract == null || !contract.cardNo.equals(request.path("CardNo").asText())) {
					fail(response, "2305", "签约申请不存在");
					return;
				}
				contract.verifyCode = String.format("%06d", random.nextInt(1000000));
				System.out.println("[bank gateway stand-in] SMS code for sign-up " + contract.orderNo + ": " + contract.verifyCode);
				ok(response);
				response.put("OrderNo", contract.orderNo);
				return;
			}
			case "InterfaceAgentSignSubmit": {
				Contract contract = contractsByOrder.get(request.path("OrderNo").asText());
				if (contract == null) {
					fail(response, "2305", "签约申请不存在");
				} else if (!contract.verifyCode.equals(request.path("VerifyCode").asText())) {
					fail(response, "2306", "验证码不正确");
				} else {
					contract.signed = true;
					contractsBySignNo.put(contract.agentSignNo, contract);
					ok(response);
					response.put("OrderNo", contract.orderNo);
					response.put("AgentSignNo", contract.agentSignNo);
				}
				return;
			}
			case "AgentUnSign": {
				Contract contract = contractsBySignNo.remove(request.path("AgentSignNo").asText());
				if (contract == null) {
					fail(response, "2304", "签约协议不存在");
					return;
				}
				contract.signed = false;
				ok(response);
				response.put("AgentSignNo", contract.agentSignNo);
				return;
			}
			case "IdentityVerifyReq":
				if (need(response, request, "BankCardNo", "CertificateType", "CertificateNo", "ResultNotifyURL"))
					ok(response);
				return;
			case "Settle":
			case "QueryTrnxRecords": {
				if (!need(response, request, "SettleDate"))
					return;
				// settlement lists paid orders only, and this stand-in never has one
				ok(response);
				response.put("SettleDate", request.path("SettleDate").asText());
				response.put("TotalCount", "0");
				response.putArray("DetailRecords");
				return;
			}
			default:
				fail(response, "2000", "不支持的交易类型[" + trxType + "]");
		}
	}

	private Contract newContract(String orderNo, String cardNo) {
		Contract contract = new Contract();
		contract.orderNo = orderNo;
		contract.cardNo = cardNo;
		contract.verifyCode = String.format("%06d", random.nextInt(1000000));
		contract.agentSignNo = "AS" + Long.toHexString(random.nextLong() & Long.MAX_VALUE);
		contractsByOrder.put(orderNo, contract);
		return contract;
	}

	/** The fields are present in node; otherwise the reply says which is missing. */
	private boolean need(ObjectNode response, JsonNode node, String... fields) {
		for (String field : fields) {
			if (node.path(field).asText().trim().isEmpty()) {
				fail(response, "2001", "交易报文不完整，缺少[" + field + "]");
				return false;
			}
		}
		return true;
	}

	private static BigDecimal amount(String text) {
		try {
			BigDecimal amount = new BigDecimal(text);
			return amount.signum() > 0 ? amount : null;
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private static void ok(ObjectNode response) {
		response.put("ReturnCode", "0000");
		response.put("ErrorMessage", "交易成功");
	}

	private static void fail(ObjectNode response, String code, String message) {
		response.put("ReturnCode", code);
		response.put("ErrorMessage", message);
	}

	/** The page a PaymentURL opens: the order, unpaid. */
	private void handlePayPage(HttpExchange exchange) throws IOException {
		String query = exchange.getRequestURI().getRawQuery();
		String token = query != null && query.startsWith("token=")
				? URLDecoder.decode(query.substring(6), StandardCharsets.UTF_8) : "";
		String body;
		synchronized (this) {
			Order order = ordersByToken.get(token);
			Contract contract = contractsByOrder.get(token);
			if (order != null)
				body = "<h3>订单 " + order.orderNo + "</h3><p>金额 " + order.amount + " 元</p><p>状态：未支付</p>";
			else if (contract != null)
				body = "<h3>签约申请 " + contract.orderNo + "</h3><p>状态：未签约</p>";
			else
				body = "<p>订单不存在</p>";
		}
		send(exchange, 200, "text/html; charset=UTF-8", "<html><body>" + body + "</body></html>");
	}

	private static String readBody(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toString(StandardCharsets.UTF_8);
	}

	private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
