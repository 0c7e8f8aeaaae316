/*
 * Drives a bank-card payment through the pay library's screens. The test screen opens the cashier
 * desk with the entered serial number and three payment types, the card option and pay button lead
 * to the bank pay screen, its extras are turned into the check-note screen's, and entering the
 * code from PayPlatform reaches the finish screen. Each step takes the intent the last screen
 * started and launches the next screen from it with PayTestBase helpers.
 */
package com.melbezo.chargeonline;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.mirolio.pay.PayTestBase;
import com.mirolio.pay.activity.LzBankPayActivity;
import com.mirolio.pay.activity.PayCashierDeskActivity;
import com.mirolio.pay.activity.PayCheckNoteActivity;
import com.mirolio.pay.activity.PayFinishActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.pay.PayPlatform;

@RunWith(RobolectricTestRunner.class)
public class TestPayActivityTest extends PayTestBase {
	@Test
	public void theCashierDeskItOpensPaysByBankCardAgainstThePlatform() {
		TestPayActivity test = Robolectric.buildActivity(TestPayActivity.class).setup().get();
		((EditText) test.findViewById(R.id.txtLsh)).setText("LSH0001");
		test.findViewById(R.id.btnPay_lzbcc).performClick();

		Intent desk = next(test, PayCashierDeskActivity.class);
		assertEquals("LSH0001", desk.getStringExtra("platTransNo"));
		assertArrayEquals(new String[] { "HXUPPay", "HXBankEasyPay", "HXAccountBalancePay" },
				desk.getStringArrayExtra("payTypeArray"));
		PayCashierDeskActivity cashier = start(PayCashierDeskActivity.class, desk);
		click(cashier, "pay_cashier_desk_pay_unionpay_ll2");
		click(cashier, "pay_cashier_desk_pay_btn");
		PayCheckNoteActivity note = start(PayCheckNoteActivity.class,
				toCheckNote(next(cashier, LzBankPayActivity.class).getExtras()));
		// The code entered is whatever PayPlatform.lastCode returns for PHONE at this point.
		type(note, "pay_input_code_edt", PayPlatform.lastCode(PHONE));
		click(note, "pay_self_pay_ok");
		Bundle result = next(note, PayFinishActivity.class).getExtras();
		// The finish screen reports isSuc "2" with the platform's not-yet-paid message for a 0.01
		// total.
		assertEquals("2", result.getString("isSuc"));
		assertEquals("订单未支付：扣款未完成", result.getString("paymsg"));
		assertEquals("0.01", result.getString("totalFee"));
	}
}
