/*
 * Reads the result fields from the intent extras, fills the result views once in init and sends
 * every exit through leavePayment, which first stops the timer.
 */
package com.mirolio.pay.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirolio.pay.util.Utils;

/**
 * Result screen. It shows the success or error layouts according to isSuc, plus the amount, the
 * server message and the order number. It leaves through leavePayment after 10 seconds, on back,
 * or on either button.
 */
public class PayFinishActivity extends Activity implements View.OnClickListener {

	private Bundle bundle;
	private TextView countTv;
	private String isSuc;
	private String payMsg;
	private String intentStr;
	private String orderNo;
	private String priceStr;
	private String title;
	/**
	 * Started in init and cancelled in leavePayment, so leaving early does not trigger a second
	 * leavePayment from onFinish.
	 */
	private MyCount mc;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getIdByName(getApplicationContext(), "layout",
				"pay_activity_pay_finish"));
		Utils.addActivity(this);
		bundle = getIntent().getExtras();
		isSuc = bundle.getString("isSuc");
		payMsg = bundle.getString("paymsg");
		orderNo = bundle.getString("outTradeNo");
		// An optional action string; when it is empty, leaving only calls Utils.exitActivity.
		intentStr = bundle.getString("intent");
		priceStr = bundle.getString("totalFee");
		init();

	}

	private void init() {
		LinearLayout paySuc = findViewById(MResource
				.getIdByName(getApplicationContext(), "id",
						"self_pay_result_suc_linlay"));
		LinearLayout payMsgSuc = findViewById(MResource
				.getIdByName(getApplicationContext(), "id",
						"self_pay_result_suc_msg_linlay"));

		LinearLayout payError = findViewById(MResource
				.getIdByName(getApplicationContext(), "id",
						"self_pay_result_error_linlay"));
		LinearLayout payMsgError = findViewById(MResource
				.getIdByName(getApplicationContext(), "id",
						"self_pay_result_error_msg_linlay"));

		// PayCheckNoteActivity sets isSuc to 1 for retcode 0000 and to 2 otherwise; any value
		// other than 1 shows the error layouts.
		if (isSuc.equals("1")) {
			paySuc.setVisibility(View.VISIBLE);
			payMsgSuc.setVisibility(View.VISIBLE);
		} else {
			payError.setVisibility(View.VISIBLE);
			payMsgError.setVisibility(View.VISIBLE);
		}
		TextView msgPrice = findViewById(MResource.getIdByName(
				getApplicationContext(), "id", "pay_finish_price"));
		msgPrice.setText(priceStr + "元");
		TextView msgError = findViewById(MResource.getIdByName(
				getApplicationContext(), "id", "pay_finish_error_msg"));
		// The server message is set in both outcomes.
		msgError.setText(payMsg);
		TextView orderNotv = findViewById(MResource.getIdByName(
				getApplicationContext(), "id", "pay_finish_ordernotv"));
		orderNotv.setText(orderNo);
		countTv = findViewById(MResource.getIdByName(
				getApplicationContext(), "id", "self_suc_countdown_tv"));
		LinearLayout goback = findViewById(MResource.getIdByName(
				getApplicationContext(), "id", "pay_self_goback_lay"));
		goback.setOnClickListener(this);
		Button goHome = findViewById(MResource.getIdByName(
				getApplicationContext(), "id", "self_pay_go_main_btn"));
		goHome.setOnClickListener(this);
		//开启定时器
		mc = new MyCount(10000, 1000);
		mc.start();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == MResource.getIdByName(getApplicationContext(), "id",
				"pay_self_goback_lay")) {
			leavePayment();
		} else if (v.getId() == MResource.getIdByName(getApplicationContext(),
				"id", "self_pay_go_main_btn")) {
			leavePayment();
		}
	}

	class MyCount extends CountDownTimer {
		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			leavePayment();
		}

		@Override
		public void onTick(long millisUntilFinished) {
			countTv.setText("在" + millisUntilFinished / 1000 + "秒后自动跳转至商户...");
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back leaves through leavePayment and is then still passed on to the default
			// handling, whereas the code screen consumes it.
			leavePayment();
		}
		return super.onKeyDown(keyCode, event);
	}

	private void leavePayment() {
		mc.cancel();
		// With an action string, the matching activity is opened by an implicit intent before
		// Utils.exitActivity runs; without one, only Utils.exitActivity runs.
		if (TextUtils.isEmpty(intentStr)) {
			Utils.exitActivity();
		} else {
			startActivity(new Intent(intentStr));
			Utils.exitActivity();
		}
	}

}
