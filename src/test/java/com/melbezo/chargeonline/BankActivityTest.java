/*
 * Robolectric tests of BankActivity, which lists payment channels fetched from the school server
 * and starts payment on the chosen one. Each test builds the activity from an Intent shaped like
 * one of its callers and uses waitFor to let the background fetch or launch finish. It then reads
 * the started Intent, public fields such as OrderNo, Mid and money, or the latest alert dialog.
 * The last test stops SchoolServer so that no channel list can be fetched.
 */
package com.melbezo.chargeonline;

import static com.melbezo.chargeonline.SchoolServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.allinpay.appayassistex.APPayActivity;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.school.SchoolServer;

@RunWith(RobolectricTestRunner.class)
public class BankActivityTest {
	@Rule
	public SchoolServerRule server = new SchoolServerRule();

	/**
	 * Builds one fee row under the keys ItemXh, ItemXq, ItemXm and ItemXf, with every value as
	 * text.
	 */
	private static HashMap<String, Object> item(String xh, String xm, String xf) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("ItemXh", xh);
		map.put("ItemXq", "2015-2016");
		map.put("ItemXm", xm);
		map.put("ItemXf", xf);
		return map;
	}

	private static Intent webPageOpenedBy(BankActivity bank) throws Exception {
		// Payment pages open after a background step, so this polls until an activity has been
		// started, then checks that it is WebViewActivity.
		waitFor(() -> shadowOf(bank).peekNextStartedActivity() != null);
		Intent web = shadowOf(bank).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		return web;
	}

	@Test
	public void listsTheChannelsAndPaysTuitionThroughTheChosenBanksPage() throws Exception {
		// as DaiJiaoActivity starts it with two selected items
		ArrayList<HashMap<String, Object>> pay = new ArrayList<HashMap<String, Object>>();
		pay.add(item("1", "学费", "3000.00"));
		pay.add(item("2", "住宿费", "1200.00"));
		Intent start = new Intent().putExtra("stuid", SchoolServerRule.STUID)
				.putExtra("schoolName", SchoolServerRule.SCHOOL).putExtra("pay", pay).putExtra("productName", "学费");
		BankActivity bank = Robolectric.buildActivity(BankActivity.class, start).setup().get();
		ListView channels = (ListView) bank.findViewById(R.id.gvBank);
		waitFor(() -> channels.getAdapter() != null);
		// The server supplies four channels, and money is the sum of the two item amounts: 3000.00
		// + 1200.00 = 4200.0.
		assertEquals(4, channels.getAdapter().getCount());
		assertEquals(4200.0, bank.money, 0);

		// Position 2 is the third channel, and clicking its check mark selects it before Pay is
		// pressed.
		View ccb = channels.getAdapter().getView(2, null, channels);
		ccb.findViewById(R.id.imgCk).performClick();
		bank.findViewById(R.id.btnPay).performClick();
		Intent web = webPageOpenedBy(bank);
		// The order number ends in 000013, and the page URL carries it as the orderno parameter.
		assertTrue(bank.OrderNo, bank.OrderNo.endsWith("000013"));
		assertEquals("http://127.0.0.1:8091/charge/bankpage/ccb?orderno=" + bank.OrderNo, web.getStringExtra("url"));
		assertEquals("105290000123456", bank.Mid);
		assertEquals("http://127.0.0.1:8091/charge/notify/ccb", bank.Receiveurl);
	}

	@Test
	public void allinpayTopUpGoesToItsAppAndTheUnpaidAnswerIsShownAsAFailure() throws Exception {
		// as YiKaTongActivity starts it, with an amount in cents that truncation gets wrong;
		// allinpay is the first, preselected channel of a top-up
		Intent start = new Intent().putExtra("stuid", SchoolServerRule.STUID).putExtra("schoolName", SchoolServerRule.SCHOOL)
				.putExtra("productName", "充值").putExtra("money", "66.10").putExtra("sid", SchoolServerRule.SID);
		BankActivity bank = Robolectric.buildActivity(BankActivity.class, start).setup().get();
		waitFor(() -> ((ListView) bank.findViewById(R.id.gvBank)).getAdapter() != null);
		bank.findViewById(R.id.btnPay).performClick();
		waitFor(() -> shadowOf(bank).peekNextStartedActivityForResult() != null);
		IntentForResult started = shadowOf(bank).getNextStartedActivityForResult();
		// The app channel is started for a result with request code 1356. Its order JSON gives the
		// amount in cents as text, so 66.10 must become 6610, whereas truncating the double 66.10
		// * 100, which is 6609.999999999999, would give 6609.
		assertEquals(1356, started.requestCode);
		JSONObject order = new JSONObject(started.intent.getStringExtra("order"));
		assertEquals(bank.OrderNo, order.getString("orderNo"));
		assertEquals("6610", order.getString("orderAmount"));

		// APPayActivity is built from the same intent and its result is handed back through
		// receiveResult, so BankActivity's result handling runs as it would on a device.
		APPayActivity app = Robolectric.buildActivity(APPayActivity.class, started.intent).setup().get();
		shadowOf(bank).receiveResult(started.intent, shadowOf(app).getResultCode(), shadowOf(app).getResultIntent());
		assertEquals("支付失败！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void aResumedOrderSkipsTheChannelListAndOpensItsPaymentPage() throws Exception {
		// as JiaoYiJiLuActivity resumes the data file's open order 11
		String url = "http://127.0.0.1:8091/charge/bankpage/abc?orderno=20150911000011";
		Intent start = new Intent().putExtra("orderNo", "20150911000011").putExtra("bankName", "abc")
				.putExtra("amount", "1200.00").putExtra("productName", "学费").putExtra("paymentUrl", url)
				.putExtra("stuid", SchoolServerRule.STUID).putExtra("isResume", true);
		BankActivity bank = Robolectric.buildActivity(BankActivity.class, start).setup().get();
		// A resumed order hides Pay, opens the stored paymentUrl directly and never fills the
		// channel list, yet it still sets Mid for the resumed bank.
		assertEquals(View.GONE, bank.findViewById(R.id.btnPay).getVisibility());
		assertEquals(url, webPageOpenedBy(bank).getStringExtra("url"));
		assertEquals("103881234560001", bank.Mid);
		assertNull(((ListView) bank.findViewById(R.id.gvBank)).getAdapter());
	}

	@Test
	public void payBeforeAnyChannelIsListedOrdersNothing() throws Exception {
		SchoolServer.stop(); // the channel list cannot be fetched
		Intent start = new Intent().putExtra("stuid", SchoolServerRule.STUID).putExtra("productName", "充值")
				.putExtra("money", "10").putExtra("sid", SchoolServerRule.SID);
		BankActivity bank = Robolectric.buildActivity(BankActivity.class, start).setup().get();
		// Any exception thrown on another thread in the half second after the click is caught
		// through the default handler. The old handler is restored in finally, and the test passes
		// only if nothing was caught.
		Thread.UncaughtExceptionHandler old = Thread.getDefaultUncaughtExceptionHandler();
		Throwable[] crash = new Throwable[1];
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> crash[0] = e);
		try {
			bank.findViewById(R.id.btnPay).performClick();
			Thread.sleep(500);
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(old);
		}
		assertNull(crash[0]);
	}
}
