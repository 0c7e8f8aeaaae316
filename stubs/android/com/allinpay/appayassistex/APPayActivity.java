/*
 * Stand-in (stubs/) for the Allinpay payment app's screen: it takes the order APPayAssistEx hands it
 * and returns, at once, a "result" extra for the order that says it was not paid.
 */
package com.allinpay.appayassistex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class APPayActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		JSONObject result = new JSONObject();
		try {
			JSONObject order = new JSONObject(getIntent().getStringExtra("order"));
			result.put("allinpay_pay_res", "allinpay_pay_fail");
			result.put("payAmount", order.optString("orderAmount"));
			result.put("payTime", new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date()));
			result.put("payOrderId", order.optString("orderNo"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		setResult(RESULT_OK, new Intent().putExtra("result", result.toString()));
		finish();
	}
}
