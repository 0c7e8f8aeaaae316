/*
 * Builds a payment request for a fixed order number and amount, sends it on a worker thread and
 * opens the returned payment page. A click fills three parts of PaymentRequest: dicOrder with the
 * order fields, orderitems with two line items keyed 1 and 2, and dicRequest with the request
 * options. postRequest runs off the UI thread, and its JSON reply is then read on the UI thread.
 * There, ReturnCode 0000 opens WebViewActivity with PaymentURL, and any other code shows
 * ErrorMessage and logs both values.
 */
package com.melbezo.chargeonline;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.abc.trustpay.client.JSON;
import com.abc.trustpay.client.ebus.PaymentRequest;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;

/**
 * 测试支付
 */
public class TestPayICBCActivity extends Activity {
	private Button nextBtn;
	private EditText txtmoney;

	private Bundle bundle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_icbc);
		bundle = new Bundle();
		txtmoney=findViewById(R.id.txtMoney);
		nextBtn = findViewById(R.id.btnPay_icbc);

		nextBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				txtmoney.getText().toString();
				
				String orderNo="ON20151123003";
				String orderAmount="0.02";
				
				// OrderDate and OrderTime are both formatted from the single Date now, so they
				// describe one instant; HH is 24-hour, so a quarter past two in the afternoon
				// gives 14:15:00.
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
				SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
				// The deadline uses the compact yyyyMMddHHmmss form, with no slashes or colons,
				// unlike the two formats above.
				SimpleDateFormat timeoutFormat = new SimpleDateFormat("yyyyMMddHHmmss");
				Date now = new Date();
				// 259200000 ms equals 3 × 24 × 60 × 60 × 1000; a second new Date() is read here,
				// so the deadline counts from a moment slightly after now.
				Date timeOutDate = new Date(new Date().getTime() + 259200000);// 3天				
				
				PaymentRequest tPaymentRequest=new PaymentRequest();
				
				 tPaymentRequest.dicOrder.put("PayTypeID", "ImmediatePay");	 //付款方式	 
				 tPaymentRequest.dicOrder.put("OrderDate", dateFormat.format(now));  //订单日期
				 tPaymentRequest.dicOrder.put("OrderTime", timeFormat.format(now));  //订单时间
				 tPaymentRequest.dicOrder.put("orderTimeoutDate", timeoutFormat.format(timeOutDate)); //订单最晚付款时间
				 tPaymentRequest.dicOrder.put("OrderNo", orderNo); //订单编号
				 tPaymentRequest.dicOrder.put("CurrencyCode", "156"); //币种								
				 tPaymentRequest.dicOrder.put("OrderAmount", orderAmount); //交易金额
				 tPaymentRequest.dicOrder.put("Fee", ""); //支付手续费  
				 tPaymentRequest.dicOrder.put("OrderDesc", ""); //商品描述  
				 tPaymentRequest.dicOrder.put("OrderURL", ""); //商品相应页面地址 
				 tPaymentRequest.dicOrder.put("ReceiverAddress", ""); //收件人地址  
				 tPaymentRequest.dicOrder.put("InstallmentMark", "0"); //分期标记
				 tPaymentRequest.dicOrder.put("CommodityType", "2"); //商品种类
				 tPaymentRequest.dicOrder.put("BuyIP", "255.255.255.255"); //买方IP		
				 tPaymentRequest.dicOrder.put("ExpiredDate", "30"); 				
				
				 //明细数据
				 LinkedHashMap orderitem = new LinkedHashMap();
				 // A LinkedHashMap keeps insertion order, so each item's fields stay in the order
				 // ProductID, ProductName, UnitPrice, Qty.
				 orderitem.put("ProductID", "IP000001");    //商品编号
			     orderitem.put("ProductName", "学费");      //商品名称
			     orderitem.put("UnitPrice", "0.01");         //单价
			     orderitem.put("Qty", "1");              //数量
			     // Line items are keyed by their 1-based position.
			     tPaymentRequest.orderitems.put(1,orderitem);
				 
			     LinkedHashMap orderitem1 = new LinkedHashMap();
				 orderitem1.put("ProductID", "IP000001");    //商品编号
			     orderitem1.put("ProductName", "教材费");      //商品名称
			     orderitem1.put("UnitPrice", "0.02");         //单价
			     orderitem1.put("Qty", "1");              //数量
			     tPaymentRequest.orderitems.put(2,orderitem1);
				 
				 tPaymentRequest.dicRequest.put("PaymentType", "1");  //交易类型
				 
				  tPaymentRequest.dicRequest.put("PaymentLinkType", "2"); //支付连接方式
				  
				  tPaymentRequest.dicRequest.put("NotifyType", "1"); // 通知类型
				  
				  tPaymentRequest.dicRequest.put("ResultNotifyURL", "http://charge.example/Charge/ChargeOnline/abc_v2/abc_v2_notify.aspx");
				  
				  tPaymentRequest.dicRequest.put("MerchantRemarks", "hi"); //商户自由项
				   
				  tPaymentRequest.dicRequest.put("IsBreakAccount", "0"); //拆账标志
				  
				  tPaymentRequest.dicRequest.put("SplitAccTemplate", "1"); //分账模板编号
				  
			  // 银行网关请求在子线程中进行，结果回到界面线程处理
			  new Thread() {
			   public void run() {
			   JSON json = tPaymentRequest.postRequest(); 
			   
			   // The reply is handled inside runOnUiThread because it starts an activity or shows
			   // a toast.
			   runOnUiThread(new Runnable() {
			   public void run() {
			   String  ReturnCode = json.GetKeyValue("ReturnCode");	
			   String ErrorMessage = json.GetKeyValue("ErrorMessage");
			   
				// Only the exact string 0000 counts as success; every other code takes the error
				// path.
				if (ReturnCode.equals("0000"))	{	
					Intent intent=new Intent();					
					// The gateway's PaymentURL is passed to WebViewActivity under the url extra.
					intent.putExtra("url", json.GetKeyValue("PaymentURL"));	
				    intent.setClass(TestPayICBCActivity.this, WebViewActivity.class);
					startActivity(intent);					
					
				}
				else{
					
					// The user sees ErrorMessage, and both the code and the message also go to the
					// info log.
					Toast.makeText(TestPayICBCActivity.this, ErrorMessage, Toast.LENGTH_LONG).show();
					Log.i("銀行提交錯誤代碼：",ReturnCode);
					Log.i("銀行提交錯誤：",ErrorMessage);
					
				}
			   }
			   });
			   }
			  }.start();
				
			}
		});
	}	
}
