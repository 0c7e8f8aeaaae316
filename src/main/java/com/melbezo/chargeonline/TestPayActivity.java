/*
 * Opens the payment cashier desk for a fixed fee of 0.01, using the serial number the user typed.
 * On each click that text serves as both the platform serial and the client order number. The
 * shared bundle is refilled with the same keys plus the settings from Common, then
 * PayCashierDeskActivity is started with FLAG_ACTIVITY_CLEAR_TOP.
 */
package com.melbezo.chargeonline;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.mirolio.pay.activity.PayCashierDeskActivity;
import com.mirolio.pay.common.Common;

/**
 * 测试支付
 */
public class TestPayActivity extends Activity {
	private Button nextBtn;
	private EditText platTransNoEt;
	private Bundle bundle;
	/** 客户端订单号 */
	private String orderTransNo;
	/** 平台流水号 */
	private String platTransNo;
	
	/** 可用支付方式 */
	private String[] payTypeArray = {"HXUPPay","HXBankEasyPay","HXAccountBalancePay"};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_testpay_lzbcc);
		// One bundle is reused, but each click rewrites every key, so nothing from an earlier
		// click survives.
		bundle = new Bundle();
		
		platTransNoEt = findViewById(R.id.txtLsh);
		nextBtn = findViewById(R.id.btnPay_lzbcc);
		
		nextBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				platTransNo = platTransNoEt.getText().toString();
				orderTransNo =platTransNo;
				Intent lsPayintent = new Intent(TestPayActivity.this, PayCashierDeskActivity.class);
				// CLEAR_TOP closes any activities above an already running cashier desk instead of
				// stacking another one.
				lsPayintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				bundle.putString("totalFee", "0.01");
				bundle.putString("orderTransNo", orderTransNo);
				bundle.putString("platTransNo", platTransNo);
				bundle.putString("bankName", "柳州银行");
				bundle.putString("pointRate", "500");
				bundle.putString("modeType", "01");
				bundle.putString("httpUrl", Common.TESTPAYAPI);// 调用下单接口的url（payconfig.properties）
				bundle.putStringArray("payTypeArray", payTypeArray);
				bundle.putString("iv", Common.iv);// 数据传输加密向量（payconfig.properties）
				bundle.putString("SecretKey", Common.SecretKey);// 数据传输加密密钥（payconfig.properties）
				lsPayintent.putExtras(bundle);
				startActivity(lsPayintent);
			}
		});
	}
}
