/*
 * Collects an SMS verification code for a card payment and submits it. The intent extras become
 * bundle, which also serves as shared state: the resend reply adds seqid and seqToken, the confirm
 * button adds msgCode, and both request builders read it. Pressing the code button starts a
 * 60-second countdown that locks that button and posts a resend request. Pressing confirm cancels
 * the countdown, shows a progress dialog and posts the payment request. The decrypted payment
 * reply becomes isSuc and paymsg, which go with the rest of bundle to PayFinishActivity, while
 * back and the top-left area both ask for cancel confirmation.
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
import android.widget.LinearLayout;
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

public class PayCheckNoteActivity extends Activity {

	private EditText codeEdt;
	/**
	 * Created on each resend press and null until then, so every use of it is guarded by
	 * timerStarted.
	 */
	private TimeCount time;
	private Bundle bundle;
	private Button getCodeBtn;
	/**
	 * Each request replaces this with a new dialog, and that request's handler dismisses it.
	 */
	private DownLoadDialog progressDialog;
	private String priceStr;
	private String bankNameStr;
	private boolean timerStarted;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getIdByName(this, "layout",
				"pay_activity_note_pay"));
		Utils.addActivity(this);
		bundle = new Bundle();
		// The intent extras become the working bundle; later steps add keys to this same object,
		// and it is forwarded as a whole to the result screen.
		bundle = getIntent().getExtras();
		priceStr = bundle.getString("totalFee");
		bankNameStr = bundle.getString("bankName");
		LinearLayout goback = findViewById(MResource.getIdByName(
				getApplicationContext(), "id", "pay_self_goback_lay"));
		goback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Utils.promptDialog(
						PayCheckNoteActivity.this,
						MResource.getIdByName(getApplicationContext(),
								"string", "pay_is_cancel"));
			}
		});
		codeEdt = findViewById(MResource.getIdByName(this, "id",
				"pay_input_code_edt"));
		Button btn_ok = findViewById(MResource.getIdByName(this, "id",
				"pay_self_pay_ok"));
		getCodeBtn = findViewById(MResource.getIdByName(this, "id",
				"pay_self_pay_code"));
		TextView msgPrice = findViewById(MResource.getIdByName(
				getApplicationContext(), "id", "pa_input_code_price"));
		// The amount is shown exactly as passed in, with the yuan sign appended and no formatting.
		msgPrice.setText(priceStr + "元");
		TextView bankTv = findViewById(MResource.getIdByName(
				getApplicationContext(), "id", "pay_input_code_bankname"));
		bankTv.setText(bankNameStr);
		// Both buttons share one listener that dispatches on the clicked view's id.
		getCodeBtn.setOnClickListener(PayOnClick);
		btn_ok.setOnClickListener(PayOnClick);
	}

	View.OnClickListener PayOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == MResource.getIdByName(getApplicationContext(),
					"id", "pay_self_pay_ok")) {
				String code = codeEdt.getText().toString();
				// An empty code stops here with a centred toast and sends no request; a code of
				// only spaces passes this check and is stored trimmed.
				if (TextUtils.isEmpty(code)) {
					Utils.ToastCenter(
							getApplicationContext(),
							getString(MResource.getIdByName(
									getApplicationContext(), "string",
									"pay_input_code_null")));
					return;
				} else {
					// timerStarted becomes true only after a resend has created the timer. Without this
					// check, time would be null when paying before any resend.
					if (timerStarted) {
						time.cancel();
					}
					// The code goes into the shared bundle, which is the one handed to the request
					// builder below.
					bundle.putString("msgCode", code.trim());
					progressDialog = new DownLoadDialog(
							PayCheckNoteActivity.this,
							MResource.getIdByName(getApplicationContext(),
									"style", "PayCustomProgressDialog"),
							MResource.getIdByName(getApplicationContext(),
									"string", "pay_request_pro_textname"));
					// The dialog cannot be dismissed by touching outside, so it stays until a
					// handler callback dismisses it.
					progressDialog.setCanceledOnTouchOutside(false);
					progressDialog.show();
					GetGoPayHttp(getApplicationContext(), bundle);
				}
			} else if (v.getId() == MResource.getIdByName(
					getApplicationContext(), "id", "pay_self_goback_lay")) {

			} else if (v.getId() == MResource.getIdByName(
					getApplicationContext(), "id", "pay_self_pay_code")) { // 重新获取验证码
				// Each press replaces time with a new countdown of 60000 ms ticking every 1000 ms;
				// onTick makes the button unclickable for the rest of the countdown.
				timerStarted = true;
				time = new TimeCount(60000, 1000);
				time.start();
				GetSendCodeHttp(PayCheckNoteActivity.this);
			}
		}
	};

	/**
	 * Builds the request from bundle with the name plugPayReqMsg and posts it with
	 * Common.PAYNUMBERNO; the reply arrives in CheckCardHandle.
	 */
	private void GetGoPayHttp(Context context, Bundle bundle) {
		// 拼装请求报文,进行验卡付款,提交获取的短信验证码
		String entity = GetHeadMsg.GetCheckCardReqMsg("plugPayReqMsg", bundle,
				this).toString();
		// 请求服务器
		AsyncHttpUtils.post(context, entity, CheckCardHandle,
				Common.PAYNUMBERNO);

	}

	JsonHttpResponseHandler CheckCardHandle = new JsonHttpResponseHandler() {
		@Override
		public void onStart() {
			super.onStart();
			Log.i("info", "onStart");
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				String responseString, Throwable throwable) {
			super.onFailure(statusCode, headers, responseString, throwable);
			progressDialog.dismiss();
			Utils.ToastCenter(getApplicationContext(), getString(MResource.getIdByName(getApplicationContext(), "string", "pay_failure")));
			// The countdown was cancelled for this payment; onFinish lets a new code be asked for.
			if (timerStarted) {
				time.onFinish();
			}
		}

		@Override
		public void onFinish() {
			super.onFinish();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			progressDialog.dismiss();
			// The response is decrypted before parsing. If plugPayRspMsg, msgrsp, retcode or
			// retshow is missing, the failure is shown and the user stays on this screen.
			String decrypted = UXUNMSGEncrypt.getInstance().decrypt(response);
			try {
				JSONObject msgJson = new JSONObject(decrypted);
				// 支付请求返回
				JSONObject plugPayRspMsgJson = msgJson
						.getJSONObject("plugPayRspMsg");
				JSONObject msgRspJSON = plugPayRspMsgJson
						.getJSONObject("msgrsp");
				String retcode = msgRspJSON.getString("retcode");
				String retshow = msgRspJSON.getString("retshow");
				Intent intent = new Intent();
				// Only retcode 0000 counts as success. PayFinishActivity shows its error layouts
				// for any isSuc other than 1, so a reply with another retcode goes there as 2
				// together with its retshow text.
				if ("0000".equals(retcode)) {
					bundle.putString("isSuc", "1");
				} else {
					bundle.putString("isSuc", "2");
				}
				bundle.putString("paymsg", retshow);
				intent.putExtras(bundle);
				intent.setClass(PayCheckNoteActivity.this,
						PayFinishActivity.class);
				startActivity(intent);
			} catch (JSONException e) {
				e.printStackTrace();
				Utils.ToastCenter(getApplicationContext(), getString(MResource.getIdByName(getApplicationContext(), "string", "pay_failure")));
			}

		}

	};

	/**
	 * Posts the resend-code request built from bundle with Common.SENDCODENO and shows a progress
	 * dialog until SendCodeHandler gets a reply. The countdown has already started before this
	 * runs, so it keeps running even if the request fails.
	 */
	private void GetSendCodeHttp(Context context) {
		progressDialog = new DownLoadDialog(PayCheckNoteActivity.this,
				MResource.getIdByName(getApplicationContext(), "style",
						"PayCustomProgressDialog"), MResource.getIdByName(
						getApplicationContext(), "string",
						"pay_request_pro_textname"));
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
		String entity = GetHeadMsg.GetSendCodeAgainReqMsg(
				"quickPaySendCodeReqMsg", bundle, this).toString();
		AsyncHttpUtils.post(context, entity, SendCodeHandler, Common.SENDCODENO);
	}

	JsonHttpResponseHandler SendCodeHandler = new JsonHttpResponseHandler() {

		@Override
		public void onStart() {
			super.onStart();
			Log.i("info", "onStart");
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				String responseString, Throwable throwable) {
			super.onFailure(statusCode, headers, responseString, throwable);
			Log.i("info", "onFailure");
			progressDialog.dismiss();
			Utils.ToastCenter(getApplicationContext(), getString(MResource.getIdByName(getApplicationContext(), "string", "pay_failure")));
		}

		@Override
		public void onFinish() {
			super.onFinish();
			Log.i("info", "onFinish");
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			progressDialog.dismiss();
			String decrypted = UXUNMSGEncrypt.getInstance().decrypt(response);
			try {
				JSONObject msgJSON = new JSONObject(decrypted);
				JSONObject quickSendCodeRspMsgJSON = msgJSON
						.getJSONObject("quickPaySendCodeRspMsg");
				JSONObject msgrsp = quickSendCodeRspMsgJSON
						.getJSONObject("msgrsp");
				String retcode = msgrsp.getString("retcode");
				String retshow = msgrsp.getString("retshow");
				// seqid and seqToken are kept in bundle for the payment request that follows.
				// seqToken is read only when seqid is present, and a missing or JSON-null value
				// leaves any earlier entry in place.
				if (!msgrsp.isNull("seqid")) {
					bundle.putString("seqid", msgrsp.getString("seqid"));
					if (!msgrsp.isNull("seqToken")) {
						bundle.putString("seqToken", msgrsp.getString("seqToken"));
					}
				}
				// For any retcode other than 0000, the server's retshow text is shown as a short
				// toast; the countdown keeps running in both cases.
				if ("0000".equals(retcode)) {
					progressDialog.dismiss();
				} else {
					Toast.makeText(getApplicationContext(), retshow,
							Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				// A malformed reply is only logged, with no toast, unlike in the payment handler.
				e.printStackTrace();
			}

		}

	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and shows the same cancel prompt as the goback area.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Utils.promptDialog(this,
					MResource.getIdByName(getApplicationContext(), "string",
							"pay_is_cancel"));
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the countdown so that its callbacks no longer update the button once the activity
		// is destroyed.
		if (timerStarted) {
			time.cancel();
		}
	}

	/**
	 * Drives the resend button's label. With the 60000 ms total and the 1000 ms interval, a tick
	 * at 42300 ms left shows 剩余42秒 because of integer division.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			getCodeBtn.setText(MResource.getIdByName(getApplicationContext(),
					"string", "pay_get_code_btn"));
			getCodeBtn.setTextColor(Color.BLACK);
			getCodeBtn.setBackgroundResource(MResource.getIdByName(
					getApplicationContext(), "drawable",
					"pay_activity_note_btn_shape"));
			// Restores the original label and makes the button clickable again; the payment
			// failure handler also calls this directly.
			getCodeBtn.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			getCodeBtn.setText("剩余" + millisUntilFinished / 1000 + "秒");
			getCodeBtn.setTextColor(Color.BLACK);
			getCodeBtn.setBackgroundResource(MResource.getIdByName(
					getApplicationContext(), "drawable",
					"pay_activity_note_btn_shape"));
			getCodeBtn.setClickable(false);
		}
	}

}
