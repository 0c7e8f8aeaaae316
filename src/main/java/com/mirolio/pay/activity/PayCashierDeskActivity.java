/*
 * Shows a cashier screen with the order number and amount, lets the user pick one of up to four
 * payment channels that the caller offers, and starts the chosen channel. The launching intent's
 * extras bundle drives everything: onCreate reads order fields and server settings from it,
 * setways hides channels not listed in payTypeArray, and the row listeners record the choice in
 * payWay. affirmPay dispatches on payWay. The UnionPay and WeChat paths post a request and
 * continue in response handlers, the bank path hands the bundle to LzBankPayActivity, and the
 * account path queries a balance and then opens PayAccountIntegralActivity. The handlers and
 * genPayReq add keys to the same shared bundle, so later screens receive them.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;
import com.mirolio.pay.common.Common;
import com.mirolio.pay.dncryp.MD5;
import com.mirolio.pay.dncryp.UXUNMSGEncrypt;
import com.mirolio.pay.http.AsyncHttpUtils;
import com.mirolio.pay.http.GetHeadMsg;
import com.mirolio.pay.http.JsonHttpResponseHandler;
import com.mirolio.pay.paymethod.Unionpay;
import com.mirolio.pay.util.DownLoadDialog;
import com.mirolio.pay.util.Utils;

import java.util.LinkedList;
import java.util.List;
import java.security.SecureRandom;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class PayCashierDeskActivity extends Activity {
	private TextView orderTv;
	private TextView paySumTv;
	private RelativeLayout unionpayRl;
	private RelativeLayout wechatRl;
	private RelativeLayout lzbankRl;
	private RelativeLayout accountRl;
	private ImageView unionpayIv;
	private ImageView wechatIv;
	private ImageView lzbankIv;
	private ImageView accountIv;
	private TextView titletv;
	private Button payBtn;// 去支付
	private String orderSum;
	private String orderTransNo;
	private String platTransNo;
	private String title;
	/**
	 * It starts at 0 even when setways hides the UnionPay row, so pressing pay without tapping a
	 * row takes the UnionPay path.
	 */
	private int payWay = 0;//默认银联支付   1:微信支付   2:蓝藏支付  3：账户支付
	/**
	 * Holds one flag per channel, in the order UnionPay, WeChat, bank, account; a 1 means
	 * payTypeArray named that channel, and the default 0 hides its row.
	 */
	private int[] wayShown = new int[4];
	private DownLoadDialog progressDialog;
	
	private String[] payTypeArray;
	private Unionpay unionpay;
	
	private PayReq req;
	/**
	 * A field initializer, so the API object is created with this activity before onCreate runs;
	 * it is registered once in onCreate and again with the server-supplied APP_ID in sendPayReq.
	 */
	final IWXAPI msgApi = WXAPIFactory.createWXAPI(this, null);
	/**
	 * Accumulates the signing string and the resulting sign, appended by genAppSign and genPayReq.
	 */
	private StringBuffer sb;
	private Bundle bundle;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getIdByName(getApplicationContext(),"layout", "pay_activity_cashier_desk_pay"));
		// 将当前activity进行存储
		Utils.addActivity(this);
		req = new PayReq();
		sb=new StringBuffer();
		msgApi.registerApp("YOUR_WECHAT_APP_ID");
		bundle = new Bundle();
		// The launching intent must carry extras; otherwise getExtras returns null and the reads
		// that follow throw.
		bundle = this.getIntent().getExtras();
		
		orderSum = bundle.getString("totalFee");
		orderTransNo = bundle.getString("orderTransNo");
		// These go into static fields of Common, so they hold process-wide for code that reads
		// Common later and are overwritten each time this screen is created.
		Common.TESTPAYAPI = bundle.getString("httpUrl");
		Common.iv = bundle.getString("iv");
		Common.SecretKey = bundle.getString("SecretKey");
		
		// Must be non-null, because setways reads its length.
		payTypeArray = bundle.getStringArray("payTypeArray");
		
		platTransNo = bundle.getString("platTransNo");
		
		LinearLayout goback = findViewById(MResource
				.getIdByName(getApplicationContext(), "id",
						"pay_self_goback_lay"));
		goback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                  finish();
			}
		});
		titletv =  findViewById(MResource.getIdByName(getApplicationContext(),"id","pay_self_title_name_tx"));
		
		// Passing an int makes setText treat the value as a string resource id.
		titletv.setText(MResource.getIdByName(getApplicationContext(),"string", "pay_titile_cashier_desk"));
		orderTv = findViewById(MResource.getIdByName(
				getApplicationContext(), "id", "pay_self_pay_orderno_tv"));
		paySumTv = findViewById(MResource.getIdByName(
				getApplicationContext(), "id", "pay_self_pay_ordersum_tv"));
		
		unionpayIv = findViewById(MResource.getIdByName(
				getApplicationContext(), "id", "pay_cashier_desk_pay_unionpay_iv"));
		wechatIv = findViewById(MResource.getIdByName(
				getApplicationContext(), "id", "pay_cashier_desk_pay_wechat_iv"));
		
		lzbankIv = findViewById(MResource.getIdByName(
				getApplicationContext(), "id", "pay_cashier_desk_pay_lzbank_iv"));
		accountIv = findViewById(MResource.getIdByName(
				getApplicationContext(), "id", "pay_cashier_desk_pay_account_iv"));
		
		payBtn = findViewById(MResource.getIdByName(
				getApplicationContext(), "id", "pay_cashier_desk_pay_btn"));
		
		unionpayRl = findViewById(MResource.getIdByName(
				getApplicationContext(), "id", "pay_cashier_desk_pay_unionpay_ll"));
		// The WeChat, bank and account rows are found by the UnionPay row id with suffixes 1, 2
		// and 3.
		wechatRl = findViewById(MResource.getIdByName(
				getApplicationContext(), "id", "pay_cashier_desk_pay_unionpay_ll1"));
		lzbankRl = findViewById(MResource.getIdByName(
				getApplicationContext(), "id", "pay_cashier_desk_pay_unionpay_ll2"));
		accountRl = findViewById(MResource.getIdByName(
				getApplicationContext(), "id", "pay_cashier_desk_pay_unionpay_ll3"));
		// Must follow the findViewById calls above, since it changes the visibility of those rows.
		setways();
		setlisteners();
		orderTv.setText(orderTransNo);
		paySumTv.setText(orderSum+"元");
	}
	
	/**
	 * 设置支付方式*/
	private void setways(){
		// For example, {"HXWeChatPay","HXAccountBalancePay"} sets wayShown to {0,1,0,1}, leaving
		// only the WeChat and account rows visible. Unknown strings are ignored, and a duplicate
		// just sets the same flag again.
		int length =payTypeArray.length;
		for(int i=0;i<length;i++){
			if("HXUPPay".equals(payTypeArray[i])){
				
				wayShown[0] = 1;
			}else if("HXWeChatPay".equals(payTypeArray[i])){
				
				wayShown[1] = 1;
			}else if("HXBankEasyPay".equals(payTypeArray[i])){
				
				wayShown[2] = 1;
			}else if("HXAccountBalancePay".equals(payTypeArray[i])){
				
				wayShown[3] = 1;
			}
		}
		if(wayShown[0] == 1){
			
			unionpayRl.setVisibility(View.VISIBLE);
		}else{
			
			unionpayRl.setVisibility(View.GONE);
		}
		if(wayShown[1] == 1){
			
			wechatRl.setVisibility(View.VISIBLE);
		}else{
			
			wechatRl.setVisibility(View.GONE);
		}
		if(wayShown[2] == 1){
			
			lzbankRl.setVisibility(View.VISIBLE);
		}else{
			
			lzbankRl.setVisibility(View.GONE);
		}
		if(wayShown[3] == 1){
			
			accountRl.setVisibility(View.VISIBLE);
		}else{
			
			accountRl.setVisibility(View.GONE);
		}
	}

	/**
	 * 设置监听*/
	private void setlisteners() {
		unionpayRl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Each row click stores its code in payWay and redraws the four indicators through
				// doRadioClick; nothing is paid until the pay button calls affirmPay.
				payWay = 0;
				Log.i("info", "flag=0");
				doRadioClick();
			}
		});
		wechatRl.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				payWay = 1;
				Log.i("info", "flag=1");
				doRadioClick();
			}
		});
		
		lzbankRl.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				payWay = 2;
				Log.i("info", "flag=2");
				doRadioClick();
			}
		});
		accountRl.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				payWay = 3;
				Log.i("info", "flag=3");
				doRadioClick();
			}
		});
		payBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				affirmPay();
			}

		});
	}

	/**
	 * 去支付点击事件*/
	protected void affirmPay() {
		
		// Codes 0, 1 and 3 show a progress dialog, which the matching response handler dismisses
		// on success or failure; code 2 opens another screen directly.
		if(payWay == 0){
			
			progressDialog = new DownLoadDialog(this, 
					MResource.getIdByName(getApplicationContext(), "style", "PayCustomProgressDialog"), 
					MResource.getIdByName(getApplicationContext(), "string", "pay_request_pro_textname"));
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
            
			// Only posts the request; the reply is handled later in UPPhttpHandle.
			GetUPPOrderNo(getApplicationContext());
			progressDialog.dismiss();
		}else if(payWay == 1){
			
			progressDialog = new DownLoadDialog(this, 
					MResource.getIdByName(getApplicationContext(), "style", "PayCustomProgressDialog"), 
					MResource.getIdByName(getApplicationContext(), "string", "pay_request_pro_textname"));
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
            
			// The dialog stays up until WeChttpHandle receives the reply.
			GetPushOrderReqMsg(getApplicationContext());
		}else if(payWay == 2){
            /*LzbankPay*/ 
			Intent intent = new Intent();
			intent.setClass(this, LzBankPayActivity.class);
			
			Log.i("TAG", "platTransNo==="+platTransNo);
			// Re-reads platTransNo from the bundle, then forwards the whole bundle, including any
			// keys that earlier handlers added.
			platTransNo = bundle.getString("platTransNo");
			intent.putExtras(bundle);
			startActivity(intent);
			
		}else if(payWay == 3){

			// The reply goes to AIhttpHandle, which dismisses the dialog created just below.
			GetByTransReqMsg(getApplicationContext());
			progressDialog = new DownLoadDialog(this, 
					MResource.getIdByName(getApplicationContext(), "style", "PayCustomProgressDialog"), 
					MResource.getIdByName(getApplicationContext(), "string", "pay_request_pro_textname"));
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
		}
	}
	
	private void GetPushOrderReqMsg(Context context) {
		// Uses the same endpoint and root name as GetUPPOrderNo but a different GetHeadMsg
		// builder, and routes the reply to the WeChat handler.
		String message = GetHeadMsg.GetPushOrderReqMsg("pushOrderReqMsg",bundle,context).toString();
		AsyncHttpUtils.post(context, message, WeChttpHandle, Common.UPPORDERNO);
	}
	private void GetByTransReqMsg(Context context){
		
		String message = GetHeadMsg.GetByTransReqMsg("qurBalanceByTransReqMsg", bundle, context).toString();
		AsyncHttpUtils.post(context, message, AIhttpHandle, Common.BALANCEBYTRANS);
	}
	private void GetUPPOrderNo(Context context) {
		String message = GetHeadMsg.GetUPPOrderNoReqMsg("pushOrderReqMsg",bundle,context).toString();
		AsyncHttpUtils.post(context, message, UPPhttpHandle, Common.UPPORDERNO);
	}
	
	/**
	 * Decrypts the reply to a JSON string and expects pushOrderRspMsg.msgrsp inside it. Retcode
	 * "0000" counts as success, and pushTranNo then becomes the UnionPay transaction number. Any
	 * other code shows retshow, or a fixed text when retshow is absent or null. A JSON parse error
	 * is only printed.
	 */
	JsonHttpResponseHandler UPPhttpHandle = new JsonHttpResponseHandler() {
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
			Log.i("info", "onFinish");
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			String decrypt = UXUNMSGEncrypt.getInstance().decrypt(response);
			try {
				progressDialog.dismiss();
				JSONObject json = new JSONObject(decrypt);
				JSONObject pushOrderRspMsg = json.getJSONObject("pushOrderRspMsg");
				JSONObject msgrsp = pushOrderRspMsg.getJSONObject("msgrsp");
				String retcode = msgrsp.getString("retcode");
				String retshow ="";
				if (!msgrsp.isNull("retshow")) {
					retshow = msgrsp.getString("retshow");
				}

				if ("0000".equals(retcode)) {

					
					String pushno = msgrsp.getString("pushTranNo");
					Log.i("TAG", "银联流水号："+pushno);
					String spId = null;
					String sysProvider = null;
					
					String modeType = bundle.getString("modeType");
					// Starts the UnionPay payment UI with a null sp id and provider, the
					// pushTranNo, and the caller's modeType extra; the outcome returns through
					// onActivityResult as pay_result.
					UPPayAssistEx.startPayByJAR(PayCashierDeskActivity.this, PayActivity.class,
							spId, sysProvider, pushno, modeType);
				} else {
					Toast.makeText(getApplicationContext(),
							TextUtils.isEmpty(retshow) ? "retshow为空" : retshow,
							Toast.LENGTH_SHORT).show();
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};
	/******************************账户余额与积分查询***************************************/
	JsonHttpResponseHandler AIhttpHandle = new JsonHttpResponseHandler() {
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
			Log.i("info", "onFinish");
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			String decrypt = UXUNMSGEncrypt.getInstance().decrypt(response);
			
			Log.i("TAG", "账户余额与积分返回报文:"+decrypt);
			try {
				progressDialog.dismiss();
				JSONObject json = new JSONObject(decrypt);
				JSONObject balanceRspMsg = json.getJSONObject("qurBalanceByTransRspMsg");
				JSONObject msgrsp = balanceRspMsg.getJSONObject("msgrsp");
				String retcode = msgrsp.getString("retcode");
				String retshow = "";
				if (!msgrsp.isNull("retshow")) {
					retshow = msgrsp.getString("retshow");
				}
				if ("0000".equals(retcode)) {
					String balanceA = msgrsp.getString("balanceAvailable");
					Log.i("TAG", "账户余额："+balanceA);
					String integral = msgrsp.getString("pointAvailable");
					
					Intent intent = new Intent();
					intent.setClass(PayCashierDeskActivity.this, PayAccountIntegralActivity.class);
					bundle.putString("balanceA", balanceA);
					bundle.putString("integral", integral);
					bundle.putString("platTransNo", platTransNo);
					intent.putExtras(bundle);
					startActivity(intent);
					
				} else {
					Toast.makeText(getApplicationContext(),
							TextUtils.isEmpty(retshow) ? "retshow为空" : retshow,
							Toast.LENGTH_SHORT).show();
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};
	
	
	/*****************************wechat payment***********************/
	
	JsonHttpResponseHandler WeChttpHandle = new JsonHttpResponseHandler() {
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
			Log.i("info", "onFinish");
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			String decrypt = UXUNMSGEncrypt.getInstance().decrypt(response);
			try {
				progressDialog.dismiss();
				JSONObject json = new JSONObject(decrypt);
				JSONObject pushOrderRspMsg = json.getJSONObject("pushOrderRspMsg");
				JSONObject msgrsp = pushOrderRspMsg.getJSONObject("msgrsp");
				String retcode = msgrsp.getString("retcode");
				String retshow ="" ;
				
				if ("0000".equals(retcode)) {
					
					
					String prepayId = msgrsp.getString("pushTranNo");
					Log.i("TAG", "prepay_id："+prepayId);
					if (!msgrsp.isNull("retshow")) {
						
						// retshow 以 # 分隔：商户号#AppID#package#...#...#API密钥
						String [] fields = msgrsp.getString("retshow").split("#");
						String MCH_ID = fields[0];
						String APP_ID = fields[1];
						String SW = fields[2];
						String API_KEY = fields[5];
						
						bundle.putString("MCH_ID", MCH_ID);
						bundle.putString("APP_ID", APP_ID);
						bundle.putString("SW", SW);
						bundle.putString("API_KEY", API_KEY);
					}
					
					// When retshow was null, the APP_ID, MCH_ID and SW keys keep whatever the
					// bundle already held. genPayReq must run before sendPayReq, because it fills
					// req.
					bundle.putString("prepayId", prepayId);
					genPayReq();
					sendPayReq();
				} else {
					
					Toast.makeText(getApplicationContext(),
							TextUtils.isEmpty(retshow) ? "retshow为空" : retshow,
							Toast.LENGTH_SHORT).show();
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// After Utils.exitActivity, the event still goes on to the default key handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) { 
			Utils.exitActivity();
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Result code 20 carries a "content" extra, which is shown as the title. Any other code is
		// read as a payment result whose pay_result is matched without regard to case, so "CANCEL"
		// counts as cancel. An unrecognised non-empty value still exits, with an empty toast text.
		if (data == null) {
			return;
		}
		switch (resultCode) {
		case 20:
			titletv.setText(data.getExtras().getString("content"));
			break;
		default:
			String payResult = data.getExtras().getString("pay_result");
			if (!TextUtils.isEmpty(payResult)) {
				
				String msg = "";
				if (payResult.equalsIgnoreCase("success")) {
					 msg = "支付成功！";

				} else if (payResult.equalsIgnoreCase("fail")) {
					msg = "支付失败！";
				} else if (payResult.equalsIgnoreCase("cancel")) {
					msg = "您取消了支付";
				}
				Utils.ToastCenter(getApplicationContext(), msg);
				Utils.exitActivity();
			}
			break;
		}
	}
	/**
	 * Resets all four indicators to unselected and then marks the one for payWay; a value outside
	 * 0 to 3 leaves all four unselected.
	 */
	protected void doRadioClick() {
		
		unionpayIv.setBackgroundResource(R.drawable.hx_pay_unselected_img);
		wechatIv.setBackgroundResource(R.drawable.hx_pay_unselected_img);
		lzbankIv.setBackgroundResource(R.drawable.hx_pay_unselected_img);
		accountIv.setBackgroundResource(R.drawable.hx_pay_unselected_img);
		
		switch (payWay) {
		case 0:
			unionpayIv.setBackgroundResource(R.drawable.hx_pay_selected_img);
			break;
		case 1:
			wechatIv.setBackgroundResource(R.drawable.hx_pay_selected_img);
			break;
		case 2:
			lzbankIv.setBackgroundResource(R.drawable.hx_pay_selected_img);
			break;
		case 3:
			accountIv.setBackgroundResource(R.drawable.hx_pay_selected_img);
			break;
		default:
			break;
		}
	} 
	/**
	 * Joins each pair as name=value& in list order, appends key=, hashes the bytes in the platform
	 * default charset with MD5, and upper-cases the result. Pair order changes the sign, so
	 * callers must pass the pairs already sorted by name.
	 */
	private String genAppSign(List<NameValuePair> params) {
		StringBuilder sb = new StringBuilder();

		for (int i = 0; i < params.size(); i++) {
			sb.append(params.get(i).getName());
			sb.append('=');
			sb.append(params.get(i).getValue());
			sb.append('&');
		}
		sb.append("key=");
		sb.append("YOUR_WECHAT_API_KEY");
		this.sb.append("sign str\n" + sb.toString() + "\n\n");
		String appSign = MD5.getMessageDigest(sb.toString().getBytes())
				.toUpperCase();
		Log.e("orion", appSign);
		return appSign;
	}

	/**
	 * Hashes 16 fresh SecureRandom bytes with MD5.getMessageDigest, so each request gets a new
	 * nonce.
	 */
	private String genNonceStr() {
		byte[] nonce = new byte[16];
		new SecureRandom().nextBytes(nonce);
		return MD5.getMessageDigest(nonce);
	}

	private long genTimeStamp() {
		// Whole seconds since the epoch, truncated; for example, 1234567 ms becomes 1234.
		return System.currentTimeMillis() / 1000;
	}

	/**
	 * Builds req from the bundle keys set by WeChttpHandle. The six sign pairs are added in
	 * ascending name order (appid, noncestr, package, partnerid, prepayid, timestamp), which
	 * genAppSign relies on.
	 */
	private void genPayReq() {

		req.appId =bundle.getString("APP_ID");
		req.partnerId =bundle.getString("MCH_ID");
		req.prepayId =bundle.getString("prepayId");
		req.packageValue =bundle.getString("SW");
		req.nonceStr = genNonceStr();
		req.timeStamp = String.valueOf(genTimeStamp());
		
		List<NameValuePair> signParams = new LinkedList<NameValuePair>();
		signParams.add(new BasicNameValuePair("appid", req.appId));
		signParams.add(new BasicNameValuePair("noncestr", req.nonceStr));
		signParams.add(new BasicNameValuePair("package", req.packageValue));
		signParams.add(new BasicNameValuePair("partnerid", req.partnerId));
		signParams.add(new BasicNameValuePair("prepayid", req.prepayId));
		signParams.add(new BasicNameValuePair("timestamp", req.timeStamp));
		req.sign = genAppSign(signParams);
		sb.append("sign\n" + req.sign + "\n\n");
		Log.e("orion", signParams.toString());
	}
	private void sendPayReq() {

		// Registers under the server-supplied APP_ID, the same value as req.appId, before handing
		// the request to the WeChat app.
		msgApi.registerApp(bundle.getString("APP_ID"));
		msgApi.sendReq(req);
	}

}
