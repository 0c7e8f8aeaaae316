/*
 * Shows one student's personal and fee details on a single screen. onCreate reads the "stuid"
 * extra and starts a worker thread that posts it to "getinfo" as "studentid". The thread passes
 * the message text of the checked reply to the handler, which parses it as a JSON object on the UI
 * thread and fills eleven labels from its fields. Any failure is only printed, and the labels keep
 * their layout text. The back image closes the screen.
 */
package com.melbezo.chargeonline;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class GeRenXinXiActivity extends Activity {

	/**
	 * Created when the activity is constructed, so the handler belongs to the main thread's looper
	 * and handleMessage runs where views may be changed; the worker thread only hands it a string.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				// msg.obj holds the reply's message text, which must be a JSON object; if parsing
				// fails, the catch prints the error and no label changes.
				JSONObject jsonObject = new JSONObject(msg.obj.toString());
				
				TextView lblUserName = findViewById(R.id.lblUserName);
				TextView lblSid = findViewById(R.id.lblSid);
				TextView lblYuanXi = findViewById(R.id.lblYuanxi);
				TextView lblZhuanYe = findViewById(R.id.lblZhuanye);
				TextView lblBanji = findViewById(R.id.lblBanji);
				TextView lblNianJi = findViewById(R.id.lblNianji);
				TextView lblyingShou = findViewById(R.id.lblYingshou);
				TextView lblYiJiao = findViewById(R.id.lblYijiao);
				TextView lblQianKuan = findViewById(R.id.lblQianKuan);
				TextView lblYinHang = findViewById(R.id.lblYinhang);
				TextView lblDaiKuan = findViewById(R.id.lbldaikuan);

				// getString throws on the first missing key, so labels set before it show new text
				// and the rest keep their layout text; numeric JSON values come back converted to
				// strings.
				lblUserName.setText(jsonObject.getString("StudentName"));
				lblSid.setText(jsonObject.getString("SID"));
				lblYuanXi.setText(jsonObject.getString("AcademyName"));
				lblZhuanYe.setText(jsonObject.getString("SpecialityName"));
				lblBanji.setText(jsonObject.getString("ClassName"));
				lblNianJi.setText(jsonObject.getString("GradeName"));
				lblyingShou.setText(jsonObject.getString("ReceivableMoney"));
				lblYiJiao.setText(jsonObject.getString("PayMoney"));
				lblQianKuan.setText(jsonObject.getString("SlurMoney"));
				lblYinHang.setText(jsonObject.getString("BankID"));
				lblDaiKuan.setText(jsonObject.getString("DeferralMoney"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_gerenxinxi);
		Bundle bundle = getIntent().getExtras();
		// Declared final so the anonymous thread below can capture it.
		final String stuid = bundle.getString("stuid");

		// The request runs off the main thread because Android forbids network I/O there. Every
		// exception is only printed and no message is sent, so the screen stays unfilled.
		new Thread() {
			public void run() {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("studentid", stuid);
				try {
					String result = HttpUtil
							.submitPostData("getinfo", map);
					ResultJson rj = ResultJson.checkResult(result);
					Message msg = new Message();
					msg.obj = rj.getMsg();
					handler.sendMessage(msg);
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			};
		}.start();
		
		ImageView imageView=findViewById(R.id.img_back);
		imageView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Ends this activity, returning to whatever screen started it.
				GeRenXinXiActivity.this.finish();
			}
		});
	}
}
