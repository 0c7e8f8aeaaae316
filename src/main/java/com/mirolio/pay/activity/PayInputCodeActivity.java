/*
 * Runs the quick-card payment step where the user types an SMS verification code. It reads the
 * amount and bank name from the intent extras, shows them, and starts a 60-second countdown that
 * keeps the code-request button disabled. Tapping that button posts a send-code request; a "0000"
 * reply stores seqid and seqToken and restarts the countdown. Confirming posts the payment request
 * with the code, decrypts the reply and forwards the outcome to PayFinishActivity. The extras
 * bundle is the state shared by both requests and the next screen, and progressDialog is replaced
 * by whichever request was started last.
 */
package com.mirolio.pay.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.mirolio.pay.common.Common;
import com.mirolio.pay.dncryp.UXUNMSGEncrypt;
import com.mirolio.pay.http.AsyncHttpUtils;
import com.mirolio.pay.http.GetHeadMsg;
import com.mirolio.pay.http.JsonHttpResponseHandler;
import com.mirolio.pay.util.DownLoadDialog;
import com.mirolio.pay.util.Utils;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * ClassName: PayInputCodeActivity 
 * @Description: (快捷卡支付输入验证码界面) 
 *
 */
public class PayInputCodeActivity extends Activity {

	private EditText codeEdt;
	private Button getCodeBtn;
	private String priceStr;
	private String bankNameStr;
	/**
	 * The intent's extras, changed in place: msgCode, seqid, seqToken, isSuc and paymsg are added
	 * to it, and it is passed whole to the request builders and on to PayFinishActivity.
	 */
	private Bundle bundle;
	private DownLoadDialog progressDialog;

	// 倒计时类
	private TimeCount time;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getIdByName(this, "layout",
				"pay_self_pop_paypassword"));

		Utils.addActivity(PayInputCodeActivity.this);

		// The new Bundle is discarded at once; the caller must start this screen with extras,
		// since getExtras returns null otherwise and the getString calls below would throw.
		bundle = new Bundle();
		bundle = getIntent().getExtras();
		priceStr = bundle.getString("totalFee");
		bankNameStr = bundle.getString("bankName");
		codeEdt = findViewById(MResource.getIdByName(this, "id",
				"pay_input_code_edt"));
		Button btn_cancel = findViewById(MResource.getIdByName(this,
				"id", "pay_self_pay_cancel"));
		Button btn_ok = findViewById(MResource.getIdByName(this, "id",
				"pay_self_pay_ok"));
		getCodeBtn = findViewById(MResource.getIdByName(this, "id",
				"pay_self_pay_code"));
		TextView msgPrice = findViewById(MResource.getIdByName(
				getApplicationContext(), "id", "pa_input_code_price"));
		msgPrice.setText(priceStr + "元");
		TextView bankTv = findViewById(MResource.getIdByName(
				getApplicationContext(), "id", "pay_input_code_bankname"));
		bankTv.setText(bankNameStr);
		getCodeBtn.setOnClickListener(PayOnClick);
		btn_ok.setOnClickListener(PayOnClick);
		btn_cancel.setOnClickListener(PayOnClick);

		// Total 60000 ms with 1000 ms ticks, so the button counts down roughly from 60 to 1
		// seconds and is unclickable until onFinish.
		time = new TimeCount(60000, 1000);
		time.start();

	}

	/**
	 * 点击按钮监听
	 */
	View.OnClickListener PayOnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			if (v.getId() == MResource.getIdByName(
					getApplicationContext(), "id", "pay_self_pay_ok")) {
				String code = codeEdt.getText().toString();

				if (TextUtils.isEmpty(code)) {
					Utils.ToastCenter(
							getApplicationContext(),
							getString(MResource.getIdByName(
									getApplicationContext(), "string",
									"pay_input_code_null")));
				} else {
					// cancel does not run onFinish, so the code button keeps its last countdown text
					// and stays unclickable unless the request fails.
					time.cancel();
					// Emptiness is checked before trimming, so input of only spaces passes the
					// check and is stored as an empty string.
					bundle.putString("msgCode", code.trim());
					progressDialog = new DownLoadDialog(
							PayInputCodeActivity.this,
							MResource.getIdByName(getApplicationContext(),
									"style", "PayCustomProgressDialog"),
							MResource.getIdByName(getApplicationContext(),
									"string", "pay_request_pro_textname"));
					// The dialog stays up until a handler callback dismisses it.
					progressDialog.setCanceledOnTouchOutside(false);
					progressDialog.show();
					// The request is built from the code plus any seqid and seqToken that an
					// earlier send-code reply put into the bundle.
					GetGoPayHttp(getApplicationContext(), bundle);
				}

			} else if (v.getId() == MResource.getIdByName(
					getApplicationContext(), "id", "pay_self_pay_cancel")) {
				Utils.promptDialog(
						PayInputCodeActivity.this,
						MResource.getIdByName(getApplicationContext(),
								"string", "pay_is_cancel"));
			}else if (v.getId() == MResource.getIdByName(
					getApplicationContext(), "id", "pay_self_pay_code")) {
				// The countdown is not started here; it restarts only when the send-code reply
				// carries retcode "0000".
				GetSendCodeHttp(PayInputCodeActivity.this);
			}
		}
	};


	// HttpHandle句柄
	JsonHttpResponseHandler CheckCardHandle = new JsonHttpResponseHandler() {

		public void onStart() {
			super.onStart();
			Log.i("info", "onStart");
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				String responseString, Throwable throwable) {
			// 请求失败在这里处理
			super.onFailure(statusCode, headers, responseString, throwable);
			progressDialog.dismiss();
			Utils.ToastCenter(getApplicationContext(), getString(MResource.getIdByName(getApplicationContext(), "string", "pay_failure")));
			// The countdown was cancelled for this payment; onFinish lets a new code be asked for.
			time.onFinish();
		}

		public void onFinish() {
			super.onFinish();

		}

		public void onSuccess(int statusCode, Header[] headers,
				JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			progressDialog.dismiss();
			// The reply is decrypted to a JSON string expected to hold plugPayRspMsg.msgrsp with
			// retcode and retshow; a missing key throws JSONException and lands in the catch.
			String decrypted = UXUNMSGEncrypt.getInstance()
					.decrypt(response);
			try {
				JSONObject backData = new JSONObject(decrypted)
						.getJSONObject("plugPayRspMsg");
				JSONObject msgRsp = backData
						.getJSONObject("msgrsp");
				String retcode = msgRsp.getString("retcode");
				String retshow = msgRsp.getString("retshow");
				Intent intent = new Intent();
				// Only "0000" counts as success ("1"); any other retcode gives "2", and retshow is
				// forwarded as paymsg in both cases.
				if ("0000".equals(retcode)) {
					bundle.putString("isSuc", "1");
				} else {
					bundle.putString("isSuc", "2");
				}
				bundle.putString("paymsg", retshow);
				intent.putExtras(bundle);
				intent.setClass(PayInputCodeActivity.this,
						PayFinishActivity.class);
				// This activity is not finished here, so it stays in the back stack behind the
				// result screen.
				startActivity(intent);
			} catch (JSONException e) {
				e.printStackTrace();
				Utils.ToastCenter(getApplicationContext(), getString(MResource.getIdByName(getApplicationContext(), "string", "pay_failure")));
			}

		}
	};

	JsonHttpResponseHandler SendCodeHandler = new JsonHttpResponseHandler() {

		public void onStart() {
			super.onStart();
			Log.i("info", "onStart");
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				String responseString, Throwable throwable) {
			// 请求失败在这里处理
			super.onFailure(statusCode, headers, responseString, throwable);
			Log.i("info", "onFailure");
			progressDialog.dismiss();
			Utils.ToastCenter(getApplicationContext(), getString(MResource.getIdByName(getApplicationContext(), "string", "pay_failure")));
		}

		public void onFinish() {
			super.onFinish();
			Log.i("info", "onFinish");
		}

		public void onSuccess(int statusCode, Header[] headers,
				JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			progressDialog.dismiss();
			String decrypted = UXUNMSGEncrypt.getInstance()
					.decrypt(response);
			try {
				JSONObject backData = new JSONObject(decrypted)
						.getJSONObject("quickPaySendCodeRspMsg");
				JSONObject msgRsp = backData
						.getJSONObject("msgrsp");
				String retcode = msgRsp.getString("retcode");
				String retshow = msgRsp.getString("retshow");
				// seqToken is read only when seqid is present, so a reply with a token but no
				// seqid stores neither.
				if (!msgRsp.isNull("seqid")) {
					bundle.putString("seqid", msgRsp.getString("seqid"));// 订单号
					if (!msgRsp.isNull("seqToken")) {
						bundle.putString("seqToken", msgRsp.getString("seqToken"));// 动态口令token
					}
				}

				if ("0000".equals(retcode)) {
					progressDialog.dismiss();
					// start on a CountDownTimer begins a fresh 60-second run, disabling the button
					// again on its first tick.
					time.start();
				} else {
					// On any other retcode the server text is shown and the countdown is not
					// restarted, so the button stays clickable for another try.
					Toast.makeText(getApplicationContext(), retshow, Toast.LENGTH_SHORT)
							.show();

				}
			} catch (JSONException e) {
				// A malformed reply is only logged here; the user sees no message.
				e.printStackTrace();
			}

		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			Utils.promptDialog(
					PayInputCodeActivity.this,
					MResource.getIdByName(getApplicationContext(), "string",
							"pay_is_cancel"));
			// The key is consumed, so only the prompt's confirm leaves the payment.
			return true;
		}

		return super.onKeyDown(keyCode, event);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops pending ticks so the timer no longer updates the button after the activity is
		// gone.
		time.cancel();
	}

	/**
	 * Inner class, so each tick and the finish callback change getCodeBtn of the enclosing
	 * activity directly.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			getCodeBtn.setText(MResource.getIdByName(
					getApplicationContext(), "string", "pay_get_code_btn"));
			getCodeBtn.setTextColor(Color.WHITE);
			getCodeBtn.setBackgroundResource(MResource.getIdByName(
					getApplicationContext(), "drawable", "pay_shape_red_bg"));
			getCodeBtn.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Integer division drops the fraction, e.g. 45300 ms left shows 剩余45秒.
			getCodeBtn.setText("剩余" + millisUntilFinished / 1000 + "秒");
			getCodeBtn.setTextColor(Color.RED);
			getCodeBtn.setBackgroundResource(MResource.getIdByName(
					getApplicationContext(), "drawable", "pay_shape_gray_bg"));
			// Clicks stay disabled on every tick; onFinish is the only place in this class that
			// enables them again.
			getCodeBtn.setClickable(false);
		}
	}

	private void GetSendCodeHttp(Context context) {
		// A new dialog replaces the field, and whichever handler answers next dismisses this one.
		progressDialog = new DownLoadDialog(
				PayInputCodeActivity.this,
				MResource.getIdByName(getApplicationContext(),
						"style", "PayCustomProgressDialog"),
				MResource.getIdByName(getApplicationContext(),
						"string", "pay_request_pro_textname"));
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
		// The send-code message is built from the current bundle, so it carries the amount, bank
		// data and any earlier seqid.
		String message = GetHeadMsg.GetSendCodeReqMsg(
				"quickPaySendCodeReqMsg", bundle,PayInputCodeActivity.this).toString();
		AsyncHttpUtils.post(context,message, SendCodeHandler, Common.SENDCODENO);
	}
	
	
	/**
	 * No progress dialog is created here; the confirm click shows one before calling this, and
	 * CheckCardHandle dismisses it.
	 */
	private void GetGoPayHttp(Context context,Bundle bundle) {
		String message = GetHeadMsg.GetCheckCardReqMsg(
				"plugPayReqMsg",bundle,PayInputCodeActivity.this).toString();
		AsyncHttpUtils.post(context, message,CheckCardHandle,Common.PAYNUMBERNO);

	}

}
