/*
 * Holds a bundle and context in static fields shared across the class, so each construction
 * overwrites what the previous one stored; the only constructor is private.
 */
package com.mirolio.pay.paymethod;

import android.content.Context;
import android.os.Bundle;

import com.mirolio.pay.activity.PayCashierDeskActivity;

/**
 * 银联支付方式
 * 
 */
public class Unionpay {

	private static Bundle bundle;
	private static Context context;
	private static PayCashierDeskActivity cashierActivity;

	private Unionpay(Bundle bundle, Context context,
			PayCashierDeskActivity cashierActivity) {

		Unionpay.bundle = bundle;
		Unionpay.context = context;
		Unionpay.cashierActivity = new PayCashierDeskActivity();

	}
	
}
