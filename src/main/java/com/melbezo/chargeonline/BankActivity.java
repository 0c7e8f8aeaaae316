/*
 * Runs a fee payment screen. onCreate either builds a pay-item string and a total from the extras
 * and fetches the usable banks, or, when resuming an order, fetches merchant data straight away
 * and hides the pay button. Each server call runs on its own thread through HttpUtil and reports
 * back to the handler by message code: 3 fills the bank list, 0 and 1 carry order and merchant
 * JSON, and any other code is shown as a toast. Codes 0 and 1 lead to goToBankPay, which opens a
 * WebView on the payment URL or starts the Allinpay SDK, whose result returns in onActivityResult.
 */
package com.melbezo.chargeonline;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.allinpay.appayassistex.APPayAssistEx;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class BankActivity extends Activity {
	ListView gvBank;
	BankAdapter adapter;

	String stuid = "";
	String schoolName = "";
	String ProductName;
	/**
	 * Pipe-separated items, each in the form id=..,Term=..,ItemName=..,Price=..; sent as the data
	 * parameter when the order is created.
	 */
	String payItem = "";

	ArrayList<HashMap<String, Object>> payArrayList;

	Button btnPay;
	
	String OrderNo;
	String PayMentUrl;
	
	String Mid;
	String Key;
	String Receiveurl;

	double money = 0;
	
	/**
	 * Bank code for the order, set from the extras when resuming or from the adapter after the
	 * order is created; getMid, goToBankPay and postOkFlag all read it.
	 */
	String payBank = "";
	String Url;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_bank);

		ImageView iBack = findViewById(R.id.img_back);
		iBack.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		btnPay = findViewById(R.id.btnPay);
		btnPay.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// 通道列表尚未取得或为空时不能下单
				if (adapter != null && adapter.getCount() > 0)
					subToSvr();
			}
		});

		Bundle bundle = getIntent().getExtras();
		
		// ProductName must be non-null, because the equals below and getBusinessType call methods
		// on it.
		stuid = bundle.getString("stuid");
		ProductName = bundle.getString("productName");
		if(!bundle.containsKey("isResume"))		//非恢复缴费，正常操作
		{
			schoolName = bundle.getString("schoolName");
			
			if(!ProductName.equals("充值"))
			{
				payArrayList = (ArrayList<HashMap<String, Object>>) bundle.getSerializable("pay");
				for(int i=0;i<payArrayList.size();i++)
				{
					// Each item map needs ItemXh, ItemXq, ItemXm and ItemXf, since toString on a
					// missing value throws; two items give
					// "id=..,Term=..,ItemName=..,Price=..|id=..,..." with no trailing pipe.
					payItem += "id="+payArrayList.get(i).get("ItemXh").toString()+
							   ",Term="+payArrayList.get(i).get("ItemXq").toString()+
							   ",ItemName="+payArrayList.get(i).get("ItemXm").toString()+
							   ",Price="+payArrayList.get(i).get("ItemXf").toString();

					if(i<payArrayList.size()-1)
						payItem += "|";

					// ItemXf must parse as a number, or Double.valueOf throws
					// NumberFormatException and onCreate fails.
					money += Double.valueOf(payArrayList.get(i).get("ItemXf").toString());
				}
			}
			else
			{
				String sid = bundle.getString("sid");
				money = Double.valueOf(bundle.getString("money"));

				// The recharge path builds a single item with a fixed id and term, the sid as its
				// name and the amount as its price.
				payItem = "id=1,Term=2015-2016,ItemName="+sid+",Price="+String.valueOf(money);
			}
			getBanks();				//获取支持通道
			
		}else		//恢复缴费，由父页面回传数据，可直接支付
		{
			OrderNo = bundle.getString("orderNo");
			// amount must be numeric text; the resumed order already has its number, bank and
			// payment URL, so only merchant data is still needed.
			money = Double.valueOf(bundle.getString("amount"));
			payBank = bundle.getString("bankName");
			PayMentUrl = bundle.getString("paymentUrl");	
			gotoPay();						//获取商户号
			
			// The resumed path never loads a bank list, so the button is hidden rather than left
			// doing nothing.
			btnPay.setVisibility(View.GONE);
		}
	}
	
	@Override 
    protected void onStart() { 
		super.onStart(); 
    } 
	
	@Override 
    protected void onResume() { 
		super.onResume(); 
    } 
	
	@Override 
    protected void onPause() { 
		super.onPause(); 
    } 
	
	@Override 
    protected void onRestart() { 
		super.onRestart(); 
		finish();		//销毁本页，返回上层页面
		
    } 
	
	@Override 
    protected void onStop() { 
		super.onStop(); 
    } 
	
	@Override 
    protected void onDestroy() { 
		super.onDestroy(); 
    } 
	
	//获取商户支持通道
	private void getBanks()
	{
		// The server msg is a comma-separated list of bank codes; for example, "abc,ccb" becomes
		// [abc, ccb] and is sent as message 3.
		new Thread(){
			public void run(){
				HashMap<String,String> paras = new HashMap<String, String>();
				paras.put("businesstype", String.valueOf(getBusinessType(ProductName)));
				
				try {
					String result = HttpUtil.submitPostData("usebusinesstypebanks", paras);
					ResultJson rjson = ResultJson.checkResult(result);
					
					String[] banks = rjson.getMsg().split(",");
					ArrayList<String> bankCodes = new ArrayList<String>();
					for(int i=0;i<banks.length;i++)
					{
						bankCodes.add(banks[i]);
					}
					Message message = new Message();
					message.what = 3;
					message.obj = bankCodes;
					
					handler.sendMessage(message);
				} catch (IOException e) {
					e.printStackTrace();
					handler.sendMessage(handler.obtainMessage(9, e.toString()));
				} catch (JSONException e) {
					// No message is sent on this path, so the adapter is never built and the pay
					// button stays inert.
					e.printStackTrace();
				}

			}
		}.start();
	}
	
	//恢复缴费，由银行接口返回商户号
	private void gotoPay()
	{
		new Thread(){
			public void run(){
				
				try {
					// getMid returns an empty string when the server reports failure; that still
					// goes out as message 1, where parsing it as JSON fails and the error shows as
					// a toast. Exceptions here send nothing.
					String mid = getMid();
					Message message = new Message();
					message.what = 1;
					message.obj = mid;
					
					handler.sendMessage(message);
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}.start();
	}

	//get订单号
	private void subToSvr(){
		// Creates the order on the server; on result 0 the msg holds the order JSON, and merchant
		// data for the selected bank is then fetched on the same thread so both reach the handler
		// together as message 0.
		new Thread(){
			public void run(){

				HashMap<String,String> paras = new HashMap<String, String>();
				paras.put("StudentID", stuid);
				paras.put("BusinessType", String.valueOf(getBusinessType(ProductName)));
				paras.put("Bank_Name", adapter.getSelBank());
				paras.put("data", payItem);
				
				try {
					String result = HttpUtil.submitPostData("payment", paras);
					ResultJson rj = ResultJson.checkResult(result);
					
					Message message = new Message();
					if(rj.getResult() == 0)
					{
						
							// payBank must be set before getMid, which sends it as Bank_Name.
							payBank = adapter.getSelBank();
							String mid  = getMid();
							if(!"".equals(mid))
							{
								message.what = 0;
								ArrayList<String> orderAndMid = new ArrayList<String>();
								orderAndMid.add(rj.getMsg());			//订单号
								orderAndMid.add(mid);					//mid
								message.obj = orderAndMid;
							}
							else
							{
								message.what = 9;
								message.obj = "未获取商户号";
							}
						
					}
					else
					{
						message.what = 9;						//没有订单号
						message.obj = rj.getMsg();
					}
					handler.sendMessage(message);
				} catch (IOException e) {
					e.printStackTrace();
					handler.sendMessage(handler.obtainMessage(9, e.toString()));
				} catch (JSONException e) {
					e.printStackTrace();
					handler.sendMessage(handler.obtainMessage(9, e.toString()));
				}
			}
		}.start();
	}
	
	//get商户号
	private String getMid() throws IOException, JSONException {
		// Blocking network call, so it runs only on worker threads; on result 0 it returns the raw
		// msg text, which the handler parses for mid, key and receiveurl, and otherwise it returns
		// an empty string.
		HashMap<String,String> paras = new HashMap<String, String>();
		paras.put("Bank_Name", payBank);
		
		String result = HttpUtil.submitPostData("getbankinfo", paras);
		ResultJson rjJson = ResultJson.checkResult(result);
		
		return rjJson.getResult() == 0 ? rjJson.getMsg() : "";
	}
	
	//跳转页面，webview展示银行提供的支付界面
	private void goToBankPay(String orderNo,String mid,String key,String productName,String amount,String receveUrl,String url)
	{
		// abc, abc_yinlian, ccb, ccb_yinlian, unionpay, boc and abc_agent open WebViewActivity on
		// the payment URL, allinpay goes to the SDK, and lzccb, icbc, chinapay or any other code
		// do nothing.
		if(payBank != "")
		{
			if(payBank.equals("lzccb"))		//兰州银行
			{

			}
			else if(payBank.equals("abc"))	//农行
			{
				Intent mIntent = new Intent(); 
	            mIntent.putExtra("url",url);
	            mIntent.setClass(BankActivity.this, WebViewActivity.class);
	            startActivity(mIntent);
			}
			else if(payBank.equals("abc_yinlian"))		//农行银联
			{
				Intent mIntent = new Intent(); 
	            mIntent.putExtra("url",url);
	            mIntent.setClass(BankActivity.this, WebViewActivity.class);
	            startActivity(mIntent);	
			}
			else if(payBank.equals("allinpay"))			//通联支付
			{
				// Converts to whole cents; for example, 12.5 * 100 = 1250.0 gives "1250", and
				// rounding also absorbs float error, so 0.1 + 0.2 becomes 30 rather than
				// 30.000000000000004.
				int allMoney = (int) Math.round(money * 100);
				String paymoney = String.valueOf(allMoney);
				pay_allin(OrderNo, Mid, key, productName, paymoney, Receiveurl);
				
			}
			else if(payBank.equals("icbc"))
			{
				
			}
			else if(payBank.equals("chinapay"))
			{
				
			}
			else if(payBank.equals("ccb"))				//建设银行
			{
				Intent mIntent = new Intent(); 
	            mIntent.putExtra("url",url);
	            mIntent.setClass(BankActivity.this, WebViewActivity.class);
	            startActivity(mIntent);
			}
			else if(payBank.equals("ccb_yinlian"))		//建设银联
			{
				Intent mIntent = new Intent(); 
	            mIntent.putExtra("url",url);
	            mIntent.setClass(BankActivity.this, WebViewActivity.class);
	            startActivity(mIntent);
			}
			else if(payBank.equals("unionpay"))
			{
				Intent mIntent = new Intent(); 
	            mIntent.putExtra("url",url);
	            mIntent.setClass(BankActivity.this, WebViewActivity.class);
	            startActivity(mIntent);
			}
			else if(payBank.equals("boc"))				//中行
			{
				Intent mIntent = new Intent(); 
	            mIntent.putExtra("url",url);
	            mIntent.setClass(BankActivity.this, WebViewActivity.class);
	            startActivity(mIntent);
			}
			else if(payBank.equals("abc_agent"))
			{
				Intent mIntent = new Intent(); 
	            mIntent.putExtra("url",url);
	            mIntent.setClass(BankActivity.this, WebViewActivity.class);
	            startActivity(mIntent);
			}

		}
		
	}
	
    /** 
     * 通联支付交易
     */
	private void pay_allin(String orderNo,String mid,String key,String productName,String amount,String receveUrl)
	{
		AllinPayData allinPayData = new AllinPayData();
		
		// Builds the order JSON from the cent amount, order number and product name, then hands
		// its text to the SDK; the outcome arrives in onActivityResult under
		// APPayAssistEx.REQUEST_CODE.
		JSONObject order = allinPayData.getPostData(amount, orderNo, "YOUR_MERCHANT_ID", 
				"YOUR_MERCHANT_KEY", productName, "http://charge.example/charge/ChargeOnline/allinpay/notify.aspx");

		APPayAssistEx.startPay(BankActivity.this, order.toString(), "01");
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 1356：通联支付返回结果
		if(APPayAssistEx.REQUEST_CODE == requestCode && data != null)
		{
			String allinpay_pay_res = null;
		    try{
		        JSONObject resultJson = new JSONObject(data.getExtras().getString("result"));

		        allinpay_pay_res = resultJson.getString("allinpay_pay_res");
		        // 结果中须含这些字段，缺失时按解析失败处理
		        resultJson.getString("payAmount");
		        resultJson.getString("payTime");
		        resultJson.getString("payOrderId");
		    }catch (JSONException e){
		        e.printStackTrace();
		        allinpay_pay_res = null;
		    }
			// Only the exact value allinpay_pay_success counts; a parse failure, a missing field
			// or any other status is reported as failure, and the order is not marked paid.
			if(allinpay_pay_res != null && allinpay_pay_res.equals("allinpay_pay_success"))
			{
				showAppayRes("支付成功！");
				postOkFlag();		//设置订单支付标识
			}
			else
			{
				showAppayRes("支付失败！");
			}
		}

	    
	    // Passed on to the superclass for every request code, including the Allinpay one.
	    super.onActivityResult(requestCode, resultCode, data);

	}
	
	 public void showAppayRes(String result){
		 new AlertDialog.Builder(this)
		 .setMessage(result)
		 .setPositiveButton("确定", null)
		 .show();
	 }
	 
	 /**
	  * Marks the order paid by posting to the same payment endpoint with OrderNo, a yyyy-MM-dd
	  * HH:mm:ss timestamp in GMT+8 whatever the device zone, and the bank code; the response is
	  * not read, and only an IOException is reported, as message 9.
	  */
	 public void postOkFlag()
	 {
		 new Thread(){
				public void run()
				{
					  SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					  format.setTimeZone(TimeZone.getTimeZone("GMT+8"));
				      String timeStr = format.format(new Date());	
				      
						HashMap<String,String> paras = new HashMap<String, String>();
						paras.put("OrderNo", OrderNo);
						paras.put("OrderPayDate", timeStr);
						paras.put("Bank_Name", payBank);
						
						try {
							HttpUtil.submitPostData("payment", paras);
						} catch (IOException e) {
							e.printStackTrace();
							handler.sendMessage(handler.obtainMessage(9, e.toString()));
						}
				}
		 }.start();
	 }
	

	//根据项目名称获取业务类型
	public int  getBusinessType(String pname)
	{
		// Maps the product name to a business type: 学费 gives 1, 其他收费 gives 12, 充值 gives 13, and
		// any other name falls back to 1.
		int btype = 1;

		if(pname.equals("学费"))
		{
			btype =  1;
		}
		else if(pname.equals("其他收费"))
		{
			btype =  12;
		}
		else if(pname.equals("充值"))
		{
			btype =  13;
		}
		return btype;
	}
	
	/**
	 * Created with the activity on the main thread, so messages are handled there and may touch
	 * views; 0 comes from subToSvr, 1 from gotoPay, 3 from getBanks, and every other code is
	 * treated as error text.
	 */
	Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg)
		{
			try
			{
				if(msg.what == 0 || msg.what == 1)
				{
					if(msg.what == 0)
					{
						ArrayList<String> orderAndMid = (ArrayList<String>) msg.obj;
						// The first string is order JSON with orderno and url, the second merchant
						// JSON with mid, key and receiveurl; a missing key throws JSONException,
						// which is caught below and shown as a toast, and no payment starts.
						JSONObject jb = new JSONObject(orderAndMid.get(0));				//订单号
						OrderNo = jb.getString("orderno");
						PayMentUrl = jb.getString("url");
						
						jb = new JSONObject(orderAndMid.get(1));								//mid
						Mid = jb.getString("mid");
						Key = jb.getString("key");
						Receiveurl = jb.getString("receiveurl");
					}
					else
					{
						JSONObject jb = new JSONObject(msg.obj.toString());				//mid
						Mid = jb.getString("mid");
						Key = jb.getString("key");
						Receiveurl = jb.getString("receiveurl");
					}
					// Both paths arrive here once the order and merchant fields are set; on the
					// resumed path OrderNo and PayMentUrl came from the extras.
					goToBankPay(OrderNo,Mid,Key,ProductName,String.valueOf(money),Receiveurl,PayMentUrl);
				}
				else if(msg.what == 3)
				{
					gvBank = findViewById(R.id.gvBank);
					ArrayList<String> bankCodes = (ArrayList<String>) msg.obj;
					// The adapter is created only here, and the pay button's click guard waits for
					// it.
					adapter = new BankAdapter(BankActivity.this,bankCodes);
					gvBank.setAdapter(adapter);
				}
				else
				{
					// Error messages carry either server text or an exception's toString, so
					// msg.obj is non-null for every sender in this class.
					Toast toast = Toast.makeText(BankActivity.this,msg.obj.toString(), 
							Toast.LENGTH_LONG);
					Log.i("pay err",msg.obj.toString()); 
					toast.show();
				}
			}
			catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(BankActivity.this, e.toString(), Toast.LENGTH_LONG).show();
			}
		}
	};

}
