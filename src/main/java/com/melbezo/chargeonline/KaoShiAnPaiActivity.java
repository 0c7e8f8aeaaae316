/*
 * Shows a student's exam schedule for a chosen term. getTerm runs on a worker thread and loads the
 * term names, then sends message 0 so the handler fills the spinner on the UI thread. Pressing
 * search calls getAnpai, which posts the sid and the chosen term to "getexamschedule" on another
 * worker, turns the reply's JSON array into row maps, and sends them as message 2 for the handler
 * to show in the list. Network and JSON failures are only printed, and no message follows.
 */
package com.melbezo.chargeonline;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KaoShiAnPaiActivity extends Activity {
	/**
	 * Filled by the getTerm worker and then used as the spinner adapter's backing list in case 0.
	 */
	private ArrayList<String> listTerm = new ArrayList<String>();
	/**
	 * The list adapter shows this list. It is changed only in handler case 2, on the UI thread.
	 */
	private ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
	private Spinner spinnerTerm;
	private ArrayAdapter<String> adapter;
	private String sid;
	/**
	 * Copied on the UI thread before the worker starts, so the request uses the term that was
	 * picked when search was pressed.
	 */
	private String selTerm;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_kaoshianpai);
		
		ImageView btnBack=findViewById(R.id.img_back);  
		btnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
			
		});
		
		// The launching intent must carry a "sid" string extra. It is sent with every schedule
		// request.
		sid=getIntent().getExtras().getString("sid");
		
		getTerm();
		 
        Button btnsrh =findViewById(R.id.btnsrh);
		btnsrh.setOnClickListener(new OnClickListener() { 
            public void onClick(View v) {  
            	getAnpai();
            }
        });
	}

	private void getTerm(){
		new Thread(){
			@Override
			public void run(){
				try {
					String result=HttpUtil.getData("getallterm");
					ResultJson rj=ResultJson.checkResult(result);
					String datalist=rj.getMsg();
					// An empty reply still sends message 0. The spinner then gets an empty
					// adapter, so getSelectedItem is null and search does nothing.
					if(datalist.length()>0){
						JSONArray jsonArray = new JSONArray(datalist);
						for(int i =0;i<jsonArray.length();i++){
							// A missing "term" key makes getString throw JSONException. The loop
							// stops, message 0 is never sent, and spinnerTerm stays null.
							JSONObject jsonObject = (JSONObject) jsonArray.opt(i);
							listTerm.add(jsonObject.getString("term"));
						}
					}
					// Sent only after the loop ends, so the adapter built in case 0 sees the whole
					// term list.
					handler.sendEmptyMessage(0);
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}  
		}.start();
	}
	
	private void getAnpai(){
		// spinnerTerm is assigned only in the handler's case 0, once the term list has arrived. It
		// is read here on the UI thread before the worker starts; without a term nothing is asked.
		if(spinnerTerm==null||spinnerTerm.getSelectedItem()==null) return;
		selTerm=spinnerTerm.getSelectedItem().toString();
		new Thread(){
			@Override
			public void run(){
				HashMap<String, String> params=new HashMap<String, String>();
				params.put("sid", sid);
				params.put("term", selTerm);
				try {
					String result=HttpUtil.submitPostData("getexamschedule", params);
					ResultJson rJson=ResultJson.checkResult(result);
					
					String dataList=rJson.getMsg();
					
					// Built afresh and put in place by the handler on the UI thread, so an empty
					// reply gives an empty list rather than the previous term's rows.
					ArrayList<HashMap<String, Object>> rows=new ArrayList<HashMap<String, Object>>();
					if(dataList.length()>0){
						JSONArray jsonArray = new JSONArray(dataList);
						for(int i=0;i<jsonArray.length();i++){
							JSONObject jsonObject = (JSONObject)jsonArray.opt(i);
							HashMap<String, Object> map=new HashMap<String, Object>();
							// Five fields are kept for each exam, but the adapter in case 2 binds
							// only kcmc, kssj and ksdd.
							map.put("kssj", jsonObject.getString("kssj"));
							map.put("kcmc", jsonObject.getString("kcmc"));
							map.put("ksdd", jsonObject.getString("ksdd"));
							map.put("term", jsonObject.getString("term"));
							map.put("termName", jsonObject.getString("termName"));
							rows.add(map);
						}
					}
					// The new row list travels as the message's obj, so the worker never touches
					// listItem.
					handler.obtainMessage(2, rows).sendToTarget();
					
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
	
	/**
	 * Created as a field while the activity is constructed, so it is bound to the main thread's
	 * looper and every case runs on the UI thread.
	 */
	Handler handler = new Handler() {  
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:    
                	adapter=new ArrayAdapter<String>(KaoShiAnPaiActivity.this, android.R.layout.simple_spinner_item, listTerm);
                	adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); 
                    // The only place spinnerTerm is assigned. Until this runs, getAnpai returns at
                    // once.
                    spinnerTerm = findViewById(R.id.spinnerTerm);
                    spinnerTerm.setAdapter(adapter);
                    break;  
                case 2:    
                    // Clearing and refilling keeps the same listItem instance. A new SimpleAdapter
                    // is then attached for each reply.
                    listItem.clear();
                    listItem.addAll((ArrayList<HashMap<String, Object>>) msg.obj);
                    // Keys and view ids pair up by position: kcmc to lblKc, kssj to lblSj, ksdd to
                    // lbldd.
                    SimpleAdapter listAdapter = new SimpleAdapter(KaoShiAnPaiActivity.this, listItem,
                            R.layout.style_list_kaoshianpai,
                            new String[] {"kcmc", "kssj", "ksdd"},     
                            new int[] {R.id.lblKc,R.id.lblSj,R.id.lbldd});  
                    ListView listView = findViewById(R.id.listKaoshianpai); 
                    listView.setAdapter(listAdapter);
                   break;  
                default:  
                    break;  
            }  
        }  
    };
}
