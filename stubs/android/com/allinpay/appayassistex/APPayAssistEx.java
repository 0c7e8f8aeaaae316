/*
 * Stand-in (stubs/) for the Allinpay payment app's client entry. The real one hands the signed order
 * to the Allinpay app, which reports back to the caller's onActivityResult with request code 1356 and
 * a "result" extra. This stand-in starts APPayActivity, which answers every order unpaid.
 */
package com.allinpay.appayassistex;

import android.app.Activity;
import android.content.Intent;

public class APPayAssistEx {
	public static final int REQUEST_CODE = 1356;

	public static void startPay(Activity activity, String order, String mode) {
		Intent intent = new Intent(activity, APPayActivity.class);
		intent.putExtra("order", order);
		intent.putExtra("mode", mode);
		activity.startActivityForResult(intent, REQUEST_CODE);
	}
}
