/*
 * Stand-in for the UnionPay payment plugin's entry point (com.unionpay.UPPayAssistEx), which the
 * cashier desk calls with the transaction number the payment platform gave. Only the member the
 * callers use: it opens the plugin's screen (the stand-in com.unionpay.uppay.PayActivity) for a
 * result, which comes back to the caller's onActivityResult as the "pay_result" extra.
 */
package com.unionpay;

import android.app.Activity;
import android.content.Intent;

public class UPPayAssistEx {

	/** Request code the plugin's result comes back under. */
	public static final int REQUEST_CODE = 10;

	/**
	 * Starts payActivity for the transaction tn; mode is the plugin's mode ("00" live, "01" test),
	 * spId and sysProvider the optional provider ids.
	 */
	public static void startPayByJAR(Activity activity, Class<?> payActivity, String spId,
			String sysProvider, String tn, String mode) {
		Intent intent = new Intent(activity, payActivity);
		intent.putExtra("spId", spId);
		intent.putExtra("sysProvider", sysProvider);
		intent.putExtra("tn", tn);
		intent.putExtra("mode", mode);
		activity.startActivityForResult(intent, REQUEST_CODE);
	}
}
