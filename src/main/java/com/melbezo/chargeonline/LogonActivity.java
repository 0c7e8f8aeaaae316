/*
 * Logs a student in and opens the main menu, and checks for a newer app version at start. Network
 * work runs on plain threads that post their results to handler. handler is created with the
 * activity on the main thread, so toasts, dialogs and startActivity run there. Message code 0
 * carries the student JSON, 1 a text to show, and any other code the download address of a new
 * version.
 */
package com.melbezo.chargeonline;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

//登录：成功后进入主菜单；启动时检查一次新版本
public class LogonActivity extends Activity {
	private EditText txtUser;
	private EditText txtPass;

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				try {
					// On success, the reply message is itself JSON that must hold stuid, sid and
					// schoolName, which MainActivity passes on to every screen. A missing key is
					// only printed, and the user stays here.
					JSONObject student = new JSONObject(msg.obj.toString());
					Intent intent = new Intent(LogonActivity.this, MainActivity.class);
					intent.putExtra("stuid", student.getString("stuid"));
					intent.putExtra("sid", student.getString("sid"));
					intent.putExtra("schoolName", student.getString("schoolName"));
					startActivity(intent);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (msg.what == 1) {
				Toast.makeText(LogonActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
			} else {
				final String url = msg.obj.toString();
				new AlertDialog.Builder(LogonActivity.this).setMessage("发现新版本，是否下载？")
						.setPositiveButton("下载", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
							}
						}).setNegativeButton("取消", null).show();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_logon);
		txtUser = findViewById(R.id.txtUser);
		txtPass = findViewById(R.id.txtPass);
		findViewById(R.id.btnLog).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				login(txtUser.getText().toString(), txtPass.getText().toString());
			}
		});

		new Thread() {
			public void run() {
				UpdateInfoService service = new UpdateInfoService();
				try {
					// A failed check is printed and shows nothing; only a positive result posts
					// code 2 with the download address.
					if (service.checkVer(LogonActivity.this))
						handler.sendMessage(handler.obtainMessage(2, service.getUrl()));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	private void login(final String user, final String pass) {
		new Thread() {
			public void run() {
				HashMap<String, String> paras = new HashMap<String, String>();
				paras.put("studentid", user);
				paras.put("password", pass);
				try {
					ResultJson rj = ResultJson.checkResult(HttpUtil.submitPostData("login", paras));
					// A result of 0 forwards the message as student JSON (code 0), and any other
					// result shows it as a toast (code 1). Network errors also appear as toasts,
					// while a JSON error from checkResult is only printed.
					handler.sendMessage(handler.obtainMessage(rj.getResult() == 0 ? 0 : 1, rj.getMsg()));
				} catch (IOException e) {
					handler.sendMessage(handler.obtainMessage(1, e.getMessage()));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
}
