package stubs.pay;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the payment platform (the billing service the cashier desk com.mirolio.pay posts
 * to through AsyncHttpUtils). A request is {"msgName": name, "encryptData": Base64 of
 * AES/CBC/PKCS5Padding cipher text} whose plain text is {name: {"msghead": {...}, "msgreq":
 * {...}}}, with the transaction code in the "transCode" header; the answer comes back the same
 * way under the reply name with a "msgrsp" part: pushOrderReqMsg -> pushOrderRspMsg (pushTranNo;
 * WeChat also retshow "MCH_ID#APP_ID#package#nonce#timestamp#API_KEY"), qurBalanceByTransReqMsg
 * -> qurBalanceByTransRspMsg (balanceAvailable, pointAvailable), quickPaySendCodeReqMsg ->
 * quickPaySendCodeRspMsg (seqid, seqToken; the code goes to the phone, here the log and
 * lastCode), plugPayReqMsg -> plugPayRspMsg.
 * Settings: httpUrl (port and path), SecretKey and iv of /payconfig.properties, the cashier desk's
 * own settings file; data (the customer's account, the WeChat merchant) in stubs/server/pay-data.json.
 * As a billing stand-in it leaves every payment unpaid (retcode "2001"); only a test may put
 * another Billing in {@link #billing}. A request missing a field the platform needs gets retcode
 * "1001" with a retshow naming it; a wrong value (code, password, amount) "1002".
 * Start: mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=stubs.pay.PayPlatform
 */
public class PayPlatform {

	/** Decides whether a payment the platform accepted is paid; the stand-in's own: never. */
	public interface Billing {
		boolean pay(String payType, String orderNo, BigDecimal amount);
	}

	public static final Billing UNPAID = (payType, orderNo, amount) -> false;
	public static volatile Billing billing = UNPAID;

	public static final String SECRET_KEY;
	public static final String IV;
	private static final URI URL;

	static {
		Properties config = new Properties();
		try (InputStream in = PayPlatform.class.getResourceAsStream("/payconfig.properties")) {
			config.load(in);
		} catch (IOException e) {
			throw new IllegalStateException("payconfig.properties unreadable", e);
		}
		SECRET_KEY = config.getProperty("SecretKey");
		IV = config.getProperty("iv");
		URL = URI.create(config.getProperty("httpUrl"));
	}

	static class Seq {
		String seqid, seqToken, code, bankno, phone;
	}

	private static PayPlatform running;

	private final HttpServer server;
	private final ObjectMapper mapper = new ObjectMapper();
	private final SecureRandom random = new SecureRandom();
	private final JsonNode wechat;
	private BigDecimal balance;
	private long points;
	private final String payPassword;
	private final Map<String, Seq> seqs = new HashMap<>();
	private final Map<String, String> codesByPhone = new HashMap<>();
	private final Map<String, ObjectNode> orders = new HashMap<>();
	private int serial;

	private PayPlatform(int port) throws IOException {
		JsonNode data = mapper.readTree(new File("stubs/server/pay-data.json"));
		JsonNode account = data.path("account");
		balance = new BigDecimal(account.path("balance").asText());
		points = account.path("points").asLong();
		payPassword = account.path("payPassword").asText();
		wechat = data.path("wechat");
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext(URL.getPath(), this::handle);
		server.start();
	}

	/** Starts the platform on port (0: any free one) and returns the port it listens on. */
	public static synchronized int start(int port) throws IOException {
		stop();
		running = new PayPlatform(port);
		return running.server.getAddress().getPort();
	}

	public static synchronized void stop() {
		if (running != null) {
			running.server.stop(0);
			running = null;
		}
	}

	/** The address a client posts to when the platform listens on port. */
	public static String url(int port) {
		return "http://127.0.0.1:" + port + URL.getPath();
	}

	/** The last SMS code sent to phone (what the customer reads on the phone). */
	public static synchronized String lastCode(String phone) {
		return running == null ? null : running.codesByPhone.get(phone);
	}

	public static void main(String[] args) throws IOException {
		int port = start(URL.getPort());
		System.out.println("payment platform stand-in listening at " + url(port));
	}

	private void handle(HttpExchange ex) throws IOException {
		byte[] out;
		int status = 200;
		try {
			JsonNode envelope = mapper.readTree(ex.getRequestBody().readAllBytes());
			String msgName = envelope.path("msgName").asText();
			String plain;
			try {
				plain = new String(cipher(Cipher.DECRYPT_MODE)
						.doFinal(Base64.getDecoder().decode(envelope.path("encryptData").asText())), StandardCharsets.UTF_8);
			} catch (Exception e) {
				throw new IllegalArgumentException("message does not decrypt with the platform's key");
			}
			JsonNode req = mapper.readTree(plain).path(msgName).path("msgreq");
			String rspName = msgName.replaceFirst("ReqMsg$", "RspMsg");
			ObjectNode rsp = mapper.createObjectNode();
			String transCode = ex.getRequestHeaders().getFirst("transCode");
			if (!msgName.equals(transCode + "ReqMsg")) {
				fail(rsp, "9002", "交易码" + transCode + "与报文" + msgName + "不符");
			} else {
				synchronized (this) {
					answer(msgName, req, rsp);
				}
			}
			ObjectNode head = mapper.createObjectNode();
			head.put("msgName", rspName);
			head.put("rspTime", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
			ObjectNode msg = mapper.createObjectNode();
			msg.set("msghead", head);
			msg.set("msgrsp", rsp);
			ObjectNode reply = mapper.createObjectNode();
			reply.set(rspName, msg);
			ObjectNode outEnvelope = mapper.createObjectNode();
			outEnvelope.put("msgName", rspName);
			outEnvelope.put("encryptData", Base64.getEncoder().encodeToString(
					cipher(Cipher.ENCRYPT_MODE).doFinal(mapper.writeValueAsBytes(reply))));
			out = mapper.writeValueAsBytes(outEnvelope);
		} catch (Exception e) {
			// a message the platform can't read: plain error, the client could not decrypt an answer
			status = 400;
			ObjectNode err = mapper.createObjectNode();
			err.put("retcode", "9001");
			err.put("retshow", String.valueOf(e.getMessage()));
			out = mapper.writeValueAsBytes(err);
		}
		ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
		ex.sendResponseHeaders(status, out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	private void answer(String msgName, JsonNode req, ObjectNode rsp) {
		switch (msgName) {
		case "pushOrderReqMsg":
			pushOrder(req, rsp);
			break;
		case "qurBalanceByTransReqMsg":
			if (need(req, rsp, "platTransNo", "平台流水号")) {
				ok(rsp, "查询成功");
				rsp.put("balanceAvailable", balance.setScale(2, RoundingMode.HALF_UP).toPlainString());
				rsp.put("pointAvailable", String.valueOf(points));
			}
			break;
		case "quickPaySendCodeReqMsg":
			sendCode(req, rsp);
			break;
		case "plugPayReqMsg":
			plugPay(req, rsp);
			break;
		default:
			fail(rsp, "9003", "不支持的报文" + msgName);
		}
	}

	private void pushOrder(JsonNode req, ObjectNode rsp) {
		String orderNo = orderNo(req);
		BigDecimal amount = amount(req, rsp);
		if (amount == null) {
			return;
		}
		if (orderNo == null) {
			fail(rsp, "1001", "缺少订单号");
			return;
		}
		String pushTranNo = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%06d", ++serial);
		ObjectNode order = mapper.createObjectNode();
		order.put("orderNo", orderNo);
		order.put("payType", req.path("payType").asText());
		order.put("amount", amount.toPlainString());
		order.put("status", "unpaid");
		orders.put(pushTranNo, order);
		ok(rsp, "下单成功");
		rsp.put("pushTranNo", pushTranNo);
		if ("HXWeChatPay".equals(req.path("payType").asText())) {
			rsp.put("retshow", wechat.path("mchId").asText() + "#" + wechat.path("appId").asText() + "#"
					+ wechat.path("package").asText() + "#" + hex(8) + "#" + System.currentTimeMillis() / 1000 + "#"
					+ wechat.path("apiKey").asText());
		}
	}

	private void sendCode(JsonNode req, ObjectNode rsp) {
		if (amount(req, rsp) == null || !need(req, rsp, "bankno", "银行卡号") || !need(req, rsp, "phone", "手机号")) {
			return;
		}
		String bankno = req.path("bankno").asText();
		if (!bankno.matches("\\d{12,19}")) {
			fail(rsp, "1002", "银行卡号有误");
			return;
		}
		Seq seq = seqs.get(text(req, "seqid"));
		if (seq == null || !seq.seqToken.equals(text(req, "seqToken"))) {
			seq = new Seq();
			seq.seqid = "SEQ" + hex(6);
			seqs.put(seq.seqid, seq);
		}
		seq.seqToken = hex(8);
		seq.bankno = bankno;
		seq.phone = req.path("phone").asText();
		seq.code = String.format("%06d", random.nextInt(1000000));
		codesByPhone.put(seq.phone, seq.code);
		System.out.println("SMS to " + seq.phone + ": code " + seq.code);
		ok(rsp, "验证码已发送至尾号" + seq.phone.substring(Math.max(0, seq.phone.length() - 4)) + "的手机");
		rsp.put("seqid", seq.seqid);
		rsp.put("seqToken", seq.seqToken);
	}

	private void plugPay(JsonNode req, ObjectNode rsp) {
		String payType = req.path("payType").asText();
		BigDecimal amount = amount(req, rsp);
		if (amount == null) {
			return;
		}
		// an order is named by its platform serial number, or by its outTradeNo where there is none
		if (text(req, "platTransNo") == null && !need(req, rsp, "outTradeNo", "平台流水号")) {
			return;
		}
		BigDecimal cash = amount;
		long usePoints = 0;
		if ("HXBankEasyPay".equals(payType)) {
			if (!need(req, rsp, "bankno", "银行卡号") || !need(req, rsp, "phone", "手机号")
					|| !need(req, rsp, "msgCode", "验证码") || !need(req, rsp, "seqid", "验证码序号")) {
				return;
			}
			Seq seq = seqs.get(req.path("seqid").asText());
			if (seq == null || !seq.seqToken.equals(text(req, "seqToken")) || !seq.code.equals(req.path("msgCode").asText())) {
				fail(rsp, "1002", "验证码错误");
				return;
			}
			if (!seq.bankno.equals(req.path("bankno").asText()) || !seq.phone.equals(req.path("phone").asText())) {
				fail(rsp, "1002", "银行卡号或手机号与发送验证码时不符");
				return;
			}
		} else if ("HXAccountBalancePay".equals(payType)) {
			if (!need(req, rsp, "payPassword", "支付密码")) {
				return;
			}
			if (!payPassword.equals(req.path("payPassword").asText())) {
				fail(rsp, "1002", "支付密码错误");
				return;
			}
			try {
				usePoints = text(req, "payTotalPoint") == null ? 0 : Long.parseLong(req.path("payTotalPoint").asText());
				if (usePoints > 0) {
					cash = amount.subtract(BigDecimal.valueOf(usePoints)
							.divide(new BigDecimal(req.path("pointRate").asText()), 2, RoundingMode.HALF_UP));
				}
			} catch (RuntimeException e) {
				fail(rsp, "1002", "积分或积分比例有误");
				return;
			}
			if (usePoints < 0 || usePoints > points || cash.signum() < 0) {
				fail(rsp, "1002", "积分不足或超过订单所需");
				return;
			}
			if (cash.compareTo(balance) > 0) {
				fail(rsp, "1002", "账户余额不足");
				return;
			}
		} else {
			fail(rsp, "1002", "不支持的支付方式" + payType);
			return;
		}
		if (!billing.pay(payType, orderNo(req), amount)) {
			fail(rsp, "2001", "订单未支付：扣款未完成");
			return;
		}
		if ("HXAccountBalancePay".equals(payType)) {
			balance = balance.subtract(cash);
			points -= usePoints;
		}
		ok(rsp, "支付成功");
	}

	private String orderNo(JsonNode req) {
		for (String key : new String[] { "orderTransNo", "outTradeNo", "platTransNo" }) {
			if (text(req, key) != null) {
				return text(req, key);
			}
		}
		return null;
	}

	/** The order's amount, or null after answering "1001"/"1002" when it is missing or not positive. */
	private BigDecimal amount(JsonNode req, ObjectNode rsp) {
		if (!need(req, rsp, "totalFee", "订单金额")) {
			return null;
		}
		try {
			BigDecimal amount = new BigDecimal(req.path("totalFee").asText());
			if (amount.signum() > 0 && amount.scale() <= 2) {
				return amount;
			}
		} catch (NumberFormatException e) {
			// answered below
		}
		fail(rsp, "1002", "订单金额有误");
		return null;
	}

	private static String text(JsonNode req, String key) {
		JsonNode v = req.get(key);
		return v == null || v.isNull() || v.asText().trim().isEmpty() ? null : v.asText();
	}

	private static boolean need(JsonNode req, ObjectNode rsp, String key, String label) {
		if (text(req, key) == null) {
			fail(rsp, "1001", "缺少" + label);
			return false;
		}
		return true;
	}

	private static void ok(ObjectNode rsp, String retshow) {
		rsp.put("retcode", "0000");
		rsp.put("retshow", retshow);
	}

	private static void fail(ObjectNode rsp, String retcode, String retshow) {
		rsp.put("retcode", retcode);
		rsp.put("retshow", retshow);
	}

	private String hex(int bytes) {
		byte[] b = new byte[bytes];
		random.nextBytes(b);
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			sb.append(String.format("%02x", x));
		}
		return sb.toString();
	}

	private static Cipher cipher(int mode) throws Exception {
		Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
		c.init(mode, new SecretKeySpec(SECRET_KEY.getBytes(StandardCharsets.UTF_8), "AES"),
				new IvParameterSpec(IV.getBytes(StandardCharsets.UTF_8)));
		return c;
	}
}
