/*
 * Lets the user pay an order partly with points and then with a payment password. Order details
 * come from the intent extras, and that same Bundle carries the payment request and is later
 * forwarded to PayFinishActivity. When the points field loses focus, the entered points are
 * checked against the conversion ratio and the order total, which sets the pay button's clickable
 * flag. A tap on pay honours that flag and posts the Bundle asynchronously. The response handler
 * then opens the finish screen on success or shows the returned message.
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

public class PayAccountIntegralActivity extends Activity implements View.OnClickListener {

	private Button payBtn;
	private TextView bankNameTv, orderSumTv, amountsTv, usableInteTv;

	private DownLoadDialog progressDialog;
	private Bundle bundle;
	private EditText useInteEt, payPwdEt;

	private String useIntegral, orderSum, balanceA;
	private String bankName, integral, ordernoList, platTransNo, title,
			pointRate;

	private double ratio;// 积分转换率

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getIdByName(getApplicationContext(), "layout","pay_activity_account_pay"));
		Utils.addActivity(this);
		bundle = new Bundle();
		// This Bundle is filled with payTotalPoint, useIntegral, payPassword, isSuc and paymsg as
		// the flow goes on, so keys already here reach the request and the finish screen.
		bundle = getIntent().getExtras();

		bankName = bundle.getString("bankName");
		orderSum = bundle.getString("totalFee");
		balanceA = bundle.getString("balanceA");
		integral = bundle.getString("integral");
		pointRate = bundle.getString("pointRate");
		// pointRate must be a numeric string, because a missing or non-numeric value throws here
		// during onCreate.
		ratio = Double.parseDouble(pointRate);
		platTransNo = bundle.getString("platTransNo");
		Log.i("TAG", "LzBankPayActivity:platTransNo：" + platTransNo);

		setViews();

	}

	private void setViews() {
		LinearLayout goback = findViewById(MResource.getIdByName(getApplicationContext(), "id","pay_self_goback_lay"));
		goback.setOnClickListener(this);
		TextView titletv = findViewById(MResource.getIdByName(getApplicationContext(), "id", "pay_self_title_name_tx"));
		titletv.setText(MResource.getIdByName(getApplicationContext(), "string","pay_titile_Accoutn_Integral_desk"));

		payBtn = findViewById(MResource.getIdByName(getApplicationContext(), "id", "pay_activity_account_pay_btn"));
		payBtn.setOnClickListener(this);

		bankNameTv = findViewById(MResource.getIdByName(getApplicationContext(), "id", "pay_self_pay_bankname_tv"));
		orderSumTv = findViewById(MResource.getIdByName(getApplicationContext(), "id", "pay_self_ordersum_tv"));
		amountsTv = findViewById(MResource.getIdByName(getApplicationContext(), "id", "pay_self_pay_amounts_tv"));
		usableInteTv = findViewById(MResource.getIdByName(getApplicationContext(), "id","pay_activity_account_usable_integral_tv"));

		bankNameTv.setText(bankName);
		orderSumTv.setText(orderSum+"元");
		amountsTv.setText(balanceA+"元");
		usableInteTv.setText(integral+"积分");

		useInteEt = findViewById(MResource.getIdByName(getApplicationContext(), "id","pay_activity_account_use_integral_et"));
		payPwdEt = findViewById(MResource.getIdByName(getApplicationContext(), "id","pay_activity_account_pay_password_et"));

		// 输入积分焦点取消
		useInteEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Points are only checked when the field loses focus, not while typing.
				if (hasFocus == false) {
					try {
						useIntegral = useInteEt.getText().toString();
						double orderS = Double.parseDouble(orderSum);// 订单金额
						if (!TextUtils.isEmpty(useIntegral)) {
							double useIg = Double.parseDouble(useIntegral);// 输入框输入的积分
							double ratioPoint = getMinScore(ratio);// 积分最小单位
							// The entry must be a whole multiple of the minimum unit: with ratio
							// 50 the unit is 5, so 25 passes and 27 is rejected.
							if (useIg % ratioPoint == 0) {
								// The most points the order can absorb, for example an order of 30
								// with ratio 100 allows 3000 points.
								double sum = orderS * ratio;// 可用訂單的总积分
								if (useIg <= sum && useIg >= minUseIntegral) {
									payBtn.setClickable(true);
									bundle.putString("payTotalPoint",
											useIntegral);
									// The cash left to pay is the order minus the points converted
									// back to money: 30 - 500/100 = 25.
									double x = orderS - useIg / ratio;
									double resultD = Utils.accurateOperation(x);
									orderSumTv.setText(resultD+"元");
								} else {
									String msg = "输入积分超出当前订单金额所需积分";
									payBtn.setClickable(false);
									Utils.pwdErrorDialog(
											PayAccountIntegralActivity.this,
											msg);
								}
							} else {
								// The unit is shown as an integer in the message.
								int result = (int) ratioPoint;
								String msg = "输入的积分必须为" + result + "的整数倍";
								payBtn.setClickable(false);
								Utils.pwdErrorDialog(
										PayAccountIntegralActivity.this, msg);
							}
						} else {
							// No points: the whole order amount is paid and no points are sent.
							payBtn.setClickable(true);
							// Removing the key keeps a value accepted earlier out of the request
							// once the field is cleared.
							bundle.remove("payTotalPoint");
							orderSumTv.setText(orderSum+"元");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * This field is static and so shared by every instance; it is the lower bound checked
	 * alongside the order limit.
	 */
	private static int minUseIntegral = 0;// 扣减积分下限
	/**
	 * Counts non-success responses for this screen until the third one resets it.
	 */
	private int count = 0;

	/**
	 * Strips trailing factors of ten from the ratio to get the smallest point step: 100 gives 1,
	 * 200 gives 2, 50 gives 5 and 15 stays 15.
	 */
	private static Double getMinScore(Double ratio) {

		while (true) {
			if (ratio % 10 == 0) {
				ratio = ratio / 10;
			} else {
				break;
			}
		}

		return ratio;

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == MResource.getIdByName(getApplicationContext(), "id","pay_self_goback_lay")) {
			finish();
		} else if (v.getId() == MResource.getIdByName(getApplicationContext(),"id", "pay_activity_account_pay_btn")) {

			// A tap on pay leaves the focus in the points field; clearing it runs the points check,
			// and points it rejects are not paid with.
			useInteEt.clearFocus();
			// The clickable flag acts as the validation gate, since a rejected point entry or
			// repeated failures leave it false.
			if (!payBtn.isClickable()) {
				return;
			}
			String payPassword = payPwdEt.getText().toString();
			// useIntegral stays null if the points field never lost focus on this screen.
			bundle.putString("useIntegral", useIntegral);
			bundle.putString("payPassword", payPassword);

			if (TextUtils.isEmpty(payPassword)) {
				Utils.ToastCenter(
						getApplicationContext(),
						getString(MResource.getIdByName(getApplicationContext(), "string","pay_password_null")));
			} else {
				// The request goes out before the dialog is built; both handler callbacks that
				// dismiss it assume it exists.
				GetPlugPayHttp(getApplicationContext(), bundle);
				progressDialog = new DownLoadDialog(
						this,
						MResource
								.getIdByName(getApplicationContext(), "style","PayCustomProgressDialog"),
						MResource.getIdByName(getApplicationContext(), "string","pay_request_pro_textname"));
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.show();
			}
		}
	}

	/**
	 * One handler instance serves every pay request from this screen.
	 */
	JsonHttpResponseHandler PPhttpHandle = new JsonHttpResponseHandler() {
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

			// The response body is passed through UXUNMSGEncrypt before being parsed, and the
			// result must contain plugPayRspMsg.msgrsp with retcode and retshow.
			String decrypted = UXUNMSGEncrypt.getInstance().decrypt(response);
			try {
				JSONObject obj = new JSONObject(decrypted);
				JSONObject plugPayRspMsg = obj
						.getJSONObject("plugPayRspMsg");
				JSONObject msgrsp = plugPayRspMsg.getJSONObject("msgrsp");
				String retcode = msgrsp.getString("retcode");
				String retshow = msgrsp.getString("retshow");
				Intent intent = new Intent();

				// Only retcode "0000" counts as success; the Bundle with the result added is
				// handed to the finish screen.
				if ("0000".equals(retcode)) {
					bundle.putString("isSuc", "1");
					bundle.putString("paymsg", retshow);
					intent.putExtras(bundle);
					intent.setClass(PayAccountIntegralActivity.this,
							PayFinishActivity.class);
					startActivity(intent);
				} else {
					// The first two failures only show retshow. The third also disables pay and
					// restarts the count, and pay only becomes clickable again once a points entry
					// passes the focus check.
					count++;
					if (count <= 2) {
						Utils.pwdErrorDialog(PayAccountIntegralActivity.this,
								retshow);
					} else {
						Utils.pwdErrorDialog(PayAccountIntegralActivity.this,
								retshow);
						payBtn.setClickable(false);
						count = 0;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// A body without the expected JSON structure is treated as a failed payment.
				Utils.ToastCenter(getApplicationContext(), getString(MResource.getIdByName(getApplicationContext(), "string", "pay_failure")));
			}

		}
	};

	private void GetPlugPayHttp(Context context, Bundle bundle) {
		// Builds the request body from the Bundle's current contents under the plugPayReqMsg name
		// and posts it with Common.PAYNUMBERNO, and PPhttpHandle receives the reply.
		String message = GetHeadMsg.GetPlugPayReqMsg("plugPayReqMsg", bundle,
				context).toString();
		AsyncHttpUtils.post(context, message, PPhttpHandle, Common.PAYNUMBERNO);
	}
}
