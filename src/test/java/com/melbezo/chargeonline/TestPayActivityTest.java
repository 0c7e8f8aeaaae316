package com.melbezo.chargeonline;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.mirolio.pay.activity.PayCashierDeskActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TestPayActivityTest {
	@Test
	public void opensTheCashierDeskWithTheTypedSerialNumber() {
		TestPayActivity test = Robolectric.buildActivity(TestPayActivity.class).setup().get();
		((EditText) test.findViewById(R.id.txtLsh)).setText("LSH0001");
		test.findViewById(R.id.btnPay_lzbcc).performClick();

		Intent desk = shadowOf(test).getNextStartedActivity();
		assertEquals(PayCashierDeskActivity.class.getName(), desk.getComponent().getClassName());
		assertEquals("LSH0001", desk.getStringExtra("platTransNo"));
		assertEquals("LSH0001", desk.getStringExtra("orderTransNo"));
		assertEquals("0.01", desk.getStringExtra("totalFee"));
		assertArrayEquals(new String[] { "HXUPPay", "HXBankEasyPay", "HXAccountBalancePay" },
				desk.getStringArrayExtra("payTypeArray"));
	}
}
