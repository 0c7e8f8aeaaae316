/*
 * Collects the bank card number, holder name, ID number and phone for a card payment, checks them,
 * and asks the server to send an SMS code. onCreate reads platTransNo, totalFee and bankName from
 * the intent extras into the shared bundle, and init shows them with the current time. On submit,
 * onClick validates the inputs, adds them to the same bundle and posts the request through
 * GetSendCodeHttp. SendCodeHandler decrypts the reply, adds seqid and seqToken to the bundle and,
 * on retcode "0000", forwards the whole bundle to PayCheckNoteActivity.
 */
package com.mirolio.pay.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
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

/**
 * 绑卡支付
 */
public class LzBankPayActivity extends Activity implements View.OnClickListener {

	/**
	 * Submit button; clicks on it are routed through onClick by comparing view ids.
	 */
	private Button subBtn;
	/**
	 * Holds the launching intent's extras and gains the card fields and server sequence values
	 * before being passed on to the next screen.
	 */
	private Bundle bundle;
	private String orderSum, bankName;

	/**
	 * Set once in init to the current date and time and only displayed as the order time.
	 */
	private String timeExpire;
	private String platTransNo;
	private EditText bankEdt, nameEdt, idCardEdt, phoneEdt;

	/**
	 * Created on each valid submit; both onFailure and onSuccess of SendCodeHandler dismiss it.
	 */
	private DownLoadDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getIdByName(this.getApplicationContext(), "layout", "pay_activity_bank_pay_name"));
		Utils.addActivity(this);
		// The empty Bundle is at once replaced by the intent extras, so bundle is the same object
		// the caller passed, later extended and forwarded.
		bundle = new Bundle();
		bundle = this.getIntent().getExtras();
		platTransNo = bundle.getString("platTransNo");
		Log.i("TAG", "LzBankPayActivity:platTransNo：" + platTransNo);
		orderSum = bundle.getString("totalFee");
		bankName = bundle.getString("bankName");
		init();
	}

	private void init() {
		LinearLayout goback = this.findViewById(MResource.getIdByName(this.getApplicationContext(), "id", "pay_self_goback_lay"));
		goback.setOnClickListener(this);
		TextView titletv = this.findViewById(MResource.getIdByName(this.getApplicationContext(), "id", "pay_self_title_name_tx"));
		titletv.setText("三维易付");

		subBtn = this.findViewById(MResource.getIdByName(this.getApplicationContext(), "id", "pay_activity_bank_pay_name_btn"));
		subBtn.setOnClickListener(this);

		TextView orderSumTv = this.findViewById(MResource.getIdByName(this.getApplicationContext(), "id", "pay_self_pay_ordersum_tv"));
		TextView bankNameTv = this.findViewById(MResource.getIdByName(this.getApplicationContext(), "id", "pay_self_bank_name_tv"));
		TextView orderTimeTv = this.findViewById(MResource.getIdByName(this.getApplicationContext(), "id", "pay_self_time_order_tv"));
		TextView orderNoTv = this.findViewById(MResource.getIdByName(this.getApplicationContext(), "id", "pay_self_pay_orderno_tv"));

		// Taken when the screen is built, so the time shown is when the page opened, not when the
		// order was placed.
		timeExpire = Utils.GetNowDateTime();

		orderSumTv.setText(orderSum + "元");
		bankNameTv.setText(bankName);
		orderTimeTv.setText(timeExpire);
		orderNoTv.setText(platTransNo);

		bankEdt = this.findViewById(MResource.getIdByName(this.getApplicationContext(), "id", "pay_self_bankno_edt"));
		nameEdt = this.findViewById(MResource.getIdByName(this.getApplicationContext(), "id", "pay_self_name_edt"));
		idCardEdt = this.findViewById(MResource.getIdByName(this.getApplicationContext(), "id", "pay_self_idcard_edt"));
		phoneEdt = this.findViewById(MResource.getIdByName(this.getApplicationContext(), "id", "pay_self_phone_edt"));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == MResource.getIdByName(this.getApplicationContext(), "id", "pay_self_goback_lay")) {
			this.finish();
		} else if (v.getId() == MResource.getIdByName(this.getApplicationContext(), "id", "pay_activity_bank_pay_name_btn")) {
			String bankno = bankEdt.getText().toString();
			String name = nameEdt.getText().toString();
			String idCard = idCardEdt.getText().toString();
			String phone = phoneEdt.getText().toString();
			// Checks run in order and only the first failing one shows its toast; no request is
			// sent unless all pass. For example, an 18-character ID with an empty phone stops at
			// the phone-empty message.
			if (TextUtils.isEmpty(bankno)) {
				Utils.ToastCenter(this.getApplicationContext(), this.getString(MResource.getIdByName(this.getApplicationContext(), "string", "pay_input_bank_null")));
			} else if (TextUtils.isEmpty(name)) {
				Utils.ToastCenter(this.getApplicationContext(), this.getString(MResource.getIdByName(this.getApplicationContext(), "string", "pay_input_name_null")));
			} else if (TextUtils.isEmpty(idCard)) {
				Utils.ToastCenter(this.getApplicationContext(), this.getString(MResource.getIdByName(this.getApplicationContext(), "string", "pay_input_id_card_null")));
			} else if (TextUtils.isEmpty(phone)) {
				Utils.ToastCenter(this.getApplicationContext(), this.getString(MResource.getIdByName(this.getApplicationContext(), "string", "pay_input_bank_phone_null")));
			} else if (idCard.length() < 18) {
				Utils.ToastCenter(this.getApplicationContext(), this.getString(MResource.getIdByName(this.getApplicationContext(), "string", "pay_id_card_form_length_error")));
			} else if (!Utils.isMobileNO(phoneEdt.getText().toString())) {
				Utils.ToastCenter(this.getApplicationContext(), this.getString(MResource.getIdByName(this.getApplicationContext(), "string", "pay_phone_form_error")));
			} else if (phone.length() < 11) {
				Utils.ToastCenter(this.getApplicationContext(), this.getString(MResource.getIdByName(this.getApplicationContext(), "string", "pay_phone_form_length_error")));
			} else {
				// The four inputs are written into the shared bundle so GetSendCodeHttp can build
				// the request from it and PayCheckNoteActivity receives them later.
				bundle.putString("name", name);
				bundle.putString("bankno", bankno);
				bundle.putString("idCard", idCard);
				bundle.putString("phone", phone);
				GetSendCodeHttp(this, bundle);
				// The dialog is built just after the request is posted and is cancelable only by
				// the handler's dismiss calls, not by touches outside it.
				progressDialog = new DownLoadDialog(this, MResource.getIdByName(this.getApplicationContext(), "style", "PayCustomProgressDialog"),
						MResource.getIdByName(this.getApplicationContext(), "string", "pay_request_pro_textname"));
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.show();
			}

		}
	}

	/**
	 * Handles the send-code reply: a transport failure shows the generic failure toast; a success
	 * is decrypted and parsed.
	 */
	JsonHttpResponseHandler SendCodeHandler = new JsonHttpResponseHandler() {
		@Override
		public void onStart() {
			super.onStart();
			Log.i("info", "onStart");
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			super.onFailure(statusCode, headers, responseString, throwable);
			Log.i("info", "onFailure");
			progressDialog.dismiss();
			Utils.ToastCenter(getApplicationContext(), getString(MResource.getIdByName(getApplicationContext(), "string", "pay_failure")));
		}

		@Override
		public void onFinish() {
			super.onFinish();
			System.out.println("========onFinish");
			Log.i("info", "onFinish");
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			progressDialog.dismiss();
			// The response JSON is decrypted into a string before parsing; the log line prints the
			// plain text.
			String decrypted = UXUNMSGEncrypt.getInstance().decrypt(response);
			Log.i("TAG", "身份验证返回报文：" + decrypted);
			try {// quickPaySendCodeRspMsg
				JSONObject object = new JSONObject(decrypted);
				// Expects the shape {quickPaySendCodeRspMsg: {msgrsp: {...}}}; a missing key
				// throws JSONException and falls to the generic failure toast.
				JSONObject msgrsp = object.getJSONObject("quickPaySendCodeRspMsg").getJSONObject("msgrsp");

				String retcode = msgrsp.getString("retcode");
				String retshow = msgrsp.getString("retshow");
				// seqToken is stored only when seqid is present; both are saved even when retcode
				// is not "0000".
				if (!msgrsp.isNull("seqid")) {
					bundle.putString("seqid", msgrsp.getString("seqid"));
					if (!msgrsp.isNull("seqToken")) {
						bundle.putString("seqToken", msgrsp.getString("seqToken"));
					}
				}
				// Only retcode "0000" moves on; any other code shows the server's retshow text and
				// stays on this screen.
				if ("0000".equals(retcode)) {
					Intent code = new Intent(LzBankPayActivity.this, PayCheckNoteActivity.class);
					// The next screen receives the original extras plus name, bankno, idCard,
					// phone and any seqid or seqToken.
					code.putExtras(bundle);
					startActivity(code);
				} else {
					Toast.makeText(getApplicationContext(), retshow, Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Utils.ToastCenter(getApplicationContext(), getString(MResource.getIdByName(getApplicationContext(), "string", "pay_failure")));
			}
		}
	};

	/**
	 * 发送短信验证码请求（POST）
	 */
	private void GetSendCodeHttp(Context context, Bundle bundle) {
		// Builds the request body from the bundle under the message name quickPaySendCodeReqMsg
		// and posts it to Common.SENDCODENO with SendCodeHandler as the callback.
		String message = GetHeadMsg.GetSendCodeReqMsg("quickPaySendCodeReqMsg", bundle, this).toString();
		AsyncHttpUtils.post(context, message, SendCodeHandler, Common.SENDCODENO);
	}
}
