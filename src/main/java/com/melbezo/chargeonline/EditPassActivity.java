/*
 * Lets a student change a password. The button checks the three fields and, when they pass, posts
 * studentid with the old and new passwords to changepass on a worker thread. Whatever comes back,
 * either the reply's message or an exception's text, is passed to handle and shown as a toast on
 * the main thread.
 */
package com.melbezo.chargeonline;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;

public class EditPassActivity extends Activity
{
	/**
	 * Taken from the intent extras in onCreate and sent as studentid with every change request.
	 */
	private String stuid;

	private EditText txtOld;
	private EditText txtNew;
	private EditText txtConfire;
	private TextView lblMsg;

	/**
	 * Shows the server's reply, or why none came, on the main thread, whether or not the change
	 * succeeded.
	 */
	Handler handle = new Handler()
	{
		public void handleMessage(Message msg)
		{
			
			Toast.makeText(getApplicationContext(), msg.obj.toString(), Toast.LENGTH_LONG).show();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_editpass);
		
		ImageView imageView = this.findViewById(R.id.img_back);
		imageView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		Bundle b = this.getIntent().getExtras();
		stuid = b.getString("stuid");

		txtOld = findViewById(R.id.txtOld);
		txtNew = findViewById(R.id.txtNew);
		txtConfire = findViewById(R.id.txtConfire);
		lblMsg = findViewById(R.id.lblMsg);
		Button btnEdit = findViewById(R.id.btnEditPass);
		btnEdit.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				// Read once and kept final so the worker thread uses the values from this tap,
				// even if the fields change meanwhile.
				final String opass = txtOld.getText().toString();
				final String npass = txtNew.getText().toString();
				final String confire = txtConfire.getText().toString();
				// The checks run in order (old, new and confirm not empty, then confirm equal to
				// new), and only the first failure is toasted. Nothing is sent until all four
				// pass. The old password is only checked for emptiness here.
				if(TextUtils.isEmpty(txtOld.getText())){
					Toast.makeText(getApplicationContext(), "请输入原密码", Toast.LENGTH_LONG).show();
				}else if(TextUtils.isEmpty(txtNew.getText())){
					Toast.makeText(getApplicationContext(), "请输入新密码", Toast.LENGTH_LONG).show();
				}else if(TextUtils.isEmpty(txtConfire.getText())){
					Toast.makeText(getApplicationContext(), "请输入确认密码", Toast.LENGTH_LONG).show();
				}else if(!confire.equals(npass)){
					Toast.makeText(getApplicationContext(), "新密码与确认密码不一致", Toast.LENGTH_LONG).show();
				}else{
					new Thread()
					{
						@Override
						public void run()
						{
							HashMap<String, String> paras = new HashMap<String, String>();
							paras.put("studentid", stuid);
							paras.put("opass", opass);
							paras.put("npass", npass);
							try
							{
								String result = HttpUtil.submitPostData("changepass", paras);
								ResultJson rj = ResultJson.checkResult(result);
									// The what field stays 0 here and in the error branches;
									// handle ignores it and only shows obj.
									Message msg = new Message();
									msg.obj = rj.getMsg();
									handle.sendMessage(msg);
								
							}catch (IOException e){
									e.printStackTrace();
									handle.sendMessage(handle.obtainMessage(0, e.toString()));
							}catch (JSONException e){
									e.printStackTrace();
									handle.sendMessage(handle.obtainMessage(0, e.toString()));
							}
						}
					}.start();
				}
			}
		});
	}
}
