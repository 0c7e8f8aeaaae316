/*
 * Order confirmation screen that shows the amount and the chosen payment method and starts the
 * payment. onCreate copies mode and httpUrl from the extras into static fields of Common, then
 * init binds views. Tapping the method row opens OptionPayActivity, whose result sets tag and the
 * label. OK dispatches on tag: 0 opens SelfBankPayActivity with the extras, 1 posts an order
 * request whose "0000" reply starts UPPayAssistEx payment with the returned pushTranNo. The
 * payment activity's result comes back through onActivityResult, which shows the outcome and calls
 * Utils.exitActivity.
 */
package com.mirolio.pay.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;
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
 * 支付方式选择
 * 
 */
public class OrderOptionPayActivity extends Activity implements View.OnClickListener {

	private Bundle bundle;
	private String orderSum;
	private TextView payTv;
	private String title, platTransNo;

	private DownLoadDialog progressDialog;
	/**
	 * Initialised to an empty string and not referenced elsewhere in this class.
	 */
	private String ordernoList = "";
	/**
	 * Selected method index as a String: "0" by default, so OK goes to the bank-card screen unless
	 * the picker returns "1".
	 */
	private String tag = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getIdByName(this.getApplicationContext(), "layout", "pay_orderoption_layout"));
		Utils.addActivity(this);
		bundle = new Bundle();
		bundle = this.getIntent().getExtras();
		orderSum = bundle.getString("totalFee");
		title = bundle.getString("title");
		// These static fields are set from the extras on every launch, overwriting earlier values.
		Common.mode = bundle.getString("mode");
		Common.TESTPAYAPI = bundle.getString("httpUrl");
		init();
	}

	private void init() {
		payTv = this.findViewById(MResource.getIdByName(this.getApplicationContext(), "id", "pay_option_tv"));
		payTv.setText(title);
		LinearLayout goback = this.findViewById(MResource.getIdByName(this.getApplicationContext(), "id", "pay_self_goback_lay"));
		goback.setOnClickListener(this);
		TextView titletv = this.findViewById(MResource.getIdByName(this.getApplicationContext(), "id", "pay_self_title_name_tx"));
		titletv.setText(MResource.getIdByName(this.getApplicationContext(), "string", "pay_title_name"));
		TextView sumtv = this.findViewById(MResource.getIdByName(this.getApplicationContext(), "id", "pay_option_sum_tv"));
		sumtv.setText(orderSum + "元");

		LinearLayout option_layout = this.findViewById(MResource.getIdByName(this.getApplicationContext(), "id", "pay_option_layout"));
		option_layout.setOnClickListener(this);

		Button okBtn = this.findViewById(MResource.getIdByName(this.getApplication(), "id", "pay_option_ok_btn"));
		Button cancelBtn = this.findViewById(MResource.getIdByName(this.getApplication(), "id", "pay_option_cancel_btn"));
		okBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == MResource.getIdByName(this.getApplicationContext(), "id", "pay_option_ok_btn")) {
			// Only 0 and 1 are handled; any other tag makes OK do nothing.
			switch (Integer.parseInt(tag)) {
			case 0:
				Intent intent = new Intent();
				intent.setClass(OrderOptionPayActivity.this, SelfBankPayActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
				break;
			case 1:
				// The dialog is shown before the request; UPPhttpHandle dismisses it on failure or
				// success.
				progressDialog = new DownLoadDialog(OrderOptionPayActivity.this, MResource.getIdByName(OrderOptionPayActivity.this.getApplicationContext(), "style", "PayCustomProgressDialog"),
						MResource.getIdByName(OrderOptionPayActivity.this.getApplicationContext(), "string", "pay_request_pro_textname"));
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.show();
				GetUPPOrderNo(OrderOptionPayActivity.this.getApplicationContext());
				break;
			}
		} else if (v.getId() == MResource.getIdByName(this.getApplicationContext(), "id", "pay_option_cancel_btn")) {
			this.finish();
		} else if (v.getId() == MResource.getIdByName(this.getApplicationContext(), "id", "pay_option_layout")) {
			Intent intent = new Intent();
			intent.setClass(OrderOptionPayActivity.this, OptionPayActivity.class);
			intent.putExtras(bundle);
			// Request code 20 matches the result code the picker returns; onActivityResult
			// switches on the result code only.
			this.startActivityForResult(intent, 20);
		} else if (v.getId() == MResource.getIdByName(this.getApplicationContext(), "id", "pay_self_goback_lay")) {
			this.finish();
		}
	}

	// 银联接口
	JsonHttpResponseHandler UPPhttpHandle = new JsonHttpResponseHandler() {
		@Override
		public void onStart() {
			super.onStart();
			Log.i("info", "onStart");
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			super.onFailure(statusCode, headers, responseString, throwable);
			progressDialog.dismiss();
			Utils.ToastCenter(getApplicationContext(), getString(MResource.getIdByName(getApplicationContext(), "string", "pay_failure")));
		}

		@Override
		public void onFinish() {
			super.onFinish();
			Log.i("info", "onFinish");
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			progressDialog.dismiss();
			String decrypted = UXUNMSGEncrypt.getInstance().decrypt(response);
			try {// pushOrderRspMsg
				JSONObject object = new JSONObject(decrypted);
				// Expects {pushOrderRspMsg: {msgrsp: {...}}}; a missing key throws JSONException
				// and shows the generic failure toast.
				JSONObject msgrsp = object.getJSONObject("pushOrderRspMsg").getJSONObject("msgrsp");
				String retcode = msgrsp.getString("retcode");
				// retshow is optional here; when it is absent or null the toast falls back to
				// "retshow为空".
				String retshow = "";
				if (!msgrsp.isNull("retshow")) {
					retshow = msgrsp.getString("retshow");
				}
				if ("0000".equals(retcode)) {
					String pushno = msgrsp.getString("pushTranNo");
					// spId and sysProvider are passed as null; pushno and modeType from the extras
					// drive the payment.
					String spId = null;
					String sysProvider = null;
					String modeType = bundle.getString("modeType");
					UPPayAssistEx.startPayByJAR(OrderOptionPayActivity.this, PayActivity.class, spId, sysProvider, pushno, modeType);
				} else {
					Toast.makeText(OrderOptionPayActivity.this.getApplicationContext(), TextUtils.isEmpty(retshow) ? "retshow为空" : retshow, Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Utils.ToastCenter(getApplicationContext(), getString(MResource.getIdByName(getApplicationContext(), "string", "pay_failure")));
			}
		}
	};

	/**
	 * Parses a custChargeTransRspMsg reply; on "0000" it stores plattransno in the bundle as
	 * platTransNo and then, by tag, either opens SelfBankPayActivity or chains into GetUPPOrderNo.
	 */
	JsonHttpResponseHandler httpHandle = new JsonHttpResponseHandler() {
		@Override
		public void onStart() {
			super.onStart();
			Log.i("info", "onStart");
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			super.onFailure(statusCode, headers, responseString, throwable);
		}

		@Override
		public void onFinish() {
			super.onFinish();
			Log.i("info", "onFinish");
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			progressDialog.dismiss();
			String decrypted = UXUNMSGEncrypt.getInstance().decrypt(response);
			// An empty decrypted string is ignored without any toast.
			if (!TextUtils.isEmpty(decrypted)) {
				try {
					JSONObject object = new JSONObject(decrypted);
					JSONObject msgrsp = object.getJSONObject("custChargeTransRspMsg").getJSONObject("msgrsp");
					String retcode = msgrsp.getString("retcode");
					String retshow = msgrsp.getString("retshow");
					if ("0000".equals(retcode)) {
						String plattransno = msgrsp.getString("plattransno");
						switch (Integer.parseInt(tag)) {
						case 0:
							Intent intent = new Intent();
							intent.setClass(OrderOptionPayActivity.this, SelfBankPayActivity.class);
							bundle.putString("platTransNo", plattransno);
							intent.putExtras(bundle);
							startActivity(intent);
							break;
						case 1:
							bundle.putString("platTransNo", plattransno);
							GetUPPOrderNo(OrderOptionPayActivity.this);
							break;
						}
					} else {
						Toast.makeText(OrderOptionPayActivity.this.getApplicationContext(), retshow, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					// A malformed reply is only logged here, with no message to the user.
					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * 银联下单请求（POST）
	 */
	private void GetUPPOrderNo(Context context) {
		// Builds the request body from the bundle under the name pushOrderReqMsg and posts it to
		// Common.UPPORDERNO with UPPhttpHandle as the callback.
		String message = GetHeadMsg.GetUPPOrderNoReqMsg("pushOrderReqMsg", bundle, OrderOptionPayActivity.this).toString();
		AsyncHttpUtils.post(context, message, UPPhttpHandle, Common.UPPORDERNO);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back calls Utils.exitActivity and still passes the key to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Utils.exitActivity();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A null result, for example when the picker is closed with back, changes nothing.
		if (data != null) {
			switch (resultCode) {
			// Picker result: updates tag and the label shown in payTv.
			case 20:
				String content = data.getExtras().getString("content");
				tag = data.getExtras().getString("tag");
				payTv.setText(content);
				break;
			// Any other result code is treated as a payment result and is read only when a
			// pay_result extra exists.
			default:
				String payResult = data.getExtras().getString("pay_result");
				if (!TextUtils.isEmpty(payResult)) {
					/*** 银联支付结果 ***/
					String msg = "";
					// "success", "fail" and "cancel" match case-insensitively; any other non-empty
					// value leaves msg empty, yet a toast is still shown.
					if (payResult.equalsIgnoreCase("success")) {
						msg = "支付成功！";
					} else if (payResult.equalsIgnoreCase("fail")) {
						msg = "支付失败！";
					} else if (payResult.equalsIgnoreCase("cancel")) {
						msg = "您取消了支付";
					}
					Utils.ToastCenter(OrderOptionPayActivity.this.getApplicationContext(), msg);
					// Runs after every non-empty pay_result, whatever the outcome.
					Utils.exitActivity();
				}
				break;
			}
		}
	}
}
