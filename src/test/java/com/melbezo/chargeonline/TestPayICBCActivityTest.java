/*
 * Checks the TestPayICBCActivity screen two ways. With the bank gateway running, pressing pay
 * later starts a web view on the gateway's pay page with a token. With no gateway, a failure toast
 * appears, nothing starts, and the request the client library logged carries an afternoon order
 * time. The @After step stops the gateway after either test.
 */
package com.melbezo.chargeonline;

import static com.melbezo.chargeonline.SchoolServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.bank.BankGateway;

/** Job 14: the bank test screen sends its PaymentRequest to the bank gateway stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TestPayICBCActivityTest {

	@After
	public void stopGateway() {
		BankGateway.stop();
	}

	@Test
	public void paymentURLOpensInWebView() throws Exception {
		BankGateway.start();
		TestPayICBCActivity activity = Robolectric.buildActivity(TestPayICBCActivity.class).setup().get();
		activity.findViewById(R.id.btnPay_icbc).performClick();
		// the gateway is asked off the UI thread: the click returns before its answer
		assertNull(shadowOf(activity).peekNextStartedActivity());
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getStringExtra("url"), next.getStringExtra("url").startsWith("http://127.0.0.1:" + BankGateway.settingsURL().getPort() + "/ebus/pay?token="));
	}

	@Test
	public void gatewayErrorIsShownAndTheOrderTimeIsOnTheTwentyFourHourClock() throws Exception {
		TimeZone zone = TimeZone.getDefault();
		// a zone where it is now three in the afternoon
		int utc = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
		// Picks a whole-hour offset that makes local time about 15:00: UTC hour 10 gives (15 - 10
		// + 36) % 24 - 12 = 5, so GMT+5; hour 20 gives (15 - 20 + 36) % 24 - 12 = -5, so GMT-5.
		// Adding 36 keeps the remainder non-negative, and the result stays within -12 to +11.
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", (15 - utc + 36) % 24 - 12)));
		try {
			TestPayICBCActivity activity = Robolectric.buildActivity(TestPayICBCActivity.class).setup().get();
			activity.findViewById(R.id.btnPay_icbc).performClick();
			// The gateway is not started in this test, so the request fails and the error toast is
			// what to wait for.
			waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
			assertEquals(null, shadowOf(activity).getNextStartedActivity());
			assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("无法连线网上支付平台-"));
			// the client library's log holds the request as sent
			String log = new String(Files.readAllBytes(new File("target/trxlog/TrxLog_" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + ".log").toPath()), "UTF-8");
			// 13 is the length of the quoted key, colon and opening quote before the value;
			// lastIndexOf picks the most recent request in today's log.
			String time = log.substring(log.lastIndexOf("\"OrderTime\":\"") + 13);
			// A 24-hour clock gives 15, or 16 if the hour turns during the test; a 12-hour clock
			// would give 03 or 04.
			assertTrue(time, time.startsWith("15:") || time.startsWith("16:"));
		} finally {
			// The default zone is process-wide, so it is restored even when an assertion fails.
			TimeZone.setDefault(zone);
		}
	}
}
