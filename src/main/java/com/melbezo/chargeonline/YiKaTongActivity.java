/*
 * Shows a card's balance and starts a top-up payment. On create it reads stuid, schoolName and sid
 * from the intent extras, puts sid in the card field and fetches the balance on a background
 * thread. The reply returns through the handler on the main thread, which shows SurplusMoney.
 * Pressing pay checks that the amount is 1 to 1000, sets toPay, keeps the amount and fetches the
 * balance again. Once toPay is set, a successful reply opens BankActivity with the same extras and
 * the amount.
 */
package com.melbezo.chargeonline;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class YiKaTongActivity extends Activity {

	/**
	 * Set when a valid amount is submitted; while it is true, each successful balance reply opens
	 * the payment screen.
	 */
	Boolean toPay = false;
	private EditText txtMoney;
	// The amount checked when pay was pressed; the balance reply pays with it, not the field.
	String payMoney;
	String stuid ;
	private EditText txtSid;

	String schoolName;
	/**
	 * Card number sent with the balance query; it starts from the extras and is replaced by the
	 * field text on each pay press.
	 */
	String sid;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_yikatong);
		
		ImageView backImg = findViewById(R.id.img_back);
		backImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();				
			}
		});
		Bundle ex = getIntent().getExtras();
		stuid = ex.getString("stuid");
		schoolName = ex.getString("schoolName");
		sid = ex.getString("sid");
		Button btnpay = findViewById(R.id.btnPay);
		btnpay.setOnClickListener(btnpayClick);
		txtMoney = findViewById(R.id.txtMoney);

		txtSid = findViewById(R.id.txtSid);
		txtSid.setText(sid);
		// First load runs with toPay false, so the reply only fills in the balance.
		getBalance();
	}

	private View.OnClickListener btnpayClick = new View.OnClickListener() {  
		@Override
		public void onClick(View v) {
			String strMoney = txtMoney.getText().toString();
			if (strMoney.isEmpty())
				return;
			sid = txtSid.getText().toString();
			if (sid.isEmpty())
				return;
			int money = 0;
			try {
				money = Integer.valueOf(strMoney);
			} catch (NumberFormatException e) {
				// Too long for an int: out of range like 0.
			}
			// Range is 1 to 1000 inclusive: "1000" passes, while "0", "1001" and "abc" fail, since
			// a parse failure leaves money at 0.
			Boolean isOk = true;
			if (money >1000) isOk = false;
			if (money <1) isOk =false;
			if (isOk)
			{
				toPay = true;
				payMoney = strMoney;
				// Payment does not start here; it waits for the balance reply, which checks toPay.
				getBalance();
			}else
			{
				Toast.makeText(YiKaTongActivity.this,"充值金额在1元到1000元之间",Toast.LENGTH_LONG).show(); 	
			}
			
		}  
	};
	
	private void getBalance()
	{

		// Network call runs off the UI thread; the reply goes through the handler so views are
		// updated on the main thread. An IOException is posted as a message; on JSONException
		// nothing is posted.
		new Thread(){
			public void run() {
				HashMap<String, String> params = new HashMap<String, String>();
		
				// sid is read when the thread runs, so it carries the value set by the latest
				// press.
				params.put("sid", sid);

				try {
					String result = HttpUtil.submitPostData("yikatongyue", params);
					ResultJson rJson = ResultJson.checkResult(result);
					Message msg = new Message();
					// A code of 0 takes the handler's success branch; any other code shows msg as
					// a toast.
					msg.what = rJson.getResult();
					msg.obj = rJson.getMsg();
					handler.sendMessage(msg);
					
				} catch (IOException e) {
					e.printStackTrace();
					// Code 1 sends the exception text to the toast branch.
					handler.sendMessage(handler.obtainMessage(1, e.toString()));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			};
		}.start();			
	}
	/**
	 * Created during field initialisation on the main thread, so handleMessage runs where views
	 * may be touched.
	 */
	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0)
			{
				TextView txtBalance = findViewById(R.id.txtYuEr);
				try {
					// If the reply is not a JSON object with SurplusMoney, the error is only
					// printed and no payment starts.
					JSONObject jObj = new JSONObject(msg.obj.toString());
					txtBalance.setText(jObj.getString("SurplusMoney"));
					if (toPay)
					{
						
						Intent intent = new Intent();
						intent.putExtra("stuid", stuid);
						intent.putExtra("schoolName", schoolName);
						intent.putExtra("productName", "充值");
						// Amount is passed on as the string checked at the press.
						intent.putExtra("money", payMoney);
						intent.putExtra("sid", sid);
						intent.setClass(YiKaTongActivity.this, BankActivity.class);
						startActivity(intent);
						
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			
			}else
			{
				Toast.makeText(YiKaTongActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
			}
		}
	};
}
