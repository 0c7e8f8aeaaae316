/*
 * Stand-in (stubs/) for the school's fee server that the app (com.melbezo.chargeonline) talks to through
 * HttpUtil and UpdateInfoService. Each action is a path under the base address of netconfig.properties'
 * serverUrl (http://127.0.0.1:8091/charge/); the reply is {"result": "0" or "1", "msg": text} as
 * ResultJson reads it, msg often being itself a JSON text. Every answer is computed from the data file
 * stubs/server/school-data.json (read at each start, path relative to the project root) and from what
 * earlier calls changed in memory. Run: mvn -q test-compile exec:java -Dexec.classpathScope=test
 * -Dexec.mainClass=stubs.school.SchoolServer; tests call start() and stop().
 */
package stubs.school;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SchoolServer {
	public static final String DATA_FILE = "stubs/server/school-data.json";
	private static final ObjectMapper JSON = new ObjectMapper();
	private static final String[] DAYS = { "星期一", "星期二", "星期三", "星期四", "星期五", "星期六", "星期日" };
	private static HttpServer server;
	private static ExecutorService pool;
	private static ObjectNode data;

	public static void main(String[] args) throws IOException {
		start();
		System.out.println("School fee server stand-in listening at " + settingsUrl() + " (data: " + DATA_FILE + ")");
	}

	/** Starts on the port of netconfig.properties' serverUrl (8091 when unset), with fresh data. */
	public static void start() throws IOException {
		start(settingsUrl().getPort() > 0 ? settingsUrl().getPort() : 8091);
	}

	/** Starts on this port with the state read anew from the data file; a running one is stopped first. */
	public static synchronized void start(int port) throws IOException {
		stop();
		data = (ObjectNode) JSON.readTree(new File(DATA_FILE));
		String base = settingsUrl().getPath();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext(base.endsWith("/") ? base : base + "/", ex -> handle(ex, base));
		pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "school-server");
			t.setDaemon(true);
			return t;
		});
		server.setExecutor(pool);
		server.start();
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			pool.shutdownNow();
			server = null;
		}
	}

	private static URI settingsUrl() {
		Properties props = new Properties();
		try (InputStream in = SchoolServer.class.getResourceAsStream("/netconfig.properties")) {
			if (in != null)
				props.load(in);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return URI.create(props.getProperty("serverUrl", "http://127.0.0.1:8091/charge/"));
	}

	private static void handle(HttpExchange ex, String base) throws IOException {
		String action = ex.getRequestURI().getPath().substring(base.endsWith("/") ? base.length() : base.length() + 1);
		Map<String, String> p = new HashMap<String, String>();
		form(ex.getRequestURI().getRawQuery(), p);
		form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
		String reply;
		synchronized (SchoolServer.class) {
			try {
				reply = answer(action, p);
			} catch (RuntimeException e) {
				e.printStackTrace();
				reply = fail("服务器错误：" + e);
			}
		}
		byte[] body = reply == null ? "not found".getBytes(StandardCharsets.UTF_8) : reply.getBytes(StandardCharsets.UTF_8);
		boolean html = action.startsWith("bankpage/");
		ex.getResponseHeaders().set("Content-Type", (html ? "text/html" : "application/json") + "; charset=UTF-8");
		ex.getResponseHeaders().set("Connection", "close");
		ex.sendResponseHeaders(reply == null ? 404 : 200, body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}

	private static void form(String text, Map<String, String> into) {
		if (text == null || text.isEmpty())
			return;
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			into.put(URLDecoder.decode(key, StandardCharsets.UTF_8),
					eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
	}

	private static String answer(String action, Map<String, String> p) {
		ObjectNode s = student("stuid", p.containsKey("studentid") ? p.get("studentid") : p.get("StudentID"));
		switch (action) {
		case "update":
			return data.get("version").toString();
		case "login":
			if (s == null || !s.path("password").asText().equals(p.get("password")))
				return fail("学号或密码错误");
			return ok(copy(s, "stuid", "sid").put("schoolName", data.path("schoolName").asText()));
		case "changepass":
			if (s == null || !s.path("password").asText().equals(p.get("opass")))
				return fail("原密码错误");
			if (p.getOrDefault("npass", "").isEmpty())
				return fail("新密码不能为空");
			s.put("password", p.get("npass"));
			return ok("密码修改成功");
		case "getinfo":
			return s == null ? fail("未找到该学生") : ok(info(s));
		case "getstudentitems":
			return s == null ? fail("未找到该学生") : ok(studentItems(s));
		case "getdetail":
			return s == null ? fail("未找到该学生") : ok(s.get("details"));
		case "getorderlist":
			return s == null ? fail("未找到该学生") : ok(orderPage(s, p));
		case "closebill":
			return closeBill(p.get("id"));
		case "getchargeitems":
			return s == null ? fail("未找到该学生") : chargeItems(s, p.getOrDefault("money", "0"));
		case "getotheritems": {
			if (s == null)
				return fail("未找到该学生");
			ArrayNode list = JSON.createArrayNode();
			for (JsonNode item : s.path("other"))
				if (!item.path("paid").asBoolean())
					list.add(copy(item, "xh", "xq", "xm", "xf", "jz"));
			return ok(list);
		}
		case "yikatongyue": {
			JsonNode balance = data.path("cards").get(p.getOrDefault("sid", ""));
			return balance == null ? fail("未找到该一卡通账户") : ok(obj().put("SurplusMoney", balance.asText()));
		}
		case "getallterm": {
			ArrayNode list = JSON.createArrayNode();
			for (JsonNode t : data.path("terms"))
				list.add(copy(t, "term", "termName"));
			return ok(list);
		}
		case "getexamschedule":
		case "getscores":
			return termList(action, p);
		case "getschedule":
			return schedule(p);
		case "usebusinesstypebanks": {
			JsonNode banks = data.path("businessTypes").get(p.getOrDefault("businesstype", ""));
			return banks == null ? fail("该业务未开通缴费通道") : ok(banks.asText());
		}
		case "getbankinfo": {
			JsonNode c = data.path("channels").get(p.getOrDefault("Bank_Name", ""));
			return c == null ? fail("未知支付通道") : ok(copy(c, "mid", "key", "receiveurl"));
		}
		case "payment":
			return p.containsKey("OrderNo") ? markPaid(p.get("OrderNo"), p.get("OrderPayDate")) : newOrder(s, p);
		default:
			if (action.startsWith("bankpage/"))
				return bankPage(action.substring(9), p.getOrDefault("orderno", ""));
			return null;
		}
	}

	private static ObjectNode student(String field, String value) {
		for (JsonNode s : data.path("students"))
			if (s.path(field).asText().equals(value))
				return (ObjectNode) s;
		return null;
	}

	private static ObjectNode info(ObjectNode s) {
		BigDecimal ys = BigDecimal.ZERO, yj = BigDecimal.ZERO, qf = BigDecimal.ZERO;
		for (JsonNode item : s.path("items")) {
			ys = ys.add(num(item, "ys"));
			yj = yj.add(num(item, "yj"));
			qf = qf.add(owed(item));
		}
		return obj().put("StudentName", s.path("name").asText()).put("SID", s.path("sid").asText())
				.put("AcademyName", s.path("academy").asText()).put("SpecialityName", s.path("speciality").asText())
				.put("ClassName", s.path("className").asText()).put("GradeName", s.path("grade").asText())
				.put("ReceivableMoney", money(ys)).put("PayMoney", money(yj)).put("SlurMoney", money(qf))
				.put("BankID", s.path("bankId").asText()).put("DeferralMoney", s.path("deferral").asText());
	}

	private static ArrayNode studentItems(ObjectNode s) {
		ArrayNode list = JSON.createArrayNode();
		for (JsonNode item : s.path("items"))
			list.add(obj().put("xueqi", item.path("xq").asText()).put("xiangmu", item.path("xm").asText())
					.put("yingshou", item.path("ys").asText()).put("jianmian", item.path("jm").asText())
					.put("yijiao", item.path("yj").asText()).put("qianfei", money(owed(item))));
		return list;
	}

	// Unpaid tuition items in the data's order: all for money 0, else those that fit in the amount in turn
	private static String chargeItems(ObjectNode s, String moneyText) {
		BigDecimal limit;
		try {
			limit = new BigDecimal(moneyText.trim());
		} catch (NumberFormatException e) {
			return fail("金额格式不正确");
		}
		if (limit.signum() < 0)
			return fail("金额格式不正确");
		ArrayNode list = JSON.createArrayNode();
		BigDecimal sum = BigDecimal.ZERO;
		for (JsonNode item : s.path("items")) {
			BigDecimal owed = owed(item);
			if (owed.signum() <= 0)
				continue;
			if (limit.signum() > 0) {
				if (sum.add(owed).compareTo(limit) > 0)
					break;
				sum = sum.add(owed);
			}
			list.add(copy(item, "xh", "xq", "xm").put("xf", money(owed)));
		}
		return ok(list);
	}

	// The student's orders, newest first, from "start", at most "pagesize" of them
	private static ArrayNode orderPage(ObjectNode s, Map<String, String> p) {
		List<JsonNode> orders = new ArrayList<JsonNode>();
		for (JsonNode o : data.path("orders"))
			if (o.path("stuid").asText().equals(s.path("stuid").asText()))
				orders.add(o);
		orders.sort((a, b) -> {
			int byDate = b.path("riqi").asText().compareTo(a.path("riqi").asText());
			return byDate != 0 ? byDate : Integer.compare(b.path("id").asInt(), a.path("id").asInt());
		});
		int start = Math.max(0, intParam(p, "start", 0));
		int end = Math.min(orders.size(), start + Math.max(0, intParam(p, "pagesize", 10)));
		ArrayNode page = JSON.createArrayNode();
		for (int i = start; i < end; i++) {
			JsonNode o = orders.get(i);
			String state = o.path("state").asText();
			String bank = o.path("bank").asText();
			page.add(obj().put("id", o.path("id").asText()).put("xuhao", String.valueOf(i + 1))
					.put("riqi", o.path("riqi").asText()).put("dingdanhao", o.path("no").asText())
					.put("bank_name", bank).put("yinhang", data.path("channels").path(bank).path("name").asText(bank))
					.put("jiner", o.path("amount").asText())
					.put("shuoming", data.path("productNames").path(o.path("type").asText()).asText())
					.put("zhuangtai", state.equals("paid") ? "已支付" : state.equals("closed") ? "订单已关闭" : "未支付")
					.put("payment", state.equals("paid") ? "True" : "False")
					.put("billClosed", state.equals("closed") ? "True" : "False")
					.put("paymentcolumn", state.equals("open") ? "True" : "False")
					.put("paymentUrl", payUrl(o)));
		}
		return page;
	}

	private static String closeBill(String id) {
		ObjectNode o = order("id", id);
		if (o == null)
			return fail("订单不存在");
		if (o.path("state").asText().equals("paid"))
			return fail("订单已支付，不能关闭");
		o.put("state", "closed");
		return ok("订单已关闭");
	}

	// A new unpaid order for the items in "data" (id=..,Term=..,ItemName=..,Price=..|...)
	private static String newOrder(ObjectNode s, Map<String, String> p) {
		if (s == null)
			return fail("未找到该学生");
		String type = p.getOrDefault("BusinessType", "");
		String bank = p.getOrDefault("Bank_Name", "");
		if (!("," + data.path("businessTypes").path(type).asText() + ",").contains("," + bank + ",") || bank.isEmpty())
			return fail("该业务不支持此支付通道");
		List<Map<String, String>> items = items(p.getOrDefault("data", ""));
		if (items.isEmpty())
			return fail("未选择缴费项目");
		BigDecimal amount = BigDecimal.ZERO;
		for (Map<String, String> item : items) {
			BigDecimal price;
			try {
				price = new BigDecimal(item.getOrDefault("Price", ""));
			} catch (NumberFormatException e) {
				return fail("缴费金额有误");
			}
			JsonNode own = type.equals("1") ? find(s.path("items"), "xh", item.get("id"))
					: type.equals("12") ? find(s.path("other"), "xh", item.get("id")) : null;
			boolean valid = type.equals("1") ? own != null && price.signum() > 0 && price.compareTo(owed(own)) <= 0
					: type.equals("12") ? own != null && !own.path("paid").asBoolean() && price.compareTo(num(own, "xf")) == 0
					: type.equals("13") && data.path("cards").has(item.getOrDefault("ItemName", ""))
							&& price.compareTo(BigDecimal.ONE) >= 0 && price.compareTo(new BigDecimal(1000)) <= 0;
			if (!valid)
				return fail("缴费项目有误：" + item.getOrDefault("ItemName", ""));
			amount = amount.add(price);
		}
		int id = data.path("nextId").asInt();
		data.put("nextId", id + 1);
		String now = now();
		ObjectNode o = ((ArrayNode) data.get("orders")).addObject().put("id", String.valueOf(id))
				.put("stuid", s.path("stuid").asText()).put("no", now.substring(0, 10).replace("-", "") + String.format("%06d", id))
				.put("riqi", now).put("bank", bank).put("type", type).put("amount", money(amount)).put("state", "open")
				.put("data", p.get("data"));
		return ok(obj().put("orderno", o.path("no").asText()).put("url", payUrl(o)));
	}

	// The school records the order paid: the items' paid sums, the details and the card balance follow it
	private static String markPaid(String no, String payDate) {
		ObjectNode o = order("no", no);
		if (o == null)
			return fail("订单不存在");
		String state = o.path("state").asText();
		if (!state.equals("open"))
			return state.equals("paid") ? ok("订单已支付") : fail("订单已关闭");
		String date = payDate == null || payDate.isEmpty() ? now() : payDate;
		ObjectNode s = student("stuid", o.path("stuid").asText());
		String type = o.path("type").asText();
		String bankName = data.path("channels").path(o.path("bank").asText()).path("name").asText();
		for (Map<String, String> item : items(o.path("data").asText())) {
			BigDecimal price = new BigDecimal(item.get("Price"));
			if (type.equals("13")) {
				ObjectNode cards = (ObjectNode) data.get("cards");
				cards.put(item.get("ItemName"), money(num(cards, item.get("ItemName")).add(price)));
				continue;
			}
			ObjectNode own = (ObjectNode) find(s.path(type.equals("1") ? "items" : "other"), "xh", item.get("id"));
			if (type.equals("1"))
				own.put("yj", money(num(own, "yj").add(price)));
			else
				own.put("paid", true);
			((ArrayNode) s.get("details")).insertObject(0).put("riqi", date)
					.put("zhaiyao", item.get("Term") + item.get("ItemName")).put("jiner", money(price))
					.put("fangshi", bankName).put("piaoju1", no).put("piaoju2", "").put("piaoju3", "");
		}
		o.put("state", "paid").put("paydate", date);
		return ok("支付成功");
	}

	private static String bankPage(String bank, String no) {
		ObjectNode o = order("no", no);
		if (o == null || !o.path("bank").asText().equals(bank))
			return "<html><body><p>订单不存在</p></body></html>";
		return "<html><body><h3>" + data.path("channels").path(bank).path("name").asText() + "</h3><p>订单号 " + no
				+ "</p><p>金额 " + o.path("amount").asText() + " 元</p><p>状态 "
				+ (o.path("state").asText().equals("paid") ? "已支付" : "未支付") + "</p></body></html>";
	}

	private static String termList(String action, Map<String, String> p) {
		ObjectNode s = student("sid", p.get("sid"));
		if (s == null)
			return fail("未找到该学生");
		String term = p.getOrDefault("term", "");
		JsonNode t = find(data.path("terms"), "term", term);
		ArrayNode list = JSON.createArrayNode();
		for (JsonNode row : s.path(action.equals("getscores") ? "scores" : "exams").path(term)) {
			ObjectNode r = list.addObject().setAll((ObjectNode) row);
			if (action.equals("getexamschedule"))
				r.put("term", term).put("termName", t == null ? term : t.path("termName").asText());
		}
		return ok(list);
	}

	// One row per period of the term, keyed by the week label, the period key "<term>第N周" and the weekdays
	private static String schedule(Map<String, String> p) {
		ObjectNode s = student("sid", p.get("sid"));
		String term = p.getOrDefault("term", "");
		JsonNode t = find(data.path("terms"), "term", term);
		if (s == null || t == null)
			return fail("");
		int week = intParam(p, "week", 0);
		if (week == 0)
			week = t.path("currentWeek").asInt();
		if (week < 1 || week > t.path("weeks").asInt())
			return fail("");
		Map<String, ObjectNode> rows = new LinkedHashMap<String, ObjectNode>();
		for (JsonNode lesson : s.path("lessons").path(term)) {
			String jie = lesson.path("jie").asText();
			ObjectNode row = rows.get(jie);
			if (row == null) {
				row = obj().put("第" + week + "周", jie).put(term + "第" + week + "周", jie);
				for (String day : DAYS)
					row.put(day, "");
				rows.put(jie, row);
			}
			if (lesson.path("from").asInt() <= week && week <= lesson.path("to").asInt())
				row.put(lesson.path("day").asText(), lesson.path("ke").asText());
		}
		if (rows.isEmpty())
			return fail("");
		return ok(JSON.createArrayNode().addAll(new ArrayList<JsonNode>(rows.values())));
	}

	private static List<Map<String, String>> items(String text) {
		List<Map<String, String>> items = new ArrayList<Map<String, String>>();
		for (String one : text.split("\\|")) {
			if (one.isEmpty())
				continue;
			Map<String, String> item = new HashMap<String, String>();
			for (String field : one.split(",")) {
				int eq = field.indexOf('=');
				if (eq > 0)
					item.put(field.substring(0, eq), field.substring(eq + 1));
			}
			items.add(item);
		}
		return items;
	}

	private static String payUrl(JsonNode o) {
		return data.path("channels").path(o.path("bank").asText()).path("payurl").asText() + "?orderno=" + o.path("no").asText();
	}

	private static ObjectNode order(String field, String value) {
		return (ObjectNode) find(data.path("orders"), field, value);
	}

	private static JsonNode find(JsonNode list, String field, String value) {
		for (JsonNode n : list)
			if (n.path(field).asText().equals(value))
				return n;
		return null;
	}

	private static BigDecimal owed(JsonNode item) {
		return num(item, "ys").subtract(num(item, "jm")).subtract(num(item, "yj"));
	}

	private static BigDecimal num(JsonNode node, String field) {
		return new BigDecimal(node.path(field).asText("0"));
	}

	private static String money(BigDecimal value) {
		return value.setScale(2, java.math.RoundingMode.HALF_UP).toPlainString();
	}

	private static int intParam(Map<String, String> p, String key, int otherwise) {
		try {
			return Integer.parseInt(p.getOrDefault(key, "").trim());
		} catch (NumberFormatException e) {
			return otherwise;
		}
	}

	private static String now() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		format.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		return format.format(new Date());
	}

	private static ObjectNode copy(JsonNode from, String... fields) {
		ObjectNode to = obj();
		for (String field : fields)
			to.put(field, from.path(field).asText());
		return to;
	}

	private static ObjectNode obj() {
		return JSON.createObjectNode();
	}

	// JsonNode.toString() writes the node as JSON text
	private static String ok(Object msg) {
		return reply("0", msg.toString());
	}

	private static String fail(String msg) {
		return reply("1", msg);
	}

	private static String reply(String result, String msg) {
		return obj().put("result", result).put("msg", msg).toString();
	}
}
