/*
 * Lists a student's fee payment details. onCreate reads the "stuid" extra and starts a worker
 * thread that posts it to "getdetail". The thread parses the reply's message text as a JSON array
 * into listItem, one map per entry. When parsing finishes, it sends an empty message, and the
 * handler on the UI thread binds listItem to the list view through a SimpleAdapter. The back image
 * closes the screen.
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
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JiaoFeiMingxiActivity extends Activity {

	private ListView listView;
	/**
	 * Filled only by the worker thread and read by the handler after the message arrives; each
	 * map's keys must match the adapter's from array.
	 */
	private ArrayList<HashMap<String, Object>> listItem;
	private String stuid;
	
	Handler handler = new Handler() {
		public void handleMessage(Message message) {
			// The from keys and to ids pair by index, so "riqi" goes to itemRiqi and "piaoju3" to
			// itemPiaoJu3; both arrays hold seven entries and must stay in the same order.
			SimpleAdapter listAdapter = new SimpleAdapter(
					JiaoFeiMingxiActivity.this, listItem,
					R.layout.style_list_jiaofeimingxi, new String[] { "riqi",
							"zhaiyao", "jiner", "fangshi", "piaoju1",
							"piaoju2", "piaoju3" },
					new int[] { R.id.itemRiqi, R.id.itemZhaiYao,
							R.id.itemJiner, R.id.itemFangShi, R.id.itemPiaoJu1,
							R.id.itemPiaoJu2, R.id.itemPiaoJu3 });

			listView = findViewById(R.id.listJiaoFeiMingXi);
			listView.setAdapter(listAdapter);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_jiaofeimingxi);
		
		ImageView imageView=findViewById(R.id.img_back);
		imageView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				JiaoFeiMingxiActivity.this.finish();
			}
		});
		
		// Created before the thread starts, so the worker always has a list to fill.
		listItem = new ArrayList<HashMap<String, Object>>();
		
		Bundle bundle = getIntent().getExtras();
		stuid = bundle.getString("stuid");
		
		new Thread() {
			@Override
			public void run() {
				HashMap<String, String> paras = new HashMap<String, String>();
				paras.put("studentid", stuid);

				try {
					String result = HttpUtil.submitPostData("getdetail", paras);
					// 解析json
					ResultJson rj = ResultJson.checkResult(result);
					String datalist = rj.getMsg();
					
					// An empty message text skips parsing and sends no message, so the list view
					// never gets an adapter.
					if (datalist.length() > 0) {
						JSONArray jsonArray = new JSONArray(datalist);
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject = (JSONObject) jsonArray
									.opt(i);

							HashMap<String, Object> map = new HashMap<String, Object>();
							// getString throws on a missing key, which ends the loop before the
							// message is sent; rows already added are never shown.
							map.put("riqi", jsonObject.getString("riqi"));
							map.put("zhaiyao", jsonObject.getString("zhaiyao"));
							map.put("jiner", jsonObject.getString("jiner"));
							map.put("fangshi", jsonObject.getString("fangshi"));
							map.put("piaoju1", jsonObject.getString("piaoju1"));
							map.put("piaoju2", jsonObject.getString("piaoju2"));
							map.put("piaoju3", jsonObject.getString("piaoju3"));
							listItem.add(map);
						}
						// The message carries nothing; only its arrival matters. It is sent once,
						// after every row is added, so the adapter sees the whole list.
						handler.sendMessage(new Message());
					}
				} catch (IOException e1) {
					// Failures are only printed; the list stays empty on screen.
					e1.printStackTrace();
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
		}.start();
	}
}
