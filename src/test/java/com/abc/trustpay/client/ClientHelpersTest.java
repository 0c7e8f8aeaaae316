/*
 * Checks JsonResponse, HiCalendar, LogWriter and JSON against fixed inputs and exact expected
 * text. The JsonResponse tests cover success, failure and non-JSON replies. The HiCalendar tests
 * cover strftime-style patterns. The LogWriter test covers line layout in the settings' log
 * folder. The JSON tests cover writing dictionaries and reading them back.
 */
package com.abc.trustpay.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.LinkedHashMap;

import org.junit.Test;

/** JsonResponse, HiCalendar, LogWriter and JSON as the library's callers use them. */
public class ClientHelpersTest {

	@Test public void jsonResponseReadsGatewayReply() throws Exception {
		JsonResponse ok = new JsonResponse("{\"MSG\":{\"Message\":{\"TrxResponse\":{\"ReturnCode\":\" 0000 \",\"ErrorMessage\":\"交易成功\","
				+ "\"PaymentURL\":\"http://127.0.0.1:8093/ebus/pay?token=1\",\"Amounts\":[\"1.00\",\"2.50\"],\"Order\":{\"OrderNo\":\"ON1\"}}}}}");
		// The ReturnCode " 0000 " has spaces around it and still counts as success, so the code is
		// expected to be trimmed.
		assertTrue(ok.isSuccess());
		assertEquals("http://127.0.0.1:8093/ebus/pay?token=1", ok.getValue("PaymentURL"));
		assertArrayEquals(new String[] {"1.00", "2.50"}, ok.getArray("Amounts"));
		// getStringByTwoTags is expected to return the raw JSON value with its quotes, while
		// getValue returns strings without them.
		assertEquals("\"ON1\"", ok.getStringByTwoTags("Order", "OrderNo"));
		assertEquals("", ok.getValue("Missing"));

		JsonResponse failed = new JsonResponse("{\"MSG\":{\"Message\":{\"TrxResponse\":{\"ReturnCode\":\"2301\",\"ErrorMessage\":\"订单不存在\"}}}}");
		assertFalse(failed.isSuccess());
		assertEquals("订单不存在", failed.getErrorMessage());
		try {
			// A reply that is not JSON must raise TrxException with code 1303.
			new JsonResponse("<html>502 Bad Gateway</html>");
			fail("non-JSON reply accepted");
		} catch (TrxException e) {
			assertEquals("1303", e.getCode());
		}
	}

	@Test public void hiCalendarFormats() {
		// The month argument counts from 0, so 10 gives November, as the expected "11" shows.
		HiCalendar monday = new HiCalendar(2015, 10, 23, 9, 5, 3);
		assertEquals("2015/11/23-09:05:03", monday.toString("%Y/%m/%d-%H:%M:%S"));
		// %j is the day of the year: 304 days for January to October, plus 23, gives 327. %w gives
		// 01 for Monday.
		assertEquals("Mon Monday 星期一 一 Nov November 十一月 327 01", monday.toString("%a %A %LA %La %b %B %LB %j %w"));
		// %LY gives the year less 1911: 2015 gives 104.
		assertEquals("11/23/15 09:05:03 AM 104年 104 100%", monday.toString("%c %p %LY %Ly 100%%"));
		assertEquals("09 PM", new HiCalendar(2015, 0, 1, 21, 0).toString("%I %p"));
		assertEquals("12 PM", new HiCalendar(2015, 0, 1, 12, 0).toString("%I %p"));
		// strftime weeks: days before the year's first Sunday (%U) or Monday (%W) are week 00
		assertEquals("47 47", monday.toString("%U %W"));
		// 31 December 2017 is a Sunday, so it starts week 53 under %U but still falls in week 52
		// under %W.
		assertEquals("53 52", new HiCalendar(2017, 11, 31).toString("%U %W"));
	}

	@Test public void logWriterWritesIntoSettingsLogFolder() throws Exception {
		File log = new File("target/trxlog/UnitLog_" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + ".log");
		// The day's log file is deleted first so that the read back holds only this test's output.
		log.delete();
		LogWriter writer = new LogWriter();
		writer.logNewLine("first\r\nsecond");
		writer.log(" tail");
		writer.closeWriter(MerchantConfig.getTrxLogFile("UnitLog"));
		String text = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
		// Each line starts with a 20-character stamp (yyyy/MM/dd-HH:mm:ss and a space). So the
		// "second" line after the CRLF is expected to be indented by 20 spaces, and log appends to
		// the same line.
		assertTrue(text, text.matches("\n\\d{4}/\\d\\d/\\d\\d-\\d\\d:\\d\\d:\\d\\d first\n {20}second tail"));
	}

	@Test public void jsonWritesAndReadsDictionaries() {
		LinkedHashMap order = new LinkedHashMap(), item1 = new LinkedHashMap(), item2 = new LinkedHashMap(), items = new LinkedHashMap();
		order.put("XOrderNo", "X");
		order.put("OrderNo", "ON1");
		item1.put("ProductName", "学费");
		item1.put("Qty", "1");
		item2.put("ProductName", "教材费");
		item2.put("Qty", "2");
		items.put(1, item1);
		items.put(2, item2);
		// WriteDictionary leaves its object open, so the test appends the Items array, another
		// member and the closing brace.
		String text = JSON.WriteDictionary(order) + ",\"Items\":" + JSON.WriteDictionarys(items) + ",\"Inner\":{\"A\":\"B\"}}";
		assertEquals("{\"XOrderNo\":\"X\",\"OrderNo\":\"ON1\",\"Items\":[{\"ProductName\":\"学费\",\"Qty\":\"1\"},"
				+ "{\"ProductName\":\"教材费\",\"Qty\":\"2\"}],\"Inner\":{\"A\":\"B\"}}", text);

		JSON json = new JSON("  " + text);
		assertEquals("ON1", json.GetKeyValue("OrderNo"));
		assertEquals("{\"A\":\"B\"}", json.GetKeyValue("Inner"));
		assertEquals("", json.GetKeyValue("Absent"));
		// The items were written under keys 1 and 2, but get(1) returns the second item, so
		// GetArrayValue numbers items from 0.
		LinkedHashMap read = json.GetArrayValue("Items");
		assertEquals(2, read.size());
		assertEquals("教材费", ((Hashtable) read.get(1)).get("ProductName"));
		assertEquals("2", ((Hashtable) read.get(1)).get("Qty"));
		read = new JSON("{\"Items\":[{\"Remark\":\"\",\"Qty\":\"1\"}]}").GetArrayValue("Items");
		// An empty string value has to be read back as "", not dropped.
		assertEquals("", ((Hashtable) read.get(0)).get("Remark"));
	}
}
