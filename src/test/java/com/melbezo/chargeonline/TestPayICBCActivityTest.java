package com.melbezo.chargeonline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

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
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getStringExtra("url"), next.getStringExtra("url").startsWith("http://127.0.0.1:" + BankGateway.settingsURL().getPort() + "/ebus/pay?token="));
	}

	@Test
	public void gatewayErrorIsShown() {
		TestPayICBCActivity activity = Robolectric.buildActivity(TestPayICBCActivity.class).setup().get();
		activity.findViewById(R.id.btnPay_icbc).performClick();
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("无法连线网上支付平台-"));
	}
}
