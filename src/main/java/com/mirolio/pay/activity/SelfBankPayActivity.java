/*
 * Shows an order's number, amount, app name and bank, all taken from the launching intent's
 * extras, and collects card number, name, ID card number and phone for a quick payment. A submit
 * that passes validation adds the entered fields to the same bundle, posts a send-code request
 * built from it and shows a blocking progress dialog. The response handler dismisses that dialog,
 * decodes the reply and copies any returned sequence values into the bundle. On return code "0000"
 * it forwards the whole bundle to PayInputCodeActivity; otherwise it toasts the server's message.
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

public class SelfBankPayActivity extends Activity implements View.OnClickListener {
	private EditText bankEdt, nameEdt, idCardEdt, phoneEdt;
	private Button subBtn;
	/**
	 * Read from the intent extras "outTradeNo", "totalFee", "appName", "bankName" and "title" in
	 * onCreate, and only displayed.
	 */
	private String orderNo, orderSum, appName, bankName, payType;
	/**
	 * The intent's extras, which are later mutated: user input and then seqid/seqToken are added
	 * before the bundle is forwarded.
	 */
	private Bundle bundle;
	/**
	 * Created on each valid submit and dismissed by SendCodeHandler's onFailure or onSuccess.
	 */
	private DownLoadDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Layouts, views, strings and styles are all resolved at runtime by type and name through
		// MResource.getIdByName rather than through generated R constants.
		setContentView(MResource.getIdByName(getApplicationContext(), "layout", "pay_activity_self_bank_pay"));
		Utils.addActivity(SelfBankPayActivity.this);
		bundle = new Bundle();
		bundle = getIntent().getExtras();
		orderNo = bundle.getString("outTradeNo");
		orderSum = bundle.getString("totalFee");
		appName = bundle.getString("appName");
		bankName = bundle.getString("bankName");
		payType = bundle.getString("title");
		// init reads the order fields, so they must be loaded before it runs.
		init();
	}

	private void init() {
		LinearLayout goBack = findViewById(MResource.getIdByName(getApplicationContext(), "id", "pay_self_goback_lay"));
		goBack.setOnClickListener(this);
		TextView titleTv = findViewById(MResource.getIdByName(getApplicationContext(), "id", "pay_self_title_name_tx"));
		titleTv.setText(payType);
		subBtn = findViewById(MResource.getIdByName(getApplicationContext(), "id", "pay_self_pay_submit"));
		subBtn.setOnClickListener(this);
		TextView orderNtv = findViewById(MResource.getIdByName(getApplicationContext(), "id", "pay_self_pay_orderno_tv"));
		TextView bankNtv = findViewById(MResource.getIdByName(getApplicationContext(), "id", "pay_self_pay_bank_tv"));
		TextView orderStv = findViewById(MResource.getIdByName(getApplicationContext(), "id", "pay_self_pay_ordersum_tv"));
		TextView appNtv = findViewById(MResource.getIdByName(getApplicationContext(), "id", "pay_self_pay_appname_tv"));
		orderNtv.setText(orderNo);
		bankNtv.setText(bankName);
		orderStv.setText(orderSum);
		appNtv.setText(appName);

		bankEdt = findViewById(MResource.getIdByName(getApplicationContext(), "id", "pay_self_bankno_edt"));
		nameEdt = findViewById(MResource.getIdByName(getApplicationContext(), "id", "pay_self_name_edt"));
		idCardEdt = findViewById(MResource.getIdByName(getApplicationContext(), "id", "pay_self_idcard_edt"));
		phoneEdt = findViewById(MResource.getIdByName(getApplicationContext(), "id", "pay_self_phone_edt"));
	}

	@Override
	public void onClick(View v) {
		// Click targets are matched by comparing the view id against ids resolved by name, since
		// no constant ids are used.
		if (v.getId() == MResource.getIdByName(getApplicationContext(), "id", "pay_self_goback_lay")) {
			finish();
		} else if (v.getId() == MResource.getIdByName(getApplicationContext(), "id", "pay_self_pay_submit")) {
			String bankNo = bankEdt.getText().toString();
			String name = nameEdt.getText().toString();
			String idCard = idCardEdt.getText().toString();
			String phone = phoneEdt.getText().toString();
			// Checks run in a fixed order and only the first failure is toasted. Emptiness comes
			// first, then ID length, phone format and phone length. For example, a 15-character ID
			// card with everything else filled shows the length error and sends nothing.
			if (TextUtils.isEmpty(bankNo)) {
				Utils.ToastCenter(getApplicationContext(), getString(MResource.getIdByName(getApplicationContext(), "string", "pay_input_bank_null")));
			} else if (TextUtils.isEmpty(name)) {
				Utils.ToastCenter(getApplicationContext(), getString(MResource.getIdByName(getApplicationContext(), "string", "pay_input_name_null")));
			} else if (TextUtils.isEmpty(idCard)) {
				Utils.ToastCenter(getApplicationContext(),
						getString(MResource.getIdByName(getApplicationContext(), "string", "pay_input_id_card_null")));
			} else if (TextUtils.isEmpty(phone)) {
				Utils.ToastCenter(getApplicationContext(),
						getString(MResource.getIdByName(getApplicationContext(), "string", "pay_input_bank_phone_null")));
			} else if (idCard.length() < 18) {
				Utils.ToastCenter(getApplicationContext(),
						getString(MResource.getIdByName(getApplicationContext(), "string", "pay_id_card_form_length_error")));
			} else if (!Utils.isMobileNO(phoneEdt.getText().toString())) {
				Utils.ToastCenter(getApplicationContext(),
						getString(MResource.getIdByName(getApplicationContext(), "string", "pay_phone_form_error")));
			} else if (phone.length() < 11) {
				Utils.ToastCenter(getApplicationContext(),
						getString(MResource.getIdByName(getApplicationContext(), "string", "pay_phone_form_length_error")));
			} else {
				// These keys are written into the extras bundle itself, so the next screen
				// receives the order fields and the entered data together.
				bundle.putString("name", name);
				bundle.putString("bankno", bankNo);
				bundle.putString("idCard", idCard);
				bundle.putString("phone", phone);
				GetSendCodeHttp(SelfBankPayActivity.this, bundle);
				progressDialog = new DownLoadDialog(SelfBankPayActivity.this,
						MResource.getIdByName(getApplicationContext(), "style", "PayCustomProgressDialog"),
						MResource.getIdByName(getApplicationContext(), "string", "pay_request_pro_textname"));
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.show();
			}
		}
	}

	/**
	 * Serialises the request built by GetHeadMsg under the "quickPaySendCodeReqMsg" name and posts
	 * it asynchronously, so the result arrives in SendCodeHandler.
	 */
	private void GetSendCodeHttp(Context context, Bundle bundle) {
		String requestStr = GetHeadMsg.GetSendCodeReqMsg("quickPaySendCodeReqMsg", bundle, SelfBankPayActivity.this).toString();
		AsyncHttpUtils.post(context, requestStr, SendCodeHandler, Common.SENDCODENO);
	}

	/**
	 * Initialised when the activity is constructed. It works on the activity's bundle field, not
	 * on the parameter passed to GetSendCodeHttp.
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
			// Closes the dialog opened on submit so the user can retry after the generic failure
			// toast.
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
		public void onSuccess(int statusCode, Header[] headers,
				JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			progressDialog.dismiss();
			// The reply arrives encoded; it is decrypted to a JSON string before parsing.
			String body = UXUNMSGEncrypt.getInstance().decrypt(response);
			try {
				JSONObject jsonObject = new JSONObject(body);
				// Expected shape is quickPaySendCodeRspMsg.msgrsp. A missing object, retcode or
				// retshow throws JSONException, which ends in the generic failure toast below.
				JSONObject msgObject = jsonObject.getJSONObject("quickPaySendCodeRspMsg");
				JSONObject rspObject = msgObject.getJSONObject("msgrsp");
				String retcode = rspObject.getString("retcode");
				String retshow = rspObject.getString("retshow");
				// seqToken is stored only when seqid is also present; an absent or JSON-null seqid
				// skips both keys.
				if (!rspObject.isNull("seqid")) {
					bundle.putString("seqid", rspObject.getString("seqid"));
					if (!rspObject.isNull("seqToken")) {
						bundle.putString("seqToken", rspObject.getString("seqToken"));
					}
				}

				// Any code other than "0000" keeps the user on this screen and shows retshow as
				// sent by the server.
				if ("0000".equals(retcode)) {
					Intent codeIntent = new Intent(SelfBankPayActivity.this, PayInputCodeActivity.class);
					codeIntent.putExtras(bundle);
					startActivity(codeIntent);
				} else {
					Toast.makeText(getApplicationContext(), retshow, Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Utils.ToastCenter(getApplicationContext(), getString(MResource.getIdByName(getApplicationContext(), "string", "pay_failure")));
			}
		}
	};
}
