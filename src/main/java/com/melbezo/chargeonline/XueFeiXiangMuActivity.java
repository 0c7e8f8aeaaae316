/*
 * Shows rows with the fields xueqi, xiangmu, yingshou, jianmian, yijiao and qianfei in a list for
 * the student in the stuid extra. A worker thread posts getstudentitems. A non-zero result code
 * sends the reply's msg as an error message. Result 0 with a non-empty msg parses the JSON array
 * straight into listItem, then sends an empty message. handleMessage shows a toast for what 1, and
 * otherwise binds listItem to the ListView through a SimpleAdapter.
 */
package com.melbezo.chargeonline;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XueFeiXiangMuActivity extends Activity {
	private ListView listView;
	private ArrayList<HashMap<String, Object>> listItem;
	private String stuid;
		
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_xuefeixiangmu);
        
        ImageView imageView = findViewById(R.id.img_back);
	    imageView.setOnClickListener(new View.OnClickListener() {  
	    	   
	        @Override  
	        public void onClick(View v) {  
	            XueFeiXiangMuActivity.this.finish(); 
	        }  
	    });
	    
	    final Intent intent = this.getIntent(); //获取已有的intent对象   
	    
	    Bundle bundle = intent.getExtras(); //获取intent里面的bundle对象
	    stuid = bundle.getString("stuid"); //获取Bundle里面的字符串 	
	    
		listItem = new ArrayList<HashMap<String, Object>>();
	    
        new Thread(){	        	
        	public void run() {
	    		HashMap<String, String> paras =new HashMap<String, String>();
		 		paras.put("studentid",stuid);	
			try {	
				String result = HttpUtil.submitPostData("getstudentitems", paras);
				ResultJson rj=ResultJson.checkResult(result);
			 		
				String datalist =rj.getMsg();
				
				// A non-zero result means msg is shown as error text and not parsed; result 0 with
				// an empty msg sends nothing, so no list appears.
				if(rj.getResult() != 0)
					handler.sendMessage(handler.obtainMessage(1, datalist));
				else if(datalist.length()>0){		
   					JSONArray jsonArray = new JSONArray(datalist); 
   					for (int i = 0; i < jsonArray.length(); i++){
   		   			JSONObject jsonObject = (JSONObject)jsonArray.opt(i);
   		   			HashMap<String, Object> map = new HashMap<String, Object>();
   		   			map.put("xueqi", jsonObject.getString("xueqi")); 	
	   		   		
	   		   		try
	   		   		{
	   		   		   String xm=jsonObject.getString("xiangmu");
	   		   			// Keeps the text before the first slash, then the text before the first
	   		   			// hyphen of that: A-B/C becomes A-B, then A.
	   		   			map.put("xiangmu", xm.split("/")[0].split("-")[0]); 
	   		   		}catch(Exception e){
	   		   			map.put("xiangmu", jsonObject.getString("xiangmu"));  
	   		   		}
	   		   		
	   		   		map.put("yingshou", jsonObject.getString("yingshou"));
	   		   		map.put("jianmian", jsonObject.getString("jianmian"));
	   		   		map.put("yijiao", jsonObject.getString("yijiao"));
	   		   		map.put("qianfei", jsonObject.getString("qianfei"));
	   		   		
	   		   		listItem.add(map);
   		   			}
   					
   				// A new Message has what 0, which handleMessage treats as data ready.
   				handler.sendMessage(new Message()); 
				}
			}
			catch (IOException e) {
					e.printStackTrace();
					// e.toString() gives the exception's class name as well as its message.
					handler.sendMessage(handler.obtainMessage(1, e.toString()));
			}catch (JSONException e) {
				e.printStackTrace();
				handler.sendMessage(handler.obtainMessage(1, e.toString()));
			}
        	}
            }.start();   
        
    }
	
		Handler handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
			if (msg.what == 1) {
				Toast.makeText(XueFeiXiangMuActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
				return;
			}

			// Keys and view ids pair up by position: xueqi fills itemXueQi, and so on through
			// qianfei to itemQianFei.
			SimpleAdapter listAdapter = new SimpleAdapter(XueFeiXiangMuActivity.this, listItem, R.layout.style_list_xuefeixiangmu,
					new String[] {"xueqi", "xiangmu", "yingshou", "jianmian", "yijiao", "qianfei" }, 
					new int[] {R.id.itemXueQi, R.id.itemXiangMu, R.id.itemYingShou, R.id.itemJianMian, R.id.itemYiJiao, R.id.itemQianFei });
			
			// 添加并且显示
			listView = findViewById(R.id.listXueFeiXiangmu);
			listView.setAdapter(listAdapter);	
			}
		};
}
