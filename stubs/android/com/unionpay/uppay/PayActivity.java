/*
 * Stand-in for the UnionPay payment plugin's screen (com.unionpay.uppay.PayActivity). No card can
 * be paid here, so it answers every transaction unpaid: it returns at once with the extra
 * "pay_result" = "fail" (and the transaction number it was given as "tn") to the caller's
 * onActivityResult.
 */
package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class PayActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String tn = getIntent().getStringExtra("tn");
		Log.i("PayActivity", "UnionPay plugin stand-in: transaction " + tn + " left unpaid");
		Intent data = new Intent();
		data.putExtra("tn", tn);
		data.putExtra("pay_result", "fail");
		setResult(RESULT_OK, data);
		finish();
	}
}
